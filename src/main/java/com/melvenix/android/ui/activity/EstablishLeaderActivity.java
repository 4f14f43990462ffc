/*
 * Shows and edits the superiors of the person whose id arrives as INTENT_PERSONID. onCreate runs
 * initData, initViews and loadLeaders in that order: the list and adapter must exist before the
 * views bind to them, and the views must exist before the load result toggles hint layouts. The
 * footer's add button opens PersonContactsSelectActivity. The picked people come back through the
 * ObjectHolder2 singleton, are joined into comma-separated ids, saved by assignLeaders and then
 * appended locally. In edit mode, a confirmed delete calls removeLeader, which updates the server
 * first and then the local lists and hint flags.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.PersonInfo2;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.LeaderListAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.DeleteAssignParentRequest;
import com.dornemex.eas.eclite.message.openserver.GetParentsRequest;
import com.dornemex.eas.eclite.message.openserver.GetParentsResponse;
import com.dornemex.eas.eclite.message.openserver.SaveAssignParentsRequest;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

public class EstablishLeaderActivity extends SwipeBackActivity implements
        View.OnClickListener {
    /**
     * The same list instance is handed to LeaderListAdapter, so in-place edits followed by
     * notifyDataSetChanged are what refresh the screen.
     */
    List<PersonInfo2> leaders;
    LeaderListAdapter leaderAdapter;
    ListView leaderListView;
    LinearLayout footerView;
    LinearLayout addLeaderButton;

    LinearLayout noLeaderLayout;
    LinearLayout noAssignLayout;
    LinearLayout noDefaultLayout;
    /**
     * People assigned while this screen is open; filled after a successful save and trimmed after
     * a successful delete.
     */
    List<PersonDetail> assignedPersons;

    private String personId;
    /**
     * Used as the request code for the person picker; onActivityResult acts only on this code.
     */
    public final int typeAssign = 1;
    public final int typeDefault = 2;
    private boolean hasAssignedLeader = false;
    private boolean hasDefaultLeader = false;
    /**
     * True means the next tap on the right title button enters edit mode; setEditMode stores the
     * negation of its flag here.
     */
    private boolean isEditable = true;

    private void initData() {
        leaders = new ArrayList<>();
        assignedPersons = new ArrayList<>();
        personId = getIntent().getStringExtra("INTENT_PERSONID");
        leaderAdapter = new LeaderListAdapter(leaders, this);
        leaderAdapter.setPersonId(personId);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        leaderListView = findViewById(R.id.lv_leader);
        leaderListView.setAdapter(leaderAdapter);
        // Inflated with no parent and attached to the list only when loadLeaders gets its
        // response.
        footerView = (LinearLayout) inflater.inflate(
                R.layout.establist_listview_footer, null);
        addLeaderButton = footerView
                .findViewById(R.id.ll_footer_addLeader);

        addLeaderButton.setOnClickListener(this);
        noLeaderLayout = findViewById(R.id.ll_show_whennoleader);
        // Looked up inside the footer, so this hint can appear only after the footer has been
        // added.
        noAssignLayout = footerView.findViewById(R.id.ll_show_when_noassign);
        noDefaultLayout = findViewById(R.id.ll_show_when_nodefault);
        leaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions at or past leaders.size() belong to the footer row, so this check
                // keeps footer taps from indexing past the list.
                if (leaders == null || leaders.isEmpty() || position >= leaders.size()) {
                    return;
                }
                PersonInfo2 person = leaders.get(position);
                // Request code 2 is not typeAssign, so onActivityResult ignores whatever this
                // screen returns.
                ActivityIntentTools.openUserInfoForResult(EstablishLeaderActivity.this, person.personId, 2);
            }
        });

        leaderListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // Returning true consumes the long press, so it does nothing.
                return true;
            }
        });
        leaderAdapter.setListener(new LeaderListAdapter.LeaderDeleteListener() {

            @Override
            public void onLeaderDelete(final PersonInfo2 person) {
                // Only the delete button has a listener; cancel just closes the dialog.
                DialogUtils.showConfirmDialog(EstablishLeaderActivity.this, null,
                        getString(R.string.contact_delete_assign_leaders_warning),
                        getString(R.string.cancel), null,
                        getString(R.string.delete),
                        new MyDialogBase.ButtonClickListener() {

                            @Override
                            public void onBtnClick(View id) {
                                removeLeader(person.personId);
                            }
                        });

            }
        });
    }

    private void loadLeaders() {
        GetParentsRequest request = new GetParentsRequest();
        request.personId = personId;
        GetParentsResponse response = new GetParentsResponse();
        NetClient.execute(request, response, new NetCallback<NetResponse>() {

            @Override
            public void onResult(NetResponse result) {
                // On failure nothing is added or shown, but the footer below is still attached.
                if (result.isSuccess()) {
                    GetParentsResponse response = (GetParentsResponse) result;
                    List<PersonInfo2> leadersList = response.leaders;
                    // A non-empty result hides the no-leader hint, and the server's two flags
                    // drive the default and assigned hints.
                    if (leadersList != null && leadersList.size() > 0) {
                        leaders.addAll(leadersList);
                        noLeaderLayout.setVisibility(View.GONE);
                        if (!response.hasDefaultLeader) {
                            hasAssignedLeader = false;
                            noDefaultLayout.setVisibility(View.VISIBLE);
                        } else {
                            hasDefaultLeader = true;
                            noDefaultLayout.setVisibility(View.GONE);
                        }
                        if (response.hasAssignedLeader) {
                            hasAssignedLeader = true;
                            noAssignLayout.setVisibility(View.GONE);
                        } else {
                            hasAssignedLeader = false;
                            noAssignLayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        noLeaderLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Runs on every response, success or failure, so the add button appears only once
                // this single request finishes.
                leaderListView.addFooterView(footerView);
                leaderAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the comma-separated id string the save request expects, e.g. ids a, b, c give "a,b,c"
     * and a single id is returned as is. A null or empty list gives "", which assignLeaders treats
     * as nothing to send.
     */
    private String joinPersonIds(List<PersonDetail> assignPersons) {
        String assignPersonIds = "";
        if (assignPersons != null && assignPersons.size() > 0) {
            if (assignPersons.size() == 1) {
                return assignPersons.get(0).id;
            }
            for (int i = 0; i < assignPersons.size(); i++) {
                assignPersonIds = assignPersonIds + assignPersons.get(i).id;
                if (i != assignPersons.size() - 1) {
                    assignPersonIds = assignPersonIds + ",";
                }
            }
        }
        return assignPersonIds;
    }

    /**
     * 将被指定的同事添加到上级列表
     */
    private void addPersonsToLeaders(List<PersonDetail> assignedPersons) {
        if (assignedPersons != null && assignedPersons.size() > 0) {
            if (leaders == null) {
                leaders = new ArrayList<>();
            }
            for (int i = 0; i < assignedPersons.size(); i++) {
                PersonInfo2 person = new PersonInfo2();
                // Inserting at the current size appends, so new leaders follow those loaded from
                // the server.
                int position = leaders.size();
                // fromType 2 marks an assigned leader; removeLeader counts fromType 2 as assigned
                // and 1 as default when it recomputes the flags.
                person.fromType = 2;
                person.personId = assignedPersons.get(i).id;
                person.personName = assignedPersons.get(i).name;
                person.photoUrl = assignedPersons.get(i).photoUrl;
                person.type = 3;
                leaders.add(position, person);
            }
            leaderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With flag true the adapter shows delete controls and the right button reads done; with false
     * it reads edit again.
     */
    private void setEditMode(boolean flag) {
        if (flag) {
            leaderAdapter.setShowDelete(true);
            titleBar.setRightBtnText(getString(R.string.done));
        } else {
            leaderAdapter.setShowDelete(false);
            titleBar.setRightBtnText(getString(R.string.edit));
        }
        leaderAdapter.notifyDataSetChanged();
        // Stores the negation, so the next title-button tap toggles back.
        isEditable = !flag;
    }

    private void assignLeaders(final String leaderIds, final List<PersonDetail> assignPerson) {
        // An empty id string returns before any request is sent.
        if (StringUtils2.isEmpty(leaderIds)) {
            return;
        }

        SaveAssignParentsRequest request = new SaveAssignParentsRequest();
        request.assignParentIds = leaderIds;
        request.personId = personId;
        AddOrgMembersResponse response = new AddOrgMembersResponse();
        NetClient.execute(this, request, response, new NetCallback<NetResponse>() {

            @Override
            public void onResult(NetResponse result) {
                if (result.isSuccess()) {
                    // The local list changes only after the server accepts the save; the screen
                    // does not reload from the server.
                    addPersonsToLeaders(assignPerson);
                    if (assignedPersons == null) {
                        assignedPersons = new ArrayList<>();
                    }
                    // The people just assigned are recorded so removeLeader can drop them from
                    // this list later.
                    assignedPersons.addAll(assignPerson);
                    if (hasDefaultLeader) {
                        noDefaultLayout.setVisibility(View.GONE);
                    } else {
                        noDefaultLayout.setVisibility(View.VISIBLE);
                    }
                    // An assigned leader now exists whatever came before, so the no-assign hint is
                    // always hidden here.
                    noAssignLayout.setVisibility(View.GONE);
                } else {
                    ToastUtils2.showToast(EstablishLeaderActivity.this, result.getError());
                }
                // The picker's selection was passed through this singleton; it is cleared after
                // every response, success or failure.
                ObjectHolder2.getInstance().clear();
            }
        });
    }

    /**
     * 删除已经指定的上级领导
     */
    private void removeLeader(final String leaderPersonId) {
        // A missing id sends no delete request.
        if (StringUtils2.isEmpty(leaderPersonId)) {
            return;
        }
        DeleteAssignParentRequest request = new DeleteAssignParentRequest();
        request.assignParentIds = leaderPersonId;
        request.personId = personId;
        AddOrgMembersResponse response = new AddOrgMembersResponse();
        NetClient.execute(this, request, response, new NetCallback<NetResponse>() {

            @Override
            public void onResult(NetResponse result) {
                if (result.isSuccess()) {
                    if (leaders != null) {
                        // Only the first entry with a matching personId is removed, because of the
                        // break.
                        for (int i = 0; i < leaders.size(); i++) {
                            if (leaderPersonId.equals(leaders.get(i).personId)) {
                                leaders.remove(i);
                                break;
                            }
                        }
                        if (assignedPersons != null && !assignedPersons.isEmpty()) {
                            for (int i = 0; i < assignedPersons.size(); i++) {
                                if (assignedPersons.get(i).id.equals(leaderPersonId)) {
                                    assignedPersons.remove(i);
                                    break;
                                }
                            }
                        }
                        // Both flags are rebuilt from the leaders that remain rather than
                        // adjusted. E.g. if one leader with fromType 1 remains, hasDefaultLeader
                        // becomes true and hasAssignedLeader false, so the no-default hint hides
                        // and the no-assign hint shows.
                        hasAssignedLeader = false;
                        hasDefaultLeader = false;
                        for (int i = 0; i < leaders.size(); i++) {
                            if (leaders.get(i).fromType == 1) {
                                hasDefaultLeader = true;
                                break;
                            }
                        }
                        for (int i = 0; i < leaders.size(); i++) {
                            if (leaders.get(i).fromType == 2) {
                                hasAssignedLeader = true;
                                break;
                            }
                        }
                        if (hasDefaultLeader) {
                            noDefaultLayout.setVisibility(View.GONE);
                        } else {
                            noDefaultLayout.setVisibility(View.VISIBLE);
                        }
                        if (hasAssignedLeader) {
                            noAssignLayout.setVisibility(View.GONE);
                        } else {
                            noAssignLayout.setVisibility(View.VISIBLE);
                        }
                        leaderAdapter.notifyDataSetChanged();

                    }
                } else {
                    ToastUtils2.showToast(EstablishLeaderActivity.this, result.getError());
                }
            }
        });

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTopTitle(R.string.contact_setting_parents);
        titleBar.setRightBtnText(getString(R.string.edit));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isEditable starts true, so the first tap enters edit mode and the next one
                // leaves it.
                setEditMode(isEditable);
                AnalyticsUtils.traceEvent("session_settings_manager_edit", "TitleBar");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data changes nothing.
        if (data == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == typeAssign) {
            // The selection is read from the ObjectHolder2 singleton, not from the returned
            // Intent; the cast assumes the picker stored a List of PersonDetail.
            List<PersonDetail> moreAttents = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            if (moreAttents == null || moreAttents.isEmpty()) {
                return;
            }
            String assignLeaderIds = joinPersonIds(moreAttents);
            assignLeaders(assignLeaderIds, moreAttents);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_footer_addLeader) {
            Intent data = new Intent();
            // The ids of all current leaders go to the picker along with a flag marking the
            // assign-leader flow.
            ArrayList<String> parentIds = new ArrayList<>();
            if (leaders != null) {
                for (int i = 0; i < leaders.size(); i++) {
                    parentIds.add(leaders.get(i).personId);
                }
            }
            data.putExtra("intent_is_from_assign_leader", true);
            data.putExtra("intent_leaderid_list", parentIds);
            data.setClass(this, PersonContactsSelectActivity.class);
            // Started with typeAssign so that onActivityResult handles the result.
            startActivityForResult(data, typeAssign);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_establish_leader);
        bindTitleBar(this);
        // initData must come before initViews, because initViews sets leaderAdapter on the list
        // view.
        initData();
        initViews();
        // Loads last, because its callback touches the hint layouts and footer that initViews
        // creates.
        loadLeaders();
    }

}
