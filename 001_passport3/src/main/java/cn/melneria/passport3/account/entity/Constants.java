/*
 * Holds shared string constants (six style codes, four type keys and two prefixes), plus a static
 * map from each style code to its display name that is filled once when the class loads.
 */
package cn.melneria.passport3.account.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class Constants {

	public static final String styleCodeBaby = "pcbaby";
	public static final String styleCodeLady = "pclady";	
	public static final String styleCodeOnline = "pconline";
	public static final String styleCodeHouse = "pchouse";
	public static final String styleCodeGames = "pcgames";
	public static final String styleCodeAuto = "pcauto";
	
	/**
	 * LinkedHashMap keeps insertion order, so iteration yields baby, lady, online, auto, house,
	 * games, which is not the declaration order of the codes above.
	 */
	public static Map<String, String> webDomians = new LinkedHashMap<String, String>();
	
	static {
		webDomians.put(styleCodeBaby, "亲子网");
		webDomians.put(styleCodeLady, "时尚网");
		webDomians.put(styleCodeOnline, "电脑网");
		webDomians.put(styleCodeAuto, "汽车网");
		webDomians.put(styleCodeHouse, "家居网");
		webDomians.put(styleCodeGames, "游戏网");
	}
	
	public static final String typeKeySina = "sina";
	public static final String typeKeyQzone = "qzone";
	public static final String typeKeyTaoBao = "taobao";
	public static final String typeKeyFeiXin = "feixin";
	
	public static String prefixEmail = "em";
	public static String prefixMobile = "mb";

}
