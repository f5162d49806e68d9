package app.base.common.video;

import com.velrevan.jdlite.floatingvideo.FloatingVideoLiteService;

/** Fades the floating player out and stops its service. */
public final class FadeOutRunnable implements Runnable {
    private final FloatingVideoLiteService service;

    public FadeOutRunnable(FloatingVideoLiteService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.fadeOutAndStop();
    }
}
