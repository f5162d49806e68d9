package app.core.common;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands a page's full-screen views, file choosers, progress and popup windows to the hosting
 * screen's Callback. The number given at creation tells the screen which window asked.
 */
public final class AppWebChromeClient extends WebChromeClient {

    public interface Callback {
        void onShowCustomView(View view, CustomViewCallback callback);

        void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, String selectAllString);

        void onOpenFileChooser(ValueCallback<Uri> uploadMsg, Uri filecapture);

        void onProgressChanged(int newProgress);

        void onCreateWindow(String id, Message resultMsg, int counter);
    }

    private final Callback callback;
    private final int counter;
    private final WebView webView;

    public AppWebChromeClient(Activity activity, Activity host, Callback callback, boolean useLog, int counter, WebView webView) {
        this.callback = callback;
        this.counter = counter;
        this.webView = webView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        callback.onShowCustomView(view, customViewCallback);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        String[] types = params != null ? params.getAcceptTypes() : null;
        callback.onShowFileChooser(filePathCallback, types != null ? String.join(",", types) : "");
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        callback.onProgressChanged(newProgress);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        callback.onCreateWindow(String.valueOf(webView.getUrl()), resultMsg, counter);
        return true;
    }
}
