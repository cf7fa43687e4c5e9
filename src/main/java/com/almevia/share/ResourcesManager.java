package com.almevia.share;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

public class ResourcesManager {

	
	/**
	 * 获取控件
	 * @param activity
	 * @param name
	 * @return
	 */
	public static View getViewTypeId(Context activity, String name) {
		// getIdentifier returns 0 when the name is not found, and findViewById(0) then finds no
		// view.
		int viewId = ResourcesManager.getViewId(activity, name);
		// The context must be an Activity, or this cast throws ClassCastException.
		View view = ((Activity)activity).findViewById(viewId);
		return view;
	}
	
	/**
	 * 获取控件id
	 * @param activity
	 * @param name
	 * @return
	 */
	public static int getViewId(Context activity, String name) {
		return getResourcesIdentifier(activity, name, "id");
	}
	
	/**
	 * 获取布局id
	 * @param activity
	 * @param name
	 * @return
	 */
	public static int getLayoutId(Context activity, String name) {
		return getResourcesIdentifier(activity, name, "layout");
	}
	
	public static int getAnimId(Context activity, String name) {
		return getResourcesIdentifier(activity, name, "anim");
	}
	
	public static int getStyleId(Context activity, String name) {
		return getResourcesIdentifier(activity, name, "style");
	}
	
	/**
	 * 获取字符串的id
	 * @param activity
	 * @param name
	 * @return
	 */
	public static int getStringId(Context activity, String name) {
		return getResourcesIdentifier(activity, name, "string");
	}
	
	/**
	 * 获取drawable的id
	 * @param activity
	 * @param name
	 * @return
	 */
	public static int getDrawableId(Context activity, String name) {
		return getResourcesIdentifier(activity, name, "drawable");
	}
	

	/**
	 * 获取系统自动生成的资源id
	 * @param activity
	 * @param name
	 * @param defType
	 * @return
	 */
	private static int getResourcesIdentifier(Context activity, String name, String defType) {
		Resources res = activity.getResources();
		// Looks up the name in the app's own package only, so resources of other packages are not
		// found.
		return res.getIdentifier(name, defType, activity.getPackageName());
	}
	
	/**
	 * 拿xml中定义的字符串
	 * @param activity
	 * @param name
	 * @return
	 */
	public static String getString(Context activity, String name) {
		int stringId = getStringId(activity, name);
		// If the name is missing, the id is 0 and getString throws Resources.NotFoundException.
		return activity.getString(stringId);
	}
}
