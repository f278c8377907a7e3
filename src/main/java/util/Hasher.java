package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Hasher {

    /**
     * Lower-case hex SHA-256 digest of the text.
     */
    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return ByteDecoder.toHexString(digest.digest(text.getBytes(StandardCharsets.UTF_8))).toLowerCase();
        } catch (Exception e) {
            ErrorLogger.log(e);
            return "";
        }
    }
}
