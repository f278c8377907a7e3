/*
 * Asks a remote licensing service, on a background worker, whether a user key, license key and
 * hardware hash are valid. checkLicense builds a JSON body and posts it over HTTPS to the primary
 * service. If that call throws or gives an empty reply, it posts the same body to the cache
 * service. The worker's done step then moves to the JavaFX thread and gives the ApiListener either
 * the raw reply or an error, tagged with ACTION_CHECK_LICENSE.
 */
package api;

import util.ErrorLogger;
import util.HttpClient;

import javafx.application.Platform;

import javax.swing.SwingWorker;

public class LicenseChecker {

    /**
     * Tag passed with every callback, so one listener can tell this request's results from those
     * of other requests.
     */
    public static final String ACTION_CHECK_LICENSE = "kCheckLicense";

    /**
     * Reply bodies the service may send; this class passes the reply on without comparing it to
     * any of them, so the listener does the matching.
     */
    public static final String RESPONSE_OK = "{\"code\":\"ok\"}";
    public static final String RESPONSE_REGISTERED = "{\"code\":\"registered\"}";
    public static final String RESPONSE_NOT_AUTHORIZED = "{\"code\":\"not-authorized\"}";
    public static final String RESPONSE_ERROR_0 = "{\"code\":\"error-0\"}";
    public static final String RESPONSE_ERROR_1 = "{\"code\":\"error-1\"}";

    private static final String PRIMARY_URL = "https://apps.vendor.example/ntkbc/api/licensing/";
    private static final String CACHE_URL = "https://cache.apps.vendor.example/ntkbc/api/licensing/";

    private ApiListener listener;

    public LicenseChecker(ApiListener apiListener) {
        listener = apiListener;
    }

    public void checkLicense(String userKey, String licenseKey, String hardwareHash) {
        final SwingWorker swingWorker = new SwingWorker() {

            // Written by doInBackground on the worker thread and read later in done; success ends
            // true only when one of the two calls returned a non-empty string.
            private String response = null;
            private boolean success = false;

            @Override
            protected Object doInBackground() throws Exception {
                try {
                    // The body carries the three keys plus a fixed version of 2, e.g. ids u, k, h
                    // give {"id":"u","key":"k","hash":"h", "version":"2"}.
                    String data = "{\"id\":\"" + userKey + "\",\"key\":\"" + licenseKey + "\",\"hash\":\"" + hardwareHash + "\", \"version\":\"" + 2 + "\"}";
                    String value = HttpClient.sendSecureRequest(PRIMARY_URL, HttpClient.METHOD_POST, data);
                    if (value != null && !value.isEmpty()) {
                        success = true;
                        response = value;
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    success = false;
                }

                // The cache service is tried only when the primary call threw or returned null or
                // empty; a non-empty reply counts as success whatever its code.
                if (!success) {
                    // Try with cache service api
                    try {
                        String data = "{\"id\":\"" + userKey + "\",\"key\":\"" + licenseKey + "\",\"hash\":\"" + hardwareHash + "\", \"version\":\"" + 2 + "\"}";
                        String value = HttpClient.sendSecureRequest(CACHE_URL, HttpClient.METHOD_POST, data);
                        if (value != null && !value.isEmpty()) {
                            success = true;
                            response = value;
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        success = false;
                    }
                }

                return true;
            }


            @Override
            public void done() {
                // done runs on the Swing event thread, so the listener call is moved to the JavaFX
                // thread, where listeners may touch scene nodes.
                javafx.application.Platform.runLater(() -> {
                    if (success) {
                        listener.onRequestSuccess(ACTION_CHECK_LICENSE, response);
                    } else {
                        // No error detail is passed on; any cause was only logged.
                        listener.onRequestError(ACTION_CHECK_LICENSE, null);
                    }
                });
            }
        };

        // Execute
        swingWorker.execute();
    }

}
