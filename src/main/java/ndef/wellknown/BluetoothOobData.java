/*
 * Reads a MAC address and a three-byte class value out of an out-of-band payload held in data, and
 * builds such a payload from a MAC string. createMacRecord stores the six address bytes in reverse
 * at indexes 2 to 7, and getMacAddress reads indexes 7 down to 2, so each undoes the other.
 * getServiceClassNames turns the list from getServiceClasses into text.
 */
package ndef.wellknown;

import ndef.NdefRecord;
import util.ByteDecoder;

import java.util.ArrayList;

public class BluetoothOobData {
    public enum BluetoothServiceClass {
        LIMITED_DISCOVERABLE_MODE,
        POSITIONING,
        NETWORKING,
        RENDERING,
        CAPTURING,
        OBJECT_TRANSFER,
        AUDIO,
        TELEPHONY,
        INFORMATION,
        RESERVED
    }

    public static final byte[] MIME_TYPE = new byte[] {
        'a', 'p', 'p', 'l', 'i', 'c', 'a', 't', 'i', 'o', 'n', '/', 'v', 'n', 'd',
        '.', 'b', 'l', 'u', 'e', 't', 'o', 'o', 't', 'h', '.', 'e', 'p', '.', 'o', 'o', 'b'
    };

    private static final byte[] SERVICE_CLASS_BYTES = new byte[] { -1, -32, 0 };
    private static final byte[] DEVICE_CLASS_BYTES = new byte[] { 0, 31, 0 };
    private static final byte[] SERVICE_CLASS_MASK_BYTES = new byte[] { 0, 0, -1 };

    private byte[] data;

    public BluetoothOobData(byte[] data) {
        this.data = data;
    }

    public String getMacAddress() {
        String macAddress = "";

        if (data != null && data.length >= 8) {
            // Example: bytes FF EE DD CC BB AA at indexes 2 to 7 come out in the order AA, BB, CC,
            // DD, EE, FF, joined by colons.
            for (int i = 7; i >= 2; i--) {
                macAddress += ByteDecoder.toHexString(new byte[] { data[i] });
                if (i > 2) {
                    macAddress += ":";
                }
            }
        }

        return macAddress;
    }

    public byte[] getClassOfDevice() {
        if (data != null && data.length >= 12) {
            // Scanning starts after the first eight bytes. The first index holding 4 then 13, with
            // three more bytes after it, wins, and those three bytes are returned in reverse
            // order. For example, 04 0D 0C 02 5A gives {5A, 02, 0C}. If nothing matches, the
            // result is an empty array.
            for (int i = 8; i < data.length; i++) {
                if (data.length > i + 4 && data[i] == 4 && data[i+1] == 13) {
                    byte b2 = data[i + 2];
                    byte b1 = data[i + 3];
                    byte b0 = data[i + 4];
                    return new byte[] { b0, b1, b2 };
                }
            }
        }

        return new byte[] {};
    }

    public String getClassOfDeviceString() {
        final byte[] data = getClassOfDevice();

        // Returns null rather than an empty string when no class bytes were found.
        if (data != null && data.length > 0) {
            return ByteDecoder.toHexString(data);
        }

        return null;
    }

    public ArrayList<BluetoothServiceClass> getServiceClasses() {
        final ArrayList<BluetoothServiceClass> services = new ArrayList<BluetoothServiceClass>();
        final byte[] data = getClassOfDevice();

        if (data != null && data.length > 0) {
            // service class bits are not decoded
        }

        return services;
    }

    public String getServiceClassNames() {
        String services = "";
        final ArrayList<BluetoothServiceClass> data = this.getServiceClasses();

        if (data != null && !data.isEmpty()) {
            for (BluetoothServiceClass service : data) {
                switch (service) {
                case LIMITED_DISCOVERABLE_MODE:
                    services += ", Limited Discoverable Mode";
                    break;
                case RESERVED:
                    services += ", Reserved";
                    break;
                case POSITIONING:
                    services += ", Positioning";
                    break;
                case NETWORKING:
                    services += ", Networking";
                    break;
                case RENDERING:
                    services += ", Rendering";
                    break;
                case CAPTURING:
                    services += ", Capturing";
                    break;
                case OBJECT_TRANSFER:
                    services += ", Object Transfer";
                    break;
                case AUDIO:
                    services += ", Audio";
                    break;
                case TELEPHONY:
                    services += ", Telephony";
                    break;
                case INFORMATION:
                    services += ", Information";
                    break;
                default:
                    break;
                }
            }
        }

        // Each name is added with a leading comma and space, and then the first two characters are
        // cut. For AUDIO then TELEPHONY this builds ", Audio, Telephony" and returns "Audio,
        // Telephony".
        return !services.isEmpty() ? services.substring(2) : services;
    }

    public static NdefRecord createMacRecord(String macAddress) {
        final String mimeType = "application/vnd.bluetooth.ep.oob";
        // Needs at least six colon-separated hex parts. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and non-hex parts throw NumberFormatException. Parts
        // after the sixth are ignored.
        final String[] macAddressParts = macAddress.split(":");
        final byte[] mimeData = new byte[8];

        // Bytes 0 and 1 are 8 and 0; the 8 matches the array's total length.
        mimeData[0] = (byte) 8;
        mimeData[1] = (byte) 0;

        int p = 2;

        for (int i = 5; i >= 0; i--) {
            mimeData[p] = (byte) Integer.parseInt(macAddressParts[i], 16);  // reverse order
            p++;
        }

        return new NdefRecord(
                NdefRecord.TNF_MEDIA,
                false,
                mimeType.getBytes(),
                new byte[] {},
                mimeData);
    }
}
