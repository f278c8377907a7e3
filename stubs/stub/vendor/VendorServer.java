/*
 * Stand-in for the maker's licence and version servers, which can't be had here. It listens on
 * loopback: HTTPS on port 443 for the licence endpoint, HTTP on port 80 for the version endpoint
 * (ports below 1024 need root). The licence endpoint always refuses: every request gets
 * {"code":"not-authorized"}. The version endpoint answers {"version":"<n>"}, n read from the
 * version file at each request, so a run can offer an update or not.
 *
 * At start it makes, with keytool, a self-signed certificate for apps.vendor.example and
 * cache.apps.vendor.example (vendor.p12) and a trust store holding it (truststore.p12, password
 * changeit) in its folder. The program reaches it with -Djdk.net.hosts.file=stubs/hosts and
 * -Djavax.net.ssl.trustStore=<folder>/truststore.p12.
 *
 * Usage: java -cp target/classes stub.vendor.VendorServer <folder> <version file>
 */
package stub.vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServer {

    public static final String PASSWORD = "changeit";
    public static final String LICENSE_REFUSAL = "{\"code\":\"not-authorized\"}";

    private final HttpsServer licenseServer;
    private final HttpServer versionServer;

    public static void main(String[] args) throws Exception {
        start(Paths.get(args[0]), Paths.get(args[1]));
        System.out.println("Stand-in vendor server listening on loopback, ports 443 and 80");
    }

    public static VendorServer start(Path folder, Path versionFile) throws Exception {
        Files.createDirectories(folder);
        Path keyStore = folder.resolve("vendor.p12");
        Path trustStore = folder.resolve("truststore.p12");
        if (!Files.exists(keyStore) || !Files.exists(trustStore)) {
            Files.deleteIfExists(keyStore);
            Files.deleteIfExists(trustStore);
            keytool(folder, "-genkeypair", "-alias", "vendor", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=apps.vendor.example", "-ext", "SAN=dns:apps.vendor.example,dns:cache.apps.vendor.example",
                    "-keystore", "vendor.p12", "-storetype", "PKCS12", "-storepass", PASSWORD);
            keytool(folder, "-exportcert", "-alias", "vendor", "-keystore", "vendor.p12", "-storepass", PASSWORD, "-file", "vendor.cer");
            keytool(folder, "-importcert", "-noprompt", "-alias", "vendor", "-file", "vendor.cer",
                    "-keystore", "truststore.p12", "-storetype", "PKCS12", "-storepass", PASSWORD);
        }
        return new VendorServer(keyStore, versionFile);
    }

    private VendorServer(Path keyStore, Path versionFile) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        licenseServer = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        licenseServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        licenseServer.createContext("/ntkbc/api/licensing/", exchange -> reply(exchange, LICENSE_REFUSAL));
        licenseServer.start();

        versionServer = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        versionServer.createContext("/ntkbc/api/version/", exchange -> reply(exchange,
                "{\"version\":\"" + new String(Files.readAllBytes(versionFile), StandardCharsets.UTF_8).trim() + "\"}"));
        versionServer.start();
    }

    public void stop() {
        licenseServer.stop(0);
        versionServer.stop(0);
    }

    private static void reply(HttpExchange exchange, String body) throws java.io.IOException {
        exchange.getRequestBody().readAllBytes();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void keytool(Path folder, String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IllegalStateException("keytool failed: " + output);
    }
}
