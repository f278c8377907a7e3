package ndef.wellknown;

/**
 * A contact is a media record of this type whose payload is the vCard text.
 */
public class NdefVCard {
    public static final byte[] VCARD_MIME_TYPE = new byte[] {
        't', 'e', 'x', 't', '/', 'v', 'c', 'a', 'r', 'd'
    };
}
