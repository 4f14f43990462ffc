/*
 * Factory that builds and initializes the Agora-backed meeting engine, creates SurfaceView
 * renderers through the SDK's helper, and identifies this provider as type 1. The engine is
 * returned even when initialization failed, in which case its guarded methods just return without
 * acting.
 */
package com.zennoria.meeting.sdk.agora;

import android.content.Context;
import android.view.SurfaceView;

import com.zennoria.meeting.sdk.basis.InitOptions;
import com.zennoria.meeting.sdk.basis.MeetingDeviceControl;
import com.zennoria.meeting.sdk.basis.manager.IMeetingSdkModule;

import io.agora.rtc.RtcEngine;

public class AgoraMeetingSdkModule implements IMeetingSdkModule {
    @Override
    public MeetingDeviceControl createMeetingEngine(InitOptions initOptions) {
        AgoraMeetingEngine engine = new AgoraMeetingEngine();
        engine.initEngine(initOptions);
        return engine;
    }

    @Override
    public SurfaceView createView(Context context) {
        return RtcEngine.CreateRendererView(context);
    }

    @Override
    public int providerType() {
        return 1;
    }
}
