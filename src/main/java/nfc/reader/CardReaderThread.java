/*
 * Background thread that polls a CardTerminal every 500 ms. It reports card arrival and removal to
 * a CardListener on the JavaFX application thread. A card counts as new only when its hex UID plus
 * hex ATR differs from the last one seen, so a card left on the reader is reported once.
 */
package nfc.reader;

import javafx.application.Platform;

import util.ByteDecoder;
import util.ErrorLogger;

public class CardReaderThread extends Thread {

    /* ATTRIBUTES */

    private CardTerminal terminalHelper;
    private Card currentCard = null;
    /**
     * Empty means no card is currently reported. It is set to UID+ATR on detection and cleared on
     * removal.
     */
    private String lastCardKey = "";
    private CardListener listener;

    /* CONSTRUCTOR */

    public CardReaderThread(CardTerminal cardTerminalHelper, CardListener nfcListener) {
        terminalHelper = cardTerminalHelper;
        listener = nfcListener;
    }

    @Override
    public void interrupt() {
        try {
            // Disconnecting first releases the card. The finally block still sets the interrupt
            // flag if the disconnect throws.
            terminalHelper.disconnectCard();
        } finally {
            super.interrupt();
        }
    }

    @Override
    public void run() {
        String cardID;
        String cardATR;

        while (true) {

            try {
                // An interrupt during this sleep, or one flagged earlier, ends the thread here.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                ErrorLogger.log(e);
                return;
            }

            if (terminalHelper.isCardPresent()) {
                Card nfcCard = terminalHelper.connectCard();
                if (nfcCard != null && nfcCard.getStatus() == Card.CardStatus.OK) {
                    cardID = ByteDecoder.toHexString(nfcCard.getId());
                    cardATR = ByteDecoder.toHexString(nfcCard.getAtr());

                    if (!lastCardKey.equals(cardID + cardATR)) {
                        // The card is read on this thread before it is handed over, so the
                        // listener receives it already loaded.
                        nfcCard.read();
                        lastCardKey = cardID + cardATR;
                        currentCard = nfcCard;
                        // Platform.runLater runs the callback on the JavaFX thread, since
                        // listeners may touch UI.
                        Platform.runLater(() -> listener.onCardDetected(nfcCard));
                    }
                }
            } else if (!lastCardKey.isEmpty()) {
                lastCardKey = "";
                terminalHelper.disconnectCard();
                // Copies the field now so the deferred callback gets the removed card even if
                // currentCard changes before it runs.
                final Card removedCard = currentCard;
                Platform.runLater(() -> listener.onCardRemoved(removedCard));
            }
        }
    }
}
