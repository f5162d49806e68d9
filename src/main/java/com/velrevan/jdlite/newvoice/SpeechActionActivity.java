/*
 * Hosts the voice input screen: it reads the launch Intent into the shared fields of
 * AbstractRecognizerIntentActivity, wires SpeechInputView to a SpeechCallback and may start
 * recording at once. onCreate asks for microphone permission and, when fine location is already
 * granted, registers GPS and network listeners that copy each fix into static coordinates and
 * VoiceSettings. onPause and onDestroy remove those listeners and onResume registers them again.
 * onStart rebuilds extras, handler and audioChunks each time the activity becomes visible, and
 * several lifecycle methods re-read the keyVoiceTrigger preference into a static flag.
 */
package com.velrevan.jdlite.newvoice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.SparseArray;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velrevan.android.speechutils.view.MicButton;
import com.velrevan.jdlite.R;
import com.velrevan.jdlite.newvoice.view.SpeechInputView;

import app.core.common.voice.LocationFinder;
import app.core.common.voice.SpeechCallback;
import app.core.common.voice.VoiceSettings;
import app.core.common.voice.input.VoiceArgs;
import org.speech.android.utils.SpeechUtils;

import java.util.ArrayList;

public class SpeechActionActivity extends AbstractRecognizerIntentActivity {

