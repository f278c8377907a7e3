/*
 * Constants for a 45-page tag, covering its memory layout and raw protection command bytes, sit
 * beside two static helpers. fillTechInfo writes the constants into a caller's map under the keys
 * every sibling class uses. getNtag213AccessCondition takes the whole 180-byte dump, four bytes per
 * page with page p at index p*4. It returns a numeric code for one page from the static lock bytes,
 * the dynamic lock page 40 and the config pages 41 and 42.
 */
package nfc.tech;

import java.util.HashMap;
import util.ErrorLogger;

public class Ntag213Tech extends MifareUltralightTech {

    // Tech Info
    // =========
    public final static String techName = "kTechNTAG213";
    public final static String techType = "ISO 14443-3A";
    public final static String techFullName = "NXP Mifare Ultralight - NTAG213";
    public final static String techSize = "180 bytes : 45 pages (4 bytes each)";
    public final static int blockSize = 4 ;
    /**
     * 0x2C = 44 is the last of 45 pages, matching the 180-byte total and the final reserved
     * address.
     */
    public final static byte lastAddress = 0x2C ;
    public final static int ndefOffset = 2;

    /**
     * Its third byte repeats magicByte.
     */
    public final static byte[] capabilityBytes = new byte[]{(byte)0xE1,(byte)0x10,(byte)0x12,(byte)0x00};
    public final static byte magicByte = 0x12;
    public final static int totalMemoryBytesLength = 180 ;
    public final static byte firstUserMemory = 0x04;
    /**
     * User memory runs from page 4 to page 39, which is 36 pages or 144 bytes.
     */
    public final static byte lastUserMemory = 0x27;
    /**
     * 0x29 = 41 is also the target page in both config commands.
     */
    public final static int configPageAddress = 0x29;

    public final static byte[] versionBytes = new byte[] {0x04,0x00,0x00,0x00};

    public final static byte[] rawCmdAuth = new byte[] {(byte)0x1b};
    public final static byte[] rawCmdAuthConfigSet = new byte[] {(byte)0XA2, (byte)0X29, (byte)0X04, (byte)0X00, (byte)0X00, (byte)0X00 };
    public final static byte[] rawCmdAuthConfigUnset = new byte[] {(byte)0XA2, (byte)0X29, (byte)0X04, (byte)0X00, (byte)0X00, (byte)0XFF };
    public final static byte[] rawCmdAuthPassSet = new byte[] {(byte)0XA2, (byte)0X2B};
    public final static byte[] rawCmdAuthPassUnset = new byte[] {(byte)0XA2, (byte)0X2B, (byte)0XFF, (byte)0XFF, (byte)0XFF, (byte)0XFF};

    public final static int[] reservedAddresses = {0x00, 0x01, 0x02, 0x03, 0x28, 0x29, 0x2A, 0x2B, 0x2C};

    /**
     * Mutates and returns the map it is given; a null map throws NullPointerException, and
     * lastAddress and the user-page bounds are stored as boxed Byte values.
     */
    public static HashMap<String, Object> fillTechInfo(HashMap<String, Object> techInfo) {
        techInfo.put("kCardTech", techName);
        techInfo.put("kCardTechType", techType);
        techInfo.put("kCardTechName", techFullName);
        techInfo.put("kCardTechSize",techSize);
        techInfo.put("kCardTechBlockSize",blockSize);
        techInfo.put("kCardTechLastAddress",lastAddress);
        techInfo.put("kCardTechTotalMemoryBytesLength", totalMemoryBytesLength);
        techInfo.put("kCardTechNDEFOffset",ndefOffset);
        techInfo.put("kCardTechFirstUserMemory", firstUserMemory);
        techInfo.put("kCardTechLastUserMemory", lastUserMemory);
        techInfo.put("kCardTechReservedAddress", reservedAddresses);
        techInfo.put("kCardTechRawCmdAuth", rawCmdAuth);
        techInfo.put("kCardTechRawCmdAuthConfigSet", rawCmdAuthConfigSet);
        techInfo.put("kCardTechRawCmdAuthConfigUnset", rawCmdAuthConfigUnset);
        techInfo.put("kCardTechRawCmdAuthPassSet", rawCmdAuthPassSet);
        techInfo.put("kCardTechRawCmdAuthPassUnset", rawCmdAuthPassUnset);
        return techInfo;
    }

