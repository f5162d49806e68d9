package com.velrevan.jdlite.contactreading;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.velrevan.jdlite.JdliteApplication;
import com.velrevan.jdlite.PrefsHelper;
import com.velrevan.jdlite.R;
import com.velrevan.jdlite.androidsupport.AndroidMPermissionSupport;
import com.velrevan.jdlite.listener.JsonResultListener;
import com.velrevan.jdlite.listener.WebEventListener;
import com.velrevan.jdlite.networkcall.NetworkCaller;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tags the user's phone book for a country: gets a device id (udid) from the contacts server,
 * tags the user's own name and number under it, then reads the phone book into the contact
 * database and uploads it. Each step reports to the activity's WebEventListener, which starts
 * the next one; once the upload is stored the activity polls the tagging status (ContactManager).
 */
public final class ContactUploader implements JsonResultListener {
    private static final String CONTACTS_HOST = "https://g.contacts.example/php/pen/";
    private static ContactUploader instance;

    private Activity activity;
    private WebEventListener listener;
    private String country = "";
    private String isdCode = "";
    private boolean running = false;
    private UploadTask uploadTask;

    private ContactUploader() {
    }

    public static synchronized ContactUploader getInstance(Activity activity) {
        if (instance == null) {
            instance = new ContactUploader();
        }
        instance.activity = activity;
        instance.listener = (WebEventListener) activity;
        return instance;
    }

    /**
     * Does only what is left for the country: nothing once it is tagged, else registers the
     * device, or (with a device id) tags the user and then uploads.
     */
    public void startTagging(String country, String isdCode) {
        Context app = JdliteApplication.getInstance();
        String udid = PrefsHelper.getStringOrDefault(app, "jdliteudid" + country);
        if (running || (udid.length() > 0 && PrefsHelper.getBooleanPrefOrFalse(app, "taggingsyndoneonce" + country))) {
            return;
        }
        running = true;
        this.country = country;
        this.isdCode = isdCode;
        if (udid.length() == 0) {
            String url = CONTACTS_HOST + app.getString(R.string.registerudid) + "?isdcode=" + encode(isdCode)
                    + "&mobile=" + encode(PrefsHelper.getStringPref(app, "jdliteusernumber", "")) + "&mobtyp=2&wap=1&source=2";
            NetworkCaller.getInstance().request(app, url, this, "registerudid", country, isdCode);
        } else {
            listener.onTagFriend(PrefsHelper.getStringPref(app, "jdliteusername", ""), PrefsHelper.getStringPref(app, "jdliteusernumber", ""));
        }
    }

    /** Tags the user's name and number under the device id, then asks for the upload. */
    public void tagFriend(String name, String mobile) {
        Context app = JdliteApplication.getInstance();
        String url = CONTACTS_HOST + app.getString(R.string.tagfriend) + "?udid=" + encode(PrefsHelper.getStringOrDefault(app, "jdliteudid" + country))
                + "&name=" + encode(name) + "&mobile=" + encode(mobile) + "&isdcode=" + encode(isdCode);
        NetworkCaller.getInstance().request(app, url, this, "tagfriend", country, isdCode);
    }

    public void startUpload(String country, String isdCode) {
        uploadTask = new UploadTask();
        uploadTask.execute(country, isdCode);
    }

    public void cancelTask() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
        JdliteApplication.getInstance().cancelAll("registerudid");
        JdliteApplication.getInstance().cancelAll("tagfriend");
        running = false;
    }

    @Override
    public void onJsonResult(JSONObject result, String tag, String country, String isdCode) {
        if (tag.equals("registerudid")) {
            running = false;
            String udid = result != null ? result.optString("udid") : "";
            if (udid.length() > 0) {
                PrefsHelper.putStringPref(JdliteApplication.getInstance(), "jdliteudid" + country, udid);
                listener.onUdidReceived(udid, country, isdCode);
            }
        } else if (tag.equals("tagfriend")) {
            listener.onContactUploadRequested(country, isdCode);
        }
    }

    @Override
    public void onScriptEvent(String tag, String country, String isdCode) {
        running = false;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** The national number: digits only, without the country's dialling code or leading zeros. */
    static String nationalNumber(String number, String isdCode) {
        String digits = number.replaceAll("[^0-9+]", "");
        String isd = isdCode.replaceFirst("^0+", "");
        if (isd.length() > 0 && digits.startsWith("+" + isd)) {
            digits = digits.substring(isd.length() + 1);
        } else if (isd.length() > 0 && digits.startsWith("00" + isd)) {
            digits = digits.substring(isd.length() + 2);
        }
        return digits.replace("+", "").replaceFirst("^0+", "");
    }

    final class UploadTask extends AsyncTask<String, Void, Boolean> {
        String taskCountry, taskIsdCode;

        @Override
        protected Boolean doInBackground(String... args) {
            taskCountry = args[0];
            taskIsdCode = args[1];
            if (!AndroidMPermissionSupport.hasContactsPermission(activity)) {
                return false;
            }
            JSONArray upload = new JSONArray();
            try {
                ContentResolver resolver = activity.getContentResolver();
                Map<String, JSONArray> emails = new HashMap<String, JSONArray>();
                Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (!emails.containsKey(cursor.getString(0))) {
                            emails.put(cursor.getString(0), new JSONArray());
                        }
                        emails.get(cursor.getString(0)).put(cursor.getString(1));
                    }
                    cursor.close();
                }
                ContactManager manager = ContactManager.getInstance();
                manager.initDatabase();
                cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext() && !isCancelled()) {
                        String number = cursor.getString(2) != null ? nationalNumber(cursor.getString(2), taskIsdCode) : "";
                        String name = cursor.getString(1) != null ? cursor.getString(1) : number;
                        if (number.length() == 0) {
                            continue;
                        }
                        JSONArray email = emails.containsKey(cursor.getString(0)) ? emails.get(cursor.getString(0)) : new JSONArray();
                        List<ContactListModel> stored = manager.findContactsByNumber(number);
                        ContactListModel model = stored != null && stored.size() > 0 ? stored.get(0) : new ContactListModel();
                        model.setNumber(number);
                        model.setPhoneName(name);
                        model.setName(name);
                        model.setEmail(email.toString());
                        manager.saveContact(model);
                        upload.put(new JSONObject().put("number", number).put("name", name).put("email", email));
                    }
                    cursor.close();
                }
                Context app = JdliteApplication.getInstance();
                byte[] body = ("udid=" + encode(PrefsHelper.getStringOrDefault(app, "jdliteudid" + taskCountry))
                        + "&isdcode=" + encode(taskIsdCode)
                        + "&mobile=" + encode(PrefsHelper.getStringPref(app, "jdliteusernumber", ""))
                        + "&contacts=" + encode(upload.toString())).getBytes("UTF-8");
                HttpURLConnection connection = (HttpURLConnection) new URL(CONTACTS_HOST + app.getString(R.string.uploadcontacts)).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
                boolean stored = connection.getResponseCode() == 200;
                connection.disconnect();
                return stored;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean uploaded) {
            running = false;
            if (uploaded) {
                listener.onTaggingDone(taskCountry, taskIsdCode);
            }
        }

        @Override
        protected void onCancelled() {
            running = false;
        }
    }
}
