package com.velrevan.jdlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.velrevan.jdlite.appindexing.AppIndexingActivity;
import com.velrevan.jdlite.contactreading.ContactListModel;
import com.velrevan.jdlite.contactreading.ContactManager;
import com.velrevan.jdlite.notifications.FirebaseMessagingService;
import com.velrevan.jdlite.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private FirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        server = MainScreen.server("in", "0091");
        service = Robolectric.setupService(FirebaseMessagingService.class);
        // Running and main country match, so pushes are shown rather than only counted.
        PrefsHelper.putStringPref(app, "runningcountry", "in");
        PrefsHelper.putStringPref(app, "maincountry", "in");
    }

    /**
     * Arguments are key/value pairs of push data; an odd count throws.
     */
    private static RemoteMessage push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        return message.build();
    }

    /**
     * Fails unless exactly one notification was posted.
     */
    private Notification onlyNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aBannerPushShowsThePictureAndOpensTheVertical() throws Exception {
        server.images.put("banner.png", StandInServer.png(64, 32, 0x1E6FD9));
        service.onMessageReceived(push("etype", "2", "heading", "Weekend offer", "desc", "Half price", "message_lite", "Tap to see",
                "banner", "https://images.example/banner.png", "vtype", "1", "url", "http://t.portal.example/offer"));
        Notification notification = onlyNotification();
        assertEquals("Weekend offer", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertNotNull(notification.extras.get(NotificationCompat.EXTRA_PICTURE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppIndexingActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("http://t.portal.example/offer", tap.getStringExtra("url"));
    }

    @Test
    public void anUpgradePushIsShownAndOpensTheStore() {
        // etype 3 opens this app's store page.
        service.onMessageReceived(push("etype", "3", "heading", "Update ready", "desc", "A new version is out"));
        Notification notification = onlyNotification();
        assertEquals("Update ready", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void aSocialPushNamesTheContactAndFetchesTheFeed() throws Exception {
        // The pushed number matches a saved contact named Ravi, while the push names R. Kumar, so
        // the text shows which name is used.
        ContactManager.getInstance().initDatabase();
        ContactListModel ravi = new ContactListModel();
        ravi.setNumber("9876543210");
        ravi.setPhoneName("Ravi");
        ContactManager.getInstance().saveContact(ravi);
        server.feed.add(new JSONObject().put("id", "e1").put("text", "Ravi liked your review"));
        server.images.put("pic/ravi.png", StandInServer.png(32, 32, 0xF47B20));
        service.onMessageReceived(push("etype", "1", "name", "R. Kumar", "mobile", "9876543210", "message_lite", "liked your review",
                "photo", "pic/ravi.png"));
        Notification notification = onlyNotification();
        assertEquals("Ravi liked your review", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());
        // The social count is stored under a key ending in the running country.
        assertEquals("1", PrefsHelper.getStringOrDefault(app, "jdsocialnotifcountin"));
        // The feed is fetched in the background; the timeline is stored after it.
        Await.until(() -> PrefsHelper.hasPref(app, "jdtimelineJsonin"));
        assertEquals("e1", new JSONObject(PrefsHelper.getStringOrDefault(app, "feedJsonin")).getJSONArray("elements").getJSONObject(0).getString("id"));
        assertEquals("e1", new JSONObject(PrefsHelper.getStringOrDefault(app, "jdtimelineJsonin")).getJSONArray("timeline").getJSONObject(0).getString("id"));
    }

    @Test
    public void whileAnotherCountryRunsOnlyTheCountIsKept() {
        PrefsHelper.putStringPref(app, "runningcountry", "uk");
        // With another country running, nothing is shown, and the pushed no_notifs replaces the
        // count instead of adding one.
        service.onMessageReceived(push("etype", "1", "name", "Ravi", "message_lite", "hi", "no_notifs", "3"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertEquals("3", PrefsHelper.getStringOrDefault(app, "jdsocialnotifcountin"));
    }

    @Test
    public void aNewTokenIsStoredAndAnnounced() {
        String[] announced = new String[1];
        // One-element array so the anonymous receiver can hand the token back.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced[0] = intent.getStringExtra("token");
            }
        }, new IntentFilter("registrationComplete"));
        service.onNewToken("token-42");
        // Lets a broadcast posted to the main looper arrive before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-42", PrefsHelper.getStringOrDefault(app, "REG_ID"));
        assertEquals("token-42", announced[0]);
        assertTrue(PrefsHelper.hasPref(app, "us_regid_registered_on_server"));
    }
}
