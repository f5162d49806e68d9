package com.velrevan.jdlite.payui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrevan.jdlite.JdLiteMainActivity;
import com.velrevan.jdlite.JdliteHelper;
import com.velrevan.jdlite.R;
import com.velrevan.jdlite.InAppChromeClient;
import com.velrevan.jdlite.WebAppBridge;
import com.velrevan.jdlite.listener.FailureListener;
import com.velrevan.jdlite.listener.ResultListener;
import com.velrevan.jdlite.androidsupport.AndroidMPermissionSupport;
import com.velrevan.jdlite.materialbarcode.BarcodeBuilder;
import com.velrevan.jdlite.materialbarcode.BarcodeScanner;
import com.payu.custombrowser.Bank;
import com.payu.custombrowser.CustomBrowser;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.PayUWebChromeClient;
import com.payu.custombrowser.PayUWebViewClient;
import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.payu.india.Extras.PayUSdkDetails;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Payu.PayuUtils;
import com.payu.magicretry.MagicRetryFragment;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a PayU payment in the custom browser (falling back to a plain WebView)
 * and shows the order confirmation page once the payment succeeds.
 */

public class PaymentsActivity extends FragmentActivity implements ResultListener, FailureListener, WebAppBridge.WebBridgeCallback, InAppChromeClient.ChromeHost , MagicRetryFragment.ActivityCallback{
    /**
     * Read and reset only by onBackPressed; while true, back returns RESULT_CANCELED with a fixed
     * message and skips the success check.
     */
    boolean transactionCanceled = false;
    // webview
    WebView webView;
    /**
     * Set to "Order Confirmation" and then hidden along with headerLayout when the payment
     * succeeds.
     */
    private TextView headerText;
    RelativeLayout headerLayout;
    /**
     * From the "store_one_click_hash" launch extra, 0 when absent. A value of 1 attaches
     * merchantHash to result intents; 2 makes onMerchantHashReceived save the token and hash with
     * PayuUtils.
     */
    int storeOneClickHash;
    /**
     * Filled only by onMerchantHashReceived in the plain-WebView path, and only when
     * storeOneClickHash is 1; otherwise it stays null and no "merchant_hash" extra is sent.
     */
    String merchantHash;
    Context context;
    /**
     * Android SDK Variables
     */
    Bundle launchExtras;
    /**
     * Supplies both the environment used to pick paymentUrl and the "k=v&k=v" post data that is
     * parsed in onCreate and posted to that URL.
     */
    PayuConfig payuConfig;
    /**
     * Payments Variables
     */
    String paymentResponse;
    private String paymentDetails;
    private BroadcastReceiver receiver = null;
    private String encoding = "UTF-8";
    /**
     * True when the post data has pg=NB; it turns on the wide viewport in both the custom browser
     * config and the plain-WebView path.
     */
    private boolean netBankingPayment = false;
    String paymentUrl;
    /**
     * Shown and hidden by setMagicRetryVisible; initializeMagicRetry below takes a parameter of
     * the same name, which shadows this field inside that method.
     */
    MagicRetryFragment magicRetryFragment;
    /**
     * Parsed from the txnid entry of the post data and passed to CustomBrowserConfig; stays null
     * if the data has no such entry, as does merchantKey for key.
     */
    String txnId = null;
    private String merchantKey = null;
    /**
     * Set true in onPaymentSuccess and false in onPaymentFailure; onBackPressed and onKeyDown
     * return RESULT_OK with the payment response only while it is true.
     */
    private boolean paymentSuccess = false;


    /**
     * A value of 1 shows the retry fragment and 0 hides it. For any other value, or once the
     * activity is finishing, the transaction that was begun is never committed, so nothing
     * changes.
     */
    private void setMagicRetryVisible(int visible){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if(!isFinishing()){
            if(visible==1){
                fragmentTransaction.show(magicRetryFragment).commit();
            }else if(visible == 0){
                fragmentTransaction.hide(magicRetryFragment).commit();
                Log.v("#### PAYU","hidhing magic retry");
            }
        }
    }

