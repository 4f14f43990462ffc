/*
 * Shows the user's groups in a list and lets the caller pick one or several of them, to forward or
 * share messages and files, open a chat, add preset people to a group, pick people from a group's
 * members, or hand the chosen entries to GroupFilterEmptyView.setClassifyForPersons. Launch extras
 * are read once in onCreate into mode flags, and item clicks, search results and child activity
 * results all branch on those flags. Selections travel between activities through the
 * ObjectHolder2 singleton slot, which is filled before a child starts or this screen closes and is
 * read and cleared on the other side. Groups load on the database executor and are posted back to
 * the main thread, while the classification list loads through RxThreads and builds the filter
 * popup. finish is overridden to run confirmSelection, so paths that must close without it call
 * super.finish directly.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.callback.EditableView;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.viewmodel.GroupDetailViewModel;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.message.GroupParticipantRequest;
import com.dornemex.eas.eclite.message.GroupParticipantResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.widget.BottomSelectedLayout;
import com.dornemex.eas.eclite.ui.widget.DividerDecorations;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.common.ui.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.galvonex.domain.GroupClassifyEntity;
import com.galvonex.framework.router.Router;
import com.galvonex.im.chat.message.MessageItemFactory;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.forward.ForwardDialog;
import com.galvonex.im.forward.ForwardDialogFactory;
import com.galvonex.im.forward.ForwardHelper;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.im.forward.activity.ShareIntentPresenter;
import com.galvonex.im.group.filter.GroupClassifyManager;
import com.galvonex.im.group.filter.GroupFilterEmptyView;
import com.galvonex.im.group.filter.view.GroupFilterPopupWindow;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.search.SearchParam;
import com.galvonex.search.forwardingselect.SearchCommonActivity;
import com.galvonex.ui.adapter.GroupAdapter;
import com.galvonex.ui.adapter.GroupSelectAdapter;
import com.galvonex.ui.view.PullToShowMsgClassHeader;
import com.galvonex.utils.RxThreads;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableOnSubscribe;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * Implements ForwardHelper.ShareCallback so the forwarding code can store and read the request id
 * and the forward dialog reference, and EditableView so the presenter can switch merge-forward
 * mode through setEditable.
 */
public class GroupSelectListActivity extends SwipeBackActivity implements ForwardHelper.ShareCallback, EditableView {

    private String tag;
    private boolean sendToChat;
    private Intent forwardIntent;
    private boolean extFriend = false;
    /**
     * Entries picked so far, built in readIntentExtras from the list left in ObjectHolder2; the
     * same list is handed to GroupAdapter and, in multi-select modes, to BottomSelectedLayout, so
     * changes made here show in both.
     */
    private List<PersonDetail> selectedPersons;
    private SendMessageItem shareMsg = null;

    private RecyclerView recyclerView;
    private HeaderAndFooterWrapper headerAdapter;
    /**
     * Backing list of GroupAdapter; loadGroups only clears and refills it on the UI thread, so the
     * adapter keeps this same list instance.
     */
    private List<Group> groupList;
    private LoadingFooter loadingFooter;

    private boolean sendLocalFile;
    private ArrayList<Object> localFileObjects;
    private boolean fromChatting;
    private String chatGroupId = "";
    private boolean assignLeader;
    ArrayList<String> leaderIdList;
    private String sourceId;
    private boolean isFromForward = false;
    private boolean forwardMsg = false;

    /**
     * Weak reference to the open forward dialog, set by dispatchGroupSelection or onDialogReady;
     * results for request code 5 reach the dialog only while it is still alive and showing.
     */
    private WeakReference<ForwardDialog> forwardDialogRef;

    private Bundle extras;
    private boolean multipleChoice = true; //是否是多选

    private boolean fromSelectGroupsBridge = false;
    private String searchKeywordField; // 关键字
    private boolean forwardMultiMode = false;
    private BottomSelectedLayout bottomLayout;

    private String bottomText;

    private boolean fromPersonSelect = false;
    private boolean fromFindAppAdmin = false;
    private boolean showBottomBtnWhenEmpty = false;
    /**
     * Read from "intent_maxselect_person_count", -1 when absent; passed on to the member picker,
     * and in forward multi mode initBottomLayout turns any value of 1 or less into a limit of 9.
     */
    private int maxSelectCount = -1;
    private String appid;

    private boolean showSelectAll = true;
    private boolean selectAllBiggerThan100 = true;

    private boolean filterGroupChoose; // 是否是选择群分组的操作
    private GroupFilterPopupWindow filterPopup;
    /**
     * Current classification filter; empty or "0" is treated as no filter by
     * updateTitleFromClassify. loadGroups reads it on the DB thread and the filter popup changes
     * it.
     */
    private String classifyId;
    private boolean enableClassify; // 是否允许按群分类过滤

    private boolean notFinishItself;

