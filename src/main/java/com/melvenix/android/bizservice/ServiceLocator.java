/*
 * Static access points for business services. The record and voice-player services come back as
 * process-wide singletons. The light-app and upload services come back as a new
 * LightAppUploadAndDownloadService on every call, so a listener registered on one instance never
 * receives events dispatched by another.
 */
package com.melvenix.android.bizservice;

import com.melvenix.android.bizservice.service.LightAppUploadAndDownloadService;
import com.melvenix.android.bizservice.service.RecordService;
import com.melvenix.android.bizservice.service.VoicePlayerService;

/**
 * 描述：业务服务的工厂和定位器。
 */
public class ServiceLocator {

    public static IRecordService getRecordService() {
        return RecordService.getInstance();
    }

    public static VoicePlayerService getVoicePlayerService() {
        return VoicePlayerService.getInstance();
    }

    public static LightAppUploadAndDownloadService getLightAppService() {
        return new LightAppUploadAndDownloadService();
    }

    /**
     * Same as getLightAppService, including the new instance per call.
     */
    public static LightAppUploadAndDownloadService getUploadService() {
        return getLightAppService();
    }
}
