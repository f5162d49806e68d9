/*
 * Shows a small video player in an overlay window that floats above other apps, and lets the user
 * drag it, fling it to a screen edge or off screen, or tap it. onStartCommand reads the size,
 * start offset and source from the start intent, adds the window at the top right and starts
 * playback through the shared VideoPlayerManager, from a local path or through a YouTube
 * extractor. Phone calls, audio focus changes and lock or unlock broadcasts pause or resume
 * playback by posting a runnable to the main handler 200 ms later and showing or hiding the play
 * button. Every move goes through the shared layoutParams, either directly in onScroll or frame by
 * frame in animateWindowPosition. onDestroy releases the player, unregisters the receivers and
 * listeners, and removes the window.
 */
package com.velrevan.jdlite.floatingvideo;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.velrevan.jdlite.JdliteApplication;
import com.velrevan.jdlite.R;
import com.velrevan.jdlite.appindexing.AppIndexingActivity;

import app.base.common.AppUtils;
import app.base.common.session.AppSession;
import app.base.common.video.FadeOutRunnable;
import app.base.common.video.PlayerStateEvent;
import app.base.common.video.TempYouTubeExtractor;
import app.base.common.video.VideoPlaybackEvent;
import app.base.common.video.VideoPlayerManager;
import app.base.common.video.VideoProgressEvent;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both gesture listener interfaces so that the one GestureDetector built in
 * onStartCommand delivers drag, fling and confirmed single-tap callbacks to this instance; that
 * constructor also installs the listener as the double-tap listener when it implements
 * OnDoubleTapListener.
 */
public class FloatingVideoLiteService extends Service implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{

    /**
     * Window parameters of the overlay. With TOP|LEFT gravity, x and y are the pixel offsets of
     * the window's top-left corner from the screen's top-left, and every corner and edge target
     * below is computed in those terms.
     */
    public LayoutParams layoutParams;
    /**
     * Stays null until onStartCommand adds the window; together with floatingView it marks the
     * overlay as already running.
     */
    public WindowManager windowManager;
    public View floatingView;

    /**
     * Pixel size of both the window and the player view, taken from the "videowidth" and
     * "videoheight" extras or defaulting to 200 by 150 dp.
     */
    public int videoWidth;
    public int videoHeight;
    public PlayerView playerView;
    public ProgressBar progressBar;
    public AppCompatImageView playButton;
    public TelephonyManager telephonyManager;
    public GestureDetector gestureDetector;
    /**
     * Holds only the most recently posted pause or resume runnable; each new post overwrites the
     * reference.
     */
    public Runnable pendingRunnable;


    /**
     * Half the screen width and height, used by the release-time quadrant snap; set in
     * onStartCommand and again on each orientation change.
     */
    public int screenCenterX, screenCenterY;
    // Threshold in pixels to determine significant movement
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * Minimum speed, in pixels per second as GestureDetector reports it, for a fling along an axis
     * to count.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    {
        new Handler();
        new Handler();
    }
    /**
     * Created while the service instance is built on the main thread, so it posts to the main
     * looper; all delayed pause and resume calls go through it.
     */
    public final Handler handler = new Handler();

    public AudioManager audioManager;

    public PhoneUnlockedLiteReceiver unlockReceiver;
    /**
     * seekTime is the fallback position that returnToAppActivity sends back when the player's
     * position can't be read; seekPosition holds the "seektime" extra.
     */
    public int seekTime = 0; public long seekPosition = 0;
    /**
     * Static, so it is shared by every instance. It starts at 3, is set back to 3 in onDestroy,
     * and onSingleTapConfirmed treats 1 and 4 as playing.
     */
    public static  int playerState = 3;

    public static int STATE_PLAYING = 1;
    public static int STATE_PAUSED = 2;
    /**
     * Pixel gaps kept from the screen edges when snapping. verticalMargin gets 50 dp added in
     * onStartCommand; at density 3.0 it becomes 50 + 150 = 200.
     */
    public int horizontalMargin = 50;
    public int verticalMargin = 50;
    /**
     * Parsed from the "videojson" extra. "seekTime" and "status" are written into it before it is
     * sent back to the activity or broadcast.
     */
    public JSONObject videoJson;

