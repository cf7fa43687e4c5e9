/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or null if the
 * MD5 algorithm is unavailable.
 */
package com.almevia.platform;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        StringBuffer hex = new StringBuffer("");
        for (int i = 0; i < hash.length; i++) {
            int b = hash[i];
            // Maps the signed byte to 0..255 and pads values below 16, so byte -1 gives ff and
            // byte 10 gives 0a.
            if (b < 0) b += 0x100;
            if (b < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b));
        }
        return hex.toString();
    }
}
