/*
 * Holds the latest face enrollment result for check-in and fetches it from FaceCompareApi only
 * when DailyAttendConfig says inner face recognition is needed. fetchEnrollResult replaces the
 * stored wrapper inside the API callback and then runs the caller's Runnable, while onRelease
 * clears it. The setter, the fetch and the release lock on this instance, but the getters read the
 * field without locking.
 */
package com.galvonex.checkin.homepage.model;

import android.text.TextUtils;

import com.galvonex.face.api.CompareCallback;
import com.galvonex.face.api.CompareResult;
import com.galvonex.face.data.FaceEnrollData;
import com.galvonex.face.data.wrapper.FaceEnrollWrapper;
import com.galvonex.face.util.api.FaceCompareApi;
import com.galvonex.log.Logger;

public class FaceEnrollManager {
    private static final String TAG = "a";
    private FaceEnrollWrapper enrollWrapper;
    private DailyAttendConfig faceRecognitionChecker;  // 用于判断是否开启内部人脸识别

    public FaceEnrollManager(DailyAttendConfig checker) {
        faceRecognitionChecker = checker;
    }

    public void setEnrollWrapper(FaceEnrollWrapper wrapper) {
        synchronized (this) {
            this.enrollWrapper = wrapper;
        }
    }

    /**
     * Unlike isVerifyPassed, this ignores whether inner face recognition is on.
     */
    public boolean isEnrollSuccess() {
        return enrollWrapper != null && enrollWrapper.success;
    }

    // 人脸识别校验是否通过
    public boolean isVerifyPassed() {
        if (faceRecognitionChecker == null || !faceRecognitionChecker.isNeedFaceRecognitionInner()) {
            return false;
        }
        // Both PASS and WAIT_VERIFY count as passed, so a verification still pending does not
        // block.
        return enrollWrapper != null && enrollWrapper.data != null
                && (TextUtils.equals(enrollWrapper.data.getVerifyState(), "PASS")
                || TextUtils.equals(enrollWrapper.data.getVerifyState(), "WAIT_VERIFY"));
    }

    public FaceEnrollWrapper getEnrollWrapper() {
        return enrollWrapper;
    }

    // 校验注册是否成功
    public void fetchEnrollResult(final Runnable callback) {
        // When inner face recognition is off, the method returns without running the callback, so
        // callers must not wait on it.
        synchronized (this) {
            // 未开启内部人脸识别时不需要校验注册
            if (faceRecognitionChecker == null || !faceRecognitionChecker.isNeedFaceRecognitionInner()) {
                Logger.d(TAG, "no need to fetch: face recognize inner not open");
                return;
            }
            FaceCompareApi.checkEnroll(new CompareCallback() {
                @Override
                public void onEnrollResult(boolean success, FaceEnrollData enrollData, CompareResult result) {
                    enrollWrapper = FaceEnrollWrapper.wrap(success, result.status, result.errCode, result.errorMsg, null, enrollData);
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        }
    }


    public void onRelease() {
        synchronized (this) {
            this.enrollWrapper = null;
        }
    }
}
