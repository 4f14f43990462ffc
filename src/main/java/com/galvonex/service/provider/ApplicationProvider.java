/*
 * Exposes the app's foreground state as an IApplicationService named "Application"; the service
 * asks MelvenixApplication on every call, so the answer is never cached here.
 */
package com.galvonex.service.provider;

import android.content.Context;

import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.android.service.base.IYzjProvider;
import com.galvonex.service.IApplicationService;

public class ApplicationProvider implements IYzjProvider<IApplicationService> {

    /**
     * 判断应用是否在于前台
     */
    private IApplicationService iApplicationService = new IApplicationService() {
        @Override
        public boolean isForeground() {
            return MelvenixApplication.isForeground();
        }
    };

    @Override
    public void applyOptions(Context context) {
    }

    @Override
    public String getServiceName() {
        return "Application";
    }

    @Override
    public IApplicationService newService(Context context) {
        // Each call returns the same instance held by this provider, and the Context argument is
        // not used.
        return iApplicationService;
    }

}
