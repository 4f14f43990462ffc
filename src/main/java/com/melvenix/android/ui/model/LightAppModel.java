/*
 * Holds three fixed tables of app ID strings and a list of weakly held LightAppListeners, plus two
 * helpers that format query strings. Listeners are matched by identity. Both adding and removing
 * scan the list and drop any entry whose listener has been garbage collected. The context can be
 * given at construction or later through setContext.
 */
package com.melvenix.android.ui.model;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LightAppModel {

    private Context mContext;
    private Map<Integer, String> appIdsPrimary = new HashMap<Integer, String>();
    private Map<Integer, String> appIdsSecondary = new HashMap<Integer, String>();
    private Map<Integer, String> appIdsTertiary = new HashMap<Integer, String>();
    private ArrayList<WeakReference<LightAppListener>> listeners = new ArrayList<WeakReference<LightAppListener>>();

    public LightAppModel(){
        init();
    }
    public LightAppModel(Context context){
        mContext = context;
        init();
    }

    /**
     * Each table maps the keys 0, 1, 2 and 8 to one fixed ID string. Any other key is absent and
     * looks up as null.
     */
    private void init() {
        appIdsPrimary.put(0, "101091429");
        appIdsPrimary.put(1, "101091429");
        appIdsPrimary.put(2, "101091429");
        appIdsPrimary.put(8, "101091429");

        appIdsSecondary.put(0, "101091419");
        appIdsSecondary.put(1, "101091419");
        appIdsSecondary.put(2, "101091419");
        appIdsSecondary.put(8, "101091419");

        appIdsTertiary.put(0, "10104");
        appIdsTertiary.put(1, "10104");
        appIdsTertiary.put(2, "10104");
        appIdsTertiary.put(8, "10104");

    }

    /**
     * Writes r[0] as the group ID, then gType before gCount, so r[0]=42, gCount=5 and gType=2 give
     * "groupId=42&gType=2&gCount=5". r must have at least one element, and a null r[0] is written
     * as "null".
     */
    public String buildGroupQuery(String eid, int gCount, int gType, Object... r) {
        return String.format("groupId=%s&gType=%d&gCount=%d", r[0] + "", gType, gCount);
    }

    public void addListener(LightAppListener listener) {
        if (null == listener) {
            return;
        }
        // The scan runs backwards so that removing a cleared reference does not shift entries not
        // yet visited. Finding the listener already present ends the call, so each listener is
        // held at most once.
        for (int i = listeners.size() - 1; i >= 0; --i) {
            WeakReference<LightAppListener> m = listeners.get(i);
            LightAppListener ml = m.get();
            if (null == ml) {
                listeners.remove(i);
            } else if (ml == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<LightAppListener>(listener));
    }

    public void removeListener(LightAppListener listener) {
        // Removes every entry for this listener, along with any entry whose referent is gone.
        for (int i = listeners.size() - 1; i >= 0; --i) {
            WeakReference<LightAppListener> m = listeners.get(i);
            LightAppListener ml = m.get();
            if (null == ml || ml == listener) {
                listeners.remove(i);
            }
        }
    }

    public interface LightAppListener {
        /** The light apps listed for the user changed. */
        void onLightAppUpdated();
    }

    /**
     * Casts r[0] to String and uses it as the openId value, with gType fixed at 1. For example,
     * r[0]="u7" gives "openId=u7&gType=1".
     */
    public String buildOpenIdQuery(String openId, Object... r) {
        return String.format("openId=%s&gType=1", (String)r[0]);
    }

    public void setContext(Context mContext){
        this.mContext=mContext;
    }
}
