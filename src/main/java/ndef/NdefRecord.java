/*
 * Wraps one NDEF record's format byte, type, id and payload and interprets them for display, JSON
 * storage and editing. getRecordType is the hub: it classifies the record from the format byte,
 * the type bytes and, for well-known URI records, the URI prefix or domain. isValid, the display
 * helpers and toMap all switch on its result. Each call parses the payload again through the
 * wellknown helper classes, and nothing is cached, so the object's only state is its five fields.
 * toJson and fromJson write and read those fields as arrays of signed byte numbers under the
 * shared key constants.
 */
package ndef;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;

import ndef.wellknown.TextRecord;
import ndef.wellknown.NdefUri;
import ndef.wellknown.NdefVCard;
import ndef.wellknown.WifiConfigRecord;
import ndef.wellknown.BluetoothOobData;
import ndef.wellknown.AndroidPackageRecordBuilder;
import ndef.wellknown.MimeRecordBuilder;
import nfc.dialog.RecordDialogs;
import util.ByteDecoder;
import util.UrlParser;
import app.config.Messages;

public class NdefRecord {
	/**
	 * Property names shared by toJson and fromJson; renaming one makes previously written JSON
	 * lose that field on reading.
	 */
	public static final String TNF_KEY = "kTnf";
	public static final String TYPE_KEY = "kType";
	public static final String ID_KEY = "kId";
	public static final String PAYLOAD_KEY = "kPayload";
	public static final String CHUNKED_KEY = "kChunked";
		
	/**
	 * The eight format values 0x00 to 0x07; getTnfLabel gives 0x05, 0x07 and any byte outside this
	 * range the same Unknown label.
	 */
	public static final byte TNF_EMPTY = 0x00;
    public static final byte TNF_WELL_KNOWN = 0x01;
    public static final byte TNF_MEDIA = 0x02;
    public static final byte TNF_ABSOLUTE_URI = 0x03;
    public static final byte TNF_EXTERNAL = 0x04;
    public static final byte TNF_UNKNOWN = 0x05;
    public static final byte TNF_UNCHANGED = 0x06;
    public static final byte TNF_RESERVED = 0x07;
        
    /**
     * Display labels returned by getTnfLabel; getTnfDescription matches on these exact strings, so
     * both methods pick up any change to them.
     */
    public static final String ABSOLUTE_URI_LABEL = "Absolute URI";
    public static final String EMPTY_LABEL = "Empty";
    public static final String MEDIA_LABEL = "Media";
    public static final String NFC_EXTERNAL_LABEL = "NFC External";
    public static final String NFC_WELL_KNOWN_LABEL = "NFC Well Known";
    public static final String UNCHANGED_LABEL = "Unchanged";
    public static final String UNKNOWN_LABEL = "Unknown";
    		
	/**
	 * Classification produced by getRecordType; UNKNOWN is its fallback, and isValid rejects any
	 * record that ends up here.
	 */
	public enum RecordType {
		UNKNOWN, URI, TEXT, ANDROID_PKG, EXTERNAL, SMS, TEL, MAIL, FILE, GEO,
		VCARD, WIFI, BLUETOOTH, DATA, FACEBOOK, TWITTER, GOOGLEPLUS, LINKEDIN,
		PINTEREST, INSTAGRAM, DRIBBBLE, FLICKR, TUMBLR, GITHUB, SLACK, SKYPE, 
		SNAPCHAT, REDDIT, SOUNDCLOUD, STEAM, TWITCH, BITCOIN
	};

	/**
	 * Format byte, kept as given; only the values named by the TNF_ constants are interpreted.
	 */
	private byte tnf;
    /**
     * Type, id and payload arrays are stored by reference with no copy, so a caller that mutates
     * an array after construction changes this record, and any of them may be null.
     */
    private byte[] type;
    private byte[] id;
    private byte[] payload;

    /**
     * Only set through the five-argument constructor; the four-argument one always passes false.
     */
    private boolean chunked = false;

    /**
     * Performs no validation. getRecordType accepts a null type and returns UNKNOWN, but
     * getPayloadLength, the String decodes and the helper parsers read payload without a null
     * check.
     */
    public NdefRecord(byte tnf, boolean chunked, byte[] type, byte[] id, byte[] payload) {
        this.tnf = tnf;
        this.chunked = chunked;
        this.type = type;
        this.id = id;
        this.payload = payload;
    }

    public NdefRecord(byte tnf, byte[] type, byte[] id, byte[] payload) {
        this(tnf,false ,type,id,payload);
    }

    public boolean isChunked(){
        return chunked;
    }

    public byte getTnf() {
        return tnf;
    }

    public byte[] getType() {
        return type;
    }

