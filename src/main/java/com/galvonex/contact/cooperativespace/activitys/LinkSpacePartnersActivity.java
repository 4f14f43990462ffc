/*
 * Shows the partners of a cooperative space as a paged, searchable list. The user builds a running
 * selection of people by opening each partner's person list in CommonPersonListActivity. The
 * selection moves between pages through the ObjectHolder2 singleton: it is read and cleared on
 * start, stored there before a partner is opened, read back when that page returns, and stored
 * again when this page finishes. Requests go to LinkSpacePartnersPresenter, and the view callbacks
 * showLoading, showPartners, showEmpty and updateListState drive the loading footer, the rows and
 * the page counters. Scrolling to the bottom asks for the next page of either the plain list or
 * the current search.
 */
package com.galvonex.contact.cooperativespace.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.contact.commperson.CommonPersonListActivity;
import com.galvonex.contact.commperson.persondatas.PersonInitData;
import com.galvonex.contact.cooperativespace.adapter.LinkSpacePartnersAdapter;
import com.galvonex.contact.cooperativespace.presenters.LinkSpacePartnersContract;
import com.galvonex.contact.cooperativespace.presenters.LinkSpacePartnersPresenter;
import com.galvonex.contact.domain.PartnerInfo;
import com.galvonex.contact.domain.SpaceInfo;
import com.galvonex.contact.personselected.bottom.PersonSelectBottomBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 合作圈合作伙伴列表页
 */
public class LinkSpacePartnersActivity extends SwipeBackActivity implements LinkSpacePartnersContract.PartnersView {

    private LinearLayout searchHeader;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView searchButton;
    private TextView emptyView;
    private HorizontalListView selectedListView;
    private TextView confirmButton;
    private ListView partnerListView;
    private LoadingFooter loadingFooter;

    private List<PartnerInfo> partners;
    private LinkSpacePartnersAdapter partnerAdapter;
    /**
     * People chosen so far, shown as chips in selectedListView; this list is the one given to
     * ObjectHolder2 when a person list is opened or this page finishes.
     */
    private List<PersonDetail> selectedPersons;
    private String groupId;
    private SelectedPersonAdapter selectedAdapter;

    private LinkSpacePartnersContract.PartnersPresenter presenter;

    private String bottomText;
    private SpaceInfo spaceInfo;
    private String spaceId;
    private String searchKeyword;
    /**
     * Sent with every request; the scroll listener also uses it as the minimum row count, footer
     * included, before it asks for another page.
     */
    private final int pageSize = 20;
    /**
     * Separate 1-based page counters for search results and for the plain list; updateListState
     * advances one of them, and afterTextChanged resets them to 1.
     */
    private int searchPage = 1;
    private int partnerPage = 1;

    /**
     * Selection options read from the launching intent and passed unchanged to each person list
     * page.
     */
    private boolean showMe = false;
    private boolean isMultipleChoice = true;
    private boolean isShowSelectAll = true;
    private boolean showBottomBtnSelectedEmpty = false;
    private boolean isForwardMultiMode = false;
    /**
     * Stays -1 unless the caller passes a limit; it is only forwarded to the person list page and
     * is not checked here.
     */
    private int  maxSelect = -1;

