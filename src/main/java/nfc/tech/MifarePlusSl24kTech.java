/*
 * Writes this card's tech and name under the shared map keys used by every class here, then
 * returns the same map object.
 */
package nfc.tech;

import java.util.HashMap;

public class MifarePlusSl24kTech {

	public static final String TECH = "kTechMifarePlusSL24k";
	public static final String NAME = "NXP Mifare Plus SL2 4k";
	public static final byte[] ID_BYTES = { (byte) 0x00, (byte) 0x39 };

	public static HashMap<String, Object> fillMifarePlusSl24kTechInfo(HashMap<String, Object> techInfo) {
		techInfo.put("kCardTech", TECH);
		techInfo.put("kCardTechName", NAME);
		return techInfo;
	}
}
