/*
 * Gives page JavaScript in a WebView a set of native entry points through @JavascriptInterface.
 * Page scripts can read and write preferences and an in-memory map, look up contact names, start
 * card or net-banking payments, open maps, external windows and other apps, send SMS, and start
 * permission-gated features. Most entry points parse a JSON string from the page and forward it to
 * a WebBridgeCallback; bindCallback sets that callback by casting the hosting activity, so it must
 * run before any of them. Several public static fields keep a page function name ("fn") so that
 * other code can read it later. sendSMS and sendMultipartSms share partCount and sentCount to
 * decide when every message part has been sent or delivered.
 */
package com.velrevan.jdlite;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.velrevan.jdlite.androidsupport.AndroidMPermissionSupport;
import com.velrevan.jdlite.contactreading.ContactListModel;
import com.velrevan.jdlite.contactreading.ContactManager;
import com.velrevan.jdlite.jdliteMap.MapActivity;
import com.velrevan.jdlite.payui.AesDecryptor;
import com.velrevan.jdlite.payui.PayUPaymentHelper;
import com.velrevan.jdlite.payui.ProgressDialogFactory;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks and page calls arrive on the WebView's JavaScript bridge thread, not the UI thread.
 * Methods that touch views or dialogs therefore post a Runnable with runOnUiThread.
 */
public final class WebAppBridge {
	private Context context;
	Activity activity;
	/**
	 * Raw argument of the last pickContact call. It is static, so it is shared by every instance
	 * and outlives this bridge.
	 */
	public static String pickedContact = "";
	/**
	 * Value of "fn" from the last voiceSearchInitiation call whose "fn" was non-blank.
	 */
	public static String voiceSearchFunction = "";
	/**
	 * Value of "fn" from the last locationDetection call whose "fn" was non-blank.
	 */
	public static String locationFunction = "";
	/**
	 * Value of "fn" from getCameraPermission. It is empty when that key is missing, because that
	 * method does not reject blanks.
	 */
	public static String cameraFunction = "";
	/**
	 * Name of the file in the app's files directory that showHTML writes to. When it is null or
	 * blank, showHTML writes nothing.
	 */
	private String htmlFileName;
	/**
	 * Copied, together with appUserId and appCountry, onto every PayUPaymentHelper that the
	 * payment methods build.
	 */
	private String appSessionId;
	private String appUserId;
	/**
	 * Stays null until bindCallback succeeds. Every forwarding method dereferences it.
	 */
	private WebBridgeCallback callback;
	/**
	 * Number of parts that the last sendMultipartSms split the message into. Both SMS receivers
	 * compare sentCount against it.
	 */
	private int partCount;
	/**
	 * Replaced with a new receiver on each sendSMS call. Each receiver unregisters itself once it
	 * has shown its result.
	 */
	private BroadcastReceiver sentReceiver = null;
	private BroadcastReceiver deliveredReceiver = null;
	/**
	 * The same string serves as the action of the broadcast Intents and of the IntentFilters, so
	 * the two must stay equal for the receivers to fire.
	 */
	private String sentAction = "sent";
	private String deliveredAction = "delivered";
	/**
	 * Reset to 0 by each sendSMS and raised by one for each part reported as sent.
	 */
	private int sentCount = 0;
	private String appCountry;

	/**
	 * Implemented by the hosting activity. bindCallback obtains it by casting, not by a setter.
	 */
	public interface WebBridgeCallback {
		void onPageLoaded();
		void pushVerticalData(String locationData);
		void registerParameters(JSONObject userJson);
		void startTagging(JSONObject userJson);
		void skipRegistration();
		void onRegistrationSuccessData(JSONObject userJson);
		void onRegistrationSuccessWithIds(String name, String mobile);
		void onRegistrationOtp(String otpFieldId);
		void startVoiceSearch();
		void openNavigation(JSONObject params);
		void autoFriendListSearch(String query);
		void changeCrossCountry(String countryData);
		void onFooterRedirect(String url);
		void syncContactList();
		void loadFriendsRating(JSONObject params);
		void startLocationDetection();
		void startQrScan();
		void requestCameraPermission();
	}

	/**
	 * Only stores its arguments. The callback is not bound here, so bindCallback has to follow.
	 */
	public WebAppBridge(Context context, Activity activity, String htmlFileName,String appSessionId, String appUserId,String appCountry) {
		this.context = context;
		this.activity = activity;
		this.htmlFileName = htmlFileName;
		this.appSessionId = appSessionId;
		this.appUserId = appUserId;
		this.appCountry = appCountry;
	}

