/*
 * Constants describe a 231-page tag, and two static helpers share nothing but those constants.
 * fillTechInfo copies the layout and raw command bytes into a map keyed the same way as the
 * sibling classes, publishing lastUserMemoryRaw as the last user page. getNtag216AccessCondition
 * reads a 924-byte dump with page p at index p*4. It codes one page from the static lock bytes,
 * dynamic lock page 226 and config pages 227 and 228.
 */
package nfc.tech;

import java.util.HashMap;
import util.ErrorLogger;

public class Ntag216Tech extends MifareUltralightTech {

    // Tech Info
    // =========
    public final static String techName = "kTechNTAG216";
    public final static String techType = "ISO 14443-3A";
    public final static String techFullName = "NXP Mifare Ultralight - NTAG216";
    public final static String techSize = "924 bytes : 231 pages (4 bytes each)";
    public final static int blockSize = 4 ;
    /**
     * 0xE6 = 230, the last page index, is held as the byte -26; mask it with 0xFF to compare it as
     * a page number.
     */
    public final static byte lastAddress = (byte) 0xE6 ;
    public final static int ndefOffset = 2;

    public final static byte[] capabilityBytes = new byte[]{(byte)0xE1,(byte)0x10,(byte)0x6D,(byte)0x00};
    public final static byte magicByte = 0x6D;

    public final static byte lastAddressIndex = (byte)0x6F;
    /**
     * 231 pages × 4 bytes = 924.
     */
    public final static int totalMemoryBytesLength = 924 ;
    public final static byte firstUserMemory = 0x04;
    /**
     * 0xE1 = 225, so user pages 4 to 225 give 222 pages, or 888 bytes; as a Java byte it reads
     * -31.
     */
    public final static byte lastUserMemoryRaw = (byte) 0xE1;
    public final static int totalMemoryBytesLengthRaw = 227;

    public final static byte[] versionBytes = new byte[] {0x04,0x00,0x00,0x00};

    public final static byte[] rawCmdAuth = new byte[] {(byte)0x1b};
    /**
     * Second byte 0xE3 = 227 is the first config page. Only the last byte differs between Set and
     * Unset, and getNtag216AccessCondition tests that byte at index 911.
     */
    public final static byte[] rawCmdAuthConfigSet = new byte[] {(byte)0xA2, (byte)0xE3, (byte)0x04, (byte)0x00, (byte)0x00, (byte)0x00 };
    public final static byte[] rawCmdAuthConfigUnset = new byte[] {(byte)0xA2, (byte)0xE3, (byte)0x04, (byte)0x00, (byte)0x00, (byte)0xFF };
    public final static byte[] rawCmdAuthPassSet = new byte[] {(byte)0xA2, (byte)0xE5};
    public final static byte[] rawCmdAuthPassUnset = new byte[] {(byte)0xA2, (byte)0xE5, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};

    public final static int[] reservedAddresses = {0x00, 0x01, 0x02, 0x03, 0xE2, 0xE3, 0xE4, 0xE5, 0xE6 };

    /**
     * Only writes to the map and reads none of its contents; the returned reference is the
     * argument itself, so callers may chain or ignore it.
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
        techInfo.put("kCardTechLastUserMemory", lastUserMemoryRaw);
        techInfo.put("kCardTechReservedAddress", reservedAddresses);
        techInfo.put("kCardTechRawCmdAuth", rawCmdAuth);
        techInfo.put("kCardTechRawCmdAuthConfigSet", rawCmdAuthConfigSet);
        techInfo.put("kCardTechRawCmdAuthConfigUnset", rawCmdAuthConfigUnset);
        techInfo.put("kCardTechRawCmdAuthPassSet", rawCmdAuthPassSet);
        techInfo.put("kCardTechRawCmdAuthPassUnset", rawCmdAuthPassUnset);
        return techInfo;
    }

    /**
     * Pages 0 and 1 always give 1, pages 229 and 230 give 4, and 231 and beyond give 0. Exceptions
     * are logged, not thrown.
     */
    public static int getNtag216AccessCondition(byte[] mTagMemory, int sector) {
        int accessCondition = 0;
        try{
            if(sector < 2) {
                accessCondition = 1;
            } else if(sector < 3) { // block-locking bits of the static lock bytes
                // Low three bits of index 10, page 2's third byte: 0b000 gives 3, 0b111 gives 1,
                // and other patterns give 2.
                int blockLock = mTagMemory[10] & 0x7;
                if(blockLock == 0b000) accessCondition = 3;
                else if(blockLock == 0b111) accessCondition = 1;
                else accessCondition = 2;
            } else if (sector < 16) { // static lock bytes, one bit per page
                int lockBytes = (mTagMemory[11] & 0xFF) << 8 | (mTagMemory[10] & 0xFF);
                if (((lockBytes >> sector) & 0b1) == 1) accessCondition = 1;
                else accessCondition = 3;
            } else if (sector < 226) { // dynamic lock bytes, one bit per sixteen pages
                // Indices 904 and 905 start page 226; page 150 gives pos 8, which is bit 0 of byte
                // 905.
                int lockBytes = ((mTagMemory[905] & 0xFF) << 8 | (mTagMemory[904] & 0xFF));
                int pos = (sector - 16) / 16;
                if (((lockBytes >> pos) & 0b1) == 1) accessCondition = 1;
                else accessCondition = 3;
            } else if(sector < 227) { // dynamic lock page
                // Seven low bits decide page 226: all clear gives 3, all set gives 1, otherwise 2.
                int blockLock = mTagMemory[906] & 0b01111111;
                if(blockLock == 0b0000000) accessCondition = 3;
                else if (blockLock == 0b1111111) accessCondition = 1;
                else accessCondition = 2;
            } else if (sector < 229) { // config pages
                // Index 912 is page 228's first byte; bit 6 set codes pages 227 and 228 as 1.
                int cfgLock = (mTagMemory[906+6] >> 6) & 0b1;
                if(cfgLock == 1) accessCondition = 1;
                else accessCondition = 3;
            } else if(sector < 231) { // password pages
                 accessCondition = 4;
            } else {
                accessCondition = 0;
            }
            // enabled by rawCmdAuthConfigSet, disabled by rawCmdAuthConfigUnset
            if (mTagMemory[906+5] != (byte) 0xFF) {
                // Adjusts pages 3 to 228 only when index 911, page 227's last byte, is not 0xFF.
                if(sector>2 && sector < 229) {
                    // With bit 7 of index 912 set, a page coded 1 becomes 7 and any other becomes
                    // 6; with it clear, a page coded 2 or 3 becomes 5.
                    int passwortProtType = (mTagMemory[912] >> 7 & 0b1);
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
