/*
 * Builds one JavaFX dialog per kind of NFC record. Each dialog collects user input, turns it into
 * an NdefRecord when OK is pressed and returns it inside a HashMap<String, Object>. newDialog
 * routes a RecordType to the matching builder and passes along an optional map from an earlier
 * result so the form opens pre-filled. Every builder runs the same steps: set title, header and
 * icon; add Cancel and a custom OK button; lay out a GridPane; disable OK and attach listeners
 * that re-enable it once required input is present; pre-fill; then install a result converter. The
 * converter returns the record under kRecordObject with its type, display text, payload length and
 * the raw inputs under numbered kRecordFieldN keys, which are the same keys that builder reads
 * back during pre-fill. iconFor and describe turn a RecordType and a stored description into the
 * icon and the orange-titled text used to show a record.
 */
package nfc.dialog;

import util.UiHelper;

import app.config.Messages;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import ndef.NdefRecord;
import ndef.wellknown.AndroidPackageRecordBuilder;
import ndef.wellknown.BluetoothOobData;
import ndef.wellknown.MimeRecordBuilder;
import ndef.wellknown.NdefUri;
import ndef.wellknown.TextRecord;
import ndef.wellknown.WifiConfigRecord;
import util.MacValidator;

/**
 * Holds only static factory methods and no state of its own. Each dialog keeps its controls in
 * local variables that its listeners and result converter capture, so every call returns an
 * independent dialog.
 */
public class RecordDialogs {

    /**
     * Has one constant per record form. newDialog, iconFor and describe each switch over all
     * thirteen, and every result map stores the chosen constant under kRecordSelection. A new
     * constant needs a case in all three switches; without one, newDialog returns null and the
     * other two fall to their default icon and unknown title.
     */
    public enum RecordType {
        TEXT, URI, CUSTOM_URI, MAIL, TEL, SMS, GEO, ADDRESS, ANDROID_APP,
        DATA, CONTACT, BLUETOOTH, WIFI
    }

    /**
     * Opens a blank form. A null map skips every pre-fill block, so all inputs start at their
     * defaults and OK stays disabled until the user types.
     */
    public static Dialog<HashMap<String, Object>> newDialog(RecordType selection) {
        return newDialog(selection, null);
    }

    /**
     * Passes existingMap to the builder unchanged. Pre-fill takes effect when the map holds the
     * kRecordFieldN keys the same builder writes in its result. A null selection makes the switch
     * throw NullPointerException.
     */
    public static Dialog<HashMap<String, Object>> newDialog(RecordType selection, HashMap<String, Object> existingMap) {
        switch (selection) {
            case TEXT:
                return textDialog(existingMap);
            case URI:
                return uriDialog(existingMap);
            case CUSTOM_URI:
                return customUriDialog(existingMap);
            case MAIL:
                return mailDialog(existingMap);
            case TEL:
                return telDialog(existingMap);
            case SMS:
                return smsDialog(existingMap);
            case GEO:
                return geoDialog(existingMap);
            case ADDRESS:
                return addressDialog(existingMap);
            case ANDROID_APP:
                return appDialog(existingMap);
            case DATA:
                return dataDialog(existingMap);
            case CONTACT:
                return contactDialog(existingMap);
            case BLUETOOTH:
                return bluetoothDialog(existingMap);
            case WIFI:
                return wifiDialog(existingMap);
        }
        // Reached only for a RecordType constant missing from the cases above, since all thirteen
        // current constants return earlier.
        return null;
    }

