/*
 * Exposes native actions to the map page's JavaScript: opening other apps or links from a URL,
 * speaking and stopping text, going back, and changing the status bar color. The WebView calls
 * @JavascriptInterface methods off the main thread, so the methods that touch the activity's
 * window or back stack post their work with runOnUiThread. All speech calls use the static
 * JdliteHelper.tts object, the same one MapActivity stops when leaving. openThirdPartyApp tests
 * the URL against its cases in a fixed order, so a URL that matches an earlier test never reaches
 * a later one.
 */
package com.velrevan.jdlite.jdliteMap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.velrevan.jdlite.InAppWebViewFragment;
import com.velrevan.jdlite.JdliteHelper;
import com.velrevan.jdlite.androidsupport.AndroidMPermissionSupport;

import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public final class MapJsBridge {

    Activity activity;
    /**
     * Not read or written by any shown method.
     */
    private boolean initialized = false;

    public MapJsBridge(Activity activity) {
        this.activity = activity;
    }


    /**
     * Chooses how to open a URL from the page, testing in this order: mailto, sms, a whatsapp
     * scheme, a Play Store details link, a ride-app link, and a generic view intent for everything
     * else.
     */
    @JavascriptInterface
    public final void openThirdPartyApp(String url) {

        Uri webpage = Uri.parse(url);
        Intent intent;

        // Mail and SMS links go straight to a view intent from JdliteHelper, with no check that an
        // app can handle them.
        if (url.startsWith("mailto:")) {
            intent = JdliteHelper.createViewIntent(url);
            activity.startActivity(intent);
        } else if (url.startsWith("sms")) {
            intent = JdliteHelper.createViewIntent(url);
            activity.startActivity(intent);
        } else if (webpage.getScheme().equalsIgnoreCase("whatsapp")) {
            try {
                intent = InAppWebViewFragment.parseBrowsableIntent(url);
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    // The market: scheme is tried first; if no store app handles it,
                    // ActivityNotFoundException falls back to the web store page.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.whatsapp")));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")
                                ));
                    }
                }

            } catch (URISyntaxException e) {

            }
        } else if (url.contains("https://play.google.com/store/apps/details?")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } else if (url.toLowerCase(Locale.getDefault()).contains("m.uber.com") || url.contains("www.uber.com")) {
            intent = new Intent(Intent.ACTION_VIEW);
            try {
                // The query string becomes a map of parameters. new URL throws for a malformed
                // link, which sends control to the outer catch at the end of this branch.
                Map<String, String> map = JdliteHelper.parseUrlQuery(new URL(url));
                if (map != null) {
                    try {
                        // A full deep link is built only when pickup latitude, pickup longitude
                        // and client_id are all present and not blank; otherwise the URL is
                        // rewritten as a whole below.
                        if (map.containsKey("pickup_latitude") && map.get("pickup_latitude").trim().length() > 0 &&
                                map.containsKey("pickup_longitude") && map.get("pickup_longitude").trim().length() > 0 &&
                                map.containsKey("client_id") && map.get("client_id").trim().length() > 0) {
                            StringBuilder builder = new StringBuilder();
                            String pickupAddress = "";
                            // An address parameter is used as the pickup address. Otherwise, with
                            // location permission, it is reverse-geocoded from the pickup
                            // coordinates. A geocoding failure or missing permission leaves it
                            // empty.
                            if (map.containsKey("address")) {
                                pickupAddress = map.get("address");
                            } else {
                                if (AndroidMPermissionSupport.hasLocationPermission(activity)) {
                                    try {
                                        pickupAddress = JdliteHelper.reverseGeocode(activity, map.get("pickup_latitude"), map.get("pickup_longitude"));
                                    } catch (Exception e) {

                                    }
                                }
                            }

                            // The drop-off is omitted when either coordinate is missing, blank or
                            // exactly "0". For example, dropoff_latitude "0" gives a link with
                            // only pickup, action and product_id, while real values add
                            // dropoff[latitude] and dropoff[longitude].
                            if (!map.containsKey("dropoff_latitude") || !map.containsKey("dropoff_longitude") || map.get("dropoff_latitude").trim().isEmpty() || map.get("dropoff_longitude").trim().isEmpty() || map.get("dropoff_latitude").trim().equalsIgnoreCase("0") || map.get("dropoff_longitude").trim().equalsIgnoreCase("0")) {
                                builder.append("uber://?client_id=").append(map.get("client_id")).append("&action=").append(map.get("action")).append("&pickup[latitude]=").append(map.get("pickup_latitude")).append("&pickup[longitude]=").append(map.get("pickup_longitude")).append("&pickup[formatted_address]=").append(Uri.encode(pickupAddress)).append("&product_id=").append(map.get("product_id"));
                            } else {
                                builder.append("uber://?client_id=").append(map.get("client_id")).append("&action=").append(map.get("action")).append("&pickup[latitude]=").append(map.get("pickup_latitude")).append("&pickup[longitude]=").append(map.get("pickup_longitude")).append("&pickup[formatted_address]=").append(Uri.encode(pickupAddress)).append("&dropoff[latitude]=").append(map.get("dropoff_latitude")).append("&dropoff[longitude]=").append(map.get("dropoff_longitude")).append("&product_id=").append(map.get("product_id"));
                            }
                            intent.setData(Uri.parse(builder.toString()));
                        } else {
                            // Replaces the web sign-up prefix with the app's own scheme and keeps
                            // the query string, so the same parameters reach the app.
                            url = url.replace("https://m.uber.com/sign-up?", "uber://?");
                            intent.setData(Uri.parse(url));
                        }
                    } catch (Exception e) {
                        url = url.replace("https://m.uber.com/sign-up?", "uber://?");
                        intent.setData(Uri.parse(url));
                    }
                } else {
                    url = url.replace("https://m.uber.com/sign-up?", "uber://?");
                    intent.setData(Uri.parse(url));
                }
                // Launched only if an installed app resolves the deep link; otherwise the store
                // listing is opened, trying market: first and then the web page.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.ubercab")));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=com.ubercab")
                                ));
                    }
                }
            } catch (Exception e) {
                intent.setData(Uri.parse(url.replace("https://m.uber.com/sign-up?", "uber://?")));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.ubercab")));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=com.ubercab")
                                ));
                    }
                }
            }


        } else {
            // Any other URL goes to a generic view intent, and a launch failure is ignored.
            try {
                Intent in = JdliteHelper.createViewIntent(url);
                activity.startActivity(in);
            } catch (Exception e) {
            }

        }
    }


    /**
     * Speech is delegated entirely to JdliteHelper.speakText with this bridge's activity.
     */
    @JavascriptInterface
    public final void TTS(String speak) {

        JdliteHelper.speakText(activity, speak);

    }


    /**
     * Returns true only when the tts object exists and is not speaking. Before it exists the
     * answer is false, so a page polling for completion keeps waiting.
     */
    @JavascriptInterface
    public final boolean TTSdone() {

        if (JdliteHelper.tts != null)
            return !JdliteHelper.tts.isSpeaking();
        else
            return false;

    }


    @JavascriptInterface
    public final void TTSstop() {

        if (JdliteHelper.tts != null) {
            JdliteHelper.tts.stop();
        }

    }




    /**
     * Posted to the UI thread because MapActivity.onBackPressed loads JavaScript into the WebView
     * and finishes the activity, and both must run on the main thread.
     */
    @JavascriptInterface
    public final void backPressedFromMap() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Lets the page set the status bar color. Color.parseColor accepts strings such as #RRGGBB or
     * #AARRGGBB, and an unparseable string throws inside the Runnable, where it is caught and
     * printed.
     */
    @JavascriptInterface
    public final void setJdliteStatusBarColor(final String color) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                    .permitAll().build();
                            StrictMode.setThreadPolicy(policy);
                        }
                        int jdlitestatusbarcolor = Color.parseColor(color);
                        // From API 21 the bar draws its own background and both inner branches
                        // apply the page's color. Below 21 the call has no effect.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                activity.getWindow().setStatusBarColor(jdlitestatusbarcolor);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                activity.getWindow().setStatusBarColor(jdlitestatusbarcolor);
                            } else {
                                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

}
