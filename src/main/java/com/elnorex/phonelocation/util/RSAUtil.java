/*
 * Encrypts UTF-8 text for the server with its RSA public key and returns the result in Base64.
 */
package com.elnorex.phonelocation.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {
    /**
     * The server's public key.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDdKuwZPzAb+6msL4F9eSyrhGz9mVGSS/tDacpo2VxCRGXLwPnCOX93yd0n0ssd5rujH+dDRljbodjKMDv/zB12Ko3BFeRBF7o1PIE3s/yfnHWx1Tj3aGjnIGZ0hQhzaYlFz7hunHq+Zak8NGUOhncs7kftRQfF/tgkSM3deN/GGQIDAQAB";

    /**
     * PKCS#1 v1.5 padding is random, so equal inputs give different outputs. The input is limited
     * to the key's byte length minus 11. The key is parsed again on every call.
     */
    public static String encrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP))));
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
