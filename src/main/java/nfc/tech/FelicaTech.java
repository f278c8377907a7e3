/*
 * Writes this card's tech key and display name into a caller's map and returns that same map;
 * SYSTEM_CODE is not written.
 */
package nfc.tech;

import java.util.HashMap;

public class FelicaTech {

	public static final String TECH = "kTechFelica";
	public static final String TECH_NAME = "Sony Felica";
	public static final byte[] SYSTEM_CODE = { (byte) 0x00, (byte) 0x3B };

	public static HashMap<String, Object> fillFelicaTechInfo(HashMap<String, Object> techInfo) {
		techInfo.put("kCardTech", TECH);
		techInfo.put("kCardTechName", TECH_NAME);
		return techInfo;
	}
}
