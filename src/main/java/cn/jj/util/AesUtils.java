/*
 * Encrypts and decrypts UTF-8 text with AES in ECB mode with PKCS5 padding, and wraps the cipher
 * bytes as single-line Base64 through cn.jj.util.Base64. Every failure is logged and returned as
 * "", so a caller cannot tell an error apart from empty plain text.
 */
package cn.jj.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 16-byte key; cipher text is Base64.
 */
public class AesUtils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static byte[] generateKey() {
        // Sixteen random bytes give an AES-128 key. Keys of 24 or 32 bytes also work with encrypt
        // and decrypt; any other size fails in init and gives "".
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    /**
     * Returns "" when the text can't be encrypted.
     */
    public static String encrypt(byte[] key, String plain) {
        if (null == key || null == plain) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            // PKCS5 padding rounds up to the next 16-byte block: 5 bytes of text become 16 cipher
            // bytes, and 16 bytes become 32.
            return Base64.encode(cipher.doFinal(plain.getBytes("UTF-8")));
        } catch (Exception e) {
            Logger.error("AesUtils", "encrypt:" + e.toString());
            return "";
        }
    }

    /**
     * Returns "" when the text is not Base64 or was not encrypted under this key.
     */
    public static String decrypt(byte[] key, String encrypted) {
        if (null == key || StringUtils.isEmpty(encrypted)) {
            return "";
        }
        try {
            byte[] data = Base64.decode(encrypted);
            // decode returns null for text that is not Base64 instead of throwing.
            if (null == data) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            // A wrong key normally fails the padding check in doFinal and ends in the catch,
            // giving "".
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            Logger.error("AesUtils", "decrypt:" + e.toString());
            return "";
        }
    }
}
