/*
 * Shows a list of people and lets the user pick some of them, then returns the picked list to the
 * caller through the ObjectHolder2 singleton along with RESULT_OK. onCreate runs initViews,
 * initData and bindListeners in that order. initData reads the intent, builds both adapters around
 * the shared selectedPersons list, applies any preselection, and starts a background load when no
 * people were passed in. Row taps, select-all and the bottom bar all change selectedPersons. After
 * each change the confirm button and bottom bar are refreshed through one of two paths, chosen by
 * TeamPrefs.isNewContactSelectedStyle(): syncSelectedPersons or addPersons.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ContactSelectAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.message.openserver.GetClientOrgCasvirPersonsReq;
import com.dornemex.eas.eclite.message.openserver.OrgPeronsResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.contact.helper.SelectLimitChecker;
import com.galvonex.contact.personselected.bottom.PersonSelectBottomBar;
import com.galvonex.contact.personselected.contract.PersonSelectController;
import com.galvonex.log.Logger;
import com.galvonex.utils.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionContactActivity extends SwipeBackActivity {

    private LinearLayout departmentHeader;
    private TextView confirmButton;
    private TextView openedDepartmentText;
    private ImageView selectTickView;
    private IndexableListView personListView;
    /**
     * Read from the "limit_count" extra. Zero means no cap. Any other value caps the selection in
     * toggleSelection and keeps the select-all header hidden.
     */
    private int limitCount = 0;

    /**
     * Rows shown in the list, after filterBlacklist has been applied. When the intent passes no
     * rows, the group or unallotted background task fills this list later.
     */
    private List<PersonDetail> persons;
    private ContactSelectAdapter personAdapter;

    public final int defaultMode = 1;
    /**
     * Ids from the "selected_person" extra. When present, they are resolved through
     * PersonCacheHelper and replace whatever preselection ObjectHolder2 held.
     */
    private List<String> selectedPersonIds;
    private String topTitle;
    private String fromWhere = "";

    /**
     * Mirrors the select-all tick icon. toggleSelectAll reads it to decide whether to select or
     * deselect the whole list.
     */
    private boolean allSelected = false;

    private String orgName = "";

    private boolean multipleChoice = true;

    private HorizontalListView selectedListView;
    private SelectedPersonAdapter selectedAdapter;

    private RelativeLayout bottomLayout;
    /**
     * Holds the id returned by BackgroundTask.runTask and stays -1 until a task starts. onDestroy
     * cancels the task only when this value is positive. If both loads start, the second id
     * overwrites the first.
     */
    private int pendingRequestId = -1;
    private String chatGroupId = "";
    private boolean fromChatting = false;

    /**
     * Members of chatGroupId, filled by the background tasks. In chatting mode, people in this
     * list are marked unselectable and skipped by select-all.
     */
    private List<PersonDetail> chatGroupMembers = new ArrayList<PersonDetail>();
    private boolean fromUnallot = false;
    private boolean showMyself = false;

    private boolean fromAssignLeader = false;
    ArrayList<String> leaderIds;

    private boolean multiForward = false;
    private Intent forwardIntent;

    /**
     * The current selection. The list adapter, the horizontal selected-person strip and the bottom
     * bar all read it, and it is handed back to the caller in finish and confirmSelection.
     */
    private List<PersonDetail> selectedPersons;

    private boolean showSelectAll = true;
    private boolean emptySelectionEnabled = false;
    private String confirmButtonText;
    /**
     * Only matters for group lists: when false, refreshView hides select-all for a group list of
     * more than 100 people.
     */
    private boolean showSelectAllOver100 = true;
    private List<PersonDetail> preselectedPersons;
    /**
     * Defaults to -1 when the extra is missing. It is passed to SelectLimitChecker on each new
     * selection.
     */
    private int maxSelectCount;
    PersonSelectBottomBar selectBottomHelper = new PersonSelectBottomBar();
    private View emptyMemberView;

    /**
     * Refreshes the person adapter when a message with arg1 == 1 arrives. sortByPinyin sends such
     * a message when it is given an empty list, instead of calling the adapter directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                if (personAdapter != null) {
                    personAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onPreCreateLayout() {
        // Starts with a blank title. initData later sets the real title and sets the same
        // right-button status value again.
        super.onPreCreateLayout();
        this.titleBar.setTopTitle("");
        this.titleBar.setRightBtnStatus(4);
    }

    /**
     * Every exit that goes through this method (back or swipe) returns RESULT_OK with the current
     * selection but without "intent_is_confirm_to_end". This lets the caller tell it apart from
     * confirmSelection, which calls super.finish so its own result is not replaced.
     */
    @Override
    public void finish() {
        Intent it = new Intent();
        ObjectHolder2.getInstance().setObject(selectedPersons);
        setResult(Activity.RESULT_OK, it);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A missing data intent ends handling here, so the selection is left unchanged.
        if(data == null){
            return;
        }
        // Result code 291 brings back a selection edited on another page. That list travels in
        // ObjectHolder2, not in the intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 291) {
            if(data == null){
                return;
            }
            ArrayList<PersonDetail> tempSelectedPersons = new ArrayList<>();
            // The list is copied before the holder is cleared, so clearing the holder cannot empty
            // the copy.
            List<PersonDetail> dts = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            if(dts != null)
                tempSelectedPersons.addAll(dts);
            boolean isConfirmed = data.getBooleanExtra("intent_is_confirm_to_end", false);
            // Clearing and refilling keeps the same list object that the adapters were built with.
            selectedPersons.clear();
            if (tempSelectedPersons.size() > 0) {
                selectedPersons.addAll(tempSelectedPersons);
            }
            ObjectHolder2.getInstance().clear();
            updateSelectAllCheck();
            if (TeamPrefs.isNewContactSelectedStyle()) {
                syncSelectedPersons(selectedPersons);
            } else {
                addPersons(selectedPersons);
            }
            // If the other page confirmed, this screen finishes at once with the same selection.
            if(isConfirmed) {
                confirmSelection();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, which uses the header, button and list views.
        // bindListeners comes last, because its handlers read persons, which initData sets.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.collection_contact_layout);
        initActionBar(this);

        initViews();
        initData();
        bindListeners();

    }

    private void initViews() {
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        openedDepartmentText = (TextView) findViewById(R.id.opened_deparment);
        departmentHeader = (LinearLayout) findViewById(R.id.department_header_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.person_select_bottom_layout);
        selectTickView = (ImageView) findViewById(R.id.choose_tick);
        personListView = (IndexableListView) findViewById(R.id.collection_person_list_view);
        personListView.setFastScrollEnabled(true);
        emptyMemberView= findViewById(R.id.nav_org_empty_member);
        // This needs the bottom layout views that were just looked up, and it only acts in the new
        // bottom-bar style.
        initDetailBottomView();
    }

    private void bindListeners() {
        personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> arg0, View arg1, int index, long arg3) {
                // Rows marked as not selectable, such as existing chat members or existing
                // leaders, ignore taps.
                if (persons.get(index).isShowInSelectViewBottm) {
                    toggleSelection(persons.get(index));
                }
            }
        });

        departmentHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // toggleSelectAll changes selectedPersons directly. The call after it then
                // refreshes the button label, the counts and the bottom bar.
                toggleSelectAll(persons);
                if (TeamPrefs.isNewContactSelectedStyle()) {
                    syncSelectedPersons(selectedPersons);
                } else {
                    addPersons(selectedPersons);
                }
            }
        });

    }

    /**
     * Reads every option from the intent, builds both adapters, applies the preselection, then
     * sets the select-all state. When the passed list is empty, it starts a group-member load or
     * an unallotted-person load.
     */
    private void initData() {
        this.multipleChoice = getIntent().getBooleanExtra("is_multiple_choice", true);
        // The holder is read and cleared straight away, so a later screen cannot pick up this
        // preselection by mistake.
        preselectedPersons = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
        ObjectHolder2.getInstance().clear();
        this.persons = (List<PersonDetail>) getIntent().getSerializableExtra("intent_original_datas");
        topTitle = getIntent().getStringExtra("intent_is_from_what");
        orgName = getIntent().getStringExtra("intent_org_name");

        fromChatting = getIntent().getBooleanExtra("intent_extra_from_chatting", false);
        forwardIntent = getIntent().getParcelableExtra("forward_intent");
        showSelectAll = getIntent().getBooleanExtra("intent_is_show_selectAll", true);
        confirmButtonText = getIntent().getStringExtra("intent_personcontact_bottom_text");
        maxSelectCount = getIntent().getIntExtra("intent_maxselect_person_count", -1);
        showSelectAllOver100 = getIntent().getBooleanExtra("intent_is_show_selectAll_bigger_100", true);
        // Falls back to the default label when the caller supplies no button text.
        if (TextUtils.isEmpty(confirmButtonText)) {
            confirmButtonText = ResourceUtils.getString2(R.string.personcontactselect_default_btnText);
        }
        if (fromChatting) {
            // chatGroupId stays "" unless the screen was opened from chatting. The background
            // tasks use it to look up chat members.
            chatGroupId = getIntent().getStringExtra("extra_intent_groupid_from_chat");
        }
        fromUnallot = getIntent().getBooleanExtra("IS_FROM_UnallotPersonSelect", false);
        showMyself = getIntent().getBooleanExtra("is_show_myself", false);
        fromAssignLeader = getIntent().getBooleanExtra("intent_is_from_assign_leader", false);
        leaderIds = (ArrayList<String>) getIntent().getSerializableExtra("intent_leaderid_list");
        if (topTitle == null) {
            topTitle = "";
        }
        this.getTitleBar().setTopTitle(topTitle);
        multiForward = getIntent().getBooleanExtra("forward_multi_mode", false);
        limitCount = getIntent().getIntExtra("limit_count", 0);
        selectedPersonIds = getIntent().getStringArrayListExtra("selected_person");
        if (selectedPersonIds != null) {
            preselectedPersons = PersonCacheHelper.getInstance().getByOids(selectedPersonIds);
        }
        emptySelectionEnabled = getIntent().getBooleanExtra("is_show_bottom_btn_selected_empty", false);
        if (!multipleChoice) {
            // 单选模式时，不可全选
            departmentHeader.setEnabled(false);
        }
        // On a fresh create this is still null, so a new list is made here before both adapters
        // receive it.
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<PersonDetail>();
        }
        selectedListView = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        selectedAdapter = new SelectedPersonAdapter(this, selectedPersons);
        selectedListView.setAdapter(selectedAdapter);
        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a stale position after the list has shrunk.
                if (position < selectedPersons.size()) {
                    PersonDetail selected = selectedPersons.get(position);
                    if (selected != null) {
                        toggleSelection(selected);
                    }
                }
            }
        });

        if (this.persons == null) {
            this.persons = new ArrayList<PersonDetail>();
        }
        // filterBlacklist returns the list that is then kept, so this must run before the adapter
        // is built on persons.
        this.persons = PersonSelectController.filterBlacklist(this.persons);

        personAdapter = new ContactSelectAdapter(this, persons, selectedPersons);
        personAdapter.setShowCheckBox(true);
        personListView.setDivider(null);
        personListView.setDividerHeight(0);
        personListView.setAdapter(personAdapter);
        // refreshView sets the department text and header visibility from the list loaded so far.
        // The background tasks call it again after loading.
        refreshView();
        this.titleBar.setRightBtnStatus(4);
        confirmButton.setVisibility(View.VISIBLE);
        // The button stays disabled until a selection exists or an empty selection is allowed.
        // addPersons and syncSelectedPersons enable it.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(confirmClickListener);
        if (TeamPrefs.isNewContactSelectedStyle()) {
            syncSelectedPersons(preselectedPersons);
        } else {
            addPersons(preselectedPersons);
        }
        updateSelectAllCheck();
        fromWhere = this.getIntent().getExtras().getString("fromwhere");
        // refreshView works out the header visibility again with more conditions, and its result
        // is the one that stays.
        if (showSelectAll && limitCount == 0) {
            departmentHeader.setVisibility(View.VISIBLE);
        } else {
            departmentHeader.setVisibility(View.GONE);
        }

        /**
         * 群成员选择
         */
        if (persons == null || persons.isEmpty()) {
            // When no rows were passed but a group id was, the group's members are loaded in the
            // background. run fetches the members, and onSuccess puts them on screen.
            final String collectionfaileGroup = getIntent().getStringExtra("extra_intent_groupid");
            if (!TextUtils.isEmpty(collectionfaileGroup)) {
                pendingRequestId = BackgroundTask.runTask(null, new BackgroundTask.NetworkTaskCallback<Object>() {
                    List<PersonDetail> participants;

                    @Override
                    public void run(Object t) throws AbsException {
                        // 加载群成员
                        participants = GroupCacheItem.loadPaticipant(collectionfaileGroup);
                        // 加载群成员详情
                        Group group = new Group();
                        group.groupId = collectionfaileGroup;
                        group.paticipant = participants;
                        // loadParticipantDetails returns the ids of members that had no name. If
                        // there were any, the member list is read from the cache again so it picks
                        // up the fetched details.
                        List<String> personIds = loadParticipantDetails(group);
                        if (personIds != null && personIds.size() > 0) {
                            participants = GroupCacheItem.loadPaticipant(collectionfaileGroup);
                        }
                        participants = PersonSelectController.filterBlacklist(participants);

                        chatGroupMembers = Cache.getGroupParticipants(chatGroupId);
                        if (participants != null && !participants.isEmpty()) {
                            // Chatting mode takes priority. Members already in the chat are
                            // matched through PersonDetail.contains, while leader ids are matched
                            // by id string.
                            if (fromChatting && chatGroupMembers != null && chatGroupMembers.size()>0) {
                                for (int i = 0; i < participants.size(); i++) {
                                    if (chatGroupMembers.contains(participants.get(i))) {
                                        participants.get(i).isShowInSelectViewBottm = false;
                                    }
                                }
                            } else if (fromAssignLeader && leaderIds != null && leaderIds.size() > 0) {
                                for (int i = 0; i < participants.size(); i++) {
                                    if (leaderIds.contains(participants.get(i).id)) {
                                        participants.get(i).isShowInSelectViewBottm = false;
                                    }
                                }
                            }
                            // 按照拼音排序
                            sortByPinyin(participants);
                        }
                    }

                    @Override
                    public void onSuccess(Object t) {
                        if (participants != null) {
                            if (persons == null) {
                                persons = new ArrayList<PersonDetail>();
                            }
                            // Refilling the existing list keeps the object the adapter holds.
                            persons.clear();
                            persons.addAll(participants);
                            // The tick is set whether or not the header is visible, unlike
                            // updateSelectAllCheck, which only acts while the header is shown.
                            allSelected = isAllSelected(selectedPersons, persons);
                            if (allSelected) {
                                selectTickView.setImageResource(R.drawable.common_select_check);
                            } else {
                                selectTickView.setImageResource(R.drawable.common_select_uncheck);
                            }

                            if (personAdapter != null) {
                                personAdapter.notifyDataSetChanged();
                            }
                            if(participants.isEmpty()){
                                emptyMemberView.setVisibility(View.VISIBLE);
                            }else{
                                emptyMemberView.setVisibility(View.GONE);
                            }
                        } else {
                            emptyMemberView.setVisibility(View.VISIBLE);
                        }
                        refreshView();

                    }

                    @Override
                    public void onFail(Object t, AbsException exception) {
                        // On failure the error is only logged; the list stays empty.
                        Logger.d("collectionfaileGroup",exception.getMsg());
                    }
                });
            }
            /**
             * 未分配人员
             */
            if (getResources().getString(R.string.org_unallot_department).equals(getIntent().getStringExtra("orgName"))) {
                pendingRequestId = BackgroundTask.runTask(null, new BackgroundTask.NetworkTaskCallback<Object>() {

                    List<PersonDetail> participants;

                    public void run(Object t) {

                        GetClientOrgCasvirPersonsReq req = new GetClientOrgCasvirPersonsReq();
                        req.orgId = "unallotPersons";

                        OrgPeronsResponse response = new OrgPeronsResponse();
                        NetRequestSender.send(req, response);

                        // Returning early leaves participants null, so onSuccess adds nothing.
                        if (!response.isOk()) {
                            return;
                        }

                        if (response.unallotPersons == null) {
                            return;
                        }

                        participants = new ArrayList<PersonDetail>();
                        // Each org entry is mapped to its cached person detail. Entries with no
                        // cached detail are dropped.
                        for (OrgInfo info : response.unallotPersons) {
                            PersonDetail personDetail = Cache.getPersonDetail(info.personId);
                            if (personDetail != null) {
                                participants.add(personDetail);
                            }
                        }
                        participants = PersonSelectController.filterBlacklist(participants);

                        chatGroupMembers = Cache.getGroupParticipants(chatGroupId);

                        if(participants != null) {
                            List<PersonDetail> shown = new ArrayList<PersonDetail>();
                            // Unless showMyself is set, the current user is removed by comparing
                            // ids with Me.get().id.
                            if (showMyself) {
                                shown.addAll(participants);
                            } else {
                                for (int i = 0; i < participants.size(); i++) {
                                    if (!participants.get(i).id.equals(Me.get().id))
                                        shown.add(participants.get(i));
                                }
                            }
                            if (fromChatting && chatGroupMembers != null && chatGroupMembers.size()>0) {
                                for (int i = 0; i < shown.size(); i++) {
                                    if (chatGroupMembers.contains(shown.get(i))) {
                                        shown.get(i).isShowInSelectViewBottm = false;
                                    }
                                }
                            } else if (fromAssignLeader && leaderIds != null && leaderIds.size() > 0) {
                                for (int i = 0; i < shown.size(); i++) {
                                    if (leaderIds.contains(shown.get(i).id)) {
                                        shown.get(i).isShowInSelectViewBottm = false;
                                    }
                                }
                            }

                            participants = shown;
                        }
                    }

                    public void onFail(Object t, AbsException ee) {
                        Logger.d("collectionfail", ee.getMsg());
                    }

                    public void onSuccess(Object t) {
                        if (participants != null) {
                            // The people are appended to the existing list, which is then sorted
                            // in place by pinyin.
                            persons.addAll(participants);
                            resortPersons();
                        }
                        if (persons.isEmpty()) {
                            emptyMemberView.setVisibility(View.VISIBLE);
                        } else {
                            emptyMemberView.setVisibility(View.GONE);
                        }
                        updateSelectAllCheck();
                        refreshView();
                    }
                });
            } else {
                // Shown when the unallotted check fails. If a group load was started, its
                // onSuccess hides this view again once members arrive.
                emptyMemberView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * In the new style only, replaces the old bottom layout with a PersonSelectBottomBar. Its
     * confirm click ends the screen, and its count click opens the selected-persons page.
     */
    private void initDetailBottomView() {
        if (!TeamPrefs.isNewContactSelectedStyle()) {
            return;
        }
        findViewById(R.id.person_select_bottom_layout).setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).setVisibility(View.VISIBLE);
        View bottomView = selectBottomHelper.createBottomView(new PersonSelectBottomBar.BottomBarListener() {
            @Override
            public void onConfirmClick() {
                confirmSelection();
            }

            @Override
            public void onSelectedCountClick() {
                selectBottomHelper.openSelectedPage(CollectionContactActivity.this);
            }
        });
        ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).addView(bottomView);
    }

    /**
     * The 100 ms delay lets the horizontal strip lay out a newly added item before the last
     * position is selected.
     */
    private void scrollSelectedToEnd() {
        selectedListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (selectedAdapter == null) {
                    return;
                }
                if (selectedAdapter.getCount() > 0) {
                    selectedListView.setSelection(selectedAdapter.getCount() - 1);
                }
            }
        }, 100);
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            confirmSelection();
        }
    };

    /**
     * Marks the result as confirmed. In multi-forward mode it also opens the forward picker with
     * forwardIntent and flags "forward_multi_send". Calling super.finish skips the overridden
     * finish, which would replace this result with one lacking the flags.
     */
    private void confirmSelection() {
        Intent it = new Intent();
        ObjectHolder2.getInstance().setObject(selectedPersons);
        it.putExtra("intent_is_confirm_to_end", true);
        if (multiForward) {
            ActivityIntentTools.openMultiForwardSelect(this, forwardIntent);
            it.putExtra("forward_multi_send", true);
        }
        setResult(Activity.RESULT_OK, it);
        super.finish();
    }

    /**
     * Sets the department text, shows the old bottom layout in the old style, then decides header
     * visibility. Two blocks set the header, and the second decides. For example, with
     * showSelectAll true, limitCount 0, a group id, 150 people and showSelectAllOver100 false, the
     * header is GONE.
     */
    private void refreshView() {
        if (persons != null && persons.size() > 0) {
            openedDepartmentText.setText(StringUtils2.isNotBlank(orgName) ? orgName : getString(R.string.ext_526));
            
            // Unallotted lists always use the default text, even when an org name was passed.
            if(fromUnallot){
                openedDepartmentText.setText(getString(R.string.ext_526));
            }
            
            if (!TeamPrefs.isNewContactSelectedStyle()) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
        if (multipleChoice && persons != null && persons.size() > 0 && limitCount == 0) {

            departmentHeader.setVisibility(View.VISIBLE);
        } else {
            departmentHeader.setVisibility(View.GONE);
        }
        String myGroupId = this.getIntent().getStringExtra("extra_intent_groupid");
        if (showSelectAll && limitCount == 0 && persons != null && persons.size() > 0) {
            if (StringUtils2.isBlank(myGroupId) || persons.size() <= 100 || showSelectAllOver100) {
                departmentHeader.setVisibility(View.VISIBLE);
            } else {
                departmentHeader.setVisibility(View.GONE);
            }
        } else {
            departmentHeader.setVisibility(View.GONE);
        }

        if (personAdapter != null) {
            personAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing while the header is hidden, so the tick icon and allSelected can lag until the
     * header becomes visible.
     */
    private void updateSelectAllCheck() {
        if (departmentHeader.getVisibility() == View.VISIBLE) {
            allSelected = isAllSelected(selectedPersons, persons);
            if (allSelected) {
                selectTickView.setImageResource(R.drawable.common_select_check);
            } else {
                selectTickView.setImageResource(R.drawable.common_select_uncheck);
            }
        }
    }

    private void resortPersons() {
        sortByPinyin(persons);
    }

    /**
     * The parameter shadows the field but is passed the same list. Deselecting removes every
     * listed person. Selecting adds people who are not yet selected, are selectable, and are not
     * chat members. The flag is then set true even if some were skipped; a later
     * updateSelectAllCheck recomputes it.
     */
    private void toggleSelectAll(List<PersonDetail> persons) {
        boolean isAllSelected = allSelected;
        if (isAllSelected) {
            for (PersonDetail person : persons) {
                if (person != null && selectedPersons.contains(person)) {
                    selectedPersons.remove(person);
                }
            }
            selectTickView.setImageResource(R.drawable.common_select_uncheck);
            allSelected = false;
        } else {
            for (PersonDetail person : persons) {
                if (person != null && !selectedPersons.contains(person)) {
                    if (!(fromChatting && chatGroupMembers != null && chatGroupMembers.size() > 0 && chatGroupMembers.contains(person))
                            && person.isShowInSelectViewBottm) {
                        selectedPersons.add(person);
                    }
                }
            }
            selectTickView.setImageResource(R.drawable.common_select_check);
            allSelected = true;
        }
    }

    /**
     * An empty list counts as not all selected. Null entries are ignored. For example, persons [A,
     * B] with selected [A] gives false, and selected [A, B] gives true.
     */
    private boolean isAllSelected(List<PersonDetail> selectedPersons, List<PersonDetail> persons) {
        if (persons != null && persons.size() == 0) {
            return false;
        }

        boolean allSelected = true;
        for (PersonDetail person : persons) {
            if (person != null && !selectedPersons.contains(person)) {
                allSelected = false;
                break;
            }
        }
        return allSelected;
    }

    /**
     * Adds each person who is not already selected and is selectable. The count in the button
     * label is the size of the argument list, which equals the selection when selectedPersons
     * itself is passed.
     */
    private void addPersons(List<PersonDetail> persons) {
        if (persons != null) {
            for (int i = 0; i < persons.size(); i++) {
                PersonDetail person = persons.get(i);
                if (!selectedPersons.contains(person) && person.isShowInSelectViewBottm) {
                    selectedPersons.add(person);
                }
            }
            selectedAdapter.notifyDataSetChanged();
            if (persons.size() > 0) {
                confirmButton.setText(confirmButtonText + "(" + persons.size() + ")");
                confirmButton.setEnabled(true);
                bottomLayout.postInvalidate();
            } else {
                confirmButton.setText(confirmButtonText);
                confirmButton.setEnabled(false);
            }
            // When an empty selection is allowed, the button is enabled again after the branch
            // above may have disabled it.
            if (emptySelectionEnabled) {
                confirmButton.setEnabled(true);
            }
            selectBottomHelper.updateState(selectedPersons, emptySelectionEnabled, confirmButtonText);
        }
        personAdapter.notifyDataSetChanged();
    }

    /**
     * Merges the argument list with the current selection, passing the larger one first, and
     * stores the result as the new selectedPersons. That list is handed to personAdapter, and its
     * size is used in the button label.
     */
    private void syncSelectedPersons(List<PersonDetail> persons) {
        if (persons != null) {
            if (selectedPersons.size() > persons.size()) {
                selectedPersons = Cache.mergePersonLists(selectedPersons, persons);
            } else {
                selectedPersons = Cache.mergePersonLists(persons, selectedPersons);
            }
            personAdapter.setSelectedPersons(selectedPersons);
            selectedAdapter.notifyDataSetChanged();
            if (selectedPersons.size() > 0) {
                confirmButton.setText(confirmButtonText + "(" + selectedPersons.size() + ")");
                confirmButton.setEnabled(true);
                bottomLayout.postInvalidate();
            } else {
                confirmButton.setText(confirmButtonText);
                confirmButton.setEnabled(false);
            }
            if (emptySelectionEnabled) {
                confirmButton.setEnabled(true);
            }
            selectBottomHelper.updateState(selectedPersons, emptySelectionEnabled, confirmButtonText);
        }
        personAdapter.notifyDataSetChanged();
    }

    /**
     * Falls back to XTMessageDataHelper when the group has no participants, then collects the ids
     * of participants without a name. Missing details are fetched in batches of 50. For example,
     * 120 ids give [0,50), [50,100) and [100,120), where end 150 is clamped to 120. The collected
     * ids are returned so the caller knows whether to reload.
     */
    private List<String> loadParticipantDetails(Group group) {
        List<String> personIds = new ArrayList<String>();
        if (group.paticipant == null || group.paticipant.isEmpty()) {
            group.paticipant = XTMessageDataHelper.loadPaticipant(group.groupId);
        }
        if (group.paticipant != null && !group.paticipant.isEmpty()) {
            for (int i = 0; i < group.paticipant.size(); i++) {
                PersonDetail personDetail = group.paticipant.get(i);
                if (personDetail != null && personDetail.id != null) {
                    if (TextUtils.isEmpty(personDetail.name)) {
                        personIds.add(personDetail.id);
                    }
                }
            }
            if (personIds.size() <= 50) {
                ActivityIntentTools.fetchMissingPersons(group, personIds);
            } else {
                int index = 0;
                while (index < personIds.size()) {
                    int end = index + 50;
                    ActivityIntentTools.fetchMissingPersons(group, personIds.subList(index, end > personIds.size() ? personIds.size() : end));
                    index = end;
                }
            }
        }
        return personIds;
    }

    /**
     * Gives each person a sortLetter: the upper-cased first letter of their pinyin, or of pinyin
     * built from their name, and "#" when that letter is outside A–Z or the name is blank. For
     * example, pinyin "zhang" gives "Z" and "3abc" gives "#". The list is copied, cleared and
     * refilled, so the caller's list object is kept.
     */
    private void sortByPinyin(List<PersonDetail> persons) {
        if (persons != null && persons.size() > 0) {
            List<PersonDetail> detailTemp = new ArrayList<PersonDetail>();
            detailTemp.addAll(persons);
            persons.clear();
            for (PersonDetail person : detailTemp) {
                String letter;
                if (person.pinyin != null && person.pinyin.length() > 0) {
                    letter = person.pinyin.substring(0, 1).toUpperCase();
                    if (!letter.matches("[A-Z]")) {
                        person.sortLetter = ("#");
                    } else {
                        person.sortLetter = (letter);
                    }
                } else if (StringUtils2.isBlank(person.name)) {
                    person.sortLetter = "#";
                } else {
                    String pinYinPerson = PinyinUtils.getPinyin(person.name);
                    letter = pinYinPerson.substring(0, 1).toUpperCase();
                    if (!letter.matches("[A-Z]")) {
                        person.sortLetter = ("#");
                    } else {
                        person.sortLetter = (letter);
                    }
                }
                persons.add(person);
            }
            // Sorts "#" entries after all lettered ones. Lettered entries are ordered by
            // lower-cased pinyin, which is computed from the name when it is blank.
            Collections.sort(persons, new Comparator<PersonDetail>() {
                public int compare(PersonDetail o1, PersonDetail o2) {
                    if (o1.sortLetter.equals("#") && o2.sortLetter.equals("#")) {
                        return 0;
                    } else if (o2.sortLetter.equals("#")) {
                        return -1;
                    } else if (o1.sortLetter.equals("#")) {
                        return 1;
                    } else {
                        if (o2 == null || o1 == null) {
                            return -1;
                        } else {
                            if (StringUtils2.isBlank(o1.pinyin)) {
                                o1.pinyin = PinyinUtils.getPinyin(o1.name);
                            }
                            if (StringUtils2.isBlank(o2.pinyin)) {
                                o2.pinyin = PinyinUtils.getPinyin(o2.name);
                            }
                            return o1.pinyin.toLowerCase().compareTo(o2.pinyin.toLowerCase());
                        }
                    }
                }
            });
        } else {
            // For a null or empty list, a refresh message is sent to the handler instead of
            // sorting.
            Message msg = handler.obtainMessage();
            msg.arg1 = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Tapping a selected person deselects them. Otherwise, single-choice mode clears the selection
     * first, then limitCount and maxSelectCount can each block the add, one with a dialog and one
     * through SelectLimitChecker. Any refused add returns before the views are refreshed.
     */
    private void toggleSelection(PersonDetail person) {
        if (selectedPersons.contains(person)) {
            int index = selectedPersons.indexOf(person);
            selectedPersons.remove(index);
        } else {
            if (!multipleChoice) {
                // if it's single choice mode, first clean all selected
                selectedPersons.clear();
            }
            if (limitCount != 0 && selectedPersons.size() >= limitCount) {
                DialogUtils.showConfirmDialog(this, getString(R.string.tip), String.format(getString(R.string.ext_529),
                        limitCount), getString(R.string.sure), null, true, true);
                return;
            }

            if (SelectLimitChecker.getInstance().warnMaxSelected(this, maxSelectCount, selectedPersons)) {
                return;
            }

            selectedPersons.add(person);
        }
        updateSelectAllCheck();
        if (selectedPersons.size() > 0) {
            confirmButton.setText(confirmButtonText + "(" + selectedPersons.size() + ")");
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText(confirmButtonText);
            confirmButton.setEnabled(false);
        }
        if (emptySelectionEnabled) {
            confirmButton.setEnabled(true);
        }
        personAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
        // Keeps the newest choice visible at the end of the strip.
        scrollSelectedToEnd();
        selectBottomHelper.updateState(selectedPersons, emptySelectionEnabled, confirmButtonText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the last background load that was started, so a late onSuccess does not run
        // after this screen is gone.
        if (pendingRequestId > 0) {
            BackgroundTask.getInstance().getTaskManager().cancel(pendingRequestId, true);
        }
    }

}
