/*
 * A screen for inviting outside contacts: it inflates its layout, puts a header of invite options
 * and a hidden permission footer around an indexed phone-contact list, and hands loading, search
 * and invites to a MobileContactSelectorPresenter, which calls back through the PhoneContactView
 * methods. Tapping a contact toggles it in two parallel selections: selectedPhones, which drives
 * the check state in the contact list, and selectedPersons, which feeds the horizontal strip of
 * chosen people. Both selections are kept in step, and the confirm button text follows the
 * selection count. onViewCreated must build views, header, footer and adapters before it binds
 * listeners, because each later step uses fields set by the earlier ones.
 */
package com.galvonex.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.melvenix.android.config.AppConfig;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.contact.adapters.PhoneContactAdapter;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.ui.contract.GroupMemberContract;
import com.galvonex.ui.presenter.MobileContactSelectorPresenter;
import com.galvonex.ui.view2.PhoneContactView;
import com.galvonex.utils.EventReporter;

import java.util.ArrayList;
import java.util.List;

public class InviteExtfriendFragment extends KDBaseFragment implements View.OnClickListener, PhoneContactView {

    /**
     * Passed to startActivityForResult for the phone-number screen. onActivityResult switches on
     * its own parameter of the same name and matches the literal 1, so the two must stay equal.
     */
    public final int requestCode = 1;
    RelativeLayout bottomLayout;
    TextView searchButton;
    EditText searchEdit;
    private TextView mobileContactTip;
    TextView confirmButton;
    private HorizontalListView selectedPersonsList;
    LinearLayout headerRootLayout;
    LinearLayout invitePhoneLayout;
    LinearLayout wechatInviteLayout;
    LinearLayout inputPhoneInviteLayout;
    ImageView searchClearIcon;
    private View searchHeaderView;
    IndexableListView contactListView;
    LinearLayout permissionRootLayout;
    LinearLayout permissionFooterView;
    private View inviteHeaderView;
    LinearLayout namecardLayout;

    PhoneContactAdapter contactAdapter;
    private SelectedPersonAdapter selectedAdapter;
    List<PhonePeople> phoneContacts;
    private List<PhonePeople> selectedPhones;
    private ArrayList<PersonDetail> selectedPersons;

