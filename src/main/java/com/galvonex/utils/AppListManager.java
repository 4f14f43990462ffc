/*
 * Keeps the app's light-app lists in static fields and refreshes them from the server, a local
 * database cache and bundled asset files. refreshAppList asks the server for the company's app
 * configuration when shouldRefresh allows it, rewrites the cache and then calls loadAppsAsync. On
 * an io thread, loadAppsAsync reads the cached global apps, or the bundled defaultApp.json when
 * the cache is empty, sorts each app into the four scope lists through classifyApp and reloads
 * publicApps from defaultPublicApp.json. Readers such as getAppsByType and getPublicApps get
 * whichever list objects the last load installed, and the four scope lists stay null until a load
 * fills them. loadAppsFromResult and fetchAppDetails refresh single apps whose timestamps moved
 * and announce the change with AppListChangedEvent.
 */
package com.galvonex.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.AppListCacheItem;
import com.dornemex.eas.eclite.cache.GroupAppListCacheItem;
import com.dornemex.eas.eclite.cache.RedCircleAppListCacheItem;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.XtMenu;
import com.galvonex.domain.AppItem;
import com.galvonex.domain.AppListResult;
import com.galvonex.im.chat.event.AppListChangedEvent;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetGPAppDetailRequest;
import com.galvonex.request.QueryAppConfigByEid;
import com.galvonex.request.QueryAppConfigByGroupIdV2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import org.apache.commons.collections.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理轻应用列表
 */
public class AppListManager {
    /**
     * Apps whose groupType is 1 or 3 and whose groupRange is 2 or 3, as classifyApp sorts them.
     * Each of the four scope lists is replaced by a new list when a load rebuilds them, so a
     * reference handed out earlier keeps its old contents.
     */
    private static List<AppItem> mainApps;// 顶部应用
    /**
     * Apps whose groupType is 1 or 3 and whose groupRange is 1 or 3.
     */
    private static List<AppItem> innerApps;
    /**
     * Apps whose groupType is 2 or 3 and whose groupRange is 2 or 3.
     */
    private static List<AppItem> outerApps;
    /**
     * Apps whose groupType is 2 or 3 and whose groupRange is 1 or 3.
     */
    private static List<AppItem> fallbackApps;

    /**
     * Starts empty and is only ever replaced by the non-null result of parsePublicApps, so
     * getPublicApps never returns null.
     */
    private static List<AppItem> publicApps = new ArrayList<>();// 发现-公共应用

    /**
     * 解析本地assets兜底轻应用
     */
    private static void parseDefaultApps(String apps) {
        // Empty input, unparsable JSON, or a missing or empty app array all return early and leave
        // the four scope lists as they were, which is null if nothing has loaded yet.
        if (StringUtils2.isEmpty(apps)) {
            return;
        }
        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject(apps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsObj == null) {
            return;
        }
        JSONArray jsArray = jsObj.optJSONArray("app");

        if (jsArray != null && jsArray.length() > 0) {
            // All four lists are reallocated together before any item is classified, because
            // classifyApp adds to them without checking for null.
            mainApps = new ArrayList<>();
            innerApps = new ArrayList<>();
            outerApps = new ArrayList<>();
            fallbackApps = new ArrayList<>();
            for (int i = 0; i < jsArray.length(); i++) {

                JSONObject jsApp = jsArray.optJSONObject(i);
                if (jsApp != null) {
                    AppItem appItem = new AppItem();
                    appItem.setAppName(jsApp.optString("appName"));
                    appItem.setAppUrl(jsApp.optString("appUrl"));
                    appItem.setAppType(jsApp.optInt("appType"));
                    appItem.setIconUrl(jsApp.optString("iconUrl"));
                    appItem.setGroupRange(jsApp.optInt("groupRange"));
                    appItem.setGroupType(jsApp.optInt("groupType"));
                    classifyApp(appItem);
                }
            }
        }
    }

