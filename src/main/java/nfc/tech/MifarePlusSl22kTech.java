/*
 * Stores two descriptive strings for this card under fixed keys in the caller's map, which it
 * mutates and returns rather than copies.
 */
package nfc.tech;

import java.util.HashMap;

public class MifarePlusSl22kTech {

	public static final String TECH = "kTechMifarePlusSL22k";
	public static final String NAME = "NXP Mifare Plus SL2 2k";
	public static final byte[] ID_BYTES = { (byte) 0x00, (byte) 0x38 };

	public static HashMap<String, Object> fillMifarePlusSl22kTechInfo(HashMap<String, Object> techInfo) {
		techInfo.put("kCardTech", TECH);
		techInfo.put("kCardTechName", NAME);
		return techInfo;
	}
}
