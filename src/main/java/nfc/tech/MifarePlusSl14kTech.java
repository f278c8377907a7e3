/*
 * Marks the given map with this card's tech key and name and hands the same map back; keys it does
 * not set are untouched.
 */
package nfc.tech;

import java.util.HashMap;

public class MifarePlusSl14kTech {

	public static final String TECH = "kTechMifarePlusSL14k";
	public static final String NAME = "NXP Mifare Plus SL1 4k";
	public static final byte[] ID_BYTES = { (byte) 0x00, (byte) 0x37 };

	public static HashMap<String, Object> fillMifarePlusSl14kTechInfo(HashMap<String, Object> techInfo) {
		techInfo.put("kCardTech", TECH);
		techInfo.put("kCardTechName", NAME);
		return techInfo;
	}
}
