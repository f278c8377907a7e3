/*
 * Static constants describe a 41-page tag: its page size, user pages, reserved pages and the raw
 * command bytes that set or clear password protection. fillTechInfo copies most of them into a
 * caller's map under keys shared with the sibling tag classes. getNtag212AccessCondition reads a
 * full dump laid out four bytes per page, so page p starts at index p*4. It classifies one page
 * from the lock and config bytes found there, and no state is kept between calls.
 */
package nfc.tech;

import java.util.HashMap;
import util.ErrorLogger;

public class Ntag212Tech extends MifareUltralightTech {

    // Tech Info
    // =========
    public final static String techName = "kTechNTAG212";
    public final static String techType = "ISO 14443-3A";
    public final static String techFullName = "NXP Mifare Ultralight - NTAG212";
    public final static String techSize = "164 bytes : 41 pages (4 bytes each)";
    public final static int blockSize = 4 ;
    /**
     * 41 pages of 4 bytes give the 164 of totalMemoryBytesLength; 0x28 = 40 is the final page and
     * the last entry of reservedAddresses.
     */
    public final static byte lastAddress = 0x28 ;
    public final static int ndefOffset = 2;

    public final static byte[] capabilityBytes = new byte[]{(byte)0xE1,(byte)0x10,(byte)0x10,(byte)0x00};
    public final static byte magicByte = 0x10;
    public final static int totalMemoryBytesLength = 164 ;
    public final static byte firstUserMemory = 0x04;
    /**
     * User pages 4 to 35 hold 128 bytes; every other page, 0 to 3 and 36 to 40, is listed in
     * reservedAddresses.
     */
    public final static byte lastUserMemory = 0x23;
    public final static int configPageAddress = 0x25;

    public final static byte[] versionBytes = new byte[] {0x04,0x00,0x00,0x00};

    public final static byte[] rawCmdAuth = new byte[] {(byte)0x1b};
    public final static byte[] rawCmdAuthConfigSet = new byte[] {(byte)0xA2, (byte)0x25, (byte)0x04, (byte)0x00, (byte)0x00, (byte)0x00};
    /**
     * Differs from the Set variant only in its last byte, aimed at index 151 of the dump (page 37,
     * byte 3), which getNtag212AccessCondition compares with 0xFF to decide whether the password
     * overlay applies.
     */
    public final static byte[] rawCmdAuthConfigUnset = new byte[] {(byte)0xA2, (byte)0x25, (byte)0x04, (byte)0x00, (byte)0x00, (byte)0xFF};
    public final static byte[] rawCmdAuthPassSet = new byte[] {(byte)0xA2, (byte)0x27};
    public final static byte[] rawCmdAuthPassUnset = new byte[] {(byte)0xA2, (byte)0x27, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};

    public final static int[] reservedAddresses = {0x00, 0x01, 0x02, 0x03, 0x24, 0x25, 0x26, 0x27, 0x28 };

    /**
     * Adds sixteen entries and returns the same map, overwriting earlier values under these keys;
     * arrays go in by reference, so changing one read from the map changes the shared constant.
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
     * Codes: 0 past page 40, 1 when the governing lock bits are set, 3 when clear, 2 when a
     * multi-bit lock field is partly set, and 4 for the last two pages. Any exception, such as a
     * dump shorter than 164 bytes, is logged and the code reached so far is returned.
     */
    public static int getNtag212AccessCondition(byte[] mTagMemory, int sector) {
        int accessCondition = 0;
        try{
            if(sector < 2) {
                accessCondition = 1;
            } else if(sector < 3) { // block-locking bits of the static lock bytes
                int blockLock = mTagMemory[10] & 0x7;
                if(blockLock == 0b000) accessCondition = 3;
                else if(blockLock == 0b111) accessCondition = 1;
                else accessCondition = 2;
            } else if (sector < 16) { // static lock bytes, one bit per page
                // Byte 11 is the high half, so bit n maps to page n: page 5 tests bit 5 of byte 10
                // and page 12 tests bit 4 of byte 11.
                int lockBytes = (mTagMemory[11] & 0xFF) << 8 | (mTagMemory[10] & 0xFF);
                if (((lockBytes >> sector) & 0b1) == 1) accessCondition = 1;
                else accessCondition = 3;
            } else if (sector < 36) { // dynamic lock bytes, one bit per two pages
                int lockBytes = ((mTagMemory[145] & 0xFF) << 8 | (mTagMemory[144] & 0xFF));
                // Integer division truncates, so pages 16 and 17 share bit 0 and page 21 uses bit
                // 2 of byte 144, the start of page 36.
                int pos = (sector - 16) / 2;
                if (((lockBytes >> pos) & 0b1) == 1) accessCondition = 1;
                else accessCondition = 3;
            } else if(sector < 37) { // dynamic lock page
                int blockLock = mTagMemory[146] & 0b00011111;
                if(blockLock == 0b00000) accessCondition = 3;
                else if (blockLock == 0b11111) accessCondition = 1;
                else accessCondition = 2;
            } else if (sector < 39) { // config pages
                int cfgLock = (mTagMemory[146+6] >> 6) & 0b1;
                if(cfgLock == 1) accessCondition = 1;
                else accessCondition = 3;
            } else if(sector < 41) { // password pages
                 accessCondition = 4;
            } else {
                accessCondition = 0;
            }
            // enabled by rawCmdAuthConfigSet, disabled by rawCmdAuthConfigUnset
            if (mTagMemory[146+5] != (byte) 0xFF) {
                if(sector>2 && sector < 39) {
                    // Only bit 7 survives the mask. If it is set, pages coded 1 become 7 and
                    // others 6; if it is clear, any page not coded 1 becomes 5.
                    int passwortProtType = (mTagMemory[152] >> 7 & 0b1);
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
