/*
 * Searches people and departments inside one organization and lets the user pick people, one at a
 * time or a whole department at once, then hands the selection back to the caller when the screen
 * closes. onCreate reads the intent extras, binds the ViewModel observers, builds the list and
 * attaches the text watcher. Each non-empty keyword runs startSearch, which resets the row
 * counters and asks the ViewModel for people and departments; its LiveData callbacks then append
 * rows to listItems. Selections pass to and from other screens through the ObjectHolder2
 * singleton, so each reader clears it after taking the value.
 */
package com.galvonex.contact.navorg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.common.util.NetworkTipUtils;
import com.galvonex.common.util.ThreadUtils;
import com.galvonex.contact.adapters.OrganSearchAdapter;
import com.galvonex.contact.navorg.inavorg.OrganStructPresenter;
import com.galvonex.contact.navorg.items.DividerItem;
import com.galvonex.contact.navorg.items.OrganStructItem;
import com.galvonex.contact.navorg.items.OrganStructMembersViewItem;
import com.galvonex.contact.navorg.items.OrganStructTextItem;
import com.galvonex.contact.navorg.providers.DividerProvider;
import com.galvonex.contact.navorg.providers.LoadMoreProvider;
import com.galvonex.contact.navorg.providers.OrganDepartmentSelectProvider;
import com.galvonex.contact.navorg.providers.OrganPersonSelectProvider;
import com.galvonex.contact.navorg.selectedOrgs.GetPersonIdsByOrgIdOrSubOrgIdsRequest;
import com.galvonex.contact.navorg.selectedOrgs.OrgPersonIdsResult;
import com.galvonex.contact.navorg.selectedOrgs.SelectedPersonsNotifier;
import com.galvonex.contact.personselected.contract.PersonSelectController;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 组织通讯录搜索页
public class OrganSearchActivity extends SwipeBackActivity {

    /**
     * Created in observeViewModel, which must run before any search because startSearch and the
     * paging code call it directly.
     */
    private OrganSearchViewModel viewModel;
    /**
     * Set only after registerReceiver succeeds, so onDestroy unregisters only a receiver that was
     * registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Person rows shown so far.
     */
    private int loadedCount = 0;
    /**
     * The next index into the fetched person list.
     */
    private int fetchedIndex = 0;
    /**
     * Rows in the person section that are not person rows: the person section header (added once
     * per search) plus the show-more row while it is present. New person rows are inserted at
     * headerCount + loadedCount.
     */
    private int headerCount = 0;
    /**
     * Trimmed search text; afterTextChanged sets it and startSearch passes it to the providers for
     * display.
     */
    private String keyword = "";

    /* View 成员变量 */
    private TextView searchingView;
    private RecyclerView recyclerView;
    private View mEmptyView;
    private EditText searchEditText;

    /* adapter成员变量 */
    private OrganPersonSelectProvider personProvider;
    private OrganDepartmentSelectProvider departmentProvider;
    private OrganSearchAdapter searchAdapter;
    private LoadMoreProvider showMoreProvider;
    private OrganStructTextItem showMoreItem;
    /**
     * Every row of the list in display order: the person section first, then the department header
     * and department rows appended after it.
     */
    private List<Object> listItems;

    /**
     * Filled in setupRecyclerView from the list the previous screen left in ObjectHolder2, and
     * replaced in onActivityResult.
     */
    private List<PersonDetail> selectedPersons;
    private SelectedPersonsController selectionHelper;
    /**
     * Holds whatever the "selectedDisableIds" extra carried, so it may be null; it marks rows as
     * disabled, is dropped from department selections and counts toward the 2000-person limit.
     */
    private ArrayList<String> disabledIds;
    /**
     * "unallotPersons" is a special value: startSearch skips the department search for it, and
     * finishWithResult adds an extra for it.
     */
    private String orgId = "";
    private boolean isShowMe = false;
    private boolean chooseMode = true;
    private boolean forwardMultiMode = false;
    private boolean fromDeptAddPeople = true;


