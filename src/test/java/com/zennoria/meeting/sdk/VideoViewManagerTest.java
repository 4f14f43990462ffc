/*
 * Checks how VideoViewManager finds and uses its providers: init reads them from a resource,
 * register adds them directly, getSupportType lists their types, and createView and createEngine
 * pick one by type. FakeModule lets registration and view creation be tested without building any
 * engine.
 */
package com.zennoria.meeting.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.SurfaceView;

import com.jgxxjs.yzj.R;
import com.zennoria.meeting.sdk.basis.InitOptions;
import com.zennoria.meeting.sdk.basis.MeetingDeviceControl;
import com.zennoria.meeting.sdk.basis.manager.IMeetingSdkModule;
import com.zennoria.meeting.sdk.basis.manager.VideoViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoViewManagerTest {

    /** A provider that builds nothing, so no media engine has to load. */
    private static class FakeModule implements IMeetingSdkModule {
        /**
         * The provider type that getSupportType and the lookups by type see for this module.
         */
        private final int type;

        FakeModule(int type) {
            this.type = type;
        }

        @Override
        public MeetingDeviceControl createMeetingEngine(InitOptions initOptions) {
            // Returns null; no test here calls createEngine for a registered fake.
            return null;
        }

        @Override
        public SurfaceView createView(Context context) {
            // A real SurfaceView on the context it is given, so the test can check which context
            // createView passed through.
            return new SurfaceView(context);
        }

        @Override
        public int providerType() {
            return type;
        }
    }

    @Test
    public void hardCodedStringIdIsTheModuleNameResource() {
        // The hard-coded id in MeetingSdkIds must equal the value generated in R, or the lookup by
        // that id would read another resource.
        assertEquals(R.string.meeting_sdk_module_name, MeetingSdkIds.StringIds.meeting_sdk_module_name);
    }

    @Test
    public void initLoadsTheProvidersTheResourceNames() {
        VideoViewManager manager = new VideoViewManager();
        manager.init(RuntimeEnvironment.getApplication());

        // The resource names the Agora module, provider type 1.
        assertTrue(manager.isProviderSupported(1));
        assertFalse(manager.isProviderSupported(2));
        // Only type 1 is loaded from the resource, so the list holds the single entry "1".
        assertEquals("1", manager.getSupportType());
    }

    @Test
    public void supportTypeListsEveryRegisteredProvider() {
        VideoViewManager manager = new VideoViewManager();
        manager.register(new FakeModule(3));
        manager.register(new FakeModule(1));

        // Expecting "1,3" after registering 3 and then 1 requires the list in ascending type
        // order, not in registration order.
        assertEquals("1,3", manager.getSupportType());
        SurfaceView view = manager.createView(3, RuntimeEnvironment.getApplication());
        // Getting the same application context back shows createView handed the caller's context
        // to the type-3 module.
        assertSame(RuntimeEnvironment.getApplication(), view.getContext());
    }

    @Test
    public void unknownProviderIsRefused() {
        VideoViewManager manager = new VideoViewManager();
        try {
            // This manager was never init-ed and type 7 was never registered. The refusal must be
            // an IllegalStateException whose message names the type.
            manager.createEngine(7, null);
            fail("no provider of type 7 is loaded");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("7"));
        }
    }
}
