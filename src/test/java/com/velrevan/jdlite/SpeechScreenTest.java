package com.velrevan.jdlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.velrevan.jdlite.newvoice.SpeechActionActivity;

import app.core.common.voice.VoiceSettings;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeechScreenTest {

    @Before
    public void microphone() {
        // The screen starts listening as soon as it is created, so the microphone must already be
        // granted.
        MainScreen.grant(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Builds the screen, checks it started recognition, then feeds the heard phrases in the given
     * order.
     */
    private static SpeechActionActivity listen(Intent intent, String... heard) {
        SpeechActionActivity screen = Robolectric.buildActivity(SpeechActionActivity.class, intent).setup().get();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(recognizer).getLastRecognizerIntent().getAction());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard)));
        shadowOf(recognizer).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void aVoiceSearchListensAtOnceAndReturnsWhatWasHeard() {
        // Hands-free search starts listening without a tap and returns every phrase in the order
        // heard.
        SpeechActionActivity screen = listen(new Intent(RecognizerIntent.ACTION_VOICE_SEARCH_HANDS_FREE), "book a cab", "book cab");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList("book a cab", "book cab"),
                shadowOf(screen).getResultIntent().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
    }

    @Test
    public void aPendingIntentCallerGetsTheReply() {
        Intent reply = new Intent(RuntimeEnvironment.getApplication(), JdLiteMainActivity.class);
        // FLAG_MUTABLE lets the screen add the results to the reply when it sends it.
        Intent ask = new Intent(Intent.ACTION_VOICE_COMMAND).putExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT,
                PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, reply, PendingIntent.FLAG_MUTABLE));
        listen(ask, "weather", "whether");
        Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The first phrase becomes the search query; all of them go in the results list.
        assertEquals("weather", delivered.getStringExtra(android.app.SearchManager.QUERY));
        assertEquals(Arrays.asList("weather", "whether"), delivered.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
        assertEquals("Forwarded: [weather, whether]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLocationIsFollowedAgainAfterAPause() {
        MainScreen.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pause and resume must register the location listener again, or the later fix is never
        // seen.
        Robolectric.buildActivity(SpeechActionActivity.class, new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)).setup().pause().resume();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18.52, VoiceSettings.lastLatitude, 0.0001);
    }

    @Test
    public void backReturnsCancelled() {
        SpeechActionActivity screen = Robolectric.buildActivity(SpeechActionActivity.class, new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)).setup().get();
        // Back ends with a cancelled result that still carries the backpressed flag.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("backpressed", false));
    }
}
