/*
 * Hosts one InAppWebViewFragment, built from the launching intent's extras and tagged
 * "ExternalWebviewActivity", and acts as the native side of the page's bridge and chrome client.
 * Page requests such as QR scan, voice search, contact search, camera, popup windows and footer
 * redirects arrive here. Results go back by finding the fragment by its tag and loading a
 * "javascript:" URL built from a callback name held in WebAppBridge statics or in callbackName.
 * File-chooser callbacks are stored by setter calls and used once in onActivityResult, which also
 * routes payment results, picked contacts and returns from permission dialogs by request code.
 * onRequestPermissionsResult retries the feature on grant, or shows a denied or settings dialog.
 */
package com.velrevan.jdlite;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.velrevan.jdlite.androidsupport.AndroidMPermissionSupport;
import com.velrevan.jdlite.contactreading.ContactManager;
import com.velrevan.jdlite.listener.ActionListener;
import com.velrevan.jdlite.listener.FailureListener;
import com.velrevan.jdlite.listener.ResultListener;
import com.velrevan.jdlite.materialbarcode.BarcodeBuilder;
import com.velrevan.jdlite.materialbarcode.BarcodeScanner;
import com.velrevan.jdlite.c.VoiceSearchDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExternalWebviewActivity extends Activity implements ActionListener, ResultListener, FailureListener, WebAppBridge.WebBridgeCallback, InAppChromeClient.ChromeHost {
    /**
     * Set to this in onCreate and used as the source of broadcasts and of the restart Intents; it
     * is null until onCreate runs.
     */
    private Context context;
    /**
     * Single-URI upload callback stored by setUploadResult; onActivityResult gives it one value
     * and clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Default result for the single-URI path when the chooser returns RESULT_OK without a data
     * URI.
     */
    private Uri cameraImageUri = null;
    /**
     * Multi-URI chooser callback stored by showFileChooser; it is given exactly one value, which
     * may be null, and then cleared, so a later chooser request starts fresh.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Photo path parsed into the only result when the multi-URI chooser returns RESULT_OK with a
     * null intent.
     */
    private String cameraImagePath;
    /**
     * Most recent contact search; a running one is cancelled before a new one starts, so only the
     * newest query can post results.
     */
    private ContactSearchTask contactSearchTask = null;
    /**
     * Page function taken from "fn" of the latest autoFriendListSearch request and read in
     * onPostExecute; each request overwrites it.
     */
    String callbackName;



    /**
     * Starts a QR-only scan with the back camera, autofocus, a beep and a center tracker. A
     * decoded raw value is appended to JdLiteMainActivity.urlPrefix, so a code reading "abc"
     * becomes urlPrefix + "abc". That URL is handed to ScanResultRunnable on the UI thread. A null
     * barcode, a missing fragment or a finishing activity drops the result silently.
     */
    private void launchBarcodeScanner() {
        BarcodeBuilder builder = new BarcodeBuilder();
        builder.withActivity(this).withAutoFocus().withBleep().withBackCamera().withCenterTracker().withText("Scanning...").withQrCodeOnly()
                .withResultListener(new BarcodeScanner.BarcodeCallback() {
            @Override
            public final void onResult(com.google.android.gms.vision.barcode.Barcode barcode) {
                if (barcode != null) {
                    String fullurl = JdLiteMainActivity.urlPrefix + barcode.rawValue;
                    InAppWebViewFragment externalWebViewFragment = (InAppWebViewFragment) getFragmentManager().findFragmentByTag("ExternalWebviewActivity");
                    // The fragment is looked up when the scan completes, not when it starts, so it
                    // reflects the fragment attached at that moment.
                    if (externalWebViewFragment != null && !externalWebViewFragment.getActivity().isFinishing()) {
                        externalWebViewFragment.getActivity().runOnUiThread(new ScanResultRunnable(externalWebViewFragment, fullurl));
                    }
                }
            }
        }).build().startScan();
    }

    /**
     * Bridge entry point for scanning. launchBarcodeScanner is also reached after a CAMERA grant
     * under request code 2002, and on return under request code 3003.
     */
    @Override
    public void startQrScan() {
        launchBarcodeScanner();
    }

    /**
     * Builds a popup WebView in the fragment's context with the fragment's WebViewClient,
     * JavaScript on and form data not saved. It is sized to fill mainContainer and added on top of
     * the main view. It is then handed to the requesting WebView through the WebViewTransport in
     * resultMsg. If the fragment is absent, the message is never sent and no window opens.
     * closeWindow undoes this.
     */
    @Override
    public void onNewWindowRequested(Message resultMsg) {
        InAppWebViewFragment externalWebViewFragment = (InAppWebViewFragment) getFragmentManager().findFragmentByTag("ExternalWebviewActivity");
        if (externalWebViewFragment != null) {
            externalWebViewFragment.popupWebView = new WebView(externalWebViewFragment.context);
            externalWebViewFragment.popupWebView.setVerticalScrollBarEnabled(false);
            externalWebViewFragment.popupWebView.setHorizontalScrollBarEnabled(false);
            externalWebViewFragment.popupWebView.setWebViewClient(externalWebViewFragment.webViewClient);
            externalWebViewFragment.popupWebView.getSettings().setJavaScriptEnabled(true);
            externalWebViewFragment.popupWebView.getSettings().setSaveFormData(false);
            externalWebViewFragment.popupWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            externalWebViewFragment.mainContainer.addView(externalWebViewFragment.popupWebView);
            // The transport must be filled before sendToTarget, so that the new window's content
            // loads into popupWebView.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(externalWebViewFragment.popupWebView);
            resultMsg.sendToTarget();
        }
    }

    /**
     * Stores the older single-file upload callback and camera URI until onActivityResult uses them
     * with InAppChromeClient.FILECHOOSER_RESULTCODE.
     */
    @Override
    public void setUploadResult(ValueCallback<Uri> uploadMsg, Uri uri) {
        uploadMessage = uploadMsg;
        cameraImageUri = uri;
    }

    /**
     * Stored for onActivityResult with InAppChromeClient.INPUT_FILE_REQUEST_CODE, which answers
     * the callback and clears it.
     */
    @Override
    public void showFileChooser(ValueCallback<Uri[]> callback, String mCameraPhotoPath) {
        filePathCallbacks = callback;
        cameraImagePath = mCameraPhotoPath;
    }

    /**
     * The registration, location, rating, page-load, country, tagging, navigation and contact-sync
     * callbacks below have empty bodies and do nothing in this activity.
     */
    @Override
    public void onRegistrationOtp(String otpFieldId) {

    }

    @Override
    public void onRegistrationSuccessWithIds(String name, String mobile) {

    }

    @Override
    public void onRegistrationSuccessData(JSONObject userJson) {

    }

    @Override
    public void skipRegistration() {

    }

    /**
     * Broadcasts the raw data under action "footerredirectionintent" with extra
     * "footerredirectionjson", then calls the fragment's onDestroy directly and finishes. The
     * broadcast goes out before finish, while context is still valid.
     */
    @Override
    public void onFooterRedirect(String data) {
        Intent intent = new Intent("footerredirectionintent");
        intent.putExtra("footerredirectionjson", data);
        context.sendBroadcast(intent);
        InAppWebViewFragment externalWebViewFragment = (InAppWebViewFragment) getFragmentManager().findFragmentByTag("ExternalWebviewActivity");
        if (externalWebViewFragment != null) {
            externalWebViewFragment.onDestroy();
        }
        finish();
    }

    @Override
    public void onResult(String latitude, String longitude) {

    }

    @Override
    public void loadFriendsRating(JSONObject params) {

    }

    @Override
    public void onPageLoaded() {

    }

    /**
     * Same broadcast-then-finish pattern under the "pushDataFromVerticalToTredirection" action and
     * extra names, without tearing down the fragment first.
     */
    @Override
    public void pushVerticalData(String data) {
        Intent intent = new Intent("pushDataFromVerticalToTredirectionintent");
        intent.putExtra("pushDataFromVerticalToTredirectionjson", data);
        context.sendBroadcast(intent);
        finish();
    }

    @Override
    public void registerParameters(JSONObject userJson) {

    }

    /**
     * Shows VoiceSearchDialog under the tag "Voice_Search_Fragment". It is also called after a
     * RECORD_AUDIO grant (request code 7007) and on return under request code 101.
     */
    @Override
    public void startVoiceSearch() {
        FragmentManager fm = getFragmentManager();
        VoiceSearchDialog voiceSearchDialog = VoiceSearchDialog.newInstance();
        voiceSearchDialog.show(fm, "Voice_Search_Fragment");
    }

    @Override
    public void changeCrossCountry(String countryData) {

    }

    @Override
    public void startTagging(JSONObject userJson) {

    }

    @Override
    public void startLocationDetection() {

    }

    /**
     * Parses a JSON request with keys "fn", "text", "limit" and "countrycode". For example,
     * {"fn":"app.onContacts","text":"ra","limit":"10"} sets callbackName to "app.onContacts" and
     * runs the task with ("ra", "10", the stored country). Malformed JSON or any other exception
     * is swallowed, and no search starts.
     */
    @Override
    public void autoFriendListSearch(String data) {
        try {
            JSONObject dataJson = new JSONObject(data);
            callbackName = dataJson.optString("fn");
            // A running search is cancelled and the shared contact list cleared, so stale matches
            // are not mixed into the new query. Cancelled AsyncTasks get onCancelled instead of
            // onPostExecute.
            if (contactSearchTask != null && contactSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
                contactSearchTask.cancel(true);
                ContactManager.getInstance().clearContacts();
            }
            // The default country comes from the "runningcountry" preference, lowercased.
            String countrycode = PrefsHelper.getStringOrDefault(JdliteApplication.getInstance(), "runningcountry").toLowerCase();
            try {
                // The request's countrycode replaces the default only when it is non-blank, so "
                // " keeps the preference value; an exception here also keeps it.
                if (dataJson.has("countrycode") && dataJson.optString("countrycode") != null && dataJson.getString("countrycode").trim().length() > 0) {
                    countrycode = dataJson.optString("countrycode").toLowerCase(Locale.getDefault());
                }
            } catch (Exception e) {
            }
            contactSearchTask = new ContactSearchTask();
            // The argument order is fixed: doInBackground reads params[0] as text, params[1] as
            // limit and params[2] as country. A missing text or limit becomes "".
            contactSearchTask.execute(dataJson.optString("text", ""), dataJson.optString("limit", ""), countrycode);
        } catch (Exception e) {
        }
    }

    @Override
    public void openNavigation(JSONObject params) {

    }

    @Override
    public void syncContactList() {

    }


    /**
     * Accepts only a dotted path of identifiers. "app.onResult" and "$cb" pass, while "a(b)",
     * "1x", "a..b" and null fail. Every page-supplied function name is checked with this before
     * being concatenated into a javascript: URL, so only a bare name can precede the opening
     * parenthesis.
     */
    private static boolean isCallbackName(String name) {
        return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    /**
     * Passes text to WebAppBridge.voiceSearchFunction as a quoted JS string literal. A text of say
     * "hi" becomes javascript:fn("say \"hi\""). A null text is sent as the string "null".
     */
    @Override
    public void onFailure(String text) {
        try {
            if (!isCallbackName(WebAppBridge.voiceSearchFunction)) {
                return;
            }

            String function = "javascript:" + WebAppBridge.voiceSearchFunction + "(" + JSONObject.quote(String.valueOf(text)) + ")";
            InAppWebViewFragment externalWebViewFragment = (InAppWebViewFragment) getFragmentManager().findFragmentByTag("ExternalWebviewActivity");

            if (externalWebViewFragment != null && !externalWebViewFragment.getActivity().isFinishing()) {
                externalWebViewFragment.getActivity().runOnUiThread(new VoiceResultRunnable(externalWebViewFragment, function));
            }
        } catch (Exception e) {

        }
    }

    /**
     * When AndroidMPermissionSupport.requestMapPermissions returns true, the page's camera
     * function is called at once with an empty string. The same call is made from the 307
     * permission result and the 308 activity result.
     */
    @Override
    public void requestCameraPermission() {
        boolean permissionGet = AndroidMPermissionSupport.requestMapPermissions(this);
        if (permissionGet) {
            InAppWebViewFragment externalWebViewFragment = (InAppWebViewFragment) getFragmentManager().findFragmentByTag("ExternalWebviewActivity");
            if (externalWebViewFragment != null) {
                externalWebViewFragment.loadUrlOnUiThread("javascript:" + WebAppBridge.cameraFunction + "('')");
            }
        }


    }


    /**
     * This activity is passed as the listener to showSettingsDialog in the 307 branch; its action
     * invokes the page's camera function with an empty string.
     */
    @Override
    public void onAction() {
        InAppWebViewFragment externalWebViewFragment = (InAppWebViewFragment) getFragmentManager().findFragmentByTag("ExternalWebviewActivity");
        if (externalWebViewFragment != null) {
            externalWebViewFragment.loadUrlOnUiThread("javascript:" + WebAppBridge.cameraFunction + "('')");
        }

    }

    /**
     * Hides, detaches and nulls any popup, so the main WebView shows again and the next
     * onNewWindowRequested builds a new one. closeAndReturn runs whether or not a popup existed.
     */
    @Override
    public void closeWindow() {
        InAppWebViewFragment externalWebViewFragment = (InAppWebViewFragment) getFragmentManager().findFragmentByTag("ExternalWebviewActivity");
        if (externalWebViewFragment != null) {
            if (externalWebViewFragment.popupWebView != null) {
                externalWebViewFragment.popupWebView.setVisibility(View.GONE);
                externalWebViewFragment.mainContainer.removeView(externalWebViewFragment.popupWebView);
                externalWebViewFragment.popupWebView = null;
            }
            externalWebViewFragment.closeAndReturn();
        }
    }

    /**
     * Searches and sorts contacts off the main thread, then posts the results to the page function
     * named in callbackName.
     */
    final class ContactSearchTask extends AsyncTask<String, Void, JSONArray> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            // The search text is also passed to buildSortedContactJson along with the country
            // code, so sorting can use the query.
            return JdliteHelper.buildSortedContactJson(ContactManager.getInstance().searchContacts(params[0], params[1]), params[0], params[2]);

        }

        @Override
        protected void onPostExecute(JSONArray arr) {
            super.onPostExecute(arr);
            // A null array or a callback name that fails isCallbackName sends nothing to the page.
            if (arr != null && isCallbackName(callbackName)) {
                try {
                    // Results are wrapped as {"results":[...]}, stringified and quoted, so the
                    // page receives a string to parse, for example fn("{\"results\":[...]}").
                    JSONObject containerObj = new JSONObject();
                    containerObj.put("results", arr);
                    // contact names are passed to the page as a quoted JS string literal
                    String function = "javascript:" + callbackName + "(" + JSONObject.quote(containerObj.toString()) + ")";
                    // The fragment is looked up at completion time; if it is gone or its activity
                    // is finishing, the results are dropped.
                    InAppWebViewFragment externalWebViewFragment = (InAppWebViewFragment) getFragmentManager().findFragmentByTag("ExternalWebviewActivity");
                    if (externalWebViewFragment != null && !externalWebViewFragment.getActivity().isFinishing()) {
                        externalWebViewFragment.getActivity().runOnUiThread(new ContactSearchRunnable(externalWebViewFragment, function));
                    }
                } catch (JSONException e) {
                }
            }
        }

    }

    /**
     * Dispatches on request code. Two chooser paths must each answer their stored callback exactly
     * once. The remaining codes are handled here: 3003, 303 and 101 recheck a permission and retry
     * the feature; 100 handles payment outcomes; 1 handles a picked contact; and 308 calls the
     * page's camera function.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result under this code, including a cancel, delivers one value (null unless
        // RESULT_OK yields a URI) and clears the callback.
        if (requestCode == InAppChromeClient.INPUT_FILE_REQUEST_CODE && filePathCallbacks != null) {
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // A null intent with RESULT_OK is taken to mean a camera capture, so the stored
                // photo path becomes the single result; with no stored path, null is delivered.
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (cameraImagePath != null) {
                        results = new Uri[]{Uri.parse(cameraImagePath)};
                    }
                } else {
                    // Otherwise the intent's data string is the one selected file; a null data
                    // string delivers null.
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            filePathCallbacks.onReceiveValue(results);
            filePathCallbacks = null;
        } else if (requestCode == InAppChromeClient.FILECHOOSER_RESULTCODE && uploadMessage != null) {
            // RESULT_OK defaults to the camera URI and is replaced by the intent's URI when
            // present; any other result code delivers null.
            Uri result = resultCode == Activity.RESULT_OK ? cameraImageUri : null;
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                try {

                    result = data.getData();
                } catch (Exception e) {
                    // If reading the URI throws, a toast shows the exception and the camera URI
                    // stays as the result.
                    Toast.makeText(getApplicationContext(), "activity :" + e, Toast.LENGTH_LONG).show();
                }
            }
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (requestCode == 3003) {
            int results = ActivityCompat.checkSelfPermission(ExternalWebviewActivity.this, android.Manifest.permission.CAMERA);
            if (results == PackageManager.PERMISSION_GRANTED) {
                launchBarcodeScanner();
            }
        } else if (requestCode == 303) {
            int results = ActivityCompat.checkSelfPermission(ExternalWebviewActivity.this, android.Manifest.permission.READ_CONTACTS);

            if (results == PackageManager.PERMISSION_GRANTED) {
                JdliteHelper.pickContact(ExternalWebviewActivity.this);
            }
        } else if (requestCode == 100) {
            if (data != null && data.getBooleanExtra("paymentsuccess", false)) {
                String redirectionUrl = data.getStringExtra("confirmationurl");
                if (getIntent().hasExtra("transaction") && getIntent().getStringExtra("transaction") != null && getIntent().getStringExtra
                        ("transaction").equalsIgnoreCase("1")) {
                    finish();
                } else if (redirectionUrl != null && !redirectionUrl.contains("reload=0")) {
                    Intent intent = new Intent(context, ExternalWebviewActivity.class);
                    intent.putExtra("url", getIntent().getStringExtra("url"));
                    intent.putExtra("header", getIntent().getStringExtra("header"));
                    intent.putExtra("confirmationheader", getIntent().getStringExtra("confirmationheader"));
                    intent.putExtra("hideheader", getIntent().getStringExtra("hideheader"));
                    intent.putExtra("transaction", getIntent().getStringExtra("transaction"));
                    intent.putExtra("webviewhistory", getIntent().getStringExtra("webviewhistory"));
                    intent.putExtra("restart", true);
                    startActivity(intent);
                    finish();
                } else if (redirectionUrl != null) {
                    Intent intent = new Intent(context, ExternalWebviewActivity.class);
                    intent.putExtra("url", redirectionUrl);
                    intent.putExtra("header", "");
                    intent.putExtra("confirmationheader", "");
                    intent.putExtra("hideheader", "1");
                    intent.putExtra("transaction", "0");
                    intent.putExtra("webviewhistory", "0");
                    intent.putExtra("restart", true);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(context, ExternalWebviewActivity.class);
                    intent.putExtra("url", getIntent().getStringExtra("url"));
                    intent.putExtra("header", getIntent().getStringExtra("header"));
                    intent.putExtra("confirmationheader", getIntent().getStringExtra("confirmationheader"));
                    intent.putExtra("hideheader", getIntent().getStringExtra("hideheader"));
                    intent.putExtra("transaction", getIntent().getStringExtra("transaction"));
                    intent.putExtra("webviewhistory", getIntent().getStringExtra("webviewhistory"));
                    intent.putExtra("restart", true);
                    startActivity(intent);
                    finish();
                }
            } else {
                if (getIntent().hasExtra("transaction") && getIntent().getStringExtra("transaction") != null && getIntent().getStringExtra
                        ("transaction").equalsIgnoreCase("1")) {
                    Intent intent = new Intent(context, ExternalWebviewActivity.class);
                    intent.putExtra("url", getIntent().getStringExtra("url"));
                    intent.putExtra("header", getIntent().getStringExtra("header"));
                    intent.putExtra("confirmationheader", getIntent().getStringExtra("confirmationheader"));
                    intent.putExtra("hideheader", getIntent().getStringExtra("hideheader"));
                    intent.putExtra("transaction", getIntent().getStringExtra("transaction"));
                    intent.putExtra("webviewhistory", getIntent().getStringExtra("webviewhistory"));
                    intent.putExtra("restart", true);
                    startActivity(intent);
                    finish();
                }
            }
        } else if (requestCode == 1) {
            if (data != null) {
                // Get the URI and query the content provider for the picked contact
                Uri contactUri = data.getData();
                ContentResolver cr = getContentResolver();
                Cursor cursor = cr.query(contactUri, null, null, null, null);
                HashMap<String, String> resultContact = JdliteHelper.readContactFromCursor(cursor);
                if (resultContact.size() > 0 && resultContact.containsKey("contactlist") && resultContact.get("contactlist") != null) {
                    try {
                        if (WebAppBridge.pickedContact != null && WebAppBridge.pickedContact.trim().length() > 0 && isCallbackName(WebAppBridge.pickedContact)) {
                            String phoneNumber = resultContact.get("contactlist");
                            String customerName = resultContact.get("contactname");
                            // Every character except digits and dots is removed, so "+1 (555)
                            // 010-2000" becomes "15550102000".
                            phoneNumber = phoneNumber.replaceAll("[^\\d.]", "");
                            InAppWebViewFragment externalWebViewFragment = (InAppWebViewFragment) getFragmentManager().findFragmentByTag("ExternalWebviewActivity");
                            if (externalWebViewFragment != null) {
                                JSONObject dataJson = JdliteHelper.buildContactInfo(externalWebViewFragment.getActivity(), customerName, phoneNumber);
                                // the contact name is passed to the page as a quoted JS string literal
                                String function = "javascript:" + WebAppBridge.pickedContact + "(" + JSONObject.quote(dataJson.toString()) + ")";
                                if (!externalWebViewFragment.getActivity().isFinishing()) {
                                    externalWebViewFragment.getActivity().runOnUiThread(new PickedContactRunnable(externalWebViewFragment, function));
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else if (requestCode == 101) {
            int results = ActivityCompat.checkSelfPermission(ExternalWebviewActivity.this, android.Manifest.permission.RECORD_AUDIO);
            if (results == PackageManager.PERMISSION_GRANTED) {
                startVoiceSearch();
            }
        } else if (requestCode == 308) {
            InAppWebViewFragment externalWebViewFragment = (InAppWebViewFragment) getFragmentManager().findFragmentByTag("ExternalWebviewActivity");
            if (externalWebViewFragment != null) {
                externalWebViewFragment.loadUrlOnUiThread("javascript:" + WebAppBridge.cameraFunction + "('')");
            }
        }
    }

    /**
     * Back handling, in order. With the fragment present and transaction "1": if the transaction
     * is confirmed, closeAndReturn runs; otherwise a cancel dialog shows. With webviewhistory "1",
     * the WebView goes back a page if it can, otherwise closeAndReturn runs. In any other fragment
     * case, closeAndReturn runs. Without a fragment, a lone root instance opens the main activity
     * instead of exiting; otherwise the default back behaviour applies.
     */
    @Override
    public void onBackPressed() {
        String activityClassname;
        int activityCount;
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Reads the base activity and running count of the top task. Any failure, including an
            // empty task list, falls back to a count of 1 and no class name, which skips the
            // main-activity branch.
            activityClassname = am.getRunningTasks(1).get(0).baseActivity.getClassName();
            activityCount = am.getRunningTasks(1).get(0).numRunning;
        } catch (Exception e) {
            e.printStackTrace();
            activityCount = 1;
            activityClassname = null;
        }
        InAppWebViewFragment externalWebViewFragment = (InAppWebViewFragment) getFragmentManager().findFragmentByTag("ExternalWebviewActivity");
        if (externalWebViewFragment != null) {
            // A missing argument reads as "", so it matches neither "1" check and closeAndReturn
            // runs.
            if (externalWebViewFragment.getArguments().getString("transaction", "").equalsIgnoreCase("1")) {
                if (externalWebViewFragment.confirmed) {
                    if (externalWebViewFragment.getActivity() == null) {
                        return;
                    } else {
                        externalWebViewFragment.closeAndReturn();
                    }
                } else {
                    externalWebViewFragment.showCancelDialog();
                    return;
                }
            } else if (externalWebViewFragment.getArguments().getString("webviewhistory", "").equalsIgnoreCase("1")) {
                if (externalWebViewFragment.webView.canGoBack()) {
                    externalWebViewFragment.webView.goBack();
                    return;
                } else {
                    if (externalWebViewFragment.getActivity() != null) {
                        externalWebViewFragment.closeAndReturn();
                    }
                    return;
                }
            } else {
                externalWebViewFragment.closeAndReturn();
            }
        } else {
            // The check is a substring match on the base class name, combined with a count of
            // exactly one running activity in the task.
            if (activityClassname != null && !activityClassname.trim().isEmpty() && activityClassname.contains("ExternalWebviewActivity") &&
                    activityCount == 1) {
                Intent mainIntent = new Intent(context, JdLiteMainActivity.class);
                // NEW_TASK with CLEAR_TOP brings the main activity up as the task's content; the
                // two extras are passed to it before this activity finishes.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.putExtra("IsNotFirstTime", true);
                mainIntent.putExtra("permissionasked", true);
                startActivity(mainIntent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Passes the intent extras url, header, confirmationheader, hideheader, transaction,
     * webviewhistory and restart (default false) to InAppWebViewFragment.newInstance. context is
     * set before the fragment is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.externalwebviewlay);
        context = this;
        InAppWebViewFragment fragment = new InAppWebViewFragment();
        fragment = InAppWebViewFragment.newInstance(getIntent().getStringExtra("url"), getIntent().getStringExtra("header"), getIntent().getStringExtra("confirmationheader"), getIntent().getStringExtra("hideheader"), getIntent().getStringExtra("transaction"), getIntent().getStringExtra("webviewhistory"), getIntent().getBooleanExtra("restart", false));
        // Every lookup in this class finds the fragment through this tag, so it must stay
        // "ExternalWebviewActivity".
        getFragmentManager().beginTransaction().add(R.id.external_webview_container, fragment, "ExternalWebviewActivity").commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Each branch seeds a map with GRANTED for the permission it checks, then overwrites entries
     * from the arrays. A checked permission absent from the request therefore counts as granted;
     * for example, permissions [CAMERA] with results [DENIED] yields denied. An empty grantResults
     * array does nothing, except in 7007 (dialog shown) and 307 (camera function called).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);


        Map<String, Integer> perms = new HashMap<String, Integer>();
        // Camera for scanning: a grant starts the scan; any denial shows the same dialog with code
        // 3003, whether or not a rationale is due.
        if (requestCode == 2002) {
            perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

            if (grantResults.length > 0) {
                // grantResults is indexed by position in permissions, so the two arrays are read
                // in parallel.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);


                if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    launchBarcodeScanner();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(ExternalWebviewActivity.this, android.Manifest.permission.CAMERA)) {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(ExternalWebviewActivity.this, "Please enable Camera permission to access this feature, Go to Settings ---> Permission ---> Camera", 3003, null);
                } else {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(ExternalWebviewActivity.this, "Please enable Camera permission to access this feature, Go to Settings ---> Permission ---> Camera", 3003, null);
                }

            }
        } else if (requestCode == 4004) {

            perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(ExternalWebviewActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                } else {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(ExternalWebviewActivity.this, "Your Location permission is disable for LocalLink, please enable Location permission to access nearby,map feature, Go to Settings ---> Permission ---> Location", 5005, null);

                }
            }
        } else if (requestCode == 9009) {

            perms.put(android.Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);

            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    JdliteHelper.pickContact(ExternalWebviewActivity.this);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(ExternalWebviewActivity.this, android.Manifest.permission.READ_CONTACTS)) {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(ExternalWebviewActivity.this, "Your Contact permission is disable for LocalLink, please enable contact permission , Go to Settings ---> Permission ---> contact", 303, null);
                } else {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(ExternalWebviewActivity.this, "Your Contact permission is disable for LocalLink, please enable contact permission , Go to Settings ---> Permission ---> contact", 303, null);
                }
            }
        } else if (requestCode == 7007) {

            perms.put(android.Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);

            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);


                if (perms.get(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    startVoiceSearch();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(ExternalWebviewActivity.this, android.Manifest.permission.RECORD_AUDIO)) {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(ExternalWebviewActivity.this, "Your Microphone permission is disable for LocalLink, please enable Microphone permission to access nearby,map feature, Go to Settings ---> Permission ---> Microphone", 101, null);
                } else {
                    AndroidMPermissionSupport.showPermissionDeniedDialog(ExternalWebviewActivity.this, "Your Microphone permission is disable for LocalLink, please enable Microphone permission to access nearby,map feature, Go to Settings ---> Permission ---> Microphone", 101, null);

                }
            } else {
                AndroidMPermissionSupport.showPermissionDeniedDialog(ExternalWebviewActivity.this, "Your Microphone permission is disable for LocalLink, please enable Microphone permission to access nearby,map feature, Go to Settings ---> Permission ---> Microphone", 101, null);
            }
        } else if (requestCode == 307) {

            perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);


                if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    InAppWebViewFragment externalWebViewFragment = (InAppWebViewFragment) getFragmentManager().findFragmentByTag("ExternalWebviewActivity");
                    if (externalWebViewFragment != null) {
                        externalWebViewFragment.loadUrlOnUiThread("javascript:" + WebAppBridge.cameraFunction + "('')");
                    }
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA) ||
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The both-denied message is checked first, so the single-permission messages
                    // appear only when exactly one was denied.
                    if (perms.get(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        AndroidMPermissionSupport.showSettingsDialog(this, "Your Camera permission And Storage permission is disable for LocalLink, please enable Camera and Storage permission , Go to Settings ---> Permission ", this);
                    } else if (perms.get(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        AndroidMPermissionSupport.showSettingsDialog(this, "Please enable Camera permission to access this feature, Go to Settings ---> Permission ---> Camera", this);
                    } else if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        AndroidMPermissionSupport.showSettingsDialog(this, "Your Storage permission is disable for LocalLink, please enable Storage permission , Go to Settings ---> Permission ---> Storage", this);
                    }
                }
            } else {
                // An empty result array still calls the page's camera function with an empty
                // string.
                InAppWebViewFragment externalWebViewFragment = (InAppWebViewFragment) getFragmentManager().findFragmentByTag("ExternalWebviewActivity");
                if (externalWebViewFragment != null) {
                    externalWebViewFragment.loadUrlOnUiThread("javascript:" + WebAppBridge.cameraFunction + "('')");
                }
            }
        }
    }

    /**
     * No work on resume beyond the superclass call.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }
}
