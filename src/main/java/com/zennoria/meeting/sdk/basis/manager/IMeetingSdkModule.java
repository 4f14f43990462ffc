package com.zennoria.meeting.sdk.basis.manager;

import android.content.Context;
import android.view.SurfaceView;

import com.zennoria.meeting.sdk.basis.InitOptions;
import com.zennoria.meeting.sdk.basis.MeetingDeviceControl;

/**
 * A media provider: builds its engine and its video views. Named by the string resource
 * meeting_sdk_module_name and loaded by VideoViewManager.
 */
public interface IMeetingSdkModule {

    MeetingDeviceControl createMeetingEngine(InitOptions initOptions);

    SurfaceView createView(Context context);

    /**
     * The provider type a meeting names in its sdk data.
     */
    int providerType();
}
