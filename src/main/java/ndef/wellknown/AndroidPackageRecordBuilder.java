/*
 * Builds an external-type record whose type is the given bytes and whose id is empty. Its payload
 * is the package name encoded in the platform default charset.
 */
package ndef.wellknown;

import ndef.NdefRecord;

public class AndroidPackageRecordBuilder {
    public static final byte[] PACKAGE_MIME_TYPE = new byte[] {
        'a', 'n', 'd', 'r', 'o', 'i', 'd', '.', 'c', 'o', 'm', ':', 'p', 'k', 'g'
    };

    private byte[] data;
    public AndroidPackageRecordBuilder(byte[] data) { this.data = data; }

    public static NdefRecord createAarRecord(byte[] type, String packageAndroid) {
        return new NdefRecord(
                NdefRecord.TNF_EXTERNAL,
                false,
                type,
                new byte[0],
                packageAndroid.getBytes());
    }
}
