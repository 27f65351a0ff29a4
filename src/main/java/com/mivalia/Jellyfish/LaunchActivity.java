/*
 * Plays a bundled launch video in full-screen immersive mode and, six seconds after the screen
 * resumes, moves on. It goes to LoginActivity when the application language is "zh", and to
 * PreviewActivity otherwise. The delayed start is posted on a Handler that onStop clears, and
 * onStop also finishes the activity. Leaving the screen early therefore cancels the hand-over, and
 * once the next activity covers it the launch screen leaves the back stack. The push SDK is told
 * about the app start in onCreate.
 */
package com.mivalia.Jellyfish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.umeng.message.PushAgent;

public class LaunchActivity extends Activity {
    private static final String TAG      = "LaunchActivity";
    private        VideoView videoView;
    /**
     * Created together with the activity on the main thread, so the delayed Runnable runs on the
     * UI thread and may start activities.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final int finalUiOptions = getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                // Keep the bars hidden; a swipe only shows them temporarily.
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(finalUiOptions);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // A value of 0 means the hide flags were cleared; re-applying the saved
                        // flags hides the bars again.
                        if (visibility == 0) {
                            getWindow().getDecorView().setSystemUiVisibility(finalUiOptions);
                        }
                    }
                });
        setContentView(R.layout.activity_launch);

        PushAgent.getInstance(this).onAppStart();

        Log.d(TAG, "[LaunchActivity] : onCreate");

    }

    @Override
    protected void onStart() {
        super.onStart();

        videoView = findViewById(R.id.vv_launcher);
        String uriPath = "android.resource://" + this.getPackageName() + "/" + R.raw.video_launch;
        videoView.setVideoPath(uriPath);
        videoView.start();

        Log.d(TAG, "[LaunchActivity] : onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The six seconds (6 * 1000 ms) are counted from this resume, not from the start of the
        // video.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                String lan = ((MyApplication) LaunchActivity.this.getApplication()).getLanguage();
                // Only the exact string "zh" leads to login; any other language goes straight to
                // the preview screen.
                Class targetClass = lan.equals("zh") ? LoginActivity.class : PreviewActivity.class;
                Intent startIntent = new Intent(LaunchActivity.this, targetClass);
                startActivity(startIntent);
                // Called right after startActivity so that the launcher animations replace the
                // default transition.
                overridePendingTransition(R.anim.launcher_in, R.anim.launcher_out);
            }
        }, 6 * 1000);

        Log.d(TAG, "[LaunchActivity] : onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "[LaunchActivity] : onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancel the pending delayed start
        handler.removeCallbacksAndMessages(null);
        // Finishing here removes the launch screen once the next activity covers it, so pressing
        // Back there does not return to the video.
        finish();

        Log.d(TAG, "[LaunchActivity] : onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "[LaunchActivity] : onDestroy");
    }
}
