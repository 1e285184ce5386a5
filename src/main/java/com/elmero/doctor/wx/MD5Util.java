/*
 * Computes the MD5 digest of a string in one static call and returns it as a 32-character
 * lowercase hex string.
 */
package com.elmero.doctor.wx;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * @return the MD5 of the text's bytes in that charset (the platform's when null), as lowercase hex
     */
    public static String CodeMD5Encode(String text, String charset) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(charset == null ? text.getBytes() : text.getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 so %02x always prints two digits;
                // e.g. byte -1 gives "ff" and 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // An unknown charset name or a missing MD5 algorithm surfaces as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }
}
