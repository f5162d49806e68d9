/*
 * Hosts a WebView screen that shows a page passed in through fragment arguments, with an optional
 * header, a close button and a confirmation step for transactions. newInstance packs the
 * arguments. onViewCreated reads them, decodes the header title and looks that title up in
 * JdliteHelper.cacheNamesByKey. If a title matches and caching is enabled in preferences, the page
 * loads through CachingWebViewClient, and when offline a files-directory copy keyed on the URL and
 * cache name is checked and deleted once older than five days. Otherwise an inline WebViewClient
 * routes tel, mailto, whatsapp, store, intent and web links itself, and both paths show a retry
 * panel when there is no network. The confirmed flag, set when a cnfrmpg=1 link is followed,
 * decides whether the close button asks before leaving; closeAndReturn finishes the activity and
 * first relaunches the main activity when this is the only screen of a task rooted at
 * ExternalWebviewActivity.
 */
package com.velrevan.jdlite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velrevan.jdlite.web.CachingWebViewClient;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps a public no-argument constructor and takes its inputs only through the argument Bundle
 * built by newInstance, because onViewCreated and the click handlers read getArguments() when they
 * run.
 */
public final class InAppWebViewFragment extends Fragment {

    /**
     * Set to the host activity in onViewCreated and used for intents, preferences, toasts and
     * network checks, so it is null until the view has been created.
     */
    Context context;
    FrameLayout mainContainer;
    /**
     * Secondary WebView that handlers hide, detach from mainContainer and set to null; every such
     * path checks for null first.
     */
    WebView popupWebView;
    /**
     * Becomes true once a URL containing cnfrmpg=1 is followed. While it is false, the close
     * button on a transaction screen asks for confirmation instead of closing.
     */
    boolean confirmed = false;
    /**
     * Default title. Besides labelling the header, this exact value makes the cache lookup in
     * onViewCreated skip matching.
     */
    String title = "Examplia";
    /**
     * Assigned only in the non-caching branch of onViewCreated.
     */
    WebViewClient webViewClient;

    WebView webView;
    private TextView headerName;
    private TextView progressText;
    /**
     * Retry panel shown when there is no network at load time; its inner LinearLayout receives the
     * retry click handler.
     */
    private RelativeLayout connectionErrorLayout;

    public InAppWebViewFragment() {
        // Required empty public constructor
    }

    /**
     * Parses an intent: style URI with Intent.URI_INTENT_SCHEME and then narrows the result.
     * Adding CATEGORY_BROWSABLE limits matches to activities that accept browser links, and
     * clearing the component and selector stops the URI from naming a fixed target. Masking out
     * the four grant flags keeps the page from passing URI read, write, persistable or prefix
     * permissions. Throws URISyntaxException on a malformed URI, and both callers catch it.
     */
    public static Intent parseBrowsableIntent(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return intent;
    }


