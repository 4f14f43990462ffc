/*
 * Shows the colleague contact tab: a title bar, a list header with search, org structure, client,
 * recommendation and link-space entries, a list of the user's orgs, an ad banner, and the person
 * list with a count footer. onCreateView registers a broadcast receiver and creates the presenter.
 * onViewCreated builds the views and calls loadData, which asks the presenter for persons and
 * space-user status. The presenter answers through showPersons, showOrgs, showOrgLoadingState,
 * showSpaceUser and rotateRefresh. personList is created once in loadData and refilled in place,
 * so the adapter, item clicks and the online-status observer all read the same list.
 * onActivityCreated runs after the views exist; it binds clicks and triggers the first org
 * refresh.
 */
package com.galvonex.contact.contactTab.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.XTColleagueCommonAdapter;
import com.melvenix.android.ui.baseview.impl.BaseViewHelper;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.ui.view.UrlClickableSpan;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.PersonDetailUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.CrmContactActivity;
import com.dornemex.eas.eclite.ui.PublicSubscriptionActivity;
import com.dornemex.eas.eclite.ui.contact.org.OrgInfo2;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.dornemex.eas.eclite.ui.widget.DoubleClickListener;
import com.dornemex.emp.prefs.EmpAccount;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.contact.CloudHubContactActivity;
import com.melvenix.android.ui.activity.InviteColleagueActivity;
import com.galvonex.contact.contactTab.presenters.ColleagueFragmentContract;
import com.galvonex.contact.contactTab.presenters.ColleagueFragmentView;
import com.galvonex.contact.contactTab.presenters.XTColleagueFragmentPresenter;
import com.galvonex.contact.dialogs.network.NetworkPopup;
import com.galvonex.contact.dialogs.network.NetworkSwitcher;
import com.galvonex.contact.extfriends.ExtraFriendRecommendActivity;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.pconline.PcOnlineViewModel;
import com.galvonex.request.GetConfigInfoRequest;
import com.galvonex.search.route.SearchRouter;
import com.galvonex.ui.titlebar.CommonTitleBar;
import com.galvonex.ui.titlebar.TitleBarState;
import com.galvonex.utils.SyncStrategy;
import com.galvonex.utils.ViewSizer;
import com.galvonex.web.ui.WebLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 新通讯录
 */
public class XTPersonalSpaceColleagueFragment extends KDBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ColleagueFragmentView {
    /**
     * Created in loadData around personList; showPersons sets it on the list again after each
     * update so section letters and rows are rebuilt.
     */
    private XTColleagueCommonAdapter colleagueAdapter;
    /**
     * Null until loadData runs, which is why getPersonCount and showPersons check it. After that
     * the same instance is cleared and refilled in place, never replaced, because the adapter
     * holds this reference.
     */
    private List<PersonDetail> personList;
    /**
     * 显示联系人
     */
    private IndexableListView colleagueListView;
    /**
     * 总人数
     */
    private TextView footerCountText;
    /**
     * 推荐的人数
     */
    private TextView recommendCountText;
    /**
     * 搜索控件
     */
    private TextView searchEdit;
    /**
     * Header entry that opens the org structure page; onClick refuses it with a toast when the
     * network is down.
     */
    private View navOrgMenu;
    /**
     * 通讯录展示类型
     */
    private String statusType = "A";

    /**
     * Clicking it stores a recommendation count of 0 and hides recommendCountText before opening
     * the recommendation page.
     */
    private LinearLayout recommendsLayout;
    /**
     * Inflated in initViews and added to the list as a non-selectable header. Most header widgets
     * are looked up inside it, and onItemClick subtracts the header count from list positions.
     */
    private LinearLayout headerLayout;
    /**
     * 展示所有可查看人的组织架构列表
     */
    private LinearLayout myOrgListLayout;
    /**
     * 点击展示组织架构列表
     */
    private RelativeLayout showOrgListRoot;
    /**
     * 通讯录广告栏
     */
    private View commonAdLayout;
    /**
     * 是否第一次加载
     */
    private Boolean firstLoad = true;

