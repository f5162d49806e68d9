/*
 * Prepares and launches a card or net-banking payment from a JSON description. initPayment shows a
 * progress dialog, creates fresh SDK parameter objects and decrypts card fields with cipherKey. It
 * then parses the amount, payer, environment and udf fields and calls startPayment. startPayment
 * decrypts the merchant key, salt and user id, computes the payment hash and the command hashes
 * with PayUChecksum, and builds post data for the selected paymentMode. It then starts
 * PaymentsActivity for result with request code 100. All of this state is held in instance fields,
 * so paymentParams, payuConfig, payuHashes and the parsed fields must be set before startPayment
 * runs.
 */
package com.velrevan.jdlite.payui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.payu.india.Extras.PayUChecksum;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Model.PostData;
import com.payu.india.Payu.Payu;
import com.payu.india.PostParams.PaymentPostParams;

import org.json.JSONObject;

public final class PayUPaymentHelper {
    public PaymentParams paymentParams;
    public PayuConfig payuConfig;
    public PayuHashes payuHashes;
    private PayUChecksum checksum;
    /**
     * Selects the branch in startPayment: 0 is a saved card token with the merchant CVV, 1 is a
     * new card number, 2 is a card token with CVV, and 3 is net banking. Any other value computes
     * the hashes but launches nothing and leaves the progress dialog showing.
     */
    public int paymentMode;
    public String cardToken = "";
    public String cvv;
    public String cardNumber;
    public String cardName;
    public String expiryMonth;
    public String expiryYear;
    private String amount;
    private String firstName;
    private String email;
    private String txnId;
    private String phone;
    /**
     * Filled from the JSON "surl" and forwarded to PaymentsActivity as the "confirmationurl"
     * extra; successUrl is a separate value, sent as the gateway surl.
     */
    public String confirmationUrl = "";
    public String successUrl = "";
    public String docIdToDelete;
    public String urlToReload = "";
    public int storeOneClickHash;
    public Activity activity;
    public String verticalHeader = "";
    private PostData postData;
    private String salt;
    private String userCredentials;
    private String mid;
    private String umid;
    private String merchantKey;
    private String offerKey;
    private String environment;
    private String typeFlag;
    public String bankCode;
    public String merchantCardCvv = "";
    public Context appContext;

    // udf fields
    private String udf1 = "";
    private String udf2 = "";
    private String udf3 = "";
    private String udf4 = "";
    private String udf5 = "";
    private String udf6 = "";
    private String udf7 = "";
    private String udf8 = "";
    private String udf9 = "";
    private String udf10 = "";

    /**
     * AES key string passed to AesDecryptor for every encrypted field read in initPayment and
     * startPayment; its byte length must be a valid AES key size.
     */
    public String cipherKey = "YOUR_AES_KEY_16B";

    /**
     * Treated as on only when equal to "1", ignoring case; any other value, including an empty
     * one, counts as off.
     */
    public String storeCard = "0";
    public String oneTapCard = "0";

    public String payId = "";

    public String sessionId = "", userId = "", country = "";

    /**
     * Read from the JSON and forwarded unchanged as the "autoseletotp" and "autoapprove" intent
     * extras.
     */
    public int autoSelectOtpValue = 0, autoApproveValue = 0;

    /**
     * Used as the success URL only when the JSON has no "pg_surl" key.
     */
    private final String defaultSuccessUrl = "https://payments.example/pg_staging/processTransaction/success?wap=1&jdlite=1&jdliteversion=3.3";

    private String verticalName;


    public Dialog progressDialog;

    /**
     * Instantiates a new Payment helper.
     *
     * @param context the context used for the progress dialog
     * @param activty the activity that starts the payment screen
     */
    public PayUPaymentHelper(Context context, Activity activty) {
        // Payu.setInstance is called with the activity here, so it has run before startPayment
        // builds any PaymentPostParams.
        this.appContext = context;
        this.activity = activty;
        Payu.setInstance(activity);
    }

    /**
     * Builds a command hash from key, command, var1 and salt, replacing the shared checksum field.
     * The returned PostData has code 0 when its result holds the hash.
     */
    private PostData computeHash(String key, String command, String var1, String salt) {
        this.checksum = null;

        this.checksum = new PayUChecksum();
        this.checksum.setKey(key);
        this.checksum.setCommand(command);
        this.checksum.setVar1(var1);
        this.checksum.setSalt(salt);

        return this.checksum.getHash();
    }