    /**
     * Pages 0 and 1 always yield 1, pages 43 and 44 yield 4, and page 45 and beyond yield 0. Any
     * exception inside is logged rather than thrown, so a too-short dump returns 0 or whatever
     * code was set before the failing read.
     */
    public static int getNtag213AccessCondition(byte[] mTagMemory, int sector) {
        int accessCondition = 0;
        try{
            if(sector < 2) {
                accessCondition = 1;
            } else if(sector < 3) { // block-locking bits of the static lock bytes
                // Low three bits of byte 10, page 2's third byte: 0b000 gives 3, 0b111 gives 1,
                // and anything mixed gives 2.
                int blockLock = mTagMemory[10] & 0x7;
                if(blockLock == 0b000) accessCondition = 3;
                else if(blockLock == 0b111) accessCondition = 1;
                else accessCondition = 2;
            } else if (sector < 16) { // static lock bytes, one bit per page
                int lockBytes = (mTagMemory[11] & 0xFF) << 8 | (mTagMemory[10] & 0xFF);
                if (((lockBytes >> sector) & 0b1) == 1) accessCondition = 1;
                else accessCondition = 3;
            } else if (sector < 40) { // dynamic lock bytes, one bit per two pages
                // Bytes 160 and 161 start page 40; with pos = (sector-16)/2, page 25 reads bit 4
                // of byte 160.
                int lockBytes = ((mTagMemory[161] & 0xFF) << 8 | (mTagMemory[160] & 0xFF));
                int pos = (sector - 16) / 2;
                if (((lockBytes >> pos) & 0b1) == 1) accessCondition = 1;
                else accessCondition = 3;
            } else if(sector < 41) { // dynamic lock page
                // Six low bits count here, against three for page 2, but the same all-clear,
                // all-set and mixed rule applies.
                int blockLock = mTagMemory[162] & 0b00111111;
                if(blockLock == 0b000000) accessCondition = 3;
                else if (blockLock == 0b111111) accessCondition = 1;
                else accessCondition = 2;
            } else if (sector < 43) { // config pages
                // Index 168 is page 42's first byte; bit 6 set codes both config pages as 1.
                int cfgLock = (mTagMemory[162+6] >> 6) & 0b1;
                if(cfgLock == 1) accessCondition = 1;
                else accessCondition = 3;
            } else if(sector < 45) { // password pages
                 accessCondition = 4;
            } else {
                accessCondition = 0;
            }
            // enabled by rawCmdAuthConfigSet, disabled by rawCmdAuthConfigUnset
            if (mTagMemory[162+5] != (byte) 0xFF) {
                // The check above reads index 167, page 41's last byte, the one the Set and Unset
                // commands write as 0x00 or 0xFF; only pages 3 to 42 are then adjusted.
                if(sector>2 && sector < 43) {//Cfg0 page = 41
                    // Bit 7 of page 42's first byte picks the overlay: if set, 1 turns into 7 and
                    // anything else into 6; if clear, everything but 1 turns into 5, so an
                    // unlocked page coded 3 becomes 5.
                    int passwortProtType = (mTagMemory[168] >> 7 & 0b1);
                    if(passwortProtType == 1){
                        if (accessCondition == 1) accessCondition = 7;
                        else accessCondition = 6;
                    } else {
                        if (accessCondition != 1) accessCondition = 5;
                    }
                }
            }
        }catch (Exception e) {
            ErrorLogger.log(e);
        }
        return accessCondition;
    }
}
