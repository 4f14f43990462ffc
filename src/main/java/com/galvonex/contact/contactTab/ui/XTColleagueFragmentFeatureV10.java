/*
 * Drives the colleague tab of the home screen: a header with search, organization, team list, ad
 * and entry rows sits above an indexed list of colleagues, with a footer showing the colleague
 * count. Setup runs in lifecycle order: onCreateView registers a broadcast receiver and creates
 * the presenter, onViewCreated registers with EventBus and builds the views, adapter and
 * animations, and onActivityCreated attaches click listeners, so each step relies on fields set by
 * the one before. The presenter loads data and calls back into view methods such as showPersons,
 * showOrgs, showOrgLoadingState and showSpaceUser. Broadcasts, activity results and header clicks
 * ask the presenter to reload, while personList is refilled in place and the adapter is notified.
 * The receiver is unregistered in onDestroy and the EventBus registration is undone in onDetach.
 */
package com.galvonex.contact.contactTab.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.adapter.XTColleagueCommonAdapter;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.ui.baseview.impl.BaseViewHelper;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.melvenix.android.ui.homemain.BaseFragmentHomeMainFeature;
import com.melvenix.android.ui.homemain.WorkBenchUnReadEvent;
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
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.dornemex.eas.eclite.ui.contact.org.OrgInfo2;
import com.dornemex.eas.eclite.ui.widget.DoubleClickListener;
import com.dornemex.emp.prefs.EmpAccount;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.contact.CloudHubContactActivity;
import com.melvenix.android.ui.activity.InviteColleagueActivity;
import com.galvonex.contact.RecommendFamousUsersActivity;
import com.galvonex.contact.helper.ContactPermissionChecker;
import com.galvonex.contact.contactTab.presenters.XTColleagueFragmentPresenter;
import com.galvonex.contact.contactTab.presenters.ColleagueFragmentContract;
import com.galvonex.contact.contactTab.presenters.ColleagueFragmentView;
import com.galvonex.contact.dialogs.network.NetworkPopup;
import com.galvonex.contact.dialogs.network.NetworkSwitcher;
import com.galvonex.contact.extfriends.ExtraFriendRecommendActivity;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.log.Logger;
import com.galvonex.search.route.SearchRouter;
import com.galvonex.ui.titlebar.TitleBarState;
import com.galvonex.utils.ViewSizer;
import com.galvonex.utils.SyncStrategy;
import com.galvonex.web.ui.WebLauncher;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XTColleagueFragmentFeatureV10 extends BaseFragmentHomeMainFeature implements View.OnClickListener,
        AdapterView.OnItemClickListener, ColleagueFragmentView {

    /**
     * Filled in place by showPersons; it stays null until initData creates it, which
     * getPersonCount handles by reporting 0.
     */
    private List<PersonDetail> personList;
    /**
     * Contact display style, where "A" turns on letter sections, the fast-scroll index and the
     * count footer. The default is replaced by the account's style in initData before the first
     * load, and the same value is passed to every presenter.loadPersonList call.
     */
    private String currentFilter = "A";
    private XTColleagueCommonAdapter adapter;
    private IndexableListView listView;
    private LinearLayout headerLayout;
    private TextView footerCountView;

    /**
     * Recreated on each showOrgLoadingState call that reports loading, after the previous one has
     * been removed from myOrgListLayout.
     */
    private View loadingView = null;
    TextView outsideFriendContentView;

    private LinearLayout myOrgListLayout;
    private LinearLayout recommendsLayout;
    private TextView recommendCountView;
    private TextView searchEdit;
    private View navOrgView;
    private ImageView manageNavorgIcon;
    private RelativeLayout orgListRootLayout;
    private LinearLayout linkspaceRootLayout;
    private View commonAdView;// 广告容器
    private View commonAdItemView;// 广告View
    private View myClientLayout;
    private View outsideFriendsView;
    private View mobileContactsView;
    private View subtitleView;
    private LinearLayout dividerClientLayout;
    private LinearLayout linkspaceLineLayout;

    /**
     * expandAnimation is started by showOrgs and, when it ends, makes myOrgListLayout visible.
     */
    private Animation expandAnimation;
    private Animation collapseAnimation;
    /**
     * Created in onCreateView, before onViewCreated runs initData, which calls it straight away.
     */
    private ColleagueFragmentContract presenter;

    /**
     * Called from onResume, so the hint is set again each time the tab resumes.
     */
    private void refreshSearchHint() {
        searchEdit.setHint(getResources().getString(R.string.search_common_hint));
        refreshData();
    }

    /**
     * Attaching this fragment as the view lets the presenter call back into the show methods
     * below.
     */
    private void createPresenter(){
        presenter=new XTColleagueFragmentPresenter(mActivity);
        presenter.attachView(this);
    }

    /**
     * Runs from onActivityCreated, after onViewCreated has looked up every view used here; calling
     * it before initViews would hit null fields.
     */
    private void bindListeners() {
        listView.setOnItemClickListener(this);
        searchEdit.setOnClickListener(this);
        navOrgView.setOnClickListener(this);
        myClientLayout.setOnClickListener(this);
        recommendsLayout.setOnClickListener(this);
        orgListRootLayout.setOnClickListener(this);
        outsideFriendsView.setOnClickListener(this);
        linkspaceRootLayout.setOnClickListener(this);
    }

    /**
     * Turns app broadcasts into presenter calls or title updates. It is registered in onCreateView
     * and unregistered in onDestroy, and actions that match no branch are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dornemex.xt.recent_contacts")) {
                // When presenter is unset, the receiver returns instead of loading.
                if (presenter == null){
                    return;
                }
                presenter.loadPersonList(currentFilter);
            } else if (intent.getAction().equals("define_change_orgname")) {
                if (titleBar != null) {
                    // Falls back to the tab's default title string when the company name is blank;
                    // bindToolbarClick and onHiddenChanged use the same rule.
                    String compName = StringUtils2.isBlank(Me.get().getCurrentCompanyName()) ?
                            mActivity.getResources().getString(R.string.footer_menu_college) : Me.get().getCurrentCompanyName();
                    titleBar.setTitle(compName);
                }
            } else if (intent.getAction().equals("define_colleague_status_change")) {
                if (presenter == null){
                    return;
                }
                presenter.loadPersonList(currentFilter);
            } else if (intent.getAction().equals("com.dornemex.network.connect.success")) {
                if (presenter ==null){
                    return;
                }
                presenter.loadOrgsIfNeeded();
            }
        }
    };

    /**
     * Inflated without a parent, so the row's root layout parameters are not applied until it is
     * added to myOrgListLayout.
     */
    private View createOrgItemView() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.xt_colleague_fragment_my_orglist_item, null);
    }

    private View createLoadingView() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.xt_colleague_fragment_myorgs_loading_item, null);
    }

    private void refreshData() {
    }

    /**
     * Both animations are loaded from resources each time the view is created; only
     * expandAnimation has a listener that changes state.
     */
    private void initAnimations() {
        //展开动画
        expandAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.my_orglist_mexpand_animation);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Keeps the team list shown once the expand animation finishes.
                myOrgListLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //收缩动画
        collapseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.my_orglist_collapse_animation);
        collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Opens search with a fade transition in place of the default activity animation.
     */
    private void openSearch() {
        SearchRouter.openSearchMain(mActivity, false, true);
        mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void openCloudHubContact() {
        Intent i = new Intent();
        i.setClass(mActivity, CloudHubContactActivity.class);
        // These extras mark the contact screen as opened from the external friend flow and not in
        // selection mode.
        i.putExtra("intent_from_extfriend_activity", true);
        i.putExtra("intent_is_selected_model", false);
        startActivity(i);
    }

    private int getPersonCount() {
        return personList != null ? personList.size() : 0;
    }

    /**
     * Decides where the outside friends entry or the contact entry leads, based on the
     * ContactPermissionChecker result. When contacts are found, the user goes straight to the
     * outside friends screen or the contact screen. When none are found, the first attempt records
     * that permission was requested and opens the recommended users screen; on later attempts the
     * outside friends path still opens its screen, while the other path only shows a permission
     * tip.
     */
    private void showRecommendDialog(final boolean fromOutsideFriends) {
        new ContactPermissionChecker(mActivity, new ContactPermissionChecker.ContactCountCallback() {
            @Override
            public void onHasContacts() {
                if (fromOutsideFriends) {
                    Intent intent = new Intent();
                    intent.putExtra("isEditModle", false);
                    intent.putExtra("fromwhere", getResources().getString(R.string.outside_friends));
                    intent.setClass(mActivity, OutSideFriendsActivity.class);
                    startActivity(intent);
                } else {
                    openCloudHubContact();
                }
            }

            @Override
            public void onNoContacts() {
                if (!AppPrefs.hasRequestedContactPermission()) {
                    // The flag is saved before the activity starts, so the recommended users
                    // screen appears only on the first attempt that finds no contacts.
                    AppPrefs.setRequestedContactPermission(true);
                    Intent intent = new Intent();
                    // The extra key tells the recommended users screen which entry opened it; its
                    // value is always true.
                    intent.putExtra(fromOutsideFriends ? "intent_from_xtcolleaguef_fragment" :
                            "intent_from_contact_extperson", true);
                    intent.setClass(mActivity, RecommendFamousUsersActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    if (fromOutsideFriends) {
                        Intent intent = new Intent();
                        intent.putExtra("isEditModle", false);
                        intent.putExtra("fromwhere", getResources().getString(R.string.outside_friends));
                        intent.setClass(mActivity, OutSideFriendsActivity.class);
                        startActivity(intent);
                    } else {
                        // The tip's button listener does nothing, so the dialog only informs.
                        PermissionUtils.showPermissionTip(getActivity(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                },
                                getString(R.string.contact_recommend_famous_tip3));
                    }
                }
            }
        }).loadContactCountIfPermitted();
    }


    /**
     * Builds the list header and footer and caches each header view in a field. Both are added
     * here, before initData calls setAdapter.
     */
    protected void initViews(View container) {
        initTitleBar(container);
        listView = (IndexableListView) container.findViewById(R.id.colleague_list);
        listView.setFastScrollEnabled(true);

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerLayout = (LinearLayout) inflater.inflate(R.layout.act_colleague_list_header, null);

        // Added as a non-selectable header, so it does not act as a list item.
        listView.addHeaderView(headerLayout, null, false);

        footerCountView = new TextView(mActivity);
        footerCountView.setTextColor(getResources().getColor(R.color.common_textcolor_fourthary));
        footerCountView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding is in pixels, and the text size of 18 below is in scaled pixels, the units these
        // TextView calls use.
        footerCountView.setPadding(0, 80, 0, 80);
        footerCountView.setTextSize(18);
        footerCountView.setBackgroundResource(R.color.bg1);
        // The footer holds the colleague count and, like the header, is added as not selectable.
        listView.addFooterView(footerCountView, null, false);

        subtitleView = headerLayout.findViewById(R.id.subtitle);
        searchEdit = (TextView) headerLayout.findViewById(R.id.txtSearchedit);

        navOrgView = headerLayout.findViewById(R.id.navOrgMenu);
        orgListRootLayout = (RelativeLayout) headerLayout.findViewById(R.id.rl_show_orglist_root);
        manageNavorgIcon = (ImageView) headerLayout.findViewById(R.id.tv_manage_navorg);
        outsideFriendsView = headerLayout.findViewById(R.id.ll_outside_friends);
        mobileContactsView = headerLayout.findViewById(R.id.ll_item_mobile_contacts);

        commonAdView = (View) headerLayout.findViewById(R.id.common_ad);
        outsideFriendContentView = (TextView) headerLayout.findViewById(R.id.tv_outsidefriend_content);
        commonAdItemView = (View) headerLayout.findViewById(R.id.common_ad_item);

        recommendsLayout = (LinearLayout) headerLayout.findViewById(R.id.ll_item_show_recommends);
        recommendCountView = (TextView) headerLayout.findViewById(R.id.tv_recommend_count);

        myOrgListLayout = (LinearLayout) headerLayout.findViewById(R.id.ll_myorginfo_list);

        linkspaceLineLayout = (LinearLayout) headerLayout.findViewById(R.id.linkspace_line_layout);
        linkspaceRootLayout = (LinearLayout) headerLayout.findViewById(R.id.ll_linkspace_root);

        refreshData();
        ViewSizer.fitViewToAspectRatio(mActivity, commonAdItemView, 4, 15);
        myClientLayout = headerLayout.findViewById(R.id.my_client_layout);
        dividerClientLayout = (LinearLayout) headerLayout.findViewById(R.id.divider_client_layout);

        // The customer entry and its divider become visible only when the team setting allows;
        // otherwise they keep the visibility set in the layout.
        if (TeamPrefs.isAddressCustomerEnabled()) {
            myClientLayout.setVisibility(View.VISIBLE);
            dividerClientLayout.setVisibility(View.VISIBLE);
        }

        // Both entries are hidden here regardless of any setting.
        outsideFriendsView.setVisibility(View.GONE);
        mobileContactsView.setVisibility(View.GONE);

        // The public subscriptions row is wired directly here instead of through onClick.
        headerLayout.findViewById(R.id.ll_pubacc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityIntentTools.openActivity(mActivity, PublicSubscriptionActivity.class);
            }
        });
    }

    /**
     * Request code 1 is matched in onActivityResult, where RESULT_OK triggers a reload of the
     * colleague list.
     */
    public void openOrgStructure() {
        final Intent intent = new Intent();
        intent.setClass(mActivity, OrganStructureActivity.class);
        intent.putExtra("intent_is_org_hidden_mode", true);
        startActivityForResult(intent, 1);
    }

    /**
     * Rebuilds the team list area as a single loading row; when isLoading is false, the area is
     * only cleared.
     */
    @Override
    public void showOrgLoadingState(boolean isLoading, boolean isOverError, String tipContent) {
        // Skips UI work once the host activity is gone, because the presenter may report after the
        // screen has closed.
        if (ActivityUtils.isActivityGone(mActivity)) {
            return;
        }
        myOrgListLayout.removeAllViews();
        if (isLoading) {
            loadingView = createLoadingView();
            // The loading icon is visible only when isOverError is true.
            loadingView.findViewById(R.id.lt_loading_icon).setVisibility(isOverError ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(tipContent)) {
                TextView tvTitle = (TextView) loadingView.findViewById(R.id.tv_loading_title);
                // The plain text is set first and is replaced below only when a clickable range is
                // found.
                tvTitle.setText(tipContent);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tipContent);
                // The range runs from the first "点" up to and including the first "试". For
                // example, with "点" at index 5 and "试" at index 8, start is 5 and end is 9; if "试"
                // is absent, end is 0 and the text stays plain.
                int start = tipContent.indexOf("点"), end = tipContent.indexOf("试") + 1;
                if (start >= 0 && end > 0) {
                    UrlClickableSpan.SpanClickListener mClickListener = new UrlClickableSpan.SpanClickListener() {
                        @Override
                        public void onClick(String url) {
                            // The url argument is ignored; any tap on the range asks the presenter
                            // to reload teams with true.
                            presenter.reloadOrgs(true);
                        }
                    };
                    UrlClickableSpan clickableSpan = new UrlClickableSpan(tipContent, getResources().getColor(R.color.fc17), mClickListener);
                    spannableStringBuilder.setSpan(clickableSpan, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod is what lets the clickable span receive taps.
                    tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
                    tvTitle.setText(spannableStringBuilder);
                }
            }
            myOrgListLayout.addView(loadingView);
        }
    }

    public void openCrmContact() {

        // Tracks the event before opening the customer contact screen.
        AnalyticsUtils.trackEvent("contact_customer_click");
        startActivity(new Intent(mActivity, CrmContactActivity.class));

    }

    /**
     * Runs from onViewCreated after initViews, so listView and subtitleView already exist, and
     * presenter was created earlier in onCreateView.
     */
    public void initData() {
        currentFilter = EmpAccount.getInstance().getContactStyle();
        personList = new ArrayList<PersonDetail>();
        adapter = new XTColleagueCommonAdapter(mActivity, personList, null, true, false);
        adapter.setShowJobTitle(true);
        // Starts with no section letters; showPersons fills them once persons arrive.
        adapter.setSectionLetters("");
        // Only style "A" shows the section index and hides the subtitle; other styles keep the
        // subtitle and leave the index off.
        if (TextUtils.equals("A", currentFilter)) {
            adapter.setShowSectionIndex(true);
            subtitleView.setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);
        // The first load uses the style just read, and the presenter also reports through
        // showSpaceUser whether the space entry should show.
        presenter.loadPersonList(currentFilter);
        presenter.checkIsSpaceUser();
    }

    /**
     * Sets up the title bar: a double tap scrolls the list to the top, the title shows the company
     * name, the right button opens the invite screen, and tapping the title opens the network
     * switcher.
     */
    @Override
    protected void bindToolbarClick() {
        //双击回到顶部
        DoubleClickListener listener = new DoubleClickListener();
        listener.setDoubleClickCallback(new DoubleClickListener.DoubleClickCallback() {
            @Override
            public void doubleClickCallBack() {
                listView.smoothScrollToPosition(0);
            }
        });

        titleBar.getToolbar().setOnTouchListener(listener);

        String compName = StringUtils2.isBlank(Me.get().getCurrentCompanyName()) ?
                getActivity().getResources().getString(R.string.footer_menu_college) : Me.get().getCurrentCompanyName();
        titleBar.setTitle(compName);
        titleBar.getHomeMainTitleHolder().setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.traceEvent("invite_mem_add", getResources().getString(R.string.invite_mem_add_contact_tab));
                final Intent intent = new Intent();
                intent.setClass(mActivity, InviteColleagueActivity.class);
                startActivity(intent);
            }
        });
        titleBar.setArrowVisibility(View.VISIBLE);
        titleBar.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switcher opens only when its popup is not already showing, so repeated title
                // taps do not open it twice.
                if (!NetworkPopup.getInstance().isShowing()) {
                    // Resets the title state before the switcher is shown.
                    titleBar.setTitleState(TitleBarState.newInstance());
                    NetworkSwitcher.getInstance().show(mActivity, titleBar);
                }
            }
        });
        // The invite button is hidden when the company is locked or the user is in personal space.
        boolean isHide = ActivityIntentTools.isCompanyLocked() || UserPrefs.isPersonalSpace();
        titleBar.getHomeMainTitleHolder().setRightBtnVisibility(isHide ? View.GONE : View.VISIBLE);
    }


    /**
     * A null or empty result leaves personList unchanged; only a non-empty result replaces its
     * contents.
     */
    @Override
    public void showPersons(List<PersonDetail> persons) {
        if (persons != null && persons.size() > 0) {
            if (personList != null) {
                personList.clear();
                personList.addAll(persons);
            }
        }
        // In style "A" the section letters are recomputed from the new list and the footer shows
        // the count. For example, 25 colleagues give "25" followed by the count suffix string.
        // Other styles turn fast scrolling off and leave the footer as it was.
        if ("A".equals(currentFilter)) {
            listView.setFastScrollEnabled(true);
            String sectionLetters = PersonDetailUtils.getSortLetters(personList);
            adapter.setSectionLetters(sectionLetters);
            // The index bar takes its letters from the adapter it is given, so it is given it again.
            listView.getmScroller().setAdapter(adapter);
            int count = getPersonCount();
            footerCountView.setVisibility(View.VISIBLE);
            footerCountView.setText(count + getResources().getString(R.string.colleague_fragment_person_count));
        } else {
            listView.setFastScrollEnabled(false);
        }
        // The adapter is notified in every case, so it redraws after any call.
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新转圈动画
     */
    @Override
    public void rotateRefresh(boolean reverse, float toAngle) {
        // Rotates the manage icon about its center for 150 ms. With reverse true it turns from 0
        // to toAngle, otherwise from toAngle back to 0; fillAfter keeps the final angle once the
        // animation ends.
        float dfrom = reverse ? 0f : toAngle, dto = reverse ? toAngle : 0f;
        RotateAnimation animation = new RotateAnimation(dfrom, dto, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        manageNavorgIcon.startAnimation(animation);
    }


    /**
     * Picks the ads for the "contact" module and binds each non-null, active ad to the single ad
     * container at index 0, in list order. A null or empty result leaves the container untouched.
     */
    public void showCommonAds(List<CommonAdList> adList) {
        // 更新广告
        List<CommonAd> ads = CommonAdList.getCommonAdsByModule(adList, "contact");
        if (ads != null && !ads.isEmpty()) {
            for (int i = 0; i < ads.size(); i++) {
                CommonAd ad = ads.get(i);
                if (ad == null) {
                    continue;
                }
                if (!SyncStrategy.isAdActive(ad)) {
                    continue;
                }
                // commonAdView is null until initViews runs, and until then ads are skipped.
                if (commonAdView != null) {
                    BaseViewHelper.getInstance(commonAdView).bindAdFromSource(0, ad, "contact");
                }
            }
        }
    }

    /**
     * 根据空间用户状态显隐空间入口
     */
    @Override
    public void showSpaceUser(boolean show) {
        // The space entry and its divider line are shown or hidden together.
        linkspaceLineLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        linkspaceRootLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Listeners are bound here, after onViewCreated has set up the views they attach to.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
    }

    /**
     * Reloads colleagues when the person page returns with both request and result equal to 4386
     * (started from onItemClick), or when the organization screen returns RESULT_OK for request 1
     * (started from openOrgStructure). Any other pair is ignored.
     */
    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        if ((arg0 == 4386 && arg1 == 4386)
                || (arg0 == 1 && arg1 == Activity.RESULT_OK)) {
            if(presenter!=null) {
                presenter.loadPersonList(currentFilter);
            }
        }
    }

    /**
     * Because the subscription is sticky, the last posted unread count arrives on the main thread
     * right after onViewCreated registers the fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBadgeEvent(WorkBenchUnReadEvent event) {
        // Events that arrive once the activity is gone or finishing are dropped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (event != null && titleBar.getTitleIcon() != null) {
            showUnReadBadge(event.mUnReadCount);
        }
    }

    /**
     * Created on the first unread event and reused for later counts.
     */
    private Badge unreadBadge;

    /** Shows the work-bench unread count on the title icon, as the other home tabs do. */
    private void showUnReadBadge(int num) {
        // The first call binds a styled badge to the title icon; later calls only update the
        // number.
        if (unreadBadge == null) {
            unreadBadge = new QBadgeView(getActivity())
                    .bindTarget(titleBar.getTitleIcon())
                    .setBadgeBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fc31))
                    .setBadgePadding(4, true)
                    .setBadgeNumber(num)
                    .setBadgeGravity(Gravity.END | Gravity.TOP)
                    .setShowShadow(false);
        } else {
            unreadBadge.setBadgeNumber(num);
        }
    }

    /**
     * Dispatches header clicks. Only search and the organization entry fall through to the shared
     * "contact_total" event; every other branch returns before it, and unknown views do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == searchEdit) {
            openSearch();
            AnalyticsUtils.trackEventWithValue("2");
        } else if (view == navOrgView) {
            // With no network, the organization screen is not opened and no events are tracked.
            if (!NetworkStateReceiver.isNetworkAvailable()) {
                ToastUtils.showToastText(mActivity, getResources().getString(R.string.colleague_fragment_error_network));
                return;
            }
            openOrgStructure();
            // 统计事件
            AnalyticsUtils.trackEvent("contact_org");
        } else if (view == myClientLayout) {
            openCrmContact();
            return;
        } else if (view == outsideFriendsView) {
            showRecommendDialog(true);
            AnalyticsUtils.trackEvent("me_ptner_open");
            AnalyticsUtils.trackEvent("exfriend_open");
            return;
        } else if (view == orgListRootLayout) {
            // Tapping the team list header asks the presenter to refresh.
            presenter.refresh();
            return;
        } else if (view == recommendsLayout) {
            // Clears the stored recommendation count and hides its badge before opening the
            // recommendation screen.
            UserPrefs.saveRecommendExtFriendCount(0);
            recommendCountView.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setClass(mActivity, ExtraFriendRecommendActivity.class);
            startActivity(intent);
            return;
        } else if (view == linkspaceRootLayout) {
            // Opens the web app with this fixed id.
            WebLauncher.openApp(getActivity(),"10959");
            return;
        } else {
            return;
        }
        AnalyticsUtils.trackEvent("contact_total");
    }

    /**
     * Registers the receiver for each listed action and creates the presenter here, so the
     * presenter exists when initData runs in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dornemex.xt.recent_contacts");
        filter.addAction("dfine_extcontact_apply_no_change");
        filter.addAction("define_change_orgname");
        filter.addAction("define_colleague_status_change");
        filter.addAction("com.dornemex.network.connect.success");
        mActivity.registerReceiver(receiver, filter);
        View root = inflater.inflate(R.layout.act_fag_colleague_feature_v10, container, false);
        createPresenter();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // exception is caught and logged here.
        try {
            mActivity.unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.d("XTColleagueFragment", e.getMessage());
        }
    }

    /**
     * Balances the EventBus registration made in onViewCreated.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hiding resets the inherited first-resume flag. Showing the tab again tracks it, sets a
     * transparent status bar, refreshes the title and rebinds ads.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hasFirstResumed = false;
        } else {
            AnalyticsUtils.trackEvent("bottombar_contact");
            if(titleBar!=null){
                StatusBarUtils.setStatusBarColorResWithLight(getActivity(), R.color.transparent, false);
                String comName=StringUtils2.isBlank(Me.get().getCurrentCompanyName()) ?
                        mActivity.getResources().getString(R.string.footer_menu_college) : Me.get().getCurrentCompanyName();
                titleBar.setTitle(comName);
            }
            // Ads are taken from the host only when it is the home activity.
            if (mActivity instanceof HomeMainFragmentActivity) {
                showCommonAds(((HomeMainFragmentActivity) mActivity).getCommonAdList());
            }
            try {
                refreshData();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Maps the list position to a personList index by subtracting the header views; the footer was
     * added as not selectable.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == headerLayout) {
            return;
        }

        PersonDetail p = personList.get(position - listView.getHeaderViewsCount());
        if (p != null) {
            // Persons without an id are not opened.
            if (p.id == null) {
                return;
            }
            // Ids with these prefixes open a chat directly; other ids open the person page with
            // request code 4386, which onActivityResult uses to reload.
            if (p.id.startsWith("XT-") || p.id.startsWith("EXT_") || p.id.startsWith("XT_")) {
                ActivityIntentTools.openChatById(mActivity, p.id);
            } else {
                ActivityIntentTools.openPersonInfoFromFragment(this, personList.get(position - listView.getHeaderViewsCount()),4386);
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Refreshes the search hint and rebinds ads on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshSearchHint();
        if (mActivity instanceof HomeMainFragmentActivity) {
            showCommonAds(((HomeMainFragmentActivity) mActivity).getCommonAdList());
        }
    }

    /**
     * initViews must run before initData, which uses listView and subtitleView. The EventBus
     * registration made here is undone in onDetach.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);//注册eventbus
        initViews(view);
        initData();
        initAnimations();
    }

    /**
     * 显示团队列表
     *
     * @param orgs 组织列表
     */
    @Override
    public void showOrgs(List<OrgInfo2> orgs,boolean isShowNoOrgsView) {
        // Rebuilds the team list from orgs, with one row per team whose click asks the presenter
        // to open that team's structure by id. When there are no teams, a row showing the empty
        // text is added only if isShowNoOrgsView is true; otherwise the area stays empty.
        if (ActivityUtils.isActivityGone(mActivity)) {
            return;
        }
        // Clearing first means each call shows only the teams passed in, with no rows left from
        // earlier calls.
        myOrgListLayout.removeAllViews();
        if (orgs != null && orgs.size() > 0) {
            for (int i = 0; i < orgs.size(); i++) {
                View itemView = createOrgItemView();
                TextView tvOrgName = (TextView) itemView.findViewById(R.id.tv_orginfo_name);
                tvOrgName.setText(orgs.get(i).getName());
                // Held in a final local so the click listener captures this team rather than the
                // loop index.
                final OrgInfo2 orgInfo = orgs.get(i);
                itemView.findViewById(R.id.rl_contain_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.openOrgStructure(orgInfo.getId());
                    }
                });
                myOrgListLayout.addView(itemView);
                // The expand animation is restarted as each row is added, and its end listener
                // keeps the layout visible.
                myOrgListLayout.startAnimation(expandAnimation);
            }
        } else {
            if (isShowNoOrgsView) {
                // 加载完毕，显示 没有团队
                View itemView = createOrgItemView();
                // The row hides its normal content and shows only the empty message.
                itemView.findViewById(R.id.rl_contain_root).setVisibility(View.GONE);
                itemView.findViewById(R.id.tv_empty_orglist).setVisibility(View.VISIBLE);
                myOrgListLayout.addView(itemView);
            }
        }
    }
}
