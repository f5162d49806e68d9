package com.velrevan.jdlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrevan.jdlite.standin.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/**
 * Robolectric tests of the in-app browser window, the booking window and the file choosers.
 * RecordingWebView shadows every WebView and records each URL it loads, so the assertions read the
 * last entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ExternalScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() throws Exception {
        MainScreen.server("in", "0091");
    }

    /**
     * Builds the window the way a caller's intent does, with hideheader and webviewhistory set to
     * "0". Passing transaction "1" makes back ask for confirmation, and confirmation is the header
     * text shown once the confirmation page loads.
     */
    static ExternalWebviewActivity open(String url, String header, String confirmation, String transaction) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExternalWebviewActivity.class).putExtra("url", url)
                .putExtra("header", header).putExtra("confirmationheader", confirmation).putExtra("hideheader", "0")
                .putExtra("transaction", transaction).putExtra("webviewhistory", "0");
        return Robolectric.buildActivity(ExternalWebviewActivity.class, intent).setup().get();
    }

    /**
     * The fragment is found by the tag "ExternalWebviewActivity", so this returns null if the
     * activity adds it under any other tag.
     */
    static InAppWebViewFragment fragment(ExternalWebviewActivity activity) {
        return (InAppWebViewFragment) activity.getFragmentManager().findFragmentByTag("ExternalWebviewActivity");
    }

    /**
     * Throws when nothing has loaded yet, because the list is indexed at size minus one.
     * MainScreen.lastLoad returns null in that case instead.
     */
    static String lastLoad(WebView webView) {
        return ((RecordingWebView) Shadow.extract(webView)).loads.get(((RecordingWebView) Shadow.extract(webView)).loads.size() - 1);
    }

    @Test
    public void theWindowShowsItsHeaderAndPageAndCloses() {
        ExternalWebviewActivity window = open("https://t.portal.example/offers", "Offers", "", "0");
        InAppWebViewFragment page = fragment(window);
        assertEquals("Offers", ((TextView) window.findViewById(R.id.inapp_headerName)).getText().toString());
        assertEquals("https://t.portal.example/offers", lastLoad(page.webView));
        assertNotNull(shadowOf(page.webView).getJavascriptInterface("JdLiteInterface"));
        window.findViewById(R.id.inapp_headerCross).performClick();
        assertTrue(window.isFinishing());
    }

    /**
     * While a transaction is open, back shows a dialog, and its negative button keeps the window
     * open. After a URL with cnfrmpg=1 loads, the header shows the confirmation text and back
     * closes without asking.
     */
    @Test
    public void aTransactionAsksBeforeCancellingUntilTheConfirmationPage() {
        ExternalWebviewActivity window = open("https://t.portal.example/pay", "Pay", "Booking confirmed", "1");
        InAppWebViewFragment page = fragment(window);
        window.onBackPressed();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the dialog's posted click handling before the window is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(window.isFinishing());

        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://t.portal.example/done?cnfrmpg=1");
        // The URL already has a query, so the app parameters are appended with "&" rather than
        // "?".
        assertEquals("https://t.portal.example/done?cnfrmpg=1&jdlite=1&jdliteversion=3.3", lastLoad(page.webView));
        assertEquals("Booking confirmed", ((TextView) window.findViewById(R.id.inapp_headerName)).getText().toString());
        window.onBackPressed();
        assertTrue(window.isFinishing());
    }

    @Test
    public void voiceScanSearchAndPickAnswerInsideTheWindow() throws Exception {
        // Granting these first means none of the bridge calls below stops to ask for a permission.
        MainScreen.grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
        ExternalWebviewActivity window = open("https://t.portal.example/form", "Form", "", "0");
        WebView webView = fragment(window).webView;
        WebAppBridge bridge = (WebAppBridge) shadowOf(webView).getJavascriptInterface("JdLiteInterface");

        bridge.voiceSearchInitiation("{\"fn\":\"gotVoice\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("plumber")));
        // The first recognition result is passed as a quoted string to the page function named by
        // "fn".
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals("javascript:gotVoice(\"plumber\")", lastLoad(webView));

        bridge.scanQrCode("https://t.portal.example/qr/");
        Camera camera = ((JdliteApplication) app).barcodeHelper.camera;
        // A preview frame at the camera's own preview size that encodes "Q9". The decoded text is
        // appended to the prefix given to scanQrCode.
        shadowOf(camera).invokePreviewCallback(DeviceJobsTest.frame("Q9", camera.getParameters().getPreviewSize()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://t.portal.example/qr/Q9", lastLoad(webView));

        // PhoneBook.rows is static and shared by every test, so it is cleared and left holding
        // only this row.
        PhoneBook.rows.clear();
        PhoneBook.rows.add(new String[]{"5", "Meera", "+91 99887 76655", null});
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        bridge.pickContact("gotContact");
        Intent pick = shadowOf(window).getNextStartedActivityForResult().intent;
        // The picked data URI ends in 5, matching the row id "5" added above.
        shadowOf(window).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/5")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastLoad(webView), lastLoad(webView).startsWith("javascript:gotContact(\"{"));
        // The number is stored as "+91 99887 76655", and it reaches the page with its spaces
        // removed.
        assertTrue(lastLoad(webView), lastLoad(webView).contains("9988776655"));

        bridge.getAutoFriendListSearch("{\"fn\":\"found\",\"text\":\"zz\",\"limit\":\"5\"}");
        // The search answers asynchronously, so the test waits for the callback. "zz" matches no
        // contact, which yields an empty results array.
        Await.until(() -> lastLoad(webView).startsWith("javascript:found("));
        assertEquals("javascript:found(\"{\\\"results\\\":[]}\")", lastLoad(webView));
    }

    @Test
    public void aPaidResultReopensTheWindowOnItsPage() {
        ExternalWebviewActivity window = open("https://t.portal.example/cart", "Cart", "", "0");
        Intent paid = new Intent().putExtra("paymentsuccess", true).putExtra("confirmationurl", "https://t.portal.example/thanks");
        // With request code 100 and paymentsuccess set, the window reopens on its original URL,
        // not on confirmationurl. The new intent carries restart=true, and this window finishes.
        window.onActivityResult(100, Activity.RESULT_OK, paid);
        Intent again = shadowOf(window).getNextStartedActivity();
        assertEquals("https://t.portal.example/cart", again.getStringExtra("url"));
        assertTrue(again.getBooleanExtra("restart", false));
        assertTrue(window.isFinishing());
    }

    @Test
    public void theBookingWindowOpensPopupsRoutesLinksAndGoesBack() {
        Intent intent = new Intent(app, PvrCinemaBooking.class).putExtra("url", "https://tickets.example/book").putExtra("header", "Tickets");
        PvrCinemaBooking booking = Robolectric.buildActivity(PvrCinemaBooking.class, intent).setup().get();
        WebView webView = booking.findViewById(R.id.webview);
        assertEquals("https://tickets.example/book", lastLoad(webView));
        assertEquals("Tickets", ((TextView) booking.findViewById(R.id.inapp_headertext)).getText().toString());

        FrameLayout frame = booking.findViewById(R.id.webview_frame);
        // onCreateWindow adds the popup as the frame's second child. The next navigation in the
        // main view removes it, leaving one child.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new android.os.Handler(Looper.getMainLooper()), 0, transport);
        shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message);
        assertEquals(2, frame.getChildCount());
        assertEquals(transport.getWebView(), frame.getChildAt(1));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://tickets.example/seat");
        assertEquals(1, frame.getChildCount());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:1800123");
        assertEquals(Intent.ACTION_DIAL, shadowOf(booking).getNextStartedActivity().getAction());
        Boolean[] allowed = new Boolean[1];
        // The callback stays unanswered until the user presses a dialog button.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://tickets.example", (origin, allow, retain) -> allowed[0] = allow);
        assertNull(allowed[0]);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(allowed[0]);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=com.example");
        assertEquals("https://play.google.com/store/apps/details?id=com.example", shadowOf(booking).getNextStartedActivity().getDataString());
        // The store link started exactly one activity.
        assertNull(shadowOf(booking).getNextStartedActivity());
        // From here, starting an intent that no activity resolves throws. The "ticketapp" scheme
        // has no handler, so reaching the back key shows the window tolerated it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "ticketapp://seat/7");
        // With no page history, back finishes the window.
        booking.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(booking.isFinishing());
    }

    @Test
    public void aChosenFileOrPhotoReachesThePagesCallback() throws Exception {
        MainScreen screen = MainScreen.launch();
        // A photo taken through the chooser is written into the public Pictures directory, so it
        // must exist first.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "Capture";
        // A resolvable camera app lets the chooser include an image-capture option.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;

        shadowOf(screen.webView).getWebChromeClient().onShowFileChooser(screen.webView, callback, null);
        Intent chooser = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Null result data means the photo branch was taken. The callback gets a file URI inside
        // Pictures, and that file exists.
        shadowOf(screen.activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(chosen[0][0].toString(), chosen[0][0].toString().startsWith("file:" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
        assertTrue(new File(chosen[0][0].getPath()).exists());

        shadowOf(screen.webView).getWebChromeClient().onShowFileChooser(screen.webView, callback, null);
        chooser = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        // A gallery pick reaches the callback as the returned URI, unchanged.
        shadowOf(screen.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
        assertEquals("content://media/external/images/7", chosen[0][0].toString());

        // The single-URI openFileChooser path, first on the main screen and then inside the
        // external window.
        Uri[] single = new Uri[1];
        ((InAppChromeClient) shadowOf(screen.webView).getWebChromeClient()).openFileChooser(value -> single[0] = value, "");
        chooser = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        shadowOf(screen.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/8")));
        assertEquals("content://media/external/images/8", single[0].toString());
        ExternalWebviewActivity window = open("https://t.portal.example/upload", "Upload", "", "0");
        ((InAppChromeClient) shadowOf(fragment(window).webView).getWebChromeClient()).openFileChooser(value -> single[0] = value, "");
        chooser = shadowOf(window).getNextStartedActivityForResult().intent;
        // Null data here also yields a file URI from the capture branch.
        shadowOf(window).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(single[0].toString(), single[0].toString().startsWith("file:"));
    }

    @Test
    public void aCachedVerticalSavesItsPageAndServesItFromTheCache() throws Exception {
        // cacheNamesByKey is static, so the "fl" entry is removed in finally to keep it from
        // leaking into other tests.
        JdliteHelper.cacheNamesByKey.put("fl", "Flights");
        try {
            PrefsHelper.putBooleanPref(app, JdliteHelper.cachingEnabledKey, true);
            // The cache version stored under cacheNameKey plus the vertical's name, with caching
            // switched on above.
            PrefsHelper.putStringPref(app, JdliteHelper.cacheNameKey + "Flights", "2.0");
            WebView webView = fragment(open("https://t.portal.example/flights", "Flights", "", "0")).webView;
            android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
            // With caching on, a finished page is asked to send its own HTML back through
            // showHTML.
            client.onPageFinished(webView, "https://t.portal.example/flights");
            assertTrue(lastLoad(webView).startsWith("javascript:window.JdLiteInterface.showHTML("));

            ((WebAppBridge) shadowOf(webView).getJavascriptInterface("JdLiteInterface")).showHTML("<html><body>cached</body></html>");
            // After showHTML, a request for the same URL is answered from the saved HTML instead
            // of the network.
            android.webkit.WebResourceResponse cached = client.shouldInterceptRequest(webView, "https://t.portal.example/flights");
            assertEquals("<html><body>cached</body></html>", new String(cached.getData().readAllBytes(), "UTF-8"));

            // An error on a sub-resource such as x.png does not stop the page from being saved.
            client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://t.portal.example/x.png");
            client.onPageFinished(webView, "https://t.portal.example/flights");
            assertTrue(lastLoad(webView).startsWith("javascript:window.JdLiteInterface.showHTML("));
            int loads = ((RecordingWebView) Shadow.extract(webView)).loads.size();
            // An error on the page's own URL means the next finish loads nothing, so an error page
            // is never saved.
            client.onReceivedError(webView, -1, "net::ERR_CACHE_MISS", "https://t.portal.example/flights");
            client.onPageFinished(webView, "https://t.portal.example/flights");
            assertEquals(loads, ((RecordingWebView) Shadow.extract(webView)).loads.size());
            client.shouldOverrideUrlLoading(webView, "intent://open#Intent;scheme=zxing;"
                    + "S.browser_fallback_url=https%3A%2F%2Ft.portal.example%2Fapp%3Fopenexternal%3D1;end");
            assertEquals("https://t.portal.example/app?openexternal=1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        } finally {
            JdliteHelper.cacheNamesByKey.remove("fl");
        }
    }
}
