package app.base.common.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.greenrobot.eventbus.EventBus;

/**
 * The one video player of the app, on ExoPlayer. It posts its state, its progress (every second
 * while playing) and the start of playback on EventBus.
 */
public final class VideoPlayerManager implements Player.Listener {
    private static VideoPlayerManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExoPlayer player;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                EventBus.getDefault().post(new VideoProgressEvent(Math.max(player.getDuration(), 0), player.getCurrentPosition()));
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public void play(Context context, Uri uri, PlayerView playerView, long position) {
        release();
        player = new ExoPlayer.Builder(context).build();
        player.addListener(this);
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(uri), position);
        player.prepare();
        player.setPlayWhenReady(true);
        handler.post(progress);
        EventBus.getDefault().post(new VideoPlaybackEvent());
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null) {
            player.play();
        }
    }

    public void release() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        EventBus.getDefault().post(new PlayerStateEvent(state));
    }
}
