/*
 * Hosts one WebView that runs the app's web front end and acts as the native side of its
 * JavaScript bridge. Page scripts call in through WebAppBridge and InAppChromeClient, and the
 * activity answers by loading "javascript:" URLs that call window.jdlite functions or callback
 * names the bridge stored. Start-up picks a country, either from the saved "maincountry"
 * preference or from a network lookup answered in onJsonResult; showWebPage and initWebView then
 * set up and load that country's page. Shared fields such as countryDetected, pageLoadCount,
 * permissionPending and clearHistoryPending connect the page callbacks, broadcast receivers and
 * permission results.
 */
package com.velrevan.jdlite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import androidx.core.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.velrevan.jdlite.androidsupport.AndroidMPermissionSupport;
import com.velrevan.jdlite.contactreading.ContactListModel;
import com.velrevan.jdlite.contactreading.ContactManager;
import com.velrevan.jdlite.contactreading.ContactUploader;
import com.velrevan.jdlite.jdliteMap.MapUnzipper;
import com.velrevan.jdlite.jdliteMap.RouteFetcher;
import com.velrevan.jdlite.listener.ActionListener;
import com.velrevan.jdlite.listener.FailureListener;
import com.velrevan.jdlite.listener.JsonResultListener;
import com.velrevan.jdlite.listener.LifecycleListener;
import com.velrevan.jdlite.listener.LoadListener;
import com.velrevan.jdlite.listener.PayloadListener;
import com.velrevan.jdlite.listener.ResultListener;
import com.velrevan.jdlite.listener.WebEventListener;
import com.velrevan.jdlite.location.LocationFetcher;
import com.velrevan.jdlite.location.LocationHelper;
import com.velrevan.jdlite.materialbarcode.BarcodeBuilder;
import com.velrevan.jdlite.materialbarcode.BarcodeScanner;
import com.velrevan.jdlite.networkcall.NetworkCaller;
import com.velrevan.jdlite.otpRead.IncomingSmsOtpRead;
import com.velrevan.jdlite.otpRead.SmsRetriverBroadcastLiteJd;
import com.velrevan.jdlite.payui.ProgressDialogFactory;
import com.velrevan.jdlite.c.VoiceSearchDialog;

import app.shared.core.listeners.OtpListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interface methods further down are callbacks from helpers that receive this activity as
 * their listener, such as WebAppBridge, InAppChromeClient, ContactUploader, NetworkCaller, the SMS
 * receivers, the location fetcher and the map fetchers. Most of them finish by pushing a script
 * into webView, so they assume initWebView has already run.
 */
