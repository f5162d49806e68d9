package com.velrevan.jdlite.newvoice.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.velrevan.android.speechutils.view.MicButton;
import com.velrevan.jdlite.R;

import app.core.common.voice.SpeechCallback;
import app.core.common.voice.input.VoiceArgs;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The speech screen's mic and message line. It drives the platform SpeechRecognizer, shows its
 * state on the MicButton, and hands partial text, results and errors to the SpeechCallback.
 */
public class SpeechInputView extends LinearLayout implements RecognitionListener {
    public MicButton.MicState state = MicButton.MicState.INIT;
    public Intent recognizerArgs;
    private MicButton micButton;
    private SpeechCallback callback;
    private SpeechRecognizer recognizer;

    public SpeechInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the recognizer intent from the caller's extras; keys names the preferences it reads
     * (the recognition language).
     */
    public void setup(int keys, VoiceArgs args, SpeechCallback callback) {
        this.callback = callback;
        micButton = findViewById(R.id.micButton);
        // keys is a string-array resource; only its first item is used, as the preference key for
        // the language.
        String languageKey = getResources().getStringArray(keys)[0];
        recognizerArgs = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The caller's extras go in first, so the defaults below only fill model and language when
        // they are missing.
        recognizerArgs.putExtras(args.extras);
        if (!args.extras.containsKey(RecognizerIntent.EXTRA_LANGUAGE_MODEL)) {
            recognizerArgs.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        }
        if (!args.extras.containsKey(RecognizerIntent.EXTRA_LANGUAGE)) {
            // Falls back to the device locale tag, e.g. "en-US", when the preference is unset.
            recognizerArgs.putExtra(RecognizerIntent.EXTRA_LANGUAGE, PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getString(languageKey, Locale.getDefault().toLanguageTag()));
        }
        // Always on, whatever the caller passed, so onPartialResults can feed live text.
        recognizerArgs.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        recognizerArgs.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                args.caller != null ? args.caller.getPackageName() : getContext().getPackageName());
        micButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only INIT and ERROR start a new session; a tap in any other state cancels the
                // current one.
                if (state == MicButton.MicState.INIT || state == MicButton.MicState.ERROR) {
                    startRecording(recognizerArgs);
                } else {
                    stop();
                }
            }
        });
        setState(MicButton.MicState.INIT);
    }

    public void startRecording(Intent args) {
        // A fresh recognizer per session, because release destroys the previous one after every
        // result or error.
        recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        recognizer.setRecognitionListener(this);
        recognizer.startListening(args);
        setState(MicButton.MicState.WAITING);
    }

    public void stop() {
        release();
        setState(MicButton.MicState.INIT);
    }

    private void release() {
        // recognizer is nulled after destroy, so a second release does nothing.
        if (recognizer != null) {
            // Cancel before destroy so no further callbacks arrive for this session.
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
    }

    private void setState(MicButton.MicState newState) {
        state = newState;
        micButton.setState(newState);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        setState(MicButton.MicState.LISTENING);
    }

    @Override
    public void onBeginningOfSpeech() {
        setState(MicButton.MicState.RECORDING);
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // Volume is shown only while speech is being recorded, not while waiting or transcribing.
        if (state == MicButton.MicState.RECORDING) {
            micButton.setVolumeLevel(rmsdB);
        }
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        setState(MicButton.MicState.TRANSCRIBING);
    }

    @Override
    public void onError(int error) {
        // Released before the callback, so the callback may start a new session.
        release();
        setState(MicButton.MicState.ERROR);
        callback.onError(error);
    }

    @Override
    public void onResults(Bundle results) {
        // Read before release, while the bundle is still current.
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        release();
        setState(MicButton.MicState.INIT);
        if (matches != null && !matches.isEmpty()) {
            callback.onResults(matches);
        } else {
            // A result with no text is reported as ERROR_NO_MATCH, so the callback always gets
            // either non-empty matches or an error.
            callback.onError(SpeechRecognizer.ERROR_NO_MATCH);
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        ArrayList<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches != null && !matches.isEmpty()) {
            // Only the best guess is passed on; an empty or missing list is ignored.
            callback.onPartialResult(matches.get(0));
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
