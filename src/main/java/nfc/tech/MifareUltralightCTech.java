/*
 * Describes the Ultralight C page layout under the shared map keys and derives a per-page access
 * code from a memory dump. Static, dynamic and block lock bytes set a first code, then a second
 * pass keyed on bytes 0xA8 and 0xAC may replace it with 5, 6 or 7.
 */
package nfc.tech;

import java.util.HashMap;

public class MifareUltralightCTech {

	public static final String TECH = "kTechMifareUltralightC";
	public static final String TYPE = "ISO 14443-3A";
	public static final String NAME = "NXP Mifare Ultralight C";
	public static final String SIZE = "192 bytes : 48 pages (4 bytes each)";

	public static final int BLOCK_SIZE = MifareUltralightTech.BLOCK_SIZE;
	public static final byte LAST_ADDRESS = 0x2F;
	public static final int NDEF_OFFSET = MifareUltralightTech.NDEF_OFFSET;

	public static final byte[] ID_BYTES = { (byte) 0x00, (byte) 0x3A };
	public static final byte[] CAPABILITY_CONTAINER = { (byte) 0xE1, (byte) 0x10, (byte) 0x12, (byte) 0x00 };
	public static final byte NDEF_MEMORY_CODE = 0x12;
	public static final int TOTAL_MEMORY_LENGTH = 176;
	public static final byte FIRST_USER_MEMORY = 0x04;
	public static final byte LAST_USER_MEMORY = 0x27;

	/**
	 * Pages 0 to 3 and 40 to 43 lie outside the user range 4 to 0x27 (39).
	 */
	public static final int[] RESERVED_ADDRESSES = { 0, 1, 2, 3, 40, 41, 42, 43 };

	public static HashMap<String, Object> fillMifareUltralightCTechInfo(HashMap<String, Object> techInfo) {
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

	
	/**
	 * Pages run 0 to 43; higher ones give 0. An exception keeps the code set before it, so a dump
	 * long enough for the lock bytes but shorter than 0xA9 returns the first-pass code unchanged.
	 */
	public static int getAccessCondition(byte[] mTagMemory, int sector) {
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
				// Pages 16 to 39 share one dynamic lock bit per two pages, bit (page-16)/2 with
				// byte 0xA1 as high byte; page 21 reads bit 2.
				int dynamicLockBytes = (mTagMemory[0xA1] << 8) | (mTagMemory[0xA0] & 0xFF);
				int shift = (sector - 16) / 2;
				int areaDynamicLock = (dynamicLockBytes >> shift) & 0x01;
				if (areaDynamicLock == 0x01) {
					accessCondition = 1;
				} else {
					accessCondition = 3;
				}
			} else if (sector < 0x29) {
				// Page 40 gives 1 only when both dynamic lock bytes are 0xFF, 3 when both are 0,
				// otherwise 2.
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
			} else if (sector < 0x2C) {
				accessCondition = 3;
			} else {
				// Invalid
				accessCondition = 0;
			}
			
			// For pages 3 to 43 when byte 0xA8 is not 0x30: a zero byte 0xAC turns 1 into 7 and
			// any other code into 6; a non-zero byte turns every code but 1 into 5. Page 42 starts
			// at 3 and ends as 6 or 5.
			if (mTagMemory[0xA8] != (byte) 0x30 && sector > 0x02 && sector < 0x2C) {
				int msbOTP = mTagMemory[0xAC];
				
				if (msbOTP == (byte) 0x00) {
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
		}
		
		return accessCondition;
	}
	
}
