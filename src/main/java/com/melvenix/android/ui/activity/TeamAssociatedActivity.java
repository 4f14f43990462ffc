/*
 * Lists the companies the user has joined and lets each one be linked to or unlinked from the
 * current team. onCreate builds the list with a tip header, then one background task reads joined
 * contacts from the local helper and fetches the bound network ids from the server. On success,
 * refreshContacts sorts bound companies before unbound ones and drops the current network. Tapping
 * an item sends a create or delete relation request chosen by that contact's hasBind flag, with a
 * loading dialog shown meanwhile. On success, the id list and flags are updated and the list is
 * sorted again; server errors are shown in a dialog. The contacts and boundNetworkIds fields are
 * shared by these callbacks and are replaced outright, not only changed in place.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.MyCompanyDataHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.AssociatedCompanyAdapter;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.V9LoadingDialog;
import com.dornemex.eas.eclite.message.openserver.CreateMsgRelationReq;
import com.dornemex.eas.eclite.message.openserver.CreateMsgRelationResp;
import com.dornemex.eas.eclite.message.openserver.DeleteMsgRelationReq;
import com.dornemex.eas.eclite.message.openserver.DeleteMsgRelationResp;
import com.dornemex.eas.eclite.message.openserver.RelationListReq;
import com.dornemex.eas.eclite.message.openserver.StringListResp;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.galvonex.utils.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 关联团队页面
 */
public class TeamAssociatedActivity extends SwipeBackActivity  {

    private PullToRefreshLayout refreshLayout;
    private ListView mListView;
    private AssociatedCompanyAdapter adapter;
    private int requestId = -1;

    private V9LoadingDialog loadingDialog;

    private MyCompanyDataHelper dataHelper = null;
    /**
     * The list the adapter shows. Both loadBoundTeams and refreshContacts replace this reference,
     * so refreshContacts passes each new list to the adapter explicitly.
     */
    private List<CompanyContact> contacts = new ArrayList<CompanyContact>();
    private List<String> boundNetworkIds = new ArrayList<String>();

