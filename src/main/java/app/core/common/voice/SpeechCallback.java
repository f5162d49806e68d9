package app.core.common.voice;

import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;

import com.velrevan.jdlite.R;
import com.velrevan.jdlite.newvoice.AbstractRecognizerIntentActivity;
import com.velrevan.jdlite.newvoice.SpeechActionActivity;

import java.util.List;

/** Hands what the speech input view heard to the speech screen. */
public final class SpeechCallback {
    private final SpeechActionActivity activity;

    public SpeechCallback(SpeechActionActivity activity) {
        this.activity = activity;
    }

    /** Partial text is shown in the screen's message line. */
    public void onPartialResult(String text) {
        showMessage(text);
    }

    public void onResults(List<String> matches) {
        try {
            activity.handleResults(matches);
        } catch (Exception e) {
            activity.finish();
        }
    }

    /** A recogniser error: returned to the caller when it asked for errors, else shown. */
    public void onError(int error) {
        int result = AbstractRecognizerIntentActivity.errorCodeMap.get(error, RecognizerIntent.RESULT_CLIENT_ERROR);
        if (activity.returnErrors) {
            activity.setResult(result);
            activity.finish();
            return;
        }
        int text = result == RecognizerIntent.RESULT_AUDIO_ERROR ? R.string.errorResultAudioError
                : result == RecognizerIntent.RESULT_NETWORK_ERROR ? R.string.errorResultNetworkError
                : result == RecognizerIntent.RESULT_SERVER_ERROR ? R.string.errorResultServerError
                : result == RecognizerIntent.RESULT_NO_MATCH ? R.string.errorResultNoMatch : R.string.errorResultClientError;
        showMessage(activity.getString(text));
    }

    private void showMessage(String text) {
        Bundle data = new Bundle();
        data.putString("MSG", text);
        Message message = Message.obtain();
        message.what = 2;
        message.setData(data);
        activity.handler.sendMessage(message);
    }
}
