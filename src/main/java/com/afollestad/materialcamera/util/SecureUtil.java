/*
 * Hash helpers that render digest bytes as lower-case hex. toHex is package-private and shared
 * with MD5.
 */
package com.afollestad.materialcamera.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecureUtil {

    /**
     * SHA-1 of the UTF-8 text, as lower-case hex.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        return toHex(digest.digest(text.getBytes("UTF-8")));
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads each byte to two digits, so 0x0a gives "0a". A negative byte such as -1
            // prints as "ff", because the formatter treats a byte as unsigned for %x. A 20-byte
            // SHA-1 digest becomes 40 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
