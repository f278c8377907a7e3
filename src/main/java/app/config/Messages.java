/*
 * Holds one shared ResourceBundle and looks up UI strings in it. getString returns null when no
 * bundle has been set or a lookup fails. getTranslation and get turn that null or an empty value
 * into a visible "[key]" marker.
 */
package app.config;

import util.ErrorLogger;

import java.util.ResourceBundle;

public class Messages
{
    private static Messages INSTANCE;

    private ResourceBundle resources;

    public static final String[] LANGUAGE_CODES = {"", "", "", "", "", "",
            "", "", "", ""};

    /* CONSTRUCTOR */

    public Messages() {
        // The public constructor replaces the shared instance, so any later new Messages() drops
        // the bundle held by the earlier one.
        INSTANCE = this;
    }

     /* PUBLIC METHODS */

    public synchronized static Messages getInstance() {
        if (INSTANCE == null) INSTANCE = new Messages();
        return INSTANCE;
    }

    public void setResources(ResourceBundle resources) {
        this.resources = resources;
    }

    /**
     * Returns null both before setResources is called and when the key is missing, because
     * ResourceBundle throws for unknown keys and the exception is only logged.
     */
    public static String getString(String key) {
        String value = null;
        try {
            if (getInstance().resources != null) value = getInstance().resources.getString(key);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return value;
    }

    public static String getTranslation(String key) {
        String value = getString(key);
        // For example, a missing key "app_title" comes back as "[app_title]".
        if (value == null || value.isEmpty()) value = "[" + key + "]";
        return value;
    }

    public static String get(String key) {
        return getTranslation(key);
    }

}
