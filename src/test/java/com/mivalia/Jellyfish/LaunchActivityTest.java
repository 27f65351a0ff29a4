/*
 * Each test builds LaunchActivity under a locale qualifier and advances the paused main looper by
 * hand, so the delayed move after the splash runs only when the test lets enough time pass. The
 * application shadow's started-activity queue then shows where it went, or that nothing started.
 */
package com.mivalia.Jellyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.util.concurrent.TimeUnit;

/** Splash: the launch video plays, and six seconds later the app moves on by language. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "zh")
    public void playsTheVideoThenOpensLoginAfterSixSecondsInChinese() {
        long resumedAt = SystemClock.uptimeMillis();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        VideoView video = activity.findViewById(R.id.vv_launcher);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals("android.resource://com.mivalia.Jellyfish/" + R.raw.video_launch, shadowVideo.getVideoPath());
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());

        // Making the window visible lets some of the app's clock pass already: count from onResume.
        ShadowLooper.idleMainLooper(resumedAt + 5999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(nextStarted());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "en")
    public void opensThePreviewInAnyOtherLanguage() {
        Robolectric.buildActivity(LaunchActivity.class).setup();

        // Six seconds at once is enough here; outside zh the target is PreviewActivity.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(PreviewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh")
    public void stoppingBeforeSixSecondsCancelsTheMoveAndFinishes() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();

        // Stopping at 3 s and then letting 10 s pass shows the pending move was removed, not
        // merely late, and the activity finishes itself on stop.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        controller.pause().stop();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertNull(nextStarted());
        assertTrue(controller.get().isFinishing());
    }
}
