package com.velrevan.jdlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.telephony.SmsManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.android.internal.telephony.ISms;
import com.velrevan.jdlite.c.GifAnimation;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class DeviceJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainScreen screen;

    @Before
    public void launch() throws Exception {
        MainScreen.server("in", "0091");
        screen = MainScreen.launch();
    }

    /** A camera preview frame (NV21) showing the text as a QR code, or a blank one. */
    static byte[] frame(String text, Camera.Size size) throws Exception {
        // NV21 is a full luma plane plus half as many chroma bytes, e.g. 640x480 gives 307200 +
        // 153600 = 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // All white. Only the luma plane is drawn on below, which is enough for the decoder.
        Arrays.fill(nv21, (byte) 0xFF);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 0xFF;
                }
            }
        }
        return nv21;
    }

    @Test
    public void aScannedQrCodeOpensThePrefixPlusTheCodeAndABlankFrameChangesNothing() throws Exception {
        MainScreen.grant(Manifest.permission.CAMERA);
        screen.bridge().scanQrCode("https://t.portal.example/qr?c=");
        Camera camera = ((JdliteApplication) app).barcodeHelper.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        int loads = screen.loads().size();
        shadowOf(camera).invokePreviewCallback(frame(null, size));
        // The decode result is posted to the main looper, so it must run before the load count is
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loads, screen.loads().size());
        shadowOf(camera).invokePreviewCallback(frame("B-1234", size));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://t.portal.example/qr?c=B-1234", screen.lastLoad());
    }

    @Test
    public void theLocationReachesThePageCallback() {
        MainScreen.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        screen.bridge().locationDetection("{\"fn\":\"gotLocation\"}");
        // A cached fix answers inside start, so no idle or wait is needed here.
        assertEquals("javascript:gotLocation('12.5','77.25')", screen.lastLoad());
    }

    @Test
    public void withLocationOffTheGpsDialogIsOfferedAndCancelAnswersEmpty() {
        MainScreen.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        screen.bridge().locationDetection("{\"fn\":\"gotLocation\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS is not enabled. Do you want to go to settings menu?", shadowOf(dialog).getMessage().toString());
        // Cancelling the settings dialog still answers, with empty coordinates.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:gotLocation('','')", screen.lastLoad());
    }

    @Test
    public void aRefusedLocationPermissionOffersTheSettings() {
        screen.bridge().locationDetection("{\"fn\":\"gotLocation\"}");
        assertEquals(8008, shadowOf(screen.activity).getLastRequestedPermission().requestCode);
        screen.activity.onRequestPermissionsResult(8008, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Denied", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = screen.nextStarted();
        // Permission-request intents may be started first; only the settings screen after them is
        // checked.
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(settings.getAction())) {
            settings = screen.nextStarted();
        }
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void aMicAnimationCutShortInItsColourTableHasNoFrames() throws Exception {
        byte[] gif = app.getResources().openRawResource(R.raw.mike_animation_android).readAllBytes();
        assertTrue(new GifAnimation(new ByteArrayInputStream(gif)).getNumberOfFrames() > 0);
        // 18 bytes keep the 13-byte header and screen descriptor and end inside the colour table,
        // so no frame can be read.
        assertEquals(0, new GifAnimation(new ByteArrayInputStream(Arrays.copyOf(gif, 18))).getNumberOfFrames());
    }

    @Test
    public void aRecognisedPhraseReachesThePageAndEmptyPartialsDoNotCrash() {
        MainScreen.grant(Manifest.permission.RECORD_AUDIO);
        screen.bridge().voiceSearchInitiation("{\"fn\":\"gotVoice\"}");
        shadowOf(Looper.getMainLooper()).idle();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull(recognizer);
        // An empty bundle has no result list; the view must skip it rather than crash.
        shadowOf(recognizer).triggerOnPartialResults(new Bundle());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("pizza near me", "pizza")));
        shadowOf(recognizer).triggerOnResults(results);
        // Only the first match reaches the page.
        assertEquals("javascript:gotVoice('{\"voicetext\":\"pizza near me\"}')", screen.lastLoad());
    }

    /** An SMS-DELIVER PDU from an alphanumeric sender, GSM 7-bit text. */
    static byte[] deliverPdu(String sender, String text) {
        byte[] from = pack7(sender);
        byte[] body = pack7(text);
        // 4 covers the bytes before the address; 10 covers the two zero bytes, the 7-byte
        // timestamp and the length byte.
        byte[] pdu = new byte[4 + from.length + 10 + body.length];
        int i = 0;
        pdu[i++] = 0x00;
        pdu[i++] = 0x04;
        // The address length counts 4-bit units of the packed sender, e.g. 9 characters give 63
        // bits, so (63 + 3) / 4 = 16, which is the 8 bytes pack7 returns.
        pdu[i++] = (byte) ((sender.length() * 7 + 3) / 4);
        pdu[i++] = (byte) 0xD0;
        System.arraycopy(from, 0, pdu, i, from.length);
        i += from.length;
        pdu[i++] = 0x00;
        pdu[i++] = 0x00;
        byte[] timestamp = {0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x00};
        System.arraycopy(timestamp, 0, pdu, i, 7);
        i += 7;
        // The user-data length counts characters (septets), not packed bytes: "482913" is 6 here
        // but packs into 6 * 7 = 42 bits, i.e. 6 bytes.
        pdu[i++] = (byte) text.length();
        System.arraycopy(body, 0, pdu, i, body.length);
        return pdu;
    }

    static byte[] pack7(String text) {
        // Rounds up to whole bytes: 9 characters take 63 bits and need 8 bytes.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int c = 0; c < text.length(); c++) {
            int bit = c * 7;
            int value = text.charAt(c) & 0x7F;
            out[bit / 8] |= (byte) (value << (bit % 8));
            // A 7-bit value starting at bit offset 2 to 7 of a byte runs past its end, so its high
            // bits go into the next byte; at offset 0 or 1 it fits.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (value >> (8 - bit % 8));
            }
        }
        return out;
    }

    static Intent sms(String sender, String text) {
        Bundle extras = new Bundle();
        extras.putSerializable("pdus", new Object[]{deliverPdu(sender, text)});
        extras.putString("format", "3gpp");
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(extras);
    }

    @Test
    public void anOtpFromABrandSenderFillsTheFieldAndOthersAreIgnored() {
        MainScreen.grant(Manifest.permission.READ_SMS);
        screen.bridge().onRegistrationOtpReading("otpField");
        int loads = screen.loads().size();
        app.sendBroadcast(sms("VK-Friend", "482913"));
        shadowOf(Looper.getMainLooper()).idle();
        // A message from this sender changes nothing on the page.
        assertEquals(loads, screen.loads().size());
        app.sendBroadcast(sms("AM-JustdI", "482913"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.loads().contains("javascript:document.getElementById('otpField').value = '482913';"
                + "document.getElementById('otpField').focus();$('#otpField').keyup();"));
        // A code that is accepted is filled in and then followed by the verify call.
        assertEquals("javascript:window.jdlite.verifyUserFn()", screen.lastLoad());
    }

    static Intent retrieved(String message) {
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        return new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras);
    }

    @Test
    public void theRetrieverOtpReachesThePageUntilRegistrationSucceeds() {
        screen.bridge().onRegistrationOtpReading("otpInput");
        app.sendBroadcast(retrieved("<#> Your code is 904512. FA+9qCX9VSu"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.jdlite.pushOtp('{\"otp\":\"904512\"}')", screen.lastLoad());
        app.sendBroadcast(retrieved("<#> Hi. Your code is 9045."));
        shadowOf(Looper.getMainLooper()).idle();
        // Both the 6-digit and the 4-digit code are taken from the retrieved text.
        assertEquals("javascript:window.jdlite.pushOtp('{\"otp\":\"9045\"}')", screen.lastLoad());
        int loads = screen.loads().size();
        app.sendBroadcast(retrieved("<#> Hello, no code here"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loads, screen.loads().size());
        screen.bridge().onRegistrationSuccesful("{}");
        loads = screen.loads().size();
        app.sendBroadcast(retrieved("<#> Your code is 904512. FA+9qCX9VSu"));
        shadowOf(Looper.getMainLooper()).idle();
        // After registration succeeds, retrieved messages no longer reach the page.
        assertEquals(loads, screen.loads().size());
    }

    @Test
    public void smsSpeechCameraAndStatusBarJobs() throws Exception {
        // the phone's SMS service, as the platform hands it to SmsManager
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? Boolean.TRUE : method.getName().equals("asBinder") ? new android.os.Binder() : null));
        // 27 + 3 * 72 = 243 characters, more than one SMS holds, so it must be sent as a multipart
        // message.
        String text = "Your booking is confirmed. " + "Details follow in a long message that needs more than one part to send. ".repeat(3);
        // The text arrives URL-encoded; joining the parts must give back the decoded original.
        screen.bridge().sendSMS("", "9876543210", "req1", java.net.URLEncoder.encode(text, "UTF-8"));
        assertEquals("9876543210", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(text, String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));

        screen.bridge().textToSpeech("Turn left");
        assertEquals("Turn left", shadowOf(JdliteHelper.tts).getLastSpokenText());

        MainScreen.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.bridge().getCameraPermission("{\"fn\":\"openCamera\"}");
        assertEquals("javascript:openCamera('')", screen.lastLoad());

        screen.bridge().setJdliteStatusBarColor("#123456");
        // The opaque alpha 0xFF is added to the six-digit colour.
        assertEquals(0xFF123456, screen.activity.getWindow().getStatusBarColor());
    }
}
