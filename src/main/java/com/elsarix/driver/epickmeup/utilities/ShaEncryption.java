/*
 * Produces the lowercase hex MD5 digest of a fixed key string, which ServerUtilities sends as the
 * appkey parameter. Every call returns the same string.
 */
package com.elsarix.driver.epickmeup.utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShaEncryption {

    String s =  "YOUR_APP_KEY_SECRET";

    final String MD5;

    public ShaEncryption() {
        MD5 = "MD5";
    }

    public final String md5Encrypt() {
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance(MD5);
            // getBytes uses the platform's default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps each byte to 0–255 so negative bytes don't sign-extend.
                // For example, byte -1 gives "ff", and 5 gives "5", which the padding turns into
                // "05".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // null is returned only when MD5 is unavailable.
        return null;
    }
}
