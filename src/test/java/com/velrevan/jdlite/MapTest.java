package com.velrevan.jdlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.velrevan.jdlite.jdliteMap.MapActivity;
import com.velrevan.jdlite.jdliteMap.MapJsBridge;
import com.velrevan.jdlite.standin.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MapTest {
    /**
     * The destination holds an apostrophe and a backslash, so the tests see how each one is
     * carried into the intent and into the map page's script.
     */
    private static final String ROUTE = "{\"fromLat\":\"12.9\",\"fromLong\":\"77.6\",\"toLat\":\"13.0\",\"toLong\":\"77.7\","
            + "\"fromLocation\":\"Home\",\"toLocation\":\"Office's gate\\\\B\"}";
    private final Context app = RuntimeEnvironment.getApplication();

    private static final String ZIP = "/jd_lite/v2_0.zip";

    /**
     * The version must be set before launch, because start-up checks it. Returns only once the
     * bundle is marked as loaded.
     */
    private MainScreen launchWithVersion(StandInServer server, String version) {
        server.mapVersion = version;
        MainScreen screen = MainScreen.launch();
        Await.until(() -> PrefsHelper.getBooleanPref(app, "jdmapfileloaded1", false));
        return screen;
    }

    private Intent awaitMapScreen(MainScreen screen) {
        // One-element array so the lambda can keep the intent it found; intents for other screens
        // are read and dropped.
        Intent[] started = new Intent[1];
        Await.until(() -> {
            Intent next = screen.nextStarted();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MapActivity.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    @Test
    public void aNewVersionIsDownloadedAndTheRouteOpensOnTheUnzippedMap() throws Exception {
        StandInServer server = MainScreen.server("in", "0091");
        MainScreen screen = launchWithVersion(server, "2.0");
        assertEquals("2.0", PrefsHelper.getStringOrDefault(app, "JDMAPVERSION"));
        File index = new File(app.getDir("jdmapunzip", Context.MODE_PRIVATE), "v2_0/index.html");
        assertTrue(index.exists());

        // Pause and resume trigger a second version check.
        screen.controller.pause().resume();
        Await.until(() -> server.count("cdn.service.example", "/lite/version.txt") == 2);
        // Gives a download that might follow the second check time to show up; the version is
        // unchanged, so the count must stay at one.
        Thread.sleep(300);
        assertEquals(1, server.count(null, ZIP));

        screen.bridge().getNavigation(ROUTE);
        Intent map = awaitMapScreen(screen);
        // The map screen opens the unzipped copy on disk, not a remote page.
        assertEquals("file://" + index.getAbsolutePath(), map.getStringExtra("htmlurl"));
        MapActivity mapScreen = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        WebView mapView = mapScreen.findViewById(R.id.inapp_webView);
        assertEquals(map.getStringExtra("htmlurl"), shadowOf(mapView).getLastLoadedUrl());
        // The route is sent to the page only after the page reports it has finished loading.
        shadowOf(mapView).getWebViewClient().onPageFinished(mapView, map.getStringExtra("htmlurl"));
        // Keys are renamed for the page. The apostrophe is removed from loc_to so it can't end the
        // quoted script argument; the backslash stays.
        JSONObject route = new JSONObject();
        route.put("lat_from", "12.9").put("lon_from", "77.6").put("lat_to", "13.0").put("lon_to", "77.7")
                .put("loc_from", "Home").put("loc_to", "Offices gate\\B");
        // Backslashes are doubled once more on top of the JSON escaping, so the page's string
        // literal gives back the JSON text.
        assertEquals("javascript:androidFunc.initRoute('" + route.toString().replace("\\", "\\\\") + "')", shadowOf(mapView).getLastLoadedUrl());

        // The page reaches Java through the interface registered as "android".
        MapJsBridge mapBridge = (MapJsBridge) shadowOf(mapView).getJavascriptInterface("android");
        mapBridge.TTS("Turn right");
        assertEquals("Turn right", shadowOf(JdliteHelper.tts).getLastSpokenText());
        mapBridge.backPressedFromMap();
        assertTrue(mapScreen.isFinishing());
    }

    @Test
    public void withTheBundleGoneNavigationDownloadsItFirst() throws Exception {
        StandInServer server = MainScreen.server("in", "0091");
        MainScreen screen = launchWithVersion(server, "2.0");
        // Deleting the unzipped files simulates a bundle lost after a successful download.
        try (Stream<Path> files = Files.walk(app.getDir("jdmapunzip", Context.MODE_PRIVATE).toPath())) {
            // Reverse order visits children before their directory, so each directory is empty
            // when it is deleted.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        screen.bridge().getNavigation(ROUTE);
        Intent map = awaitMapScreen(screen);
        // One download at launch and a second one made by the navigation request.
        assertEquals(2, server.count(null, ZIP));
        // The intent keeps the destination exactly as received; only the script copy drops the
        // apostrophe.
        assertEquals("Office's gate\\B", map.getStringExtra("toLocation"));
    }

    @Test
    public void aBrokenBundleReachesTheFailureCallbackWhichChecksAgain() throws Exception {
        StandInServer server = MainScreen.server("in", "0091");
        // The first two zips fail. Each failure checks the version again, so the third attempt
        // succeeds: three downloads and three version fetches.
        server.brokenZips = 2;
        launchWithVersion(server, "2.0");
        assertEquals(3, server.count(null, ZIP));
        assertEquals(3, server.count("cdn.service.example", "/lite/version.txt"));
    }
}
