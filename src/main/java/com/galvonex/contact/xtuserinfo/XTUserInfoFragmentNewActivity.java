/*
 * Shows a person's profile page. It uses a RecyclerView whose MultiTypeAdapter maps each item
 * class (header card, info rows, org rows, leader rows, medal group, footer, blacklist row) to its
 * own view provider, under a title bar that fades in as the header scrolls away. onCreate reads
 * the intent, builds the views, adapter, bottom bar and view models, then initPresenter binds a
 * UserInfoPresenter and starts a PersonLoader. The loader's callback either redirects to a web
 * app, skips the first list for secret orgs, or draws a first list through rebuildItems and asks
 * the presenter for status. The XtUserInfoView callbacks mostly store sections in fields;
 * showXtEmpty then clears the shared items list and refills it in an order that differs for
 * internal and external persons. Title bar actions share a card, open the colleague editor or
 * toggle special attention, and results from the editor, remark editor and person picker feed back
 * into the presenter.
 */
package com.galvonex.contact.xtuserinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.PersonInfo2;
import com.melvenix.android.event.DialPhoneEvent;
import com.melvenix.android.event.StatusChangeEvent;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DeprecatedConstants;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlUtils2;
import com.melvenix.android.util.WpsHelper;
import com.dornemex.eas.eclite.commons.PhoneDialer;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.emp.prefs.CurrentUser;
import com.squareup.otto.Subscribe;
import com.galvonex.account.login.LoginContact;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.contact.request.ViewColleaguePhoneRequest;
import com.galvonex.contact.xtuserinfo.model.BlackListItem;
import com.galvonex.contact.xtuserinfo.model.EmptyUserInfo;
import com.galvonex.contact.xtuserinfo.model.LeaderInfo;
import com.galvonex.contact.xtuserinfo.model.OrgInfoItem;
import com.galvonex.contact.xtuserinfo.model.PersonCardInfo;
import com.galvonex.contact.xtuserinfo.model.PersonInfoHolder;
import com.galvonex.contact.xtuserinfo.model.PersonSummary;
import com.galvonex.contact.xtuserinfo.model.UserInfoItem;
import com.galvonex.contact.xtuserinfo.model.UserMessage;
import com.galvonex.contact.xtuserinfo.model.WbUserGroup;
import com.galvonex.contact.xtuserinfo.userinfoprovider.UserInfoHeaderAdapter;
import com.galvonex.contact.xtuserinfo.userinfoprovider.XTUserInfoBlacklistViewProvider;
import com.galvonex.contact.xtuserinfo.userinfoprovider.XTUserInfoCommonViewProvider;
import com.galvonex.contact.xtuserinfo.userinfoprovider.XTUserInfoExtPersonApplyReplyViewProvider;
import com.galvonex.contact.xtuserinfo.userinfoprovider.XTUserInfoExtPersonHeaderViewProvider;
import com.galvonex.contact.xtuserinfo.userinfoprovider.XTUserInfoLeaderMoreThanOneViewProvider;
import com.galvonex.contact.xtuserinfo.userinfoprovider.XTUserInfoLoadingFooterViewProvider;
import com.galvonex.contact.xtuserinfo.userinfoprovider.XTUserInfoMedalViewProvider;
import com.galvonex.contact.xtuserinfo.userinfoprovider.XTUserInfoOneLeaderViewProvider;
import com.galvonex.contact.xtuserinfo.userinfoprovider.XTUserInfoOrgInfoViewProvider;
import com.galvonex.contact2.MedalInfo;
import com.galvonex.im.ConcernPersonApi;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.pconline.PcOnlineViewModel;
import com.galvonex.ui.activity.TransparentCardActivity;
import com.galvonex.ui.contract.PersonCardContract;
import com.galvonex.ui.popup.MenuPopupWindow;
import com.galvonex.ui.presenter.UserInfoPresenter;
import com.galvonex.ui.view2.XtUserInfoView;
import com.galvonex.userdetail.EditColleagueInfoActivity;
import com.galvonex.userdetail.PersonDetailBottomBar;
import com.galvonex.userdetail.model.UserInfoViewModel;
import com.galvonex.utils.ContactNavigator;
import com.galvonex.utils.ContactUtils;
import com.galvonex.utils.PersonLoader;
import com.galvonex.utils.WaterMarkUtil;
import com.galvonex.web.ui.WebLauncher;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yzj.multitype.MultiTypeAdapter;

public class XTUserInfoFragmentNewActivity extends SwipeBackActivity implements XtUserInfoView {
    /**
     * Rows shown by the list. initAdapter hands this same ArrayList to the MultiTypeAdapter, so
     * the code edits it in place and then calls notifyDataSetChanged. It stays null until
     * initAdapter runs.
     */
    private List<Object> items = null;
    /**
     * Set by showXtError. When it is non-empty, showXtEmpty adds the card picture row for external
     * or unresolved persons, and a CardPic tap passes it to TransparentCardActivity as
     * "tag_img_id".
     */
    private String cardImageId;
    private MultiTypeAdapter adapter;
    /**
     * 是否来自于扫描二维码
     */
    private boolean fromScan;

    /**
     * 是否是联合空间群员跳转而来,用于区分是否需要判断跳转到外部工作圈
     */
    private boolean linkSpaceGroup;
    /**
     * Replaced by onXtCountLoaded and passed to every presenter.showAvatar call.
     */
    private int visibilityLevel = 0;
    /**
     * Bottom action bar, created in initUserDetailView. updateUserDetailVisibility shows or hides
     * it and gives it new params once loading has changed them.
     */
    private PersonDetailBottomBar userDetailView;
    /**
     * Providers are kept in fields so that setupProviderListeners can attach listeners to them
     * before initAdapter registers them with the adapter.
     */
    private XTUserInfoCommonViewProvider commonViewProvider;
    private XTUserInfoOrgInfoViewProvider orgInfoViewProvider;
    private XTUserInfoOneLeaderViewProvider oneLeaderViewProvider;
    private XTUserInfoLeaderMoreThanOneViewProvider leaderMoreThanOneViewProvider;
    private XTUserInfoMedalViewProvider medalViewProvider;
    private XTUserInfoLoadingFooterViewProvider loadingFooterViewProvider;
    private XTUserInfoExtPersonHeaderViewProvider extPersonHeaderViewProvider;
    private XTUserInfoExtPersonApplyReplyViewProvider extPersonApplyReplyViewProvider;
    private XTUserInfoBlacklistViewProvider blacklistViewProvider;
    private LinearLayout bottomLayout;
    private RecyclerView userInfoList;
    private View addContactDivider;
    private BitmapDrawable background = null;

    /**
     * Internal-person info rows filled by onXtFirstItems; showXtEmpty copies them into items right
     * after the header.
     */
    private List<UserInfoItem> commonItems = new ArrayList<>();
    /**
     * Org rows from onXtSections, inserted after the job number row for internal persons.
     */
    private List<OrgInfoItem> orgItems = new ArrayList<>();
    /**
     * Per leader kind, onXtUsers and onXtGroups leave at most one of the group and single fields
     * non-null: the group form for more than one person, the single form for exactly one.
     */
    private LeaderInfo defaultLeaderGroup;
    private PersonSummary defaultLeaderSingle;
    private LeaderInfo assignLeaderGroup;
    private PersonSummary assignLeaderSingle;
    /**
     * Rows from onXtSecondItems, placed after the org rows and before the leader rows in
     * showXtEmpty.
     */
    private List<UserInfoItem> extraItems = new ArrayList<>();
    /**
     * Replaced on each onXtApps call and set to null by setXtRemindEnabled(true).
     */
    private WbUserGroup medalItem = new WbUserGroup();
    /**
     * Footer row appended last by showXtEmpty and rebuildItems. setXtFollowEnabled(true) sets it
     * to null, after which showXtEmpty leaves it out, and nothing in this class restores it.
     */
    private EmptyUserInfo loadingFooterItem = new EmptyUserInfo();
    /**
     * Non-null only when onXtNameLoaded found another person who may be messaged. showXtEmpty then
     * appends it near the end of the internal layout.
     */
    private BlackListItem blacklistItem;
    /**
     * Set by setXtInviteEnabled and forwarded to the bottom bar through setParams.
     */
    private boolean showApplyOperation = false;
    /**
     * Each expand flag is passed to the presenter on a header click and then flipped, so the next
     * click sends the opposite value; all three start true.
     */
    private boolean loginContactExpanded = true;
    private boolean otherContactExpanded = true;
    private boolean orgInfoExpanded = true;
    /**
     * Set from the bottom bar's onActionDone and returned to the caller by finishWithResult under
     * "result_back_is_need_refresh_prv_activity".
     */
    private boolean needRefresh = false;

