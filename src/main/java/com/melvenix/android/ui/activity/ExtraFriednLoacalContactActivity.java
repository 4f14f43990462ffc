/*
 * Shows the phone's address book so the user can invite contacts as external friends and collect
 * them into a selection list. onCreate reads the launch extras and takes the already-selected
 * people from the ObjectHolder2 holder. It builds the views and then loads all local contacts in
 * the background. Typing in the search box filters that loaded list on a background task, and
 * clearing the box restores it. Invite callbacks update each contact's status and, in chatting or
 * light-app mode, add entries carrying the AppConfig.extSuffix pinyin marker to
 * localSelectedPersons. refreshSelectedState merges those entries into selectedPersons, which is
 * handed back through ObjectHolder2 when the screen closes.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.domain.PhonePeople;
import com.galvonex.contact2.ShareLinkInfo;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.InviteContactAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.ui.view.InviteSearchPanel;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ContactHelper;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.emp.prefs.CurrentUser;
import com.galvonex.common.ui.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加外部联系人：从手机通讯录中选择联系人页面
 */
public class ExtraFriednLoacalContactActivity extends SwipeBackActivity {

    /**
     * Intent extra key for the caller's source string; onCreate reads it into fromWhere, which is
     * passed to the contact adapter through setSource.
     */
    public static String fromWhereExtraKey = "INTENT_FROMWHERE";
    private View searchBoxView;
    /**
     * 输入框
     */
    private EditText searchEdit;
    /**
     * 清除按钮
     */
    private ImageView searchClearButton;
    /**
     * 需要显示权限的组
     */
    private View permissionView;
    /**
     * 联系人列表
     */
    private IndexableListView contactListView;

    /**
     * 联系人列表当前展示的成员集合
     */
    private List<PhonePeople> displayedPeople;

    private List<PhonePeople> allPhonePeople;

    /**
     * 本地通讯录全部联系人:搜索的过滤源，清空搜索后恢复展示
     */
    private List<PhonePeople> allLocalPeople;

    /**
     * Adapter bound to displayedPeople, so that list is always changed in place (clear/addAll)
     * rather than replaced, or the adapter would keep showing the old list.
     */
    private InviteContactAdapter contactAdapter;

    private List<PhonePeople> pendingPeople;

    private int unusedRequestId = -1;

    /**
     * Id of the search task that is running now, or -1 before the first search; searchPeople and
     * onDestroy use it to cancel a stale search.
     */
    private int searchRequestId = -1;

    private ImageView alphabetImageView;

    private TextView alphabetToastView;

    /**
     * Search helper attached to searchEdit; this screen uses it to show or hide the "no results"
     * tip.
     */
    private InviteSearchPanel searchHelper;
    private String fromWhere;
    /**
     * Shared selection list received from the caller and returned through ObjectHolder2; it also
     * backs selectedAdapter, so it is only edited in place.
     */
    private List<PersonDetail> selectedPersons;
    /**
     * Entries chosen on this screen, recognized by pinyin equal to AppConfig.extSuffix; initViews
     * creates it only when fromChatting or fromLightApp is set.
     */
    private List<PersonDetail> localSelectedPersons;

    private SelectedPersonAdapter selectedAdapter;
    private HorizontalListView selectedPersonListView;

    /**
     * Confirm button whose label shows the selection count; it is enabled only while
     * selectedPersons is non-empty.
     */
    private TextView confirmButton;

    /**
     * Bottom bar holding the selected strip and confirm button, shown only when fromChatting or
     * fromLightApp is set.
     */
    private RelativeLayout bottomLayout;


    /**
     * Set from the launch intent; in this mode, leaving by the back button or the title-bar back
     * also returns the selection with RESULT_OK.
     */
    private boolean fromChatting = false;

    private boolean fromLightApp = false;

    /**
     * Reference to this activity, set first in onCreate because initViews passes it to
     * InviteSearchPanel.
     */
    private Activity mActivity;

    private String groupId;

