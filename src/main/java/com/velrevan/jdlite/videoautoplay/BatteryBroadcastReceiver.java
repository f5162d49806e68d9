package com.velrevan.jdlite.videoautoplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrevan.jdlite.JdliteApplication;

import app.shared.core.AppConstants;

public class BatteryBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        // For example, level 45 with scale 100 gives 45.0. If both extras are missing, -1/-1 gives
        // 100.0.
        float percentage = (float) level / scale * 100.0F;
        String s = String.valueOf(percentage);

        JdliteApplication appobj =  JdliteApplication.getInstance();
        appobj.batteryPercentage = s;

        // The percentage is broadcast again as a String, with a flag marking it as a battery
        // update.
        Intent intent1 = new Intent("installreceoverintent");
        intent1.putExtra(AppConstants.EXTRA_IS_BATTERY_UPDATE,true);
        intent1.putExtra(AppConstants.EXTRA_BATTERY_PERCENTAGE,String.valueOf(percentage) );
        context.sendBroadcast(intent1);
    }
}
