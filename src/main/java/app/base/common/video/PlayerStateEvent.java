package app.base.common.video;

/** The player's playback state changed (ExoPlayer's Player.STATE_*; 4 = ended). */
public final class PlayerStateEvent {
    public final int state;

    public PlayerStateEvent(int state) {
        this.state = state;
    }
}
