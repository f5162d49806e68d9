/*
 * Drives the contact tagging flow for one country and the rating data stored with contacts.
 * retagContact resets the retry counters, opens the database and calls startTagging, which marks
 * the country's taggingstate pref as 4 and sends the tagging request; NetworkCaller answers
 * through onJsonResult or onScriptEvent, matched by tag. A result whose flag is 1 leads to the
 * friend-rating request, and a non-empty data array in that reply is saved by FriendRatingTask in
 * the background, which sets taggingstate to 6 when it ends. Failed attempts retry up to 11 times
 * per request, after which the country is stored as faileddatabasecountry with taggingstate 5.
 * ContactCopyTask resaves all contacts with the rating for a newly chosen country.
 */
package com.velrevan.jdlite.contactreading;

import android.os.AsyncTask;

import com.velrevan.jdlite.JdliteApplication;
import com.velrevan.jdlite.JdliteHelper;
import com.velrevan.jdlite.PrefsHelper;
import com.velrevan.jdlite.R;
import com.velrevan.jdlite.listener.JsonResultListener;
import com.velrevan.jdlite.networkcall.NetworkCaller;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContactManager 
implements 
JsonResultListener {

    /**
     * Single shared instance; its contactDao and friendratingresponse are therefore shared by
     * every caller.
     */
    private static ContactManager instance;

    public ContactDao contactDao = null;

    private ContactManager(){
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized ContactManager getInstance(){
        if (instance==null) {
            instance = new ContactManager();
        }
        return instance;
    }

    /**
     * Static, so retry counts are shared across all countries and requests in flight; retagContact
     * resets both.
     */
    private static int taggingretrycount = 0;

    private static int friendRatingretrycount = 0;

    /**
     * Sets taggingstate to 4 before sending, and the country and ISD codes travel with the request
     * so the callback can retry or continue for the same country.
     */
    private void startTagging(final String countrycode,final String isdcode){
        PrefsHelper.putIntPref(JdliteApplication.getInstance(), "taggingstate" + countrycode, 4);
        String url = "https://g.contacts.example/php/pen/"
                + JdliteApplication.getInstance().getResources().getString(R.string.istagged) + "?udid=" 
                + PrefsHelper.getStringOrDefault(JdliteApplication.getInstance(), "jdliteudid" + countrycode) 
                + "&isdcode=" + isdcode + "&mobile=" + PrefsHelper.getStringPref(JdliteApplication.getInstance(), "jdliteusernumber", "")
                + "&mobtyp=2&wap=1&source=2";
        NetworkCaller.getInstance().request(
                JdliteApplication.getInstance(),
                url, ContactManager.this, "istagsuccess", countrycode, isdcode);
    }

    /**
     * The reply comes back under the tag "friendratingcountrequest" with the same country and ISD
     * codes.
     */
    private void requestFriendRatingCount(final String countrycode,final String isdcode){
        String url = "https://g.contacts.example/php/pen/"
                + JdliteApplication.getInstance().getResources().getString(R.string.friendratingcount) + "?isdcode=" 
                + isdcode
                + "&mobile=" 
                + PrefsHelper.getStringOrDefault(JdliteApplication.getInstance(),"jdliteusernumber")
                + "&udid="
                + PrefsHelper.getStringOrDefault(JdliteApplication.getInstance(), "jdliteudid" + countrycode);

        NetworkCaller.getInstance().request(
                JdliteApplication.getInstance(),
                url, ContactManager.this, "friendratingcountrequest", countrycode, isdcode);
    }

    /**
     * Holds the latest friend-rating reply; FriendRatingTask reads this field rather than
     * receiving the JSON as an argument.
     */
    private JSONObject friendratingresponse;

    @Override
    public final void onJsonResult(final JSONObject result, final String tag,final String countrycode,final String isdcode) {
        if (tag.equals("istagsuccess")) {
            // A missing result or any flag other than 1 counts as a failed attempt.
            if(result!= null && result.optInt("flag")==1){
                taggingretrycount = 0;
                requestFriendRatingCount(countrycode,isdcode);
            }else {
                // Pre-increment: starting from 0, failures 1 to 11 resend the request and failure
                // 12 records the country as failed with taggingstate 5.
                if (++taggingretrycount <= 11) {
                    startTagging(countrycode,isdcode);
                }else{
                    PrefsHelper.putStringPref(JdliteApplication.getInstance(), "faileddatabasecountry", countrycode);
                    PrefsHelper.putIntPref(JdliteApplication.getInstance() , "taggingstate" + countrycode, 5);
                }
            }
        }
        else if (tag.equals("friendratingcountrequest")) {
            // Any reply resets the counter, but a missing, non-array or empty data field starts no
            // task and writes no state, so taggingstate stays at 4.
            friendRatingretrycount = 0;
            try{    
                friendratingresponse = result;
                if(friendratingresponse!=null 
                        && friendratingresponse.has("data") 
                        && friendratingresponse.get("data") instanceof JSONArray 
                        && friendratingresponse.getJSONArray("data").length()>0){
                    // Runs the database writes off the main thread; parameters arrive in the task
                    // as country[0] and country[1].
                    new FriendRatingTask().execute(countrycode, isdcode);
                }
            }catch(Exception ex){
            }
        }
    }

    /**
     * Counters are reset first so a fresh run gets the full 11 retries for each request.
     */
    public final void retagContact(final String countrycode,final String isdcode){
        taggingretrycount = 0;
        friendRatingretrycount = 0;
        initDatabase();
        startTagging(countrycode,isdcode);
    }

    /**
     * Each call counts as one failed attempt for the request named by the tag and uses the same
     * 11-retry limit as onJsonResult.
     */
    @Override
    public final void onScriptEvent(final String tag,final String countrycode,final String isdcode) {
        if (tag.equals("istagsuccess")) {
            if (++taggingretrycount <= 11) {
                startTagging(countrycode,isdcode);
            }else{
                PrefsHelper.putStringPref(JdliteApplication.getInstance(), "faileddatabasecountry", countrycode);
                PrefsHelper.putIntPref(JdliteApplication.getInstance() , "taggingstate" + countrycode, 5);
            }
        }
        if (tag.equals("friendratingcountrequest")) {
            if (++friendRatingretrycount <= 11) {
                requestFriendRatingCount(countrycode,isdcode);
            }else{
                PrefsHelper.putStringPref(JdliteApplication.getInstance(), "faileddatabasecountry", countrycode);
                PrefsHelper.putIntPref(JdliteApplication.getInstance() , "taggingstate" + countrycode, 5);
            }
        }
    }

    /**
     * Opens the database on first use; readiness is just whether the contact table exists.
     */
    public final boolean isDatabaseReady() {
        boolean isReady = false;
        if(contactDao!=null){
            isReady = contactDao.tableExists();
        }
        else{
            initDatabase();
            isReady = contactDao.tableExists();
        }
        return isReady;
    }

    public final boolean existsById(final String number) {
        if(contactDao == null){
            initDatabase();
        }
        return contactDao.existsById(number);
    }

    /**
     * Unlike the other methods, this one does not open the database, so initDatabase, retagContact
     * or another lazy call must have set contactDao first.
     */
    public final void saveContact(final ContactListModel contact) {
        contactDao.saveContact(contact);
    }

    // Clears the result list of the last search query, if any.
    public final void clearContacts() {
        if(contactDao == null){
            initDatabase();
        }
        ContactDao dao = contactDao;
        try {
            if (dao.contactQueryBuilder != null) {
                // Exceptions from rerunning the stored search builder are ignored.
                dao.contactQueryBuilder.query().clear();
            }
        } catch (Exception ex) {
        }
    }

    public final List<ContactListModel> getAllContacts() {
        if(contactDao == null){
            initDatabase();
        }
        return (List<ContactListModel>) contactDao.getAllContacts();
    }

    public final List<ContactListModel> findContactsByNumber(final String number) {
        if(contactDao == null){
            initDatabase();
        }
        return (List<ContactListModel>) contactDao.findByNumber(number);
    }

    public final List<ContactListModel> searchContacts(final String keyword, final String limit) {
        if(contactDao == null){
            initDatabase();
        }
        return (List<ContactListModel>) contactDao.searchContacts(keyword,limit);
    }

    /**
     * Replaces contactDao each time it is called.
     */
    public final void initDatabase() {
        ContactDatabaseManager.initialize(JdliteApplication.getInstance()); 
        contactDao = new ContactDao(JdliteApplication.getInstance());
    }


    /**
     * Stores the codes in fields during doInBackground so onPostExecute can write the prefs for
     * the same country.
     */
    final class FriendRatingTask extends AsyncTask<String, Void, Long> {

        String countrycode, isdcode;

        /**
         * Each data entry is an array read by position: 0 is the id, 1 the name, 2 the rating and
         * 4 the profile picture path. Only entries whose id already exists locally are updated,
         * and any exception stops the loop and returns null.
         */
        private Long saveFriendRatings(final String... country) {
            try{
                countrycode =  country[0];
                isdcode =  country[1];

                if(contactDao == null){
                    initDatabase();
                }

                if(friendratingresponse!=null 
                        && friendratingresponse.has("data") 
                        && friendratingresponse.get("data") instanceof JSONArray 
                        && friendratingresponse.getJSONArray("data").length()>0){

                    for(int index = 0; index < friendratingresponse.getJSONArray("data").length() ; index++){
                        JSONArray contract = friendratingresponse.getJSONArray("data").optJSONArray(index);
                        ContactListModel contactdbobj = new ContactListModel();

                        // Skips entries with a blank id or name; optString with a default never
                        // returns null, so the length checks do the filtering.
                        if(contract.optString(0,"")!=null 
                                && contract.optString(0,"").trim().length() > 0 
                                && contract.optString(1,"")!=null 
                                && contract.optString(1,"").trim().length() > 0){

                            String contractId = contract.optString(0);
                            // Outside "in" the id is taken after the first hyphen, e.g. "xx-12345"
                            // becomes "12345"; an id without a hyphen throws and the outer catch
                            // ends processing of the remaining entries.
                            if(!countrycode.equalsIgnoreCase("in")){
                                contractId = contractId.split("-")[1];
                            }

                            // The outer class's existsById, which opens the database if needed;
                            // the stored row is then fetched by number to keep its existing
                            // values.
                            if(existsById(contractId.trim())){
                                ContactListModel contactListModel = ContactManager.getInstance().findContactsByNumber(contractId.trim()).get(0);
                                contactdbobj.setPhoneName(JdliteHelper.toTitleCase(ContactManager.getInstance().findContactsByNumber(contractId.trim()).get(0).getPhoneName()));

                                contactdbobj.setName(JdliteHelper.toTitleCase(contract.optString(1)));
                                contactdbobj.setNumber(contractId);

                                // The current country's rating column takes the new value from
                                // index 2 and the other four are copied from the stored row; an
                                // unknown country code sets none of them.
                                if(countrycode.equals("in")){
                                    contactdbobj.setRating(contract.optInt(2,0));
                                    contactdbobj.setUsrating(contactListModel.getUsrating());
                                    contactdbobj.setCarating(contactListModel.getCarating());
                                    contactdbobj.setUkrating(contactListModel.getUkrating());
                                    contactdbobj.setUaerating(contactListModel.getUaerating());
                                } else if(countrycode.equals("us")){
                                    contactdbobj.setUsrating(contract.optInt(2,0));
                                    contactdbobj.setRating(contactListModel.getRating());
                                    contactdbobj.setCarating(contactListModel.getCarating());
                                    contactdbobj.setUkrating(contactListModel.getUkrating());
                                    contactdbobj.setUaerating(contactListModel.getUaerating());
                                } else if(countrycode.equals("ca")){
                                    contactdbobj.setCarating(contract.optInt(2,0));
                                    contactdbobj.setUsrating(contactListModel.getUsrating());
                                    contactdbobj.setRating(contactListModel.getRating());
                                    contactdbobj.setUkrating(contactListModel.getUkrating());
                                    contactdbobj.setUaerating(contactListModel.getUaerating());
                                } else if(countrycode.equals("uk")){
                                    contactdbobj.setUkrating(contract.optInt(2,0));
                                    contactdbobj.setUsrating(contactListModel.getUsrating());
                                    contactdbobj.setCarating(contactListModel.getCarating());
                                    contactdbobj.setRating(contactListModel.getRating());
                                    contactdbobj.setUaerating(contactListModel.getUaerating());
                                } else if(countrycode.equals("uae")){
                                    contactdbobj.setUaerating(contract.optInt(2,0));
                                    contactdbobj.setUsrating(contactListModel.getUsrating());
                                    contactdbobj.setCarating(contactListModel.getCarating());
                                    contactdbobj.setUkrating(contactListModel.getUkrating());
                                    contactdbobj.setRating(contactListModel.getRating());
                                }
                                
                                // The current-country rating is set for every country, including
                                // codes without their own column.
                                contactdbobj.setCurrentcountryrating(contract.optInt(2,0));
                                
                                // Merges into the stored JSON map of ratings per country, e.g.
                                // stored {"in":3} with country "us" and rating 5 becomes
                                // {"in":3,"us":5}; unparsable stored JSON leaves the field unset
                                // on the new model.
                                try {
                                    String strAllCountryRating = ContactManager.getInstance().findContactsByNumber(contractId.trim()).get(0).getAllCountryRating();
                                    JSONObject allCountryRating = new JSONObject();
                                    if(strAllCountryRating!=null){
                                        allCountryRating = new JSONObject(strAllCountryRating); 
                                    }
                                    allCountryRating.put(countrycode, contract.optInt(2,0));
                                    contactdbobj.setAllCountryRating(allCountryRating.toString());
                                } catch (JSONException e) {
                                }
                                
                                try{
                                    if(contract.length() >= 4 && contract.optString(4)!=null){
                                        // The default path is used when index 4 is absent.
                                        contactdbobj.setProfilepic(contract.optString(4,"profilepic/defaultpic.jpg"));
                                    }
                                }catch(Exception ex){
                                    contactdbobj.setProfilepic("profilepic/defaultpic.jpg");
                                }

                                // Email and contract id are carried over from the stored row, and
                                // createOrUpdate replaces that row with this merged model.
                                contactdbobj.setIsJdUser(0);
                                contactdbobj.setEmail(ContactManager.getInstance().findContactsByNumber(contractId.trim()).get(0).getEmail());
                                contactdbobj.setContractId(ContactManager.getInstance().findContactsByNumber(contractId.trim()).get(0).getContractId());
                                contactDao.saveContact(contactdbobj);
                            }
                        }
                    }
                }
            }catch(Exception ex){
            }
            return null;
        }

        @Override
        protected final Long doInBackground(final String[] country) {
            return saveFriendRatings(country);
        }

        /**
         * Runs whether or not saving succeeded, because saveFriendRatings swallows its errors.
         */
        protected final void onPostExecute(final Long result) {
            super.onPostExecute(result);
            PrefsHelper.putIntPref(JdliteApplication.getInstance(), "taggingstate" + countrycode, 6);
            PrefsHelper.putBooleanPref(JdliteApplication.getInstance(), "jdlitefrienddatasuccesful" + countrycode, true);
        }
    }

    /**
     * Given a country code in country[0], resaves every stored contact with its current-country
     * rating taken from that contact's per-country JSON.
     */
    public final class ContactCopyTask extends AsyncTask<String, Void, Long> {

        private Long copyContacts(final String... country) {

            try{
                String newCountry = country[0];

                // Opens the database through getAllContacts if needed, which also sets contactDao
                // for the saves below.
                List<ContactListModel> contactListModels = ContactManager.getInstance().getAllContacts();

                ContactListModel model = null;

                if(contactListModels!=null && contactListModels.size()>0){

                    for(int index = 0; index < contactListModels.size() ; index++){

                        model = new ContactListModel();
                        model.setPhoneName(contactListModels.get(index).getPhoneName()); 
                        model.setName(contactListModels.get(index).getName());
                        model.setNumber(contactListModels.get(index).getNumber());
                        model.setRating(contactListModels.get(index).getRating());
                        model.setUsrating(contactListModels.get(index).getUsrating());
                        model.setCarating(contactListModels.get(index).getCarating());
                        model.setUkrating(contactListModels.get(index).getUkrating());
                        model.setUaerating(contactListModels.get(index).getUaerating());
                        
                        // E.g. stored {"in":3,"us":5} with new country "us" gives 5, and "uk"
                        // gives 0; if the JSON cannot be parsed both rating fields stay unset for
                        // that contact.
                        try {
                            String strAllCountryRating = contactListModels.get(index).getAllCountryRating();
                            JSONObject allCountryRating = new JSONObject(strAllCountryRating); 
                            model.setCurrentcountryrating(allCountryRating.optInt(newCountry,0));
                            model.setAllCountryRating(strAllCountryRating);
                        } catch (Exception e) {
                        }
                        
                        model.setProfilepic(contactListModels.get(index).getProfilepic());
                        model.setIsJdUser(contactListModels.get(index).getIsJdUser());
                        model.setEmail(contactListModels.get(index).getEmail());
                        model.setContractId(contactListModels.get(index).getContractId());
                        // Each contact is saved by createOrUpdate, so the copy overwrites the
                        // existing row rather than adding one; a failure ends the loop for the
                        // rest.
                        contactDao.saveContact(model);
                    }
                }
            }catch(Exception ex){
            }
            return null;
        }

        @Override
        protected final Long doInBackground(final String[] country) {
            return copyContacts(country);
        }

        protected final void onPostExecute(final Long result) {
            super.onPostExecute(result);
        }
    }
}
