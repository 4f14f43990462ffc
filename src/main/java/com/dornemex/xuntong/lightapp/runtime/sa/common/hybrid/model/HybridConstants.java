package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.model;

/**
 * Constants of hybrid (offline package) and mini apps.
 */
public final class HybridConstants {

    /** URLs under this scheme are served from the app's package: miniapp://common/... or miniapp://pid@appId/... */
    public static final String SCHEME_PREFIX = "miniapp://";

    private HybridConstants() {
    }
}
