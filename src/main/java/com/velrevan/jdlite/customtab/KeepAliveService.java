package com.velrevan.jdlite.customtab;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Service that hands out a shared empty binder to any client that binds to it.
 */
public class KeepAliveService extends Service {
    /**
     * A single static Binder shared by every client; binding keeps the service running while any
     * client stays bound.
     */
    public static final Binder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