	@JavascriptInterface
	public String getContactName(String params) {
		String contactName = "";
		List<ContactListModel> contactList = null;
		try{
			// Falls back to "in" when no running country is stored. The value becomes the suffix
			// of the sync flag key below, for example "taggingsyndoneoncein".
			final String runningCountry = PrefsHelper.getStringPref(context, "runningcountry", "in");
			JSONObject jparam = new JSONObject(params);
			String contactId = jparam.optString("mobile", "");
			contactName = jparam.optString("name");
			try{
			   if(PrefsHelper.getBooleanPrefOrFalse(context,"taggingsyndoneonce"+runningCountry)){
				 if(ContactManager.getInstance().isDatabaseReady()){
					if(ContactManager.getInstance().existsById(contactId)){
						contactList = ContactManager.getInstance().findContactsByNumber(contactId);
						// Uses only the first match. An empty list would throw an
						// IndexOutOfBoundsException, which the inner catch absorbs, leaving the
						// page's name.
						contactName = contactList!=null ? contactList.get(0).getPhoneName() : contactName;
					}
				  }
			   }
			}catch(Exception e){
				// do nothing
			}
		}catch(Exception e){
			//
		}
		return contactName;
	}

	@JavascriptInterface
	public void syncContacts() {
		// Not guarded: an exception from the callback, or a callback that is still null, reaches
		// the bridge.
		callback.syncContactList();
	}
	
	@JavascriptInterface
	public void onRegistrationSkip(){
		callback.skipRegistration();
	}

	@JavascriptInterface
	public void onRegistrationOtpReading(String otp){
		callback.onRegistrationOtp(otp);
	}

	@JavascriptInterface
	public void onRegistrationSuccesful(String data){
		try{
			JSONObject jsonObj = new JSONObject(data);
			callback.onRegistrationSuccessData(jsonObj);
		}catch(Exception e){
			//wrong string format
		}
	}

	@JavascriptInterface
	public void onRegistrationSuccesful(String name , String mobile){
		callback.onRegistrationSuccessWithIds(name,mobile);
	}

	@JavascriptInterface
	public void onRegistrationFailure(){

	}

	@JavascriptInterface
	public void textToSpeech(String text) {
		try {
			JdliteHelper.speakText(context, text);
		} catch (Exception e) {
			// do nothing
		}
	}

