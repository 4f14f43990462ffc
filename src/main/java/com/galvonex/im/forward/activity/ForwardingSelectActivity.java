/*
 * Lets the user pick where to forward or share content: a header with a file-helper entry, a
 * new-chat picker, a group list, a search box and an optional ecosystem link, above a
 * cursor-backed list of recent conversations. onCreate reads the launch intent first, because
 * appId, fromLightApp and showExtFriend decide how the header and list behave. A pick then goes
 * one of three ways. In multi-forward mode it goes to the presenter's forwardToGroup. When the
 * share comes from a light app or carries an appId, it goes to a group or share-choice screen.
 * Otherwise it opens a ForwardDialog. Results from those screens come back through
 * onActivityResult, keyed by three request codes.
 */
package com.galvonex.im.forward.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.callback.EditableView;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.viewmodel.GroupDetailViewModel;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.GroupCursorHelper;
import com.dornemex.eas.eclite.ui.DialogShareChoiceActivity;
import com.dornemex.eas.eclite.ui.GroupSelectListActivity;
import com.dornemex.eas.eclite.ui.widget.DividerDecorations;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.common.ui.adapter.cursor.SampleRecyclerCursorAdapter;
import com.galvonex.common.ui.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.galvonex.contact.domain.PersonContactResultBackType;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.ecosystem.data.EcoEntryController;
import com.galvonex.ecosystem.request.IsShowEcoGroupChatRequest;
import com.galvonex.framework.router.Router;
import com.galvonex.framework.router.RouterCallback;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.im.forward.ForwardDialog;
import com.galvonex.im.forward.ForwardDialogFactory;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.im.forward.SampleCursorAdapterCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.search.SearchParam;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.forwardingselect.SearchForwardingSelectActivity;
import com.galvonex.utils.RxThreads;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements EditableView so that setEditable can switch it between single and multi forward mode
 * while it is open.
 */
public class ForwardingSelectActivity extends SwipeBackActivity implements EditableView {
    /**
     * The launching intent, captured in parseIntentExtras. It is the same object getIntent
     * returns, so the intent_extra_extfriend value written back there is seen by every later copy
     * or reuse of the intent.
     */
    private Intent activityIntent;
    /**
     * The launch extras, or null when the intent has none. When null, parseIntentExtras keeps the
     * field defaults, the recent list never receives its cursor, and forwardSavedSelection does
     * nothing.
     */
    private Bundle savedExtras;
    /**
     * Starts as true only when appId is empty, can be overridden by the intent_extra_extfriend
     * extra, and is forced false for group QR code forwards. It feeds the search, the new-chat
     * picker and the recent list's hidden filter.
     */
    private boolean showExtFriend; //是否显示外部联系人
    /**
     * Parcelable taken from the forward_intent extra and passed unchanged to the multi-forward
     * picker opened from the title bar button.
     */
    private Intent forwardIntent;
    /**
     * Held weakly so the activity does not keep a dismissed dialog alive. onActivityResult checks
     * that it still exists and is showing before handing it a result.
     */
    private WeakReference<ForwardDialog> forwardDialogRef;

    /**
     * Created in initForwardPresenter near the end of onCreate. Header and list click handlers run
     * only after onCreate returns, so they can use it, although some still null-check it.
     */
    private GroupDetailViewModel forwardPresenter;
    /**
     * Read from not_finish_itself. It is passed on to the group list, and it makes the new-chat
     * intent carry the launch ActionType.
     */
    private boolean notFinishItself;
    /**
     * The three request codes are compile-time constants so that onActivityResult can use them as
     * case labels, and they must stay distinct. Code 1 serves share-choice screens and group
     * results, including search results in multi mode.
     */
    private final int groupShareRequestCode = 1;
    /**
     * Used for single-mode search; its result is handled as either a person or a group.
     */
    private final int searchRequestCode = 100;
    /**
     * Passed to the forward dialog and to forwardToGroup; its result goes to the live dialog and
     * to the presenter.
     */
    private final int forwardDialogRequestCode = 101;

