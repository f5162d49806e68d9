package com.velrevan.jdlite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.velrevan.jdlite.standin.StandInServer;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** The main screen started as the launcher starts it, against the stand-in servers. */
public final class MainScreen {
    public final ActivityController<JdLiteMainActivity> controller;
    public final JdLiteMainActivity activity;
    public final WebView webView;

    private MainScreen(ActivityController<JdLiteMainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.webView = activity.findViewById(R.id.webview);
    }

    /**
     * A fresh stand-in server, with the country service answering this country for 127.0.0.1.
     * The app's singletons outlive a Robolectric test; they start again with each test's app.
     */
    public static StandInServer server(String country, String isdCode) throws Exception {
        // Each class must keep a static field named "instance", otherwise this throws
        // NoSuchFieldException. Setting it to null makes the next use create a new one.
        for (String singleton : new String[]{"ContactDatabaseManager", "ContactManager", "ContactUploader"}) {
            Field instance = Class.forName("com.velrevan.jdlite.contactreading." + singleton).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        StandInServer server = StandInServer.start();
        server.reset();
        // A null country adds no entry, so the country lookup fails. The fallback test relies on
        // this.
        if (country != null) {
            // Each entry holds the country code, the ISD code and an empty third value.
            server.countries.put("127.0.0.1", new String[]{country, isdCode, ""});
        }
        return server;
    }

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Launches the main screen as the launcher does. */
    public static MainScreen open() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return new MainScreen(Robolectric.buildActivity(JdLiteMainActivity.class, launcher).setup());
    }

    /**
     * Launches the main screen and waits for its first page and its offline-map check, so that no
     * download of this screen reaches the next test's server.
     */
    public static MainScreen launch() {
        MainScreen screen = open();
        // Waits for a first load and for the offline-map flag. Offline, neither happens, so tests
        // that start offline use open instead.
        Await.until(() -> screen.loads().size() > 0);
        Await.until(() -> PrefsHelper.getBooleanPref(RuntimeEnvironment.getApplication(), "jdmapfileloaded1", false));
        return screen;
    }

    public WebAppBridge bridge() {
        return (WebAppBridge) shadowOf(webView).getJavascriptInterface("JdLiteInterface");
    }

    public List<String> loads() {
        return ((RecordingWebView) Shadow.extract(webView)).loads;
    }

    public String lastLoad() {
        List<String> loads = loads();
        // Returns null when nothing has loaded, rather than throwing.
        return loads.isEmpty() ? null : loads.get(loads.size() - 1);
    }

    /**
     * Reads from the application, so an activity started by any screen of the app is seen. Each
     * call consumes one intent.
     */
    public Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
