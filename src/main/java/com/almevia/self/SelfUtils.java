/*
 * Gives this build its own values for the static settings in SharedUtils: a main server address,
 * AppsFlyer tracking for level-ups and third-party payments, a dollar price table, one English
 * language entry and fixed feature flags. Static methods are hidden, not overridden, so these
 * values take effect only where a caller names SelfUtils. SharedUtils does this in getKefuPageUrl
 * and openHelpAdviceUrl, and isFunctionOpen does it by reflection.
 */
package com.almevia.self;

import com.almevia.share.SharedUtils;

import org.cocos2dx.lua.AppsFlyerHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfUtils extends SharedUtils {

	static public int isTDLogOpen()
	{
		return 1;
	}
	
	static public String getMainServer()
	{
		return "http://game-server.example";
	}
	
	static public void trackPlayerLevelUp(int level)
	{
		AppsFlyerHelper.getInstance().trackLevel(level);
		// Level 10 sends a tutorial-completion event as well as the level event.
		if (level == 10)
		{
			AppsFlyerHelper.getInstance().trackTutorialCompletion();
		}
	}
	
	static public void logThirdPay(String channel,int money)
	{
		// Integer division by 500 rounds down: 2999 gives 5, and anything under 500 gives 0.
		int usdMoney = money / 500;
		AppsFlyerHelper.getInstance().trackPurchase(usdMoney, "USD", channel);
	}	
	
	static public String getPriceInfo() throws JSONException
	{
		JSONObject info = new JSONObject();
		// Two-decimal dollar pattern for the client, so 5.99 renders as $5.99.
		info.put("tag", "$%.2f");
		// Rows use the column layout that SharedUtils labels RMB Gems GotCount, with the first
		// column in dollars here.
		double price[][] = {
				{5.99,2,300},
				{99.99,1,5000},
				{59.99,1,3000},
				{19.99,1,1000},
				{9.99,1,500},
				{1.99,1,100}
		};
		JSONArray priceInfo = new JSONArray();
		for (double pr[] : price)
		{
			JSONArray row = new JSONArray();
			row.put(pr[0]);
			// The second and third columns are cast to int so the JSON holds whole numbers, while
			// the price keeps its decimals.
			row.put((int)pr[1]);
			row.put((int)pr[2]);
			priceInfo.put(row);
		}
		info.put("price", priceInfo);
		
		// 付费礼包
		JSONObject gift = new JSONObject();
		gift.put("type",1);
		// Rows are price, pid, count and a fourth decimal value, following the RMB Pid GotCount
		// Gems layout in SharedUtils. The pids run from 201 to 226.
		double giftPrice[][] = {
				{0.99,201,50,29.99},
				{5.99,202,300,25.59},
				{29.99,203,1500,79.99},
				{29.99,204,1500,79.99},
				{39.99,205,2000,119.99},
				{39.99,206,2000,119.99},
				{5.99,207,300,39.99},
				{19.99,208,1000,159.99},
				{0.99,209,50,23.99},
				{0.99,210,50,23.99},
				{0.99,211,50,23.99},
				{5.99,212,300,35.99},
				{5.99,213,300,35.99},
				{5.99,214,300,59.99},
				{5.99,215,300,14.99},
				{0.99,216,50,41.39},
				{5.99,217,300,41.99},
				{19.99,218,1000,79.99},
				{5.99,219,300,29.99},
				{0.99,220,50,7.19},
				{19.99,221,1000,59.99},
				{29.99,222,1500,99.99},
				{29.99,223,1500,99.99},
				{29.99,224,1500,99.99},
				{29.99,225,1500,99.99},
				{39.99,226,2000,159.99},
		};
		JSONArray giftPriceInfo = new JSONArray();
		for (double pr[] : giftPrice)
		{
			JSONArray row = new JSONArray();
			row.put(pr[0]);
			row.put((int)pr[1]);
			row.put((int)pr[2]);
			row.put(pr[3]);
			giftPriceInfo.put(row);
		}
		gift.put("price", giftPriceInfo);
		info.put("gift", gift);
		return info.toString();
	}
	
	static public int needShowInviteFriend()
	{
		return 0;
	}
	
	static public int needShowFlashScreen()
	{
		return 0;
	}
	
	static public int getLoadingAnimationType()
	{
		return 1;
	}
	
	static public String getLanguageMap()
	{
		// Each entry holds a language code, display name, prompt and button label, and is emitted
		// as an inner JSON array.
		String[][] langs = {
				{ "gen_us" ,"English" ,"Choose your language" ,"OK"},
		};
		
		JSONArray langMap = new JSONArray();
		for (String[] lang : langs)
		{
			JSONArray l = new JSONArray();
			for (String item : lang)
			{
				l.put(item);
			}
			langMap.put(l);
		}
		
		return langMap.toString();
	}
	
	static public int isRateAppOpen()
	{
		// Returns 1, so isFunctionOpen("rateApp") finds this method and reports the feature on,
		// where SharedUtils alone gives 0.
		return 1;
	}
}
