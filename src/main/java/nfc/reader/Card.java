package nfc.reader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;

import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import nfc.tech.Felica212kTech;
import nfc.tech.Felica424kTech;
import nfc.tech.FelicaTech;
import nfc.tech.MifareClassic1kTech;
import nfc.tech.MifareClassic4kTech;
import nfc.tech.MifareMiniTech;
import nfc.tech.MifarePlusSl12kTech;
import nfc.tech.MifarePlusSl14kTech;
import nfc.tech.MifarePlusSl22kTech;
import nfc.tech.MifarePlusSl24kTech;
import nfc.tech.MifareUltralightCTech;
import nfc.tech.MifareUltralightTech;
import util.ByteDecoder;
import util.ErrorLogger;

/**
 * A tag on the reader: its ATR and UID, its type (the kCardTech map filled by the nfc.tech
 * classes) and, once readContent has run, its memory block by block.
 */
public class Card {

    /* ENUM */

    public enum CardStatus {
        OK,
        ERROR
    }

    /* ATTRIBUTES */

    private javax.smartcardio.Card card;
    private CardStatus status = CardStatus.OK;
    private byte[] atr = new byte[0];
    private byte[] uid = new byte[0];
    private HashMap<String, Object> techInfo = new HashMap<>();
    private ArrayList<byte[]> memory = new ArrayList<>();

    /* CONSTRUCTOR */

    /**
     * Reads the ATR and the UID at once, so a card can be told apart before it is read.
     */
    public Card(javax.smartcardio.Card smartCard) {
        card = smartCard;
        atr = card.getATR().getBytes();
        byte[] id = transmit(CardTerminalDrivers.getInstance().getCardUidCommand());
        if (id != null) uid = id;
        else status = CardStatus.ERROR;
    }

    /* PUBLIC METHODS */

    public CardStatus getStatus() {
        return status;
    }

    public byte[] getAtr() {
        return atr;
    }

    public byte[] getId() {
        return uid;
    }

    /**
     * Identifies the tag by the card name, bytes 13 and 14 of a PC/SC contactless storage card
     * ATR; a page-based tag is then told apart by probing its pages.
     */
    public void read() {
        techInfo = new HashMap<>();
        byte[] name = atr.length > 14 ? new byte[]{atr[13], atr[14]} : new byte[0];

        if (Arrays.equals(name, MifareClassic1kTech.ID_BYTES)) MifareClassic1kTech.fillMifareClassic1kTechInfo(techInfo);
        else if (Arrays.equals(name, MifareClassic4kTech.ID_BYTES)) MifareClassic4kTech.fillMifareClassic4kTechInfo(techInfo);
        else if (Arrays.equals(name, MifareUltralightTech.ID_BYTES)) {
            MifareUltralightTech.fillMifareUltralightTechInfo(techInfo);
            MifareUltralightTech.fillTechInfoFromCard(this, techInfo);
        } else if (Arrays.equals(name, MifareUltralightCTech.ID_BYTES)) {
            MifareUltralightCTech.fillMifareUltralightCTechInfo(techInfo);
            MifareUltralightTech.fillTechInfoFromCard(this, techInfo);
        }
        else if (Arrays.equals(name, MifareMiniTech.ID_BYTES)) MifareMiniTech.fillMifareMiniTechInfo(techInfo);
        else if (Arrays.equals(name, MifarePlusSl12kTech.ID_BYTES)) MifarePlusSl12kTech.fillMifarePlusSl12kTechInfo(techInfo);
        else if (Arrays.equals(name, MifarePlusSl14kTech.ID_BYTES)) MifarePlusSl14kTech.fillMifarePlusSl14kTechInfo(techInfo);
        else if (Arrays.equals(name, MifarePlusSl22kTech.ID_BYTES)) MifarePlusSl22kTech.fillMifarePlusSl22kTechInfo(techInfo);
        else if (Arrays.equals(name, MifarePlusSl24kTech.ID_BYTES)) MifarePlusSl24kTech.fillMifarePlusSl24kTechInfo(techInfo);
        else if (Arrays.equals(name, FelicaTech.SYSTEM_CODE)) FelicaTech.fillFelicaTechInfo(techInfo);
        else if (Arrays.equals(name, Felica212kTech.SYSTEM_CODE)) Felica212kTech.fillFelica212kTechInfo(techInfo);
        else if (Arrays.equals(name, Felica424kTech.SYSTEM_CODE)) Felica424kTech.fillFelica424kTechInfo(techInfo);
    }

