package util;

import java.util.regex.Pattern;

public class MacValidator {

    private static final Pattern MAC_PATTERN = Pattern.compile("([0-9A-F]{2}:){5}[0-9A-F]{2}");

    /**
     * Six colon-separated pairs of upper-case hex digits, such as "00:1A:7D:DA:71:13".
     */
    public static boolean isValid(String macAddress) {
        return macAddress != null && MAC_PATTERN.matcher(macAddress).matches();
    }
}
