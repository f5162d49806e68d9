/*
 * Turns a list of recognizer hypotheses into this activity's result and then finishes.
 * handleResults either reads a six-element server response (vertical URL, analysis JSON, results
 * JSON) into extras on the result Intent, or, when pendingIntent is set, forwards the hypotheses
 * through that PendingIntent and shows a toast via ActivityHandler. buildAudioResult packages
 * recorded PCM chunks as a WAV file behind a content URI. Several fields are static, so the last
 * parsed vertical, JSON strings and destination stay visible to every instance after finish().
 * extras, handler, pendingIntent and audioChunks must be set before results arrive;
 * SpeechActionActivity does this in onStart.
 */
package com.velrevan.jdlite.newvoice;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.SparseArray;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.velrevan.jdlite.JdliteHelper;
import com.velrevan.jdlite.R;

import org.speech.android.utils.SpeechUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class AbstractRecognizerIntentActivity extends FragmentActivity implements TextToSpeech.OnInitListener {

    /**
     * Static result state written by handleResults and shared by all instances; verticalName is
     * only overwritten when the analysis JSON has a "vertical" key, so an older value can remain.
     */
    public static String verticalUrl = "";
    public static String verticalName = "";
    /**
     * Sanitised first hypothesis, rebuilt on each handleResults call that has no PendingIntent.
     */
    public String query = "";
    public static JSONObject analysisJson, resultsJson;
    public static String analysisJsonString = "", resultsJsonString = "";
    /**
     * Destination coordinates from a Maps response; null when the results JSON lacks dlat or dlon.
     */
    public static Double toLatitude, toLongitude;
    public static String toLocation = "";
    public String ttsText = "";
    /**
     * Maps SpeechRecognizer error codes to RecognizerIntent result codes; filled once in the
     * static block.
     */
    public static SparseArray<Integer> errorCodeMap;
    public static final Set<String> supportedAudioFormats;
    /**
     * When non-null, handleResults forwards results through it instead of putting them on the
     * result Intent.
     */
    public PendingIntent pendingIntent;
    /**
     * Created in SpeechActionActivity.onStart; handleResults posts toast messages through it.
     */
    public ActivityHandler handler;
    /**
     * Launch extras; buildAudioResult and onActivityResult read it without a null check, so it
     * must be set (onStart replaces a missing bundle with an empty one).
     */
    public Bundle extras;
    public boolean returnErrors;
    public boolean recordAudio;
    public boolean autoStart;
    /**
     * PCM byte chunks that buildAudioResult concatenates in list order.
     */
    public List<byte[]> audioChunks = new ArrayList<>();
    /**
     * Whatever JSONTokener.nextValue yields for the results string; its type picks the branch in
     * handleResults.
     */
    public Object parsedResults;

    /**
     * Runs on the Looper of the thread that created it and acts on messages sent by handleResults;
     * the weak reference lets a finished activity be collected while messages are still queued.
     */
    public static class ActivityHandler extends Handler {
        /**
         * Weak reference to outer class because we should avoid leaking it.
         */
        public final WeakReference<AbstractRecognizerIntentActivity> activityRef;

        public ActivityHandler(AbstractRecognizerIntentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AbstractRecognizerIntentActivity activity = activityRef.get();
            // Messages for an activity that has been collected are dropped.
            if (activity != null) {
                // Both message kinds carry their text under the "MSG" key of the data Bundle.
                String msg_text = msg.getData().getString("MSG");

                switch (msg.what) {
                    case 1:
                        // Show Toast
                        Toast toast = Toast.makeText(activity.getApplicationContext(), msg_text, Toast.LENGTH_LONG);
                        toast.show();
                        break;
                    // Kind 2 requires the activity to be a SpeechActionActivity whose
                    // speechInputView is already set.
                    case 2:
                        // Change message text
                        TextView mainTextView = ((SpeechActionActivity) activity).speechInputView.findViewById(R.id.tvMessage);
                        mainTextView.setText(msg_text);
                        break;
                }
            }
        }
    }

    static {
        // Several recognizer errors share one result code: network timeout maps like a network
        // error, a busy recognizer like a server error, missing permissions like a client error,
        // and speech timeout like no match.
        errorCodeMap = new SparseArray<>();
        errorCodeMap.put(SpeechRecognizer.ERROR_AUDIO, RecognizerIntent.RESULT_AUDIO_ERROR);
        errorCodeMap.put(SpeechRecognizer.ERROR_CLIENT, RecognizerIntent.RESULT_CLIENT_ERROR);
        errorCodeMap.put(SpeechRecognizer.ERROR_NETWORK, RecognizerIntent.RESULT_NETWORK_ERROR);
        errorCodeMap.put(SpeechRecognizer.ERROR_RECOGNIZER_BUSY, RecognizerIntent.RESULT_SERVER_ERROR);
        errorCodeMap.put(SpeechRecognizer.ERROR_NETWORK_TIMEOUT, RecognizerIntent.RESULT_NETWORK_ERROR);
        errorCodeMap.put(SpeechRecognizer.ERROR_NO_MATCH, RecognizerIntent.RESULT_NO_MATCH);
        errorCodeMap.put(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS, RecognizerIntent.RESULT_CLIENT_ERROR);
        errorCodeMap.put(SpeechRecognizer.ERROR_SERVER, RecognizerIntent.RESULT_SERVER_ERROR);
        errorCodeMap.put(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, RecognizerIntent.RESULT_NO_MATCH);

        // buildAudioResult writes audio only for formats in this set.
        supportedAudioFormats = Collections.singleton("audio/wav");
    }

    // Handle results, returned by recognizer
    public void handleResults(List<String> results) throws JSONException {

        // Precondition: results holds at least one element, since both branches read
        // results.get(0); the list is trimmed in place, so the caller's list changes too.
        Intent i = new Intent();
        Handler handler = this.handler;
        String resultsMessage = "";

        // Ensure that no more than MAX elements are returned.
        final int MAX = 6;
        // For example a list of 9 keeps elements 0 to 5; the list must support removal through
        // subList.
        if (results.size() > MAX) {
            results.subList(MAX, results.size()).clear();
        }

        String me = getIntent().getAction();

        // Without a PendingIntent the results go back to the caller through setResult at the end
        // of the method.
        if (pendingIntent == null) {

            // Remove special chars before search.
            query = results.get(0).replaceAll("[^a-zA-Z0-9 ]+", "");
            // Runs of spaces become one '+': "Coffee, near me!" becomes "Coffee near me" after the
            // previous step and then "Coffee+near+me".
            query = query.replaceAll("[ ]+", "+");
            query = query.replaceAll("'", "\\'");


            if (query != null) {
                // The trimmed hypotheses are attached for every list length; the JSON extras below
                // are added only for a six-element list.
                i.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(results));

                String matches = results.size() > 1 ? results.get(1) : results.get(0);
                // Only an exact six-element list is read as a server response. Shorter lists set
                // only the results extra here.
                if (results.size() == 6) {
                    // Fixed positions in the six-element response: 2 vertical URL, 3 analysis
                    // JSON, 4 results JSON, 5 replaces matches.
                    verticalUrl = results.get(2);
                    analysisJsonString = results.get(3);

                    resultsJsonString = results.get(4);
                    matches = results.get(5);

                    // This parse sits outside the try, so a results string that is not valid JSON
                    // throws JSONException out of handleResults before setResult and finish run.
                    parsedResults = new JSONTokener(resultsJsonString).nextValue();
                    try {
                        // Any exception from here on, including a missing "tts" or "search" key,
                        // is caught below and leaves only the extras already put on i.
                        analysisJson = new JSONObject(analysisJsonString);
                        if (analysisJson.has("vertical")) {
                            verticalName = analysisJson.getString("vertical");
                        }
                        String vertical_id = "";
                        if (analysisJson.has("vertical_id")) {
                            vertical_id = analysisJson.getString("vertical_id");
                        }
                        String cquery = "";
                        if (analysisJson.has("cquery")) {
                            cquery = analysisJson.getString("cquery");
                        }
                        // Branch order matters: a Maps response with an object body is handled
                        // first even when a vertical URL is present; the later branches cover
                        // other verticals and array bodies.
                        if (parsedResults instanceof JSONObject && verticalName.equals("Maps")) {
                            resultsJson = new JSONObject(resultsJsonString);

                            i.putExtra("resultsJsonString", resultsJsonString);

                            // Missing coordinates become null and are sent as empty strings, so
                            // the receiver always gets toLocation, toLat and toLong in this
                            // branch.
                            if (resultsJson.has("dlon")) {
                                toLongitude = resultsJson.getDouble("dlon");
                            } else {
                                toLongitude = null;
                            }

                            if (resultsJson.has("dlat")) {
                                toLatitude = resultsJson.getDouble("dlat");
                            } else {
                                toLatitude = null;
                            }

                            if (resultsJson.has("mname")) {
                                toLocation = resultsJson.getString("mname");
                            } else {
                                toLocation = "";
                            }

                            i.putExtra("toLocation", toLocation);
                            i.putExtra("toLat", toLatitude != null ? toLatitude.toString() : "");
                            i.putExtra("toLong", toLongitude != null ? toLongitude.toString() : "");
                            i.putExtra("verticalname", verticalName);
                            // This branch stores the tts text but, unlike the branches below, does
                            // not speak it.
                            ttsText = analysisJson.getString("tts");
                        }

                        else if (verticalUrl != null && verticalUrl.trim().length() > 0 && !verticalUrl.equalsIgnoreCase("null")) {
                            i.putExtra("verticalurl", verticalUrl);
                            i.putExtra("verticalname", verticalName);
                            try {
                                i.putExtra("resultsJsonString", resultsJsonString);
                                i.putExtra("analysisJsonString", analysisJson.toString());
                            } catch (Exception e) {

                            }
                            ttsText = analysisJson.getString("tts");
                            JdliteHelper.speakText(getApplicationContext(), ttsText);

                        } else if (verticalName.equals("xxx_notifications")) {
                            i.putExtra("voiceToNotifications", true);
                            i.putExtra("analysisJsonString", analysisJson.toString());
                            ttsText = analysisJson.getString("tts");
                            JdliteHelper.speakText(getApplicationContext(), ttsText);
                        } else if (parsedResults instanceof JSONObject) {
                            resultsJson = new JSONObject(resultsJsonString);
                            i.putExtra("resultsJsonString", resultsJsonString);
                            i.putExtra("analysisJsonString", analysisJson.toString());
                            i.putExtra("verticalname", "");
                            ttsText = analysisJson.getString("tts");
                            JdliteHelper.speakText(getApplicationContext(), ttsText);
                        } else if (parsedResults instanceof JSONArray) {
                            JSONArray jsonArray = new JSONArray(resultsJsonString);
                            i.putExtra("resultsJsonArrayString", jsonArray.toString());
                            i.putExtra("analysisJsonString", analysisJson.toString());
                            i.putExtra("verticalname", "");
                            ttsText = analysisJson.getString("tts");
                            JdliteHelper.speakText(getApplicationContext(), ttsText);
                        }

                        i.putExtra("speak_text", ttsText);
                        // getString throws when "search" is absent, so searchtext is then omitted
                        // while speak_text is already set.
                        i.putExtra("searchtext", analysisJson.getString("search"));

                    } catch (Throwable t) {
                    }
                }
            } else {
                buildAudioResult(results);
            }
        } else {
            // PendingIntent mode.
            Bundle resultsBundle = extras.getBundle(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT_BUNDLE);
            if (resultsBundle == null) {
                resultsBundle = new Bundle();
            }

            String firstResult = results.get(0);

            Intent pendingIntentReply = new Intent();
            pendingIntentReply.putExtras(resultsBundle);

            pendingIntentReply.putExtra(SearchManager.QUERY, firstResult);

            ArrayList<String> matches = new ArrayList<String>();
            matches.addAll(results);
            pendingIntentReply.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, matches);

            // One hypothesis is shown as plain text, several in List.toString form such as "[a,
            // b]".
            if (matches.size() == 1) {
                resultsMessage = firstResult;
            } else {
                resultsMessage = matches.toString();
            }

            resultsMessage = String.format(getString(R.string.toastForwardedMatches), resultsMessage);

            Bundle data = new Bundle();
            data.putString("MSG", resultsMessage);

            Message hand_msg = Message.obtain();
            // Kind 1 tells ActivityHandler to show a long toast.
            hand_msg.what = 1;
            hand_msg.setData(data);
            handler.sendMessage(hand_msg);

            try {
                // A cancelled PendingIntent is reported by a toast with the exception's message
                // instead of failing the call.
                pendingIntent.send(this, Activity.RESULT_OK, pendingIntentReply);
            } catch (PendingIntent.CanceledException canceled) {

                String errorMessage = canceled.getMessage();
                Bundle error_data = new Bundle();
                error_data.putString("MSG", errorMessage);

                Message error_msg = Message.obtain();
                error_msg.what = 1;
                error_msg.setData(error_data);
                handler.sendMessage(error_msg);
            }
        }

        // Runs in both modes; in PendingIntent mode i carries no extras.
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Sets the activity result to the hypotheses and, when audio was requested in a supported
     * format, to a WAV file of the recorded chunks; unlike handleResults it does not call
     * finish().
     */
    public final void buildAudioResult(List<String> results) {
        Intent resultIntent = new Intent();
        if (recordAudio) {
            // A caller that asks for a format outside supportedAudioFormats gets the text results
            // only.
            String audioFormat = extras.getString("android.speech.extra.GET_AUDIO_FORMAT");
            if (audioFormat == null) {
                audioFormat = "audio/wav";
            }
            if (supportedAudioFormats.contains(audioFormat)) {
                // This sample rate is written into the WAV header, so it must match the rate the
                // chunks were recorded at.
                int sampsPerSec = SpeechUtils.getPrefInt(PreferenceManager.getDefaultSharedPreferences(this),
                        getResources(), R.string.keyRecordingRate, R.string.defaultRecordingRate);
                List<byte[]> chunks = audioChunks;
                // The first pass sizes the buffer and the second copies chunks in order, so
                // allBytes is their plain concatenation.
                int n = 0;
                for (byte[] chunk : chunks) {
                    n += chunk.length;
                }

                byte[] allBytes = new byte[n];
                int i = 0;
                for (byte[] chunk : chunks) {
                    System.arraycopy(chunk, 0, allBytes, i, chunk.length);
                    i += chunk.length;
                }
                int headerLen = 44; //WAV headerlength is 44b
                int fileLen = headerLen + allBytes.length;
                // Mono 16-bit samples take 2 bytes each: at 16000 Hz this gives 32000 bytes per
                // second, and one second of audio makes fileLen 32044.
                int bytesPerSec = sampsPerSec * 2;
                // Each multi-byte field is stored little-endian by shifting and masking one byte
                // at a time, e.g. 32000 (0x7D00) becomes 0x00, 0x7D, 0x00, 0x00; the array is 44
                // bytes, matching headerLen.
                byte[] wavHeader = {
                        'R', 'I', 'F', 'F',
                        (byte) (fileLen & 0xff), (byte) ((fileLen >> 8) & 0xff), (byte) ((fileLen >> 16) & 0xff),
                        (byte) ((fileLen >> 24) & 0xff), 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 1, 0,
                        (byte) (sampsPerSec & 0xff), (byte) ((sampsPerSec >> 8) & 0xff),
                        (byte) ((sampsPerSec >> 16) & 0xff), (byte) ((sampsPerSec >> 24) & 0xff),
                        (byte) (bytesPerSec & 0xff), (byte) ((bytesPerSec >> 8) & 0xff), (byte) ((bytesPerSec >> 16) & 0xff),
                        (byte) ((bytesPerSec >> 24) & 0xff), 4, 0, 16, 0, 'd', 'a', 't', 'a',
                        (byte) (allBytes.length & 0xff), (byte) ((allBytes.length >> 8) & 0xff),
                        (byte) ((allBytes.length >> 16) & 0xff), (byte) ((allBytes.length >> 24) & 0xff)
                };

                byte[] file = new byte[wavHeader.length + allBytes.length];
                System.arraycopy(wavHeader, 0, file, 0, wavHeader.length);
                System.arraycopy(allBytes, 0, file, wavHeader.length, allBytes.length);


                Uri contentUri = null;
                FileOutputStream fileOutputStream;
                try {
                    // MODE_PRIVATE overwrites any earlier audio.wav, so each result replaces the
                    // previous recording.
                    fileOutputStream = openFileOutput("audio.wav", Context.MODE_PRIVATE);
                    fileOutputStream.write(file);
                    fileOutputStream.close();
                    String contentUriString = "content://com.velrevan.jdlite.newvoice.provider.FileContentProvider/" + "audio.wav";
                    // The URI is only built after the write succeeds; on an IOException it stays
                    // null and the result carries no data URI.
                    contentUri = Uri.parse(contentUriString);
                } catch (FileNotFoundException e) {
                    e.getMessage();
                } catch (IOException e) {
                    e.getMessage();
                }
                if (contentUri != null) {
                    resultIntent.setDataAndType(contentUri, audioFormat);
                }
            }
        }

        ArrayList<String> matches = new ArrayList<String>();
        matches.addAll(results);
        // Text hypotheses are attached whether or not audio was written.
        resultIntent.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, matches);
        Log.e("catcheswinmatches", matches.toString());


        setResult(RESULT_OK, resultIntent);
    }

    // Handle response from response activity
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Only request code 1 with an OK result and data is handled; anything else goes straight
        // to super.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {

            String selectedText = data.getStringExtra(SearchManager.QUERY);

            // Wrap the selected text with com.velrevan.android.extra.RESULT_PREFIX and
            // com.velrevan.android.extra.RESULT_SUFFIX
            String prefix = extras.getString("com.velrevan.android.extra.RESULT_PREFIX", "");
            String suffix = extras.getString("com.velrevan.android.extra.RESULT_SUFFIX", "");
            // Example: prefix "find ", selected text "pizza" and no suffix give "find pizza".
            String updatedText = prefix + selectedText + suffix;

            // Web search is tried before plain search; only the first action that resolves to an
            // activity is started.
            Intent[] attempts = {new Intent(Intent.ACTION_WEB_SEARCH),
                    new Intent(Intent.ACTION_SEARCH),};

            // Append selected text
            attempts[0].putExtra(SearchManager.QUERY, (CharSequence) updatedText);
            attempts[1].putExtra(SearchManager.QUERY, (CharSequence) updatedText);

            for (Intent attempt : attempts) {
                if (getPackageManager().queryIntentActivities(attempt, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    startActivity(attempt);
                    break;
                }
            }

            // The activity finishes even when neither action resolves.
            finish();
        }

        // Called for every request, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, then result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TextView mainTextView = ((SpeechActionActivity) this).speechInputView.findViewById(R.id.tvMessage);
                    mainTextView.setText("");
                }
                return;
            }
            default:
                break;
        }
    }
}
