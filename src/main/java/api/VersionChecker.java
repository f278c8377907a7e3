/*
 * Fetches the latest version record on a background worker and tells an ApiListener whether an
 * update exists. checkVersion() uses the built-in endpoint and an app version of 11, and the
 * two-argument form lets callers supply both. The reply is mapped to an UpdateObject, and its
 * haveUpdate flag is set by comparing version numbers. The record or an error is then delivered on
 * the JavaFX thread, tagged with ACTION_CHECK_VERSION.
 */
package api;

import com.zendeno.libs.api.models.UpdateObject;

import json.JsonMapper;
import util.ErrorLogger;
import util.HttpClient;

import javafx.application.Platform;

import javax.swing.SwingWorker;

public class VersionChecker {

    public static final String ACTION_CHECK_VERSION = "kCheckVersion";

    private static final String VERSION_URL = "https://apps.vendor.example/ntgui/api/version-v2/";

    private ApiListener listener;

    public VersionChecker(ApiListener apiListener) {
        this.listener = apiListener;
    }

    public void checkVersion() {
        checkVersion(VERSION_URL, 11);
    }

    public void checkVersion(String apiURL, final int appVersion) {

        final SwingWorker swingWorker = new SwingWorker() {

            // Shared between doInBackground and done: null means failure, and non-null means a
            // record was parsed.
            UpdateObject updateObject = null;


            @Override
            protected Object doInBackground() throws Exception {
                try {
                    String value = HttpClient.sendRequest(apiURL, HttpClient.METHOD_GET, null);
                    if (value != null && !value.isEmpty()) {
                        JsonMapper mapper = new JsonMapper();
                        updateObject = mapper.fromJson(value, UpdateObject.class);

                        // Calculate version to know if we have to update
                        if (updateObject != null && updateObject.version != null && !updateObject.version.isEmpty()) {
                            // version must be a plain integer after trimming; text such as "1.2"
                            // makes valueOf throw, and the catch turns that into an error
                            // callback. With latest 12 and appVersion 11, haveUpdate becomes true;
                            // with latest 11 or 0, it stays as mapped.
                            int latest = Integer.valueOf(updateObject.version.trim());
                            if (latest > 0 && appVersion < latest) {
                                updateObject.haveUpdate = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    // Reset so that a record mapped before the failure is not reported as a
                    // success.
                    updateObject = null;
                }
                return true;
            }


            @Override
            public void done() {
                javafx.application.Platform.runLater(() -> {
                    // An empty reply also leaves updateObject null and so reports an error.
                    if (updateObject != null) {
                        listener.onRequestSuccess(ACTION_CHECK_VERSION, updateObject);
                    } else {
                        listener.onRequestError(ACTION_CHECK_VERSION, null);
                    }
                });
            }
        };

        // Execute
        swingWorker.execute();

    }

}
