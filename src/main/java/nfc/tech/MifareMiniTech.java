/*
 * Tags a caller's map with this card's tech key and name and returns the same map; ID_BYTES is
 * left out.
 */
package nfc.tech;

import java.util.HashMap;

public class MifareMiniTech {
	
	public static final String TECH = "kTechMifareMini";
	public static final String NAME = "NXP Mifare Mini";
	public static final byte[] ID_BYTES = { (byte) 0x00, (byte) 0x26 };
	
	public static HashMap<String, Object> fillMifareMiniTechInfo(HashMap<String, Object> techInfo) {
		techInfo.put("kCardTech", TECH);
		techInfo.put("kCardTechName", NAME);
		return techInfo;
	}
}
