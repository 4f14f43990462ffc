/*
 * Shows the user's subscribed public accounts in a four-column grid, and lets the user refresh
 * them from the server, add subscriptions or open an account. loadSubscriptions reads the
 * subscribed accounts on a background task and posts message 17 or 19 to mHandler. The handler
 * rebuilds the shared entries list on the main thread and notifies the adapter. The refresh path
 * runs from the title-bar right button and once at start: it fetches the account list, queries any
 * local ids the list left out, rewrites the person cache, then posts message 18 to reload from
 * that cache. RESULT_OK from the add page (request 17) or the info page (request 16) also reloads.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.entity.PersonItem;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.NewSubscriptionAdapter;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.publicaccount.PersonQueryRequest;
import com.dornemex.eas.eclite.message.publicaccount.PersonQueryResponse;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountListRequest;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * 我的订阅页面的公共号查询页
 */
public class PublicSubscriptionActivity extends SwipeBackActivity {


    /**
     * Created in initRecyclerView, which onCreate runs before any load starts, so it exists by the
     * time handler messages 16, 17 and 19 call notifyDataSetChanged on it.
     */
    private NewSubscriptionAdapter subscriptionAdapter;
    private Activity activity = this;
    /**
     * The rows of the grid. The same list is handed to the adapter through setItems and is read by
     * the span lookup, so its positions must match the adapter's positions.
     */
    private List<PersonItem> entries = new ArrayList<>();

    /**
     * The id returned by BackgroundTask.execute for the latest subscription load. It stays -1
     * until a load starts, and onDestroy cancels the task only when the id is positive.
     */
    private int taskId = -1;
    /**
     * Background work posts here so that entries and the adapter are changed on the thread that
     * built the handler. The codes are: 16 redraws, 17 builds rows from the list in msg.obj, 18
     * reloads from the cache, and 19 resets to the default rows.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16://刷新数据
                    subscriptionAdapter.notifyDataSetChanged();
                    break;
                case 17://装载数据
                    // msg.obj is the non-empty persons list that loadSubscriptions' onSuccess put
                    // into message 17.
                    buildItems((List<PersonDetail>) msg.obj);
                    break;
                case 18:
                    loadSubscriptions();
                    break;
                case 19:
                    // Code 19 means no subscribed accounts were found, so only the title and the
                    // add tile remain.
                    entries.clear();
                    addDefaultItems();
                    subscriptionAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private void initRecyclerView() {
        RecyclerView recyclerView =  findViewById(R.id.recyclerview);
        // An item whose isCollapsed() is true spans all 4 columns and fills a full row. Every
        // other item takes one cell, so four account tiles share a row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);//以4列形式垂直展开列表项
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(entries.get(position).isCollapsed()) return 4;
                else return 1;
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);

        subscriptionAdapter = new NewSubscriptionAdapter();
        subscriptionAdapter.setItems(entries);
        subscriptionAdapter.setListener(new NewSubscriptionAdapter.ItemClickListener() {
            @Override
            public void onTitleClick() {
                Intent intent = new Intent();
                intent.setClass( PublicSubscriptionActivity.this , AddPublicSubscriptionActivity.class);
                // Request code 17 is checked in onActivityResult, which reloads the list when the
                // add page returns RESULT_OK.
                startActivityForResult(intent, 17);
            }

            @Override
            public void onPersonClick(PersonDetail detail) {
                // A subscribed account opens its chat. Any other account opens the public-account
                // info page instead.
                if (detail.isPubAccSubscribed()) openGroupOrChat(detail);
                else openPublicInfo(detail);
            }
        });
        recyclerView.setAdapter(subscriptionAdapter);
        // entries is still empty at this point, and the rows arrive later through the handler.
        subscriptionAdapter.notifyDataSetChanged();
    }

    /**
     * Gathers the distinct non-empty ids of response.persons, skipping null entries and blank ids.
     * It returns an empty set when persons is null.
     */
    private Set<String> collectPersonIds(final PersonQueryResponse response) {
        Set<String> ids = new HashSet<>();
        if (response.persons != null) {
            for (PersonDetail pd : response.persons) {
                if (pd != null && !TextUtils.isEmpty(pd.id)) {
                    ids.add(pd.id);
                }
            }
        }
        return ids;
    }
    
