package com.velrevan.jdlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.velrevan.jdlite.appindexing.AppIndexingActivity;
import com.velrevan.jdlite.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MainScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startUpAsksForTheCountryStoresItAndLoadsItsPage() throws Exception {
        MainScreen.server("uk", "044");
        MainScreen screen = MainScreen.launch();
        // The country becomes the host prefix. The page has no query, so the app parameters start
        // with "?".
        assertEquals("https://uk.portal.example/?jdlite=1&jdliteversion=3.3", screen.lastLoad());
        assertEquals("uk", PrefsHelper.getStringOrDefault(app, "maincountry"));
        assertEquals("uk", PrefsHelper.getStringOrDefault(app, "runningcountry"));
        assertEquals("uk", PrefsHelper.getStringOrDefault(app, "lastrunningcountry"));
        // The ISD codes are stored as one JSON array string.
        assertEquals("[\"+91\",\"+44\",\"+1\",\"+971\"]", PrefsHelper.getStringOrDefault(app, "jdlitecountriesisdcode"));
        assertNotNull(screen.bridge());
    }

    @Test
    public void aFailingCountryServiceFallsBackToTheDefaultPage() throws Exception {
        // With no country answer, the default navigator page loads, keeping its "?&" form.
        MainScreen.server(null, null);
        MainScreen screen = MainScreen.launch();
        assertEquals("https://portal.service.example/navigator?&jdlite=1&jdliteversion=3.3", screen.lastLoad());
    }

    @Test
    public void offlineShowsTheErrorLayoutAndATapRetriesOnceOnline() throws Exception {
        MainScreen.server("in", "0091");
        // The network is removed and maincountry is stored beforehand, so start-up needs no
        // country lookup and shows the error layout with nothing loaded.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        PrefsHelper.putStringPref(app, "maincountry", "in");
        MainScreen screen = MainScreen.open();
        View error = screen.activity.findViewById(R.id.connection_error_lay);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(0, screen.loads().size());
        // Connectivity is restored before the tap, since the retry only loads while online.
        shadowOf(cm).setActiveNetworkInfo(online);
        screen.activity.findViewById(R.id.connection_error_lay_lin).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("https://t.portal.example/navigator?&jdlite=1&jdliteversion=3.3", screen.lastLoad());
    }

    @Test
    public void pageLoadedSendsTheInstallParameters() throws Exception {
        MainScreen.server("in", "0091");
        MainScreen screen = MainScreen.launch();
        screen.bridge().pageLoaded();
        // Without a referrer the install parameters are two empty strings and 'true'. After a
        // referrer they become 'r42', 'sms', 'false'.
        assertEquals("javascript:window.jdlite.getInstallParameters('','','true')", screen.lastLoad());
        assertEquals(View.VISIBLE, screen.webView.getVisibility());
        View progress = screen.activity.findViewById(R.id.pB1);
        shadowOf(screen.webView).getWebChromeClient().onProgressChanged(screen.webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The progress bar shows mid-load and hides at 100.
        shadowOf(screen.webView).getWebChromeClient().onProgressChanged(screen.webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void linksAreRoutedByKind() throws Exception {
        MainScreen.server("in", "0091");
        MainScreen screen = MainScreen.launch();
        WebViewClient client = shadowOf(screen.webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, "tel:+911234567890"));
        Intent dial = screen.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+911234567890", dial.getDataString());
        client.shouldOverrideUrlLoading(screen.webView, "https://t.portal.example/shop?id=7");
        assertEquals("https://t.portal.example/shop?id=7&jdlite=1&jdliteversion=3.3", screen.lastLoad());
        client.shouldOverrideUrlLoading(screen.webView, "market://details?id=com.example");
        assertEquals("market://details?id=com.example", screen.nextStarted().getDataString());
        // Even though the link names the app's own PaymentsActivity, the started intent has no
        // component and opens the decoded fallback URL.
        client.shouldOverrideUrlLoading(screen.webView, "intent://open#Intent;scheme=zxing;component=com.velrevan.jdlite/.payui.PaymentsActivity;"
                + "S.browser_fallback_url=https%3A%2F%2Ft.portal.example%2Fapp%3Fopenexternal%3D1;end");
        Intent external = screen.nextStarted();
        assertNull(external.getComponent());
        assertEquals("https://t.portal.example/app?openexternal=1", external.getDataString());
    }

    @Test
    public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() throws Exception {
        MainScreen.server("in", "0091");
        MainScreen screen = MainScreen.launch();
        Boolean[] allowed = new Boolean[1];
        shadowOf(screen.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://t.portal.example",
                (origin, allow, retain) -> allowed[0] = allow);
        assertNull(allowed[0]);
        // Denying in the dialog answers the page with false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(allowed[0]);
    }

    @Test
    public void anInstallReferrerIsStoredToldToThePageAndPostedToTheTracker() throws Exception {
        StandInServer server = MainScreen.server("in", "0091");
        MainScreen screen = MainScreen.launch();
        screen.bridge().pageLoaded();
        // The referrer uses _EQ_ and _AMP_ in place of "=" and "&". The decoded values and the
        // URL-decoded url are stored separately.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "refid_EQ_r42_AMP_refmedium_EQ_sms_AMP_url_EQ_https%3A%2F%2Ft.portal.example%2Foffer");
        new JdBroadcastReceiver().onReceive(app, referrer);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("r42", PrefsHelper.getStringOrDefault(app, "refid"));
        assertEquals("sms", PrefsHelper.getStringOrDefault(app, "refmedium"));
        assertEquals("https://t.portal.example/offer", PrefsHelper.getStringOrDefault(app, "urlopen"));
        assertEquals("javascript:window.jdlite.getInstallParameters('r42','sms','false')", screen.lastLoad());
        // The tracker receives exactly one post. It holds the referrer re-encoded, the WebView
        // user agent as ua, and "Cityfinder" as mn.
        Await.until(() -> server.count("t.tracker.example", "/php/appUserId/appTracker.php") == 1);
        String body = server.hits.stream().filter(hit -> hit.path.equals("/php/appUserId/appTracker.php")).findFirst().get().body;
        assertTrue(body, body.startsWith("referrer=refid%3Dr42%26refmedium%3Dsms%26url%3D"));
        String userAgent = new android.webkit.WebView(app).getSettings().getUserAgentString();
        assertTrue(userAgent, userAgent.contains(" "));
        assertEquals(userAgent, StandInServer.params(body).get("ua"));
        assertEquals("Cityfinder", StandInServer.params(body).get("mn"));
        // The pending-send flag is removed once the post has gone out.
        Await.until(() -> !PrefsHelper.hasPref(app, "sendinstallationparameter"));
    }

    @Test
    public void aDeepLinkOpensItsWholeTargetInTheInAppBrowser() {
        // Everything after "deal-", including the query, becomes the URL opened in the in-app
        // browser.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jdlite://jdbiopayhostlite/deal-https://t.portal.example/deal-of-the-day?x=1"));
        AppIndexingActivity indexing = Robolectric.buildActivity(AppIndexingActivity.class, link).setup().get();
        Intent next = shadowOf(indexing).getNextStartedActivity();
        assertEquals(ExternalWebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://t.portal.example/deal-of-the-day?x=1", next.getStringExtra("url"));
        assertTrue(indexing.isFinishing());
    }
}
