/*
 * Drives the colleague tab: it loads the user's organisations and person lists and pushes them to
 * a ColleagueFragmentView, which must be attached before refresh, reloadOrgs or loadPersonList
 * run. Org loading acts as a toggle on refreshFlipped, so one call shows orgs and the next clears
 * them. Orgs are shown from a cache restored from storage at construction, kept fresh for 20
 * seconds, or fetched from the network. Person lists are built on a background task, and an
 * AtomicBoolean lets only one such load run at a time.
 */
package com.galvonex.contact.contactTab.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.SensitiveInfo;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.PersonDetailUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.RecentContactCacheItem;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.contact.org.OrgInfo2;
import com.dornemex.eas.eclite.ui.contact.request.GetPersonOrgsRequest;
import com.galvonex.contact.cooperativespace.request.LinkSpaceIsSpaceUserRequest;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.domain.RecommendPartnerInfo;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.PersonDetailLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 易通版我的同事
 */
public class XTColleagueFragmentPresenter implements ColleagueFragmentContract {
    private Context context;
    private ColleagueFragmentView view;
    /**
     * When true, the next loadOrgList shows orgs; when false, it clears them. Each finished path
     * through loadOrgList flips the flag, so calls alternate.
     */
    private boolean refreshFlipped = true;
    /**
     * The orgs currently on screen. It is null while the list is cleared, while a first fetch with
     * no cache is pending, and after that fetch fails; loadOrgsIfNeeded reads it.
     */
    private List<OrgInfo2> displayedOrgs = null;

    public XTColleagueFragmentPresenter(Context context) {
        this.context = context;
        recommendPartners = new ArrayList<>();
        // This runs after all field initializers, including the later cachedOrgs = null, so the
        // restored list is not overwritten.
        restoreOrgCache();
    }

    /**
     * Fetched orgs count as fresh for 20000 ms after lastOrgFetchTime.
     */
    private final long orgCacheExpireMs = 20 * 1000L;
    private List<OrgInfo2> cachedOrgs = null;

    private void loadOrgList() {
        displayedOrgs = null;
        //不需要重新从服务端获取
        if (!refreshFlipped) {
            // Orgs are on screen, so they are cleared and the flag flips so that the next call
            // loads again.
            view.showOrgs(null, false);
            refreshFlipped = !refreshFlipped;
            return;
        }

        //有缓存先更新一次 不阻塞
        if (cachedOrgs != null) {
            // Cached orgs are shown at once, before the freshness check or any request.
            displayedOrgs = cachedOrgs;
            view.showOrgLoadingState(false, false, "");
            view.showOrgs(displayedOrgs, true);
        }

        //判断缓存是否过期
        if (!isOrgCacheExpired()) {
            // The cache is fresh. For example, with a fetch at 100000 ms and a call at 112000 ms,
            // 12000 does not exceed 20000, so no request is sent.
            refreshFlipped = !refreshFlipped;
            return;
        }

        //没缓存则加载提示
        if (cachedOrgs == null) {
            view.showOrgLoadingState(true, true, ResourceUtils.getString2(R.string.contact_myorgs_list_loading_title));
        }

        //请求获取组织列表
        final GetPersonOrgsRequest getPersonOrgsRequest = new GetPersonOrgsRequest(new Response.ResponseCallback<List<OrgInfo2>>() {
            @Override
            protected void onSuccess(List<OrgInfo2> result) {
                handleOrgs(result);
            }

            protected void handleOrgs(List<OrgInfo2> result) {
                displayedOrgs = result;
                // If a cache was already shown, the new result only replaces displayedOrgs and the
                // cache here; it reaches the view on the next showing pass.
                if (cachedOrgs == null) {
                    view.showOrgLoadingState(false, false, "");
                    view.showOrgs(result, true);
                }
                // The flag flips only when the request completes, so refreshFlipped still reads
                // true while the request is in flight.
                refreshFlipped = !refreshFlipped;
                //成功后缓存
                lastOrgFetchTime = System.currentTimeMillis();
                cachedOrgs = result;
            }

            @Override
            protected void onFail(NetworkException exx) {
                view.showOrgLoadingState(true, false, context.getString(R.string.contact_myorglist_loading_error_text));
                // On failure, cached orgs already on screen and displayedOrgs stay as they were,
                // and the toggle still flips.
                refreshFlipped = !refreshFlipped;
            }
        });
        NetworkManager.getInstance().enqueue(getPersonOrgsRequest);
    }

    /**
     * The field is static, so the fetch time is shared by every instance while cachedOrgs belongs
     * to each instance. Its value of 0 before any fetch makes a cache restored from storage count
     * as expired.
     */
    public static long lastOrgFetchTime = 0;

    //判断组织缓存是否过期
    private boolean isOrgCacheExpired() {
        //无缓存 或者缓存时间超出了20秒
        return lastOrgFetchTime <= 0 || cachedOrgs == null || System.currentTimeMillis() - lastOrgFetchTime > orgCacheExpireMs;
    }

    @Override
    public void attachView(ColleagueFragmentView view) {
        this.view = view;
    }

    /**
     * Set while a person-list load runs; loadPersonList drops calls made in the meantime instead
     * of queuing them.
     */
    private AtomicBoolean isLoadingPersons = new AtomicBoolean(false);

