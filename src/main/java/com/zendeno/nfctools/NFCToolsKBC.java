package com.zendeno.nfctools;

import com.zendeno.libs.api.models.UpdateObject;

import api.ApiListener;
import api.LicenseChecker;
import api.VersionChecker;

import util.KeyboardWriter;
import util.UiHelper;
import util.SystemInfo;
import util.ErrorLogger;
import util.ByteDecoder;

import app.config.Settings;
import app.config.Messages;

import nfc.reader.CardTerminal;
import nfc.reader.Card;
import nfc.reader.CardListener;
import nfc.reader.CardReaderThread;

import ndef.NdefMessage;
import ndef.NdefParser;
import ndef.NdefRecord;

import nfc.dialog.LanguageDialogs;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.util.Pair;

/**
 * Main class for the app.
 * Take care of all user interactions, read tags & launch commands for the sub-modules.
 */
public class NFCToolsKBC extends Application implements ApiListener, CardListener {
	
	// JavaFX widgets & models
	private Stage stage;
	private Parent root;
	
	// Card manager
	private CardTerminal terminal;
	private CardReaderThread cardReaderThread = null;
	private boolean terminalReady = true; // Check if we can read from terminal
	private Card currentCard; // Current card object

	// License & version checker
	private LicenseChecker licenseChecker;
	private VersionChecker versionChecker;
	
	// App vars
	private static boolean launched = false; // Init check
    
	// App constants
	public static final String APP_TITLE = "NFC Tools KBC";
	private static final String VERSION_URL = "http://apps.vendor.example/ntkbc/api/version/";
    private static final String PREF_SIM_ENTER = "kPrefSimEnter";
    private static final String PREF_ONLY_CLIPBOARD = "kPrefOnlyClipBoard";
    private static final String PREF_ONLY_READ_UID = "kPrefOnlyReadUID";
    private static final String PREF_LICENCE_ALREADY_CHECK = "kPrefLicenceAlreadyCheck";
    private static final String PREF_LICENCE_USER = "kPrefLicenceUser";
    private static final String PREF_LICENCE_CODE = "kPrefLicenceCode";

    // Main view 
	@FXML private Label labelWaiting;
	@FXML private ResourceBundle resources; // Translation
	@FXML private CheckBox checkboxSimEnter;
	@FXML private CheckBox checkboxOnlyClipboard;
	@FXML private CheckBox checkboxOnlyReadUID;
	@FXML private Label labelLicenseInfo;
	@FXML private Button buttonLicense;
	@FXML private Button buttonMoreInfo;
	@FXML private Button buttonOptionLang;

	// Current user settings
	private boolean simEnterEnabled = false;
	private boolean onlyClipboardEnabled = false;
	private boolean onlyReadUidEnabled = false;
	private boolean licenseValid = false;
	
	/**
	 * Entry point for the JAR file.
	 */
	public static void main(String[] args) {
		launch(args);
	}

	/**
	 * Start point from JavaFX
	 */
	@Override
	public void start(Stage primaryStage) {
		stage = primaryStage;
		stage.setTitle(APP_TITLE);
		loadTranslations(); // We need to load translations first
		showMainWindow();
	}

	@FXML
	private void initialize() {
		if (Settings.getInstance().isReady()) {
			loadPreferences();
			setupButtons();
			if (!launched) {
				checkLicense();
				startVersionCheck();
			} else {
				licenseValid = true;
				buttonLicense.setVisible(false);
				labelLicenseInfo.setVisible(false);
				initTerminal();
				refreshMainView();
			}
		}
	}
	
	private void startVersionCheck() {
		versionChecker = new VersionChecker(this);
		versionChecker.checkVersion(VERSION_URL, 2);		
	}
	
	private void setupButtons() {
		buttonLicense.setOnMouseClicked(event -> onLicenseButtonClicked());
		buttonMoreInfo.setOnMouseClicked(event -> UiHelper.openLink("https://apps.vendor.example/ntkbc/"));
		// Language
		String lang = Settings.getInstance().getLanguage();
		buttonOptionLang.setText(Messages.getString("option_language_title") + " " + Messages.getString("lang_" + lang));
		buttonOptionLang.setOnMouseClicked(event -> changeLanguage());
	}
	
