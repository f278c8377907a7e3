/*
 * Holds the 4 kB classic card layout and writes it into a caller's map with the same keys and
 * order as the 1k class, borrowing that class's block size, NDEF offset, first user block and key
 * list.
 */
package nfc.tech;

import java.util.HashMap;
import java.util.List;

public class MifareClassic4kTech {

	public static final String TECH = "kTechMifareClassic4k";
	public static final String TYPE = "ISO 14443-3A";
	public static final String NAME = "NXP Mifare Classic 4k";
	public static final String SIZE = "4 kBytes : 32 sectors of 4 blocks and 8 sectors of 16 blocks (16 bytes per block)";

	/**
	 * These copy MifareClassic1kTech constants, so changing those changes these too.
	 */
	public static final int BLOCK_SIZE = MifareClassic1kTech.BLOCK_SIZE;
	public static final int NDEF_OFFSET = MifareClassic1kTech.NDEF_OFFSET;
	public static final byte LAST_ADDRESS = (byte) 0xFF;

	public static final byte[] ID_BYTES = { (byte) 0x00, (byte) 0x02 };
	public static final int TOTAL_MEMORY_LENGTH = 4096;
	public static final byte FIRST_USER_MEMORY = MifareClassic1kTech.FIRST_USER_MEMORY;
	public static final byte LAST_USER_MEMORY = (byte) 0xFF;
	public static final byte BLOCKS_PER_SECTOR = 4;

	public static final List<byte[]> KEYS = MifareClassic1kTech.KEYS;

	/**
	 * Block 0, then 4*s+3 for the 32 four-block sectors (3 to 127), then 128+16*k+15 for the eight
	 * sixteen-block sectors; k=0 gives 143 and k=7 gives 255.
	 */
	public static final int[] RESERVED_ADDRESSES = { 0, 3, 7, 11, 15, 19, 23, 27, 31,
			35, 39, 43, 47, 51, 55, 59, 63, 67, 71, 75, 79, 83, 87, 91, 95, 99, 103, 107, 111,
			115, 119, 123, 127, 143, 159, 175, 191, 207, 223, 239, 255 };

	public static HashMap<String, Object> fillMifareClassic4kTechInfo(HashMap<String, Object> techInfo) {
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
}
