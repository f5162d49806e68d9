package app.base.common.session;

import android.content.Context;

/**
 * What the app knows about its current session; appIndexingActive is set while the deep-link
 * screen shows a video.
 */
public final class AppSession {
    private static AppSession instance;
    public boolean appIndexingActive = false;

    public static synchronized AppSession getInstance(Context context) {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }
}