    private void launchPaymentActivity()
    {
        PaymentPostParams paymentPostParams = null;
        try
        {
            // The "CC" mode serves payment modes 0, 1 and 2, which differ only in the card fields
            // set before this call.
            paymentPostParams = new PaymentPostParams(this.paymentParams, "CC");

            this.postData = paymentPostParams.getPaymentPostParams();


            // A code of 0 means the result holds the post body given to payuConfig; otherwise the
            // result is an error text and is shown as a toast instead of launching.
            if (this.postData.getCode() == 0)
            {
                this.payuConfig.setData(this.postData.getResult());
                Intent intent = new Intent(this.activity, PaymentsActivity.class);
                intent.putExtra("payuConfig", this.payuConfig);
                intent.putExtra("store_one_click_hash", storeOneClickHash);
                intent.putExtra("docidtodel", this.docIdToDelete);
                intent.putExtra("urltoreload", this.urlToReload);
                intent.putExtra("verticalheader", this.verticalHeader);
                intent.putExtra("autoseletotp", autoSelectOtpValue);
                intent.putExtra("autoapprove", autoApproveValue);
                intent.putExtra("confirmationurl", confirmationUrl);
                // The hosting activity must handle request code 100 in onActivityResult to receive
                // the payment outcome.
                this.activity.startActivityForResult(intent, 100);
            }
            else
            {
                Toast.makeText(this.activity, this.postData.getResult(), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this.activity, "some error occured ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * slt is the encrypted salt. Environment "dev" sets product info "Test" and SDK environment 2;
     * "pro" sets the vertical name and environment 0. Both comparisons ignore case. Any other
     * value, including the empty string optString gives for a missing key, skips both blocks and
     * leaves key, salt and credentials unset.
     */
    public final void startPayment(String slt) {
        if (this.environment.equalsIgnoreCase("dev")) {
            this.paymentParams.setProductInfo("Test");
            this.paymentParams.setKey(AesDecryptor.decrypt(mid, cipherKey));
            String saltt = AesDecryptor.decrypt(slt, cipherKey);
            salt = saltt;
            // Credentials take the form "decryptedUmid:phone", for example "u42:9876543210"; if
            // decryption returns null, the string concatenation yields "null:9876543210".
            this.paymentParams.setUserCredentials(AesDecryptor.decrypt(umid,cipherKey) + ":" + phone);
            this.payuConfig.setEnvironment(2);
        } else if (this.environment.equalsIgnoreCase("pro")) {
            this.paymentParams.setProductInfo(this.verticalName);
            this.paymentParams.setKey(AesDecryptor.decrypt(mid, cipherKey));
            String saltt = AesDecryptor.decrypt(slt, cipherKey);
            salt = saltt;
            this.paymentParams.setUserCredentials(AesDecryptor.decrypt(umid,cipherKey) + ":" + phone);
            this.payuConfig.setEnvironment(0);
        }
        // The offer key is set only when it is non-blank, so a blank "offerKey" sends no offer.
        if (this.offerKey != null && this.offerKey.trim().length() > 0) {
            this.paymentParams.setOfferKey(this.offerKey);
        }

        this.paymentParams.setAmount(this.amount);
        this.paymentParams.setFirstName(this.firstName);
        this.paymentParams.setEmail(this.email);
        this.paymentParams.setTxnId(this.txnId);
        this.paymentParams.setPhone(this.phone);
        this.paymentParams.setSurl(this.successUrl);
        // The failure URL carries payId and environment as query values; for example, payId "P1"
        // in "dev" ends with "payuid=P1&source=1&env=dev".
        String furl = "https://payments.example/payment_new?payuid=" + this.payId + "&source=1&env=" + this.environment;
        this.paymentParams.setFurl(furl);

        // Only udf1 to udf5 are copied into the params, and they also feed the payment hash below.
        this.paymentParams.setUdf1(udf1);
        this.paymentParams.setUdf2(udf2);
        this.paymentParams.setUdf3(udf3);
        this.paymentParams.setUdf4(udf4);
        this.paymentParams.setUdf5(udf5);

        // Key and credentials are captured after the environment block has set them, because every
        // command hash below uses these two copies.
        this.userCredentials = this.paymentParams.getUserCredentials();
        this.merchantKey = this.paymentParams.getKey();
        this.postData = new PostData();
        this.checksum = null;

        // The payment hash covers amount, key, txnid, email, salt, productinfo, firstname and udf1
        // to udf5. Changing any of these params after this point without recomputing would make
        // the hash disagree with the posted data.
        this.checksum = new PayUChecksum();
        this.checksum.setAmount(this.paymentParams.getAmount());
        this.checksum.setKey(this.paymentParams.getKey());
        this.checksum.setTxnid(this.paymentParams.getTxnId());
        this.checksum.setEmail(this.paymentParams.getEmail());
        this.checksum.setSalt(salt);
        this.checksum.setProductinfo(this.paymentParams.getProductInfo());
        this.checksum.setFirstname(this.paymentParams.getFirstName());
        this.checksum.setUdf1(this.paymentParams.getUdf1());
        this.checksum.setUdf2(this.paymentParams.getUdf2());
        this.checksum.setUdf3(this.paymentParams.getUdf3());
        this.checksum.setUdf4(this.paymentParams.getUdf4());
        this.checksum.setUdf5(this.paymentParams.getUdf5());

        this.postData = this.checksum.getHash();

        // If hashing fails, no payment hash is stored, and the setHash calls below pass whatever
        // payuHashes already holds.
        if (this.postData.getCode() == 0) {
            this.payuHashes.setPaymentHash(this.postData.getResult());
        }

        this.paymentParams.setHash(this.payuHashes.getPaymentHash());

        // Missing credentials fall back to "default". That value is then sent as var1 for the
        // mobile SDK details hash, and it also turns off the saved-card hashes further down.
        this.userCredentials = (this.userCredentials == null) ? "default" : this.userCredentials;


        // Each command hash is stored only when its PostData is non-null with code 0; failed
        // commands leave their hash unset and the flow continues.
        this.postData = computeHash(this.merchantKey, "payment_related_details_for_mobile_sdk", this.userCredentials, salt);

        if ((this.postData != null) && (this.postData.getCode() == 0)) {
            this.payuHashes.setPaymentRelatedDetailsForMobileSdkHash(this.postData.getResult());
        }


        this.postData = computeHash(this.merchantKey, "vas_for_mobile_sdk", "default", salt);
        if ((this.postData != null) && (this.postData.getCode() == 0)) {
            this.payuHashes.setVasForMobileSdkHash(this.postData.getResult());
        }


        this.postData = computeHash(this.merchantKey, "get_merchant_ibibo_codes", "default", salt);
        if ((this.postData != null) && (this.postData.getCode() == 0)) {
            this.payuHashes.setMerchantIbiboCodesHash(this.postData.getResult());
        }


        // The saved-card hashes (list, save, delete, edit) need a real user credential, so they
        // are computed only when the credentials are not "default".
        if (!this.userCredentials.contentEquals("default")) {

            this.postData = computeHash(this.merchantKey, "get_user_cards", this.userCredentials, salt);
            if ((this.postData != null) && (this.postData.getCode() == 0)) {
                this.payuHashes.setStoredCardsHash(this.postData.getResult());
            }


            this.postData = computeHash(this.merchantKey, "save_user_card", this.userCredentials, salt);
            if ((this.postData != null) && (this.postData.getCode() == 0)) {
                this.payuHashes.setSaveCardHash(this.postData.getResult());
            }


            this.postData = computeHash(this.merchantKey, "delete_user_card", this.userCredentials, salt);
            if ((this.postData != null) && (this.postData.getCode() == 0)) {
                this.payuHashes.setDeleteCardHash(this.postData.getResult());
            }


            this.postData = computeHash(this.merchantKey, "edit_user_card", this.userCredentials, salt);
            if ((this.postData != null) && (this.postData.getCode() == 0)) {
                this.payuHashes.setEditCardHash(this.postData.getResult());
            }

        }


        if (this.paymentParams.getOfferKey() != null) {
            this.postData = computeHash(this.merchantKey, "offer_key", this.paymentParams.getOfferKey(), salt);
            if (this.postData.getCode() == 0) {
                this.payuHashes.setCheckOfferStatusHash(this.postData.getResult());
            }
        }

        if (this.paymentParams.getOfferKey() != null) {
            this.postData = computeHash(this.merchantKey, "check_offer_status", this.paymentParams.getOfferKey(), salt);
            if ((this.postData != null) && (this.postData.getCode() == 0)) {
                this.payuHashes.setCheckOfferStatusHash(this.postData.getResult());
            }
        }


        // Net banking posts in "NB" mode with bankCode. Unlike launchPaymentActivity, it sends no
        // "store_one_click_hash" extra.
        if (this.paymentMode == 3){ // netbanking
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            PaymentPostParams paymentPostParams = null;
            try{
                paymentParams.setHash(payuHashes.getPaymentHash());
                paymentParams.setBankCode(this.bankCode);
                paymentPostParams = new PaymentPostParams(this.paymentParams, "NB");

                this.postData = paymentPostParams.getPaymentPostParams();

                if (this.postData.getCode() == 0) {
                    this.payuConfig.setData(this.postData.getResult());

                    Intent intent = new Intent(this.activity,
                            PaymentsActivity.class);
                    intent.putExtra("payuConfig", this.payuConfig);
                    intent.putExtra("docidtodel", this.docIdToDelete);
                    intent.putExtra("urltoreload", this.urlToReload);
                    intent.putExtra("verticalheader", this.verticalHeader);
                    intent.putExtra("autoseletotp", autoSelectOtpValue);
                    intent.putExtra("autoapprove", autoApproveValue);
                    intent.putExtra("confirmationurl", confirmationUrl);
                    this.activity.startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(this.activity, this.postData.getResult(), Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this.activity, "some error occured ",
                        Toast.LENGTH_SHORT).show();
            }
        }
        else if (this.paymentMode == 2){// for credit card
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            this.paymentParams.setHash(this.payuHashes.getPaymentHash());
            this.paymentParams.setCardToken(this.cardToken);
            this.paymentParams.setNameOnCard(this.cardName);
            this.paymentParams.setCardName(this.cardName);
            this.paymentParams.setExpiryMonth(this.expiryMonth);
            this.paymentParams.setExpiryYear(this.expiryYear);
            this.paymentParams.setCvv(this.cvv);
            this.paymentParams.setStoreCard(1);
            if (oneTapCard.equalsIgnoreCase("1")){
                this.paymentParams.setEnableOneClickPayment(1);
            }
            else{
                this.paymentParams.setEnableOneClickPayment(0);
            }

            launchPaymentActivity();
        }
        else if (this.paymentMode == 1){
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (storeCard.equalsIgnoreCase("1"))
                this.paymentParams.setStoreCard(1);
            else
                this.paymentParams.setStoreCard(0);

            if (oneTapCard.equalsIgnoreCase("1"))
                this.paymentParams.setEnableOneClickPayment(1);
            else
                this.paymentParams.setEnableOneClickPayment(0);

            this.paymentParams.setHash(this.payuHashes.getPaymentHash());
            this.paymentParams.setCardNumber(this.cardNumber);
            this.paymentParams.setCardName(this.cardName);
            this.paymentParams.setNameOnCard(this.cardName);
            this.paymentParams.setExpiryMonth(this.expiryMonth);
            this.paymentParams.setExpiryYear(this.expiryYear);
            this.paymentParams.setCvv(this.cvv);

            // By this point the dialog has already been dismissed above, so isShowing is false and
            // this check does nothing.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            launchPaymentActivity();
        }
        else if (this.paymentMode == 0){ // for saved cards
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            this.paymentParams.setHash(this.payuHashes.getPaymentHash());
            this.paymentParams.setCardToken(this.cardToken);
            this.paymentParams.setNameOnCard(this.cardName);
            this.paymentParams.setCardName(this.cardName);
            this.paymentParams.setExpiryMonth(this.expiryMonth);
            this.paymentParams.setExpiryYear(this.expiryYear);
            this.paymentParams.setCardCvvMerchant(this.merchantCardCvv);

            launchPaymentActivity();
        }

    }

    /**
     * Entry point for a payment: it resets the SDK parameter objects, reads all fields from
     * jsonObject and starts the payment at once, so every required key must be present in this one
     * object.
     */
    public final void initPayment(JSONObject jsonObject) {
    /*
     * Creating Payment default fields
	 */
        progressDialog = ProgressDialogFactory.createProgressDialog(appContext, "Loading ...");
        progressDialog.show();

        this.paymentParams = new PaymentParams();
        this.payuConfig = new PayuConfig();
        this.payuHashes = new PayuHashes();

        // Always 1 here; launchPaymentActivity forwards it as the "store_one_click_hash" extra.
        this.storeOneClickHash = 1;
        // parse data
        this.payId = jsonObject.optString("payID");
        // The keys "storecradToken" and "storecrad" are read exactly as spelled, so the JSON
        // sender must use the same spelling.
        this.cardToken = jsonObject.optString("storecradToken");
        String slt = jsonObject.optString("slt");
        // The cvv, name and expiry values arrive encrypted and are decrypted with cipherKey; a
        // value that fails to decrypt becomes null.
        this.cvv = AesDecryptor.decrypt(jsonObject.optString("cvv"), cipherKey);
        this.storeCard = jsonObject.optString("storecrad");
        this.oneTapCard = jsonObject.optString("onetapcard");
        this.autoSelectOtpValue = jsonObject.optInt("autoselectotp");
        this.autoApproveValue = jsonObject.optInt("autoapprove");
        this.cardName = AesDecryptor.decrypt(jsonObject.optString("name_on_card"), cipherKey);
        this.expiryMonth = AesDecryptor.decrypt(jsonObject.optString("expiry_month"), cipherKey);
        this.expiryYear = AesDecryptor.decrypt(jsonObject.optString("expiry_year"), cipherKey);
        this.confirmationUrl = jsonObject.optString("surl");
        this.successUrl = jsonObject.optString("pg_surl", this.defaultSuccessUrl);
        // The mode is fixed to 2 whatever the JSON holds, so payments started here always take the
        // token-plus-CVV branch.
        this.paymentMode = 2;
    /*
     * Set Payment parameters
	 */
        parsePaymentParams(jsonObject);

    /*
	* Parsing UDF Params
	*/
        parseUdfParams(jsonObject);
        startPayment(slt);


    }

    /**
     * Copies raw strings without decrypting them; mid and umid stay encrypted until startPayment.
     * optString yields "" for a missing key.
     */
    public final void parsePaymentParams(JSONObject data) {
        this.amount = data.optString("pg_amount");
        this.firstName = data.optString("sender_name");
        this.email = data.optString("sender_email");
        this.txnId = data.optString("jdoid");
        this.phone = data.optString("sender_mobile");
        this.offerKey = data.optString("offerKey");
        this.environment = data.optString("pg_env");
        this.typeFlag = data.optString("type_flag");
        this.verticalName = data.optString("vertical_name");
        this.mid = data.optString("mid");
        this.umid = data.optString("umid");
    }

    /**
     * The Parsing Udf Params.
     *
     * @param data the data
     */
    public final void parseUdfParams(JSONObject data) {
        // Each udfN is replaced only when its key is present and non-blank; otherwise it keeps its
        // earlier value, which starts as "" and can persist from a previous call on the same
        // helper.
        try {

            if (data.has("udf1") && (data.optString("udf1") != null) && (data.optString("udf1").trim().length() > 0))
                this.udf1 = data.optString("udf1");

            if (data.has("udf2") && (data.optString("udf2") != null) && (data.optString("udf2").trim().length() > 0))
                this.udf2 = data.optString("udf2");

            if (data.has("udf3") && (data.optString("udf3") != null) && (data.optString("udf3").trim().length() > 0))
                this.udf3 = data.optString("udf3");

            if (data.has("udf4") && (data.optString("udf4") != null) && (data.optString("udf4").trim().length() > 0))
                this.udf4 = data.optString("udf4");

            if (data.has("udf5") && (data.optString("udf5") != null) && (data.optString("udf5").trim().length() > 0))
                this.udf5 = data.optString("udf5");

            if (data.has("udf6") && (data.optString("udf6") != null) && (data.optString("udf6").trim().length() > 0))
                this.udf6 = data.optString("udf6");

            if (data.has("udf7") && (data.optString("udf7") != null) && (data.optString("udf7").trim().length() > 0))
                this.udf7 = data.optString("udf7");

            if (data.has("udf8") && (data.optString("udf8") != null) && (data.optString("udf8").trim().length() > 0))
                this.udf8 = data.optString("udf8");

            if (data.has("udf9") && (data.optString("udf9") != null) && (data.optString("udf9").trim().length() > 0))
                this.udf9 = data.optString("udf9");

            if (data.has("udf10") && (data.optString("udf10") != null) && (data.optString("udf10").trim().length() > 0))
                this.udf10 = data.optString("udf10");

        } catch (Exception ignored) {

        }
    }
}
