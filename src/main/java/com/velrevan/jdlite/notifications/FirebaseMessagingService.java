/*
 * Turns push data messages into notifications and stores each refreshed push token.
 * onMessageReceived picks the route: when the "runningcountry" pref is "in", showNotification
 * builds a notification from the data map; otherwise storeSocialNotifCount only records a count.
 * showNotification branches on "etype": "2" is a banner with a link into AppIndexingActivity, "3"
 * opens the store page, "1" is a social notification, "4" posts nothing, and any other value posts
 * the basic notification. For a social message, populateSocialNotification may start a feed
 * request with this service as listener, and onJsonResult then chains a timeline request and saves
 * both replies in prefs. The static id counters are shared by every instance in the process.
 */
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
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.velrevan.jdlite.JdliteApplication;
import com.velrevan.jdlite.JdliteHelper;
import com.velrevan.jdlite.PrefsHelper;
import com.velrevan.jdlite.R;
import com.velrevan.jdlite.appindexing.AppIndexingActivity;
import com.velrevan.jdlite.contactreading.ContactDatabaseManager;
import com.velrevan.jdlite.contactreading.ContactListModel;
import com.velrevan.jdlite.contactreading.ContactManager;
import com.velrevan.jdlite.listener.JsonResultListener;
import com.velrevan.jdlite.networkcall.NetworkCaller;

