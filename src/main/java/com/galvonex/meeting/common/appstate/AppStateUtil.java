/*
 * Decides whether the app may show itself now, using the "Application" service from ServiceLocator
 * for foreground state. On devices where DeviceUtils.isMiui() is true, it also falls back to an
 * app-op check through AppOpsManager. Every check is static and is recomputed on each call.
 */
package com.galvonex.meeting.common.appstate;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.galvonex.common.util.DeviceUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.service.IApplicationService;

import java.lang.reflect.Method;

public class AppStateUtil {

    public static boolean isForegroundOrAllowed() {
        // Starts as true, so a device where DeviceUtils.isMiui() is false counts as allowed, and
        // so does a service lookup that returns null.
        boolean isFore = true;
        if (DeviceUtils.isMiui()) {
            IApplicationService application = (IApplicationService) com.galvonex.android.service.base.ServiceLocator.getInstance()
                    .getService("Application");
            if (application != null) {
                // The || short-circuits, so the reflective app-op check runs only when the app is
                // not in the foreground.
                isFore = application.isForeground() || isPopupPermitted();
            }
        }
        return isFore;
    }

    private static boolean  isPopupPermitted(){
        AppOpsManager app=(AppOpsManager)AppContextHolder.getContext().getSystemService(Context.APP_OPS_SERVICE);
        try{
            // checkOpNoThrow(int, int, String) is hidden, so it is called through reflection
            Method method = app.getClass().getMethod("checkOpNoThrow", new Class[]{int.class,int.class,String.class});
            // Only an exact MODE_ALLOWED result counts; any other mode, or any exception from the
            // lookup or the invocation, gives false.
            int i=(Integer)method.invoke(app, 10021, Process.myUid(),AppContextHolder.getContext().getPackageName() );
            if(i==AppOpsManager.MODE_ALLOWED){
                return true;
            }else{
                return false;
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("isAllowed","not support");
            return false;
        }
    }

    /**
     * Unlike isForegroundOrAllowed, a missing service gives false here.
     */
    public static boolean isForeground() {
        IApplicationService application = (IApplicationService) com.galvonex.android.service.base.ServiceLocator.getInstance()
                .getService("Application");
        return application != null && application.isForeground();
    }
}