    /**
     * Starts as the empty string. getString replaces it with null when extras exist without the
     * key, so emptiness checks must be null-tolerant, as TextUtils.isEmpty is. A non-empty value
     * sends picks to share-to-group and share-choice flows instead of the forward dialog.
     */
    private String appId = "";
    /**
     * True when the is_from_light_app extra says so; it pushes picks to the share-to-group flow
     * just as a non-empty appId does.
     */
    private boolean fromLightApp = false;

    /**
     * 转发对象是多对象的
     */
    private boolean multiForwardMode = false;
    /**
     * Only read by setupMultiSelectButton. parseIntentExtras reads it with a default of true, and
     * overrides it when appId is present: true only for the personal-card app name.
     */
    private boolean showMultiSelect = false;


    /**
     * Handles the three actions added in registerShareReceiver. Both light-app actions simply
     * finish. please_finish_yourself first sets RESULT_OK so the caller sees success. Any other
     * action is ignored.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "light_app_share":
                case "light_app_share_cancel":
                case "please_finish_yourself":
                    // Skipping when already finishing avoids a second finish and result change if
                    // several broadcasts arrive together.
                    if (ForwardingSelectActivity.this.isFinishing()) {
                        return;
                    }
                    if (intent.getAction().equals("light_app_share")
                            || intent.getAction().equals("light_app_share_cancel")) {
                        ForwardingSelectActivity.this.finish();
                    } else {
                        ForwardingSelectActivity.this.setResult(RESULT_OK);
                        ForwardingSelectActivity.this.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Mutates this activity's own intent in place: it adds groupId and retargets the intent to
     * DialogShareChoiceActivity, so all launch extras travel along. It starts that screen with
     * request code 1 and then finishes this activity.
     */
    private void shareToGroup(final Activity context, final String selectedGroupId) {

        Intent sIntent = context.getIntent();
        sIntent.putExtra("groupId", selectedGroupId);
        sIntent.setClass(ForwardingSelectActivity.this, DialogShareChoiceActivity.class);
        context.startActivityForResult(sIntent, groupShareRequestCode);
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        ForwardingSelectActivity.this.finish();
    }


    /**
     * The presenter gets the launch intent and this activity as its view, and processes the
     * incoming intent right away; this runs after the list and header exist.
     */
    private void initForwardPresenter() {
        forwardPresenter = new ShareIntentPresenter(activityIntent, ForwardingSelectActivity.this);
        forwardPresenter.setForwardView(ForwardingSelectActivity.this);
        forwardPresenter.handleIncomingIntent();
    }

    /**
     * Example: with no appId and no overriding extra, showExtFriend is true. If
     * forward_group_qrcode is true it becomes false, and that value is stored back into the
     * intent. With an appId, showMultiSelect becomes true only when appName matches the
     * personal-card string, and SchemeRouter is given the activity.
     */
    private void parseIntentExtras() {
        activityIntent = getIntent();
        savedExtras = activityIntent.getExtras();
        if (savedExtras != null) {
            appId = savedExtras.getString("appId");
            // The default comes from appId's emptiness; the explicit extra on the next line wins
            // over it when present.
            showExtFriend = StringUtils2.isEmpty(appId);
            showExtFriend = activityIntent.getBooleanExtra("intent_extra_extfriend", showExtFriend);
            forwardIntent = activityIntent.getParcelableExtra("forward_intent");
            notFinishItself = activityIntent.getBooleanExtra("not_finish_itself", false);
            // Multi-select defaults to shown when extras exist. The field default of false applies
            // only when there are no extras.
            showMultiSelect = activityIntent.getBooleanExtra("is_show_multi_forwarding", true);
            fromLightApp = activityIntent.getBooleanExtra("is_from_light_app", false);
        }

        //没有appId
        if (StringUtils2.isEmpty(appId)) {
            // A group QR code forward never offers external contacts, whatever the extra said.
            final boolean isGroupQrCode = activityIntent.getBooleanExtra("forward_group_qrcode", false);
            if (isGroupQrCode) {
                showExtFriend = false;
            }
            // Written back so that the new-chat copy, the search intent and the group list, which
            // all derive from this intent, see the final value.
            activityIntent.putExtra("intent_extra_extfriend", showExtFriend);
        } else {
            // 个人名片支持多选转发
            String userInfoCard = ResourceUtils.getString(R.string.user_info_personal_card);
            // TextUtils.equals tolerates a null appName, which simply counts as no match. The
            // comparison is against the localized string resource.
            if (TextUtils.equals(userInfoCard, activityIntent.getStringExtra("appName"))) {
                showMultiSelect = true;
            } else {
                showMultiSelect = false;
            }
            SchemeRouter.handleIntent(this);
        }

    }


