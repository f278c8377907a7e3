package nfc.reader;

import com.zendeno.nfctools.NFCToolsKBC;
import ndef.NdefMessage;
import ndef.wellknown.NdefUri;
import ndef.wellknown.TextRecord;
import nfc.tech.MifareClassic1kTech;
import nfc.tech.Ntag215Tech;
import nfc.tech.Ntag216Tech;
import org.junit.jupiter.api.Test;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static support.FxSupport.BUNDLE;
import static support.FxSupport.field;
import static support.FxSupport.loadWindow;
import static support.FxSupport.onFx;
import static support.FxSupport.text;
import static support.FxSupport.waitFor;

class CardReadTest {

    private static final byte[] UID = { 0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6 };
    private static final byte[] ULTRALIGHT = { 0x00, 0x03 };
    private static final byte[] CLASSIC_1K = { 0x00, 0x01 };
    private static final String PASTED = BUNDLE.getString("paste_keyboard_content") + "\n";

    @Test
    void tagContentIsShownAndPutOnTheClipboard() throws Exception {
        NdefMessage message = new NdefMessage();
        message.addRecord(NdefUri.createUriRecord("https://www.example.com"));
        message.addRecord(TextRecord.createTextRecord("Hello"));
        layTag(ULTRALIGHT, pageTag(0x12, 45, message.toByteArray()));

        NFCToolsKBC window = loadWindow(false, Map.of("kPrefOnlyClipBoard", "true"));
        assertEquals(PASTED + "example.comHello", readInto(window));
        assertEquals("example.comHello", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        NFCToolsKBC uidOnly = loadWindow(false, Map.of("kPrefOnlyClipBoard", "true", "kPrefOnlyReadUID", "true"));
        assertEquals(PASTED + "04A1B2C3D4E5F6", readInto(uidOnly));
    }

    @Test
    void tagTypeIsToldByItsAtrAndByProbingItsPages() throws Exception {
        Object[][] tags = {
            { ULTRALIGHT, pageTag(0x06, 16, new byte[0]), "kTechMifareUltralight" },
            { ULTRALIGHT, pageTag(0x06, 20, new byte[0]), "kTechNTAG210" },
            { ULTRALIGHT, pageTag(0x12, 42, new byte[0]), "kTechNTAG203" },
            { ULTRALIGHT, pageTag(0x12, 44, new byte[0]), "kTechMifareUltralightC" },
            { ULTRALIGHT, pageTag(0x12, 45, new byte[0]), "kTechNTAG213" },
            { ULTRALIGHT, pageTag(0x3E, 135, new byte[0]), "kTechNTAG215" },
            { ULTRALIGHT, pageTag(0x6D, 231, new byte[0]), "kTechNTAG216" },
            { CLASSIC_1K, classicTag(new byte[0], -1), "kTechMifareClassic1k" },
        };
        for (Object[] tag : tags) {
            layTag((byte[]) tag[0], (List<byte[]>) tag[1]);
            HashMap<String, Object> techInfo = field(connect(), "techInfo");
            assertEquals(tag[2], techInfo.get("kCardTech"));
        }
    }

    @Test
    void classicSectorsAreReadOnlyWithAKnownKey() throws Exception {
        NdefMessage message = new NdefMessage();
        message.addRecord(TextRecord.createTextRecord("Classic"));
        byte[] ndef = message.toByteArray();

        layTag(CLASSIC_1K, classicTag(ndef, -1));
        assertEquals(PASTED + "Classic", readInto(loadWindow(false, Map.of("kPrefOnlyClipBoard", "true"))));

        layTag(CLASSIC_1K, classicTag(ndef, 5));
        CompletableFuture<String> outcome = new CompletableFuture<>();
        Card card = connect();
        onFx(() -> {
            card.readContent((CardListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { CardListener.class },
                    (proxy, method, args) -> outcome.complete(method.getName())));
            return null;
        });
        assertEquals("onCardReadFailed", outcome.get(20, TimeUnit.SECONDS));
    }

    @Test
    void longMessagesAndEmptyTagsAreToldApart() throws Exception {
        String longText = "x".repeat(300);
        NdefMessage message = new NdefMessage();
        message.addRecord(TextRecord.createTextRecord(longText));
        layTag(ULTRALIGHT, pageTag(0x6D, 231, message.toByteArray()));
        assertEquals(PASTED + longText, readInto(loadWindow(false, Map.of("kPrefOnlyClipBoard", "true"))));

        layTag(ULTRALIGHT, pageTag(0x12, 45, new byte[0]));
        assertEquals(BUNDLE.getString("unable_to_find_compatible_records"), readInto(loadWindow(false, Map.of("kPrefOnlyClipBoard", "true"))));
    }

    @Test
    void theReaderThreadEndsWhenInterrupted() throws Exception {
        Files.deleteIfExists(Paths.get(System.getProperty("stub.reader.tag")));
        CardTerminal terminal = CardTerminal.getInstance();
        terminal.selectTerminal(0);
        CardReaderThread thread = new CardReaderThread(terminal, null);
        thread.start();
        thread.interrupt();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    void noCardIsConnectedBeforeAReaderIsSelected() throws Exception {
        Constructor<CardTerminal> constructor = CardTerminal.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        CardTerminal terminal = constructor.newInstance();
        terminal.reinitialize();
        assertNull(terminal.connectCard());
    }

    @Test
    void ntag215And216DynamicLockBitsEachLockSixteenPages() {
        byte[] ntag215 = new byte[540];
        ntag215[527] = (byte) 0xFF; // no password overlay
        ntag215[520] = 0x10; // bit 4: pages 80 to 95
        assertEquals(List.of(3, 1, 1, 3), Stream.of(79, 80, 95, 96)
                .map(page -> Ntag215Tech.getNtag215AccessCondition(ntag215, page)).collect(Collectors.toList()));

        byte[] ntag216 = new byte[924];
        ntag216[911] = (byte) 0xFF;
        ntag216[905] = 0x01; // bit 8: pages 144 to 159
        assertEquals(List.of(3, 1, 1, 3), Stream.of(143, 144, 159, 160)
                .map(page -> Ntag216Tech.getNtag216AccessCondition(ntag216, page)).collect(Collectors.toList()));
    }

    /**
     * Connects the tag as CardReaderThread does, then reads it into the window as
     * NFCToolsKBC.onCardDetected does once a licence is valid.
     */
    private static String readInto(NFCToolsKBC window) throws Exception {
        String before = text(window, "labelWaiting");
        Card card = connect();
        onFx(() -> {
            card.readContent(window);
            return null;
        });
        waitFor(() -> !text(window, "labelWaiting").equals(before));
        return text(window, "labelWaiting");
    }

    private static Card connect() {
        CardTerminal terminal = CardTerminal.getInstance();
        terminal.selectTerminal(0);
        Card card = terminal.connectCard();
        card.read();
        return card;
    }

    private static void layTag(byte[] cardName, List<byte[]> blocks) throws Exception {
        byte[] atr = { 0x3B, (byte) 0x8F, (byte) 0x80, 0x01, (byte) 0x80, 0x4F, 0x0C, (byte) 0xA0, 0x00, 0x00, 0x03, 0x06, 0x03,
                cardName[0], cardName[1], 0x00, 0x00, 0x00, 0x00, 0x00 };
        List<String> lines = new ArrayList<>(List.of("atr " + hex(atr), "uid " + hex(UID)));
        blocks.forEach(block -> lines.add(hex(block)));
        Files.write(Paths.get(System.getProperty("stub.reader.tag")), lines);
    }

    /**
     * A page-based tag: UID pages, capability container with the given size byte, then user
     * memory holding the given bytes.
     */
    private static List<byte[]> pageTag(int sizeByte, int pages, byte[] userMemory) {
        List<byte[]> blocks = new ArrayList<>(List.of(Arrays.copyOf(UID, 4), Arrays.copyOfRange(UID, 3, 7), new byte[4],
                new byte[] { (byte) 0xE1, 0x10, (byte) sizeByte, 0x00 }));
        for (int page = 4; page < pages; page++) {
            blocks.add(Arrays.copyOfRange(userMemory, Math.min((page - 4) * 4, userMemory.length), Math.min((page - 4) * 4, userMemory.length) + 4));
        }
        return blocks;
    }

    /**
     * A MIFARE Classic 1k tag with the NDEF TLV in sector 1 after two NULL TLVs; the keys are
     * A0 A1 A2 A3 A4 A5 for sector 0, D3 F7 D3 F7 D3 F7 for the others, 42 42 42 42 42 42 (not in
     * KEYS) for lockedSector.
     */
    private static List<byte[]> classicTag(byte[] ndef, int lockedSector) {
        byte[] data = new byte[16 * 64];
        System.arraycopy(ndef, 0, data, 16 * 4 + 2, ndef.length);
        List<byte[]> blocks = new ArrayList<>();
        for (int block = 0; block < 64; block++) {
            byte[] key = block / 4 == lockedSector ? new byte[] { 0x42, 0x42, 0x42, 0x42, 0x42, 0x42 }
                    : MifareClassic1kTech.KEYS.get(block < 4 ? 4 : 1);
            byte[] trailer = Arrays.copyOf(key, 16);
            System.arraycopy(new byte[] { (byte) 0xFF, 0x07, (byte) 0x80, 0x69 }, 0, trailer, 6, 4);
            System.arraycopy(key, 0, trailer, 10, 6);
            blocks.add(block % 4 == 3 ? trailer : Arrays.copyOfRange(data, block * 16, block * 16 + 16));
        }
        return blocks;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02X", b));
        return text.toString();
    }
}
