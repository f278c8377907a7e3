package com.zendeno.nfctools;

import api.LicenseChecker;
import javafx.scene.control.CheckBox;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.FxSupport.BUNDLE;
import static support.FxSupport.field;
import static support.FxSupport.loadWindow;
import static support.FxSupport.onFx;

class WindowTest {

    @Test
    void windowLoadsWithEveryNodeAndEveryKeyTheCodeAsksFor() throws Exception {
        NFCToolsKBC window = loadWindow(false, Map.of());
        for (String node : new String[] { "labelWaiting", "checkboxSimEnter", "checkboxOnlyClipboard", "checkboxOnlyReadUID",
                "labelLicenseInfo", "buttonLicense", "buttonMoreInfo", "buttonOptionLang", "resources" }) {
            assertNotNull(field(window, node), node);
        }

        Pattern key = Pattern.compile("Messages\\.(?:getString|get|getTranslation)\\(\"(\\w+)\"\\)|\"(record_(?:auth|encrypt)_\\w+)\"");
        try (Stream<Path> sources = Files.walk(Paths.get("src/main/java"))) {
            for (Path source : (Iterable<Path>) sources.filter(Files::isRegularFile)::iterator) {
                Matcher matcher = key.matcher(Files.readString(source));
                while (matcher.find()) {
                    String name = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
                    assertTrue(BUNDLE.containsKey(name), source + " asks for " + name);
                }
            }
        }
    }

    @Test
    void aTickedOptionComesBackTickedAfterAReload() throws Exception {
        NFCToolsKBC first = loadWindow(false, Map.of());
        onFx(() -> {
            first.onRequestSuccess(LicenseChecker.ACTION_CHECK_LICENSE, LicenseChecker.RESPONSE_OK);
            ((CheckBox) field(first, "checkboxOnlyClipboard")).setSelected(true);
            return null;
        });

        NFCToolsKBC second = loadWindow(true, Map.of());
        onFx(() -> {
            second.onRequestSuccess(LicenseChecker.ACTION_CHECK_LICENSE, LicenseChecker.RESPONSE_OK);
            return null;
        });
        assertTrue(((CheckBox) field(second, "checkboxOnlyClipboard")).isSelected());
        assertFalse(((CheckBox) field(second, "checkboxSimEnter")).isSelected());
    }
}
