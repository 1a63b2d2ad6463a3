/*
 * Holds one RSA public key in a static field, loaded from Base64 X.509 text, and encrypts UTF-8
 * text with PKCS#1 padding, returning Base64. A later load replaces the key for every caller. A
 * failed load clears it, so encrypt gives "" until a good key is loaded.
 */
package cn.jj.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts with one loaded RSA public key; cipher text is Base64.
 */
public class RsaUtils {
    private static PublicKey publicKey = null;

    /**
     * Takes an X.509 key in Base64; a bad key leaves none loaded.
     */
    public static void loadPublicKey(String base64Key) {
        try {
            // decode returns null for bad Base64; the key spec then throws, and the catch clears
            // the key.
            byte[] der = Base64.decode(base64Key);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            publicKey = null;
            Logger.error("RsaUtils", "loadPublicKey:" + e.toString());
        }
    }

    /**
     * Returns "" with no key loaded or when the text is too long for the key.
     */
    public static String encrypt(String plain) {
        if (null == publicKey || null == plain) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 padding takes 11 bytes, so a 2048-bit key fits at most 245 bytes of UTF-8
            // text. Longer text throws and gives "".
            return Base64.encode(cipher.doFinal(plain.getBytes("UTF-8")));
        } catch (Exception e) {
            Logger.error("RsaUtils", "encrypt:" + e.toString());
            return "";
        }
    }
}