    /**
     * Builds the list and its adapter, wires invite callbacks, sets up the selection strip and
     * confirm button, then calls refreshSelectedState once so the button matches the incoming
     * selection.
     */
    private void initViews() {
        initSearchBox();

        permissionView = findViewById(R.id.invite_local_contact_permission);
        contactListView = (IndexableListView) findViewById(R.id.invite_local_contact_listview);
        contactListView.setDivider(null);
        contactListView.setDividerHeight(0);
        contactListView.setFastScrollEnabled(true);
        displayedPeople = new ArrayList<>();
        allPhonePeople = new ArrayList<>();
        pendingPeople = new ArrayList<>();
        contactAdapter = new InviteContactAdapter(this, displayedPeople);
        contactAdapter.setSource(fromWhere);
        contactAdapter.setCallback(new InviteContactAdapter.InviteCallback() {

            @Override
            public void onFailed(PhonePeople person) {
                // Invite status codes used here are 1 = started, 2 = succeeded, 3 = failed.
                setInviteStatus(person, 3);
            }

            @Override
            public void onResult(PhonePeople person, String id, boolean needApprove, ShareLinkInfo shareLinkingInfo) {
                EventTracker.traceInviteSend(Me.get().isAdmin(), CurrentUser.getInstance().getInviteApprove(),
                        getResources().getString(R.string.extraFriend), getResources().getString(R.string.invite_way_key_colleague));
                setInviteStatus(person, 2);
                // In light-app mode a successful invite becomes a selected person; in every other
                // mode it is only counted for analytics.
                if (fromLightApp) {
                    addLocalSelectedPerson(person, id);
                } else {
                    AnalyticsUtils.trackEvent(getResources().getString(R.string.extfriend_invite_umengkey),
                            "成功添加人次：" + getResources().getString(R.string.extrafriend_mobilecontact_invite), "exfriend_invite");
                }
            }

            @Override
            public void onStart(PhonePeople person) {
                setInviteStatus(person, 1);
            }

        });
        contactAdapter.setRecommendMode(false);
        // 标记groupid
        contactAdapter.setGroupId(groupId);
        contactAdapter.setMcloudMode(fromChatting);
        contactAdapter.setUseInvitedExtId(fromLightApp);
        // The invite listener and the local selection list exist only in chatting or light-app
        // mode; in the other modes localSelectedPersons stays null.
        if (fromChatting || fromLightApp) {
            contactAdapter.listener = new InviteContactAdapter.InviteListener() {
                @Override
                public void onInvited(PhonePeople p, String id) {
                    // The new entry is tagged with AppConfig.extSuffix in pinyin so that
                    // refreshSelectedState and removeSelectedPerson can tell it apart from people
                    // passed in by the caller.
                    PersonDetail p1 = new PersonDetail();
                    p1.id = id;
                    p1.defaultPhone = p.getNumberFixed();
                    p1.name = p.getName();
                    p1.pinyin = AppConfig.extSuffix;
                    // contains relies on PersonDetail's equality, so an invite that is sent again
                    // does not add a second copy.
                    if (!localSelectedPersons.contains(p1)) {
                        localSelectedPersons.add(p1);
                    }
                    contactAdapter.notifyDataSetChanged();
                    refreshSelectedState();
                }

                @Override
                public void onInviteStarted(PhonePeople p, String id) {
                    // Removes the first marked entry whose id or phone matches the contact whose
                    // invite is starting again.
                    for (PersonDetail d : localSelectedPersons) {
                        if (d.id.equals(id) || p.getNumberFixed().equals(d.defaultPhone)) {
                            if (d.pinyin.equals(AppConfig.extSuffix)) {
                                localSelectedPersons.remove(d);
                                // The break must come right after the remove, because going on
                                // with the for-each loop over a list that was just changed would
                                // throw ConcurrentModificationException.
                                break;
                            }
                        }
                    }
                    contactAdapter.notifyDataSetChanged();
                    refreshSelectedState();

                }
            };
            // Seeds the local list with the caller's entries that already carry the marker, so
            // contacts picked in an earlier visit show as selected in the adapter.
            localSelectedPersons = new ArrayList<>();
            if (selectedPersons != null && !selectedPersons.isEmpty()) {
                for (PersonDetail d : selectedPersons) {
                    if (AppConfig.extSuffix.equals(d.pinyin)) {
                        localSelectedPersons.add(d);
                    }
                }
            }
            contactAdapter.personDetails = localSelectedPersons;
        }

        contactListView.setAdapter(contactAdapter);

        alphabetImageView = (ImageView) findViewById(R.id.invite_local_contact_alphabet);
        alphabetImageView.setVisibility(View.GONE);
        alphabetToastView = (TextView) findViewById(R.id.invite_local_contact_alphabet_toast);
        alphabetToastView.setVisibility(View.GONE);

        // Panel is built after searchEdit exists, because initSearchBox runs at the start of this
        // method.
        searchHelper = new InviteSearchPanel(mActivity, null, searchEdit, InviteSearchPanel.CONTACT_EXT_FRIENDS, fromLightApp);
        searchHelper.setGroupId(groupId);
        searchHelper.setNeedApprove(fromChatting);

        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(confirmClickListener);

        bottomLayout = (RelativeLayout) findViewById(R.id.person_select_bottom_layout);
        // Two steps decide visibility: chatting mode chooses VISIBLE or GONE, then light-app mode
        // forces it VISIBLE.
        if (fromChatting) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        if (fromLightApp) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        selectedPersonListView = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        selectedAdapter = new SelectedPersonAdapter(this, selectedPersons);
        selectedPersonListView.setAdapter(selectedAdapter);
        refreshSelectedState();
        selectedPersonListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Bounds check against the live list, since the strip can be tapped while
                        // its data has just shrunk.
                        if (position < selectedPersons.size()) {
                            PersonDetail person = selectedPersons
                                    .get(position);
                            if (person != null) {
                                removeSelectedPerson(person);
                            }
                        }

                    }
                });

    }

    /**
     * Hides the soft keyboard whenever the contact list is touched.
     */
    private void hideKeyboardOnListTouch() {
        contactListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 触摸列表时收起软键盘，不消费事件
                ActivityUtils.hideKeyboard(mActivity);
                // Returning false leaves the touch unconsumed, so the list still scrolls and its
                // rows still get clicks.
                return false;
            }

        });
    }

    private void initTitle() {
        String title = getString(R.string.nav_back);
        if (getIntent() != null) {
            String extraTitle = getIntent().getStringExtra("BUNDLE_TITLEBAR_TITLE");
            title = TextUtils.isEmpty(extraTitle) ? title : extraTitle;
        }
    }

    /**
     * Wires the search field so its text decides both the clear button and the list contents.
     */
    private void initSearchBox() {
        searchBoxView = findViewById(R.id.invite_local_contact_searchbox);
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchEdit.setHint(R.string.invite_colleague_hint_searchbox);

        searchClearButton = (ImageView) findViewById(R.id.search_header_clear);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String keyword = searchEdit.getText().toString();
                // Only the raw length is checked here, so spaces alone still show the clear button
                // even though afterTextChanged treats them as blank.
                if (keyword != null && keyword.length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.GONE);
                    searchHelper.hideEmptyTip();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed keyword drives both the adapter's match highlighting and the filter; a
                // blank keyword restores the full list instead of searching.
                String keyword = s.toString().trim();
                contactAdapter.setSearchKeyword(keyword);
                if (StringUtils2.isBlank(keyword)) {
                    // allLocalPeople is null until the background load finishes, so clearing the
                    // search before then leaves the list as it is.
                    if (allLocalPeople != null) {
                        displayedPeople.clear();
                        displayedPeople.addAll(allLocalPeople);
                        contactAdapter.notifyDataSetChanged();
                        contactListView.setSelection(0);
                    }
                } else {
                    searchPeople(keyword);
                }

            }
        });

        searchClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Setting empty text goes through afterTextChanged, which restores the full list.
                searchEdit.setText("");
            }

        });

    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // Title-bar back returns the selection only in chatting mode, the same rule onKeyDown
        // applies to the hardware back key.
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(R.string.contact_add_extfriend);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fromChatting) {
                    Intent data = new Intent();
                    ObjectHolder2.getInstance().setObject(selectedPersons);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
        initTitle();
    }

    /**
     * Returns the selection through ObjectHolder2 with intent_is_confirm_to_end set to true, so
     * the caller can tell a confirm apart from a plain back, which leaves that extra unset.
     */
    private void confirmSelection() {
        Intent data = new Intent();
        ObjectHolder2.getInstance().setObject(selectedPersons);
        data.putExtra("intent_is_confirm_to_end",
                true);
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * Rebuilds selectedPersons as the caller's entries without the marker, followed by
     * localSelectedPersons. For example, selected [A, B*] and local [B*, C*] (star = marker) give
     * [A, B*, C*]. It then updates the strip and the confirm label with the new count.
     */
    private void refreshSelectedState() {

        List<PersonDetail> cs = new ArrayList<PersonDetail>();
        for (PersonDetail pd : selectedPersons) {
            if (!AppConfig.extSuffix.equals(pd.pinyin)) {
                cs.add(pd);
            }
        }
        if (selectedPersons != null) {
            selectedPersons.clear();
            selectedPersons.addAll(cs);
        }
        if (localSelectedPersons != null && !localSelectedPersons.isEmpty()) {
            selectedPersons.addAll(localSelectedPersons);
        }
        selectedAdapter.notifyDataSetChanged();
        if (selectedPersons.size() > 0) {
            confirmButton.setText(ResourceUtils.getFormattedString(
                    R.string.personcontactselect_btn_text_with_size,
                    selectedPersons.size()));
            confirmButton.setEnabled(true);
            bottomLayout.postInvalidate();
        } else {
            confirmButton.setText(ResourceUtils.getString2(R.string.personcontactselect_default_btnText));
            confirmButton.setEnabled(false);
        }
    }

    View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            confirmSelection();
        }
    };

    /**
     * Writes the status on the given object and on every copy with the same map key, both in the
     * shown list and in the full list. Without the full-list update, the status would be lost when
     * a search is cleared and allLocalPeople is shown again.
     */
    private void setInviteStatus(PhonePeople person, int status) {
        person.inviteStauts = status;
        for (PhonePeople pp : displayedPeople) {
            if (pp.getMapKey().equals(person.getMapKey()))
                pp.inviteStauts = status;
        }
        contactAdapter.notifyDataSetChanged();
        if (allLocalPeople != null) {
            for (PhonePeople pp : allLocalPeople) {
                if (pp.getMapKey().equals(person.getMapKey()))
                    pp.inviteStauts = status;
            }
        }
    }

    /**
     * Handles results from sub-screens only when they return RESULT_OK; other result codes go to
     * the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            // Request 5 returns a remarked contact. In light-app mode it becomes a marked
            // selection that carries the remark name and company, with empty strings when those
            // are missing.
            if (requestCode == 5 && data != null) {

                PhonePeople people = (PhonePeople) data
                        .getSerializableExtra("EXTFRIEND_REMARK_PHONEPEOPLE");
                String extid = data.getStringExtra("extfriend_extid");
                String remarkName = data.getStringExtra("EXTFRIEND_REMARK_NAME");
                String remarkCompany = data.getStringExtra("EXTFRIEND_REMARK_COMPANY");
                if (people == null) {
                    return;
                }
                setInviteStatus(people, 2);
                if (fromLightApp) {
                    PersonDetail pp = new PersonDetail();
                    pp.id = extid;
                    pp.defaultPhone = people.getNumberFixed();
                    pp.name = people.getName();

                    pp.pinyin = AppConfig.extSuffix;
                    pp.remark_name = StringUtils2.isEmpty(remarkName) ? "" : remarkName;
                    pp.remark_companyname = StringUtils2.isEmpty(remarkCompany) ? "" : remarkCompany;
                    if (!localSelectedPersons.contains(pp)) {
                        localSelectedPersons.add(pp);
                    }
                } else {
                    // Outside light-app mode the status update above is the only effect, and the
                    // list refresh below is skipped.
                    return;
                }
            } else if (requestCode == 101) {
                // Request 101 in light-app mode reads its result from ObjectHolder2 and clears the
                // holder at once, so a later reader does not pick up the stale list; only the
                // first person is taken.
                if (fromLightApp) {
                    @SuppressWarnings("unchecked")
                    ArrayList<PersonDetail> personSearchResult = (ArrayList<PersonDetail>) ObjectHolder2.getInstance().getObject();
                    ObjectHolder2.getInstance().setObject(null);

                    if (personSearchResult != null && personSearchResult.size() > 0) {
                        PersonDetail pp = personSearchResult.get(0);
                        if (!localSelectedPersons.contains(pp)) {
                            localSelectedPersons.add(pp);
                        }
                    }
                } else {
                    // Outside light-app mode the result comes as intent extras and is tagged with
                    // the marker so it counts as a local pick.
                    String extid = data.getStringExtra("userid");
                    String phone = data.getStringExtra("phone");
                    PersonDetail pp = new PersonDetail();
                    pp.id = extid;
                    pp.defaultPhone = phone;
                    pp.pinyin = AppConfig.extSuffix;
                    if (!localSelectedPersons.contains(pp)) {
                        localSelectedPersons.add(pp);
                    }
                }
            } else {
                // Any other request code is ignored, with no refresh.
                return;
            }
            contactAdapter.notifyDataSetChanged();
            refreshSelectedState();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        Intent i = getIntent();
        groupId = i.getStringExtra("intent_extra_groupid");
        fromChatting = i.getBooleanExtra("intent_extra_from_chatting", false);
        fromWhere = i.getStringExtra(fromWhereExtraKey);
        // Incoming selection is taken from the shared holder and the holder is cleared; this must
        // happen before initViews, which copies its marked entries and builds the strip adapter
        // over it.
        selectedPersons = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
        ObjectHolder2.getInstance().setObject(null);
        fromLightApp = i.getBooleanExtra("intent_extra_from_lightapp", false);
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<PersonDetail>();
        }

        setContentView(R.layout.act_extrafriend_local_contact);
        initActionBar(this);
        initViews();
        hideKeyboardOnListTouch();
        loadLocalPeople();

    }

    /**
     * 后台读取本地通讯录：列表先展示全部联系人，搜索在其中过滤
     */
    private void loadLocalPeople() {
        // Loads all contacts in run on a background thread and publishes them in onSuccess, where
        // the list and adapter are touched.
        BackgroundTask.runInBackground(null, new BackgroundTask.TaskCallback<String>() {

            private List<PhonePeople> people = null;

            @Override
            public void onSuccess(String s) {
                // The same loaded list becomes the search source and fills the shown list, so
                // later searches filter allLocalPeople while displayedPeople is cleared and
                // refilled on its own.
                allLocalPeople = people;
                displayedPeople.addAll(people);
                contactAdapter.notifyDataSetChanged();
            }

            @Override
            public void run(String s) throws AbsException {
                people = ContactHelper.getInstance(mActivity).loadAllPeople(mActivity);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any search still running so its onSuccess does not update views of a destroyed
        // activity.
        BackgroundTask.getInstance().getTaskManager().cancelTask(searchRequestId, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In chatting mode the back key returns the current selection as a result and consumes the
        // event; otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && fromChatting) {
            Intent data = new Intent();
            ObjectHolder2.getInstance().setObject(selectedPersons);
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Adds a marked entry for a contact invited from the light-app flow, skipping duplicates by
     * PersonDetail equality, and refreshes the list and selection views.
     */
    private void addLocalSelectedPerson(PhonePeople p, String id) {
        PersonDetail p1 = new PersonDetail();
        p1.id = id;
        p1.defaultPhone = p.getNumberFixed();
        p1.name = p.getName();
        p1.pinyin = AppConfig.extSuffix;
        if (!localSelectedPersons.contains(p1)) {
            localSelectedPersons.add(p1);
        }
        contactAdapter.notifyDataSetChanged();
        refreshSelectedState();
    }

    /**
     * Removes one person from the selection, updates the confirm button, and then rebuilds
     * localSelectedPersons from the marked entries left in selectedPersons, so both lists agree
     * again.
     */
    private void removeSelectedPerson(PersonDetail p) {
        if (selectedPersons.contains(p)) {
            int index = selectedPersons.indexOf(p);
            selectedPersons.remove(index);
        }
        if (selectedPersons.size() > 0) {
            confirmButton.setText(ResourceUtils.getFormattedString(
                    R.string.personcontactselect_btn_text_with_size,
                    selectedPersons.size()));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText(ResourceUtils.getString2(R.string.personcontactselect_default_btnText));
            confirmButton.setEnabled(false);
        }
        selectedAdapter.notifyDataSetChanged();
        localSelectedPersons.clear();
        if (selectedPersons != null && !selectedPersons.isEmpty()) {
            for (PersonDetail d : selectedPersons) {
                if (AppConfig.extSuffix.equals(d.pinyin)) {
                    localSelectedPersons.add(d);
                }
            }
        }
        contactAdapter.notifyDataSetChanged();

    }

    /**
     * 在本地联系人中按关键字检索
     */
    private void searchPeople(final String key) {
        // Cancels the previous search before starting the next, so only the latest keyword's
        // result reaches the list.
        BackgroundTask.getInstance().getTaskManager().cancelTask(searchRequestId, true);
        searchRequestId = BackgroundTask.runInBackground(null,
                new BackgroundTask.TaskCallback<String>() {

                    private List<PhonePeople> matchedPeople = null;

                    @Override
                    public void onSuccess(String s) {
                        // 更新搜索结果
                        displayedPeople.clear();
                        // An empty or null result clears the list and shows the empty tip for this
                        // keyword; a hit scrolls back to the top.
                        if (matchedPeople != null && !matchedPeople.isEmpty()) {
                            searchHelper.hideEmptyTip();
                            displayedPeople.addAll(matchedPeople);
                            contactListView.setSelection(0);
                        } else {
                            searchHelper.updateSearchTips(key);
                        }
                        contactAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String s,
                                       AbsException e) {
                        //空实现
                    }

                    @Override
                    public void run(String s)
                            throws AbsException {
                        // 后台过滤联系人
                        ContactHelper.getInstance(mActivity);
                        // Filters the full list loaded by loadLocalPeople by name and number; the
                        // search panel and this task never read the address book again.
                        matchedPeople = ContactHelper.filterByKeywordAndNumber(allLocalPeople, key);

                    }
                });

    }

}
