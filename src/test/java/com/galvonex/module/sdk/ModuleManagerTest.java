/*
 * Checks that ModuleManager gives a module for the contacts home tab whose fragment is the
 * colleague list with isHomeMain set, and that a second request returns the same module.
 */
package com.galvonex.module.sdk;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.galvonex.contact.contactTab.ui.XTColleagueFragmentFeatureV10;
import com.melvenix.android.ui.homemain.menu.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleManagerTest {

    /** The application's start read the manifest's module provider; a home tab is made on first request. */
    @Test
    public void homeTabModulesComeFromTheManifestProvidersFactoryOnFirstRequest() {
        String contacts = MenuType.CONTACTS.getStaticKey();
        ModuleDefinition module = ModuleManager.getInstance().getModule(contacts);
        Fragment fragment = module.createFragment();

        assertTrue(fragment instanceof XTColleagueFragmentFeatureV10);
        assertTrue(fragment.getArguments().getBoolean("isHomeMain"));
        // assertSame, not assertEquals: the second request must return the identical instance.
        assertSame(module, ModuleManager.getInstance().getModule(contacts));
    }
}
