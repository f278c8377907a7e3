package ndef.wellknown;

import ndef.NdefParser;
import ndef.NdefRecord;
import util.ByteDecoder;

public class TextRecord {
    public static final byte[] RTD_TEXT_TYPE = new byte[] { 0x54 };

    private static final int STATUS_HEADER_LENGTH = 3;

    private byte[] data;

    public TextRecord(byte[] data) {
        this.data = data;
    }

    /**
     * For the status value 0x02, the three header bytes are dropped; any other status byte leaves
     * the whole array, header included, decoded as UTF-8.
     */
    public String getText() {
        if (data != null && data.length > STATUS_HEADER_LENGTH) {
            byte[] bytes = data;

            if (isUtf16()) {
                bytes = ByteDecoder.subArray(data, STATUS_HEADER_LENGTH, data.length - STATUS_HEADER_LENGTH);
            }

            return new String(bytes, NdefParser.UTF8_CHARSET);
        }

        return null;
    }

    public boolean isUtf16() {
        // Requires more than three bytes, so a record holding only the header counts as not
        // UTF-16.
        if (data != null && data.length > 3) {
            return data[0] == 0x02;
        }

        return false;
    }

    public String getLanguage() {
        if (data != null && data.length > STATUS_HEADER_LENGTH) {
            byte[] bytes = data;

            if (isUtf16()) {
                // Takes the two bytes after the status byte, which is where createTextRecord puts
                // "en".
                bytes = ByteDecoder.subArray(data, 1, 2);
            }

            return new String(bytes, NdefParser.UTF8_CHARSET);
        }

        return null;
    }

    public static NdefRecord createTextRecord(String text) {
        // Text is encoded with the default charset and appended after the three-byte header.
        final byte[] statusByte = new byte[] { 0x02, 0x65, 0x6e };  // status byte, language "en"
        final byte[] data = ByteDecoder.concat(statusByte, text.getBytes());

        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, false, RTD_TEXT_TYPE, new byte[] {}, data);
    }
}