	private void changeLanguage() {
		Dialog<String> dialog = LanguageDialogs.createLanguageDialog();
		if (dialog != null) {
			// Set icon
			Stage dialogStage = (Stage) dialog.getDialogPane().getScene().getWindow();
			dialogStage.getIcons().add(UiHelper.loadImageResource("app_kbc_icon.png"));

			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			result.ifPresent(resultString -> {
				if (!resultString.isEmpty() && !Settings.getInstance().getLanguage().equals(resultString)) {
					ErrorLogger.log("Change app language to: " + resultString);
					// Switch language
					Settings.getInstance().setLanguage(resultString);
				    buttonOptionLang.setText(Messages.getString("option_language_title") + " " + Messages.getString("lang_" + resultString));
					UiHelper.showSuccess(Messages.getString("dialog_title_lang_changed"), Messages.getString("dialog_header_lang_changed"), Messages.getString("dialog_message_lang_changed"));
				}
			});
		}		
	}
	
	private void checkLicense() {
		labelWaiting.setText(Messages.getString("waiting_for_licence_validation"));
		labelLicenseInfo.setText(Messages.getString("waiting_for_licence_validation"));
		String licenseUser = Settings.getInstance().getValue(PREF_LICENCE_USER);
		String licenseCode = Settings.getInstance().getValue(PREF_LICENCE_CODE);		
		licenseChecker = new LicenseChecker(this);
		licenseChecker.checkLicense(licenseUser, licenseCode, SystemInfo.getMachineId());
	}

	private void loadPreferences() {
	    // --- Sim Enter
		String checkSimEnter = Settings.getInstance().getValue(PREF_SIM_ENTER);
        if (checkSimEnter == null) {
        	Settings.getInstance().setValue(PREF_SIM_ENTER, Boolean.toString(false));
        }
        if (Boolean.valueOf(checkSimEnter)) {
        	simEnterEnabled = true;
        }
        // --- Only clipboard
        String checkOnlyClipBoard = Settings.getInstance().getValue(PREF_ONLY_CLIPBOARD);
        if (checkOnlyClipBoard == null) {
        	Settings.getInstance().setValue(PREF_ONLY_CLIPBOARD, Boolean.toString(false));
        }
        if (Boolean.valueOf(checkOnlyClipBoard)) {
        	onlyClipboardEnabled = true;
        }
        // --- Only read UID
        String checkOnlyReadUID = Settings.getInstance().getValue(PREF_ONLY_READ_UID);
        if (checkOnlyReadUID == null) {
        	Settings.getInstance().setValue(PREF_ONLY_READ_UID, Boolean.toString(false));
        }
        if (Boolean.valueOf(checkOnlyReadUID)) {
        	onlyReadUidEnabled = true;
        }
        // --- Licence
        String licenceAlCheck = Settings.getInstance().getValue(PREF_LICENCE_ALREADY_CHECK);
        if (licenceAlCheck == null) {
        	Settings.getInstance().setValue(PREF_LICENCE_ALREADY_CHECK, Boolean.toString(false));
        }
        if (Boolean.valueOf(licenceAlCheck)) {
        	licenseValid = true;
        }        
	}

	private void refreshMainView() {
		if (!terminalReady) {
			labelWaiting.setText(Messages.getString("error_display_cannot_connect_terminal"));
		} else {
			labelWaiting.setText(Messages.getString("waiting_for_a_tag"));
		}
		labelLicenseInfo.setText(Messages.getString("app_license") + " " + Settings.getInstance().getValue(PREF_LICENCE_CODE));
		checkboxSimEnter.setSelected(simEnterEnabled);
		checkboxSimEnter.selectedProperty().addListener((observable, oldValue, newValue) -> {
			simEnterEnabled = newValue;
        	Settings.getInstance().setValue(PREF_SIM_ENTER, String.valueOf(simEnterEnabled));
		});
		checkboxOnlyClipboard.setSelected(onlyClipboardEnabled);
		checkboxOnlyClipboard.selectedProperty().addListener((observable, oldValue, newValue) -> {
			onlyClipboardEnabled = newValue;			
        	Settings.getInstance().setValue(PREF_ONLY_CLIPBOARD, String.valueOf(onlyClipboardEnabled));
		});
		checkboxOnlyReadUID.setSelected(onlyReadUidEnabled);
		checkboxOnlyReadUID.selectedProperty().addListener((observable, oldValue, newValue) -> {
			onlyReadUidEnabled = newValue;			
        	Settings.getInstance().setValue(PREF_ONLY_READ_UID, String.valueOf(onlyReadUidEnabled));
		});
	}
	
