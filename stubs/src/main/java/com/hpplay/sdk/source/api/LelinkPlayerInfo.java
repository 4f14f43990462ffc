package com.hpplay.sdk.source.api;

import android.app.Activity;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

/**
 * Stand-in for the Lebo casting SDK's play request: what to cast (type 2 = screen mirror), to
 * which receiver, and the mirror settings.
 */
public class LelinkPlayerInfo {
    private int type;
    private Activity activity;
    private LelinkServiceInfo lelinkServiceInfo;
    private boolean mirrorAudioEnable;
    private int resolutionLevel;
    private int bitRateLevel;

    public void setType(int type) {
        this.type = type;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setLelinkServiceInfo(LelinkServiceInfo info) {
        this.lelinkServiceInfo = info;
    }

    public LelinkServiceInfo getLelinkServiceInfo() {
        return lelinkServiceInfo;
    }

    public void setMirrorAudioEnable(boolean enable) {
        this.mirrorAudioEnable = enable;
    }

    public void setResolutionLevel(int level) {
        this.resolutionLevel = level;
    }

    public void setBitRateLevel(int level) {
        this.bitRateLevel = level;
    }
}
