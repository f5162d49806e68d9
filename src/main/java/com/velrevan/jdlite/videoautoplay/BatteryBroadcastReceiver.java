/*
 * Turns each battery broadcast into a percentage and stores it as text on the application
 * instance. It then rebroadcasts the value under the installreceoverintent action, so other
 * receivers can pick up the update.
 */
package com.velrevan.jdlite.videoautoplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.velrevan.jdlite.JdliteApplication;

import app.shared.core.AppConstants;

public class BatteryBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level 45 at scale 100 gives 45.0, which is stored and sent as the text "45.0".
        float percentage = (float) level / scale * 100.0F;
        JdliteApplication.getInstance().batteryPercentage = String.valueOf(percentage);

        Intent update = new Intent("installreceoverintent");
        update.putExtra(AppConstants.EXTRA_IS_BATTERY_UPDATE,true);
        update.putExtra(AppConstants.EXTRA_BATTERY_PERCENTAGE,String.valueOf(percentage) );
        context.sendBroadcast(update);
    }
}
