package nfc.reader;

/**
 * Told by CardReaderThread and Card, on the JavaFX thread, what happens to a card.
 */
public interface CardListener {

    void onCardDetected(Card card);

    void onCardRemoved(Card card);

    void onCardRead(Card card);

    void onCardReadFailed(Card card);

    void onCardWritten(Card card);

    void onCardWriteFailed(Card card);

    void onCardErased(Card card);

    void onCardEraseFailed(Card card);

    void onCardLocked(Card card);

    void onCardLockFailed(Card card);

    void onCardUnsupported(Card card);
}