import app.common.util.AppUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService implements
        JsonResultListener {

    public static final String TAG = FirebaseMessagingService.class.getSimpleName();
    /**
     * Counters that give notification ids. Vertical ids start at 237 and social ids at 1237, and
     * each rises by one per notification posted, so notifications of one kind do not replace each
     * other. Both are static, so they start again only when the process restarts or the two values
     * meet in showNotification.
     */
    public static int nextVerticalNotificationId = 237;
    public static int nextSocialNotificationId = 1237;
    /**
     * Set in the constructor and used only on Android O and later to create the channel each
     * notification is posted to.
     */
    public String notificationChannelId;
    public int notificationChannelImportance;


    public FirebaseMessagingService() {
        notificationChannelId = "my_channel_lite_01";
        notificationChannelImportance = NotificationManager.IMPORTANCE_HIGH;
    }

    @Override
    public void onNewToken(String token) {
        sendNotification(token);
    }

    /**
     * Posts no notification. It resets both server flags to false so anything that reads them sees
     * the new token as not yet registered, saves the token under "REG_ID", and then tells
     * in-process listeners.
     */
    private void sendNotification(String refreshedToken) {
        PrefsHelper.putBooleanPref(JdliteApplication.getInstance(), "us_regid_registered_on_server", false);
        PrefsHelper.putBooleanPref(JdliteApplication.getInstance(), "update_regid_registered_on_server", false);
        // Saving reg id to shared preferences
        PrefsHelper.putStringPref(getApplicationContext(),
                "REG_ID", refreshedToken);
        clearRegistrationState();
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Receivers registered for the "registrationComplete" action read the new token from this
        // extra.
        registrationComplete.putExtra("token", refreshedToken);

        // Deliver the intent to the local receivers registered for its action.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
    }

    public final void showNotification(Context ctx, Map<String, String> params) {

        Context context;
        Log.e(TAG, "notification response :" + params);
        // The vertical counter reaches the social counter's value after 1000 vertical
        // notifications with no social ones in between (237 + 1000 = 1237). Both counters then go
        // back to their starting values.
        if (nextVerticalNotificationId == nextSocialNotificationId) {
            nextSocialNotificationId = 1237;
            nextVerticalNotificationId = 237;
        }
        context = ctx;
        NotificationCompat.Builder notificationBuilder;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later need a channel. Creating a channel again with an existing id is
        // allowed and does not raise the importance of a channel that already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(notificationChannelId, "JdLiteNotification", notificationChannelImportance);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(context, notificationChannelId);
            notificationBuilder.setSound(null);
        } else {
            // Before O the system ignores the channel id, so this resource value only satisfies
            // the builder constructor.
            String channelId =
                    JdliteApplication.getInstance().getString(R.string.default_notification_channel_id);
            notificationBuilder = new NotificationCompat.Builder(context, channelId);
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(soundUri);

        notificationBuilder.setVibrate(null);

        long when = System.currentTimeMillis();
        notificationBuilder.setWhen(when);

        notificationBuilder.setAutoCancel(true);

        // Lollipop and later draw small icons as a white silhouette, so the white drawable is used
        // there and the launcher icon is used on older versions.
        int icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                R.drawable.jd_white : R.mipmap.ic_launcher;

        notificationBuilder.setSmallIcon(icon);

        // These default to empty strings so the branches below can use them when a key is missing.
        // etype "3" replaces the app-name fallback title with heading, which is empty when
        // "heading" was not sent.
        String heading = "";
        String desc = "";
        String message_lite = "";

        try {

            if (params.containsKey("heading")) {
                heading = params.get("heading");
                notificationBuilder.setContentTitle(heading);
            } else {
                notificationBuilder.setContentTitle(getString(R.string.app_name));
            }

            if (params.containsKey("desc")) {
                desc = params.get("desc");
                notificationBuilder.setContentText(desc);
            }

            if (params.containsKey("message_lite")) {
                message_lite = params.get("message_lite");
            }

            // PRIORITY_MAX controls how the notification is shown before O. From O on, the channel
            // importance does this.
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            // Empty when the key is absent, so an absent etype falls through to the final else and
            // posts the basic notification under a random id.
            String etype = "";

            if (params.containsKey("etype")) {
                etype = params.get("etype");
            }

            // Every type except social gets the long message as expandable text. etype "2" may
            // later swap this for a picture style. For social messages, populateSocialNotification
            // puts message_lite into the content text instead.
            if (!etype.equalsIgnoreCase("1")) {
                if (params.containsKey("message_lite")) {
                    message_lite = params.get("message_lite");
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message_lite));
                }
            }

            if (etype.equalsIgnoreCase("2")) {

                String banner = "";
                Bitmap bmp_banner = null;

                if (params.containsKey("banner")) {
                    banner = params.get("banner");
                    banner = banner.replaceAll("\\\\", "");
                }

                // The banner is downloaded on the calling thread before the notification is
                // posted. An absent banner leaves the string empty, so new URL throws, the
                // exception is caught, and bmp_banner stays null.
                try {
                    java.net.URL url = new java.net.URL(banner);
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    bmp_banner = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If no image could be fetched or decoded, the long text is used as the style, so
                // the notification still expands.
                if (bmp_banner == null) {
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message_lite));
                } else {
                    NotificationCompat.BigPictureStyle bannerStyle = new NotificationCompat.BigPictureStyle();
                    bannerStyle.bigPicture(bmp_banner);
                    notificationBuilder.setStyle(bannerStyle);
                    bannerStyle.setSummaryText(desc);
                }

                String verticalType = "";

                if (params.containsKey("vtype")) {
                    verticalType = params.get("vtype");
                }

                Log.d(FirebaseMessagingService.class.getSimpleName(), "verticalType=" + verticalType);

                String verticalUrl = "";

                if (params.containsKey("url")) {
                    verticalUrl = params.get("url");
                }

                Log.d(FirebaseMessagingService.class.getSimpleName(), "verticalUrl=" + verticalUrl);

                verticalUrl = verticalUrl.replaceAll("\\\\", "");

                if (verticalUrl.contains("http:")) {
                    verticalUrl = verticalUrl.substring(verticalUrl.indexOf("http://"));
                }

                // A vtype of "1" marks an offer and "2" a plain vertical. Any other value attaches
                // no tap action.
                if (verticalType != null && verticalType.equalsIgnoreCase("1")) {

                    setVerticalIntent(notificationBuilder, verticalUrl, true, heading);

                } else if (verticalType != null && verticalType.equalsIgnoreCase("2")) {

                    setVerticalIntent(notificationBuilder, verticalUrl, false, heading);
                }

                // The id is used first and then incremented, so the next banner gets a new slot.
                notificationManager.notify(nextVerticalNotificationId, notificationBuilder.build());

                nextVerticalNotificationId++;

            } else if (etype.equalsIgnoreCase("3")) { // Upgrade to new update notification type

                // The upgrade type sets text and a store link, and is posted like an unknown type.
                notificationBuilder.setContentTitle(heading);

                notificationBuilder.setContentText(desc);

                String package_name = getPackageName();

                // The tap opens this app's page in the store through a market: URI. The
                // notification id is random, not taken from a counter.
                notificationBuilder.setContentIntent(
                        PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + package_name)), PendingIntent.FLAG_ONE_SHOT));
                notificationManager.notify(randomNotificationId(), notificationBuilder.build());
            } else if (etype.equalsIgnoreCase("4")) {

            } else if (etype.equalsIgnoreCase("1")) { // Social notification type
                // The social content is filled in first, which can include network fetches for the
                // feed and the profile photo. The tap intent is attached afterwards, and all of
                // this happens before notify.
                populateSocialNotification(params, notificationBuilder, message_lite);

                setSocialIntent(notificationBuilder, params, heading);

                notificationManager.notify(nextSocialNotificationId, notificationBuilder.build());
                nextSocialNotificationId++;
                // The main country pref is lowercased and used as the suffix for per-country pref
                // keys. The same code is also passed to the contact sync calls below.
                String country_code = PrefsHelper.getStringOrDefault(getApplicationContext(), "maincountry").toLowerCase(Locale.getDefault());
                String isd_code = JdliteHelper.getCountryDialingCode(country_code);


                // Contacts are retagged only after a tagging sync has finished once for this
                // country. The copy task also needs the friend-data success flag. All of this runs
                // after the notification is posted, so it does not delay it.
                if (PrefsHelper.getBooleanPref(getApplicationContext(), "taggingsyndoneonce" + country_code, false)) {
                    if (PrefsHelper.getBooleanPref(getApplicationContext(), "jdlitefrienddatasuccesful" + country_code, false)) {
                        ContactManager.getInstance().new ContactCopyTask().execute(new String[]{country_code});
                    }

                    ContactManager contactsManager = ContactManager.getInstance();
                    // The contacts store is set up before syncing, because this can run in the
                    // service process without the UI having initialised it.
                    ContactDatabaseManager.initialize(JdliteApplication.getInstance());
                    contactsManager.retagContact(country_code, isd_code);

                }

            } else {
                // Any etype value with no branch above (including none) gets the basic title, text
                // and style under a random id.
                notificationManager.notify(randomNotificationId(), notificationBuilder.build());
            }

        } catch (Exception e) {
            // Any exception from the steps above, such as a bad URL substring or a failing prefs
            // or contact call, is only logged. Nothing is posted if the exception came before
            // notify.
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * The image is downloaded on the calling thread and scaled to exactly 120x120 without keeping
     * the aspect ratio. For example, a 240x120 image gives scaleX 0.5 and scaleY 1.0. The method
     * returns null on any failure, including a stream that does not decode, because the null
     * bitmap's getWidth throws inside the try.
     */
    public final Bitmap loadScaledBitmap(String imgurl) {
        try {
            java.net.URL url = new java.net.URL(imgurl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bmp = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            int width = bmp.getWidth();
            int height = bmp.getHeight();

            int newWidth = 120;
            int newHeight = 120;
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

    /**
     * The name from the payload is replaced by the phone book name of the first contact whose
     * number matches "mobile". This lookup runs only when the contact database is ready and a
     * number was sent.
     */
    public final void populateSocialNotification(Map<String, String> params, NotificationCompat.Builder builder, String message_lite) {

        String name = "";
        String mobile = "";
        String business = "";

        if (params.containsKey("name")) {
            name = params.get("name");
        }

        if (params.containsKey("mobile")) {
            mobile = params.get("mobile");
        }

        if (params.containsKey("business")) {
            business = params.get("business");
        }

        if (ContactManager.getInstance().isDatabaseReady() && mobile != null && !mobile.isEmpty()) {
            List<ContactListModel> contacts = ContactManager.getInstance().findContactsByNumber(mobile);
            if (contacts != null && contacts.size() > 0)
                name = contacts.get(0).getPhoneName();
        }


        try {
            // The content and ticker become the name, a space, and the trimmed message. With an
            // empty name and " hi ", the text is " hi".
            if (message_lite != null && message_lite.trim().length() > 0) {
                builder.setContentText(name + " " + message_lite.trim());
                builder.setTicker(name + " " + message_lite.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String activity = null;
        try {
            // The base activity of the top task is used to decide whether the main screen is open.
            // Any failure leaves activity null, and the main screen is then treated as not open.
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            activity = manager.getRunningTasks(1).get(0).baseActivity.getClassName();
            int noofActivities = manager.getRunningTasks(1).get(0).numRunning;

        } catch (Exception e) {
            activity = null;
            e.printStackTrace();
        }

        // When the main screen is not at the base of the top task, the feed is fetched and the
        // per-country unread count goes up by one. Otherwise the open UI is told by broadcast to
        // update its count.
        if (activity == null || activity.trim().isEmpty() || !activity.contains("JdLiteMainActivity")) {

            String country_code = PrefsHelper.getStringOrDefault(getApplicationContext(), "maincountry").toLowerCase(Locale.getDefault());
            String isd_code = JdliteHelper.getCountryDialingCode(country_code);
            // getting data from api
            String url = "https://feed.example/api/graph_api/php/qua/GetFeed.php?mobile="
                    + PrefsHelper.getStringPref(getApplicationContext(), "jdliteusernumber", "") + "&isdcode="
                    + isd_code + "&udid="
                    + PrefsHelper.getStringPref(getApplicationContext(), "jdliteudid" + country_code, "")
                    + "&target_mobiles=&wap=2&max=10&pg_no=1";

            // The result comes back through onJsonResult, where "GetFeedrequesttag" selects the
            // branch that saves the feed.
            NetworkCaller.getInstance().request(getApplicationContext(), url, FirebaseMessagingService.this,
                    "GetFeedrequesttag", country_code, isd_code);
            try {
                // The count is stored as a string. If the stored value does not parse, the
                // exception is swallowed and the count stays as it was.
                int count = Integer.parseInt(PrefsHelper.getStringPref(getApplicationContext(), "jdsocialnotifcount" + country_code, "0"));
                count++;
                PrefsHelper.putStringPref(getApplicationContext(), "jdsocialnotifcount" + country_code, String.valueOf(count));
            } catch (Exception e) {
            }

        } else {
            // Unlike the token broadcast, this uses a system-wide sendBroadcast with the
            // "appindexingreceoverintent" action.
            Intent intent = new Intent("appindexingreceoverintent");
            intent.putExtra("updatesocialcount", true);
            intent.putExtra("notifcount", "1");
            sendBroadcast(intent);
        }
        Context ctx = getApplicationContext();
        try {
            // A photo value without "http" is treated as a path and gets the image host prepended.
            // A non-empty photo sets the large icon and returns, so the app-icon line below runs
            // only when no photo was sent.
            if (params.containsKey("photo") && !params.get("photo").equals("")) {
                Bitmap profilepic = null;
                try {
                    if (!params.get("photo").contains("http") && !params.get("photo").contains("https")) {
                        profilepic = loadScaledBitmap("http://images.example/" + params.get("photo"));
                    } else {
                        profilepic = loadScaledBitmap(params.get("photo"));
                    }
                } catch (Exception e) {
                    profilepic = loadScaledBitmap("http://images.example/" + params.get("photo"));
                }

                if (profilepic != null) {
                    builder.setLargeIcon(profilepic);
                } else {
                    // The app's launcher icon is used when the photo could not be loaded.
                    builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), ctx.getApplicationInfo().icon));
                }

                return;
            }

            builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), ctx.getApplicationInfo().icon));


        } catch (Exception e) {
            builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), ctx.getApplicationInfo().icon));
        }
    }

    /**
     * nextInt(8999) returns 0 to 8998, so adding 1000 gives ids from 1000 to 9998. A new Random is
     * created on every call.
     */
    public final int randomNotificationId() {
        int lowerlimit = 1000;
        int higherlimit = 9999;

        Random random = new Random();

        int notificationId = random.nextInt(higherlimit - lowerlimit) + 1000;

        return notificationId;
    }

    /**
     * The request code is random because PendingIntents that differ only in extras are treated as
     * the same one. Distinct codes let each notification keep its own url and heading extras.
     * FLAG_ONE_SHOT lets each one fire once.
     */
    public final void setVerticalIntent(NotificationCompat.Builder builder, String url, boolean isOffer, String title) {
        try {
            Intent verticalIntent = new Intent(getApplicationContext(), AppIndexingActivity.class);

            // CLEAR_TOP reuses an existing AppIndexingActivity in the task by removing the
            // activities above it, so repeated taps do not stack copies.
            verticalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            verticalIntent.putExtra("url", url);
            verticalIntent.putExtra("frmnotification", true);
            verticalIntent.putExtra("verticaltype", isOffer);
            verticalIntent.putExtra("heading", title);

            int verticalNotificationId = randomNotificationId();
            builder.setContentIntent(PendingIntent.getActivity(
                    getApplicationContext(), verticalNotificationId
                    , verticalIntent, PendingIntent.FLAG_ONE_SHOT));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void setSocialIntent(NotificationCompat.Builder builder, Map<String, String> userdata, String title) {
        try {
            Intent verticalIntent = new Intent(getApplicationContext(), AppIndexingActivity.class);

            verticalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            verticalIntent.putExtra("frmnotification", true);
            verticalIntent.putExtra("social", true);
            verticalIntent.putExtra("heading", title);

            // The whole data map is serialised, so the activity receives every payload field as
            // one JSON string in "socialobj".
            JSONObject jsonobj = new JSONObject(userdata);
            Log.e(TAG, "Response fdhfghjgfd :" + jsonobj.toString());
            verticalIntent.putExtra("socialobj", jsonobj.toString());

            int verticalNotificationId = randomNotificationId();
            builder.setContentIntent(PendingIntent.getActivity(
                    getApplicationContext(), verticalNotificationId
                    , verticalIntent, PendingIntent.FLAG_ONE_SHOT));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The feed reply is stored only when "elements" is a non-empty array. The old timeline is
     * removed first so the saved timeline is never older than the new feed. The timeline request
     * then reports back here under "GetJdtimelinerequestatg", and that branch stores the reply. A
     * JSONException ends processing and nothing more is saved.
     */
    @Override
    public void onJsonResult(JSONObject response, String requestTag, String country_code, String isd_code) {
        try {
            if (requestTag.equalsIgnoreCase("GetFeedrequesttag")) {
                if (response != null && response.has("elements")
                        && response.get("elements") instanceof JSONArray) {
                    if (response.getJSONArray("elements").length() > 0) {
                        PrefsHelper.putStringPref(getApplicationContext(),
                                "feedJson" + country_code, response.toString());

                        if (PrefsHelper.hasPref(getApplicationContext(), "jdtimelineJson" + country_code)) {
                            PrefsHelper.removePref(getApplicationContext(), "jdtimelineJson" + country_code);
                        }
                        AppUtils.requestTimeline(response.getJSONArray("elements"), country_code, FirebaseMessagingService.this, false, false, "GetJdtimelinerequestatg");
                    }
                }
            } else if (requestTag.equalsIgnoreCase("GetJdtimelinerequestatg")) {
                PrefsHelper.putStringPref(getApplicationContext(),
                        "jdtimelineJson" + country_code, response.toString());

            }

        } catch (JSONException e) {

        }
    }

    @Override
    public void onScriptEvent(String requestTag, String country_code, String isd_code) {

    }

    /**
     * Only data messages with at least one entry are handled. A message with no data is just
     * logged.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "onMessageReceived lite: " + remoteMessage.getData());
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> params = remoteMessage.getData();
            try {
                // Only the "in" running country gets a visible notification. If the pref is absent
                // or holds any other value, only the social count is recorded.
                if (PrefsHelper.hasPref(getApplicationContext(), "runningcountry")) {
                    if (PrefsHelper.getStringOrDefault(getApplicationContext(), "runningcountry").equalsIgnoreCase("in")) {
                        Log.e(TAG, "onMessageReceived 1: " + remoteMessage.getData());
                        showNotification(getApplicationContext(), params);
                        return;

                    }
                }

                Log.e(TAG, "onMessageReceived 2: " + remoteMessage.getData());

                storeSocialNotifCount(params);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Only social messages (etype "1") with a non-empty "no_notifs" are stored. The value is
     * stored as it is under the fixed key "jdsocialnotifcountin", the same key that
     * populateSocialNotification builds when the country code is "in".
     */
    public final void storeSocialNotifCount(Map<String, String> params) {
        try {
            if (params.containsKey("etype") && params.get("etype").equalsIgnoreCase("1")) {

                if (params.containsKey("no_notifs") && !params.get("no_notifs").equals("")) {
                    PrefsHelper.putStringPref(getApplicationContext(), "jdsocialnotifcountin", String.valueOf(params.get("no_notifs")));
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void clearRegistrationState() {
    }
}
