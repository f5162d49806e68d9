package com.velrevan.jdlite.payui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesDecryptorTest {

    public static String encrypt(String plain, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        return Base64.encodeToString(c.doFinal(plain.getBytes()), Base64.DEFAULT);
    }

    @Test
    public void decryptsWhatTheServerEncrypted() throws Exception {
        assertEquals("4111111111111111", AesDecryptor.decrypt(encrypt("4111111111111111", "YOUR_AES_KEY_16B"), "YOUR_AES_KEY_16B"));
    }

    @Test
    public void aWrongKeyOrGarbageFailsWithoutThrowing() throws Exception {
        assertNull(AesDecryptor.decrypt(encrypt("12", "YOUR_AES_KEY_16B"), "ANOTHER_KEY_16BY"));
        assertNull(AesDecryptor.decrypt("not base64 at all", "YOUR_AES_KEY_16B"));
    }
}
