/*
 * Static helpers for the app's web-facing layer: they decorate outgoing URLs with app and user
 * parameters, turn stored contact models into the JSON shapes a page consumes, and handle speech,
 * toasts, dialogs and a file cache keyed by server versions. Per-user values and cache versions
 * come from PrefsHelper, and the rating written for a contact is chosen by a running-country code.
 * Three pieces of static state are shared across calls: the speech engine tts, the cache name map
 * read by storeCacheValue, and defaultCountryCode, which buildCountryUrl rewrites and
 * getCountryDialingCode falls back to. Many methods catch their own exceptions and return a
 * partial or default value instead of throwing.
 */
package com.velrevan.jdlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.widget.Toast;

import com.velrevan.jdlite.listener.ResultListener;
import com.velrevan.jdlite.contactreading.ContactListModel;
import com.velrevan.jdlite.contactreading.ContactManager;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JdliteHelper {

    /**
     * Shared speech engine, created by initTextToSpeech or lazily by speakText; speakLegacy
     * assumes it is already set.
     */
    public static TextToSpeech tts;
    /**
     * Prefix of the preference keys that hold each cache's last seen server version; the cache
     * name from cacheNamesByKey is appended to it.
     */
    public static String cacheNameKey = "urlcachename";
    /**
     * Preference key for the server's caching on/off flag, written by applyServerCacheSettings.
     */
    public static String cachingEnabledKey = "iscachingenable";
    /**
     * Overwritten by buildCountryUrl and returned by getCountryDialingCode for any code it does
     * not list.
     */
    public static String defaultCountryCode = "0091"; // in by default

    /**
     * Maps a server cache key such as "fl" to a cache name; storeCacheValue uses that name both in
     * the version pref key and as the "$"-prefixed file-name suffix to delete, so every key it is
     * called with needs an entry here.
     */
    public static HashMap<String, String> cacheNamesByKey = new HashMap<String, String>();
    public static HashMap<String, String> valuesByKey = new HashMap<String, String>();

    /**
     * The caller starts the returned intent; the system picks a handler by the URI's scheme.
     */
    public static Intent createViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Adds jdlite=1, jdliteversion=3.3 and, for a verified user, name and mobile parameters, each
     * only if the URL does not already contain it. URLs containing /editlisting, and URLs holding
     * '#' without /foodnew, come back unchanged. Each parameter is joined with '?' if the URL has
     * none yet, else with '&'. Any exception returns the URL as far as it had been built.
     */
    public static String appendJdliteParams(String url, Context context) {
        try {
            if (!url.toLowerCase(Locale.getDefault()).contains("/editlisting")) {
                if (url.contains("#") && url.toLowerCase(Locale.getDefault()).contains("/foodnew")) {
                    // Split before truncating; its last element is the fragment text restored at
                    // the end.
                    String[] split = url.split("#");
                    url = url.substring(0, url.lastIndexOf("#"));
                    // The presence test lower-cases the URL first, so an existing JDLITE=1 also
                    // prevents a second copy.
                    if (!url.toLowerCase(Locale.getDefault()).contains("jdlite=1") && (!url.contains("facebook.com") || !url.contains("twitter.com"))) {
                        if (url.contains("?")) {
                            url = url + "&jdlite=1";
                        } else {
                            url = url + "?jdlite=1";
                        }
                    }
                    if (!url.toLowerCase(Locale.getDefault()).contains("jdliteversion=3.3") && (!url.contains("facebook.com") || !url.contains("twitter.com"))) {
                        if (url.contains("?")) {
                            url = url + "&jdliteversion=3.3";
                        } else {
                            url = url + "?jdliteversion=3.3";
                        }
                    }
                    // The name and mobile values are appended URL-encoded.
                    if (!url.toLowerCase(Locale.getDefault()).contains("name=") && (!url.contains("facebook.com") || !url.contains("twitter.com"))) if (PrefsHelper.hasPref(context, "jdliteuserverified") && PrefsHelper.getBooleanPref(context, "jdliteuserverified", false)) {
                        if (url.contains("?")) {
                            url = url + "&name=" + Uri.encode(PrefsHelper.getStringPref(context, "jdliteusername", ""));
                        } else {
                            url = url + "?name=" + Uri.encode(PrefsHelper.getStringPref(context, "jdliteusername", ""));
                        }
                    }
                    if (!url.toLowerCase(Locale.getDefault()).contains("mobile=") && (!url.contains("facebook.com") || !url.contains("twitter.com"))) if (PrefsHelper.hasPref(context, "jdliteuserverified") && PrefsHelper.getBooleanPref(context, "jdliteuserverified", false)) {
                        if (url.contains("?")) {
                            url = url + "&mobile=" + Uri.encode(PrefsHelper.getStringPref(context, "jdliteusernumber", ""));
                        } else {
                            url = url + "?mobile=" + Uri.encode(PrefsHelper.getStringPref(context, "jdliteusernumber", ""));
                        }
                    }
                    url = url + "#" + split[split.length - 1];
                } else if (!url.contains("#")) {
                    if (!url.toLowerCase(Locale.getDefault()).contains("jdlite=1") && (!url.contains("facebook.com") || !url.contains("twitter.com"))) {
                        if (url.contains("?")) {
                            url = url + "&jdlite=1";
                        } else {
                            url = url + "?jdlite=1";
                        }
                    }
                    if (!url.toLowerCase(Locale.getDefault()).contains("jdliteversion=3.3") && (!url.contains("facebook.com") || !url.contains("twitter.com"))) {
                        if (url.contains("?")) {
                            url = url + "&jdliteversion=3.3";
                        } else {
                            url = url + "?jdliteversion=3.3";
                        }
                    }
                    if (!url.toLowerCase(Locale.getDefault()).contains("name=") && (!url.contains("facebook.com") || !url.contains("twitter.com"))) if (PrefsHelper.hasPref(context, "jdliteuserverified") && PrefsHelper.getBooleanPref(context, "jdliteuserverified", false)) {
                        if (url.contains("?")) {
                            url = url + "&name=" + Uri.encode(PrefsHelper.getStringPref(context, "jdliteusername", ""));
                        } else {
                            url = url + "?name=" + Uri.encode(PrefsHelper.getStringPref(context, "jdliteusername", ""));
                        }
                    }
                    if (!url.toLowerCase(Locale.getDefault()).contains("mobile=") && (!url.contains("facebook.com") || !url.contains("twitter.com"))) if (PrefsHelper.hasPref(context, "jdliteuserverified") && PrefsHelper.getBooleanPref(context, "jdliteuserverified", false)) {
                        if (url.contains("?")) {
                            url = url + "&mobile=" + Uri.encode(PrefsHelper.getStringPref(context, "jdliteusernumber", ""));
                        } else {
                            url = url + "?mobile=" + Uri.encode(PrefsHelper.getStringPref(context, "jdliteusernumber", ""));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return url;
    }

    /**
     * Returns a new list on each call, so callers may modify it; the four tags keep this order.
     */
    public static ArrayList<String> getBrandTags() {
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("AM-JustdI");
        arrayList.add("Td-J_Dial");
        arrayList.add("Justdl");
        arrayList.add("J_Dial");
        return arrayList;
    }

    /**
     * Reads display_name and data1 from each remaining cursor row. Every row overwrites the same
     * two keys, so the map ends up holding only the last row's values, and an empty cursor yields
     * an empty map. The cursor is not closed here.
     */
    public static HashMap<String, String> readContactFromCursor(Cursor cursor) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("display_name"));
                String number = cursor.getString(cursor.getColumnIndex("data1"));
                try {
                    // The name is URL-encoded as UTF-8; if encoding throws, the raw name is
                    // stored.
                    name = URLEncoder.encode(name, "UTF-8");
                    name = name.replace("'", "\\'");
                } catch (Exception e) {
                    // ignore
                }
                hashMap.put("contactname", name);
                // A "+91" anywhere is removed; otherwise a single leading zero is stripped, and
                // then all spaces go. Example: "+91 98765 43210" becomes "9876543210", and "098765
                // 43210" also becomes "9876543210".
                if (number.contains("+91")) {
                    number = number.replace("+91", "");
                } else if (number.startsWith("0")) {
                    number = number.substring(1);
                }
                hashMap.put("contactlist", number.trim().replace(" ", ""));
            }
        }
        return hashMap;
    }

    /**
     * Splits the query on '&' and each pair at its first '=', URL-decoding both sides and keeping
     * insertion order. Example: a=1&b=x%20y&c=p=q gives {a=1, b=x y, c=p=q}. A repeated key keeps
     * its first position but takes the last value. A URL with no query, or any pair without '=',
     * makes the whole call return null.
     */
    public static Map<String, String> parseUrlQuery(URL url) {
        try {
            Map<String, String> query_pairs = new LinkedHashMap<String, String>();
            String query = url.getQuery();
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
            return query_pairs;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the contacts as JSON objects, with those whose cleaned name starts with the query
     * (case-insensitive) first and each group kept in its original order. Example: names Bob,
     * Anna, Amit with query "a" give Anna, Amit, Bob. A null or empty list gives an empty array;
     * an exception part-way returns the objects built so far.
     */
    public static JSONArray buildSortedContactJson(List<ContactListModel> list, String query, String runningCountry) {
        JSONArray localJsonArray = new JSONArray();
        if (list != null && list.size() > 0) {
            try {
                List<ContactListModel> priorityContacts = new ArrayList<ContactListModel>();
                List<Integer> prioritizedIndexes = new ArrayList<Integer>();
                int index = 0;
                while (index < list.size()) {
                    // Newlines and apostrophes are removed before the prefix test, matching the
                    // cleaning applied to the name written out below.
                    if (list.get(index).getPhoneName().replace("\n", "").replace("'", "").toLowerCase(Locale.getDefault()).startsWith(query.toLowerCase(Locale.getDefault()))) {
                        priorityContacts.add(list.get(index));
                        prioritizedIndexes.add(index);
                    }
                    index++;
                }
                // insertionIndex starts just past the matches and grows with each add, so
                // non-matching contacts follow them in list order.
                int insertionIndex = priorityContacts.size();
                index = 0;
                while (index < list.size()) {
                    // Skipping indexes taken in the first pass keeps each contact from appearing
                    // twice.
                    if (!prioritizedIndexes.contains(index)) {
                        priorityContacts.add(insertionIndex, list.get(index));
                        insertionIndex++;
                    }
                    index++;
                }

                int entryIndex = 0;
                while (entryIndex < priorityContacts.size()) {
                    JSONObject item = new JSONObject();
                    item.put("name", priorityContacts.get(entryIndex).getPhoneName().replace("\n", "").replace("'", ""));
                    item.put("number", priorityContacts.get(entryIndex).getNumber());
                    // The rating field is chosen by running country; any code other than the five
                    // listed uses the current-country rating.
                    if (runningCountry.equals("in")) {
                        item.put("rating", priorityContacts.get(entryIndex).getRating());
                    } else if (runningCountry.equals("us")) {
                        item.put("rating", priorityContacts.get(entryIndex).getUsrating());
                    } else if (runningCountry.equals("ca")) {
                        item.put("rating", priorityContacts.get(entryIndex).getCarating());
                    } else if (runningCountry.equals("uk")) {
                        item.put("rating", priorityContacts.get(entryIndex).getUkrating());
                    } else if (runningCountry.equals("uae")) {
                        item.put("rating", priorityContacts.get(entryIndex).getUaerating());
                    } else {
                        item.put("rating", priorityContacts.get(entryIndex).getCurrentcountryrating());
                    }
                    // The stored email is a JSON array string; null or blank gives an empty array,
                    // while a malformed string throws and ends the loop.
                    JSONArray emailArray = new JSONArray();
                    if (priorityContacts.get(entryIndex).getEmail() != null && priorityContacts.get(entryIndex).getEmail().trim().length() > 0) {
                        emailArray = new JSONArray(priorityContacts.get(entryIndex).getEmail());
                    }
                    item.put("email", emailArray);
                    item.put("profilepic", priorityContacts.get(entryIndex).getProfilepic());
                    item.put("isjduser", priorityContacts.get(entryIndex).getIsJdUser());
                    localJsonArray.put(entryIndex, item);
                    entryIndex++;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return localJsonArray;
    }

    /**
     * Builds the same envelope as buildContactListResponse but with an empty data array;
     * totalcount is passed through unchanged.
     */
    public static JSONObject buildEmptyContactResponse(long totalcount) {
        JSONObject retval = null;
        try {
            retval = new JSONObject();
            JSONObject inner = new JSONObject();
            JSONArray dataArray = new JSONArray();
            inner.put("data", dataArray);
            retval.put("main", inner);
            retval.put("permissionAllowed", 1);
            retval.put("totalcount", totalcount);
            retval.put("taggingStatus", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Describes one contact as JSON. Once the tagging sync flag for the running country is set,
     * the number is normalised and looked up through ContactManager, and the first match supplies
     * name, email, rating, picture and user flag. Before that, only the given name and number with
     * an empty email array are returned. If the lookup finds nothing, get(0) throws before any
     * field is put and an empty object is returned.
     */
    public static JSONObject buildContactInfo(Activity activity, String name, String number) {
        JSONObject obj = new JSONObject();
        try {
            // Read from prefs with an empty-string default and lower-cased, so it both matches the
            // rating cases and forms the flag key suffix.
            String runningCountry = PrefsHelper.getStringOrDefault(JdliteApplication.getInstance(), "runningcountry").toLowerCase();
            if (PrefsHelper.getBooleanPrefOrFalse(activity, "taggingsyndoneonce" + runningCountry)) {
                String cleanedNumber;
                try {
                    cleanedNumber = number.trim().replaceAll(" ", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    cleanedNumber = number;
                }
                try {
                    // Removes every "+91", every comma and any run of leading zeros, then keeps
                    // only digits and '+', then keeps a '+' only in first position. Example:
                    // "+9198765,43210" becomes "9876543210", and "00447700" becomes "447700". An
                    // empty result makes charAt throw, and the catch keeps the value reached so
                    // far.
                    cleanedNumber = cleanedNumber.replaceAll("\\" + "+91" + "|,|^0+", "");
                    cleanedNumber = cleanedNumber.replaceAll("[^0-9+]", "");
                    cleanedNumber = cleanedNumber.charAt(0) + cleanedNumber.substring(1).replaceAll("\\+", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<ContactListModel> models = ContactManager.getInstance().findContactsByNumber(cleanedNumber);
                try {
                    obj.put("name", models.get(0).getPhoneName());
                    JSONArray emails = new JSONArray();
                    if (models.get(0).getEmail() != null && models.get(0).getEmail().trim().length() > 0) {
                        emails = new JSONArray(models.get(0).getEmail());
                    }
                    obj.put("email", emails);
                    // The caller's raw number is echoed back, not the cleaned one.
                    obj.put("number", number);
                    if (runningCountry.equals("in")) {
                        obj.put("rating", models.get(0).getRating());
                    } else if (runningCountry.equals("us")) {
                        obj.put("rating", models.get(0).getUsrating());
                    } else if (runningCountry.equals("ca")) {
                        obj.put("rating", models.get(0).getCarating());
                    } else if (runningCountry.equals("uk")) {
                        obj.put("rating", models.get(0).getUkrating());
                    } else if (runningCountry.equals("uae")) {
                        obj.put("rating", models.get(0).getUaerating());
                    } else {
                        obj.put("rating", models.get(0).getCurrentcountryrating());
                    }
                    obj.put("profilepic", models.get(0).getProfilepic());
                    obj.put("isjduser", models.get(0).getIsJdUser());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                obj.put("name", name);
                obj.put("email", new JSONArray());
                obj.put("number", number);
            }
        } catch (Exception e) {
        }
        return obj;
    }

    /**
     * Builds {main:{data:[...]}, permissionAllowed:1, totalcount, taggingStatus:1}. Each contact
     * becomes a ten-slot positional array: cleaned name, number, picture, 0, "A", country rating,
     * "KNOWS", cleaned name again, 0, user flag. A null or empty list returns null; an exception
     * while building returns the object as filled so far.
     */
    public static JSONObject buildContactListResponse(List<ContactListModel> list, long totalcount, String runningCountry) {
        JSONObject retval = null;
        if (list != null) {
            try {
                if (list.size() > 0) {
                    retval = new JSONObject();
                    JSONObject inner = new JSONObject();
                    JSONArray dataArray = new JSONArray();
                    for (int i = 0; i < list.size(); i++) {
                        JSONArray jsonArray = new JSONArray();
                        // Cleaned once and written to both slot 0 and slot 7.
                        String phoneName = list.get(i).getPhoneName().replace("\n", "").replace("'", "");
                        jsonArray.put(0, phoneName);
                        jsonArray.put(1, list.get(i).getNumber());
                        jsonArray.put(2, list.get(i).getProfilepic());
                        jsonArray.put(3, 0);
                        jsonArray.put(4, "A");
                        if (runningCountry.equals("in")) {
                            jsonArray.put(5, list.get(i).getRating());
                        } else if (runningCountry.equals("us")) {
                            jsonArray.put(5, list.get(i).getUsrating());
                        } else if (runningCountry.equals("ca")) {
                            jsonArray.put(5, list.get(i).getCarating());
                        } else if (runningCountry.equals("uk")) {
                            jsonArray.put(5, list.get(i).getUkrating());
                        } else if (runningCountry.equals("uae")) {
                            jsonArray.put(5, list.get(i).getUaerating());
                        } else {
                            jsonArray.put(5, list.get(i).getCurrentcountryrating());
                        }
                        jsonArray.put(6, "KNOWS");
                        jsonArray.put(7, phoneName);
                        jsonArray.put(8, 0);
                        jsonArray.put(9, list.get(i).getIsJdUser());
                        dataArray.put(i, jsonArray);
                    }
                    inner.put("data", dataArray);
                    retval.put("main", inner);
                    retval.put("permissionAllowed", 1);
                    retval.put("totalcount", totalcount);
                    retval.put("taggingStatus", 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retval;
    }

    /**
     * Opens the system contact picker limited to phone entries; the pick arrives in the activity's
     * onActivityResult with request code 1.
     */
    public static void pickContact(final Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Settings starts the location screen with request code 2 and does not call the listener, so
     * that outcome comes back through onActivityResult; Cancel calls onResult with two empty
     * strings. With a null activity nothing is shown and the listener is never called.
     */
    public static void showGpsDialog(final Activity activity, ResultListener resultListener) {
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Cityfinder");
            builder.setMessage("GPS is not enabled. Do you want to go to settings menu?");
            builder.setPositiveButton("Settings", (dialog, which) -> {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivityForResult(intent, 2);
            });
            builder.setNegativeButton("Cancel", (dialog, which) -> {
                dialog.dismiss();
                resultListener.onResult("", "");
            });
            builder.show();
        }

    }

    /**
     * Creates the shared engine and sets English (India) once initialisation reports anything but
     * ERROR; the callback reads the static field, not a local.
     */
    public static void initTextToSpeech(Context context) {
        try {
            tts = new TextToSpeech(context, status -> {
                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(new Locale("en", "IN"));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from creating or showing the toast is printed and swallowed.
     */
    public static void showToast(Context context, String msg) {
        try {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the server's version for key, read with optDouble and saved in its string form,
     * against the stored one, ignoring case. A different stored value deletes the cache files
     * ending in "$" plus the cache name and saves the new version; no stored value just saves it;
     * an equal value does nothing. Example: stored "2.0", server sends 3, "3.0" differs, so the
     * files are purged.
     */
    private static void storeCacheValue(String key, JSONObject jsonObject) {
        String fileSuffix = "$" + cacheNamesByKey.get(key);
        if (PrefsHelper.hasPref(JdliteApplication.getInstance(), cacheNameKey + cacheNamesByKey.get(key)) && (PrefsHelper.getStringOrDefault(JdliteApplication.getInstance(), cacheNameKey + cacheNamesByKey.get(key)) != null) && (!PrefsHelper.getStringOrDefault(JdliteApplication.getInstance(), cacheNameKey + cacheNamesByKey.get(key)).equalsIgnoreCase(String.valueOf(jsonObject.optDouble(key))))) {
            deleteCachedFiles(fileSuffix);
            PrefsHelper.putStringPref(JdliteApplication.getInstance(), cacheNameKey + cacheNamesByKey.get(key), String.valueOf(jsonObject.optDouble(key)));
        } else if (!PrefsHelper.hasPref(JdliteApplication.getInstance(), cacheNameKey + cacheNamesByKey.get(key))) {
            PrefsHelper.putStringPref(JdliteApplication.getInstance(), cacheNameKey + cacheNamesByKey.get(key), String.valueOf(jsonObject.optDouble(key)));
        }
    }

    /**
     * iscaching 0 turns caching off and any positive value turns it on; a negative value, or a
     * non-numeric one that optDouble reads as NaN, matches neither test and leaves the flag as it
     * was. Each of the seven cache keys present is then checked against its saved version, in this
     * order; an exception stops the remaining keys.
     */
    public static void applyServerCacheSettings(JSONObject jsonObject) {
        try {
            if (jsonObject.has("iscaching")) {
                if (jsonObject.optDouble("iscaching") == 0.0) {
                    PrefsHelper.putBooleanPref(JdliteApplication.getInstance(), cachingEnabledKey, false);
                } else if (jsonObject.optDouble("iscaching") > 0.0) {
                    PrefsHelper.putBooleanPref(JdliteApplication.getInstance(), cachingEnabledKey, true);
                }
            }
            if (jsonObject.has("fl")) {
                storeCacheValue("fl", jsonObject);
            }
            if (jsonObject.has("ofl")) {
                storeCacheValue("ofl", jsonObject);
            }
            if (jsonObject.has("bs")) {
                storeCacheValue("bs", jsonObject);
            }
            if (jsonObject.has("bc")) {
                storeCacheValue("bc", jsonObject);
            }
            if (jsonObject.has("og")) {
                storeCacheValue("og", jsonObject);
            }
            if (jsonObject.has("ht")) {
                storeCacheValue("ht", jsonObject);
            }
            if (jsonObject.has("op")) {
                storeCacheValue("op", jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the address lines of the first geocoder match, each followed by a newline, or an
     * empty string when coordinate parsing, the lookup, or an empty result list throws, or when
     * the geocoder returns null. getFromLocation blocks until the lookup finishes.
     */
    public static String reverseGeocode(Activity activity, String lat, String lon) {
        Geocoder myLocation = new Geocoder(activity, Locale.getDefault());
        String add = "";
        try {
            List<Address> addresses = myLocation.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lon), 1);
            if (addresses != null) {
                Address obj = addresses.get(0);
                add = "";

                // getMaxAddressLineIndex() is the index of the last line, so it is included
                for (int j = 0; j <= obj.getMaxAddressLineIndex(); j++) {
                    add = add + obj.getAddressLine(j) + "\n";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return add;
    }

    public static void noOp() {
    }

    /**
     * Speaks the text after anything already queued. With no engine yet, one is created with a UK
     * English locale and the text is spoken from its init callback, so the first call returns
     * before speech starts, and an init ERROR drops that text.
     */
    public static void speakText(final Context context, final String text) {
        try {
            if (tts != null) {
                // API 21 and above use the four-argument speak; older versions go through
                // speakLegacy.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
                } else {
                    speakLegacy(text);
                }
            } else {
                try {
                    tts = new TextToSpeech(context, status -> {
                        if (status != TextToSpeech.ERROR) {
                            tts.setLanguage(Locale.UK);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
                            } else {
                                speakLegacy(text);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three-argument speak for pre-Lollipop devices; tts must already be set.
     */
    public static void speakLegacy(String text) {
        tts.speak(text, TextToSpeech.QUEUE_ADD, null);
    }

    public static String buildCountryUrl(Context context, String selectedCountry) {
        String localString;
        switch (selectedCountry) {
            case "in":
                localString = "https://t.portal.example/navigator?";
                defaultCountryCode = "0091";
                break;

            case "us":
                localString = "https://us.portal.example/";
                defaultCountryCode = "001";
                break;

            case "ca":
                localString = "https://ca.portal.example/";
                defaultCountryCode = "0001";
                break;

            case "uk":
                localString = "https://uk.portal.example/";
                defaultCountryCode = "044";
                break;

            case "uae":
                localString = "https://uae.portal.example/";
                defaultCountryCode = "0971";
                break;

            default:
                localString = "https://t.portal.example/navigator?";
                defaultCountryCode = "0091";
        }

        return appendJdliteParams(localString, context);
    }

    /**
     * Capitalises the first letter of each space-separated word and lower-cases the rest;
     * one-letter words are upper-cased. Example: "hELLO a wORLD" becomes "Hello A World". Runs of
     * spaces inside the text survive while leading and trailing ones are trimmed; a null name is
     * printed and returned as null.
     */
    public static String toTitleCase(String name) {
        try {
            String[] words = name.split(" ");
            StringBuilder sb = new StringBuilder();
            for (String w : words) {
                // Used only for its length, which equals the word's length.
                char[] iarr = new char[w.length()];
                if (iarr.length > 1) {
                    String first = w.substring(0, 1).toUpperCase() + w.substring(1).toLowerCase(Locale.getDefault());
                    sb.append(first);
                    sb.append(" ");
                } else {
                    sb.append(w.toUpperCase());
                    sb.append(" ");
                }
            }
            name = sb.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Returns the fixed code for the five listed countries; any other value returns
     * defaultCountryCode, whose value depends on the last buildCountryUrl call.
     */
    public static String getCountryDialingCode(String selectedCountry) {
        String countryCode;
        switch (selectedCountry) {
            case "in":
                countryCode = "0091";
                break;
            case "us":
                countryCode = "001";
                break;
            case "ca":
                countryCode = "0001";
                break;
            case "uk":
                countryCode = "044";
                break;
            case "uae":
                countryCode = "0971";
                break;
            default:
                countryCode = defaultCountryCode;
                break;
        }
        return countryCode;
    }

    /**
     * Collects top-level entries of the app's files directory whose names start with "http", do
     * not contain the package name and end with the given suffix, then deletes them in a second
     * pass; subdirectories are not searched.
     */
    private static void deleteCachedFiles(String casheNamePostfix) {
        List<File> imgFiles = new ArrayList<File>();
        File rootCasheFolder = new File(JdliteApplication.getInstance().getFilesDir().getPath());
        File[] filechild = rootCasheFolder.listFiles();
        for (int i = 0; i < filechild.length; i++) {
            String casheFile = "";
            // Files and directories are both matched by name; any other entry keeps an empty name
            // and is skipped.
            if (filechild[i].isFile()) {
                casheFile = filechild[i].getName();
            } else if (filechild[i].isDirectory()) {
                casheFile = filechild[i].getName();
            }
            if (casheFile.trim().length() > 0 && casheFile.startsWith("http") && !casheFile.contains("com.velrevan.jdlite") && casheFile.endsWith(casheNamePostfix)) {
                File cacheFile = new File(JdliteApplication.getInstance().getFilesDir().getPath() + File.separator + casheFile);
                if (cacheFile.exists()) {
                    imgFiles.add(cacheFile);
                }
            }
        }
        for (int l = 0; l < imgFiles.size(); l++) {
            imgFiles.get(l).delete();
        }
    }
}
