package app.shared.core;

import android.webkit.WebView;

import com.velrevan.jdlite.JdLiteMainActivity;
import com.velrevan.jdlite.R;

/**
 * Loads a script into the main screen's WebView; run it on the UI thread.
 */
public final class LoadScriptRunnable implements Runnable {
    private final JdLiteMainActivity activity;
    private final String script;

    public LoadScriptRunnable(JdLiteMainActivity activity, String script) {
        this.activity = activity;
        this.script = script;
    }

    @Override
    public void run() {
        ((WebView) activity.findViewById(R.id.webview)).loadUrl(script);
    }
}