    /**
     * Shown just before the confirmation URL is loaded and dismissed in onPageFinished; it stays
     * up through the 3000 ms delay before that load.
     */
    Dialog loadingDialog;
    /**
     * The magic-retry show and hide callbacks both go through setMagicRetryVisible, which skips
     * the change once the activity is finishing.
     */
    @Override
    public void showMagicRetry() {
    setMagicRetryVisible(1);
    }

    @Override
    public void hideMagicRetry() {
    setMagicRetryVisible(0);

    }

    /**
     * Builds a plain ACTION_VIEW intent for the URL; the router uses it for mailto and sms links.
     */
    public static Intent createViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Adding CATEGORY_BROWSABLE and clearing the explicit component and selector means an intent
     * parsed from a web URI can only resolve to activities that declare themselves browsable, not
     * to a component the page names. The selector setter exists only from API 15, hence the
     * version check.
     */
    private static void limitToBrowsableTargets(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
    }

    /**
     * Callbacks handed over by the chrome client through setUploadResult and showFileChooser.
     * onActivityResult uses each one once and then nulls it.
     */
    private ValueCallback<Uri> fileUploadCallback;
    private ValueCallback<Uri[]> fileUploadCallbackArray;
     private String fileAcceptType;
    private Uri capturedUri=null;
    /**
     * The empty final overrides from here through startQrScan make these listener and bridge
     * events no-ops on this screen.
     */
    @Override
    public final void onFailure(String voiceText) {}
    @Override
    public final void onResult(String latitude, String longitude) {}
    @Override
    public final void onRegistrationSuccessWithIds(String name, String mobile) {}
    @Override
    public final void onRegistrationSuccessData(JSONObject userJson) {}
    @Override
    public final void onFooterRedirect(String url) {}
    @Override
    public final void onRegistrationOtp(String otpFieldId) {}
    @Override
    public final void autoFriendListSearch(String query) {}
    @Override
    public final void skipRegistration() {}
    @Override
    public final void loadFriendsRating(JSONObject params) {}
    @Override
    public final void registerParameters(JSONObject userJson) {}
    @Override
    public final void startLocationDetection() {}
    @Override
    public final void syncContactList() {}
    @Override
    public final void pushVerticalData(String locationData) {}
    @Override
    public final void startTagging(JSONObject userJson) {}
    @Override
    public final void startVoiceSearch() {}
    @Override
    public final void changeCrossCountry(String countryData) {}
    @Override
    public final void onPageLoaded() {}
    @Override
    public final void openNavigation(JSONObject params) {}
    @Override
    public final void onNewWindowRequested(final Message msg) {}
    @Override
    public final void closeWindow() {}
    @Override
    public final void startQrScan() {}

    /**
     * Goes straight to the scanner. A camera grant that arrives later under request code 2002 also
     * leads to startQrScanner.
     */
    @Override
    public final void requestCameraPermission()  {
        startQrScanner();
    }


    /**
     * Opens the back camera with autofocus, a beep and QR-only detection. A scanned value is
     * appended to JdLiteMainActivity.urlPrefix and loaded in the WebView; a null barcode or a
     * missing WebView is ignored.
     */
    private void startQrScanner() {
        new BarcodeBuilder()
                .withActivity(this)
                .withAutoFocus()
                .withBleep()
                .withBackCamera()
                .withCenterTracker()
                .withText("Scanning...")
                .withOnlyQrCodes()
                .withResultListener(new BarcodeScanner.BarcodeCallback() {
                    @Override
                    public final void onResult(final com.google.android.gms.vision.barcode.Barcode barcode) {
                        if (barcode != null) {
                            String url =  JdLiteMainActivity.urlPrefix+barcode.rawValue;
                            if(webView != null){
                                webView.loadUrl(url);
                            }
                        }
                    }
                })
                .build().startScan();
    }

