package com.mivalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mivalia.Jellyfish.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on this machine, where Robolectric is its host (README: mvn test -Dtest=Start). Not part of the
 * test run. It starts the stub server, grants the permissions, sets the language (-Dlang, default zh) and the Wi-Fi
 * (-Dssid), launches LaunchActivity, lets 6 s of the app's clock pass, then shows the activity in front and writes a
 * picture of its screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        File photos = new File("target/start-photos");
        photos.mkdirs();
        TestSupport.startServer(photos, 1, "http://127.0.0.1/jellyfish.apk");
        TestSupport.grantAllPermissions();
        RuntimeEnvironment.setQualifiers("+" + System.getProperty("lang", "zh"));
        String ssid = System.getProperty("ssid");
        if (ssid != null) {
            TestSupport.setWifi(ssid, -50);
        }
        Activity front = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(front).getNextStartedActivity();
        if (next != null) {
            front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        String name = front.getClass().getSimpleName();
        System.out.println("In front: " + name);
        View screen = front.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/start-" + name + ".png");
    }
}
