/*
 * Lets the user pick or invite people from the phone's contact book, with a header of other invite
 * channels (QR code, phone number, web import, WeChat share) above an indexed contact list.
 * onCreateView reads the launch extras and the user's invite rights, builds the header, wires the
 * contact adapter's invite and select callbacks, then asks for the contacts permission and loads
 * contacts in a background task. Picked people collect in selectedPersons, which the bottom strip
 * adapter also shows, and the list goes back to the caller through the ObjectHolder2 slot when the
 * screen finishes by the confirm button or onKeyDown. In department-manager mode, deptAddedPersons
 * holds the picks made from local contacts, and updateConfirmButton merges it into selectedPersons
 * after selection changes.
 */
package com.melvenix.android.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.dao.PhonePeopleDataHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.domain.ShareData;
import com.galvonex.contact2.ShareLinkInfo;
import com.melvenix.android.image.ImageUrlHelper;
import com.melvenix.android.base.BaseFragmentActivity;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.activity.InviteWebImportActivity;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.ui.adapter.PhonePeopleAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.util.ContactHelper;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.analytics.EventTracker;
import com.melvenix.android.network.BackgroundTask;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.GroupQRCodeActivity;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.dornemex.emp.prefs.CurrentUser;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.utils.EventReporter;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviteLocalContactFragment extends KDBaseFragment {
    private boolean isPendingInvite = false;
    /**
     * Status code written to a contact when the adapter reports that the user declined to invite
     * them.
     */
    private final int inviteStatusSkipped = 3;
    /**
     * Latest status per contact, keyed by getMapKey; a second update for the same key replaces the
     * earlier entry.
     */
    private HashMap<String, PhonePeople> invitedPeopleMap = new HashMap<>();

    /**
     * Task ID of the contact load, kept so onDetach can cancel it; -1 until a task is started.
     */
    private int contactRequestId = -1;
    private int inviteRequestId = -1;
    private int webImportRequestId = -1;

    private View searchBox;
    private View permissionView;
    private View emptyView;
    public IndexableListView contactListView;
    private ImageView alphabetIndexView;
    private TextView alphabetToastView;

    private PhonePeopleAdapter contactAdapter;
    private List<PhonePeople> phonePeopleList;
    /**
     * 待邀请的人员
     */
    private List<PhonePeople> pendingPhonePeople;

    private boolean isAdmin = false;
    private ShareLinkInfo shareLink = null;
    /**
     * Invite rights of the current user; "1" opens the invite channels to a non-admin, any other
     * value shows the no-permission dialog instead.
     */
    private String inviteRightsFlag = "0";
    private String inviteApproveFlag = "1";
    private String inviteFromWhere = "";

    private SharedUtil shareHelper = null;

    private boolean fromCreate = false;
    private boolean isFromDeptManager = false;
    private boolean isFromSelectModel = false;
    private TextView confirmButton;
    private RelativeLayout bottomLayout;
    private HorizontalListView selectedPersonList;
    private SelectedPersonAdapter selectedPersonAdapter;
    /**
     * Shared with selectedPersonAdapter, so it is changed in place with clear and addAll rather
     * than reassigned once the adapter exists.
     */
    public List<PersonDetail> selectedPersons = new ArrayList<PersonDetail>();
    private List<PersonDetail> deptAddedPersons = new ArrayList<PersonDetail>(); // 从部门管理进来，显示已经选中的人

    private boolean isFromDeptAddPeople = false;

    /**
     * Result code for a screen that hands back a whole selection through ObjectHolder2 and may ask
     * this screen to finish as well.
     */
    private final int requestCodeSelectFinish = 111;// 选择完成后返回的请求码
    /**
     * Used when the phone-number invite screen is opened in select mode; its result carries one
     * chosen person.
     */
    private final int requestCodeSelectPerson = 110;// 用于获取选择的人

    View headerView;
    View headerBodyLayout;
    private final String wechatGuideUrl = AppConfig.host + "/operate/guide/wxadd.html";
    private final String phoneGuideUrl = AppConfig.host + "/operate/guide/phoneadd.html";
    // 传过来的值判断未选择人员时确认按钮是否可用
    private boolean showEmptyConfirmButton = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound in a fixed order: loadSelectedPersons must fill selectedPersons before
        // selectedPersonAdapter is built on it, and isAdmin must be read before addInviteHeader
        // decides what admins see.
        View root = inflater.inflate(R.layout.fag_invite_local_contact, container, false);
        // 搜索栏
        initSearchBox(root);
        // 读取已经选择的人员
        loadSelectedPersons();
        permissionView = root.findViewById(R.id.invite_local_contact_permission);
        permissionView.setVisibility(View.GONE);
        emptyView = root.findViewById(R.id.invite_local_contact_null);
        emptyView.setVisibility(View.GONE);
        contactListView = (IndexableListView) root.findViewById(R.id.invite_local_contact_listview);
        contactListView.setFastScrollEnabled(true);
        contactListView.setDividerHeight(0);
        contactListView.setDivider(null);

        isAdmin = Me.get().isAdmin();
        inviteRightsFlag = CurrentUser.getInstance().getInvitation();
        inviteApproveFlag = CurrentUser.getInstance().getInviteApprove();
        // fromwhere is only passed on to analytics, WeChat share prefs and the phone invite
        // screen; it may be null when the extra is absent.
        inviteFromWhere = mActivity.getIntent().getStringExtra("fromwhere");
        isFromDeptManager = mActivity.getIntent().getBooleanExtra("IS_FROM_DEPT_ADD_MANAGER", false);
        isFromDeptAddPeople = mActivity.getIntent().getBooleanExtra("IS_FROM_DEPT_ADD_PEOPLE", false);
        isFromSelectModel = mActivity.getIntent().getBooleanExtra("intent_is_from_selectmodel", false);

        shareHelper = new SharedUtil(mActivity);

        // 添加上方的邀请item
        addInviteHeader();

        // AppConfig2.isFromCreate is a one-shot global flag: it is copied here and reset at once,
        // so only this instance forwards it to the phone invite screen.
        if (AppConfig2.isFromCreate) {
            fromCreate = true;
            AppConfig2.isFromCreate = false;
        }

        phonePeopleList = new ArrayList<PhonePeople>();

        contactAdapter = new PhonePeopleAdapter(mActivity, phonePeopleList);
        // In the department add-people and select-model flows, rows act as selectable items
        // instead of only invite buttons.
        if (isFromDeptAddPeople || isFromSelectModel) {
            contactAdapter.setSelectMode(true);
        }
        contactAdapter.setInviteListener(new PhonePeopleAdapter.InviteListener() {

            // Called when the adapter has sent an invite; the person is also added to the
            // selection so the caller receives them on confirm.
            @Override
            public void onInvite(final PhonePeople people, String wbUserId, boolean isnotlimit,
                                 ShareLinkInfo shareLinkInfo) {
                // 统计邀请同事
                if (isAdded()) {
                    EventTracker.traceInviteSend(isAdmin, inviteApproveFlag, inviteFromWhere,
                            getResources().getString(R.string.invite_way_key_colleague));
                }
                // A result with errorCode 5018 is recorded as status 5; any other result,
                // including a null shareLinkInfo, as status 2.
                if (shareLinkInfo != null && shareLinkInfo.errorCode == 5018) {
                    updateInviteStatus(people, 5);
                } else {
                    updateInviteStatus(people, 2);
                }
                // No pinyin is set, so updateConfirmButton keeps this entry rather than treating
                // it as a local-contact pick to be rebuilt.
                PersonDetail tmpPersonDetail = new PersonDetail();
                tmpPersonDetail.wbUserId = wbUserId;
                tmpPersonDetail.name = people.getName();
                tmpPersonDetail.defaultPhone = people.getNumberFixed();
                tmpPersonDetail.status = 1;
                selectedPersons.add(tmpPersonDetail);
                updateConfirmButton();
            }

            @Override
            public void onAlreadyInvited(PhonePeople people) {
                updateInviteStatus(people, 1);
            }

            @Override
            public void onInviteDeclined(PhonePeople people) {
                updateInviteStatus(people, inviteStatusSkipped);
            }
        });

        // Department managers only pick people here; they cannot send invites from the list.
        if (isFromDeptManager) {
            contactAdapter.setInviteEnabled(false);
        } else {
            contactAdapter.setInviteEnabled(true);
        }

        if (isFromDeptManager) {
            contactAdapter.selectListener = new PhonePeopleAdapter.SelectListener() {

                // Tags the pick with LOCAL_CONTACT_PINYIN; that marker is how updateConfirmButton
                // and onDeselected tell local-contact picks from people chosen elsewhere. The
                // contains check relies on PersonDetail equality to avoid adding the same person
                // twice.
                @Override
                public void onSelected(PhonePeople people, String wbuserid) {
                    PersonDetail person = new PersonDetail();
                    person.id = wbuserid;
                    person.defaultPhone = people.getNumberFixed();
                    person.name = people.getName();
                    person.pinyin = AppConfig.LOCAL_CONTACT_PINYIN;
                    if (!deptAddedPersons.contains(person)) {
                        deptAddedPersons.add(person);
                    }
                    contactAdapter.notifyDataSetChanged();
                    updateConfirmButton();
                }

                @Override
                public void onDeselected(PhonePeople people, String wbuserid) {
                    // A match needs the local-contact marker plus either the same user id or the
                    // same normalized phone number. Only the first match is removed, and the break
                    // ends the loop straight after the list is changed.
                    for (PersonDetail person : deptAddedPersons) {
                        if ((person.id.equals(wbuserid) || people.getNumberFixed().equals(person.defaultPhone))
                                && person.pinyin.equals(AppConfig.LOCAL_CONTACT_PINYIN)) {
                            deptAddedPersons.remove(person);
                            break;
                        }
                    }
                    contactAdapter.notifyDataSetChanged();
                    updateConfirmButton();
                }
            };

            // Seeds the local-contact picks from the selection handed in by the caller. For
            // example, a selection of three where one carries the marker leaves deptAddedPersons
            // with that one, and the adapter, which holds the same list, shows it as already
            // chosen.
            deptAddedPersons = new ArrayList<PersonDetail>();
            if (selectedPersons != null && !selectedPersons.isEmpty()) {
                for (PersonDetail person : selectedPersons) {
                    if (AppConfig.LOCAL_CONTACT_PINYIN.equals(person.pinyin)) {
                        deptAddedPersons.add(person);
                    }
                }
            }

            contactAdapter.deptAddedPersons = deptAddedPersons;
        }
        contactListView.setAdapter(contactAdapter);

        alphabetIndexView = (ImageView) root.findViewById(R.id.invite_local_contact_alphabet);
        alphabetToastView = (TextView) root.findViewById(R.id.invite_local_contact_alphabet_toast);
        alphabetToastView.setVisibility(View.GONE);
        alphabetIndexView.setVisibility(View.GONE);

        /*
         * 事件处理
         */
        setupInviteItems();

        // 确认按钮
        confirmButton = (TextView) root.findViewById(R.id.confirm_btn);
        // The button starts disabled; updateConfirmButton below sets its real text and state from
        // the loaded selection.
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(confirmClickListener);

        // 底部layout——已选择的人员
        bottomLayout = (RelativeLayout) root.findViewById(R.id.person_select_bottom_layout);
        // The strip of chosen people only appears in the two select flows.
        bottomLayout.setVisibility((isFromDeptAddPeople || isFromSelectModel) ? View.VISIBLE : View.GONE);

        selectedPersonList = (HorizontalListView) root.findViewById(R.id.hlv_selected_person);
        selectedPersonAdapter = new SelectedPersonAdapter(getActivity(), selectedPersons);
        selectedPersonList.setAdapter(selectedPersonAdapter);
        updateConfirmButton();
        selectedPersonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against the list size before use, and tapping a chosen
                // person removes them from the selection.
                if (position < selectedPersons.size()) {
                    PersonDetail personDetail = selectedPersons.get(position);
                    if (personDetail != null) {
                        removeSelectedPerson(personDetail);
                    }
                }
            }
        });

        // Runs last, because the load callback fills the adapter and toggles emptyView, both bound
        // above.
        loadContacts();
        return root;
    }

    /**
     * 读取手机联系人：未授权时显示权限提示，没有联系人时显示空白提示
     */
    private void loadContacts() {
        ((BaseFragmentActivity) mActivity).requestPermissionsOrRun(1003, new PermissionCallback() {
            @Override
            public void onGranted(int requestCode, List<String> permissions) {
                // The list is kept in a field of the callback so onSuccess can read what run
                // produced. The ID is stored so onDetach can cancel the task if the fragment goes
                // away first.
                contactRequestId = BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
                    private List<PhonePeople> people;

                    @Override
                    public void run(Object param) {
                        people = ContactHelper.getInstance(mActivity).loadAllPeople(mActivity);
                    }

                    @Override
                    public void onSuccess(Object param) {
                        // Rows are appended to the list the adapter already holds, and the empty
                        // hint appears only when the contact book returned nobody.
                        phonePeopleList.addAll(people);
                        contactAdapter.notifyDataSetChanged();
                        emptyView.setVisibility(people.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onDenied(int requestCode, List<String> permissions) {
                // With the permission denied, the contact list stays empty and only the permission
                // hint is shown.
                permissionView.setVisibility(View.VISIBLE);
            }
        }, Manifest.permission.READ_CONTACTS);
    }

    private void initSearchBox(View root) {
        searchBox = root.findViewById(R.id.invite_local_contact_searchbox);
        // The search box is looked up but kept hidden; no search behaviour is attached here.
        searchBox.setVisibility(View.GONE);
    }

    /**
     * 设置邀请项目事件处理
     */
    private void setupInviteItems() {
        headerView.findViewById(R.id.ll_qrcode_invite).setOnClickListener(
                itemClickListener);
        // Department-manager mode and the two select flows both hide WeChat, web import and the QR
        // code row with its divider, leaving only the phone-number route.
        if (isFromDeptManager) {
            headerView.findViewById(R.id.invite_item_wechat)
                    .setVisibility(View.GONE);
            headerView.findViewById(R.id.invite_item_webimport).setVisibility(
                    View.GONE);
            headerView.findViewById(R.id.invite_item_webimport_diver)
                    .setVisibility(View.GONE);
            headerView.findViewById(R.id.ll_qrcode_invite).setVisibility(
                    View.GONE);
            // 加入二维码，失后二维码分割线一起隐藏
            headerView.findViewById(R.id.iv_qr_code_line).setVisibility(
                    View.GONE);
        }
        if (isFromDeptAddPeople || isFromSelectModel) {
            headerView.findViewById(R.id.invite_item_wechat).setVisibility(
                    View.GONE);
            headerView.findViewById(R.id.invite_item_webimport).setVisibility(
                    View.GONE);
            headerView.findViewById(R.id.invite_item_webimport_diver)
                    .setVisibility(View.GONE);
            headerView.findViewById(R.id.ll_qrcode_invite).setVisibility(
                    View.GONE);
            // 加入二维码，失后二维码分割线一起隐藏
            headerView.findViewById(R.id.iv_qr_code_line).setVisibility(
                    View.GONE);
        }

        // 微信邀请默认隐藏
        headerView.findViewById(R.id.invite_item_wechat).setVisibility(View.GONE);
        headerView.findViewById(R.id.invite_item_wechat).setOnClickListener(
                itemClickListener);
        headerView.findViewById(R.id.invite_item_mobile).setOnClickListener(
                itemClickListener);
        headerView.findViewById(R.id.invite_item_webimport).setOnClickListener(
                itemClickListener);

        headerView.findViewById(R.id.invite_btn_wx_question)
                .setOnClickListener(itemClickListener);
        headerView.findViewById(R.id.invite_btn_phone_question)
                .setOnClickListener(itemClickListener);

        // Hides the keyboard on any touch of the list; returning false lets the list still handle
        // the touch and scroll.
        contactListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtils.hideSoftInput(mActivity);

                return false;
            }
        });
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each invite channel is open to admins and to users whose inviteRightsFlag is "1";
            // others get the admin message dialog. The two question buttons open guide pages with
            // no rights check.
            switch (v.getId()) {
                case R.id.invite_item_wechat:
                    AnalyticsUtils.traceEvent("invite_item_click",
                            getResources().getString(R.string.invite_item_click_weichat));
                    if (isAdmin || "1".equals(inviteRightsFlag)) {
                        shareToWechat(R.id.invite_item_wechat);

                        // 统计邀请打开
                        EventTracker.traceInviteOpen(isAdmin, inviteApproveFlag, inviteFromWhere,
                                "微信");
                        // 上报微信邀请事件
                        EventReporter.reportEvent("invite_colleague_wechat_invite");
                    } else {
                        showNoPermissionDialog();
                    }
                    break;

                case R.id.invite_item_mobile:
                    AnalyticsUtils.traceEvent("invite_item_click",
                            getResources().getString(R.string.invite_item_click_phone));
                    if (isAdmin || "1".equals(inviteRightsFlag)) {
                        openPhoneInvite();
                        EventTracker.traceInviteOpen(isAdmin, inviteApproveFlag, inviteFromWhere, "手机号");

                    } else {
                        showNoPermissionDialog();
                    }
                    break;

                case R.id.invite_item_webimport:
                    AnalyticsUtils.traceEvent("invite_item_click",
                            getResources().getString(R.string.invite_item_click_web));
                    if (isAdmin || "1".equals(inviteRightsFlag)) {
                        Intent intent = new Intent(mActivity,
                                InviteWebImportActivity.class);
                        startActivity(intent);
                        EventTracker.traceInviteOpen(isAdmin, inviteApproveFlag, inviteFromWhere, "网页版批量");
                    } else {
                        showNoPermissionDialog();
                    }
                    break;

                case R.id.ll_qrcode_invite:
                    // The QR code tap is traced and reported before the rights check, so it is
                    // counted even when the dialog is shown instead.
                    EventTracker.traceInviteSend(isAdmin, inviteApproveFlag, inviteFromWhere,
                            getResources().getString(R.string.invite_item_click_qrcode));
                    AnalyticsUtils.traceEvent("invite_item_click",
                            getResources().getString(R.string.invite_item_click_qrcode));
                    // 上报二维码邀请成员事件
                    EventReporter.reportEvent("invite_colleague_QR_code_invite");
                    if (isAdmin || "1".equals(inviteRightsFlag)) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity,
                                GroupQRCodeActivity.class);
                        intent.putExtra("intent_is_from_invite_qrcode", true);
                        startActivity(intent);
                    } else {
                        showNoPermissionDialog();
                    }
                    break;

                case R.id.invite_btn_wx_question:
                    WebLauncher.openUrlTitled(mActivity, wechatGuideUrl,
                            getResources().getString(R.string.invite_item_wechat));
                    break;

                case R.id.invite_btn_phone_question:
                    WebLauncher.openUrlTitled(mActivity, phoneGuideUrl,
                            getResources().getString(R.string.invite_item_click_phone));
                    break;
            }
        }
    };

    /**
     * 界面显示确认按钮
     */
    private void updateConfirmButton() {
        // Once the activity is finishing, the view update is skipped.
        if (ActivityUtils.isActivityFinishing(mActivity)) {
            return;
        }

        // Rebuilds the selection as every entry without the local-contact marker, followed by
        // deptAddedPersons. Example: selection [A, B*] and deptAddedPersons [B*, C*] (* marks the
        // marker) give [A, B*, C*]. A marked entry that is not in deptAddedPersons is dropped
        // here.
        List<PersonDetail> tempList = new ArrayList<PersonDetail>();
        for (PersonDetail _tempp : selectedPersons) {
            if (!AppConfig.LOCAL_CONTACT_PINYIN.equals(_tempp.pinyin)) {
                tempList.add(_tempp);
            }
        }
        if (selectedPersons != null) {
            selectedPersons.clear();
            selectedPersons.addAll(tempList);
        }

        if (deptAddedPersons != null && !deptAddedPersons.isEmpty()) {
            selectedPersons.addAll(deptAddedPersons);
        }
        selectedPersonAdapter.notifyDataSetChanged();
        // With 3 people selected the button shows the count 3 and is enabled; with none it reads
        // confirm and is disabled unless showEmptyConfirmButton is set.
        if (selectedPersons.size() > 0) {
            int size = selectedPersons.size();
            confirmButton.setText(mActivity.getString(
                    R.string.personcontactselect_btn_text_with_size_confirm,
                    size));
            confirmButton.setEnabled(true);
            bottomLayout.postInvalidate();
        } else {
            confirmButton
                    .setText(mActivity.getString(R.string.confirm));
            confirmButton.setEnabled(false);
            if(showEmptyConfirmButton){
                confirmButton.setEnabled(true);
            }
        }

    }

    /**
     * 更新邀请状态
     *
     * @param people       邀请对象
     * @param inviteStauts 邀请状态
     */
    private void updateInviteStatus(final PhonePeople people, int inviteStauts) {
        // The status is stamped on the given object, then copied to every row and pending entry
        // with the same map key, because those lists may hold distinct objects for the same
        // contact. It is then saved through PhonePeopleDataHelper.
        people.inviteStauts = inviteStauts;
        invitedPeopleMap.put(people.getMapKey(), people);
        for (PhonePeople ls : phonePeopleList) {
            if (ls.getMapKey().equals(people.getMapKey()))
                ls.inviteStauts = inviteStauts;
        }
        contactAdapter.notifyDataSetChanged();
        if (pendingPhonePeople != null) {
            for (PhonePeople ls : pendingPhonePeople) {
                if (ls.getMapKey().equals(people.getMapKey()))
                    ls.inviteStauts = inviteStauts;
            }
        }

        new PhonePeopleDataHelper(mActivity).updateInviteStatus(people);
    }


    @SuppressWarnings("unchecked")
    private void loadSelectedPersons() {
        // ObjectHolder2 is a single handoff slot: the caller's selection is taken out and the slot
        // cleared, so a later reader does not get this list again.
        selectedPersons = (List<PersonDetail>) ObjectHolder2.getInstance()
                .getObject();
        ObjectHolder2.getInstance().setObject(null);
        showEmptyConfirmButton = getActivity().getIntent().getBooleanExtra("is_show_bottom_btn_selected_empty", false);
        // A missing handoff starts with an empty selection, so later code never sees null.
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<PersonDetail>();
        }
    }

    /**
     * 添加上方邀请item
     */
    private void addInviteHeader() {
        // The header is inflated without a parent and added as a non-selectable list header, so it
        // scrolls with the contacts but is not treated as a list item click.
        headerView = LayoutInflater.from(mActivity).inflate(
                R.layout.act_invite_way_other, null);
        headerBodyLayout = (LinearLayout) headerView
                .findViewById(R.id.ll_invite_way_other_body);
        // The web-import row and its divider are shown only to admins; setupInviteItems may hide
        // them again depending on the launch mode.
        headerView.findViewById(R.id.invite_item_webimport).setVisibility(
                isAdmin ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.invite_item_webimport_diver)
                .setVisibility(isAdmin ? View.VISIBLE : View.GONE);

        contactListView.addHeaderView(headerView, null, false);
    }

    private void showNoPermissionDialog() {
        ActivityIntentTools.showAdminMessageDialog(mActivity);
    }

    private void openPhoneInvite() {
        String mobile = UserPrefs.getBindPhone();
        // In select flows the phone-number screen is opened for a result that returns one chosen
        // person; no bound phone is needed on that route.
        if (isFromDeptAddPeople || isFromSelectModel) {
            Intent intent = new Intent();
            intent.setClass(mActivity,
                    InvitesPhoneNumberActivity.class);
            intent.putExtra("key_isinvitation_approve", inviteApproveFlag);
            intent.putExtra("BUNDLE_FROMCREATE", fromCreate);
            intent.putExtra("IS_FROM_DEPT_ADD_PEOPLE", true);
            intent.putExtra("fromwhere", inviteFromWhere);
            startActivityForResult(intent, requestCodeSelectPerson);
        } else {
            // Outside the select flows a bound phone number is required first; without one the
            // bind dialog is shown instead of the invite screen.
            if (TextUtils.isEmpty(mobile)) {
                // 未绑定手机号时弹框提示绑定，否则直接进入新的界面
                showBindPhoneDialog();
            } else {
                Intent intent = new Intent();
                intent.setClass(mActivity,
                        InvitesPhoneNumberActivity.class);
                intent.putExtra("key_isinvitation_approve", inviteApproveFlag);
                intent.putExtra("BUNDLE_FROMCREATE", fromCreate);
                intent.putExtra("is_show_bottom_btn_selected_empty", showEmptyConfirmButton);
                startActivity(intent);
            }
        }
        // The slide-in transition is applied on every branch, including when only the bind dialog
        // was shown.
        mActivity.overridePendingTransition(
                R.anim.activity_in_from_right, R.anim.hold);
    }

    /**
     * 分享邀请链接
     */
    private void shareInviteLink(ShareLinkInfo shareLinkInfo) {
        // The link is cached before the null check, so a later WeChat tap reuses a non-null link
        // without a new request.
        this.shareLink = shareLinkInfo;
        if (shareLinkInfo == null) return;

        final ShareData shareData = new ShareData();
        // Blank title or description from the server fall back to local strings; the default title
        // is built from the user's name, current company name and job title.
        shareData.shareTitle = TextUtils.isEmpty(shareLinkInfo.title) ? getResources().
                getString(R.string.invite_link_friend, Me.get().name, Me.get().getCurrentCompanyName(), Me.get().jobTitle) : shareLinkInfo.title;
        shareData.shareUrl = shareLinkInfo.url;
        shareData.shareContent = TextUtils.isEmpty(shareLinkInfo.description) ? getString(R.string.invite_share_wx_content) : shareLinkInfo.description;
        shareData.shareType = ShareData.SHARE_TYPE_WEBPAGE;
        shareData.shareStatisticsType = 3;
        shareData.shareStatisticsTraceTag = "invite_open";
        shareData.shareTarget = 2;
        // The share icon is the user's photo requested at size 180.
        shareData.shareIconUrl = ImageUrlHelper.getSizedUrl(Me.get().photoUrl, 180);

        // Records where the invite came from, for the WeChat share result handling.
        AppPrefs.setWeChatShareFromWhere(inviteFromWhere);

        shareHelper.share(shareData);
    }

    /**
     * 设置返回已选取的联系人
     */
    private void finishWithResult(boolean isFinish) {
        Intent intent = new Intent();
        // The selection goes back through ObjectHolder2 rather than intent extras; the intent only
        // carries the confirm-to-end and Finish flags.
        ObjectHolder2.getInstance().setObject(selectedPersons);
        intent.putExtra("intent_is_confirm_to_end", true);
        // 确认结束
        intent.putExtra("Finish", isFinish);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * 确认按钮监听
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The screen is finished before the confirm events are tracked.
            finishWithResult(true);
            AnalyticsUtils.trackEvent("contact_mem_add_confirm");
            AnalyticsUtils.traceEvent("contact_mem_add_tap",
                    "推荐同事");
        }
    };

    private void removeSelectedPerson(PersonDetail personDetail) {
        // Only the first equal entry is removed; a person who is not in the list leaves it
        // unchanged, but the button and strip are still refreshed.
        if (selectedPersons.contains(personDetail)) {
            int index = selectedPersons.indexOf(personDetail);
            selectedPersons.remove(index);
        }
        if (selectedPersons.size() > 0) {
            int size = selectedPersons.size();
            confirmButton.setText(getString(
                    R.string.personcontactselect_btn_text_with_size_confirm,
                    size));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText(getString(R.string.confirm));
            confirmButton.setEnabled(false);
        }
        selectedPersonAdapter.notifyDataSetChanged();

        // deptAddedPersons is refilled in place from the remaining marked entries, so the adapter,
        // which holds the same list object in department-manager mode, stays in sync.
        deptAddedPersons.clear();
        if (selectedPersons != null && !selectedPersons.isEmpty()) {
            for (PersonDetail person : selectedPersons) {
                if (AppConfig.LOCAL_CONTACT_PINYIN.equals(person.pinyin)) {
                    deptAddedPersons.add(person);
                }
            }
        }
        if (showEmptyConfirmButton) {
            confirmButton.setEnabled(true);
        }
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * 分享微信邀请页
     */
    private void shareToWechat(final int viewId) {
        /** 邀请同事 */
        if (shareLink != null) {
            shareInviteLink(shareLink);
        } else {
            LoadingDialogHelper.getInstance().showLoading(mActivity, getString(R.string.please_waiting), true, false);
            // onError dismisses nothing: onFailMessage, called first on every failure, does.
            AccountCheck.getInstance().sendInviteRequest(inviteApproveFlag, "5", new AccountCheck.InviteCallback() {
                @Override
                public void onSuccess(final ShareLinkInfo shareResult) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    shareInviteLink(shareResult);
                }

                @Override
                public void onError(String remindMsg, String companyId) {
                }

                @Override
                public void onFailMessage(String ex) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    ToastUtils2.showMessage(mActivity, ex);
                }
            });
        }
    }

    public void showBindPhoneDialog() {
        String title = getString(R.string.personcontatselect_bindphone_title);
        // Only the right-hand button has a listener; it opens phone binding for request code 108.
        DialogUtils.showTwoButtonDialog(mActivity,
                getString(R.string.personcontactselect_bindphone), title,
                getString(R.string.personcontactselect_bindphone_later),
                null,
                getString(R.string.personcontactselect_bindphone_right_now),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View whichBtn) {
                        Intent intent = new Intent(mActivity,
                                MobileBindInputActivity.class);
                        startActivityForResult(intent, 108);
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without an intent are ignored entirely, so nothing is refreshed for them.
        if (data == null)
            return;

        switch (requestCode) {
            case requestCodeSelectPerson:
                // The phone-number screen returns one person in "intent_selected_from"; a missing
                // extra adds nothing.
                final PersonDetail tempPerson = (PersonDetail) data.getSerializableExtra("intent_selected_from");
                if (null != tempPerson) {
                    selectedPersons.add(tempPerson);
                }
                break;
            case requestCodeSelectFinish:
                // The selection is replaced only when the slot holds a list. For example, a slot
                // with 2 people and Finish true sets the selection to those 2 and then hands that
                // same list back through the slot as this screen finishes.
                boolean isShowDone = data.getBooleanExtra("Finish", false);
                List<PersonDetail> tempList = new ArrayList<PersonDetail>();
                List<PersonDetail> waitAddList = (List<PersonDetail>) ObjectHolder2
                        .getInstance().getObject();
                if (waitAddList != null) {
                    tempList.addAll(waitAddList);
                }
                if (waitAddList != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(tempList);
                }
                // The slot is cleared whether or not it held a list, so a stale list cannot be
                // read later.
                ObjectHolder2.getInstance().setObject(null);
                if (isShowDone) {
                    finishWithResult(isShowDone);
                }
                break;
        }

        // Runs for every request code with data, including the phone-bind code 108, which has no
        // case of its own.
        selectedPersonAdapter.notifyDataSetChanged();
        updateConfirmButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 取消未完成的请求
        BackgroundTask.getInstance().getTaskManager().cancel(contactRequestId, true);
        BackgroundTask.getInstance().getTaskManager().cancel(inviteRequestId, true);
        BackgroundTask.getInstance().getTaskManager().cancel(webImportRequestId, true);

    }

    /**
     * Any key ends the screen: the current selection goes into ObjectHolder2 and the result is OK,
     * but unlike finishWithResult the intent carries no confirm or Finish flags. Returning true
     * marks the key as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Intent intent = new Intent();
        ObjectHolder2.getInstance().setObject(selectedPersons);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
