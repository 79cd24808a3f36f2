/*
 * Encrypts and decrypts UTF-8 text with AES-GCM, drawing keys and IVs from one shared
 * SecureRandom. The same Base64 key must be given to both encrypt and decrypt.
 */
package com.elnorex.phonelocation.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a Base64 key; a message is Base64 of its 12-byte IV followed by the ciphertext.
 */
public class AESUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateKey() {
        // 16 random bytes give an AES-128 key that is 24 Base64 characters long.
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    public static String encrypt(String data, String key) throws Exception {
        byte[] iv = new byte[12];
        // A fresh IV on every call, so the same text encrypts differently each time.
        RANDOM.nextBytes(iv);
        // GCM appends a 16-byte tag. For example, 5 bytes of text become 21 bytes, 33 with the IV
        // and 44 characters in Base64.
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
        byte[] message = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, message, 0, iv.length);
        System.arraycopy(encrypted, 0, message, iv.length, encrypted.length);
        return Base64.encodeToString(message, Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        byte[] message = Base64.decode(data, Base64.NO_WRAP);
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, java.util.Arrays.copyOf(message, 12));
        // doFinal checks the tag and throws if the key, the IV or the bytes do not match.
        return new String(cipher.doFinal(message, 12, message.length - 12), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