    // method to handle file uploads
    @Override
    public final void setUploadResult(final ValueCallback<Uri> uploadMsg, final Uri captureUrl) {
        // Stores the single-file callback and the capture Uri. If the picker later returns
        // RESULT_OK without data, onActivityResult reports capturedUri as the chosen file.
        fileUploadCallback = uploadMsg;
        capturedUri = captureUrl;
    }
    // method to handle multiple file uploads
    @Override
    public final void showFileChooser(final ValueCallback<Uri[]> filePathCallback, final String fileType)
    {
        // Stores the multi-file callback and the accept type, which onActivityResult parses as a
        // Uri when the picker returns RESULT_OK with no data intent.
        fileUploadCallbackArray = filePathCallback;
        fileAcceptType = fileType;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays null when the picker is cancelled or returns nothing usable, and null is what the
        // callback then receives, meaning no file was chosen.
        Uri[] results = null;
        if (requestCode == InAppChromeClient.INPUT_FILE_REQUEST_CODE && fileUploadCallbackArray != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    // With RESULT_OK but no data intent, the accept-type string itself is parsed
                    // as the result Uri; if that is also null, the callback gets null.
                    if (fileAcceptType != null) {
                        results = new Uri[]{Uri.parse(fileAcceptType)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            fileUploadCallbackArray.onReceiveValue(results);
            // WebView file choosers expect their callback to be invoked exactly once, so the
            // reference is dropped right after use and a later result with this code is ignored.
            fileUploadCallbackArray = null;

        } else if (requestCode == InAppChromeClient.FILECHOOSER_RESULTCODE && fileUploadCallback != null) {
            // Starts from the capture Uri on success; a Uri in the returned data, when present,
            // replaces it.
            Uri result = resultCode == RESULT_OK ? capturedUri : null;
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                try {
                    result = data.getData();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "activity :" + e, Toast.LENGTH_LONG).show();
                }
            }
            fileUploadCallback.onReceiveValue(result);
            fileUploadCallback = null;
        } else if (requestCode == 3003) {
            if (ActivityCompat.checkSelfPermission(PaymentsActivity.this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startQrScanner();
            }
        } else if (requestCode == 303) {
            if (ActivityCompat.checkSelfPermission(PaymentsActivity.this,Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                JdliteHelper.pickContact(PaymentsActivity.this);
            }
        } else if (requestCode == 1 && data != null) {

            // Handled as a picked-contact result: the returned Uri is queried and the cursor is
            // turned into a map by JdliteHelper.readContactFromCursor.
            Uri contactData = data.getData();
            HashMap<String , String> respDataMap = null;
            Cursor cur = getContentResolver().query(contactData, null, null, null, null);
            respDataMap = JdliteHelper.readContactFromCursor(cur);
            if(respDataMap.size() > 0) {
                if (respDataMap.containsKey("contactlist") && respDataMap.get("contactlist") != null) {
                    try {
                        // Keeps only digits and dots, so "+91 98-76" becomes "919876" before being
                        // put into the contact JSON.
                        String phoneno = respDataMap.get("contactlist").replaceAll("[^\\d.]", "");
                        // pickedContact holds the name of a page function; the JSON is sent back
                        // only when that name is non-blank.
                        if (WebAppBridge.pickedContact != null && WebAppBridge.pickedContact.trim().length() > 0) {

                            JSONObject callbackraw = JdliteHelper.buildContactInfo(PaymentsActivity.this,respDataMap.get("contactname"),phoneno);
                            // pass the contact JSON as a properly escaped JS string literal
                            final String webUrl = "javascript:window."+WebAppBridge.pickedContact+"("+JSONObject.quote(callbackraw.toString())+")";
                            if (!isFinishing()) {
                                // loadUrl is posted to the UI thread, and skipped once the
                                // activity is finishing.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl(webUrl);
                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Three outcomes. A cancel flag gives RESULT_CANCELED with a message and the default back
     * handling; a completed payment gives RESULT_OK with the response, the confirmation URL and
     * paymentsuccess=true; anything else gives RESULT_CANCELED with an empty intent.
     */
    @Override
    public void onBackPressed() {
        if (transactionCanceled) {
            transactionCanceled = false;
            // Finish with result canceled.
            Intent intent = new Intent();
            intent.putExtra("result", "Transaction canceled due to back pressed!");
            setResult(Activity.RESULT_CANCELED, intent);
            super.onBackPressed();
        } else {
            if(paymentSuccess){
                Intent intent = new Intent();
                intent.putExtra(getString(R.string.cb_result), paymentResponse);
                intent.putExtra(getString(R.string.cb_payu_response), paymentResponse);
                // The merchant hash is attached only in one-click mode 1 and only after the page
                // has sent one.
                if (storeOneClickHash == 1 && merchantHash != null) {
                    intent.putExtra("merchant_hash", merchantHash);
                }
                intent.putExtra("confirmationurl",getIntent().getStringExtra("confirmationurl"));
                intent.putExtra("paymentsuccess",true);
                setResult(RESULT_OK, intent);
                finish();
            }else{
                setResult(android.app.Activity.RESULT_CANCELED,new Intent());
                finish();
            }
        }
    }
    /**
     * onCreate
     * <p/>
     * Creates the view and its corresponding properties
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @TargetApi(19)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On re-creation after a process or configuration restore, super receives null so saved
        // fragment state is not restored, and finish() is requested. finish() only schedules the
        // close, so the rest of onCreate still runs.
        if(savedInstanceState != null){
            super.onCreate(null);
            finish();
        }else{
            super.onCreate(savedInstanceState);
        }
        setContentView(R.layout.activity_payments);
        /** Setup Default Variables & Views**/
        context = this;
        PayuUtils payuUtils = new PayuUtils();
        /** Lets get the Launch Extras **/
        launchExtras = getIntent().getExtras();
        /** Set View Components Acc. to Launching Activity. **/
        payuConfig = (PayuConfig) launchExtras.getParcelable("payuConfig");
        storeOneClickHash = launchExtras.getInt("store_one_click_hash");
        webView = (WebView) findViewById(R.id.webviewconfirmation);
        ImageView crossBtn = (ImageView) findViewById(R.id.inapp_headertext_cross);
        headerLayout = (RelativeLayout) findViewById(R.id.inapp_headertext_headerlay);
        // The WebView stays hidden until either the success callback or the fallback path makes it
        // visible.
        webView.setVisibility(View.GONE);
        crossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        crossBtn.setVisibility(View.GONE);
        headerText = (TextView)findViewById(R.id.inapp_headertext);
        // Environment 0, and any value other than 1 or 2, posts to the secure host; 1 and 2 use
        // the two test hosts.
        switch (payuConfig.getEnvironment()) {
            case 0:
                paymentUrl = "https://secure.payu.in/_payment";
                break;
            case 1:
                paymentUrl = "https://mobiletest.payu.in/_payment";
                break;
            case 2:
                paymentUrl = "https://test.payu.in/_payment";
                break;
            default:
                paymentUrl = "https://secure.payu.in/_payment";
                break;
        }
        // Splits the post data into pairs, so "key=abc&txnid=T1&pg=NB" yields merchantKey "abc",
        // txnId "T1" and netBankingPayment true. Values are not URL-decoded.
        String data[] = payuConfig.getData().split("&");
        // Reset before parsing so the key comes only from this config's data.
        merchantKey = null;
        for(String params : data){
            String param[] = params.split("=");
            // Pairs with no value are skipped, since "key=" splits to a single element. Only the
            // first piece after '=' is kept, so "a=b=c" gives "b".
            if(param.length>=2){
                switch (param[0]) {
                    case "pg":
                        String paymentMode = param[1];
                        if (paymentMode.contentEquals("NB")) {
                            netBankingPayment = true;
                        }
                        break;
                    case "txnid":
                        txnId = param[1];
                        break;
                    case "key":
                        merchantKey = param[1];
                        break;
                }
            }
        }
        try {
            // All custom-browser events arrive here. Success drives the confirmation page, failure
            // only sets a cancel result, and back approval finishes the activity.
            PayUCustomBrowserCallback payUCustomBrowserCallback = new PayUCustomBrowserCallback() {
                @Override
                public void initializeMagicRetry(Bank bankObj, WebView view, MagicRetryFragment magicRetryFragment) {
                    view.setWebViewClient(new PayUWebViewClient(bankObj, magicRetryFragment, merchantKey));

                    Map<String, String> magicRetryParamsMap = new HashMap<String, String>();
                    magicRetryParamsMap.put(paymentUrl, payuConfig.getData());

                    bankObj.setMagicRetry(magicRetryParamsMap);
                }

                @Override
                public void setCBProperties(WebView webview, Bank webBank) {
                    webview.setWebChromeClient(new PayUWebChromeClient(webBank));
                    webview.setWebViewClient(new PayUWebViewClient(webBank, PaymentsActivity.this.merchantKey));
                }
                @Override
                public void onBackApprove() {
                        finish();
                }

                @Override
                public void onBackButton(AlertDialog.Builder alertDialogBuilder) {
                    super.onBackButton(alertDialogBuilder);
                }

                @Override
                public void onBackDismiss() {
                    super.onBackDismiss();
                }

                @Override
                public void onPaymentSuccess(final String payuResponse, final String merchantResponse) {
                    paymentResponse = payuResponse;
                    paymentDetails = merchantResponse;
                    webView.setVisibility(View.VISIBLE);
                    paymentSuccess = true;
                    headerText.setText("Order Confirmation");
                    headerText.setVisibility(View.GONE);
                    headerLayout.setVisibility(View.GONE);
                    // The top margin is forced to 0 px (0 dp times density is 0) so the WebView
                    // fills the space the hidden header occupied.
                    ViewGroup.MarginLayoutParams wvlp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                    float scale = getResources().getDisplayMetrics().density;
                    int dpAsPixels;
                    dpAsPixels = 0;
                    wvlp.topMargin = (int)(dpAsPixels * scale);
                    webView.setLayoutParams(wvlp);
                    // The confirmation URL comes from the "confirmationurl" launch extra and is
                    // also echoed back in the result intent.
                    final String encodedUrl = getIntent().getStringExtra("confirmationurl");
                    // If the URL contains reload=0, no page is shown; the activity returns
                    // RESULT_OK with the response and the URL right away.
                    if(encodedUrl.contains("reload=0")){
                        Intent intent = new Intent();
                        intent.putExtra(getString(R.string.cb_result), paymentResponse);
                        intent.putExtra(getString(R.string.cb_payu_response), paymentResponse);
                        if (storeOneClickHash == 1 && merchantHash != null) {
                            intent.putExtra("merchant_hash", merchantHash);
                        }
                        intent.putExtra("confirmationurl",encodedUrl);
                        intent.putExtra("paymentsuccess",true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        // The dialog is shown only if the factory returned one; onPageFinished
                        // checks for null the same way before dismissing.
                        loadingDialog = ProgressDialogFactory.createProgressDialog(context,"Loading ...");
                        if(loadingDialog != null){
                            loadingDialog.show();
                        }
                        // JavaScript and DOM storage are needed by the confirmation page and the
                        // bridge below; file access stays off and caching is disabled so each load
                        // is fetched again.
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setLoadWithOverviewMode(true);
                        webView.getSettings().setUseWideViewPort(true);
                        webView.getSettings().setAllowFileAccess(false);
                        webView.getSettings().setBuiltInZoomControls(false);
                        webView.getSettings().setDisplayZoomControls(false);
                        webView.getSettings().setDomStorageEnabled(true);
                        webView.setInitialScale(1);
                        webView.getSettings().setGeolocationEnabled(true);
                        // This activity is passed as the ChromeHost, whose file-upload and
                        // permission methods are implemented above.
                        webView.setWebChromeClient(new InAppChromeClient(context, PaymentsActivity.this, null, false));
                        webView.getSettings().setGeolocationEnabled(true);
                        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        webView.requestFocus(View.FOCUS_DOWN);
                        // Mixed-content compatibility mode is applied only on API levels above
                        // Lollipop, since the setter does not exist before API 21.
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
                            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                        }
                        // The bridge is exposed to page scripts as JdLiteInterface, and
                        // bindCallback is called after it is registered; its requests come back
                        // through the WebBridgeCallback methods of this activity.
                        WebAppBridge bridge = new WebAppBridge(PaymentsActivity.this, PaymentsActivity.this,
                                "", "", "", "Acme");
                        webView.addJavascriptInterface(bridge, "JdLiteInterface");
                        bridge.bindCallback();
                        webView.setVisibility(View.VISIBLE);
                        // Routes links from the confirmation page. The method returns true in all
                        // but the two store fallbacks, so the WebView never loads a URL by itself;
                        // http and https pages are reloaded with view.loadUrl after
                        // appendJdliteParams adds its parameters.
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                // Every finished page load dismisses the dialog, so it closes when
                                // the first confirmation page finishes.
                                if(loadingDialog != null){
                                    loadingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                            }

                            // Load errors are ignored; the newer overload forwards to this one so
                            // errors on every API level end here.
                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            }
                            @TargetApi(Build.VERSION_CODES.M)
                            @Override
                            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                                // Redirect to deprecated method
                                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                            }
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                Uri uri = Uri.parse(url);
                                // Dial links open the dialer with the number filled in and are
                                // never loaded in the WebView.
                                if (url.startsWith("tel:")) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse(url));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    return true;
                                }
                                else if (url.startsWith("mailto:")) {
                                    Intent intent = createViewIntent(url);
                                    startActivity(intent);
                                    return true;
                                }
                                else if (url.startsWith("sms")) {
                                    Intent intent = createViewIntent(url);
                                    startActivity(intent);
                                    return true;
                                }
                                else if (uri.getScheme().equalsIgnoreCase("whatsapp")) {
                                    try {
                                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME );
                                        limitToBrowsableTargets(intent);
                                        PackageManager pm = getPackageManager();
                                        if (intent.resolveActivity(pm) != null) {
                                            startActivity(intent);
                                        }else{
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.whatsapp")));
                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
                                            }
                                        }
                                        return true;
                                    } catch (URISyntaxException e) {

                                    }
                                }else if(url.contains("https://play.google.com/store/apps/details?")){
                                    try{
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(intent);
                                        return true;
                                    }catch(Exception e){
                                        view.loadUrl(url);
                                        return false;
                                    }
                                }
                                else if(Uri.parse(url).getScheme().equals("market")){
                                    try{
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(url));
                                        ((Activity)view.getContext()).startActivity(intent);
                                        return true;
                                    }catch (android.content.ActivityNotFoundException anfe){
                                        Uri marketUri = Uri.parse(url);
                                        view.loadUrl("http://play.google.com/store/apps/" + marketUri.getHost() + "?"+ marketUri.getQuery());
                                        return false;
                                    }
                                }
                                else if(url.startsWith("http:")||url.startsWith("https:")){
                                    try{
                                       // Requesting a jdext.php page ends the flow: the activity
                                       // returns RESULT_OK with the payment response, the
                                       // confirmation URL and paymentsuccess=true instead of
                                       // loading it.
                                       if(url.contains("jdext.php")){
                                            Intent intent = new Intent();
                                            intent.putExtra(getString(R.string.cb_result), PaymentsActivity.this.paymentResponse);
                                            intent.putExtra(getString(R.string.cb_payu_response), PaymentsActivity.this.paymentResponse);
                                            if (storeOneClickHash == 1 && merchantHash != null) {
                                                intent.putExtra("merchant_hash", merchantHash);
                                            }
                                            intent.putExtra("confirmationurl",encodedUrl);
                                            intent.putExtra("paymentsuccess",true);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }else {
                                            view.loadUrl(JdliteHelper.appendJdliteParams(url, PaymentsActivity.this.context));
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }else if(url.startsWith("intent://")){
                                    try {
                                        Intent intent = new Intent();
                                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                        if (intent != null ) {
                                            limitToBrowsableTargets(intent);
                                            PackageManager packageManager = PaymentsActivity.this.context.getPackageManager();
                                            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                            if (info != null) {
                                                PaymentsActivity.this.startActivity(intent);
                                            }else if(intent.hasExtra("browser_fallback_url") && intent.getStringExtra("browser_fallback_url") != null && intent.getStringExtra("browser_fallback_url").trim().length() > 0 ){
                                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                                if(fallbackUrl.contains("openexternal=1")){
                                                    PaymentsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
                                                }
                                                else{
                                                    view.loadUrl(fallbackUrl);
                                                }
                                            }
                                            return true;
                                        }
                                    }catch (URISyntaxException e) {
                                    }
                                }
                                return true;
                            }
                        });
                        // The confirmation URL is loaded 3000 ms after success, while the loading
                        // dialog is showing.
                        Handler handlerTimer = new Handler();
                        handlerTimer.postDelayed(new Runnable() {
                            public void run() {
                                webView.loadUrl(encodedUrl);
                            }
                        }, 3000);
                    }
                }
                @Override
                public void onPaymentFailure(final String payuResponse,final String merchantResponse) {
                    paymentSuccess = false;
                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.cb_result), merchantResponse);
                    intent.putExtra(getString(R.string.cb_payu_response), payuResponse);
                    if (storeOneClickHash == 1 && merchantHash != null) {
                        intent.putExtra("merchant_hash", merchantHash);
                    }
                    setResult(Activity.RESULT_CANCELED, intent);
                }

                @Override
                public void onPaymentTerminate() {
                }
                @Override
                public void onCBErrorReceived(int code, String errormsg) {
                }
            };
            // Built from the key and transaction id parsed above; either may be null if the post
            // data lacks it.
            CustomBrowserConfig customBrowserConfig = new CustomBrowserConfig(this.merchantKey, txnId);
            customBrowserConfig.setSdkVersionName(new PayUSdkDetails().getSdkVersionName());
            customBrowserConfig.setViewPortWideEnable(netBankingPayment);
            try {
                // Both flags are read from int extras and enabled only for the value 1; an
                // exception here leaves their previous settings unchanged.
                if (getIntent().getIntExtra("autoseletotp", 0) == 1) {
                    customBrowserConfig.setAutoSelectOTP(true);
                } else {
                    customBrowserConfig.setAutoSelectOTP(false);
                }
                if (getIntent().getIntExtra("autoapprove", 0) == 1) {
                    customBrowserConfig.setAutoApprove(true);
                } else {
                    customBrowserConfig.setAutoApprove(false);
                }
            } catch (Exception ex) {

            }
            //true to disable back button pop for confirm by dialog
            customBrowserConfig.setDisableBackButtonDialog(false);
            // One-click hash storage is set to 1 for the custom browser whatever the
            // store_one_click_hash extra says.
            customBrowserConfig.setStoreOneClickHash(1);
            customBrowserConfig.setMerchantSMSPermission(true);
            customBrowserConfig.setmagicRetry(true);
            customBrowserConfig.setPostURL(paymentUrl);
            customBrowserConfig.setPayuPostData(payuConfig.getData());
            CustomBrowser customBrowser = new CustomBrowser();
            // Hands the config and callback to the PayU CustomBrowser; from here on results arrive
            // only through the callback methods above.
            customBrowser.addCustomBrowser(this, customBrowserConfig, payUCustomBrowserCallback);
        }catch(Exception ex){
            // Fallback when custom-browser setup throws: the form is posted straight into the
            // activity's own WebView, and the page reports back through the "PayU" interface.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setVisibility(View.VISIBLE);
            if(netBankingPayment){
                webView.getSettings().setUseWideViewPort(netBankingPayment);
            }
            // The overlay is hidden so the payment page is visible and can be used.
            final View mTransView = findViewById(R.id.trans_overlay);
            mTransView.setVisibility(View.GONE);
            /** JavaScript interface through which the payment page reports its result **/
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void onSuccess() {
                    // The no-argument forms delegate with an empty string, so the result intent
                    // always carries a "result" extra.
                    onSuccess("");
                }
                @JavascriptInterface
                public void onSuccess(final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success returns RESULT_OK with the page's result string and, in
                            // one-click mode 1, the stored merchant hash.
                            Intent intent = new Intent();
                            intent.putExtra("result", result);
                            if (storeOneClickHash == 1 && merchantHash != null) {
                                intent.putExtra("merchant_hash", merchantHash);
                            }
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }

                @JavascriptInterface
                public void onFailure() {
                    onFailure("");
                }
                @JavascriptInterface
                public void onFailure(final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Failure returns RESULT_CANCELED with the page's result string and
                            // finishes at once.
                            Intent intent = new Intent();
                            intent.putExtra("result", result);
                            setResult(Activity.RESULT_CANCELED, intent);
                            finish();
                        }
                    });
                }

                @JavascriptInterface
                public void onMerchantHashReceived(final String cardInfo) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Mode 1 keeps the raw string for the result intent. Mode 2 parses
                            // JSON with card_token and merchant_hash and saves them through
                            // PayuUtils, printing the stack trace if the JSON is malformed. Any
                            // other mode ignores the data.
                            switch (storeOneClickHash) {
                                case 1:
                                    merchantHash = cardInfo;
                                    break;
                                case 2:
                                    try {
                                        JSONObject jsonObject = new JSONObject(cardInfo);
                                        PayuUtils payuUtils = new PayuUtils();
                                        String cardToken = jsonObject.getString("card_token");
                                        // This local merchantHash shadows the field, so mode 2
                                        // never changes the value sent back in result intents.
                                        String merchantHash = jsonObject.getString("merchant_hash");
                                        payuUtils.storeInSharedPreferences(PaymentsActivity.this, cardToken, merchantHash);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    });
                }
            }, "PayU");
            // Default clients replace any set earlier, so navigation stays inside this WebView
            // with no custom routing.
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Posts the raw "k=v&..." data to the payment endpoint, encoded as bytes with the
            // platform default charset.
            webView.postUrl(paymentUrl, payuConfig.getData().getBytes());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back on key-down is handled here. After a successful payment it returns RESULT_OK with the
     * response and confirmation URL. Before that it steps back through WebView history and, when
     * there is none, falls through to onBackPressed. The event is then reported as consumed, while
     * other keys and key-up events go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    if (paymentSuccess) {
                        Intent intent = new Intent();
                        intent.putExtra(getString(R.string.cb_result), paymentResponse);
                        intent.putExtra(getString(R.string.cb_payu_response), paymentResponse);
                        if (storeOneClickHash == 1 && merchantHash != null) {
                            intent.putExtra("merchant_hash", merchantHash);
                        }
                        intent.putExtra("confirmationurl",getIntent().getStringExtra("confirmationurl"));
                        intent.putExtra("paymentsuccess", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else {
                        if(webView != null && webView.canGoBack()) {
                            try {
                                webView.goBack();
                            } catch (Exception ex) {

                            }
                        }else{
                            onBackPressed();
                        }
                    }
                }
                break;
                default: {
                    flag = super.onKeyDown(keyCode, event);
                }
                break;
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * The settings item is consumed with no action; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each branch first marks its own permission as granted, then overwrites it with the real
     * results. An empty grantResults array, as after an interrupted request, leaves each branch
     * doing nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Map<String, Integer> perms = new HashMap<String, Integer>();
        int i=0;
        // Camera request: a grant starts the scanner. A denial shows the same dialog on both
        // branches, with request code 3003, whose return is rechecked in onActivityResult. For
        // example permissions ["CAMERA"] with results [-1] shows the dialog.
        if (requestCode == 2002) {
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            // Fill with results
            if (grantResults.length > 0) {
                for (i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startQrScanner();
                }else if (ActivityCompat.shouldShowRequestPermissionRationale(PaymentsActivity.this, Manifest.permission.CAMERA)) {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(PaymentsActivity.this, "Please enable Camera permission to access this feature, Go to Settings ---> Permission ---> Camera", 3003, null);
                }
                else {
                    // Permission Denied
                    AndroidMPermissionSupport.showPermissionDeniedDialog(PaymentsActivity.this, "Please enable Camera permission to access this feature, Go to Settings ---> Permission ---> Camera", 3003, null);
                }
            }
        } else if (requestCode == 4004) {
            // Location request: a dialog with code 5005 appears only when the permission is denied
            // and the system will not show a rationale; a denial that still allows a rationale
            // shows nothing.
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            // Fill with results
            if (grantResults.length > 0) {
                for (i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        //Permission is denied by user
                        AndroidMPermissionSupport.showPermissionDeniedDialog(this, "Your Location permission is disable for Acme, please enable Location permission to access nearby,map feature, Go to Settings ---> Permission ---> Location", 5005, null);
                    }


                }
            }
        } else if(requestCode == 9009){
            // Contacts request: a grant opens the contact picker at once. A denial shows a dialog
            // with code 303, and on return from it onActivityResult checks the grant and opens the
            // picker.
            perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
            // Fill with results
            if (grantResults.length > 0) {
                for (i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS);
                    AndroidMPermissionSupport.showPermissionDeniedDialog(this, "Your Contact permission is disable for Acme, please enable contact permission , Go to Settings ---> Permission ---> contact", 303, null);
                }else{
                    JdliteHelper.pickContact(PaymentsActivity.this);

                }
            }
        }

    }
}
