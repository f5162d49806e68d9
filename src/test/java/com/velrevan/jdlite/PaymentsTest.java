package com.velrevan.jdlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.payu.custombrowser.CustomBrowser;
import com.payu.india.Model.PayuConfig;
import com.velrevan.jdlite.payui.PaymentsActivity;
import com.velrevan.jdlite.standin.StandInServer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PaymentsTest {
    /**
     * Sixteen ASCII bytes, so AES-128. Fields encrypted with any other key fail to decrypt in the
     * app and count as missing.
     */
    private static final String KEY = "YOUR_AES_KEY_16B";
    private MainScreen screen;

    @Before
    public void launch() throws Exception {
        MainScreen.server("in", "0091");
        screen = MainScreen.launch();
        // Drains the start-up request so paymentStarted sees only the payment screen.
        while (shadowOf(screen.activity).getNextStartedActivityForResult() != null) {
            // the start-up permission request
        }
    }

    /**
     * AES in ECB mode with PKCS5 padding, then Base64 with the default flags. Any string that
     * doesn't decrypt stands for a tampered field.
     */
    static String encrypt(String plain, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        return Base64.encodeToString(c.doFinal(plain.getBytes()), Base64.DEFAULT);
    }

    /** The payment page's JSON: the card and merchant fields come encrypted. */
    static JSONObject order(String... extra) throws Exception {
        JSONObject json = new JSONObject()
                .put("payID", "p1").put("slt", encrypt("salt1", KEY)).put("mid", encrypt("MKEY", KEY))
                .put("umid", encrypt("U7", KEY)).put("pg_env", "dev").put("pg_amount", "499.00").put("jdoid", "TX100")
                .put("sender_name", "Asha").put("sender_email", "asha@example.com").put("sender_mobile", "9000000000")
                .put("udf1", "u1").put("surl", "https://t.portal.example/confirm?o=1&reload=0").put("pg_surl", "https://payments.example/pg/success");
        // Extra arguments are key/value pairs; an odd count throws. A value starting "enc:" is
        // encrypted without the prefix.
        for (int i = 0; i < extra.length; i += 2) {
            json.put(extra[i], extra[i + 1].startsWith("enc:") ? encrypt(extra[i + 1].substring(4), KEY) : extra[i + 1]);
        }
        return json;
    }

    private ShadowActivity.IntentForResult paymentStarted() {
        ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(PaymentsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The main screen starts the payment screen for a result under request code 100.
        assertEquals(100, started.requestCode);
        return started;
    }

    private static Map<String, String> postData(Intent payment) throws Exception {
        // The gateway post data is a query string, parsed into name/value pairs.
        return StandInServer.params(((PayuConfig) payment.getParcelableExtra("payuConfig")).getData());
    }

    /**
     * SHA-512 of the UTF-8 bytes, as lower-case hex with two digits per byte.
     */
    private static String sha512(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void eachPaymentKindReachesTheGatewayWithThePostDataThePageAskedFor() throws Exception {
        screen.bridge().creditAndDebitCardPayment(order("card_number", "enc:4111111111111111", "name_on_card", "enc:Asha R",
                "expiry_month", "enc:12", "expiry_year", "enc:2030", "cvv", "enc:123").toString());
        Intent card = paymentStarted().intent;
        Map<String, String> post = postData(card);
        assertEquals("MKEY", post.get("key"));
        assertEquals("CC", post.get("pg"));
        assertEquals("4111111111111111", post.get("ccnum"));
        assertEquals("Asha R", post.get("ccname"));
        assertEquals("U7:9000000000", post.get("user_credentials"));
        assertEquals("https://payments.example/pg/success", post.get("surl"));
        assertEquals("https://payments.example/payment_new?payuid=p1&source=1&env=dev", post.get("furl"));
        // Pipe-joined fields: key, order id, amount, the fixed product "Test", name, email and
        // udf1. Then udf2 to udf5 and five more fields are left empty, and the decrypted salt
        // comes last.
        assertEquals(sha512("MKEY|TX100|499.00|Test|Asha|asha@example.com|u1||||" + "||||||salt1"), post.get("hash"));
        assertEquals("https://t.portal.example/confirm?o=1&reload=0", card.getStringExtra("confirmationurl"));
        // The "dev" pg_env gives environment 2.
        assertEquals(2, ((PayuConfig) card.getParcelableExtra("payuConfig")).getEnvironment());

        // A stored card sends its token and CVV instead of a card number.
        screen.bridge().creditAndDebitCardPayment(order("StoredCard", "1", "storecradToken", "tok9", "cvv", "enc:321",
                "name_on_card", "enc:Asha R", "expiry_month", "enc:12", "expiry_year", "enc:2030").toString());
        post = postData(paymentStarted().intent);
        assertEquals("tok9", post.get("store_card_token"));
        assertNull(post.get("ccnum"));
        assertEquals("321", post.get("ccvv"));

        // One-touch payment sends the token and the card hash.
        screen.bridge().OneTouch(order("tokenId", "tok5", "cardhash", "h5").toString());
        post = postData(paymentStarted().intent);
        assertEquals("tok5", post.get("store_card_token"));
        assertEquals("h5", post.get("card_merchant_param"));

        screen.bridge().netBankingPayment(order("ibiboCode", "enc:HDFB").toString());
        post = postData(paymentStarted().intent);
        assertEquals("NB", post.get("pg"));
        assertEquals("HDFB", post.get("bankcode"));
    }

    @Test
    public void anUndecryptableFieldStopsThePaymentWithoutACrash() throws Exception {
        // "tampered" can't be decrypted, so the mandatory field counts as missing: a toast is
        // shown and no gateway screen starts.
        screen.bridge().creditAndDebitCardPayment(order("card_number", "tampered").toString());
        assertEquals("Mandatory param ccnum or store_card_token is missing", ShadowToast.getTextOfLatestToast());
        screen.bridge().netBankingPayment(order("ibiboCode", "tampered").toString());
        assertEquals("Mandatory param bankcode is missing", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen.activity).getNextStartedActivityForResult());
    }

    @Test
    public void anUnpaidAnswerLeavesThePageAndAPaidOneReloadsIt() throws Exception {
        screen.bridge().netBankingPayment(order("ibiboCode", "enc:HDFB").toString());
        ShadowActivity.IntentForResult started = paymentStarted();
        // Without an approved payment the gateway screen stays open until back is pressed.
        PaymentsActivity unpaid = Robolectric.buildActivity(PaymentsActivity.class, started.intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(unpaid.isFinishing());
        unpaid.onBackPressed();
        assertFalse(shadowOf(unpaid).getResultIntent().getBooleanExtra("paymentsuccess", false));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());
        // A cancelled result must not load anything into the main page.
        int loads = screen.loads().size();
        shadowOf(screen.activity).receiveResult(started.intent, shadowOf(unpaid).getResultCode(), shadowOf(unpaid).getResultIntent());
        assertEquals(loads, screen.loads().size());

        // Only the next payment built afterwards is approved.
        CustomBrowser.approveNextPayment();
        PaymentsActivity paid = Robolectric.buildActivity(PaymentsActivity.class, started.intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(paid.isFinishing());
        Intent result = shadowOf(paid).getResultIntent();
        assertTrue(result.getBooleanExtra("paymentsuccess", false));
        shadowOf(screen.activity).receiveResult(started.intent, shadowOf(paid).getResultCode(), result);
        // A paid result reloads the navigator page, not the confirmation URL.
        assertEquals("https://t.portal.example/navigator?&jdlite=1&jdliteversion=3.3", screen.lastLoad());
    }
}