    /**
     * Declared as GroupDetailViewModel but built as a ShareIntentPresenter over the launch intent;
     * it stays null when getIntent() returns null.
     */
    private GroupDetailViewModel forwardHelper;

    /**
     * Builds the presenter from the launch intent, registers this activity as its view so
     * setEditable can reach forwardEnabled, then lets it process the intent.
     */
    private void initForwardHelper() {
        if (getIntent() == null) {
            return;
        }
        forwardHelper = new ShareIntentPresenter(getIntent(), this);
        forwardHelper.setForwardView(this);
        forwardHelper.handleIncomingIntent();

    }

    @Override
    public void onRequestId(String id) {
        // Stored so getRequestTag can hand the same id back to the forwarding code.
        sourceId = id;
    }

    private void openCollectionContacts(Group group) {
        // Opens the member picker for this group with request code 291; the current selection goes
        // out through ObjectHolder2 and comes back the same way in onActivityResult unless the
        // picker ends the flow itself.
        Intent intent = new Intent();
        intent.setClass(this, CollectionContactActivity.class);
        intent.putExtra("is_multiple_choice", multipleChoice);
        ObjectHolder2.getInstance().setObject(selectedPersons);
        intent.putExtra("intent_maxselect_person_count", maxSelectCount);

        // 传入群信息
        intent.putExtra("extra_intent_groupid", group.groupId);
        intent.putExtra("intent_is_from_what", group.groupName);
        intent.putExtra("fromwhere", "existing_multisession");

        // Select all is offered only in multiple choice mode; with single choice false is sent
        // whatever the launch extra said.
        intent.putExtra("intent_is_show_selectAll", multipleChoice ? showSelectAll : false);

        intent.putExtra("is_show_bottom_btn_selected_empty", showBottomBtnWhenEmpty);

        if (fromChatting) {
            intent.putExtra("intent_extra_from_chatting", true);
            intent.putExtra("extra_intent_groupid_from_chat", chatGroupId);
        }

        if (assignLeader) {
            intent.putExtra("intent_is_from_assign_leader", true);
            intent.putExtra("intent_leaderid_list", leaderIdList);
        }

        //底部按钮显示文字
        intent.putExtra("intent_personcontact_bottom_text", bottomText);

        intent.putExtra("intent_is_show_selectAll_bigger_100", selectAllBiggerThan100);

        startActivityForResult(intent, 291);
    }

    @Override
    public String getRequestTag() {
        return sourceId;
    }


    private void readIntentExtras(Intent intent) {
        // Copies the mode flags from the launch intent into fields; with a null intent nothing is
        // read, and onCreate then creates the empty selection itself.
        if (intent != null) {
            // 如果是转发操作 获取转发消息
            shareMsg = (SendMessageItem) intent.getSerializableExtra("ShareMsg");
            actionType = intent.getIntExtra("ActionType", 0);
            isFromForward = intent.getBooleanExtra("is_from_forward", false);

            sendToChat = intent.getBooleanExtra("toChat", false);
            extFriend = intent.getBooleanExtra("intent_extra_extfriend", false);
            sendLocalFile = intent.getBooleanExtra("intent_sendlocalfile", false);

            localFileObjects = (ArrayList<Object>) intent.getSerializableExtra("intent_sendlocalfile_object");

            // 分组信息
            chatGroupId = intent.getStringExtra("intent_extra_groupid");
            fromChatting = intent.getBooleanExtra("intent_extra_from_chatting", false);
            assignLeader = intent.getBooleanExtra("intent_is_from_assign_leader", false);
            leaderIdList = (ArrayList<String>) intent.getSerializableExtra("intent_leaderid_list");
            extras = intent.getExtras();
            // 是否是多选
            multipleChoice = intent.getBooleanExtra("is_multiple_choice", true);
            fromPersonSelect = intent.getBooleanExtra("intent_is_from_person_select", false);
            forwardMultiMode = intent.getBooleanExtra("forward_multi_mode", false);
            showSelectAll = intent.getBooleanExtra("intent_is_show_selectAll", true);
            // The caller leaves its selection in ObjectHolder2; it is copied into a new list and
            // the slot is cleared afterwards, leaving it empty for the next activity that fills
            // it.
            List<PersonDetail> heldPersons = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            selectedPersons = new ArrayList<>();
            if (heldPersons != null) {
                selectedPersons.addAll(heldPersons);
            }
            ObjectHolder2.getInstance().clear();
            fromFindAppAdmin = intent.getBooleanExtra("is_from_find_app_admin", false);

            fromSelectGroupsBridge = intent.getBooleanExtra("from_select_groups_bridge", false);
            searchKeywordField = intent.getStringExtra("keyword");
            showBottomBtnWhenEmpty = intent.getBooleanExtra("is_show_bottom_btn_selected_empty", false);

            notFinishItself = intent.getBooleanExtra("not_finish_itself", false);
            bottomText = intent.getStringExtra("intent_personcontact_bottom_text");
            selectAllBiggerThan100 = intent.getBooleanExtra("intent_is_show_selectAll_bigger_100", true);

            classifyId = intent.getStringExtra("group_select_chosen_classify_id");
            enableClassify = intent.getBooleanExtra("group_select_enalbe_classify", true);
            // A missing or empty bottom text falls back to the default button text resource.
            if (TextUtils.isEmpty(bottomText)) {
                bottomText = ResourceUtils.getString2(R.string.personcontactselect_default_btnText);
            }
        }
    }

