/*
 * Wraps javax.smartcardio as a singleton. initialize points the JVM at a pcsclite library if one
 * exists, obtains the default TerminalFactory and lists its terminals, recording the outcome in
 * status. Callers then choose a terminal with selectTerminal, which also sets up
 * CardTerminalDrivers. After that, isCardPresent, connectCard and disconnectCard work against that
 * terminal, and the raw Card field is shared between connect and disconnect.
 */
package nfc.reader;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.smartcardio.CardException;
import javax.smartcardio.TerminalFactory;

import util.ErrorLogger;

public class CardTerminal {

    /* ENUM */
    
    public enum TerminalStatus {
        OK,
        ERROR_LIB,
        ERROR_FACTORY,
        ERROR_TERMINAL
    }

    /* ATTRIBUTES */

    private static CardTerminal INSTANCE;

    private TerminalFactory factory = null;
    private List<javax.smartcardio.CardTerminal> terminals = null;
    private javax.smartcardio.CardTerminal selectedTerminal = null;
    /**
     * Holds the last connection made by connectCard so that disconnectCard can close it.
     */
    private javax.smartcardio.Card card = null;
    private TerminalStatus status;

    private static final String[] LIBRARY_PATHS = {
            "/lib/x86_64-linux-gnu/libpcsclite.so.1",
            "/lib/i386-linux-gnu/libpcsclite.so.1",
            "/usr/lib/x86_64-linux-gnu/libpcsclite.so.1",
            "/usr/lib/i386-linux-gnu/libpcsclite.so.1",
            ""
    };

    /* CONSTRUCTOR */

    private CardTerminal() {
        INSTANCE = this;
    }

    /* PUBLIC METHODS */

    public static synchronized CardTerminal getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CardTerminal();
            // Initialization happens only on first access. reinitialize repeats it to pick up a
            // changed set of readers.
            INSTANCE.initialize();
        }
        return INSTANCE;
    }

    public void reinitialize() {
        initialize();
    }

    public List<javax.smartcardio.CardTerminal> getTerminals() {
        return terminals;
    }

    public TerminalStatus getStatus() {
        return status;
    }

    public javax.smartcardio.CardTerminal getSelectedTerminal() {
        return selectedTerminal;
    }

    public boolean selectTerminal(int position) {
        boolean isConnected = false;

        // Returns false when terminals is null or empty, or when position is past the end. For
        // example, with two readers, position 2 yields false.
        if (terminals != null && !terminals.isEmpty() && position < terminals.size()) {
            selectedTerminal = terminals.get(position);
            CardTerminalDrivers cardTerminalDrivers = CardTerminalDrivers.getInstance();
            // Driver settings such as the control code are fixed when a terminal is chosen.
            cardTerminalDrivers.initReader(selectedTerminal);
            isConnected = true;
        }
        return isConnected;
    }

    public boolean isCardPresent() {
        if (selectedTerminal != null) {
            try {
                return selectedTerminal.isCardPresent();
            } catch (CardException e) {
                ErrorLogger.log(e);
            }
        }
        // Also returns false when no terminal is selected or the presence query fails.
        return false;
    }

    public void disconnectCard() {
        if (card != null) try {
            // Passing false ends the connection without resetting the card.
            card.disconnect(false);
        } catch (CardException e) {
            ErrorLogger.log(e);
        }
    }

    public Card connectCard() {
        Card mNFCCard = null;

        // Returns null unless initialization succeeded, a terminal is selected and a card is
        // present.
        if (status == TerminalStatus.OK && selectedTerminal != null) {
            try {
                if (selectedTerminal.isCardPresent()) {
                    // "*" asks smartcardio for any available protocol.
                    card = selectedTerminal.connect("*");
                    if (card != null) mNFCCard = new Card(card);
                }
            } catch (CardException e) {
                ErrorLogger.log(e);
            }
        }

        return mNFCCard;
    }

    public String getTerminalName() {
        // Stays null when no terminal is selected.
        String name = null;
        if (selectedTerminal != null) {
            name = selectedTerminal.getName();
            if (name != null && !name.isEmpty()) {
                Pattern pattern = Pattern.compile("");
                Matcher matcher = pattern.matcher(name);
                while (matcher.find()) name = matcher.group(1);
            }
        }
        return name;
    }

    /* PRIVATE METHODS */

    private void initialize() {
        // The status is reset on each run, so a successful reinitialize clears an earlier error.
        status = TerminalStatus.OK;
        // The library must be chosen before TerminalFactory.getDefault, because the property is
        // read when the PC/SC provider loads.
        loadLibrary();
        factory = TerminalFactory.getDefault();
        if (factory == null) status = TerminalStatus.ERROR_FACTORY;
        else
            try {
                terminals = factory.terminals().list();
            } catch (CardException e) {
                ErrorLogger.log(e);
                status = TerminalStatus.ERROR_TERMINAL;
            }
    }

    private void loadLibrary() {
        // Stops at the first existing path, so earlier entries take priority. If none exist, the
        // property is left untouched.
        for (String path : LIBRARY_PATHS) {
            File libFile = new File(path);
            if (libFile.exists()) {
                System.setProperty("sun.security.smartcardio.library", libFile.getAbsolutePath());
                break;
            }
        }
    }

}
