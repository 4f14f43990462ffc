/*
 * Runs a paged company search by keyword and shows the results in a list with a loading footer.
 * Every search goes through search(): a new search clears the list and restarts at offset 0, and a
 * load-more call appends the next page. Load-more is triggered from the scroll listener when the
 * footer is neither loading nor finished. Before each request is enqueued, the one enqueued last
 * is cancelled through its stored id. When the screen was opened for creating or joining an
 * enterprise and a new search finds nothing or fails, it opens the create screen with the keyword
 * and closes itself.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.CompanySearchAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SearchNetworksRequest;

import java.util.ArrayList;
import java.util.List;

public class FindCompanySearchActivity extends SwipeBackActivity{

    private LoadingFooter footer;
    /**
     * Number of results asked for per page. A page shorter than this marks the end of the results.
     */
    private int PAGESIZE=20;
    private EditText searchEdit;
    /**
     * Id of the last enqueued search. It is cancelled before the next search starts and again in
     * onDestroy.
     */
    private String requestId="-1";
    private ListView listView;
    private View nullView;
    private CompanySearchAdapter adapter;
    private ImageView clearButton;
    private TextView cancelButton;
    private TextView createTipsView;
    private List<CompanyContact> contacts;
    /**
     * Last keyword that was actually submitted. Load-more reuses it rather than the current edit
     * text, so typing without submitting does not change the pages being fetched.
     */
    private String keyword=null;
    /**
     * Offset of the next page to request. It is reset to 0 for a new search and advanced by
     * PAGESIZE after each non-empty page arrives.
     */
    private int mCurrentIndex=0;
    private LinearLayout bottomLayout;
    private Button confirmButton;
    private String fromWhere = null;
    /**
     * When true, searches that come back empty or fail do not show the empty view and instead hand
     * off to the create-enterprise screen.
     */
    private boolean isFromCreateOrJoin = false;

    private String searchValue;

    private void readIntentExtras() {
        fromWhere = getIntent().getStringExtra("BUNDLE_COMPANY_DETAILS_FROMWHERE");
        searchValue = getIntent().getStringExtra("company_search_values");
        isFromCreateOrJoin = getIntent().getBooleanExtra("intent_is_from_create_or_join_enterprise", false);
    }

    private void initViews(){
        searchEdit = (EditText)findViewById(R.id.txtSearchedit);
        searchEdit.setHint(R.string.find_company_search_hint);
        cancelButton=(TextView)findViewById(R.id.searchBtn);
        cancelButton.setText(R.string.btn_cancel);
        cancelButton.setVisibility(View.VISIBLE);

        clearButton=(ImageView)findViewById(R.id.search_header_clear);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_search);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        nullView=findViewById(R.id.find_company_search_null);
        createTipsView=(TextView)findViewById(R.id.find_company_search_tips_null_create);
        listView=(ListView) findViewById(R.id.find_company_search_listview);
        LoadingFooter loadingFooter=new LoadingFooter(FindCompanySearchActivity.this);
        footer=loadingFooter;
        // The footer is added before the adapter is set, so the list always holds one extra row
        // after the contacts.
        listView.addFooterView(loadingFooter.getView());
        contacts=new ArrayList<CompanyContact>();
        adapter = new CompanySearchAdapter(this,contacts);
        listView.setAdapter(adapter);
    }

    private void initListeners(){
        createTipsView.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row sits at position contacts.size(), so clicks at or past that index
                // are ignored.
                if(position>=contacts.size()){
                    return;
                }
                CompanyContact contact=contacts.get(position);
                if(contact==null){
                    return;
                }
                ActivityIntentTools.openCompanyIntroduce(FindCompanySearchActivity.this,contact, 2, fromWhere);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //非网络 无效
                if (!AppConfig2.isNetworkAvailable()) {
                    return;
                }
                //最后一个为加载  最后一个可见的item
                if (footer.getState() != LoadingFooter.State.Loading && footer.getState() != LoadingFooter.State.TheEnd &&
                        (firstVisibleItem + visibleItemCount) >= totalItemCount &&
                        totalItemCount != 0 &&
                        totalItemCount != listView.getHeaderViewsCount() + listView.getFooterViewsCount() &&
                        listView.getCount() >= PAGESIZE) {

                    search(keyword, true);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the keyboard's search action or a hardware Enter key submits the trimmed
                // text. Returning true consumes the event.
                if(actionId==EditorInfo.IME_ACTION_SEARCH || (event!=null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER)){
                    String txt = searchEdit.getText().toString().trim();
                    search(txt,false);
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String searchContent = searchEdit.getText().toString();

                // The clear icon is shown only while the field has text.
                if (searchContent!=null && searchContent.length()>0){
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the text as typed, untrimmed, to the create-enterprise screen.
                ActivityIntentTools.openCreateEnterpriseDefault(FindCompanySearchActivity.this, searchEdit.getText().toString());
            }
        });
    }

    private void search(String txt,final boolean isLoadMore){
        // Empty text is ignored, so a blank submit leaves the current results and footer
        // untouched.
        if(TextUtils.isEmpty(txt)){
            return;
        }
        // A new search empties the list at once, so the old results are not shown while the
        // request is pending.
        if(!isLoadMore){
            contacts.clear();
            adapter.notifyDataSetChanged();
        }
        nullView.setVisibility(View.GONE);

        NetworkManager.getInstance().cancelRequest(requestId);

        keyword = txt;
        adapter.setKeyword(keyword);
        
        ActivityUtils.hideKeyboard(this);
        footer.setState(LoadingFooter.State.Loading);
        SearchNetworksRequest request = new SearchNetworksRequest(new Response.ResponseCallback<List<CompanyContact>>() {
            @Override
            protected void onSuccess(List<CompanyContact> result) {
                // An empty page is treated as "nothing more". On a new search it shows the empty
                // view, unless the screen came from create/join, and hides the bottom bar. On a
                // load-more only the footer returns to Idle.
                if(result==null || result.isEmpty()){
                    if(!isLoadMore){
                        if(isFromCreateOrJoin){
                            nullView.setVisibility(View.GONE);
                        } else {
                            nullView.setVisibility(View.VISIBLE);
                        }
                        bottomLayout.setVisibility(View.GONE);
                    }
                    footer.setState(LoadingFooter.State.Idle);
                    // 来自创建或加入企业时，直接跳转到创建页面
                    if(isFromCreateOrJoin && !isLoadMore){
                       ActivityIntentTools.openCreateEnterpriseDefault(FindCompanySearchActivity.this, keyword);
                       finish();
                    }
                    return;
                }
                nullView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                // The list is cleared again for a new search, because the clear at the start of
                // search() may have been followed by other changes before this response arrived.
                if(!isLoadMore){
                    contacts.clear();
                }
                // For example, a first page of 20 moves the offset from 0 to 20 with the footer
                // Idle, while a page of 7 sets TheEnd and stops further load-more calls.
                mCurrentIndex += PAGESIZE;
                contacts.addAll(result);
                adapter.notifyDataSetChanged();
                if (result.size() < PAGESIZE) {
                    footer.setState(LoadingFooter.State.TheEnd);
                } else {
                    footer.setState(LoadingFooter.State.Idle);
                }
            }

            @Override
            protected void onFail(NetworkException exception) {
                // A failed new search clears the list and sets the footer to TheEnd, so scrolling
                // cannot trigger load-more for that keyword. A failed load-more sets the footer
                // back to Idle, so the next scroll to the bottom retries the same offset.
                if(!isLoadMore) {
                    contacts.clear();
                    adapter.notifyDataSetChanged();
                    footer.setState(LoadingFooter.State.TheEnd);
                    if(isFromCreateOrJoin){
                        nullView.setVisibility(View.GONE);
                    } else {
                        nullView.setVisibility(View.VISIBLE);
                    }
                    bottomLayout.setVisibility(View.GONE);
                }else {
                    footer.setState(LoadingFooter.State.Idle);
                }
                // 来自创建或加入企业时，直接跳转到创建页面
                if(isFromCreateOrJoin && !isLoadMore){
                   ActivityIntentTools.openCreateEnterpriseDefault(FindCompanySearchActivity.this, keyword);
                   finish();
                }
            }
        });
        // The offset is reset here, after the callback is built but before setBegin, so a new
        // search always requests from 0.
        if(!isLoadMore){
            mCurrentIndex=0;
        }
        request.setKeywords(keyword);
        request.setBegin(mCurrentIndex);
        request.setCount(PAGESIZE);
        requestId = NetworkManager.getInstance().enqueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_find_company_search);
        bindTitleBar(FindCompanySearchActivity.this);
        readIntentExtras();
        initViews();
        initListeners();
        // Only when opened with this fromWhere value and a non-empty preset value does the screen
        // fill the field, put the cursor at the end and search straight away.
        if(fromWhere.equals("company_details_from_createenterpreise_first")){
            if(!StringUtils2.isEmpty(searchValue)){ // 不为空，则设置搜索框
                searchEdit.setText(searchValue);
                searchEdit.setSelection(searchValue.length());
                search(searchEdit.getText().toString().trim(),false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any search still pending when the activity is destroyed.
        NetworkManager.getInstance().cancelRequest(requestId);
    }

    //搜索页面的点击事件
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.find_company_search_tips_null_create:
                    AnalyticsUtils.trackEvent("band_find_create");
                    AnalyticsUtils.trackLabel("搜索无结果");
                    // Uses the last submitted keyword, not the current text in the field.
                    ActivityIntentTools.openCreateEnterpriseDefault(FindCompanySearchActivity.this, keyword);
                    break;
                case R.id.searchBtn:
                    finish();
                    break;
            }
        }
    };

}
