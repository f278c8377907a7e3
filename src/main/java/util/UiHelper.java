/*
 * JavaFX helpers for modal alerts, loading images and stylesheets from the classpath, and opening
 * links in the system browser. The four show methods each build an Alert with a non-wrapping label
 * and add the app icon to its window. They then block in showAndWait until the alert closes, so
 * callers must be on the JavaFX application thread. loadImage and loadIcon resolve names under the
 * images folder through loadImageResource. openLink falls back to a copyable text dialog when the
 * desktop browser cannot be used.
 */
package util;

import java.awt.Desktop;
import java.net.URI;

import app.config.Messages;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

public class UiHelper {

    /**
     * loadImage sets a fit dimension only when the value passed is greater than this sentinel.
     */
    public static final int NO_SIZE = -1;
    /**
     * Width and height, in pixels, of the graphic used by the success and error alerts.
     */
    public static final int ICON_SIZE = 40;

    private static final String IMAGES_PATH = "/com/zendeno/nfctools/images/";
    private static final String STYLES_PATH = "/com/zendeno/nfctools/styles/";


    public static void showInfo(String title, String header, String content) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle(title);
        alert.setHeaderText(header);
        Label label = new Label(content);
        // The label replaces the default content so the text stays on one line; long content
        // widens the dialog instead of wrapping.
        label.setWrapText(false);
        alert.getDialogPane().setContent(label);

        // Set icon
        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.getIcons().add(loadImageResource("app_icon.png"));

        // Show dialog
        alert.showAndWait();
    }

    public static void showSuccess(String title, String header, String content) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        // Only success and error alerts replace the default graphic; info and warning keep the
        // platform one.
        alert.setGraphic(loadIcon("success.png"));
        alert.setTitle(title);
        alert.setHeaderText(header);
        Label label = new Label(content);
        label.setWrapText(false);
        alert.getDialogPane().setContent(label);

        // Set icon
        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.getIcons().add(loadImageResource("app_icon.png"));

        // Show dialog
        alert.showAndWait();
    }

    public static void showWarning(String title, String header, String content) {
        Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.setTitle(title);
        alert.setHeaderText(header);
        Label label = new Label(content);
        label.setWrapText(false);
        alert.getDialogPane().setContent(label);

        // Set icon
        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.getIcons().add(loadImageResource("app_icon.png"));

        // Show dialog
        alert.showAndWait();
    }

    public static void showError(String title, String header, String content) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setGraphic(loadIcon("error.png"));
        alert.setTitle(title);
        alert.setHeaderText(header);
        Label label = new Label(content);
        label.setWrapText(false);
        alert.getDialogPane().setContent(label);

        // Set icon
        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.getIcons().add(loadImageResource("app_icon.png"));

        // Show dialog
        alert.showAndWait();
    }

    public static ImageView loadImage(String url) {
        return loadImage(url, NO_SIZE, NO_SIZE);
    }

    public static ImageView loadIcon(String url) {
        return loadImage(url, ICON_SIZE, ICON_SIZE);
    }

    /**
     * Either size may be -1 to keep the image's own size in that dimension; loadIcon passes 40 and
     * 40, loadImage(url) passes -1 for both.
     */
    public static ImageView loadImage(String url, int width, int height) {
        // If the resource is missing, loadImageResource throws; callers get no fallback.
        ImageView image = new ImageView(loadImageResource(url));
        if (width > NO_SIZE) {
            image.setFitWidth(width);
        }
        if (height > NO_SIZE) {
            image.setFitHeight(height);
        }
        return image;
    }

    public static Image loadImageResource(String url) {
        // getResource gives null for a missing image, which throws here. Image opens and closes
        // the resource's stream itself.
        return new Image(UiHelper.class.getResource(IMAGES_PATH + url).toExternalForm());
    }

    /**
     * Returns an external URL string for a stylesheet under the styles folder, the form
     * getStylesheets expects; a missing file makes getResource return null, and this line then
     * throws.
     */
    public static String getStyleUrl(String name) {
        return UiHelper.class.getResource(STYLES_PATH + name).toExternalForm();
    }

    public static void openLink(String link) {
        try {
            // getDesktop throws when the desktop is unsupported, browse throws when no browser
            // action exists, and a malformed link throws URISyntaxException; each of these reaches
            // the fallback.
            Desktop.getDesktop().browse(new URI(link));
        } catch (Exception e) {
            // Show the link in a dialog so it can be copied
            Dialog dialog = new Dialog();
            dialog.setTitle(Messages.get("dialog_title_open_url_alternative"));
            dialog.setHeaderText(Messages.get("dialog_message_open_url_alternative"));
            dialog.setResizable(false);
            dialog.setWidth(500);
            TextArea text = new TextArea();
            text.setText(link);
            text.setEditable(false);
            // The stylesheet is attached to the text area only, not to the whole dialog.
            text.getStylesheets().add(UiHelper.getStyleUrl("global.css"));
            dialog.getDialogPane().setContent(text);
            // Minimum sizes on the pane keep the text area at least 500 by 100, since the dialog
            // cannot be resized.
            dialog.getDialogPane().setMinWidth(500);
            dialog.getDialogPane().setMinHeight(100);

            // Add button
            dialog.getDialogPane().getButtonTypes().add(new ButtonType(Messages.get("dialog_close_button"), ButtonBar.ButtonData.OK_DONE));

            // Set icon
            Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
            // Unlike the alerts, this dialog is shown without waiting, so openLink returns at
            // once.
            stage.getIcons().add(UiHelper.loadImageResource("app_icon.png"));

            // Show
            dialog.show();
        }
    }

}
