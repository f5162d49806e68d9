/*
 * The start example: Android is the app's host, here Robolectric. It starts the stand-in servers,
 * launches the main screen as the launcher does, finishes the page load as the WebView would,
 * plays the page's part (pageLoaded() on the bridge) and prints what the app did. Run it with:
 * mvn -B -q test -Dtest=StartExample
 */
package com.velrevan.jdlite.standin;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velrevan.jdlite.JdLiteMainActivity;
import com.velrevan.jdlite.R;
import com.velrevan.jdlite.RecordingWebView;
import com.velrevan.jdlite.WebAppBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        server.countries.put("127.0.0.1", new String[]{"in", "0091", ""});
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        JdLiteMainActivity activity = Robolectric.buildActivity(JdLiteMainActivity.class, launcher).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        RecordingWebView page = Shadow.extract(webView);
        long end = System.currentTimeMillis() + 15000;
        while (page.loads.isEmpty() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        page.getWebViewClient().onPageFinished(webView, page.loads.get(0));
        ((WebAppBridge) page.getJavascriptInterface("JdLiteInterface")).pageLoaded();
        System.out.println("== Requests the app made:");
        for (StandInServer.Hit hit : server.hits) {
            System.out.println("  " + hit.method + " " + hit.host + hit.path + (hit.query.isEmpty() ? "" : "?" + hit.query));
        }
        System.out.println("== Loaded into the WebView (pages, then scripts sent to the page):");
        for (String url : page.loads) {
            System.out.println("  " + url);
        }
        System.out.println("== Visible layout:");
        print(activity.findViewById(R.id.main_container), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
