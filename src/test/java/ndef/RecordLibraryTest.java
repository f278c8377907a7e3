package ndef;

import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import ndef.wellknown.NdefUri;
import ndef.wellknown.TextRecord;
import nfc.dialog.RecordDialogs;
import nfc.dialog.RecordDialogs.RecordType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import support.FxSupport;
import util.ByteDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.FxSupport.BUNDLE;
import static support.FxSupport.onFx;

class RecordLibraryTest {

    @BeforeAll
    static void startFx() throws Exception {
        FxSupport.start();
    }

    @Test
    void composedRecordsAreEncodedReadBackAndReopened() throws Exception {
        HashMap<String, Object> wifi = onFx(() -> compose(RecordType.WIFI, "home", "secret"));
        HashMap<String, Object> contact = onFx(() -> compose(RecordType.CONTACT, "Ann", "", "1 Main St", "555", "", ""));

        NdefMessage message = new NdefMessage();
        message.addRecord((NdefRecord) wifi.get("kRecordObject"));
        message.addRecord((NdefRecord) contact.get("kRecordObject"));
        byte[] tlv = message.toByteArray();
        List<NdefRecord> records = NdefParser.parse(new ByteArrayInputStream(tlv, 2, tlv[1] & 0xFF)).getRecords();

        assertEquals("Network Name: home\nAuthentication Type: WPA2 PERSONAL\nEncryption Type: AES\nPassword: secret",
                records.get(0).getValue());
        NdefRecord open = (NdefRecord) onFx(() -> compose(RecordType.WIFI, "cafe")).get("kRecordObject");
        assertEquals("Network Name: cafe\nAuthentication Type: OPEN\nEncryption Type: NONE", open.getValue());
        HashMap<String, Object> wifiAgain = records.get(0).toMap();
        for (String field : new String[] { "kRecordSelection", "kRecordField1", "kRecordField2", "kRecordField3", "kRecordField4" }) {
            assertEquals(wifi.get(field), wifiAgain.get(field), field);
        }

        String vcard = "BEGIN:VCARD\nVERSION:3.0\nFN:Ann\nADR:;;1 Main St;;;;\nTEL:555\nEND:VCARD";
        assertEquals(vcard, records.get(1).getValue());
        HashMap<String, Object> contactAgain = records.get(1).toMap();
        assertEquals(RecordType.DATA, contactAgain.get("kRecordSelection"));
        assertEquals("text/vcard", contactAgain.get("kRecordField1"));
        assertEquals(vcard, contactAgain.get("kRecordField2"));
    }

    @Test
    void tlvLengthTakesThreeBytesFrom255() {
        byte[] shortForm = textMessage(254 - 7).toByteArray();
        assertEquals((byte) 254, shortForm[1]);
        assertEquals(254 + 3, shortForm.length);

        byte[] longForm = textMessage(255 - 7).toByteArray();
        assertArrayEquals(new byte[] { 0x03, (byte) 0xFF, 0x00, (byte) 0xFF }, java.util.Arrays.copyOf(longForm, 4));
        assertEquals(255 + 5, longForm.length);
    }

    @Test
    void anOversizedRecordIsSkippedWholeAndTheNextOneStillRead() {
        // Payload length 00 00 80 00: its third byte is 0x80, and 32768 is past MAX_FIELD_LENGTH
        NdefMessage message = new NdefMessage();
        message.addRecord(TextRecord.createTextRecord("first"));
        message.addRecord(new NdefRecord(NdefRecord.TNF_MEDIA, false, "x/y".getBytes(), new byte[0], new byte[0x8000]));
        message.addRecord(TextRecord.createTextRecord("last"));
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        message.writeRecords(message.getRecords(), records);

        List<NdefRecord> parsed = NdefParser.parse(new ByteArrayInputStream(records.toByteArray())).getRecords();
        assertEquals(List.of("first", "last"), parsed.stream().map(NdefRecord::getValue).collect(Collectors.toList()));
    }

    @Test
    void textFollowsALanguageCodeOfAnyLengthInUtf8OrUtf16() {
        NdefRecord american = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, false, TextRecord.RTD_TEXT_TYPE, new byte[0],
                ByteDecoder.concat(new byte[] { 0x05, 'e', 'n', '-', 'U', 'S' }, "Héllo".getBytes(StandardCharsets.UTF_8)));
        assertEquals("Héllo", american.getValue());
        assertEquals("en-US", new TextRecord(american.getPayload()).getLanguage());

