/*
 * Fluent builder for the recognition screen: of binds an activity and an empty config, waterMark
 * and verifyTimeout fill it, and startForResult sends it as one Serializable extra. Setters that
 * are never called leave the timeout at 0 and the watermark null.
 */
package com.galvonex.face.api.builder;

import android.app.Activity;
import android.content.Intent;

import com.galvonex.common.base.R;
import com.galvonex.face.data.SignWaterMark;
import com.galvonex.face.manager.FaceRecognizeConfig;
import com.galvonex.face.ui.FaceRecognizeActivity;

/**
 * 构建人脸识别配置并启动识别界面，
 * 执行{@link #startForResult(int)}后可在启动界面获取结果
 */
public class FaceRecognizeBuilder {
    private Activity mAct;
    private FaceRecognizeConfig config;

    private FaceRecognizeBuilder(Activity act) {
        mAct = act;
        config = new FaceRecognizeConfig();
    }

    public static FaceRecognizeBuilder of(Activity act) {
        return new FaceRecognizeBuilder(act);
    }

    public FaceRecognizeBuilder waterMark(SignWaterMark waterMark) {
        config.waterMark = waterMark;
        return this;
    }

    public FaceRecognizeBuilder verifyTimeout(long timeout) {
        config.verifyTimeout = timeout;
        return this;
    }

    public void startForResult(int reqCode) {
        Intent intent = new Intent(mAct, com.galvonex.face.ui.FaceRecognizeActivity.class);
        // The config and its watermark travel by serialization, so both types must stay
        // Serializable.
        intent.putExtra("EXTRA_FACE_RECOGNIZE_CONFIG", config);
        mAct.startActivityForResult(intent, reqCode);
        // Called right after the start call so that the bottom-to-top entry applies to this
        // launch.
        mAct.overridePendingTransition(
                R.anim.anim_bottom_top_in,
                R.anim.hold);
    }


}
