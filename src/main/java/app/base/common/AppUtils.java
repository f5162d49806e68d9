package app.base.common;

import android.app.ActivityManager;
import android.content.Context;

import com.velrevan.jdlite.JdliteApplication;

public final class AppUtils {

    /** Whether a service of this class name is running in the app. */
    public static boolean isServiceRunning(String className) {
        ActivityManager manager = (ActivityManager) JdliteApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