    /**
     * 组织架构列表管理图标
     */
    private ImageView manageNavOrgIcon;

    /**
     * 组织架构加载中
     */
    private View loadingView = null;

    /**
     * Played on myOrgListLayout by showOrgs as items are added; its end listener makes the layout
     * visible.
     */
    private Animation expandAnimation;
    private Animation collapseAnimation;

    /**
     * Created in onCreateView with this fragment attached as its view. The receiver and
     * onActivityResult check it for null because they can run before onCreateView.
     */
    private ColleagueFragmentContract presenter;

    /**
     * Activity-scoped; obtained in onActivityCreated. showPersons feeds it person ids in style
     * "B", and its live data updates pcOnline on the persons in personList.
     */
    private PcOnlineViewModel pcOnlineViewModel;

    /**
     * Set in initTitleBar; the receiver and onHiddenChanged check it for null before retitling.
     */
    CommonTitleBar titleBar;


    /**
     * Made visible, together with clientDividerLayout, only when TeamPrefs reports customer
     * contacts enabled; otherwise it keeps the layout's own visibility.
     */
    private View myClientLayout;
    private LinearLayout clientDividerLayout;
    private View outsideFriendsLayout;
    /**
     * Shown or hidden together with linkspaceLine by showSpaceUser, depending on the presenter's
     * space-user check.
     */
    private LinearLayout linkspaceRoot;
    private LinearLayout linkspaceLine;
    private View mobileContactsLayout;
    private View subtitleView;

    TextView outsideFriendContentText;

    /**
     * 广告栏
     */
    private View commonAdItem;


    /**
     * Called from every onResume, so the hint is reset each time the fragment comes back to the
     * foreground.
     */
    private void refreshSearchHint() {
        searchEdit.setHint(getResources().getString(R.string.search_common_hint));
        prepareData();
    }

    /**
     * Must run before loadData and onActivityCreated, which call the presenter without a null
     * check; onCreateView guarantees this because it precedes onViewCreated.
     */
    private void initPresenter() {
        presenter = new XTColleagueFragmentPresenter(mActivity);
        presenter.attachView(this);
    }

    /**
     * Routes the list and eight header views to this fragment; onClick tells them apart by view
     * identity. It needs the views found in initViews, so it is called from onActivityCreated,
     * after onViewCreated.
     */
    private void bindClickListeners() {
        colleagueListView.setOnItemClickListener(this);

        searchEdit.setOnClickListener(this);
        navOrgMenu.setOnClickListener(this);
        myClientLayout.setOnClickListener(this);
        recommendsLayout.setOnClickListener(this);
        showOrgListRoot.setOnClickListener(this);
        outsideFriendsLayout.setOnClickListener(this);
        mobileContactsLayout.setOnClickListener(this);
        linkspaceRoot.setOnClickListener(this);
    }

