package com.velrevan.jdlite.floatingvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velrevan.jdlite.JdliteApplication;

/**
 * Check the whether phone is unlocked or locked or not
 */
public class PhoneUnlockedLiteReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {

        // getAction can be null, which would throw here before any branch runs.
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
            Log.d(JdliteApplication.TAG,"Phone unlocked");
            try {
                // Both branches send the same action with phonelockunlock true; status 0 means
                // unlocked and status 1 means screen off.
                Intent broadcastIntent= new Intent("OTHER_VIDEO_PLAYING_RECEIVER_INTENT");
                broadcastIntent.putExtra("phonelockunlock",true);
                broadcastIntent.putExtra("status",0);
                // Errors from sending the broadcast are swallowed, so a failure here only skips
                // the notification.
                JdliteApplication.getInstance().sendBroadcast(broadcastIntent);
            } catch (Exception ex) {

            }
        }else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
            Log.d(JdliteApplication.TAG,"Phone locked");
            try {
            Intent broadcastIntent= new Intent("OTHER_VIDEO_PLAYING_RECEIVER_INTENT");
                broadcastIntent.putExtra("phonelockunlock",true);
                broadcastIntent.putExtra("status",1);
                JdliteApplication.getInstance().sendBroadcast(broadcastIntent);
            } catch (Exception ex) {

            }
        }


    }
}
