/*
 * Shows the people returned by ActivePersonFilter as new members and lets the user greet them all.
 * loadNewMembers fetches them in a BackgroundTask: run fills the callback's persons list, and
 * onSuccess swaps it into members and the adapter. The title bar's right button marks every listed
 * person as greeted in the person cache, empties the list and stores the filter's latest active
 * time for the current company. finish marks anyone still listed in the same way, and both finish
 * and onDestroy turn the filter's switch off.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.NewJoinMemberAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.dornemex.eas.eclite.b.ActivePersonFilter;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.web.ui.WebLauncher;

import java.util.ArrayList;
import java.util.List;

public class ColleagueNewMembersActivity extends SwipeBackActivity {
    private List<PersonDetail> members;

    private NewJoinMemberAdapter memberAdapter;

    private ListView listView;
    private TextView reportView;

    /**
     * Passed to WebLauncher.openAppUrl, together with the source below, when the report view is
     * tapped.
     */
    private final String sayHelloAppId = "10171";
    private final String sayHelloSource = "source=newbie";

    private void loadNewMembers() {
        BackgroundTask.runTask(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            // Filled in run and read in onSuccess; after onSuccess, members refers to this list.
            List<PersonDetail> persons;

            @Override
            public void onSuccess(Object data) {
                // Results are dropped if the adapter does not exist.
                if (memberAdapter != null) {
                    members = persons;
                    // The report view is made visible only for a non-empty result, and nothing in
                    // this class hides it again.
                    if (members != null && members.size() > 0) {
                        reportView.setVisibility(View.VISIBLE);
                    }
                    memberAdapter.setPersons(members);
                    memberAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void run(Object para) throws AbsException {
                if (persons != null) {
                    persons.clear();
                }
                persons = ActivePersonFilter.getInstance().getActivePersons();
            }

            @Override
            public void onError(Object data, AbsException exception) {
                if (memberAdapter != null) {
                    memberAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        getTitleBar().setTopTitle(R.string.ext_280);
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleBar().setRightBtnText(getString(R.string.ext_281));
        getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the list is empty.
                if (members != null && !members.isEmpty()) {
                    BackgroundTask.runTask(null, new BackgroundTask.NetworkTaskCallback<Object>() {

                        @Override
                        public void onSuccess(Object data) {
                            if (memberAdapter != null) {
                                memberAdapter.notifyDataSetChanged();
                            }

                            // The latest active time is saved only when it is positive, keyed by
                            // the account's switch_company_current value.
                            if (ActivePersonFilter.getInstance().latestActiveTime > 0) {
                                String key = EmpAccountManager.getInstance().getString("switch_company_current");
                                AppPrefs.setContactLatestTime(key, ActivePersonFilter.getInstance().latestActiveTime);
                            }
                        }

                        @Override
                        public void run(Object para) throws AbsException {
                            // Each person gets greeted set to 1 and is written to the person
                            // cache. members is then cleared, which leaves finish nothing further
                            // to mark.
                            for (PersonDetail p : members) {
                                p.greeted = 1;
                                PersonCacheHelper.getInstance().updateDetail(p, false);
                            }
                            if (members != null) {
                                members.clear();
                            }
                        }

                        @Override
                        public void onError(Object data, AbsException exception) {
                            if (memberAdapter != null) {
                                memberAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void finish() {
        // Before the activity closes, marks everyone still in members as greeted in the
        // background; members is copied into pendingPersons inside run.
        BackgroundTask.runTask(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            List<PersonDetail> pendingPersons = new ArrayList<PersonDetail>();

            @Override
            public void run(Object para) throws AbsException {
                if (members != null) {
                    pendingPersons.addAll(members);
                }

                for (PersonDetail p : pendingPersons) {
                    p.greeted = 1;
                    PersonCacheHelper.getInstance().updateDetail(p, false);
                }
            }

            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(Object data, AbsException exception) {
            }
        });
        // The switch is turned off here and again in onDestroy.
        ActivePersonFilter.getInstance().setSwitchEnabled(false);
        super.finish();
    }

    /**
     * Opens a chat with the person, passing the id, the person object, the name and hasOpened.
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing chat activity in the task to the top and closes
     * the activities above it.
     */
    public void openChat(PersonDetail person) {
        Intent intent = new Intent();
        intent.putExtra("isFromNewMembers", true);
        intent.putExtra("userId", person.id);
        intent.putExtra("header", person);
        intent.putExtra("title", person.name);
        intent.putExtra("hasOpened", person.hasOpened);
        intent.setClass(this, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_nav_org_last);
        initActionBar(this);
        // Starts as an empty list so the adapter and the title button have a list before loading
        // finishes.
        members = new ArrayList<PersonDetail>();
        memberAdapter = new NewJoinMemberAdapter(this, members);
        listView = (ListView) findViewById(R.id.org_last_listview);
        reportView = (TextView) findViewById(R.id.tv_newmember_report);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the list's header count from the clicked row's position gives the
                // index in members.
                ActivityIntentTools.openPersonInfoActivity(ColleagueNewMembersActivity.this, members.get(position - listView.getHeaderViewsCount()));
            }
        });

        listView.setAdapter(memberAdapter);

        loadNewMembers();


        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent("sayhello_checkin");
                WebLauncher.openAppUrl(ColleagueNewMembersActivity.this, sayHelloAppId, sayHelloSource);
            }
        });
    }

    @Override
    protected void onDestroy() {
        ActivePersonFilter.getInstance().setSwitchEnabled(false);
        super.onDestroy();
    }
}