    /**
     * The clicked view's tag must be an Integer index into contacts; a missing tag throws when
     * unboxed.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int position = (Integer) v.getTag();

            // The event label reflects the state before the tap: "解除关联" (unlink) when the contact
            // is bound, "关联团队" (link team) when it is not.
            AnalyticsUtils.traceEvent("team_relation_relate", contacts.get(position).hasBind ? "解除关联" : "关联团队");
            updateRelation(contacts.get(position).networkId, contacts.get(position).hasBind, position);
        }
    };

    private void loadBoundTeams() {
        refreshLayout.setRefreshing(true);

        requestId = BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<String>() {
            StringListResp stringListResp = new StringListResp();


            @Override
            public void onSuccess(String tag) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setRefreshComplete();

                // The response object is created up front, so in practice only a non-ok result
                // returns here; that leaves the list unchanged and pull-to-refresh still enabled
                // for another try.
                if (stringListResp == null || !stringListResp.isOk()) {
                    return;
                }
                // After the first successful load, pull-to-refresh is switched off; later changes
                // come only from taps.
                refreshLayout.setEnabled(false);
                boundNetworkIds.clear();
                boundNetworkIds = stringListResp.stringList;
                refreshContacts(boundNetworkIds);


            }

            @Override
            public void onException(String tag, AbsException exception) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setRefreshComplete();
            }

            @Override
            public void run(String tag) throws AbsException {
                // Replaces contacts before the network call. The adapter keeps its old list until
                // refreshContacts hands it the new one.
                contacts = dataHelper.getJoinedContacts();

                NetRequestSender.send(new RelationListReq(), stringListResp);
            }

        });
    }

    /**
     * Creates and shows the dialog only once; calling it again while a dialog is open does
     * nothing.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(this, this.getString(R.string.dealing_im));
            loadingDialog.show();
        }
    }

    /**
     * Clearing the field lets the next showLoadingDialog build a fresh dialog. This is also called
     * from onDestroy.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * hasBind true sends a delete request and false sends a create request. position is the
     * contact's index in contacts at the time of the tap.
     */
    private void updateRelation(final String networkId, final boolean hasBind, final int position) {
        showLoadingDialog();

        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<String>() {
            CreateMsgRelationResp createResp = new CreateMsgRelationResp();
            DeleteMsgRelationResp deleteResp = new DeleteMsgRelationResp();

            @Override
            public void onSuccess(String tag) {
                dismissLoadingDialog();
                if (hasBind) {
                    if (deleteResp != null) {
                        if (!deleteResp.isOk()) {

                            DialogUtils.showHighDialog(TeamAssociatedActivity.this, getString(R.string.tip), deleteResp.getError() + "", getString(R.string.sure), null);

                        } else {
                            boundNetworkIds.remove(networkId);
                            // position still points at the tapped contact because the list is only
                            // re-sorted on the next line.
                            contacts.get(position).hasBind = false;
                            refreshContacts(boundNetworkIds);
                        }
                    }
                } else {
                    if (createResp != null) {
                        if (!createResp.isOk()) {
                            DialogUtils.showHighDialog(TeamAssociatedActivity.this, getString(R.string.tip), createResp.getError() + "", getString(R.string.sure), null);

                            // A failed create is also tracked as its own analytics event, in
                            // addition to the error dialog.
                            AnalyticsUtils.trackEvent("team_relation_excess");
                        } else {
                            boundNetworkIds.add(networkId);
                            contacts.get(position).hasBind = true;
                            refreshContacts(boundNetworkIds);

                        }
                    }
                }
                // Runs for every outcome, including error dialogs, so any flag changes above are
                // redrawn.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onException(String tag, AbsException exception) {
                // Failures only close the dialog; flags and id lists stay as they were.
                dismissLoadingDialog();
            }

            @Override
            public void run(String tag) throws AbsException {

                // Exactly one of the two response objects is filled per task, matching the branch
                // onSuccess reads.
                if (hasBind) {
                    DeleteMsgRelationReq delReq = new DeleteMsgRelationReq();
                    delReq.networkId = networkId;
                    NetRequestSender.send(delReq, deleteResp);
                } else {
                    CreateMsgRelationReq createReq = new CreateMsgRelationReq();
                    createReq.networkId = networkId;
                    NetRequestSender.send(createReq, createResp);
                }
            }

        });
    }

    /**
     * Rebuilds contacts as bound entries followed by unbound ones, keeping the original order
     * within each group, and sets every hasBind flag. The entry for the current network is left
     * out. Example: contacts [A, B, C] with B as the current network and bound ids [C]: A matches
     * nothing and is marked unbound at the last id, B is skipped, C matches and is marked bound,
     * giving [C, A].
     */
    private void refreshContacts(List<String> boundNetworkIds) {



        // With no bound ids the inner loop below would never run and no contact would reach either
        // group, so the empty case is handled in the else branch.
        if (boundNetworkIds.size() > 0) {
            List<CompanyContact> boundContacts = new ArrayList<CompanyContact>();
            List<CompanyContact> unBoundContacts = new ArrayList<CompanyContact>();

            for (int j = 0; j < contacts.size(); j++) {
                // Each contact must have a non-null networkId, or equals throws.
                if (contacts.get(j).networkId.equals(UserPrefs.getNetworkId()))
                    continue;
                for (int i = 0; i < boundNetworkIds.size(); i++) {
                    if (contacts.get(j).networkId.equals(boundNetworkIds.get(i))) {
                        contacts.get(j).hasBind = true;
                        boundContacts.add(contacts.get(j));
                        break;
                    } else if (i == boundNetworkIds.size() - 1) {
                        contacts.get(j).hasBind = false;
                        unBoundContacts.add(contacts.get(j));
                    }
                }
            }

            // The old list is cleared before the reference moves to the merged list, which the
            // adapter receives at the end.
            contacts.clear();
            boundContacts.addAll(unBoundContacts);
            contacts = boundContacts;

        } else {


            List<CompanyContact> unBoundContacts = new ArrayList<CompanyContact>();
            for (int j = 0; j < contacts.size(); j++) {
                if (contacts.get(j).networkId.equals(UserPrefs.getNetworkId()))
                    continue;
                contacts.get(j).hasBind = false;
                unBoundContacts.add(contacts.get(j));
            }
            contacts.clear();
            contacts = unBoundContacts;
        }
        adapter.setContacts(contacts);
        adapter.notifyDataSetChanged();

    }


    private void initView() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        mListView = (ListView) findViewById(R.id.my_company_listview);
        // Inflated against the list for layout parameters but not attached; addHeaderView then
        // places it above the rows.
        View header = LayoutInflater.from(this).inflate(R.layout.team_associated_tips, mListView, false);
        mListView.addHeaderView(header);
        adapter = new AssociatedCompanyAdapter(contacts, this, itemClickListener);
        mListView.setAdapter(adapter);
    }

    private void loadData() {
        // Must exist before loadBoundTeams, whose run() reads joined contacts from it.
        dataHelper = new MyCompanyDataHelper(this);
        loadBoundTeams();
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.associated_team);
        titleBar.getTopRightBtn().setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_associated_team);
        initSwipeBack(this);//设置右滑返回
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open loading dialog so it does not outlive the activity.
        dismissLoadingDialog();
    }

}