    private Group group;
    GroupMemberContract presenter;
    private View rootView;
    /**
     * Handles the invite-join broadcast by reading the "isSuccess" extra (false when absent) and
     * passing it to the presenter together with the group last stored by onGroupSelected.
     */
    private BroadcastReceiver inviteJoinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.galvonex.share.invitejoingroup".equals(intent.getAction())) {
                if (intent == null) {
                    return;
                }
                boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                presenter.onInviteJoinGroupResult(isSuccess, group);
            }

        }
    };

    /**
     * Keeps the group so that a later invite-join result can be reported against it.
     */
    @Override
    public void onGroupSelected(Group group) {
        this.group = group;
    }

    @Override
    public boolean isAllChecked() {
        // There is no select-all on this screen, so this always reports false.
        return false;
    }

    /**
     * Sets invite status 2 on the given object when a contact with the same id is present in
     * phoneContacts, then redraws the list. The status is set on the argument, so the change shows
     * in a row only if that same object is held in the list.
     */
    @Override
    public void onPhonePersonSelected(PhonePeople person) {
        if (person == null || phoneContacts == null) {
            return;
        }
        for (int i = 0; i < phoneContacts.size(); i++) {
            if (person.getId().equals(phoneContacts.get(i).getId())) {
                person.inviteStauts = 2;
                break;
            }
        }
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Receives the result of the phone-number screen. Any request other than 1, a missing intent
     * or a result other than RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:{
                if(null==data){
                    return;
                }
                if(resultCode != Activity.RESULT_OK){
                    return;
                }
                String name=data.getStringExtra("result_name_back");
                String phone=data.getStringExtra("result_phone_back");
                PersonDetail pd=new PersonDetail();
                // The id is the current time in milliseconds as a decimal string. Because it
                // matches no contact id, removing this entry later drops it only from the strip.
                pd.id=""+System.currentTimeMillis();
                pd.defaultPhone=phone;
                // With an empty name the phone number is shown instead. For example, name "" and
                // phone "555" gives the name "555".
                if(!StringUtils2.isEmpty(name)){
                    pd.name=name;
                }else{
                    pd.name=phone;
                }
                if(null==selectedPersons){
                    selectedPersons=new ArrayList<>();
                }
                selectedPersons.add(pd);
                selectedAdapter.notifyDataSetChanged();
                updateConfirmButton(selectedPersons);
                break;
            }
            default:{
                break;
            }
        }
    }

    /**
     * Dispatches clicks from the header rows and the search clear icon. The confirm button is also
     * registered here but has no case of its own.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_invite_phone_number: {
                final Intent intent = new Intent();
                intent.setClass(mActivity, InvitesPhoneNumberActivity.class);
                intent.putExtra("intent_is_from_mobilecontactselector", true);
                startActivityForResult(intent, requestCode);
                break;
            }
            case R.id.ll_wechat_invite:
                presenter.showLoading();
                EventReporter.reportEvent("exfriend_invite_wechat");
                break;
            case R.id.ll_input_phoneinvite:
                presenter.hideLoading();
                break;
            case R.id.search_header_clear:
                searchEdit.setText("");
                break;
            case R.id.ll_add_extraf_namecard: {
                CameraFetureBizActivity.startScan(mActivity);
                EventReporter.reportEvent("exfriend_invite_mycard");
                break;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; rootView is kept because initViews looks up every
        // widget through it.
        rootView = inflater.inflate(R.layout.fragment_invite_extfriends, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here. initHeader needs contactListView and bottomLayout from initViews,
        // bindListeners needs the header rows and contactAdapter, and the presenter is created
        // last.
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initHeader();
        initFooter();
        initAdapters();
        bindListeners();
        initPresenter();
    }

    /**
     * Each adapter holds the same list instances as the fragment. Later updates therefore mutate
     * these lists in place and call notifyDataSetChanged instead of reassigning them.
     */
    private void initAdapters() {
        phoneContacts = new ArrayList<>();
        selectedPersons = new ArrayList<>();
        selectedPhones = new ArrayList<>();
        contactAdapter = new PhoneContactAdapter(mActivity, phoneContacts);
        contactAdapter.setShowInviteButton(true);
        // Adapter-level selection is off and the invite button is shown. Selection happens through
        // the row click listener, which calls toggleContact.
        contactAdapter.setSelectable(false);
        contactListView.setAdapter(contactAdapter);
        selectedAdapter = new SelectedPersonAdapter(mActivity, selectedPersons);
        selectedPersonsList.setAdapter(selectedAdapter);
    }

    private void initPresenter() {
        // bindView connects the presenter to this fragment, so results arrive through
        // onPhonePeopleLoaded, showPhoneError and showPhoneHint.
        presenter = new MobileContactSelectorPresenter(mActivity);
        presenter.bindView(this);
        presenter.setVisible(true);
        presenter.setEditable(false);
    }

    private void initViews() {
        contactListView = (IndexableListView) rootView.findViewById(R.id.lv_cloudhub_all);
        contactListView.setDivider(null);
        contactListView.setDividerHeight(0);
        contactListView.setFastScrollEnabled(true);
        searchHeaderView = rootView.findViewById(R.id.ll_global_search_header);
        searchHeaderView.setVisibility(View.GONE);
        searchButton = (TextView) rootView.findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        searchEdit = (EditText) rootView.findViewById(R.id.txtSearchedit);
        searchClearIcon = (ImageView) rootView.findViewById(R.id.search_header_clear);
        selectedPersonsList = (HorizontalListView) rootView.findViewById(R.id.hlv_selected_person);
        confirmButton = (TextView) rootView.findViewById(R.id.confirm_btn);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.person_select_bottom_layout);
        // The confirm button starts disabled, matching the empty-selection state set by
        // updateConfirmButton.
        confirmButton.setFocusable(false);
        confirmButton.setClickable(false);
        confirmButton.setEnabled(false);
        bindSearchWatcher();
        // Hides the keyboard on any touch of the list. Returning false leaves the event
        // unconsumed, so scrolling and item clicks still work.
        contactListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ActivityUtils.hideKeyboard(mActivity);
                return false;
            }
        });
    }

    private void bindListeners() {
        wechatInviteLayout.setOnClickListener(this);
        inputPhoneInviteLayout.setOnClickListener(this);
        searchClearIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        invitePhoneLayout.setOnClickListener(this);
        namecardLayout.setOnClickListener(this);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps on the invite header are ignored.
                if (view == inviteHeaderView) return;
                if (phoneContacts.size() <= 0)
                    return;
                // List positions count header views, so they are shifted back to index
                // phoneContacts. With one header, position 3 maps to index 2.
                int headerCount = contactListView.getHeaderViewsCount();
                PhonePeople person = phoneContacts.get(position - headerCount);
                if (person == null) return;
                toggleContact(person);
            }
        });
        selectedPersonsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The strip has no headers, so its position indexes selectedPersons directly.
                PersonDetail person = selectedPersons.get(position);
                removeSelectedPerson(person);
            }
        });

        contactAdapter.setItemClickListener(new PhoneContactAdapter.OnInviteClickListener() {

            @Override
            public void onInviteClick(int position) {
                // This position comes from the adapter itself, so it is used as a phoneContacts
                // index without a header offset.
                if (position < 0 || phoneContacts.isEmpty())
                    return;
                PhonePeople person = phoneContacts.get(position);
                if (person != null) {
                    presenter.invitePhonePeople(person);
                    EventReporter.reportEvent("exfriend_invite_Contacts");
                }
            }

        });
    }

    /**
     * The header is inflated with no parent and added to the list before any adapter is set. Its
     * reference is kept because the row click listener compares against it.
     */
    private void initHeader() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inviteHeaderView = (LinearLayout) inflater.inflate(R.layout.layout_extfriend_selector_header, null);
        headerRootLayout = inviteHeaderView.findViewById(R.id.ll_selector_header_root);
        invitePhoneLayout = inviteHeaderView.findViewById(R.id.ll_invite_phone_number);
        wechatInviteLayout = inviteHeaderView.findViewById(R.id.ll_wechat_invite);
        inputPhoneInviteLayout = inviteHeaderView.findViewById(R.id.ll_input_phoneinvite);
        mobileContactTip = inviteHeaderView.findViewById(R.id.tv_mobile_contactinvite_tip);
        namecardLayout = inviteHeaderView.findViewById(R.id.ll_add_extraf_namecard);
        mobileContactTip.setVisibility(View.VISIBLE);
        contactListView.addHeaderView(inviteHeaderView);
        mobileContactTip.setVisibility(View.GONE);
        // The name-card entry is hidden when AppConfig.isMixed() returns true and shown otherwise.
        if(AppConfig.isMixed()){
            namecardLayout.setVisibility(View.GONE);
        }else{
            namecardLayout.setVisibility(View.VISIBLE);
        }
        bottomLayout.setVisibility(View.GONE);
    }

    private void initFooter() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The permission footer is always added, but its content starts hidden.
        permissionFooterView = (LinearLayout) inflater.inflate(R.layout.mobile_contact_selector_permission, null);
        permissionRootLayout = permissionFooterView.findViewById(R.id.ll_mobile_permission_root);
        permissionRootLayout.setVisibility(View.GONE);
        contactListView.addFooterView(permissionFooterView);
    }

    private void bindSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The query is trimmed before it reaches the presenter, and an empty query is
                // still passed on.
                String query = editable.toString().trim();
                presenter.searchContacts(query);
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Visibility follows the untrimmed text. Input of "  " shows the clear icon even
                // though the search query is "".
                String text = searchEdit.getText().toString();

                if (text != null && text.length() > 0) {
                    searchClearIcon.setVisibility(View.VISIBLE);
                } else {
                    searchClearIcon.setVisibility(View.GONE);
                }
            }

        });
    }

    @Override
    public void onPhonePeopleLoaded(List<PhonePeople> phones, boolean clean) {
        // A non-empty result replaces the contents of the shared list. An empty or null result
        // clears the list only when clean is true and otherwise keeps the previous contacts. The
        // list is redrawn in every case.
        if (phones != null && phones.size() > 0 && phoneContacts != null) {
            phoneContacts.clear();
            phoneContacts.addAll(phones);
        } else if (clean) {
            if (phoneContacts != null) {
                phoneContacts.clear();
            }
        }
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void showPhoneError(String msg) {
        // The message is used as the section index for fast scrolling rather than shown as text.
        // Its sections are then pushed to the list's scroller when one exists.
        if (StringUtils2.isEmpty(msg) || contactListView == null || contactAdapter == null) {
            return;
        }
        contactAdapter.setSectionIndex(msg);
        if (contactListView.getmScroller() != null) {
            contactListView.getmScroller().setSections((String[]) contactAdapter.getSections());
        }
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void showPhoneHint(String msg) {
        // Shows a toast only for a non-empty message.
        if (StringUtils2.isEmpty(msg)) {
            return;
        }
        ToastUtils2.showToast(mActivity, msg);
    }


    private void updateConfirmButton(List<PersonDetail> selectedPersons) {
        // With a non-empty selection the label is the prefix string, then the count, then the
        // suffix. For example, 3 people gives prefix + "3" + suffix. An empty or null selection
        // restores the disabled default state.
        if (selectedPersons != null && selectedPersons.size() > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
            confirmButton.setFocusable(true);
            confirmButton.setText(getString(R.string.personcontactselect_btnText_circle) + selectedPersons.size() + getString(R.string.personcontactselect_only_circle));
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setClickable(false);
            confirmButton.setFocusable(false);
            confirmButton.setText(getString(R.string.personcontactselect_default_btnText));
        }
    }

    // 切换手机联系人的选中状态
    private void toggleContact(PhonePeople phone) {

        // The id is suffixed with "_yzjend" in place, on the same object held in phoneContacts.
        // The endsWith check keeps repeated taps from stacking it: "42" becomes "42_yzjend" on the
        // first tap and stays unchanged afterwards.
        if (phone == null || selectedPhones == null)
            return;
        if (!phone.getId().endsWith("_yzjend")) {
            phone.setId(phone.getId() + "_yzjend");
        }
        // The presenter decides membership, and removal takes the first entry whose id equals the
        // tapped contact's id.
        if (presenter.containsPhone(phone, selectedPhones)) {
            for (int i = 0; i < selectedPhones.size(); i++) {
                PhonePeople person = selectedPhones.get(i);
                if (person.getId().equals(phone.getId())) {
                    selectedPhones.remove(i);
                    break;
                }
            }
        } else {
            selectedPhones.add(phone);
        }
        contactAdapter.setSelectedByIdList(selectedPhones);
        contactAdapter.notifyDataSetChanged();
        // The same contact is converted to a PersonDetail and toggled by id in selectedPersons,
        // keeping the strip in step with the list's check marks.
        PersonDetail person = presenter.toPersonDetail(phone);
        if (person != null && selectedPersons != null) {
            if (presenter.containsPerson(person, selectedPersons)) {
                for (int i = 0; i < selectedPersons.size(); i++) {
                    PersonDetail existPerson = selectedPersons.get(i);
                    if (existPerson.id.equals(person.id)) {
                        selectedPersons.remove(i);
                        break;
                    }
                }
            } else {
                selectedPersons.add(person);
            }
            selectedAdapter.notifyDataSetChanged();
        }
        updateConfirmButton(selectedPersons);
    }

    /**
     * Called from the strip. The person is removed by equals, then any selected phone whose id
     * equals person.id is removed as well, so the contact list's check marks follow.
     */
    private void removeSelectedPerson(PersonDetail person) {
        if (person == null || selectedPersons == null)
            return;
        if (selectedPersons.contains(person)) {
            selectedPersons.remove(person);
        }
        selectedAdapter.notifyDataSetChanged();
        String id = person.id;
        // Without an id no phone entry can be matched, so the method returns before updating the
        // confirm button.
        if (StringUtils2.isEmpty(id))
            return;

        if (selectedPhones != null) {
            for (int i = 0; i < selectedPhones.size(); i++) {
                PhonePeople phonePeople = selectedPhones.get(i);
                if (phonePeople.getId().equals(id)) {
                    selectedPhones.remove(i);
                    break;
                }
            }
            contactAdapter.setSelectedByIdList(selectedPhones);
            contactAdapter.notifyDataSetChanged();
        }
        updateConfirmButton(selectedPersons);
    }


}