    /**
     * Alias of this activity, used inside anonymous callbacks for toasts and intents.
     */
    private Activity hostActivity = this;
    private String title;
    /**
     * Starts empty, is replaced from the "userId" extra in parseIntent, and is replaced again by
     * the id that PersonLoader resolves in loadUserDetail.
     */
    private String userId = "";
    /**
     * Taken from the intent data's last path segment or from extras. It is the fallback id for the
     * colleague circle link and the medal group when personDetail lacks a wbUserId.
     */
    private String lookupId = "";
    private HeaderController.Header header;
    private PersonDetail personDetail;
    private PersonInfo personInfo;
    /**
     * 记录部门ID
     */
    private String orgId;
    /**
     * Copied from personDetail or personInfo whenever they load.
     */
    private int gender = 0;
    private int groupType;
    /**
     * External-person header row from onTagsLoaded; showXtEmpty and rebuildItems use it at index 0
     * when the person is external or the userId carries the external suffix.
     */
    private PersonInfoHolder extPersonItem;
    /**
     * Reply row from onHeaderLoaded, inserted at index 1 (just under the header) for external or
     * unresolved persons.
     */
    private UserMessage extPersonApplyReply;
    /**
     * Internal-person header row stored by onExtraLoaded and reused as index 0 whenever the list
     * is rebuilt.
     */
    private PersonCardInfo selfItem;
    /**
     * Header row's view, captured through the header provider's onHeaderCreated.
     * setupScrollListener needs its height and compares it with the first visible child.
     */
    private View headerView;
    private UserInfoHeaderAdapter selfHeaderViewProvider;
    private UserInfoViewModel userInfoViewModel;
    private PcOnlineViewModel pcOnlineViewModel;
    /**
     * Latest PC online flag for personDetail.id from the view model. It is copied into the header
     * only when onExtraLoaded runs.
     */
    private boolean pcOnline;
    private TextView noPermissionView;

    /**
     * Request code for the person picker opened by onMoveClick; the picked people come back
     * through ObjectHolder2 in onActivityResult.
     */
    private static final int pickRequestCode = 101;
    private PersonCardContract presenter;
    /**
     * App id passed to WebLauncher.openAppUrl when the CrmCompany row is tapped.
     */
    private String crmAppId = "101091514";
    private String customerId;

    /**
     * Header height in pixels, read once in setupScrollListener; scrollOffset stays within
     * [-headerHeight, 0].
     */
    private int headerHeight;
    private int scrollOffset;

    /**
     * External-person sections from onXtThirdItems, onXtFourthItems and onXtFifthItems.
     * showXtEmpty adds cards, then contacts, then the card picture row, then the others.
     */
    private List<UserInfoItem> contactItems = new ArrayList<>();
    private List<UserInfoItem> cardItems = new ArrayList<>();
    private List<UserInfoItem> otherItems = new ArrayList<>();


    private boolean recentContactsChanged = false;

    private void updateHeaderOffset(int offset, boolean force) {
        // Clamps to [-headerHeight, 0]. With headerHeight 300, an offset of -450 becomes -300 and
        // a positive 20 becomes 0.
        offset = Math.min(Math.max(offset, -headerHeight), 0);
        int oldScrollOffset = scrollOffset;
        scrollOffset = offset;
        // Unless forced, an unchanged offset returns early, so repeated scroll events at the same
        // position don't restyle the title bar. The non-short-circuit & gives the same result here
        // because both sides are plain booleans.
        if (!force & oldScrollOffset == offset) {
            return;
        }
        // Positive number of pixels the header has scrolled up, from 0 to headerHeight.
        float scrollDistance = -offset;
        float alpha = scrollDistance / headerHeight;
        applyHeaderAlpha(alpha, headerHeight, (int) scrollDistance);
    }

    /**
     * Fades the title bar from transparent to opaque as the header scrolls out of view.
     */
    private void applyHeaderAlpha(float alpha, int height, int scrollDistance) {
        // Distance scrolled over the part of the header not covered by the title bar, so the ratio
        // reaches 1 when the header's bottom meets the bar. Example: height 600, bar 120, scrolled
        // 240 gives 240 / 480 = 0.5.
        float ratio = (float) scrollDistance / (height - titleBar.getHeight());
        // Cosine easing with the ratio capped at 1: progress = (1 - cos(ratio·π)) / 2, which is
        // slow at both ends. Ratio 0 gives 0, ratio 0.5 gives (1 - 0) / 2 = 0.5, and ratio 1 gives
        // 1.
        float progress = (1.0F - (float) Math.cos((ratio > 1.0F ? 1.0F : ratio) * Math.PI)) * 0.5F;
        // Progress 0.7 is reached at a ratio of about 0.63. From there the bar gets the opaque fc6
        // background with alpha rising with progress.
        if (progress >= 0.7F) {
            titleBar.setActionBarBackgroundDrawableId(R.color.fc6);
            titleBar.setTitleDividelineVisible(View.GONE);
            // Example: progress 0.8 gives an alpha of 204 out of 255.
            float barAlpha = 255.0F * progress;
            titleBar.setActionBarAlpha((int) barAlpha);
            // Progress 0.86 is reached at a ratio of about 0.76. From there the bar is fully
            // opaque and the person's name appears as title.
            if (progress >= 0.86F) {
                titleBar.setActionBarAlpha(255);
                titleBar.setTopTitle(personDetail != null ? personDetail.name : "");
                titleBar.getTopTitleView().setAlpha(barAlpha);
                // Returning here keeps the name; every other path falls through to the empty title
                // below.
                return;
            }
        } else {
            // Below 0.7 the bar is fully transparent over the header.
            titleBar.setBackgroundResource(R.color.transparent);
            titleBar.setActionBarAlpha(0);
            titleBar.setTitleDividelineVisible(View.GONE);
        }
        // Hides the title for any progress below 0.86, including the partly faded range.
        titleBar.setTopTitle("");
    }