    /**
     * Stores every parameter as a string except frmindexing, which is stored as a boolean under
     * the key restart and only switches the progress text to Loading .... The header is expected
     * URL-encoded. hideheader and transaction are flags compared against 1.
     */
    public static InAppWebViewFragment newInstance(String url,
                                                   String headername, String confirmationHeader,
                                                   String hideHeader, String transaction, String webviewhistory, boolean frmindexing) {
        InAppWebViewFragment fragment = new InAppWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("header", headername);
        args.putString("confirmationheader", confirmationHeader);
        args.putString("hideheader", hideHeader);
        args.putString("transaction", transaction);
        args.putString("webviewhistory", webviewhistory);
        args.putBoolean("restart", frmindexing);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The dialog cannot be cancelled by touching outside it. Ok leaves the screen; Cancel only
     * dismisses the dialog. Ok reads a boolean named frmindexing (default false): true goes
     * through the activity's back handling, false finishes the activity directly. The null check
     * covers the fragment being detached while the dialog is open.
     */
    void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setCancelable(false);
        builder.setMessage("Do you really want to cancel the transaction ?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (getActivity() != null) {
                    if (getArguments().getBoolean("frmindexing", false)) {
                        getActivity().onBackPressed();
                    } else {
                        getActivity().finish();
                    }
                }
            }
        });
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        builder.setNegativeButton("Cancel", cancelListener);

        builder.show();
    }

    /**
     * WebView calls must run on the UI thread, so the load is posted there. Nothing is posted once
     * the activity is finishing. The URL is loaded as given, without the parameters that
     * appendJdliteParams adds on the link path.
     */
    public void loadUrlOnUiThread(final String url) {
        if (!getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });

        }
    }

    /**
     * Reads the top task's base activity and activity count. When the base is
     * ExternalWebviewActivity and only one activity is running, closing would empty the task. In
     * that case JdLiteMainActivity is started with CLEAR_TOP and the IsNotFirstTime and
     * permissionasked extras before finishing. Any failure while querying tasks resets the values
     * to null and 1, which skips the relaunch and only finishes.
     */
    void closeAndReturn() {
        String baseActivityName = null;
        int numRunning = 1;

        try {
            ActivityManager activityManager = (ActivityManager) JdliteApplication.getInstance()
                    .getSystemService(JdliteApplication.getInstance().ACTIVITY_SERVICE);
            // getRunningTasks(1) returns at most the top task. An empty list throws here and ends
            // in the catch.
            baseActivityName = activityManager.getRunningTasks(1).get(0).baseActivity.getClassName();
            numRunning = activityManager.getRunningTasks(1).get(0).numRunning;
        } catch (Exception ex) {
            baseActivityName = null;
            ex.printStackTrace();
            numRunning = 1;
        }

        // For example, that base with numRunning 1 relaunches the main activity. The same base
        // with numRunning 2 means another screen remains in the task, so only finish is called.
        if (baseActivityName != null && !baseActivityName.trim().isEmpty() && baseActivityName.contains("ExternalWebviewActivity") && numRunning == 1) {
            Intent intent = new Intent(context, JdLiteMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("IsNotFirstTime", true);
            intent.putExtra("permissionasked", true);
            context.startActivity(intent);
        }
        getActivity().finish();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container; all wiring happens in onViewCreated.
        View rootView = inflater.inflate(R.layout.inapp_innerwebview, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears history and destroys the WebView to release it. Any exception is ignored, for
        // example webView still being null because no view was created.
        try {
            webView.clearHistory();
            webView.destroy();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The click handlers and WebViewClient callbacks below rely on context being filled here.
        context = getActivity();
        mainContainer = (FrameLayout) view.findViewById(R.id.main_container);

        headerName = (TextView) view.findViewById(R.id.inapp_headerName);
        progressText = (TextView) view.findViewById(R.id.progressTextInnerWebview);
        RelativeLayout headerLay = (RelativeLayout) view.findViewById(R.id.inapp_headerLay);
        connectionErrorLayout = (RelativeLayout) view.findViewById(R.id.connection_error_lay);
        LinearLayout connectionErrorLinear = (LinearLayout) view.findViewById(R.id.connection_error_lay_lin);

        mainContainer = (FrameLayout) view.findViewById(R.id.main_container);

        // The frmindexing value passed to newInstance only changes the progress label.
        if (getArguments().getBoolean("restart", false)) {
            progressText.setText("Loading ...");
        }

        // A non-blank header replaces the default title after trimming and UTF-8 URL decoding, for
        // example My%20Orders becomes My Orders. If decoding throws, the trimmed raw value is
        // kept.
        if (getArguments().getString("header", "").trim().length() > 0) {
            title = getArguments().getString("header", "").trim();
            try {
                title = URLDecoder.decode(title, "UTF-8");
            } catch (Exception ex) {
            }
        }

        // Only the value 1, ignoring case, hides the header; any other value shows it with the
        // title.
        if (getArguments().getString("hideheader", "").trim().length() > 0 && getArguments().getString("hideheader", "").equalsIgnoreCase("1")) {
            headerLay.setVisibility(View.GONE);
        } else {
            headerName.setText(title);
            headerLay.setVisibility(View.VISIBLE);
        }

        ImageButton headerCross = (ImageButton) view.findViewById(R.id.inapp_headerCross);
        // On a transaction screen (transaction = 1) the cross asks for confirmation until
        // confirmed is set, then closes directly. On any other screen it always closes.
        headerCross.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getArguments().getString("transaction", "").equalsIgnoreCase("1")) {
                    if (!confirmed) {
                        showCancelDialog();
                    } else {
                        if (getActivity() == null) {
                            return;
                        }
                        closeAndReturn();
                    }
                } else {
                    closeAndReturn();
                }
            }
        });

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pB1);
        // Reset so each newly created view starts unconfirmed.
        confirmed = false;

        webView = (WebView) view.findViewById(R.id.inapp_webView);
        // This trimmed copy feeds the cache key and the caching load. The non-caching branch loads
        // the untrimmed argument instead.
        final String argumentUrl = getArguments().getString("url", "").trim();

        String cacheName = "";
        boolean isFound = false;

        // Picks the cache name whose value equals the title ignoring case; the first match in the
        // map's iteration order wins. A blank title or the default Examplia never matches, which
        // leaves isFound false and cacheName empty.
        try {
            for (Map.Entry<String, String> entry : JdliteHelper.cacheNamesByKey.entrySet()) {
                String cacheNameValue = entry.getValue();
                if (title != null && title.trim().length() > 0 && !title.equalsIgnoreCase("Examplia")) {
                    if (title.toLowerCase(Locale.getDefault()).equals(cacheNameValue.toLowerCase(Locale.getDefault()))) {
                        isFound = true;
                        cacheName = cacheNameValue;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The caching path needs a title match, the global caching preference switched on, and a
        // stored value under cacheNameKey plus the cache name. That value must exist, be non-null
        // and not start with 0, so values such as 0, 0.0 or 05 all select the plain path.
        if (isFound && PrefsHelper.getBooleanPref(context, JdliteHelper.cachingEnabledKey, false)
                && PrefsHelper.hasPref(context, JdliteHelper.cacheNameKey + cacheName)
                && PrefsHelper.getStringOrDefault(context, JdliteHelper.cacheNameKey + cacheName) != null
                && !PrefsHelper.getStringOrDefault(context, JdliteHelper.cacheNameKey + cacheName).equalsIgnoreCase("0")
                && !PrefsHelper.getStringOrDefault(context, JdliteHelper.cacheNameKey + cacheName).equalsIgnoreCase("0.0")
                && !PrefsHelper.getStringOrDefault(context, JdliteHelper.cacheNameKey + cacheName).startsWith("0")) {

            // On the caching path, file access is allowed but file URLs get neither file-URL nor
            // universal cross-origin access. Pinch zoom works without on-screen zoom buttons.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setBuiltInZoomControls(true);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setDomStorageEnabled(true);
            // An initial scale of 1, combined with overview mode and a wide viewport, starts the
            // page fully zoomed out to fit the screen width.
            webView.setInitialScale(1);
            webView.getSettings().setGeolocationEnabled(true);
            webView.setWebChromeClient(new InAppChromeClient(getActivity(), getActivity(), progressBar, false));
            webView.getSettings().setGeolocationEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

            } else {
                webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

            }

            final String tagKey = argumentUrl.replaceAll("[^a-zA-Z0-9]+", "") + "$" + cacheName;
            final String finalCacheName = cacheName;
            // Removes every space, so a b.html becomes ab.html. This is the URL that is loaded,
            // retried and given to CachingWebViewClient.
            String weburl = argumentUrl.replace(" ", "");
            // The bridge is exposed to page scripts as JdLiteInterface and receives tagKey, the
            // raw url argument and the title. bindCallback is called after registration.
            final WebAppBridge webAppBridge = new WebAppBridge(getActivity(), getActivity(), tagKey, "", getArguments().getString("url"), title);
            webView.addJavascriptInterface(webAppBridge, "JdLiteInterface");
            webAppBridge.bindCallback();

            // The caching client gets the container, header view, confirmation header and WebView.
            // The inline client further down is not used on this path.
            CachingWebViewClient cachingWebViewClient = new CachingWebViewClient(getActivity(), weburl, tagKey, finalCacheName, mainContainer, headerName, getArguments().getString("confirmationheader", ""), webView);
            webView.setWebViewClient(cachingWebViewClient);

            NetworkUtil.getInstance();
            if (NetworkUtil.isNetworkAvailable(context)) {
                webView.loadUrl(weburl);
            } else {
                // Offline, the file named by tagKey in the app's files directory decides what
                // happens. A missing or stale file shows the retry panel; a fresh file still calls
                // loadUrl and leaves the request to CachingWebViewClient.
                File file = new File(getActivity().getFilesDir().getPath() + File.separator + tagKey);
                if (file.exists()) {
                    // Age in milliseconds since the last modification. The limit is 5 × 24 ×
                    // 3,600,000 = 432,000,000 ms, so a file written four days ago loads and one
                    // written six days ago is deleted.
                    long diff = System.currentTimeMillis() - file.lastModified();
                    // A cached page older than five days is discarded
                    if (diff > 5L * 24 * 3600000) {
                        file.delete();
                        JdliteHelper.showToast(context, "No internet connection");
                        connectionErrorLayout.setVisibility(View.VISIBLE);
                        // Each tap rechecks connectivity. Only when online is the panel hidden and
                        // the URL loaded; otherwise the toast is shown again.
                        connectionErrorLinear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NetworkUtil.getInstance();
                                if (NetworkUtil.isNetworkAvailable(context)) {
                                    connectionErrorLayout.setVisibility(View.GONE);
                                    webView.loadUrl(weburl);
                                } else {
                                    JdliteHelper.showToast(context, "No internet connection");
                                }
                            }
                        });
                    } else {
                        webView.loadUrl(weburl);
                    }
                } else {
                    // With no saved copy at all, the same retry panel appears as for a stale file.
                    JdliteHelper.showToast(context, "No internet connection");
                    connectionErrorLayout.setVisibility(View.VISIBLE);
                    connectionErrorLinear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NetworkUtil.getInstance();
                            if (NetworkUtil.isNetworkAvailable(context)) {
                                connectionErrorLayout.setVisibility(View.GONE);
                                webView.loadUrl(weburl);
                            } else {
                                JdliteHelper.showToast(context, "No internet connection");
                            }
                        }
                    });
                }
            }
        } else {

            // The plain setup differs from the caching one: no file access and no zoom, and the
            // WebView requests focus.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setInitialScale(1);
            webView.getSettings().setGeolocationEnabled(true);
            webView.setWebChromeClient(new InAppChromeClient(getActivity(), getActivity(), progressBar, false));
            webView.requestFocus(View.FOCUS_DOWN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

            } else {
                webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

            }

            // Registered under the same interface name as on the caching path, with an empty tag
            // key because nothing is cached here.
            final WebAppBridge webAppBridge = new WebAppBridge(getActivity(), getActivity(), "", "", getArguments().getString("url"), title);
            webView.addJavascriptInterface(webAppBridge, "JdLiteInterface");
            webAppBridge.bindCallback();

            webViewClient = new WebViewClient() {

                // Makes the WebView visible on every finished page. It then detects the end pages
                // of Facebook and Twitter dialog flows by host and path; reaching one removes any
                // popup WebView and closes the screen through closeAndReturn. URLs with no host,
                // such as about:blank, do nothing further.
                @Override
                public void onPageFinished(WebView view, String url) {
                    String host = Uri.parse(url).getHost();
                    webView.setVisibility(View.VISIBLE);
                    if (host != null && host.trim().length() > 0) {
                        if (host.equals("m.facebook.com") && (url.contains("m.facebook.com/dialog/oauth") || url.contains("m.facebook.com/v1.0/dialog/oauth"))) {
                            if (popupWebView != null) {
                                popupWebView.setVisibility(View.GONE);
                                mainContainer.removeView(popupWebView);
                                popupWebView = null;
                            }

                            if (getActivity() != null) {
                                closeAndReturn();
                            }
                        } else if ((host.equals("m.facebook.com") || host.equals("www.facebook.com")) && url.contains("www.facebook.com/dialog/return/close")) {
                            if (popupWebView != null) {
                                popupWebView.setVisibility(View.GONE);
                                mainContainer.removeView(popupWebView);
                                popupWebView = null;
                            }
                            if (getActivity() != null) {
                                closeAndReturn();
                            }
                        } else if (host.contains("twitter.com") && url.contains("twitter.com/intent/tweet/complete")) {
                            if (popupWebView != null) {
                                popupWebView.setVisibility(View.GONE);
                                mainContainer.removeView(popupWebView);
                                popupWebView = null;
                            }
                            if (getActivity() != null) {
                                closeAndReturn();
                            }
                        }
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                // This older error callback has an empty body, so load errors get no handling on
                // this path. The newer overload below forwards here.
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                }

                @TargetApi(android.os.Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    // Redirect to deprecated method, so you can use it in all SDK versions
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }

                // Forwards to the string overload so both callback versions share one routing
                // sequence.
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);

                    if (url.startsWith("tel:")) {
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                        dialIntent.setData(Uri.parse(url));
                        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(dialIntent);
                        return true;
                    } else if (url.startsWith("mailto:")) {

                        context.startActivity(JdliteHelper.createViewIntent(url));
                        return true;

                    } else if (uri.getScheme().equalsIgnoreCase("whatsapp")) {
                        // If the narrowed intent resolves, it is launched. If not, the Play Store
                        // app page for WhatsApp opens, or the web store page when no market
                        // handler exists. A malformed URI is ignored and reaches the final return
                        // true.
                        try {
                            Intent whatsappIntent = parseBrowsableIntent(url);
                            ComponentName info = whatsappIntent.resolveActivity(getActivity().getPackageManager());
                            if (info != null) {
                                context.startActivity(whatsappIntent);
                                return true;
                            } else {
                                try {
                                    context.startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.whatsapp")));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    context.startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
                                }
                                return true;
                            }
                        } catch (URISyntaxException e) {
                        }

                    } else if (url.contains("https://play.google.com/store/apps/details?")) {
                        // An https Play Store details link is handed to any app that views it. If
                        // starting fails, the page loads in this WebView and false is returned.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        } catch (Exception e) {
                            view.loadUrl(url);
                            return false;
                        }
                    } else if (Uri.parse(url).getScheme().equals("market")) {
                        try {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse(url));
                            context.startActivity(marketIntent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            Uri marketUri = Uri.parse(url);
                            view.loadUrl("http://play.google.com/store/apps/" + marketUri.getHost() + "?" + marketUri.getQuery());
                            return false;
                        }
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        // Any http(s) navigation first dismisses the popup WebView, if one is
                        // present.
                        if (popupWebView != null) {
                            popupWebView.setVisibility(View.GONE);
                            mainContainer.removeView(popupWebView);
                            popupWebView = null;
                        }
                        try {
                            // jdext.php in the URL signals leaving the screen, and nothing is
                            // loaded.
                            if (url.contains("jdext.php")) {
                                if (getActivity() != null) {
                                    closeAndReturn();
                                }
                                return true;
                            } else if (url.contains("cnfrmpg=1")) {
                                // Marks the transaction confirmed so the close button stops
                                // asking. If a confirmation header was given, the header is
                                // replaced with it, parsed as HTML.
                                confirmed = true;
                                if (getArguments().getString("confirmationheader", "").trim().length() > 0) {
                                    headerName.setText(Html.fromHtml(getArguments().getString("confirmationheader")));
                                }
                                // The URL is extended by appendJdliteParams and then loaded
                                // manually. Because the method returns true, the WebView never
                                // loads the original URL. Offline, only a toast appears and the
                                // current page stays.
                                url = JdliteHelper.appendJdliteParams(url, context);
                                NetworkUtil.getInstance();
                                if (NetworkUtil.isNetworkAvailable(context)) {
                                    view.loadUrl(url);
                                } else {
                                    JdliteHelper.showToast(context, "No internet connection");
                                }

                                return true;
                            }

                            // Other web links take the same path: parameters added, manual load
                            // when online, toast otherwise. Exceptions from appendJdliteParams or
                            // from the load are only printed.
                            url = JdliteHelper.appendJdliteParams(url, context);
                            NetworkUtil.getInstance();
                            if (NetworkUtil.isNetworkAvailable(context)) {
                                view.loadUrl(url);
                            } else {
                                JdliteHelper.showToast(context, "No internet connection");
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    } else if (url.startsWith("intent://")) {

                        try {
                            // MATCH_DEFAULT_ONLY counts only activities that declare the DEFAULT
                            // category. If one matches, the intent is launched; otherwise the
                            // browser_fallback_url string extra carried in the intent URI decides
                            // what happens.
                            Intent intent = parseBrowsableIntent(url);
                            if (intent != null) {

                                PackageManager packageManager = context
                                        .getPackageManager();
                                ResolveInfo info = packageManager.resolveActivity(
                                        intent,
                                        PackageManager.MATCH_DEFAULT_ONLY);
                                if (info != null) {
                                    context.startActivity(intent);

                                } else {
                                    String fallbackUrl = intent
                                            .getStringExtra("browser_fallback_url");
                                    // A missing, null or blank fallback consumes the link with no
                                    // visible action.
                                    if (!intent.hasExtra("browser_fallback_url") || intent.getStringExtra("browser_fallback_url") == null
                                            || intent.getStringExtra("browser_fallback_url").trim().length() <= 0) {
                                        return true;
                                    }
                                    fallbackUrl = intent
                                            .getStringExtra("browser_fallback_url");
                                    // A fallback containing openexternal=1 opens in another app
                                    // through ACTION_VIEW; any other fallback loads in this
                                    // WebView.
                                    if (fallbackUrl.contains("openexternal=1")) {
                                        Intent webIntent = new Intent(
                                                Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                                        context.startActivity(webIntent);
                                    } else {
                                        view.loadUrl(fallbackUrl);
                                    }
                                }
                            }
                        } catch (URISyntaxException e) {

                        }


                    }
                    // Every branch that has not returned earlier ends here, including handled web
                    // links, failed whatsapp or intent parsing and unlisted schemes, so all of
                    // them are consumed.
                    return true;
                }
            };

            webView.setWebViewClient(webViewClient);
            NetworkUtil.getInstance();
            // The first load uses the untrimmed url argument without appendJdliteParams; only
            // later link clicks get the parameters. Offline, the retry panel reloads the same
            // argument once connectivity returns.
            if (NetworkUtil.isNetworkAvailable(context)) {
                webView.loadUrl(getArguments().getString("url"));
            } else {
                JdliteHelper.showToast(context, "No internet connection");
                connectionErrorLayout.setVisibility(View.VISIBLE);
                connectionErrorLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NetworkUtil.getInstance();
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            connectionErrorLayout.setVisibility(View.GONE);
                            webView.loadUrl(getArguments().getString("url"));
                        } else {
                            JdliteHelper.showToast(context, "No internet connection");
                        }
                    }
                });
            }
        }
    }

}
