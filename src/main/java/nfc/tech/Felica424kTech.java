/*
 * Puts this variant's tech key and name into the given map and returns it; the two-byte
 * SYSTEM_CODE is not stored there.
 */
package nfc.tech;

import java.util.HashMap;

public class Felica424kTech {

	public static final String TECH = "kTechFelica424k";
	public static final String TECH_NAME = "Sony Felica 424k";
	public static final byte[] SYSTEM_CODE = { (byte) 0xF0, (byte) 0x12 };

	public static HashMap<String, Object> fillFelica424kTechInfo(HashMap<String, Object> techInfo) {
		techInfo.put("kCardTech", TECH);
		techInfo.put("kCardTechName", TECH_NAME);
		return techInfo;
	}
}
