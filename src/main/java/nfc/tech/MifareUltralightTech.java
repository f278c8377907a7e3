/*
 * Describes the plain page-based tag and, through fillTechInfoFromCard, picks which page-based
 * class describes a connected card by reading page 3 and probing a few higher pages. Every fill
 * method mutates and returns the caller's map. getAccessCondition turns lock bytes in a memory
 * dump into a small integer code per page; Ntag203Tech and Ntag210Tech extend this class and reuse
 * its block size and NDEF offset.
 */
package nfc.tech;

import java.util.HashMap;
import nfc.reader.Card;

public class MifareUltralightTech {

	public static final String TECH = "kTechMifareUltralight";
	public static final String TYPE = "ISO 14443-3A";
	public static final String NAME = "NXP Mifare Ultralight";

	public static final int BLOCK_SIZE = 4;
	public static final int NDEF_OFFSET = 2;
	public static final byte LAST_ADDRESS = 0x0F;

	public static final byte[] ID_BYTES = { (byte) 0x00, (byte) 0x03 };
	public static final byte[] CAPABILITY_CONTAINER = { (byte) 0xE1, (byte) 0x10, (byte) 0x06, (byte) 0x00 };
	public static final byte NDEF_MEMORY_CODE = 0x06;
	public static final byte FIRST_USER_MEMORY = 0x04;
	public static final byte LAST_USER_MEMORY = 0x0F;

	public static final int[] RESERVED_ADDRESSES = { 0, 1, 2, 3 };

	public static HashMap<String, Object> fillMifareUltralightTechInfo(HashMap<String, Object> techInfo) {
		techInfo.put("kCardTech", TECH);
		techInfo.put("kCardTechType", TYPE);
		techInfo.put("kCardTechName", NAME);
		techInfo.put("kCardTechBlockSize", BLOCK_SIZE);
		techInfo.put("kCardTechNDEFOffset", NDEF_OFFSET);
		techInfo.put("kCardTechLastAddress", LAST_ADDRESS);
		techInfo.put("kCardTechFirstUserMemory", FIRST_USER_MEMORY);
		techInfo.put("kCardTechLastUserMemory", LAST_USER_MEMORY);
		techInfo.put("kCardTechReservedAddress", RESERVED_ADDRESSES);
		return techInfo;
	}

	/**
	 * Leaves techInfo unchanged when the card is null, page 3 reads as null, is shorter than three
	 * bytes or lacks 0xE1 first, or byte 2 matches no case; otherwise exactly one fill method
	 * overwrites its keys.
	 */
	public static HashMap<String, Object> fillTechInfoFromCard(Card nfcCard, HashMap<String, Object> techInfo) {

		if (nfcCard != null) {

			byte[] block = nfcCard.readBlock((byte) 0x03);

			if (block != null && block.length >= 3 && block[0] == (byte) 0xE1) {

				switch (block[2]) {

				// For 0x06 a non-null read of page 0x10 selects Ntag210 and a null read selects
				// this plain tag.
				case Ntag210Tech.NDEF_MEMORY_CODE:

					block = nfcCard.readBlock((byte) 0x10);

					if (block != null) {
						techInfo = Ntag210Tech.fillNtag210TechInfo(techInfo);
					} else {
						techInfo = MifareUltralightTech.fillMifareUltralightTechInfo(techInfo);
					}

					break;

				case Ntag215Tech.magicByte:
					techInfo = Ntag215Tech.fillTechInfo(techInfo);
					break;

				case Ntag212Tech.magicByte:
					techInfo = Ntag212Tech.fillTechInfo(techInfo);
					break;

	            case Ntag216Tech.magicByte:
	            case 0x6F:
	                techInfo = Ntag216Tech.fillTechInfo(techInfo);
	                break;

				// For 0x12 two probes decide: page 0x2A null gives Ntag203; 0x2A and 0x2C both
				// readable give Ntag213; only 0x2A readable gives Ultralight C.
				case Ntag213Tech.magicByte:
					block = nfcCard.readBlock((byte) 0x2A);

					if (block != null) {

						block = nfcCard.readBlock((byte) 0x2C);

						if (block != null) {
							techInfo = Ntag213Tech.fillTechInfo(techInfo);
						} else {
							techInfo = MifareUltralightCTech.fillMifareUltralightCTechInfo(techInfo);
						}

					} else {
						techInfo = Ntag203Tech.fillNtag203TechInfo(techInfo);
					}

					break;

				default:
					break;
				}
			}
		}

		return techInfo;
	}
	
	/**
	 * Pages below 2 give 1 without touching the array; page 2 uses the low three bits of byte 0x0A
	 * (clear 3, all set 1, mixed 2); 16 and above give 0, as does any exception from a null or
	 * short array.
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
				// Bit n locks page n; page 9 with byte 0x0B = 0x02 gives (0x0200 >> 9) & 1 = 1.
				// Sign extension of byte 0x0B only sets bits above 15, which these shifts never
				// reach.
				int staticLockBytes = (mTagMemory[0x0B] << 8) | (mTagMemory[0x0A] & 0xFF);
				int areaLock = (staticLockBytes >> sector) & 0x01;
				if (areaLock == 0x01) {
					accessCondition = 1;
				} else {
					accessCondition = 3;
				}
			} else {
				// Invalid
				accessCondition = 0;
			}

		} catch (Exception e) {
			// return 0 - invalid
		}
		
		return accessCondition;
	}

}
