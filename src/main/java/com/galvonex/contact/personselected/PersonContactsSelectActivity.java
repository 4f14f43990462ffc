/*
 * Shows a contact picker where the user builds a selection of people from a scrollable colleague
 * list, an inline keyword search and header shortcuts (organization, groups, file helper, role
 * tags and others). onCreate reads the launch extras, inflates the list header, builds the
 * adapters and search loader, creates the PersonSelectController and wires the listeners. From
 * then on the controller drives the screen through the PersonSelectView callbacks such as
 * showPersons, setSelectedPersons and setContactUIInfo. Taps, search hits and confirm clicks go
 * back to the controller. The selectedPersons, selectedIds and personList lists are shared by
 * reference with the adapters, so they are only ever refilled in place.
 */
package com.galvonex.contact.personselected;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.adapter.XTColleagueCommonAdapter;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.ui.view.InviteSearchPanel;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.dornemex.eas.eclite.commons.adapter.SearchContactAdapter;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.emp.prefs.CurrentUser;
import com.dornemex.emp.prefs.EmpAccount;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.contact.navorg.selectedOrgs.SelectedPersonsNotifier;
import com.galvonex.contact.personselected.bottom.PersonSelectBottomBar;
import com.galvonex.contact.personselected.contract.PersonSelectController;
import com.galvonex.contact.personselected.contract.PersonSelectView;
import com.galvonex.ecosystem.data.EcoEntryController;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.search.SearchListLoader;
import com.galvonex.search.SearchParam;
import com.galvonex.search.base.SearchContract;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.file.FileItem;
import com.galvonex.search.forwardingselect.SearchCommonActivity;
import com.galvonex.search.util.InputDammingWatcher;
import com.galvonex.ui.activity.f2fCreateGroup.F2FCreateGroupActivity;
import com.galvonex.ui.presenter.GroupMemberPresenter;
import com.galvonex.ui.view2.GroupMemberView;
import com.galvonex.utils.GuideTipUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.web.ui.WebLauncher;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class PersonContactsSelectActivity extends SwipeBackActivity implements
        View.OnClickListener, PersonSelectView, SearchContract.SearchView, InputDammingWatcher.InputListener, GroupMemberView {

    /**
     * Inflated header added to personListView as a non-selectable header row; it holds the search
     * entry, the shortcut rows and the empty-list views.
     */
    private LinearLayout headerView;
    private LinearLayout headerRoot;
    /**
     * Main colleague list with fast-scroll index; its item positions include the header rows, so
     * item clicks subtract getHeaderViewsCount before indexing personList.
     */
    private IndexableListView personListView;

    private LinearLayout searchHeader;

    private LinearLayout orgLayout;
    private LinearLayout groupLayout;
    private View outsideFriendsView;
    private View companyRoleTags;
    private LinearLayout outsideFriendsDivider;
    private View companyRoleDivider;
    private LinearLayout linkSpaceLine;

    private LinearLayout fileHelperLayout;
    private LinearLayout unallotTitle;
    private LinearLayout linkSpaceRoot;
    private TextView personTips;

    /**
     * The search hint text view inside the header, distinct from searchInput, which is the
     * editable field in the search bar.
     */
    private TextView searchEdit;

    private LinearLayout noPersonHeader;
    private Button noPersonAdd;

    private RelativeLayout bottomLayout;
    private TextView bottomButton;
    private InviteSearchPanel searchPanel;
    private HorizontalListView selectedPersonsList;
    /**
     * Container for the invite shortcuts; shown when the picker was opened to create a group chat,
     * when uiInfo asks for it, or in personal space.
     */
    View mobileContactSelector;
    RelativeLayout wechatInvite;
    RelativeLayout mobileContacts;
    RelativeLayout f2GroupLayout;
    RelativeLayout spaceGroupLayout;

    /**
     * Backing list of colleagueAdapter; showPersons clears and refills this same instance, so
     * replacing the reference would leave the adapter on a stale list.
     */
    private List<PersonDetail> personList;

    private Context mContext;
    private XTColleagueCommonAdapter colleagueAdapter;
    private SearchContactAdapter searchAdapter;

    private PersonSelectController selectController;
    /**
     * Ids of the current selection, shared with searchAdapter so search rows can show their
     * checked state; setSelectedPersons refills it in place.
     */
    private List<String> selectedIds = new ArrayList<String>();
    /**
     * Current selection, shared with colleagueAdapter and selectedPersonAdapter; every change
     * arrives from the controller through setSelectedPersons.
     */
    private List<PersonDetail> selectedPersons = new ArrayList<PersonDetail>();

    private SelectedPersonAdapter selectedPersonAdapter;

    /**
     * Search options reused for every inline search; onSearchTypeMore narrows the category flags,
     * and searchByKeyword, clearSearchInput and setEcoController set them back.
     */
    private SearchParam searchParam;
    private SearchListLoader searchListLoader;

    private TextView searchCancelBtn;
    private EditText searchInput;
    private ListView searchResultList;

    private LinearLayout searchBar;
    private FrameLayout personListFrame;

    /**
     * Created by onSearchText only when none is open and dismissed by refreshList, so at most one
     * loading dialog exists at a time.
     */
    private V9LoadingDialog loadingDialog;

    private Uri mUri;
    /**
     * Account singleton whose getCust3gNo value prefixes the stored keyboard preference, so each
     * account keeps its own setting.
     */
    private static EmpAccount empAccount = EmpAccount.getInstance();

    private Intent intent;
    /**
     * Group reported by the controller through showGroup; the finish receiver and the WeChat
     * invite shortcut branch on whether it is set.
     */
    private Group selectedGroup;

    /**
     * Group handed over through ObjectHolder2 by the launching screen; null when the holder held
     * no Group at launch.
     */
    private Group currentGroup = null;

    /**
     * Whether the user wants the keyboard while searching; written to the "sreach_select_keyboard"
     * preference on finish, cancel and back, and read again in startSearch.
     */
    private boolean keyboardVisible = true;
    /**
     * Set once by showListDelayed and never cleared in this class, so the delayed reveal of the
     * result list happens only for the first non-empty result batch.
     */
    private boolean listRevealed;

    private boolean keyboardRestore = true;

    // 当前是否处于搜索模式： 1:不是；2；是；
    private int mIndex = 1;
    private ImageView searchClearIcon;
    /**
     * Passed to the controller's constructor; initAdapters overwrites it with the account's
     * contact style before initController runs, so the controller never sees this default.
     */
    private String selectMode = "A";

    private boolean extFriendMode = false;
    boolean setAdminMode = false;
    private String shareGroupId = "";
    private boolean fromChatting = false;
    private boolean shareToOther = false;
    private boolean isFromAssignLeader = false;
    ArrayList<String> leaderIds;
    private Bundle extras;
    private String fromType;

    /**
     * Confirm button label; uiInfo can replace it, and updateBottomButton appends the selection
     * count to it.
     */
    private String bottomBtnText = ResourceUtils.getString2(R.string.personcontactselect_default_btnText);
    private PersonContactUIInfo uiInfo = null;
    private Intent launchIntent;
    private boolean showGroupEnabled = false;
    private boolean fromCreateGroupChat = false;
    private boolean fromGroupAddPersons = false;

    private boolean multiSelect = false;

    private boolean newMsgFragmentSelect = false;

    /**
     * Set before each programmatic change of searchInput so the next settled-input callback is
     * swallowed; without it, clearing the field in code would reach onInputSettled as an empty
     * keyword and call cancelSearch.
     */
    private boolean ignoreNextInput = false;

    private boolean showNavOrgRole = false;

    private boolean showHeaderCompanyRole = false;

    private boolean hideOrgSection = false;

    /**
     * Selection range sent by a web caller; when non-empty, typed keywords filter the controller's
     * own list through filterPersons instead of running a global search.
     */
    private String selectRange = null;
    private String keyword;
    /**
     * Both limits default to -1 when the caller supplies none; minSelect comes from the launch
     * extras and maxSelect from uiInfo.
     */
    private int minSelect = -1;
    private int maxSelect = -1;
    private boolean fromJsMeeting = false;

    /**
     * Alternative bottom bar; initBottomBar only attaches its view when the team uses the new
     * selected style, but its state is updated on every selection change either way.
     */
    PersonSelectBottomBar bottomBar = new PersonSelectBottomBar();

    /**
     * Queue for the delayed runnables in showListDelayed, cancelSearch and scrollSelectedToEnd; it
     * defines no message codes of its own.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                default:
                    break;
            }
        }
    };


    /**
     * Hides the keyboard when the user touches the result list and remembers the current keyboard
     * choice; returning false leaves the touch to the list so scrolling and item clicks still
     * work.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideKeyboard();
            keyboardRestore = keyboardVisible;
            return false;
        }
    };
    private EcoEntryController ecoController = new EcoEntryController();

    /**
     * Closes the picker on the four actions registered in registerFinishReceiver and ignores any
     * other action.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Both share actions fall through to finish() unless the activity is already
            // finishing.
            if (!intent.getAction().equals("light_app_share") && !intent.getAction().equals("light_app_share_cancel")) {
                // This action ends the screen through finishActivity, which calls the base finish
                // directly and so skips this class's finish override, its keyboard preference
                // write and its exit animation.
                if ("please_finish_yourself".equals(intent.getAction())) {
                    if (!PersonContactsSelectActivity.this.isFinishing()) {
                        finishActivity();
                    }
                    return;
                } else if ("com.galvonex.share.invitejoingroup".equals(intent.getAction())) {
                    if (intent == null) {
                        return;
                    }
                    // For a group invite, the picker closes only when the invite succeeded and no
                    // group was selected; an existing group or a failure keeps it open.
                    boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                    // 非创建群，创建成功 直接结束
                    if (selectedGroup != null || !isSuccess) {
                        return;
                    }
                } else {
                    return;
                }
            } else if (PersonContactsSelectActivity.this.isFinishing()) {
                return;
            }
            finish();
        }
    };
    /**
     * Confirm button handler; it records a forwarding event when sharing to others, then hands the
     * whole selection to the controller.
     */
    View.OnClickListener bottomClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (shareToOther && mContext != null) {
                AnalyticsUtils.traceEvent("forward_group");
            }
            selectController.confirmSelect();
        }
    };
    /**
     * Receives picks and "more" requests from the search result rows.
     */
    private SearchContactAdapter.PersonSelectListener personSelectListener = new SearchContactAdapter.PersonSelectListener() {
        @Override
        public void onPersonSelected(String id, PersonDetail person, int type, boolean isFromDelete, int position) {
            // A person without wbUserId inherits userId, so a search hit whose wbUserId is empty
            // still carries an id before it is toggled.
            if (person != null && TextUtils.isEmpty(person.wbUserId) && !TextUtils.isEmpty(person.userId)) {
                person.wbUserId = person.userId;
            }
            selectController.togglePerson(id, person, type, isFromDelete, position);
            // After a pick the field is cleared in code; the flag stops that clear from settling
            // as an empty keyword and leaving search mode.
            ignoreNextInput = true;
            searchInput.setText("");
        }

        @Override
        public void onSearchTypeMore(int type) {
            if (!AppConfig2.isNetworkAvailable()) {
                ToastUtils2.showToast(PersonContactsSelectActivity.this,
                        R.string.search_toast_tips_net_available);
                return;
            }
            // Example: SEARCHTYPE_EXT_PERSON leaves only external persons on, and
            // SEARCHTYPE_COOPERATION_PERSON leaves only groups on; an unmatched type keeps the
            // current flags.
            switch (type) {
                case SearchInfo.SEARCHTYPE_CONTACT:
                    searchParam.setSearchPerson(true);
                    searchParam.setSearchExtPerson(false);
                    searchParam.setSearchGroup(false);
                    break;
                case SearchInfo.SEARCHTYPE_COOPERATION_PERSON:
                    searchParam.setSearchPerson(false);
                    searchParam.setSearchExtPerson(false);
                    searchParam.setSearchGroup(true);
                    break;
                case SearchInfo.SEARCHTYPE_EXT_PERSON:
                    searchParam.setSearchPerson(false);
                    searchParam.setSearchExtPerson(true);
                    searchParam.setSearchGroup(false);
                    break;
            }

            searchListLoader.setCondition(searchParam);
            FileItem item = new FileItem(searchParam.getKeyWord());
            searchListLoader.showFileResult(item);
        }
    };

    /**
     * Reads the layout options the caller serialized into the intent and applies them; a missing
     * extra still reaches applyUiInfo as null, which runs only its personal-space and
     * outside-friends rules.
     */
    private void readUiInfo(Intent intent) {
        if (intent == null) {
            return;
        }
        this.uiInfo = (PersonContactUIInfo) intent.getSerializableExtra("intent_personcontact_select_personcontactuiinfo");
        applyUiInfo(uiInfo);
    }

    /**
     * Copies launch extras into fields before any view is built; initViews and initAdapters depend
     * on the flags read here.
     */
    private void readIntentExtras() {
        this.intent = getIntent();
        if (intent == null) {
            return;
        }
        mUri = intent.getData();
        extFriendMode = intent
                .getBooleanExtra("intent_extra_extfriend", false);
        shareGroupId = intent.getStringExtra("intent_extra_groupid");// 如果是分享意图过来的掉用这个方法
        fromChatting = intent.getBooleanExtra(
                "intent_extra_from_chatting", false);

        isFromAssignLeader = this.intent.getBooleanExtra("intent_is_from_assign_leader", false);
        leaderIds = (ArrayList<String>) this.intent.getSerializableExtra("intent_leaderid_list");
        shareToOther = this.intent.getBooleanExtra("share_to_other", false);
        fromCreateGroupChat = intent.getBooleanExtra("is_from_create_groupchat", false);
        fromGroupAddPersons = intent.getBooleanExtra("is_from_group_add_persons", false);
        showNavOrgRole = intent.getBooleanExtra("is_show_navorgactivity_role", false);
        showHeaderCompanyRole = intent.getBooleanExtra("is_show_header_companyrole", false);
        // The launching screen can hand a Group over through the shared holder; it is cleared
        // after reading so a later reader does not take the same group.
        if (ObjectHolder2.getInstance().getObject() instanceof Group) {
            currentGroup = (Group) ObjectHolder2.getInstance().getObject();
            ObjectHolder2.getInstance().clear();
        }

        newMsgFragmentSelect = this.intent.getBooleanExtra("is_new_msg_fragment_to_select", false);
        launchIntent = intent;
        extras = launchIntent.getExtras();
        // Bundle-only values are read only when extras exist; without them fromType and
        // selectRange stay null and minSelect stays -1.
        if (extras != null) {
            fromType = extras.getString("intent_is_from_type_key");
            selectRange = extras.getString("js_selectpersons_range");
            minSelect = extras.getInt("intent_min_select_selectperson", -1);
        }
        fromJsMeeting = intent.getBooleanExtra("INTENT_IS_FORM_JS_AND_MEETING", false);
    }

    /**
     * Builds the controller with the contact style set by initAdapters and the admin flag from
     * onCreate, then lets it load; its callbacks land on the PersonSelectView methods of this
     * class.
     */
    private void initController() {
        selectController = new PersonSelectController(this, selectMode);
        selectController.setView(this);
        selectController.setSetAdminsMode(setAdminMode);
        selectController.setIntent(getIntent());
        selectController.initAll();
    }

    /**
     * Finds the views and decides which header rows are visible from the launch flags; it ends by
     * applying uiInfo and building the bottom bar, both of which need the views found here.
     */
    private void initViews() {

        bottomButton = (TextView) findViewById(R.id.confirm_btn);
        bottomButton.setText(bottomBtnText);
        personListFrame = (FrameLayout) findViewById(R.id.person_list_frame);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchBar.setVisibility(View.GONE);
        searchCancelBtn = (TextView) findViewById(R.id.searchBtn);
        searchCancelBtn.setText(R.string.btn_cancel);

        searchClearIcon = (ImageView) findViewById(R.id.search_header_clear);

        personListView = (IndexableListView) findViewById(R.id.person_list_view);
        personListView.setFastScrollEnabled(true);

        // 初始化头部
        headerView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.person_contacts_select_header_xt, null);
        headerRoot = (LinearLayout) headerView
                .findViewById(R.id.personselect_header_root);
        searchHeader = (LinearLayout) headerView
                .findViewById(R.id.search_header);
        orgLayout = (LinearLayout) headerView
                .findViewById(R.id.message_lxr_organization_layout);// 组织结构
        groupLayout = (LinearLayout) headerView
                .findViewById(R.id.message_lxr_huihua_layout);// 普通群组
        outsideFriendsView = headerView.findViewById(R.id.ll_outside_friends);//外部名片夹
        companyRoleTags = headerView.findViewById(R.id.ll_to_companyRoleTags);
        outsideFriendsDivider = (LinearLayout) headerView.findViewById(R.id.item_outsidefriend_divider);

        // The external friends row follows extFriendMode at first, but applyUiInfo, which runs at
        // the end of this method, hides it again.
        outsideFriendsView.setVisibility(this.extFriendMode ? View.VISIBLE : View.GONE);
        outsideFriendsDivider.setVisibility(this.extFriendMode ? View.VISIBLE : View.GONE);

        fileHelperLayout = (LinearLayout) headerView.findViewById(R.id.message_lxr_filehelper_layout);

        unallotTitle = (LinearLayout) headerView.findViewById(R.id.ll_unallot_persons_title);
        personTips = (TextView) headerView.findViewById(R.id.tv_person_tips);
        companyRoleDivider = headerView.findViewById(R.id.item_companyRoleTags_divider);

        personListView.addHeaderView(headerView, null, false);

        searchEdit = (TextView) headerView.findViewById(R.id.txtSearchedit);

        noPersonHeader = (LinearLayout) headerView.findViewById(R.id.no_person_list_header);
        noPersonAdd = (Button) headerView.findViewById(R.id.no_person_add);


        linkSpaceRoot = (LinearLayout) headerView.findViewById(R.id.ll_linkspace_root);
        linkSpaceLine = (LinearLayout) headerView.findViewById(R.id.linkspace_line_layout);
        searchResultList = (ListView) findViewById(R.id.person_select_list_view);
        bottomLayout = (RelativeLayout) findViewById(R.id.person_select_bottom_layout);
        searchInput = (EditText) findViewById(R.id.txtSearchedit);

        searchPanel = new InviteSearchPanel(this, null, searchInput,
                InviteSearchPanel.GROUP_SEARCH_CREATE, false);


        mobileContactSelector = headerView.findViewById(R.id.ly_mobilecontact_selector);

        wechatInvite = (RelativeLayout) headerView.findViewById(R.id.ll_wechat_invite);
        mobileContacts = (RelativeLayout) headerView.findViewById(R.id.ll_mobile_contacts);
        f2GroupLayout = (RelativeLayout) headerView.findViewById(R.id.rl_f2_group);
        spaceGroupLayout = (RelativeLayout) headerView.findViewById(R.id.rl_space_group);

        if (fromCreateGroupChat) {
            mobileContactSelector.setVisibility(View.VISIBLE);
        } else {
            mobileContactSelector.setVisibility(View.GONE);
        }

        if (!StringUtils2.isEmpty(fromType) && "is_from_select_major".equals(fromType)) {
            mTitleBar.setTopTitle(R.string.contact_select_major_manager);// 选择专员
        }

        // Adding members without a known group, or to a one-to-one chat, hides the WeChat invite;
        // so does a multi-person internal group that the user does not manage.
        if ((fromGroupAddPersons && currentGroup == null)
                || (currentGroup != null && currentGroup.groupType == Group.SINGLE_GROUP)) {
            wechatInvite.setVisibility(View.GONE);
        } else {
            if (currentGroup != null
                    && !currentGroup.isExtGroup()
                    && currentGroup.groupType == Group.MULTI_GROUP
                    && !currentGroup.isGroupManagerIsMe()) {
                wechatInvite.setVisibility(View.GONE);
            }
        }

        // The selector header row is always shown for the meeting caller; otherwise adding members
        // hides it unless the user manages the group or it is external, and a link-space group
        // hides it again.
        if (fromJsMeeting) {
            findViewById(R.id.ll_selector_header_root).setVisibility(View.VISIBLE);
        } else {

            if (fromGroupAddPersons) {
                findViewById(R.id.ll_selector_header_root).setVisibility(View.GONE);
            }

            if (fromGroupAddPersons && currentGroup != null) {
                if (currentGroup.isGroupManagerIsMe() || currentGroup.isExtGroup()) {
                    findViewById(R.id.ll_selector_header_root).setVisibility(View.VISIBLE);
                    f2GroupLayout.setVisibility(View.GONE);
                    spaceGroupLayout.setVisibility(View.GONE);
                }
                if (currentGroup.isLinkSpaceGroup()) {
                    findViewById(R.id.ll_selector_header_root).setVisibility(View.GONE);
                }
            }
            if (getIntent().getBooleanExtra("is_from_message_tab", false))
                findViewById(R.id.ll_selector_header_root).setVisibility(View.VISIBLE);
        }

        //判断是否显示公司角色的标签
        if (showHeaderCompanyRole) {
            // The role tags row is only switched on here; applyUiInfo, which runs a few lines
            // later, sets its final visibility from uiInfo when uiInfo is present.
            companyRoleTags.setVisibility(View.VISIBLE);
            companyRoleDivider.setVisibility(View.VISIBLE);
        }
        // These three shortcut rows end hidden whatever the branches above chose.
        f2GroupLayout.setVisibility(View.GONE);
        wechatInvite.setVisibility(View.GONE);
        mobileContacts.setVisibility(View.GONE);
        readUiInfo(intent);

        initBottomBar();
    }

    /**
     * Must run after initAdapters, because selectedPersonsList is first assigned there and is used
     * here.
     */
    private void bindListeners() {
        searchHeader.setOnClickListener(this);
        searchClearIcon.setOnClickListener(this);
        searchCancelBtn.setOnClickListener(this);
        orgLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        outsideFriendsView.setOnClickListener(this);
        companyRoleTags.setOnClickListener(this);
        fileHelperLayout.setOnClickListener(this);
        wechatInvite.setOnClickListener(this);
        mobileContacts.setOnClickListener(this);
        f2GroupLayout.setOnClickListener(this);
        spaceGroupLayout.setOnClickListener(this);
        linkSpaceRoot.setOnClickListener(this);
        searchResultList.setOnTouchListener(listTouchListener);
        personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are not person rows; for the rest, position minus the header count
                // indexes personList, e.g. one header and position 3 give personList index 2.
                if (view == headerView) return;
                int headercount = personListView.getHeaderViewsCount();
                PersonDetail p = personList.get(position - headercount);
                if (p == null) return;
                // Persons not flagged for the bottom selection strip cannot be toggled from the
                // list.
                if (!p.isShowInSelectViewBottm) {
                    return;
                }
                selectController.togglePerson(p.id, p, 1, false, position);
            }
        });
        // Tapping a chip in the horizontal selected strip removes that person; mIndex tells the
        // controller whether the tap came from the list (1) or from search (2).
        selectedPersonsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < selectedPersons.size()) {
                    PersonDetail p = selectedPersons.get(position);
                    if (p != null && selectController != null) {
                        selectController.togglePerson(p.id, null, mIndex, false, 0);
                    }
                }
            }
        });
        // setupSearchInput, called next, sets another click listener on noPersonAdd; a view keeps
        // only one click listener, so that later one wins.
        noPersonAdd.setOnClickListener(this);
        setupSearchInput();
    }

    /**
     * Sets header row visibility from uiInfo and may be called twice: first from the intent in
     * initViews, then by the controller through setContactUIInfo.
     */
    private void applyUiInfo(PersonContactUIInfo uiInfo) {
        if (uiInfo != null) {
            if (uiInfo.isShowOrganizationView()) {
                orgLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.line_layout).setVisibility(View.VISIBLE);
                // The guide tip is posted to the decor view so it is shown after the current
                // layout pass, when the title bar it points at has been measured.
                getWindow().getDecorView().post(new Runnable() {
                    public void run() {
                        // 显示通讯录提示框
                        GuideTipUtils.showTip(mContext, R.layout.tip_right_long_layout,
                                R.id.tip_right_long_Dialog, mTitleBar);
                    }
                });
            } else {
                orgLayout.setVisibility(View.GONE);
                findViewById(R.id.line_layout).setVisibility(View.GONE);
            }

            if (uiInfo.isShowExtraFriendView()) {
                outsideFriendsView.setVisibility(View.VISIBLE);
                outsideFriendsDivider.setVisibility(View.VISIBLE);
            } else {
                outsideFriendsView.setVisibility(View.GONE);
                outsideFriendsDivider.setVisibility(View.GONE);
            }

            if (uiInfo.isShowFileHelperView()) {
                fileHelperLayout.setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.item_public_divider).setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.show_filehelper_line).setVisibility(View.VISIBLE);
            } else {
                fileHelperLayout.setVisibility(View.GONE);
                headerView.findViewById(R.id.item_public_divider).setVisibility(View.GONE);
                headerView.findViewById(R.id.show_filehelper_line).setVisibility(View.GONE);
            }

            if (uiInfo.isShowGroupView()) {
                groupLayout.setVisibility(View.VISIBLE);
            } else {
                groupLayout.setVisibility(View.GONE);
            }

            if (uiInfo.isShowHeaderCompanyRoleTags()) {
                companyRoleDivider.setVisibility(View.VISIBLE);
                companyRoleTags.setVisibility(View.VISIBLE);
            } else {
                companyRoleDivider.setVisibility(View.GONE);
                companyRoleTags.setVisibility(View.GONE);
            }
            // Stored for openOrgStructure, which passes it to the organization screen when the
            // user taps the organization row.
            if (uiInfo.isShowNavOrgActivityRoleTags()) {
                showNavOrgRole = true;
            } else {
                showNavOrgRole = false;
            }
            if (uiInfo.isShowMobileContactSelector()) {
                mobileContactSelector.setVisibility(View.VISIBLE);
            } else {
                mobileContactSelector.setVisibility(View.GONE);
            }

            if (!StringUtils2.isEmpty(uiInfo.getTitle())) {
                mTitleBar.setTopTitle(uiInfo.getTitle());
            }

            if (!StringUtils2.isEmpty(uiInfo.getBottomBtnText())) {
                bottomBtnText = uiInfo.getBottomBtnText();
                bottomButton.setText(bottomBtnText);
            }
            // Read even when uiInfo supplies no limit, so this overwrites the -1 default with
            // whatever getMaxSelect returns.
            maxSelect = uiInfo.getMaxSelect();
        }

        //个人空间下隐藏及显示部分View
        if (UserPrefs.isPersonalSpace()) {
            // In personal space the company-only rows and their dividers are hidden and the invite
            // selector is shown, overriding the uiInfo choices above.
            orgLayout.setVisibility(View.GONE);
            outsideFriendsView.setVisibility(View.GONE);
            findViewById(R.id.header_view_bottom_divider).setVisibility(View.GONE);
            mobileContactSelector.setVisibility(View.VISIBLE);
            findViewById(R.id.show_filehelper_line).setVisibility(View.GONE);
            findViewById(R.id.line_layout).setVisibility(View.GONE);
            companyRoleDivider.setVisibility(View.GONE);
            outsideFriendsDivider.setVisibility(View.GONE);
        }
        // The external friends row and its divider always end hidden, whatever uiInfo or personal
        // space decided.
        outsideFriendsView.setVisibility(View.GONE);
        outsideFriendsDivider.setVisibility(View.GONE);
    }

    /**
     * Listens for the actions that close the picker; onDestroy unregisters the same receiver.
     */
    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("light_app_share");
        filter.addAction("light_app_share_cancel");
        filter.addAction("please_finish_yourself");
        filter.addAction("com.galvonex.share.invitejoingroup");
        registerReceiver(finishReceiver, filter);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the soft keyboard on searchInput even when the stored preference disabled it;
        // that preference only updates keyboardVisible and keyboardRestore.
        imm.showSoftInput(searchInput, 0);
    }

    /**
     * Marks the list as revealed at once, so repeated results do not queue more reveals, then
     * shows the result list and cancel button after a short delay.
     */
    private void showListDelayed() {
        listRevealed = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.person_select_list_view).setVisibility(View.VISIBLE);
                searchCancelBtn.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Back handling for both the hardware key and the title bar: inside the inline search it
     * returns to the list, otherwise it closes the picker.
     */
    private void exitSearchOrActivity() {
        if (searchBar.getVisibility() == View.VISIBLE) {//选人中的搜索
            mIndex = 1;
            personListFrame.setVisibility(View.VISIBLE);
            searchHeader.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.VISIBLE);
            searchResultList.setVisibility(View.GONE);
            hideKeyboard();
            // Persists the keyboard choice so the next search in this account starts the same way.
            CurrentUser.getInstance().putPrefixedBoolean(
                    empAccount.getCust3gNo(), "sreach_select_keyboard",
                    keyboardVisible);
            keyboardRestore = keyboardVisible;
            // The cleanup is posted to the list so the adapter refresh and the field clear run
            // after the visibility changes above; with a selection range the controller reloads
            // its unfiltered list.
            personListView.post(new Runnable() {
                @Override
                public void run() {
                    colleagueAdapter.notifyDataSetChanged();
                    searchInput.setText("");
                    searchAdapter.setDataList(new ArrayList<SearchInfo>());
                    if (!StringUtils2.isEmpty(selectRange)) {
                        selectController.refreshPersonList();
                    }
                }
            });
        } else {
            // A picker opened from the share deep link also announces the share broadcast and
            // closes the home screen before finishing.
            if (mUri != null
                    && mUri.toString().startsWith("cloudhub://share")) {
                sendBroadcast(new Intent("light_app_share"));
                HomeMainFragmentActivity.finishInstance();
            }
            finish();
        }
    }

    /**
     * Builds the adapters and the search loader; it must run before initController so that
     * callbacks such as setEcoController and setSelectedPersons find searchParam, searchListLoader
     * and the adapters already created.
     */
    private void initAdapters() {
        selectMode = EmpAccount.getInstance().getContactStyle();
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        bottomButton.setVisibility(View.VISIBLE);
        // The confirm button starts disabled; updateBottomButton enables it once a selection
        // exists, or at once when uiInfo allows confirming an empty selection.
        bottomButton.setEnabled(false);
        bottomButton.setOnClickListener(bottomClickListener);
        if (getIntent().getBooleanExtra("forward_multi_mode", false)) {
            searchEdit.setHint(R.string.contact_search_people_or_group);
            mTitleBar.setTopTitle(R.string.contact_choose);
        } else if (UserPrefs.isPersonalSpace()) {
            searchEdit.setHint(getString(R.string.search_btn));
        } else {
            searchEdit.setHint(getString(R.string.select_person_search_hint));
        }
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<PersonDetail>();
        }
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }

        personList = new ArrayList<PersonDetail>();
        // The colleague adapter shares personList and selectedPersons, so notifying it after those
        // lists change is enough to redraw checks and rows.
        colleagueAdapter = new XTColleagueCommonAdapter(mContext,
                personList, selectedPersons, true, true);
        colleagueAdapter.setShowDividerPadding(true);
        colleagueAdapter
                .setDividerType(XTColleagueCommonAdapter.DividerType.WITH_CHECKBOX);
        colleagueAdapter.setShowJobTitle(true);
        personListView.setAdapter(colleagueAdapter);
        selectedPersonsList = (HorizontalListView) findViewById(R.id.hlv_selected_person);//水平滚动选中到底部窗口
        selectedPersonAdapter = new SelectedPersonAdapter(this, selectedPersons);
        selectedPersonsList.setAdapter(selectedPersonAdapter);

        searchAdapter = new SearchContactAdapter(this, selectedIds, personSelectListener);
        if (fromChatting) {
            searchAdapter.setSelectMode(true);
        }
        if (isFromAssignLeader) {
            // Leaders already assigned are passed as disabled ids, so they show up in search
            // results but cannot be picked again.
            searchAdapter.setDisabledIds(leaderIds);
        }
        searchResultList.setAdapter(searchAdapter);

        searchParam = new SearchParam();
        searchParam.setFilterMode(false);
        // Without uiInfo the signed-in user is included in results; with uiInfo,
        // removeSelfFromResults may also drop them later.
        searchParam.setShowMe(uiInfo == null ? true : uiInfo.isShowMe());
        searchParam.setFilterMode(false);

        searchParam.setSearchPerson(true);
        searchParam.setSearchExtPerson(extFriendMode);
        searchParam.setSearchGroup(true);
        searchParam.setSearchDept(true);
        // Inline search returns up to six persons and six groups per category; the forwarding
        // search in startSearch uses ten.
        searchParam.setPersonLimit(6);
        searchParam.setGroupLimit(6);
        searchParam.setShowCategoryTitle(true);
        searchListLoader = new SearchListLoader(this, searchParam);
        // The loader is started before any keyword is sent through searchKeyword.
        searchListLoader.start();
        // Pushes the initial empty state to the bottom bar; an empty selection enables confirming
        // only when uiInfo allows it.
        boolean showBottomBtnStuff = uiInfo != null ? uiInfo.isShowBottomBtnEmptySelected() : false;
        bottomBar.updateState(selectedPersons, showBottomBtnStuff, bottomBtnText);
    }

    /**
     * Wires the search field; text changes reach this activity through the watcher's
     * onInputChanged and onInputSettled callbacks.
     */
    private void setupSearchInput() {

        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchInput.setCursorVisible(true);
                keyboardVisible = true;
                // Touching the field marks the keyboard as wanted and clears the restore flag, so
                // the next save records the user's choice.
                keyboardRestore = false;
                return false;
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Keeps the caret after the last character whenever the field gains focus.
                    searchInput.setSelection(searchInput.getText().length());
                }
            }
        });

        searchInput.addTextChangedListener(new InputDammingWatcher(500, this));
        noPersonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityIntentTools.openInviteColleague(PersonContactsSelectActivity.this, getString(R.string.contact_create_group_add_colleague));
            }
        });
    }

    /**
     * Opens the search: forwarding or personal space go to a separate search screen, every other
     * case searches inline in the search bar of this screen.
     */
    private void startSearch() {


        // 选人进入搜索和转发不同，进入转发搜索页面
        if (getIntent().getBooleanExtra("forward_multi_mode", false) || UserPrefs.isPersonalSpace()) {
            Intent intent = new Intent();
            intent.setClass(PersonContactsSelectActivity.this,
                    SearchCommonActivity.class);
            SearchParam searchParam = new SearchParam();
            searchParam.setFilterMode(false);
            searchParam.setGroupLimit(10);
            searchParam.setPersonLimit(10);
            if (UserPrefs.isPersonalSpace()) {
                searchParam.setSearchExtPerson(true);
                // In personal space, a share from a chat passes its group id along so the search
                // screen can handle that group.
                if (fromChatting && !TextUtils.isEmpty(shareGroupId)) {//转发个人空间群组时，搜索页没有群组，无法选择
                    searchParam.setShareGroupId(shareGroupId);
                }
            } else {
                searchParam.setSearchRecent(true);
                searchParam.setSearchPerson(true);
                searchParam.setSearchDept(true);
                searchParam.setSearchPublic(true);
                searchParam.setSearchFileHelper(true);
                searchParam.setSearchExtPerson(true);
                searchParam.setShowCategoryTitle(true);
            }
            searchParam.setShowMe(false);
            searchParam.setForwardMode(true);
            searchParam.setSourceIntent(launchIntent);
            intent.putExtra("search_param", searchParam);
            // The current selection is handed to the search screen through the shared holder; its
            // answer comes back under request code 291 and is passed to the controller by
            // onActivityResult.
            ObjectHolder2.getInstance().clear();
            ObjectHolder2.getInstance().setObject(selectedPersons);
            startActivityForResult(intent, 291);
            AnalyticsUtils.traceEvent("search_share_click");
        } else {

            // With a selection range the list stays visible and is filtered in place; without one
            // the list frame is swapped for the result list.
            if (!StringUtils2.isEmpty(selectRange)) {
                searchHeader.setVisibility(View.GONE);
            } else {
                personListFrame.setVisibility(View.GONE);
                searchResultList.setVisibility(View.VISIBLE);
                searchCancelBtn.setVisibility(View.VISIBLE);
            }

            mTitleBar.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);
            mIndex = 2;

            // A stored false preference turns the keyboard flags off before the field is focused;
            // the default true leaves them as they are.
            if (!CurrentUser.getInstance().getPrefixedBoolean(
                    empAccount.getCust3gNo(), "sreach_select_keyboard", true)) {
                keyboardVisible = false;
                keyboardRestore = false;
            }

            searchInput.setCursorVisible(true);
            searchInput.requestFocus();
            // Clearing the field here must not reach onInputSettled, where an empty keyword would
            // call cancelSearch straight away.
            ignoreNextInput = true;
            searchInput.setText("");
            showKeyboard();

            AnalyticsUtils.traceEvent("search_select_click");
        }
    }

    /**
     * Empties the field and its results but stays in search mode, and puts the category flags back
     * to their broad defaults.
     */
    private void clearSearchInput() {
        ignoreNextInput = true;
        searchInput.setText("");
        searchAdapter.setDataList(new ArrayList<SearchInfo>());
        keyboardRestore = keyboardVisible;
        searchParam.setSearchPerson(true);
        searchParam.setSearchExtPerson(true);
        searchParam.setSearchGroup(ecoController.isShowGroupChatByNative());
    }

    /**
     * Leaves inline search and returns to the colleague list, saving the keyboard choice.
     */
    private void cancelSearch() {
        ignoreNextInput = true;
        mIndex = 1;
        personListFrame.setVisibility(View.VISIBLE);
        searchHeader.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        mTitleBar.setVisibility(View.VISIBLE);
        searchResultList.setVisibility(View.GONE);
        hideKeyboard();
        CurrentUser.getInstance()
                .putPrefixedBoolean(empAccount.getCust3gNo(),
                        "sreach_select_keyboard", keyboardVisible);
        keyboardRestore = keyboardVisible;
        // After the delay the colleague list is redrawn to show picks made during search, results
        // are cleared, and a range-filtered list is reloaded in full.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                colleagueAdapter.notifyDataSetChanged();
                searchInput.setText("");
                searchAdapter.setDataList(new ArrayList<SearchInfo>());
                if (!StringUtils2.isEmpty(selectRange)) {
                    selectController.refreshPersonList();
                }
            }
        }, 100);
    }

    /**
     * Sets up the title bar: the admin-change title when opened with key_from_quit, otherwise the
     * default title.
     */
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        final int topTitleRes = setAdminMode ? R.string.chat_setting_changer_manager : R.string.personcontactselect_default_title;

        mTitleBar.setTopTitle(getString(topTitleRes));
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow works like the back key, then broadcasts an action for any screen
                // listening to close.
                exitSearchOrActivity();
                ResourceUtils.getContext().sendBroadcast(new Intent("finish_thirstIntent_to_personcontactivity"));
            }
        });
    }

    @Override
    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    /**
     * Closes through the base implementation, skipping the keyboard preference write and exit
     * animation of this class's finish override.
     */
    private void finishActivity() {
        super.finish();
    }

    /**
     * Appends one batch of search results; batches are dropped once the activity is gone, when the
     * adapter is missing, or when the batch is empty.
     */
    @Override
    public synchronized void onSearchResult(final int type,
                                            List<SearchInfo> searchInfoList, String keyword, boolean more) {
        if (hasSelectionLimit()) {
            return;
        }
        if (searchAdapter == null) {
            return;
        }
        if (CollectionUtils2.isEmpty(searchInfoList)) {
            return;
        }

        searchAdapter.appendData(searchInfoList, false);
        // Filtering out the signed-in user runs only while the adapter holds at most 20 rows.
        if (searchAdapter.getCount() <= 20) {
            removeSelfFromResults(searchAdapter.getDataList());
        }
        searchAdapter.notifyDataSetChanged();
        // An empty adapter shows the no-result tip for the trimmed keyword; otherwise the keyword
        // is given to the adapter and the tip is hidden.
        if (searchAdapter.getCount() <= 0) {
            searchPanel.updateSearchTips(keyword.trim());
        } else {
            searchAdapter.setKeyword(keyword);
            searchPanel.hideEmptyTip();
        }
        if (!listRevealed) {
            showListDelayed();
        }
    }

    @Override
    public void resetSearch() {

    }

    @Override
    public void startSelectActivity(Intent intent, Group group, int resultCode, String keyword, boolean extFriendMode) {
        GroupMemberPresenter presenter = new GroupMemberPresenter();
        presenter.setView(this);
        presenter.handleIntent(intent, group, resultCode, keyword, extFriendMode);
    }

    @Override
    public void showGroup(Group group) {
        this.selectedGroup = group;
    }

    @Override
    public void onGroupChecked(Group grp, boolean showCreateSuccess) {
        if (showCreateSuccess) {
            finish();
            return;
        }
        Intent it = new Intent();
        it.setClass(this, ChatActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("isCreate", true);
        it.putExtra("groupId", grp.groupId);
        it.putExtra("header", grp);

        it.putExtra("title", grp.groupName);
        startActivity(it);
        finish();
    }

    @Override
    public void setEcoController(EcoEntryController ecoController) {
        this.ecoController = ecoController;

        /**
         * 判断是否显示：链动圈的群组菜单选项
         */
        if (ecoController.isShowGroupChatByNative()) {
            linkSpaceLine.setVisibility(View.VISIBLE);
            linkSpaceRoot.setVisibility(View.VISIBLE);

        } else {
            linkSpaceLine.setVisibility(View.GONE);
            linkSpaceRoot.setVisibility(View.GONE);
        }
        // The group flag is also reapplied to the running loader so the next search uses it.
        searchParam.setSearchGroup(this.ecoController.isShowGroupChatByNative());
        searchListLoader.setCondition(searchParam);
        // The space-group row is hidden while adding members to a group, or when groups are not
        // offered through the web entry.
        if (fromGroupAddPersons || !ecoController.isShowGroupChatByH5()) {
            spaceGroupLayout.setVisibility(View.GONE);
        } else {
            spaceGroupLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setPresenter(SearchContract.SearchPresenter presenter) {
    }

    @Override
    public boolean hasSelectionLimit() {
        return ActivityUtils.isActivityGone(this);
    }

    @Override
    public void refreshList() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v == null) {
            return;
        }
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void bindPresenter(Object o) {
        setPresenter((SearchContract.SearchPresenter) o);
    }

    @Override
    public void setContactUIInfo(PersonContactUIInfo uiInfo) {
        applyUiInfo(uiInfo);
    }

    @Override
    public void showPersons(List<PersonDetail> personDetails) {
        if (personDetails != null && personList != null) {
            personList.clear();
            personList.addAll(personDetails);
            colleagueAdapter.notifyDataSetChanged();
        }
        //个人空间下无数据时显示“无结果”
        findViewById(R.id.person_space_no_data).setVisibility(UserPrefs.isPersonalSpace()
                && CollectionUtils.isEmpty(personDetails) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showBottomPersons(List<PersonDetail> bottomPersons) {
        if (bottomPersons == null || bottomPersons.isEmpty()) {
            return;
        }
        searchAdapter.addLockedPersons(bottomPersons);
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFooterStateChanged(LoadingFooter.State state) {

    }

    @Override
    public void setSelectedPersons(List<PersonDetail> persons, List<String> personIds, int type) {
        if (persons != null && selectedPersons != null) {
            selectedPersons.clear();
            selectedPersons.addAll(persons);
            if (selectedPersonAdapter != null) {
                selectedPersonAdapter.notifyDataSetChanged();
                // 选中底部列表显示
                scrollSelectedToEnd();
            }
        }

        if (personIds != null && selectedIds != null) {
            selectedIds.clear();
            selectedIds.addAll(personIds);
        }

        updateBottomButton(selectedPersons);

        if (type == 1) {
            if (colleagueAdapter != null) {
                colleagueAdapter.notifyDataSetChanged();
            }
        } else if (type == 2) {
            if (searchAdapter != null) {
                searchAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Saves the keyboard choice for the next visit, then plays the slide-out animation over the
     * closing screen.
     */
    @Override
    public void finish() {
        // 切换界面是否显示键盘
        CurrentUser.getInstance().putPrefixedBoolean(empAccount.getCust3gNo(),
                "sreach_select_keyboard", keyboardVisible);
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);
    }

    @Override
    public void setShowRecent(boolean showRecent) {
        if (showRecent) {
            personListView.setFastScrollEnabled(true);
        } else {
            personListView.setFastScrollEnabled(false);

        }
    }

    @Override
    public void setShowGroup(boolean value) {
        this.showGroupEnabled = value;

    }

    @Override
    public void setShowOrg(boolean hide) {
        hideOrgSection = hide;
        this.headerRoot.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setMultiSelect(boolean mulit) {
        this.multiSelect = mulit;
    }

    @Override
    public void setShowOutside(boolean value) {
        companyRoleTags.setVisibility(value ? View.VISIBLE : View.GONE);
        companyRoleDivider.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showTitle(String title) {

        ToastUtils2.showText(this, title);

    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // Every result, including the search screen's answer under code 291, is handled by the
        // controller.
        selectController.onActivityResult(this, arg0, arg1, arg2);
    }

    /**
     * Dispatches the header, search bar and shortcut clicks bound in bindListeners; most cases
     * hand the screen to a controller method.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_header_clear:// 清空搜索框
                clearSearchInput();
                break;
            case R.id.searchBtn:// 取消
                cancelSearch();
                break;
            case R.id.search_header:// 选人中的搜索栏
                startSearch();
                break;
            case R.id.message_lxr_organization_layout:// 通讯录
                if (shareToOther && mContext != null) {
                    AnalyticsUtils.traceEvent("forward_org_structure");
                }
                selectController.openOrgStructure(this, showNavOrgRole);
                break;
            case R.id.message_lxr_huihua_layout:// 群聊
                if (shareToOther && mContext != null) {
                    AnalyticsUtils.traceEvent("forward_group");
                }
                selectController.openGroupSelect(PersonContactsSelectActivity.this, shareToOther);
                break;
            case R.id.ll_linkspace_root://链动圈
                Bundle bundle = new Bundle();
                // The group id is passed only when adding members to a link-space group, so the
                // link-space screen can work on that group.
                if (fromGroupAddPersons && currentGroup != null && currentGroup.isLinkSpaceGroup()) {
                    bundle.putString("groupId", currentGroup.groupId);
                }
                selectController.openRouteEco(PersonContactsSelectActivity.this, bundle);
                break;
            case R.id.message_lxr_filehelper_layout:// 文件传输助手
                selectController.confirmFileHelper(PersonContactsSelectActivity.this);
                break;
            case R.id.ll_to_companyRoleTags:                 // 公司角色
                selectController.openRoleGroups(this);
                break;
            case R.id.ll_outside_friends:
                selectController.openOutsideFriends(this);
                break;
            case R.id.ll_mobile_contacts:
                // Records where the invite came from: the new-message picker, or adding to an
                // external or internal group.
                if (newMsgFragmentSelect) {
                    AnalyticsUtils.traceEvent("newsession_add_type", "通讯录邀请");
                }
                selectController.openCloudHub();

                if (currentGroup != null && fromGroupAddPersons) {
                    if (currentGroup.isExtGroup()) {
                        AnalyticsUtils.traceEvent("session_ext_add_type", "通讯录邀请");
                    } else {
                        AnalyticsUtils.traceEvent("session_add_type", "通讯录邀请");
                    }
                }
                break;
            case R.id.ll_wechat_invite:
                if (newMsgFragmentSelect) {
                    AnalyticsUtils.traceEvent("newsession_add_type", "微信邀请");
                }
                // With a known group the invite either continues an external group or creates one
                // from the group id; without one the controller creates a group or continues with
                // selectedGroup.
                if (currentGroup != null) {
                    if (currentGroup.isExtGroup()) {
                        selectController.continueCreateGroup(currentGroup, getString(R.string.contact_invite_success_wait_for_wechatfriend_join));
                        if (fromGroupAddPersons) {
                            AnalyticsUtils.traceEvent("session_ext_add_type", "微信邀请");
                        }
                    } else {
                        if (fromGroupAddPersons) {
                            AnalyticsUtils.traceEvent("session_add_type", "微信邀请");
                        }
                        selectController.createGroupFromShare(currentGroup.groupId, "", getString(R.string.contact_invite_success_wait_for_wechatfriend_join));
                    }
                } else {
                    selectController.createGroupOrContinue(selectedGroup, getString(R.string.contact_invite_success_wait_for_wechatfriend_join));
                }
                break;

            case R.id.ll_input_phoneinvite:
                if (newMsgFragmentSelect) {
                    AnalyticsUtils.traceEvent("newsession_add_type", "手机号邀请");
                }
                selectController.openInvitePhone();
                if (currentGroup != null && fromGroupAddPersons) {
                    if (currentGroup.isExtGroup()) {
                        AnalyticsUtils.traceEvent("session_ext_add_type", "手机号邀请");
                    } else {
                        AnalyticsUtils.traceEvent("session_add_type", "手机号邀请");
                    }
                }
                break;

            case R.id.rl_f2_group:
                AnalyticsUtils.traceEvent("shortcut_ftf_group");
                startActivity(new Intent(this, F2FCreateGroupActivity.class));
                break;
            case R.id.rl_space_group:
                // Opens a web app by its fixed id for the space-group shortcut.
                WebLauncher.openApp(this, "10972");
        }
    }

    @Override
    public void onInputChanged(String keyword) {
        searchClearIcon.setVisibility(searchInput.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onInputSettled(String keyword) {
        if (ignoreNextInput) {
            ignoreNextInput = false;
            return;
        }
        String word = keyword.trim();
        // Non-blank input either filters the ranged list through the controller or starts a global
        // search; blank input, including only spaces, leaves search mode.
        if (word.length() > 0) {
            if (!StringUtils2.isEmpty(selectRange)) {
                selectController.filterPersons(word);
                return;
            } else {
                this.keyword = word;
                searchByKeyword();
            }
        } else {

            searchPanel.hideEmptyTip();
            cancelSearch();
        }
        // Keeps the caret at the end of the field after each settled input.
        searchInput.setSelection(searchInput.getText().length());
    }

    @Override
    public void onSearchText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Repeated calls with text reuse the open dialog rather than stacking another.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(this, text);
            loadingDialog.show();
        }
    }

    /**
     * Starts a search for the stored keyword and clears the previous rows, then restores the broad
     * person, external and group flags that onSearchTypeMore may have narrowed.
     */
    private void searchByKeyword() {
        searchParam.setKeyWord(keyword);
        searchListLoader.searchKeyword(keyword);
        searchAdapter.reset();
        searchParam.setSearchPerson(true);
        searchParam.setSearchExtPerson(true);
        searchParam.setSearchGroup(ecoController.isShowGroupChatByNative());
    }

    @Override
    public void onSuggestResults(List<SearchInfo> searvhInfoList, String keyword) {

    }

    @Override
    public void onKeywordChanged(String keywordUtf8) {
        // A non-empty keyword shows the unassigned title and puts the text in the tip view; an
        // empty one hides only the title.
        if (!StringUtils2.isEmpty(keywordUtf8)) {
            unallotTitle.setVisibility(View.VISIBLE);
            personTips.setVisibility(View.VISIBLE);
            personTips.setText(keywordUtf8);
        } else {
            unallotTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabChanged(String tabText) {
        // Does nothing when the tab text is null or the colleague adapter has not been built yet.
        if (colleagueAdapter == null || tabText == null)
            return;
        colleagueAdapter.setSectionLetters(tabText);
        personListView.setAdapter(colleagueAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate, so onPreCreateLayout already sees it if the base class calls
        // that hook during creation.
        setAdminMode = PersonContactsSelectActivity.this.getIntent()
                .getBooleanExtra("key_from_quit", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtperson_contacts_select);

        initActionBar(this);
        // The order below matters: intent flags feed the views, views and uiInfo feed the
        // adapters, the adapters and the contact style feed the controller, and the listeners need
        // the selected strip built by initAdapters.
        mContext = this;
        registerFinishReceiver();
        readIntentExtras();
        initViews();
        initAdapters();
        initController();
        bindListeners();
        // Clears selections left over from an earlier picker so they do not appear in this one.
        SelectedPersonsNotifier.clearAll();
    }


    @Override
    protected void onDestroy() {
        // Undoes onCreate: the receiver, the open dialog, the controller and both shared selection
        // stores are released.
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        refreshList();
        if (selectController != null) {
            selectController.release();
        }
        bottomBar.clearSelected();
        SelectedPersonsNotifier.clearAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; exitSearchOrActivity decides between leaving search and
        // closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitSearchOrActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A running picker that receives a new intent with cmdFinish closes itself.
            if (intent.getBooleanExtra("cmdFinish", false)) {
                finish();
            }
        }
    }

    /**
     * Drops the signed-in user's contact rows from the results, but only when uiInfo exists and
     * asks to hide them; other result types are never removed.
     */
    private void removeSelfFromResults(List<SearchInfo> list) {
        if (uiInfo != null && !uiInfo.isShowMe()) {
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    SearchInfo info = list.get(i);
                    if (info != null && info.person != null && info.searchType == SearchInfo.SEARCHTYPE_CONTACT) {
                        String id = info.person.id;
                        if (!TextUtils.isEmpty(id) && id.equals(Me.get().id)) {
                            list.remove(info);
                        }
                    }
                }
            }
        }
    }

    private void initBottomBar() {
        // Only the new selected style replaces the classic bottom layout with the bar's view;
        // otherwise the classic confirm button stays.
        if (!TeamPrefs.isNewContactSelectedStyle()) return;

        findViewById(R.id.person_select_bottom_layout).setVisibility(View.GONE);
        findViewById(R.id.layout_detail_bottom).setVisibility(View.VISIBLE);
        View view = bottomBar.createBottomView(new PersonSelectBottomBar.BottomBarListener() {
            @Override
            public void onConfirmClick() {
                // Confirm in the new bar behaves like bottomClickListener, and tapping the count
                // opens the page of selected persons.
                if (shareToOther && mContext != null) {
                    AnalyticsUtils.traceEvent("forward_group");
                }
                selectController.confirmSelect();
            }

            @Override
            public void onSelectedCountClick() {
                bottomBar.openSelectedPage(PersonContactsSelectActivity.this);
            }
        });
        ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).addView(view);
    }

    /**
     * Waits for the strip to lay out its new items, then selects the last one, e.g. four chips
     * select index 3; an empty strip is left alone.
     */
    private void scrollSelectedToEnd() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectedPersonAdapter != null && selectedPersonAdapter.getCount() > 0) {
                    selectedPersonsList.setSelection(selectedPersonAdapter.getCount() - 1);
                }
            }
        }, 100);
    }

    /**
     * Example: label "Send" with three picks becomes "Send(3)" and enabled; an empty selection
     * shows "Send" disabled, unless uiInfo allows confirming an empty selection, which enables it
     * again.
     */
    private void updateBottomButton(List<PersonDetail> list) {
        if (list != null && list.size() > 0) {
            bottomButton.setEnabled(true);
            String text = bottomBtnText + "(" + list.size() + ")";
            bottomButton.setText(text);
        } else {
            bottomButton.setText(bottomBtnText);
            bottomButton.setEnabled(false);
        }
        boolean bottomBtnEnable = uiInfo != null ? uiInfo.isShowBottomBtnEmptySelected() : false;
        if (bottomBtnEnable) {
            bottomButton.setEnabled(true);
        }
        bottomBar.updateState(list, bottomBtnEnable, bottomBtnText);
    }

}
