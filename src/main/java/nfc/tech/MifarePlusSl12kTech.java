/*
 * Sets only the tech and name keys in the given map, overwriting earlier values, and returns that
 * map; ID_BYTES is not stored.
 */
package nfc.tech;

import java.util.HashMap;

public class MifarePlusSl12kTech {

	public static final String TECH = "kTechMifarePlusSL12k";
	public static final String NAME = "NXP Mifare Plus SL1 2k";
	public static final byte[] ID_BYTES = { (byte) 0x00, (byte) 0x36 };
	
	public static HashMap<String, Object> fillMifarePlusSl12kTechInfo(HashMap<String, Object> techInfo) {
		techInfo.put("kCardTech", TECH);
		techInfo.put("kCardTechName", NAME);
		return techInfo;
	}
}