    @Override
    protected void onPreCreateLayout() {
        // The title bar's back arrow leaves with isEnd false, the same as the system back key, so
        // both return the current selection to the previous page.
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.contact_linkspace_partners);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_linkspace_partners);
        initActionBar(this);
        initActionBar(this);
        // Order matters: extras and views must be ready before initAdapters, because
        // refreshSelectedState uses bottomText and confirmButton. The presenter that the search
        // and scroll listeners call only exists once loadPartners runs at the end.
        readIntentExtras();
        initViews();
        initAdapters();
        bindListeners();
        loadPartners();
    }

    private void initAdapters() {
        partners = new ArrayList<>();
        partnerAdapter = new LinkSpacePartnersAdapter(this, partners);
        partnerListView.setAdapter(partnerAdapter);

        selectedPersons = new ArrayList<>();
        selectedAdapter = new SelectedPersonAdapter(this,selectedPersons);
        selectedListView.setAdapter(selectedAdapter);

        // A selection left in ObjectHolder2 by the launching page is taken over and the holder is
        // cleared, so the chips and the confirm button start with those people; with nothing there
        // the selection starts empty.
        List<PersonDetail> list = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
        if(list!=null && list.size()>0){
            selectedPersons.clear();
            selectedPersons.addAll(list);
            ObjectHolder2.getInstance().clear();
        }
        refreshSelectedState();
    }

    private void loadPartners() {
        presenter = new LinkSpacePartnersPresenter(this);
        presenter.setView(this);
        // Loads the first page of the unfiltered list with an empty keyword and both trailing
        // flags false; this reads spaceInfo directly, so it expects the launching intent to carry
        // the "intent_spaceinfo" extra.
        presenter.loadPartners(spaceInfo.getId(), "", partnerPage, pageSize, false, false);
    }

    private void initViews() {
        searchHeader = (LinearLayout) findViewById(R.id.search_common_header);
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        clearButton = (ImageView) findViewById(R.id.search_header_clear);
        searchButton = (TextView) findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        emptyView = (TextView) findViewById(R.id.tv_empty_data);
        emptyView.setVisibility(View.GONE);

        selectedListView = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        partnerListView = (ListView) findViewById(R.id.contact_linkspace_lv);

        loadingFooter = new LoadingFooter(this);
        // The footer is added as a non-selectable view, so taps on it never reach the item click
        // listener; its state (Idle, Loading, TheEnd) gates paging in onScroll.
        partnerListView.addFooterView(loadingFooter.getView(), null, false);
        loadingFooter.setState(LoadingFooter.State.Idle);

        initBottomBar();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(true);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
            }
        });
        partnerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Converts the list position to an index into partners by removing any header
                // rows.
                int index = i - partnerListView.getHeaderViewsCount();
                if (index < 0) {
                    return;
                }
                if (partners != null && !partners.isEmpty()) {
                    openPersonList(partners.get(index));
                }
            }
        });
        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(selectedPersons == null || selectedPersons.size() <= 0){
                    return;
                }
                PersonDetail detail = selectedPersons.get(i);
                if(detail == null){
                    return;
                }
                // Tapping a chip in the horizontal strip deselects that person and refreshes the
                // count on the confirm button.
                selectedPersons.remove(i);
                selectedAdapter.notifyDataSetChanged();
                refreshSelectedState();
            }
        });
        partnerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // No request is sent while offline, while one is in flight (Loading), or after the
                // list was marked fully loaded (TheEnd); this keeps repeated scroll events from
                // sending duplicate requests.
                if (!AppConfig2.isNetworkAvailable()) {
                    return;
                }
                if (loadingFooter.getState() == LoadingFooter.State.Loading || loadingFooter.getState() == LoadingFooter.State.TheEnd)
                    return;
                // load the next page once the end of the list is reached
                if ((firstVisibleItem + visibleItemCount >= totalItemCount) && totalItemCount != 0 &&
                        totalItemCount != (partnerListView.getHeaderViewsCount() + partnerListView.getFooterViewsCount()) &&
                        (partnerListView.getCount() >= pageSize)) {
                    // Example: with 20 partners plus the footer, totalItemCount is 21. A first
                    // visible position of 11 with 10 visible rows gives 21 >= 21, the count is not
                    // the footer alone, and getCount() 21 >= 20, so a request goes out. With only
                    // 5 partners getCount() is 6, so no further page is requested. A null or empty
                    // keyword pages the plain list, otherwise the search, each with its own
                    // counter.
                    if (TextUtils.isEmpty(searchKeyword)) {
                        presenter.loadPartners(spaceId, searchKeyword, partnerPage, pageSize, false, false);
                    } else {
                        presenter.loadPartners(spaceId, searchKeyword, searchPage, pageSize, true, false);
                    }
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button follows the raw text, so a field holding only spaces still
                // shows it, even though afterTextChanged treats that as an empty keyword.
                String keyword = searchEdit.getText().toString();
                if (keyword != null && keyword.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit restarts the search at page 1 and passes true as the last flag.
                // Emptying the text resets the plain list to page 1 and requests it again, instead
                // of keeping the earlier rows.
                String kw = editable.toString().trim();
                searchKeyword = kw;
                searchPage = 1;
                if (!TextUtils.isEmpty(kw)) {
                    presenter.loadPartners(spaceId, searchKeyword, searchPage, pageSize, true, true);
                } else {
                    partnerPage = 1;
                    presenter.loadPartners(spaceId, searchKeyword, partnerPage, pageSize, false, true);
                }
            }
        });
    }

    private void readIntentExtras() {
        // Keys and defaults here mirror the extras that openPersonList writes, so the child page
        // sees the same selection settings; multiple choice and select-all default to true, and
        // maxSelect defaults to -1.
        spaceInfo = (SpaceInfo) getIntent().getSerializableExtra("intent_spaceinfo");
        showMe = getIntent().getBooleanExtra("intent_is_showme", false);
        isMultipleChoice = getIntent().getBooleanExtra("is_multiple_choice", true);
        isShowSelectAll = getIntent().getBooleanExtra("intent_is_show_selectAll",true);
        showBottomBtnSelectedEmpty = getIntent().getBooleanExtra("is_show_bottom_btn_selected_empty",false);
        bottomText = getIntent().getStringExtra("intent_personcontact_bottom_text");
        maxSelect = getIntent().getIntExtra("intent_maxselect_person_count",-1);
        isForwardMultiMode = getIntent().getBooleanExtra("forward_multi_mode", false);
        groupId = getIntent().getStringExtra("intent_extra_groupid");
        // A missing or empty label falls back to the default button text string.
        if(TextUtils.isEmpty(bottomText)){
            bottomText = ResourceUtils.getString2(R.string.personcontactselect_default_btnText);
        }
        // spaceId stays null when no space is passed; the scroll and search requests use it, while
        // the first load reads spaceInfo itself.
        if (spaceInfo != null) {
            spaceId = spaceInfo.getId();
        }
    }

    private void openPersonList(PartnerInfo info) {
        Intent intent = new Intent();
        intent.setClass(this, CommonPersonListActivity.class);
        intent.putExtra("intent_commonperson_list_type", 1);
        intent.putExtra("intent_is_select_model", true);
        intent.putExtra("intent_is_showme", showMe);
        intent.putExtra("intent_is_multi",isMultipleChoice);
        intent.putExtra("intent_is_show_selectAll",isShowSelectAll);
        intent.putExtra("is_show_bottom_btn_selected_empty",showBottomBtnSelectedEmpty);
        intent.putExtra("intent_personcontact_bottom_text",bottomText);
        intent.putExtra("intent_maxselect_person_count",maxSelect);
        intent.putExtra("intent_extra_groupid",groupId);

        // The current selection is handed to the person list page through the holder;
        // onActivityResult reads it back when that page returns without ending the flow.
        ObjectHolder2.getInstance().setObject(selectedPersons);

        // The person list is opened for the tapped partner as a space whose id is the partner's
        // space id and whose eid is the partner's id.
        SpaceInfo linkSpace = new SpaceInfo();
        linkSpace.setId(info.getSpaceId());
        linkSpace.setEid(info.getId());
        linkSpace.setUserType("1");

        PersonInitData data = new PersonInitData();
        data.setObject(linkSpace);
        intent.putExtra("intent_from_data",data);

        // Request code 291 is the one onActivityResult checks for.
        startActivityForResult(intent, 291);
    }

    private void refreshSelectedState() {
        // Example: with bottomText "OK" and 3 people selected, the button reads "OK(3)" and is
        // enabled. With none it reads "OK" and is disabled, unless showBottomBtnSelectedEmpty is
        // set, which keeps it enabled even for an empty selection.
        if(selectedPersons!=null && selectedPersons.size()>0){
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
            confirmButton.setText(bottomText+"("+selectedPersons.size()+")");
        }else{
            confirmButton.setEnabled(false);
            confirmButton.setClickable(false);
            confirmButton.setText(bottomText);
        }
        if(showBottomBtnSelectedEmpty){
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
        }
        // The new-style bottom bar is updated here even when initBottomBar returned early without
        // attaching its view.
        selectedBottomBar.updateState(selectedPersons,showBottomBtnSelectedEmpty,bottomText);
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * Created with the activity rather than in initBottomBar, so refreshSelectedState can call it
     * whether or not the new style is on.
     */
    PersonSelectBottomBar selectedBottomBar = new PersonSelectBottomBar();

    private void initBottomBar() {
        // Only with the new selection style: the old bottom layout is hidden and the bar's view is
        // placed into layout_detail_bottom. Its count opens the selected-people page, and its
        // confirm button ends the flow like confirmButton.
        if(!TeamPrefs.isNewContactSelectedStyle()){
            return;
        }
        findViewById(R.id.person_select_bottom_layout).setVisibility(View.GONE);
        ((RelativeLayout)findViewById(R.id.layout_detail_bottom)).setVisibility(View.VISIBLE);
        View bottomView = selectedBottomBar.createBottomView(new PersonSelectBottomBar.BottomBarListener() {
            @Override
            public void onSelectedCountClick() {
                selectedBottomBar.openSelectedPage(LinkSpacePartnersActivity.this);
            }

            @Override
            public void onConfirmClick() {
                finishWithResult(true);
            }
        });
        ((RelativeLayout)findViewById(R.id.layout_detail_bottom)).addView(bottomView);
    }


    /**
     * 返回数据
     * @param isEnd true 结束该流程，返回第一层；false 结束当前页，返回上一层
     */
    private void finishWithResult(boolean isEnd){
        Intent intent = new Intent();
        // Every exit publishes the selection to ObjectHolder2 and returns RESULT_OK; only the end
        // flag differs between confirming and going back.
        ObjectHolder2.getInstance().setObject(selectedPersons);
        intent.putExtra("intent_is_confirm_to_end", isEnd);
        setResult(RESULT_OK,intent);
        super.finish();
    }

    @Override
    public void showEmpty() {
        // Marks the list as fully loaded, which stops onScroll from asking for more.
        loadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    @Override
    public void showLoading() {
        // While the footer is Loading, onScroll ignores scroll events until updateListState sets
        // it back to Idle.
        loadingFooter.setState(LoadingFooter.State.Loading);
    }

    @Override
    public void showPartners(List<PartnerInfo> list, boolean clearData, boolean showEmpty) {
        // A null or empty page clears the shown rows only when clearData is true. The empty view
        // is shown only when showEmpty is true.
        if (list == null || list.isEmpty()) {
            if (clearData) {
                partners.clear();
                partnerAdapter.notifyDataSetChanged();
            }
            if (showEmpty) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            return;
        }
        emptyView.setVisibility(View.GONE);
        // With clearData true the page replaces the rows, as after a new keyword; otherwise it is
        // appended below the earlier pages.
        if (clearData) {
            partners.clear();
        }
        partners.addAll(list);
        partnerAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateListState(boolean isSearch, boolean showEmpty) {
        // Returns the footer to Idle so scrolling can page again. It advances the counter for the
        // loaded mode only when showEmpty is true; for example, partnerPage 1 becomes 2, so the
        // next scroll asks for page 2.
        loadingFooter.setState(LoadingFooter.State.Idle);
        if (showEmpty) {
            if (isSearch) {
                searchPage++;
            } else {
                partnerPage++;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the person list page opened by openPersonList are handled, and only
        // when they carry data and RESULT_OK.
        if(requestCode == 291 && data !=null && RESULT_OK == resultCode){
            boolean confirmEnd = data.getBooleanExtra("intent_is_confirm_to_end",false);
            // When the child page confirmed the whole flow, the end flag is passed further up and
            // this page closes; ObjectHolder2 is not touched in this branch.
            if(confirmEnd){
                Intent result = new Intent();
                result.putExtra("intent_is_confirm_to_end", true);
                if(getIntent().getBooleanExtra("forward_multi_mode", false)) {
                    result.putExtra("forward_multi_send",true);
                }
                setResult(RESULT_OK,result);
                finish();
            }else{
                // take back the selection handed over to the person list page
                List<PersonDetail> list = new ArrayList<>();
                // The selection is copied before selectedPersons is cleared, because the holder
                // may still hold the very list that openPersonList stored, which is
                // selectedPersons itself; clearing first would then empty the source as well.
                List<PersonDetail> temp = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
                if(temp!=null){
                    list.addAll(temp);
                }
                ObjectHolder2.getInstance().setObject(null);
                selectedPersons.clear();
                selectedPersons.addAll(list);
                refreshSelectedState();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key leaves with isEnd false.
        finishWithResult(false);
    }
}