    @Override
    public void loadPersonList(final String type) {
        if (!isLoadingPersons.compareAndSet(false, true)) {
            return;
        }
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            List<PersonDetail> resultPersons;
            List<PersonDetail> mainPersons;
            List<PersonDetail> recentPersons;

            @Override
            public void run(Object data) throws AbsException {
                isLoadingPersons.set(true);
                resultPersons = new ArrayList<>();
                // Type "A" gives the main contacts from the cache. If loading returns null, the
                // task ends with the empty list, and onSuccess still shows it.
                if ("A".equals(type)) {
                    mainPersons = PersonDetailLoader.loadDetails(Cache.loadContactPersons("contact_main"));
                    if (mainPersons == null) {
                        return;
                    }
                    resultPersons = mainPersons;
                } else if ("B".equals(type)) {
                    recentPersons = loadRecentContacts();
                    if (recentPersons != null && recentPersons.size() > 0) {
                        List<PersonDetail> list = new ArrayList<>(recentPersons);
                        resultPersons = PersonDetailUtils.sortPersons(list, type);
                    } else {
                        PersonDetail person = new PersonDetail();
                        person.name = ResourceUtils.getString2(R.string.colleague_fragment_empty_colleague);
                        person.identity_postion = "5";
                        person.stort = ResourceUtils.getString2(R.string.colleague_fragment_recent_contact);
                        resultPersons.add(person);
                    }
                }
            }

            @Override
            public void onSuccess(Object data) {
                // Nothing is pushed to a context that is finishing.
                if (ActivityUtils.isContextFinishing(context)) {
                    return;
                }
                isLoadingPersons.set(false);
                view.showPersons(resultPersons);
            }

            @Override
            public void onFail(Object data, AbsException e) {
                if (ActivityUtils.isContextFinishing(context)) {
                    return;
                }
                isLoadingPersons.set(false);
            }
        });
    }

    /**
     * Reads recent contacts from the new recent-contact table and migrates the older cache once.
     * The first call copies Cache.loadRecentPersons into the table and sets the preference, so
     * later calls read the table directly. A null result from the table becomes an empty list only
     * on that direct path.
     */
    private List<PersonDetail> loadRecentContacts() {
        List<PersonDetail> newcontactlist = null;
        if (UserPrefs.isUseNewRecentContactTable()) {
            newcontactlist = RecentContactCacheItem.getAllRecentContactPersons(true);
            if (newcontactlist == null) {
                newcontactlist = new ArrayList<PersonDetail>();
            }
            Cache.loadGroupByGroupId("XT-10000");
        } else {
            RecentContactCacheItem.insertOrUpdateByPersons(PersonDetailLoader.loadDetails(Cache.loadRecentPersons(true)));
            newcontactlist = RecentContactCacheItem.getAllRecentContactPersons(true);
            UserPrefs.setUseNewRecentContactTable(true);
        }
        return newcontactlist;
    }

    private void restoreOrgCache() {
        // The org list is stored as a JSON array string under this key, and a missing or empty
        // value leaves cachedOrgs null.
        String orgCache = SensitiveInfo.SensitiveInfoStore.getSensitiveStore().decodeString("saveMyOrgListCache");
        if (StringUtils2.isEmpty(orgCache)) return;
        try {
            JSONArray jsonOrgs = new JSONArray(orgCache);
            if (jsonOrgs.length() > 0) {
                // The list is assigned before entries are parsed, so an exception partway through
                // keeps the orgs parsed so far; an empty array leaves the cache null.
                cachedOrgs = new ArrayList<>();
                for (int i = 0; i < jsonOrgs.length(); i++) {
                    JSONObject jsonOrg = jsonOrgs.optJSONObject(i);
                    OrgInfo2 org = new OrgInfo2();
                    org.setId(jsonOrg.optString("id"));
                    org.setLongName(jsonOrg.optString("longName"));
                    org.setName(jsonOrg.optString("name"));
                    org.setWeights(jsonOrg.optInt("weights", 0));
                    cachedOrgs.add(org);
                }
            }
        } catch (Exception e) {
            //ignored
        }
    }

    @Override
    public void refresh() {
        // The icon rotation receives the toggle state before loadOrgList flips it.
        view.rotateRefresh(refreshFlipped,180f);
        loadOrgList();
    }

    @Override
    public void loadOrgsIfNeeded() {
        // A reload happens only when the list should be showing (refreshFlipped is false) but
        // nothing is displayed, as after a failed first fetch. Passing true makes loadOrgList
        // fetch instead of clear.
        if (!refreshFlipped && displayedOrgs == null) {
            reloadOrgs(true);
        }
    }

    @Override
    public void checkIsSpaceUser() {
        final LinkSpaceIsSpaceUserRequest req = new LinkSpaceIsSpaceUserRequest(new Response.ResponseCallback<Boolean>() {
            @Override
            protected void onSuccess(Boolean result) {
                handleSpaceUser(result);
            }

            protected void handleSpaceUser(Boolean spaceBio) {
                view.showSpaceUser(spaceBio);
            }

            @Override
            protected void onFail(NetworkException exx) {
                // A failed check is reported to the view as not being a space user.
                view.showSpaceUser(false);
            }

        });
        NetworkManager.getInstance().enqueue(req);
    }

    @Override
    public void reloadOrgs(boolean isRefreshFlipped) {
        // Overrides the toggle: true forces a showing pass and false a clearing pass.
        refreshFlipped = isRefreshFlipped;
        loadOrgList();
    }

    @Override
    public void openOrgStructure(String orgId) {
        // An empty or null id opens nothing.
        if (TextUtils.isEmpty(orgId)) {
            return;
        }
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("orgId", orgId);
        extras.putBoolean("isFromNormalOrg", false);
        // The hidden-mode flag goes on the intent itself, while orgId and isFromNormalOrg go in
        // the extras bundle.
        intent.putExtra("intent_is_org_hidden_mode", true);
        intent.putExtras(extras);
        intent.setClass(context, OrganStructureActivity.class);
        // The context must be an Activity, because the transition call that follows casts it.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    List<RecommendPartnerInfo> recommendPartners = null;
}
