/*
 * Stand-in for a PC/SC contactless reader and its tag, as no reader or tag exists here: a
 * javax.smartcardio provider with one terminal. The tag is a text file, named by the system
 * property stub.reader.tag, with a line "atr <hex>", a line "uid <hex>" and then one line of hex
 * per memory block ('#' starts a comment). The tag is on the reader while the file exists.
 *
 * Registered by a security properties file (stubs/reader.security) holding
 * security.provider.13=stub.reader.StubReaderProvider, and chosen with
 * -Djavax.smartcardio.TerminalFactory.DefaultType=StubReader.
 *
 * It answers the PC/SC Part 3 pseudo-APDUs the program sends, as a reader would: Get Data (UID),
 * Read Binary (an error past the tag's end), Load Keys and General Authenticate. Blocks of 16 bytes
 * are MIFARE Classic blocks: a sector must be authenticated with key A or B of its trailer block
 * before it is read.
 */
package stub.reader;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

import util.ByteDecoder;

public class StubReaderProvider extends Provider {

    public StubReaderProvider() {
        super("StubReader", "1.0", "Stand-in PC/SC reader whose tag is a text file");
        put("TerminalFactory.StubReader", Factory.class.getName());
    }

    public static class Factory extends TerminalFactorySpi {

        public Factory(Object parameter) {
        }

        @Override
        protected CardTerminals engineTerminals() {
            return new CardTerminals() {
                @Override
                public List<CardTerminal> list(State state) {
                    return List.of(new TagTerminal(Paths.get(System.getProperty("stub.reader.tag", "tag.txt"))));
                }

                @Override
                public boolean waitForChange(long timeout) {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }

    static class TagTerminal extends CardTerminal {

        private final Path tagFile;

        TagTerminal(Path tagFile) {
            this.tagFile = tagFile;
        }

        @Override
        public String getName() {
            return "Stand-in reader 0";
        }

        @Override
        public boolean isCardPresent() {
            return Files.exists(tagFile);
        }

        @Override
        public Card connect(String protocol) throws CardException {
            try {
                return new TagCard(Files.readAllLines(tagFile));
            } catch (Exception e) {
                throw new CardNotPresentException("No tag on the stand-in reader: " + tagFile);
            }
        }

        @Override
        public boolean waitForCardPresent(long timeout) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean waitForCardAbsent(long timeout) {
            throw new UnsupportedOperationException();
        }
    }

    static class TagCard extends Card {

        private static final ResponseAPDU ERROR = new ResponseAPDU(new byte[]{0x63, 0x00});

        private byte[] atr;
        private byte[] uid;
        private final List<byte[]> blocks = new ArrayList<>();
        private final byte[][] loadedKeys = new byte[2][];
        private int authenticatedSector = -1;

        TagCard(List<String> lines) {
            for (String line : lines) {
                String text = line.replaceAll("#.*", "").trim();
                if (text.startsWith("atr")) atr = hex(text.substring(3));
                else if (text.startsWith("uid")) uid = hex(text.substring(3));
                else if (!text.isEmpty()) blocks.add(hex(text));
            }
        }

        private static byte[] hex(String text) {
            String digits = text.replaceAll("\\s", "");
            byte[] bytes = new byte[digits.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }

        private boolean isClassic() {
            return !blocks.isEmpty() && blocks.get(0).length == 16;
        }

        private static int sectorOf(int block) {
            return block < 128 ? block / 4 : 32 + (block - 128) / 16;
        }

        private static int trailerOf(int block) {
            return block < 128 ? block / 4 * 4 + 3 : block / 16 * 16 + 15;
        }

        private ResponseAPDU answer(CommandAPDU command) {
            if (command.getCLA() != 0xFF) return ERROR;
            switch (command.getINS()) {
                case 0xCA: // Get Data: the UID
                    return ok(uid);
                case 0xB0: { // Read Binary from a block, Le bytes at most
                    int block = command.getP2();
                    if (block >= blocks.size() || (isClassic() && sectorOf(block) != authenticatedSector)) return ERROR;
                    byte[] data = new byte[0];
                    for (int i = block; i < blocks.size() && data.length < command.getNe(); i++) {
                        data = ByteDecoder.concat(data, blocks.get(i));
                    }
                    return ok(Arrays.copyOf(data, Math.min(data.length, command.getNe())));
                }
                case 0x82: // Load Keys into a key location
                    if (command.getP2() >= loadedKeys.length) return ERROR;
                    loadedKeys[command.getP2()] = command.getData();
                    return ok(new byte[0]);
                case 0x86: { // General Authenticate: 01 00 <block> <60|61> <key location>
                    byte[] data = command.getData();
                    int block = data[2] & 0xFF;
                    authenticatedSector = -1;
                    if (!isClassic() || block >= blocks.size() || (data[4] & 0xFF) >= loadedKeys.length) return ERROR;
                    byte[] trailer = blocks.get(trailerOf(block));
                    byte[] key = data[3] == 0x60 ? Arrays.copyOfRange(trailer, 0, 6) : Arrays.copyOfRange(trailer, 10, 16);
                    if (!Arrays.equals(key, loadedKeys[data[4] & 0xFF])) return ERROR;
                    authenticatedSector = sectorOf(block);
                    return ok(new byte[0]);
                }
                default:
                    return ERROR;
            }
        }

        private static ResponseAPDU ok(byte[] data) {
            return new ResponseAPDU(ByteDecoder.concat(data, new byte[]{(byte) 0x90, 0x00}));
        }

        @Override
        public ATR getATR() {
            return new ATR(atr);
        }

        @Override
        public String getProtocol() {
            return "T=1";
        }

        @Override
        public CardChannel getBasicChannel() {
            TagCard card = this;
            return new CardChannel() {
                @Override
                public Card getCard() {
                    return card;
                }

                @Override
                public int getChannelNumber() {
                    return 0;
                }

                @Override
                public ResponseAPDU transmit(CommandAPDU command) {
                    return answer(command);
                }

                @Override
                public int transmit(ByteBuffer command, ByteBuffer response) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void close() {
                    throw new UnsupportedOperationException();
                }
            };
        }

        @Override
        public CardChannel openLogicalChannel() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void beginExclusive() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void endExclusive() {
            throw new UnsupportedOperationException();
        }

        @Override
        public byte[] transmitControlCommand(int controlCode, byte[] command) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void disconnect(boolean reset) {
        }
    }
}
