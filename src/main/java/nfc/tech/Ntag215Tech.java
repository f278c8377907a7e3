/*
 * The fixed description of a 135-page tag comes with two static routines built on it. fillTechInfo
 * publishes the constants through a shared set of map keys. getNtag215AccessCondition derives a
 * per-page code from a 540-byte dump, four bytes per page, whose dynamic lock page is 130 and whose
 * config pages are 131 and 132. Several page numbers here exceed 127, so the byte constants holding
 * them are negative in Java.
 */
package nfc.tech;

import java.util.HashMap;
import util.ErrorLogger;

public class Ntag215Tech extends MifareUltralightTech {

    // Tech Info
    // =========
    public final static String techName = "kTechNTAG215";
    public final static String techType = "ISO 14443-3A";
    public final static String techFullName = "NXP Mifare Ultralight - NTAG215";
    public final static String techSize = "540 bytes : 135 pages (4 bytes each)";
    public final static int blockSize = 4 ;
    /**
     * 0x86 = 134 is stored as the byte -122, and & 0xFF recovers 134; lastUserMemory 0x81 likewise
     * reads as -127.
     */
    public final static byte lastAddress = (byte) 0x86 ;
    public final static int ndefOffset = 2;

    public final static byte[] capabilityBytes = new byte[]{(byte)0xE1,(byte)0x10,(byte)0x3E,(byte)0x00};
    public final static byte magicByte = 0x3E;
    /**
     * 135 pages × 4 bytes = 540.
     */
    public final static int totalMemoryBytesLength = 540 ;
    public final static byte firstUserMemory = 0x04;
    /**
     * User pages 4 to 129 give 126 pages, or 504 bytes; pages 0 to 3 and 130 to 134 are the
     * reserved ones.
     */
    public final static byte lastUserMemory = (byte) 0x81;
    /**
     * 0x83 = 131, the page both config commands write.
     */
    public final static int configPageAddress = 0x83;

    public final static byte[] versionBytes = new byte[] {0x04,0x00,0x00,0x00};

    public final static byte[] rawCmdAuth = new byte[] {(byte)0x1b};
    public final static byte[] rawCmdAuthConfigSet = new byte[] {(byte)0XA2, (byte)0X83, (byte)0X04, (byte)0X00, (byte)0X00, (byte)0X00 };
    public final static byte[] rawCmdAuthConfigUnset = new byte[] {(byte)0XA2, (byte)0X83, (byte)0X04, (byte)0X00, (byte)0X00, (byte)0XFF };
    public final static byte[] rawCmdAuthPassSet = new byte[] {(byte)0XA2, (byte)0X85};
    public final static byte[] rawCmdAuthPassUnset = new byte[] {(byte)0XA2, (byte)0X85, (byte)0XFF, (byte)0XFF, (byte)0XFF, (byte)0XFF};

    public final static int[] reservedAddresses = {0x00, 0x01, 0x02, 0x03, 0x82, 0x83, 0x84, 0x85, 0x86};

    /**
     * lastAddress and lastUserMemory enter the map as negative Byte objects, so a consumer
     * comparing them as page numbers has to mask with 0xFF.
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
     * Returns 0 for page 135 and above and 4 for pages 133 and 134. Other pages get a lock-derived
     * 1, 2 or 3, which the password overlay may raise to 5, 6 or 7. Exceptions are logged, and the
     * code reached so far is returned.
     */
    public static int getNtag215AccessCondition(byte[] mTagMemory, int sector) {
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
                // Page 7 tests bit 7 of byte 10; page 8 tests bit 0 of byte 11.
                int lockBytes = (mTagMemory[11] & 0xFF) << 8 | (mTagMemory[10] & 0xFF);
                if (((lockBytes >> sector) & 0b1) == 1) accessCondition = 1;
                else accessCondition = 3;
            } else if (sector < 130) { // dynamic lock bytes, one bit per sixteen pages
                // Indices 520 and 521 begin page 130 (130*4); page 50 gives pos 2, which is bit 2
                // of byte 520.
                int lockBytes = ((mTagMemory[521] & 0xFF) << 8 | (mTagMemory[520] & 0xFF));
                int pos = (sector - 16) / 16;
                if (((lockBytes >> pos) & 0b1) == 1) accessCondition = 1;
                else accessCondition = 3;
            } else if(sector < 131) { // dynamic lock page
                // Only four bits count here: 0b0000 gives 3, 0b1111 gives 1, and any mix gives 2.
                int blockLock = mTagMemory[522] & 0b00001111;
                if(blockLock == 0b0000) accessCondition = 3;
                else if (blockLock == 0b1111) accessCondition = 1;
                else accessCondition = 2;
            } else if (sector < 133) { //2 pages Config
                // Index 528 starts page 132; its bit 6 decides pages 131 and 132 alike.
                int cfgLock = (mTagMemory[522+6] >> 6) & 0b1;
                if(cfgLock == 1) accessCondition = 1;
                else accessCondition = 3;
            } else if(sector < 135) { // password pages
                 accessCondition = 4;
            } else {
                accessCondition = 0;
            }
            // enabled by rawCmdAuthConfigSet, disabled by rawCmdAuthConfigUnset
            if (mTagMemory[522+5] != (byte) 0xFF) {
                // Reached only when index 527, page 131's last byte, is not 0xFF; pages 0 to 2 and
                // 133 to 134 are left out.
                if(sector>2 && sector < 133) {
                    // Bit 7 of index 528: if set, a locked page becomes 7 and any other 6; if
                    // clear, every page not coded 1 becomes 5.
                    int passwortProtType = (mTagMemory[528] >> 7 & 0b1);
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
