/*
 * Static helpers for the game's native side. They cover app and package info, the clipboard, URL
 * opening, device identifiers, the update prompt, rating dialogs, manifest metadata and network
 * state. Methods that take a Lua function handle report back on the GL thread through
 * Cocos2dxLuaJavaBridge and then release the handle, so each handle is meant for one use. UI work
 * is posted with runOnUiThread, because callers may be on another thread.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class AppUtils {

	/**
	 * Returns "" when the version name is null or empty. When the package lookup throws, the error
	 * is logged and the initial "" is returned.
	 */
	public static String getAppVersionName(){
        String versionName = "";
        try {
            PackageManager pm = AppActivity.getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(AppActivity.getContext()
                    .getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
    
    /**
     * The clipboard is read on the UI thread and the result is handed to the GL thread, because
     * Lua may only be called there. The handle is released right after the single call.
     */
    public static void getClipText(final int luaFunc) {
        AppActivity app = (AppActivity)AppActivity.getContext();
        app.runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager cm = (ClipboardManager) AppActivity.getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = cm.getPrimaryClip();
                String clipText = "";
                // A missing clip or a first item without text yields "", so Lua always gets a
                // string.
                if (clip != null) {
                    ClipData.Item item = clip.getItemAt(0);
                    if (item != null) {
                        if (item.getText() != null)
                            clipText = item.getText().toString();
                    }

                }
                final String text = clipText;
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,text);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                    }
                });
            }
        });
    }

    public static void setClipText(final String text) {
        AppActivity app = (AppActivity)AppActivity.getContext();
        app.runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager cm = (ClipboardManager) AppActivity.getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                // Replaces the primary clip with plain text that carries the label "text".
                ClipData myClip = ClipData.newPlainText("text", text);
                cm.setPrimaryClip(myClip);
            }
        });
    }

    /**
     * Leaves the choice of app to the system by using a generic view intent. If nothing can handle
     * the URI, startActivity throws, and that exception is not caught here.
     */
    public static void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        AppActivity.getContext().startActivity(i);
    }

    /**
     * Opens the URL inside the app through WebViewActivity, passing it as the "url" extra.
     */
    public static void openUrlInApp(String url) {
        AppActivity app = (AppActivity)AppActivity.getContext();
        Intent i = new Intent(app, WebViewActivity.class);
        i.putExtra("url", url);
        app.startActivity(i);
    }

    /**
     * Builds JSON with "mac" and "device_id". device_id falls back from the telephony id to the
     * Wi-Fi MAC and then to ANDROID_ID, each step taken only when the previous one is null or
     * empty. Any exception makes the method return null.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = null;
            try {
                // Without the phone-state permission this throws SecurityException. The exception
                // is caught so the fallbacks below still run.
                device_id = tm.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            String mac = wifiInfo == null ? null : wifiInfo.getMacAddress();
            json.put("mac", mac);
            if ( TextUtils.isEmpty(device_id) ) {
                device_id = mac;
            }
            if ( TextUtils.isEmpty(device_id) ) {
                device_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	public static void LogPay(int money, int ug, int source){
	}
	
	/**
	 * Uses the in-app APK download from AppUpdate unless MyPlatform.PlatformGetName() matches one
	 * of three literal names, checked with != here and == below. Otherwise it shows a store
	 * prompt.
	 */
	public static void callUpdate(final String url, final int force,String desc,final int luaFuncContinue){
		if (MyPlatform.PlatformGetName() != "googleplay" && MyPlatform.PlatformGetName() != "googleplay_ztsgnew" && MyPlatform.PlatformGetName() != "longzhong") {
            try{
            	AppUpdate.callUpdate(url,force,desc,luaFuncContinue);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			final AppActivity appActivity = (AppActivity)AppActivity.getContext();
			appActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(appActivity)
						.setTitle("版本更新")
						.setMessage("发现新版本,是否前往GooglePlay更新?")
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int whichButton) {
		                    	// As in AppUpdate, a forced update closes the activity when
		                    	// declined; otherwise Lua is called once on the GL thread with ""
		                    	// and the handle is released.
		                    	if(force>0){
			                    	appActivity.finish();
			                    }else{
				                   	appActivity.runOnGLThread(new Runnable(){
										@Override
										public void run(){
											Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncContinue,"");
											Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncContinue);
										}
									});
			                    }						
			                }
		                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	String localPackageName = AppUtils.getPackageName();
		                		// For two of the platform names the store id is replaced with a
		                		// fixed package literal instead of the installed package name.
		                		if (MyPlatform.PlatformGetName() == "googleplay" || MyPlatform.PlatformGetName() == "googleplay_ztsgnew") {
		                			localPackageName = "com.example.game.googleplay";
								}
		                		
		                    	Uri marketUri = Uri.parse("market://details?id="+localPackageName);
		                    	Intent intent = new Intent();
		                    	intent.setAction(Intent.ACTION_VIEW);
		                        intent.setData(marketUri);
		                        PackageManager packageManager = AppActivity.getContext().getApplicationContext().getPackageManager();
		                        // Prefers the market: scheme. When no installed app resolves it,
		                        // the same id is opened as the https store page instead.
		                        if (intent.resolveActivity(packageManager) != null) {
		                        	appActivity.startActivity(intent);
		        				}else{
		        					marketUri = Uri.parse("https://play.google.com/store/apps/details?id="+localPackageName);
		        					intent.setData(marketUri);
		        					appActivity.startActivity(intent);
		        				}
		                        
		                        appActivity.runOnGLThread(new Runnable(){
									@Override
									public void run(){
		                        // On this confirm path the continuation is only released, never
		                        // called, so Lua does not go on after the store opens.
		                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncContinue);
									}
								});
		                    }
		                }).setCancelable(false).create().show();
				}
			});
		}
	}
	
	/**
	 * Same lookup pattern as getAppVersionName. It returns the package name, or "" on an empty
	 * result or an exception.
	 */
	public static String getPackageName(){
        String packageName = "";
        try {
            PackageManager pm = AppActivity.getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(AppActivity.getContext()
                    .getPackageName(), 0);
            packageName = pi.packageName;
            if (packageName == null || packageName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return packageName;
    }
	
	/**
	 * Derives an id by combining string hash codes into a UUID. ANDROID_ID fills the high 64 bits.
	 * The telephony id hash is shifted into the upper half of the low 64 bits and ORed with the
	 * hash of a constant serial literal.
	 */
	public static String getDeviceUUID(){
		final TelephonyManager tm = (TelephonyManager) MyPlatform.mAppActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try {
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// Concatenating with "" turns a null id into the text "null", so hashCode never meets
		// null.
		final String tmDevice = "" + deviceId;
		final String tmSerial = "123456789";
		String androidId = "" + Settings.Secure.getString(MyPlatform.mAppActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();
		return uniqueId;
	}
	
	
	/**
	 * Returns "unknown" when the telephony id is null or when reading it throws, for example
	 * without the phone-state permission.
	 */
	public static String getDeviceIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) MyPlatform.mAppActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			return deviceId == null? "unknown" : deviceId;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return "unknown";
	}

	
	public static String getDeviceAAID() {
		return MyPlatform.getDeviceAAID();
	}
	
	@Deprecated
	public static void rateApp(final int luaFunc){
		MyPlatform.mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MyPlatform.mAppActivity);
		    	builder.setTitle("你真厉害");
				builder.setMessage("如果玩得开心，请给我们一点鼓励，如果不开心，请告诉我们为什么，谢谢你。O(∩_∩)O~");
				builder.setPositiveButton("以后再说",  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                            	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,"close");
                            	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                            }
                        });
					}
				});
				builder.setNegativeButton("五星好评",  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
                        
                		// The "yes" button opens the store listing in addition to answering Lua.
                		// It tries market: first and falls back to an https URL with a fixed
                		// reviewId parameter.
                		MyPlatform.mAppActivity.runOnUiThread(new Runnable() {
        					@Override
        					public void run() {
        						Uri marketUri = Uri.parse("market://details?id="+AppUtils.getPackageName());
        						Intent intent = new Intent();
        						intent.setAction(Intent.ACTION_VIEW);
        						intent.setData(marketUri);
        						PackageManager packageManager = AppActivity.getContext().getApplicationContext().getPackageManager();
        						if (intent.resolveActivity(packageManager) != null) {
        							MyPlatform.mAppActivity.startActivity(intent);
        						}else{
        							marketUri = Uri.parse("https://play.google.com/store/apps/details?id="+AppUtils.getPackageName()+"&reviewId=Z3A6QU9xcFRPRklYNmpTbHhsaDNWa2hQaGNlTkFKcTNBbG9TN1gyOUdmRktIMWxyTnI5NVA4TUk5MG90UmNtd21WZzdyVFZFdm1PbUZOa2d0SnF0WktTSGc");
        							intent.setData(marketUri);
        							MyPlatform.mAppActivity.startActivity(intent);
        						}
        					}
        				});
        				
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                            	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,"yes");
                            	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                            }
                        });
				}});
				builder.setNeutralButton("不爽吐槽",	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {

						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,"feedback");
                    	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                            }
                        });
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				
				// The height is set to WRAP_CONTENT after show; the window attributes are changed
				// only once the dialog is on screen.
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();    
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;     
	    		dialog.getWindow().setAttributes(params);  
			}
		});
	}
	
	/**
	 * Works the same way as rateApp, except that the caller supplies the title, message and the
	 * three button labels; Lua still receives "close", "yes" or "feedback".
	 */
	public static void rateApp2(final String title, final String msg, final String laterBtn, final String goodBtn,	final String badBtn, final int luaFunc){
		MyPlatform.mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MyPlatform.mAppActivity);
		    	builder.setTitle(title);
				builder.setMessage(msg);
                builder.setPositiveButton(laterBtn,  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                            	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,"close");
                            	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                            }
                        });
					}
				});
				builder.setNegativeButton(goodBtn,  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
                		MyPlatform.mAppActivity.runOnUiThread(new Runnable() {
        					@Override
        					public void run() {
        						Uri marketUri = Uri.parse("market://details?id="+AppUtils.getPackageName());
        						Intent intent = new Intent();
        						intent.setAction(Intent.ACTION_VIEW);
        						intent.setData(marketUri);
        						PackageManager packageManager = AppActivity.getContext().getApplicationContext().getPackageManager();
        						if (intent.resolveActivity(packageManager) != null) {
        							MyPlatform.mAppActivity.startActivity(intent);
        						}else{
        							marketUri = Uri.parse("https://play.google.com/store/apps/details?id="+AppUtils.getPackageName()+"&reviewId=Z3A6QU9xcFRPRklYNmpTbHhsaDNWa2hQaGNlTkFKcTNBbG9TN1gyOUdmRktIMWxyTnI5NVA4TUk5MG90UmNtd21WZzdyVFZFdm1PbUZOa2d0SnF0WktTSGc");
        							intent.setData(marketUri);
        							MyPlatform.mAppActivity.startActivity(intent);
        						}
        					}
        				});
        				
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                            	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,"yes");
                            	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                            }
                        });
				}});
				builder.setNeutralButton(badBtn,	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {

						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,"feedback");
                    	Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                            }
                        });
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    		dialog.getWindow().setAttributes(params);
			}
		});
	}

    /**
     * Reads an entry from the application's manifest meta-data and returns its string form. A
     * missing package gives null, while a missing key or missing meta-data makes toString throw,
     * and that exception is not caught.
     */
    public static String getServerData( Activity activity, String key ) {
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo( activity.getPackageName(), PackageManager.GET_META_DATA );
            Object value = appInfo.metaData.get( key );
            return value.toString();
        } catch( PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Passes through AppUpdate.isConn: 0 for no network, 1 for Wi-Fi, 2 for any other connection.
	 */
	public static int getNetState(){
		return AppUpdate.isConn(AppActivity.getContext());
	}
}
