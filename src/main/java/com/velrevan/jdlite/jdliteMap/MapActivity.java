/*
 * Hosts a full-screen WebView that loads a map page from the htmlurl extra. When that page first
 * finishes loading, it hands the page a route, built from the from/to coordinate and place-name
 * extras, by calling androidFunc.initRoute. The page calls back into native code through a
 * MapJsBridge registered under the name android, and an InAppChromeClient drives the progress bar.
 * Pressing back runs the page's navigation.stopNavigation() and stops shared speech before the
 * activity closes. The screen is kept on from onResume until onStop. The mapLoaded flag links
 * onCreate's WebViewClient to every later page-finished event.
 */
package com.velrevan.jdlite.jdliteMap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velrevan.jdlite.InAppChromeClient;
import com.velrevan.jdlite.JdliteHelper;
import com.velrevan.jdlite.PrefsHelper;
import com.velrevan.jdlite.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends Activity implements InAppChromeClient.ChromeHost {

    WebView webView;
    MapJsBridge bridge;
    /**
     * Set by the first onPageFinished, so initRoute is sent once even if the page reports
     * finishing again, for example after a reload or redirect.
     */
    boolean mapLoaded = false;
    private ProgressBar progressBar;

    /**
     * The ChromeHost callbacks have empty bodies here, so this screen does no work for
     * file-chooser, new-window, close-window or upload-result requests forwarded by the chrome
     * client.
     */
    @Override
    public final void showFileChooser(ValueCallback<Uri[]> uploadMessage, String fileType) {
    }

    @Override
    public final void onNewWindowRequested(Message message) {
    }

    @Override
    public final void closeWindow() {
    }

    @Override
    public final void setUploadResult(ValueCallback<Uri> mUploadMessage, Uri result) {
    }

    @Override
    public void onBackPressed() {

        // onBackPressed runs on the UI thread, where runOnUiThread executes the Runnable at once.
        // That way stopNavigation reaches the page before super.onBackPressed starts finishing the
        // activity, and the isFinishing check skips the call if the activity is already closing.
        if (!this.isFinishing())
            runOnUiThread(new Runnable() {
                public final void run() {
                    webView.loadUrl("javascript:navigation.stopNavigation()");
                }
            });

        // The static tts object is stopped only when it exists, so speech started through the
        // bridge does not continue after this screen closes.
        if (JdliteHelper.tts != null) JdliteHelper.tts.stop();
        super.onBackPressed();
        // Called after finishing, so the exit uses these fade animations rather than the default
        // transition.
        overridePendingTransition(R.anim.fade_out_dialog, R.anim.fade_in_dialog);
    }



    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inapp_innerwebview);
        webView = (WebView) findViewById(R.id.inapp_webView);
        progressBar = (ProgressBar) findViewById(R.id.pB1);
        bridge = new MapJsBridge(this);

        webView.setVisibility(View.VISIBLE);


        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            String color = "#182f4f";
            int jdlitestatusbarcolor = Color.parseColor(color);
            // On API 23 and up the status bar takes the fixed hex color, on API 21 and 22 it takes
            // the black color resource, and below 21 nothing is changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().setStatusBarColor(jdlitestatusbarcolor);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.black));
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The shared layout's header bar is hidden so the map page fills the screen.
        RelativeLayout headerLay = (RelativeLayout) findViewById(R.id.inapp_headerLay);
        headerLay.setVisibility(View.GONE);


        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Mixed-content compatibility mode is applied only on API 22 and up by this check, letting
        // an HTTPS map page load some HTTP resources.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Scale 1 together with overview mode and a wide viewport opens the page zoomed out to its
        // full width.
        webView.setInitialScale(1);
        webView.getSettings().setGeolocationEnabled(true);
        webView.setWebChromeClient(new InAppChromeClient(this, this, progressBar, false));

        webView.getSettings().setGeolocationEnabled(true);

        // Hardware layers are used from API 19, with software rendering below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The bridge is reachable from page scripts as window.android, which is how the map calls
        // TTS, backPressedFromMap and the other bridge methods.
        webView.addJavascriptInterface(bridge, "android");

        // Declared final so the anonymous WebViewClient below can read it when the page finishes
        // loading.
        final JSONObject route = new JSONObject();

        try {
            route.put("lat_from", getIntent().getStringExtra("fromLat"));
            route.put("lon_from", getIntent().getStringExtra("fromLong"));
            route.put("lat_to", getIntent().getStringExtra("toLat"));
            route.put("lon_to", getIntent().getStringExtra("toLong"));
            // The fromLocation and toLocation extras must be present because they are dereferenced
            // here. Single quotes are stripped from the place names before they are embedded in
            // the JavaScript call.
            route.put("loc_from", getIntent().getStringExtra("fromLocation").replace("'", ""));
            route.put("loc_to", getIntent().getStringExtra("toLocation").replace("'", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PrefsHelper.getStringOrDefault(this, "JDMAPVERSION");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public final void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }


            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!mapLoaded) {
                    // Backslashes are doubled first and then single quotes escaped, so the
                    // single-quoted JS literal decodes back to exactly route.toString(). For
                    // example, a \/ that JSONObject writes for a slash arrives in the page
                    // unchanged rather than losing its backslash.
                    final String script = "javascript:androidFunc.initRoute" + "('" + route.toString().replace("\\", "\\\\").replace("'", "\\'") + "')";
                    if (!MapActivity.this.isFinishing())
                        runOnUiThread(new Runnable() {
                            public final void run() {
                                webView.loadUrl(script);
                            }
                        });
                }
                // Set even when the activity is finishing, so no later page load retries the route
                // call.
                mapLoaded = true;

            }

            @Override
            public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

        });

        // Loaded only after the client, chrome client and bridge are attached, so the first
        // onPageFinished already sees the route and the bridge.
        String htmlurl = getIntent().getStringExtra("htmlurl");


        webView.loadUrl(htmlurl);
    }

    @Override
    protected void onDestroy() {
        // History is cleared before the WebView is destroyed. Any exception from a view already
        // torn down is ignored so onDestroy always completes.
        super.onDestroy();
        try {
            webView.clearHistory();
            webView.destroy();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // allow the screen to turn off again
        runOnUiThread(new Runnable() {
            public final void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

}