    /**
     * Collects free text and wraps it with TextRecord.createTextRecord. OK requires at least one
     * non-whitespace character.
     */
    public static Dialog<HashMap<String, Object>> textDialog(HashMap<String, Object> existingMap) {
        Dialog<HashMap<String, Object>> dialog = new Dialog<>();
        dialog.setTitle(Messages.get("dialog_title_add_record"));
        dialog.setHeaderText(Messages.get("record_header_text"));
        dialog.setGraphic(UiHelper.loadIcon("nfc_type_text.png"));

        // Uses a custom ButtonType rather than ButtonType.OK, so the result converter must compare
        // against this exact instance. OK_DONE makes the button bar place it as the default
        // button.
        ButtonType okButton = new ButtonType(Messages.get("dialog_ok_button"), ButtonBar.ButtonData.OK_DONE);
        // The button types must be on the pane before lookupButton below can return a node for
        // okButton.
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, okButton);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 10, 10, 10));

        // A TextArea, so the text may span several lines. The one-row preference only sets its
        // initial height.
        TextArea mText = new TextArea();
        mText.setPromptText(Messages.get("record_label_hint_text"));
        mText.setPrefRowCount(1);
        mText.setPrefColumnCount(20);

        grid.add(new Label(Messages.get("record_label_title_text")), 0, 0);
        grid.add(mText, 1, 0);

        // lookupButton returns the node the pane created for okButton. Disabling that node blocks
        // both clicks and the default-button Enter key.
        Node okButtonNode = dialog.getDialogPane().lookupButton(okButton);
        // Starts disabled because the listener below fires only on later changes, and an empty
        // form must not be accepted.
        okButtonNode.setDisable(true);

        mText.textProperty().addListener((observable, oldValue, newValue) -> {
            // Trimming keeps OK disabled for whitespace-only input: three typed spaces trim to an
            // empty string, so disable stays true.
            okButtonNode.setDisable(newValue.trim().isEmpty());
        });

        // Pre-fill runs after the listener is attached, so setText fires it and a non-blank stored
        // text enables OK at once. In the reverse order, a reopened record would show its text
        // with OK still disabled.
        if (existingMap != null) {
            if (existingMap.containsKey("kRecordField1")) {
                mText.setText((String) existingMap.get("kRecordField1"));
            }
        }

        dialog.getDialogPane().setContent(grid);
        // Runs when the dialog closes. Cancel yields null, which JavaFX turns into an empty
        // Optional from showAndWait, so callers must treat null as "nothing added".
        dialog.setResultConverter((ButtonType dialogButton) -> {
            if (dialogButton == okButton) {
                String text = mText.getText();
                HashMap<String, Object> returnHashMap = new HashMap<>();
                NdefRecord record = TextRecord.createTextRecord(text);
                returnHashMap.put("kRecordSelection", RecordType.TEXT);
                // For text records the description is the input itself; describe later shows it
                // under the record title.
                returnHashMap.put("kRecordDescription", text);
                returnHashMap.put("kRecordObject", record);
                // kRecordSize holds only the payload length reported by the NdefRecord.
                returnHashMap.put("kRecordSize", record.getPayloadLength());
                // Keeps the raw input apart from the record so a later pre-fill can restore the
                // form without decoding the record.
                returnHashMap.put("kRecordField1", text);
                return returnHashMap;
            }
            return null;
        });
        return dialog;
    }

    /**
     * Builds a URI record from a prefix picked from NdefUri.URI_PREFIXES and the rest of the URI
     * typed by the user.
     */
    public static Dialog<HashMap<String, Object>> uriDialog(HashMap<String, Object> existingMap) {
        Dialog<HashMap<String, Object>> dialog = new Dialog<>();
        dialog.setTitle(Messages.get("dialog_title_add_record"));
        dialog.setHeaderText(Messages.get("record_header_uri"));
        dialog.setGraphic(UiHelper.loadIcon("nfc_type_uri.png"));

        ButtonType okButton = new ButtonType(Messages.get("dialog_ok_button"), ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, okButton);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 10, 10, 10));

        // Raw ChoiceBox type, so its value is an Object. This is why the value is cast to String
        // when the URI is assembled and why pre-fill calls setValue untyped.
        ChoiceBox choiceBox = new ChoiceBox(FXCollections.observableArrayList(NdefUri.URI_PREFIXES));
        // Defaults to the first prefix, so a fresh dialog always has one selected. This needs
        // URI_PREFIXES to be non-empty, otherwise indexing element zero throws.
        choiceBox.setValue(NdefUri.URI_PREFIXES[0]);

        TextField mText = new TextField();
        mText.setPromptText(Messages.get("record_hint_uri"));
        mText.setPrefWidth(300);

        // Both controls sit in column 0 with no labels, the prefix above the text field.
        grid.add(choiceBox, 0, 0);
        grid.add(mText, 0, 1);

        Node okButtonNode = dialog.getDialogPane().lookupButton(okButton);
        okButtonNode.setDisable(true);

        // Only the typed remainder gates OK; a selected prefix alone never enables it.
        mText.textProperty().addListener((observable, oldValue, newValue) -> {
            okButtonNode.setDisable(newValue.trim().isEmpty());
        });

        // Field1 restores the prefix and Field2 the remainder, mirroring how the converter stores
        // them.
        if (existingMap != null) {
            if (existingMap.containsKey("kRecordField1")) {
                choiceBox.setValue(existingMap.get("kRecordField1"));
            }
            if (existingMap.containsKey("kRecordField2")) {
                mText.setText((String) existingMap.get("kRecordField2"));
            }
        }

        dialog.getDialogPane().setContent(grid);
        dialog.setResultConverter((ButtonType dialogButton) -> {
            if (dialogButton == okButton) {
                String uri = mText.getText();
                // With no prefix selected, the typed text is the whole URI. Otherwise the prefix
                // string is prepended verbatim, so prefix P and text T give P immediately followed
                // by T, with nothing inserted between them.
                if (choiceBox.getValue() != null) {
                    uri = (String) choiceBox.getValue() + uri;
                }
                HashMap<String, Object> returnHashMap = new HashMap<>();
                // NdefUri.createUriRecord receives the joined string, which is also used as the
                // description.
                NdefRecord record = NdefUri.createUriRecord(uri);
                returnHashMap.put("kRecordSelection", RecordType.URI);
                returnHashMap.put("kRecordDescription", uri);
                returnHashMap.put("kRecordObject", record);
                returnHashMap.put("kRecordSize", record.getPayloadLength());
                // Stores prefix and remainder separately rather than the joined URI, so pre-fill
                // can put each back in its own control.
                returnHashMap.put("kRecordField1", choiceBox.getValue());
                returnHashMap.put("kRecordField2", mText.getText());
                return returnHashMap;
            }
            return null;
        });
        return dialog;
    }

    /**
     * Takes a complete URI as typed, with no prefix choice, and passes it to
     * NdefUri.createUriRecord.
     */
    public static Dialog<HashMap<String, Object>> customUriDialog(HashMap<String, Object> existingMap) {
        Dialog<HashMap<String, Object>> dialog = new Dialog<>();
        dialog.setTitle(Messages.get("dialog_title_add_record"));
        dialog.setHeaderText(Messages.get("record_header_custom_uri"));
        dialog.setGraphic(UiHelper.loadIcon("nfc_type_uri_custom.png"));

        ButtonType okButton = new ButtonType(Messages.get("dialog_ok_button"), ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, okButton);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 10, 10, 10));

        TextField mText = new TextField();
        mText.setPromptText(Messages.get("record_label_hint_custom_uri"));
        mText.setPrefWidth(200);

        grid.add(new Label(Messages.get("record_label_title_custom_uri")), 0, 0);
        grid.add(mText, 1, 0);

        Node okButtonNode = dialog.getDialogPane().lookupButton(okButton);
        okButtonNode.setDisable(true);

        mText.textProperty().addListener((observable, oldValue, newValue) -> {
            okButtonNode.setDisable(newValue.trim().isEmpty());
        });

        if (existingMap != null) {
            if (existingMap.containsKey("kRecordField1")) {
                mText.setText((String) existingMap.get("kRecordField1"));
            }
        }

        dialog.getDialogPane().setContent(grid);
        dialog.setResultConverter((ButtonType dialogButton) -> {
            if (dialogButton == okButton) {
                String text = mText.getText();
                HashMap<String, Object> returnHashMap = new HashMap<>();
                // Uses the same URI builder as the prefixed dialog, called with the text exactly
                // as entered.
                NdefRecord record = NdefUri.createUriRecord(text);
                returnHashMap.put("kRecordSelection", RecordType.CUSTOM_URI);
                returnHashMap.put("kRecordDescription", text);
                returnHashMap.put("kRecordObject", record);
                returnHashMap.put("kRecordSize", record.getPayloadLength());
                returnHashMap.put("kRecordField1", mText.getText());
                return returnHashMap;
            }
            return null;
        });
        return dialog;
    }

    /**
     * Builds a mailto: URI from a recipient, an optional subject and an optional body,
     * URL-encoding the two optional parts with URLEncoder, and wraps it with
     * NdefUri.createUriRecord.
     */
    public static Dialog<HashMap<String, Object>> mailDialog(HashMap<String, Object> existingMap) {
        Dialog<HashMap<String, Object>> dialog = new Dialog<>();
        dialog.setTitle(Messages.get("dialog_title_add_record"));
        dialog.setHeaderText(Messages.get("record_header_mail"));
        dialog.setGraphic(UiHelper.loadIcon("nfc_type_mail.png"));
        ButtonType okButton = new ButtonType(Messages.get("dialog_ok_button"), ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, okButton);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 10, 10, 10));

        TextField mTextTo = new TextField();
        mTextTo.setPromptText(Messages.get("record_label_to_hint_mail"));
        mTextTo.setPrefWidth(300);

        TextField mTextObject = new TextField();
        mTextObject.setPromptText(Messages.get("record_label_object_hint_mail"));
        mTextObject.setPrefWidth(300);

        TextField mTextMessage = new TextField();
        mTextMessage.setPromptText(Messages.get("record_label_message_hint_mail"));
        mTextMessage.setPrefWidth(300);

        grid.add(new Label(Messages.get("record_label_to_title_mail")), 0, 0);
        grid.add(mTextTo, 1, 0);
        grid.add(new Label(Messages.get("record_label_object_title_mail")), 0, 1);
        grid.add(mTextObject, 1, 1);
        grid.add(new Label(Messages.get("record_label_message_title_mail")), 0, 2);
        grid.add(mTextMessage, 1, 2);

        Node okButtonNode = dialog.getDialogPane().lookupButton(okButton);
        okButtonNode.setDisable(true);

        // Only the recipient gates OK; subject and message may stay empty.
        mTextTo.textProperty().addListener((observable, oldValue, newValue) -> {
            okButtonNode.setDisable(newValue.trim().isEmpty());
        });

        // Fields 1 to 3 map to recipient, subject and message, the same order the converter writes
        // them.
        if (existingMap != null) {
            if (existingMap.containsKey("kRecordField1")) {
                mTextTo.setText((String) existingMap.get("kRecordField1"));
            }
            if (existingMap.containsKey("kRecordField2")) {
                mTextObject.setText((String) existingMap.get("kRecordField2"));
            }
            if (existingMap.containsKey("kRecordField3")) {
                mTextMessage.setText((String) existingMap.get("kRecordField3"));
            }
        }

        dialog.getDialogPane().setContent(grid);
        dialog.setResultConverter((ButtonType dialogButton) -> {
            if (dialogButton == okButton) {
                String mTo = mTextTo.getText();
                String mObject = mTextObject.getText();
                String mMessage = mTextMessage.getText();
                String mailto;
                // sep holds the character that starts the next query parameter. It is '?' for the
                // first one and switches to '&' once a subject has been added.
                String sep = "?";
                // The recipient is inserted as typed; only subject and body go through URLEncoder.
                mailto = "mailto:" + mTo;
                String mDescription = mTo;
                // An empty subject adds nothing to the URI or the description. Example: recipient
                // user@host, subject "Hi there" and body "See you" give
                // mailto:user@host?subject=Hi+there&body=See+you, because URLEncoder turns spaces
                // into plus signs.
                if (!mObject.isEmpty()) {
                    try {
                        // The description collects recipient, subject and body on separate lines
                        // and skips empty ones.
                        mDescription += "\n" + mObject;
                        mailto += sep + "subject=" + URLEncoder.encode(mObject, "UTF-8");
                        sep = "&";
                    } catch (UnsupportedEncodingException e) {
                        // Shouldn't occur;
                        e.printStackTrace();
                    }
                }
                // If the subject was empty, sep is still '?', so a body-only mail gives
                // mailto:user@host?body= followed by the encoded body.
                if (!mMessage.isEmpty()) {
                    try {
                        mDescription += "\n" + mMessage;
                        mailto += sep + "body=" + URLEncoder.encode(mMessage, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // Shouldn't occur;
                        e.printStackTrace();
                    }
                }
                HashMap<String, Object> returnHashMap = new HashMap<>();
                NdefRecord record = NdefUri.createUriRecord(mailto);
                returnHashMap.put("kRecordSelection", RecordType.MAIL);
                returnHashMap.put("kRecordDescription", mDescription);
                returnHashMap.put("kRecordObject", record);
                returnHashMap.put("kRecordSize", record.getPayloadLength());
                // Stores the unencoded inputs for pre-fill, not the built mailto string.
                returnHashMap.put("kRecordField1", mTextTo.getText());
                returnHashMap.put("kRecordField2", mTextObject.getText());
                returnHashMap.put("kRecordField3", mTextMessage.getText());
                return returnHashMap;
            }
            return null;
        });
        return dialog;
    }

    /**
     * Prefixes the typed number with tel: for the URI record and keeps the bare number as
     * description and pre-fill value. The number is not otherwise checked or changed, so typing
     * 555 1234 gives tel:555 1234.
     */
    public static Dialog<HashMap<String, Object>> telDialog(HashMap<String, Object> existingMap) {
        Dialog<HashMap<String, Object>> dialog = new Dialog<>();
        dialog.setTitle(Messages.get("dialog_title_add_record"));
        dialog.setHeaderText(Messages.get("record_header_tel"));
        dialog.setGraphic(UiHelper.loadIcon("nfc_type_tel.png"));
        ButtonType okButton = new ButtonType(Messages.get("dialog_ok_button"), ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, okButton);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 10, 10, 10));

        TextField mText = new TextField();
        mText.setPromptText(Messages.get("record_label_hint_tel"));
        mText.setPrefWidth(200);

        grid.add(new Label(Messages.get("record_label_title_tel")), 0, 0);
        grid.add(mText, 1, 0);

        Node okButtonNode = dialog.getDialogPane().lookupButton(okButton);
        okButtonNode.setDisable(true);

        mText.textProperty().addListener((observable, oldValue, newValue) -> {
            okButtonNode.setDisable(newValue.trim().isEmpty());
        });

        if (existingMap != null) {
            if (existingMap.containsKey("kRecordField1")) {
                mText.setText((String) existingMap.get("kRecordField1"));
            }
        }

        dialog.getDialogPane().setContent(grid);
        dialog.setResultConverter((ButtonType dialogButton) -> {
            if (dialogButton == okButton) {
                String number = mText.getText();
                HashMap<String, Object> returnHashMap = new HashMap<>();
                NdefRecord record = NdefUri.createUriRecord("tel:" + number);
                returnHashMap.put("kRecordSelection", RecordType.TEL);
                returnHashMap.put("kRecordDescription", number);
                returnHashMap.put("kRecordObject", record);
                returnHashMap.put("kRecordSize", record.getPayloadLength());
                returnHashMap.put("kRecordField1", mText.getText());
                return returnHashMap;
            }
            return null;
        });
        return dialog;
    }

    /**
     * Builds an sms: URI from a recipient and an optional message body.
     */
    public static Dialog<HashMap<String, Object>> smsDialog(HashMap<String, Object> existingMap) {
        Dialog<HashMap<String, Object>> dialog = new Dialog<>();
        dialog.setTitle(Messages.get("dialog_title_add_record"));
        dialog.setHeaderText(Messages.get("record_header_sms"));
        dialog.setGraphic(UiHelper.loadIcon("nfc_type_sms.png"));
        ButtonType okButton = new ButtonType(Messages.get("dialog_ok_button"), ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, okButton);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 10, 10, 10));

        TextField mTextTo = new TextField();
        mTextTo.setPromptText(Messages.get("record_label_to_hint_sms"));
        mTextTo.setPrefWidth(300);

        TextField mTextMessage = new TextField();
        mTextMessage.setPromptText(Messages.get("record_label_message_hint_sms"));
        mTextMessage.setPrefWidth(300);

        grid.add(new Label(Messages.get("record_label_to_title_sms")), 0, 0);
        grid.add(mTextTo, 1, 0);
        grid.add(new Label(Messages.get("record_label_message_title_sms")), 0, 1);
        grid.add(mTextMessage, 1, 1);

        Node okButtonNode = dialog.getDialogPane().lookupButton(okButton);
        okButtonNode.setDisable(true);

        // Only the recipient gates OK; the message is optional.
        mTextTo.textProperty().addListener((observable, oldValue, newValue) -> {
            okButtonNode.setDisable(newValue.trim().isEmpty());
        });

        if (existingMap != null) {
            if (existingMap.containsKey("kRecordField1")) {
                mTextTo.setText((String) existingMap.get("kRecordField1"));
            }
            if (existingMap.containsKey("kRecordField2")) {
                mTextMessage.setText((String) existingMap.get("kRecordField2"));
            }
        }

        dialog.getDialogPane().setContent(grid);
        dialog.setResultConverter((ButtonType dialogButton) -> {
            if (dialogButton == okButton) {
                String mTo = mTextTo.getText();
                String mMessage = mTextMessage.getText();
                String smsto = "sms:" + mTo;
                String mDescription = mTo;

                // A non-empty message is appended after ?body= exactly as typed. Recipient 123 and
                // message hello give sms:123?body=hello, and an empty message leaves just sms:123.
                if (!mMessage.isEmpty()) {
                    mDescription += "\n" + mMessage;
                    smsto += "?body=" + mMessage;
                }
                HashMap<String, Object> returnHashMap = new HashMap<>();
                NdefRecord record = NdefUri.createUriRecord(smsto);
                returnHashMap.put("kRecordSelection", RecordType.SMS);
                returnHashMap.put("kRecordDescription", mDescription);
                returnHashMap.put("kRecordObject", record);
                returnHashMap.put("kRecordSize", record.getPayloadLength());
                // The raw recipient and message are stored for pre-fill rather than the assembled
                // URI.
                returnHashMap.put("kRecordField1", mTextTo.getText());
                returnHashMap.put("kRecordField2", mTextMessage.getText());
                return returnHashMap;
            }
            return null;
        });
        return dialog;
    }

    /**
     * Takes a latitude and a longitude as free text and builds a geo: URI from them. The values
     * are never parsed as numbers.
     */
    public static Dialog<HashMap<String, Object>> geoDialog(HashMap<String, Object> existingMap) {
        Dialog<HashMap<String, Object>> dialog = new Dialog<>();
        dialog.setTitle(Messages.get("dialog_title_add_record"));
        dialog.setHeaderText(Messages.get("record_header_geo"));
        dialog.setGraphic(UiHelper.loadIcon("nfc_type_geo.png"));
        ButtonType okButton = new ButtonType(Messages.get("dialog_ok_button"), ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, okButton);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 10, 10, 10));

        TextField mLat = new TextField();
        mLat.setPromptText(Messages.get("record_label_lat_hint_geo"));
        mLat.setPrefWidth(300);

        TextField mLng = new TextField();
        mLng.setPromptText(Messages.get("record_label_lng_hint_geo"));
        mLng.setPrefWidth(300);

        grid.add(new Label(Messages.get("record_label_lat_title_geo")), 0, 0);
        grid.add(mLat, 1, 0);
        grid.add(new Label(Messages.get("record_label_lng_title_geo")), 0, 1);
        grid.add(mLng, 1, 1);

        Node okButtonNode = dialog.getDialogPane().lookupButton(okButton);
        okButtonNode.setDisable(true);

        mLat.textProperty().addListener((observable, oldValue, newValue) -> {
            okButtonNode.setDisable(newValue.trim().isEmpty());
        });
        mLng.textProperty().addListener((observable, oldValue, newValue) -> {
            okButtonNode.setDisable(newValue.trim().isEmpty());
        });

        // Fields 1 and 2 hold latitude and longitude in the order the converter stores them.
        if (existingMap != null) {
            if (existingMap.containsKey("kRecordField1")) {
                mLat.setText((String) existingMap.get("kRecordField1"));
            }
            if (existingMap.containsKey("kRecordField2")) {
                mLng.setText((String) existingMap.get("kRecordField2"));
            }
        }

        dialog.getDialogPane().setContent(grid);
        dialog.setResultConverter((ButtonType dialogButton) -> {
            if (dialogButton == okButton) {
                String myLat = mLat.getText();
                String myLng = mLng.getText();
                // Example: latitude 48.85 and longitude 2.35 give description 48.85,2.35 and URI
                // geo:48.85,2.35. Whatever the fields contain, commas included, is copied into
                // both strings unchanged.
                String mDescription = myLat + "," + myLng;
                String mLocation = "geo:" + myLat + "," + myLng;
                HashMap<String, Object> returnHashMap = new HashMap<>();
                NdefRecord record = NdefUri.createUriRecord(mLocation);
                returnHashMap.put("kRecordSelection", RecordType.GEO);
                returnHashMap.put("kRecordDescription", mDescription);
                returnHashMap.put("kRecordObject", record);
                returnHashMap.put("kRecordSize", record.getPayloadLength());
                returnHashMap.put("kRecordField1", mLat.getText());
                returnHashMap.put("kRecordField2", mLng.getText());
                return returnHashMap;
            }
            return null;
        });
        return dialog;
    }

    /**
     * Turns a free-form address into a geo: query URI with zero coordinates, so the address text
     * alone carries the location.
     */
    public static Dialog<HashMap<String, Object>> addressDialog(HashMap<String, Object> existingMap) {
        Dialog<HashMap<String, Object>> dialog = new Dialog<>();
        dialog.setTitle(Messages.get("dialog_title_add_record"));
        dialog.setHeaderText(Messages.get("record_header_address"));
        dialog.setGraphic(UiHelper.loadIcon("nfc_type_address.png"));
        ButtonType okButton = new ButtonType(Messages.get("dialog_ok_button"), ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, okButton);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 10, 10, 10));

        TextField mText = new TextField();
        mText.setPromptText(Messages.get("record_label_hint_address"));
        mText.setPrefWidth(200);

        grid.add(new Label(Messages.get("record_label_title_address")), 0, 0);
        grid.add(mText, 1, 0);

        Node okButtonNode = dialog.getDialogPane().lookupButton(okButton);
        okButtonNode.setDisable(true);

        mText.textProperty().addListener((observable, oldValue, newValue) -> {
            okButtonNode.setDisable(newValue.trim().isEmpty());
        });

        if (existingMap != null) {
            if (existingMap.containsKey("kRecordField1")) {
                mText.setText((String) existingMap.get("kRecordField1"));
            }
        }

        dialog.getDialogPane().setContent(grid);
        dialog.setResultConverter((ButtonType dialogButton) -> {
            if (dialogButton == okButton) {
                String address = mText.getText();
                HashMap<String, Object> returnHashMap = new HashMap<>();
                // The address is appended as typed after geo:0,0?q=, with no encoding, so 10 Main
                // St gives geo:0,0?q=10 Main St. The description keeps only the address.
                NdefRecord record = NdefUri.createUriRecord("geo:0,0?q=" + address);
                returnHashMap.put("kRecordSelection", RecordType.ADDRESS);
                returnHashMap.put("kRecordDescription", address);
                returnHashMap.put("kRecordObject", record);
                returnHashMap.put("kRecordSize", record.getPayloadLength());
                returnHashMap.put("kRecordField1", mText.getText());
                return returnHashMap;
            }
            return null;
        });
        return dialog;
    }

    /**
     * Collects a package name and builds an Android application record through
     * AndroidPackageRecordBuilder.
     */
    public static Dialog<HashMap<String, Object>> appDialog(HashMap<String, Object> existingMap) {
        Dialog<HashMap<String, Object>> dialog = new Dialog<>();
        dialog.setTitle(Messages.get("dialog_title_add_record"));
        dialog.setHeaderText(Messages.get("record_header_app"));
        dialog.setGraphic(UiHelper.loadIcon("nfc_type_app.png"));
        ButtonType okButton = new ButtonType(Messages.get("dialog_ok_button"), ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, okButton);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 10, 10, 10));

        TextField mText = new TextField();
        mText.setPromptText(Messages.get("record_label_hint_app"));
        mText.setPrefWidth(200);

        grid.add(new Label(Messages.get("record_label_title_app")), 0, 0);
        grid.add(mText, 1, 0);

        Node okButtonNode = dialog.getDialogPane().lookupButton(okButton);
        okButtonNode.setDisable(true);

        mText.textProperty().addListener((observable, oldValue, newValue) -> {
            okButtonNode.setDisable(newValue.trim().isEmpty());
        });

        if (existingMap != null) {
            if (existingMap.containsKey("kRecordField1")) {
                mText.setText((String) existingMap.get("kRecordField1"));
            }
        }

        dialog.getDialogPane().setContent(grid);
        dialog.setResultConverter((ButtonType dialogButton) -> {
            if (dialogButton == okButton) {
                String androidPackage = mText.getText();
                HashMap<String, Object> returnHashMap = new HashMap<>();
                // The type argument is the builder's own PACKAGE_MIME_TYPE constant. The package
                // name goes in as typed and also serves as the description.
                NdefRecord record = AndroidPackageRecordBuilder.createAarRecord(
                        AndroidPackageRecordBuilder.PACKAGE_MIME_TYPE, androidPackage);
                returnHashMap.put("kRecordSelection", RecordType.ANDROID_APP);
                returnHashMap.put("kRecordDescription", androidPackage);
                returnHashMap.put("kRecordObject", record);
                returnHashMap.put("kRecordSize", record.getPayloadLength());
                returnHashMap.put("kRecordField1", mText.getText());
                return returnHashMap;
            }
            return null;
        });
        return dialog;
    }

    /**
     * Builds a MIME record from a user-typed content type and a text payload via
     * MimeRecordBuilder.createMimeRecord.
     */
    public static Dialog<HashMap<String, Object>> dataDialog(HashMap<String, Object> existingMap) {
        Dialog<HashMap<String, Object>> dialog = new Dialog<>();
        dialog.setTitle(Messages.get("dialog_title_add_record"));
        dialog.setHeaderText(Messages.get("record_header_data"));
        dialog.setGraphic(UiHelper.loadIcon("nfc_type_data.png"));

        ButtonType okButton = new ButtonType(Messages.get("dialog_ok_button"), ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, okButton);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 10, 10, 10));

        TextField mContentType = new TextField();
        mContentType.setPromptText(Messages.get("record_label_content_type_hint_data"));
        mContentType.setPrefWidth(300);

        // The payload field is a TextArea, so multi-line data can be entered.
        TextArea mData = new TextArea();
        mData.setPrefRowCount(1);
        mData.setPrefColumnCount(20);
        mData.setPromptText(Messages.get("record_label_data_hint_data"));

        grid.add(new Label(Messages.get("record_label_content_type_title_data")), 0, 0);
        grid.add(mContentType, 1, 0);
        grid.add(new Label(Messages.get("record_label_data_title_data")), 0, 1);
        grid.add(mData, 1, 1);

        Node okButtonNode = dialog.getDialogPane().lookupButton(okButton);
        okButtonNode.setDisable(true);

        mContentType.textProperty().addListener((observable, oldValue, newValue) -> {
            okButtonNode.setDisable(newValue.trim().isEmpty());
        });
        mData.textProperty().addListener((observable, oldValue, newValue) -> {
            okButtonNode.setDisable(newValue.trim().isEmpty());
        });

        if (existingMap != null) {
            if (existingMap.containsKey("kRecordField1")) {
                mContentType.setText((String) existingMap.get("kRecordField1"));
            }
            if (existingMap.containsKey("kRecordField2")) {
                mData.setText((String) existingMap.get("kRecordField2"));
            }
        }

        dialog.getDialogPane().setContent(grid);
        dialog.setResultConverter((ButtonType dialogButton) -> {
            if (dialogButton == okButton) {
                String myContentType = mContentType.getText();
                String myData = mData.getText();
                HashMap<String, Object> returnHashMap = new HashMap<>();
                // Content type and data are passed straight through; nothing here checks the
                // content type's syntax.
                NdefRecord record = MimeRecordBuilder.createMimeRecord(myContentType, myData);
                returnHashMap.put("kRecordSelection", RecordType.DATA);
                // The description puts the content type on the first line and the data below it.
                returnHashMap.put("kRecordDescription", myContentType + "\n" + myData);
                returnHashMap.put("kRecordObject", record);
                returnHashMap.put("kRecordSize", record.getPayloadLength());
                returnHashMap.put("kRecordField1", mContentType.getText());
                returnHashMap.put("kRecordField2", mData.getText());
                return returnHashMap;
            }
            return null;
        });
        return dialog;
    }

    /**
     * Collects contact details and packs them into a vCard 3.0 text carried in a text/vcard MIME
     * record.
     */
    public static Dialog<HashMap<String, Object>> contactDialog(HashMap<String, Object> existingMap) {
        Dialog<HashMap<String, Object>> dialog = new Dialog<>();
        dialog.setTitle(Messages.get("dialog_title_add_record"));
        dialog.setHeaderText(Messages.get("record_header_contact"));
        dialog.setGraphic(UiHelper.loadIcon("nfc_type_contact.png"));
        ButtonType okButton = new ButtonType(Messages.get("dialog_ok_button"), ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, okButton);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 10, 10, 10));

        TextField mTextName = new TextField();
        mTextName.setPromptText(Messages.get("record_name_hint_contact"));
        mTextName.setPrefWidth(300);

        TextField mTextCompany = new TextField();
        mTextCompany.setPromptText(Messages.get("record_company_hint_contact"));
        mTextCompany.setPrefWidth(300);

        TextField mTextAddress = new TextField();
        mTextAddress.setPromptText(Messages.get("record_address_hint_contact"));
        mTextAddress.setPrefWidth(300);

        TextField mTextPhone = new TextField();
        mTextPhone.setPromptText(Messages.get("record_phone_hint_contact"));
        mTextPhone.setPrefWidth(300);

        TextField mTextMail = new TextField();
        mTextMail.setPromptText(Messages.get("record_mail_hint_contact"));
        mTextMail.setPrefWidth(300);

        TextField mTextWebsite = new TextField();
        mTextWebsite.setPromptText(Messages.get("record_website_hint_contact"));
        mTextWebsite.setPrefWidth(300);

        // Add everything to our grid
        int rowIndex = 0;
        // Each label sits in column 0 and its field in column 1 on the current rowIndex, which
        // advances after every pair. Company comes second in the layout but plays no part in
        // enabling OK.
        grid.add(new Label(Messages.get("record_name_title_contact")), 0, rowIndex);
        grid.add(mTextName, 1, rowIndex);
        rowIndex++;
        grid.add(new Label(Messages.get("record_company_title_contact")), 0, rowIndex);
        grid.add(mTextCompany, 1, rowIndex);
        rowIndex++;
        grid.add(new Label(Messages.get("record_address_title_contact")), 0, rowIndex);
        grid.add(mTextAddress, 1, rowIndex);
        rowIndex++;
        grid.add(new Label(Messages.get("record_phone_title_contact")), 0, rowIndex);
        grid.add(mTextPhone, 1, rowIndex);
        rowIndex++;
        grid.add(new Label(Messages.get("record_mail_title_contact")), 0, rowIndex);
        grid.add(mTextMail, 1, rowIndex);
        rowIndex++;
        grid.add(new Label(Messages.get("record_website_title_contact")), 0, rowIndex);
        grid.add(mTextWebsite, 1, rowIndex);

        Node okButtonNode = dialog.getDialogPane().lookupButton(okButton);
        okButtonNode.setDisable(true);

        // One shared listener ignores the event values and re-reads every field on each change, so
        // the result does not depend on which field was edited. Example: name A with only a
        // company stays disabled, while name A with phone 123 enables OK.
        ChangeListener mListener = (observable, oldValue, newValue) -> {
            // Name field is always required
            boolean isDisable = true;
            String name = mTextName.getText();
            if (!name.trim().isEmpty()) {
                // Either address, phone, mail or website is also required
                String address = mTextAddress.getText().trim();
                String phone = mTextPhone.getText().trim();
                String mail = mTextMail.getText().trim();
                String website = mTextWebsite.getText().trim();
                if (!address.isEmpty() || !phone.isEmpty() || !website.isEmpty() || !mail.isEmpty()) {
                    isDisable = false;
                }
            }
            okButtonNode.setDisable(isDisable);
        };

        // Company gets no listener because it never affects the rule; the same listener instance
        // on the other five fields covers every input that matters.
        mTextName.textProperty().addListener(mListener);
        mTextAddress.textProperty().addListener(mListener);
        mTextPhone.textProperty().addListener(mListener);
        mTextWebsite.textProperty().addListener(mListener);
        mTextMail.textProperty().addListener(mListener);

        // Pre-fill runs after the listeners are registered, so each setText re-evaluates the rule
        // and a complete stored contact reopens with OK enabled.
        if (existingMap != null) {
            if (existingMap.containsKey("kRecordField1")) {
                mTextName.setText((String) existingMap.get("kRecordField1"));
            }
            if (existingMap.containsKey("kRecordField2")) {
                mTextCompany.setText((String) existingMap.get("kRecordField2"));
            }
            if (existingMap.containsKey("kRecordField3")) {
                mTextAddress.setText((String) existingMap.get("kRecordField3"));
            }
            if (existingMap.containsKey("kRecordField4")) {
                mTextPhone.setText((String) existingMap.get("kRecordField4"));
            }
            if (existingMap.containsKey("kRecordField5")) {
                mTextMail.setText((String) existingMap.get("kRecordField5"));
            }
            if (existingMap.containsKey("kRecordField6")) {
                mTextWebsite.setText((String) existingMap.get("kRecordField6"));
            }
        }

        dialog.getDialogPane().setContent(grid);
        dialog.setResultConverter((ButtonType dialogButton) -> {
            if (dialogButton == okButton) {
                String mContactName = mTextName.getText();
                String mCompany = mTextCompany.getText();
                String mAddress = mTextAddress.getText();
                String mTel = mTextPhone.getText();
                String mMail = mTextMail.getText();
                String mWebsite = mTextWebsite.getText();
                // vCard and description are built side by side. Each vCard property line ends with
                // a newline, and only non-empty optional fields add a line to either string.
                String mVcard = "";
                String mDescription = "";
                mVcard += "BEGIN:VCARD\n";
                mVcard += "VERSION:3.0\n";
                mVcard += "FN:" + mContactName + "\n";
                mDescription += mContactName + "\n";
                if (!mCompany.isEmpty()) {
                    mVcard += "ORG:" + mCompany + "\n";
                    mDescription += mCompany + "\n";
                }
                if (!mAddress.isEmpty()) {
                    // Escape the vCard separators inside the address
                    String formattedAddress = mAddress.replace(",", "\\,").replace(";", "\\;");
                    // The whole escaped address becomes the street component of ADR, with two
                    // empty components before it and four after. Example: 1 Main St, Springfield;
                    // US becomes ADR:;;1 Main St\, Springfield\; US;;;;
                    mVcard += "ADR:;;" + formattedAddress + ";;;;\n";
                    mDescription += mAddress + "\n";
                }
                if (!mTel.isEmpty()) {
                    mVcard += "TEL:" + mTel + "\n";
                    mDescription += mTel + "\n";
                }
                if (!mMail.isEmpty()) {
                    mVcard += "EMAIL:" + mMail + "\n";
                    mDescription += mMail + "\n";
                }
                if (!mWebsite.isEmpty()) {
                    mVcard += "URL:" + mWebsite + "\n";
                    // The website is the only description line added without a trailing newline,
                    // so the description ends with a newline whenever the website is empty.
                    mDescription += mWebsite;
                }
                // END:VCARD is added without a trailing newline, so the text ends right after it.
                mVcard += "END:VCARD";
                HashMap<String, Object> returnHashMap = new HashMap<>();
                // The vCard text goes into a MIME record of type text/vcard.
                NdefRecord record = MimeRecordBuilder.createMimeRecord("text/vcard", mVcard);
                returnHashMap.put("kRecordSelection", RecordType.CONTACT);
                returnHashMap.put("kRecordDescription", mDescription);
                returnHashMap.put("kRecordObject", record);
                returnHashMap.put("kRecordSize", record.getPayloadLength());
                // All six raw inputs are stored instead of the vCard, so pre-fill restores the
                // exact typed text, including the unescaped commas and semicolons in the address.
                returnHashMap.put("kRecordField1", mTextName.getText());
                returnHashMap.put("kRecordField2", mTextCompany.getText());
                returnHashMap.put("kRecordField3", mTextAddress.getText());
                returnHashMap.put("kRecordField4", mTextPhone.getText());
                returnHashMap.put("kRecordField5", mTextMail.getText());
                returnHashMap.put("kRecordField6", mTextWebsite.getText());
                return returnHashMap;
            }
            return null;
        });
        return dialog;
    }

    /**
     * Collects a Bluetooth MAC address and builds a record with BluetoothOobData.createMacRecord.
     */
    public static Dialog<HashMap<String, Object>> bluetoothDialog(HashMap<String, Object> existingMap) {
        Dialog<HashMap<String, Object>> dialog = new Dialog<>();
        dialog.setTitle(Messages.get("dialog_title_add_record"));
        dialog.setHeaderText(Messages.get("record_header_bluetooth"));
        dialog.setGraphic(UiHelper.loadIcon("nfc_type_bluetooth.png"));
        ButtonType okButton = new ButtonType(Messages.get("dialog_ok_button"), ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, okButton);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 10, 10, 10));

        TextField mText = new TextField();
        mText.setPromptText(Messages.get("record_mac_hint_bluetooth"));
        mText.setPrefWidth(200);

        grid.add(new Label(Messages.get("record_mac_title_bluetooth")), 0, 0);
        grid.add(mText, 1, 0);

        Node okButtonNode = dialog.getDialogPane().lookupButton(okButton);
        okButtonNode.setDisable(true);

        mText.textProperty().addListener((observable, oldValue, newValue) -> {
            // OK is enabled only while MacValidator accepts the uppercased input, so lowercase
            // input passes exactly when its uppercase form does.
            okButtonNode.setDisable(!MacValidator.isValid(newValue.toUpperCase()));
        });

        if (existingMap != null) {
            if (existingMap.containsKey("kRecordField1")) {
                mText.setText((String) existingMap.get("kRecordField1"));
            }
        }

        dialog.getDialogPane().setContent(grid);
        dialog.setResultConverter((ButtonType dialogButton) -> {
            if (dialogButton == okButton) {
                // The record and the description use the uppercased address, while Field1 keeps
                // the text as typed. Lowercase input therefore appears uppercased in the
                // description but is restored in lowercase on pre-fill.
                String macAddress = mText.getText().toUpperCase();
                HashMap<String, Object> returnHashMap = new HashMap<>();
                NdefRecord record = BluetoothOobData.createMacRecord(macAddress);
                returnHashMap.put("kRecordSelection", RecordType.BLUETOOTH);
                returnHashMap.put("kRecordDescription", macAddress);
                returnHashMap.put("kRecordObject", record);
                returnHashMap.put("kRecordSize", record.getPayloadLength());
                returnHashMap.put("kRecordField1", mText.getText());
                return returnHashMap;
            }
            return null;
        });
        return dialog;
    }


    /**
     * Collects authentication type, encryption type, SSID and password and builds a Wi-Fi
     * configuration record with WifiConfigRecord.createWifiRecord.
     */
    public static Dialog<HashMap<String, Object>> wifiDialog(HashMap<String, Object> existingMap) {
        Dialog<HashMap<String, Object>> dialog = new Dialog<>();
        dialog.setTitle(Messages.get("dialog_title_add_record"));
        dialog.setHeaderText(Messages.get("record_header_wifi"));
        dialog.setGraphic(UiHelper.loadIcon("nfc_type_wifi.png"));
        ButtonType okButton = new ButtonType(Messages.get("dialog_ok_button"), ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, okButton);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 10, 10, 10));

        // The choice boxes hold localized labels from Messages, not the keys in AUTH_TYPE_NAMES.
        // The converter maps a label back to bytes by comparing it with Messages.get of each key.
        ArrayList<String> authList = new ArrayList<>();
        for (String key: WifiConfigRecord.AUTH_TYPE_NAMES) {
            authList.add(Messages.get(key));
        }

        ChoiceBox choiceBoxAuth = new ChoiceBox(FXCollections.observableArrayList(authList));
        // Defaults to the first label. get(0) throws IndexOutOfBoundsException if AUTH_TYPE_NAMES
        // is empty.
        choiceBoxAuth.setValue(authList.get(0));

        ArrayList<String> encryptList = new ArrayList<>();
        for (String key: WifiConfigRecord.ENCRYPT_TYPE_NAMES) {
            encryptList.add(Messages.get(key));
        }

        ChoiceBox choiceBoxEncrypt = new ChoiceBox(FXCollections.observableArrayList(encryptList));
        // The encryption choice is built the same way, defaults to its first label and likewise
        // needs ENCRYPT_TYPE_NAMES to be non-empty.
        choiceBoxEncrypt.setValue(encryptList.get(0));

        TextField mTextSSID = new TextField();
        mTextSSID.setPromptText(Messages.get("record_ssid_hint_wifi"));
        mTextSSID.setPrefWidth(300);

        // A plain TextField, so the password stays visible while it is typed.
        TextField mTextPassword = new TextField();
        mTextPassword.setPromptText(Messages.get("record_password_hint_wifi"));
        mTextPassword.setPrefWidth(300);

        grid.add(new Label(Messages.get("record_auth_title_wifi")), 0, 0);
        grid.add(choiceBoxAuth, 1, 0);
        grid.add(new Label(Messages.get("record_encrypt_title_wifi")), 0, 1);
        grid.add(choiceBoxEncrypt, 1, 1);
        grid.add(new Label(Messages.get("record_ssid_title_wifi")), 0, 2);
        grid.add(mTextSSID, 1, 2);
        grid.add(new Label(Messages.get("record_password_title_wifi")), 0, 3);
        grid.add(mTextPassword, 1, 3);

        Node okButtonNode = dialog.getDialogPane().lookupButton(okButton);
        okButtonNode.setDisable(true);

        // Only the SSID gates OK; an empty password is accepted.
        mTextSSID.textProperty().addListener((observable, oldValue, newValue) -> {
            okButtonNode.setDisable(newValue.trim().isEmpty());
        });

        // Fields 1 and 2 restore the localized labels the converter stored, which are the same
        // strings the choice boxes list.
        if (existingMap != null) {
            if (existingMap.containsKey("kRecordField1")) {
                choiceBoxAuth.setValue(existingMap.get("kRecordField1"));
            }
            if (existingMap.containsKey("kRecordField2")) {
                choiceBoxEncrypt.setValue(existingMap.get("kRecordField2"));
            }
            if (existingMap.containsKey("kRecordField3")) {
                mTextSSID.setText((String) existingMap.get("kRecordField3"));
            }
            if (existingMap.containsKey("kRecordField4")) {
                mTextPassword.setText((String) existingMap.get("kRecordField4"));
            }
        }

        dialog.getDialogPane().setContent(grid);
        dialog.setResultConverter((ButtonType dialogButton) -> {
            if (dialogButton == okButton) {
                // Raw choice boxes return Object, hence the casts to String before comparing.
                String mAuthType = (String)choiceBoxAuth.getValue();
                String mEncType = (String)choiceBoxEncrypt.getValue();
                byte[] auth, encrypt;

                // The auth choice is matched by its localized label, so the order of
                // AUTH_TYPE_NAMES must match the order the labels were added to the choice box.
                if (mAuthType.equals(Messages.get(WifiConfigRecord.AUTH_TYPE_NAMES[0]))) {
                    auth = WifiConfigRecord.AUTH_TYPE_OPEN_BYTES;
                } else if (mAuthType.equals(Messages.get(WifiConfigRecord.AUTH_TYPE_NAMES[1]))) {
                    auth = WifiConfigRecord.AUTH_TYPE_WPA_PERSONAL_BYTES;
                } else if (mAuthType.equals(Messages.get(WifiConfigRecord.AUTH_TYPE_NAMES[2]))) {
                    auth = WifiConfigRecord.AUTH_TYPE_SHARED_BYTES;
                } else if (mAuthType.equals(Messages.get(WifiConfigRecord.AUTH_TYPE_NAMES[3]))) {
                    auth = WifiConfigRecord.AUTH_TYPE_WPA_ENTERPRISE_BYTES;
                } else if (mAuthType.equals(Messages.get(WifiConfigRecord.AUTH_TYPE_NAMES[4]))) {
                    auth = WifiConfigRecord.AUTH_TYPE_WPA2_ENTERPRISE_BYTES;
                } else if (mAuthType.equals(Messages.get(WifiConfigRecord.AUTH_TYPE_NAMES[5]))) {
                    auth = WifiConfigRecord.AUTH_TYPE_WPA2_PERSONAL_BYTES;
                } else if (mAuthType.equals(Messages.get(WifiConfigRecord.AUTH_TYPE_NAMES[6]))) {
                    auth = WifiConfigRecord.AUTH_TYPE_WPA_WPA2_PERSONAL_BYTES;
                } else {
                    // A label matching none of the seven keys falls back to the same bytes as
                    // index 6. If two keys share a label, the earliest index in this chain wins.
                    auth = WifiConfigRecord.AUTH_TYPE_WPA_WPA2_PERSONAL_BYTES;
                }

                // Encryption labels are resolved the same way: indexes 0 to 4 map to the none,
                // WEP, TKIP, AES and AES/TKIP byte constants in turn.
                if (mEncType.equals(Messages.get(WifiConfigRecord.ENCRYPT_TYPE_NAMES[0]))) {
                    encrypt = WifiConfigRecord.ENCRYPT_TYPE_NONE_BYTES;
                } else if (mEncType.equals(Messages.get(WifiConfigRecord.ENCRYPT_TYPE_NAMES[1]))) {
                    encrypt = WifiConfigRecord.ENCRYPT_TYPE_WEP_BYTES;
                } else if (mEncType.equals(Messages.get(WifiConfigRecord.ENCRYPT_TYPE_NAMES[2]))) {
                    encrypt = WifiConfigRecord.ENCRYPT_TYPE_TKIP_BYTES;
                } else if (mEncType.equals(Messages.get(WifiConfigRecord.ENCRYPT_TYPE_NAMES[3]))) {
                    encrypt = WifiConfigRecord.ENCRYPT_TYPE_AES_BYTES;
                } else if (mEncType.equals(Messages.get(WifiConfigRecord.ENCRYPT_TYPE_NAMES[4]))) {
                    encrypt = WifiConfigRecord.ENCRYPT_TYPE_AES_TKIP_BYTES;
                } else {
                    // An unmatched label falls back to the AES/TKIP bytes, the same as index 4.
                    encrypt = WifiConfigRecord.ENCRYPT_TYPE_AES_TKIP_BYTES;
                }

                String mSSID = mTextSSID.getText();
                String mPassword = mTextPassword.getText();
                // The description holds the SSID, then " / password" only when a password was
                // typed, then the auth and encryption labels on their own lines. SSID home with
                // password pw gives "home / pw" followed by the two labels.
                String mDescription = mSSID;
                if (!mPassword.isEmpty()) {
                    mDescription += " / " + mPassword;
                }
                mDescription += "\n" + mAuthType + "\n" + mEncType;

                HashMap<String, Object> returnHashMap = new HashMap<>();
                // SSID and password go in as typed, together with the byte arrays resolved above.
                NdefRecord record = WifiConfigRecord.createWifiRecord(mSSID, mPassword, auth, encrypt);
                returnHashMap.put("kRecordSelection", RecordType.WIFI);
                returnHashMap.put("kRecordDescription", mDescription);
                returnHashMap.put("kRecordObject", record);
                returnHashMap.put("kRecordSize", record.getPayloadLength());
                // Stores labels rather than byte arrays, so pre-fill can select them again in the
                // choice boxes.
                returnHashMap.put("kRecordField1", choiceBoxAuth.getValue());
                returnHashMap.put("kRecordField2", choiceBoxEncrypt.getValue());
                returnHashMap.put("kRecordField3", mTextSSID.getText());
                returnHashMap.put("kRecordField4", mTextPassword.getText());
                return returnHashMap;
            }
            return null;
        });
        return dialog;
    }

    /**
     * Picks the same icon file the matching dialog uses for its header graphic and loads it with
     * UiHelper.loadIcon.
     */
    public static ImageView iconFor(RecordType selection) {
        String file;
        switch (selection) {
            case TEXT:
                file = "nfc_type_text.png";
                break;
            case URI:
                file = "nfc_type_uri.png";
                break;
            case CUSTOM_URI:
                file = "nfc_type_uri_custom.png";
                break;
            case MAIL:
                file = "nfc_type_mail.png";
                break;
            case TEL:
                file = "nfc_type_tel.png";
                break;
            case SMS:
                file = "nfc_type_sms.png";
                break;
            case GEO:
                file = "nfc_type_geo.png";
                break;
            case ADDRESS:
                file = "nfc_type_address.png";
                break;
            case ANDROID_APP:
                file = "nfc_type_app.png";
                break;
            case DATA:
                file = "nfc_type_data.png";
                break;
            case CONTACT:
                file = "nfc_type_contact.png";
                break;
            case BLUETOOTH:
                file = "nfc_type_bluetooth.png";
                break;
            case WIFI:
                file = "nfc_type_wifi.png";
                break;
            // Reached only for a constant without its own case; the data icon is the fallback.
            default:
                file = "nfc_type_data.png";
        }
        return UiHelper.loadIcon(file);
    }

    /**
     * Builds the display for a stored record: a localized title for the type in orange at size 18,
     * followed by the description at size 14.
     */
    public static TextFlow describe(RecordType selection, String description) {
        String title;
        switch (selection) {
            case TEXT:
                title = Messages.get("record_title_text");
                break;
            case URI:
                title = Messages.get("record_title_uri");
                break;
            case CUSTOM_URI:
                title = Messages.get("record_title_custom_uri");
                break;
            case MAIL:
                title = Messages.get("record_title_mail");
                break;
            case TEL:
                title = Messages.get("record_title_tel");
                break;
            case SMS:
                title = Messages.get("record_title_sms");
                break;
            case GEO:
                title = Messages.get("record_title_geo");
                break;
            case ADDRESS:
                title = Messages.get("record_title_address");
                break;
            case ANDROID_APP:
                title = Messages.get("record_title_app");
                break;
            case DATA:
                title = Messages.get("record_title_data");
                break;
            case CONTACT:
                title = Messages.get("record_title_contact");
                break;
            case BLUETOOTH:
                title = Messages.get("record_title_bluetooth");
                break;
            case WIFI:
                title = Messages.get("record_title_wifi");
                break;
            // Reached only for a constant without its own case, which then shows the
            // unknown-record title.
            default:
                title = Messages.get("record_title_unknown");
        }

        Text textTitle = new Text(title);
        textTitle.setFill(Color.ORANGE);
        textTitle.setFont(Font.font("Roboto Regular", FontPosture.REGULAR, 18));

        // The leading newline starts the description on a line below the title inside the
        // TextFlow. Multi-line descriptions, such as those from the mail, contact or Wi-Fi
        // dialogs, keep their own line breaks.
        Text textDescription = new Text("\n" + description);
        textDescription.setFont(Font.font("Roboto Regular", FontPosture.REGULAR, 14));

        // Title and description are separate Text nodes, so each keeps its own fill and font size
        // within one flowing block.
        return new TextFlow(textTitle, textDescription);
    }

}