    public byte[] getId() {
        return id;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Decoding is delegated to ByteDecoder rather than the UTF-8 charset used in the other
     * payload-to-text conversions.
     */
    public String getPayloadText() {
        return ByteDecoder.decode(payload);
    }

    public int getPayloadLength() {
        return payload.length;
    }

    /**
     * The null test must come first so that payload.length cannot throw. Examples: a media record
     * with any non-empty payload is valid as DATA, while an empty-format record is never valid
     * because it classifies as UNKNOWN.
     */
    public boolean isValid() {
        return payload != null && payload.length > 0 && getRecordType() != RecordType.UNKNOWN;
    }

    public String getTnfLabel() {
    	// Starts at Unknown, and the switch only overrides it for 0x00 to 0x04 and 0x06; 0x05,
    	// 0x07 and every other byte keep this default.
    	String label = UNKNOWN_LABEL;
    	switch (tnf) {
	    	case TNF_EMPTY:
	    		label = EMPTY_LABEL;
	    	break;
	    	case TNF_WELL_KNOWN:
	    		label = NFC_WELL_KNOWN_LABEL;
	    	break;
	    	case TNF_MEDIA:
	    		label = MEDIA_LABEL;
	    	break;
	    	case TNF_ABSOLUTE_URI:
	    		label = ABSOLUTE_URI_LABEL;
	    	break;
	    	case TNF_EXTERNAL:
	    		label = NFC_EXTERNAL_LABEL;
	    	break;
	    	case TNF_UNCHANGED:
	    		label = UNCHANGED_LABEL;
	    	break;
    	}
    	
    	return label;
    }
    
    /**
     * Works from the label rather than from tnf, so it follows getTnfLabel's mapping and appends
     * the hex code plus, for some formats, a second line naming the defining documents.
     */
    public String getTnfDescription() {
    	String description = getTnfLabel();
    	if (EMPTY_LABEL.equals(description)) {
    		description = description + " (0x00)";
    	}
    	else if (NFC_WELL_KNOWN_LABEL.equals(description)) {
    		description = description + " (0x01)\nDefined by RFC 2141, RFC 3986";
    	}
    	else if (MEDIA_LABEL.equals(description)) {
    		description = description + " (0x02)\nDefined by RFC 2046";
    	}
    	else if (ABSOLUTE_URI_LABEL.equals(description)) {
    		description = description + " (0x03)\nDefined by RFC 3986";
    	}
    	else if (NFC_EXTERNAL_LABEL.equals(description)) {
    		description = description + " (0x04)\nDefined by RFC 2141, RFC 3986";
    	}
    	else if (UNKNOWN_LABEL.equals(description)) {
    		description = description + " (0x05)";
    	}
    	else if (UNCHANGED_LABEL.equals(description)) {
    		description = description + " (0x06)";
    	}
    	
    	return description;
    }
    
    /**
     * Classification depends on the format byte and exact type bytes compared with Arrays.equals.
     * Well-known records with a type other than text or URI, and records in the empty,
     * absolute-URI, unknown or unchanged formats, remain UNKNOWN.
     */
    public RecordType getRecordType() {
    	RecordType recordType = RecordType.UNKNOWN;
    	
    	// A null type short-circuits everything, so such a record is UNKNOWN whatever its format
    	// byte.
    	if (type != null) {
	    	if (tnf == NdefRecord.TNF_WELL_KNOWN && 
	    			Arrays.equals(type, TextRecord.RTD_TEXT_TYPE)) {
	    		recordType = RecordType.TEXT;
	    	}
	    	else if (tnf == NdefRecord.TNF_WELL_KNOWN && 
	    			Arrays.equals(type, NdefUri.RTD_URI_TYPE)) {
		    	recordType = RecordType.URI;
		    	
		    	// The URI payload is parsed on every call. Scheme prefixes are tested before
		    	// domains and the first match wins: a payload with prefix "tel:" becomes TEL and
		    	// never reaches the domain checks, and a URI that matches none of them stays plain
		    	// URI.
		    	NdefUri ndefURI = new NdefUri(payload);
		    	String prefix = ndefURI.getPrefix();
		    	if ("sms:".equals(prefix)) {
		    		recordType = RecordType.SMS;
		    	}
		    	else if ("tel:".equals(prefix)) {
		    		recordType = RecordType.TEL;
		    	}
		    	else if ("mailto:".equals(prefix)) {
		    		recordType = RecordType.MAIL;		    		
		    	}
		    	else if ("file:".equals(prefix)) {
		    		recordType = RecordType.FILE;		    		
		    	}
		    	else if ("geo:".equals(prefix)) {
		    		recordType = RecordType.GEO;		    		
		    	}
		    	else if ("skype:".equals(prefix)) {
		    		recordType = RecordType.SKYPE;		    		
		    	}
		    	else if ("bitcoin:".equals(prefix)) {
		    		recordType = RecordType.BITCOIN;		    		
		    	}
		    	else if (ndefURI.matchesDomain("facebook.com")) {
		    		recordType = RecordType.FACEBOOK;		    		
		    	}
		    	else if (ndefURI.matchesDomain("twitter.com")) {
		    		recordType = RecordType.TWITTER;		    		
		    	}
		    	else if (ndefURI.matchesDomain("plus.google.com")) {
		    		recordType = RecordType.GOOGLEPLUS;		    		
		    	}
		    	else if (ndefURI.matchesDomain("linkedin.com")) {
		    		recordType = RecordType.LINKEDIN;		    		
		    	}
		    	else if (ndefURI.matchesDomain("pinterest.com")) {
		    		recordType = RecordType.PINTEREST;		    		
		    	}
		    	else if (ndefURI.matchesDomain("instagram.com")) {
		    		recordType = RecordType.INSTAGRAM;		    		
		    	}
		    	else if (ndefURI.matchesDomain("dribbble.com")) {
		    		recordType = RecordType.DRIBBBLE;		    		
		    	}
		    	else if (ndefURI.matchesDomain("flickr.com")) {
		    		recordType = RecordType.FLICKR;		    		
		    	}
		    	else if (ndefURI.matchesDomain("tumblr.com")) {
		    		recordType = RecordType.TUMBLR;		    		
		    	}
		    	else if (ndefURI.matchesDomain("github.com")) {
		    		recordType = RecordType.GITHUB;		    		
		    	}
		    	else if (ndefURI.matchesDomain("slack.com")) {
		    		recordType = RecordType.SLACK;		    		
		    	}
		    	else if (ndefURI.matchesDomain("snapchat.com")) {
		    		recordType = RecordType.SNAPCHAT;		    		
		    	}
		    	else if (ndefURI.matchesDomain("reddit.com")) {
		    		recordType = RecordType.REDDIT;		    		
		    	}
		    	else if (ndefURI.matchesDomain("soundcloud.com")) {
		    		recordType = RecordType.SOUNDCLOUD;		    		
		    	}
		    	else if (ndefURI.matchesDomain("steamcommunity.com")) {
		    		recordType = RecordType.STEAM;		    		
		    	}
		    	else if (ndefURI.matchesDomain("twitch.tv")) {
		    		recordType = RecordType.TWITCH;		    		
		    	}
	    	}
	    	else if (tnf == NdefRecord.TNF_MEDIA) {
	    		if (Arrays.equals(type, WifiConfigRecord.WSC_MIME_TYPE)) {
	    			recordType = RecordType.WIFI;
	    		}
	    		else if (Arrays.equals(type, BluetoothOobData.MIME_TYPE)) {
	    			recordType = RecordType.BLUETOOTH;
	    		}
	    		else if (Arrays.equals(type, NdefVCard.VCARD_MIME_TYPE)) {
	    			recordType = RecordType.VCARD;
	    		}
	    		else {
	    			recordType = RecordType.DATA;
	    		}
	    	}
	    	else if (tnf == NdefRecord.TNF_EXTERNAL) {
	    		// External records split only on the package type; every other external type
	    		// becomes EXTERNAL, which toMap then does not handle.
	    		if (Arrays.equals(type, AndroidPackageRecordBuilder.PACKAGE_MIME_TYPE)) {
	    			recordType = RecordType.ANDROID_PKG;
	    		} else {
	    			recordType = RecordType.EXTERNAL;
	    		}
	    	}
    	}
    	
    	return recordType;
    }
    
    /**
     * True for plain URI, all domain-matched kinds, SKYPE, and the SMS, TEL, MAIL and FILE
     * schemes. Any other classification, including the media and external kinds, gives false.
     */
    public boolean isUriRecord() {
    	boolean contain = false;
    	RecordType type = getRecordType();
    	switch(type) {
    		case URI:
    		case FACEBOOK:
    		case TWITTER:
    		case GOOGLEPLUS:
    		case LINKEDIN:
    		case PINTEREST:
    		case INSTAGRAM:
    		case DRIBBBLE:
    		case FLICKR:
    		case TUMBLR:
    		case GITHUB:
    		case SLACK:
    		case SKYPE:
    		case SNAPCHAT:
    		case REDDIT:
    		case SOUNDCLOUD:
    		case STEAM:
    		case TWITCH:	
    		case SMS:
    		case TEL:
    		case MAIL:
    		case FILE:
    			contain = true;
    			break;
    		default:
    			contain = false;
    	}
    	
    	return contain;
    }

    /**
     * Narrower than isUriRecord: it keeps plain URI and the domain-matched kinds but drops SKYPE,
     * SMS, TEL, MAIL and FILE.
     */
    public boolean isSimpleUrl() {
    	boolean isSimpleURL = false;
    	RecordType type = getRecordType();
    	switch(type) {
    	case URI:
    	case FACEBOOK:
    	case TWITTER:
    	case GOOGLEPLUS:
    	case LINKEDIN:
    	case PINTEREST:
    	case INSTAGRAM:
    	case DRIBBBLE:
    	case FLICKR:
    	case TUMBLR:
    	case GITHUB:
    	case SLACK:
    	case SNAPCHAT:
    	case REDDIT:
    	case SOUNDCLOUD:
    	case STEAM:
    	case TWITCH:	
    		isSimpleURL = true;
    		break;
    	default:
    		isSimpleURL = false;
    	}
    	
    	return isSimpleURL;
    }

    /**
     * Returns a short label for the record's classification; UNKNOWN and EXTERNAL have no case and
     * therefore keep the "Unknown" default.
     */
    public String getTypeName() {
    	String type = "Unknown";
    	
    	switch (getRecordType()) {
	    	case URI:
	    		type = "URI";
	    		// For a plain URI record, a non-empty prefix from the payload replaces the word
	    		// "URI", so the prefix text itself becomes the label.
	    		NdefUri ndefURI = new NdefUri(payload);
		    	String prefix = ndefURI.getPrefix();
		    	if (prefix != null && !prefix.isEmpty()) {
		    		type = prefix;
		    	}
	    	break;
	    	case FACEBOOK:
	    		type = "Facebook";
	    	break;
	    	case TWITTER:
	    		type = "Twitter";
	    	break;
	    	case GOOGLEPLUS:
	    		type = "Google +";
    		break;
	    	case LINKEDIN:
	    		type = "Linkedin";
	    	break;
	    	case PINTEREST:
	    		type = "Pinterest";
	    	break;
	    	case INSTAGRAM:
	    		type = "Instagram";
    		break;
	    	case DRIBBBLE:
	    		type = "Dribbble";
	    	break;
	    	case FLICKR:
	    		type = "Flickr";
	    	break;
	    	case TUMBLR:
	    		type = "Tumblr";
    		break;
	    	case GITHUB:
	    		type = "GitHub";
	    	break;
	    	case SLACK:
	    		type = "Slack";
	    	break;
	    	case SKYPE:
	    		type = "Skype";
	    	break;
	    	case SNAPCHAT:
	    		type = "Snapchat";
    		break;
	    	case REDDIT:
	    		type = "Reddit";
	    	break;
	    	case SOUNDCLOUD:
	    		type = "Soundcloud";
	    	break;
	    	case STEAM:
	    		type = "Steam";
    		break;
	    	case TWITCH:
	    		type = "Twitch";
    		break;
	    	case SMS:
	    		type = "Sms";
	    	break;
	    	case TEL:
	    		type = "Tel";
	    	break;
	    	case MAIL:
	    		type = "Mail";
	    	break;
	    	case FILE:
	    		type = "File";
	    	break;
	    	case TEXT:
	    		type = "Text";
	    		// Adds the language in parentheses when present; for example, a text record with
	    		// language "en" is labelled "Text (en)".
	    		TextRecord ndefText = new TextRecord(payload);
	    		String lang = ndefText.getLanguage();
	    		if (lang != null && !lang.isEmpty()) {
	    			type = type + " (" + lang + ")";
	    		}
	    	break;
	    	case ANDROID_PKG:
	    		type = "Android App";
	    	break;
	    	case DATA:
	    		type = "Data";
	    		// The MIME type bytes are shown as UTF-8; a type of "text/plain" yields "Data
	    		// (text/plain)".
	    		byte[] contentType = getType();
	    		if (contentType != null && contentType.length > 0) {
	    			type = type + " (" + new String(contentType, NdefParser.UTF8_CHARSET) + ")";
	    		}
	    	break;
	    	case GEO:
	    		type = "Geo";
	    	break;
	    	case VCARD:
	    		type = "Contact";
	    	break;
	    	case WIFI:
	    		type = "WiFi";
	    	break;
	    	case BLUETOOTH:
	    		type = "Bluetooth";
    		break;
	    	case BITCOIN:
	    		type = "Bitcoin";
    		break;    		
    	}
    	
    	return type;
    }
    
    /**
     * Gives the user-facing content with URI prefixes removed. getFullValue is identical except
     * that its URI group keeps the prefix.
     */
    public String getValue() {
    	String value = "";
    	
    	switch (getRecordType()) {
			case URI:   
			case FACEBOOK:
	    	case TWITTER:
	    	case GOOGLEPLUS:
	    	case LINKEDIN:
	    	case PINTEREST:
	    	case INSTAGRAM:
	    	case DRIBBBLE:
	    	case FLICKR:
	    	case TUMBLR:
	    	case GITHUB:
	    	case SLACK:
	    	case SKYPE:
	    	case SNAPCHAT:
	    	case REDDIT:
	    	case SOUNDCLOUD:
	    	case STEAM:
	    	case TWITCH:		
			case SMS:
			case TEL:
			case MAIL:
			case FILE:		
			case GEO:
			case BITCOIN:			
	    		// All URI-based kinds, including GEO and BITCOIN, which isUriRecord does not
	    		// count, go through the same NdefUri parse here.
	    		NdefUri ndefURI = new NdefUri(payload);
	    		value = ndefURI.getValueWithoutPrefix();
	    	break;
	    	case TEXT:
	    		TextRecord ndefText = new TextRecord(payload);
	    		value = ndefText.getText();
	    	break;
	    	case ANDROID_PKG:
	    		value = new String(payload, NdefParser.UTF8_CHARSET);
	    	break;
	    	case VCARD:	
	    		value = new String(payload, NdefParser.UTF8_CHARSET);
	    	break;
	    	case WIFI:
	    		WifiConfigRecord ndefWiFi = new WifiConfigRecord(payload);
	    		String ssid = ndefWiFi.getSsid();
	    		String authenticationType = ndefWiFi.getAuthType();
	    		String encryptionType = ndefWiFi.getEncryptionType();
	    		String password = ndefWiFi.getPassword();
	    		
	    		// Adds one labelled line per non-empty Wi-Fi field in a fixed order. The final
	    		// trim drops the trailing newline, so a record with only an SSID and an auth type
	    		// set yields exactly two lines.
	    		if (ssid != null && !ssid.isEmpty()) {
	    			value = value + "Network Name: " + ssid + "\n";
	    		}
	    		if (authenticationType != null && !authenticationType.isEmpty()) {
	    			value = value + "Authentication Type: " + authenticationType + "\n";
	    		}
	    		if (encryptionType != null && !encryptionType.isEmpty()) {
	    			value = value + "Encryption Type: " + encryptionType + "\n";
	    		}
	    		if (password != null && !password.isEmpty()) {
	    			value = value + "Password: "+ password + "\n";
	    		}
	    		value = value.trim();
    		break;
	    	case BLUETOOTH:
	    		BluetoothOobData ndefBluetooth = new BluetoothOobData(payload);
	    		value =  ndefBluetooth.getMacAddress();
    		break;
	    	// Covers DATA, EXTERNAL and UNKNOWN by decoding the raw payload as UTF-8; a null
	    	// payload throws here.
	    	default:
	    		value = new String(payload, NdefParser.UTF8_CHARSET);
	    	break;
    	}
    	
    	return value;
    }
    
    /**
     * Same branches as getValue, but URI kinds return NdefUri.getFullValue with the prefix kept;
     * toMap relies on this form when it rebuilds URI records.
     */
    public String getFullValue() {
    	String value = "";
    	
    	switch (getRecordType()) {
			case URI:   
			case FACEBOOK:
	    	case TWITTER:
	    	case GOOGLEPLUS:
	    	case LINKEDIN:
	    	case PINTEREST:
	    	case INSTAGRAM:
	    	case DRIBBBLE:
	    	case FLICKR:
	    	case TUMBLR:
	    	case GITHUB:
	    	case SLACK:
	    	case SKYPE:
	    	case SNAPCHAT:
	    	case REDDIT:
	    	case SOUNDCLOUD:
	    	case STEAM:
	    	case TWITCH:		
			case SMS:
			case TEL:
			case MAIL:
			case FILE:		
			case GEO:
			case BITCOIN:
	    		NdefUri ndefURI = new NdefUri(payload);
	    		value = ndefURI.getFullValue();
	    	break;
	    	case TEXT:
	    		TextRecord ndefText = new TextRecord(payload);
	    		value = ndefText.getText();
	    	break;
	    	case ANDROID_PKG:
	    		value = new String(payload, NdefParser.UTF8_CHARSET);
	    	break;
	    	case VCARD:	
	    		value = new String(payload, NdefParser.UTF8_CHARSET);
	    	break;
	    	case WIFI:
	    		WifiConfigRecord ndefWiFi = new WifiConfigRecord(payload);
	    		String ssid = ndefWiFi.getSsid();
	    		String authenticationType = ndefWiFi.getAuthType();
	    		String encryptionType = ndefWiFi.getEncryptionType();
	    		String password = ndefWiFi.getPassword();
	    		
	    		if (ssid != null && !ssid.isEmpty()) {
	    			value = value + "Network Name: " + ssid + "\n";
	    		}
	    		if (authenticationType != null && !authenticationType.isEmpty()) {
	    			value = value + "Authentication Type: " + authenticationType + "\n";
	    		}
	    		if (encryptionType != null && !encryptionType.isEmpty()) {
	    			value = value + "Encryption Type: " + encryptionType + "\n";
	    		}
	    		if (password != null && !password.isEmpty()) {
	    			value = value + "Password: "+ password + "\n";
	    		}
	    		value = value.trim();
    		break;
	    	case BLUETOOTH:
	    		BluetoothOobData ndefBluetooth = new BluetoothOobData(payload);
	    		value =  ndefBluetooth.getMacAddress();
    		break;
	    	default:
	    		value = new String(payload, NdefParser.UTF8_CHARSET);
	    	break;
    	}
    	
    	return value;
    }
    
	/**
	 * Bytes are written as signed numbers, so 0xC3 is stored as -61, and fromJson reads them back
	 * with getAsByte to get the same bit pattern.
	 */
	public JsonObject toJson() {
		JsonObject jsonObject = new JsonObject();        
		// Each field is written through the property or array form that fromJson reads back,
		// keeping the two methods in step.
		jsonObject.addProperty(TNF_KEY, tnf);
        jsonObject.addProperty(CHUNKED_KEY, chunked);
        
        // A null array is omitted entirely while an empty one is written as [], so fromJson can
        // restore null and empty as different values.
        if (type != null) {
        	JsonArray jsonArrayType = new JsonArray();
        	for (byte typeB : type) {
        		jsonArrayType.add(typeB);
        	}
        	jsonObject.add(TYPE_KEY, jsonArrayType);
        }
        
        if (id != null) {
        	JsonArray jsonArrayId = new JsonArray();
        	for (byte idB : id) {
        		jsonArrayId.add(idB);
        	}
        	jsonObject.add(ID_KEY, jsonArrayId);
        }
        
        if (payload != null) {
        	JsonArray jsonArrayPayload = new JsonArray();
        	for (byte payloadB : payload) {
        		jsonArrayPayload.add(payloadB);
        	}
        	jsonObject.add(PAYLOAD_KEY, jsonArrayPayload);
        }
        
        return jsonObject;
	}
		
	/**
	 * Returns null for a null object. Any missing key falls back to the initial values below, so a
	 * bare {} becomes an empty-format, unchunked record with null arrays.
	 */
	public static NdefRecord fromJson(JsonObject jsonObject) {
		NdefRecord record = null;
		if (jsonObject != null) {
			byte tnf = TNF_EMPTY;
			byte[] type = null;
			byte[] id = null;
			byte[] payload = null;
			boolean chunked = false;
			
			if (jsonObject.has(TNF_KEY)) {
				// Read back as a byte, matching how toJson stores tnf.
				tnf = jsonObject.get(TNF_KEY).getAsByte();	
			}
			if (jsonObject.has(CHUNKED_KEY)) {
				chunked = jsonObject.get(CHUNKED_KEY).getAsBoolean();	
			}
			// The array length comes from the JSON array size, and each element must be a number
			// that getAsByte accepts.
			if (jsonObject.has(TYPE_KEY)) {
				JsonArray jsonArrayType = jsonObject.get(TYPE_KEY).getAsJsonArray();
				type = new byte[jsonArrayType.size()];
				for (int iType = 0; iType < jsonArrayType.size(); iType++) {
					type[iType] = jsonArrayType.get(iType).getAsByte();
				}
			}
			if (jsonObject.has(ID_KEY)) {
				JsonArray jsonArrayId = jsonObject.get(ID_KEY).getAsJsonArray();
				id = new byte[jsonArrayId.size()];
				for (int iId = 0; iId < jsonArrayId.size(); iId++) {
					id[iId] = jsonArrayId.get(iId).getAsByte();
				}
			}
			if (jsonObject.has(PAYLOAD_KEY)) {
				JsonArray jsonArrayPayload = jsonObject.get(PAYLOAD_KEY).getAsJsonArray();
				payload = new byte[jsonArrayPayload.size()];
				for (int iPayload = 0; iPayload < jsonArrayPayload.size(); iPayload++) {
					payload[iPayload] = jsonArrayPayload.get(iPayload).getAsByte();
				}
			}

			record = new NdefRecord(tnf, chunked, type, id, payload);
		}
		
		return record;
	}
	
	
	/**
	 * Builds the field map used by RecordDialogs for editing. Each supported kind rebuilds a fresh
	 * record through its factory and stores that record, its payload length and the parsed fields
	 * under kRecord keys. The result is null when the kind is unsupported or, for MAIL, when
	 * parsing fails.
	 */
	public HashMap<String, Object> toMap() {
		HashMap<String, Object> myMap = new HashMap<String, Object>();
		
		switch (getRecordType()) {			
    		case URI:            
			case FACEBOOK:
	    	case TWITTER:
	    	case GOOGLEPLUS:
	    	case LINKEDIN:
	    	case PINTEREST:
	    	case INSTAGRAM:
	    	case DRIBBBLE:
	    	case FLICKR:
	    	case TUMBLR:
	    	case GITHUB:
	    	case SLACK:
	    	case SKYPE:
	    	case SNAPCHAT:
	    	case REDDIT:
	    	case SOUNDCLOUD:
	    	case STEAM:
	    	case TWITCH:
	    	case FILE:
	    	case GEO:
	    	case BITCOIN:
	    		// SMS, TEL and MAIL are left out of this group because they need their fields
	    		// split out; these remaining kinds are all edited as a single custom URI.
	    		NdefUri ndefURI = new NdefUri(payload);
	    		String uriValue = ndefURI.getFullValue();
	    		
	    		NdefRecord uriRecord = NdefUri.createUriRecord(uriValue);
	    	
				myMap.put("kRecordSelection", RecordDialogs.RecordType.CUSTOM_URI);
				myMap.put("kRecordDescription", uriValue);
				myMap.put("kRecordObject", uriRecord);
				myMap.put("kRecordSize", uriRecord.getPayloadLength());
				myMap.put("kRecordField1", uriValue);
			break;
	    	case SMS:
	    		NdefUri ndefSms = new NdefUri(payload);
	    		String smsValue = ndefSms.getFullValue();
	    		
	    		NdefRecord smsRecord = NdefUri.createUriRecord(smsValue);
	    		
	    		// Drops the first four characters, the length of "sms:". Then "?body=" (six
	    		// characters) splits the rest: "sms:123?body=hi" gives recipient "123" and message
	    		// "hi".
	    		String mTextTo = smsValue.substring(4);
	    		String mTextMessage = "";
	    		
	    		int posBody = mTextTo.indexOf("?body=");
    			if (posBody != -1) {
    				mTextMessage = mTextTo.substring(posBody + 6, mTextTo.length());
    				mTextTo = mTextTo.substring(0, posBody);
    			}

    			// The message is appended on its own line only when it is non-empty, so a bare
    			// "sms:123" shows just "123".
    			String mTextDescription = mTextTo;    			
    			if (!mTextMessage.isEmpty()) {
    				mTextDescription = mTextDescription + "\n" + mTextMessage;
    			}
	    		
	    		myMap.put("kRecordSelection", RecordDialogs.RecordType.SMS);
				myMap.put("kRecordDescription", mTextDescription);
				myMap.put("kRecordObject", smsRecord);
				myMap.put("kRecordSize", smsRecord.getPayloadLength());
				myMap.put("kRecordField1", mTextTo);
				myMap.put("kRecordField2", mTextMessage);
	    	break;
	    	case TEL:
	    		NdefUri ndefTel = new NdefUri(payload);
	    		// Lowercases the URI and removes "tel:" wherever it occurs, then adds one "tel:"
	    		// back when rebuilding. For example, "tel:+1555" is stored as field "+1555".
	    		String telValue = ndefTel.getFullValue().toLowerCase();
	    		telValue = telValue.replace("tel:", "");
	    		
	    		NdefRecord telRecord = NdefUri.createUriRecord("tel:" + telValue);
	    		
	    		myMap.put("kRecordSelection", RecordDialogs.RecordType.TEL);
				myMap.put("kRecordDescription", telValue);
				myMap.put("kRecordObject", telRecord);
				myMap.put("kRecordSize", telRecord.getPayloadLength());
				myMap.put("kRecordField1", telValue);
	    	break;
	    	case MAIL:
	    		NdefUri ndefMail = new NdefUri(payload);
	    		
	    		String mailUri = ndefMail.getFullValue();		
	    		// Recipient, subject and body come from UrlParser's path and "subject"/"body"
	    		// parameters; subject and body may be null and are stored as they are.
	    		UrlParser urlParser = UrlParser.parse(mailUri);
	    		if (urlParser != null) {
	    			String mTo = urlParser.getPath();
	    			if (mTo != null) {
	    				String mObject = urlParser.getParam("subject");
	    				String mMessage = urlParser.getParam("body");
	    				
	    				String mDescription = mTo;
	    				if (mObject != null && !mObject.isEmpty()) {
	    					mDescription = mDescription + "\n" + mObject;
	    				}
	    				if (mMessage != null && !mMessage.isEmpty()) {
	    					mDescription = mDescription + "\n" + mMessage;
	    				}
	    				
	    				NdefRecord mailRecord = NdefUri.createUriRecord(mailUri);
	    				
	    				myMap.put("kRecordSelection", RecordDialogs.RecordType.MAIL);
	    				myMap.put("kRecordDescription", mDescription);
	    				myMap.put("kRecordObject", mailRecord);
	    				myMap.put("kRecordSize", mailRecord.getPayloadLength());
	    				myMap.put("kRecordField1", mTo);
	    				myMap.put("kRecordField2", mObject);
	    				myMap.put("kRecordField3", mMessage);
	    			}
	    			else {
	    				// Without a recipient the whole map is discarded, so callers must handle a
	    				// null result for MAIL as well as for unsupported kinds.
	    				myMap = null;
	    			}
	    		}
	    		else {
	    			myMap = null;
	    		}
			break;
	    	case TEXT:	    		
	    		TextRecord ndefText = new TextRecord(payload);
	    		String textValue = ndefText.getText();
	    		
	    		// The rebuilt record is made from the text alone, so no language read from the
	    		// original is passed to createTextRecord.
	    		NdefRecord textRecord = TextRecord.createTextRecord(textValue);
	    		
				myMap.put("kRecordSelection", RecordDialogs.RecordType.TEXT);
				myMap.put("kRecordDescription", textValue);
				myMap.put("kRecordObject", textRecord);
				myMap.put("kRecordSize", textRecord.getPayloadLength());
				myMap.put("kRecordField1", textValue);
			break;
	    	case ANDROID_PKG:
	    		String pkg = new String(payload, NdefParser.UTF8_CHARSET);
	    		
	    		// The payload is decoded as the package name and wrapped again with the package
	    		// type constant.
	    		NdefRecord pkgRecord = AndroidPackageRecordBuilder.createAarRecord(AndroidPackageRecordBuilder.PACKAGE_MIME_TYPE, pkg);
	    		
	    		myMap.put("kRecordSelection", RecordDialogs.RecordType.ANDROID_APP);
				myMap.put("kRecordDescription", pkg);
				myMap.put("kRecordObject", pkgRecord);
				myMap.put("kRecordSize", pkgRecord.getPayloadLength());
				myMap.put("kRecordField1", pkg);
	    	break;
	    	// VCARD and DATA share one editor: the MIME type string, empty when the type bytes are
	    	// null or empty, plus the payload decoded as UTF-8.
	    	case DATA:
	    	case VCARD:
	    		String mType = "";
	    		String mData = "";
	    		byte[] contentType = getType();
	    		
	    		if (contentType != null && contentType.length > 0) {
	    			mType = new String(contentType, NdefParser.UTF8_CHARSET);
	    		}

	    		mData = new String(payload, NdefParser.UTF8_CHARSET);
	    		
	    		NdefRecord dataRecord = MimeRecordBuilder.createMimeRecord(mType, mData);
	    		
	    		myMap.put("kRecordSelection", RecordDialogs.RecordType.DATA);
				myMap.put("kRecordDescription", mType + "\n" + mData);
				myMap.put("kRecordObject", dataRecord);
				myMap.put("kRecordSize", dataRecord.getPayloadLength());
				myMap.put("kRecordField1", mType);
				myMap.put("kRecordField2", mData);
			break;
	    	case WIFI:
	    		WifiConfigRecord ndefWiFi = new WifiConfigRecord(payload);
	    		String ssid = ndefWiFi.getSsid();
	    		String password = ndefWiFi.getPassword();
	    		byte[] auth = ndefWiFi.getAuthBytes();
	    		byte[] enc = ndefWiFi.getEncryptionBytes();
	    		
	    		String mAuthType = "";
	    		String mEncType = "";
	    		// Matches the raw auth bytes against WifiConfigRecord constants to pick an index
	    		// into AUTH_TYPE_NAMES; the name index does not follow the order of the checks,
	    		// since WPA personal, tested last, uses index 1.
	    		if (Arrays.equals(auth, WifiConfigRecord.AUTH_TYPE_OPEN_BYTES)) {
	    			mAuthType = Messages.getString(WifiConfigRecord.AUTH_TYPE_NAMES[0]);
	    		}
	        	else if (Arrays.equals(auth, WifiConfigRecord.AUTH_TYPE_SHARED_BYTES)) {
	        		mAuthType = Messages.getString(WifiConfigRecord.AUTH_TYPE_NAMES[2]);
	        	}
	        	else if (Arrays.equals(auth, WifiConfigRecord.AUTH_TYPE_WPA_ENTERPRISE_BYTES)) {
	        		mAuthType = Messages.getString(WifiConfigRecord.AUTH_TYPE_NAMES[3]);
	        	}
	        	else if (Arrays.equals(auth, WifiConfigRecord.AUTH_TYPE_WPA2_ENTERPRISE_BYTES)) {
	        		mAuthType = Messages.getString(WifiConfigRecord.AUTH_TYPE_NAMES[4]);
	        	}
	        	else if (Arrays.equals(auth, WifiConfigRecord.AUTH_TYPE_WPA2_PERSONAL_BYTES)) {
	        		mAuthType = Messages.getString(WifiConfigRecord.AUTH_TYPE_NAMES[5]);
	        	}
	        	else if (Arrays.equals(auth, WifiConfigRecord.AUTH_TYPE_WPA_WPA2_PERSONAL_BYTES)) {
	        		mAuthType = Messages.getString(WifiConfigRecord.AUTH_TYPE_NAMES[6]);
	        	}
	        	else if (Arrays.equals(auth, WifiConfigRecord.AUTH_TYPE_WPA_PERSONAL_BYTES)) {
	        		mAuthType = Messages.getString(WifiConfigRecord.AUTH_TYPE_NAMES[1]);
	        	}
	        	else {
	        		mAuthType = Messages.getString(WifiConfigRecord.AUTH_TYPE_NAMES[0]);
	        	}

	        	// Encryption names are chosen the same way, with unrecognised bytes falling back
	        	// to the index 0 name.
	        	if (Arrays.equals(enc, WifiConfigRecord.ENCRYPT_TYPE_NONE_BYTES)) {
	        		mEncType = Messages.getString(WifiConfigRecord.ENCRYPT_TYPE_NAMES[0]);
	        	}
	        	else if (Arrays.equals(enc, WifiConfigRecord.ENCRYPT_TYPE_WEP_BYTES)) {
	        		mEncType = Messages.getString(WifiConfigRecord.ENCRYPT_TYPE_NAMES[1]);
	        	}
	        	else if (Arrays.equals(enc, WifiConfigRecord.ENCRYPT_TYPE_TKIP_BYTES)) {
	        		mEncType = Messages.getString(WifiConfigRecord.ENCRYPT_TYPE_NAMES[2]);
	        	}
	        	else if (Arrays.equals(enc, WifiConfigRecord.ENCRYPT_TYPE_AES_BYTES)) {
	        		mEncType = Messages.getString(WifiConfigRecord.ENCRYPT_TYPE_NAMES[3]);
	        	}
	        	else if (Arrays.equals(enc, WifiConfigRecord.ENCRYPT_TYPE_AES_TKIP_BYTES)) {
	        		mEncType = Messages.getString(WifiConfigRecord.ENCRYPT_TYPE_NAMES[4]);
	        	}
	        	else {
	        		mEncType = Messages.getString(WifiConfigRecord.ENCRYPT_TYPE_NAMES[0]);
	        	}	    		
	    		
	    		// The rebuilt record is given the original auth and encryption bytes, not the
	    		// names resolved above, which serve only for display and the field entries.
	    		NdefRecord wiFiRecord = WifiConfigRecord.createWifiRecord(ssid, password, auth, enc);
	    		
	    		// Example: SSID "Home" with password "pw" gives "Home / pw" followed by the auth
	    		// and encryption names on separate lines; an empty password leaves just "Home".
	    		String mDescription = ssid;
	    		if (!password.isEmpty()) {
	    			mDescription = mDescription +" / "+ password;
	    		}
	    		mDescription = mDescription + "\n" + mAuthType + "\n" + mEncType;
	    		
	    		myMap.put("kRecordSelection", RecordDialogs.RecordType.WIFI);
				myMap.put("kRecordDescription", mDescription);
				myMap.put("kRecordObject", wiFiRecord);
				myMap.put("kRecordSize", wiFiRecord.getPayloadLength());
				myMap.put("kRecordField1", mAuthType);
				myMap.put("kRecordField2", mEncType);
				myMap.put("kRecordField3", ssid);
				myMap.put("kRecordField4", password);
			break;
	    	case BLUETOOTH:
	    		BluetoothOobData ndefBluetooth = new BluetoothOobData(payload);
	    		String macAddress =  ndefBluetooth.getMacAddress();
	    		
	    		NdefRecord blueToothRecord = BluetoothOobData.createMacRecord(macAddress);
	    		
	    		myMap.put("kRecordSelection", RecordDialogs.RecordType.BLUETOOTH);
				myMap.put("kRecordDescription", macAddress);
				myMap.put("kRecordObject", blueToothRecord);
				myMap.put("kRecordSize", blueToothRecord.getPayloadLength());
				myMap.put("kRecordField1", macAddress);
    		break;
	    	// Reached by UNKNOWN and EXTERNAL, which have no editor mapping.
	    	default:
	    		myMap = null;
			break;
		}
		
		return myMap;
	}

}