    /**
     * 解析公共的轻应用
     */
    private static List<AppItem> parsePublicApps(String apps) {

        // This local list shadows the field, and the caller assigns the result. Any exception is
        // swallowed and the list built so far is returned, which is empty when the JSON itself
        // does not parse.
        List<AppItem> publicApps = new ArrayList<>();
        if (StringUtils2.isEmpty(apps)) {
            return publicApps;
        }

        try {
            JSONObject jsObj = new JSONObject(apps);

            if (apps == null) {
                return publicApps;
            }

            JSONArray jsArray = jsObj.optJSONArray("app");

            if (jsArray != null && jsArray.length() > 0) {

                if (jsArray != null && jsArray.length() > 0) {
                    for (int i = 0; i < jsArray.length(); i++) {
                        JSONObject jsApp = jsArray.optJSONObject(i);
                        if (jsApp != null) {
                            AppItem appItem = new AppItem();
                            appItem.setAppName(jsApp.optString("appName"));
                            appItem.setAppUrl(jsApp.optString("appUrl"));
                            appItem.setAppType(jsApp.optInt("appType"));
                            appItem.setIconUrl(jsApp.optString("iconUrl"));
                            appItem.setGroupRange(jsApp.optInt("groupRange"));
                            appItem.setGroupType(jsApp.optInt("groupType"));
                            publicApps.add(appItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return publicApps;
    }

    /**
     * 查找出更新了的轻应用id
     */
    private static List<String> getChangedAppIds(List<AppItem> netApps, List<AppItem> localApps) {

        // A null cached list returns null, which loadAppsFromResult treats as nothing to fetch.
        // netApps must not be null.
        if (localApps == null) {
            return null;
        }

        List<String> changedIds = new ArrayList<>();

        // Each server app is compared with the first cached app that has the same groupAppFID.
        // Timestamps are compared as strings, so for digit strings of equal length "1005" beats
        // "1004" and the id is added. An empty timestamp on either side never counts as a change.
        for (int j = 0; j < netApps.size(); j++) {
            for (int i = 0; i < localApps.size(); i++) {
                if (TextUtils.equals(localApps.get(i).getGroupAppFID(), netApps.get(j).getGroupAppFID())) {
                    // updateTimeStamp
                    if (!TextUtils.isEmpty(localApps.get(i).getUpdateTimeStamp()) && !TextUtils.isEmpty(netApps.get(j).getUpdateTimeStamp())
                            && netApps.get(j).getUpdateTimeStamp().compareTo(localApps.get(i).getUpdateTimeStamp()) > 0) {
                        changedIds.add(netApps.get(j).getGroupAppFID());
                    }
                    break;
                }
            }
        }

        // Server apps that contains, using AppItem.equals, does not find in the cached list are
        // added too. This check runs apart from the timestamp loop, so one id can be listed by
        // both.
        for (int i = 0; i < netApps.size(); i++) {
            if (!localApps.contains(netApps.get(i))) {
                changedIds.add(netApps.get(i).getGroupAppFID());
            }
        }

        return changedIds;
    }

    /**
     * 更新轻应用列表
     *
     * @param compulsory 强制更新
     */
    public static void refreshAppList(boolean compulsory, final boolean notify) {

        // Returns without sending any request while the refresh interval has not passed.
        if (!shouldRefresh(compulsory)) {
            return;
        }
        QueryAppConfigByEid request = new QueryAppConfigByEid(null);
        NetworkManager.getInstance().rxRequest(request).subscribe(new Consumer<Response<QueryAppConfigByEid.EidAppListResult>>() {
            @Override
            public void accept(Response<QueryAppConfigByEid.EidAppListResult> result) throws Exception {
                if (result != null && result.isSuccess() && result.getResult() != null) {
                    // An empty server list changes nothing: the cache is kept and no reload
                    // happens.
                    if (!CollectionUtils.isNotEmpty(result.getResult().appList)) {
                        return;
                    }
                    // The cache is replaced wholesale with the server list and
                    // RedCircleAppListCacheItem is synced from it. The refresh time is recorded
                    // only when both steps succeed, so a partial failure leaves the previous time
                    // in place for shouldRefresh.
                    boolean success = AppListCacheItem.deleteAllThenBulkInsertDB(result.getResult().appList);
                    boolean synced = RedCircleAppListCacheItem.syncDataFromAppList(result.getResult().appList);
                    if (success && synced) {
                        TeamPrefs.setAppUpdateTime(System.currentTimeMillis());
                    }
                    // Rebuilds the in-memory lists from the cache even when the writes above
                    // reported failure.
                    loadAppsAsync(notify);
                }
            }

        });
    }

    /**
     * 构建本地轻应用
     *
     * @param groupType 3-公司，1-部门，2-项目组
     * @param groupRange 2公共，1内部
     */
    public static XtMenu createGroupManagerMenu(String groupId, String groupType, String groupRange) {

        XtMenu app = new XtMenu();
        app.setAppid("10541");
        app.setName("");

        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(groupId)) {
            sb.append("groupId=").append(groupId).append("&");
        }

        // subType falls back to COMPANY when it is empty. Every parameter is followed by '&', so
        // the builder is never empty here.
        sb.append("eid=").append(Me.get().open_eid).append("&").append("subType=").append(TextUtils.isEmpty(Me.get().subType) ? "COMPANY" : Me.get().subType).append("&").append("groupType=").append(groupType).append("&").append("groupRange=").append(groupRange).append("&");

        String url = null;
        if (sb.length() > 0) {
            // Only the trailing '&' is dropped. For example, groupId g1, eid E, an empty subType,
            // type 1 and range 2 give groupId=g1&eid=E&subType=COMPANY&groupType=1&groupRange=2.
            url = sb.substring(0, sb.length() - 1);
        }

        if (!TextUtils.isEmpty(url)) {
            app.setUrl(url);
        }

        return app;
    }

    /**
     * 返回本地缓存中对应的轻应用，并拉取有更新的轻应用详情
     */
    public static List<AppItem> loadAppsFromResult(AppListResult result) {

        // A null result or a null appList string returns null. A JSON parse error returns an empty
        // list.
        if (result == null) {
            return null;
        }

        if (result.getAppList() != null) {

            List<AppItem> netApps = new ArrayList<>();
            List<AppItem> localApps = new ArrayList<>();
            List<String> appIds = new ArrayList<>();

            try {
                // Only groupAppFID and updateTimeStamp are read from each entry, because these
                // bare items serve only for the change check.
                JSONObject jsonObject = new JSONObject(result.getAppList());
                JSONArray appListJS = jsonObject.optJSONArray("appList");
                for (int i = 0; i < appListJS.length(); i++) {
                    AppItem item = new AppItem();
                    JSONObject appJS = appListJS.optJSONObject(i);
                    if (appJS != null) {
                        item.setGroupAppFID(appJS.optString("groupAppFID"));
                        item.setUpdateTimeStamp(appJS.optString("updateTimeStamp"));

                        netApps.add(item);
                        appIds.add(appJS.optString("groupAppFID"));
                    }
                }

                // The returned items come from the cache, so apps missing there are absent from
                // the result until fetchAppDetails stores them.
                localApps = AppListCacheItem.getAppListByIDs(appIds);

                List<String> changedIds = getChangedAppIds(netApps, localApps);
                if (changedIds != null && changedIds.size() > 0) {
                    // The detail fetch runs asynchronously, so this method returns the cached
                    // versions before any updated details arrive and AppListChangedEvent is
                    // posted.
                    fetchAppDetails(changedIds);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return localApps;
        }

        return null;
    }

    /**
     * 获取公共的轻应用
     */
    public static List<AppItem> getPublicApps() {

        // Returns the shared field itself, so callers see whichever list the last load installed.
        return publicApps;
    }

    /**
     * Sorts one app by groupRange (3 global, 2 outer, 1 inner) and groupType (3 company, 1
     * department, 2 project group), so it can land in up to four lists. Values outside 1–3 put it
     * in none. For example, range 2 with type 3 goes to mainApps and outerApps. The lists must
     * already be allocated.
     */
    private static void classifyApp(AppItem appItem) {

        if (appItem == null) {
            return;
        }

        if (appItem.getGroupRange() == 3) {// 全局

            if (appItem.getGroupType() == 3) {// 全公司

                mainApps.add(appItem);

                innerApps.add(appItem);

                outerApps.add(appItem);

                fallbackApps.add(appItem);

            } else if (appItem.getGroupType() == 1) {// 全部门

                mainApps.add(appItem);

                innerApps.add(appItem);
            } else if (appItem.getGroupType() == 2) {// 全项目组

                outerApps.add(appItem);

                fallbackApps.add(appItem);
            }

        } else if (appItem.getGroupRange() == 2) {// 外部

            if (appItem.getGroupType() == 3) {// 当前公司

                mainApps.add(appItem);

                outerApps.add(appItem);
            } else if (appItem.getGroupType() == 1) {// 当前部门

                mainApps.add(appItem);
            } else if (appItem.getGroupType() == 2) {// 当前项目组

                outerApps.add(appItem);
            }
        } else if (appItem.getGroupRange() == 1) {// 内部

            if (appItem.getGroupType() == 3) {// 当前公司

                innerApps.add(appItem);

                fallbackApps.add(appItem);
            } else if (appItem.getGroupType() == 1) {// 当前部门

                innerApps.add(appItem);
            } else if (appItem.getGroupType() == 2) {// 当前项目组

                fallbackApps.add(appItem);
            }
        }
    }

    /**
     * 根据轻应用的作用，获取对应的轻应用列表
     */
    public static List<AppItem> getAppsByType(String groupType, String groupRange) {
        // Type first, then range, as updateGroupApps takes them: each pair returns the list that
        // classifyApp fills with that type and range; for example type "2" with range "1" returns
        // fallbackApps. Any other combination returns null.
        List<AppItem> tds = null;
        if (TextUtils.equals("1", groupType)) { // 部门
            if (TextUtils.equals("1", groupRange)) {// 内部
                tds = innerApps;
            } else if (TextUtils.equals("2", groupRange)) { // 外部
                tds = mainApps;
            }
        } else if (TextUtils.equals("2", groupType)) { // 项目组
            if (TextUtils.equals("1", groupRange)) {// 内部
                tds = fallbackApps;
            } else if (TextUtils.equals("2", groupRange)) { // 外部
                tds = outerApps;
            }
        }
        return tds;
    }

    /**
     * Appends a newline after every line, including the last. On IOException it returns the text
     * read so far.
     */
    private static String readStream(InputStream is, String code) {
        StringBuffer outStream = new StringBuffer();
        try {
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is, code));

            String data;
            while ((data = bufferReader.readLine()) != null) {
                outStream.append(data);
                outStream.append("\n");
            }
            bufferReader.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outStream.toString();
    }

    /**
     * Looks up a drawable resource by name in the app's own package. An unknown name gives id 0,
     * for which getDrawable throws Resources.NotFoundException.
     */
    public static Drawable getDrawable(String name) { // 使用String类型
        Resources resources = MelvenixApplication.getContext().getResources();
        Drawable iconBitmap = resources.getDrawable(resources.getIdentifier(name, "drawable", MelvenixApplication.getContext().getPackageName()));
        return iconBitmap;
    }

    /**
     * 轻应用的详细信息
     */
    private static void fetchAppDetails(List<String> groupAppFIDs) {
        GetGPAppDetailRequest request = new GetGPAppDetailRequest(null);
        String ids = "";
        // Joins the ids with commas and no trailing separator, so [a, b, c] becomes a,b,c.
        for (int i = 0; i < groupAppFIDs.size(); i++) {
            ids += groupAppFIDs.get(i);
            if (i != groupAppFIDs.size() - 1) {
                ids += ",";
            }
        }
        request.setParam(ids);
        NetworkManager.getInstance().rxRequest(request).subscribeOn(Schedulers.io()).subscribe(new Consumer<Response<GetGPAppDetailRequest.AppDetailResult>>() {
            @Override
            public void accept(Response<GetGPAppDetailRequest.AppDetailResult> result) throws Exception {
                if (result != null && result.isSuccess() && result.getResult() != null) {
                    // Unlike refreshAppList, this does not clear the cache first; only the fetched
                    // items are written before listeners are told through the main-thread event.
                    AppListCacheItem.bulkInsertDB(result.getResult().appList);
                    RedCircleAppListCacheItem.syncDataFromAppList(result.getResult().appList);

                    BusProvider.postOnMain(new AppListChangedEvent());
                }
            }
        });
    }

    /**
     * 更新轻应用间隔
     *
     * @param force 强制更新
     */
    private static boolean shouldRefresh(boolean force) {
        boolean result = false;

        // An empty config cache always triggers a refresh, even when force is false.
        if (!AppListCacheItem.hasAppConfig()) {
            result = true;
            return result;
        }

        if (force) {
            result = true;
            return result;
        }

        long lastTime = TeamPrefs.getAppUpdateTime();
        // Zero means no fully successful refresh has been recorded.
        if (lastTime == 0) {
            result = true;
        } else {
            long elapsed = System.currentTimeMillis() - lastTime;
            // Whole days are dropped before the hours are compared. For example, 5 hours elapsed
            // gives 5 > 3 and refreshes, 26 hours gives 26 - 24 = 2 and does not, and 28 hours
            // gives 4 and does.
            long days = elapsed / (1000 * 60 * 60 * 24);
            // 只比较去掉整天后剩余的小时数
            result = elapsed / (1000 * 60 * 60) - days * 24 > 3;
        }
        return result;
    }

    public static void loadAppsAsync(final boolean notify) {
        // The work runs on an io thread inside subscribe. The emitter only signals completion, so
        // the empty consumer never receives an item.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> observableEmitter) throws Exception {
                try {
                    List<AppItem> apps = AppListCacheItem.queryAllGlobalGroupApps();
                    if (CollectionUtils.isEmpty(apps)) {
                        // The bundled defaultApp.json is used only when the cache holds no global
                        // apps, and parseDefaultApps then replaces the lists itself.
                        String content = readStream(MelvenixApplication.getContext().getAssets().open("defaultApp.json"), "utf-8");
                        parseDefaultApps(content);
                    } else {
                        // The fields are reassigned to empty lists first, and classifyApp then
                        // fills them one item at a time.
                        mainApps = new ArrayList<>();
                        innerApps = new ArrayList<>();
                        outerApps = new ArrayList<>();
                        fallbackApps = new ArrayList<>();
                        for (AppItem item : apps) {
                            classifyApp(item);
                        }
                    }

                    // The public list is reloaded from the bundled asset on every load, apart from
                    // any server data.
                    String publicAppContent = readStream(MelvenixApplication.getContext().getAssets().open("defaultPublicApp.json"), "utf-8");

                    // 解析“公共轻应用”
                    publicApps = parsePublicApps(publicAppContent);

                    // An exception earlier in the block skips this event, but completion is still
                    // signalled below.
                    if (notify) {
                        BusProvider.postOnMain(new AppListChangedEvent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                observableEmitter.onComplete();

            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

            }
        });
    }


    /**
     * 同步群应用
     */
    public static void updateGroupApps(String groupId, String cacheKey, String groupType, String groupRange) {
        // performRequest returns the Response directly, so the call waits for the server on the
        // calling thread.
        QueryAppConfigByGroupIdV2 request = new QueryAppConfigByGroupIdV2(null);
        request.setParam(groupId, groupType, groupRange);
        Response<QueryAppConfigByGroupIdV2.AppConfigResult> response = NetworkManager.getInstance().performRequest(request);
        if (response != null && response.isSuccess() && response.getResult() != null) {
            // The group config is stored under cacheKey. A failed response, or one with no result,
            // leaves that entry unchanged.
            GroupAppListCacheItem.insertOrUpdate(response.getResult().appConfig, cacheKey);
        }
    }

}