    /**
     * The data of one block, or null when the reader answers an error (a page beyond the tag's
     * end, or a sector not authenticated).
     */
    public byte[] readBlock(byte address) {
        return transmit(CardTerminalDrivers.getInstance().readBlockCommand(address));
    }

    /**
     * Reads every block off the JavaFX thread, then tells the listener on it: onCardRead,
     * onCardReadFailed, or onCardUnsupported for a type with no memory layout.
     */
    public void readContent(CardListener listener) {
        Thread readThread = new Thread(() -> {
            boolean supported = techInfo.containsKey("kCardTechLastAddress");
            boolean success = supported && readMemory();
            Platform.runLater(() -> {
                if (!supported) listener.onCardUnsupported(this);
                else if (success) listener.onCardRead(this);
                else listener.onCardReadFailed(this);
            });
        });
        readThread.setDaemon(true);
        readThread.start();
    }

    public ArrayList<byte[]> getMemory() {
        return memory;
    }

    /**
     * The blocks from the first to the last user block, less the reserved ones.
     */
    public ArrayList<byte[]> getUserMemory() {
        ArrayList<byte[]> userMemory = new ArrayList<>();
        int first = (Byte) techInfo.get("kCardTechFirstUserMemory") & 0xFF;
        int last = (Byte) techInfo.get("kCardTechLastUserMemory") & 0xFF;
        int[] reserved = (int[]) techInfo.get("kCardTechReservedAddress");

        for (int address = first; address <= last && address < memory.size(); address++) {
            final int block = address;
            if (Arrays.stream(reserved).noneMatch(r -> r == block)) userMemory.add(memory.get(address));
        }
        return userMemory;
    }

    public int getNdefOffset() {
        return (Integer) techInfo.getOrDefault("kCardTechNDEFOffset", 0);
    }

    /* PRIVATE METHODS */

    /**
     * MIFARE Classic sectors are authenticated at their first block with the first key of KEYS
     * that the tag accepts; a sector that takes none fails the read.
     */
    private boolean readMemory() {
        int blockSize = (Integer) techInfo.get("kCardTechBlockSize");
        int lastAddress = (Byte) techInfo.get("kCardTechLastAddress") & 0xFF;
        Object tech = techInfo.get("kCardTech");
        boolean classic = MifareClassic1kTech.TECH.equals(tech) || MifareClassic4kTech.TECH.equals(tech);

        ArrayList<byte[]> blocks = new ArrayList<>();
        for (int address = 0; address <= lastAddress; address++) {
            boolean sectorStart = address < 128 ? address % 4 == 0 : address % 16 == 0;
            if (classic && sectorStart && !authenticate((byte) address, MifareClassic1kTech.KEYS)) return false;

            byte[] block = readBlock((byte) address);
            if (block == null) return false;
            blocks.add(ByteDecoder.subArray(block, 0, Math.min(blockSize, block.length)));
        }
        memory = blocks;
        return true;
    }

    private boolean authenticate(byte address, List<byte[]> keys) {
        CardTerminalDrivers drivers = CardTerminalDrivers.getInstance();
        for (byte[] key : keys) {
            if (transmit(drivers.authenticateCommand(key)) != null
                    && transmit(drivers.authenticateBlockCommand(address, CardTerminalDrivers.KeyType.A)) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The response data, or null when the reader answers an error.
     */
    private byte[] transmit(CommandAPDU command) {
        try {
            ResponseAPDU response = card.getBasicChannel().transmit(command);
            if (CardTerminalDrivers.getInstance().isSuccess(response)) return response.getData();
        } catch (CardException e) {
            ErrorLogger.log(e);
        }
        return null;
    }
}