	/*
	 * Navigation as per given source and destination
	 */
	@JavascriptInterface
	public void getNavigation(final String data) {
		try {
			// Context.getDir creates the directory when it is absent, so the exists() check below
			// is normally true. In practice the preference flag and the three files decide the
			// branch.
			File cacheDir = activity.getDir("jdmapunzip", Context.MODE_PRIVATE);
			// Dots become underscores in the folder name. For example, version "1.2.3" gives the
			// path .../v1_2_3/index.html.
			String mapJDVersion = PrefsHelper.getStringOrDefault(activity, "JDMAPVERSION").replace(".","_");

			File jsfile = new File(cacheDir.getPath()+"/v"+mapJDVersion+"/js/bundle.js");
			File cssfile = new File(cacheDir.getPath()+"/v"+mapJDVersion+"/css/bundle.css");
			File htmlfile = new File(cacheDir.getPath()+"/v"+mapJDVersion+"/index.html");

			if(cacheDir.exists() && PrefsHelper.getBooleanPref(JdliteApplication.getInstance(), "jdmapfileloaded1", false)){

				if(htmlfile.exists() && jsfile.exists() && cssfile.exists()){

					// With null or empty data nothing is launched, and the method still returns at
					// the next line without falling back.
					if(data!=null && data.length()>0){
						JSONObject locationData = new JSONObject(data);
						String htmlUrl="file://"+htmlfile.getAbsoluteFile();
						try {
							final Intent mapIntent = new Intent(activity, MapActivity.class);
							// getString throws JSONException when any of the four coordinates is
							// missing. The catch below then prints it, and no activity starts.
							mapIntent.putExtra("fromLat",locationData.getString("fromLat"));
							mapIntent.putExtra("fromLong",locationData.getString("fromLong"));
							mapIntent.putExtra("toLat",locationData.getString("toLat"));
							mapIntent.putExtra("toLong",locationData.getString("toLong"));
							// has() decides the branch. A missing location key becomes an empty
							// extra rather than being omitted.
							if (locationData.has("fromLocation") && locationData.optString("fromLocation")!=null) {
								mapIntent.putExtra("fromLocation", locationData.getString("fromLocation"));
							}else{
								mapIntent.putExtra("fromLocation", "");
							}
							if (locationData.has("toLocation") && locationData.optString("toLocation")!=null) {
								mapIntent.putExtra("toLocation", locationData.getString("toLocation"));
							}else{
								mapIntent.putExtra("toLocation", "");
							}
							mapIntent.putExtra("htmlurl",htmlUrl);
							activity.startActivity(mapIntent);
							// Called right after startActivity so the fade animation applies to
							// that transition.
							activity.overridePendingTransition(R.anim.fade_in_dialog,R.anim.fade_out_dialog);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return ;
				}else
				{
					try{
						// Used when the flag is set but one of the three bundle files is missing.
						// Invalid data is swallowed.
						callback.openNavigation(new JSONObject(data));
					}catch(Exception e1){
					}
					return;
				}
			}

			// Reached when the directory is absent or the loaded flag is unset. Invalid JSON is
			// caught by the outer catch and ignored.
			JSONObject datamap = new JSONObject(data);
			callback.openNavigation(datamap);

		} catch (Exception e) {

		}
	}

	// sending search string
	@JavascriptInterface	
	public void getAutoFriendListSearch(String query) {
		try{
			callback.autoFriendListSearch(query);
		}catch(Exception e){
			//
		}
	}

	/*
	 * Get local storage cookie values
	 */
	@JavascriptInterface
	public String getLiteCookieGlobal(String cookiename) {
		// Returns the stored value untrimmed, but only when the key exists and the value is
		// non-blank after trimming. A stored value of "  " therefore returns "".
		String value = "";
		if(PrefsHelper.hasPref(activity, cookiename) && PrefsHelper.getStringOrDefault(activity, cookiename)!=null && PrefsHelper.getStringOrDefault(activity, cookiename).trim().length() >0 )
			value = PrefsHelper.getStringOrDefault(activity, cookiename);
		return value;
	}

	@JavascriptInterface
	public String getLiteCookieLoc(String key) {
		String val = "";
		// Reads the static in-memory map on JdliteHelper. A missing key or a null map gives "".
		// Values do not survive a process restart, unlike the preference-backed pair.
		if (JdliteHelper.valuesByKey!=null && JdliteHelper.valuesByKey.containsKey(key)) {
			val = JdliteHelper.valuesByKey.get(key);
		}
		return val;
	}

	/*
	 * Set local storage cookie values
	 */
	@JavascriptInterface
	public void setLiteCookieGlobal(String cookiename, String value) {
		// Persists through PrefsHelper, so getLiteCookieGlobal can read the value back after a
		// restart.
		PrefsHelper.putStringPref(activity, cookiename, value);
	}

	@JavascriptInterface
	public void setLiteCookieLoc(String key, String val) {
		if (JdliteHelper.valuesByKey!=null) {
			// The value is dropped without notice when the shared map is null.
			JdliteHelper.valuesByKey.put(key, val);
		}
	}

	/*
	 * Save html page as a file in internal memory of app
	 */	
	@JavascriptInterface
	public void showHTML(String html) {
		FileOutputStream fos;
		try {
			if (htmlFileName != null && htmlFileName.trim().length()>0) {
				File htmlFile = new File(context.getFilesDir().getPath()+File.separator+htmlFileName) ;
				// Skips pages containing the "Webpage not available" text or an empty
				// "<body></body>", so an error page or blank page is never cached.
				if( ! htmlFile.exists() && ! html.contains("Webpage not available") && ! html.contains("<body></body>")){
					// openFileOutput writes into getFilesDir(), the same location that the
					// exists() check above tests.
					fos = context.openFileOutput(htmlFileName, Context.MODE_PRIVATE);
					// getBytes() without a charset encodes with the platform default charset.
					fos.write(html.getBytes());
					fos.close();
				}
			}
		} catch (IOException e) {

			e.printStackTrace();
		}

	}
	
	@JavascriptInterface
	public void getCameraPermission(String functionName){  // qr
		try {
			JSONObject obj = new JSONObject(functionName);
			cameraFunction = obj.optString("fn");
			callback.requestCameraPermission();
		} catch (JSONException e) {
			//
		}
	}	

	@JavascriptInterface
	public void scanQrCode(String urlPrefix) {
			// Stored in a static field of JdLiteMainActivity before the scan starts, so code there
			// can read it when the scan completes.
			JdLiteMainActivity.urlPrefix = urlPrefix;
			// The scan starts only when requestCameraPermission returns true. Otherwise this
			// method does nothing further.
			if (AndroidMPermissionSupport.requestCameraPermission(activity)) {
				try {
					callback.startQrScan();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	/*
	 * One click payment using credit card and debit card
	 */	 
	@JavascriptInterface
	public void OneTouch(final String data) {
            try {
				activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
						PayUPaymentHelper helper = new PayUPaymentHelper(context,activity);
						try {
							final JSONObject configdata = new JSONObject(data.toString());
							String sessionId = appSessionId;
							String userId = appUserId;
							String row = appCountry;
							// The dialog is shown before the fields are parsed and before
							// startPayment is called.
							helper.progressDialog = ProgressDialogFactory.createProgressDialog(helper.activity, "Loading ...");
							helper.progressDialog.show();
							helper.merchantCardCvv = configdata.optString("cardhash");
							helper.payId = configdata.optString("payID");
							helper.cardToken = configdata.optString("tokenId");
							helper.storeOneClickHash = 1;
							helper.paymentParams = new PaymentParams();
							helper.payuConfig = new PayuConfig();
							helper.payuHashes = new PayuHashes();
							String salt = configdata.optString("slt");
							// Each of these calls reads helper.cipherKey, so that key must already
							// be set when the helper is constructed.
							helper.cardNumber = AesDecryptor.decrypt(configdata.optString("card_number"), helper.cipherKey);
							helper.cardName = AesDecryptor.decrypt(configdata.optString("name_on_card"), helper.cipherKey);
							helper.expiryMonth = AesDecryptor.decrypt(configdata.optString("expiry_month"), helper.cipherKey);
							helper.expiryYear = AesDecryptor.decrypt(configdata.optString("expiry_year"), helper.cipherKey);
							// JSON key names such as "storecrad" are matched exactly as the page
							// sends them.
							helper.storeCard = configdata.optString("storecrad");
							helper.oneTapCard = configdata.optString("onetapcard");
							helper.autoSelectOtpValue = configdata.optInt("autoselectotp");
							helper.autoApproveValue = configdata.optInt("autoapprove");
							helper.confirmationUrl = configdata.optString("surl");
							helper.sessionId = sessionId;
							helper.userId = userId;
							helper.country = row;
							// "pg_surl" overrides the built-in success URL. The default applies
							// only when the key is absent.
							helper.successUrl = configdata.optString("pg_surl", "https://transactions.payments.example/pg_staging/processTransaction/success?wap=1&jdlite=1&jdliteversion=3.3");
							helper.paymentMode = 0;
							// Runs after the individual fields are set, so whatever these parsers
							// write takes effect on the helper after those assignments.
							helper.parsePaymentParams(configdata);
							helper.parseUdfParams(configdata);
							helper.startPayment(salt);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                });
            } catch (Exception ev) {
				ev.printStackTrace();
			}
        }

	/*
	 * Make payment using credit card/debit card
	 */
	@JavascriptInterface
	public void creditAndDebitCardPayment(final String data) {
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PayUPaymentHelper helper = new PayUPaymentHelper(context,activity);
					try {
						final JSONObject configdata = new JSONObject(data.toString());
						String sessionId = appSessionId;
						String userId = appUserId;
						String row = appCountry;
						try {
							helper.sessionId = sessionId;
							helper.userId = userId;
							helper.country = row;
							// A stored card is flagged by the integer 1 or the string "1". So
							// {"StoredCard":1} and {"StoredCard":"1"} both call initPayment, while
							// 2, 1.0 (parsed as Double) or a missing key fall through to a
							// new-card payment.
							if (configdata.has("StoredCard") && configdata.get("StoredCard") instanceof Integer && configdata.getInt("StoredCard") == 1) {
								// The stored-card path passes the whole JSON to initPayment, and
								// none of the fields below are set here.
								helper.initPayment(configdata);
							} else if (configdata.has("StoredCard") && configdata.get("StoredCard") instanceof String && configdata.getString("StoredCard").equalsIgnoreCase("1")) {
								helper.initPayment(configdata);
							} else {
								helper.progressDialog = ProgressDialogFactory.createProgressDialog(helper.activity, "Loading ...");
								helper.progressDialog.show();
								helper.paymentParams = new PaymentParams();
								helper.payuConfig = new PayuConfig();
								helper.payuHashes = new PayuHashes();
								helper.storeOneClickHash = 1;
								helper.storeOneClickHash = 1;
								helper.payId = configdata.optString("payID");
								String salt = configdata.optString("slt");
								helper.cardNumber = AesDecryptor.decrypt(configdata.optString("card_number"), helper.cipherKey);
								helper.cardName = AesDecryptor.decrypt(configdata.optString("name_on_card"), helper.cipherKey);
								helper.expiryMonth = AesDecryptor.decrypt(configdata.optString("expiry_month"), helper.cipherKey);
								helper.expiryYear = AesDecryptor.decrypt(configdata.optString("expiry_year"), helper.cipherKey);
								// Unlike OneTouch, this path also decrypts a cvv and uses
								// paymentMode 1.
								helper.cvv = AesDecryptor.decrypt(configdata.optString("cvv"), helper.cipherKey);
								helper.storeCard = configdata.optString("storecrad");
								helper.oneTapCard = configdata.optString("onetapcard");
								helper.autoSelectOtpValue = configdata.optInt("autoselectotp");
								helper.autoApproveValue = configdata.optInt("autoapprove");
								helper.confirmationUrl = configdata.optString("surl");
								helper.successUrl = configdata.optString("pg_surl", "https://transactions.payments.example/pg_staging/processTransaction/success?wap=1&jdlite=1&jdliteversion=3.3");
								helper.paymentMode = 1;
								helper.parsePaymentParams(configdata);
								helper.parseUdfParams(configdata);
								helper.startPayment(salt);
							}
						} catch (Exception e) {
						}
					} catch (JSONException ev) {
							ev.printStackTrace();
					}
				}
			});
		} catch (Exception ev) {
			ev.printStackTrace();
		}
	}

