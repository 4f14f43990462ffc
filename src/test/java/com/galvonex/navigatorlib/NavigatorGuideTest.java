/*
 * Checks that NavigatorGuide finds no vendor ROM on a plain Robolectric device and that, once a
 * vendor system property is overridden, it reports that vendor's OS and phone name.
 */
package com.galvonex.navigatorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvonex.navigatorlib.permissionguide.PermissionPhoneBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class NavigatorGuideTest {

    @Test
    public void guideNamesTheVendorRomFromTheSystemPropertiesAndNothingOnAPlainDevice() {
        NavigatorGuide guide = NavigatorGuide.getInstance();
        guide.init(RuntimeEnvironment.getApplication());
        guide.loadGuide();
        assertNull(guide.getPhoneBean());

        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.1");
        // loadGuide is called again after the override, because the check relies on detection
        // happening in loadGuide rather than in getPhoneBean.
        guide.loadGuide();
        PermissionPhoneBean bean = guide.getPhoneBean();
        assertEquals("EMUI", bean.phoneOSVersion);
        assertEquals("Huawei", bean.phoneName);
    }
}
