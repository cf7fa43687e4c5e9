/*
 * Shows a login chooser sized from the display. On a button tap it closes itself and tells the
 * game which provider was picked through MyPlatform.LoginBtnClick. A static sInstance lets
 * myDestory close the screen from outside, and activity results received here are handed to
 * MyPlatform.PlatformCallback.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.almevia.p16g.googleplay.R;

public class LoginActivity extends Activity {
    private Button btn_facebook = null;
    private Button btn_google = null;
    public static LoginActivity sInstance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // The top blank area takes 30% of the display height and the login area 70%; for example,
        // a 1920-pixel-tall display gives 576 and 1344.
        LinearLayout blank_layout = (LinearLayout) findViewById(R.id.blank_layout);
        ViewGroup.LayoutParams blankP = blank_layout.getLayoutParams();
        blankP.height = (int) (getHeight()*0.3);
        blank_layout.setLayoutParams(blankP);

        LinearLayout linear  = (LinearLayout) findViewById(R.id.login_layout);
        ViewGroup.LayoutParams linearP = linear.getLayoutParams();
        linearP.height = (int)(getHeight()*0.7);
        linear.setLayoutParams(linearP);

        btn_facebook = (Button) findViewById(R.id.btn_facebook);
        btn_google = (Button) findViewById(R.id.btn_google);
        // Both buttons are 70% of the display width, with a height of width*78/347 in integer
        // math; for example, a 1080-pixel-wide display gives a width of 756 and a height of 169.
        int width = getWidth();
        int height = width*78/347;
        ViewGroup.LayoutParams facebookP = btn_facebook.getLayoutParams();
        facebookP.width = width;
        facebookP.height = height;
        btn_facebook.setLayoutParams(facebookP);

        ViewGroup.LayoutParams googleP = btn_google.getLayoutParams();
        googleP.width = width;
        googleP.height = height;
        btn_google.setLayoutParams(googleP);

        sInstance = this;
        btn_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes this screen before reporting the choice.
                myDestory();
                MyPlatform.LoginBtnClick("facebook");
            }
        });

        btn_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDestory();
                MyPlatform.LoginBtnClick("google");
            }
        });
    }

    /**
     * Static so that other code can close the screen; clearing sInstance makes a second call do
     * nothing.
     */
    public static void myDestory(){
        if (sInstance !=null){
            sInstance.finish();
            sInstance = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points here, so a newer instance's reference
        // survives this one's teardown.
        if (sInstance == this) {
            sInstance = null;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Forwards after the default handling, so the platform layer receives results of flows
        // started from this activity.
        MyPlatform.PlatformCallback(requestCode,resultCode,data);

    }

    private int getWidth(){
        // Returns 70% of the display width, while getHeight returns the full height.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        return (int)(width*0.7);
    }
    private int getHeight(){
        int height = getWindowManager().getDefaultDisplay().getHeight();
        return height;
    }
}
