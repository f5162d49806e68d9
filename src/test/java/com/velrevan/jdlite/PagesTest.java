package com.velrevan.jdlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velrevan.jdlite.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PagesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private MainScreen screen;

    @Before
    public void launch() throws Exception {
        server = MainScreen.server("in", "0091");
        screen = MainScreen.launch();
        // Drained so that nextExternal and the later checks see only the intents the test itself
        // causes.
        while (screen.nextStarted() != null) {
            // the start-up permission request
        }
    }

    /**
     * Fails with a NullPointerException if nothing was started.
     */
    private Intent nextExternal() {
        Intent next = screen.nextStarted();
        assertEquals(ExternalWebviewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void loginStoresTheUserAndOpensThePendingUrl() throws Exception {
        PrefsHelper.putStringPref(app, "urlopen", "https://t.portal.example/offer");
        PrefsHelper.putStringPref(app, "refid", "r1");
        // Skipping opens the pending URL unchanged and clears both the pending URL and refid.
        screen.bridge().onRegistrationSkip();
        assertEquals("https://t.portal.example/offer", nextExternal().getStringExtra("url"));
        assertFalse(PrefsHelper.hasPref(app, "refid"));
        assertFalse(PrefsHelper.hasPref(app, "urlopen"));

        PrefsHelper.putStringPref(app, "urlopen", "https://t.portal.example/offer?id=2");
        // The pending URL already has a query, so name and mobile are appended with "&".
        screen.bridge().onRegistrationSuccesful("Asha", "9000000000");
        assertEquals("https://t.portal.example/offer?id=2&name=Asha&mobile=9000000000", nextExternal().getStringExtra("url"));
        assertTrue(PrefsHelper.getBooleanPrefOrFalse(app, "jdliteuserverified"));
        // Registering also asks for a permission under request code 3004.
        assertEquals(3004, shadowOf(screen.activity).getLastRequestedPermission().requestCode);

        // Overwrites the name stored at registration and sets the session id that getAppSid
        // returns.
        screen.bridge().RegisterParaMeter("{\"name\":\"Asha R\",\"mobile\":\"9000000001\",\"sid\":\"s-77\"}");
        assertEquals("Asha R", PrefsHelper.getStringOrDefault(app, "jdliteusername"));
        assertEquals("s-77", screen.bridge().getAppSid());

        // Granted first; tagging reads the contacts and then registers the mobile number with the
        // contacts server.
        MainScreen.grant(Manifest.permission.READ_CONTACTS);
        screen.bridge().startTagging("{\"name\":\"Asha R\",\"mobile\":\"9000000001\"}");
        Await.until(() -> server.count("g.contacts.example", "/php/pen/registerudid.php") == 1);
        assertEquals("9000000001", StandInServer.params(server.hits.stream().filter(hit -> hit.path.equals("/php/pen/registerudid.php")).findFirst().get().query).get("mobile"));
    }

    @Test
    public void aCrossCountryChangeLoadsTheCountrysPageAndStoresIt() {
        screen.bridge().crossCountryChange("{\"countrycode\":\"UK\",\"countryisdcode\":\"044\",\"url\":\"https://uk.portal.example/\",\"showsearchtext\":\"Greater%20London\"}");
        // The country's URL gets the jdlite and version parameters, and the country code is stored
        // in lower case.
        assertEquals("https://uk.portal.example/?jdlite=1&jdliteversion=3.3", screen.lastLoad());
        assertEquals("uk", PrefsHelper.getStringOrDefault(app, "runningcountry"));
        // The country running before the change is kept as the last running country.
        assertEquals("in", PrefsHelper.getStringOrDefault(app, "lastrunningcountry"));
        // showsearchtext arrives URL-encoded and is shown decoded.
        assertEquals("Loading results for Greater London ...", ((TextView) screen.activity.findViewById(R.id.progressText)).getText().toString());
        screen.bridge().crossCountryChange("{\"countrycode\":\"india\",\"url\":\"https://portal.service.example/x\",\"city\":\"New Delhi\",\"area\":\"\"}");
        // For "india" the given URL is ignored and the navigator URL is built instead. Spaces are
        // removed from the city, and an empty area is still sent.
        assertEquals("https://t.portal.example/navigator?&jdlite=1&jdliteversion=3.3&city=NewDelhi&area=&frmothercountry=1", screen.lastLoad());
        assertEquals("in", PrefsHelper.getStringOrDefault(app, "runningcountry"));
    }

    @Test
    public void footerAndVerticalDataComeBackToThePage() {
        screen.bridge().footerReDirection("{\"tab\":\"it's\"}");
        // The apostrophe is backslash-escaped, because the JSON goes inside a single-quoted script
        // argument.
        assertEquals("javascript:window.jdlite.footerReDirection('{\"tab\":\"it\\'s\"}')", screen.lastLoad());
        screen.bridge().pushDataFromVerticalToT("{\"city\":\"Pune\"}");
        assertEquals("javascript:window.jdlite.pushLocationDataToT('{\"city\":\"Pune\"}')", screen.lastLoad());
        app.sendBroadcast(new Intent("footerredirectionintent").putExtra("footerredirectionjson", "fromWindow"));
        // The broadcast reaches the page only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.jdlite.footerReDirection('fromWindow')", screen.lastLoad());
    }

    @Test
    public void urlsOpenInTheRightWindow() {
        // The three-argument form with "0" opens the booking window with the given title as
        // header.
        screen.bridge().openUrlInWindow("https://tickets.example/book", "Tickets", "0");
        Intent window = screen.nextStarted();
        assertEquals(PvrCinemaBooking.class.getName(), window.getComponent().getClassName());
        assertEquals("Tickets", window.getStringExtra("header"));

        // The six-argument form opens the external window. The URL gets the jdlite parameters, and
        // the URL-encoded confirmation header is decoded.
        screen.bridge().openUrlInWindow("https://t.portal.example/deal", "Deal", "Deal%20of%20the%20day", "1", "1", "1");
        Intent external = nextExternal();
        assertEquals("https://t.portal.example/deal?jdlite=1&jdliteversion=3.3", external.getStringExtra("url"));
        assertEquals("Deal of the day", external.getStringExtra("confirmationheader"));
        assertEquals("1", external.getStringExtra("transaction"));

        // A mailto link is handed on unchanged as the intent's data.
        screen.bridge().openUrlInWindow("mailto:help@example.com", "", "", "", "", "");
        assertEquals("mailto:help@example.com", screen.nextStarted().getDataString());
        // A whatsapp link is expected to lead to the store page.
        screen.bridge().openUrlInWindow("whatsapp://send?text=hi", "", "", "", "", "");
        assertEquals("market://details?id=com.whatsapp", screen.nextStarted().getDataString());
        // A component named inside the link is not opened; the link is still sent to the store
        // page.
        screen.bridge().openUrlInWindow("whatsapp://send?text=hi#Intent;component=com.velrevan.jdlite/.payui.PaymentsActivity;end", "", "", "", "", "");
        assertEquals("market://details?id=com.whatsapp", screen.nextStarted().getDataString());
    }

    @Test
    public void cookiesAndTheSessionAreKept() {
        screen.bridge().setLiteCookieGlobal("city", "Pune");
        assertEquals("Pune", screen.bridge().getLiteCookieGlobal("city"));
        // A cookie that was never set reads as an empty string, not null.
        assertEquals("", screen.bridge().getLiteCookieGlobal("area"));
        screen.bridge().setLiteCookieLoc("tab", "food");
        assertEquals("food", screen.bridge().getLiteCookieLoc("tab"));
        // The session id is empty until RegisterParaMeter stores one.
        assertEquals("", screen.bridge().getAppSid());
    }
}