    /**
     * Sets up the title bar before the layout exists. The share button sits at the top right until
     * setupTopRightMenu replaces it for manageable persons, back goes through finishWithResult,
     * and the admin and special attention buttons get their handlers.
     */
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle("");
        titleBar.setPopUpBtnStatus(View.GONE);
        titleBar.setRightBtnIconAndText(R.drawable.selector_icon_user_info_share, "");
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareContactCard();
            }
        });
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        titleBar.setTopAdminClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracked before the null check, so the event is counted even when no person has
                // loaded yet.
                AnalyticsUtils.trackEvent("contact_memcard_open");
                if (personDetail == null){
                    return;
                }

                // Three cases. An external friend goes to bindInfoWithFlag with false. An internal
                // person, when Me.get() reports admin or the person carries admin rights, opens
                // the editor. Otherwise the button must show the "more operate" label, and then
                // bindInfoWithFlag gets true.
                if(personDetail.isExtFriend()){
                    presenter.bindInfoWithFlag(personInfo,personDetail,false);
                } else if (!personDetail.isExtPerson() && (Me.get().isAdmin() || personDetail.isAdminRight())) {
                    // These two pref flags drive the tip badge in setupAdminTitleBar; clearing
                    // them here hides the badge from now on.
                    if (UserPrefs.isUserInfoTopAdminClicked() || UserPrefs.isUserInfoTopAdminPartTimeJob()) {
                        titleBar.setUserAdminTipStatus(View.GONE);
                        UserPrefs.setUserInfoTopAdminClicked(false);
                        UserPrefs.setUserInfoTopAdminPartTimeJob(false);
                    }
                    //点击编辑
                    userInfoViewModel.loadPersonInfo(personDetail.id);
                    // The loading dialog stays until personInfoObserver receives the PersonInfo
                    // requested just above, then that observer opens the editor or shows a failure
                    // toast.
                    LoadingDialogHelper.getInstance().showLoadingDelayed(XTUserInfoFragmentNewActivity.this, getString(R.string.ext_95), false, false);
                } else {
                    // The label text is the only check telling the "more operate" mode apart from
                    // a plain admin button.
                    if (!TextUtils.isEmpty(titleBar.getRightAdmin().getText().toString()) && titleBar.getRightAdmin().getText().toString().equals(getResources().getString(R.string.contact_extperson_more_operate))){
                        presenter.bindInfoWithFlag(personInfo,personDetail,true);
                    }
                }
            }
        });
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.setTopSpecialAttentionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSpecialAttention();
            }
        });

    }

    /**
     * Replaces the share button with a "more" button whose popup lists admin at position 0 and
     * share at position 1.
     */
    private void setupTopRightMenu() {
        titleBar.setRightBtnIconAndText(R.drawable.selector_nav_btn_more, "");
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = new ArrayList<String>();
                list.add(ResourceUtils.getString(R.string.act_titlebar_btn_admin_text));
                list.add(ResourceUtils.getString(R.string.act_titlebar_btn_share_text));
                final MenuPopupWindow popup = new MenuPopupWindow(XTUserInfoFragmentNewActivity.this, list);
                popup.setOnMenuItemClickListener(new MenuPopupWindow.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0: {
                                // Clicking the admin layout reuses the top admin listener set in
                                // onPreCreateLayout rather than duplicating its branching.
                                titleBar.getRightAdminLayout().performClick();
                                break;
                            }
                            case 1: {
                                shareContactCard();
                                break;
                            }
                            // An unknown position returns without dismissing the popup.
                            default: {
                                return;
                            }
                        }
                        popup.dismiss();
                    }
                });
                popup.showAsDropDown(titleBar.getTopRightBtn(), -215, -30);
            }
        });
    }

    /**
     * Sets the attention button state. Elsewhere 2 is set after an add and 1 after a delete, and 0
     * is used when the button does not apply: no person, an external person, the team lacking the
     * feature, or the person's wbUserId matching Me.get().userId.
     */
    private void updateAttentionButton() {
        if (personDetail != null && !personDetail.isExtPerson() && TeamPrefs.hasSpecialAttention()) {
            // 个人不能关注个人
            if (TextUtils.equals(Me.get().userId, personDetail.wbUserId)) {
                titleBar.setTopSpecialAttentionButton(0);
            } else {
                // Initial state comes from ConcernPersonApi's record of followed ids: 2 if this id
                // is there, 1 otherwise.
                if (ConcernPersonApi.isExtConcernPerson(personDetail.id)) {
                    titleBar.setTopSpecialAttentionButton(2);
                } else {
                    titleBar.setTopSpecialAttentionButton(1);
                }
            }
        } else {
            titleBar.setTopSpecialAttentionButton(0);
        }
    }

    private void toggleSpecialAttention() {
        // The button state is switched before the request returns. onError restores the previous
        // state when the request fails.
        if (titleBar.isAttentionPaid()) {
            // Deleting shows state 1 at once; onError puts back 2.
            titleBar.setTopSpecialAttentionButton(1);
            ConcernPersonApi.delPerson(personDetail.id, new Response.ResponseCallback<String>() {
                @Override
                protected void onError(NetworkException e) {
                    Logger.d("SpecialAttention", "DelNetworkException");
                    titleBar.setTopSpecialAttentionButton(2);
                }

                @Override
                protected void onSuccess(String data) {
                    handleResult(data);
                }

                // On success the state is set again to match the request and a short confirmation
                // toast appears.
                protected void handleResult(String data) {
                    titleBar.setTopSpecialAttentionButton(1);
                    Toast.makeText(hostActivity, getString(R.string.special_attention_canceled), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Adding shows state 2 at once; onError puts back 1.
            titleBar.setTopSpecialAttentionButton(2);
            ConcernPersonApi.addPerson(personDetail.id, new Response.ResponseCallback<String>() {
                @Override
                protected void onError(NetworkException e) {
                    Logger.d("SpecialAttention", "AddNetworkException");
                    titleBar.setTopSpecialAttentionButton(1);
                }

                @Override
                protected void onSuccess(String data) {
                    handleResult(data);
                }

                protected void handleResult(String data) {
                    titleBar.setTopSpecialAttentionButton(2);
                    Toast.makeText(hostActivity, getString(R.string.special_attention_added), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds the adapter around a new list that also becomes items, creates one view provider per
     * row class, and sets their listeners. It then registers each class so the adapter picks a
     * provider from the runtime class of each entry in items. userInfoList must already be found,
     * so initViews has to run first.
     */
    private void initAdapter() {
        ArrayList<Object> tempItems = new ArrayList<Object>();
        items = tempItems;
        adapter = new MultiTypeAdapter(tempItems);
        adapter.init();
        selfHeaderViewProvider = new UserInfoHeaderAdapter();
        commonViewProvider = new XTUserInfoCommonViewProvider(this);
        orgInfoViewProvider = new XTUserInfoOrgInfoViewProvider(this);
        oneLeaderViewProvider = new XTUserInfoOneLeaderViewProvider(this);
        leaderMoreThanOneViewProvider = new XTUserInfoLeaderMoreThanOneViewProvider(this);
        medalViewProvider = new XTUserInfoMedalViewProvider(this);
        loadingFooterViewProvider = new XTUserInfoLoadingFooterViewProvider(this);
        extPersonHeaderViewProvider = new XTUserInfoExtPersonHeaderViewProvider(this);
        extPersonApplyReplyViewProvider = new XTUserInfoExtPersonApplyReplyViewProvider(this);
        blacklistViewProvider = new XTUserInfoBlacklistViewProvider(this);
        // Listeners go on before the providers are registered and bound.
        setupProviderListeners();
        selfHeaderViewProvider.setContext(this);
        adapter.register(PersonCardInfo.class, selfHeaderViewProvider);
        adapter.register(UserInfoItem.class, commonViewProvider);
        adapter.register(OrgInfoItem.class, orgInfoViewProvider);
        adapter.register(PersonSummary.class, oneLeaderViewProvider);
        adapter.register(LeaderInfo.class, leaderMoreThanOneViewProvider);
        adapter.register(WbUserGroup.class, medalViewProvider);
        adapter.register(EmptyUserInfo.class, loadingFooterViewProvider);
        adapter.register(PersonInfoHolder.class, extPersonHeaderViewProvider);
        adapter.register(UserMessage.class, extPersonApplyReplyViewProvider);
        adapter.register(BlackListItem.class, blacklistViewProvider);
        userInfoList.setAdapter(adapter);
    }

    /**
     * Appends a tappable "card" row at the current end of items. Its CardPic type sends taps to
     * the CardPic branch of onItemAction, which opens the card image by cardImageId.
     */
    private void addCardItem() {
        UserInfoItem cardItem = new UserInfoItem();
        cardItem.setTitle(ResourceUtils.getString(R.string.touch_card));
        cardItem.setSubtitle(ResourceUtils.getString(R.string.click_check_card));
        cardItem.setRightIcon(getResources().getDrawable(R.drawable.dm_btn_tag_pic));
        cardItem.setShowDivider(true);
        cardItem.setBadgeCount(R.color.fc2);
        cardItem.setItemType(XTUserInfoCommonViewProvider.CommonItemType.CardPic);
        items.add(cardItem);
    }

    /**
     * Adds a job number row after the common rows; nothing is added when the person or the number
     * is missing.
     */
    private void addJobNoItem(PersonInfo person) {
        if (person == null || StringUtils2.isNullOrEmpty(person.jobNo)) {
            return;
        }
        UserInfoItem jobNoItem = new UserInfoItem();
        jobNoItem.setTitle(ResourceUtils.getString(R.string.userinof_jobno));
        jobNoItem.setSubtitle(person.jobNo);
        jobNoItem.setShowDivider(true);
        jobNoItem.setBadgeCount(R.color.fc1);
        items.add(jobNoItem);

    }


    /**
     * Looks through items for the first UserInfoItem whose title equals the remarks string and
     * takes its subtitle as the current remark. The remark is empty when no such row exists. The
     * editor result comes back under request code 103, where onActivityResult writes it into that
     * row.
     */
    private void editRemarks() {
        if (personInfo == null || personInfo.id == null) {
            return;
        }
        String remarks = "";
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof UserInfoItem
                    && TextUtils.equals(ResourceUtils.getString(R.string.user_info_remarks), ((UserInfoItem) items.get(i)).getTitle())) {
                remarks = ((UserInfoItem) items.get(i)).getSubtitle();
                break;
            }
        }
        Intent intent = new Intent();
        intent.setClass(this, XTUserInfoRemarkEditActivity.class);
        intent.putExtra("remarks", remarks);
        intent.putExtra("id", personInfo.id);
        startActivityForResult(intent, 103);
    }

    private void addExtraItems() {
    }

    /**
     * Connects every row provider to this activity: expanding sections, opening links, revealing a
     * masked phone number, reordering leader lists and refreshing status after a reply. Nothing
     * else sets these listeners, so row taps have no effect unless this runs.
     */
    private void setupProviderListeners() {
        commonViewProvider.setListener(new XTUserInfoCommonViewProvider.CommonItemListener() {
            @Override
            public void onItemClick(XTUserInfoCommonViewProvider.CommonItemType itemType) {
                switch (itemType) {
                    // Type 1 is the login contact section and type 2 the other contacts; each
                    // sends its current expand flag and then flips it.
                    case LoginContact: {
                        presenter.showInfo(personInfo, 1, loginContactExpanded);
                        loginContactExpanded = !loginContactExpanded;
                        break;
                    }
                    case OtherContact: {
                        presenter.showInfo(personInfo, 2, otherContactExpanded);
                        otherContactExpanded = !otherContactExpanded;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }

            @Override
            public void onMoveClick() {
                // The picker result arrives in onActivityResult under pickRequestCode and is
                // passed to presenter.bindInfo as the move target.
                ContactNavigator.selectPersonForResult(XTUserInfoFragmentNewActivity.this, Boolean.valueOf(false), pickRequestCode);
            }

            @Override
            public void onRemarksClick() {
                editRemarks();
            }

            @Override
            public void onItemAction(XTUserInfoCommonViewProvider.CommonItemType itemType) {
                switch (itemType) {
                    case ColleagueCircle: {
                        // Uses lookupId only while personDetail is still null.
                        String wbUserId = lookupId;
                        if (personDetail != null) {
                            wbUserId = personDetail.wbUserId;
                        }
                        WpsHelper.openDynamicUser(XTUserInfoFragmentNewActivity.this, wbUserId);
                        break;
                    }
                    case CrmCompany : {
                        AnalyticsUtils.trackEventWithLabel(getResources().getString(R.string.umenkey_about_crm),
                                getResources().getString(R.string.extpersonInfo_crm_crmCompany), "exfriend_detail_open_CRM");
                        // Builds a redirectUrl parameter whose URL-encoded value is the customer
                        // view route ending in customerId. customerId comes from personInfo in
                        // onPersonDetailLoaded.
                        String url = "redirectUrl=" + UrlUtils2.encodeURL("/crmlight/vue/redirect.html?appName=customer&routerUrl=/view/"+customerId);
                        WebLauncher.openAppUrl(XTUserInfoFragmentNewActivity.this, crmAppId, url);
                        break;
                    }
                    case CardPic: {
                        // Uses the application context; the card image id travels as "tag_img_id".
                        Intent intent = new Intent(XTUserInfoFragmentNewActivity.this.getApplicationContext(), TransparentCardActivity.class);
                        intent.putExtra("tag_img_id", cardImageId);
                        startActivity(intent);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }

            @Override
            public void onPhoneVisibilityChanged(final boolean callPhone) {
                // Asks the server for the colleague's unmasked phone. On success it writes the
                // number into defaultPhone and into the masked login contacts, redraws the login
                // contact section, and dials when callPhone is true.
                ViewColleaguePhoneRequest request = new ViewColleaguePhoneRequest();
                request.viewPersonId = personDetail.id;
                // observeOn the main thread lets the callback below touch views and show toasts.
                NetworkManager.getInstance().rxRequest(request).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<String>>() {
                            @Override
                            public void accept(Response<String> stringResponse) throws Exception {
                                if (stringResponse.isSuccess()) {
                                    // A successful but empty result returns silently, so no
                                    // section refresh and no dialing happen.
                                    if (TextUtils.isEmpty(stringResponse.getResult())) {
                                        return;
                                    }
                                    String phone = stringResponse.getResult();
                                    List<LoginContact> loginContactList = personInfo.mLoginContacts;
                                    personInfo.defaultPhone = stringResponse.getResult();
                                    if(!CollectionUtils2.isEmpty(loginContactList)){
                                        for(LoginContact item: loginContactList){
                                            // Only entries of type "P" whose value still contains
                                            // "****" are replaced; unmasked or other contact types
                                            // keep their values.
                                            if(item!=null && TextUtils.equals("P",item.type)){
                                                if(!TextUtils.isEmpty(item.value)&&item.value.contains("****")){
                                                    item.value = phone;
                                                }
                                            }
                                        }
                                    }
                                    //更新UI
                                    presenter.showInfo(personInfo, 1, false);
                                    if (callPhone) {
                                        PhoneDialer.dial(XTUserInfoFragmentNewActivity.this,phone);
                                    }
                                } else {
                                    Toast.makeText(XTUserInfoFragmentNewActivity.this, stringResponse.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                );
            }
        });
        orgInfoViewProvider.setListener(new XTUserInfoOrgInfoViewProvider.OrgActionListener() {
            @Override
            public void onOrgClick() {
                // Same toggle pattern as the contact sections: send the current org expand flag,
                // then flip it.
                presenter.setInfoFlag(personInfo, orgInfoExpanded);
                orgInfoExpanded = !orgInfoExpanded;
            }
        });
        leaderMoreThanOneViewProvider.setListener(new XTUserInfoLeaderMoreThanOneViewProvider.LeaderActionListener() {
            @Override
            public void onUpArrowClick(XTUserInfoLeaderMoreThanOneViewProvider.LeaderType leaderType) {
                // The up arrow sends false and the down arrow sends true; assigned leaders go to
                // setStar and default leaders to setFollow.
                switch (leaderType) {
                    case ASSIGN_LEADER: {
                        presenter.setStar(personInfo, false);
                        break;
                    }
                    case DEFAULT_LEADER: {
                        presenter.setFollow(personInfo, false);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }

            @Override
            public void onDownArrowClick(XTUserInfoLeaderMoreThanOneViewProvider.LeaderType leaderType) {
                switch (leaderType) {
                    case ASSIGN_LEADER: {
                        presenter.setStar(personInfo, true);
                        break;
                    }
                    case DEFAULT_LEADER: {
                        presenter.setFollow(personInfo, true);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });
        selfHeaderViewProvider.setListener(new UserInfoHeaderAdapter.HeaderListener() {
            @Override
            public void onHeaderCreated(View headerViewNew) {
                // setupScrollListener returns without installing a listener if this has not run
                // yet.
                headerView = headerViewNew;

            }

            @Override
            public void onFollowClicked(int index) {
                // Indices 0 and 1 both open the card and index 2 opens the detail; any other index
                // does nothing.
                switch (index) {
                    case 0:
                    case 1: {
                        presenter.showCard(personDetail);
                        break;
                    }
                    case 2: {
                        presenter.showDetail(personDetail);
                        break;
                    }
                }
            }
        });
        extPersonApplyReplyViewProvider.setListener(new XTUserInfoExtPersonApplyReplyViewProvider.ReplyListener() {
            @Override
            public void onReplySent() {
                // Sending a reply refreshes the whole status for the person's id.
                if (personInfo != null) {
                    presenter.showStatus(personInfo.id);
                }
            }
        });
        blacklistViewProvider.setListener(new XTUserInfoBlacklistViewProvider.BlacklistListener() {
        });
    }

    /**
     * Creates the bottom bar with the values known at start. updateUserDetailVisibility sends the
     * params and person again after loading, since showApplyOperation and personDetail change
     * later.
     */
    private void initUserDetailView() {
        userDetailView = new PersonDetailBottomBar(this);
        userDetailView.setPersonDetail(personDetail);
        userDetailView.moveButton.setEnabled(true);
        userDetailView.voipButton.setEnabled(true);
        userDetailView.setParams(userId, header, title, groupType, fromScan, showApplyOperation, linkSpaceGroup);
        userDetailView.setListener(new PersonDetailBottomBar.PersonDetailListener() {
            @Override
            public void refreshDetail(PersonDetail personDetailNew) {
                if (personDetailNew != null) {
                    presenter.showStatus(personDetailNew.id);
                }

            }

            @Override
            public void onActionDone(boolean actionDone) {
                // Remembered so finishWithResult can tell the caller to refresh.
                needRefresh = actionDone;
            }
        });
    }

    /**
     * Gets both view models scoped to this activity. The PersonInfo stream drives the editor
     * launch through personInfoObserver, and the online map sets pcOnline.
     */
    private void observeViewModels() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);
        userInfoViewModel.getPersonInfoLiveData().observe(this, personInfoObserver);
        pcOnlineViewModel = ViewModelProviders.of(this).get(PcOnlineViewModel.class);
        pcOnlineViewModel.getOnlineLiveData().observe(this, new Observer<Map<String, Boolean>>() {
            @Override
            public void onChanged(Map<String, Boolean> stringBooleanMap) {
                // Updates only when the map is non-empty and both personDetail and selfItem exist.
                // A missing entry for personDetail.id counts as offline, and the header is not
                // redrawn here.
                if (stringBooleanMap != null && !stringBooleanMap.isEmpty() && personDetail != null
                    && selfItem != null) {
                    Boolean online = stringBooleanMap.get((personDetail.id));
                    pcOnline = online != null ? online : false;
                }
            }
        });
    }

    /**
     * Requests online status for one person, sent as a one-element JSON array holding userId.
     */
    private void loadPcOnline() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(userId);
        pcOnlineViewModel.setPersons(jsonArray);
        pcOnlineViewModel.loadOnlineStatus();
    }

    private void parseIntent() {
        Bundle mArgmnets = getIntent().getExtras();
        // lookupId is still empty on the first call, so the intent data's last path segment is
        // read first. Any extras present then overwrite it below.
        if (TextUtils.isEmpty(lookupId)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                lookupId = uri.getLastPathSegment();
            }
        }
        if (mArgmnets != null) {
            userId = mArgmnets.getString("userId");
            lookupId = mArgmnets.getString(DeprecatedConstants.userIdKey);
            // groupType defaults to 0 and both flags default to false when the extras lack them.
            groupType = mArgmnets.getInt("extra_group_type", 0);
            header = (HeaderController.Header) mArgmnets.getSerializable("header");
            fromScan = mArgmnets.getBoolean("isFromScan", false);
            linkSpaceGroup = mArgmnets.getBoolean("isLinkSpaceGroup", false);
            //联合空间群员跳转,判断是否是外部群(判断依据:后缀)
            if (linkSpaceGroup) {
                // For link-space members a separate PersonLoader resolves the id. If the resolved
                // id ends with the external suffix, the suffix is removed, the id is opened in a
                // web app instead of this page, and the activity finishes with a fade. A failure
                // or empty id leaves the page as is.
                new PersonLoader(this, userId, getIntent(), new PersonLoader.PersonLoadCallback() {
                    @Override
                    public void onLoaded(PersonDetail person, String newId) {

                        if (TextUtils.isEmpty(newId)) {
                            return;
                        }
                        //是否是外部群拼接URL,跳转外部工作圈,不显示个人详情
                        if (newId.endsWith(AppConfig.extSuffix)) {
                            Logger.w("LinkSpace", "userId = " + newId);
                            String param = "userId=" + newId.replace(AppConfig.extSuffix, "");
                            WebLauncher.openAppUrl(XTUserInfoFragmentNewActivity.this, "10784", param);
                            finish();
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }

                    @Override
                    public void onFailed(PersonDetail errorPerson) {

                    }
                }).loadPerson();
            }
        }
        // When the "header" extra is itself a PersonDetail, it doubles as the initial
        // personDetail, so the avatar and bottom bar can draw before loading finishes.
        if (header != null && header instanceof PersonDetail) {
            if (mArgmnets != null) {
                personDetail = (PersonDetail) mArgmnets.getSerializable("header");
            }
        }
    }

    /**
     * True when userId equals either id or getUserId() of Me.get().
     */
    private boolean isSelf() {
        return Me.get().id.equals(userId) || Me.get().getUserId().equals(userId);
    }

    /**
     * Finds the list, divider, bottom bar and no-permission message, then queues the scroll setup
     * to run after layout.
     */
    private void initViews() {
        userInfoList = (RecyclerView) findViewById(R.id.user_info_listview);
        addContactDivider = findViewById(R.id.add_contact_divider);
        addContactDivider.setVisibility(View.GONE);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_xtuserinfo_bottom);
        noPermissionView = (TextView) findViewById(R.id.tv_nopermission_view);
        postScrollSetup();
    }

    /**
     * Created on the thread that builds the activity, so posted tasks run on that thread's looper.
     */
    private Handler handler = new Handler();
    private Runnable scrollSetupTask = new Runnable() {
        @Override
        public void run() {
            setupScrollListener();
        }
    };

    /**
     * Deferred scroll setup, so that the header view has been laid out and its height is known.
     */
    private void postScrollSetup() {
        // The decor view post runs once the window's views are attached, and the handler post adds
        // one more queue turn, so the header row is usually laid out before its height is read.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(scrollSetupTask);
            }
        });
    }

    /**
     * True while the external header from onTagsLoaded is shown; the scroll listener then stops
     * fading the title bar. onExtraLoaded sets it back to false.
     */
    private boolean extHeaderShown = false;

    /**
     * Reads the header height once and installs the fading scroll listener. This is called only
     * from scrollSetupTask, so no listener is installed if headerView is still null at that time.
     */
    private void setupScrollListener() {
        if (headerView == null) {
            return;
        }
        headerHeight = headerView.getHeight();
        userInfoList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                View firstChild = recyclerView.getChildAt(0);
                if (!extHeaderShown) {
                    // While the header is the first visible child, its top (zero or negative) is
                    // the offset; once it has scrolled off, the offset is the full -headerHeight.
                    // Example: top -150 with height 300 gives alpha 0.5.
                    updateHeaderOffset(firstChild == headerView ? firstChild.getTop()
                            : -headerHeight, false);
                }
            }
        });
    }

    /**
     * Pushes the "no permission" message down by a third of the screen height left below the list.
     */
    private void layoutNoPermissionView() {
        Display display = getWindowManager().getDefaultDisplay();
        int windowHeight = display.getHeight();

        // UNSPECIFIED specs with size 0 let both views report their natural heights, which the
        // padding formula below needs.
        int measureWidth = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int measureHeight = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        userInfoList.measure(measureWidth, measureHeight);
        noPermissionView.measure(measureWidth, measureHeight);

        // Example: window 1920, list 600 and message 120 give (1920 - 600 - 120) / 3 = 400 px.
        int paddingTop = (windowHeight - userInfoList.getMeasuredHeight() - noPermissionView.getMeasuredHeight()) / 3;
        noPermissionView.setPadding(0, paddingTop, 0, 0);
    }

    /**
     * Binds the presenter to this view. In a secret org the avatar is shown from a copy holding
     * only id, photo, status, name and gender, and otherwise from the full personDetail. Then the
     * person loading starts.
     */
    private void initPresenter() {
        presenter = new UserInfoPresenter(this, linkSpaceGroup);
        presenter.bindView(this);
        if (TeamPrefs.isSecretOrg() && personDetail != null) {
            PersonDetail person = new PersonDetail();
            person.id = personDetail.id;
            person.photoUrl = personDetail.photoUrl;
            person.status = personDetail.status;
            person.name = personDetail.name;
            person.gender = personDetail.gender;
            presenter.showAvatar(userId, person, visibilityLevel, background);
        } else {
            presenter.showAvatar(userId, personDetail, visibilityLevel, background);
        }
        loadUserDetail(userId);
    }

    /**
     * A result intent is set only when a person has loaded; otherwise the activity finishes
     * without setting one, so the caller gets RESULT_CANCELED.
     */
    private void finishWithResult() {
        if (recentContactsChanged) {
            sendBroadcast(new Intent("com.dornemex.xt.recent_contacts"));
        }
        if (personDetail != null) {
            Intent intent = new Intent();
            intent.putExtra("result_back_is_need_refresh_prv_activity", this.needRefresh);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_xtuserinfo_layout_main);
        setSwipeEnabled(false);
        initStatusBar(this);
        setStatusBarDefault();
        parseIntent();
        initViews();
        initAdapter();
        initUserDetailView();
        observeViewModels();
        initPresenter();
        AnalyticsUtils.trackEvent("contact_info_open");
        BusProvider.register(this);
        loadPcOnline();
    }

    /**
     * Keeps the bar visible only when a person has loaded and their eid is empty, the person is
     * external, or their eid equals Me.get().open_eid. It hides the bar when personDetail is null
     * or when an internal person has a different non-empty eid.
     */
    private void updateUserDetailVisibility() {
        if (personDetail != null) {
            userDetailView.setBottomVisibility(View.VISIBLE);
            userDetailView.setParams(userId, header, title, groupType, fromScan, showApplyOperation, linkSpaceGroup);
            userDetailView.setPersonDetail(personDetail);
            if (StringUtils2.isNullOrEmpty(personDetail.eid) || personDetail.isExtPerson()
                    || personDetail.eid.equals(Me.get().open_eid)) {
                return;
            }
        }

        userDetailView.setBottomVisibility(View.GONE);
    }

    /**
     * Only for persons ContactUtils reports as manageable: swaps in the "more" menu and shows the
     * tip badge when either pref flag is set and the person is internal.
     */
    private void setupAdminTitleBar() {
        if (ContactUtils.isManageable(personDetail)) {
            setupTopRightMenu();
            int tipVisibility = View.GONE;
            if (UserPrefs.isUserInfoTopAdminClicked() || UserPrefs.isUserInfoTopAdminPartTimeJob()) {
                // 未进入过人员资料编辑界面，数字角标显示，否则为隐藏状态
                if (!personDetail.isExtPerson()) {
                    tipVisibility = View.VISIBLE;
                } else {
                    tipVisibility = View.GONE;
                }
            }
            titleBar.setUserAdminTipStatus(tipVisibility);
            titleBar.setTopAdminBackground(R.drawable.bg_male_btn);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 5 and 11012 only refresh the status for userId. Code 100 is the colleague
        // editor, 103 the remark editor, and pickRequestCode the person picker. A cancelled result
        // or missing data returns early in every handled case.
        switch (requestCode) {
            case 5:
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }
                presenter.showStatus(userId);
                break;
            case 11012:
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }
                presenter.showStatus(userId);
                break;
            case 100:
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }
                // The edited person replaces personDetail only when the editor marks a change and
                // returns a PersonDetail; the status is then reloaded for that person's id.
                boolean isPersonDetailChange = data.getBooleanExtra("intent_persondetail_change", false);
                PersonDetail personDetailReesult = (PersonDetail) data.getSerializableExtra("intent_persondetail_result");
                if (!isPersonDetailChange || personDetailReesult == null) {
                    return;
                }
                personDetail = personDetailReesult;
                presenter.showStatus(personDetail.id);
                break;
            case 103:
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }
                // The loop starts at 1 because index 0 always holds the header row. The first
                // remarks row found gets the new text.
                for (int i = 1; i < items.size(); i++) {
                    if (items.get(i) instanceof UserInfoItem
                            && TextUtils.equals(ResourceUtils.getString(R.string.user_info_remarks), ((UserInfoItem) items.get(i)).getTitle())) {
                        // An empty remark puts the person's name back as the subtitle. When the
                        // name is also empty, the old subtitle stays.
                        if ("".equals(data.getStringExtra("remarks"))) {
                            if (personInfo != null && !StringUtils2.isNullOrEmpty(personInfo.name)) {
                                ((UserInfoItem) items.get(i)).setSubtitle(personInfo.name);
                            }
                        } else {
                            ((UserInfoItem) items.get(i)).setSubtitle(data.getStringExtra("remarks"));
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            case pickRequestCode:
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }
                List<PersonDetail> selected = new ArrayList<>();
                // The picker passes the chosen people through the ObjectHolder2 singleton rather
                // than the intent. The holder is cleared right after copying so a later pick can't
                // reuse them, and only the first person is used.
                List<PersonDetail> held = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
                if (held != null) {
                    selected.addAll(held);
                }
                ObjectHolder2.getInstance().clear();
                if (selected.isEmpty()) {
                    return;
                }

                PersonDetail movePersonDetail = selected.get(0);
                presenter.bindInfo(personInfo, movePersonDetail);
                break;
        }

    }

    @Override
    public void onXtCountLoaded(int count) {
        // A new level redraws the avatar right away.
        visibilityLevel = count;
        presenter.showAvatar(userId, personDetail, visibilityLevel, background);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    /**
     * Otto bus subscriber: dials the number with the event's own context; a null event is ignored.
     */
    @Subscribe
    public void onDailUpPhoneEvent(DialPhoneEvent event) {
        if (event == null) return;
        PhoneDialer.dial(event.getContext(), event.getNumber());
    }

    @Subscribe
    public void onStatusChangeEvent(StatusChangeEvent event) {
        // Events arriving before initPresenter are dropped.
        if (presenter != null)
            presenter.onStatusChangeEvent(event);
    }

    @Override
    public void onXtNameLoaded(String name, boolean allowSendMsg, boolean isBlackListed) {
        if (!isSelf() && allowSendMsg) {
            blacklistItem = new BlackListItem(name, isBlackListed);
        } else {
            blacklistItem = null;
        }
    }

    @Override
    public void onXtFirstItems(List<UserInfoItem> userInfoItems) {
        // A null list keeps the previous rows, and an empty list clears them. The other section
        // callbacks below follow the same rule.
        if (userInfoItems != null) {
            commonItems.clear();
            commonItems.addAll(userInfoItems);
        }
    }

    @Override
    public void onXtSections(List<OrgInfoItem> sections) {
        if (sections != null) {
            orgItems.clear();
            orgItems.addAll(sections);
        }
    }

    @Override
    public void onXtUsers(List<PersonInfo2> users, boolean isExpand, boolean load) {
        // Null or empty input leaves both default-leader fields as they were. Otherwise both are
        // reset and one is rebuilt: 3 users give a LeaderInfo holding all 3 with the expand and
        // load flags, and 1 user gives a PersonSummary built from that user.
        if (users != null && !users.isEmpty()) {
            defaultLeaderGroup = null;
            defaultLeaderSingle = null;
            if (users.size() > 1) {
                defaultLeaderGroup = new LeaderInfo();
                defaultLeaderGroup.setLeaderType(XTUserInfoLeaderMoreThanOneViewProvider.LeaderType.DEFAULT_LEADER);
                defaultLeaderGroup.setLeaderTitle(getString(R.string.userinfo_default_leaders));
                defaultLeaderGroup.setLeaders(users);
                defaultLeaderGroup.setExpanded(isExpand);
                defaultLeaderGroup.setLoaded(load);
            } else {
                defaultLeaderSingle = new PersonSummary();
                defaultLeaderSingle.setDisplayName(getString(R.string.userinfo_default_leaders));
                defaultLeaderSingle.setRemark(users.get(0).personName);
                defaultLeaderSingle.setPhotoUrl(users.get(0).photoUrl);
                defaultLeaderSingle.setPersonId(users.get(0).personId);
            }
        }
    }

    @Override
    public void onXtGroups(List<PersonInfo2> groups, boolean isExpand, boolean isLoad) {
        // Same rule as onXtUsers, for the assigned leaders.
        if (groups != null && !groups.isEmpty()) {
            assignLeaderGroup = null;
            assignLeaderSingle = null;
            if (groups.size() > 1) {
                assignLeaderGroup = new LeaderInfo();
                assignLeaderGroup.setLeaderType(XTUserInfoLeaderMoreThanOneViewProvider.LeaderType.ASSIGN_LEADER);
                assignLeaderGroup.setLeaderTitle(getString(R.string.userinfo_assign_leaders));
                assignLeaderGroup.setLeaders(groups);
                assignLeaderGroup.setExpanded(isExpand);
                assignLeaderGroup.setLoaded(isLoad);
            } else {
                assignLeaderSingle = new PersonSummary();
                assignLeaderSingle.setDisplayName(getString(R.string.userinfo_assign_leaders));
                assignLeaderSingle.setRemark(groups.get(0).personName);
                assignLeaderSingle.setPhotoUrl(groups.get(0).photoUrl);
                assignLeaderSingle.setPersonId(groups.get(0).personId);
            }
        }
    }

    @Override
    public void onXtApps(List<MedalInfo> medalInfos) {
        // Rebuilt on every call. Null input leaves the department name unset, an empty list sets
        // it to "", and 3 medals set it to "3" along with the members.
        medalItem = new WbUserGroup();
        if (medalInfos != null) {
            if (medalInfos.isEmpty()) {
                medalItem.setDepartmentName("");
            } else {
                medalItem.setDepartmentName("" + medalInfos.size());
                medalItem.setMembers(medalInfos);
            }
        }
        // Prefers the loaded person's wbUserId and falls back to lookupId.
        String id = lookupId;
        if (personDetail != null && !StringUtils2.isNullOrEmpty(personDetail.wbUserId)) {
            id = personDetail.wbUserId;
        }
        medalItem.setWbUserId(id);
    }

    private void applyMedalItem(WbUserGroup medalItem) {
    }

    @Override
    public void setXtFollowEnabled(boolean follow) {
        // Only true has an effect: it drops the footer from later rebuilds; false does not bring
        // it back.
        if (follow) {
            loadingFooterItem = null;
        }
    }

    @Override
    public void setXtInviteEnabled(boolean isEnabled) {
        // The bottom bar gets the new flag through updateUserDetailVisibility.
        showApplyOperation = isEnabled;
        updateUserDetailVisibility();
    }

    @Override
    public void showXtEmpty() {
        // Rebuilds the whole list from the stored sections. The header always goes to index 0, the
        // rest follows in a fixed order, the footer comes last when present, and the adapter is
        // then notified.
        items.clear();
        if (personDetail == null) {
            if (StringUtils2.isNullOrEmpty(userId) || !userId.endsWith(AppConfig.extSuffix)) {
                // Before personDetail loads, the header choice depends on the userId suffix: the
                // external header only when userId ends with the external suffix.
                items.add(0, selfItem);
            } else {
                items.add(0, extPersonItem);
            }
        }
        if (personDetail != null) {
            if (personDetail.isExtPerson()) {
                items.add(0, extPersonItem);
            } else {
                items.add(0, selfItem);
            }
        }
        // External or unresolved persons get the external layout; loaded internal persons go to
        // the else branch.
        if (personDetail == null || personDetail.isExtPerson()) {
            if (extPersonApplyReply != null) {
                // Index 1 places the reply directly below the header.
                items.add(1, extPersonApplyReply);
            }
            if (cardItems != null) {
                for (int i = 0; i < cardItems.size(); i++) {
                    items.add(cardItems.get(i));
                }
            }
            if (contactItems != null) {
                for (int i = 0; i < contactItems.size(); i++) {
                    items.add(contactItems.get(i));
                }
            }
            // The card picture row sits between the contact rows and the other rows.
            if (!StringUtils2.isNullOrEmpty(cardImageId)) {
                addCardItem();
            }
            if (otherItems != null) {
                for (int i = 0; i < otherItems.size(); i++) {
                    items.add(otherItems.get(i));
                }
            }
        } else {
            if (TeamPrefs.isUserInfoMedalNewPosition()) {
                applyMedalItem(medalItem);
            }
            // Internal layout order: common rows, job number, org rows, second-item rows, default
            // leader group, default single leader, assigned single leader, assigned leader group,
            // then the blacklist row.
            for (int i = 0; i < commonItems.size(); i++) {
                items.add(commonItems.get(i));
            }
            addJobNoItem(personInfo);

            for (int i = 0; i < orgItems.size(); i++) {
                items.add(orgItems.get(i));
            }
            for (int i = 0; i < extraItems.size(); i++) {
                items.add(extraItems.get(i));
            }

            if (defaultLeaderGroup != null) {
                items.add(defaultLeaderGroup);
            }
            if (defaultLeaderSingle != null) {
                items.add(defaultLeaderSingle);
            }
            if (assignLeaderSingle != null) {
                items.add(assignLeaderSingle);
            }
            if (assignLeaderGroup != null) {
                items.add(assignLeaderGroup);
            }

            if (!TeamPrefs.isUserInfoMedalNewPosition()) {
                applyMedalItem(medalItem);
            }
            addExtraItems();
            if (blacklistItem != null) {
                items.add(blacklistItem);
            }
        }

        // The footer is shared by both layouts and is left out once setXtFollowEnabled(true) has
        // run.
        if (loadingFooterItem != null) {
            items.add(loadingFooterItem);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void setXtRemindEnabled(boolean isEnabled) {
        if (isEnabled) {
            commonItems.clear();
            orgItems.clear();
            extraItems.clear();
            defaultLeaderGroup = null;
            defaultLeaderSingle = null;
            assignLeaderGroup = null;
            assignLeaderSingle = null;
            medalItem = null;

            bottomLayout.setVisibility(View.GONE);
            noPermissionView.setVisibility(View.VISIBLE);
            layoutNoPermissionView();
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            noPermissionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showXtError(String imgid) {
        // The incoming id is used as the card image id for the card picture row.
        cardImageId = imgid;
    }


    /**
     * Shares the person as a card through ForwardingSelectActivity. The message holds JSON naming
     * the card app, the person's name, a personinfo link with the id, the photo URL and display
     * flags, and ForwardingSelectActivity opens with request code 666.
     */
    private void shareContactCard() {
        if (personDetail == null) {
            Toast.makeText(this, "获取人员信息异常，请重试。", Toast.LENGTH_SHORT).show();
            return;
        }
        String personName = personDetail.name;
        String personFaceUrl = personDetail.photoUrl;
        String personId = personDetail.id;
        Intent intent = new Intent(this, ForwardingSelectActivity.class);
        SendMessageItem sendMessageItem = new SendMessageItem();
        sendMessageItem.msgType = 7;
        sendMessageItem.content = ResourceUtils.getFormattedString(R.string.reply_send_personal_card, personDetail.name);
        sendMessageItem.localPath = personName;
        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("appName", ResourceUtils.getString(R.string.user_info_personal_card));
            msgJson.put("title", personName);
            msgJson.put("webpageUrl", "cloudhub://personinfo?id=" + personId);
            // org.json drops a key whose value is null, so the JSON carries no thumbUrl when the
            // person has no photo.
            msgJson.put("thumbUrl", personFaceUrl);
            msgJson.put("customStyle", "3");
            msgJson.put("extUserId", personId);
            msgJson.put("unreadMonitor", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageItem.param = msgJson.toString();
        intent.putExtra("ShareMsg", sendMessageItem);
        intent.putExtra("ActionType", 1);
        intent.putExtra("not_finish_itself", true);
        startActivityForResult(intent, 666);

    }

    /**
     * Builds a short list for the time before the presenter's sections arrive: the header, one row
     * and the footer.
     */
    private void rebuildItems() {
        items.clear();
        if (personDetail == null) {
            //未获取到personDetail的情况
            if (StringUtils2.isNullOrEmpty(userId) || !userId.endsWith(AppConfig.extSuffix)) {
                //内部人员
                items.add(0, selfItem);
            } else {
                //外部人员
                items.add(0, extPersonItem);
            }
        } else {
            UserInfoItem item;
            // Internal persons get a tappable colleague circle row; external persons get a plain
            // company name row.
            if (!personDetail.isExtPerson()) {
                //内部人员
                items.add(0, selfItem);
                //勋章
                applyMedalItem(medalItem);
                item = new UserInfoItem();
                item.setTitle(getString(R.string.userinfo_jump_weibo));
                item.setClickable(true);
                item.setShowDivider(true);
                item.setItemType(XTUserInfoCommonViewProvider.CommonItemType.ColleagueCircle);
            } else {
                //外部人员
                items.add(0, extPersonItem);
                item = new UserInfoItem();
                item.setShowArrow(false);
                item.setTitle(getString(R.string.contact_companyName));
                // Falls back to the "not set" string when the company name is empty.
                item.setSubtitle(!StringUtils2.isNullOrEmpty(personDetail.company_name) ? personDetail.company_name
                        : getString(R.string.navorg_unsetting));
                item.setShowDivider(true);
            }
            items.add(item);
        }
        items.add(loadingFooterItem);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHeaderLoaded(UserMessage userMessage) {
        // Stored only; it shows up at index 1 on the next showXtEmpty.
        extPersonApplyReply = userMessage;
    }

    @Override
    public void onTagsLoaded(PersonInfoHolder personInfoHolder) {
        extPersonItem = personInfoHolder;
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleBackgroundResource(R.color.fc6);
        titleBar.setTitleDividelineVisible(View.GONE);
        extHeaderShown = true;

        if (personInfoHolder != null) {
            PersonDetail person = personInfoHolder.getPersonDetail();
            if (person != null && person.isExtPerson()) {
                if (person.isExtFriend()) {
                    titleBar.setTopTitle(R.string.xt_user_info_extperson_titlebar_content);
                } else {
                    titleBar.setTopTitle(R.string.contact_xtuserinfo_nofriend_title);
                }
            }
            // Removes every existing header row of either class before inserting the new one; i--
            // steps back so the element that moved into the removed slot is still checked.
            for (int i = 0; i < items.size(); i++) {
                if (i >= 0 && (items.get(i) instanceof PersonInfoHolder || items.get(i) instanceof PersonCardInfo)) {
                    items.remove(i--);
                }
            }
            items.add(0, personInfoHolder);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onExtraLoaded(PersonCardInfo self) {
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.setTopTitle("");
        extHeaderShown = false;

        if (self != null) {
            selfItem = self;
            for (int i = 0; i < items.size(); i++) {
                if (i >= 0 && (items.get(i) instanceof PersonInfoHolder || items.get(i) instanceof PersonCardInfo)) {
                    items.remove(i--);
                }
            }
            // Copies the latest pcOnline into the header before it is inserted.
            if(selfItem.getPersonDetail() != null) {
                selfItem.getPersonDetail().pcOnline = pcOnline;
            }
            items.add(0, selfItem);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the person and reacts in order. It takes Me.get().getMe() when viewing oneself and
     * then the loaded person if one came back, adopts a resolved id, and redirects link-space
     * external ids. It then either shows only status for secret-org internal persons or does the
     * full first render. Watermark and attention button come last.
     */
    private void loadUserDetail(String userIds) {
        new PersonLoader(this, userIds, getIntent(), new PersonLoader.PersonLoadCallback() {
            @Override
            public void onLoaded(PersonDetail person, String newId) {
                // For oneself personDetail is taken from Me.get() first; a non-null loaded person
                // still overrides it below.
                if (isSelf()) {
                    personDetail = Me.get().getMe();
                }
                if (person != null) {
                    personDetail = person;
                    gender = personDetail.gender;
                }
                if (!StringUtils2.isNullOrEmpty(newId)) {
                    userId = newId;
                }
                //是否是外部群拼接URL,跳转外部工作圈,不显示个人详情
                if (linkSpaceGroup && userId.endsWith(AppConfig.extSuffix)) {
                    // The id with the external suffix removed opens in a web app with app id
                    // "10784", and this page closes with no animation.
                    Logger.w("LinkSpace", "userId = " + userId);
                    String param = "userId=" + userId.replace(AppConfig.extSuffix, "");
                    WebLauncher.openAppUrl(XTUserInfoFragmentNewActivity.this, "10784", param);
                    finish();
                    overridePendingTransition(0, 0);
                    return;
                }
                // In a secret org, internal persons skip the avatar and first list here and hide
                // the bottom bar; the presenter's status load fills the page.
                if (TeamPrefs.isSecretOrg() && personDetail != null && !personDetail.isExtPerson()) {
                    presenter.showStatus(userId);
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    // The full path sets the bottom bar, admin menu and avatar, draws the short
                    // list, and then asks the presenter for the full status.
                    bottomLayout.setVisibility(View.VISIBLE);
                    updateUserDetailVisibility();
                    setupAdminTitleBar();
                    presenter.showAvatar(userId, personDetail, visibilityLevel, background);
                    rebuildItems();
                    presenter.showStatus(userId);
                }

                // The watermark is drawn over the list only for internal persons, when the user's
                // watermark setting or the team's custom watermark is on.
                if ((CurrentUser.getInstance().isWaterMarkEnabled() || TeamPrefs.isCustomWatermark())
                        && personDetail != null && !personDetail.isExtPerson()) {
                    WaterMarkUtil.setViewWatermark(XTUserInfoFragmentNewActivity.this, userInfoList, TeamPrefs.getFirstWatermark(), TeamPrefs.getSecondWatermark(),
                            ContextCompat.getColor(XTUserInfoFragmentNewActivity.this, R.color.watermark_textcolor), ContextCompat.getColor(XTUserInfoFragmentNewActivity.this, R.color.fc6));
                }

                updateAttentionButton();
            }

            @Override
            public void onFailed(PersonDetail errorPerson) {
                // On failure, oneself still falls back to Me.get(). Outside secret orgs the short
                // list and bottom bar are drawn anyway, and the status load always runs.
                if (isSelf()) {
                    personDetail = Me.get().getMe();
                }
                if (!TeamPrefs.isSecretOrg()) {
                    presenter.showAvatar(userId, personDetail, visibilityLevel, background);
                    rebuildItems();
                    updateUserDetailVisibility();
                }
                presenter.showStatus(userId);

                if ((CurrentUser.getInstance().isWaterMarkEnabled() || TeamPrefs.isCustomWatermark())
                        && personDetail != null && !personDetail.isExtPerson()) {
                    WaterMarkUtil.setViewWatermark(XTUserInfoFragmentNewActivity.this, userInfoList, TeamPrefs.getFirstWatermark(), TeamPrefs.getSecondWatermark(),
                            ContextCompat.getColor(XTUserInfoFragmentNewActivity.this, R.color.watermark_textcolor), ContextCompat.getColor(XTUserInfoFragmentNewActivity.this, R.color.fc6));
                }
            }
        }).loadPerson();
    }

    @Override
    public void onXtThirdItems(List<UserInfoItem> userInfoItems) {
        if (userInfoItems != null) {
            contactItems.clear();
            contactItems.addAll(userInfoItems);
        }
    }

    @Override
    public void onXtFourthItems(List<UserInfoItem> userInfoItems) {
        if (userInfoItems != null) {
            cardItems.clear();
            cardItems.addAll(userInfoItems);
        }
    }

    @Override
    public void onXtFifthItems(List<UserInfoItem> userInfoItems) {
        if (userInfoItems != null) {
            otherItems.clear();
            otherItems.addAll(userInfoItems);
        }
    }

    @Override
    public void onXtSecondItems(List<UserInfoItem> userInfoItems) {
        if (userInfoItems != null) {
            // Second-item rows are stored in extraItems, which showXtEmpty places after the org
            // rows.
            extraItems.clear();
            extraItems.addAll(userInfoItems);
        }

    }

    @Override
    public void onPersonDetailLoaded(PersonDetail person, PersonInfo personInfoNew) {
        if (person != null) {
            personDetail = person;
        }
        if (personInfoNew != null) {
            personInfo = personInfoNew;
            customerId = personInfo.customerId;
            orgId = personInfo.orgInfoId;
            gender = personInfo.gender;
        }

        if (personDetail != null) {
            presenter.showAvatar(userId, personDetail, visibilityLevel, background);
        }
        setupAdminTitleBar();
        updateUserDetailVisibility();
        updateAttentionButton();
    }

    /**
     * Receives the PersonInfo requested by the admin button. It ignores results after the activity
     * starts finishing, dismisses the loading dialog, and opens the editor or shows a failure
     * toast when the result is null.
     */
    private Observer<PersonInfo> personInfoObserver = new Observer<PersonInfo>() {
        @Override
        public void onChanged(PersonInfo person) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            LoadingDialogHelper.getInstance().dismissLoading();
            if (person != null) {
                openEditColleague(person, orgId);
            } else {
                //打开编辑失败
                Toast.makeText(MelvenixApplication.getContext(), getString(R.string.ext_270), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Opens the colleague editor with the current personDetail field, the org id and the person's
     * org info. The editor's result returns under request code 100, where a changed person
     * replaces personDetail.
     */
    private void openEditColleague(PersonInfo person, String orgId) {
        Intent intent = new Intent();
        intent.setClass(hostActivity, EditColleagueInfoActivity.class);
        intent.putExtra("Colleague_Info_PersonDetail", personDetail);
        intent.putExtra("Colleague_info_person_orgId", orgId);
        if(person != null){
            intent.putExtra("Colleague_info_person_orgInfo", (Serializable) person.mPersonOrgInfo);
        }
        startActivityForResult(intent, 100);
    }
}
