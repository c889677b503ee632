package com.belvatro.iot.Utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * DES/ECB/PKCS5Padding of the UTF-8 bytes of data, with the first 8 UTF-8 bytes of key as the
     * DES key, returned as Base64 with no line breaks. Returns "" for null or empty data, and on
     * any failure (for example a null key or one shorter than 8 bytes); it never throws.
     */
    public static String encode(String data, String key) {
        if (data == null || data.length() == 0 || key == null) {
            return "";
        }
        try {
            DESKeySpec spec = new DESKeySpec(key.getBytes(UTF8));
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(spec);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encrypted = cipher.doFinal(data.getBytes(UTF8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
