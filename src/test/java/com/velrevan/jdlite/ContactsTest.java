package com.velrevan.jdlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velrevan.jdlite.contactreading.ContactListModel;
import com.velrevan.jdlite.contactreading.ContactManager;
import com.velrevan.jdlite.standin.StandInServer;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ContactsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void phoneBook() throws Exception {
        server = MainScreen.server("in", "0091");
        PhoneBook.rows.clear();
        // Rows are id, name, number, email; the numbers differ in format so the upload shows how
        // they are reduced to ten digits.
        PhoneBook.rows.addAll(Arrays.asList(
                new String[]{"1", "Ravi", "+91 98765 43210", "ravi@example.com"},
                new String[]{"2", "Amit", "09123456789", null},
                new String[]{"3", "Zoe", "8000000001", null}));
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
    }

    /** The JSON the page got in its last call to fn('...'). */
    static JSONObject pageArgument(MainScreen screen, String fn) throws Exception {
        // Expects javascript:fn('json'). The JSON starts after the prefix, and the trailing "')",
        // two characters, is cut off.
        String script = screen.lastLoad();
        assertTrue(script, script.startsWith("javascript:" + fn + "('"));
        return new JSONObject(script.substring(("javascript:" + fn + "('").length(), script.length() - 2));
    }

    private MainScreen taggedScreen() throws Exception {
        // The server's rating entry is keyed by the reduced number, not the phone-book form.
        server.ratings.put("9876543210", new String[]{"ravi kumar", "4", "pic/ravi.jpg"});
        MainScreen.grant(Manifest.permission.READ_CONTACTS);
        MainScreen screen = MainScreen.launch();
        screen.bridge().onRegistrationSuccesful("{\"name\":\"Asha\",\"mobile\":\"9000000000\"}");
        // Tagging runs off the main thread; this preference marks that the friend data arrived.
        Await.until(() -> PrefsHelper.getBooleanPrefOrFalse(app, "jdlitefrienddatasuccesfulin"));
        return screen;
    }

    @Test
    public void loginUploadsThePhoneBookThenTagsItWithTheFriendsRatings() throws Exception {
        MainScreen screen = taggedScreen();
        String udid = PrefsHelper.getStringOrDefault(app, "jdliteudidin");
        assertTrue(udid, udid.endsWith("-9000000000"));
        assertTrue(screen.loads().contains("javascript:window.jdlite.pushUdid('" + udid + "')"));
        // The +91 prefix, the spaces and the leading 0 are all gone, e.g. "+91 98765 43210"
        // becomes "9876543210".
        assertEquals(Arrays.asList("9876543210", "9123456789", "8000000001"), server.devices.get(udid));
        assertEquals(6, PrefsHelper.getIntPref(app, "taggingstatein"));
        ContactListModel ravi = ContactManager.getInstance().findContactsByNumber("9876543210").get(0);
        assertEquals("Ravi", ravi.getPhoneName());
        // The server's "ravi kumar" is stored capitalised, while the phone-book name is kept
        // apart.
        assertEquals("Ravi Kumar", ravi.getName());
        assertEquals(Integer.valueOf(4), ravi.getRating());
        assertEquals("[\"ravi@example.com\"]", ravi.getEmail());

        assertEquals("Ravi", screen.bridge().getContactName("{\"mobile\":\"9876543210\",\"name\":\"unknown\"}"));
        assertEquals("2", screen.bridge().getTaggingStatusDone("in"));
        screen.bridge().syncContacts();
        assertEquals(udid, pageArgument(screen, "window.jdlite.contactSyncedProceed").getString("udid"));
        // Once tagging has finished, startTagging must not register the device again.
        int registrations = server.count("g.contacts.example", "/php/pen/registerudid.php");
        screen.bridge().startTagging("{\"name\":\"Asha\",\"mobile\":\"9000000000\"}");
        assertEquals(registrations, server.count("g.contacts.example", "/php/pen/registerudid.php"));
    }

    @Test
    public void friendsComeInPagesSortedByRatingOrName() throws Exception {
        MainScreen screen = taggedScreen();
        screen.bridge().getFriendsRating("{\"fn\":\"friends\",\"skip\":\"0\",\"limit\":\"2\",\"sortMode\":\"rating\"}");
        JSONObject page = pageArgument(screen, "friends");
        // totalcount is the whole list, 3, even though the page holds only 2.
        assertEquals(3, page.getInt("totalcount"));
        JSONArray data = page.getJSONObject("main").getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("Ravi", data.getJSONArray(0).getString(0));
        // Item 5 of a row holds the rating.
        assertEquals(4, data.getJSONArray(0).getInt(5));
        // By name the order is Amit, Ravi, Zoe, so skipping 1 leaves Ravi and Zoe.
        screen.bridge().getFriendsRating("{\"fn\":\"friends\",\"skip\":\"1\",\"limit\":\"5\",\"sortMode\":\"name\"}");
        data = pageArgument(screen, "friends").getJSONObject("main").getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("Ravi", data.getJSONArray(0).getString(0));
        assertEquals("Zoe", data.getJSONArray(1).getString(0));
        // Skipping past the end gives an empty page, not an error.
        screen.bridge().getFriendsRating("{\"fn\":\"friends\",\"skip\":\"3\",\"limit\":\"5\"}");
        assertEquals(0, pageArgument(screen, "friends").getJSONObject("main").getJSONArray("data").length());
    }

    @Test
    public void untaggedFriendsAnswerTheStatusAndAFailingServerIsRetriedThenGivenUp() throws Exception {
        MainScreen screen = MainScreen.launch();
        screen.bridge().getFriendsRating("{\"fn\":\"friends\",\"skip\":\"0\",\"limit\":\"5\"}");
        JSONObject status = pageArgument(screen, "friends");
        assertEquals(0, status.getInt("taggingStatus"));
        assertEquals(0, status.getInt("permissionAllowed"));
        // Without the contacts permission the page is told so and the permission is asked for with
        // this request code.
        assertEquals(3004, shadowOf(screen.activity).getLastRequestedPermission().requestCode);

        PrefsHelper.putBooleanPref(app, "taggingsyndoneoncein", true);
        PrefsHelper.putStringPref(app, "jdliteudidin", "udid-the-server-never-gave");
        screen.bridge().getFriendsRating("{\"fn\":\"friends\",\"skip\":\"0\",\"limit\":\"5\"}");
        // With a udid but no tagging yet, the page only gets the status while the checks go on in
        // the background.
        assertEquals("{\"taggingStatus\":0}", pageArgument(screen, "friends").toString());
        Await.until(() -> PrefsHelper.getIntPref(app, "taggingstatein") == 5);
        // The server never knows this udid, so the check is repeated 12 times and then abandoned.
        assertEquals(12, server.count("g.contacts.example", "/php/pen/istagged.php"));
        assertEquals("in", PrefsHelper.getStringOrDefault(app, "faileddatabasecountry"));
        assertFalse(PrefsHelper.getBooleanPrefOrFalse(app, "jdlitefrienddatasuccesfulin"));

        server.devices.put("udid-with-no-phone-book", new java.util.ArrayList<>());
        PrefsHelper.putStringPref(app, "jdliteudidin", "udid-with-no-phone-book");
        screen.bridge().getFriendsRating("{\"fn\":\"friends\",\"skip\":\"0\",\"limit\":\"5\"}");
        Await.until(() -> PrefsHelper.getIntPref(app, "taggingstatein") == 5);
        // A known udid with an empty phone book is also abandoned after another 12 checks: 24 in
        // all.
        assertEquals(24, server.count("g.contacts.example", "/php/pen/istagged.php"));
    }

    @Test
    public void searchPutsNamesStartingWithTheTextFirstWithTheCountrysRating() throws Exception {
        MainScreen screen = MainScreen.launch();
        ContactManager manager = ContactManager.getInstance();
        manager.initDatabase();
        for (String[] row : new String[][]{{"9000000001", "Karan"}, {"9000000002", "Ravi"}}) {
            ContactListModel model = new ContactListModel();
            model.setNumber(row[0]);
            model.setPhoneName(row[1]);
            model.setName(row[1] + " Kumar");
            model.setRating(4);
            model.setUsrating(2);
            model.setCurrentcountryrating(4);
            manager.saveContact(model);
        }
        screen.bridge().getAutoFriendListSearch("{\"fn\":\"found\",\"text\":\"ra\",\"limit\":\"5\",\"countrycode\":\"US\"}");
        Await.until(() -> screen.lastLoad().startsWith("javascript:found("));
        JSONArray results = pageArgument(screen, "found").getJSONArray("results");
        assertEquals(2, results.length());
        // Ravi starts with "ra" and comes before Karan, which only contains it.
        assertEquals("Ravi", results.getJSONObject(0).getString("name"));
        assertEquals("Karan", results.getJSONObject(1).getString("name"));
        // countrycode US selects usrating, 2, instead of the general rating of 4.
        assertEquals(2, results.getJSONObject(0).getInt("rating"));
    }

    @Test
    public void aPickedContactReachesThePage() throws Exception {
        MainScreen.grant(Manifest.permission.READ_CONTACTS);
        MainScreen screen = MainScreen.launch();
        screen.bridge().pickContact("gotContact");
        Intent pick = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen.activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/2")));
        JSONObject contact = pageArgument(screen, "window.gotContact");
        assertEquals("Amit", contact.getString("name"));
        assertEquals("9123456789", contact.getString("number"));
    }
}