    /**
     * Read from the "ActionType" extra, default 0; values 1 and 2 select the two forwarding
     * branches in dispatchGroupSelection and also change the member-picker checks in the click
     * handler and onActivityResult.
     */
    private int actionType = 0;


    @Override
    protected void onPreCreateLayout() {
        // The filter arrow is shown only when classification is enabled, the top-left button
        // leaves with the current selection, and tapping the title centre opens the filter popup.
        super.onPreCreateLayout();
        titleBar.setFilterArrowVisible(enableClassify);
        titleBar.setArrow(R.drawable.gallery_select_folder_indicator, 0);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle("");
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        titleBar.getCenterLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filterPopup stays null until loadClassifyFilter's background load completes, so
                // taps before then do nothing.
                if (enableClassify && filterPopup != null) {
                    titleBar.rotateFilterArrowOpen();
                    filterPopup.showWithAnimation(titleBar);
                }
            }
        });
    }

    private void updateTitleFromClassify() {
        // Example: classifyId "12" with a known entity shows that entity's name; "", "0" or an id
        // GroupClassifyManager cannot find all fall back to setDefaultTitle.
        if (TextUtils.isEmpty(classifyId) || "0".equals(classifyId)) {
            setDefaultTitle();
            return;
        }

        GroupClassifyEntity classifyEntity = GroupClassifyManager.getClassifyById(classifyId);
        if (classifyEntity != null) {
            titleBar.setTopTitle(classifyEntity.name);
        } else {
            setDefaultTitle();
        }
    }

    private void setDefaultTitle() {
        // Group-picking launches (person select or classify choose) get the select-group title;
        // every other launch gets the other string.
        if (fromPersonSelect || filterGroupChoose) {
            titleBar.setTopTitle(R.string.select_group_title);
        } else {

            titleBar.setTopTitle(R.string.ext_547);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: readIntentExtras fills selectedPersons and the flags the adapter and
        // bottom bar read, and initGroupList creates groupList, loadingFooter and headerAdapter
        // before loadGroups uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_list);
        readIntentExtras(getIntent());
        initTitleBar(this);
        initForwardHelper();

        // Covers a null launch intent, where readIntentExtras did nothing, so GroupAdapter never
        // receives a null selection.
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<>();
        }
        if (extras != null) {
            appid = getIntent().getStringExtra("appId");
            // When "personId" is present, picking a group first tries to add those people to it
            // (see handleGroupWithMembers).
            personIds = extras.getStringArray("personId");
        }
        forwardIntent = getIntent().getParcelableExtra("forward_intent");
        forwardMsg = getIntent().getBooleanExtra("forward_msg", false);
        filterGroupChoose = getIntent().getBooleanExtra("filter_group_choose", false);
        maxSelectCount = getIntent().getIntExtra("intent_maxselect_person_count", -1);
        // 关闭界面
        IntentFilter flt = new IntentFilter();
        flt.addAction("light_app_share");
        flt.addAction("please_finish_yourself");
        // Unregistered in onDestroy; dispatchGroupSelection sends the second action after opening
        // a chat.
        registerReceiver(finishReceiver, flt);

        initGroupList();

        SmartRefreshLayout refreshLayout = findViewById(R.id.refresh_layout);
        // Pulling down finishes at once without reloading; the pull is used for the header's
        // release action, which opens the classify filter popup.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                refreshlayout.finishRefresh(0, true);
            }
        });
        PullToShowMsgClassHeader pullHeader = findViewById(R.id.refresh_header);
        pullHeader.setRunOnReleased(new Runnable() {
            @Override
            public void run() {
                if (enableClassify && filterPopup != null) {
                    titleBar.rotateFilterArrowOpen();
                    filterPopup.showWithAnimation(titleBar);
                }
            }
        });
        loadGroups();
        updateTitleFromClassify();
        initBottomLayout();
        loadClassifyFilter();
    }

    private void initGroupList() {
        groupList = new ArrayList<>();
        // The adapter gets the shared selection and a flag that is true in forward multi mode or
        // classify choose mode.
        GroupAdapter adapter = new GroupAdapter(this, groupList, selectedPersons, forwardMultiMode || filterGroupChoose);
        recyclerView = findViewById(R.id.act_group_list_rv);

        View searchHeader = LayoutInflater.from(this).inflate(R.layout.common_search_static_header, null);
        TextView textSearch = (TextView) searchHeader.findViewById(R.id.txtSearchedit);
        textSearch.setHint(R.string.search_group_already_have);
        textSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch("");
            }
        });

        loadingFooter = new LoadingFooter(this);
        headerAdapter = new HeaderAndFooterWrapper<>(adapter);
        headerAdapter.addHeaderView(searchHeader);
        headerAdapter.addFooterView(loadingFooter.getView());
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position counts the header rows, so subtracting getHeadersCount gives the
                // groupList index: with the one search header added here, position 1 is index 0.
                Group group = groupList.get(position - headerAdapter.getHeadersCount());
                selectedGroup = group;
                // 只选一个
                if (fromSelectGroupsBridge && !forwardMultiMode) {
                    // The selection is replaced by a single PersonDetail marked isFake that
                    // carries the group id and name, and confirmSelection(true) returns it through
                    // ObjectHolder2 and the router callback.
                    selectedPersons.clear();
                    PersonDetail pd = new PersonDetail();
                    pd.id = group.groupId;
                    pd.name = group.groupName;
                    pd.isFake = true;

                    selectedPersons.add(pd);

                    ObjectHolder2.getInstance().clear();
                    ObjectHolder2.getInstance().setObject(selectedPersons);

                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    confirmSelection(true);
                    return;
                }
                // 跳转到常用联系人
                if (fromFindAppAdmin) {
                    openCollectionContacts(group);
                    return;

                }

                // Multi-select modes only toggle the group in the bottom bar; nothing else happens
                // until the user confirms.
                if (forwardMultiMode || filterGroupChoose) {
                    refreshSelection(GroupSelectAdapter.toPersonDetail(selectedGroup), false);
                    return;
                }

                // Forwarding a message goes through the join/dispatch path; any other forward lets
                // the user pick people from the group.
                if (getIntent().getBooleanExtra("is_from_forward", false)) {
                    if (forwardMsg) {
                        handleGroupWithMembers(group);
                    } else {
                        openCollectionContacts(group);
                    }
                } else {
                    // Example: with no appId, actionType 0 opens the member picker, while
                    // actionType 1 or 2 falls through to handleGroupWithMembers.
                    if (fromPersonSelect && getIntent().getStringExtra("appId") == null &&
                            (isFromForward || (actionType != 1 && actionType != 2))) {
                        openCollectionContacts(group);
                        return;

                    }
                    handleGroupWithMembers(group);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView = findViewById(R.id.act_group_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(headerAdapter);
        recyclerView.addItemDecoration(DividerDecorations.createHeaderFooterDivider(this, 1, 1));
        // A bridge launch that carries a keyword opens the search screen straight away with it.
        if (fromSelectGroupsBridge && !TextUtils.isEmpty(searchKeywordField)) {
            openSearch(searchKeywordField);
        }
    }

    private void openSearch(String keyword) {
        // Reuses the launch intent object, re-targeted to SearchCommonActivity, so the search
        // screen receives all original extras plus a group-only SearchParam; the selection goes
        // through ObjectHolder2 and results return under request code 2 or 4.
        Intent intent = getIntent();
        intent.setClass(this, SearchCommonActivity.class);
        SearchParam searchParam = new SearchParam();
        searchParam.setSearchContact(false);
        searchParam.setSearchGroup(true);
        searchParam.setGroupSelectMode(true);
        searchParam.setGroupFilterEnable(true);
        searchParam.setExtFriend(extFriend);
        searchParam.setMultiSelect(forwardMultiMode || filterGroupChoose);
        searchParam.setForwardIntent(forwardIntent);
        if (!TextUtils.isEmpty(keyword)) {
            searchParam.setKeyWord(keyword);
        }
        searchParam.setSearchType(0);
        searchParam.setForwardMsg(forwardMsg);
        searchParam.setFromForward(getIntent().getBooleanExtra("is_from_forward", false));
        searchParam.setShareMergeMsgGroupId(getIntent().getStringExtra("shareMergeMsgGroupId"));
        if (forwardMultiMode) {
            searchParam.setEnableClickJump(false);
        }
        if (getIntent() != null && getIntent().getBooleanExtra("is_from_forward", false) && forwardEnabled && forwardMsg) {
            searchParam.setForwardMergeMode(true);
        }
        intent.putExtra("search_param", searchParam);
        ObjectHolder2.getInstance().clear();
        ObjectHolder2.getInstance().setObject(selectedPersons);
        // 合并转发时用请求码 4，否则用 2
        startActivityForResult(intent,
                getIntent() != null && getIntent().getBooleanExtra("is_from_forward", false) && forwardEnabled && forwardMsg ? 4 : 2);
    }

    private void refreshSelection(PersonDetail personDetail, boolean checked) {
        // Adds or removes the entry in the bottom bar, which holds selectedPersons; the list is
        // redrawn only when toggleSelection returns true.
        if (bottomLayout.toggleSelection(personDetail)) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    private void initBottomLayout() {
        // The bottom bar exists only in forward multi mode or classify choose mode; removing a
        // chip from it redraws the list so the rows match the selection.
        bottomLayout = (BottomSelectedLayout) findViewById(R.id.act_group_list_bsl);
        if (forwardMultiMode || filterGroupChoose) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setSelectedList(selectedPersons);
            bottomLayout.getTvConfirm().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSelection(true);
                }
            });
            bottomLayout.setOnSelectedRemoveListener(new BottomSelectedLayout.OnSelectedRemoveListener() {
                @Override
                public void onRemoved(PersonDetail personDetail) {
                    headerAdapter.notifyDataSetChanged();
                }
            });
            if (forwardMultiMode) {
                int maxCount = maxSelectCount;
                // Example: no extra gives -1 and an extra of 1 gives 1, both become 9; 20 stays
                // 20.
                if (maxCount <= 1) maxCount = 9;//默认9
                bottomLayout.setMaxSelectedCount(maxCount);
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void loadGroups() {
        // Shows the loading footer, reads groups for the current extFriend and classifyId from the
        // cache on the DB executor, then on the UI thread swaps them into groupList and redraws; a
        // null or empty result leaves the list empty. Runs again whenever the classify filter
        // changes.
        loadingFooter.setState(LoadingFooter.State.Loading);
        IMExecutors.getDbExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<Group> groups = GroupCacheItem.loadGroupsHasLimit(extFriend, 500, classifyId, !forwardMsg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingFooter.setState(LoadingFooter.State.TheEnd);
                        groupList.clear();
                        if (CollectionUtils.isNotEmpty(groups)) {
                            groupList.addAll(groups);
                        }
                        headerAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void loadClassifyFilter() {
        // Fetches the classification list off the main thread and builds the popup from it;
        // choosing an entry stores its id, reloads and retitles after a 50 ms delay, and closing
        // the popup turns the title arrow back.
        ObservableOnSubscribe<List<GroupClassifyEntity>> observable = e -> {
            e.onNext(GroupClassifyManager.getClassifyList(false));
            e.onComplete();
        };
        Consumer resultConsumer = new Consumer() {

            public void acceptClassifies(List<GroupClassifyEntity> t) throws Exception {
                filterPopup = new GroupFilterPopupWindow(GroupSelectListActivity.this, 1, t, false, "0", new GroupFilterPopupWindow.FilterListener() {

                    @Override
                    public void onSelect(final GroupClassifyEntity classifyEntity) {
                        // Popup callbacks can arrive after the activity has started finishing;
                        // view updates are skipped then.
                        if (isFinishing()) {
                            return;
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                classifyId = classifyEntity.id;
                                loadGroups();
                                updateTitleFromClassify();
                            }
                        }, 50);
                    }

                    @Override
                    public void onDelete(GroupClassifyEntity classifyEntity) {

                    }

                    @Override
                    public void dismiss() {
                        if (isFinishing()) {
                            return;
                        }
                        titleBar.rotateFilterArrowClose();
                    }
                });
                filterPopup.setOutsideTouchable(false);
                filterPopup.setFocusable(false);
            }

            @Override
            public void accept(Object o) throws Exception {
                acceptClassifies((List<GroupClassifyEntity>) o);
            }
        };
        RxThreads.subscribeAsync(observable, resultConsumer);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter popup; only a second back leaves the screen with the
        // selection.
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
            return;
        }
        finishWithResult();
    }

    private void finishWithResult() {
        // Returns RESULT_OK and, except in classify choose mode, leaves the selection in
        // ObjectHolder2 for the caller; super.finish bypasses the confirmSelection override.
        Intent intent = new Intent();
        if (!filterGroupChoose) {
            ObjectHolder2.getInstance().setObject(selectedPersons);
        }
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    /**
     * 把成员加入到该群。
     */
    private void addParticipantsToGroup(Group group, String[] addMemberICodes) {
        // Appends each new member's cached details to the group and writes the participant list
        // back to the participant cache; without an appId it continues to dispatchGroupSelection,
        // while with one confirmJoinGroup opens the share choice instead.
        for (int i = 0; i < addMemberICodes.length; i++) {
            PersonDetail pdNew = Cache.getPersonDetail(addMemberICodes[i]);
            group.paticipant.add(pdNew);
        }
        ParticipantCacheItem.updateGroupParticipant(group.groupId, group.paticipant);

        if (StringUtils2.isEmpty(appid)) {
            dispatchGroupSelection(group);
        }
    }

    private void confirmJoinGroup(final Group group, final String[] members) {
        // Asks before sending the add request. On success it toasts, updates the cache and then
        // dispatches or opens the share choice; the external-group error code offers a second
        // dialog that adds through AccountCheck and then opens the share choice; any other failure
        // toasts and closes through closeWithAnimation.
        if (group == null)
            return;
        DialogUtils.showConfirmDialog(this,
                getString(R.string.tip),
                getString(R.string.ext_548),
                getString(R.string.cancel),
                null,
                getString(R.string.sure),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        GroupParticipantRequest addRequest = new GroupParticipantRequest();
                        addRequest.setGroupId(group.groupId);
                        for (int i = 0; i < members.length; i++)
                            addRequest.addPersonId(members[i]);
                        NetClient.sendRequest(GroupSelectListActivity.this, addRequest, new GroupParticipantResponse(), new NetCallback<NetResponse>() {
                            @Override
                            public void handleResult(NetResponse response) {
                                if (response.isSuccess()) {
                                    ResourceUtils.showToast(getString(R.string.ext_549));
                                    addParticipantsToGroup(group, members);
                                    if (!StringUtils2.isEmpty(appid)) {
                                        openShareChoice(group);
                                    }
                                } else if (ExceptionCodeMessage.isCreateExtGroup(response.getErrorCode())) {
                                    DialogUtils.showConfirmDialog(GroupSelectListActivity.this,
                                            getString(R.string.ext_550),
                                            getString(R.string.ext_551),
                                            getString(R.string.ext_552),
                                            null,
                                            getString(R.string.ext_553),
                                            new MyDialogBase.ButtonClickListener() {
                                                @Override
                                                public void onBtnClick(View view) {
                                                    AccountCheck.addMembersToGroup(group, members, new AccountCheck.GroupAddCallback() {
                                                        @Override
                                                        public void onError(String errorMsg) {
                                                            ToastUtils2.show(GroupSelectListActivity.this, errorMsg);
                                                        }

                                                        @Override
                                                        public void onSuccess(Group group) {
                                                            openShareChoice(group);
                                                        }
                                                    });
                                                }
                                            });
                                } else {
                                    ResourceUtils.showToast(getString(R.string.ext_554));
                                    closeWithAnimation();

                                }
                            }

                        });

                    }
                });
    }

    public void closeWithAnimation() {
        // Closes with a slide-out animation through super.finish, so confirmSelection does not run
        // and no result is set here.
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);
    }

    /**
     * 派发事件！
     */
    private void dispatchGroupSelection(Group group) {
        // Continues after a group is picked, by actionType: 1 forwards to this group through a
        // ForwardDialog built from the launch intent, or via shareToForward for local files; 2
        // builds send items from localFileObjects and does nothing when that list is empty and
        // files are not local; any other value forwards in merge mode or opens the chat.
        if (group != null) {
            XTMessageDataHelper.getParticipantCount(group.groupId);
        }
        Intent intent;
        WeakReference<ForwardDialog> forwardDialogRef;
        ForwardDialog forwardDialog = null;
        if (1 == actionType) {
            List<ForwardTarget> fs = new ArrayList<>();
            fs.add(group);
            if (!sendLocalFile) {
                forwardDialog = ForwardDialogFactory.create(this, fs, getIntent(), 5);
                forwardDialogRef = new WeakReference<>(forwardDialog);
                // Stored in the field so request code 5 results and getDialogRef can reach the
                // dialog; being weak, it does not keep a closed dialog alive.
                this.forwardDialogRef = forwardDialogRef;
            } else {
                //本地转发
                ForwardHelper.shareToForward(this, localFileObjects, group, sendToChat, 5, this);
            }
        } else if (2 == actionType) {
            String content = getString(R.string.ext_542);
            String name = group.groupName;
            if (!sendLocalFile) {
                if (localFileObjects != null && localFileObjects.size() > 0) {
                    List<SendMessageItem> msgItems = MessageItemFactory
                            .createSendItemsForGroup(
                                    localFileObjects, group.groupId);
                    intent = new Intent();
                    intent.putExtra("BundleShareManyMsgAlone", (Serializable) msgItems);
                    intent.putExtra("toChat", sendToChat);
                    List<ForwardTarget> fs = new ArrayList<>();
                    fs.add(group);
                    forwardDialog = ForwardDialogFactory.create(this, fs, intent, 5);
                    forwardDialogRef = new WeakReference<>(forwardDialog);
                    this.forwardDialogRef = forwardDialogRef;
                }
            } else {
                //本地转发
                ForwardHelper.shareToForward(this, localFileObjects, group, sendToChat, 5, this);
            }
        } else {
            // Merge-forward mode needs is_from_forward, forwardMsg and forwardEnabled from
            // setEditable; the presenter then does the sending and this method returns without
            // closing the screen.
            if (getIntent() != null && getIntent().getBooleanExtra("is_from_forward", false) && forwardEnabled && forwardMsg) {
                if (forwardHelper != null) {
                    forwardHelper.forwardToGroup(group, 5);
                }
                return;
            }
            intent = new Intent();
            intent.setClass(this, ChatActivity.class);
            // CLEAR_TOP brings back an existing ChatActivity in the task by closing the screens
            // above it; a one-person group also passes that person's id as userId.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("groupId", group.groupId);
            intent.putExtra("header", group);
            intent.putExtra("title", group.groupName);
            intent.putExtra("tag", tag);
            if (group.paticipant.size() == 1) {
                intent.putExtra("userId", group.paticipant.get(0).id);
            }
            startActivity(intent);
            finish();
            // finish() runs confirmSelection(false) here; the broadcast then asks every screen
            // registered for this action to close as well.
            MelvenixApplication.getContext().sendBroadcast(new Intent("please_finish_yourself"));
        }

    }


    private void handleGroupWithMembers(Group group) {
        // The set drops repeated ids; example: personIds {me, A, B} with A already a member gives
        // {B} and the join dialog asks to add B, while {me, A} gives an empty set, so only a toast
        // shows. Without personIds, an appId opens the share choice and otherwise
        // dispatchGroupSelection runs.
        Set<String> addMembers = new HashSet<String>();
        if (personIds != null && personIds.length > 0) {
            for (int i = 0; i < personIds.length; i++) {
                if (!Me.get().id.equals(personIds[i])) {
                    boolean isFound = false;
                    if (group != null && group.paticipant != null) {
                        for (PersonDetail pd : group.paticipant) {
                            if (personIds[i]
                                    .equals(pd.id)) {
                                isFound = true;
                                break;
                            }
                        }
                    }
                    if (!isFound) {
                        addMembers.add(personIds[i]);
                    }
                }
            }
            if (addMembers.size() == 0 && personIds.length > 0) {
                ResourceUtils.showToast(getString(R.string.ext_541));
                return;
            }
            if (addMembers.size() > 0) {
                confirmJoinGroup(group, addMembers.toArray(new String[addMembers.size()]));
            }
        } else {
            if (!StringUtils2.isEmpty(appid)) {
                openShareChoice(group);
            } else {
                dispatchGroupSelection(group);
            }
        }
    }


    private void openShareChoice(Group group) {
        // Reuses the launch intent to open DialogShareChoiceActivity for this group with request
        // code 1; an OK result from it finishes this screen.
        Intent intent = getIntent();
        intent.putExtra("groupId", group.groupId);
        if (group.paticipant.size() == 1) {
            intent.putExtra("userId", group.paticipant.get(0).id);
        }
        intent.setClass(this, DialogShareChoiceActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out); // 界面渐显
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; group is the "group_selected_choosed" extra, or null
        // when absent.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        Group group = data != null && data.hasExtra("group_selected_choosed") ? (Group) data.getSerializableExtra("group_selected_choosed") : null;
        switch (requestCode) {
            case 1:
                finish();
                break;
            case 2:
                // Search results: a forward pick is handled like a click, multi-select or
                // "selectGroups" results replace the bottom bar selection from ObjectHolder2, and
                // otherwise one picked group follows the click-handler rules.
                boolean selectGroups = false;
                if (data != null) {
                    if (data.getBooleanExtra("is_from_forward", false)) {
                        selectedGroup = group;
                        // Stored on the launch intent because openSearch reads
                        // shareMergeMsgGroupId from there on the next search.
                        getIntent().putExtra("shareMergeMsgGroupId", data.getStringExtra("shareMergeMsgGroupId"));
                        if (data.getBooleanExtra("forward_msg", false)) {
                            handleGroupWithMembers(selectedGroup);
                        } else {
                            openCollectionContacts(selectedGroup);
                        }
                        return;
                    }
                    selectGroups = data.getBooleanExtra("selectGroups", false);
                }
                if (forwardMultiMode || filterGroupChoose || selectGroups) {
                    List<PersonDetail> chosenList = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
                    if (bottomLayout.replaceSelectedList(chosenList)) {
                        headerAdapter.notifyDataSetChanged();
                    }
                    // Emptying the slot keeps this list from being read again by a later result.
                    ObjectHolder2.getInstance().setObject(null);
                    //新 选群和人的混合 走这里
                    if (selectGroups) {
                        return;
                    }
                    // The search screen can ask to send at once, which confirms as the bottom
                    // button would.
                    if (data != null && data.getBooleanExtra("forward_multi_send", false)) {
                        confirmSelection(true);
                    }
                    return;
                }

                if (null != group) {
                    selectedGroup = group;
                    if (fromSelectGroupsBridge) {
                        PersonDetail pd = new PersonDetail();
                        pd.id = selectedGroup.groupId;
                        pd.name = selectedGroup.groupName;
                        selectedPersons.add(pd);
                        confirmSelection(true);
                        return;
                    }
                    // Unlike the click handler, only actionType 2 skips the member picker here.
                    if (fromPersonSelect && getIntent().getStringExtra("appId") == null &&
                            (actionType != 2)) {
                        openCollectionContacts(selectedGroup);
                    } else {
                        handleGroupWithMembers(selectedGroup);
                    }
                }
                break;
            case 291:
                // With "intent_is_confirm_to_end" the picker's data is passed up and this screen
                // closes; otherwise the picker's selection replaces selectedPersons in place,
                // keeping the list shared with the adapter.
                if (data != null) {
                    boolean confirm2end = data.getBooleanExtra("intent_is_confirm_to_end", false);
                    if (confirm2end) {
                        setResult(RESULT_OK, data);
                        super.finish();
                    } else {
                        List<PersonDetail> tempSelect = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
                        if (tempSelect != null && selectedPersons != null) {
                            selectedPersons.clear();
                            selectedPersons.addAll(tempSelect);
                        }
                        ObjectHolder2.getInstance().setObject(null);
                    }
                }
                break;
            case 4:
                // A merge-forward search result is forwarded to the chosen group by the presenter.
                if (group != null) {
                    forwardHelper.forwardToGroup(group, 5);
                }
                break;
            case 5:
                // The live forward dialog gets the result data first, then the presenter.
                if (data != null) {
                    if (forwardDialogRef != null && forwardDialogRef.get() != null && forwardDialogRef.get().isShowing()) {
                        forwardDialogRef.get().handleResult(data);
                    }
                    if (forwardHelper != null) {
                        forwardHelper.forwardNewIntent(data);
                    }
                }
                break;
        }
    }


    @Override
    public WeakReference<ForwardDialog> getDialogRef() {
        return forwardDialogRef;
    }

    @Override
    public void onDialogReady(WeakReference<ForwardDialog> forwardDialogRef) {
        this.forwardDialogRef = forwardDialogRef;
    }

    /**
     * Every finish() call, including those from the receiver and the share-choice result, goes
     * through confirmSelection(false), which sets the mode's result and always ends in
     * super.finish.
     */
    @Override
    public void finish() {
        confirmSelection(false);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        super.onDestroy();
        unregisterReceiver(finishReceiver);

    }

    private Group selectedGroup;
    private String[] personIds = null;

    /**
     * Both actions just call finish(); the isFinishing check keeps a later broadcast from running
     * the close path again.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("light_app_share")) {
                if (!isFinishing()) {
                    finish();
                }

            } else if ("please_finish_yourself".equals(intent.getAction())) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };

    /**
     * Set by the presenter through setEditable; merge-forward search and dispatch require it.
     */
    private boolean forwardEnabled;

    @Override
    public void setEditable(boolean editable) {
        forwardEnabled = editable;
    }


    public void confirmSelection(boolean isConfirm) {
        // Sets the result for the launch mode and closes: a confirmed bridge pick returns the
        // selection and then delivers the router result for "callback_id"; forward multi mode
        // leaves the selection in ObjectHolder2 and on confirm also opens the multi-forward
        // picker; person select returns through finishWithResult; app-admin mode also leaves the
        // selection in ObjectHolder2.
        if (fromSelectGroupsBridge && isConfirm) {
            Intent intent = new Intent();
            ObjectHolder2.getInstance().setObject(selectedPersons);
            setResult(Activity.RESULT_OK, intent);
            super.finish();

            Router.deliverUrlResult(getIntent().getStringExtra("callback_id"), null);
            return;
        }

        //转发多选的情况 直接打开底部后选择
        if (forwardMultiMode) {
            Intent intent = new Intent();
            ObjectHolder2.getInstance().setObject(selectedPersons);
            if (isConfirm) {
                intent.putExtra("forward_multi_send", true);
                ActivityIntentTools.openMultiForwardSelect(this, forwardIntent);
            }
            setResult(Activity.RESULT_OK, intent);
        } else if (filterGroupChoose && isConfirm) {
            // The loading dialog stays up until setClassifyForPersons calls back; on success the
            // screen closes, on failure it stays open and shows the error.
            final V9LoadingDialog dialog = DialogUtils.createLoadingDialog(this, getString(R.string.setting_wait));
            dialog.show();
            // 修改联系人的群分组
            GroupFilterEmptyView.setClassifyForPersons(selectedPersons, new GroupFilterEmptyView.ResultCallback() {
                @Override
                public void onResult(boolean success, String errorMsg) {
                    if (isFinishing()) {
                        return;
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (success) {
                        ObjectHolder2.getInstance().clear();
                        closeWithAnimation();
                    } else {
                        ToastUtils2.show(MelvenixApplication.getContext(), errorMsg);
                    }
                }
            });
            return;
        } else if (fromPersonSelect) {
            finishWithResult();
            return;
        } else if (fromFindAppAdmin) {
            ObjectHolder2.getInstance().setObject(selectedPersons);
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

}