public class JdLiteMainActivity extends Activity implements JsonResultListener, ActionListener, WebEventListener,
        ResultListener, PayloadListener, LifecycleListener, LoadListener, FailureListener,
        WebAppBridge.WebBridgeCallback, InAppChromeClient.ChromeHost, OtpListener {

    /**
     * Static, and reset to "" in onCreate. loadScannedUrl puts it in front of a scanned barcode
     * value, so with the empty prefix the raw scanned text is loaded as the URL.
     */
    public static String urlPrefix = "";
    WebView webView;
    String searchCallbackName;
    /**
     * False on a first launch, when the IsNotFirstTime extra is absent. Otherwise it is true
     * unless the launching intent carries permissionasked. onJsonResult and onScriptEvent request
     * the location and contacts permissions only while it is false.
     */
    boolean permissionCheckNeeded;
    /**
     * Holds the most recent contact search. autoFriendListSearch cancels it if it is still running
     * before it starts another, so results are expected only from the newest query.
     */
    private SearchTask searchTask = null;
    private ImageView splashImage;
    private RelativeLayout connectionErrorLayout;
    private RelativeLayout splashLayout;
    private LinearLayout connectionErrorLinear;
    /**
     * Pending WebView upload callbacks, stored by the chrome client through setUploadResult and
     * showFileChooser. onActivityResult gives the picked or captured file to the callback that
     * matches the request code, then sets that callback to null.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Path of a file the chrome client prepared for a camera capture. It becomes the chosen file
     * when the chooser result comes back without a result intent.
     */
    private String fileChooserPath;
    private ProgressBar pageProgressBar;
    private ProgressBar loadingBar;
    private TextView progressText;
    private Context context;
    private String deviceId;
    private Boolean sessionFlag = false;
    private Uri fileUri = null;
    /**
     * Counts onPageFinished calls since the last reset. Every home or country reload sets it back
     * to 0, so the history-clearing and error-screen rules start over for the new page.
     */
    private int pageLoadCount = 0;
    private IncomingSmsOtpRead smsReceiver = null;
    private SmsRetriverBroadcastLiteJd retrieverReceiver = null;
    private Dialog fetchingDialog;
    private String pageUrl;
    private FrameLayout mainContainer;
    private WebAppBridge jsBridge;
    private WebView fullscreenWebView;
    /**
     * Set by the registration callbacks and cleared by openPendingUrl. Because openPendingUrl acts
     * only while it is true, a saved "urlopen" page opens at most once per registration event.
     */
    private boolean pendingUrlOpen = false;
    /**
     * Holds the DOM id of the OTP input that onRegistrationOtp received. onLoad writes the
     * incoming code into that element and does nothing while the id is empty.
     */
    private String searchFieldId = "";
    public String refId = "";
    public String refMedium = "";
    /**
     * Sent as the third argument of getInstallParameters, as the text true or false. It starts
     * true and becomes false once a URL to open is known, either from the broadcast extra or from
     * the "urlopen" preference. No code in this class sets it back to true.
     */
    private boolean installParamsFlag = true;
    /**
     * onPageLoaded sets it to true when the page reports it is ready. Every home or country reload
     * sets it to false. The install receiver pushes parameters only while it is true, and the
     * error-screen checks show the full error screen while it is false.
     */
    private boolean countryDetected = false;
    /**
     * True while the location and contacts permission prompt is outstanding. While it is set, page
     * finishes leave the splash visible. The 4004 and 8008 permission results clear it.
     */
    private boolean permissionPending = false;
    /**
     * Asks for a single clearHistory on a later qualifying page finish, so Back cannot return past
     * the freshly loaded home page. It starts true and is set again on every home or country
     * reload.
     */
    private boolean clearHistoryPending = true;
    /**
     * The last country-switch payload from changeCrossCountry. onPageLoaded pushes it back into
     * each page that becomes ready, and the delayed tagging in changeCrossCountry reads its
     * countryisdcode.
     */
    private JSONObject lastCountryJson = null;
    /**
     * Stops onPageFinished from repeating the country refresh and contact sync once either that
     * method or onPageLoaded's delayed task has run them.
     */
    private boolean countryLoaded = false;
    /**
     * Receives "installreceoverintent" broadcasts that carry referral extras. Non-blank refmedium
     * and refid values overwrite the fields. When countryDetected is true they are also pushed to
     * window.jdlite.getInstallParameters, and a non-blank urltoopen then tries openPendingUrl.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String urlToOpen = intent.getStringExtra("urltoopen");
                // refmedium is read before refid so the refid branch below can send both values in
                // the same page call.
                if (intent.hasExtra("refmedium") && intent.getStringExtra("refmedium") != null && intent.getStringExtra("refmedium").trim().length() > 0) {
                    refMedium = intent.getStringExtra("refmedium");
                }
                if (intent.hasExtra("refid") && intent.getStringExtra("refid") != null && intent.getStringExtra("refid").trim().length() > 0) {
                    refId = intent.getStringExtra("refid");
                    // The page call is made only after onPageLoaded has set countryDetected.
                    // Before that, the referral values are kept only in the fields.
                    if (countryDetected) {
                        if (urlToOpen != null && urlToOpen.trim().length() > 0)
                            installParamsFlag = false;
                        try {
                            if (refMedium != null && refMedium.trim().length() > 0) {
                                // Backslashes are doubled before quotes are escaped, so the
                                // backslashes added for quotes are not doubled again. For example,
                                // a'b\c becomes a\'b\\c inside the single-quoted JS string.
                                final String script = "javascript:window.jdlite.getInstallParameters('" + refId.replace("\\", "\\\\").replace("'", "\\'") + "','" + refMedium.replace("\\", "\\\\").replace("'", "\\'") + "','" + installParamsFlag + "')";
                                // loadUrl has to run on the UI thread, and the push is skipped
                                // once the activity is finishing. The other script pushes wrapped
                                // in runOnUiThread follow the same pattern.
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(script);
                                        }
                                    });
                                }
                            } else {
                                final String script = "javascript:window.jdlite.getInstallParameters('" + refId.replace("\\", "\\\\").replace("'", "\\'") + "','','" + installParamsFlag + "')";
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(script);
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {}
                    }
                }
                else if(countryDetected) {
                    if (urlToOpen != null && urlToOpen.trim().length() > 0)
                        installParamsFlag = false;
                    try {
                        final String script = "javascript:window.jdlite.getInstallParameters('','','" + installParamsFlag + "')";
                        if(!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(script);
                                }
                            });
                        }
                    } catch (Exception e) {}
                }
                // openPendingUrl does nothing unless a registration callback has set
                // pendingUrlOpen and a "urlopen" preference exists. The urltoopen extra itself is
                // never stored here; it only changes installParamsFlag.
                if(urlToOpen != null && urlToOpen.trim().length() > 0) {
                   openPendingUrl();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Forwards the footerredirectionjson extra of "footerredirectionintent" broadcasts to the page
     * through sendFooterRedirect. If the extra is missing, the null value fails inside
     * sendFooterRedirect and is swallowed there.
     */
    private BroadcastReceiver footerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("footerredirectionjson");
            sendFooterRedirect(value);
        }
    };

    /**
     * Forwards the payload of "pushDataFromVerticalToTredirectionintent" broadcasts to
     * window.jdlite.pushLocationDataToT through pushLocationData, which escapes it and catches its
     * own failures.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("pushDataFromVerticalToTredirectionjson");
            pushLocationData(value);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Hardware acceleration is requested for the whole window. initWebView separately gives
        // the WebView a hardware layer from KitKat on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The state fields that decide splash, history and install-parameter behaviour are reset
        // before anything can load. urlPrefix is static, so it could otherwise still hold an
        // earlier instance's value.
        refId = "";
        refMedium = "";
        context = this;
        mainContainer = (FrameLayout) findViewById(R.id.main_container);
        webView = (WebView) findViewById(R.id.webview);
        splashImage = (ImageView) findViewById(R.id.splash);
        pageProgressBar = (ProgressBar) findViewById(R.id.pB1);
        loadingBar = (ProgressBar) findViewById(R.id.progressbar);
        progressText = (TextView) findViewById(R.id.progressText);
        splashLayout = (RelativeLayout) findViewById(R.id.splashlay);
        connectionErrorLayout = (RelativeLayout) findViewById(R.id.connection_error_lay);
        connectionErrorLinear = (LinearLayout) findViewById(R.id.connection_error_lay_lin);
        urlPrefix = "";
        pageLoadCount = 0;
        permissionPending = false;
        pendingUrlOpen = false;

        // Runs only when no currentappversion value has ever been saved. If the old unsuffixed
        // tagging and friend-data flags were both set, they are copied to the "in"-suffixed keys.
        // syncContactTagging and loadFriendsRating read these flags with the country appended.
        if (!PrefsHelper.hasPref(context, "currentappversion")) {
            try {
                if (PrefsHelper.getBooleanPref(context, "taggingsyndoneonce", false)
                        && PrefsHelper.getBooleanPref(context, "jdlitefrienddatasuccesful", false)) {
                    PrefsHelper.putBooleanPref(context, "taggingsyndoneoncein", true);
                    PrefsHelper.putBooleanPref(context, "jdlitefrienddatasuccesfulin", true);
                }
            } catch (Exception ex){}
        }
        // Written on every start. Because of this, the migration above can run at most once for a
        // given set of preferences.
        PrefsHelper.putStringPref(context,"currentappversion","jdliteversion=3.3");
        PrefsHelper.putStringPref(context,"oldappversion","jdliteversion=3.2");
        // Color.parseColor throws IllegalArgumentException on a malformed value. The catch below
        // absorbs it and the window keeps its default status bar.
        String color = getResources().getString(R.color.defaultstatusbarcolor);
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                // Allows every operation, network and disk included, on the main thread for the
                // rest of the process, so the lenient default policy no longer reports them.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            int colorvalue = Color.parseColor(color);
            // From Marshmallow the configured color is used. On Lollipop and Lollipop MR1 the bar
            // is set to black.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().setStatusBarColor(colorvalue);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    getWindow().setStatusBarColor(getResources().getColor(R.color.black));
                else
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A launcher tap on a task that already exists starts a second copy of this activity that
        // is not the task root. That copy finishes at once so the running instance stays in front,
        // and no state below is touched.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // IsNotFirstTime marks a relaunch from inside the app. A first launch shows the splash and
        // keeps the WebView hidden until a page finishes. A relaunch shows the WebView at once.
        if (!getIntent().getBooleanExtra("IsNotFirstTime", false)) {
            permissionCheckNeeded = false;
            splashImage.setVisibility(View.VISIBLE);
            splashLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            permissionCheckNeeded = !getIntent().getBooleanExtra("permissionasked", false);
            splashImage.setVisibility(View.GONE);
            splashLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
        // A saved, non-blank maincountry skips the network lookup and loads that country's page
        // directly. Otherwise the reply arrives in onJsonResult under the tag
        // countrydetectionrequesttag, and that method calls showWebPage.
        if (PrefsHelper.hasPref(context, "maincountry") && PrefsHelper.getStringOrDefault(context, "maincountry") != null
                && PrefsHelper.getStringOrDefault(context, "maincountry").trim().length() > 0) {
            String country = PrefsHelper.getStringOrDefault(context, "maincountry").toLowerCase(Locale.getDefault());
            showWebPage(JdliteHelper.buildCountryUrl(context, country), country, JdliteHelper.defaultCountryCode);
        } else {
                NetworkCaller.getInstance().request(context, "https://country.service.example/10aug2016/getCountry.php?wap=2", this, "countrydetectionrequesttag", "in", "0091");
        }
        // This only records that the prompt is still owed. The request itself is made later, in
        // onJsonResult or onScriptEvent, and only while permissionCheckNeeded is false.
        if (!(AndroidMPermissionSupport.hasLocationPermission(this) && AndroidMPermissionSupport.checkContactsPermission(this))) {
            permissionPending = true;
        }
        try {
            // On a first launch where the saved country equals the last running country, the
            // splash is hidden after 3000 ms whatever the page's progress. Any exception from
            // these reads is ignored, and then no timer is set.
            if (!(getIntent().getBooleanExtra("IsNotFirstTime", false)) &&
                    PrefsHelper.getStringOrDefault(context, "maincountry").equals
            (PrefsHelper.getStringOrDefault(context, "lastrunningcountry"))) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        splashImage.setVisibility(View.GONE);
                        splashLayout.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        }
        catch(Exception e) {}
    }

    // Tags the user's contacts for the given country once the user is verified.
    private void syncContactTagging(String country, String isdCode) {
        // All three saved user values must be present: the verified flag, a non-blank name and a
        // non-blank number. Otherwise nothing is tagged for this country.
        if (PrefsHelper.hasPref(context, "jdliteuserverified") && PrefsHelper.getBooleanPref(context, "jdliteuserverified", false)
                && PrefsHelper.hasPref(context, "jdliteusername") && PrefsHelper.getStringOrDefault(context, "jdliteusername").trim().length() > 0
                && PrefsHelper.hasPref(context, "jdliteusernumber") && PrefsHelper.getStringOrDefault(context, "jdliteusernumber").trim().length() > 0) {
            // The copy and retag steps run only when the country's done flag is set and its stored
            // taggingstate is exactly 6. The contact copy additionally needs the country's
            // friend-data flag.
            if (PrefsHelper.getBooleanPref(context, "taggingsyndoneonce" + country, false) && PrefsHelper.getIntPref(context, "taggingstate" + country) == 6) {
                if (PrefsHelper.getBooleanPref(context, "jdlitefrienddatasuccesful" + country, false)) {
                    ContactManager contactManager = ContactManager.getInstance();
                    contactManager.new ContactCopyTask().execute(new String[]{country});
                }
                ContactManager.getInstance().retagContact(country, isdCode);
            }
            // Separately from the branch above, a new tagging pass starts whenever contacts access
            // is already granted. It can therefore run right after a retag.
            if (AndroidMPermissionSupport.hasContactsGranted(this)) {
                ContactUploader.getInstance(this).startTagging(country, isdCode);
            }
        }
    }

    private void loadScannedUrl(String value) {
        // Any scanned text is loaded as it is. With urlPrefix empty, a value that is not a URL is
        // still handed to loadUrl unchanged.
        String url = urlPrefix + value;
        webView.loadUrl(url);
    }

    private void refreshCountry() {
        // Uses the same lookup as onCreate but with the update-only tag. onJsonResult then only
        // stores maincountry and does not reload the page.
        NetworkCaller.getInstance().request(context, "https://country.service.example/10aug2016/getCountry.php?wap=2", this, "countrydetectionrequesttagforupdateonly", "in", "0091");
    }

    private void showWebPage(String url, String country, String isdCode) {
        // pageUrl is kept because every retry handler, payment reload and jdext.php navigation
        // loads it again as the home page.
        pageUrl = url;
        // When offline, the splash is replaced by the connection error layout. The WebView is
        // configured only after a retry tap finds a connection.
        if (NetworkUtil.getInstance().isConnected(context)) {
            initWebView(country, isdCode);
        } else {
            JdliteHelper.showToast(context, "No internet connection");
            splashImage.setVisibility(View.GONE);
            splashLayout.setVisibility(View.GONE);
            connectionErrorLayout.setVisibility(View.VISIBLE);
            // The retry tap checks connectivity again and returns to the splash before building
            // and loading the WebView. While still offline it shows only a toast.
            connectionErrorLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.getInstance().isConnected(context)) {
                        connectionErrorLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        splashImage.setVisibility(View.VISIBLE);
                        splashLayout.setVisibility(View.VISIBLE);
                        initWebView(country, isdCode);
                    } else {
                        JdliteHelper.showToast(context, "No internet connection");
                    }
                }
            });
        }
        try {
            // The three page receivers are registered here and not in onCreate, so they exist only
            // once a country page has been requested. onDestroy unregisters them inside its own
            // catch.
            context.registerReceiver(installReceiver, new IntentFilter("installreceoverintent"));
            context.registerReceiver(footerReceiver, new IntentFilter("footerredirectionintent"));
            context.registerReceiver(pushReceiver, new IntentFilter("pushDataFromVerticalToTredirectionintent"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Install parameters go out through InstallParamSender only while
        // sendinstallationparameter is non-blank and sendinstallationparametersent is not true.
        // Setting that flag is left to the sender.
        if (PrefsHelper.hasPref(context, "sendinstallationparameter") && PrefsHelper.getStringOrDefault(context, "sendinstallationparameter") != null
                && PrefsHelper.getStringOrDefault(context, "sendinstallationparameter").trim().length() > 0
                && !(PrefsHelper.getBooleanPref(context, "sendinstallationparametersent", false))) {
            InstallParamSender sender = new InstallParamSender(context, PrefsHelper.getStringOrDefault(context, "sendinstallationparameter"));
            sender.execute();
        }
        // The contact database and location helper are set up here. Text-to-speech setup failures
        // are ignored, and onPause and onDestroy check JdliteHelper.tts for null before using it.
        ContactManager.getInstance().initDatabase();
        LocationHelper.init(JdliteApplication.getInstance());
        try {
            JdliteHelper.initTextToSpeech(context);
        } catch (Exception ex) {
        }
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView(String country, final String isdCode) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Scale 1 together with overview mode and a wide viewport makes the page open fully zoomed
        // out to fit its width, and no zoom controls are shown.
        webView.setInitialScale(1);
        webView.getSettings().setGeolocationEnabled(true);

        // The chrome client gets this activity as its ChromeHost. File chooser requests and window
        // requests come back through setUploadResult, showFileChooser and onNewWindowRequested.
        webView.setWebChromeClient(new InAppChromeClient(context, this, pageProgressBar, false));

        webView.getSettings().setGeolocationEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // From API 22, HTTP sub-resources on HTTPS pages load in compatibility mode instead of
        // being blocked outright.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Render priority is set only before JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        String url = pageUrl;
        // The bridge is exposed to page scripts as window.JdLiteInterface. It reports back through
        // the WebBridgeCallback methods on this activity, for example onPageLoaded,
        // changeCrossCountry and loadFriendsRating.
        jsBridge = new WebAppBridge(this, this, deviceId, "", pageUrl, "Cityfinder");
        webView.addJavascriptInterface(jsBridge, "JdLiteInterface");
        jsBridge.bindCallback();
        // Only pages loaded in the main webView pass through this client. Its finish and error
        // handlers share the splash, error-screen and history fields with the activity.
        WebViewClient webviewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // runningcountry is read again on every finish because changeCrossCountry may have
                // switched it since the WebView was built.
                String runningCountry = PrefsHelper.getStringOrDefault(context, "runningcountry").toLowerCase(Locale.getDefault());
                // The counter is increased before any check below, so the checks see at least 1
                // during this finish.
                pageLoadCount = pageLoadCount + 1;
                connectionErrorLayout.setVisibility(View.GONE);
                // The first finish on a country other than "in" does the same country refresh and
                // contact sync as onPageLoaded's delayed task. countryLoaded prevents a repeat.
                if(!countryLoaded && !runningCountry.trim().equals("in")) {
                    refreshCountry();
                    syncContactTagging(runningCountry, isdCode);
                    countryLoaded = true;
                }
                // First launch: the splash stays up while the permission prompt is pending. Once
                // visible, the WebView's history may be cleared according to clearHistoryPending.
                if (!getIntent().getBooleanExtra("IsNotFirstTime", false)) {
                    if(!countryDetected && !(pageLoadCount > 0 && runningCountry.equals("in")) && (!(pageLoadCount > 0 && !runningCountry.trim().equals("in")))) {
                        if (!NetworkUtil.getInstance().isConnected(context)) {
                            splashImage.setVisibility(View.GONE);
                            splashLayout.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            JdliteHelper.showToast(context, "No internet connection");
                        }
                    }
                    else {
                        if(!permissionPending) {
                            splashImage.setVisibility(View.GONE);
                            splashLayout.setVisibility(View.GONE);
                        }
                        // For a country other than "in", history is cleared on the first finish
                        // after the flag is set. For "in", a finish with count 1 clears nothing
                        // and a finish with count 2 clears it. In both cases the flag then drops
                        // until the next reload sets it.
                        if (clearHistoryPending && !PrefsHelper.getStringOrDefault(context, "runningcountry").toLowerCase(Locale.getDefault()).equalsIgnoreCase("in")) {
                            webView.clearHistory();
                            clearHistoryPending = false;
                        } else if (clearHistoryPending && pageLoadCount >= 2) {
                            webView.clearHistory();
                            clearHistoryPending = false;
                        }
                        webView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Relaunch path: the WebView is shown at once, the splash is hidden unless the
                    // permission prompt is pending, and history is left as it is.
                    if(!permissionPending) {
                        splashImage.setVisibility(View.GONE);
                        splashLayout.setVisibility(View.GONE);
                    }
                    webView.setVisibility(View.VISIBLE);
                }
                // An offline finish always shows a toast. It replaces the page with the retry
                // layout when the page has not reported ready.
                if (!NetworkUtil.getInstance().isConnected(context)) {
                    JdliteHelper.showToast(context, "No internet connection");
                    if (!countryDetected ||  (pageLoadCount == 0 && !runningCountry.equals("in"))) {
                        splashImage.setVisibility(View.GONE);
                        splashLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        connectionErrorLayout.setVisibility(View.VISIBLE);
                        connectionErrorLinear.setVisibility(View.VISIBLE);
                        // Retry reloads pageUrl with history cleared and the counter at 0, showing
                        // the progress bar and text until the next finish hides them.
                        connectionErrorLinear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtil.getInstance().isConnected(context)) {
                                    connectionErrorLinear.setVisibility(View.GONE);
                                    loadingBar.setVisibility(View.VISIBLE);
                                    progressText.setVisibility(View.VISIBLE);
                                    webView.setVisibility(View.GONE);
                                    pageLoadCount = 0;
                                    webView.clearHistory();
                                    webView.loadUrl(pageUrl);
                                } else {
                                    JdliteHelper.showToast(context, "No internet connection");
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    splashImage.setVisibility(View.GONE);
                    splashLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.stopLoading();
                    if (!NetworkUtil.getInstance().isConnected(context)) {
                        JdliteHelper.showToast(context, "No internet connection");
                    }
                    if (!countryDetected || (pageLoadCount == 0 && !country.equals("in"))) {
                        splashImage.setVisibility(View.GONE);
                        splashLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        connectionErrorLayout.setVisibility(View.VISIBLE);
                        connectionErrorLinear.setVisibility(View.VISIBLE);
                        connectionErrorLinear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtil.getInstance().isConnected(context)) {
                                    connectionErrorLinear.setVisibility(View.GONE);
                                    loadingBar.setVisibility(View.VISIBLE);
                                    progressText.setVisibility(View.VISIBLE);
                                    pageLoadCount = 0;
                                    webView.setVisibility(View.GONE);
                                    webView.clearHistory();
                                    webView.loadUrl(pageUrl);
                                } else {
                                    JdliteHelper.showToast(context, "No internet connection");
                                }
                            }
                        });
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
                // From Marshmallow the resource-error callback is passed to the older variant, so
                // both API levels share one error path. This callback also fires for failed
                // sub-resources, not only the main page.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                try {
                    loadingBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                splashImage.setVisibility(View.GONE);
                splashLayout.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(JdLiteMainActivity.this);
                error.getPrimaryError();
                if (error.getPrimaryError() == SslError.SSL_INVALID) {
                    builder.setTitle("Cityfinder");
                    builder.setMessage("Please update your Android Webview to run Cityfinder Lite App.");
                    builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview"));
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                            handler.cancel();
                            finish();
                        }
                    });
                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                            finish();
                        }
                    });
                    builder.create().show();
                } else {
                    handler.cancel();
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                boolean result = true;
                Uri uri = Uri.parse(url);
                // Phone links open the dialer with the number filled in, not an automatic call.
                // The new-task flag starts it as a separate task.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (url.startsWith("mailto:")) {
                    Intent intent = JdliteHelper.createViewIntent(url);
                    startActivity(intent);
                } else if (url.startsWith("sms")) {
                    Intent intent = JdliteHelper.createViewIntent(url);
                    startActivity(intent);
                } else if (uri.getScheme().equalsIgnoreCase("whatsapp")) {
                    try {
                        Intent intent = InAppWebViewFragment.parseBrowsableIntent(url);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            try {
                                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"));
                                startActivity(intent1);
                            } catch (ActivityNotFoundException anfe) {
                                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp"));
                                startActivity(intent2);
                            }
                        }
                    } catch (URISyntaxException e) {
                    }
                } else if (url.contains("https://play.google.com/store/apps/details?")) {
                    // Store web links open the store app. If that throws, the same link loads
                    // inside this WebView.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        view.loadUrl(url);
                        result = false;
                    }
                } else if (Uri.parse(url).getScheme().equals("market")) {
                    try {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Uri marketUri = Uri.parse(url);
                        view.loadUrl("http://play.google.com/store/apps/" + marketUri.getHost() + "?" + marketUri.getQuery());
                        result = false;
                    }
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    try {
                        // A fullscreen overlay WebView, if one is attached, is removed first, so
                        // the navigation shows in the main WebView.
                        if (fullscreenWebView != null) {
                            fullscreenWebView.setVisibility(View.GONE);
                            mainContainer.removeView(fullscreenWebView);
                            fullscreenWebView = null;
                        }
                        // A jdext.php link is treated as a request for the home page. The
                        // requested URL is dropped, and pageUrl is reloaded with history, counter
                        // and countryDetected reset, so the next finish behaves like a fresh
                        // start.
                        if(url.contains("jdext.php")) {
                            if(NetworkUtil.getInstance().isConnected(context)) {
                                clearHistoryPending = true;
                                webView.clearHistory();
                                pageLoadCount = 0;
                                countryDetected = false;
                                webView.loadUrl(pageUrl);
                            }
                            else {
                                JdliteHelper.showToast(context,"No internet connection");
                            }
                        }
                        else {
                            // Other pages get jdlite parameters appended and load only while
                            // online. Offline, the navigation is dropped with a toast.
                            String appendedUrl = JdliteHelper.appendJdliteParams(url, context);
                            if (NetworkUtil.getInstance().isConnected(context)) {
                                view.loadUrl(appendedUrl);
                            } else {
                                JdliteHelper.showToast(context, "No internet connection");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (url.startsWith("intent://")) {
                    // The intent is launched when some activity resolves it. Otherwise its
                    // browser_fallback_url extra is used: it opens outside the app when it
                    // contains openexternal=1, and loads in this WebView otherwise.
                    try {
                        Intent intent = new Intent();
                        intent = InAppWebViewFragment.parseBrowsableIntent(url);
                        if (intent != null) {
                            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                startActivity(intent);
                            } else {
                                if (intent.hasExtra("browser_fallback_url") && intent.getStringExtra("browser_fallback_url") != null &&
                                        intent.getStringExtra("browser_fallback_url").trim().length() > 0) {
                                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                    if (fallbackUrl.contains("openexternal=1")) {
                                        Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                                        startActivity(newIntent);
                                    } else {
                                        view.loadUrl(fallbackUrl);
                                    }
                                }
                            }
                        }
                    } catch (URISyntaxException e) {

                    }
                }
                return result;
            }
        };
        webView.setWebViewClient(webviewClient);
        // The first page loads only after the client and bridge are attached, so its finish and
        // bridge calls reach the handlers above.
        webView.loadUrl(url);
    }

    private void sendFooterRedirect(String value) {
        try {
            // Backslashes are escaped before single quotes, so the text stays one single-quoted JS
            // argument. For example, it's becomes it\'s. A null value throws in replace and the
            // catch drops it.
            final String script = "javascript:window.jdlite.footerReDirection('" + value.replace("\\", "\\\\").replace("'", "\\'") + "')";
            if(!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(script);
                    }
                });
            }
        }
        catch (Exception e){
        }
    }
  private void pushLocationData(String content){
      try {
          // The same escaping as sendFooterRedirect is used, but the target is
          // pushLocationDataToT. Used by the push receiver, pushVerticalData and onPageLoaded's
          // replay of lastCountryJson.
          final String script = "javascript:window.jdlite.pushLocationDataToT('" + content.replace("\\", "\\\\").replace("'", "\\'") + "')";
          if(!isFinishing()) {
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      webView.loadUrl(script);
                  }
              });
          }
       } catch (Exception ex) {
              ex.printStackTrace();
       }
  }

    private void checkMapVersion(JSONObject params){
        // RouteFetcher gets this activity as routeRequest along with the params to carry, then
        // fetches the version file. onResume passes null params.
        RouteFetcher versionFetcher = new RouteFetcher();
        versionFetcher.routeRequest = this;
        versionFetcher.params = params;
        // From Honeycomb the task runs on the thread pool instead of the default serial executor,
        // so it does not wait behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            versionFetcher.new RouteFetchTask().executeOnExecutor
                    (AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://cdn.service.example/lite/version.txt"});
        } else {
            versionFetcher.new RouteFetchTask().execute(new String[]{"https://cdn.service.example/lite/version.txt"});
        }
    }

    @Override
    public void startQrScan() {
        // Scanning starts directly here. The camera permission branches in
        // onRequestPermissionsResult (2002) and onActivityResult (3003) call the same method.
        startBarcodeScan();
    }

    @Override
    public void setUploadResult(ValueCallback<Uri> uploadMsg, Uri capturedUri) {
        // Stores the single-file callback and the camera capture URI. With FILECHOOSER_RESULTCODE,
        // onActivityResult falls back to this URI when the result has no data.
        fileCallback = uploadMsg;
        fileUri = capturedUri;
    }

    @Override
    public void showFileChooser(ValueCallback<Uri[]> filePathCallback, String capturedPath) {
        // Stores the multi-file callback and the capture path. The INPUT_FILE_REQUEST_CODE branch
        // of onActivityResult answers it and clears it.
        this.filePathCallback = filePathCallback;
        fileChooserPath = capturedPath;
    }

    @Override
    public void onNewWindowRequested(Message resultMsg) {

    }

    @Override
    public void onUdidReceived(final String udid, String country, String isdCode) {
        // Pushes the udid to window.jdlite.pushUdid. If contacts permission is already held, it
        // also starts tagging for the given country and code.
        final String udidFunction = "javascript:window.jdlite.pushUdid('" + udid + "')";
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(udidFunction);
                }
            });
        }
        if (AndroidMPermissionSupport.hasContactsPermission(getApplicationContext())) {
            ContactUploader.getInstance(JdLiteMainActivity.this).startTagging(country, isdCode);
        }
    }

    @Override
    public void skipRegistration() {
        // Skipping is handled like finishing registration. The referral preferences are removed,
        // so later sendInstallParameters calls send empty ids, and the saved external URL is
        // opened.
        pendingUrlOpen = true;
        if (PrefsHelper.hasPref(context, "refid") && PrefsHelper.getStringOrDefault(context, "refid") != null
                && PrefsHelper.getStringOrDefault(context, "refid").trim().length() > 0) {
            PrefsHelper.removePref(context, "refid");
        }
        if (PrefsHelper.hasPref(context, "refmedium") && PrefsHelper.getStringOrDefault(context, "refmedium") != null
                && PrefsHelper.getStringOrDefault(context, "refmedium").trim().length() > 0) {
            PrefsHelper.removePref(context, "refmedium");
        }
        openPendingUrl();
    }

    @Override
    public void onRegistrationOtp(String otpFieldId) {
        // The OTP is awaited in two ways: the SMS Retriever client, which needs no SMS permission,
        // and, when requestSmsPermission returns true, a plain SMS_RECEIVED receiver. Otherwise
        // the 6006 permission result registers that receiver later. Both receivers get this
        // activity as listener.
        searchFieldId = otpFieldId;
        sendInstallParameters();
        retrieverReceiver = new SmsRetriverBroadcastLiteJd(this);
        registerReceiver(retrieverReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
        SmsRetriever.getClient(this).startSmsRetriever();
        if (AndroidMPermissionSupport.requestSmsPermission(JdLiteMainActivity.this)) {
            registerSmsReceiver();
        }
    }

    @Override
    public void onRegistrationSuccessWithIds(String name, String mobile) {
        // Removing refid and refmedium means later install-parameter pushes carry no referral. The
        // pending URL is opened last, after name and mobile are saved, so openPendingUrl can
        // append them.
        pendingUrlOpen = true;
        if (PrefsHelper.hasPref(context, "refid") && PrefsHelper.getStringOrDefault(context, "refid") != null
                && PrefsHelper.getStringOrDefault(context, "refid").trim().length() > 0) {
            PrefsHelper.removePref(context, "refid");
        }
        if (PrefsHelper.hasPref(context, "refmedium") && PrefsHelper.getStringOrDefault(context, "refmedium") != null
                && PrefsHelper.getStringOrDefault(context, "refmedium").trim().length() > 0) {
            PrefsHelper.removePref(context, "refmedium");
        }
        // The user is saved only when both name and mobile are non-blank. When
        // requestContactsPermissionWithCode returns true, tagging starts at once for the running
        // country.
        if (name != null && name.trim().length() > 0 && mobile != null && mobile.trim().length() > 0) {
            PrefsHelper.putStringPref(context, "jdliteusername", name);
            PrefsHelper.putStringPref(context, "jdliteusernumber", mobile);
            PrefsHelper.putBooleanPref(context, "jdliteuserverified", true);
            if (AndroidMPermissionSupport.requestContactsPermissionWithCode(this)) {
                String runningCountry = PrefsHelper.getStringPref(context, "runningcountry", "in");
                String isdCode = JdliteHelper.getCountryDialingCode(runningCountry.toLowerCase(Locale.getDefault()));
                ContactUploader.getInstance(this).startTagging(runningCountry, isdCode);
            }
        }
        try {
            // Once registration succeeds, the OTP receivers are not needed. Unregistering them
            // here and setting them to null also keeps onDestroy from unregistering them a second
            // time.
            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
            if (retrieverReceiver != null) {
                unregisterReceiver(retrieverReceiver);
                retrieverReceiver = null;
            }
        } catch (Exception e) {}
        openPendingUrl();
    }

    @Override
    public void onRegistrationSuccessData(JSONObject userJson) {
        pendingUrlOpen = true;
        if (PrefsHelper.hasPref(context, "refid") && PrefsHelper.getStringOrDefault(context, "refid") != null
                && PrefsHelper.getStringOrDefault(context, "refid").trim().length() > 0) {
            PrefsHelper.removePref(context, "refid");
        }
        if (PrefsHelper.hasPref(context, "refmedium") && PrefsHelper.getStringOrDefault(context, "refmedium") != null
                && PrefsHelper.getStringOrDefault(context, "refmedium").trim().length() > 0) {
            PrefsHelper.removePref(context, "refmedium");
        }
        try {
            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
            if (retrieverReceiver != null) {
                unregisterReceiver(retrieverReceiver);
                retrieverReceiver = null;
            }
        } catch (Exception e) {}
        try {
            // optString never returns null, so these checks only require the keys to exist. Blank
            // name or mobile values are still saved, unlike in the ids variant above.
            if (userJson.has("name") && userJson.optString("name") != null && userJson.has("mobile")
                    && userJson.optString("mobile") != null) {
                PrefsHelper.putStringPref(context, "jdliteusername", userJson.optString("name"));
                PrefsHelper.putStringPref(context, "jdliteusernumber", userJson.optString("mobile"));
                PrefsHelper.putBooleanPref(context, "jdliteuserverified", true);
                if (userJson.has("sid") && userJson.optString("sid") != null && userJson.optString("sid").trim().length() > 0) {
                    PrefsHelper.putStringPref(context, "jdliteusersid", userJson.optString("sid"));
                }
                if (AndroidMPermissionSupport.requestContactsPermissionWithCode(this)) {
                    String runningCountry = PrefsHelper.getStringPref(context, "runningcountry", "in");
                    String isdCode = JdliteHelper.getCountryDialingCode(runningCountry.toLowerCase(Locale.getDefault()));
                    ContactUploader.getInstance(this).startTagging(runningCountry, isdCode);
                }
            }
        } catch (Exception e) {}
        openPendingUrl();
    }

    private void registerSmsReceiver() {
        // Listens for the system SMS_RECEIVED broadcast with this activity as the OTP listener.
        // Callers register it only once SMS permission is known to be granted.
        smsReceiver = new IncomingSmsOtpRead(JdLiteMainActivity.this);
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, intentFilter);
    }

    @Override
    public void onLoad(String otp) {
        // Writes the OTP into the stored input, focuses it and fires a jQuery keyup, so the page
        // must define $. It then asks the page to verify with verifyUserFn. Install parameters are
        // pushed between these steps.
        if (searchFieldId != null && searchFieldId.length() > 0) {
            // The OTP is escaped the same way as the referral values, backslashes first, so a
            // quote in it cannot end the JS string.
            String escapedOtp = String.valueOf(otp).replace("\\", "\\\\").replace("'", "\\'");
            webView.loadUrl("javascript:document.getElementById('" + searchFieldId + "').value = '"+ escapedOtp +"';document.getElementById('" + searchFieldId + "').focus();$('#" + searchFieldId + "').keyup();");
            sendInstallParameters();
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:window.jdlite.verifyUserFn()");
                    }
                });
            }
        }
    }

    @Override
    public void syncContactList() {
        String runningCountry = PrefsHelper.getStringPref(getApplicationContext(), "runningcountry", "in");
        // The page is answered only once tagging has finished for the running country, with that
        // country's stored udid. Otherwise the page gets no callback at all.
        if(PrefsHelper.getBooleanPrefOrFalse(context,"taggingsyndoneonce"+runningCountry)) {
            JSONObject dataSyncStatus = new JSONObject();
            try {
                dataSyncStatus.put("udid", PrefsHelper.getStringOrDefault(context, "jdliteudid" + runningCountry));
                final String script = "javascript:window.jdlite.contactSyncedProceed('" + dataSyncStatus.toString().replace("'", "\\'") + "')";
                if(!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(script);
                        }
                    });
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void openNavigation(JSONObject params) {
        // A navigation request first checks the offline map version, carrying params through
        // RouteFetcher.
        checkMapVersion(params);
    }

    @Override
    public void onDetails(JSONObject params) {
        // Detail requests go straight to MapUnzipper with this activity as listener, without the
        // version check.
        new MapUnzipper(this, params, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // The callback is always answered, with null when cancelled, and then cleared, because the
        // WebView expects exactly one answer per chooser request. Without a result intent, as
        // after a camera capture, the prepared fileChooserPath is used.
        if (requestCode == InAppChromeClient.INPUT_FILE_REQUEST_CODE && filePathCallback != null) {
            Uri[] selected = null;
            if (resultCode == RESULT_OK) {
                if (resultIntent == null) {
                    if (fileChooserPath != null) {
                        selected = new Uri[]{Uri.parse(fileChooserPath)};
                    }
                } else {
                    String dataString = resultIntent.getDataString();
                    if (dataString != null) {
                        selected = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            filePathCallback.onReceiveValue(selected);
            filePathCallback = null;
        } else if (requestCode == InAppChromeClient.FILECHOOSER_RESULTCODE && fileCallback != null) {
            // On success it defaults to the captured fileUri and uses the intent's data instead
            // when a picker supplies one. On failure the callback gets null.
            Uri result = resultCode == RESULT_OK ? fileUri : null;
            if (resultCode == RESULT_OK && resultIntent != null && resultIntent.getData() != null) {
                try {
                    result = resultIntent.getData();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "activity :" + e, Toast.LENGTH_LONG).show();
                }
            }
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        } else if (requestCode == 3003) {
            int camera = ActivityCompat.checkSelfPermission(JdLiteMainActivity.this, Manifest.permission.CAMERA);
            if (camera == PackageManager.PERMISSION_GRANTED) {
                startBarcodeScan();
            }
        } else if (requestCode == 6006) {
            int sms = ActivityCompat.checkSelfPermission(JdLiteMainActivity.this, Manifest.permission.READ_SMS);
            if (sms == PackageManager.PERMISSION_GRANTED) {
                registerSmsReceiver();
            }
        } else if (requestCode == 101) {
            int mic = ActivityCompat.checkSelfPermission(JdLiteMainActivity.this, Manifest.permission.RECORD_AUDIO);
            if (mic == PackageManager.PERMISSION_GRANTED) {
                startVoiceSearch();
            }
        } else if (requestCode == 202) {
            int locationPermission = ActivityCompat.checkSelfPermission(JdLiteMainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                startLocationDetection();
            } else {
                // Location is still denied, so the page's location callback receives empty value
                // and error.
                onResult("","");
            }
        } else if (requestCode == 2) {
            int locationPermission = ActivityCompat.checkSelfPermission(JdLiteMainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                // When granted, a progress dialog shows for 3000 ms, then is dismissed and
                // location detection starts.
                fetchingDialog = ProgressDialogFactory.createProgressDialog(context, "Fetching location ...");
                if (fetchingDialog != null)
                    fetchingDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fetchingDialog != null)
                            fetchingDialog.dismiss();
                        startLocationDetection();
                    }
                }, 3000);
            } else {
                onResult("","");
            }
        } else if (requestCode == 303) {
            int contactsPermission = ActivityCompat.checkSelfPermission(JdLiteMainActivity.this, Manifest.permission.READ_CONTACTS);
            if (contactsPermission == PackageManager.PERMISSION_GRANTED) {
                JdliteHelper.pickContact(JdLiteMainActivity.this);
            }
        }
        else if(requestCode == 100) {
            // A successful payment reloads the home page from scratch, with history, counter and
            // countryDetected reset, in the same way as the jdext.php navigation.
            if (resultIntent != null) {
                boolean hasPayment = resultIntent.getBooleanExtra("paymentsuccess", false);
                if (hasPayment) {
                    clearHistoryPending = true;
                    webView.clearHistory();
                    pageLoadCount = 0;
                    countryDetected = false;
                    webView.loadUrl(pageUrl);
                }
            }
        }
        else if(requestCode == 1){
           if (resultIntent != null) {
               Uri contactData = resultIntent.getData();
               // The picked contact's number is reduced to digits and dots, for example +91
               // 98765-43210 becomes 919876543210. It is sent as JSON to the page function named
               // by WebAppBridge.pickedContact, and nothing is sent when no name was stored.
               HashMap<String,String> result = JdliteHelper.readContactFromCursor(getContentResolver().query(contactData, null, null, null, null));
               if(result.size() > 0 && result.containsKey("contactlist") && result.get("contactlist") != null) {
                   try {
                       String mobile = result.get("contactlist").replaceAll("[^\\d.]","");
                       if (WebAppBridge.pickedContact != null && WebAppBridge.pickedContact.trim().length() > 0) {
                           JSONObject contactInfo = JdliteHelper.buildContactInfo(JdLiteMainActivity.this, result.get("contactname"), mobile);
                           final String script = "javascript:window." + WebAppBridge.pickedContact + "('" + contactInfo.toString().replace("'", "\\'") + "')";
                           if(!isFinishing()) {
                               runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       webView.loadUrl(script);
                                   }
                               });
                           }
                       }
                   }
                   catch (Exception e){
                       e.printStackTrace();
                   }
               }
           }
        }
        else if (requestCode == 304){
           int contactsPermission = ActivityCompat.checkSelfPermission(JdLiteMainActivity.this, Manifest.permission.READ_CONTACTS);
           // Back from the contacts settings dialog: tagging starts for the running country once
           // access is granted.
           if (contactsPermission == PackageManager.PERMISSION_GRANTED) {
               String runningCountry = PrefsHelper.getStringPref(getApplicationContext(), "runningcountry", "in");
               String isdCode = JdliteHelper.getCountryDialingCode(runningCountry.toLowerCase(Locale.getDefault()));
               ContactUploader.getInstance(JdLiteMainActivity.this).startTagging(runningCountry, isdCode);
           }
        } else if (requestCode == 308) {
            // The page's camera function is called with an empty argument whatever the result, so
            // the page can check again by itself.
            final String script = "javascript:"+WebAppBridge.cameraFunction+"('')";
            if(!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(script);
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        // Speech in progress is stopped when the activity leaves the foreground, but the engine
        // stays alive until onDestroy.
        super.onPause();
        if (JdliteHelper.tts != null && JdliteHelper.tts.isSpeaking()) {
            JdliteHelper.tts.stop();
        }
    }

    @Override
    protected void onResume() {
        // Every resume checks the offline map version again, with no navigation params.
        super.onResume();
        checkMapVersion((JSONObject) null);
    }

    @Override
    protected void onDestroy() {
        // Text-to-speech is shut down and receivers are unregistered before the WebView is
        // destroyed. The teardown shares one outer catch, so an exception in an early step skips
        // the later ones. Only the three page receivers have their own inner catch.
        super.onDestroy();
        try {
            if (JdliteHelper.tts != null) {
                JdliteHelper.tts.stop();
                JdliteHelper.tts.shutdown();
            }
           try {
               context.unregisterReceiver(installReceiver);
               context.unregisterReceiver(footerReceiver);
               context.unregisterReceiver(pushReceiver);
           } catch (Exception e) {
               e.printStackTrace();
           }
            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
            if (retrieverReceiver != null) {
                unregisterReceiver(retrieverReceiver);
                retrieverReceiver = null;
            }
            ContactUploader.getInstance(JdLiteMainActivity.this).cancelTask();
            webView.clearHistory();
            webView.destroy();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first. The activity's default back handling runs only at
        // the start of that history, which the clearHistory calls elsewhere decide.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            onBackPressed();
                        }
                        return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onJsonResult(JSONObject responseJson, String tag, String requestCountry, String requestIsdCode) {
        if (tag.equalsIgnoreCase("countrydetectionrequesttag")) {
            getClass().getName();
            JdliteHelper.noOp();
            // Defaults to "in" when there is no response or no code. GB is lowercased and then
            // mapped, so it becomes gb and then uk.
            String countryCode = "in";
            if (responseJson != null) {
                try {
                    if (responseJson.has("geo_country_code") && responseJson.optString("geo_country_code") != null &&
                            responseJson.optString("geo_country_code").trim().length() > 0) {
                        countryCode = responseJson.getString("geo_country_code").toLowerCase(Locale.getDefault());
                        if (countryCode.equalsIgnoreCase("gb")) {
                            countryCode = "uk";
                        }
                    }
                } catch (JSONException ex) {
                }
            }
            // For "in", a legacy unsuffixed jdliteudid is copied to jdliteudidin when that key is
            // missing, because syncContactList reads jdliteudid followed by the country.
            if (countryCode.equals("in") && (!PrefsHelper.hasPref(JdliteApplication.getInstance(), "jdliteudid" + countryCode) || (PrefsHelper.getStringOrDefault(JdliteApplication.getInstance(), "jdliteudid" + countryCode) == null))) {
                  if(PrefsHelper.hasPref(JdliteApplication.getInstance(),"jdliteudid") && PrefsHelper.getStringOrDefault(JdliteApplication.getInstance(),"jdliteudid") != null
                           && PrefsHelper.getStringOrDefault(JdliteApplication.getInstance(),"jdliteudid").trim().length() > 0){
                      PrefsHelper.putStringPref(JdliteApplication.getInstance(),"jdliteudid"+countryCode,PrefsHelper.getStringOrDefault(JdliteApplication.getInstance(),"jdliteudid"));
                  }
            }
            // A non-blank isdcode in the response wins. Otherwise the code is derived from the
            // country, also when reading it throws.
            String isdCode = JdliteHelper.defaultCountryCode;
            try {
                if (responseJson != null && responseJson.has("isdcode") && responseJson.optString("isdcode") != null && responseJson.optString("isdcode").trim().length() > 0) {
                    JdliteHelper.defaultCountryCode = responseJson.getString("isdcode");
                    isdCode = responseJson.getString("isdcode");
                } else {
                    isdCode = JdliteHelper.getCountryDialingCode(countryCode.toLowerCase(Locale.getDefault()));
                }
            } catch (JSONException e) {
                isdCode = JdliteHelper.getCountryDialingCode(countryCode.toLowerCase(Locale.getDefault()));
            }
            // defaultCountryCode is overwritten with the final value in every case, so this global
            // follows the detected country.
            JdliteHelper.defaultCountryCode = isdCode;
            // maincountry and runningcountry get the same code, and lastrunningcountry is copied
            // from the runningcountry just written, so all three match. On the next first launch,
            // onCreate's equality check then hides the splash on its timer.
            PrefsHelper.putStringPref(getApplicationContext(), "maincountry", countryCode.toLowerCase(Locale.getDefault()));
            PrefsHelper.putStringPref(getApplicationContext(), "runningcountry", countryCode.toLowerCase(Locale.getDefault()));
            PrefsHelper.putStringPref(context, "lastrunningcountry", PrefsHelper.getStringOrDefault(context, "runningcountry").toLowerCase(Locale.getDefault()));
            // A non-blank countryurl from the response is loaded. Otherwise the URL is built from
            // the country code. Both paths record the country in the stored code list.
            if (responseJson != null && responseJson.has("countryurl") &&
                    responseJson.optString("countryurl") != null && responseJson.optString("countryurl").trim().length() > 0) {
                String url = responseJson.optString("countryurl", JdliteHelper.buildCountryUrl(context, countryCode));
                showWebPage(url, countryCode, isdCode);
                saveCountryIsdCodes(countryCode);
            }
            else {
                String url = JdliteHelper.buildCountryUrl(context, countryCode);
                showWebPage(url, countryCode, isdCode);
                saveCountryIsdCodes(countryCode);
            }
        }
        else if(tag.equalsIgnoreCase("countrydetectionrequesttagforupdateonly")) {
            String countryCode = "in";
            if (responseJson != null) {
                try {
                    if (responseJson.has("geo_country_code") && responseJson.optString("geo_country_code") != null &&
                            responseJson.optString("geo_country_code").trim().length() > 0) {
                        countryCode = responseJson.getString("geo_country_code").toLowerCase(Locale.getDefault());
                        if (countryCode.equalsIgnoreCase("gb")) {
                            countryCode = "uk";
                        }
                    }
                } catch (JSONException ex) {
                }
            }
            // The update-only reply changes only maincountry. The running country and the loaded
            // page stay as they are.
            PrefsHelper.putStringPref(getApplicationContext(), "maincountry", countryCode.toLowerCase(Locale.getDefault()));
        }
        // Only a first launch, or a relaunch that has already asked, may prompt. The request goes
        // out only when location or contacts permission is missing.
        if (!permissionCheckNeeded) {
            if (!(AndroidMPermissionSupport.hasLocationPermission(JdLiteMainActivity.this) && AndroidMPermissionSupport.checkContactsPermission(JdLiteMainActivity.this))) {
                permissionPending = true;
                AndroidMPermissionSupport.requestLocationAndContactsPermissions(JdLiteMainActivity.this);
            }
        }
    }

    private void startBarcodeScan() {
        // Uses the back camera with autofocus, a beep and a centre tracker over the default
        // formats. A decoded value is loaded through loadScannedUrl.
        new BarcodeBuilder().withActivity(this).withAutoFocus().withBleep().withCenterTracker().withBackCamera()
                .withText("Scanning...").withDefaultFormats()
                .withResultListener(new BarcodeScanner.BarcodeCallback() {
            @Override
            public void onResult(com.google.android.gms.vision.barcode.Barcode barcode) {
                // A null barcode loads nothing.
                if (barcode != null) {
                    loadScannedUrl(barcode.rawValue);
                }
            }
        }).build().startScan();
    }

    @Override
    public void onFailure(String voiceText) {
        try {
            // Wraps the given text as {"voicetext": ...} and passes it to the page function stored
            // in WebAppBridge.voiceSearchFunction. Single quotes are escaped so the JSON stays one
            // JS string.
            JSONObject params = new JSONObject();
            params.put("voicetext", voiceText);
            final String script = "javascript:" + WebAppBridge.voiceSearchFunction + "('" + params.toString().replace("'", "\\'") + "')";
            if(!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(script);
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResult(String value, String error) {
        try {
            // Nothing is sent while no location function name is stored. Both values are sent only
            // when both are non-blank. Otherwise two empty strings go out, which is what the
            // permission-denied paths send through onResult("","").
            if (WebAppBridge.locationFunction.trim().length() > 0) {
                if (value != null && value.trim().length() > 0 && error != null && error.trim().length() > 0) {
                    final String script = "javascript:" + WebAppBridge.locationFunction + "('" + value + "','" + error + "')";
                    if(!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                    }
                } else {
                    final String script = "javascript:" + WebAppBridge.locationFunction + "('','')";
                    if(!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onScriptEvent(final String tag, String requestCountry, String requestIsdCode) {
        // When the page reports on the detection tag, the saved maincountry page is loaded if
        // there is one. Otherwise the portal navigator page loads with "in" and 0091.
        if ("countrydetectionrequesttag".equals(tag)) {
            if (PrefsHelper.hasPref(context, "maincountry") && PrefsHelper.getStringOrDefault(context, "maincountry") != null &&
                    PrefsHelper.getStringOrDefault(context, "maincountry").trim().length() > 0) {
                String country = PrefsHelper.getStringOrDefault(context, "maincountry").toLowerCase(Locale.getDefault());
                String url = JdliteHelper.buildCountryUrl(context, country);
                showWebPage(url, country, JdliteHelper.defaultCountryCode);
            } else {
                String url = JdliteHelper.appendJdliteParams("https://portal.service.example/navigator?", context);
                showWebPage(url, "in", "0091");
            }
        }
        // The same permission gate as in onJsonResult, so either path can start the location and
        // contacts prompt.
        if (!permissionCheckNeeded) {
            if (!(AndroidMPermissionSupport.hasLocationPermission(JdLiteMainActivity.this) && AndroidMPermissionSupport.checkContactsPermission(JdLiteMainActivity.this))) {
                permissionPending = true;
                AndroidMPermissionSupport.requestLocationAndContactsPermissions(JdLiteMainActivity.this);
            }
        }
    }

    @Override
    public void loadFriendsRating(JSONObject params) {
        // Answers the page function named by fn. Once tagging and friend data exist and the
        // database is ready, it sends a page of contacts. If tagging ran without friend data, it
        // sends taggingStatus 0 and retags. If access is granted, it adds permissionAllowed 1 and
        // starts tagging. Otherwise it sends permissionAllowed 0 and asks for access.
        try {
            String callback = params.getString("fn");
            String country = params.optString("countrycode", PrefsHelper.getStringOrDefault(getApplicationContext(), "runningcountry"))
                    .toLowerCase(Locale.getDefault());
            String isdCode = params.optString("countryisdcode").toLowerCase(Locale.getDefault());
            if (PrefsHelper.getBooleanPrefOrFalse(context, "taggingsyndoneonce" + country) && PrefsHelper.getBooleanPrefOrFalse(context, "jdlitefrienddatasuccesful" + country)
                    && ContactManager.getInstance().isDatabaseReady()) {
                // Long.valueOf throws on a blank skip or limit. The outer catch swallows that, and
                // the page gets no answer.
                Long skip = Long.valueOf(params.optString("skip"));
                Long limit = Long.valueOf(params.optString("limit"));
                ContactManager contactManager = ContactManager.getInstance();
                long total;
                if (contactManager.contactDao != null) {
                    total = contactManager.contactDao.countContacts();
                } else {
                    contactManager.initDatabase();
                    total = contactManager.contactDao.countContacts();
                }
                // The limit is clipped to what remains. For example, total 50, skip 40 and limit
                // 20 give 50 − 40 = 10 ≤ 20, so the limit becomes 10. With skip 60 the limit turns
                // negative, but the check below returns the empty response first.
                if (total - skip <= limit) {
                    limit = total - skip;
                }
                if (skip >= total) {
                    final String script = "javascript:" + callback + "('" + JdliteHelper.buildEmptyContactResponse(total).toString() + "')";
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                    }
                } else {
                    String sortMode = params.optString("sortMode");
                    ContactManager manager = ContactManager.getInstance();
                    if (manager.contactDao == null) {
                        manager.initDatabase();
                    }
                    // sortMode "rating" in any case picks the rating order. Any other value, or a
                    // missing one, pages in the default order.
                    JSONObject contactJson = JdliteHelper.buildContactListResponse(sortMode.equalsIgnoreCase("rating") ? (List<ContactListModel>) manager.contactDao.getContactPageByRating(skip, limit)
                            : (List<ContactListModel>) manager.contactDao.getContactPage(skip, limit), total, country);
                    if (contactJson != null) {
                        final String script = "javascript:" + callback + "('" + contactJson.toString().replace("'", "\\'") + "')";
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(script);
                                }
                            });
                        }
                    } else {
                        final String script = "javascript:" + callback + "('" + JdliteHelper.buildEmptyContactResponse(total).toString() + "')";
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(script);
                                }
                            });
                        }
                    }
                }
            } else if (PrefsHelper.getBooleanPref(context, "taggingsyndoneonce" + country, false)) {
                JSONObject status = new JSONObject();
                status.put("taggingStatus", 0);
                final String script = "javascript:" + callback + "('" + status.toString().replace("'", "\\'") + "')";
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(script);
                        }
                    });
                }
                ContactManager.getInstance().retagContact(country, isdCode);
            } else if (AndroidMPermissionSupport.hasContactsGranted(this)) {
                JSONObject status = new JSONObject();
                status.put("taggingStatus", 0);
                status.put("permissionAllowed", 1);
                final String script = "javascript:" + callback + "('" + status.toString().replace("'", "\\'") + "')";
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(script);
                        }
                    });
                }
                ContactUploader.getInstance(this).startTagging(country, isdCode);
            } else {
                JSONObject status = new JSONObject();
                status.put("taggingStatus", 0);
                status.put("permissionAllowed", 0);
                final String script = "javascript:" + callback + "('" + status.toString().replace("'", "\\'") + "')";
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(script);
                        }
                    });
                }
                AndroidMPermissionSupport.requestContactsPermissionWithCode(this);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onPageLoaded() {
        // The page reported itself ready. From now on the install receiver may push parameters,
        // and error screens stop replacing the page.
        countryDetected = true;
        webView.setVisibility(View.VISIBLE);
        if (!getIntent().getBooleanExtra("IsNotFirstTime", false)) {
            // On a first launch, install parameters are pushed once the page is ready.
            // lastCountryJson is replayed so a reloaded page keeps the switched country.
            sendInstallParameters();
        }
        if (lastCountryJson != null) {
            pushLocationData(lastCountryJson.toString());
        }
        // After 3000 ms the country is refreshed and contacts are synced for the saved
        // maincountry. countryLoaded then stops onPageFinished from doing the same again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String country = PrefsHelper.getStringOrDefault(context, "maincountry").toLowerCase(Locale.getDefault());
                String isdCode = JdliteHelper.getCountryDialingCode(country);
                refreshCountry();
                syncContactTagging(country, isdCode);
                countryLoaded = true;
            }
        }, 3000L);
    }

    @Override
    public void registerParameters(JSONObject userJson) {
        try {
            // Unlike startTagging, this method needs non-blank name and mobile. It starts tagging
            // only when contacts are granted and tagging has not yet run for the running country.
            if (userJson.has("name") && userJson.optString("name") != null && userJson.optString("name").trim().length() > 0
                    && userJson.has("mobile") && userJson.optString("mobile") != null
                    && userJson.optString("mobile").trim().length() > 0) {
                PrefsHelper.putStringPref(context, "jdliteusername", userJson.optString("name"));
                PrefsHelper.putStringPref(context, "jdliteusernumber", userJson.optString("mobile"));
                PrefsHelper.putBooleanPref(context, "jdliteuserverified", true);
                if (userJson.has("sid") && userJson.optString("sid") != null && userJson.optString("sid").trim().length() > 0) {
                    PrefsHelper.putStringPref(context, "jdliteusersid", userJson.optString("sid"));
                }
                String runningCountry = PrefsHelper.getStringPref(getApplicationContext(), "runningcountry", "in");
                if (AndroidMPermissionSupport.hasContactsGranted(this) && !PrefsHelper.getBooleanPref(context, "taggingsyndoneonce" + runningCountry, false)) {
                    String isdCode = JdliteHelper.getCountryDialingCode(runningCountry.toLowerCase(Locale.getDefault()));
                    ContactUploader.getInstance(this).startTagging(runningCountry, isdCode);
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void changeCrossCountry(String countryData) {
        try {
            // The payload must be JSON, since a parse failure ends the method in the outer catch
            // before any preference changes. The text is parsed again on the UI thread below.
            JSONObject countryJson = new JSONObject(countryData);
            lastCountryJson = countryJson;
            String country = countryJson.optString("countrycode", PrefsHelper.getStringOrDefault(JdliteApplication.getInstance(), "runningcountry"))
                    .toLowerCase(Locale.getDefault());
            // defaultCountryCode is set before "india" is mapped to "in". A missing countryisdcode
            // sets it to "".
            JdliteHelper.defaultCountryCode = countryJson.optString("countryisdcode");
            if (country.equalsIgnoreCase("india")) {
                country = "in";
            }
            if (countryJson.has("sid") && countryJson.optString("sid") != null && countryJson.optString("sid").trim().length() > 0) {
                PrefsHelper.putStringPref(context, "jdliteusersid", countryJson.getString("sid"));
            }
            // The previous running country is saved as lastrunningcountry before runningcountry is
            // overwritten with the new one.
            PrefsHelper.putStringPref(context, "lastrunningcountry", PrefsHelper.getStringOrDefault(context, "runningcountry").toLowerCase(Locale.getDefault()));
            PrefsHelper.putStringPref(context, "runningcountry", country);
            final String selectedCountry = country;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject countryInfo = new JSONObject(countryData);
                        clearHistoryPending = true;
                        loadingBar.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                        String displayName;
                        // The progress label uses the URL-decoded showsearchtext when present.
                        // Otherwise "in" gives India, "ca" gives Canada, and any other code is
                        // uppercased, so "ae" gives AE.
                        if (countryInfo.has("showsearchtext") && countryInfo.optString("showsearchtext") != null
                                && countryInfo.optString("showsearchtext").trim().length() > 0) {
                            displayName = countryInfo.getString("showsearchtext");
                            try {
                                displayName = URLDecoder.decode(displayName, "UTF-8");
                            } catch (Exception e) {}
                        } else if (selectedCountry.equalsIgnoreCase("in")) {
                            displayName = "India";
                        } else if (selectedCountry.equalsIgnoreCase("ca")) {
                            displayName = "Canada";
                        } else {
                            displayName = selectedCountry.toUpperCase(Locale.getDefault());
                        }
                        progressText.setText("Loading results for " + displayName + " ...");
                        // The state is reset as for a fresh start before loading, so the next
                        // finish clears history and waits for onPageLoaded again.
                        webView.setVisibility(View.GONE);
                        webView.clearHistory();
                        pageLoadCount = 0;
                        countryDetected = false;
                        String targetUrl = countryInfo.getString("url");
                        String loadUrl;
                        // For the portal host, the "in" country page is loaded with city and area
                        // appended. The encoder turns spaces into '+', and removing '+' drops
                        // them, so "New Delhi" becomes NewDelhi. Any other URL only gets jdlite
                        // parameters appended.
                        if (Uri.parse(targetUrl).getHost().equals("portal.service.example")) {
                            loadUrl = JdliteHelper.buildCountryUrl(context, "in");
                            try {
                                loadUrl = loadUrl + "&city="
                                        + URLEncoder.encode(countryInfo.optString("city", ""), "UTF-8").replace("+", "")
                                        + "&area="
                                        + URLEncoder.encode(countryInfo.optString("area", ""), "UTF-8").replace("+", "")
                                        + "&frmothercountry=1";
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            loadUrl = JdliteHelper.appendJdliteParams(targetUrl, context);
                        }
                        webView.loadUrl(loadUrl);
                        saveCountryIsdCodes(selectedCountry);
                        // For a verified user switching to a country other than "in", contact
                        // tagging for that country starts 3000 ms later, using the dial code from
                        // lastCountryJson.
                        if (PrefsHelper.hasPref(context, "jdliteuserverified")
                                && PrefsHelper.getBooleanPref(context, "jdliteuserverified", false)
                                && PrefsHelper.hasPref(context, "jdliteusername")
                                && PrefsHelper.getStringOrDefault(context, "jdliteusername").trim().length() > 0
                                && PrefsHelper.hasPref(context, "jdliteusernumber")
                                && PrefsHelper.getStringOrDefault(context, "jdliteusernumber").trim().length() > 0
                                && !selectedCountry.equalsIgnoreCase("in")) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    syncContactTagging(selectedCountry, lastCountryJson.optString("countryisdcode"));
                                }
                            }, 3000L);
                        }
                    } catch (JSONException e) {}
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startTagging(JSONObject userJson) {
        // optString never returns null, so only the presence of the name and mobile keys is
        // required here. Tagging starts only when contacts permission is already held.
        try {
            if (userJson.has("name") && userJson.optString("name") != null && userJson.has("mobile")
                    && userJson.optString("mobile") != null) {
                PrefsHelper.putStringPref(context, "jdliteusername", userJson.optString("name"));
                PrefsHelper.putStringPref(context, "jdliteusernumber", userJson.optString("mobile"));
                PrefsHelper.putBooleanPref(context, "jdliteuserverified", true);
                if (userJson.has("sid") && userJson.optString("sid") != null && userJson.optString("sid").trim().length() > 0) {
                    PrefsHelper.putStringPref(context, "jdliteusersid", userJson.optString("sid"));
                }
                if (AndroidMPermissionSupport.hasContactsPermission(getApplicationContext())) {
                    String runningCountry = PrefsHelper.getStringPref(getApplicationContext(), "runningcountry", "in");
                    String isdCode = JdliteHelper.getCountryDialingCode(runningCountry.toLowerCase(Locale.getDefault()));
                    ContactUploader.getInstance(this).startTagging(runningCountry, isdCode);
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void startLocationDetection() {
        // LocationFetcher gets this activity twice, as context and as listener. Results reach the
        // page through onResult.
        new LocationFetcher(this, this).start(this);
    }

    @Override
    public void autoFriendListSearch(String query) {
        try {
            // The page passes a JSON query whose fn names the callback that SearchTask will call.
            JSONObject searchJson = new JSONObject(query);
            searchCallbackName = searchJson.optString("fn");
            // A running search is cancelled and the manager's contacts are cleared before a new
            // search starts, so results from an older query are not delivered.
            if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
                searchTask.cancel(true);
                ContactManager.getInstance().clearContacts();
            }
            String country = PrefsHelper.getStringOrDefault(JdliteApplication.getInstance(), "runningcountry").toLowerCase();
            try {
                if (searchJson.has("countrycode") && searchJson.optString("countrycode") != null
                        && searchJson.getString("countrycode").trim().length() > 0) {
                    country = searchJson.optString("countrycode").toLowerCase(Locale.getDefault());
                }
            } catch (Exception e) {}
            searchTask = new SearchTask();
            // The array slots are text, limit, a value read under an empty key, and the country.
            // SearchTask reads slots 0, 1 and 3.
            searchTask.execute(new String[]{searchJson.optString("text", ""), searchJson.optString("limit", ""), searchJson.optString(""),
                    country});
        } catch (Exception e) {}
    }

    @Override
    public void startVoiceSearch() {
        // The dialog is shown through the framework FragmentManager, so it is tied to this plain
        // Activity.
        FragmentManager fm = getFragmentManager();
        VoiceSearchDialog voiceSearchDialog = VoiceSearchDialog.newInstance();
        voiceSearchDialog.show(fm, "Voice_Search_Fragment");
    }

    @Override
    public void pushVerticalData(String locationData) {
      pushLocationData(locationData);
    }

    @Override
    public void onTagFriend(String name, String mobile) {
        ContactUploader.getInstance(JdLiteMainActivity.this).tagFriend(name, mobile);
    }

    @Override
    public void onContactUploadRequested(String country, String isdCode) {
        ContactUploader.getInstance(JdLiteMainActivity.this).startUpload(country, isdCode);
    }

    @Override
    public void onTaggingDone(String country, String isdCode) {
        // Sets the per-country done flag that syncContactList, loadFriendsRating and
        // syncContactTagging check, then retags contacts for that country.
        PrefsHelper.putBooleanPref(JdLiteMainActivity.this,"taggingsyndoneonce"+country,true);
        ContactManager.getInstance().retagContact(country, isdCode);
    }

    @Override
    public void onFooterRedirect(String url) {
        sendFooterRedirect(url);
    }

    @Override
    public void onFinish(JSONObject dynamicDetails) {
          checkMapVersion(dynamicDetails);
    }

    @Override
    public void requestCameraPermission() {
        // When requestMapPermissions returns true, the page's camera function is called at once
        // with an empty argument. Otherwise the 307 branch of onRequestPermissionsResult makes
        // that call when the results arrive.
        boolean cameraUpdate = AndroidMPermissionSupport.requestMapPermissions(JdLiteMainActivity.this);
        if (cameraUpdate) {
            final String script = "javascript:"+WebAppBridge.cameraFunction+"('')";
            if(!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(script);
                    }
                });
            }
        }
    }

    @Override
    public void onAction() {
        // Calls the page's camera function with an empty argument. The settings dialogs in the 307
        // and 8008 branches receive this activity as their listener.
        final String script = "javascript:"+WebAppBridge.cameraFunction+"('')";
        if(!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script);
                }
            });
        }
    }

    @Override
    public void closeWindow() {
        // Removes the fullscreen overlay WebView from mainContainer, if one is attached, and sets
        // the reference to null.
        if (fullscreenWebView != null) {
            fullscreenWebView.setVisibility(View.GONE);
            mainContainer.removeView(fullscreenWebView);
            fullscreenWebView = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Map<String, Integer> perms = new HashMap<String, Integer>();
        if (requestCode == 2002) {
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startBarcodeScan();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(JdLiteMainActivity.this, Manifest.permission.CAMERA)) {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(JdLiteMainActivity.this, "Please enable Camera permission to access this feature, Go to Settings ---> Permission ---> Camera", 3003, null);
                } else {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(JdLiteMainActivity.this, "Please enable Camera permission to access this feature, Go to Settings ---> Permission ---> Camera", 3003, null);
                }
            }
        }
        else if (requestCode == 4004) {
            // The combined location and contacts prompt has been answered. The splash can now hide
            // if the page is already ready.
            permissionPending = false;
            try {
                if (countryDetected) {
                    splashImage.setVisibility(View.GONE);
                    splashLayout.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
            }
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);

            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Tagging starts only for a user who is already verified with a name. A denial
                // here shows no dialog.
                if (perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    if(PrefsHelper.hasPref(context,"jdliteuserverified") && PrefsHelper.getBooleanPref(context,"jdliteuserverified",false)
                         && PrefsHelper.hasPref(context,"jdliteusername") && PrefsHelper.getStringOrDefault(context,"jdliteusername").trim().length() > 0){
                        String country = PrefsHelper.getStringPref(context,"runningcountry","in");
                        country = country.toLowerCase(Locale.getDefault());
                        String isdCode = JdliteHelper.getCountryDialingCode(country.toLowerCase(Locale.getDefault()));
                        ContactUploader.getInstance(JdLiteMainActivity.this).startTagging(country, isdCode);
                   }
                }
            }
        } else if (requestCode == 6006) {
            perms.put(Manifest.permission.READ_SMS, PackageManager.PERMISSION_GRANTED);
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // SMS access is granted, so the plain SMS receiver is added alongside the SMS
                // Retriever receiver.
                if (perms.get(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                    registerSmsReceiver();
                }
            }
        } else if (requestCode == 7007) {
            perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Denial, including an empty result, shows the microphone settings dialog, which
                // returns with code 101.
                if (perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    startVoiceSearch();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(JdLiteMainActivity.this, Manifest.permission.RECORD_AUDIO)) {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(JdLiteMainActivity.this, "Your Microphone permission is disable for Cityfinder, please enable Microphone permission to access nearby,map feature, Go to Settings ---> Permission ---> Microphone", 101, null);
                } else {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(JdLiteMainActivity.this, "Your Microphone permission is disable for Cityfinder, please enable Microphone permission to access nearby,map feature, Go to Settings ---> Permission ---> Microphone", 101, null);
                }
            } else {
                AndroidMPermissionSupport.showPermissionDeniedDialog(JdLiteMainActivity.this, "Your Microphone permission is disable for Cityfinder, please enable Microphone permission to access nearby,map feature, Go to Settings ---> Permission ---> Microphone", 101, null);

            }
        } else if (requestCode == 8008) {
            // Also clears permissionPending. A location denial shows a dialog that returns with
            // code 202 and has this activity as listener.
            permissionPending = false;
            try {
                if (countryDetected) {
                    splashImage.setVisibility(View.GONE);
                    splashLayout.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
            }
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    startLocationDetection();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(JdLiteMainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(JdLiteMainActivity.this, "Your Location permission is disable for Cityfinder, please enable Location permission to access nearby,map feature, Go to Settings ---> Permission ---> Location", 202, JdLiteMainActivity.this);
                } else {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(JdLiteMainActivity.this, "Your Location permission is disable for Cityfinder, please enable Location permission to access nearby,map feature, Go to Settings ---> Permission ---> Location", 202, JdLiteMainActivity.this);

                }
            } else {
                AndroidMPermissionSupport.showPermissionDeniedDialog(JdLiteMainActivity.this, "Your Location permission is disable for Cityfinder, please enable Location permission to access nearby,map feature, Go to Settings ---> Permission ---> Location", 202, JdLiteMainActivity.this);
            }
        } else if (requestCode == 9009) {
            perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // When granted, the contact picker opens. A denial shows a dialog that returns
                // with code 303.
                if (perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    JdliteHelper.pickContact(JdLiteMainActivity.this);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(JdLiteMainActivity.this, Manifest.permission.READ_CONTACTS)) {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(JdLiteMainActivity.this, "Your Contact permission is disable for Cityfinder, please enable contact permission , Go to Settings ---> Permission ---> contact", 303, null);
                } else {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(JdLiteMainActivity.this, "Your Contact permission is disable for Cityfinder, please enable contact permission , Go to Settings ---> Permission ---> contact", 303, null);

                }
            }
        }else if (requestCode == 3004) {
            perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // When granted, tagging starts for the running country without the verified-user
                // check that the 4004 branch makes. A denial returns with code 304.
                if (perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    String country = PrefsHelper.getStringPref(context,"runningcountry","in");
                    country = country.toLowerCase(Locale.getDefault());
                    String isdCode = JdliteHelper.getCountryDialingCode(country.toLowerCase(Locale.getDefault()));
                    ContactUploader.getInstance(JdLiteMainActivity.this).startTagging(country, isdCode);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(JdLiteMainActivity.this, Manifest.permission.READ_CONTACTS)) {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(JdLiteMainActivity.this, "Your Contact permission is disable for Cityfinder, please enable contact permission , Go to Settings ---> Permission ---> contact", 304, null);
                } else {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(JdLiteMainActivity.this, "Your Contact permission is disable for Cityfinder, please enable contact permission , Go to Settings ---> Permission ---> contact", 304, null);

                }
            }
        }
        else if (requestCode == 307) {
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Both permissions must be granted to call the camera function. When either one
                // has no rationale, which happens after a permanent denial or before any request,
                // a settings dialog names whichever is still denied.
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    final String script = "javascript:"+WebAppBridge.cameraFunction+"('')";
                    if(!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                    }
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(JdLiteMainActivity.this, Manifest.permission.CAMERA) || !ActivityCompat.shouldShowRequestPermissionRationale(JdLiteMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        String message = "Your Camera permission And Storage permission is disable for Cityfinder, please enable Camera and Storage permission , Go to Settings ---> Permission ";
                        AndroidMPermissionSupport.showSettingsDialog(JdLiteMainActivity.this, message, JdLiteMainActivity.this);
                    } else if (perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        String message = "Please enable Camera permission to access this feature, Go to Settings ---> Permission ---> Camera";
                        AndroidMPermissionSupport.showSettingsDialog(JdLiteMainActivity.this, message, JdLiteMainActivity.this);
                    } else if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        String message = "Your Storage permission is disable for Cityfinder, please enable Storage permission , Go to Settings ---> Permission ---> Storage";
                        AndroidMPermissionSupport.showSettingsDialog(JdLiteMainActivity.this, message, JdLiteMainActivity.this);
                    }
                }
            } else {
                final String script = "javascript:"+WebAppBridge.cameraFunction+"('')";
                if(!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(script);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onStart(JSONObject params) {
        // Hands the start parameters back to the bridge's getNavigation. jsBridge exists only once
        // initWebView has run.
        if(params != null){
            jsBridge.getNavigation(params.toString());
        }
    }

    private void sendInstallParameters() {
        try {
            // Reads refid and refmedium from preferences instead of the receiver fields. A saved
            // "urlopen" sets installParamsFlag false. The page gets one of the same three call
            // shapes as in the install receiver.
            if (PrefsHelper.hasPref(context, "refid") && PrefsHelper.getStringOrDefault(context, "refid") != null
                    && PrefsHelper.getStringOrDefault(context, "refid").trim().length() > 0) {
                refId = PrefsHelper.getStringOrDefault(context, "refid");
                if (PrefsHelper.hasPref(context, "urlopen") && PrefsHelper.getStringOrDefault(context, "urlopen") != null
                        && PrefsHelper.getStringOrDefault(context, "urlopen").trim().length() > 0)
                    installParamsFlag = false;
                if (PrefsHelper.hasPref(context, "refmedium") && PrefsHelper.getStringOrDefault(context, "refmedium") != null
                        && PrefsHelper.getStringOrDefault(context, "refmedium").trim().length() > 0) {
                    refMedium = PrefsHelper.getStringOrDefault(context, "refmedium");
                }
                if (refMedium != null && refMedium.trim().length() > 0) {
                    final String script = "javascript:window.jdlite.getInstallParameters('" + refId.replace("\\", "\\\\").replace("'", "\\'") + "','" + refMedium.replace("\\", "\\\\").replace("'", "\\'") + "','" + installParamsFlag + "')";
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                    }
                } else {
                    final String script = "javascript:window.jdlite.getInstallParameters('" + refId.replace("\\", "\\\\").replace("'", "\\'") + "','','" + installParamsFlag + "')";
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                    }
                }
            } else {
                if (PrefsHelper.hasPref(context, "urlopen") && PrefsHelper.getStringOrDefault(context, "urlopen") != null
                        && PrefsHelper.getStringOrDefault(context, "urlopen").trim().length() > 0)
                    installParamsFlag = false;
                final String script = "javascript:window.jdlite.getInstallParameters('','','" + installParamsFlag + "')";
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(script);
                        }
                    });
                }
            }
        } catch (Exception ex) {
        }
    }

    private void saveCountryIsdCodes(String country){
         // The first use seeds the list with four codes and ignores the argument. Later calls
         // append "+" followed by the argument with every '0' removed, unless the stored JSON text
         // already contains it, and then save the list again.
         if(!(PrefsHelper.hasPref(context,"jdlitecountriesisdcode")) || !(PrefsHelper.getStringPref(context,"jdlitecountriesisdcode","").trim().length() > 0)){
               try {
                   JSONArray isdCodes = new JSONArray();
                   isdCodes.put("+91");
                   isdCodes.put("+44");
                   isdCodes.put("+1");
                   isdCodes.put("+971");
                   PrefsHelper.putStringPref(context,"jdlitecountriesisdcode",isdCodes.toString());
               }catch(Exception e){}
         }
        else{
             try {
                 JSONArray isdCodes = new JSONArray(PrefsHelper.getStringOrDefault(context, "jdlitecountriesisdcode"));
                 String code = "+"+country.replace("0","").trim();
                 if(!(isdCodes.toString().contains(code))){
                      isdCodes.put(code);
                 }
                 PrefsHelper.putStringPref(context,"jdlitecountriesisdcode",isdCodes.toString());
             }catch(Exception ex){}
         }
    }

    private void openPendingUrl(){
        // Needs both pendingUrlOpen and a non-blank "urlopen" preference. Both are cleared before
        // the launch, so a repeated call cannot open the page again.
        if(PrefsHelper.hasPref(context,"urlopen") && PrefsHelper.getStringOrDefault(context,"urlopen") != null &&
                PrefsHelper.getStringOrDefault(context,"urlopen").trim().length() > 0 && pendingUrlOpen){
              String urlOpen = "";
            try {
                urlOpen = PrefsHelper.getStringOrDefault(context, "urlopen");
            }catch(Exception ex){}
              pendingUrlOpen = false;
              PrefsHelper.removePref(context,"urlopen");
            if (urlOpen != null && urlOpen.trim().length() > 0) {
                       Intent i = new Intent(JdLiteMainActivity.this, ExternalWebviewActivity.class);
                       if(PrefsHelper.hasPref(context,"jdliteuserverified") && PrefsHelper.getBooleanPref(context,"jdliteuserverified",false)){
                             if(urlOpen.contains("?")){
                                 urlOpen += "&name="+PrefsHelper.getStringPref(context,"jdliteusername","") +"&mobile="+ PrefsHelper.getStringPref(context,"jdliteusernumber","");
                             }
                             else {
                                 urlOpen += "?name="+PrefsHelper.getStringPref(context,"jdliteusername","") +"&mobile="+ PrefsHelper.getStringPref(context,"jdliteusernumber","");
                             }
                       }
                       // ExternalWebviewActivity receives the URL with its header, hide-header,
                       // transaction and history extras.
                       i.putExtra("url", urlOpen);
                       i.putExtra("header", "Cityfinder");
                       i.putExtra("confirmationheader", "");
                       i.putExtra("hideheader","1");
                       i.putExtra("transaction","0");
                       i.putExtra("webviewhistory","1");
                       startActivity(i);
            }
        }
    }

  @Override
  public void onPayload(String currMapVersion, final JSONObject params) {
      // The unzipped map is reused only when the stored version equals the current one, the loaded
      // flag is set, and all three files exist. For version 2.1.0 these are v2_1_0/index.html,
      // js/bundle.js and css/bundle.css. Otherwise the flag is reset, the version saved and
      // MapUnzipper run again.
      if(PrefsHelper.hasPref(this,"JDMAPVERSION") && PrefsHelper.getStringOrDefault(this, "JDMAPVERSION") != null
              && PrefsHelper.getStringOrDefault(this, "JDMAPVERSION").trim().length() != 0) {
          String oldVersion = PrefsHelper.getStringPref(this, "JDMAPVERSION", "");
          if(oldVersion.equals(currMapVersion) && PrefsHelper.getBooleanPref(JdliteApplication.getInstance(), "jdmapfileloaded1", false)) {
                     File path = getDir("jdmapunzip", Context.MODE_PRIVATE);
                     String versionFolder = currMapVersion.replace(".", "_");
                     File jsFile = new File(path.getPath() + "/v" + versionFolder + "/js/bundle.js");
                     File cssFile = new File(path.getPath() + "/v" + versionFolder + "/css/bundle.css");
                     File htmlFile = new File(path.getPath() + "/v" + versionFolder + "/index.html");
                     if (!path.exists() || !htmlFile.exists() || !jsFile.exists() || !cssFile.exists()) {
                         PrefsHelper.putBooleanPref(JdliteApplication.getInstance(), "jdmapfileloaded1", false);
                         PrefsHelper.putStringPref(this, "JDMAPVERSION", currMapVersion);
                         new MapUnzipper(JdLiteMainActivity.this, params, JdLiteMainActivity.this);
                     }
          }
          else {
                     PrefsHelper.putBooleanPref(JdliteApplication.getInstance(), "jdmapfileloaded1", false);
                     PrefsHelper.putStringPref(this,"JDMAPVERSION",currMapVersion);
                     new MapUnzipper(JdLiteMainActivity.this, params, JdLiteMainActivity.this);
          }
       }
      else {
            PrefsHelper.putBooleanPref(JdliteApplication.getInstance(), "jdmapfileloaded1", false);
            PrefsHelper.putStringPref(this, "JDMAPVERSION", currMapVersion);
            new MapUnzipper(JdLiteMainActivity.this, params, JdLiteMainActivity.this);
         }
  }

    /**
     * Raw AsyncTask. The String[] given to execute is used directly as the varargs Object[] array,
     * so the String[] cast in doInBackground succeeds.
     */
    class SearchTask extends AsyncTask{
        @Override
        protected Object doInBackground(Object[] args) {
                String[] searchArgs = (String[]) args;
                // Runs on a worker thread. Contacts are searched by text and limit, then sorted
                // into JSON using the text and the country.
                JSONArray searchResult = JdliteHelper.buildSortedContactJson(ContactManager.getInstance().searchContacts
                        (searchArgs[0], searchArgs[1]), searchArgs[0], searchArgs[3]);
                return searchResult;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object array) {
            // Runs on the UI thread. searchCallbackName is read now, so a search started meanwhile
            // sends these results to the newer callback. A null result sends nothing.
            final JSONArray resultArray = (JSONArray) array;
            super.onPostExecute(resultArray);
               if (resultArray != null) {
                      try {
                           final JSONObject resultObject = new JSONObject();
                           resultObject.put("results",resultArray);
                           final String script = "javascript:" + searchCallbackName + "('" + resultObject.toString() + "')";
                           if (!isFinishing()) {
                               runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      webView.loadUrl(script);
                                  }
                              });
                          }
                      } catch (JSONException e) {
                      }
               }
        }
    }
}
