/*
 * Static entry points that open the face recognition or face enrollment screen through the
 * builders. Each screen is launched for a result, so the calling activity receives the outcome
 * under the given request code. checkAndEnroll first shows a tip dialog and starts enrollment
 * without the guide only when the dialog reports 101, while startFaceEnroll starts it at once with
 * the guide shown.
 */
package com.galvonex.face;

import android.app.Activity;

import com.galvonex.face.api.builder.FaceEnrollBuilder;
import com.galvonex.face.api.builder.FaceRecognizeBuilder;
import com.galvonex.face.listener.DialogCallback;
import com.galvonex.face.data.SignWaterMark;
import com.galvonex.face.util.FaceDialogs;

/**
 * 人脸管理器<br/>
 * 启动人脸识别或人脸录入界面
 */

public class FaceEnrollLauncher {


    /**
     * 开始人脸识别
     *
     * @param activity        用于启动界面，出现结果时，可从该界面获取结果数据
     * @param verifyTimeout   验证超时时间
     * @param signWaterMark 签到水印
     */
    public static void startFaceRecognize(Activity activity, long verifyTimeout,
                                          SignWaterMark signWaterMark, int reqCode) {
        // The timeout and watermark go into the config that the builder sends as an Intent extra.
        FaceRecognizeBuilder.of(activity)
                .verifyTimeout(verifyTimeout)
                .waterMark(signWaterMark)
                .startForResult(reqCode);
    }

    /**
     * 弹出录入提示框，结果为101时启动人脸录入（不显示教程页面）
     *
     * @param activity 用于启动界面， 出现结果时， 可从该界面获取注册结果
     */
    public static void checkAndEnroll(final Activity activity, final int reqCode) {
        // activity and reqCode are final because the anonymous callback captures them.
        FaceDialogs.showEnrollTipDialog(activity, new DialogCallback() {
            @Override
            public void onCheckResult(int result) {
                // Any other result ends the flow without opening a screen.
                if (result == 101) {
                    FaceEnrollBuilder.of(activity)
                            .showGuide(false)
                            .startForResult(reqCode);
                }
            }
        });
    }

    /**
     * 开始人脸注册，显示教程页面
     *
     * @param activity 用于启动界面， 出现结果时， 可从该界面获取注册结果
     */
    public static void startFaceEnroll(Activity activity, int reqCode) {
        FaceEnrollBuilder.of(activity)
                .showGuide(true)
                .startForResult(reqCode);
    }

}
