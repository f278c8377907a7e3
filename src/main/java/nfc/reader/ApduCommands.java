/*
 * Builds fixed CommandAPDU objects for a card reader, including a page write using the PC/SC
 * pseudo-APDU class 0xFF.
 */
package nfc.reader;

import javax.smartcardio.CommandAPDU;

public class ApduCommands {

    public static CommandAPDU getVersionCommand() {
        return new CommandAPDU(new byte[]{});
    }

    public static CommandAPDU getUidCommand() {
        return new CommandAPDU(new byte[]{});
    }

    public static CommandAPDU writePageCommand(byte page, byte b0, byte b1, byte b2, byte b3) {
        // Builds FF D6 00 page 04 followed by four data bytes, a 9-byte APDU whose Lc is fixed at
        // 4.
        return new CommandAPDU(new byte[]{(byte) 0xFF, (byte) 0xD6, 0x00, page, 0x04, b0, b1, b2, b3});
    }

    public static CommandAPDU writePageCommand(byte page, byte[] data) {
        // Needs at least four bytes in data, or indexing throws; bytes after the fourth are
        // ignored.
        return writePageCommand(page, data[0], data[1], data[2], data[3]);
    }

}
