/*
 * Stores user settings in a java.util.prefs node under the user root, opened lazily by
 * initPreferences. Each accessor opens that node first, so callers need no setup order.
 * getLanguage writes a default code on first use, so later reads find a stored value.
 * verifyIntegrity combines a SHA-1 check of a bundled resource with a check that the translated
 * "app_title" matches a title constant.
 */
package app.config;

import com.zendeno.nfctools.NFCToolsKBC;

import util.ErrorLogger;
import util.Sha1Util;

import java.io.InputStream;
import java.util.Arrays;
import java.util.prefs.Preferences;

public class Settings
{
    public static final int VERSION_CODE = 11;
    public static final int SCHEMA_VERSION = 2;

    public static final String WEBSITE_URL = "http://www.vendor.example/";
    public static final String CONTACT_URL = "https://www.vendor.example/en/contact.html";
    public static final String RELEASE_NOTES_URL = "http://release-notes.vendor.example/";
    public static final String TERMS_URL = "http://en.terms.vendor.example/";
    public static final String UPDATE_URL = "https://apps.vendor.example/ntgui/update/";

    public static final String KBC_URL = "https://apps.vendor.example/ntkbc/";
    public static final String BUY_URL = KBC_URL + "buy/";
    public static final String REVOKE_URL = KBC_URL + "revoke/";
    public static final String KBC_UPDATE_URL = KBC_URL + "update/";

    public static final String KEY_RECORD_SELECTION = "kRecordSelection";
    public static final String KEY_RECORD_DESCRIPTION = "kRecordDescription";
    public static final String KEY_RECORD_OBJECT = "kRecordObject";
    public static final String KEY_RECORD_SIZE = "kRecordSize";
    public static final String KEY_RECORD_FIELD1 = "kRecordField1";
    public static final String KEY_RECORD_FIELD2 = "kRecordField2";
    public static final String KEY_RECORD_FIELD3 = "kRecordField3";
    public static final String KEY_RECORD_FIELD4 = "kRecordField4";
    public static final String KEY_RECORD_FIELD5 = "kRecordField5";
    public static final String KEY_RECORD_FIELD6 = "kRecordField6";
    public static final String KEY_RECORD_FIELD7 = "kRecordField7";
    public static final String KEY_RECORD_FIELD8 = "kRecordField8";
    public static final String KEY_RECORD_FIELD9 = "kRecordField9";

    public static final String PREFERENCES_NODE = "nfc-tools";
    public static final String PREFERENCE_LANGUAGE_KEY = "kPreferenceLanguage";

    private static Settings INSTANCE;
    /**
     * Stays null until the first accessor runs initPreferences.
     */
    private Preferences preferences = null;

    /* CONSTRUCTOR */

    public Settings() {
        // Like Messages, a public constructor overwrites the shared instance.
        INSTANCE = this;
    }

    /* PUBLIC METHODS */

    public static synchronized Settings getInstance() {
        if (INSTANCE == null) INSTANCE = new Settings();
        return INSTANCE;
    }

    private void initPreferences() {
        if (preferences == null) preferences = Preferences.userRoot().node(PREFERENCES_NODE);
    }

    public String getValue(String prefKey) {
        initPreferences();
        // Returns null when the key has never been stored.
        return preferences.get(prefKey, null);
    }

    public void setValue(String prefKey, String value) {
        initPreferences();
        preferences.put(prefKey, value);
    }

    /**
     * Reports whether the backing store can be reached. sync throws BackingStoreException when it
     * cannot, and that is logged and mapped to false.
     */
    public boolean isReady() {
        try {
            initPreferences();
            preferences.sync();
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    public void removePreference(String prefKey) {
        initPreferences();
        preferences.remove(prefKey);
    }

    public String getLanguage() {
        initPreferences();
        // With no stored language, the first entry of Messages.LANGUAGE_CODES is persisted and
        // returned, so the next call reads it back instead of defaulting again.
        String lang = preferences.get(PREFERENCE_LANGUAGE_KEY, null);
        if (lang == null) {
            setLanguage(Messages.LANGUAGE_CODES[0]);
            lang = Messages.LANGUAGE_CODES[0];
        }
        return lang;
    }

    public void setLanguage(String lang) {
        initPreferences();
        preferences.put(PREFERENCE_LANGUAGE_KEY, lang);
    }

    /**
     * The result is true only when both checks pass: the resource's SHA-1 must equal the expected
     * bytes, and then APP_TITLE must equal the translated "app_title". Any exception, including a
     * missing resource, is logged and leaves the result false.
     */
    public boolean verifyIntegrity() {
        // Files to be tested
        byte[] path = {};

        // Expected SHA-1 hash
        byte[] sum = {};

        boolean ik = false;

        InputStream inputStream = Settings.class.getResourceAsStream(new String(path));
        try {
            // Compute hash
            byte[] sha1 = Sha1Util.hash(inputStream);

            // Compare with the correct hash
            if (Arrays.equals(sha1, sum))
            {
                String tcc = NFCToolsKBC.APP_TITLE;
                // This runs only after the hash matches, so the translation lookup is skipped for
                // a mismatching resource.
                if (tcc.equals(Messages.getTranslation("app_title"))) ik = true;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return ik;
    }
}