    /**
     * Asks the server for every person id under orgId, including sub-departments ("1"), and
     * selects or deselects them all. A loading dialog shows until either callback dismisses it.
     */
    private void selectOrgMembers(String orgId, boolean isSelected) {
        LoadingDialogHelper.getInstance().showLoadingMessage(OrganSearchActivity.this,
                getString(R.string.contact_please_wait));
        GetPersonIdsByOrgIdOrSubOrgIdsRequest request = new GetPersonIdsByOrgIdOrSubOrgIdsRequest(
                new Response.ResponseCallback<HashMap<String, OrgPersonIdsResult>>() {
                    @Override
                    protected void onSuccess(HashMap<String, OrgPersonIdsResult> result) {
                        if (LoadingDialogHelper.getInstance().isShowing()) {
                            LoadingDialogHelper.getInstance().dismissLoading();
                        }
                        // The cap on the total selection, the same value passed as the maximum to
                        // OrganStructureActivity.
                        int countNum = 2000;
                        if (result != null) {
                            List<String> ids = new ArrayList<String>();
                            // 筛选人，过滤自己、不可选
                            Iterator<Map.Entry<String, OrgPersonIdsResult>> it = result.entrySet()
                                    .iterator();
                            // Keeps an id only if it is non-empty, is not the current user (unless
                            // isShowMe) and is not in disabledIds.
                            while (it.hasNext()) {
                                Map.Entry<String, OrgPersonIdsResult> entry = it.next();
                                String uid = entry.getKey();
                                if (uid != null && !TextUtils.isEmpty(uid)
                                        && (isShowMe || !Me.get().isCurrentMe(uid))) {
                                    if (disabledIds != null && disabledIds.size() > 0) {
                                        if (!disabledIds.contains(uid)) {
                                            ids.add(uid);
                                        }
                                    } else {
                                        ids.add(uid);
                                    }
                                }
                            }
                            // An empty result or an empty filtered set falls through to the
                            // "nothing to select" toast below.
                            if (ids.size() > 0) {
                                int selectedNum = 0;
                                // 选中数量
                                if (selectedPersons != null) {
                                    selectedNum += selectedPersons.size();
                                }
                                if (disabledIds != null) {
                                    selectedNum += disabledIds.size();
                                }
                                // When selecting, already selected and disabled ids also count
                                // toward the limit.
                                // For example, 1500 new ids plus 400 selected plus 150 disabled is
                                // 2050, so nothing is toggled.
                                if (isSelected && (ids.size() + selectedNum) > countNum) {
                                    deal(R.string.dialog_dept_group_148902877830099794_text);
                                    return;
                                }
                                // 选中组织列表中的选中项
                                for (int index = loadedCount; index < listItems.size(); index++) {
                                    if (listItems.get(index) instanceof OrganStructItem
                                            && TextUtils.equals(orgId,
                                            ((OrganStructItem) listItems.get(index)).getOrgInfo().id)) {
                                        ((OrganStructItem) listItems.get(index)).setChecked(
                                                isSelected);
                                        SelectedPersonsNotifier.setSelectedOrg(((OrganStructItem) listItems.get(index)).getOrgInfo(),
                                                isSelected, isShowMe);
                                        break;
                                    }
                                }
                                // 同步到selectPerson中
                                List < PersonDetail > person = PersonCacheHelper.getInstance()
                                        .queryByIds(ids, false, true);
                                if (person != null && !person.isEmpty()) {
                                    if (null != selectionHelper) {
                                        selectionHelper.togglePersons(person, isSelected);
                                    }
                                }
                                return;
                            }
                        }
                        deal(R.string.group_select_empty);
                    }

                    @Override
                    protected void onFail(NetworkException t) {
                        if (LoadingDialogHelper.getInstance().isShowing()) {
                            LoadingDialogHelper.getInstance().dismissLoading();
                        }
                        ToastUtils2.showToast(OrganSearchActivity.this, t.getErrorMessage());
                    }

                    private void deal(int textRes) {
                        ToastUtils2.showToastRes(OrganSearchActivity.this, textRes);
                    }
                });
        request.setOrgId(orgId);
        request.setGetSubPerson("1");
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * Swaps the "searching" label and the list only when the state really changes. Any loading
     * dialog is dismissed in both directions, which ends the dialog shown by onShowMoreClicked
     * once the next page arrives.
     */
    private void onLoadingChanged(Boolean loading) {
        if (loading && searchingView.getVisibility() == View.GONE) {
            searchingView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (!loading && searchingView.getVisibility() == View.VISIBLE) {
            searchingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().dismissLoading();
        }
    }

    /**
     * Must run before initView, because SelectedPersonsController is built with chooseMode.
     */
    private void readIntentExtras() {
        orgId = getIntent().getStringExtra("orgId");
        if (orgId == null) {
            orgId = "";
        }
        forwardMultiMode = getIntent().getBooleanExtra("forward_multi_mode", false);
        fromDeptAddPeople = getIntent().getBooleanExtra("IS_FROM_DEPT_ADD_PEOPLE", false);
        chooseMode = getIntent().getBooleanExtra("isChooseMode", true);
        isShowMe = getIntent().getBooleanExtra("isShowMe", false);
        if (disabledIds == null) {
            disabledIds = new ArrayList<>();
        }
        // Overwrites the list allocated above with the extra's value, which may be null; later
        // code checks disabledIds for null for this reason.
        disabledIds = (ArrayList<String>) getIntent().getExtras().get(
                "selectedDisableIds");
    }

    /**
     * Observe ViewModel for data changes.
     */
    private void observeViewModel() {
        // Built directly with the factory instead of through the activity's ViewModelStore, so
        // each onCreate gets a new instance.
        viewModel = new ViewModelProvider.AndroidViewModelFactory(getApplication()).create(
                OrganSearchViewModel.class);
        viewModel.getLoading().observe(this, this::onLoadingChanged);

        viewModel.getSearchPrePersons().observe(this, this::onPersonsChanged);
        viewModel.getDepartments().observe(this, departments -> showDepartmentResults(departments));

    }

    /**
     * `&&` binds tighter than `||`, so rows are appended here only for the first page
     * (fetchedIndex 0), or when every fetched person has already been consumed and the server
     * reports more. In other cases the data waits for the show-more row.
     */
    private void onPersonsChanged(List<PersonDetail> persons) {
        if (fetchedIndex == 0 || fetchedIndex == viewModel.getSearchPrePersons().getValue().size()
                && viewModel.isHasMore()) {
            appendPersonItems();
        }
    }

    /**
     * finish() is overridden, so the result that is finally set comes from finishWithResult(1),
     * not from the setResult call here.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("please_finish_yourself".equals(action)) {
                // Skips a second broadcast that arrives while the screen is already closing.
                if (isFinishing()) {
                    return;
                }
                OrganSearchActivity.this.setResult(RESULT_OK);
                finish();
            }
        }
    };

    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("please_finish_yourself");
        registerReceiver(finishReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Reads the preselected people from ObjectHolder2 and clears the holder, so a later screen
     * cannot pick up the same list. Then it wires one provider to each row class; the adapter
     * picks the provider by the class of each item in listItems.
     */
    private void setupRecyclerView() {
        recyclerView.setOnTouchListener(this::onListTouch);
        selectedPersons = new ArrayList<>();
        listItems = new ArrayList<>();
        Object getObject = ObjectHolder2.getInstance().getObject();
        if (getObject instanceof List<?>) {
            List<PersonDetail> selectedSearch = (List<PersonDetail>) getObject;
            if (selectedSearch != null) {
                selectedPersons.addAll(selectedSearch);
            }
        }
        ObjectHolder2.getInstance().clear();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        searchAdapter = new OrganSearchAdapter(listItems);
        searchAdapter.init();
        personProvider = new OrganPersonSelectProvider(this);
        departmentProvider = new OrganDepartmentSelectProvider(this);
        showMoreProvider = new LoadMoreProvider();
        DividerProvider dividerProvider = new DividerProvider(
                R.layout.act_organstruct_choose_persons_divider);
        // Listeners are attached before the providers are registered with the adapter, so every
        // bound row already has its callbacks.
        bindProviderCallbacks();
        searchAdapter.register(OrganStructMembersViewItem.class, personProvider);
        searchAdapter.register(OrganStructItem.class, departmentProvider);
        searchAdapter.register(DividerItem.class, dividerProvider);
        searchAdapter.register(OrganStructTextItem.class, showMoreProvider);

        recyclerView.setAdapter(searchAdapter);
    }

    private void setupSearchInput() {
        searchEditText.setOnKeyListener(this::onSearchKey);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Every edit with a non-blank trimmed text starts a new search; clearing the field
            // hides the label, the empty view and the list instead of searching.
            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString().trim();
                if (keyword.length() > 0) {
                    startSearch();
                } else {
                    searchingView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Enter only hides the keyboard; returning false lets the EditText still handle the key.
     */
    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (NetworkTipUtils.isSoftInputShowing(this)) {
                    NetworkTipUtils.hideSoftInput(this);
                }
            }
        }
        return false;
    }

    private void bindProviderCallbacks() {
        showMoreProvider.setClickListener(this::onShowMoreClicked);
        personProvider.setPersonSelectListener(this::onPersonItemClicked);
        departmentProvider.setCheckClickListener(this::onDeptCheckClicked);
        departmentProvider.setRowClickListener(this::onDeptOpenClicked);
    }

    /**
     * Disabled rows ignore taps. For other rows the helper toggles the person, and
     * refreshSelectionState then redraws each row's circle from selectedPersons.
     */
    private void onPersonItemClicked(OrganStructMembersViewItem item) {
        if (item.getPersonDetail() != null) {
            if (item.getSelectCircleType() != OrganStructMembersViewItem.SelectCircleType.DISABLE) {
                // 把点击的人加入到结果集
                if (null != selectionHelper) {
                    selectionHelper.togglePerson(item.getPersonDetail(), false);
                }
                refreshSelectionState();
            }
        }
    }

    /**
     * Asks for the opposite of the row's current check state; the row itself changes only after
     * the server call succeeds.
     */
    private void onDeptCheckClicked(com.dornemex.eas.eclite.model.OrgInfo orgInfo, OrganStructItem item) {
        if (orgInfo != null && orgInfo.id != null) {
            selectOrgMembers(orgInfo.id, !item.isChecked());
        }
    }

    private void onDeptOpenClicked(com.dornemex.eas.eclite.model.OrgInfo orgInfo, OrganStructItem item) {
        if (orgInfo != null && orgInfo.id != null) {
            openOrgStructure(orgInfo.id);
        }
    }

    /**
     * Example: with the header, 10 people and the show-more row, headerCount is 2 and loadedCount
     * is 10. The pre-decrement makes headerCount 1, so the show-more row at index 11 is removed
     * and index 10, the last person, gets its divider back.
     */
    private void onShowMoreClicked() {
        // 删除"显示更多"按钮对象
        listItems.remove(--headerCount + loadedCount);
        // 显示分割条
        ((OrganStructMembersViewItem) listItems.get(headerCount + loadedCount - 1)).setShowDiverLine(
                true);
        // When every fetched person is already shown and the server has more, the next page is
        // requested and rows are appended from the LiveData callback; otherwise the next 10 come
        // from the local list.
        if (viewModel.isHasMore() && viewModel.getSearchPrePersons().getValue().size() == fetchedIndex) {
            viewModel.loadPersons();
            LoadingDialogHelper.getInstance()
                    .showLoadingMessage(this, getString(R.string.contact_please_wait));
        } else {

            appendPersonItems();
        }
    }

    /**
     * setupRecyclerView must run before SelectedPersonsController is created, because the
     * controller receives the selectedPersons list built there.
     */
    private void initView() {
        mEmptyView = findViewById(R.id.search_common_noresult);
        recyclerView = findViewById(R.id.search_listview);
        searchEditText = findViewById(R.id.yzj_search_editext);
        mEmptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        searchingView = findViewById(R.id.tv_searching);
        searchingView.setVisibility(View.GONE);
        setStatusBarDefault();
        setupRecyclerView();
        selectionHelper = new SelectedPersonsController(this, chooseMode, selectedPersons);
    }

    /**
     * Hides the keyboard when the list is touched; returning false leaves scrolling and clicks to
     * the RecyclerView.
     */
    private boolean onListTouch(View v, MotionEvent event) {
        if (NetworkTipUtils.isSoftInputShowing(this)) {
            NetworkTipUtils.hideSoftInput(this);
        }
        return false;
    }

    /**
     * A new search drops all rows and resets the counters before requesting page one.
     */
    private void startSearch() {
        // Resetting all three counters keeps the insertion index headerCount + loadedCount at 0
        // for the fresh person section.
        listItems.clear();
        loadedCount = 0;
        fetchedIndex = 0;
        headerCount = 0;
        personProvider.setKeyword(keyword);
        departmentProvider.setKeyword(keyword);
        viewModel.startSearch(orgId, keyword);
        viewModel.loadPersons();
        // 组织搜索界面中，只有未分配的人员不能选择部门
        if (!TextUtils.equals(orgId, "unallotPersons")) {
            viewModel.loadDepartments();
        }
    }

    /**
     * Appends the department header (count 0, so it is not counted in headerCount) and one
     * checkable row per department. Only the last row hides its divider.
     */
    private void showDepartmentResults(List<OrgInfo> orgInfos) {
        if (orgInfos != null && !orgInfos.isEmpty()) {
            addSectionHeader(
                    ResourceUtils.getString2(R.string.trustdevice_listview_item_tv_account_safe_deviceid_text),
                    0);
            for (int index = 0; index < orgInfos.size(); index++) {
                com.dornemex.eas.eclite.model.OrgInfo orgInfo = orgInfos.get(index);
                OrganStructItem item = new OrganStructItem();
                item.setOrgInfo(orgInfo);
                item.setCheckable(true);
                // A department is shown as checked when the notifier reports a selection under it,
                // and it is registered as a selected org so later toggles see it.
                if (SelectedPersonsNotifier.isAnySelected(orgInfo.parentId, orgInfo.id)) {
                    item.setChecked(true);
                    SelectedPersonsNotifier.setSelectedOrg(orgInfo, true, isShowMe);
                } else {
                    item.setChecked(false);
                }
                item.setShowDivider(index != orgInfos.size() - 1);
                listItems.add(item);
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Appends up to 10 more person rows from the fetched list. loadedCount is the row count and
     * fetchedIndex is the next index into that list.
     */
    private void appendPersonItems() {
        // Example: with 25 fetched people, the first call handles indexes 0-9 and the second
        // 10-19. The current user or blacklisted people are skipped, so loadedCount can lag behind
        // fetchedIndex.
        List<PersonDetail> searchPersons = viewModel.getSearchPrePersons().getValue();
        if (searchPersons == null || searchPersons.isEmpty()) {
            return;
        }
        // The person section header goes in only on the first page; addSectionHeader inserts it at
        // loadedCount (0) and increments headerCount.
        if (fetchedIndex == 0) {
            addSectionHeader(
                    ResourceUtils.getString2(R.string.act_titlebar_btn_commoninvite_colleague_text),
                    1);
        }
        int listSize = searchPersons.size();
        // 每次最多再显示10个数据
        int firstIndex = fetchedIndex;
        int nextPage = Math.min(listSize, fetchedIndex + 10);
        for (int i = fetchedIndex; i < nextPage; i++) {
            PersonDetail pd = searchPersons.get(i);
            fetchedIndex = i + 1;
            OrganStructMembersViewItem item = new OrganStructMembersViewItem();
            // The cached record is preferred over the search result, and the search result is used
            // when the cache has no entry.
            PersonDetail personDetail = PersonCacheHelper.getInstance()
                    .getPersonDetail(pd.id);
            if (personDetail == null) {
                personDetail = searchPersons.get(i);
            }
            if (!isShowMe && Me.get().isCurrentMe(personDetail.id)) {
                continue;
            }
            if (OrganStructPresenter.isInBlacklist(personDetail) || PersonSelectController.isInBlacklist1(personDetail)) {
                continue;
            }
            // 设置选择状态
            OrganStructMembersViewItem.SelectCircleType isSelected = OrganStructMembersViewItem.SelectCircleType.UN_SELECT;
            if (selectedPersons != null && selectedPersons.contains(personDetail)) {
                isSelected = OrganStructMembersViewItem.SelectCircleType.SELECT;
            } else if (disabledIds != null && (disabledIds.contains(personDetail.wbUserId)
                    || disabledIds.contains(personDetail.wbUserId + "_ext"))) {
                isSelected = OrganStructMembersViewItem.SelectCircleType.DISABLE;
            }
            item.setSelectCircleType(isSelected);
            item.setPersonDetail(personDetail);
            listItems.add(headerCount + loadedCount, item);
            loadedCount++;
            // Only the last row of this page hides its divider; onShowMoreClicked turns it back on
            // when more rows follow.
            item.setShowDiverLine(!(i == nextPage - 1));
            // Prefetch: with 20 fetched people and more on the server, the next page is requested
            // when the 12th row is added (20 * 3 / 5).
            if (viewModel.isHasMore()
                    && searchPersons.size() * 3 / 5 == loadedCount) {
                viewModel.loadPersons();
            }
        }
        // The show-more row is added only when this call added at least one index, and people
        // remain either locally or on the server.
        if (nextPage > firstIndex && (searchPersons.size() > fetchedIndex
                || (viewModel.isHasMore() && searchPersons.size() == fetchedIndex))) {
            addShowMoreItem(loadedCount + headerCount);
        }
        notifyDataSetChanged();
    }

    /**
     * One show-more item is reused for the whole screen. A negative index appends it uncounted;
     * any other index inserts it and counts it in headerCount, which onShowMoreClicked later
     * decrements.
     */
    private void addShowMoreItem(int index) {
        if (showMoreItem == null) {
            showMoreItem = new OrganStructTextItem();
        }
        showMoreItem.setText(
                ResourceUtils.getString2(R.string.contact_navorg_show_more));
        if (index < 0) {
            listItems.add(showMoreItem);
        } else {
            listItems.add(index, showMoreItem);
            headerCount++;
        }
    }

    /**
     * Only counts 0 and 1 are accepted: 0 appends the department header at the end, and 1 inserts
     * the person header at loadedCount and counts it in headerCount.
     */
    private void addSectionHeader(String text, int count) {
        if (count > 1 || count < 0) {
            return;
        }
        DividerItem divider = new DividerItem();
        divider.setType(text);
        if (count == 0) {
            listItems.add(divider);
        } else {
            listItems.add(loadedCount, divider);
            headerCount += count;
        }
    }

    /**
     * Opens the department tree in multi-select mode, handing the current selection over through
     * ObjectHolder2. Request code 10 is the one onActivityResult handles.
     */
    private void openOrgStructure(String orgId) {
        final Intent intent = new Intent();
        intent.putExtra("orgId", orgId);
        intent.putExtra("intent_is_selectmodel", true);
        intent.putExtra("isFromOrganSearchActivity", true);
        intent.setClass(this, OrganStructureActivity.class);
        // 已选人员通过缓存传递给下一页面
        ObjectHolder2.getInstance().setObject(selectedPersons);
        intent.putExtra("is_multiple_choice", true);
        intent.putExtra("intent_is_showMe", isShowMe);
        intent.putExtra("IS_FROM_DEPT_ADD_PEOPLE", fromDeptAddPeople);
        intent.putExtra("forward_multi_mode", forwardMultiMode);
        // Tells the next screen whether a disabled list exists; the list itself follows under
        // intent_leaderid_list.
        intent.putExtra("intent_extra_from_chatting", disabledIds != null);
        intent.putExtra("intent_leaderid_list", disabledIds);
        intent.putExtra("intent_maxselect_person_count", 2000);
        intent.putExtra("intent_personcontact_bottom_text", ResourceUtils.getString2(R.string.sure));
        startActivityForResult(intent, 10);
    }


    @Override
    public void finish() {
        // Routes every close, including the back key and the finish broadcast, through
        // finishWithResult so the selection is always handed back.
        finishWithResult(1);
    }

    /**
     * Recomputes every row's selection circle before redrawing, so rows added or changed elsewhere
     * show the current selection.
     */
    public void notifyDataSetChanged() {
        refreshSelectionState();
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * selectedPersons is the source of truth: disabled people are removed from it, and every other
     * person row is set to SELECT or UN_SELECT by list membership, which relies on PersonDetail
     * equality.
     */
    private void refreshSelectionState() {
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<>();
        }
        if (listItems != null) {
            for (int index = 0; index < listItems.size(); index++) {
                if (listItems.get(index) instanceof OrganStructMembersViewItem) {
                    OrganStructMembersViewItem item = (OrganStructMembersViewItem) listItems.get(
                            index);
                    if (item.getSelectCircleType().equals(
                            OrganStructMembersViewItem.SelectCircleType.DISABLE)) {
                        selectedPersons.remove(item.getPersonDetail());
                    } else if (item != null && item.getPersonDetail() != null) {
                        PersonDetail person = item.getPersonDetail();
                        if (selectedPersons.contains(person)) {
                            ((OrganStructMembersViewItem) listItems.get(index)).setSelectCircleType(
                                    OrganStructMembersViewItem.SelectCircleType.SELECT);
                        } else {
                            ((OrganStructMembersViewItem) listItems.get(index)).setSelectCircleType(
                                    OrganStructMembersViewItem.SelectCircleType.UN_SELECT);
                        }
                    }
                }
            }
        }
    }

    /**
     * The department screen puts its final selection in ObjectHolder2. A missing object becomes an
     * empty selection, and the holder is cleared after reading.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Object newSelectedPersons = null;
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    newSelectedPersons = new ArrayList<PersonDetail>();
                    Object getObject = ObjectHolder2.getInstance().getObject();
                    if (getObject != null) {
                        newSelectedPersons = (List<PersonDetail>) getObject;
                    }
                    selectedPersons.clear();
                    if (newSelectedPersons != null && ((List<PersonDetail>) newSelectedPersons).size() > 0) {
                        selectedPersons.addAll((List<PersonDetail>) newSelectedPersons);
                    }
                    ObjectHolder2.getInstance().clear();
                    selectionHelper.setSelectedPersons((List<PersonDetail>) newSelectedPersons);
                    // If the user confirmed in the department screen, this screen closes at once
                    // with the confirm flag, passing the confirmation up the stack.
                    boolean isSelected = data.getBooleanExtra("intent_is_confirm_to_end", false);
                    if (isSelected) {
                        finishWithResult(2);
                    }
                }
                break;
        }
    }

    /**
     * The order matters: the extras feed initView, the ViewModel must exist before the text
     * watcher can start a search, and the keyboard opens after a 350 ms delay once the layout is
     * on screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organ_search);
        readIntentExtras();
        observeViewModel();
        initView();
        setupSearchInput();
        registerFinishReceiver();
        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkTipUtils.showSoftInput(OrganSearchActivity.this);
            }
        }, 350);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag and the catch both keep a receiver that was never registered from aborting
        // onDestroy.
        if (receiverRegistered) {
            try {
                unregisterReceiver(finishReceiver);
            } catch (Exception e) {
                // Not registered.
            }
        }
        receiverRegistered = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (NetworkTipUtils.isSoftInputShowing(this)) {
            NetworkTipUtils.hideSoftInput(this);
        }
    }

    /**
     * Source 1 is a normal close, source 2 a confirmed close, and any other value cancels. In
     * choose mode the selection is always put in ObjectHolder2; otherwise it is put there only
     * when non-empty, and an empty selection returns RESULT_OK with a null intent.
     */
    public void finishWithResult(int source) {
        Intent intent = null;
        if (chooseMode) {
            intent = new Intent();
            if (selectionHelper != null) {
                ObjectHolder2.getInstance().setObject(selectionHelper.getSelectedPersons());
            }
            if (source == 1) {
                if (TextUtils.equals("unallotPersons", orgId)) {
                    intent.putExtra("unallotPersons", true);
                }
                setResult(RESULT_OK, intent);
            } else if (source == 2) {
                intent.putExtra("intent_is_confirm_to_end", true);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
        } else {
            if (selectionHelper != null && !CollectionUtils2.isEmpty(selectionHelper.getSelectedPersons())) {
                ObjectHolder2.getInstance().setObject(selectionHelper.getSelectedPersons());
                intent = new Intent();
                intent.putExtra("selectGroups", true);
            }
            setResult(RESULT_OK, intent);
        }

        // Calls super.finish() because the overridden finish() would call this method again and
        // loop; a transition of 0 and 0 turns off the closing animation.
        super.finish();
        overridePendingTransition(0, 0);
    }
}
