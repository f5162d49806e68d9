package app.base.common.video;

/** A video started playing. */
public final class VideoPlaybackEvent {
}