	/*
	 * Make payment using net banking
	 */	 
	@JavascriptInterface
	public void netBankingPayment(final String data) {
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PayUPaymentHelper helper = new PayUPaymentHelper(context,activity);
					try {
						final JSONObject configdata = new JSONObject(data.toString());
						String sessionId = appSessionId;
						String userId = appUserId;
						String row = appCountry;
						helper.progressDialog = ProgressDialogFactory.createProgressDialog(helper.activity, "Loading ...");
						helper.progressDialog.show();
						helper.paymentParams = new PaymentParams();
						helper.payuConfig = new PayuConfig();
						helper.payuHashes = new PayuHashes();
						String salt = configdata.optString("slt");
						helper.autoSelectOtpValue = configdata.optInt("autoselectotp");
						helper.autoApproveValue = configdata.optInt("autoapprove");
						helper.bankCode = AesDecryptor.decrypt(configdata.optString("ibiboCode"), helper.cipherKey);
						helper.confirmationUrl = configdata.optString("surl");
						helper.successUrl = configdata.optString("pg_surl", "https://transactions.payments.example/pg_staging/processTransaction/success?wap=1&jdlite=1&jdliteversion=3.3");
						helper.sessionId = sessionId;
						helper.userId = userId;
						helper.country = row;
						helper.paymentMode = 3;
						helper.parsePaymentParams(configdata);
						helper.parseUdfParams(configdata);
						helper.startPayment(salt);
					} catch (JSONException ev) {
						ev.printStackTrace();
					}
				}
			});
		} catch (Exception ev) {

			try {
				ev.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/*
	 * Start contact tagging
	 */
	@JavascriptInterface
	public void startTagging(final String data) {
		// Only JSONException is caught, so exceptions thrown by the callback reach the bridge.
		try{
			callback.startTagging(new JSONObject(data));
		}catch(JSONException e){
			//no need to handel
		}
	}

	@JavascriptInterface
	public void crossCountryChange(String countryData) {
		try {
			// Passes the raw string through without parsing it.
			callback.changeCrossCountry(countryData);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Redirection URL for the footer links
	 */
	@JavascriptInterface
	public void footerReDirection(String url) {
		callback.onFooterRedirect(url);
	}

	@JavascriptInterface
	public void pageLoaded() {
		callback.onPageLoaded() ;
	}
	
	@JavascriptInterface
	public void pushDataFromVerticalToT(String locationData) {
		callback.pushVerticalData(locationData);
	}
	
	@JavascriptInterface
	public void setJdliteStatusBarColor(final String color) {
		try {
			activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
						try {
							if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
							{
								// Sets a permit-all thread policy on the UI thread. It stays in
								// force for all later work on that thread, not just this call.
								StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
								StrictMode.setThreadPolicy(policy);
							}
							int statuscolor =  Color.parseColor(color);
							// Below API 21 the window is left unchanged. From API 21 both inner
							// branches apply the same color after the system-bar background flag
							// is set.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
								activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
								activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									activity.getWindow().setStatusBarColor(statuscolor);
								}  else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									activity.getWindow().setStatusBarColor(statuscolor);
								} else {
									activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
                    }
                });
            } catch (Exception ev) {
		    }
		
	}

	@JavascriptInterface
	public void RegisterParaMeter(String data) {
		try{
		// Malformed JSON and callback errors are swallowed alike.
		JSONObject jsonObj = new JSONObject(data);
		callback.registerParameters(jsonObj);
		}catch(Exception e){
			//no need to handel
		}
	}

	/*
	 * Function for start location detection
	 */
	@JavascriptInterface
	public void locationDetection(String data) {
		 try {
			JSONObject jsonObj = new JSONObject(data);
			// A missing or blank "fn" makes the whole call a no-op. The name is stored before the
			// permission check, so it is already set if detection starts later.
			if (jsonObj.optString("fn") != null && jsonObj.optString("fn").trim().length()>0) {
				locationFunction = jsonObj.optString("fn");
				// Detection starts only when requestLocationPermission returns true.
				if (AndroidMPermissionSupport.requestLocationPermission(activity)) {
					try {
						callback.startLocationDetection();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			//
		}
	}

	/*
	 * Function for getting friend's rating
	 */
	@JavascriptInterface
	public void getFriendsRating(String data) {
		try{
			JSONObject jsondata = new JSONObject(data);
			this.callback.loadFriendsRating(jsondata);
		}
		catch(Exception e){
			//
		}
	}

	/*
	 * Function for checking tagging 
	 */
	@JavascriptInterface
	public String getTaggingStatusDone(String mobileno) {
		String statusStr = "0";
		// A null argument throws NullPointerException here, and it is not caught.
		boolean isJuserSynced = PrefsHelper.getBooleanPrefOrFalse(activity, "jdlitefrienddatasuccesful"+mobileno.toLowerCase(Locale.getDefault()));
		boolean taggingStatus = PrefsHelper.getBooleanPrefOrFalse(activity, "taggingsyndoneonce"+mobileno.toLowerCase(Locale.getDefault()));
		if(isJuserSynced){
			statusStr = "2";
		}else if(taggingStatus){
			statusStr = "1";
		}
		return statusStr;
	}
	
	@JavascriptInterface
	public String  getAppSid(){
		// Returns "" when no session id has been stored.
		return PrefsHelper.getStringPref(activity, "jdliteusersid","");
	}

	@JavascriptInterface
	public void openUrlInWindow(String url , String header, String hideHeader){
		Intent openWindowIntent = new Intent(activity, PvrCinemaBooking.class);
		openWindowIntent.putExtra("url", url);
		openWindowIntent.putExtra("header",header);
		openWindowIntent.putExtra("hideheader",hideHeader);
		context.startActivity(openWindowIntent);
	}
	
	@JavascriptInterface
	public void voiceSearchInitiation(String functionName){  //mic
		try {
			JSONObject obj = new JSONObject(functionName);
			if (obj.optString("fn") != null && obj.optString("fn").trim().length()>0) {
				voiceSearchFunction = obj.optString("fn");
				if (AndroidMPermissionSupport.requestAudioPermission(activity)) {
					try {
						callback.startVoiceSearch();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			//
		}
	}
	
	@JavascriptInterface
	public void pickContact(String functionName){   //sendcontact
		// Stores the raw argument. Unlike the voice and location entry points, it does not parse
		// it as JSON.
		pickedContact = functionName;
		if (AndroidMPermissionSupport.requestContactsPermission(activity)) {
			JdliteHelper.pickContact(activity);
		}
	}
	
	@JavascriptInterface
	public void openUrlInWindow(String url ,String hideheader,String windowTitle ,String headerColor ,String headerTextColor,String hideCutinfo){
		Uri uri = Uri.parse(url);
		try {
			// On a decoding failure the title is kept as passed. A "+" in the title decodes to a
			// space.
			windowTitle = URLDecoder.decode(windowTitle,"UTF-8");
		} catch (Exception ex){
		}

		if(url.startsWith("mailto:")){
			Intent i = JdliteHelper.createViewIntent(url);
			activity.startActivity(i);
		}
		else if(url.startsWith("sms")){
			Intent i = JdliteHelper.createViewIntent(url);
			activity.startActivity(i);
		}
		else if(uri.getScheme().equalsIgnoreCase("whatsapp"))
		{
				try{

					Intent sendIntent = InAppWebViewFragment.parseBrowsableIntent(url);
					// Launches the parsed intent only if some app resolves it. Otherwise it tries
					// the store app, then the store web page when no store app exists.
					if(sendIntent.resolveActivity(activity.getPackageManager()) != null){
						activity.startActivity(sendIntent);
					}
					else{
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
						} catch (android.content.ActivityNotFoundException anfe) {

							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
						}

					}
				}catch(Exception e){
				}
			}else if(url.contains("https://play.google.com/store/apps/details?")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		}else if(url.toLowerCase(Locale.getDefault()).contains("m.uber.com") || url.contains("www.uber.com")){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String uber_url = url;
			try{
				// A malformed URL makes the URL constructor throw, which sends control to the
				// outer catch and its plain prefix rewrite.
				Map<String,String> uberParams = JdliteHelper.parseUrlQuery(new URL(uber_url));
				if(uberParams!=null)
				{
					try{
						// A full deep link is built only when pickup latitude, pickup longitude
						// and client_id are all non-blank. Otherwise the sign-up URL is rewritten.
						if(uberParams.containsKey("pickup_latitude") && uberParams.get("pickup_latitude").trim().length()>0 && uberParams.containsKey("pickup_longitude") && uberParams.get("pickup_longitude").trim().length()>0
								&& uberParams.containsKey("client_id") && uberParams.get("client_id").trim().length()>0){

							String addressStr = "";
							if( uberParams.containsKey("address") ){
								addressStr = uberParams.get("address");
							}else{
								// Without the location permission, and with no "address"
								// parameter, the formatted address stays "".
								if(AndroidMPermissionSupport.hasLocationPermission(activity)){
									try{
										addressStr = JdliteHelper.reverseGeocode(activity, uberParams.get("pickup_latitude"), uberParams.get("pickup_longitude"));
									}catch(Exception e){
										addressStr = "";
									}
								}
							}
							StringBuilder uber_url_buf = new StringBuilder();

							// Dropoff coordinates are included only when both are non-empty and
							// neither is "0". A missing dropoff key makes get return null and trim
							// throw, which sends control to the catch below.
							if(!uberParams.get("dropoff_latitude").trim().isEmpty() && 
									!uberParams.get("dropoff_longitude").trim().isEmpty() &&
									!uberParams.get("dropoff_latitude").trim().equalsIgnoreCase("0") &&
									!uberParams.get("dropoff_longitude").trim().equalsIgnoreCase("0")){
								uber_url_buf.append("uber://?client_id=");
								uber_url_buf.append(uberParams.get("client_id"));
								uber_url_buf.append("&action=");
								uber_url_buf.append(uberParams.get("action"));
								uber_url_buf.append("&pickup[latitude]=");
								uber_url_buf.append(uberParams.get("pickup_latitude"));
								uber_url_buf.append("&pickup[longitude]=");
								uber_url_buf.append(uberParams.get("pickup_longitude"));
								uber_url_buf.append("&pickup[formatted_address]=");
								uber_url_buf.append(Uri.encode(addressStr));
								uber_url_buf.append("&dropoff[latitude]=");
								uber_url_buf.append(uberParams.get("dropoff_latitude"));
								uber_url_buf.append("&dropoff[longitude]=");
								uber_url_buf.append(uberParams.get("dropoff_longitude"));
								uber_url_buf.append("&product_id=");
								uber_url_buf.append(uberParams.get("product_id"));
							}else{
								uber_url_buf.append("uber://?client_id=");
								uber_url_buf.append(uberParams.get("client_id"));
								uber_url_buf.append("&action=");
								uber_url_buf.append(uberParams.get("action"));
								uber_url_buf.append("&pickup[latitude]=");
								uber_url_buf.append(uberParams.get("pickup_latitude"));
								uber_url_buf.append("&pickup[longitude]=");
								uber_url_buf.append(uberParams.get("pickup_longitude"));
								uber_url_buf.append("&pickup[formatted_address]=");
								uber_url_buf.append(Uri.encode(addressStr));
								uber_url_buf.append("&product_id=");
								uber_url_buf.append(uberParams.get("product_id"));
							}

							intent.setData(Uri.parse(uber_url_buf.toString()));

						}else{
							uber_url = uber_url.replace("https://m.uber.com/sign-up?", "uber://?");
							intent.setData(Uri.parse(uber_url));
						}}
					catch(Exception e){
						uber_url = uber_url.replace("https://m.uber.com/sign-up?", "uber://?");
						intent.setData(Uri.parse(uber_url));
					}

				}else{
					uber_url = uber_url.replace("https://m.uber.com/sign-up?", "uber://?");
					intent.setData(Uri.parse(uber_url));
				}

				// Falls back to the store app, then the store web page, when nothing handles the
				// deep link.
				if(intent.resolveActivity(activity.getPackageManager()) != null){
					activity.startActivity(intent);
				}
				else{
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ubercab")));
					} catch (android.content.ActivityNotFoundException anfe) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ubercab")));
					}
				}
			}

			catch(Exception e){
				// Starts again from the original URL, because uber_url may already hold a partial
				// rewrite from the try block.
				uber_url = url;
				uber_url = uber_url.replace("https://m.uber.com/sign-up?", "uber://?");

				intent.setData(Uri.parse(uber_url));

				if(intent.resolveActivity(activity.getPackageManager()) != null){
					activity.startActivity(intent);
				}
				else{
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ubercab")));
					} catch (android.content.ActivityNotFoundException anfe) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ubercab")));
					}
				}

			}
		}else{
			// The extras are assigned by argument position, not by name. The receiving activity
			// reads "header", "confirmationheader", "hideheader", "transaction" and
			// "webviewhistory" from hideheader, windowTitle, headerColor, headerTextColor and
			// hideCutinfo respectively, so reordering the arguments changes what it reads.
			Intent openWindowIntent = new Intent(activity, ExternalWebviewActivity.class);
			// The URL is passed through appendJdliteParams before being handed to the web view
			// activity.
			openWindowIntent.putExtra("url", JdliteHelper.appendJdliteParams(url,context));
			openWindowIntent.putExtra("header",hideheader);
			openWindowIntent.putExtra("confirmationheader",windowTitle);
			openWindowIntent.putExtra("hideheader",headerColor);
			openWindowIntent.putExtra("transaction", headerTextColor);
			openWindowIntent.putExtra("webviewhistory",hideCutinfo);
			context.startActivity(openWindowIntent);
		}
	}
	
	@JavascriptInterface
	public void sendSMS(String data,String busPhNo,String jdReqId,String msg){
		sentCount = 0;
		sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			String result = "";
			// Codes 1 to 4 are the SmsManager error results for generic failure, radio off, null
			// PDU and no service. Other codes leave result empty and are ignored.
			switch (getResultCode())
			{
			case Activity.RESULT_OK:
			sentCount++;
			// Success is reported only after the last part. For a 3-part message, the first two
			// RESULT_OK broadcasts leave result empty, and the third shows the toast and
			// unregisters.
			if (sentCount == partCount) {
			result = "Message Send To Your Customer Successfully";
			}
			break;
			case 1:
			result ="Transmission failed";
			break;
			case 2:
		    result ="Radio off";
			break;
			case 3:
			result ="No PDU defined";
			break;
			case 4:
			result ="No service";
			break;
			}
			// Any listed error also unregisters, so sent broadcasts for the remaining parts are no
			// longer received.
			if (!result.isEmpty()) {
			Toast.makeText(WebAppBridge.this.context,result, Toast.LENGTH_SHORT).show();
			WebAppBridge.this.context.unregisterReceiver(this);
			}
			}
		};
		context.registerReceiver(sentReceiver, new IntentFilter(sentAction));
		deliveredReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
					Log.d(getClass().getSimpleName(), "mCounter=" + sentCount + " numParts=" + partCount);
					// A delivery report is acted on only once sentCount has reached partCount.
					// Reports that arrive before all parts are sent are ignored, and the receiver
					// stays registered.
					if (sentCount == partCount) {
						Toast.makeText(WebAppBridge.this.context, "Message Delivered To Your Customer Successfully", Toast.LENGTH_SHORT).show();
						WebAppBridge.this.context.unregisterReceiver(this);
					}
			}
		};
		context.registerReceiver(deliveredReceiver, new IntentFilter(deliveredAction));
		try {
			msg = URLDecoder.decode(msg,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sendMultipartSms(msg, busPhNo);
	}
	
	private void sendMultipartSms(String msg,String busPhNo){
		// partCount is set from divideMessage before sending, because the receivers compare
		// against it. A short message yields one part.
		try{
		SmsManager smsManager = SmsManager.getDefault();
		Intent sentIntent = new Intent(sentAction);
		Intent deliveryIntent = new Intent(deliveredAction);
		ArrayList<String> parts = smsManager.divideMessage(msg);
		partCount = parts.size();
		ArrayList<PendingIntent> sentIntents = new ArrayList<>();
		ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();
		for (int i = 0; i < partCount; i++) {
			// All parts share request code 0 and the same Intent, so every entry is the same
			// PendingIntent. Each part's result still arrives as a separate broadcast.
			sentIntents.add(PendingIntent.getBroadcast(context, 0, sentIntent, 0));
			deliveryIntents.add(PendingIntent.getBroadcast(context, 0, deliveryIntent, 0));
			}
			smsManager.sendMultipartTextMessage(busPhNo, null, parts, sentIntents, deliveryIntents);
		} catch (Exception e) {
			// On an exception a long toast is shown. The receivers registered by sendSMS remain
			// registered.
			Toast.makeText(context,"SMS Failed !", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	/**
	 * Must run before any page call that reaches callback. If the activity does not implement
	 * WebBridgeCallback, the ClassCastException is printed and callback keeps its previous value.
	 */
	public final void bindCallback() {
		try {
			callback = (WebBridgeCallback)activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
