/*
 * Shows the device's phone contacts in an indexed list so the user can pick people or send
 * invites, then hands the picks back to the caller. onCreate builds everything in a fixed order.
 * Intent flags are read first because the header, the adapters and the presenter all branch on
 * them. Views are looked up before the header is built, because the header code hides the search
 * header and bottom bar. Adapters come before the listeners that attach to them. The loaded list
 * is shared by reference with PhoneContactAdapter, and the picked people with
 * SelectedPersonAdapter, so changes are made in place and followed by notifyDataSetChanged.
 * toggleContact and removeSelectedPerson keep the picked-contact list and the picked-person list
 * in step, and both refresh the confirm button.
 */
package com.galvonex.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.melvenix.android.config.AppConfig;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.contact.adapters.PhoneContactAdapter;
import com.galvonex.framework.router.Router;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.ui.contract.GroupMemberContract;
import com.galvonex.ui.presenter.MobileContactSelectorPresenter;
import com.galvonex.ui.view2.PhoneContactView;
import com.galvonex.utils.EventReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录联系人选择页面，支持选择联系人及邀请
 */
public class MobileContactSelectorActivity extends SwipeBackActivity implements View.OnClickListener, PhoneContactView {

    /**
     * Indexed list of phone contacts; the invite header and permission footer are added to it as
     * list header and footer views, so adapter positions are offset by the header count.
     */
    IndexableListView contactListView;
    private TextView inviteTipText;

    LinearLayout headerRoot;
    LinearLayout footerView;

    private Group group;

    EditText searchEdit;
    ImageView searchClearButton;
    TextView confirmButton;
    TextView searchButton;
    LinearLayout phoneInviteButton;
    LinearLayout wechatInviteButton;    //微信邀请
    LinearLayout inputPhoneInviteButton;    //手动输入手机号邀请
    LinearLayout namecardButton;  //添加名片

    /**
     * Built over the same phonePeople list instance, so filling or clearing that list in place is
     * enough before notifyDataSetChanged.
     */
    PhoneContactAdapter contactAdapter;
    private HorizontalListView selectedPersonList;
    private SelectedPersonAdapter selectedPersonAdapter;

    /**
     * Launch-mode flags, all false unless readIntentExtras finds them; later code branches on them
     * for visibility, adapter mode and what confirm does.
     */
    private boolean isFromPersonSelect = false;
    private boolean isFromCreateCompany = false;
    private boolean isFromExtFriend = false;
    private boolean showBottomBtnWhenEmpty = false;
    private boolean isFromCreateOrAddInGroup = false;
    private boolean isFromJsAndMeeting = false;
    private View headerView;

    /**
     * People shown in the horizontal strip of picks; this exact list is handed to the caller
     * through ObjectHolder2 on confirm or exit.
     */
    private ArrayList<PersonDetail> selectedPersons;
    /**
     * Contacts ticked in the list, matched by id with the "_yzjend" suffix; the adapter uses it to
     * draw checked rows.
     */
    private List<PhonePeople> selectedPhonePeople;

    RelativeLayout bottomLayout;

    LinearLayout permissionRoot;
    LinearLayout globalSearchHeader;
    /**
     * Loaded contacts, shared with contactAdapter; item-click positions index into it once the
     * header offset is removed.
     */
    List<PhonePeople> phonePeople;
    /**
     * Request code for InvitesPhoneNumberActivity; onActivityResult matches it with the literal
     * case 1.
     */
    public final int requestCodeInvite = 1;

    GroupMemberContract presenter;

    /**
     * Creates fresh empty lists and binds both adapters; by default rows are selectable and have
     * no invite button. In ext-friend mode this flips, so rows show invite buttons and are not
     * selectable.
     */
    private void initAdapters() {
        phonePeople = new ArrayList<>();
        selectedPersons = new ArrayList<>();
        selectedPhonePeople = new ArrayList<>();
        contactAdapter = new PhoneContactAdapter(this, phonePeople);
        contactAdapter.setShowInviteButton(false);
        contactAdapter.setSelectable(true);
        contactListView.setAdapter(contactAdapter);

        selectedPersonAdapter = new SelectedPersonAdapter(this, selectedPersons);
        if (isFromExtFriend) {
            contactAdapter.setShowInviteButton(true);
            contactAdapter.setSelectable(false);
        }
        selectedPersonList.setAdapter(selectedPersonAdapter);
    }

