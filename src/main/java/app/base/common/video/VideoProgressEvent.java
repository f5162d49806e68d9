package app.base.common.video;

/** Where playback is, in milliseconds. */
public final class VideoProgressEvent {
    public final long duration;
    public final long position;

    public VideoProgressEvent(long duration, long position) {
        this.duration = duration;
        this.position = position;
    }
}
