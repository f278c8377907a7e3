/*
 * Builds a media-type record from a type string and a data string, both encoded in the platform
 * default charset, with an empty id.
 */
package ndef.wellknown;

import ndef.NdefRecord;

public class MimeRecordBuilder {
    private byte[] data;

    public MimeRecordBuilder(byte[] data) {
        this.data = data;
    }

    public static NdefRecord createMimeRecord(String type, String data) {
        return new NdefRecord(
                NdefRecord.TNF_MEDIA,
                false,
                type.getBytes(),
                new byte[] {},
                data.getBytes());
    }
}
