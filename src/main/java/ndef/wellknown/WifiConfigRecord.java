/*
 * Reads Wi-Fi credential fields from a payload of attributes held in data, each a two-byte tag, a
 * two-byte length and a value, and builds such a payload. Every getter goes through findAttribute,
 * which scans for the first usable attribute with the wanted tag and returns its value bytes. The
 * string getters return an empty string when no value is found, and the byte getters return null.
 * createWifiRecord writes the network index, SSID, authentication type, encryption type, key and
 * MAC attributes, then wraps them in one credential-list attribute, the container that
 * findAttribute steps into rather than over. data must be non-null before any getter is called.
 */
package ndef.wellknown;

import ndef.NdefParser;
import ndef.NdefRecord;
import util.ByteDecoder;

import java.util.Arrays;

public class WifiConfigRecord {
    public static final byte[] WSC_MIME_TYPE = new byte[] {
        'a', 'p', 'p', 'l', 'i', 'c', 'a', 't', 'i', 'o', 'n', '/',
        'v', 'n', 'd', '.', 'w', 'f', 'a', '.', 'w', 's', 'c'
    };

    public static final byte[] AUTH_TYPE_OPEN_BYTES = new byte[] { 0, 1 };

    public static final byte[] AUTH_TYPE_WPA_PERSONAL_BYTES = new byte[] { 0, 2 };
    public static final byte[] AUTH_TYPE_SHARED_BYTES = new byte[] { 0, 4 };
    public static final byte[] AUTH_TYPE_WPA_ENTERPRISE_BYTES = new byte[] { 0, 8 };
    public static final byte[] AUTH_TYPE_WPA2_ENTERPRISE_BYTES = new byte[] { 0, 16 };
    public static final byte[] AUTH_TYPE_WPA2_PERSONAL_BYTES = new byte[] { 0, 32 };
    /**
     * {0, 34} is the OR of the WPA personal and WPA2 personal values, 2 | 32. AES_TKIP below is
     * likewise 4 | 8 = 12.
     */
    public static final byte[] AUTH_TYPE_WPA_WPA2_PERSONAL_BYTES = new byte[] { 0, 34 };

    public static final byte[] ENCRYPT_TYPE_NONE_BYTES = new byte[] { 0, 1 };
    public static final byte[] ENCRYPT_TYPE_WEP_BYTES = new byte[] { 0, 2 };
    public static final byte[] ENCRYPT_TYPE_TKIP_BYTES = new byte[] { 0, 4 };
    public static final byte[] ENCRYPT_TYPE_AES_BYTES = new byte[] { 0, 8 };
    public static final byte[] ENCRYPT_TYPE_AES_TKIP_BYTES = new byte[] { 0, 12 };

    public static final byte[] ZERO_KEY_BYTES = new byte[] {
        '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'
    };

    /**
     * Listed in the same order as the AUTH_TYPE_*_BYTES constants above; ENCRYPT_TYPE_NAMES
     * likewise follows the ENCRYPT_TYPE_*_BYTES order.
     */
    public static final String[] AUTH_TYPE_NAMES = new String[] {
        "record_auth_open_wifi",
        "record_auth_wpa_personal_wifi",
        "record_auth_shared_wifi",
        "record_auth_wpa_enterprise_wifi",
        "record_auth_wpa2_enterprise_wifi",
        "record_auth_wpa2_personal_wifi",
        "record_auth_wpa_wpa2_personal_wifi"
    };

    public static final String[] ENCRYPT_TYPE_NAMES = new String[] {
        "record_encrypt_none_wifi",
        "record_encrypt_wep_wifi",
        "record_encrypt_tkip_wifi",
        "record_encrypt_aes_wifi",
        "record_encrypt_aes_tkip_wifi"
    };

    public static final byte[] ATTR_VERSION_TAG = new byte[] { 0x00, 0x10 };
    public static final byte[] ATTR_CREDENTIAL_TAG = new byte[] { 0x10, 0x4A };
    public static final byte[] ATTR_CREDENTIAL_LIST_TAG = new byte[] { 0x10, 0x0E };
    public static final byte[] ATTR_NETWORK_INDEX_TAG = new byte[] { 0x10, 0x26 };
    public static final byte[] ATTR_SSID_TAG = new byte[] { 0x10, 0x45 };
    public static final byte[] ATTR_AUTH_TYPE_TAG = new byte[] { 0x10, 0x03 };
    public static final byte[] ATTR_ENCRYPT_TYPE_TAG = new byte[] { 0x10, 0x0F };
    public static final byte[] ATTR_NETWORK_KEY_TAG = new byte[] { 0x10, 0x27 };
    public static final byte[] ATTR_MAC_ADDRESS_TAG = new byte[] { 0x10, 0x20 };
    public static final byte[] ATTR_NETWORK_KEY_INDEX_TAG = new byte[] { 0x10, 0x01 };
    public static final byte[] ATTR_VENDOR_EXT_TAG = new byte[] { 0x10, 0x49 };
    public static final byte[] ATTR_CONFIG_METHODS_TAG = new byte[] { 0x10, 0x2C };