    /**
     * Creates the presenter and attaches this view to it. The group and JS/meeting modes call
     * clearAll, while every other mode calls setEditable(false), and ext-friend mode also calls
     * setVisible(true) first.
     */
    private void initPresenter() {
        presenter = new MobileContactSelectorPresenter(this);
        presenter.bindView(this);
        if (isFromCreateOrAddInGroup || isFromJsAndMeeting) {
            presenter.clearAll();
        } else {
            if (isFromExtFriend) {
                presenter.setVisible(true);
            }
            presenter.setEditable(false);
        }
    }

    /**
     * Looks up the list, search and bottom-bar views. The confirm button starts disabled until
     * updateConfirmButton enables it.
     */
    private void initViews() {
        contactListView = findViewById(R.id.lv_cloudhub_all);
        contactListView.setDivider(null);
        contactListView.setDividerHeight(0);
        contactListView.setFastScrollEnabled(true);

        globalSearchHeader = findViewById(R.id.ll_global_search_header);
        bottomLayout = findViewById(R.id.person_select_bottom_layout);
        searchButton = findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);

        searchEdit = findViewById(R.id.txtSearchedit);
        searchClearButton = findViewById(R.id.search_header_clear);
        selectedPersonList = findViewById(R.id.hlv_selected_person);
        confirmButton = findViewById(R.id.confirm_btn);
        confirmButton.setFocusable(false);
        confirmButton.setClickable(false);
        confirmButton.setEnabled(false);
        // Attaches the search watcher; it calls the presenter, which is only assigned later in
        // onCreate by initPresenter.
        bindSearchWatcher();

