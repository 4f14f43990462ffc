/*
 * Locating runs through the GPS collecter that start registers with CollecterManager; the
 * manager's finish and not-ready callbacks feed onLocated and onLocateFailed, which hand one fix
 * to every queued collect and to a pending scene request. Collected POIs are stored as one JSON
 * array string in private SharedPreferences, read and rewritten whole on each change. The fields
 * started, locating, sceneRequested and pendingCollects are shared between callers and collecter
 * callbacks and guarded by lock, while listener fields are copied into locals before use.
 * initialization must precede getInstance, and start must precede the *UI calls, each of which
 * returns false before it.
 */
package com.melvarex.x.collect;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.melvarex.x.collect.entities.CollectData;
import com.melvarex.x.collect.entities.CollectPoint;
import com.melvarex.x.collect.entities.CollectQueryData;
import com.melvarex.x.collect.entities.CollectResponseData;
import com.melvarex.x.collect.entities.DeleteData;
import com.melvarex.x.collect.entities.DeleteResponseData;
import com.melvarex.x.collect.entities.LocationData;
import com.melvarex.x.collect.entities.QueryData;
import com.melvarex.x.collect.entities.QueryResponseData;
import com.melvarex.x.collect2.CollectCallback;
import com.melvarex.x.collect2.CollectConfig;
import com.melvarex.x.collect2.CollecterManager;
import com.melvarex.x.gps.GpsCollector;
import com.melvarex.x.gps.LocationData2;
import com.melvarex.x.log.SWLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Client of the location collecting service (ELBS). It locates with the GPS collecter run by
 * {@link CollecterManager}, keeps the collected POIs on this device and recognises the POI a
 * location lies in. Results go to the registered listeners; the *UI methods return whether the
 * request was accepted.
 */
public class SWLocationClient {
    /**
     * SharedPreferences file that holds the collected POIs under KEY_POINTS.
     */
    private static final String PREFS = "sw_collect_points";
    private static final String KEY_POINTS = "points";
    private static final String GPS_COLLECTER = "sw_gps";
    /** A location within this distance of a collected point lies in its POI. */
    private static final float POI_RADIUS_METERS = 100f;

    /**
     * Volatile so the double-checked locking in initialization publishes a fully built client to
     * other threads.
     */
    private static volatile SWLocationClient instance;

    /**
     * The application context, so the singleton keeps no activity alive.
     */
    private final Context context;
    /**
     * Guards the locate state, the pending collects and each read-modify-write of the stored
     * points.
     */
    private final Object lock = new Object();
    private GpsCollector gpsCollector;
    private boolean started;
    /**
     * True from a locate request until onLocated or onLocateFailed; requests meanwhile join the
     * running locate instead of starting another.
     */
    private boolean locating;
    /**
     * Only when this is set does a locate result reach the LocationListener.
     */
    private boolean sceneRequested;
    /**
     * Collects waiting for the next fix; each becomes its own POI at that same location.
     */
    private final List<CollectData> pendingCollects = new ArrayList<>();
    /**
     * Listener fields are written without lock; readers copy them into a local first so an
     * unregister cannot null them between check and call.
     */
    private CollectListener collectListener;
    private DeleteListener deleteListener;
    private QueryListener queryListener;
    private LocationListener locationListener;

    private SWLocationClient(Context context) {
        this.context = context;
    }

