/*
 * Describes a 1 kB classic card as constants and copies its layout into a caller's map under the
 * kCardTech keys shared by every class in this package. MifareClassic4kTech reuses several of
 * these values, so changing them changes both descriptions.
 */
package nfc.tech;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MifareClassic1kTech {

	public static final String TECH = "kTechMifareClassic1k";
	public static final String TYPE = "ISO 14443-3A";
	public static final String NAME = "NXP Mifare Classic 1k";
	public static final String SIZE = "1 kBytes : 16 sectors of 4 blocks (16 bytes per block)";

	/**
	 * Block geometry: 64 blocks of BLOCK_SIZE bytes give TOTAL_MEMORY_LENGTH 1024, and
	 * LAST_ADDRESS 0x3F is block 63.
	 */
	public static final int BLOCK_SIZE = 16;
	public static final int NDEF_OFFSET = 36;
	public static final byte LAST_ADDRESS = 0x3F;

	public static final byte[] ID_BYTES = { (byte) 0x00, (byte) 0x01 };
	public static final int TOTAL_MEMORY_LENGTH = 1024;
	public static final byte FIRST_USER_MEMORY = 0x01;
	public static final byte LAST_USER_MEMORY = 0x3F;
	public static final byte BLOCKS_PER_SECTOR = 4;

	/**
	 * Nine six-byte entries in a fixed-size list from Arrays.asList, so add and remove throw;
	 * MifareClassic4kTech.KEYS is this same list object.
	 */
	public static final List<byte[]> KEYS = Arrays.asList(new byte[][] {
			{ (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff },
			{ (byte) 0xd3, (byte) 0xf7, (byte) 0xd3, (byte) 0xf7, (byte) 0xd3, (byte) 0xf7 },
			{ (byte) 0x00, (byte) 0x11, (byte) 0x22, (byte) 0x33, (byte) 0x44, (byte) 0x55 },
			{ (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05 },
			{ (byte) 0xa0, (byte) 0xa1, (byte) 0xa2, (byte) 0xa3, (byte) 0xa4, (byte) 0xa5 },
			{ (byte) 0xb0, (byte) 0xb1, (byte) 0xb2, (byte) 0xb3, (byte) 0xb4, (byte) 0xb5 },
			{ (byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa },
			{ (byte) 0xbb, (byte) 0xbb, (byte) 0xbb, (byte) 0xbb, (byte) 0xbb, (byte) 0xbb },
			{ (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff } });

	/**
	 * Block 0 plus the last block of each four-block sector, 4*s+3 for s from 0 to 15; sector 2,
	 * for example, gives 11.
	 */
	public static final int[] RESERVED_ADDRESSES = { 0, 3, 7, 11, 15, 19, 23, 27, 31, 35, 39,
			43, 47, 51, 55, 59, 63 };

	/**
	 * Mutates and returns the caller's map; the array stored under kCardTechReservedAddress is
	 * RESERVED_ADDRESSES itself, so writing into it alters this constant.
	 */
	public static HashMap<String, Object> fillMifareClassic1kTechInfo(HashMap<String, Object> techInfo) {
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