        // Hides the keyboard on any touch of the list; returning false leaves the event
        // unconsumed, so scrolling and item clicks still work.
        contactListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtils.hideKeyboard(MobileContactSelectorActivity.this);
                return false;
            }
        });
    }

    /**
     * Needs addInviteHeader (for the header buttons) and initAdapters (for contactAdapter) to have
     * run first.
     */
    private void bindListeners() {
        wechatInviteButton.setOnClickListener(this);
        inputPhoneInviteButton.setOnClickListener(this);
        searchClearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        phoneInviteButton.setOnClickListener(this);
        namecardButton.setOnClickListener(this);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the invite header itself selects nothing.
                if (view == headerView) {
                    return;
                }
                if (phonePeople.size() > 0) {
                    // Turns the list position into a phonePeople index; with one header view, a
                    // tap at position 3 picks phonePeople.get(2).
                    int headerViewsCount = contactListView.getHeaderViewsCount();
                    position = position - headerViewsCount;
                    final PhonePeople contact = phonePeople.get(position);
                    if (contact != null) {
                        toggleContact(contact);
                    }
                }
            }
        });
        selectedPersonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions in the strip map straight to selectedPersons, since that list backs
                // the strip's adapter.
                PersonDetail person = selectedPersons.get(position);
                removeSelectedPerson(person);
            }
        });
        contactAdapter.setItemClickListener(new PhoneContactAdapter.OnInviteClickListener() {

            @Override
            public void onInviteClick(int position) {
                // The position reported by the adapter is used directly as a phonePeople index,
                // with no header offset.
                if (position < 0) {
                    return;
                }

                // 手机联系人列表空,直接返回
                if (phonePeople.isEmpty()) {
                    return;
                }
                PhonePeople phonePeople1 = MobileContactSelectorActivity.this.phonePeople.get
                        (position);
                if (phonePeople1 != null) {
                    // 更变邀请状态
                    presenter.invitePhonePeople(phonePeople1);
                    if (isFromExtFriend) {
                        EventReporter.reportEvent("exfriend_invite_Contacts");
                    }
                }
            }
        });
    }

    /**
     * 监听搜索输入
     */
    private void bindSearchWatcher() {
        // Shows the clear button only while the box has text. After each edit the trimmed text
        // goes to presenter.searchContacts, so "  ab " searches for "ab". Clearing through the
        // button also runs a search with "".
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = searchEdit.getText().toString();
                if (editable != null && editable.length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String nameLike = s.toString().trim();
                presenter.searchContacts(nameLike);
            }
        });
    }

    /**
     * A null intent keeps every flag false; each extra also defaults to false when absent.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        isFromPersonSelect = intent.getBooleanExtra("intent_isfrom_personcontactselect", false);
        isFromCreateCompany = intent.getBooleanExtra("intent_isfrom_create_company", false);
        isFromExtFriend = intent.getBooleanExtra("intent_isfrom_newsmsgfragment_add_extfriend", false);

        showBottomBtnWhenEmpty = intent.getBooleanExtra("is_show_bottom_btn_selected_empty", false);

        isFromCreateOrAddInGroup = intent.getBooleanExtra("intent_is_from_create_or_addperson_in_group", false);

        isFromJsAndMeeting = intent.getBooleanExtra("INTENT_IS_FORM_JS_AND_MEETING", false);
    }

    /**
     * Inflates the invite header and shows or hides its parts per mode. The blocks run in order,
     * so later ones win; for example, ext-friend plus group mode leaves the tip visible with the
     * group text. Ext-friend mode also hides the global search header and the bottom bar, and
     * shows the name-card button only when AppConfig.isMixed() is false.
     */
    private void addInviteHeader() {
        // 头部，手机可邀请列表
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        headerView = (LinearLayout) inflater.inflate(R.layout.layout_extfriend_selector_header, null);
        headerRoot = headerView.findViewById(R.id.ll_selector_header_root);
        phoneInviteButton = headerView.findViewById(R.id.ll_invite_phone_number);
        wechatInviteButton = headerView.findViewById(R.id.ll_wechat_invite);
        inputPhoneInviteButton = headerView.findViewById(R.id.ll_input_phoneinvite);
        inviteTipText = headerView.findViewById(R.id.tv_mobile_contactinvite_tip);
        namecardButton = headerView.findViewById(R.id.ll_add_extraf_namecard);
        inviteTipText.setVisibility(View.VISIBLE);
        contactListView.addHeaderView(headerView);

        if (isFromPersonSelect) {
            headerRoot.setVisibility(View.GONE);
        }

        if (isFromCreateCompany) {
            headerRoot.setVisibility(View.GONE);
            phoneInviteButton.setVisibility(View.VISIBLE);
        }
        if (isFromExtFriend) {
            inviteTipText.setVisibility(View.GONE);
            namecardButton.setVisibility(AppConfig.isMixed() ? View.GONE : View.VISIBLE);
            globalSearchHeader.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }

        if (isFromCreateOrAddInGroup || isFromJsAndMeeting) {
            headerRoot.setVisibility(View.GONE);
            phoneInviteButton.setVisibility(View.VISIBLE);
            inviteTipText.setVisibility(View.VISIBLE);
            inviteTipText.setText(ResourceUtils.getString2(R.string.extfriend_mobile_contact));
        }
    }

    /**
     * Adds the permission footer to the list with both the footer and its inner root hidden.
     */
    private void addPermissionFooter() {
        LayoutInflater inflater;
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footerView = (LinearLayout) inflater.inflate(R.layout.mobile_contact_selector_permission, null);
        permissionRoot = footerView.findViewById(R.id.ll_mobile_permission_root);
        permissionRoot.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        contactListView.addFooterView(footerView);
    }

    /**
     * Only person-select mode returns a result. The result intent carries no extras: the picks go
     * into the ObjectHolder2 singleton, and the caller reads them from there. Every other mode
     * simply finishes.
     */
    private void finishWithSelection() {
        if (isFromPersonSelect) {
            Intent intent = new Intent();
            // 此处返回
            if (selectedPersons != null) {
                ObjectHolder2.getInstance().setObject(selectedPersons);
            }
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * With picks, the button is enabled and shows the count, so 3 people give the size-formatted
     * label with 3. With no picks (or null), it is disabled and shows the default label.
     * showBottomBtnWhenEmpty then re-enables it in every case, so it can be tapped even with no
     * picks while keeping the default label.
     */
    private void updateConfirmButton(List<PersonDetail> personDetails) {
        if (personDetails != null && personDetails.size() > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
            confirmButton.setFocusable(true);
            confirmButton.setText(getString(R.string.personcontactselect_btn_text_with_size, personDetails.size()));
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setClickable(false);
            confirmButton.setFocusable(false);
            confirmButton.setText(getString(R.string.personcontactselect_default_btnText));
        }
        if (showBottomBtnWhenEmpty) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
            confirmButton.setFocusable(true);
        }

    }

    /**
     * Flips one contact in or out of the ticked list and the picked-person strip, then refreshes
     * both adapters and the confirm button.
     */
    private void toggleContact(PhonePeople phonePeople1) {
        if (phonePeople1 == null || selectedPhonePeople == null) {
            return;
        }
        // The suffix is added to the list element's own id only once, so "42" becomes "42_yzjend"
        // on the first tap and stays that way; id comparisons in selectedPhonePeople rely on this
        // form.
        if (!phonePeople1.getId().endsWith("_yzjend")) {
            phonePeople1.setId(phonePeople1.getId() + "_yzjend");
        }
        // Removes only the first entry with a matching id; otherwise the contact is appended.
        if (presenter.containsPhone(phonePeople1, selectedPhonePeople)) {
            for (int i = 0; i < selectedPhonePeople.size(); i++) {
                if (selectedPhonePeople.get(i).getId().equals(phonePeople1.getId())) {
                    selectedPhonePeople.remove(i);
                    break;
                }
            }
        } else {
            selectedPhonePeople.add(phonePeople1);
        }

        contactAdapter.setSelectedByIdList(selectedPhonePeople);
        contactAdapter.notifyDataSetChanged();

        // The presenter turns the contact into a PersonDetail, which is toggled in selectedPersons
        // by id. If the conversion returns null, the strip is left unchanged while the ticked list
        // has still flipped.
        PersonDetail person = presenter.toPersonDetail(phonePeople1);
        if (person != null && selectedPersons != null) {
            if (presenter.containsPerson(person, selectedPersons)) {
                for (int i = 0; i < selectedPersons.size(); i++) {
                    if (selectedPersons.get(i).id.equals(person.id)) {
                        selectedPersons.remove(i);
                        break;
                    }
                }

            } else {
                selectedPersons.add(person);
            }
            selectedPersonAdapter.notifyDataSetChanged();
        }
        updateConfirmButton(selectedPersons);
    }

    /**
     * Drops a person from the strip, then unticks any contact whose id equals the person's id.
     * People added by hand in onActivityResult have time-based ids without the "_yzjend" suffix,
     * so no ticked contact matches them and only the strip changes.
     */
    private void removeSelectedPerson(PersonDetail person) {
        if (person == null || selectedPersons == null) {
            return;
        }

        if (selectedPersons.contains(person)) {
            selectedPersons.remove(person);
        }

        selectedPersonAdapter.notifyDataSetChanged();

        String id = person.id;

        // An empty id skips the contact sync and also the confirm-button refresh.
        if (StringUtils2.isEmpty(id)) {
            return;
        }
        if (selectedPhonePeople != null) {
            for (int i = 0; i < selectedPhonePeople.size(); i++) {
                if (selectedPhonePeople.get(i).getId().equals(id)) {
                    selectedPhonePeople.remove(i);
                    break;
                }
            }

            contactAdapter.setSelectedByIdList(selectedPhonePeople);
            contactAdapter.notifyDataSetChanged();
        }
        updateConfirmButton(selectedPersons);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // Hides the right title button; the left button leaves through finishWithSelection, so
        // person-select callers still get the picks.
        titleBar.setTopTitle(getString(R.string.personcontactselect_default_title));
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
    }

    @Override
    public void onGroupSelected(Group selectedGroup) {
        group = selectedGroup;
    }

    @Override
    public boolean isAllChecked() {
        // Reports whether the activity is finishing.
        return this.isFinishing();
    }

    @Override
    public void onPhonePersonSelected(final PhonePeople phonePeople1) {
        if (phonePeople1 == null || phonePeople == null) {
            return;
        }

        for (int i = 0; i < phonePeople.size(); i++) {
            if (phonePeople1.getId().equals(phonePeople.get(i).getId())) {
                phonePeople1.inviteStauts = 2;
                break;
            }
        }
        contactAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Matches requestCodeInvite. A hand-typed number comes back as a PersonDetail with a
            // time-based id and the name falling back to the phone number, and it is added only to
            // the strip, not to the ticked contacts.
            case 1:
                if (data == null) {
                    break;
                }
                if (resultCode == RESULT_OK) {
                    String name = data.getStringExtra("result_name_back");
                    String phone = data.getStringExtra("result_phone_back");

                    PersonDetail detail = new PersonDetail();
                    detail.id = System.currentTimeMillis() + "";//唯一值即可
                    detail.defaultPhone = phone;
                    detail.name = StringUtils2.isEmpty(name) ? phone : name;
                    if (selectedPersons == null) {
                        selectedPersons = new ArrayList<>();
                    }
                    selectedPersons.add(detail);
                    selectedPersonAdapter.notifyDataSetChanged();
                    updateConfirmButton(selectedPersons);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // finishWithSelection has already called finish, so the result is set before the default
        // back handling runs.
        finishWithSelection();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only set by the ext-friend WeChat branch and the name-card branch; it is reported once
        // after the switch.
        String eventId = null;
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_invite_phone_number:
                intent = new Intent();
                intent.setClass(MobileContactSelectorActivity.this, InvitesPhoneNumberActivity.class);
                intent.putExtra("intent_is_from_mobilecontactselector", true);
                startActivityForResult(intent, requestCodeInvite);
                break;
            case R.id.search_header_clear:
                searchEdit.setText("");
                break;
            case R.id.ll_input_phoneinvite:
                if (isFromExtFriend) {
                    presenter.hideLoading();
                } else {
                    intent = new Intent();
                    intent.setClass(MobileContactSelectorActivity.this, InvitesPhoneNumberActivity.class);
                    intent.putExtra("intent_is_from_mobilecontactselector", true);
                    startActivityForResult(intent, requestCodeInvite);
                }
                break;
            case R.id.ll_wechat_invite:
                if (isFromExtFriend) {
                    presenter.showLoading();
                    eventId = "exfriend_invite_wechat";
                } else {
                    presenter.removeGroup(group);
                }
                break;
            case R.id.confirm_btn:
                // Person-select and JS/meeting modes put the picks in ObjectHolder2, set RESULT_OK
                // with the confirm-to-end flag and finish. They then send a null result to the
                // Router using the caller's callback_id. Other modes pass the current group and
                // the picks to the presenter.
                if (isFromPersonSelect || isFromJsAndMeeting) {
                    intent = new Intent();
                    ObjectHolder2.getInstance().setObject(selectedPersons);
                    intent.putExtra("intent_is_confirm_to_end", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    String callbackId = getIntent().getStringExtra("callback_id");
                    Router.deliverUrlResult(callbackId, null);
                } else {
                    presenter.addGroup(group);
                    presenter.showMembers(selectedPersons);
                }
                break;
            case R.id.ll_add_extraf_namecard:
                CameraFetureBizActivity.startScan(this);
                eventId = "exfriend_invite_mycard";
                break;
            default:
                break;
        }
        if (eventId != null) {
            EventReporter.reportEvent(eventId);
        }
    }

    /**
     * Handles only the invite-join-group action and passes its success flag to the presenter. The
     * group passed along is the one last stored by onGroupSelected, which may still be null.
     */
    BroadcastReceiver inviteGroupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.galvonex.share.invitejoingroup".equals(intent.getAction())) {
                boolean isSuccess;
                isSuccess = intent.getBooleanExtra("isSuccess", false);
                presenter.onInviteJoinGroupResult(isSuccess, group);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobilecontact_selector);
        initActionBar(this);
        readIntentExtras();
        initViews();
        addInviteHeader();
        addPermissionFooter();
        initAdapters();
        bindListeners();
        initPresenter();
        //注册广播
        IntentFilter inviteGroupFilter = new IntentFilter();
        inviteGroupFilter.addAction("com.galvonex.share.invitejoingroup");
        // Registered here and unregistered in onDestroy, so it listens for the whole life of the
        // activity.
        registerReceiver(inviteGroupReceiver, inviteGroupFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(inviteGroupReceiver);
    }

    @Override
    public void onPhonePeopleLoaded(List<PhonePeople> phonePeople1, boolean showHintIfEmpty) {
        if (phonePeople1 != null && phonePeople1.size() > 0 && phonePeople != null) {
            phonePeople.clear();
            phonePeople.addAll(phonePeople1);
        } else if (showHintIfEmpty && phonePeople != null) {
            phonePeople.clear();
        }
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void showPhoneError(String error) {
        if (StringUtils2.isEmpty(error) || contactListView == null || contactAdapter == null) {
            return;
        }

        // The string is handed to the adapter as its section index, and the fast-scroll sections
        // are rebuilt from it, but only if the list's scroller exists.
        contactAdapter.setSectionIndex(error);
        if (contactListView.getmScroller() != null) {
            contactListView.getmScroller().setSections((String[]) contactAdapter.getSections());
        }
        contactAdapter.notifyDataSetChanged();

    }

    @Override
    public void showPhoneHint(String message) {
        // Empty or null messages are ignored; anything else is shown as a toast.
        if (!StringUtils2.isEmpty(message)) {
            ToastUtils2.showToast(this, message);
        }
    }
}
