/*
 * Provides the shared full-screen activity shell. onCreate clears the window background, keeps the
 * screen on and asks for phone-state and storage permissions with request code 1. It then inflates
 * the subclass layout from getLayoutId and only afterwards calls initViews, so subclasses must
 * look up their views there. On Android P and later, when the secure setting display_notch_status
 * reads 0, the window goes full screen and extends into the short-edge cutout. The static
 * myWebview is paused and resumed with the activity lifecycle, and the keyboard listener toggles
 * the navigation bar and relayouts the content.
 */
package com.ralvenor.huanling.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bytedance.applog.AppLog;
import com.ralvenor.huanling.R;
import com.ralvenor.huanling.application.Constants;
import com.ralvenor.huanling.http.DownImg;
import com.ralvenor.huanling.utils.AndroidBug5497Workaround2;
import com.ralvenor.huanling.utils.Preferences;
import com.ralvenor.huanling.widget.KeyboardStateObserver;
import com.ralvenor.tzlibrary.View.MyBridgeWebView;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance and outlives any one activity; onPause and
     * onResume act on whichever web view a subclass last assigned, and do nothing while it is
     * null.
     */
    protected static MyBridgeWebView myWebview;
    protected ImageView loadIng;
    /**
     * Cutout height in pixels; it stays 0 until a subclass measures it.
     */
    protected int notch_height = 0;
    protected final String[] START_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Decor view height captured each time the bottom menu is hidden; it stays 0 on API 18 and
     * lower, or before the view has been laid out.
     */
    public int scrHeight = 0;
    /**
     * Request code for permission requests whose results a subclass forwards on; the startup
     * request in onCreate uses code 1 instead.
     */
    public static final int REQUEST_CODE_PERMISSIONS_REQUEST = 99;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing the window background before super.onCreate means the window draws no
        // background under the full-screen content.
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The answer arrives later in onRequestPermissionsResult with request code 1, so the
        // layout is built without waiting for it.
        ActivityCompat.requestPermissions(this, START_PERMISSIONS, 1);

        setContentView(getLayoutId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A missing setting reads as 0, so devices that lack it take the full-screen,
            // cutout-filling path.
            int dsNotch=Settings.Secure.getInt(this.getContentResolver(),"display_notch_status",0);
            if (dsNotch==0){
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(params);
            }
        }
        // Runs after setContentView so initViews can find views in the inflated layout.
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (myWebview != null) {
            myWebview.stopMusic();
        }
        AppLog.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myWebview != null) {
            myWebview.resumeMusic();
        }
        try {
            // Any exception thrown while changing the system UI flags is ignored, so resuming
            // carries on.
            hideBottomUIMenu();
        } catch (Exception e){
        }
        AppLog.onResume(this);
    }
    /**
     * 隐藏底部虚拟键盘菜单栏
     */
    protected void hideBottomUIMenu(){
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            View decorView = getWindow().getDecorView();
            // With the sticky immersive flag, a swipe shows the bars only briefly and they hide
            // again by themselves.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
            // getHeight returns 0 if the decor view has not been laid out yet.
            scrHeight = decorView.getHeight();
        }
    }

    /**
     * 显示虚拟按键
     */
    protected void showMenu(){
        // System UI flags are only changed on KitKat and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE );

    }

    protected void keyboardListener() {
        // While the keyboard is up the navigation bar is shown, and it is hidden again afterwards;
        // in both cases the resize helper is asked to relayout the content.
        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {
                showMenu();

                AndroidBug5497Workaround2.getInstance(BaseActivity.this).possiblyResizeChildOfContent();
            }

            @Override
            public void onKeyboardHide() {
                hideBottomUIMenu();
                AndroidBug5497Workaround2.getInstance(BaseActivity.this).possiblyResizeChildOfContent();
            }
        });
    }
    public abstract int getLayoutId();
    public abstract void initViews();
    /**
     * Returns true when the same view was tapped less than 1500 ms earlier; a null view is never
     * fast. The time is stored in the view tag on every call, even a rejected one, so steady taps
     * keep failing: taps at 0, 1000 and 2000 ms give false, true, true.
     */
    protected boolean isFastMultiClick(View view) {
        if(view==null){return false;}
        Long lastClickTime = (Long) view.getTag(R.id.view_fast_multi_click);
        boolean isFast = false;
        // 1.5s内 快速多次点击无效
        view.setTag(R.id.view_fast_multi_click, System.currentTimeMillis());
        if (lastClickTime != null && System.currentTimeMillis() - lastClickTime < 1500) {
            isFast = true;
        }
        return isFast;
    }

    /**
     * Shared static id, empty until WebViewActivity loads it from preferences or generates and
     * saves it.
     */
    public static String ext = "";
    /**
     * Per-instance guard, so each activity starts the download at most once.
     */
    private boolean downResourcesStart = false;
    /**
     * Downloads only when Constants.playAndDown is set, once per instance, and only if the
     * DOWN_RESOURCES preference is not already true; the guard is set before that check, so later
     * calls return early either way.
     */
    protected void startDownResources() {
        if (!Constants.playAndDown) {
            return;
        }
        if (downResourcesStart) {
            return;
        }
        downResourcesStart = true;
        if (Preferences.getPrefer().getBoolean("DOWN_RESOURCES", false)) {
            return;
        }
        DownImg.downloadFile(getApplicationContext());
    }
}
