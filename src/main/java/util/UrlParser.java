/*
 * Splits a URL string into its path and its UTF-8-decoded query parameters, and is built only
 * through the static parse factory. parse returns null for null input. For a string that is not a
 * valid URL, it returns a parser with a null path and no params. Otherwise each name=value pair of
 * the query is decoded into a map that the getters read.
 */
package util;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlParser {

    private HashMap<String, String> params;
    private String path = null;

    public static UrlParser parse(String url) {

        UrlParser parser = null;

        // Real parsing
        if (url != null) {
            // Create
            parser = new UrlParser();

            // Get java URL object
            URL currentURL = null;
            try {
                currentURL = new URL(url);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            if (currentURL != null) {
                // Check query
                String query = currentURL.getQuery();

                // Have some GET params ?
                if (query != null) {
                    String[] queries = query.split("&");

                    for (String q : queries) {
                        // Limit 2 keeps any later '=' in the value, e.g. a=b=c gives key a and
                        // value b=c; a pair without '=' stores the key with a null value.
                        String[] nameVal = q.split("=", 2);
                        if (nameVal.length != 0) {
                            try {
                                String key = URLDecoder.decode(nameVal[0], "UTF-8");
                                String value = nameVal.length > 1 ? URLDecoder.decode(nameVal[1], "UTF-8") : null;
                                // A repeated key keeps the value from its last occurrence.
                                parser.params.put(key, value);
                            } catch (Exception e) {
                                // A bad percent escape in one pair is logged, and only that pair
                                // is dropped.
                                ErrorLogger.log(e);
                            }
                        }
                    }
                }

                // Set path
                parser.path = currentURL.getPath();
            }
        }

        return parser;
    }

    public String getParam(String name) {
        return params.get(name);
    }


    public String getPath() {
        return path;
    }

    /**
     * Returns the live map, so a caller's changes show up in later getParam calls.
     */
    public Map<String, String> getParams() {
        return params;
    }

    private UrlParser() {
        params = new HashMap<>();
    }
}
