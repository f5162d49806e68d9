package com.velrevan.jdlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.shared.core.AppConstants;

import com.velrevan.jdlite.appindexing.AppIndexingActivity;
import com.velrevan.jdlite.floatingvideo.FloatingVideoLiteService;
import com.velrevan.jdlite.videoautoplay.BatteryBroadcastReceiver;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Tests of the floating video service, each started on a local native clip of 400x300 pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingVideoTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /**
     * seek is the start position in milliseconds. The service is created, then started once with
     * flags 0 and start id 1.
     */
    private FloatingVideoLiteService startNative(long seek) {
        Intent start = new Intent(app, FloatingVideoLiteService.class).putExtra("videojson", "{\"id\":\"v1\"}")
                .putExtra("videowidth", 400).putExtra("videoheight", 300)
                .putExtra("native", true).putExtra("videopath", "file:///sdcard/clip.mp4").putExtra("seektime", seek);
        ServiceController<FloatingVideoLiteService> controller = Robolectric.buildService(FloatingVideoLiteService.class, start);
        return controller.create().startCommand(0, 1).get();
    }

    /**
     * Both events of a gesture share the same down time, as a real touch sequence would.
     */
    private static MotionEvent event(int action, float x, float y, long down) {
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void aNativeVideoPlaysInTheFloatingWindowAndATapReturnsWithThePosition() throws Exception {
        FloatingVideoLiteService service = startNative(15000);
        assertTrue(service.floatingView.isAttachedToWindow() || service.floatingView.getParent() != null);
        assertEquals(15000, service.playerView.getPlayer().getCurrentPosition());
        assertEquals("file:///sdcard/clip.mp4", service.playerView.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

        // A tap opens AppIndexingActivity with the video JSON, carrying the current position
        // (15000) as seekTime and status "click". The service then stops itself.
        service.onSingleTapConfirmed(event(MotionEvent.ACTION_UP, 10, 10, SystemClock.uptimeMillis()));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(AppIndexingActivity.class.getName(), back.getComponent().getClassName());
        JSONObject video = new JSONObject(back.getStringExtra("videojson"));
        assertEquals("v1", video.getString("id"));
        assertEquals(15000, video.getInt("seekTime"));
        assertEquals("click", video.getString("status"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void screenOffPausesAndUnlockResumes() {
        FloatingVideoLiteService service = startNative(0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling 300 ms lets the player changes posted by the receiver run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(service.playerView.getPlayer().getPlayWhenReady());
        assertEquals(View.VISIBLE, service.playButton.getVisibility());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(service.playerView.getPlayer().getPlayWhenReady());
        assertEquals(View.GONE, service.playButton.getVisibility());

        // Losing audio focus pauses playback. The focus the service requested was AUDIOFOCUS_GAIN.
        service.audioFocusListener.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(service.playerView.getPlayer().getPlayWhenReady());
        assertEquals(android.media.AudioManager.AUDIOFOCUS_GAIN,
                shadowOf(service.audioManager).getLastAudioFocusRequest().durationHint);
    }

    @Test
    public void aFlingMovesTheWindowAndAFlingAtTheEdgeDismissesIt() {
        FloatingVideoLiteService service = startNative(0);
        // Lets the window's posted layout work finish before the gestures start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        long down = SystemClock.uptimeMillis();
        // A leftward fling from x 400 to 100 snaps the window to horizontalMargin, and the service
        // keeps running.
        assertTrue(service.onFling(event(MotionEvent.ACTION_DOWN, 400, 100, down), event(MotionEvent.ACTION_UP, 100, 100, down), -3000, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(service.horizontalMargin, service.layoutParams.x);
        // With the window 50 px from the right edge, a rightward fling dismisses it and the
        // service stops itself.
        service.layoutParams.x = app.getResources().getDisplayMetrics().widthPixels - 50;
        assertTrue(service.onFling(event(MotionEvent.ACTION_DOWN, 100, 100, down), event(MotionEvent.ACTION_UP, 150, 100, down), 3000, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void turningToLandscapeKeepsTheWindowAlongTheBottom() {
        FloatingVideoLiteService service = startNative(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        android.content.res.Configuration landscape = new android.content.res.Configuration(app.getResources().getConfiguration());
        landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // In landscape the window sits at the bottom right. x is width minus 400 minus
        // horizontalMargin, y is height minus 300 minus verticalMargin, and the center becomes
        // width / 2.
        service.onConfigurationChanged(landscape);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        android.util.DisplayMetrics screen = app.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels - 400 - service.horizontalMargin, service.layoutParams.x);
        assertEquals(screen.heightPixels - 300 - service.verticalMargin, service.layoutParams.y);
        assertEquals(screen.widthPixels / 2, service.screenCenterX);
    }

    @Test
    public void aBatteryBroadcastSetsAndPassesOnThePercentage() {
        // A level of 45 on a scale of 100 is stored as the text "45.0". It is then rebroadcast
        // under the action "installreceoverintent" with the update flag set.
        new BatteryBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        assertEquals("45.0", ((JdliteApplication) app).batteryPercentage);
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("installreceoverintent", sent.getAction());
        assertEquals("45.0", sent.getStringExtra(AppConstants.EXTRA_BATTERY_PERCENTAGE));
        assertTrue(sent.getBooleanExtra(AppConstants.EXTRA_IS_BATTERY_UPDATE, false));
    }
}