    /**
     * Sets up the title bar: a double tap on the toolbar scrolls the list to the top, and tapping
     * the title opens the network switcher and rotates its arrow to the expanded state. The right
     * button opens the invite page, and the left button finishes the host activity. The title is
     * the current company name, or a fixed string when that name is empty.
     */
    private void initTitleBar(View rootView) {
        titleBar = rootView.findViewById(R.id.common_titlebar);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        titleBar.setTitleBarHeight(params);
        DoubleClickListener doubleClickListener = new DoubleClickListener();
        doubleClickListener.setDoubleClickCallback(new DoubleClickListener.DoubleClickCallback() {
            @Override
            public void doubleClickCallBack() {
                colleagueListView.smoothScrollToPosition(0);
            }
        });
        titleBar.getToolbar().setOnTouchListener(doubleClickListener);

        Bundle bundle = getArguments();
        // With the isHomeMain argument set to true, the back button is made INVISIBLE, which keeps
        // its space in the bar. A missing bundle or argument leaves it as laid out.
        if (bundle != null && bundle.getBoolean("isHomeMain", false)) {
            titleBar.getNormalTitleHolder().setLeftBtnVisibility(View.INVISIBLE);
        }

        String title =
                StringUtils2.isEmpty(Me.get().getCurrentCompanyName()) ? getResources().getString(R.string.footer_menu_college) : Me.get().getCurrentCompanyName();
        titleBar.setTitle(title);
        titleBar.setFixedTitleFontDp(20);
        titleBar.getNormalTitleHolder().setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.traceEvent("invite_mem_add", getResources().getString(R.string.invite_mem_add_contact_tab));
                Intent intent = new Intent();
                intent.setClass(mActivity, InviteColleagueActivity.class);
                startActivity(intent);
            }
        });
        titleBar.setArrowVisibility(View.VISIBLE);
        titleBar.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check stops a second tap from replaying the arrow animation and reopening
                // the switcher while the popup is already showing.
                if (!NetworkPopup.getInstance().isShowing()) {
                    titleBar.startArrowAnimation(TitleBarState.getExpandedState());
                    NetworkSwitcher.getInstance().show(mActivity, titleBar);
                }
            }
        });
        titleBar.getNormalTitleHolder().setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The invite button is removed in limited mode and in personal space; otherwise it is
        // shown.
        final boolean hideRightBtn = ActivityIntentTools.isLimitedMode() || UserPrefs.isPersonalSpace();
        titleBar.getNormalTitleHolder().setRightBtnVisibility(hideRightBtn ? View.GONE : View.VISIBLE);
    }

    /**
     * 组建组织列表子项
     */
    private View createOrgItemView() {
        // Inflated without a parent, so the root's XML layout parameters are dropped, and addView
        // in showOrgs gives it defaults. A new view is built for each org.
        final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.xt_colleague_fragment_my_orglist_item, null);
    }

    /**
     * 创建组织架构列表加载项
     */
    private View createLoadingView() {

        // A new view is built on each call; showOrgLoadingState keeps the last one in the
        // loadingView field.
        final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View loadingView = inflater.inflate(R.layout.xt_colleague_fragment_myorgs_loading_item, null);
        return loadingView;
    }

    private void prepareData() {

    }

    /**
     * 组织列表展开/收起动画
     */
    private void initAnimations() {
        // Loaded once per view creation in onViewCreated, after loadData, and reused for every
        // expand in showOrgs.
        expandAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.my_orglist_mexpand_animation);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束后，将view的可见性设为visible
                myOrgListLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        collapseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.my_orglist_collapse_animation);
        collapseAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }

    /**
     * 跳转云通讯录
     */
    private void openCloudHubContact() {
        final Intent intent = new Intent();
        intent.setClass(mActivity, CloudHubContactActivity.class);
        intent.putExtra("intent_from_extfriend_activity", true);
        intent.putExtra("intent_is_selected_model", false);
        startActivity(intent);
    }

    /**
     * Returns 0 before loadData has created the list; otherwise it returns the list's size, which
     * showPersons writes into the footer.
     */
    private int getPersonCount() {
        return personList != null ? personList.size() : 0;
    }

    private void openSearch() {
        // overridePendingTransition is called right after the search page is started, so that
        // launch fades in and out instead of using the default animation.
        SearchRouter.openSearchMain(mActivity, false, true);
        mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * True opens OutSideFriendsActivity with editing off and the outside-friends title as its
     * source; false opens the cloud contact page. The only call in this class passes true.
     */
    private void openFriendsPage(boolean isAddrFriends) {
        if (isAddrFriends) {
            final Intent intent = new Intent();
            intent.putExtra("isEditModle", false);
            intent.putExtra("fromwhere", getResources().getString(R.string.outside_friends));
            intent.setClass(mActivity, OutSideFriendsActivity.class);
            startActivity(intent);
        } else {
            openCloudHubContact();
        }
    }


    /**
     * Order matters: the title bar comes first, then the header and footer are added to the list
     * before loadData sets an adapter. Header widgets are looked up here, and bindClickListeners
     * and the presenter callbacks use them later.
     */
    protected void initViews(View rootView) {

        initTitleBar(rootView);

        colleagueListView = rootView.findViewById(R.id.colleague_list);
        // Fast scroll starts on; showPersons later keeps it for style "A" and turns it off for any
        // other style.
        colleagueListView.setFastScrollEnabled(true);
        final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerLayout = (LinearLayout) inflater.inflate(R.layout.act_colleague_list_header, null);

        // The false argument makes the header non-selectable. Its rows still count in
        // getHeaderViewsCount, which onItemClick subtracts.
        colleagueListView.addHeaderView(headerLayout, null, false);
        footerCountText = new TextView(mActivity);
        footerCountText.setTextColor(getResources().getColor(R.color.common_textcolor_fourthary));
        footerCountText.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding is in raw pixels and text size in sp; the footer text is only filled and shown
        // by showPersons in style "A".
        footerCountText.setPadding(0, 80, 0, 80);
        footerCountText.setTextSize(18);
        footerCountText.setBackgroundResource(R.color.bg1);
        colleagueListView.addFooterView(footerCountText, null, false);

        subtitleView = headerLayout.findViewById(R.id.subtitle);
        searchEdit = headerLayout.findViewById(R.id.txtSearchedit);
        navOrgMenu = headerLayout.findViewById(R.id.navOrgMenu);
        showOrgListRoot = headerLayout.findViewById(R.id.rl_show_orglist_root);
        manageNavOrgIcon = headerLayout.findViewById(R.id.tv_manage_navorg);
        outsideFriendsLayout = headerLayout.findViewById(R.id.ll_outside_friends);
        mobileContactsLayout = headerLayout.findViewById(R.id.ll_item_mobile_contacts);

        commonAdLayout = headerLayout.findViewById(R.id.common_ad);
        outsideFriendContentText = headerLayout.findViewById(R.id.tv_outsidefriend_content);

        commonAdItem = headerLayout.findViewById(R.id.common_ad_item);


        recommendsLayout = headerLayout.findViewById(R.id.ll_item_show_recommends);
        recommendCountText = headerLayout.findViewById(R.id.tv_recommend_count);


        myOrgListLayout = headerLayout.findViewById(R.id.ll_myorginfo_list);

        linkspaceLine = headerLayout.findViewById(R.id.linkspace_line_layout);
        linkspaceRoot = headerLayout.findViewById(R.id.ll_linkspace_root);
        prepareData();
        // Sizes the ad slot to a fixed aspect ratio through ViewSizer, so the banner height
        // follows the screen width.
        ViewSizer.fitViewToAspectRatio(mActivity, commonAdItem, 4, 15);

        myClientLayout = headerLayout.findViewById(R.id.my_client_layout);
        clientDividerLayout = headerLayout.findViewById(R.id.divider_client_layout);
        if (TeamPrefs.isAddressCustomerEnabled()) {
            myClientLayout.setVisibility(View.VISIBLE);
            clientDividerLayout.setVisibility(View.VISIBLE);
        }
        // Both entries are hidden here whatever the settings, although their click listeners are
        // still bound.
        outsideFriendsLayout.setVisibility(View.GONE);
        mobileContactsLayout.setVisibility(View.GONE);

        // The public account entry has its own listener rather than going through onClick, so it
        // logs no analytics event.
        headerLayout.findViewById(R.id.ll_pubacc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityIntentTools.openActivity(mActivity, PublicSubscriptionActivity.class);
            }
        });

    }


    /**
     * Request code 1 matches the check in onActivityResult; when the page returns RESULT_OK, the
     * person list is reloaded.
     */
    public void openOrganStructure() {
        final Intent intent = new Intent();
        intent.setClass(mActivity, OrganStructureActivity.class);
        intent.putExtra("intent_is_org_hidden_mode", true);
        startActivityForResult(intent, 1);
    }


    /**
     * 显示组织列表加载中
     */
    @Override
    public void showOrgLoadingState(boolean show, boolean showLoadingIcon, String failedText) {
        // Returns before touching any views when the host activity is gone, since the presenter
        // can call back after the screen closes.
        if (ActivityUtils.isActivityGone(mActivity)) return;
        // Clears the previous org items or loading row; with show false, the org list is simply
        // left empty.
        myOrgListLayout.removeAllViews();
        if (show) {
            loadingView = createLoadingView();
            final View loadingIcon = loadingView.findViewById(R.id.lt_loading_icon);
            loadingIcon.setVisibility(showLoadingIcon ? View.VISIBLE : View.GONE);
            // With failure text, the title is first set as plain text. If both "点" and "试" occur,
            // a clickable span then runs from the first "点" through the first "试". For example, in
            // "加载失败，点击重试", "点" is at index 5 and "试" at index 8, so the span covers 5 to 9, which
            // is "点击重试". Tapping it makes the presenter reload the orgs; the url argument is
            // ignored.
            if (!TextUtils.isEmpty(failedText)) {
                TextView title = loadingView.findViewById(R.id.tv_loading_title);
                title.setText(failedText);
                SpannableStringBuilder spannableString = new SpannableStringBuilder(failedText);
                int startTag = failedText.indexOf("点");
                int endTag = failedText.indexOf("试") + 1;
                if (startTag >= 0 && endTag > 0) {

                    UrlClickableSpan.SpanClickListener spanClickListener = new UrlClickableSpan.SpanClickListener() {
                        @Override
                        public void onClick(String url) {
                            presenter.reloadOrgs(true);
                        }
                    };
                    UrlClickableSpan urlClickableSpan = new UrlClickableSpan(failedText,
                            getResources().getColor(R.color.fc17),
                            spanClickListener);
                    spannableString.setSpan(urlClickableSpan, startTag, endTag, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod is needed for the TextView to deliver taps to the
                    // clickable span.
                    title.setMovementMethod(LinkMovementMethod.getInstance());
                    title.setText(spannableString);
                }
            }
            myOrgListLayout.addView(loadingView);
        }

    }

    public void openCrmContact() {
        AnalyticsUtils.logEvent("contact_customer_click");
        Intent intent = new Intent(mActivity, CrmContactActivity.class);
        startActivity(intent);
    }


    /**
     * Rebuilds the list for the current contact style: it reads the style, creates a new empty
     * list and adapter, requests the display config, and asks the presenter for persons and the
     * space-user flag. Each call replaces the adapter and the list, so any earlier person data is
     * dropped until showPersons refills the list.
     */
    @SuppressWarnings({
            "rawtypes",
            "unchecked"
    })
    public void loadData() {

        statusType = EmpAccount.getInstance().getContactStyle();
        personList = new ArrayList<>();
        colleagueAdapter = new XTColleagueCommonAdapter(mActivity, personList, null, true, false);

        colleagueAdapter.setShowJobTitle(true);
        colleagueAdapter.setSectionLetters("");
        // Only style "A" gets the section index and loses the subtitle; section letters stay empty
        // until showPersons computes them.
        if (TextUtils.equals("A", statusType)) {
            colleagueAdapter.setShowSectionIndex(true);
            subtitleView.setVisibility(View.GONE);
        }
        //获取配置信息
        NetworkManager.getInstance().enqueue(new GetConfigInfoRequest(new Response.ResponseCallback<GetConfigInfoRequest.PersonConfigInfoShowDetail>() {
            @Override
            protected void onFailure(NetworkException error) {
            }

            @Override
            protected void onSuccess(GetConfigInfoRequest.PersonConfigInfoShowDetail result) {
                showConfig(result);
            }

            protected void showConfig(GetConfigInfoRequest.PersonConfigInfoShowDetail result) {
                colleagueAdapter.setShowJobTitle(result.getShowOrgJobInfo());
            }
        }));

        // The adapter is set empty now, so the list is usable before the presenter's result
        // arrives.
        colleagueListView.setAdapter(colleagueAdapter);

        presenter.loadPersonList(statusType);
        presenter.checkIsSpaceUser();
    }

    @Override
    public void showPersons(List<PersonDetail> personList2) {
        if (personList2 != null && personList2.size() > 0 && personList != null) {
            personList.clear();
            personList.addAll(personList2);
        }
        // In style "A", letters are computed from the current list, and the footer shows the count
        // followed by the suffix string, such as "25" plus that string for 25 persons.
        if ("A".equals(statusType)) {
            colleagueListView.setFastScrollEnabled(true);
            colleagueAdapter.setSectionLetters(PersonDetailUtils.getSortLetters(personList));
            int count = getPersonCount();
            footerCountText.setVisibility(View.VISIBLE);
            footerCountText.setText(count + getResources().getString(R.string.colleague_fragment_person_count));
        } else {
            colleagueListView.setFastScrollEnabled(false);
        }
        colleagueListView.setAdapter(colleagueAdapter);

        // In style "B", ids of persons that are not external are gathered into a JSON array and
        // handed to the shared view model, which loads their PC online status. The result comes
        // back through the observer set up in onActivityCreated.
        if ("B".equals(statusType) && !CollectionUtils2.isEmpty(personList)) {
            JSONArray personJSonArray = new JSONArray();
            for (PersonDetail person : personList) {
                if (!person.isExtPerson()) {
                    personJSonArray.put(person.id);
                }
            }
            pcOnlineViewModel.setPersons(personJSonArray);
            pcOnlineViewModel.loadOnlineStatus();
        }
    }

    /**
     * 通知刷新动画效果
     *
     * @param isClose
     */
    @Override
    public void rotateRefresh(boolean isClose, float rotate) {
        // Rotates the manage icon around its centre over 150 ms, and fillAfter keeps the final
        // angle. With rotate 180, closing turns it from 0 to 180 and opening turns it from 180
        // back to 0.
        float fromDegrees, toDegrees;
        fromDegrees = isClose ? 0.0f : rotate;
        toDegrees = isClose ? rotate : 0.0f;
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(150);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        manageNavOrgIcon.startAnimation(rotateAnimation);
    }

    /**
     * Keeps only ads for the "contact" module and skips those SyncStrategy reports as inactive.
     * Each remaining ad is bound into slot 0 of the same layout, so with several active ads the
     * last one is bound last. A null or empty result leaves the banner unchanged.
     */
    public void updateCommonAds(List<CommonAdList> allCommonAd) {

        //通讯录普通广告栏
        List<CommonAd> commonAds = CommonAdList.getCommonAdsByModule(allCommonAd, "contact");

        if (commonAds != null && !commonAds.isEmpty()) {
            for (int index = 0; index < commonAds.size(); index++) {
                CommonAd adData = commonAds.get(index);
                if (!SyncStrategy.isAdActive(adData)) {
                    continue;
                }
                //更新单一广告内容
                if (commonAdLayout != null) {
                    BaseViewHelper.getInstance(commonAdLayout).bindAdFromSource(0, adData, "contact");
                }
            }
        }
    }


    @Override
    public void showSpaceUser(boolean isSpaceUser) {
        linkspaceLine.setVisibility(isSpaceUser ? View.VISIBLE : View.GONE);
        linkspaceRoot.setVisibility(isSpaceUser ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs after onViewCreated, so the views found in initViews exist when listeners are bound.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindClickListeners();

        // After 400 ms, the programmatic click goes through onClick to presenter.refresh(), which
        // loads the org list the first time. This works because bindClickListeners has already set
        // the listener.
        showOrgListRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOrgListRoot.performClick();
            }
        }, 400);
        // Scoped to the activity, so the view model and its online data are shared with other
        // fragments of the same activity. The observer follows this fragment's view lifecycle.
        pcOnlineViewModel = ViewModelProviders.of(getActivity()).get(PcOnlineViewModel.class);
        // The raw Observer receives an Object, and it is cast to a map of person id to online
        // flag.
        pcOnlineViewModel.getOnlineLiveData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object onlineValue) {
                updateOnlineStatus((Map<String, Boolean>) onlineValue);
            }

            void updateOnlineStatus(Map<String, Boolean> onlineStatusMap) {
                // Skips the update while no persons are loaded or the map is null. Persons absent
                // from the map keep their earlier pcOnline value.
                if (CollectionUtils2.isEmpty(personList) || onlineStatusMap == null) {
                    return;
                }
                for (PersonDetail person : personList) {
                    Boolean pcOnline = onlineStatusMap.get(person.id);
                    if (pcOnline != null) {
                        person.pcOnline = pcOnline;
                    }
                }

                // Only fields inside existing items change, so notifyDataSetChanged is enough to
                // redraw the rows.
                colleagueAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Either matching request and result pair triggers a reload with the current contact
        // style; the presenter check covers a result arriving before onCreateView.
        boolean needRefresh = false;
        // 0x1122 matches the person page opened from onItemClick, which must also return 0x1122.
        // Request 1 comes from openOrganStructure.
        if (requestCode == 0x1122 && resultCode == 0x1122) {
            needRefresh = true;
        }

        if (requestCode == 0x01 && resultCode == Activity.RESULT_OK) {
            needRefresh = true;
        }

        if (needRefresh) {
            if (presenter != null) presenter.loadPersonList(statusType);

        }
    }

    /**
     * Dispatches by comparing the clicked view with the stored fields. Only the search and org
     * structure branches fall through to the "contact_total" event; the org structure branch does
     * so only when the network is available. Every other branch returns first.
     */
    @Override
    public void onClick(View v) {
        if (v == searchEdit) {
            openSearch();
            AnalyticsUtils.logSearchOpenSource("2");
        } else if (v == navOrgMenu) {
            if (!NetworkStateReceiver.isNetworkAvailable()) {
                ToastUtils.showToastText(mActivity, getResources().getString(R.string.colleague_fragment_error_network));
                return;
            }
            openOrganStructure();
            AnalyticsUtils.logEvent("contact_org");
        } else if (v == myClientLayout) {
            openCrmContact();
            return;
        } else if (v == outsideFriendsLayout) {

            openFriendsPage(true);
            AnalyticsUtils.logEvent("me_ptner_open");
            AnalyticsUtils.logEvent("exfriend_open");
            return;
        } else if (v == showOrgListRoot) {
            presenter.refresh();
            return;
        } else if (v == recommendsLayout) {
            UserPrefs.saveRecommendExtFriendCount(0);
            recommendCountText.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setClass(mActivity, ExtraFriendRecommendActivity.class);
            startActivity(intent);
            return;
        } else if (v == mobileContactsLayout) {
            return;
        } else if (v == linkspaceRoot) {
            // Opens a web app by a fixed app id through WebLauncher.
            WebLauncher.openApp(getActivity(), "10959");
            return;
        } else {
            return;
        }

        AnalyticsUtils.logEvent("contact_total");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered on the activity for five actions before the layout is
        // inflated, and onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dornemex.xt.recent_contacts");
        intentFilter.addAction("dfine_extcontact_apply_no_change");
        intentFilter.addAction("define_change_orgname");
        intentFilter.addAction("define_colleague_status_change");
        intentFilter.addAction("com.dornemex.network.connect.success");
        mActivity.registerReceiver(receiver, intentFilter);
        View rootView = inflater.inflate(R.layout.act_fag_colleague, container, false);
        initPresenter();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; here the exception is caught and its message logged.
        try {
            mActivity.unregisterReceiver(receiver);
        } catch (Exception exception) {
            Logger.d("XTPersonalSpaceColleagueFragment", exception.getMessage());
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When hidden, it clears the inherited hasFirstResumed flag and stops. When shown, it logs
        // the tab event, refreshes the title and ads, and prepares data.
        if (hidden) {
            hasFirstResumed = false;
            return;
        } else {
            AnalyticsUtils.logEvent("bottombar_contact");
        }
        //刷新标题
        if (titleBar != null) {
            final String title =
                    StringUtils2.isEmpty(Me.get().getCurrentCompanyName()) ? mActivity.getResources().getString(R.string.footer_menu_college) : Me.get().getCurrentCompanyName();
            titleBar.setTitle(title);
        }
        // Ads come from the host activity only when it is HomeMainFragmentActivity; under other
        // hosts the banner is not updated here.
        if (mActivity instanceof HomeMainFragmentActivity) {
            HomeMainFragmentActivity homeMainFragmentActivity = (HomeMainFragmentActivity) mActivity;
            List<CommonAdList> allCommonAd = homeMainFragmentActivity.getCommonAdList();
            updateCommonAds(allCommonAd);
        }

        try {
            prepareData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On recent-contact or colleague-status broadcasts it reloads persons; on an org name change
     * it retitles the bar; on a network connection it asks the presenter to load orgs if needed.
     * Each branch returns quietly when its field is still null.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dornemex.xt.recent_contacts") || intent.getAction().equals("define_colleague_status_change")) {
                if (presenter == null) {
                    return;
                }
                presenter.loadPersonList(statusType);
            } else if (intent.getAction().equals("define_change_orgname")) {
                if (titleBar != null) {
                    String title = StringUtils2.isEmpty(Me.get().getCurrentCompanyName()) ? mActivity.getResources().getString(R.string.footer_menu_college) : Me.get().getCurrentCompanyName();
                    titleBar.setTitle(title);
                }
            } else if (intent.getAction().equals("com.dornemex.network.connect.success")) {
                if (presenter == null) {
                    return;
                }
                presenter.loadOrgsIfNeeded();
            }
        }
    };

    /**
     * List positions include header rows, so the header count is subtracted; with one header,
     * position 3 maps to personList index 2. Ids starting with "XT-", "EXT_" or "XT_" open a chat,
     * and any other id opens the person page with request code 0x1122.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == headerLayout) return;
        final PersonDetail personDetail = personList.get(position - colleagueListView.getHeaderViewsCount());
        if (personDetail != null && null != personDetail.id) {
            if (personDetail.id.startsWith("XT-") || personDetail.id.startsWith("EXT_")
                    || personDetail.id.startsWith("XT_")) {
                ActivityIntentTools.openChatWithMenu(mActivity, personDetail.id);
            } else {
                ActivityIntentTools.openPersonInfoFromFragment(this, personList.get(position - colleagueListView.getHeaderViewsCount()), 0x1122);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Runs on each resume: it resets the search hint, then refreshes ads when the host is
     * HomeMainFragmentActivity.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshSearchHint();

        if (mActivity instanceof HomeMainFragmentActivity) {
            HomeMainFragmentActivity homeMainFragmentActivity = (HomeMainFragmentActivity) mActivity;
            List<CommonAdList> allCommonAd = homeMainFragmentActivity.getCommonAdList();
            updateCommonAds(allCommonAd);
        }

    }


    /**
     * The order is fixed: initViews finds the widgets, loadData needs the list and subtitle from
     * it, and initAnimations prepares expandAnimation before onActivityCreated triggers the first
     * showOrgs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadData();
        initAnimations();
    }

    /**
     * Returns early if the activity is gone, then rebuilds the org list from scratch. Each org
     * gets a row whose click passes the org id to the presenter, and the expand animation restarts
     * after each row is added. With no orgs, an empty-hint row is added only when isOk is true;
     * otherwise the layout stays empty.
     */
    @Override
    public void showOrgs(List<OrgInfo2> orgInfos, boolean isOk) {
        if (ActivityUtils.isActivityGone(mActivity)) return;
        myOrgListLayout.removeAllViews();
        if (orgInfos != null && orgInfos.size() > 0) {
            for (int i = 0; i < orgInfos.size(); i++) {
                final View orgListItemRoot = createOrgItemView();
                final OrgInfo2 orgInfo = orgInfos.get(i);
                TextView orgNameText = (TextView) orgListItemRoot.findViewById(R.id.tv_orginfo_name);
                orgNameText.setText(orgInfo.getName());
                View containView = orgListItemRoot.findViewById(R.id.rl_contain_root);
                containView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        presenter.openOrgStructure(orgInfo.getId());
                    }
                });
                myOrgListLayout.addView(orgListItemRoot);
                myOrgListLayout.startAnimation(expandAnimation);
            }
        } else {
            if (isOk) {
                final View orgListItemRoot = createOrgItemView();
                orgListItemRoot.findViewById(R.id.rl_contain_root).setVisibility(View.GONE);
                orgListItemRoot.findViewById(R.id.tv_empty_orglist).setVisibility(View.VISIBLE);
                myOrgListLayout.addView(orgListItemRoot);
            }
        }
    }

}
