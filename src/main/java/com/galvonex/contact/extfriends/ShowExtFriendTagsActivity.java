/*
 * Lists external-contact tags. Tapping a tag opens its details screen, and the header or the
 * empty-state button opens the tag editor. onCreate runs a fixed order: read extras (which also
 * creates the backing list), find views, add the header and adapter, bind listeners, then create
 * the presenter, bind it and refresh. setupTagsListView must run before bindListeners, because it
 * is where the header's add layout is found. The presenter reports through onExtTagsLoaded,
 * setTagEditable and showTagEmpty, which switch between the list and the empty layout. A
 * confirm-to-end result from the details screen is passed on to this screen's caller. Outside
 * select mode, the list is refreshed on every resume.
 */
package com.galvonex.contact.extfriends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.domain.ExtFriendTagInfo;
import com.galvonex.ui.adapter.ExtFriendTagAdapter;
import com.galvonex.ui.contract.DetailContract;
import com.galvonex.ui.presenter.ShowExtFriendTagsPresenter;
import com.galvonex.ui.view2.ExtFriendTagView;

import java.util.ArrayList;
import java.util.List;

/**
 * 外部联系人-展示标签
 */
public class ShowExtFriendTagsActivity extends SwipeBackActivity implements ExtFriendTagView {


    ExtFriendTagAdapter tagsAdapter;
    /**
     * The adapter is given this same list, so onExtTagsLoaded changes it in place and notifies the
     * adapter instead of replacing it.
     */
    private List<ExtFriendTagInfo> tagInfos;
    private DetailContract presenter;
    //底部button文本
    private String bottomButtonText;
    //最多选择的联系人数量
    private int maxSelectCount;
    /**
     * 标签详情页请求码
     */
    public final int requestCodeDetail = 1;
    /**
     * In select mode the header add button is hidden, resume does not refresh, and Back returns
     * RESULT_OK with confirm-to-end false.
     */
    private boolean selectMode = false; //选择模式
    private boolean showBottomButtonWhenEmpty = false; //已选人员为空时是否显示底部的layout
    private View headerView;
    private ListView tagsListView;
    private LinearLayout addTagHeaderLayout;
    private LinearLayout addTagButton;
    private LinearLayout emptyTagsLayout;



    private void readIntentExtras(){
        // Created here, not in initViews, because setupTagsListView hands this list to the
        // adapter.
        tagInfos = new ArrayList<>();
        if(getIntent() != null){
            selectMode = getIntent().getBooleanExtra("intent_is_selectmodel",false);
            //是否显示底部的layout
            showBottomButtonWhenEmpty = getIntent().getBooleanExtra("is_show_bottom_btn_selected_empty", false);
            //修改底部layout文本
            bottomButtonText = getIntent().getStringExtra("intent_personcontact_bottom_text");
            //最多可选人数
            maxSelectCount = getIntent().getIntExtra("intent_maxselect_person_count", -1);
            if(TextUtils.isEmpty(bottomButtonText)){
                bottomButtonText = ResourceUtils.getString2(R.string.personcontactselect_default_btnText);
            }
        }
    }

