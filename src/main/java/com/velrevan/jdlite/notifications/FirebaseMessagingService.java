package com.velrevan.jdlite.notifications;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velrevan.jdlite.JdliteApplication;
import com.velrevan.jdlite.R;
import com.velrevan.jdlite.appindexing.AppIndexingActivity;
import com.velrevan.jdlite.contactreading.ContactListModel;

import g.g.e.d;
import g.g.e.f_2;

import h.d.b.q.q;
import h.d.b.u.b;
import app.common.util.AppUtils;
import app.common.util.PrefsUtils;
import app.common.util.contacts.ContactsManager;
import app.common.util.contacts.ContactsStore;
import app.common.util.contacts.ContactsSyncHelper;
import app.common.util.feed.FeedResponseHandler;
import app.common.util.network.FeedApiClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService implements
        FeedResponseHandler {

    public static final String TAG = FirebaseMessagingService.class.getSimpleName();
    public static int nextVerticalNotificationId = 237;
    public static int nextSocialNotificationId = 1237;
    public String notificationChannelId;
    public int notificationChannelImportance;


    public FirebaseMessagingService() {
        notificationChannelId = "my_channel_lite_01";
        notificationChannelImportance = NotificationManager.IMPORTANCE_HIGH;
    }

    @Override
    public void g(String token) {
        // Get updated InstanceID token.
        FirebaseInstanceId instanceId = FirebaseInstanceId.a();
        // If the current token entry needs refreshing, a refresh is started; the entry read before
        // that is still the one whose token is sent on.
        q tokenEntry = instanceId.h();
        if (instanceId.f(tokenEntry)) {
            instanceId.q();
        }
        String refreshedToken = q.b(tokenEntry);
        sendNotification(refreshedToken);
    }

    private void sendNotification(String refreshedToken) {
        // Both server-registration flags are reset so the new token is sent to the server again.
        PrefsUtils.putBoolean(JdliteApplication.getInstance(), "us_regid_registered_on_server", false);
        PrefsUtils.putBoolean(JdliteApplication.getInstance(), "update_regid_registered_on_server", false);
        // Saving reg id to shared preferences
        PrefsUtils.putString(getApplicationContext(),
                "REG_ID", refreshedToken);
        clearRegistrationState();
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Listeners for "registrationComplete" read the new token from the "token" extra.
        registrationComplete.putExtra("token", refreshedToken);

        // Deliver the intent to the local receivers registered for its action.
        g.n.a.a broadcastManager;
        // Lazily creates the shared instance once under a class-wide lock, so concurrent token
        // refreshes never build two.
        synchronized (g.n.a.a.f) {
            if (g.n.a.a.g == null) {
                g.n.a.a.g = new g.n.a.a(getApplicationContext());
            }
            broadcastManager = g.n.a.a.g;
        }
        // Receivers are collected and flagged under the lock, so a filter registered twice for the
        // same target is only queued once for this intent.
        synchronized (broadcastManager.b) {
            String action = registrationComplete.getAction();
            String type = registrationComplete.resolveTypeIfNeeded(broadcastManager.a.getContentResolver());
            Uri data = registrationComplete.getData();
            String scheme = registrationComplete.getScheme();
            Set<String> categories = registrationComplete.getCategories();
            boolean debug = (registrationComplete.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
            if (debug) {
                Log.v("LocalBroadcastManager", "Resolving type " + type + " scheme " + scheme
                        + " of intent " + registrationComplete);
            }
            ArrayList entries = broadcastManager.c.get(registrationComplete.getAction());
            if (entries != null) {
                if (debug) {
                    Log.v("LocalBroadcastManager", "Action list: " + entries);
                }
                ArrayList<g.n.a.a.c> receivers = null;
                for (int index = 0; index < entries.size(); index++) {
                    g.n.a.a.c record = (g.n.a.a.c) entries.get(index);
                    if (debug) {
                        Log.v("LocalBroadcastManager", "Matching against filter " + record.a);
                    }
                    if (record.c) {
                        if (debug) {
                            Log.v("LocalBroadcastManager", "  Filter's target already added");
                        }
                    } else {
                        int match = record.a.match(action, type, scheme, data, categories, "LocalBroadcastManager");
                        if (match >= 0) {
                            if (debug) {
                                Log.v("LocalBroadcastManager",
                                        "  Filter matched!  match=0x" + Integer.toHexString(match));
                            }
                            if (receivers == null) {
                                receivers = new ArrayList<>();
                            }
                            receivers.add(record);
                            record.c = true;
                        } else if (debug) {
                            Log.v("LocalBroadcastManager",
                                    "  Filter did not match: " + (match != -4
                                    ? match != -3 ? match != -2 ? match != -1 ? "unknown reason" : "type" : "data"
                                    : "action" : "category"));
                        }
                    }
                }
                // The flags set during matching are cleared before queuing, so the next broadcast
                // can match the same records again.
                if (receivers != null) {
                    for (int index = 0; index < receivers.size(); index++) {
                        receivers.get(index).c = false;
                    }
                    broadcastManager.d.add(new g.n.a.a.b(registrationComplete, receivers));
                    // A delivery message is posted only if none is pending, so several intents
                    // queued in a row share one drain pass.
                    if (!broadcastManager.e.hasMessages(1)) {
                        broadcastManager.e.sendEmptyMessage(1);
                    }
                }
            }
        }
    }

    public final void showNotification(Context ctx, Map<String, String> params) {

        Context context;
        Log.e(TAG, "notification response :" + params);
        // When the vertical counter climbs to the social counter's value, both restart at their
        // bases (237 and 1237). This keeps the two ID ranges from overlapping after 1000 vertical
        // notifications.
        if (nextVerticalNotificationId == nextSocialNotificationId) {
            nextSocialNotificationId = 1237;
            nextVerticalNotificationId = 237;
        }
        context = ctx;
        f_2 notificationBuilder;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(notificationChannelId, "JdLiteNotification", notificationChannelImportance);
            // The channel itself is silent; sound is set on the builder below, and that setting is
            // ignored on Android O and above once a channel is used.
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new f_2(context, notificationChannelId);
            notificationBuilder.g(null);
        } else {
            String channelId =
                    JdliteApplication.getInstance().getString(R.string.default_notification_channel_id);
            notificationBuilder = new f_2(context, channelId);
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.g(soundUri);

        // A null pattern leaves vibration to the defaults rather than a custom pattern.
        notificationBuilder.t.vibrate = null;

        long when = System.currentTimeMillis();
        notificationBuilder.t.when = when;

        notificationBuilder.c(true);

        // Lollipop and later show small icons as white masks, so a white glyph is used there and
        // the launcher icon only on older versions.
        int icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                R.drawable.jd_white : R.mipmap.ic_launcher;

        notificationBuilder.t.icon = icon;

        String heading = "";
        String desc = "";
        String message_lite = "";

        try {

            if (params.containsKey("heading")) {
                heading = (String) params.get("heading");
                notificationBuilder.e(heading);
            } else {
                // The app name is the fallback title when the payload carries no heading.
                notificationBuilder.e(getString(R.string.app_name));
            }

            if (params.containsKey("desc")) {
                desc = (String) params.get("desc");
                notificationBuilder.d(desc);
            }

            if (params.containsKey("message_lite")) {
                message_lite = (String) params.get("message_lite");
            }

            notificationBuilder.h = 2;

            String etype = "";

            if (params.containsKey("etype")) {
                etype = (String) params.get("etype");
            }

            // Social messages (etype "1") build their own text in populateSocialNotification, so
            // the long-text style is applied only to the other types.
            if (!etype.equalsIgnoreCase("1")) {
                if (params.containsKey("message_lite")) {
                    message_lite = (String) params.get("message_lite");
                    notificationBuilder.k = f_2.b(message_lite);
                }
            }

            if (etype.equalsIgnoreCase("2")) {

                String banner = "";
                Bitmap bmp_banner = null;

                if (params.containsKey("banner")) {
                    banner = (String) params.get("banner");
                    banner = banner.replaceAll("\\\\", "");
                }

                try {
                    java.net.URL url = new java.net.URL(banner);
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    bmp_banner = BitmapFactory.decodeStream(input);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If the banner URL is missing, malformed or fails to download, the notification
                // falls back to plain long text instead of failing.
                if (bmp_banner == null) {
                    notificationBuilder.k = f_2.b(message_lite);
                } else {
                    d bannerStyle = new d();
                    bannerStyle.d = bmp_banner;
                    notificationBuilder.h(bannerStyle);
                    // The description becomes the expanded banner's summary line, while
                    // message_lite is used only when there is no banner.
                    bannerStyle.b = f_2.b(desc);
                    bannerStyle.c = true;
                }

                String verticalType = "";

                if (params.containsKey("vtype")) {
                    verticalType = (String) params.get("vtype");
                }

                Log.d(FirebaseMessagingService.class.getSimpleName(), "verticalType=" + verticalType);

                String verticalUrl = "";

                if (params.containsKey("url")) {
                    verticalUrl = (String) params.get("url");
                }

                Log.d(FirebaseMessagingService.class.getSimpleName(), "verticalUrl=" + verticalUrl);

                verticalUrl = verticalUrl.replaceAll("\\\\", "");

                if (verticalUrl.contains("http:")) {
                    verticalUrl = verticalUrl.substring(verticalUrl.indexOf("http://"));
                }

                // Only vtype "1" or "2" attaches a tap action; any other value posts the banner
                // with no content intent.
                if (verticalType != null && verticalType.equalsIgnoreCase("1")) {

                    setVerticalIntent(notificationBuilder, verticalUrl, true, heading);

                } else if (verticalType != null && verticalType.equalsIgnoreCase("2")) {

                    setVerticalIntent(notificationBuilder, verticalUrl, false, heading);
                }

                // Each vertical notification takes a fresh ID from its range, so earlier ones stay
                // in the tray rather than being replaced.
                notificationManager.notify(nextVerticalNotificationId, notificationBuilder.a());

                nextVerticalNotificationId++;

            } else if (etype.equalsIgnoreCase("3")) { // Upgrade to new update notification type

                // The upgrade type only sets text and a store link; like etype "4", it never calls
                // notify, so nothing is shown.
                notificationBuilder.e(heading);

                notificationBuilder.d(desc);

                String package_name = getPackageName();

                // FLAG_ONE_SHOT lets the store-link intent fire only once.
                notificationBuilder.f_4 =
                        PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + package_name)), PendingIntent.FLAG_ONE_SHOT);
            } else if (etype.equalsIgnoreCase("4")) {

            } else if (etype.equalsIgnoreCase("1")) { // Social notification type
                populateSocialNotification(params, notificationBuilder, message_lite);

                setSocialIntent(notificationBuilder, params, heading);

                notificationManager.notify(nextSocialNotificationId, notificationBuilder.a());
                nextSocialNotificationId++;
                // The country code is lower-cased before it becomes part of preference keys, so
                // stored keys stay consistent whatever case was saved.
                String country_code = PrefsUtils.getString(getApplicationContext(), "maincountry").toLowerCase(Locale.getDefault());
                String isd_code = AppUtils.getIsdCode(getApplicationContext(), country_code);


                // Contact sync after a social notification only runs once an initial tagging sync
                // has finished for this country. The friend-data refresh additionally needs an
                // earlier successful friend-data fetch.
                if (PrefsUtils.getBoolean(getApplicationContext(), "taggingsyndoneonce" + country_code, false)) {
                    if (PrefsUtils.getBoolean(getApplicationContext(), "jdlitefrienddatasuccesful" + country_code, false)) {
                        ContactsManager.getInstance().new FriendDataTask().execute(new String[]{country_code});
                    }

                    ContactsManager contactsManager = ContactsManager.getInstance();
                    // The contacts store and a new sync helper are set up before syncing, because
                    // this can run in the service process without the UI having initialised them.
                    ContactsStore.init(JdliteApplication.getInstance());
                    contactsManager.syncHelper = new ContactsSyncHelper(JdliteApplication.getInstance());
                    contactsManager.syncContacts(country_code, isd_code, false);

                }

            } else {
                // Unknown or missing etype values get a random ID in 1000..9998, which may collide
                // with the social range and replace one of those.
                notificationManager.notify(randomNotificationId(), notificationBuilder.a());
            }

        } catch (Exception e) {
            // Any failure while building or posting is logged and swallowed, so a bad payload
            // never crashes the messaging service.
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    public final Bitmap loadScaledBitmap(String imgurl) {
        try {
            java.net.URL url = new java.net.URL(imgurl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bmp = BitmapFactory.decodeStream(input);
            // A null bitmap from a failed decode throws here and is turned into a null return by
            // the catch.
            int width = bmp.getWidth();
            int height = bmp.getHeight();

            int newWidth = 120;
            int newHeight = 120;
            // Scales independently on each axis to a fixed 120x120, so aspect ratio is not kept.
            // For example, 240x480 scales by 0.5 and 0.25.
            float scaleX = (float) newWidth / width;
            float scaleY = (float) newHeight / height;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            Bitmap resized_bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);

            return resized_bmp;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void populateSocialNotification(Map<String, String> params, f_2 builder, String message_lite) {

        String name = "";
        String mobile = "";
        String business = "";

        if (params.containsKey("name")) {
            name = (String) params.get("name");
        }

        if (params.containsKey("mobile")) {
            mobile = (String) params.get("mobile");
        }

        if (params.containsKey("business")) {
            business = (String) params.get("business");
        }

        // A matching saved contact's name overrides the name sent in the payload; with no contacts
        // or no mobile, the payload name is kept.
        if (ContactsManager.getInstance().hasContacts() && mobile != null && !mobile.isEmpty()) {
            List<ContactListModel> temp = ContactsManager.getInstance().findContactsByNumber(mobile);
            if (temp != null && temp.size() > 0)
                name = temp.get(0).getPhoneName();
        }


        try {
            if (message_lite != null && message_lite.trim().length() > 0) {
                builder.d(name + " " + message_lite.trim());
                String str = name + " " + message_lite.trim();
                builder.t.tickerText = f_2.b(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String activity = null;
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Detects whether the main activity is in the foreground task. Any failure, such as an
            // empty task list, counts as not running.
            activity = manager.getRunningTasks(1).get(0).baseActivity.getClassName();
            int noofActivities = manager.getRunningTasks(1).get(0).numRunning;

        } catch (Exception e) {
            activity = null;
            e.printStackTrace();
        }

        // When the main screen is not showing, the feed is prefetched and the unread social count
        // is stored. When it is showing, a broadcast tells the screen to bump its count by one
        // instead.
        if (activity == null || activity.trim().isEmpty() || !activity.contains("JdLiteMainActivity")) {

            String country_code = PrefsUtils.getString(getApplicationContext(), "maincountry").toLowerCase(Locale.getDefault());
            String isd_code = AppUtils.getIsdCode(getApplicationContext(), country_code);
            // getting data from api
            String url = "https://feed.example/api/graph_api/php/qua/GetFeed.php?mobile="
                    + PrefsUtils.getStringOrDefault(getApplicationContext(), "jdliteusernumber", "") + "&isdcode="
                    + isd_code + "&udid="
                    + PrefsUtils.getStringOrDefault(getApplicationContext(), "jdliteudid" + country_code, "")
                    + "&target_mobiles=&wap=2&max=10&pg_no=1";

            FeedApiClient.getInstance().request(getApplicationContext(), url, FirebaseMessagingService.this,
                    "GetFeedrequesttag", country_code, isd_code, false, false);
            try {
                // The stored count is a string; a non-numeric value makes parseInt throw, and the
                // increment is skipped silently.
                int count = Integer.parseInt(PrefsUtils.getStringOrDefault(getApplicationContext(), "jdsocialnotifcount" + country_code, "0"));
                count++;
                PrefsUtils.putString(getApplicationContext(), "jdsocialnotifcount" + country_code, String.valueOf(count));
            } catch (Exception e) {
            }

        } else {
            Intent intent = new Intent("appindexingreceoverintent");
            intent.putExtra("updatesocialcount", true);
            intent.putExtra("notifcount", "1");
            sendBroadcast(intent);
        }
        Context ctx = getApplicationContext();
        try {
            if (params.containsKey("photo") && !params.get("photo").equals("")) {
                Bitmap profilepic = null;
                try {
                    // Photo values without a scheme are treated as paths relative to the image
                    // host; full URLs are used as given.
                    if (!((String) params.get("photo")).contains("http") && !((String) params.get("photo")).contains("https")) {
                        profilepic = loadScaledBitmap("http://images.example/" + (String) params.get("photo"));
                    } else {
                        profilepic = loadScaledBitmap((String) params.get("photo"));
                    }
                } catch (Exception e) {
                    profilepic = loadScaledBitmap("http://images.example/" + (String) params.get("photo"));
                }

                if (profilepic != null) {
                    builder.f(profilepic);
                } else {
                    builder.f(BitmapFactory.decodeResource(ctx.getResources(), ctx.getApplicationInfo().icon));
                }

                // Returns early so the app-icon fallback below does not overwrite the chosen large
                // icon.
                return;
            }

            builder.f(BitmapFactory.decodeResource(ctx.getResources(), ctx.getApplicationInfo().icon));


        } catch (Exception e) {
            builder.f(BitmapFactory.decodeResource(ctx.getResources(), ctx.getApplicationInfo().icon));
        }
    }

    public final int randomNotificationId() {
        int lowerlimit = 1000;
        int higherlimit = 9999;

        Random random = new Random();

        // nextInt(8999) gives 0..8998, so IDs fall in 1000..9998; 9999 itself is never produced.
        int notificationId = random.nextInt(higherlimit - lowerlimit) + 1000;

        return notificationId;
    }

    public final void setVerticalIntent(f_2 builder, String url, boolean isOffer, String title) {
        try {
            Intent verticalIntent = new Intent(getApplicationContext(), AppIndexingActivity.class);

            verticalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            verticalIntent.putExtra("url", url);
            verticalIntent.putExtra("frmnotification", true);
            verticalIntent.putExtra("verticaltype", isOffer);
            verticalIntent.putExtra("heading", title);

            // A random request code keeps separate notifications from sharing one PendingIntent
            // and overwriting each other's extras.
            int verticalNotificationId = randomNotificationId();
            builder.f_4 = PendingIntent.getActivity(
                    getApplicationContext(), verticalNotificationId
                    , verticalIntent, PendingIntent.FLAG_ONE_SHOT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void setSocialIntent(f_2 builder, Map<String, String> userdata, String title) {
        try {
            Intent verticalIntent = new Intent(getApplicationContext(), AppIndexingActivity.class);

            verticalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            verticalIntent.putExtra("frmnotification", true);
            verticalIntent.putExtra("social", true);
            verticalIntent.putExtra("heading", title);

            // The whole payload map travels as a JSON string, so the target activity receives
            // every field the push carried.
            JSONObject jsonobj = new JSONObject(userdata);
            Log.e(TAG, "Response fdhfghjgfd :" + jsonobj.toString());
            verticalIntent.putExtra("socialobj", jsonobj.toString());

            int verticalNotificationId = randomNotificationId();
            builder.f_4 = PendingIntent.getActivity(
                    getApplicationContext(), verticalNotificationId
                    , verticalIntent, PendingIntent.FLAG_ONE_SHOT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFeedResponse(JSONObject response, String requestTag, String country_code,
                               String isd_code, boolean isPullToRefresh, boolean isFromServer) {
        try {
            if (requestTag.equalsIgnoreCase("GetFeedrequesttag")) {
                if (response != null && response.has("elements")
                        && response.get("elements") instanceof JSONArray) {
                    // An empty elements array leaves the cached feed and timeline untouched.
                    if (response.getJSONArray("elements").length() > 0) {
                        PrefsUtils.putString(getApplicationContext(),
                                "feedJson" + country_code, response.toString());

                        // The old timeline is removed before a new one is requested, so a stale
                        // timeline is never paired with a fresh feed.
                        if (PrefsUtils.contains(getApplicationContext(), "jdtimelineJson" + country_code)) {
                            PrefsUtils.remove(getApplicationContext(), "jdtimelineJson" + country_code);
                        }
                        AppUtils.requestTimeline(response.getJSONArray("elements"), country_code, FirebaseMessagingService.this, isPullToRefresh, false, "GetJdtimelinerequestatg");
                    }
                }
            } else if (requestTag.equalsIgnoreCase("GetJdtimelinerequestatg")) {
                // The timeline response is stored as returned; a null response throws
                // NullPointerException, which the JSONException catch does not stop.
                PrefsUtils.putString(getApplicationContext(),
                        "jdtimelineJson" + country_code, response.toString());

            }

        } catch (JSONException e) {

        }
    }

    @Override
    public void onFeedError(String requestTag, String country_code, String isd_code,
                            boolean isPullToRefresh, boolean isFromServer) {

    }

    @Override
    public void e(b remoteMessage) {
        Log.e(TAG, "onMessageReceived lite: " + remoteMessage.B0());
        // Messages with no data payload are ignored entirely.
        if (remoteMessage.B0().size() > 0) {
            Map<String, String> params = remoteMessage.B0();
            try {
                // Notifications are shown only when the running country is "in". For any other
                // country, only the social count is stored.
                if (PrefsUtils.contains(getApplicationContext(), "runningcountry")) {
                    if (PrefsUtils.getString(getApplicationContext(), "runningcountry").equalsIgnoreCase("in")) {
                        Log.e(TAG, "onMessageReceived 1: " + remoteMessage.B0());
                        showNotification(getApplicationContext(), params);
                        return;

                    }
                }

                Log.e(TAG, "onMessageReceived 2: " + remoteMessage.B0());

                storeSocialNotifCount(params);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    public final void storeSocialNotifCount(Map<String, String> params) {
        try {
            // The count is stored only for social messages with a non-empty no_notifs value; the
            // value is saved as given, not added to the old count.
            if (params.containsKey("etype") && ((String) params.get("etype")).equalsIgnoreCase("1")) {

                // This key uses the fixed suffix "in", unlike the per-country key in
                // populateSocialNotification.
                if (params.containsKey("no_notifs") && !((String) params.get("no_notifs")).equals("")) {
                    PrefsUtils.putString(getApplicationContext(), "jdsocialnotifcountin", String.valueOf(params.get("no_notifs")));
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void clearRegistrationState() {
    }
}
