package ndef.wellknown;

import ndef.NdefParser;
import ndef.NdefRecord;
import util.ByteDecoder;

import java.net.URI;

/**
 * NFC Forum URI record: the first payload byte is an identifier code standing for one of
 * URI_PREFIXES, the rest is the remainder of the URI in UTF-8.
 */
public class NdefUri {
    public static final byte[] RTD_URI_TYPE = new byte[] { 0x55 };

    /**
     * The URI identifier codes of the NFC Forum URI record; the index is the code.
     */
    public static final String[] URI_PREFIXES = new String[] {
        "", "http://www.", "https://www.", "http://", "https://", "tel:", "mailto:",
        "ftp://anonymous:anonymous@", "ftp://ftp.", "ftps://", "sftp://", "smb://", "nfs://",
        "ftp://", "dav://", "news:", "telnet://", "imap:", "rtsp://", "urn:", "pop:", "sip:",
        "sips:", "tftp:", "btspp://", "btl2cap://", "btgoep://", "tcpobex://", "irdaobex://",
        "file://", "urn:epc:id:", "urn:epc:tag:", "urn:epc:pat:", "urn:epc:raw:", "urn:epc:",
        "urn:nfc:"
    };

    private byte[] data;

    public NdefUri(byte[] data) {
        this.data = data;
    }

    /**
     * The prefix that the identifier code stands for; with no code, the URI's scheme part up to
     * and including the colon ("sms:"), or "" when it has none.
     */
    public String getPrefix() {
        int code = data[0] & 0xFF;
        if (code > 0 && code < URI_PREFIXES.length) {
            return URI_PREFIXES[code];
        }
        String rest = getRest();
        int colon = rest.indexOf(':');
        return colon > 0 ? rest.substring(0, colon + 1) : "";
    }

    public String getValueWithoutPrefix() {
        return getFullValue().substring(getPrefix().length());
    }

    public String getFullValue() {
        int code = data[0] & 0xFF;
        return (code < URI_PREFIXES.length ? URI_PREFIXES[code] : "") + getRest();
    }

    /**
     * True for the domain itself and for its sub-domains: "www.facebook.com" matches
     * "facebook.com".
     */
    public boolean matchesDomain(String domain) {
        try {
            String host = new URI(getFullValue()).getHost();
            return host != null && (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The longest prefix of URI_PREFIXES that starts the URI becomes the identifier code.
     */
    public static NdefRecord createUriRecord(String uri) {
        int code = 0;
        for (int i = 1; i < URI_PREFIXES.length; i++) {
            if (uri.startsWith(URI_PREFIXES[i]) && URI_PREFIXES[i].length() > URI_PREFIXES[code].length()) {
                code = i;
            }
        }
        byte[] rest = uri.substring(URI_PREFIXES[code].length()).getBytes(NdefParser.UTF8_CHARSET);
        byte[] payload = ByteDecoder.concat(new byte[] { (byte) code }, rest);

        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, false, RTD_URI_TYPE, new byte[] {}, payload);
    }

    private String getRest() {
        return new String(data, 1, data.length - 1, NdefParser.UTF8_CHARSET);
    }
}
