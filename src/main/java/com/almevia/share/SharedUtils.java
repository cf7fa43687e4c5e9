/*
 * Holds the default static settings the game reads: server addresses, help-page URL building, the
 * store link, price and gift tables serialised to JSON, a language list and integer feature flags
 * that use 1 for on and 0 for off. Several calls go through SelfUtils by name, so its hidden
 * static versions win where it declares them. isFunctionOpen extends this by finding an
 * is<Name>Open method on SelfUtils by reflection and returns -1 when none can be called.
 */
package com.almevia.share;

import android.net.Uri;

import com.almevia.self.SelfUtils;

import java.lang.reflect.InvocationTargetException;

import org.cocos2dx.lua.AppUtils;
import org.cocos2dx.lua.MyPlatform;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedUtils {

	static public int isTDLogOpen()
	{
		return 1;
	}
	
	/**
	 * Sent as the uphone value in the help-page query.
	 */
	static final public String os = "android";
	static public String getKefuPageUrl()
	{
		// Calls SelfUtils.getMainServer(), so the subclass's address is used, not the one declared
		// below.
		return SelfUtils.getMainServer() + "/p16g_kefu/client/main.php";
	}
	
	/**
	 *  打开帮助页面链接
	 * @param paramsString : sid uid uname curVersion ulevel vip ustate isAdvice lang
	 * @throws JSONException
	 */
	static public void openHelpAdviceUrl(String paramsString) throws JSONException
	{	
		// Resolves to getKefuPageUrl above, because SelfUtils declares none of its own.
		String kefuPageUrl = SelfUtils.getKefuPageUrl();
		
		// Every key read below must be present with the expected type, or JSONException propagates
		// to the caller.
		JSONObject params = new JSONObject(paramsString);
		boolean isAdvice =  params.getBoolean("isAdvice");
		
		String platformName = MyPlatform.PlatformGetName();
		String deviceId = "1_" + AppUtils.getDeviceUUID();
		// The %d fields take ints from getInt, and uname is passed through Uri.encode before
		// insertion.
		String urlParams = String.format(
				"pid=p16&pltid=0&sid=%d&uid=%d&uname=%s&uversion=%s&uphone=%s&ulv=%d&uvip=%d&platform=%s&ustate=%d&deviceID=%s&lang=%s",
				params.getInt("sid"), params.getInt("uid"), Uri.encode(params.getString("uname")),
				params.getString("curVersion"), os, params.getInt("ulevel"),
				params.getInt("vip"), platformName, params.getInt("ustate"),
				deviceId, params.getString("lang"));
		String url;
		// Advice requests put type=7 before the shared parameters; otherwise the query starts
		// directly with them.
		if (isAdvice) {
			url = String.format("%s?type=7&%s", kefuPageUrl, urlParams);
		} 
		else {
			url = String.format("%s?%s", kefuPageUrl, urlParams);
		}
		AppUtils.openUrlInApp(url);
	}
	
	static public String getMainServer()
	{
		return  "http://203.0.113.1";
	}
	
	static public void openPlatformStoreUrl()
	{
		String packageName = AppUtils.getPackageName();
		AppUtils.openUrl(String.format("market://details?id=%s", packageName));
	}
	
	static public String getGameName()
	{
		// Looks up the app_name string resource by name through ResourcesManager.
		return ResourcesManager.getString(MyPlatform.mAppActivity, "app_name");
	}
	
	/**
	 * Empty here; SelfUtils supplies the AppsFlyer tracking for this call.
	 */
	static public void trackPlayerLevelUp(int level)
	{
	}
	
	static public void logThirdPay(String channel,int money)
	{
		
	}
	
	static public String getPriceInfo() throws JSONException
	{
		JSONObject info = new JSONObject();
		// Yuan pattern, in contrast to the two-decimal dollar pattern in SelfUtils.
		info.put("tag", "￥%d");
		// RMB Gems GotCount
		double price[][] = {{30,2,300},{500,1,5000},{300,1,3000},{100,1,1000},
				{50,1,500},{10,1,100},{1000,1,10000},{2000,1,20000}};
		// The second and third columns become ints, and the first stays a double.
		JSONArray priceInfo = new JSONArray();
		for (double pr[] : price)
		{
			JSONArray row = new JSONArray();
			row.put(pr[0]);
			row.put((int)pr[1]);
			row.put((int)pr[2]);
			priceInfo.put(row);
		}
		info.put("price", priceInfo);
		
		// 付费礼包
		JSONObject gift = new JSONObject();
		gift.put("type",1);
		// RMB Pid GotCount Gems
		double giftPrice[][] = {
				{42,101,420,180}, 
				{60,102,600,120},
				{180,103,1800,400},
				{180,104,1800,400},
				{240,105,2400,600},
				{240,106,2400,600},
				{60,107,600,300},
				{180,108,1800,800},
				{6,201,60,150},
				{30,202,300,128},
				{148,203,1480,400},
				{148,204,1480,400},
				{198,205,1980,600},
				{198,206,1980,600},
				{30,207,300,200},
				{98,208,980,800},
				{6,209,60,120},
				{6,210,60,120},
				{6,211,60,120},
				{30,212,300,180},
				{30,213,300,180},
				{30,214,300,300},
				{30,215,300,75},
				{6,216,60,207},
				{30,217,300,210},
				{98,218,980,400},
				{30,219,300,150},
				{6,220,60,36},
				{98,221,980,300},
				{148,222,1480,500},
				{148,223,1480,500},
				{148,224,1480,500},
				{148,225,1480,500},
				{198,226,1980,800},
		};
		// Each row keeps the price and the last column as doubles and casts pid and count to int.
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
		return  0;
	}
	
	static public int needShowFlashScreen()
	{
		// Returns 1 here, but SelfUtils returns 0 for callers that name it.
		return 1;
	}
	
	static public int getLoadingAnimationType()
	{
		return 1;
	}
	
	/**
	 * SelfUtils does not redeclare this, so callers that name SelfUtils also get 0.
	 */
	static public int getLoadingAnimationEnableBack()
	{
		return 0;
	}
	
	static public String getLanguageMap()
	{
		String[][] langs = {
				{ "zh_cn" ,"简体中文" ,"选择语言" ,"确定"},
				{ "zh_tw" ,"繁體中文-台灣" ,"選擇語言" ,"確定"},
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
	
	static public int getDebugIgnoreError()
	{
		return 1;
	}
	
	static public void onGameLoadingEnd(int uid)
	{
	}
	
	static public int needShowNaverCafe()
	{
		return 0;
	}
	
	static public int needShowGerenXinxiTiaokuan()
	{
		return 0;
	}
	
	/**
	 * SelfUtils inherits this, so the jedi_flash branch of isFunctionOpen gets 1.
	 */
	static public int isJediFlashOpen()
	{
		return 1;
	}
	
	static public int isRateAppOpen()
	{
		return 0;
	}
	
	static public int isChargeDiscountOpen()
	{
		return 0;
	}

	
	/**
	 * Maps a feature name to a flag. For example, "rateApp" becomes isRateAppOpen, which SelfUtils
	 * answers with 1.
	 */
	static public int isFunctionOpen(String name)
	{
		// The name-built lookup would give isJedi_flashOpen, so jedi_flash is routed to its method
		// directly.
		if( name.equals("jedi_flash") ) {
			return SelfUtils.isJediFlashOpen();
		}
		else {
			Class<?> claz = SelfUtils.class;
			try {
				// look up "is<Name>Open" on SelfUtils by reflection
				String funcName = "is" + name.substring(0, 1).toUpperCase() + name.substring(1) + "Open";
				// getMethod throws NoSuchMethodException when the method is absent, so that catch,
				// not this null test, handles unknown names.
				if (claz.getMethod(funcName) != null){
					// A null target works because these methods are static, and an int result
					// comes back boxed as Integer.
					return (Integer)claz.getMethod(funcName).invoke(null);
				}
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			// Reached when no matching method can be invoked. For example, "unknown" looks up
			// isUnknownOpen and ends here.
			return -1;
		}
	}

}
