package api;

import com.sun.net.httpserver.HttpServer;
import com.zendeno.libs.api.models.UpdateObject;
import com.zendeno.nfctools.NFCToolsKBC;
import org.junit.jupiter.api.Test;
import support.FxSupport;
import util.HttpClient;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.FxSupport.BUNDLE;
import static support.FxSupport.field;
import static support.FxSupport.loadWindow;
import static support.FxSupport.onFx;
import static support.FxSupport.text;

class LicenseAndVersionTest {

    @Test
    void refusedLicenceShowsWhyAndLeavesTheReaderClosed() throws Exception {
        NFCToolsKBC window = loadWindow(false, Map.of("kPrefLicenceUser", "alice", "kPrefLicenceCode", "1234"));

        assertEquals(BUNDLE.getString("licence_validation_error_bad_code"), text(window, "labelWaiting"));
        assertEquals(BUNDLE.getString("app_license_not_valid"), text(window, "labelLicenseInfo"));
        assertNull(field(window, "terminal"));
    }

    @Test
    void onlyANewerVersionOffersAnUpdate() throws Exception {
        FxSupport.start();
        assertTrue(((UpdateObject) checkVersion("3", "onRequestSuccess")).haveUpdate);
        assertFalse(((UpdateObject) checkVersion("2", "onRequestSuccess")).haveUpdate);
        assertNull(checkVersion("two", "onRequestError"));
    }

    @Test
    void eachLicenceAnswerLeadsWhereItShould() throws Exception {
        for (String valid : new String[] { LicenseChecker.RESPONSE_OK, LicenseChecker.RESPONSE_REGISTERED }) {
            NFCToolsKBC window = loadWindow(false, Map.of());
            answer(window, valid);
            assertTrue((Boolean) field(window, "licenseValid"));
            assertNotNull(field(window, "terminal"));
            assertEquals(BUNDLE.getString("waiting_for_a_tag"), text(window, "labelWaiting"));
        }

        // A server error after an earlier validation keeps the program running
        NFCToolsKBC validatedBefore = loadWindow(true, Map.of());
        answer(validatedBefore, LicenseChecker.RESPONSE_ERROR_0);
        assertNotNull(field(validatedBefore, "terminal"));
        assertEquals(BUNDLE.getString("waiting_for_a_tag"), text(validatedBefore, "labelWaiting"));

        NFCToolsKBC neverValidated = loadWindow(false, Map.of());
        answer(neverValidated, LicenseChecker.RESPONSE_ERROR_0);
        assertNull(field(neverValidated, "terminal"));
        assertEquals(BUNDLE.getString("app_license_unable_to_valid"), text(neverValidated, "labelLicenseInfo"));

        NFCToolsKBC alreadyUsed = loadWindow(false, Map.of());
        answer(alreadyUsed, LicenseChecker.RESPONSE_ERROR_1);
        assertNull(field(alreadyUsed, "terminal"));
        assertEquals(BUNDLE.getString("licence_validation_error_bad_hash"), text(alreadyUsed, "labelWaiting"));
        assertEquals(BUNDLE.getString("app_license_already_used"), text(alreadyUsed, "labelLicenseInfo"));
    }

    @Test
    void aRequestBodyIsSentAsUtf8() throws Exception {
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        try {
            String url = "http://localhost:" + echo.getAddress().getPort() + "/";
            assertEquals("{\"name\":\"Zoë\"}", HttpClient.sendRequest(url, HttpClient.METHOD_POST, "{\"name\":\"Zoë\"}"));
        } finally {
            echo.stop(0);
        }
    }

    private static void answer(NFCToolsKBC window, String response) throws Exception {
        onFx(() -> {
            window.onRequestSuccess(LicenseChecker.ACTION_CHECK_LICENSE, response);
            return null;
        });
    }

    /**
     * Runs a version check against the stand-in offering latest; returns what the listener got
     * after checking which of its methods was called.
     */
    private static Object checkVersion(String latest, String expectedCall) throws Exception {
        Files.writeString(FxSupport.VERSION_FILE, latest);
        CompletableFuture<Object[]> call = new CompletableFuture<>();
        new VersionChecker(new ApiListener() {
            public void onRequestSuccess(String requestID, Object object) {
                call.complete(new Object[] { "onRequestSuccess", object });
            }

            public void onRequestError(String requestID, Object object) {
                call.complete(new Object[] { "onRequestError", object });
            }

            public void onRequestCancelled(String requestID, Object object) {
                call.complete(new Object[] { "onRequestCancelled", object });
            }
        }).checkVersion("http://apps.vendor.example/ntkbc/api/version/", 2);
        Object[] result = call.get(20, TimeUnit.SECONDS);
        assertEquals(expectedCall, result[0]);
        return result[1];
    }
}
