/*
 * Waits for the phone to join the aircraft's Wi-Fi and then hands over to PreviewActivity. Both
 * onCreate and onStart read the current SSID. When it contains one of five name fragments, they
 * start PreviewActivity and finish. Otherwise the screen stays up in full-screen immersive mode.
 * Its one button opens the system Wi-Fi picker, and because onStart runs again when the user comes
 * back from it, the SSID check repeats and can then forward to the preview.
 */
package com.mivalia.Jellyfish;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivalia.utils.DensityUtil;
import com.mivalia.utils.NetUtil;

public class ConnectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 已连飞机，跳转至主界面
        String ssid = NetUtil.getSSID(getApplicationContext());
        if (ssid != null && (ssid.contains("HK Drone") || ssid.contains("UPZ") || ssid.contains("Jellyfish") || ssid.contains("MD3.0") || ssid.contains("UAV"))) {
            Intent mainIntent = new Intent();
            mainIntent.setClass(ConnectActivity.this, PreviewActivity.class);
            startActivity(mainIntent);
            // finish() only closes the activity after onCreate returns, so the window setup below
            // still runs in either case.
            finish();
        }

        // The framework requires window features to be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Declared final so the listener below can capture it and restore exactly these flags.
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
                        // A value of 0 means the system cleared the hide flags and the bars are
                        // showing again; re-applying the saved flags hides them.
                        if (visibility == 0) {
                            getWindow().getDecorView().setSystemUiVisibility(finalUiOptions);
                        }
                    }
                });
        setContentView(R.layout.activity_connect);

        initView();

        float testDimen = getResources().getDimension(R.dimen.test);
        float testDimen2 = getResources().getDimension(R.dimen.test2);
        Log.d("test", "values info " + testDimen + " " + testDimen2 + " " + DensityUtil.getScreenWidth(this) + "x" + DensityUtil.getScreenHeight(this));
    }

    /**
     * Repeats the SSID check each time the screen becomes visible, which covers the return from
     * the Wi-Fi picker opened in initView.
     */
    @Override
    protected void onStart() {
        super.onStart();


        // 已连飞机，跳转至主界面
        String ssid = NetUtil.getSSID(getApplicationContext());
        if (ssid != null && (ssid.contains("HK Drone") || ssid.contains("UPZ") || ssid.contains("Jellyfish") || ssid.contains("MD3.0") || ssid.contains("UAV"))) {
            Intent mainIntent = new Intent();
            mainIntent.setClass(ConnectActivity.this, PreviewActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

    /**
     * The picker returns no result here; the check in onStart handles the follow-up once the user
     * comes back.
     */
    private void initView() {
        TextView tvLastStep = findViewById(R.id.tv_last_step);
        tvLastStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //跳转WiFi选择界面
                Intent pickWiFiIntent = new Intent();
                // Opens the system Wi-Fi chooser. This activity stays
                // underneath it.
                pickWiFiIntent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                startActivity(pickWiFiIntent);
            }
        });
    }
}
