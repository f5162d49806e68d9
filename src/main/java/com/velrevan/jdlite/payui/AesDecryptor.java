/*
 * Base64-decodes a string and decrypts it with AES in ECB mode with PKCS5 padding, using the raw
 * bytes of the key string as the key. It returns the plaintext as a String, or null if any step
 * throws. The key must be 16, 24 or 32 bytes long.
 */
package com.velrevan.jdlite.payui;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesDecryptor {

    public static String decrypt(String encryptedValue, String key) {
        Cipher c = null;
        byte[] dec = null;
        SecretKeySpec aesKey;
        try {
            aesKey = new SecretKeySpec(key.getBytes(), "AES");
            c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, aesKey);
            dec = c.doFinal(Base64.decode(encryptedValue, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dec != null ? new String(dec) : null;
    }


}
