/*
 * Holds two independent helpers: a hex digest of the app's signing certificates, and decryption of
 * Base64 AES text with a key derived from a key string. The digest throws IllegalStateException
 * when MD5 or the package lookup fails, whereas decryption logs every failure and returns null.
 */
package com.valtalio.device.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * @function: 签名摘要与卡密解密
 */
public class SecurityUtil {

    /**
     * MD5 (hex) over the bytes of every signing certificate of the app; with none, the MD5 of
     * nothing.
     */
    public static String getSignatureHash(Context context) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    md5.update(signature.toByteArray());
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // Each byte becomes two lowercase hex digits, so 0x0a gives 0a, and the 16-byte
                // MD5 always yields 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES/ECB/PKCS5Padding over Base64 text; the 128-bit key is the MD5 of the key text.
     *
     * @return the plain text, or null when there is no text or it does not decrypt with this key
     */
    public static String decryptAes(String key, String text) {
        try {
            // MD5 always yields 16 bytes, exactly an AES-128 key, whatever the key text's length.
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            LogUtil.error("SecurityUtil", "" + e);
            return null;
        }
    }
}
