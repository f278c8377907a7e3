/*
 * Sends one HTTP or HTTPS request through java.net connections and returns the response body as a
 * string. Both methods follow the same steps. They open the connection, set the method and
 * 10-second connect and read timeouts, and write the body only for methods that may carry one.
 * They then decode the reply through ByteDecoder and disconnect. Read failures are logged and give
 * null, so callers treat null as failure, while setup and write failures propagate as exceptions.
 */
package util;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {

    public static final int HTTP_OK = 200;
    /**
     * Applied separately to connecting and to each read, so one call can wait 10 seconds to
     * connect and then 10 more on a stalled read.
     */
    public static final int TIMEOUT_MS = 10000;

    public static final String METHOD_GET = "GET";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_DELETE = "DELETE";
    public static final String METHOD_OPTIONS = "OPTIONS";
    public static final String METHOD_HEAD = "HEAD";
    public static final String METHOD_PATCH = "PATCH";
    public static final String METHOD_TRACE = "TRACE";
    public static final String METHOD_CONNECT = "CONNECT";

    /**
     * For these methods, no request body is written even when data is given.
     */
    public static final String[] NON_WRITE_METHODS = {
            METHOD_GET, METHOD_OPTIONS, METHOD_HEAD, METHOD_TRACE, METHOD_CONNECT
    };

    public static String sendRequest(String url, String method, String data) throws Exception {

        String returnValue = null;

        boolean allowWriting = true;

        // Create URL object
        URL requestUrl = new URL(url);

        // Open URL connection
        HttpURLConnection httpURLConnection = (HttpURLConnection) requestUrl.openConnection();

        // openConnection does not contact the server, so returning here for CONNECT sends nothing
        // at all.
        if (METHOD_CONNECT.equals(method)) {
            return null;
        }

        // Set request method and configuration
        httpURLConnection.setRequestMethod(method);
        httpURLConnection.setConnectTimeout(TIMEOUT_MS);
        httpURLConnection.setReadTimeout(TIMEOUT_MS);

        if (Arrays.asList(NON_WRITE_METHODS).contains(method)) {
            allowWriting = false;
        }

        // Use with data ?
        httpURLConnection.setDoInput(true);
        // doOutput must be set before getOutputStream, and the stream is closed before the
        // response is read so the whole body has been sent.
        if (data != null && allowWriting) {
            httpURLConnection.setDoOutput(true);
            DataOutputStream printout = new DataOutputStream(httpURLConnection.getOutputStream());
            // Sent as UTF-8, so non-ASCII text in data arrives whole.
            printout.write(data.getBytes(StandardCharsets.UTF_8));
            printout.flush();
            printout.close();
        }

        try {
            // getInputStream throws for error statuses such as 404 or 500, so those end in the
            // catch and return null; HTTP_OK is never checked directly.
            InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            returnValue = ByteDecoder.decode(inputStream);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        // Disconnect
        httpURLConnection.disconnect();

        return returnValue;
    }

    /**
     * Same flow as sendRequest, but the cast needs an https URL; an http URL makes it throw
     * ClassCastException.
     */
    public static String sendSecureRequest(String url, String method, String data) throws Exception {
        String returnValue = null;

        boolean allowWriting = true;

        // Create URL object
        URL requestUrl = new URL(url);

        // Open URL connection
        HttpsURLConnection  httpsURLConnection = (HttpsURLConnection) requestUrl.openConnection();

        if (METHOD_CONNECT.equals(method)) {
            return null;
        }

        // Set request method and configuration
        httpsURLConnection.setRequestMethod(method);
        httpsURLConnection.setConnectTimeout(TIMEOUT_MS);
        httpsURLConnection.setReadTimeout(TIMEOUT_MS);

        if (Arrays.asList(NON_WRITE_METHODS).contains(method)) {
            allowWriting = false;
        }

        // Use with data ?
        httpsURLConnection.setDoInput(true);
        if (data != null && allowWriting) {
            httpsURLConnection.setDoOutput(true);
            DataOutputStream printout = new DataOutputStream(httpsURLConnection.getOutputStream());
            // writeBytes sends only the low eight bits of each char, so data must be ASCII to
            // arrive unchanged, unlike the UTF-8 write in sendRequest.
            printout.writeBytes(data);
            printout.flush();
            printout.close();
        }

        try {
            InputStream inputStream = new BufferedInputStream(httpsURLConnection.getInputStream());
            returnValue = ByteDecoder.decode(inputStream);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        // Disconnect
        httpsURLConnection.disconnect();

        return returnValue;
    }
}
