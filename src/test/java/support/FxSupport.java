package support;

import app.config.Messages;
import com.zendeno.nfctools.NFCToolsKBC;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import stub.vendor.VendorServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts JavaFX and the vendor stand-in once per test JVM, and loads the window as the program
 * does (FXMLLoader with the bundle, which builds the NFCToolsKBC controller).
 */
public final class FxSupport {

    public static final Path VERSION_FILE = Paths.get("target", "stand-ins-test", "version");
    public static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.zendeno.nfctools.res.translations", Locale.ROOT);

    private static VendorServer vendor;

    public static synchronized void start() throws Exception {
        if (vendor != null) return;
        Platform.startup(() -> { });
        Platform.setImplicitExit(false);
        Files.createDirectories(VERSION_FILE.getParent());
        Files.writeString(VERSION_FILE, "2");
        vendor = VendorServer.start(VERSION_FILE.getParent(), VERSION_FILE);
        System.setProperty("javax.net.ssl.trustStore", VERSION_FILE.resolveSibling("truststore.p12").toString());
        System.setProperty("javax.net.ssl.trustStorePassword", VendorServer.PASSWORD);
        Messages.getInstance().setResources(BUNDLE);
    }

    /**
     * Sets the preferences (all others cleared unless keep), loads the window and waits for the
     * answer to its licence check.
     */
    public static NFCToolsKBC loadWindow(boolean keep, Map<String, String> preferences) throws Exception {
        start();
        Preferences node = Preferences.userRoot().node("nfc-tools");
        if (!keep) node.clear();
        preferences.forEach(node::put);
        FXMLLoader loader = new FXMLLoader(NFCToolsKBC.class.getResource("view/kbc.fxml"), BUNDLE);
        onFx(loader::load);
        NFCToolsKBC window = loader.getController();
        waitFor(() -> !text(window, "labelLicenseInfo").equals(BUNDLE.getString("waiting_for_licence_validation")));
        return window;
    }

    public static <T> T onFx(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (onFx(condition::getAsBoolean)) return;
            Thread.sleep(100);
        }
        fail("condition not met in 20 s");
    }

    public static String text(NFCToolsKBC window, String label) {
        return ((Label) field(window, label)).getText();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