    private void initPresenter(){
        presenter = new ShowExtFriendTagsPresenter(this);
        presenter.bindView(this);
        presenter.refresh();
    }
    private void initViews(){
        emptyTagsLayout = findViewById(R.id.ll_extfriend_tags_null_main);
        tagsListView = findViewById(R.id.lv_tags);
        addTagButton = findViewById(R.id.tv_add_extfriend_tags);
    }
    private void bindListeners(){
        tagsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent == headerView) {
                    return;
                }
                if(tagInfos != null && tagInfos.size() > 0){
                    // Positions count the header row, so the header count is subtracted and a tap
                    // on the header gives -1, which is ignored. Example: with one header, tapping
                    // the first tag gives 1 - 1 = 0.
                    position = position - tagsListView.getHeaderViewsCount();
                    if (position < 0) {
                        return;
                    }
                    ExtFriendTagInfo info = tagInfos.get(position);
                    if(info == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("intent_from_preview_taginfo",info);
                    intent.putExtra("intent_set_extfriendtags_values",info.getTag());
                    intent.putExtra("intent_is_select_model",selectMode);
                    intent.putExtra("is_show_bottom_btn_selected_empty",showBottomButtonWhenEmpty);
                    intent.putExtra("intent_personcontact_bottom_text",bottomButtonText);
                    intent.putExtra("intent_maxselect_person_count",maxSelectCount);
                    intent.setClass(ShowExtFriendTagsActivity.this, ExtfriendTagsDetailActivity.class);
                    // Started for a result so that a confirm-to-end answer from the details screen
                    // can also close this screen; see onActivityResult.
                    startActivityForResult(intent,requestCodeDetail);
                }
            }
        });
        //下部添加标签button按钮
        addTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShowExtFriendTagsActivity.this, SetExtFriendTags.class);
                // Started without a result. Outside select mode, onResume refreshes the list when
                // the user comes back.
                startActivity(intent);
                AnalyticsUtils.trace("exfriend_tag_add");
            }
        });
        addTagHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShowExtFriendTagsActivity.this, SetExtFriendTags.class);
                startActivity(intent);
                AnalyticsUtils.trace("exfriend_tag_add");
            }
        });

    }
    private void setupTagsListView(){
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //添加header，并且添加分组按钮
        headerView = inflater.inflate(R.layout.extfriend_tags_header, null);
        addTagHeaderLayout = headerView.findViewById(R.id.ll_header_main);
        // The header is added before setAdapter, which older Android versions require for
        // ListView.
        tagsListView.addHeaderView(headerView);
        tagsAdapter = new ExtFriendTagAdapter(this,tagInfos);
        tagsListView.setAdapter(tagsAdapter);
        if(selectMode){
            addTagHeaderLayout.setVisibility(View.GONE);
        }else{
            addTagHeaderLayout.setVisibility(View.VISIBLE);
        }
        // The list stays hidden until the presenter reports tags or calls setTagEditable(false).
        tagsListView.setVisibility(View.GONE);
    }

    private void adjustEmptyViewPadding(){

        try {
            // Available height is the display height minus 44dp, converted to pixels by dip2px.
            int screenHeight = getWindowManager().getDefaultDisplay().getHeight() - ImageCaptureUtil.dip2px(this, 44.0f);
            int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            emptyTagsLayout.measure(wSpec, hSpec);
            int viewHeight = emptyTagsLayout.getMeasuredHeight();
            // Integer division truncates before the multiply, giving about 32/120 of the leftover
            // space. Example: 1000px left gives 1000/120 = 8, and 8 * 32 = 256px of top padding.
            // If the content is taller than the space, the result is negative.
            int paddingTop = (screenHeight - viewHeight)/120*32;
            emptyTagsLayout.setPadding(0, paddingTop, 0, 0);
            emptyTagsLayout.setVisibility(View.VISIBLE);
        }catch (Exception e){
            emptyTagsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(getResources().getString(R.string.extfriend_tags_title));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode the caller gets RESULT_OK with confirm-to-end false, so it can
                // tell Back apart from a confirmed end.
                if(selectMode){
                    Intent intent = new Intent();
                    intent.putExtra("intent_is_confirm_to_end",false);
                    setResult(RESULT_OK,intent);
                }
                finish();
            }
        });
    }

    @Override
    public void showTagEmpty() {
        // Only dismisses the loading dialog; showing the list or the empty layout is left to
        // setTagEditable.
        if (LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().dismissLoading();
        }
    }

    @Override
    public void onExtTagsLoaded(List<ExtFriendTagInfo> infos) {
        // A null list leaves the screen unchanged. tagInfos is assigned only in readIntentExtras,
        // to a new list, so the inner check passes once onCreate has run.
        if(infos != null){
            tagsListView.setVisibility(View.VISIBLE);
            if(tagInfos != null){
                tagsListView.setVisibility(View.VISIBLE);
                tagInfos.clear();
                tagInfos.addAll(infos);
                tagsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setTagEditable(boolean editable) {
        // true shows the empty layout with its computed padding and hides the list; false hides
        // the empty layout and shows the list.
        if (editable){
            adjustEmptyViewPadding();
            tagsListView.setVisibility(View.GONE);
        }else{
            emptyTagsLayout.setVisibility(View.GONE);
            tagsListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == requestCodeDetail && data != null){
            if(RESULT_OK == resultCode){
                // Only RESULT_OK with intent_is_confirm_to_end true closes this screen, passing
                // the same flag up to the caller. Any other result from the details screen is
                // ignored.
                boolean isEnd = data.getBooleanExtra("intent_is_confirm_to_end",false);
                if(isEnd){
                    Intent intent = new Intent();
                    intent.putExtra("intent_is_confirm_to_end",true);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_show_extfriend_tags);
        initTitleBar(this);
        readIntentExtras();
        initViews();
        setupTagsListView();
        bindListeners();
        initPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Select mode relies on the single refresh from onCreate. Otherwise onCreate and the first
        // onResume both call refresh, so the first load is requested twice.
        if (presenter != null && !selectMode){
            presenter.refresh();
        }
    }

    @Override
    public void startLoading() {
        // Shows the shared loading dialog with a please-wait message; showTagEmpty is where it is
        // dismissed.
        LoadingDialogHelper.getInstance().showLoadingMessage(this, getString(R.string.contact_please_wait));
    }
}
