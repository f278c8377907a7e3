/*
 * Describes a 20-page tag extending the plain Ultralight class, adding raw command byte arrays to
 * the map, and derives a per-page access code from a memory dump.
 * MifareUltralightTech.fillTechInfoFromCard picks this class when byte 2 of page 3 equals
 * NDEF_MEMORY_CODE and page 0x10 reads as non-null.
 */
package nfc.tech;

import java.util.HashMap;
import util.ErrorLogger;

public class Ntag210Tech extends MifareUltralightTech {

	public static final String TECH = "kTechNTAG210";
	public static final String TYPE = "ISO 14443-3A";
	public static final String NAME = "NXP Mifare Ultralight - NTAG210";
	public static final String SIZE = "80 bytes : 20 pages (4 bytes each)";

	public static final int BLOCK_SIZE = MifareUltralightTech.BLOCK_SIZE;
	public static final byte LAST_ADDRESS = 0x13;
	public static final int NDEF_OFFSET = MifareUltralightTech.NDEF_OFFSET;

	public static final byte[] CAPABILITY_CONTAINER = { (byte) 0xE1, (byte) 0x10, (byte) 0x06, (byte) 0x00 };
	/**
	 * Same value as MifareUltralightTech.NDEF_MEMORY_CODE; it must stay a compile-time constant
	 * because it is a switch case label there.
	 */
	public static final byte NDEF_MEMORY_CODE = 0x06;
	public static final int TOTAL_MEMORY_LENGTH = 80;
	public static final byte FIRST_USER_MEMORY = MifareUltralightTech.FIRST_USER_MEMORY;
	public static final byte LAST_USER_MEMORY = 0x0F;
	public static final int CONFIG_PAGE = 0x10;
	public static final byte[] VERSION_RESPONSE = { 0x04, 0x00, 0x00, 0x00 };

	public static final byte[] RAW_CMD_AUTH = new byte[] { 0x1B };
	/**
	 * The second byte 0x10 equals CONFIG_PAGE; SET and UNSET differ only in their last byte.
	 */
	public static final byte[] RAW_CMD_AUTH_CONFIG_SET = new byte[] { (byte) 0xA2, 0x10, 0x04,
			0x00, 0x00, 0x00 };
	public static final byte[] RAW_CMD_AUTH_CONFIG_UNSET = new byte[] { (byte) 0xA2, 0x10,
			0x04, 0x00, 0x00, (byte) 0xFF };
	/**
	 * Two bytes long, sharing its prefix with the six-byte RAW_CMD_AUTH_PASS_UNSET.
	 */
	public static final byte[] RAW_CMD_AUTH_PASS_SET = new byte[] { (byte) 0xA2, 0x12 };
	public static final byte[] RAW_CMD_AUTH_PASS_UNSET = new byte[] { (byte) 0xA2, 0x12,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

	/**
	 * Pages 0 to 3 and the four pages from CONFIG_PAGE (16 to 19); user memory is pages 4 to 15.
	 */
	public static final int[] RESERVED_ADDRESSES = { 0, 1, 2, 3, 16, 17, 18, 19 };

	public static HashMap<String, Object> fillNtag210TechInfo(HashMap<String, Object> techInfo) {
		techInfo.put("kCardTech", TECH);
		techInfo.put("kCardTechType", TYPE);
		techInfo.put("kCardTechName", NAME);
		techInfo.put("kCardTechSize", SIZE);
		techInfo.put("kCardTechBlockSize", BLOCK_SIZE);
		techInfo.put("kCardTechLastAddress", LAST_ADDRESS);
		techInfo.put("kCardTechTotalMemoryBytesLength", TOTAL_MEMORY_LENGTH);
		techInfo.put("kCardTechNDEFOffset", NDEF_OFFSET);
		techInfo.put("kCardTechFirstUserMemory", FIRST_USER_MEMORY);
		techInfo.put("kCardTechLastUserMemory", LAST_USER_MEMORY);
		techInfo.put("kCardTechReservedAddress", RESERVED_ADDRESSES);
		// These arrays go into the map as the same objects, so writing into them alters the
		// constants for later callers.
		techInfo.put("kCardTechRawCmdAuth", RAW_CMD_AUTH);
		techInfo.put("kCardTechRawCmdAuthConfigSet", RAW_CMD_AUTH_CONFIG_SET);
		techInfo.put("kCardTechRawCmdAuthConfigUnset", RAW_CMD_AUTH_CONFIG_UNSET);
		techInfo.put("kCardTechRawCmdAuthPassSet", RAW_CMD_AUTH_PASS_SET);
		techInfo.put("kCardTechRawCmdAuthPassUnset", RAW_CMD_AUTH_PASS_UNSET);
		return techInfo;
	}

	public static int getNtag210AccessCondition(byte[] mTagMemory, int sector) {
		int accessCondition = 0;

		try {
			if (sector < 0x02) {
				accessCondition = 1;
			} else if (sector < 0x03) {
				int blockLock = mTagMemory[0x0A] & 0x07;
				if (blockLock == 0x00) {
					accessCondition = 3;
				} else if (blockLock == 0x07) {
					accessCondition = 1;
				} else {
					accessCondition = 2;
				}
			} else if (sector < 0x10) {
				int staticLockBytes = (mTagMemory[0x0B] << 8) | (mTagMemory[0x0A] & 0xFF);
				int areaLock = (staticLockBytes >> sector) & 0x01;
				if (areaLock == 0x01) {
					accessCondition = 1;
				} else {
					accessCondition = 3;
				}
			} else if (sector < 0x12) {
				// Pages 16 and 17 follow bit 6 of byte 0x44; pages 18 and 19 always give 4.
				int cfgLock = (mTagMemory[0x44] >> 0x06) & 0x01;
				if (cfgLock == 0x01) {
					accessCondition = 1;
				} else {
					accessCondition = 3;
				}
			} else if (sector < 0x14) {
				accessCondition = 4;
			} else {
				// Invalid
				accessCondition = 0;
			}

			// For pages 3 to 17 when byte 0x43 is not 0xFF: with bit 7 of byte 0x44 set, 1 becomes
			// 7 and others 6; clear, every code but 1 becomes 5. Page 5 with code 3 and byte 0x44
			// = 0x80 ends as 6.
			if (mTagMemory[0x43] != (byte) 0xFF && sector > 0x02 && sector < 0x12) {
				int paswdProtTyp = mTagMemory[0x44] >> 0x07 & 0x01;
				if (paswdProtTyp == 0x01) {
					if (accessCondition == 1) {
						accessCondition = 7;
					} else {
						accessCondition = 6;
					}
				} else {
					if (accessCondition != 1) {
						accessCondition = 5;
					}
				}
			}

		} catch (Exception e) {
			// An exception, e.g. a dump shorter than 0x45 bytes, is logged and the code set before
			// it is returned.
			ErrorLogger.log(e);
		}

		return accessCondition;
	}
}
