package nfc.dialog;

import app.config.Messages;
import app.config.Settings;

import java.util.Arrays;

import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.layout.GridPane;
import javafx.util.StringConverter;

public class LanguageDialogs {

    /**
     * Offers each of Messages.LANGUAGE_CODES by its "lang_<code>" translation; the result is the
     * chosen code, or null on Cancel.
     */
    public static Dialog<String> createLanguageDialog() {
        Dialog<String> dialog = new Dialog<>();
        dialog.setTitle(Messages.get("option_language_title"));
        dialog.setHeaderText(Messages.get("option_language_title"));

        ButtonType okButton = new ButtonType(Messages.get("dialog_ok_button"), ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, okButton);

        ChoiceBox<String> choiceBox = new ChoiceBox<>(FXCollections.observableArrayList(
                Arrays.stream(Messages.LANGUAGE_CODES).distinct().toArray(String[]::new)));
        choiceBox.setConverter(new StringConverter<String>() {
            @Override
            public String toString(String code) {
                return Messages.get("lang_" + code);
            }

            @Override
            public String fromString(String label) {
                return null;
            }
        });
        choiceBox.setValue(Settings.getInstance().getLanguage());

        GridPane grid = new GridPane();
        grid.setPadding(new Insets(20, 10, 10, 10));
        grid.add(choiceBox, 0, 0);

        dialog.getDialogPane().setContent(grid);
        dialog.setResultConverter((ButtonType dialogButton) -> dialogButton == okButton ? choiceBox.getValue() : null);
        return dialog;
    }
}