    /**
     * Last fix from onLocation, static so it outlives this activity; 0.0 until a fix arrives.
     */
    public static double latitude, longitude;
    /**
     * Null unless fine location was granted when onCreate ran; the lifecycle methods check for
     * null before using it.
     */
    public LocationFinder locationFinder;
    /**
     * Static copy of the keyVoiceTrigger preference, refreshed in onStart, onResume, onPause,
     * onStop and onDestroy.
     */
    public static boolean voiceTriggerEnabled = false;
    public TextView poweredByView;
    public SpeechInputView speechInputView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.layout_recognizer_1);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        poweredByView=findViewById(R.id.poweredBy);
        // Modes other than "0" or "1" leave the layout's own text.
        if(VoiceSettings.mode.equals("0")){
            poweredByView.setText(".");
        }else if(VoiceSettings.mode.equals("1")){
            poweredByView.setText("..");
        }

        // Request code 2 is handled in onRequestPermissionsResult below; onStart does not wait for
        // the answer before setting up recording.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    2);

        }

        // Location is tracked only when fine location is already granted; no location request is
        // made before this check.
        if (ContextCompat.checkSelfPermission(SpeechActionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {


            // Each fix from either provider overwrites the static coordinates and the
            // VoiceSettings copies.
            LocationFinder.Listener listener = new LocationFinder.Listener() {
                @Override
                public void onLocation(Location loc) {
                    loc.toString();

                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();
                    VoiceSettings.lastLatitude = latitude;
                    VoiceSettings.lastLongitude = longitude;
                }
            };

            locationFinder = new LocationFinder();
            locationFinder.context = SpeechActionActivity.this;
            locationFinder.listener = listener;
            // Fills locationManager when the new LocationFinder has none yet.
            if (locationFinder.locationManager == null) {
                locationFinder.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            }

            try {
                // Each provider check has its own try, so an exception from one leaves the other's
                // flag unaffected.
                locationFinder.gpsEnabled = locationFinder.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                ex.toString();
            }
            try {
                locationFinder.networkEnabled = locationFinder.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
                ex.toString();
            }
            if (locationFinder.gpsEnabled || locationFinder.networkEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(SpeechActionActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                    }
                }

                if (locationFinder.gpsEnabled) {
                    // Zero minimum time and distance asks for every update the provider delivers.
                    locationFinder.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationFinder.gpsListener);
                }
                if (locationFinder.networkEnabled) {
                    locationFinder.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationFinder.networkListener);
                }
            }
        }

    }

    @Override
    public void onInit(int status) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (locationFinder != null) {
                locationFinder.removeLocationListener();
            }
        } catch (Exception e) {
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        voiceTriggerEnabled = settings.getBoolean("keyVoiceTrigger", false);
        Boolean.toString(voiceTriggerEnabled);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Listeners are removed on every pause; onResume registers them again.
            if (locationFinder != null) {
                locationFinder.removeLocationListener();
            }
        } catch (Exception e) {
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        voiceTriggerEnabled = settings.getBoolean("keyVoiceTrigger", false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new list per start drops audio from an earlier session before buildAudioResult can see
        // it.
        audioChunks = new ArrayList<>();
        extras = getIntent().getExtras();
        // A missing bundle becomes an empty one, so later code reads extras without null checks.
        if (extras == null) {
            extras = new Bundle();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A caller-supplied EXTRA_MAX_RESULTS wins; otherwise the preference value is stored so
        // later readers of extras see it.
        if (!extras.containsKey(RecognizerIntent.EXTRA_MAX_RESULTS)) {
            extras.putInt(
                    RecognizerIntent.EXTRA_MAX_RESULTS,
                    SpeechUtils.getPrefInt(preferences, getResources(), R.string.keyMaxResults, R.string.defaultMaxResults)
            );
        }

        if (!extras.isEmpty()) {
            // Whether this returns a PendingIntent decides which branch handleResults takes.
            pendingIntent = SpeechUtils.getPendingIntent(extras);
        }

        recordAudio = extras.getBoolean("android.speech.extra.GET_AUDIO");

        returnErrors = extras.getBoolean("com.velrevan.android.extra.RETURN_ERRORS",
                SpeechUtils.getPrefBoolean(preferences, getResources(), R.string.keyReturnErrors, R.bool.defaultReturnErrors));

        // Compute auto-start logic.
        String action = getIntent().getAction();

        // Any of these four actions forces auto-start regardless of the AUTO_START extra or
        // preference.
        boolean startKeyOption = RecognizerIntent.ACTION_VOICE_SEARCH_HANDS_FREE.equals(action) ||
                Intent.ACTION_SEARCH_LONG_PRESS.equals(action) ||
                Intent.ACTION_VOICE_COMMAND.equals(action) ||
                Intent.ACTION_ASSIST.equals(action);

        autoStart = startKeyOption ||
                extras.getBoolean("com.velrevan.android.extra.AUTO_START", SpeechUtils.getPrefBoolean(preferences, getResources(),
                        R.string.keyAutoStart, R.bool.defaultAutoStart));

        // A new handler on each start; it holds the activity only weakly.
        handler = new AbstractRecognizerIntentActivity.ActivityHandler(this);

        //  Dictionary of errors reported to UI.
        SparseArray<String> errorStrings = new SparseArray<>();
        errorStrings.put(RecognizerIntent.RESULT_AUDIO_ERROR, getString(R.string.errorResultAudioError));
        errorStrings.put(RecognizerIntent.RESULT_CLIENT_ERROR, getString(R.string.errorResultClientError));
        errorStrings.put(RecognizerIntent.RESULT_NETWORK_ERROR, getString(R.string.errorResultNetworkError));
        errorStrings.put(RecognizerIntent.RESULT_SERVER_ERROR, getString(R.string.errorResultServerError));
        errorStrings.put(RecognizerIntent.RESULT_NO_MATCH, getString(R.string.errorResultNoMatch));

        speechInputView = findViewById(R.id.vVoiceImeView);
        // Built after extras is complete, so the view sees the defaults filled in above.
        VoiceArgs voiceArgs = new VoiceArgs(extras, getCallingActivity());

        speechInputView.setup(R.array.keysActivity, voiceArgs, new SpeechCallback(this));
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        voiceTriggerEnabled = settings.getBoolean("keyVoiceTrigger", false);
        Boolean.toString(voiceTriggerEnabled);
        if (autoStart) {
            MicButton.MicState state = speechInputView.state;
            // Recording starts only from INIT or ERROR; any other state is left alone, so a
            // restart does not interrupt a session in progress.
            if (state == MicButton.MicState.INIT
                    || state == MicButton.MicState.ERROR) {
                speechInputView.startRecording(speechInputView.recognizerArgs);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent();

        // The extra lets the caller tell a back press from other cancellations; setResult must
        // come before super, which finishes the activity.
        myIntent.putExtra("backpressed", true);

        setResult(Activity.RESULT_CANCELED, myIntent);

        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The base class handles request code 1; this class requests permissions with code 2.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2: {
                // If request is cancelled, then result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant before API 23 finishes the activity; on later versions it stays
                    // open.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        finish();
                    }
                }
                return;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Re-registers the listeners that onPause removed; exceptions here are ignored so
            // resuming continues.
            if (locationFinder != null && locationFinder.gpsEnabled) {
                locationFinder.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationFinder.gpsListener);
            }
            if (locationFinder != null && locationFinder.networkEnabled) {
                locationFinder.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationFinder.networkListener);
            }
        } catch (Exception e) {
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        voiceTriggerEnabled = settings.getBoolean("keyVoiceTrigger", false);
        Boolean.toString(voiceTriggerEnabled);

    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        voiceTriggerEnabled = settings.getBoolean("keyVoiceTrigger", false);
        Boolean.toString(voiceTriggerEnabled);

        //Not stopped while changing configurations, so capture continues.
        if (!isChangingConfigurations()) {
            // speechInputView is assigned in onStart, so it is set whenever onStop runs.
            speechInputView.stop();
        }


    }
}
