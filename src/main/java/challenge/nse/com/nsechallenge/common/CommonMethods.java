/*
 * Hashes a string's default-charset bytes with MD5 into lowercase hex, two digits per byte;
 * returns the empty string if MD5 is unavailable.
 */
package challenge.nse.com.nsechallenge.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonMethods {

    public static final String md5(final String toEncrypt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF turns byte -1 into "ff"; the padding loop turns 10 into "0a".
                String s = Integer.toHexString(b & 0xFF);
                while (s.length() < 2) {
                    s = "0" + s;
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
