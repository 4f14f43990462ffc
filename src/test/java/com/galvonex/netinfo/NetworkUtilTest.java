/*
 * Checks the names getNetworkType gives for the active network: wifi; 4g, 3g or 2g by mobile
 * subtype; and none when the active network is not connected. Each case is set through
 * Robolectric's connectivity shadow.
 */
package com.galvonex.netinfo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    /**
     * Replaces the active network info with one of the given type and subtype, always available,
     * and connected or disconnected as asked, with a matching detailed state.
     */
    private static void connect(Context context, int type, int subType, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subType, true, connected));
    }

    @Test
    public void networkTypeNamesWifiAndTheMobileGenerationAndNoneWhenOffline() {
        Context context = RuntimeEnvironment.getApplication();
        connect(context, ConnectivityManager.TYPE_WIFI, 0, true);
        assertEquals("wifi", NetworkUtil.getNetworkType(context));
        connect(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        assertEquals("4g", NetworkUtil.getNetworkType(context));
        connect(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true);
        assertEquals("3g", NetworkUtil.getNetworkType(context));
        connect(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true);
        assertEquals("2g", NetworkUtil.getNetworkType(context));
        // Wifi type but disconnected: the connected flag wins and the name is none, so the type
        // alone does not decide.
        connect(context, ConnectivityManager.TYPE_WIFI, 0, false);
        assertEquals("none", NetworkUtil.getNetworkType(context));
    }
}
