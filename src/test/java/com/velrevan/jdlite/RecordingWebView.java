package com.velrevan.jdlite;

import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView keeps only the last URL; this one keeps every URL and script loaded. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Every load in order. A CopyOnWriteArrayList lets a test read the list while loads are still
     * being added.
     */
    public final List<String> loads = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loads.add(url);
        // Calls through so getLastLoadedUrl keeps working as well.
        super.loadUrl(url);
    }
}
