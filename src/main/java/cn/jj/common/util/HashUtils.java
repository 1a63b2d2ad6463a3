/*
 * Hashes text with MD5 over its UTF-8 bytes and spells the 16-byte digest as 32 hex characters;
 * hash is the same call under another name.
 */
package cn.jj.common.util;

import java.security.MessageDigest;

/**
 * Digests of UTF-8 text as lower-case hex.
 */
public class HashUtils {

    /**
     * MD5 as 32 hex characters; null counts as "".
     */
    public static String hexDigest(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((null == value ? "" : value).getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // The mask makes each byte unsigned, so byte -1 prints as ff.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // Any failure answers "" rather than throwing.
            return "";
        }
    }

    public static String hash(String value) {
        return hexDigest(value);
    }
}
