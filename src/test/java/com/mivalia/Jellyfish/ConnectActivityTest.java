/*
 * Each test sets the current Wi-Fi name through TestSupport before building ConnectActivity,
 * because the activity chooses during setup whether to jump to PreviewActivity. The application
 * shadow's queue of started activities then shows which way it went. The second test also drives
 * the lifecycle by hand, so it checks that the network is read again when the activity comes back
 * to the foreground, not only at creation.
 */
package com.mivalia.Jellyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mivalia.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Connect guide: straight to the preview on the aircraft's Wi-Fi, otherwise the guide and the Wi-Fi picker. */
@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.grantAllPermissions();
    }

    @Test
    public void onTheAircraftWifiItOpensThePreviewAtOnce() {
        TestSupport.setWifi("Jellyfish-5G", -50);

        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();

        assertEquals(PreviewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void elsewhereItShowsTheGuideAndLastStepOpensTheWifiPicker() {
        TestSupport.setWifi("HomeNet", -50);

        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class).setup();
        ConnectActivity activity = controller.get();
        // getNextStartedActivity removes what it returns, so null means setup started nothing, and
        // the intent read after the tap is the picker's.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tv_last_step).performClick();

        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", picker.getAction());
        assertFalse(activity.isFinishing());

        // Back from the picker on an aircraft's network that onCreate also knows.
        controller.pause().stop();
        TestSupport.setWifi("MD3.0-7F21", -50);
        // Restart, start and resume replay the return from the picker on the same instance, which
        // is then expected to finish.
        controller.restart().start().resume();
        assertEquals(PreviewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