    /**
     * Runs the two-request refresh on a worker thread. The loading dialog shown here is dismissed
     * on the UI thread on both the success path and the failure path.
     */
    private void refreshPublicAccounts() {
        LoadingDialogHelper.getInstance().showLoadingDelayed(this, null, true, true);
        IMExecutors.getGeneralExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final PublicAccountListRequest publicAccountListRequest = new PublicAccountListRequest();
                final PersonQueryResponse publicAccountListResponse = new PersonQueryResponse();
                // The send is synchronous on this worker thread and fills the response object in
                // place.
                NetRequestSender.send(publicAccountListRequest, publicAccountListResponse);
                if (publicAccountListResponse.isSuccess()) {

                    final Set<String> part1Ids = collectPersonIds(publicAccountListResponse);
                    Logger.log("yzj-im", "PublicSubscriptionActivity rGPAL publicAccountList succ, returned ids=" + part1Ids);

                    List<PersonDetail> publicAccounts = null;

                    // These are ids known locally. removeAll edits this set so that only ids the
                    // list response did not return are left for the second query. For example, if
                    // the list returns {a,b} and the local set is {a,b,c}, only c is queried; if
                    // the local set is {a}, nothing is left and no second request is made.
                    Set<String> xtIdsInGroupTable = XTMessageDataHelper.getXtPersonIds();
                    boolean needReq2 = false, req2Succ = false;
                    if (xtIdsInGroupTable != null) {
                        xtIdsInGroupTable.removeAll(part1Ids);
                        if (!xtIdsInGroupTable.isEmpty()) {
                            Logger.log("yzj-im", "PublicSubscriptionActivity rGPAL xtIdsInGroupTable.removeAll(part1Ids)=" + xtIdsInGroupTable + ", set needReq2 to true");
                            needReq2 = true;
                            // The remaining ids are sent as a JSON array string, such as ["c"].
                            JSONArray idsJsonArr = new JSONArray();
                            for (String id : xtIdsInGroupTable) {
                                idsJsonArr.put(id);
                            }
                            final PersonQueryRequest personQueryRequest = new PersonQueryRequest();
                            personQueryRequest.ids = idsJsonArr.toString();
                            final PersonQueryResponse personQueryResponse = new PersonQueryResponse();
                            NetRequestSender.send(personQueryRequest, personQueryResponse);
                            if (personQueryResponse.isSuccess()) {
                                req2Succ = true;
                                publicAccounts = personQueryResponse.persons;

                                Logger.log("yzj-im", "PublicSubscriptionActivity rGPAL publicAccountsInfo succ, returned ids=" + collectPersonIds(personQueryResponse));
                            } else {
                                Logger.log("yzj-im", "PublicSubscriptionActivity rGPAL publicAccountsInfo fail, err=" + personQueryResponse.getError());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, personQueryResponse.getError(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                    // The cache is swapped only when no second request was needed or when it
                    // succeeded. If the second request fails, the old cached persons stay in place
                    // and only a toast is shown. Old entries are deleted before both lists are
                    // saved, and message 18 then reloads the grid from the cache on the main
                    // thread.
                    if (!needReq2 || req2Succ) {
                        Logger.log("yzj-im", "PublicSubscriptionActivity rGPAL, swap data and refresh ui");
                        PersonCacheHelper.getInstance().deleteXtPersons();
                        PersonCacheHelper.getInstance().bulkSaveDetails(publicAccountListResponse.persons, false);
                        PersonCacheHelper.getInstance().bulkSaveDetails(publicAccounts, false);
                        mHandler.obtainMessage(18).sendToTarget();
                        AnalyticsUtils.trackEvent("contact_pubacc_refresh");
                    }
                    // The dialog is closed whether or not the cache was swapped.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialogHelper.getInstance().dismissLoading();
                        }
                    });
                } else {
                    // The list request failed, so the cache is left untouched.
                    Logger.log("yzj-im", "PublicSubscriptionActivity rGPAL publicAccountList fail, err=" + publicAccountListResponse.getError());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialogHelper.getInstance().dismissLoading();
                            Toast.makeText(activity, publicAccountListResponse.getError(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds the rows used when there are no subscriptions: the "my subscriptions" title and an add
     * tile. The tile has an image and a title, and no show type is set for it here.
     */
    private void addDefaultItems() {
        PersonItem ipi = new PersonItem();
        ipi.setTitleName(ResourceUtils.getString2(R.string.i_subscript));
        ipi.setShowType(PersonItem.TYPE_TITLE);
        entries.add(ipi);

        ipi = new PersonItem();
        ipi.setImageResource(R.drawable.subscription_plus_normal);
        ipi.setTitleName(ResourceUtils.getString2(R.string.ext_170));
        entries.add(ipi);
    }

    /**
     * Loads the subscribed accounts through Cache inside BackgroundTask. The callback's persons
     * field carries the result from run to onSuccess. If loading fails, onError posts nothing and
     * the grid keeps its rows.
     */
    private void loadSubscriptions() {
        taskId = BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            List<PersonDetail> persons;

            @Override
            public void run(Object params) throws AbsException {
                persons = Cache.loadSubscribedAccounts(0);
            }

            @Override
            public void onError(Object obj, AbsException e) {

            }

            @Override
            public void onSuccess(Object obj) {
                Message msg;
                // A null or empty result resets to the default rows (19). Any other result is
                // built into rows (17).
                if (persons != null && persons.size() > 0) {
                    msg = mHandler.obtainMessage(17, persons);
                } else {
                    msg = mHandler.obtainMessage(19);
                }
                msg.sendToTarget();
            }

        });
    }

    /**
     * Splits the accounts on canUnsubscribe. Accounts with 1 go in the user's own section before
     * the add tile. All other values go in a company section after the tile, and that section gets
     * a title only when it is non-empty. For example, A(canUnsubscribe 1) and B(0) give [my title,
     * A, add tile, company title, B].
     */
    private void buildItems(List<PersonDetail> list) {
        entries.clear();
        List<PersonDetail> canUnSubList = new ArrayList<>();
        List<PersonDetail> rightList = new ArrayList<>();
        for (PersonDetail pd : list) {
            if (pd.canUnsubscribe == 1) canUnSubList.add(pd);
            else rightList.add(pd);
        }
        PersonItem ipi = new PersonItem();
        ipi.setTitleName(ResourceUtils.getString2(R.string.i_subscript));
        ipi.setShowType(PersonItem.TYPE_TITLE);
        entries.add(ipi);

        for (PersonDetail personDetail : canUnSubList) {
            ipi = new PersonItem();
            ipi.setShowType(PersonItem.TYPE_PERSON);
            ipi.setPersonDetail(personDetail);
            entries.add(ipi);
        }


        ipi = new PersonItem();
        ipi.setImageResource(R.drawable.subscription_plus_normal);
        ipi.setTitleName(ResourceUtils.getString2(R.string.ext_170));
        entries.add(ipi);

        if (rightList.size() > 0) {
            ipi = new PersonItem();
            ipi.setTitleName(ResourceUtils.getString2(R.string.company_subscript));
            ipi.setShowType(PersonItem.TYPE_TITLE);
            entries.add(ipi);

            for (PersonDetail pd : rightList) {
                ipi = new PersonItem();
                ipi.setShowType(PersonItem.TYPE_PERSON);
                ipi.setPersonDetail(pd);
                entries.add(ipi);
            }
        }
        subscriptionAdapter.notifyDataSetChanged();

    }

    /**
     * Opens a one-to-one ChatActivity with the account. It passes the account's id, its detail,
     * its name, its opened flag, its default phone and its menu, and CLEAR_TOP reuses an existing
     * chat screen in the task.
     */
    private void openChat(PersonDetail pd) {
        Intent intent = new Intent();
        intent.putExtra("userId", pd.id);
        intent.putExtra("header", pd);
        intent.putExtra("title", pd.name);
        intent.putExtra("hasOpened", pd.hasOpened());
        intent.putExtra("defaultPhone", pd.defaultPhone);
        // The cast selects the Serializable overload of putExtra for the menu.
        intent.putExtra("menu", (Serializable) pd.menu);
        intent.setClass(PublicSubscriptionActivity.this, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    /**
     * Does nothing for a null detail or a negative hasOpened. Request code 16 reloads the grid
     * when the page returns RESULT_OK.
     */
    private void openPublicInfo(PersonDetail personDetail) {
        if (personDetail != null && personDetail.hasOpened >= 0) {
            Intent intent = new Intent();
            intent.setClass(PublicSubscriptionActivity.this, PublicInfoActivity.class);
            intent.putExtra("userId", personDetail.id);
            intent.putExtra("header", personDetail);
            startActivityForResult(intent, 16);
        }
    }

    /**
     * Looks up a group stored under the account's id on the database executor, off the main
     * thread. It then decides on the UI thread: an existing group opens as a group chat, and
     * otherwise a one-to-one chat opens.
     */
    private void openGroupOrChat(final PersonDetail pd) {
        
        IMExecutors.getDbExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Group group = Cache.loadGroupByGroupId(pd.id);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (group != null) {
                            openGroupChat(group);
                        } else {
                            openChat(pd);
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds userId only when the group has exactly one participant. A groupType of 2 or more always
     * passes hasOpened true; otherwise hasOpened is taken from the first participant.
     */
    private void openGroupChat(Group group) {
        Intent intent = new Intent();
        intent.setClass(PublicSubscriptionActivity.this, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("groupId", group.groupId);
        intent.putExtra("header", group);
        intent.putExtra("title", group.groupName);
        if (group.paticipant.size() == 1) {
            intent.putExtra("userId", group.paticipant.get(0).id);
        }
        if (group.groupType >= 2)
            intent.putExtra("hasOpened", true);
        else
            intent.putExtra("hasOpened", group.paticipant.get(0).hasOpened());
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // The right button, labelled refresh, starts refreshPublicAccounts, and the left button
        // closes the page.
        getTitleBar().setRightBtnStatus(View.VISIBLE);
        getTitleBar().setRightBtnText(R.string.webview_refresh);
        getTitleBar().setTopTitle(R.string.ext_561);
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPublicAccounts();
            }
        });
    }

    public void finish() {
        super.finish();
        // Plays the slide-out-to-the-right exit animation.
        overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 17:
            case 16:
                // Both request codes reload only on RESULT_OK, so a cancelled page leaves the grid
                // as it was.
                if (Activity.RESULT_OK == resultCode) {
                    loadSubscriptions();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_act_public_subscription);
        initActionBar(this);
        convertActivityFromTranslucent(this);
        // The recycler view must be set up before loading starts, because the handler messages use
        // the adapter. The local load and the server refresh then run together: cached rows show
        // first, and message 18 replaces them once the cache has been rewritten.
        initRecyclerView();
        loadSubscriptions();
        refreshPublicAccounts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);
        // Cancels a pending subscription load so its callback no longer posts to this page.
        if (taskId > 0) BackgroundTask.getInstance().getTaskQueue().cancel(taskId, true);
    }
}
