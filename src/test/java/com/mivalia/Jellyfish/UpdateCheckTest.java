/*
 * Each test points the JVM's http traffic at a StubServer that reports a chosen version code and
 * download address. It then launches PreviewActivity and waits in real time for the app's version
 * check to answer. The checks read the shared NoticeDialog2 instance, the update icon in the
 * settings dialog and the Intent the activity started. start stores the server so that tearDown
 * can stop it, so each test calls start once.
 */
package com.mivalia.Jellyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mivalia.TestSupport;
import com.mivalia.stub.StubServer;
import com.mivalia.ui.NoticeDialog2;
import com.mivalia.utils.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** PreviewActivity's update check (not connected to the aircraft). PreviewActivity is never destroyed here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class UpdateCheckTest {
    private static final String URL = "http://dl.example/jellyfish.apk";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Clears the shared dialog instance another test may have left behind.
        NoticeDialog2.getInstance().dismiss();
        TestSupport.grantAllPermissions();
        TestSupport.setWifi("HomeNet", -50);
        // apply writes the value to the in-memory preferences at once, so it is already there when
        // start builds the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("Jellyfish", Context.MODE_PRIVATE)
                .edit().putBoolean(Constant.KEY_First_Launcher, false).apply();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PreviewActivity start(int serverVersion) throws Exception {
        // startServer also sets http.proxyHost and http.proxyPort, so the app's plain http
        // requests reach this server, whose version reply carries serverVersion and URL.
        server = TestSupport.startServer(new File("target"), serverVersion, URL);
        PreviewActivity a = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // The reply arrives on a network thread and is posted to the main looper, so an idle alone
        // could run before it arrives; flush waits 1.5 s of real time and runs what gets posted
        // meanwhile.
        TestSupport.flush(1500);
        return a;
    }

    private static int appVersion() {
        return CommonUtil.getVersionCode(RuntimeEnvironment.getApplication());
    }

    private static View settingsUpdate(PreviewActivity a) {
        a.findViewById(R.id.iv_settings).performClick();
        // Runs the pending fragment transaction, so the dialog's view exists before it is looked
        // up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag("SettingsDialog")).getView()
                .findViewById(R.id.iv_update);
    }

    /** Touches the lower third of the update picture, in its left or right half. */
    private static void touchUpdate(boolean right) {
        View v = NoticeDialog2.getInstance().getView().findViewById(R.id.iv_notice);
        long t = SystemClock.uptimeMillis();
        // On a 400 by 300 px picture, for example, the touch lands at (300, 250) for the right
        // half or (100, 250) for the left; only ACTION_DOWN is sent.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                v.getWidth() * (right ? 3 : 1) / 4f, v.getHeight() * 5 / 6f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionOffersTheDownload() throws Exception {
        PreviewActivity a = start(appVersion() + 1);
        NoticeDialog2 dialog = NoticeDialog2.getInstance();
        assertEquals(NoticeDialog2.APP_Update, dialog.getDialogType());
        assertTrue(dialog.isVisible());
        View update = settingsUpdate(a);
        assertTrue(update.isEnabled());

        touchUpdate(true);
        assertFalse(dialog.isVisible());
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(URL, web.getDataString());

        update.performClick();
        TestSupport.flush(1500);
        dialog = NoticeDialog2.getInstance();
        assertEquals(NoticeDialog2.APP_Update, dialog.getDialogType());
        assertTrue(dialog.isVisible());
        touchUpdate(false);
        assertFalse(dialog.isVisible());
        // getNextStartedActivity removes what it returns, so the browser Intent checked earlier is
        // gone and null here means the left touch started nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        PreviewActivity a = start(appVersion());
        // With equal versions the shared dialog holds the Wi-Fi connect notice, not the update
        // offer.
        assertEquals(NoticeDialog2.Wifi_Connect, NoticeDialog2.getInstance().getDialogType());
        assertFalse(settingsUpdate(a).isEnabled());
    }
}
