/*
 * Extends the plain Ultralight description for a 42-page tag, writing its own layout into the
 * shared map keys and mapping lock bytes in a memory dump to a per-page access code. Its fields
 * hide the parent's fields of the same names.
 */
package nfc.tech;

import java.util.HashMap;
import util.ErrorLogger;

public class Ntag203Tech extends MifareUltralightTech {

	public static final String TECH = "kTechNTAG203";
	public static final String TYPE = "ISO 14443-3A";
	public static final String NAME = "NXP Mifare Ultralight - NTAG203";
	public static final String SIZE = "168 bytes : 42 pages (4 bytes each)";

	/**
	 * BLOCK_SIZE and NDEF_OFFSET are the parent's values, 4 and 2.
	 */
	public static final int BLOCK_SIZE = MifareUltralightTech.BLOCK_SIZE;
	public static final byte LAST_ADDRESS = 0x29;
	public static final int NDEF_OFFSET = MifareUltralightTech.NDEF_OFFSET;

	public static final byte[] CAPABILITY_CONTAINER = { (byte) 0xE1, (byte) 0x10, (byte) 0x12, (byte) 0x00 };
	public static final byte NDEF_MEMORY_CODE = 0x12;
	public static final int TOTAL_MEMORY_LENGTH = 168;
	public static final byte FIRST_USER_MEMORY = MifareUltralightTech.FIRST_USER_MEMORY;
	public static final byte LAST_USER_MEMORY = 0x27;

	/**
	 * Pages 0 to 3 plus 40 and 41; LAST_ADDRESS 0x29 is page 41, and 42 pages of 4 bytes give
	 * 168.
	 */
	public static final int[] RESERVED_ADDRESSES = { 0, 1, 2, 3, 40, 41 };

	public static HashMap<String, Object> fillNtag203TechInfo(HashMap<String, Object> techInfo) {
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
		return techInfo;
	}

	public static int getNtag203AccessCondition(byte[] mTagMemory, int sector) {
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
			} else if (sector < 0x28) {
				// Byte 0xA0 is the high byte here, the reverse of MifareUltralightCTech.
				int dynamicLockBytes = (mTagMemory[0xA0] << 8) | (mTagMemory[0xA1] & 0xFF);
				// One lock bit per four pages: pages 16 to 39 give shift 0 to 5; shifts 0 to 2
				// read bits 9 to 11 and 3 to 5 read bits 13 to 15, skipping bit 12. Addition binds
				// before >>, so page 30 gives shift 3 and reads bit 13.
				int shift = (sector - 16) / 4;

				if (shift < 0x03) {
					int areaDynamicLock = (dynamicLockBytes >> 0x09 + shift) & 0x01;
					if (areaDynamicLock == 0x01) {
						accessCondition = 1;
					} else {
						accessCondition = 3;
					}
				} else {
					int areaDynamicLock = (dynamicLockBytes >> 0x0A + shift) & 0x01;
					if (areaDynamicLock == 0x01) {
						accessCondition = 1;
					} else {
						accessCondition = 3;
					}
				}

			} else if (sector < 0x29) {
				if (mTagMemory[0xA0] == (byte) 0xFF && mTagMemory[0xA1] == (byte) 0xFF) {
					accessCondition = 1;
				} else if (mTagMemory[0xA0] == (byte) 0x00 && mTagMemory[0xA1] == (byte) 0x00) {
					accessCondition = 3;
				} else {
					accessCondition = 2;
				}
			} else if (sector < 0x2A) {
				int blockLock = (mTagMemory[0xA1] & 0x01);
				if (blockLock == 0x01) {
					accessCondition = 1;
				} else {
					accessCondition = 3;
				}
			} else {
				// Invalid
				accessCondition = 0;
			}

		} catch (Exception e) {
			// Any exception, such as a dump too short for byte 0xA1, is logged and the code
			// reached so far, often 0, is returned.
			ErrorLogger.log(e);
		}

		return accessCondition;
	}
}
