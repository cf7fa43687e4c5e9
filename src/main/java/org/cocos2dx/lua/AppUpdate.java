/*
 * Runs an in-app APK update. callUpdate stores the force flag and a Lua continuation handle. On
 * the UI thread, goUpdateUrl then reads the remote size and shows a prompt with the size and
 * network type. That prompt either declines or starts downFile, which streams the file on a worker
 * thread into the app's files directory and advances the shared progress dialog. down then passes
 * control to update on the UI thread, which opens the package installer and finishes the activity.
 * All state sits in static fields shared by the UI, download and GL threads, and callNoUpdate
 * removes a leftover download.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppUpdate {

    /**
     * Suffix appended to the prompt message, chosen from the network state in goUpdateUrl; it
     * stays null until goUpdateUrl has run once.
     */
    public static String wifitype;
    /**
     * Values above zero make the decline button finish the activity instead of handing control
     * back to Lua.
     */
    private static int forceUpdate;
	/**
	 * Lua function handle to call when the user declines; it is reset to 0 once called and
	 * released, so 0 means nothing is pending.
	 */
	private static int sLuaFuncContinue;
	
    /**
     * Used only to read the content length; the decline button disconnects it. The download itself
     * makes a separate request.
     */
    private static HttpURLConnection httpConnection = null;
    /**
     * Remote size in bytes, or -1 when the server sends no length; it only feeds the size text in
     * the prompt.
     */
    public static int fileLengthBytes;
    /**
     * Shared by the UI thread that creates it and the download thread that sets its maximum and
     * increments it; it must be assigned before downFile calls show.
     */
    public static ProgressDialog pBar;
    private static Handler handler = new Handler();
    /**
     * Set by goUpdateUrl and read later by the download thread, down and update, so the update
     * prompt must have been shown before any download starts.
     */
    private static AppActivity sAppActivity;

    /**
     * Relative name appended to the app's private files directory, giving the single location that
     * is downloaded, installed and deleted.
     */
    public static String apkFileName = "/mj.apk";
    /**
     * Full path of the APK, set by callNoUpdate or downFile and read by update when it launches
     * the installer.
     */
    private static String sFilePath;
    
    /**
     * goUpdateUrl opens an HTTP connection while on the UI thread. permitAll lifts the thread
     * policy that would otherwise reject network access on the main thread after Gingerbread, so
     * call this before any update.
     */
    public static void init() {
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }
    
    /**
     * The prompt must be built on the UI thread, so this only records the arguments in the static
     * fields and posts goUpdateUrl; desc is not used.
     */
    public static void callUpdate(final String url, int isForceUpdate, String desc, int luaFuncContinue){
    	sLuaFuncContinue = luaFuncContinue;
    	forceUpdate=isForceUpdate;
    	final AppActivity appActivity = (AppActivity)AppActivity.getContext();
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				goUpdateUrl(appActivity,url);
			}
		});
    }
    
    /**
     * Deletes an APK left in the files directory by an earlier download; nothing happens when none
     * exists.
     */
    public static void callNoUpdate(){
        sFilePath = AppActivity.getContext().getFilesDir().getAbsolutePath() + apkFileName;
        File file = new File(sFilePath);
        if (file.exists()) {
            file.delete();
        }
    }
    
    private static void goUpdateUrl(final AppActivity appActivity,final String url){
        sAppActivity = appActivity;

        try {
            URL downLoadUrl = new URL(url);
            httpConnection = (HttpURLConnection) downLoadUrl.openConnection();
            // Returns -1 when the response carries no length; that value passes the first branch
            // below and shows as "-1B".
            fileLengthBytes = httpConnection.getContentLength();// 文件总大小

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Picks the largest unit below the next threshold. For example, 2048 gives "2.00KB" and
        // 5242880 gives "5.00MB". At 1 GiB or more no branch matches and textLength stays null.
        String textLength = null;
        if (fileLengthBytes < 1024){
			textLength = String.valueOf(fileLengthBytes) + "B";
		}else if (fileLengthBytes < 1048576){
			textLength = String.format("%.2fKB", fileLengthBytes/1024.0);
		}else if (fileLengthBytes < 1073741824){
			textLength = String.format("%.2fMB", (double)fileLengthBytes/(1024*1024));
		}

        // isConn returns only 0, 1 or 2, so exactly one of the three branches below sets wifitype.
        int netState = isConn(AppActivity.getContext());
        // 1 wifi, 2 2G/3G
        if (netState == 1){
            wifitype =",当前为wifi环境，建议立即更新!";
        }
        if (netState == 2) {
            wifitype = ",当前为2G/3G网络，建议在wifi网络下更新!";
        }
        if (netState == 0) {
            wifitype = ",（警告）无网络";
        }
        // The dialog cannot be cancelled, so the user must press one of the two buttons. The
        // positive button carries the decline label and the negative button carries the confirm
        // label.
        AlertDialog dialog = new AlertDialog.Builder(appActivity).setTitle("发现新版本")
                .setMessage(
                        "新版本大小" + textLength
                                + wifitype)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (httpConnection != null) {
                            httpConnection.disconnect();
                        }
						// A forced update cannot be skipped, so declining closes the activity;
						// otherwise Lua continues on the GL thread.
						if(forceUpdate>0){
	                    	appActivity.finish();
	                    }else{
		                    appActivity.runOnGLThread(new Runnable() {
		                    	@Override
		                    	public void run() {
		                    // Guards against a handle that was already used; zeroing it after the
		                    // release keeps the continuation from running twice.
		                    if (sLuaFuncContinue > 0) {
			                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sLuaFuncContinue,"");
			                    Cocos2dxLuaJavaBridge.releaseLuaFunction(sLuaFuncContinue);
			                    sLuaFuncContinue = 0;
		                    }
		                    	}
		                    });
	                    }
                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress bar is built here on the UI thread because downFile shows
                        // it before it starts the worker thread.
                        pBar = new ProgressDialog(appActivity);// 进度条，在下载的时候实时更新进度，提高用户友好度
                        pBar.setTitle("正在下载");
                        pBar.setMessage("请稍候，正在努力下载中...");
                        pBar.setIndeterminate(false);
                        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        downFile(url);
                    }
                }).setCancelable(false).create();// 创建
        dialog.show();
    }
    
    /**
     * Returns 0 when there is no active network, 1 for Wi-Fi and 2 for any other connection type,
     * such as mobile data.
     */
    public static int isConn(Context context) {
        int netState = 0;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo(); // 获取网络服务
        if (network != null) { // 判断网络是否已经连接
            // 1 wifi, 2 2G/3G
            if (network.getType() == ConnectivityManager.TYPE_WIFI)
                netState = 1;
            else
                netState = 2;
        }
        return netState;
    }
    
    /**
     * Makes a fresh GET with the Apache client on a new thread. The body is copied in 2048-byte
     * chunks while each chunk advances the progress bar and count. The result is judged by
     * comparing count with the reported length.
     */
    private static void downFile(final String url) {
        pBar.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response = null;
                FileOutputStream fileOutputStream = null;

                int count = 0;

                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();

                    if (is != null) {
                        sFilePath = sAppActivity.getFilesDir().getAbsolutePath() + apkFileName;
                        File file = new File(sFilePath);
                        fileOutputStream = new FileOutputStream(file);
                        // The cast assumes the length fits an int. An unknown length (-1) gives
                        // the bar a negative maximum.
                        pBar.setMax((int) length);
                        byte[] buf = new byte[2048];
                        int ch = -1;
                        pBar.setCancelable(false);
                        // The connectivity check runs before every read, so losing the network
                        // ends the loop early and leaves count below length, which takes the
                        // failure branch.
                        while (isConn(sAppActivity) != 0) {
                            ch = is.read(buf);
                            if (ch == -1) {
                                break;
                            }
                            fileOutputStream.write(buf, 0, ch);
                            pBar.incrementProgressBy(ch);
                            count += ch;
                        }
                    }

                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // Success means at least the reported number of bytes arrived. With a
                    // 3000000-byte length, a copy cut off at 2048000 bytes shows the failure
                    // toast. When the length is -1, any count passes.
                    if(count >= length){
                        down();
                    }else{
                        pBar.cancel();
                        Runnable mUpdateResults = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AppActivity.getContext(),"下载失败，请检查网络重新下载", Toast.LENGTH_SHORT).show();
                            }
                        };
                        // The toast must be shown by the handler, so the failure runnable is
                        // posted to it from another short thread.
                        new Thread() {
                            public void run() {
                                handler.post(mUpdateResults);
                            }
                        }.start();
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An I/O error during the request or copy closes the progress bar and posts
                    // the same failure toast.
                    pBar.cancel();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppActivity.getContext(),"下载失败，请检查网络重新下载", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };
        }.start();
    }
    
    // 下载完成，开始安装
    private static void down() {
       // The installer intent and dialog changes must run on the UI thread, while this is called
       // from the download thread.
       sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                update();
                pBar.cancel(); 
            }
        });

    }

    // 安装函数
    private static void update() {
        String command;
        try {
            // The APK sits in the app's private files directory. Giving it 644 permissions lets
            // the separate package installer read it.
            command = "chmod 644 " + sFilePath;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the file with the APK MIME type so the system package installer handles it.
            intent.setDataAndType(Uri.fromFile(new File(sFilePath)), "application/vnd.android.package-archive");
            sAppActivity.startActivity(intent);
            pBar.cancel();
            // Finishes the activity after the installer starts. An exception anywhere above is
            // only printed and leaves the activity open.
            sAppActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
