/*
 * Reports a timeout only when a config exists, its verifyTimeout is positive, and more than that
 * many milliseconds have passed since startTime.
 */
package com.galvonex.face.util;

import com.galvonex.face.manager.FaceRecognizeConfig;

public class FaceVerifyTimeout {

    public static boolean isVerifyTimedOut(FaceRecognizeConfig config, long startTime) {
        return config != null && config.verifyTimeout > 0 && System.currentTimeMillis() - startTime > config.verifyTimeout;
    }
}
