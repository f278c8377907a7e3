package util;

import java.io.InputStream;
import java.security.MessageDigest;

public class Sha1Util {

    public static byte[] hash(InputStream inputStream) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        return digest.digest(inputStream.readAllBytes());
    }
}
