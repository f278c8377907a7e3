import app.config.Messages;
import java.util.Locale;
import java.util.ResourceBundle;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;
import ndef.NdefMessage;
import ndef.NdefRecord;
import nfc.dialog.RecordDialogs;
import util.ByteDecoder;

/**
 * Example of the record library: opens the dialog of one record kind (first argument, e.g. WIFI)
 * and prints, on OK, the description and the encoded NDEF message in hex; on Cancel, nothing.
 */
public class RecordDialogExample extends Application {

    @Override
    public void start(Stage stage) {
        Messages.getInstance().setResources(ResourceBundle.getBundle("com.zendeno.nfctools.res.translations", Locale.ROOT));
        RecordDialogs.RecordType kind = RecordDialogs.RecordType.valueOf(getParameters().getRaw().get(0));
        RecordDialogs.newDialog(kind).showAndWait().ifPresent(map -> {
            NdefMessage message = new NdefMessage();
            message.addRecord((NdefRecord) map.get("kRecordObject"));
            System.out.println(map.get("kRecordDescription"));
            System.out.println(ByteDecoder.toHexString(message.toByteArray()));
        });
        Platform.exit();
    }
}
