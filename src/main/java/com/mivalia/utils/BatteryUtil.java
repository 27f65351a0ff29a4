/*
 * Turns ACTION_BATTERY_CHANGED broadcasts into a percentage and a charging flag for a single
 * listener. The one receiver instance is shared by registerReceiver and unregisterReceiver, so the
 * two calls must be paired on the same Context.
 */
package com.mivalia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reports the phone's battery level (in percent) and whether it is charging, from
 * registerReceiver until unregisterReceiver. The battery broadcast is sticky, so the current state
 * is reported right after registering.
 */
public class BatteryUtil {

    /**
     * Set this before registering; a report that arrives while it is null is dropped, not kept.
     */
    private BatteryListener mBatteryListener;

    private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Defaults to 100 when the extra is missing, so the level is then taken as a percent
            // already.
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // A full battery counts as charging as well.
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            // scale > 0 prevents division by zero. The division truncates: level 45, scale 50
            // gives 90; level 2, scale 3 gives 66.
            if (mBatteryListener != null && scale > 0)
                mBatteryListener.batterInfo(level * 100 / scale, charging);
        }
    };

    public void setBatteryListener(BatteryListener listener) {
        mBatteryListener = listener;
    }

    public void registerReceiver(Context context) {
        context.registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void unregisterReceiver(Context context) {
        // Android throws IllegalArgumentException if the receiver is not currently registered on
        // this context.
        context.unregisterReceiver(mBatteryReceiver);
    }

    public interface BatteryListener {
        void batterInfo(int level, boolean bcharging);
    }
}
