/*
 * Holds fixed app settings: logging and tag constants, the public key string used for in-app
 * billing, and the catalogue of purchasable items that InAppManager loads into its static list.
 */
package com.pelleto.core.Common;

import com.pelleto.core.InAppManager.InApp;

import java.util.ArrayList;
import java.util.List;

public class GameConfig {
	public final static boolean LOGGER_ENABLED = true;
	public final static String VK_APP_ID = "none";
	public final static String LoggerTag = "dungeons";
	
	public static final String getBase64EncodedPublicKey() { //In-app billing
		return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwMPOnxOPyahEQAeE63Bee0l4iaqyGJ99Owj9+rsICYHoEttUfjwzRYFB65UijCznFWoRnuZpebaWAdkT1Kfr8VqiItqCh8fZFyq7PoINto6n6jVD9SXX5fSz1LsdSMlfBMCrlQKdLuH2HvF/8wG5cg2jvixvOOK7x1ULVC71NVv+e09ubGGlosa1j4CUo1SWBhVK+buhLuZ574peIC4mXo2KpSgoqTH4V/cUAOweu3qnsfQBO33NEJWD2cBrc3ZfyZ77t/bQMhwpBsIJ3X1nLek6ayetSSpPZS0tS6hZRySVB5aQ4ORfARdUGxWmpmqSrsMPMmBQ2ZXKmlxBGwLR2wIDAQAB";
	}
	
	/**
	 * Builds a new list on every call; each entry uses the same id for game and store SKU and is
	 * marked unmanaged.
	 */
	public static final List<InApp> getInapsList(){
		List<InApp> inAppsList = new ArrayList<InApp>();
		
		   inAppsList.add(new InApp("com.topkungames.dungeons.premium099","com.topkungames.dungeons.premium099",false));
		   inAppsList.add(new InApp("com.topkungames.dungeons.premium199","com.topkungames.dungeons.premium199",false));
		   inAppsList.add(new InApp("com.topkungames.dungeons.premium299","com.topkungames.dungeons.premium299",false));
		return inAppsList;
	}
}