        NdefRecord utf16 = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, false, TextRecord.RTD_TEXT_TYPE, new byte[0],
                ByteDecoder.concat(new byte[] { (byte) 0x82, 'f', 'r' }, "Été".getBytes(StandardCharsets.UTF_16BE)));
        assertEquals("Été", utf16.getValue());
    }

    @Test
    void uriPrefixIsCodedWhereACodeExists() {
        NdefRecord web = NdefUri.createUriRecord("https://www.example.com/a");
        assertEquals(0x02, web.getPayload()[0]);
        assertEquals("https://www.", new NdefUri(web.getPayload()).getPrefix());
        assertEquals("example.com/a", web.getValue());

        NdefRecord sms = NdefUri.createUriRecord("sms:555?body=hi");
        assertEquals(0x00, sms.getPayload()[0]);
        assertEquals("sms:", new NdefUri(sms.getPayload()).getPrefix());
    }

    @Test
    void recordTypeFollowsSchemeThenDomain() {
        assertEquals(NdefRecord.RecordType.FACEBOOK, NdefUri.createUriRecord("https://m.facebook.com/page").getRecordType());
        assertEquals(NdefRecord.RecordType.URI, NdefUri.createUriRecord("https://notfacebook.com/page").getRecordType());
        assertEquals(NdefRecord.RecordType.SKYPE, NdefUri.createUriRecord("skype:ann?call").getRecordType());
        assertEquals(NdefRecord.RecordType.TEL, NdefUri.createUriRecord("tel:555").getRecordType());
    }

    @Test
    void mailWithoutRecipientCannotBeReopened() {
        assertNull(NdefUri.createUriRecord("mailto:").toMap());
        assertEquals("ann@example.com", NdefUri.createUriRecord("mailto:ann@example.com?subject=Hi").toMap().get("kRecordField1"));
    }

    @Test
    void jsonGivesBackTheSameRecord() {
        NdefRecord record = new NdefRecord(NdefRecord.TNF_MEDIA, true, "text/plain".getBytes(), new byte[] { 7 }, new byte[] { -1, 0, 65 });
        NdefRecord again = NdefRecord.fromJson(record.toJson());

        assertEquals(record.getTnf(), again.getTnf());
        assertTrue(again.isChunked());
        assertArrayEquals(record.getType(), again.getType());
        assertArrayEquals(record.getId(), again.getId());
        assertArrayEquals(record.getPayload(), again.getPayload());
    }

    private static NdefMessage textMessage(int textLength) {
        NdefMessage message = new NdefMessage();
        message.addRecord(TextRecord.createTextRecord("t".repeat(textLength)));
        return message;
    }

    /**
     * Opens the record dialog, fills its text fields in order (Wi-Fi with a password: WPA2
     * personal and AES; with an SSID alone, the first choices stay), and presses OK through its
     * result converter.
     */
    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> compose(RecordType kind, String... texts) {
        Dialog<HashMap<String, Object>> dialog = RecordDialogs.newDialog(kind);
        GridPane grid = (GridPane) dialog.getDialogPane().getContent();
        List<TextField> fields = grid.getChildren().stream().filter(TextField.class::isInstance).map(TextField.class::cast)
                .collect(Collectors.toList());
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        List<ChoiceBox<Object>> choices = grid.getChildren().stream().filter(ChoiceBox.class::isInstance)
                .map(node -> (ChoiceBox<Object>) node).collect(Collectors.toList());
        if (kind == RecordType.WIFI && texts.length > 1) {
            choices.get(0).setValue(BUNDLE.getString("record_auth_wpa2_personal_wifi"));
            choices.get(1).setValue(BUNDLE.getString("record_encrypt_aes_wifi"));
        }
        ButtonType ok = dialog.getDialogPane().getButtonTypes().stream()
                .filter(type -> type.getButtonData() == ButtonBar.ButtonData.OK_DONE).findFirst().get();
        return dialog.getResultConverter().call(ok);
    }
}