    public int spareCounter = 0, spareIndex=0;
    /**
     * Registers with EventBus and for the "OTHER_VIDEO_PLAYING_RECEIVER_INTENT" broadcast before
     * any start command arrives; onDestroy undoes both.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Sticky events already posted are delivered here at once. floatingView is still null at
        // this point, so a sticky state-4 event received now does nothing.
        EventBus.getDefault().register(this);
        registerReceiver(phoneLockReceiver, new IntentFilter("OTHER_VIDEO_PLAYING_RECEIVER_INTENT"));
    }

    /**
     * Starts the dismiss sequence when a state-4 PlayerStateEvent arrives. After 200 ms the view
     * fades to transparent over 500 ms, and 300 ms into that fade FadeOutRunnable is run with this
     * service.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PlayerStateEvent event){
        try{
            // Any other state is ignored, and exceptions are swallowed so a bad event can't crash
            // the main thread.
            if (event.state == 4){
                if (floatingView != null){
                    // Animate fading out of the floating view
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {

                            // Start fade-out animation for the floating view
                            if (floatingView != null) {
                                floatingView.animate().alpha(0.0f).setDuration(500);

                                // A new Handler made here on the main thread posts to the main
                                // looper, the same as the shared handler.
                                new Handler().postDelayed(new FadeOutRunnable(FloatingVideoLiteService.this), 300);
                            }
                        }
                    };
                    handler.postDelayed(pendingRunnable, 200);
                }
            }

        }catch (Exception e){

        }
    }
    /**
     * Set in onStartCommand once the window exists. onDestroy and returnToAppActivity release the
     * shared player only when this is true.
     */
    public boolean playerAttached = false;
    /**
     * Every pause or resume path checks currentState == activeState. currentState starts at 1 and
     * activeState at 3, so until onStartCommand sets currentState to 3, calls, focus changes and
     * broadcasts leave playback and the still-null playButton alone.
     */
    public int currentState = STATE_PLAYING, activeState = 3;