    /**
     * findAttribute treats only a byte equal to this as the start of a tag, so it can find only
     * tags whose first byte is 10.
     */
    public static final byte ATTR_PREFIX_BYTE = 0x10;

    private byte[] data = null;

    public WifiConfigRecord(byte[] data) {
        this.data = data;
    }

    public String getSsid() {
        byte[] value = findAttribute(ATTR_SSID_TAG);
        String result = "";

        // An attribute that is absent, or present with zero length, gives an empty string, because
        // findAttribute passes over zero-length matches.
        if (value != null && value.length > 0) {
            result = new String(value, NdefParser.UTF8_CHARSET);
        }

        return result;
    }

    public String getPassword() {
        byte[] value = findAttribute(ATTR_NETWORK_KEY_TAG);
        String result = "";

        if (value != null && value.length > 0) {
            result = new String(value, NdefParser.UTF8_CHARSET);
        }

        return result;
    }

    public String getMacAddress() {
        byte[] value = findAttribute(ATTR_MAC_ADDRESS_TAG);
        String result = "";

        if (value != null && value.length > 0) {
            // ByteDecoder.insertSeparator is given ":" and 2 to split the hex text into two-digit
            // groups.
            final String address = ByteDecoder.toHexString(value);
            result = ByteDecoder.insertSeparator(address, ":", 2, false);
        }

        return result;
    }

    public String getEncryptionType() {
        byte[] value = findAttribute(ATTR_ENCRYPT_TYPE_TAG);
        String result = "";

        if (value != null && value.length > 0) {
            // Only an exact two-byte match counts; a value of another length, such as {8}, falls
            // through to UNKNOWN.
            if (Arrays.equals(value, ENCRYPT_TYPE_NONE_BYTES)) {
                result = "NONE";
            } else if(Arrays.equals(value, ENCRYPT_TYPE_WEP_BYTES)) {
                result = "WEP";
            } else if(Arrays.equals(value, ENCRYPT_TYPE_TKIP_BYTES)) {
                result = "TKIP";
            } else if(Arrays.equals(value, ENCRYPT_TYPE_AES_BYTES)) {
                result = "AES";
            } else if(Arrays.equals(value, ENCRYPT_TYPE_AES_TKIP_BYTES)) {
                result = "AES/TKIP";
            } else {
                result = "UNKNOWN";
            }
        }

        return result;
    }

    /**
     * Returns null when the attribute is absent, unlike the string getters.
     */
    public byte[] getEncryptionBytes() {
        return findAttribute(ATTR_ENCRYPT_TYPE_TAG);
    }

    public byte[] getAuthBytes() {
        return findAttribute(ATTR_AUTH_TYPE_TAG);
    }

    public String getAuthType() {
        byte[] value = findAttribute(ATTR_AUTH_TYPE_TAG);
        String result = "";

        if (value != null && value.length > 0) {
            if (Arrays.equals(value, AUTH_TYPE_OPEN_BYTES)) {
                result = "OPEN";
            } else if(Arrays.equals(value, AUTH_TYPE_WPA_PERSONAL_BYTES)) {
                result = "WPA PERSONAL";
            } else if(Arrays.equals(value, AUTH_TYPE_SHARED_BYTES)) {
                result = "SHARED";
            } else if(Arrays.equals(value, AUTH_TYPE_WPA_ENTERPRISE_BYTES)) {
                result = "WPA ENTERPRISE";
            } else if(Arrays.equals(value, AUTH_TYPE_WPA2_ENTERPRISE_BYTES)) {
                result = "WPA2 ENTERPRISE";
            } else if(Arrays.equals(value, AUTH_TYPE_WPA2_PERSONAL_BYTES)) {
                result = "WPA2 PERSONAL";
            } else if(Arrays.equals(value, AUTH_TYPE_WPA_WPA2_PERSONAL_BYTES)) {
                result = "WPA/WP2 PERSONAL";
            } else {
                result = "UNKNOWN";
            }
        }

        return result;
    }

