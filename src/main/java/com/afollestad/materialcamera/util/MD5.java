/*
 * Streams a file through the MD5 digest in 8 KB chunks and passes the raw 16 bytes to
 * SecureUtil.toHex to get text.
 */
package com.afollestad.materialcamera.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a file, as the lower-case hex text the backend compares.
 */
public class MD5 {

    public static String getMD5Checksum(String path) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // Throws if the path is missing or unreadable, and the caller receives that exception
        // because the method declares Exception.
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes actually read are fed in, because the last chunk is usually
                // shorter than the buffer.
                digest.update(buffer, 0, read);
            }
        } finally {
            // Runs even when a read throws, so the stream is closed on every path after it opens.
            in.close();
        }
        // The 16 digest bytes become 32 hex characters.
        return SecureUtil.toHex(digest.digest());
    }
}