    /**
     * Sends an asynchronous request. On success it shows or hides ll_linkspace_root according to
     * isShowGroupChatByNative and wires its click. On failure nothing changes, so the view keeps
     * its layout visibility.
     */
    private void setupEcoLinkEntry(View headerView) {
        IsShowEcoGroupChatRequest request = new IsShowEcoGroupChatRequest(new Response.Callback<EcoEntryController>() {
            @Override
            protected void onSuccess(EcoEntryController data) {
                handleEcoEntry(data);
            }

            protected void handleEcoEntry(EcoEntryController data) {
                View vRoot = headerView.findViewById(R.id.ll_linkspace_root);

                boolean showFlag = data.isShowGroupChatByNative();
                vRoot.setVisibility(showFlag ? View.VISIBLE : View.GONE);
                vRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The route result is expected to be a list of targets chosen on the
                        // ecosystem screen. A non-empty list opens the forward dialog; an empty
                        // one shows a short toast.
                        Router.build(ForwardingSelectActivity.this, "cloudhub://eco/main").navigate(new RouterCallback() {
                            @Override
                            public void onRouteResult(boolean success, Object result) {
                                List infoList = (List) result;
                                if (!CollectionUtils2.isEmpty(infoList)) {
                                    // The raw list is copied into a typed ArrayList with no
                                    // element check, so the route must return ForwardTarget
                                    // elements.
                                    ArrayList<ForwardTarget> targetList = new ArrayList<>(infoList);
                                    showForwardDialog(targetList);
                                } else {
                                    Toast.makeText(ForwardingSelectActivity.this, "", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            protected void onFailure(NetworkException exception) {
            }
        });

        NetworkManager.getInstance().send(request);
    }

    /**
     * Registered as the last step of onCreate and unregistered in onDestroy; the two must stay
     * paired.
     */
    private void registerShareReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("light_app_share");
        filter.addAction("light_app_share_cancel");
        filter.addAction("please_finish_yourself"); //外面的页面完成分享
        registerReceiver(shareReceiver, filter);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // The title is set in the pre-layout hook, which runs before the rest of the screen is
        // built.
        titleBar.setTopTitle(getString(R.string.select_forwarding));
    }

    private void setupMultiSelectButton() {
        // The multi-select button appears only when showMultiSelect is true and the user is not in
        // personal space. The click logs an event and opens the multi-forward picker with
        // forwardIntent.
        if (showMultiSelect && !UserPrefs.isPersonalSpace()) {
            titleBar.setRightBtnText(getString(R.string.mutil_select));
            titleBar.setTopRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtils.trackEvent("msg_forward_more");
                    ActivityIntentTools.openMultiForwardSelect(ForwardingSelectActivity.this, forwardIntent);
                }
            });
        }
    }

    private View createHeaderView() {
        // Inflated without a parent because the wrapper adds it as a list header.
        View headerView = LayoutInflater.from(this)
                .inflate(R.layout.fag_forwarding_select_header, null);

        // With no light app and no appId, a click forwards. Multi mode hands the cached
        // file-helper group, or a new group marked isFake, to the presenter. Single mode opens the
        // dialog with that group or a PersonDetail target. All other cases share to a group built
        // the same way.
        View.OnClickListener fileHelperListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送给文件助手
                String fileHelperId = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";
                String fileHeaderUrl = "https://static.example/pubacc/public/data/17/06/12/EUQWPSjZ.png";
                // lastGroup is null when the cache lookup finds nothing, and each branch then
                // builds its own group or person from the fixed id, icon and name.
                Group lastGroup = Cache.loadGroup(Cache.loadSingleGroupId(fileHelperId));


                if (!fromLightApp && StringUtils2.isEmpty(appId)) {
                    Group newGrp = lastGroup;

                    if (multiForwardMode) {
                        if (newGrp == null) {
                            newGrp = new Group();
                            newGrp.groupId = fileHelperId;
                            newGrp.headerUrl = fileHeaderUrl;
                            newGrp.groupName = ChatMsgConstants.FILE_HELPER_NAME;
                            newGrp.isFake = true;
                        }
                        forwardPresenter.forwardToGroup(newGrp, forwardDialogRequestCode);
                    } else {
                        List<ForwardTarget> targetList = new ArrayList<>();
                        // A Group is itself a ForwardTarget. When none is cached, a PersonDetail
                        // with the same id, icon and name is used instead.
                        ForwardTarget target = newGrp;
                        if (target == null) {
                            PersonDetail detail = new PersonDetail();
                            detail.id = fileHelperId;
                            detail.photoUrl = fileHeaderUrl;
                            detail.name = ChatMsgConstants.FILE_HELPER_NAME;
                            target = detail;
                        }
                        targetList.add(target);
                        showForwardDialog(targetList);
                        AnalyticsUtils.trackEvent("forward_file");
                    }
                    return;
                }


                Group group = lastGroup;
                if (group == null) {
                    group = new Group();
                    group.groupName = ChatMsgConstants.FILE_HELPER_NAME;
                    group.headerUrl = fileHeaderUrl;
                    // The synthesized group lists the file helper both by id and as a participant
                    // detail, so the share flow has both forms.
                    group.paticipantIds.add(fileHelperId);
                    group.groupId = fileHelperId;

                    PersonDetail p = new PersonDetail();
                    p.id = fileHelperId;
                    p.photoUrl = fileHeaderUrl;
                    p.name = ChatMsgConstants.FILE_HELPER_NAME;
                    group.paticipant.add(p);
                }
                ActivityIntentTools.shareToGroup(ForwardingSelectActivity.this, group);
            }
        };
        headerView.findViewById(R.id.message_lxr_filehelper_layout).setOnClickListener(fileHelperListener);

        // Works on a copy of the launch intent, so this activity's own intent is left unchanged.
        // It opens the contact picker with the organization, role tags, groups, and external
        // friends per showExtFriend, but no file helper, and asks for an operate-business result
        // rather than a person list.
        View.OnClickListener newGoupListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent("forward_newchat");
                Intent intent = new Intent(getIntent());
                intent.setClass(ForwardingSelectActivity.this, PersonContactsSelectActivity.class);
                intent.putExtra("share_to_other", true);
                intent.putExtra("forward_msg", false);
                intent.putExtra("is_from_forward", true);
                intent.putExtra("bundle_search_to_forwarding", false);
                intent.putExtra("forward_multi_mode", false);
                intent.putExtra("intent_extra_from_chatting", true);
                intent.putExtra("intent_is_org_hidden_mode", true);
                // Share objects are attached only when the presenter has at least one.
                if (forwardPresenter != null && forwardPresenter.getShareObjects() != null && forwardPresenter.getShareObjects().size() > 0) {
                    intent.putExtra("out_share_object", forwardPresenter.getShareObjects());
                }

                PersonContactUIInfo personContactUIInfo = new PersonContactUIInfo();
                personContactUIInfo.setShowOrganizationView(true);
                personContactUIInfo.setShowNavOrgActivityRoleTags(true);
                personContactUIInfo.setShowExtraFriendView(showExtFriend);
                personContactUIInfo.setShowGroupView(true);
                personContactUIInfo.setShowFileHelperView(false);

                PersonContactResultBackType backType = new PersonContactResultBackType();
                backType.setNeedPersonListBack(false);
                backType.setNeedOperateBusinessBack(true);

                Bundle bundleBack = new Bundle();
                bundleBack.putSerializable("personcontactselect_needresult_type", backType);
                intent.putExtras(bundleBack);
                intent.putExtra("intent_personcontact_select_personcontactuiinfo", personContactUIInfo);

                // ActionType is forwarded, defaulting to 0, only when this screen was told not to
                // finish itself.
                if (notFinishItself) {
                    intent.putExtra("ActionType", getIntent().getIntExtra("ActionType", 0));
                }

                ActivityIntentTools.startIntent(ForwardingSelectActivity.this, intent);
            }
        };
        headerView.findViewById(R.id.create_new_chat_layout).setOnClickListener(newGoupListener);

        headerView.findViewById(R.id.group_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroupSelect(ForwardingSelectActivity.this);
            }
        });
        View headerSearch = headerView.findViewById(R.id.search_header);

        // Reuses and retargets this activity's own intent object, so the launch extras reach the
        // search screen. Selection is capped at 10. Multi mode asks for single select and routes
        // the result to request code 1. Single mode enables forward mode and uses code 100.
        View.OnClickListener searchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SearchParam searchParam = new SearchParam();

                Intent intent = getIntent();
                intent.setClass(ForwardingSelectActivity.this, SearchForwardingSelectActivity.class);
                intent.putExtra("forward_multi_mode", false);
                searchParam.setMultiSelectMode(false);
                searchParam.setMaxCount(10);
                searchParam.setMaxSelect(10); //选定用户最多10个人
                searchParam.setShowOrganization(true);
                searchParam.setShowPerson(true);
                searchParam.setShowGroup(true);
                searchParam.setShowRecent(true);
                searchParam.setShowFileHelper(true);
                searchParam.setShowChat(true);
                searchParam.setShowExtFriend(showExtFriend);
                searchParam.setShowMe(false);
                searchParam.setShowPublic(true);
                if (UserPrefs.isPersonalSpace()) {
                    searchParam.setShowPublic(true);
                }
                searchParam.setShowMyCompany(true);
                if (multiForwardMode) {
                    searchParam.setSingleSelect(true);
                } else {
                    searchParam.setShowForwardMode(true);
                }

                intent.putExtra("search_param", searchParam);

                int reqCode = searchRequestCode;
                if (multiForwardMode) {
                    reqCode = groupShareRequestCode;
                }

                startActivityForResult(intent, reqCode);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                AnalyticsUtils.trackEvent("search_share_click");
            }
        };
        headerSearch.setOnClickListener(searchListener);
        TextView searchTextView = headerSearch.findViewById(R.id.txtSearchedit);
        searchTextView.setHint(R.string.forward_search_hint);

        // The ecosystem visibility request is sent each time a header is built.
        setupEcoLinkEntry(headerView);
        return headerView;
    }

    /**
     * Wraps the cursor adapter so the header and loading footer surround the recent conversations.
     * A tap converts the cursor row to a Group. Multi mode goes to the presenter, app or light-app
     * shares go to shareToGroup, and otherwise the forward dialog opens.
     */
    private void initRecyclerList() {
        final ForwardRecyclerAdapter adapter = new ForwardRecyclerAdapter(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.act_forward_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        HeaderAndFooterWrapper wrapper = new HeaderAndFooterWrapper<>(adapter);
        adapter.setWrapper(wrapper);

        final LoadingFooter footer = new LoadingFooter(this);
        wrapper.addFooterView(footer.getView());
        wrapper.addHeaderView(createHeaderView());
        recyclerView.setAdapter(wrapper);
        adapter.setOnItemClickListener(new SampleRecyclerCursorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Cursor cursor) {
                AnalyticsUtils.trackEvent("forward_recentchat");
                Group group = GroupCursorHelper.fromCursor(cursor);
                if (multiForwardMode) {
                    forwardPresenter.forwardToGroup(group, forwardDialogRequestCode);
                } else {
                    if (fromLightApp || !StringUtils2.isEmpty(appId)) {
                        ActivityIntentTools.shareToGroup(ForwardingSelectActivity.this, group);
                        return;
                    }
                    List<ForwardTarget> targetList = new ArrayList<>();
                    targetList.add(group);
                    showForwardDialog(targetList);
                }
            }
        });


        // The footer shows loading until the first cursor arrives.
        footer.setState(LoadingFooter.State.Loading);
        recyclerView.addItemDecoration(DividerDecorations.createHeaderFooterDivider(this, 1, 1));

        XTMessageDataHelper dataHelper = new XTMessageDataHelper(this, 6, null);
        // The data helper's hidden filter follows showExtFriend, so lists that hide external
        // contacts also hide those rows.
        dataHelper.setShowHidden(showExtFriend);
        LoaderManager.getInstance(this).initLoader(0, null, new SampleCursorAdapterCallback(dataHelper, adapter) {
            @Override
            public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
                // Without launch extras the footer ends and the cursor is never handed to the
                // adapter, so the list stays empty.
                if (savedExtras == null) {
                    footer.setState(LoadingFooter.State.TheEnd);
                    return;
                }
                if (data.getCount() >= 0) {
                    footer.setState(LoadingFooter.State.TheEnd);
                }
                super.onCursorLoaded(loader, data);
            }
        });
    }


    /**
     * A group id from the launch extras takes precedence and leads to shareToGroup, which also
     * finishes this screen. A person id is used only when no group id is present. With neither,
     * nothing happens.
     */
    private void forwardSavedSelection() {
        if (savedExtras == null) return;
        // 选择要发送的群组类型为字符串:groupId
        String selectedGroupId = savedExtras.getString("selectedGroupId");
        if (!TextUtils.isEmpty(selectedGroupId)) {
            shareToGroup(this, selectedGroupId);
        } else {
            // 选择要发送的好友类型为字符串:personId
            String selectedPersonId = savedExtras.getString("selectedPersonId");
            String groupClass = savedExtras.getString("groupClass");
            if (!TextUtils.isEmpty(selectedPersonId)) {
                shareToPerson(this, selectedPersonId, groupClass);
            }
        }
    }

    /**
     * Builds the group list intent from a copy of activityIntent. is_from_forward is put twice,
     * and the later true value replaces the earlier false. It is started without a result request,
     * so nothing from it reaches onActivityResult.
     */
    public void openGroupSelect(Activity mActivity) {
        Intent sIntent = new Intent(activityIntent);
        sIntent.putExtra("intent_is_from_person_select", true);
        sIntent.putExtra("appId", appId);
        sIntent.putExtra("is_from_forward", false);
        sIntent.putExtra("bundle_search_to_forwarding", true);
        sIntent.putExtra("forward_multi_mode", false);
        sIntent.putExtra("forward_msg", true);
        sIntent.putExtra("is_from_forward", true);
        sIntent.putExtra("not_finish_itself", notFinishItself);
        sIntent.putExtra("ActionType", 1);
        sIntent.setClass(mActivity, GroupSelectListActivity.class);
        if (forwardPresenter != null && forwardPresenter.getShareObjects() != null && forwardPresenter.getShareObjects().size() > 0) {
            sIntent.putExtra("out_share_object", forwardPresenter.getShareObjects());
        }
        mActivity.startActivity(sIntent);
        mActivity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }


    /**
     * Mutates this activity's intent just as shareToGroup does, but this activity stays open after
     * starting the share-choice screen with request code 1.
     */
    private void shareToPerson(final Activity context, final String selectedPersionId, final String groupClass) {
        Intent sIntent = context.getIntent();
        sIntent.putExtra("selectedPersonId", selectedPersionId);
        sIntent.putExtra("groupClass", groupClass);
        sIntent.setClass(context, DialogShareChoiceActivity.class);
        context.startActivityForResult(sIntent, groupShareRequestCode);
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forward);
        initTitleBar(this);
        parseIntentExtras();
        initRecyclerList();

        forwardSavedSelection();

        initForwardPresenter();
        setupMultiSelectButton();

        registerShareReceiver();
    }

    private void showForwardDialog(List<ForwardTarget> targetList) {
        // The dialog gets the chosen targets, the launch intent and request code 101; only a weak
        // reference is kept for routing later results.
        ForwardDialog dialog = ForwardDialogFactory.create(this, targetList, getIntent(), forwardDialogRequestCode);
        forwardDialogRef = new WeakReference<>(dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case acts only when data is present and the result is RESULT_OK, except that the
        // switch itself runs for any code.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case groupShareRequestCode:
                if (data != null && resultCode == RESULT_OK) {
                    // A group chosen on a code-1 screen is forwarded through the presenter with
                    // the dialog request code.
                    Group group = (Group) data.getSerializableExtra("group_selected_choosed");
                    if (group != null) {
                        forwardPresenter.forwardToGroup(group, forwardDialogRequestCode);
                    }
                }
                break;
            case forwardDialogRequestCode:
                if (resultCode == RESULT_OK && data != null) {
                    // The result goes to the dialog only if it is still alive and showing. The
                    // presenter then gets the same data regardless.
                    if (forwardDialogRef != null
                            && forwardDialogRef.get() != null
                            && forwardDialogRef.get().isShowing()) {
                        forwardDialogRef.get().handleResult(data);
                    }
                    if (forwardPresenter != null) {
                        forwardPresenter.forwardNewIntent(data);
                    }
                }
                break;
            case searchRequestCode:
                if (data != null && resultCode == RESULT_OK) {
                    final SearchInfo searchInfo =
                            (SearchInfo) data.getSerializableExtra("search_info");
                    // A search result without a group is a person result. With an appId, the
                    // person is added to the person cache only when missing, and the share-choice
                    // screen then opens with userId and an empty groupId under code 1.
                    if (searchInfo.group == null) {
                        if (!TextUtils.isEmpty(appId)) {
                            RxThreads.subscribeAsync(new ObservableOnSubscribe<PersonDetail>() {
                                @Override
                                public void subscribe(ObservableEmitter<PersonDetail> observableEmitter) throws Exception {
                                    PersonDetail person =
                                            PersonCacheHelper
                                                    .getInstance().getPersonDetail(searchInfo.person.id);

                                    if (person == null) {
                                        PersonCacheHelper.getInstance()
                                                .saveDetail(searchInfo.person, false);
                                    }
                                    observableEmitter.onNext(searchInfo.person);
                                    observableEmitter.onComplete();
                                }
                            }, new Consumer<PersonDetail>() {
                                @Override
                                public void accept(PersonDetail person) throws Exception {
                                    Intent sIntent = ForwardingSelectActivity.this
                                            .getIntent();
                                    sIntent.putExtra("userId", person.id);
                                    sIntent.putExtra(
                                            "groupId", "");
                                    sIntent.setClass(ForwardingSelectActivity.this,
                                            DialogShareChoiceActivity.class);
                                    startActivityForResult(sIntent, groupShareRequestCode);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }
                            });
                            return;
                        }
                        // Without an appId, the searched person opens the forward dialog directly.
                        List<ForwardTarget> targetList = new ArrayList<>();
                        targetList.add(searchInfo.person);
                        showForwardDialog(targetList);
                    } else {
                        // Group results with an appId share straight to that group and skip the
                        // dialog.
                        if (!TextUtils.isEmpty(appId)) {
                            ActivityIntentTools.shareToGroup(this, searchInfo.group);
                            return;
                        }
                        List<ForwardTarget> targetList = new ArrayList<>();
                        // The dialog gets the cached copy of the group when there is one,
                        // otherwise the search result's own object.
                        Group cachedGroup = Cache.loadGroup(searchInfo.group.groupId);
                        targetList.add(cachedGroup != null ? cachedGroup : searchInfo.group);
                        showForwardDialog(targetList);
                    }
                }
                break;
            default:
        }
    }


    /**
     * 设置转发时多选模式
     *
     * @param isMultiMode 是否多选
     */
    @Override
    public void setEditable(boolean isMultiMode) {
        // multiForwardMode is read at click time by the file-helper, search and list handlers, so
        // a change applies from the next click.
        this.multiForwardMode = isMultiMode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        unregisterReceiver(shareReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent with cmdFinish set closes this screen. Because setIntent is not called,
        // getIntent still returns the launch intent.
        if (intent != null) {
            boolean closeByCmd = intent.getBooleanExtra("cmdFinish", false);
            if (closeByCmd) {
                ForwardingSelectActivity.this.finish();
            }
        }
    }
}
