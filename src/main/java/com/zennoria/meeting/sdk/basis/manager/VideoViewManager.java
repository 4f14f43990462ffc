/*
 * Keeps one media provider per provider type in a process-wide singleton. The providers come from
 * the class names in a string resource through init, or from register. Engines and views are built
 * through the provider of the requested type, and getSupportType lists the loaded types. A
 * provider must be loaded before createEngine or createView ask for its type, or those calls throw
 * IllegalStateException.
 */
package com.zennoria.meeting.sdk.basis.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceView;

import com.zennoria.meeting.sdk.MeetingSdkIds;
import com.zennoria.meeting.sdk.basis.InitOptions;
import com.zennoria.meeting.sdk.basis.MeetingDeviceControl;

/**
 * Holds the media providers by type. init() loads the ones the string resource
 * meeting_sdk_module_name names (class names, separated by commas).
 */
public class VideoViewManager {
    private static final String TAG = "VideoViewManager";
    private static VideoViewManager instance;

    private final SparseArray<IMeetingSdkModule> modules = new SparseArray<>();

    /**
     * Synchronized, so two threads calling at once cannot build two managers.
     */
    public static synchronized VideoViewManager getInstance() {
        if (instance == null) {
            instance = new VideoViewManager();
        }
        return instance;
    }

    public void init(Context context) {
        String names = context.getString(MeetingSdkIds.StringIds.meeting_sdk_module_name);
        for (String name : names.split(",")) {
            // Blank entries, such as the one after a trailing comma, are skipped.
            if (TextUtils.isEmpty(name.trim())) {
                continue;
            }
            try {
                // Each class needs a public no-argument constructor and must implement
                // IMeetingSdkModule. Any failure, including a failed cast, is logged and the
                // remaining names still load.
                register((IMeetingSdkModule) Class.forName(name.trim()).newInstance());
            } catch (Exception e) {
                Log.e(TAG, "init: cannot load " + name, e);
            }
        }
    }

    public void register(IMeetingSdkModule module) {
        // A later provider of the same type replaces the earlier one.
        modules.put(module.providerType(), module);
    }

    public boolean isProviderSupported(int providerType) {
        return modules.get(providerType) != null;
    }

    /**
     * The provider types this app can use, comma separated ("1"), as the server expects them.
     */
    public String getSupportType() {
        StringBuilder types = new StringBuilder();
        // SparseArray keeps its keys sorted, so types 3 and 1 come out as "1,3". With no providers
        // loaded the result is empty.
        for (int i = 0; i < modules.size(); i++) {
            types.append(i == 0 ? "" : ",").append(modules.keyAt(i));
        }
        return types.toString();
    }

    /**
     * The engine of the provider, or IllegalStateException when no provider of that type is loaded.
     */
    public MeetingDeviceControl createEngine(int providerType, InitOptions initOptions) {
        return module(providerType).createMeetingEngine(initOptions);
    }

    public SurfaceView createView(int providerType, Context context) {
        return module(providerType).createView(context);
    }

    private IMeetingSdkModule module(int providerType) {
        IMeetingSdkModule module = modules.get(providerType);
        if (module == null) {
            throw new IllegalStateException("no meeting sdk module of type " + providerType);
        }
        return module;
    }
}