    /**
     * Handles the broadcast registered in onCreate. With "phonelockunlock" true, a "status" of 1
     * pauses and any other status, including a missing one (-1), resumes. Without that extra it
     * always pauses.
     */
    public BroadcastReceiver phoneLockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean fromUnlockPhone = intent.getBooleanExtra("phonelockunlock", false);
            if (fromUnlockPhone){
                int status  = intent.getIntExtra("status", -1);
                try {
                    if (status == 1){
                        if (currentState == activeState){
                            playerState = STATE_PAUSED;
                            pendingRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    VideoPlayerManager.getInstance().pause();
                                }
                            };
                            // The player call waits 200 ms, but the play button changes at once.
                            handler.postDelayed(pendingRunnable, 200);
                            playButton.setVisibility(View.VISIBLE);
                        }
                    }else {
                        if (currentState == activeState){
                            playerState = STATE_PLAYING;
                            pendingRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    VideoPlayerManager.getInstance().resume();
                                }
                            };
                            handler.postDelayed(pendingRunnable, 200);
                            playButton.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception e){

                }
            }else {
                // Any broadcast without the "phonelockunlock" flag is treated as another video
                // starting, so this one pauses.
                if (currentState == activeState){
                    playerState = STATE_PAUSED;
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            VideoPlayerManager.getInstance().pause();
                        }
                    };
                    handler.postDelayed(pendingRunnable, 200);
                    playButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Builds the watch URL as base URL + "/watch?v=" + id and runs the extractor on the shared
     * thread pool. The anonymous subclass adds nothing, so any use of the extracted stream is up
     * to TempYouTubeExtractor itself.
     */
    public final void playYoutubeVideo(String videoId){
        videoKey = videoId;
        // Rebuilt from the base each call, so an id from an earlier call is not kept.
        youtubeWatchUrl = youtubeBaseUrl + "/watch?v=";
        youtubeWatchUrl += videoKey;
        TempYouTubeExtractor extractor = new TempYouTubeExtractor(JdliteApplication.getInstance()) {
        };
        extractor.includeWebM = true;
        extractor.parseDashManifest = true;
        extractor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, youtubeWatchUrl);
    }
    /**
     * Field initializers run when the instance is built, before any method can be called, so
     * youtubeBaseUrl is already set when playYoutubeVideo runs even though it is declared below
     * it.
     */
    public String videoKey = "n28xtJix7Ew", youtubeBaseUrl = "https://www.youtube.com", youtubeWatchUrl = youtubeBaseUrl+"/watch?v=";

    /**
     * On rotation, sets layoutParams to a new start corner and animates from there. Landscape goes
     * from bottom-left to bottom-right at the same y. Portrait goes from top-right down to
     * bottom-right; with width 1080, height 1920, a 400×300 video and margins 50 and 150, it moves
     * from (630,150) to (630,1470).
     */
    @TargetApi(13)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // layoutParams is also null before onStartCommand, so returning here avoids touching it.
        if (windowManager == null){
            return;
        }
        int windowX, windowY;
        int currentWindowX, currentWindowY;
        View targetView;

        // Check if the new configuration is in landscape mode
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Move the window to the bottom-left corner in landscape mode
            layoutParams.y = JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels - videoHeight - verticalMargin;
            layoutParams.x = horizontalMargin;
            screenCenterX = JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels/2;
            screenCenterY = JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels/2;

            int w = JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
            int h = JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
            int screenWidth = w/4;
            int screenHeight = h/4;
            windowX = (int) ( JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels - videoWidth - horizontalMargin);
            windowY = (int)(layoutParams.y) ;
            currentWindowX = layoutParams.x;
            currentWindowY = layoutParams.y;
            targetView = floatingView;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Restore the original position in portrait mode
            layoutParams.x = JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels - videoWidth - horizontalMargin;
            layoutParams.y = verticalMargin;
            screenCenterX = JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels/2;
            screenCenterY = JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels/2;

            int w = JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
            int h = JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
            int screenWidth = w/4;
            int screenHeight = h/4;
            windowX = layoutParams.x;
            windowY = JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels - videoHeight - verticalMargin;
            currentWindowX = layoutParams.x;
            currentWindowY = layoutParams.y;
            targetView = floatingView;
        }else {
            // Orientations other than landscape and portrait leave the window where it is.
            return;
        }

        // layoutParams was just changed without updateViewLayout, so the window jumps to the start
        // corner on the first animation frame.
        animateWindowPosition(targetView, currentWindowX, windowX, currentWindowY, windowY);
    }

    /**
     * Window position and raw finger position captured in onDown. onScroll adds the finger's
     * screen-space movement to the saved window position; raw coordinates are used because
     * view-relative ones shift as the window moves under the finger.
     */
    public int initialX, initialY;
    public float touchDownRawX, touchDownRawY;

    /**
     * Ringing pauses; going idle resumes and asks for audio focus again. Other call states are
     * ignored.
     */
    public PhoneStateListener phoneStateListener = new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        try {
                            if (currentState == activeState) {
                                playerState = STATE_PAUSED;
                                pendingRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        VideoPlayerManager.getInstance().pause();
                                    }
                                };
                                handler.postDelayed(pendingRunnable, 200);
                                playButton.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e1) {
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        try {
                            if (currentState == activeState){
                                playerState = STATE_PLAYING;
                                pendingRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        VideoPlayerManager.getInstance().resume();
                                        requestAudioFocus();
                                    }
                                };
                                handler.postDelayed(pendingRunnable, 200);
                                playButton.setVisibility(View.GONE);
                            }
                        } catch (Exception e2) {
                        }
                        break;
                }

            } catch (Exception e) {
            }
        }
    };

    /**
     * Start-only service: binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Focus gain resumes. Transient loss, with or without ducking, pauses. Permanent loss pauses
     * and then at once requests permanent focus again with this same listener.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            try {

                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    if (currentState == activeState) {
                        playerState = STATE_PLAYING;
                        pendingRunnable = new Runnable() {
                            @Override
                            public void run() {
                                VideoPlayerManager.getInstance().resume();
                            }
                        };
                        handler.postDelayed(pendingRunnable, 200);
                        playButton.setVisibility(View.GONE);
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                        focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    if (currentState == activeState) {
                        playerState = STATE_PAUSED;
                        pendingRunnable = new Runnable() {
                            @Override
                            public void run() {
                                VideoPlayerManager.getInstance().pause();
                            }
                        };
                        handler.postDelayed(pendingRunnable, 200);
                        playButton.setVisibility(View.VISIBLE);
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

                    try {
                        if (currentState == activeState) {
                            playerState = STATE_PAUSED;
                            pendingRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    VideoPlayerManager.getInstance().pause();
                                }
                            };
                            handler.postDelayed(pendingRunnable, 200);
                            playButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {

                    }

                    // audioManager may still be null if focus changes before onStartCommand set
                    // it.
                    if (audioManager == null) {
                        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    }
                    audioManager.requestAudioFocus(audioFocusListener,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
            }catch (Exception e){

            }
        }
    };

    /**
     * Runs once per service instance. It sets up the listeners, views and window, picks the video
     * source, installs the touch handling, and then slides the window from the top-right to the
     * bottom-right corner.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Return if the floating view is already initialized
        if (windowManager != null && floatingView != null) {
            // A second start intent while the overlay is showing is ignored entirely, including
            // any new video in its extras.
            return START_NOT_STICKY;
        }
        playerState = STATE_PLAYING;
        // The single-argument constructor uses the calling thread's looper, here the main one, for
        // tap and long-press timing.
        gestureDetector = new GestureDetector(this);
        // Initialize layout inflater
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Call-state changes now reach phoneStateListener; onDestroy switches this off with
        // LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // Inflate the floating view
        floatingView = layoutInflater.inflate(R.layout.floatingvideolay, null);
        // The view is inflated with no parent because the window manager adds it directly, using
        // layoutParams as its root layout parameters.
        playerView = (PlayerView) floatingView.findViewById(R.id.floating_video_player);
        progressBar = (ProgressBar) floatingView.findViewById(R.id.videoremoteprogressbar);
        playButton = (AppCompatImageView) floatingView.findViewById(R.id.remotevideoplay);
        try{
            // If parsing fails, videoJson stays null and the stack trace is printed.
            videoJson = new JSONObject(intent.getStringExtra("videojson"));
        }catch (JSONException e){e.printStackTrace();}
        try {
            // Listens for USER_PRESENT and SCREEN_OFF with PhoneUnlockedLiteReceiver. If
            // registration throws, the service keeps going without it.
            unlockReceiver = new PhoneUnlockedLiteReceiver();
            IntentFilter unlockFilter = new IntentFilter();
            unlockFilter.addAction("android.intent.action.USER_PRESENT");
            unlockFilter.addAction("android.intent.action.SCREEN_OFF");
            registerReceiver(unlockReceiver, unlockFilter);
        }catch (Exception e){

        }
        // Set dimensions for the floating view
        videoWidth = intent.getIntExtra("videowidth", (int) (200 * JdliteApplication.getInstance().getResources().getDisplayMetrics().density));
        // With the defaults at density 3.0, the size is 600×450 px.
        videoHeight = intent.getIntExtra("videoheight", (int) (150 * JdliteApplication.getInstance().getResources().getDisplayMetrics().density));

        // One-time growth of the bottom and top gap; with the 50 px start and density 2.0 it
        // becomes 50 + 100 = 150.
        verticalMargin +=  (int)(50 * JdliteApplication.getInstance().getResources().getDisplayMetrics().density);

        // Set layout parameters for the floating window
        int LAYOUT_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                LayoutParams.TYPE_APPLICATION_OVERLAY :
                LayoutParams.TYPE_PHONE;
        // Android 8.0 and later only allow TYPE_APPLICATION_OVERLAY for app overlays, and older
        // versions use TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to the app underneath, and
        // FLAG_LAYOUT_NO_LIMITS allows the negative or past-edge positions that the fling
        // dismissals animate to.
        layoutParams = new LayoutParams(
                videoWidth,
                videoHeight,
                LAYOUT_FLAG,
                LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Top-right start. The width extra is read again with the same default, so it equals
        // videoWidth; for width 1080, video 600 and margin 50, x = 430.
        layoutParams.x = JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels - intent.getIntExtra("videowidth", (int) (200 * JdliteApplication.getInstance().getResources().getDisplayMetrics().density)) - horizontalMargin;
        layoutParams.y = verticalMargin;
        screenCenterX = JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels/2;
        screenCenterY = JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels/2;

        int w = JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
        int h = JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
        int screenWidth = w/4;
        int screenHeight = h/4;
        RelativeLayout truelay = (RelativeLayout) floatingView.findViewById(R.id.floatinglay);
        // Initialize the window manager and add the floating view
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The window becomes visible here; from now on the early-return check at the top of this
        // method holds.
        windowManager.addView(floatingView, layoutParams);

        try{
            // These two assignments enable the pause and resume handlers and tap handling.
            playerAttached = true;
            currentState = activeState;
            // Resizes the player to match the window. The cast requires the player view's parent
            // to be a RelativeLayout; otherwise the exception skips the playback and touch setup
            // below.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
            params.width = videoWidth;
            params.height = videoHeight;
            playerView.setLayoutParams(params);
            // "native" takes priority over "youtube". With neither flag set, nothing plays but the
            // window still shows.
            if (intent.getBooleanExtra("native", false)){
                seekPosition = intent.getLongExtra("seektime", 0);
                String videopath = intent.getStringExtra("videopath");
                // Plays the "videopath" URI through the shared manager into this player view,
                // starting at the "seektime" extra (0 if absent).
                VideoPlayerManager.getInstance().play(JdliteApplication.getInstance(), Uri.parse(videopath), playerView, seekPosition);

            }else if (intent.getBooleanExtra("youtube", false)){
                seekPosition = intent.getLongExtra("seektime",0);

                String videoid = intent.getStringExtra("youtubevideokey");
                playYoutubeVideo(videoid);
            }

            // Every touch goes to the gesture detector first. Snapping happens only on a final
            // ACTION_UP that the detector did not consume, such as the end of a slow drag; a tap
            // is consumed because onSingleTapUp returns true.
            floatingView.findViewById(R.id.floating_video_player).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    final int id = motionEvent.getActionIndex();
                    final int actionMasked = motionEvent.getActionMasked();
                    final int pointerId = motionEvent.getPointerId(id);
                    // Comparing the whole action, not the masked one, matches only the last finger
                    // lifting; ACTION_POINTER_UP for extra fingers does not count.
                    boolean isOneOrMoreFingerReleased = (motionEvent.getAction() == MotionEvent.ACTION_UP);
                    boolean gestureHandled = gestureDetector.onTouchEvent(motionEvent);
                    // Snaps to the corner of the quadrant holding the window centre. Top corners
                    // use y = 0 rather than verticalMargin. Example: screen 1080×1920 with centre
                    // (540,960), video 600×450, window at (100,1400); its centre (400,1625) is
                    // left and below, so it animates to (50, 1920−450−200 = 1270).
                    if (!gestureHandled && isOneOrMoreFingerReleased) {

                        // Finger released from screen

                        // Find the quadrant the window's center is in and snap to its corner
                        if (layoutParams.x + (videoWidth/2) <= screenCenterX && layoutParams.y + (videoHeight/2) <= screenCenterY) {
                            // Quadrant 1
                            animateWindowPosition(floatingView, layoutParams.x, horizontalMargin, layoutParams.y, 0);

                        } else if (layoutParams.x+(videoWidth/2) > screenCenterX && layoutParams.y + (videoHeight/2) <= screenCenterY) {
                            // Quadrant 2
                            animateWindowPosition(floatingView, layoutParams.x, JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels - videoWidth - horizontalMargin, layoutParams.y, 0);

                        }  else if (layoutParams.x + (videoWidth/2) <= screenCenterX && layoutParams.y + (videoHeight/2) >= screenCenterY) {
                            // Quadrant 3
                            animateWindowPosition(floatingView, layoutParams.x, horizontalMargin, layoutParams.y, JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels - videoHeight - verticalMargin);

                        } else if(layoutParams.x + (videoWidth/2) > screenCenterX && layoutParams.y + (videoHeight/2) >= screenCenterY) {
                            // Quadrant 4
                            animateWindowPosition(floatingView, layoutParams.x, JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels - videoWidth - horizontalMargin, layoutParams.y, JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels - videoHeight - verticalMargin);
                        } else {
                            return true;
                        }
                        return true;
                    } else {
                        // Passing the detector's result back keeps the view receiving the rest of
                        // a gesture whose DOWN it consumed.
                        return gestureHandled;
                    }
                    }
            });

        }catch (Exception e){

        }
        // Opening slide from the top-right start straight down to the bottom-right corner, for
        // example from (430,200) to (430,1270) with the figures above.
        animateWindowPosition(floatingView, layoutParams.x, layoutParams.x, layoutParams.y, JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels - videoHeight - verticalMargin);
        int returnValue = START_NOT_STICKY;
        return returnValue;
    }

    /**
     * Animates two int values from start to end over 500 ms with the default accelerate-decelerate
     * curve. Each frame writes them into the view's LayoutParams and pushes the change to the
     * window. Halfway through, y going from 150 to 1470 is at 810.
     */
    public void animateWindowPosition(final View view, int startX, int endX, int startY, int endY) {
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("x", startX, endX),
                PropertyValuesHolder.ofInt("y", startY, endY)
        );

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Once the window has been removed, updateViewLayout throws. The catch drops that
                // frame instead of crashing the main thread.
                try {
                    LayoutParams lp = (LayoutParams) view.getLayoutParams();
                    lp.x = (int) animation.getAnimatedValue("x");
                    lp.y = (int) animation.getAnimatedValue("y");
                    if (windowManager == null || view == null){
                        return;
                    }
                    windowManager.updateViewLayout(view, lp);
                }catch (Exception e){

                }
            }
        });

        animator.setDuration(500); // Adjust the duration as needed
        animator.start();
    }
    /**
     * Hands playback back to the app. It jumps the window to the end position, reads the player's
     * current position, writes that and status "click" into videoJson, opens AppIndexingActivity
     * with it, releases the shared player and stops the service. onDestroy then removes the
     * window.
     */
    public void returnToAppActivity(final View view, int startX, int endX, int startY, int endY) {
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("x", startX, endX),
                PropertyValuesHolder.ofInt("y", startY, endY)
        );

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    LayoutParams lp = (LayoutParams) view.getLayoutParams();
                    lp.x = (int) animation.getAnimatedValue("x");
                    lp.y = (int) animation.getAnimatedValue("y");
                    if (windowManager == null || view == null){
                        return;
                    }
                    windowManager.updateViewLayout(view, lp);

                }catch (Exception e){

                }
            }
        });

        // With zero duration the animator goes straight to the end values.
        animator.setDuration(0); // Adjust the duration as needed
        animator.start();

        int newseektime = seekTime;
        try {
            // ExoPlayer reports the position in milliseconds as a long; it is cast to int, and if
            // the player is missing, seekTime is kept.
            newseektime = (int) playerView.getPlayer().getCurrentPosition();
        }catch (Exception e){

        }
        animateWindowPosition(floatingView, layoutParams.x,JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels - videoWidth - horizontalMargin, layoutParams.y, JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels - videoHeight - verticalMargin);

        try{
            videoJson.put("seekTime", newseektime);
            videoJson.put("status", "click");
        }catch (JSONException e){e.printStackTrace();}
        Intent returnIntent = new Intent(this, AppIndexingActivity.class);
        returnIntent.putExtra("videojson", videoJson.toString());
        // A Service is not an Activity context, so starting an activity from it requires a new
        // task.
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(returnIntent);
        try {
            if (playerAttached && playerView != null){
                VideoPlayerManager.getInstance().pause();
                VideoPlayerManager.getInstance().release();
            }
        }catch (Exception e){

        }
        // Stopping leads to onDestroy, which does the remaining cleanup and removes the overlay.
        stopSelf();
    }

    /**
     * Fades the overlay to transparent over 500 ms, then stops the service once the fade has had
     * time to finish. If floatingView is null, nothing happens and the service keeps running.
     */
    public final void fadeOutAndStop() {
        // Create a fade-out animation
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

        // Start the animation
        if (floatingView != null) {
            floatingView.animate().alpha(0f).setDuration(500);

            // Delay to allow the animation to complete
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stop the service after the animation is finished
                    if (floatingView != null){
                        floatingView.clearAnimation();
                        stopSelf();
                    }
                }
            }, 500);
        }
    }
    /**
     * Mirrors playback progress onto the progress bar. Duration and position are milliseconds cast
     * to int, so they are exact only up to Integer.MAX_VALUE ms, about 24.8 days. A sticky event
     * delivered during onCreate registration finds progressBar null, and the exception is
     * swallowed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(VideoProgressEvent event){
        try{
            long seconds = TimeUnit.MILLISECONDS.toSeconds(event.duration);
             long sseconds = TimeUnit.MILLISECONDS.toSeconds(event.position);
            progressBar.setMax((int)event.duration);
            progressBar.setProgress((int)event.position);
        }catch (Exception e){

        }
    }

    /**
     * Receives VideoPlaybackEvent on the main thread, including the last sticky one at
     * registration, and ignores it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(VideoPlaybackEvent event){
    }

    /**
     * Asks for permanent focus on the music stream with audioFocusListener, so later focus changes
     * arrive there. It is called after resuming on a tap and when a call ends.
     */
    public void requestAudioFocus(){
        if (audioManager==null){
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(audioFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
    }
    /**
     * Cleans up when the service stops, undoing the registrations from onCreate and
     * onStartCommand.
     */
    @Override
    public void onDestroy() {
        // Call the super destroy method
        super.onDestroy();
        // Resets the shared static so a later instance starts from the same value as a fresh one.
        playerState = 3;
        // One try covers player release, both receivers and EventBus, so an exception in any step
        // skips the rest of this block. The audio and telephony cleanup below runs in its own try.
        try{
            if (playerAttached && playerView != null){
                VideoPlayerManager.getInstance().pause();
                VideoPlayerManager.getInstance().release();
            }
            unregisterReceiver(phoneLockReceiver);
            if (playerAttached && playerView != null){
                VideoPlayerManager.getInstance().pause();
                VideoPlayerManager.getInstance().release();
            }
            EventBus.getDefault().unregister(this);
            unregisterReceiver(unlockReceiver);
        }catch (Exception e){

        }
        try{
            audioManager.abandonAudioFocus(audioFocusListener);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            // Cleared so the listener is not unregistered twice.
            telephonyManager = null;
        }catch (Exception e){

        }

        // Check if the floating view is not null
        if (floatingView != null) {
            // Remove the floating view from the window manager
            windowManager.removeView(floatingView);
        }
    }

    /**
     * Records where the drag starts. Returning true makes the detector report the DOWN as handled,
     * so the touch listener keeps getting the MOVE and UP events.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        initialX = layoutParams.x;
        initialY = layoutParams.y;
        touchDownRawX = motionEvent.getRawX();
        touchDownRawY = motionEvent.getRawY();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    /**
     * Returning true consumes the ACTION_UP of a tap, so the touch listener does not snap after
     * it; the tap action itself comes later through onSingleTapConfirmed.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return true;
    }

    /**
     * Moves the window by the finger's total raw movement since onDown. For example, initialX 430,
     * down at rawX 700 and now at rawX 500 gives x = 230.
     */
    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
        layoutParams.x = initialX + (int) (motionEvent1.getRawX() - touchDownRawX);
        layoutParams.y = initialY + (int) (motionEvent1.getRawY() - touchDownRawY);
        windowManager.updateViewLayout(floatingView, layoutParams);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    /**
     * Chooses a target from how far and how fast the finger moved. Horizontal movement is checked
     * before vertical, and diagonal flings go to corners. Weak flings may instead dismiss the
     * window past an edge, and returning false leaves the snap to the touch listener.
     */
    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
        int targetX, targetY;
        View targetView;

        // Determine the direction of the fling based on velocity
        if (motionEvent.getX() - motionEvent1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Right to left fling
            if (motionEvent1.getY() - motionEvent.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // Downward fling
                targetX = horizontalMargin;
                // Left and down: bottom-left corner.
                targetY = JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels - videoHeight - verticalMargin;
                targetView = floatingView;
            } else if (motionEvent.getY() - motionEvent1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // Upward fling
                targetX = horizontalMargin;
                // Left and up: top-left corner, keeping verticalMargin from the top.
                targetY = verticalMargin;
                targetView = floatingView;
            } else {
                // Right to left fling
                targetX = horizontalMargin;
                // Only leftward: left edge at the current height.
                targetY = layoutParams.y;
                targetView = floatingView;
            }
        } else if (motionEvent1.getX() - motionEvent.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Left to right fling
            if (motionEvent1.getY() - motionEvent.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // Downward fling
                targetX = JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels - videoWidth - horizontalMargin;
                // Right and down: bottom-right corner.
                targetY = JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels - videoHeight - verticalMargin;
                targetView = floatingView;
            } else if (motionEvent.getY() - motionEvent1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // Upward fling
                targetX = JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels - videoWidth - horizontalMargin;
                // Right and up: top-right corner.
                targetY = verticalMargin;
                targetView = floatingView;
            } else {
                // Left to right fling
                targetX = JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels - videoWidth - horizontalMargin;
                // Only rightward: right edge at the current height.
                targetY = layoutParams.y;
                targetView = floatingView;
            }
        } else if (motionEvent.getY() - motionEvent1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            // Upward fling
            targetX = layoutParams.x;
            // Only upward: top edge at the current x.
            targetY = verticalMargin;
            targetView = floatingView;
        } else if (motionEvent1.getY() - motionEvent.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            // Downward fling
            targetX = layoutParams.x;
            // Only downward: bottom edge at the current x.
            targetY = JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels - videoHeight - verticalMargin;
            targetView = floatingView;
        } else {
            // The swipe didn't meet the criteria for a directional fling; check for flinging the window off screen
            if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Fast but short horizontal fling. A window whose x is within a quarter of its
                // width of the right edge leaves to the right; with width 1080 and video 600, that
                // means x ≥ 930, which animates to x = 1080 and then fades and stops.
                targetX = layoutParams.x;

                // Check if the current position is greater than 0
                if (targetX > 0) {
                    // Check if the remaining distance to the right boundary is at most a quarter of the width
                    int remainingDistanceToRight = JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels - layoutParams.x;

                    if (remainingDistanceToRight <= videoWidth / 4) {
                        // Animate off the right edge of the screen
                        targetY = layoutParams.y;
                        targetView = floatingView;

                        animateWindowPosition(targetView, targetX, JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels, targetY, targetY);

                        // Fade out the view and stop the service
                        fadeOutAndStop();

                        // Return true to indicate that the touch event has been consumed
                        return true;
                    }
                } else if (targetX < 0) {
                    // Check if the distance past the left boundary is at least (3/4) of the width
                    int remainingDistanceToLeft = 0 - targetX;

                    // With video 600, the window leaves to the left only when x ≤ −450, animating
                    // to −600. Otherwise the code falls through to the vertical check.
                    if (remainingDistanceToLeft >= (3 * videoWidth) / 4) {
                        // Animate off the left edge of the screen
                        targetY = layoutParams.y;
                        targetView = floatingView;

                        animateWindowPosition(targetView, targetX, -videoWidth, targetY, targetY);

                        // Fade out the view and stop the service
                        fadeOutAndStop();

                        // Return true to indicate that the touch event has been consumed
                        return true;
                    }
                }
            }


            // If the horizontal check didn't meet the criteria, check for vertical fling
            if (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // Vertical fling
                targetY = layoutParams.y;

                // Check if the current position is greater than 0
                if (targetY > 0) {
                    // Check if the remaining distance to the bottom boundary is at most a quarter of the height
                    int remainingDistanceToDown = JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels - targetY;

                    // With height 1920 and video 450, the window leaves downward only when y ≥
                    // 1808; otherwise false returns the gesture to the snap logic.
                    if (remainingDistanceToDown <= videoHeight / 4) {
                        // Animate off the bottom edge of the screen
                        targetX = layoutParams.x;
                        targetY = JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
                        targetView = floatingView;
                    } else {
                        return false;
                    }
                } else if (targetY < 0) {
                    // Check if the distance past the top boundary is at least (3/4) of the height
                    int remainingDistanceToUp = 0 - targetY;

                    // 3 × 450 / 4 is 337 in integer division, so y ≤ −337 sends the window to
                    // −450.
                    if (remainingDistanceToUp >= (3 * videoHeight) / 4) {
                        // Animate to the position (x: layoutParams.x, y: -videoHeight)
                        targetX = layoutParams.x;
                        targetY = -videoHeight;
                        targetView = floatingView;

                    } else {
                        return false;
                    }

                } else {
                    // A window at exactly y = 0 is never dismissed vertically.
                    return false;
                }
            } else {
                return false;
            }
        }

        // Starts from the live position, not from any earlier drag start.
        animateWindowPosition(targetView, layoutParams.x, targetX, layoutParams.y, targetY);

        // Fade out the view and stop the service only when it was sent past the top or bottom
        // edge; a directional fling to a corner or edge just moves it
        if (targetY < 0 || targetY >= JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels) {
            fadeOutAndStop();
        }

        // Return true to indicate that the touch event has been consumed
        return true;
    }


    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Only acts once the player is set up. A playing video (state 1 or 4) hands playback back to
     * the app through returnToAppActivity. A paused one notifies the app, resumes after 200 ms,
     * hides the play button and takes audio focus.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        try {
            if (currentState != activeState){
                return true;
            }
            if (playerView!=null&&(playerState == STATE_PLAYING || playerState == 4)) {
                // Marked paused before returnToAppActivity releases the player and stops the
                // service.
                playerState = STATE_PAUSED;
                returnToAppActivity(floatingView, layoutParams.x, (JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels - videoWidth - horizontalMargin), layoutParams.y, JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels - videoHeight - verticalMargin);
                animateWindowPosition(floatingView, layoutParams.x, (JdliteApplication.getInstance().getResources().getDisplayMetrics().widthPixels - videoWidth - horizontalMargin), layoutParams.y, JdliteApplication.getInstance().getResources().getDisplayMetrics().heightPixels - videoHeight - verticalMargin);
                return true;
            }

            // Reached only when the state is not playing; with no player view there is nothing to
            // resume.
            if (playerView == null){
                return true;
            }
            playerState = STATE_PLAYING;

            try {
                String baseActivityName=null;
                int numRunning=0;
                try {
                    // On Android 5.0 and later, getRunningTasks returns only the caller's own
                    // tasks.
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    // This reads the base activity class name of the top task. If the call fails,
                    // baseActivityName stays null and only the appIndexingActive check can send the
                    // broadcast.
                    baseActivityName = activityManager.getRunningTasks(1).get(0).baseActivity.getClassName();
                   numRunning = activityManager.getRunningTasks(1).get(0).numRunning;
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // The "pause" status broadcast is sent when the session says app indexing is
                // active, or else when the top task's base activity name contains the class name
                // checked below.
                if (AppSession.getInstance(JdliteApplication.getInstance()).appIndexingActive) {
                    Intent intent = new Intent("appindexingreceoverintent");
                    try{
                        videoJson.put("status", "pause");
                    }catch (JSONException e){e.printStackTrace();}
                    intent.putExtra("videodata", videoJson.toString());
                    JdliteApplication.getInstance().sendBroadcast(intent);
                } else if (baseActivityName != null && !baseActivityName.trim().isEmpty() && (baseActivityName.contains("JdLiteMainActivity"))) {
                    Intent intent = new Intent("appindexingreceoverintent");
                    try{
                        videoJson.put("status", "pause");
                    }catch (JSONException e){e.printStackTrace();}
                    intent.putExtra("videodata", videoJson.toString());
                    JdliteApplication.getInstance().sendBroadcast(intent);
                }

            }catch (Exception e){

            }
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    VideoPlayerManager.getInstance().resume();
                }
            };
            // Resumes 200 ms later, like the other resume paths, while the button hides at once.
            handler.postDelayed(pendingRunnable, 200);
            playButton.setVisibility(View.GONE);
            requestAudioFocus();
        }catch (Exception e){

        }
        return true;
    }

    /**
     * When the user removes the app's task, the service stops itself if AppUtils reports this
     * class as running, which leads to the usual onDestroy cleanup.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        try{
            if(AppUtils.isServiceRunning(FloatingVideoLiteService.class.getName())){
                stopSelf();
            }
        }catch (Exception e){}
    }
}
