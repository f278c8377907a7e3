package util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class ByteDecoder {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex digits with no separator; a null array throws NullPointerException.
     */
    public static String toHexString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return hex.toString();
    }

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Returns null for a null list.
     */
    public static byte[] concat(ArrayList<byte[]> blocks) {
        if (blocks == null) {
            return null;
        }
        byte[] result = new byte[0];
        for (byte[] block : blocks) {
            result = concat(result, block);
        }
        return result;
    }

    public static byte[] subArray(byte[] data, int start, int length) {
        return Arrays.copyOfRange(data, start, start + length);
    }

    /**
     * Returns null when the stream ends before count bytes were read.
     */
    public static byte[] readBytes(InputStream inputStream, int count) throws IOException {
        byte[] buffer = new byte[count];
        return inputStream.readNBytes(buffer, 0, count) == count ? buffer : null;
    }

    public static String decode(InputStream inputStream) throws IOException {
        return decode(inputStream.readAllBytes());
    }

    public static String decode(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static int toUnsignedInt(byte b) {
        return b & 0xFF;
    }

    public static int readUnsignedShort(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    /**
     * Big-endian, each byte unsigned: {1, 44} gives 300.
     */
    public static int toInt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static byte[] shortToBytes(short value) {
        return new byte[] { (byte) (value >> 8), (byte) value };
    }

    /**
     * Puts separator after every group of characters; with separatorAtEnd the last group gets one
     * too. For example ("AABBCC", ":", 2, false) gives "AA:BB:CC".
     */
    public static String insertSeparator(String text, String separator, int every, boolean separatorAtEnd) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i += every) {
            result.append(text, i, Math.min(i + every, text.length()));
            if (separatorAtEnd || i + every < text.length()) {
                result.append(separator);
            }
        }
        return result.toString();
    }
}
