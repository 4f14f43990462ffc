/*
 * IModuleProvider that maps home menu type keys to fragment classes and wraps each mapping in a
 * ModuleDefinition with its own ModuleRouteExecutor. manifestOf supplies no list. of() returns a
 * factory whose create call picks the fragment class and builds the definition. Unrecognised keys
 * fall back to NewMsgFragment. The contacts tab depends on the personal-space preference at the
 * moment create is called. The contacts and application fragments get an "isHomeMain" flag set to
 * true.
 */
package com.galvonex.module;

import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.fragment.FellowFragment;
import com.melvenix.android.ui.fragment.MeFragment;
import com.melvenix.android.ui.fragment.NewMsgFragment;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.galvonex.contact.contactTab.ui.XTColleagueFragmentFeatureV10;
import com.galvonex.contact.contactTab.ui.XTPersonalSpaceColleagueFragment;
import com.galvonex.module.sdk.ModuleDefinition;
import com.galvonex.module.sdk.factory.IModuleProvider;
import com.galvonex.module.sdk.factory.ModuleFactory;
import com.galvonex.newappcenter.ui.home.AppCenterFragment;
import com.galvonex.ui.fragment.app.WorkBenchFragment;

import java.util.List;

public final class YzjNativeModuleProvider implements IModuleProvider {
    @Override
    public List<ModuleDefinition> manifestOf() {
        // Returns null instead of a list.
        return null;
    }

    /**
     * Every call returns a new factory. Every create call builds a new definition with a new route
     * executor.
     */
    public ModuleFactory of() {
        return new ModuleFactory() {
            @Override
            public ModuleDefinition create(String type) {
                Class<? extends Fragment> fragmentClass;
                Bundle params = null;
                // type must not be null, since equals is called on it.
                if (type.equals(MenuType.MESSAGE.getStaticKey())) {
                    fragmentClass = NewMsgFragment.class;
                } else if (type.equals(MenuType.WORKBENCH.getStaticKey())) {
                    fragmentClass = WorkBenchFragment.class;
                } else if (type.equals(MenuType.FEED.getStaticKey())) {
                    fragmentClass = FellowFragment.class;
                } else if (type.equals(MenuType.CONTACTS.getStaticKey())) {
                    // Checked at each create call, so the fragment chosen follows the current
                    // preference. The personal-space fragment gets no params.
                    if (UserPrefs.isPersonalSpace()) {
                        fragmentClass = XTPersonalSpaceColleagueFragment.class;
                    } else {
                        fragmentClass = XTColleagueFragmentFeatureV10.class;
                        params = new Bundle();
                        params.putBoolean("isHomeMain", true);
                    }
                } else if (type.equals(MenuType.APPLICATION.getStaticKey())) {
                    fragmentClass = AppCenterFragment.class;
                    params = new Bundle();
                    params.putBoolean("isHomeMain", true);
                } else if (type.equals(MenuType.ME.getStaticKey())) {
                    fragmentClass = MeFragment.class;
                } else {
                    // Fallback: an unknown key such as "x" gets NewMsgFragment, while the
                    // definition keeps "x" as its type.
                    fragmentClass = NewMsgFragment.class;
                }
                return generateMyModule(type,fragmentClass,params);

            }
        };
    }
    /**
     * init does nothing. Each definition's routes are handled by the ModuleRouteExecutor set on it
     * here.
     */
    private ModuleDefinition generateMyModule(String type, Class<? extends Fragment> fragmentClazz, Bundle params) {
        ModuleDefinition moduleDefinition = new ModuleDefinition(type, fragmentClazz, params) {
            @Override
            public void init(Application application) {

            }
        };
        moduleDefinition.setRouteExecutor(new ModuleRouteExecutor());

        return moduleDefinition;
    }
}
