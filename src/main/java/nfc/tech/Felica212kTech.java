/*
 * Fills a caller's map with only the tech key and name for this variant; other keys already in the
 * map keep their values.
 */
package nfc.tech;

import java.util.HashMap;

public class Felica212kTech {

	public static final String TECH = "kTechFelica212k";
	public static final String TECH_NAME = "Sony Felica 212k";
	public static final byte[] SYSTEM_CODE = { (byte) 0xF0, (byte) 0x11 };

	public static HashMap<String, Object> fillFelica212kTechInfo(HashMap<String, Object> techInfo) {
		techInfo.put("kCardTech", TECH);
		techInfo.put("kCardTechName", TECH_NAME);
		return techInfo;
	}

}