    /**
     * Only the first call builds the client; later calls with another context change nothing.
     */
    public static void initialization(Context context) {
        if (instance == null) {
            synchronized (SWLocationClient.class) {
                if (instance == null) {
                    instance = new SWLocationClient(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * Null until {@link #initialization(Context)}.
     */
    public static SWLocationClient getInstance() {
        return instance;
    }

    /**
     * One listener per kind; registering replaces the previous one.
     */
    public void registerCollectListener(CollectListener listener) {
        collectListener = listener;
    }

    public void unregisterCollectListener() {
        collectListener = null;
    }

    public void registerDeleteListener(DeleteListener listener) {
        deleteListener = listener;
    }

    public void unregisterDeleteListener() {
        deleteListener = null;
    }

    public void registerQueryListener(QueryListener listener) {
        queryListener = listener;
    }

    public void unregisterQueryListener() {
        queryListener = null;
    }

    public void registerLocationListener(LocationListener listener) {
        locationListener = listener;
    }

    public void unregisterLocationListener() {
        locationListener = null;
    }

    public void start() {
        synchronized (lock) {
            // A second start without stop returns at once, so only one GPS collecter is ever
            // added.
            if (started) {
                return;
            }
            gpsCollector = new GpsCollector(context, GPS_COLLECTER);
            CollecterManager manager = CollecterManager.getInstance();
            manager.addCollecter(gpsCollector);
            manager.setListener(new CollecterManager.CollectListenerAdapter() {
                @Override
                public void onCollectFinish() {
                    onLocated();
                }

                @Override
                public void onNotReady(String[] ids, String[] names) {
                    // A collecter that is not ready is reported as code 2, to collect and scene
                    // listeners alike.
                    onLocateFailed(2, "No locate permission");
                }
            });
            started = true;
        }
    }

    /**
     * Resets every locate flag; queued collects are dropped without any callback.
     */
    public void stop() {
        synchronized (lock) {
            if (!started) {
                return;
            }
            CollecterManager manager = CollecterManager.getInstance();
            manager.stopCollect();
            manager.setListener(null);
            manager.removeCollecter(gpsCollector);
            gpsCollector.release();
            // Nulled so onLocated, if still called, reads no result from the released collecter.
            gpsCollector = null;
            locating = false;
            sceneRequested = false;
            pendingCollects.clear();
            started = false;
        }
    }

    /**
     * Locates once; the result, with the POI it lies in, goes to the LocationListener.
     */
    public boolean sceneRecognizeUI() {
        synchronized (lock) {
            // Set to started rather than true, so a call before start leaves no stale request
            // behind for a later locate.
            sceneRequested = started;
        }
        // If a locate is already running, this joins it and that fix answers the scene request
        // too.
        return locate();
    }

    /**
     * Collects a POI at the current location; the result goes to the CollectListener.
     */
    public boolean submitCollectDataUI(CollectData collectData) {
        if (collectData == null) {
            return false;
        }
        synchronized (lock) {
            // Queued before locate, so the fix of a locate already in flight also serves this
            // collect.
            pendingCollects.add(collectData);
        }
        return locate();
    }

    public boolean queryCollectDataUI(QueryData queryData) {
        QueryListener listener = queryListener;
        // Answered synchronously on the caller's thread, reading the store without lock; a null
        // collector id in the query matches every point.
        if (!started || queryData == null || listener == null) {
            return false;
        }
        List<CollectQueryData> all = new ArrayList<>();
        for (CollectQueryData data : readPoints()) {
            if (queryData.getCollectorId() == null || queryData.getCollectorId().equals(data.getCollectorId())) {
                all.add(data);
            }
        }
        // A page size of 0 or less means one page holding every match.
        int pageSize = queryData.getPageSize() > 0 ? queryData.getPageSize() : all.size();
        // Pages count from 1 and anything below 1 reads as page 1; page 3 of size 10 starts at
        // index 20, so with 25 matches it returns items 20 to 24, while page 4 starts at 30 and
        // yields an empty list with total still 25.
        int from = Math.max(queryData.getCurrentPage() - 1, 0) * pageSize;
        QueryResponseData response = new QueryResponseData();
        response.setTotal(all.size());
        response.setCollectList(from < all.size()
                ? new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())))
                : Collections.<CollectQueryData>emptyList());
        listener.onQuerySuccess(0, "", response);
        return true;
    }

    public boolean deleteCollectDataUI(DeleteData deleteData) {
        DeleteListener listener = deleteListener;
        if (!started || deleteData == null || deleteData.getPoiIdList() == null || listener == null) {
            return false;
        }
        List<String> deleted = new ArrayList<>();
        List<CollectQueryData> kept = new ArrayList<>();
        // The store is rewritten even when nothing matched, with the same points.
        synchronized (lock) {
            for (CollectQueryData data : readPoints()) {
                boolean sameCollector = deleteData.getCollectorId() == null
                        || deleteData.getCollectorId().equals(data.getCollectorId());
                // A POI is deleted only when it matches the collector id (null matches all) and
                // one of the listed ids.
                if (sameCollector && deleteData.getPoiIdList().contains(data.getPoiId())) {
                    deleted.add(data.getPoiId());
                } else {
                    kept.add(data);
                }
            }
            writePoints(kept);
        }
        if (deleted.isEmpty()) {
            // No match is an error, yet the call still returns true because the request was
            // handled.
            listener.onDeleteError(404, "POI not found");
        } else {
            DeleteResponseData response = new DeleteResponseData();
            response.setDeletedIds(deleted);
            listener.onDeleteSuccess(0, "", response);
        }
        return true;
    }

    private boolean locate() {
        synchronized (lock) {
            if (!started) {
                return false;
            }
            if (locating) {
                return true;
            }
            // Claimed before startCollect so a concurrent caller sees the run as taken.
            locating = true;
        }
        // Only a refused start is handled here; a started run reports through the manager listener
        // set in start.
        CollecterManager.getInstance().startCollect(new CollectConfig(), new CollectCallback() {
            @Override
            public void onDone(boolean success) {
                if (!success) {
                    onLocateFailed(-1, "collect refused");
                }
            }
        });
        return true;
    }

    private void onLocated() {
        Location location = null;
        String message = "";
        int code = -1;
        boolean scene;
        synchronized (lock) {
            // Both flags are cleared at once so the next request starts a fresh locate.
            locating = false;
            scene = sceneRequested;
            sceneRequested = false;
            if (gpsCollector != null) {
                // The first entry of the collecter's result is taken as the fix.
                List<LocationData2> list = gpsCollector.getResult().list;
                if (list != null && !list.isEmpty()) {
                    location = list.get(0).getLocation();
                }
                code = gpsCollector.getResultCode();
                message = gpsCollector.getResultMessage();
            }
        }
        if (location == null) {
            synchronized (lock) {
                // The flag is put back so onLocateFailed, which reads and clears it, still sends
                // onError; the OR keeps a request made meanwhile.
                sceneRequested = sceneRequested || scene;
            }
            // A result code of 0 without a location still counts as failure and is reported as -1.
            onLocateFailed(code == 0 ? -1 : code, message);
            return;
        }
        // Collects are stored before the scene answer, so a POI collected on this same fix can
        // already be found by findPoi.
        List<CollectData> collects = takePendingCollects();
        for (CollectData data : collects) {
            collectAt(data, location);
        }
        LocationListener listener = locationListener;
        // A fix reaches the LocationListener only when a scene was requested; a plain collect gets
        // none.
        if (listener != null && scene) {
            LocationData data = new LocationData();
            data.setLatitude(location.getLatitude());
            data.setLongitude(location.getLongitude());
            data.setAccuracy(location.getAccuracy());
            data.setTime(location.getTime());
            CollectQueryData poi = findPoi(location);
            if (poi != null) {
                data.setPoiId(poi.getPoiId());
                data.setName(poi.getName());
                data.setAddress(poi.getAddress());
            }
            listener.onLocationSuccess(0, "", data);
        }
    }

    private void onLocateFailed(int code, String message) {
        boolean scene;
        synchronized (lock) {
            locating = false;
            scene = sceneRequested;
            sceneRequested = false;
        }
        // Every queued collect shares this one failure, reported once through onCollectError.
        List<CollectData> collects = takePendingCollects();
        CollectListener collect = collectListener;
        if (collect != null && !collects.isEmpty()) {
            collect.onCollectError(code, message);
        }
        LocationListener listener = locationListener;
        if (listener != null && scene) {
            listener.onError(code, message);
        }
    }

    /**
     * Copied and cleared under lock, so collects queued during the callbacks wait for the next
     * fix.
     */
    private List<CollectData> takePendingCollects() {
        synchronized (lock) {
            List<CollectData> collects = new ArrayList<>(pendingCollects);
            pendingCollects.clear();
            return collects;
        }
    }

    private void collectAt(CollectData collectData, Location location) {
        CollectQueryData data = new CollectQueryData();
        data.setPoiId(UUID.randomUUID().toString());
        // Long.toString with radix 36 writes digits 0 to 9 then a to z, upper-cased here; a value
        // of 1295 would become ZZ.
        data.setCpCode(Long.toString(System.currentTimeMillis(), 36).toUpperCase());
        data.setName(collectData.getName());
        data.setAddress(collectData.getAddress());
        data.setCollectorId(collectData.getCollectorId());
        data.setLatitude(location.getLatitude());
        data.setLongitude(location.getLongitude());
        data.setCollectTime(System.currentTimeMillis());
        // Read, append and write share one lock so two collects cannot overwrite each other's
        // point.
        synchronized (lock) {
            List<CollectQueryData> points = readPoints();
            points.add(data);
            writePoints(points);
        }
        CollectListener listener = collectListener;
        if (listener != null) {
            CollectPoint point = new CollectPoint();
            point.setCpCode(data.getCpCode());
            point.setLatitude(data.getLatitude());
            point.setLongitude(data.getLongitude());
            CollectResponseData response = new CollectResponseData();
            response.setPoiId(data.getPoiId());
            // One collect yields one point, so the response always holds a single entry.
            response.setCollectPoints(Collections.singletonList(point));
            listener.onCollectSuccess(0, "", response);
        }
    }

    /**
     * The nearest collected POI within POI_RADIUS_METERS, or null.
     */
    private CollectQueryData findPoi(Location location) {
        CollectQueryData nearest = null;
        // Starting at the radius admits only points within 100 m, and each closer one lowers the
        // bar; with <= a later point at equal distance replaces an earlier one.
        float best = POI_RADIUS_METERS;
        // distanceBetween writes its result into distance[0]; the array is reused for each point.
        float[] distance = new float[1];
        for (CollectQueryData data : readPoints()) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    data.getLatitude(), data.getLongitude(), distance);
            if (distance[0] <= best) {
                best = distance[0];
                nearest = data;
            }
        }
        return nearest;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private List<CollectQueryData> readPoints() {
        // A fresh list the caller may change; a parse error leaves the points read before it.
        List<CollectQueryData> points = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY_POINTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                CollectQueryData data = new CollectQueryData();
                // Missing keys read as an empty string, NaN or 0 through the opt getters.
                data.setPoiId(o.optString("poiId"));
                data.setCpCode(o.optString("cpCode"));
                data.setName(o.optString("name"));
                data.setAddress(o.optString("address"));
                data.setCollectorId(o.optString("collectorId"));
                data.setLatitude(o.optDouble("lat"));
                data.setLongitude(o.optDouble("lng"));
                data.setCollectTime(o.optLong("time"));
                points.add(data);
            }
        } catch (JSONException e) {
            SWLog.tag("e").w(e, "readPoints fail");
        }
        return points;
    }

    private void writePoints(List<CollectQueryData> points) {
        JSONArray array = new JSONArray();
        try {
            for (CollectQueryData data : points) {
                array.put(new JSONObject().put("poiId", data.getPoiId()).put("cpCode", data.getCpCode())
                        .put("name", data.getName()).put("address", data.getAddress())
                        .put("collectorId", data.getCollectorId()).put("lat", data.getLatitude())
                        .put("lng", data.getLongitude()).put("time", data.getCollectTime()));
            }
        } catch (JSONException e) {
            SWLog.tag("e").w(e, "writePoints fail");
        }
        // apply writes to disk later, but reads in this process see the new value at once.
        prefs().edit().putString(KEY_POINTS, array.toString()).apply();
    }
}
