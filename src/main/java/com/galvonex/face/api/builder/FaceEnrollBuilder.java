/*
 * Fluent builder: of binds an activity and a fresh config, showGuide sets its one flag, and
 * startForResult sends the config as a Serializable extra to the enrollment activity.
 */
package com.galvonex.face.api.builder;

import android.app.Activity;
import android.content.Intent;

import com.galvonex.common.base.R;
import com.galvonex.face.manager.FaceEnrollConfig;
import com.galvonex.face.ui.FaceEnrollActivity;

/**
 * 构建人脸录入配置并启动录入界面，
 * 执行{@link #startForResult(int)}后可在启动界面获取结果
 */
public class FaceEnrollBuilder {
    private Activity mAct;
    private FaceEnrollConfig config;

    private FaceEnrollBuilder(Activity act) {
        mAct = act;
        config = new FaceEnrollConfig();
    }

    public static FaceEnrollBuilder of(Activity act) {
        return new FaceEnrollBuilder(act);
    }

    public FaceEnrollBuilder showGuide(boolean need) {
        config.showGuide = need;
        return this;
    }

    public void startForResult(int reqCode) {
        Intent intent = new Intent(mAct, com.galvonex.face.ui.FaceEnrollActivity.class);
        // Whatever reads this extra must use the same key string.
        intent.putExtra("EXTRA_FACE_ENROLL_CONFIG", config);
        mAct.startActivityForResult(intent, reqCode);
        // Swaps the default transition for a bottom-to-top entry while the caller holds; it must
        // follow the start call to apply to that launch.
        mAct.overridePendingTransition(
                R.anim.anim_bottom_top_in,
                R.anim.hold);
    }
}