    private byte[] findAttribute(byte[] searchForTag) {
        byte[] result = null;

        // watchDog counts passes and stops the scan after 5000 of them, whatever happens to i. A
        // tag not found by then gives null.
        for(int i = 0, watchDog = 0; i < data.length && watchDog < 5000; watchDog++) {
            byte mByte = data[i];

            // A 10 byte needs three more bytes after it to hold a full tag and length. Otherwise
            // it is stepped over like any other byte.
            if (mByte == ATTR_PREFIX_BYTE && i + 3 < data.length) {
                int len = ByteDecoder.toInt(new byte[] { data[i+2], data[i+3] });
                byte[] tag = new byte[] { data[i], data[i+1] };

                // Zero-length matches are passed over, and the scan goes on to look for a later
                // attribute with the same tag.
                if (Arrays.equals(tag, searchForTag) && len != 0) {
                    int start = i + 4;
                    int end = start + len - 1;

                    // A value that runs past the end of data is not returned. i += 4 then moves
                    // into that value, and scanning continues from there.
                    if (start <= end && end < data.length) {
                        result = ByteDecoder.subArray(data, start, end - start + 1);
                        break;
                    }
                    i += 4;

                } else if (Arrays.equals(tag, ATTR_CREDENTIAL_LIST_TAG)) {
                    i += 4;
                } else {
                    // Any other attribute is skipped whole. Example with createWifiRecord output
                    // 10 0E LL LL 10 26 00 01 01 10 45 00 04 h o m e: searching for the SSID tag
                    // steps i from 0 to 4 into the list, then from 4 to 9 past the network index.
                    // At 9 it returns the four bytes "home" at indexes 13 to 16.
                    i = i + len + 4;
                }
            } else {
                i++;
            }
        }

        return result;
    }

    public static NdefRecord createWifiRecord(String ssid,
                                              String password,
                                              byte[] authType,
                                              byte[] encryptType) {
  
        final String mimeType = "application/vnd.wfa.wsc";
        final byte[] ssidByte = ssid.getBytes(NdefParser.UTF8_CHARSET);
        final byte[] passwordByte = password.getBytes(NdefParser.UTF8_CHARSET);

        // Each length is two bytes, high then low: a 300-byte SSID gives 1 and 44.
        final byte[] ssidLength =
            new byte[] { (byte)(ssidByte.length / 256), (byte)(ssidByte.length % 256) };

        final byte[] passwordLength =
            new byte[] { (byte)(passwordByte.length / 256), (byte)(passwordByte.length % 256) };

        final byte[] authLength =
            new byte[] { (byte)(authType.length / 256), (byte)(authType.length % 256) };

        final byte[] cryptLength =
            new byte[] { (byte)(encryptType.length / 256), (byte)(encryptType.length % 256) };

        // Attributes are appended in this order; each one is a tag, a two-byte length and a value.
        byte[] credentials = new byte[] {};

        credentials = ByteDecoder.concat(credentials, ATTR_NETWORK_INDEX_TAG);
        // Network index attribute: length 0 1 and a one-byte value of 1.
        credentials = ByteDecoder.concat(credentials, new byte[] { 0, 1, 1 });

        credentials = ByteDecoder.concat(credentials, ATTR_SSID_TAG);
        credentials = ByteDecoder.concat(credentials, ssidLength);
        credentials = ByteDecoder.concat(credentials, ssidByte);

        credentials = ByteDecoder.concat(credentials, ATTR_AUTH_TYPE_TAG);
        credentials = ByteDecoder.concat(credentials, authLength);
        credentials = ByteDecoder.concat(credentials, authType);

        credentials = ByteDecoder.concat(credentials, ATTR_ENCRYPT_TYPE_TAG);
        credentials = ByteDecoder.concat(credentials, cryptLength);
        credentials = ByteDecoder.concat(credentials, encryptType);

        credentials = ByteDecoder.concat(credentials, ATTR_NETWORK_KEY_TAG);
        credentials = ByteDecoder.concat(credentials, passwordLength);
        credentials = ByteDecoder.concat(credentials, passwordByte);

        credentials = ByteDecoder.concat(credentials, ATTR_MAC_ADDRESS_TAG);
        credentials = ByteDecoder.concat(credentials, new byte[] { 0, 6 });
        // The MAC attribute is always six FF bytes.
        credentials = ByteDecoder.concat(credentials, new byte[] { -1, -1, -1, -1, -1, -1 });

        // Length of all the attributes above, which become the body of the credential list
        // attribute.
        final byte[] credLength = new byte[] {
                (byte)(credentials.length / 256),
                (byte)(credentials.length % 256)
        };

        byte[] payload = new byte[] {};
        payload = ByteDecoder.concat(payload, ATTR_CREDENTIAL_LIST_TAG);  // Credential List Tag
        payload = ByteDecoder.concat(payload, credLength);                // Credential List Tag Length
        payload = ByteDecoder.concat(payload, credentials);               // Credential List Tag Elements

        return new NdefRecord(NdefRecord.TNF_MEDIA,
                              false,
                              mimeType.getBytes(),
                              new byte[] {},
                              payload);
    }
}
