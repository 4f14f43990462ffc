/*
 * Lists people of one list type, either to open a person's profile or, in select mode, to pick one
 * or many of them. onCreate reads the intent extras, builds the views and listeners, then a
 * PersonListPresenter loads the people in the background and calls back showPersons, which refills
 * the persons list in place. The selectedPersons list is shared by reference with the list
 * adapter, the bottom avatar strip and the bottom bar; toggleSelect and refreshBottomButton keep
 * them in step. The starting selection arrives through ObjectHolder2 and is handed back the same
 * way in finishWithResult, together with a confirmed flag in the result intent. The activity
 * listens on the event bus from onCreate until onDestroy.
 */
package com.galvonex.contact.commperson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.jgxxjs.yzj.R;
import com.melvenix.android.event.DeletePersonEvent;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ContactSelectAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ObjectHolder2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.contact.commperson.persondatas.PersonInitData;
import com.galvonex.contact.helper.SelectLimitChecker;
import com.galvonex.contact.personselected.bottom.PersonSelectBottomBar;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.im.group.event.PersonChangedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用联系人
 */
public class CommonPersonListActivity extends SwipeBackActivity
        implements PersonListContract.View2 {

    /**
     * Shown only in select mode with the new contact-select style turned on; see initSelectedView.
     */
    PersonSelectBottomBar selectedView = new PersonSelectBottomBar();
    ImageView clearButton;
    RelativeLayout bottomBar;

    private PersonListContract.Presenter presenter;
    private IndexableListView personListView;
    /**
     * The adapter holds this same list object, so showPersons clears it and adds to it rather than
     * assigning a new list.
     */
    private List<PersonDetail> persons;
    /**
     * Shared by reference with both adapters and passed to the bottom bar, so any change here
     * shows up in all of them after a refresh.
     */
    private List<PersonDetail> selectedPersons;
    private ContactSelectAdapter personAdapter;
    private SelectedPersonAdapter selectedAdapter;
    private HorizontalListView selectedListView;
    private TextView confirmButton;
    private EditText searchEdit;
    private TextView searchButton;
    private LinearLayout searchRoot;
    private TextView emptyText;
    private LinearLayout selectAllLayout;
    private ImageView selectAllIcon;
    private TextView selectAllTitle;
    /**
     * Label of the confirm button; refreshBottomButton appends the selected count in parentheses.
     */
    private String bottomText;
    private String groupId;

    /**
     * Defaults to -1 when the extra is absent; the value 2 turns on the header, counts and
     * checkboxes in the adapter, sets a counted title and loads with the current selection as init
     * data.
     */
    private int listType;
    private boolean showFlag = true;
    private boolean showSelectAll = true;
    private boolean showBottomWhenEmpty = false;
    private boolean selectMode = false; /* 选择模式, 默认不是选择 */
    private boolean multiSelect = true; // 单选还是多选， 默认多选
    private boolean isShowMe = false;// personList中是否显示自己
    /**
     * -1 when the extra is absent; passed unchanged to SelectLimitChecker on every pick.
     */
    private int maxSelectCount = -1; // 最大选择个数
    /**
     * Its value is passed to personAdapter.setSelectable at the end of initViews.
     */
    private boolean showDivider = false;// 是否显示分割线

    /**
     * Taken from the intent extra, or replaced in initViews with a wrapper around selectedPersons
     * when the list type is 2; handed to the presenter's loadPersons.
     */
    private PersonInitData initData=null;

    /**
     * In multi-select a tap toggles membership, and removing someone also resets the select-all
     * icon to unchecked; in single-select the selection is replaced, so with [A] selected, tapping
     * B leaves [B]. A null person skips the change but still refreshes the list and the bottom
     * button, which doDeleteSelectedPersons relies on.
     */
    private void toggleSelect(PersonDetail person) {
        if (person != null && persons != null) {
            if (multiSelect) {
                if (selectedPersons.contains(person)) {
                    selectedPersons.remove(person);
                    selectAllIcon.setImageResource(R.drawable.common_select_uncheck);
                } else {
                    selectedPersons.add(person);
                }
            } else {
                selectedPersons.clear();
                selectedPersons.add(person);
            }
        }
        personAdapter.notifyDataSetChanged();
        refreshBottomButton();
    }


    /**
     * The view, context, list type and group id are set before loadPersons, because loading calls
     * the view at once, reads the data source that setListType creates, and filters by the group
     * id in the background task.
     */
    private void initPresenter() {
        presenter = new PersonListPresenter();
        presenter.setContext(this);
        presenter.setView(this);
        presenter.setListType(listType);
        presenter.setGroupId(groupId);
        presenter.loadPersons(initData);
    }


    /**
     * Runs after readIntent has created the lists and flags, and replaces the adapters made there
     * with new ones over the same lists.
     */
    private void initViews() {
        personListView = (IndexableListView) findViewById(
                R.id.contact_common_persons_lv);
        searchRoot = (LinearLayout) findViewById(R.id.search_root);
        searchButton = (TextView) findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        clearButton = (ImageView) findViewById(R.id.search_header_clear);
        emptyText = (TextView) findViewById(R.id.tv_empty_data);
        selectAllIcon = (ImageView) findViewById(R.id.iv_selectAll);
        selectAllTitle = (TextView) findViewById(R.id.tv_selectall_title);

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        personAdapter = new ContactSelectAdapter(this, persons, selectedPersons);
        if (selectMode) {
            // Checkboxes are turned off in select mode and on otherwise; list type 2 turns them on
            // again below.
            personAdapter.setShowCheckBox(false);
        } else {
            personAdapter.setShowCheckBox(true);
        }
        // Overwritten at the end of this method by setAdapterSelectable(showDivider).
        personAdapter.setSelectable(false);
        personListView.setFastScrollEnabled(true);
        personListView.setDivider(null);
        personListView.setDividerHeight(0);
        personListView.setAdapter(personAdapter);

        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_select_persons);
        selectedListView = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        selectAllLayout = (LinearLayout) findViewById(R.id.ll_select_all);

        selectedAdapter = new SelectedPersonAdapter(this, selectedPersons);
        selectedListView.setAdapter(selectedAdapter);

        // 选择模式才显示底部栏
        if (selectMode) {
            bottomBar.setVisibility(View.VISIBLE);
            if (multiSelect && showSelectAll) {
                selectAllLayout.setVisibility(View.VISIBLE);
            } else {
                selectAllLayout.setVisibility(View.GONE);
            }
        } else {
            searchRoot.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }


        //设置选中的人
        final List<PersonDetail> list = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
        // Only a non-empty list from ObjectHolder2 becomes the starting selection, and the holder
        // is cleared after it is copied so the list is not picked up again.
        if (list != null && list.size() > 0) {
            selectedPersons.clear();
            selectedPersons.addAll(list);
            ObjectHolder2.getInstance().clear();
        }


        //设置数据，刷新ui
        if(listType==2){
            initData=new PersonInitData();
            initData.setObject(selectedPersons);
            personAdapter.setShowHeader(true);
            personAdapter.setShowCheckBox(true);
            personAdapter.setShowCount(true);
        }

        // The bottom bar is created before refreshBottomButton, which updates it.
        initSelectedView();
        refreshBottomButton();

        setAdapterSelectable(showDivider);
    }

    private void initListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting the text fires the TextWatcher below, so the search is re-run with empty
                // text and the full list returns.
                searchEdit.setText("");
            }
        });


        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With search text the select-all row is hidden, and clearing the text shows it
                // again when select-all applies.
                String text = searchEdit.getText().toString();
                if (text != null && text.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    selectAllLayout.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.GONE);
                    selectAllLayout.setVisibility(selectMode && multiSelect && showSelectAll
                            ? View.VISIBLE : View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The text is trimmed before it is passed to the presenter, so whitespace only counts
            // as empty and the full list is shown, while onTextChanged still sees a non-zero
            // length and keeps the clear button visible.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                presenter.search(text);
            }
        });

        personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header rows, so the index is moved back by the header
                // count; a tap on a header gives a negative index and is ignored.
                position = position - personListView.getHeaderViewsCount();
                if (position < 0) {
                    return;
                }
                if (persons == null || persons.isEmpty()) {
                    return;
                }
                if (selectMode) {
                    // People whose isShowInSelectViewBottm is false, such as those the presenter
                    // marks as already in the group, cannot be picked.
                    if (!persons.get(position).isShowInSelectViewBottm) {
                        return;
                    }

                    // When the limit checker returns true, the tap changes nothing.
                    if (SelectLimitChecker.getInstance().warnMaxSelected(
                            CommonPersonListActivity.this, maxSelectCount,
                            selectedPersons)) {
                        return;
                    }

                    toggleSelect(persons.get(position));
                } else {
                    // Outside select mode a tap opens that person's profile, passing the person's
                    // id as "userId".
                    Intent intent = new Intent();
                    intent.setClass(CommonPersonListActivity.this, XTUserInfoFragmentNewActivity.class);
                    intent.putExtra("userId", persons.get(position).id);
                    startActivity(intent);
                }
            }
        });

        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedPersons == null || selectedPersons.size() <= 0) {
                    return;
                }
                // Tapping an avatar in the bottom strip passes that person to toggleSelect; in
                // multi-select this removes them, and in single-select it clears the list and adds
                // the same person back.
                PersonDetail selectedPerson = selectedPersons.get(position);
                if (selectedPerson != null) {
                    toggleSelect(selectedPerson);
                }
            }
        });

        //确定选择好了人
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult(true);
            }
        });

        selectAllIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (persons == null || persons.isEmpty()) {
                    return;
                }
                // The icon is set to checked before the loop; each person added goes through
                // toggleSelect, which refreshes the list and the bottom button once per added
                // person.
                selectAllIcon.setImageResource(R.drawable.common_select_check);
                // Each visible person not yet selected is added; people already selected stay
                // selected.
                for (int i = 0; i < persons.size(); i++) {

                    if (!persons.get(i).isShowInSelectViewBottm
                            || selectedPersons.contains(persons.get(i))) {
                        continue;
                    }
                    toggleSelect(persons.get(i));
                }
            }
        });
    }

    /**
     * Creates empty lists first, so the adapters and later code never see null lists; the adapters
     * made here are replaced in initViews. Extras that are absent fall back to: not select mode,
     * multi-select, select-all shown, no bottom button when empty.
     */
    private void readIntent() {
        selectedPersons = new ArrayList<>();
        persons = new ArrayList<>();

        personAdapter = new ContactSelectAdapter(this, persons, selectedPersons);
        selectedAdapter = new SelectedPersonAdapter(this, selectedPersons);
        if (getIntent() != null) {
            selectMode = getIntent().getBooleanExtra("intent_is_select_model", false);
            isShowMe = getIntent().getBooleanExtra("intent_is_showme", false);
            multiSelect = getIntent().getBooleanExtra("intent_is_multi", true);
            showSelectAll = getIntent().getBooleanExtra("intent_is_show_selectAll", true);
            showBottomWhenEmpty = getIntent().getBooleanExtra("is_show_bottom_btn_selected_empty", false);
            bottomText = getIntent().getStringExtra("intent_personcontact_bottom_text");
            maxSelectCount = getIntent().getIntExtra("intent_maxselect_person_count", -1);
            listType = getIntent().getIntExtra("intent_commonperson_list_type", -1);
            // A missing or empty label falls back to the default button text resource.
            if (TextUtils.isEmpty(bottomText)) {
                bottomText = ResourceUtils.getString(R.string.personcontactselect_default_btnText);
            }

            initData=(PersonInitData)getIntent().getSerializableExtra("intent_from_data");
            groupId=getIntent().getStringExtra("intent_extra_groupid");
            showDivider=getIntent().getBooleanExtra("intetn_is_show_divider_listview",false);
        }
    }


    /**
     * With three people selected and a label of "OK", the button reads "OK(3)" and is enabled;
     * with none it shows just the label and is disabled.
     */
    private void refreshBottomButton() {
        if (selectedPersons != null && selectedPersons.size() > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
            confirmButton.setText(bottomText + "(" + selectedPersons.size() + ")");
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setClickable(false);
            confirmButton.setText(bottomText);
        }

        // This overrides the disabled state and keeps the button clickable.
        if (showBottomWhenEmpty) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
        }

        // 选择模式并且打开选择底部栏开关
        if (selectMode && TeamPrefs.isNewContactSelectedStyle()) {
            selectedView.updateState(selectedPersons, showBottomWhenEmpty,
                    bottomText);
        }
        //刷新底部的selectedView
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the old bottom layout and adds the new bottom bar's view in its place; its confirm
     * click finishes as confirmed, and its count click opens the selected-people page.
     */
    private void initSelectedView() {
        // 选择模式并且打开选择底部栏开关
        if (TeamPrefs.isNewContactSelectedStyle() && selectMode) {
            findViewById(R.id.person_select_bottom_layout).setVisibility(
                    View.GONE);
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom))
                    .setVisibility(View.VISIBLE);
            View view = selectedView
                    .createBottomView(new PersonSelectBottomBar.BottomBarListener() {

                        @Override
                        public void onConfirmClick() {
                            finishWithResult(true);
                        }

                        @Override
                        public void onSelectedCountClick() {
                            selectedView.openSelectedPage(CommonPersonListActivity.this);
                        }
                    });
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom))
                    .addView(view);
        }
    }


    /**
     * Returns the input list itself when it is null or empty or when the current user should be
     * shown; otherwise returns a new list without entries whose id Me reports as the current user.
     */
    private List<PersonDetail> filterMe(List<PersonDetail> personDetails) {
        if (personDetails == null || personDetails.isEmpty()

                || isShowMe) {
            return personDetails;
        } else {
            List<PersonDetail> myPList = new ArrayList<PersonDetail>();
            for (int i = 0; i < personDetails.size(); i++) {
                PersonDetail p = personDetails.get(i);
                if (!Me.get().isCurrentMe(p.id)) {
                    myPList.add(p);
                }
            }
            return myPList;
        }
    }

    /**
     * The result is always RESULT_OK, and the selection is always handed back through
     * ObjectHolder2 as the live list; callers tell a confirm from a cancel only by the
     * "intent_is_confirm_to_end" flag.
     */
    private void finishWithResult(boolean confirmed) {
        Intent intent = new Intent();
        ObjectHolder2.getInstance().setObject(selectedPersons);
        intent.putExtra("intent_is_confirm_to_end", confirmed);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    private void setAdapterSelectable(boolean showDivider) {
        personAdapter.setSelectable(showDivider ? true : false);
    }


    private void onListTypeChanged(int listType){
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        //特殊设置
        if (listType == 2) {
            String left;
            if(selectedPersons!=null && !selectedPersons.isEmpty()){
                String count = "" + selectedPersons.size();
                left = String.format(getResources().getString(R.string.personcontact_select_common_view_title), count);
            }else {
                String count = "0";
                left = String.format(getResources().getString(R.string.personcontact_select_common_view_title), count);
            }

            mTitleBar.setTopTitle(left);
        }else {
            mTitleBar.setTopTitle(R.string.contact_linkspace_partners);
        }

        // The back arrow finishes with the confirmed flag set to false, like the back key.
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });
    }

    @Subscribe
    public void doDeleteSelectedPersons(DeletePersonEvent ev) {
        // The person is removed from the presenter's list first, then removed from the
        // selection, so its avatar leaves the bottom bar.
        if (presenter != null && ev != null) {
            presenter.removePerson(ev);

            // 更新显示在最下面的头像
            selectedPersons.remove(ev.getPersonDetail());
            // Passing null makes toggleSelect only refresh the list, the bottom strip and the
            // confirm button.
            toggleSelect(null);
        }
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            // The loading dialog is shown with an empty message.
            LoadingDialogHelper.getInstance().show(this, "");
        } else {
            LoadingDialogHelper.getInstance().dismiss();
        }
    }

    @Subscribe
    public void onSyncPersonEvent(PersonChangedEvent ev) {
    }


    @Override
    public void onBackPressed() {
        // The back key acts as a cancel, but the current selection is still handed back through
        // ObjectHolder2.
        finishWithResult(false);
    }

    /**
     * @param showSearchEmptyView 空数据时区分是搜索得到，还是常规下拉列表得到
     */
    @Override
    public void showPersons(List<PersonDetail> result, boolean showSearchEmptyView) {
        result = filterMe(result);
        // For a search, a null or empty result clears the list and shows the search-empty text.
        // For a normal load, only null shows the tips text and the previous people stay listed; an
        // empty list replaces the list and hides the text.
        if (showSearchEmptyView) {
            // 搜索显示空view
            if (result == null || result.isEmpty()) {
                emptyText.setText(ResourceUtils.getString(R.string.contact_role_search_empty));
                emptyText.setVisibility(View.VISIBLE);
                persons.clear();
                personAdapter.notifyDataSetChanged();
            } else {
                emptyText.setVisibility(View.GONE);
                persons.clear();
                persons.addAll(result);
                personAdapter.notifyDataSetChanged();
            }
        } else {
            // 直接显示空view
            if (result == null) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(ResourceUtils
                        .getString(R.string.contact_dept_group_search_empty_tips));
            } else {
                emptyText.setVisibility(View.GONE);
                persons.clear();
                persons.addAll(result);
                personAdapter.notifyDataSetChanged();
            }
        }

        // The select-all icon is set to checked only when every person shown is already selected;
        // with no selection or an empty list the icon is left unchanged.
        if (selectMode) {
            if (selectedPersons != null && !selectedPersons.isEmpty() && persons != null && !persons.isEmpty()) {
                if (selectedPersons.containsAll(persons)) {
                    selectAllIcon.setImageResource(R.drawable.common_select_check);
                } else {
                    selectAllIcon.setImageResource(R.drawable.common_select_uncheck);
                }
            }
        }
        //特殊设置
        if(listType==2){
            // Here the title counts the people shown, whereas onPreCreateLayout counts the
            // selected ones.
            String left;
            if(persons != null && !persons.isEmpty()){
                String count = "" + persons.size();
                left = String.format(getResources().getString(R.string.personcontact_select_common_view_title), count);
            }else {
                String count = "0";
                left = String.format(getResources().getString(R.string.personcontact_select_common_view_title), count);
            }

            mTitleBar.setTopTitle(left);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact_commonpersons);

        // Must run first, because it creates the lists and sets the flags that initViews reads.
        readIntent();//获取前一个页面的任何传递的参数

        initActionBar(this);
        // Views come before listeners, which attach to them, and before the presenter, whose load
        // calls back into showLoading and showPersons using those views.
        initViews();
        initListeners();
        initPresenter();
        onListTypeChanged(listType);

        BusProvider.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register at the end of onCreate, so no bus events
        // reach the activity after it is destroyed.
        BusProvider.unregister(this);
    }
}
