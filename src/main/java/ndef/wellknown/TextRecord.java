package ndef.wellknown;

import ndef.NdefParser;
import ndef.NdefRecord;
import util.ByteDecoder;

import java.nio.charset.StandardCharsets;

public class TextRecord {
    public static final byte[] RTD_TEXT_TYPE = new byte[] { 0x54 };

    private static final int STATUS_HEADER_LENGTH = 3;
    private static final int UTF16_FLAG = 0x80;
    private static final int LANGUAGE_LENGTH_MASK = 0x3F;

    private byte[] data;

    public TextRecord(byte[] data) {
        this.data = data;
    }

    /**
     * The status byte's low six bits give the language code's length; the text after the code is
     * decoded as UTF-16 when its top bit is set, else as UTF-8.
     */
    public String getText() {
        if (data != null && data.length > STATUS_HEADER_LENGTH) {
            int start = Math.min(data.length, 1 + (data[0] & LANGUAGE_LENGTH_MASK));
            byte[] bytes = ByteDecoder.subArray(data, start, data.length - start);

            return new String(bytes, isUtf16() ? StandardCharsets.UTF_16 : NdefParser.UTF8_CHARSET);
        }

        return null;
    }

    public boolean isUtf16() {
        // Requires more than three bytes, so a record holding only the header counts as not
        // UTF-16.
        if (data != null && data.length > STATUS_HEADER_LENGTH) {
            return (data[0] & UTF16_FLAG) != 0;
        }

        return false;
    }

    public String getLanguage() {
        if (data != null && data.length > STATUS_HEADER_LENGTH) {
            // The code follows the status byte; createTextRecord puts "en" there.
            int length = Math.min(data.length - 1, data[0] & LANGUAGE_LENGTH_MASK);
            byte[] bytes = ByteDecoder.subArray(data, 1, length);

            return new String(bytes, NdefParser.UTF8_CHARSET);
        }

        return null;
    }

    public static NdefRecord createTextRecord(String text) {
        // Text is encoded as UTF-8 and appended after the three-byte header.
        final byte[] statusByte = new byte[] { 0x02, 0x65, 0x6e };  // status byte, language "en"
        final byte[] data = ByteDecoder.concat(statusByte, text.getBytes(NdefParser.UTF8_CHARSET));

        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, false, RTD_TEXT_TYPE, new byte[] {}, data);
    }
}
