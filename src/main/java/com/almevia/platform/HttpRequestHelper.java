/*
 * Sends form-encoded POST requests on a worker thread while a shared, non-cancelable loading
 * dialog covers the screen, and turns the reply into a success or failure callback. post shows the
 * dialog. The thread then encodes the parameters, sends them, reads the status, and dismisses the
 * dialog before interpreting the body. Dismissing and toasts are posted back to the activity's UI
 * thread, but the ResponseCallback methods themselves run on the worker thread.
 */
package com.almevia.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequestHelper {

    /**
     * One dialog shared by all requests; it is set to null on dismissal so the next post builds a
     * new one for its own activity.
     */
    private static Dialog loadingDialog = null;

    /**
     * Finds the layout, view ids, animation and style by resource name through ResourceHelper and
     * starts the image's animation before the dialog is ever shown.
     */
    protected static Dialog createLoadingDialog(Context context, String msg) {  
        LayoutInflater inflater = LayoutInflater.from(context);
  
        View v = inflater.inflate(ResourceHelper.getLayoutResource(context, "jd_loading"), null);// 得到加载view  
        LinearLayout layout = (LinearLayout) v.findViewById(ResourceHelper.getIdResource(context, "jd_loading_dialog"));// 加载布局  
        ImageView loadingImage = (ImageView) v.findViewById(ResourceHelper.getIdResource(context, "jd_loading_img"));  
        // 加载动画  
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, ResourceHelper.getAnimResource(context, "jd_loading_animation"));
        // 使用ImageView显示动画  
        loadingImage.startAnimation(loadingAnimation);  
  
        Dialog loadingDialog = new Dialog(context, ResourceHelper.getStyleResource(context, "jd_loading_dialog"));// 创建自定义样式dialog
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout);// 设置布局
        return loadingDialog;  
  
    }

    /**
     * Must be called on the UI thread because it shows the dialog directly.
     */
    public static void post(final Activity activity, final String reqUrl, final Map<String,String> params, final ResponseCallback callback) {

        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog(activity, "");
        }

        loadingDialog.show();

        new Thread() {
            public void run() {

                try {

                    StringBuilder builder = new StringBuilder();
                    // Builds key=value pairs joined by &, encoding only the values as UTF-8; for
                    // example {name: "a b"} becomes name=a+b. A null value makes URLEncoder.encode
                    // throw, which ends in the catch branch.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        builder.append(entry.getKey())
                                .append("=")
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8"))
                                .append("&");
                    }
                    // Drops the trailing & left by the last pair.
                    builder.deleteCharAt(builder.length() - 1);

                    byte[] data = builder.toString().getBytes("UTF-8");
                    URL url = new URL(reqUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);

                    OutputStream outStream = connection.getOutputStream();
                    outStream.write(data);

                    final int responseCode = connection.getResponseCode();

                    // The dialog is dismissed as soon as a status arrives, before the body is
                    // read, on both the 200 path and the error-status path.
                    dismissLoadingDialog(activity);

                    if (responseCode == 200) {
                        InputStream ins = connection.getInputStream();
                        String response = readStream(ins, "UTF-8");
                        // the body may carry account tokens, so only its size is logged
                        Log.d("HttpRequest", "response length:" + response.length());

                        JSONObject responseJson = new JSONObject(response);

                        int rspCode = responseJson.getInt("code");
                        // The server signals failure in the JSON body: code 0 carries its reason
                        // in msg, and any other code passes the whole object to onSuccess.
                        if (rspCode == 0) {
                            final String errorMsg = responseJson.getString("msg");
                            showToast(activity, errorMsg);
                            callback.onFailure(errorMsg);
                        }
                        else {
                            callback.onSuccess(responseJson);
                        }
                    } else {
                        // A status such as 404 becomes the message "error http status code:404".
                        String errmsg = String.format("error http status code:%d", responseCode);
                        showToast(activity, errmsg);
                        callback.onFailure(errmsg);
                    }

                } catch (Exception e) {
                    // Network, JSON and encoding errors, and a JSONException thrown by onSuccess
                    // itself, all land here and are reported through a toast and onFailure with
                    // the exception's message.
                    e.printStackTrace();
                    showToast(activity, e.getMessage());
                    dismissLoadingDialog(activity);
                    callback.onFailure(e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Collects the whole body in 1024-byte chunks and decodes it only at the end, so a multi-byte
     * character split across chunks still decodes correctly; the stream is closed after reading.
     */
    private static String readStream(InputStream inStream, String encoding) throws IOException {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            record.write(buffer, 0, len);
        }
        String text = new String(record.toByteArray(), encoding);
        inStream.close();
        return text;
    }

    private static void dismissLoadingDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    private static void showToast(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
