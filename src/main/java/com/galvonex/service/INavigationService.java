/*
 * Contract for in-app navigation: forwarding to an app, handling a scheme string and opening a
 * light app by URL. NavigationDefaults emulates a call with default arguments, so callers can let
 * mode fall back to 1 through a bit mask instead of passing it. NavigationCompanion only holds one
 * shared instance and carries no behaviour of its own.
 */
package com.galvonex.service;

import android.app.Activity;
import android.content.Context;

import com.galvonex.android.service.base.IYzjService;

public interface INavigationService extends IYzjService {

    String NAME = "INavigationService";

    /**
     * Shared singleton reference; NavigationCompanion declares nothing beyond its private
     * constructor and this instance.
     */
    NavigationCompanion Companion = NavigationCompanion.instance;

    public void forward(Activity context, String appId, String appName, String appLogo, String jsonUri, String urlLink,
            String source, int mode);

    public void parseScheme(Context context, String scheme);

    public void goToLightApp(Context context, String url, String appId, String msgId);

    final class NavigationDefaults {
        /**
         * 带默认参数调用 forward；mask 中 0x80 位表示 mode 取默认值 1。
         */
        public static void forwardWithDefaults(
                INavigationService service, Activity context, String appId, String appName, String appLogo, String jsonUri,
                String urlLink, String source, int mode, int mask, Object default_mark
        ) {
            // A non-null marker is refused with UnsupportedOperationException, so only the null
            // path ever reaches forward.
            if (default_mark == null) {
                // Only bit 0x80 is tested. For example, mask 0x80 with mode 3 forwards mode 1, and
                // mask 0 forwards mode 3 unchanged.
                if ((mask & 0x80) != 0) {
                    mode = 1;
                }

                service.forward(context, appId, appName, appLogo, jsonUri, urlLink, source, mode);
                return;
            } else {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: forward");
            }
        }
    }

    final class NavigationCompanion {

        private NavigationCompanion() {
        }

        static final NavigationCompanion instance = new NavigationCompanion();
    }
}