	private void onLicenseButtonClicked() {
		showLicenseDialog();
	}
		
	/**
	 * Load all translations from resource file
	 */
	private void loadTranslations() {
		try {
			String lang = Settings.getInstance().getLanguage();
			resources = ResourceBundle.getBundle("com.zendeno.nfctools.res.translations", new Locale(lang));
			Messages.getInstance().setResources(resources);
			stage.setTitle(APP_TITLE);
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}
	
	/**
	 * Show main activity from FXML and CSS
	 */
	private void showMainWindow() {
		try {
			root = FXMLLoader.load(
					getClass().getResource("view/kbc.fxml"),
					resources
			);
			Scene scene = new Scene(root);
			scene.getStylesheets().add(UiHelper.getStyleUrl("global.css"));
			stage.getIcons().add(UiHelper.loadImageResource("app_kbc_icon.png"));
			stage.setScene(scene);
			stage.setMinWidth(500);
			stage.setMinHeight(230);
			stage.setWidth(500);
			stage.setHeight(230);
			stage.show();
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void stop() {
		if (cardReaderThread != null) {
			cardReaderThread.interrupt();
			cardReaderThread = null;
		}
		System.exit(0);
	}

	/**
	 * Init NFC reader.
	 */
	private void initTerminal() {
		terminal = CardTerminal.getInstance();
	
		if(terminal.getStatus() != CardTerminal.TerminalStatus.OK) {
			UiHelper.showError(APP_TITLE, Messages.getString("error_title_cannot_initialize_terminal"), Messages.getString("error_message_cannot_initialize_terminal"));
			terminalReady = false;
			return;
		}
		
		if (!terminal.selectTerminal(0)) {
			UiHelper.showError(APP_TITLE, Messages.getString("error_title_cannot_connect_terminal"), Messages.getString("error_message_cannot_connect_terminal"));
			terminalReady = false;
			return;
		}	
		
		// If everything is ok, start reader.
		startCardReader();
	}

	/**
	 * Start card reader thread.
	 */
	private void startCardReader() {
		if (cardReaderThread == null && terminalReady) {
			cardReaderThread = new CardReaderThread(terminal, this);
			cardReaderThread.start();
		}
	}
	
	/**
	 * Card detected: read its content.
	 */
	@Override
	public void onCardDetected(final Card card) {
		currentCard = card;
		if (licenseValid) {
			labelWaiting.setText(Messages.getString("reading_content_tag"));
			card.readContent(this);			
		}
	}

	/**
	 * Card removed.
	 */
	@Override
	public void onCardRemoved(final Card card) {
		ErrorLogger.log("Card removed: " + ByteDecoder.toHexString(card.getId()));
		if (licenseValid) {
			labelWaiting.setText(Messages.getString("waiting_for_a_tag"));
		}
		currentCard = null;
	}

	/**
	 * Card content read: type the UID or the NDEF records content.
	 */
	@Override
	public void onCardRead(final Card card) {
		if (onlyReadUidEnabled) {
			// Write chip UID only
			String chipUID = ByteDecoder.toHexString(card.getId());
			labelWaiting.setText(Messages.getString("paste_keyboard_content") + "\n" + chipUID);
			KeyboardWriter.writeText(chipUID, !onlyClipboardEnabled);
			// Simulate enter
			if (simEnterEnabled && !onlyClipboardEnabled) {
				KeyboardWriter.pressEnter();
			}
		} else {
			// Write NDEF records content
			// Null checks
			ArrayList<byte[]> memory = card.getMemory();
			if (memory != null && !memory.isEmpty()) {
				ArrayList<byte[]> userMemory = card.getUserMemory();
				byte[] myRawUserMemory = ByteDecoder.concat(userMemory);
				
				int ndefOffset = card.getNdefOffset();
				if (myRawUserMemory == null || ndefOffset < 1 || ndefOffset >= myRawUserMemory.length) {
					labelWaiting.setText(Messages.getString("unable_to_find_compatible_records"));
					return;
				}
				int ndefMessageLength = ByteDecoder.toUnsignedInt(myRawUserMemory[ndefOffset - 1]);
				
				if (ndefMessageLength > myRawUserMemory.length || ndefMessageLength == NdefParser.MAX_BYTE_VALUE) {
					if (ndefOffset + 1 >= myRawUserMemory.length) {
						labelWaiting.setText(Messages.getString("unable_to_find_compatible_records"));
						return;
					}
					byte[] len = new byte[]{myRawUserMemory[ndefOffset], myRawUserMemory[ndefOffset + 1]};
					ndefMessageLength = ByteDecoder.readUnsignedShort(len, 0);
					ndefOffset += 2;
				}
				ndefMessageLength = Math.max(0, Math.min(ndefMessageLength, myRawUserMemory.length - ndefOffset));
				
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(myRawUserMemory, ndefOffset, ndefMessageLength);
				NdefMessage ndefMessage = NdefParser.parse(byteArrayInputStream);
	
				StringBuilder decodedContent = new StringBuilder();
	
				// Records content
				if (ndefMessage != null && ndefMessage.hasRecords()) {
					for (NdefRecord record : ndefMessage.getRecords()) {
						if (record.isValid()) {
							decodedContent.append(record.getValue());
						}
					}
				}

				if (decodedContent.length() > 0) {
					labelWaiting.setText(Messages.getString("paste_keyboard_content") + "\n" + decodedContent.toString());
					KeyboardWriter.writeText(decodedContent.toString(), !onlyClipboardEnabled);
					// Simulate enter
					if (simEnterEnabled && !onlyClipboardEnabled) {
						KeyboardWriter.pressEnter();
					}
				} else {
					labelWaiting.setText(Messages.getString("unable_to_find_compatible_records"));
				}
			}
		}
	}
	
	@Override
	public void onCardReadFailed(final Card card) {
		// Ignore
	}

	@Override
	public void onCardWritten(final Card card) {
		// Ignore
	}

	@Override
	public void onCardWriteFailed(final Card card) {
		// Ignore
	}

	@Override
	public void onCardErased(final Card card) {
		// Ignore
	}

	@Override
	public void onCardEraseFailed(final Card card) {
		// Ignore
	}

	@Override
	public void onCardLocked(final Card card) {
		// Ignore
	}

	@Override
	public void onCardLockFailed(final Card card) {
		// Ignore
	}

	@Override
	public void onCardUnsupported(final Card card) {
		// Ignore
	}

	@Override
	public void onRequestSuccess(final String requestID, final Object object) {
		if (requestID.equals("kCheckLicense") && object != null) {
			String reqResult = (String) object;
			switch (reqResult.trim()) {

			case "{\"code\":\"ok\"}":
				// Valid: continue
			case "{\"code\":\"registered\"}":
				// Valid: continue
				licenseValid = true;
				Settings.getInstance().setValue(PREF_LICENCE_ALREADY_CHECK, Boolean.toString(true));
				initTerminal();
				refreshMainView();
				break;

			case "{\"code\":\"error-0\"}":
				// Request error: keep the app running if the license was already validated
				if (licenseValid) {
					initTerminal();
					refreshMainView();
				} else {
					labelWaiting.setText(Messages.getString("licence_validation_error_request"));
					labelLicenseInfo.setText(Messages.getString("app_license_unable_to_valid"));
				}
				break;

			case "{\"code\":\"error-1\"}":
				// Valid but already used
				labelWaiting.setText(Messages.getString("licence_validation_error_bad_hash"));
				labelLicenseInfo.setText(Messages.getString("app_license_already_used"));
				break;

			default:
				// Bad code
				labelWaiting.setText(Messages.getString("licence_validation_error_bad_code"));
				labelLicenseInfo.setText(Messages.getString("app_license_not_valid"));
				break;
			}
		} else if ("kCheckVersion".equals(requestID)  && object != null) {
			UpdateObject updateObject = (UpdateObject) object;
			if (updateObject.haveUpdate) {
				// Inform user
				Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
				alert.setTitle(Messages.getString("dialog_title_update"));
				alert.setHeaderText(Messages.getString("dialog_header_update"));
				
				Label label = new Label(Messages.getString("dialog_message_update_kbc"));
				label.setWrapText(false);
				alert.getDialogPane().setContent(label);

				// Set icon
				Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
				stage.getIcons().add(UiHelper.loadImageResource("app_kbc_icon.png"));

				Optional<ButtonType> result = alert.showAndWait();
				if (result.isPresent() && result.get() == ButtonType.OK) {
					UiHelper.openLink("https://apps.vendor.example/ntkbc/update/");
				}
			}
		}
	}
	
	@Override
	public void onRequestError(final String requestID, final Object object) {
		// Request failed
		if (requestID.equals("kCheckLicense")) {
			if (licenseValid) { // Keep state and warn user
				initTerminal();
				refreshMainView();
			} else {
				labelWaiting.setText(Messages.getString("licence_validation_error_request"));
				labelLicenseInfo.setText(Messages.getString("app_license_unable_to_valid"));
			}
		}
	}
	
	@Override
	public void onRequestCancelled(final String requestID, final Object object) {
		// Ignore
	}
	
	private void showLicenseDialog() {
		// Create the custom dialog.
		Dialog<Pair<String, String>> dialog = new Dialog<>();
		dialog.setTitle(Messages.getString("dialog_title_configure_license"));
		dialog.setHeaderText(Messages.getString("dialog_header_configure_license"));
		dialog.setGraphic(UiHelper.loadIcon("license_key.png"));		

		// Set the button types.
		ButtonType okButtonType = new ButtonType(Messages.getString("dialog_configure_license_ok_button"), ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(okButtonType, ButtonType.CANCEL);

		// Create the license user and code labels and fields.
		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 20, 10, 10));
		
		String currentLicenseUser = Settings.getInstance().getValue(PREF_LICENCE_USER);
		String currentLicenseCode = Settings.getInstance().getValue(PREF_LICENCE_CODE);

		TextField licenseUser = new TextField();
		licenseUser.setPromptText(Messages.getString("dialog_field_hint_user_license"));
		licenseUser.setPrefWidth(300);
		if (currentLicenseUser != null && !currentLicenseUser.isEmpty()) {
			licenseUser.setText(currentLicenseUser);
		}
		
		TextField licenseCode = new TextField();
		licenseCode.setPromptText(Messages.getString("dialog_field_hint_code_license"));
		licenseCode.setPrefWidth(300);
		if (currentLicenseCode != null && !currentLicenseCode.isEmpty()) {
			licenseCode.setText(currentLicenseCode);
		}

		Hyperlink buyLink = new Hyperlink();
		buyLink.setText(Messages.getString("link_license_buy"));
		buyLink.setOnAction(event -> UiHelper.openLink("https://apps.vendor.example/ntkbc/buy/"));
		
		Hyperlink revokeLink = new Hyperlink();
		revokeLink.setText(Messages.getString("link_license_revoke"));
		revokeLink.setOnAction(event -> UiHelper.openLink("https://apps.vendor.example/ntkbc/revoke/"));

		grid.add(new Label(Messages.getString("dialog_field_title_user_license")), 0, 0);
		grid.add(licenseUser, 1, 0);
		grid.add(new Label(Messages.getString("dialog_field_title_code_license")), 0, 1);
		grid.add(licenseCode, 1, 1);
		grid.add(buyLink, 0, 2);
		grid.add(revokeLink, 0, 3);

		dialog.getDialogPane().setContent(grid);

		// Convert the result to a user-code pair when the OK button is clicked.
		dialog.setResultConverter(dialogButton -> {
		    if (dialogButton == okButtonType) {
		        return new Pair<>(licenseUser.getText(), licenseCode.getText());
		    }
		    return null;
		});

		// Set icon
		Stage dialogStage = (Stage) dialog.getDialogPane().getScene().getWindow();
		dialogStage.getIcons().add(UiHelper.loadImageResource("app_kbc_icon.png"));
	    
		// Traditional way to get the response value.
		Optional<Pair<String, String>> result = dialog.showAndWait();
		result.ifPresent(credentials -> {
			Settings.getInstance().setValue(PREF_LICENCE_USER, credentials.getKey());
			Settings.getInstance().setValue(PREF_LICENCE_CODE, credentials.getValue());
			licenseValid = false;
			checkLicense();
		});
	}

}
