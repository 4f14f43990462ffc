package com.galvonex.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galvonex.module.sdk.factory.IModuleProvider;
import com.galvonex.module.sdk.factory.ModuleFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleManagerTest {

    public static class TabFragment extends Fragment {
    }

    /**
     * A provider named in the manifest that lists no modules but makes each one on request.
     */
    public static class TabProvider implements IModuleProvider {
        @Override
        public List<ModuleDefinition> manifestOf() {
            return null;
        }

        @Override
        public ModuleFactory of() {
            return new ModuleFactory() {
                @Override
                public ModuleDefinition create(String type) {
                    Bundle args = new Bundle();
                    args.putString("tab", type);
                    return new ModuleDefinition(type, TabFragment.class, args) {
                        @Override
                        public void init(Application application) {
                        }
                    };
                }
            };
        }
    }

    @Test
    public void homeTabModulesComeFromTheManifestProvidersFactoryOnFirstRequest() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString(TabProvider.class.getName(), "YzjModuleProvider");
        metaData.putString("unrelated", "something else");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;

        ModuleManager.getInstance().init(app);
        ModuleDefinition message = ModuleManager.getInstance().getModule("message");
        Fragment fragment = message.createFragment();

        assertTrue(fragment instanceof TabFragment);
        assertEquals("message", fragment.getArguments().getString("tab"));
        assertSame(message, ModuleManager.getInstance().getModule("message"));
        assertEquals(1, ModuleManager.getInstance().getModules().size());
    }
}
