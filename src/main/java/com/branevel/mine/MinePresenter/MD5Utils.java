/*
 * Hashes a string with MD5 for callers that need a hex digest.
 */
package com.branevel.mine.MinePresenter;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Utils {

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 makes BigInteger read the bytes as unsigned, and %032x pads with leading
            // zeros, so a digest starting with a zero byte still yields 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Checked exceptions from the digest lookup or the encoding are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
