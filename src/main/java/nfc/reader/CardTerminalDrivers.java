/*
 * Keeps reader-specific settings and builds PC/SC pseudo-APDUs (class 0xFF) for block read, key
 * loading, authentication, block write and raw pass-through. initReader must run after a terminal
 * is chosen, since it fixes the platform-dependent escape control code and the status words that
 * isSuccess compares against. The default status-word fields already match 0x90 0x00, so isSuccess
 * also works before initReader.
 */
package nfc.reader;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import util.ByteDecoder;

public class CardTerminalDrivers {

    public enum ReaderType {
        UNKNOWN,
        ACR122
    }

    public enum KeyType {
        A,
        B
    }

    private static CardTerminalDrivers INSTANCE;
    private static final int ESCAPE_CODE = 0xDAC;
    private static final byte SW1_SUCCESS = (byte) 0x90;
    private static final byte SW2_SUCCESS = (byte) 0x00;

    private static final int WINDOWS_BASE = 0x31 << 16;
    private static final int UNIX_BASE = (0x42 << 24) | (0x00 << 16);

    private int controlCode = -1;
    private ReaderType readerType = ReaderType.UNKNOWN;
    private int successSw1 = 0x90;
    private int successSw2 = 0x00;

    /* CONSTRUCTOR */

    private CardTerminalDrivers() {
        INSTANCE = this;
    }

    /* PUBLIC METHODS */

    public static synchronized CardTerminalDrivers getInstance() {
        if (INSTANCE == null) INSTANCE = new CardTerminalDrivers();
        return INSTANCE;
    }

    public void initReader(CardTerminal terminal) {
        // Every terminal is marked ACR122; the terminal argument is not inspected.
        readerType = ReaderType.ACR122;

        // The control code for escape commands depends on the platform
        int base = UNIX_BASE;

        if (System.getProperty("os.name").startsWith("Windows")) {
            base = WINDOWS_BASE;
            // On Windows the result is 0x31 << 16 plus 0xDAC * 4, which is 0x310000 + 0x36B0 =
            // 0x3136B0.
            base += ESCAPE_CODE * 4;
        }
        else base += ESCAPE_CODE;

        controlCode = base;
        // Masking turns the signed byte 0x90, which is -112, into 144, matching the 0..255 range
        // returned by getSW1.
        successSw1 = SW1_SUCCESS & 0xFF;
        successSw2 = SW2_SUCCESS & 0xFF;
    }

    public CommandAPDU getCardUidCommand() {
        return new CommandAPDU(new byte[]{(byte) 0xFF, (byte) 0xCA, 0x00, 0x00, 0x00});
    }

    public CommandAPDU readBlockCommand(byte blockAddress) {
        // Le 0x10 asks for 16 bytes back from the addressed block.
        return new CommandAPDU(new byte[]{(byte) 0xFF, (byte) 0xB0, 0x00, blockAddress, 0x10});
    }

    public CommandAPDU authenticateCommand(byte[] key) {
        return authenticateCommand((byte) 0x00, key);
    }

    public CommandAPDU authenticateCommand(byte location, byte[] key) {
        // Lc is taken from key.length, so the key length sets the data length; a 6-byte key gives
        // FF 82 00 location 06 followed by the key.
        byte[] cmd = ByteDecoder.concat(new byte[]{(byte) 0xFF, (byte) 0x82, 0x00, location, (byte) key.length}, key);
        return new CommandAPDU(cmd);
    }

    public CommandAPDU authenticateBlockCommand(byte blockAddress, KeyType type) {
        byte keyType = (byte) 0x60;
        if (type == KeyType.B) keyType = (byte) 0x61;

        // Sends five data bytes: 0x01, 0x00, the block, the key type (0x60 for A, 0x61 for B) and
        // 0x00. That final 0x00 matches the default location used by authenticateCommand(byte[]).
        return new CommandAPDU(new byte[]{(byte) 0xFF, (byte) 0x86, 0x00, 0x00, 0x05, 0x01, 0x00, blockAddress, keyType, 0x00});
    }

    public CommandAPDU writeBlockCommand(byte address, byte[] data) {
        // Lc is data.length cast to a byte, so 16 bytes give 0x10, but lengths above 255 wrap.
        byte[] cmd = ByteDecoder.concat(new byte[]{(byte) 0xFF, (byte) 0xD6, 0x00, address, (byte) data.length}, data);
        return new CommandAPDU(cmd);
    }

    public boolean isSuccess(ResponseAPDU response) {
        // Both status bytes must match exactly; any other SW1/SW2 pair counts as failure.
        return response.getSW1() == successSw1 && response.getSW2() == successSw2;
    }

    public CommandAPDU wrapRawCommand(byte[] rawCommand) {
        // Prefixes the raw bytes with FF 00 00 00 and their length, so the reader receives them
        // unchanged as the command data.
        byte[] cmd = ByteDecoder.concat(new byte[]{(byte) 0xFF, 0x00, 0x00, 0x00, (byte) rawCommand.length}, rawCommand);
        return new CommandAPDU(cmd);
    }

    public CommandAPDU toCommandApdu(byte[] rawCommand) {
        byte[] cmd = ByteDecoder.concat(new byte[]{}, rawCommand);
        return new CommandAPDU(cmd);
    }

    public CommandAPDU getEmptyCommand() {
        byte[] cmd = {};
        return new CommandAPDU(cmd);
    }
}
