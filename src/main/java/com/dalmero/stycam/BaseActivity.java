/*
 * Base screen for the app's activities. On create it writes the display size and application
 * context into the shared AppSettings singleton and builds a MessageHandler that holds this
 * activity weakly. Other code posts Messages to that handler, and each one is forwarded to
 * dispatchMessage, which starts an activity, finishes, clears keep-screen-on, shows a toast or
 * runs a Runnable behind a progress view. Starting and finishing add slide transitions, while
 * launchActivity and finishWithoutAnimation skip them. onResume reapplies layout direction and
 * reports to Analytics, paired with onPause, and onDestroy hands the instance to the application's
 * leak watcher.
 */
package com.dalmero.stycam;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.melnetor.analytics.Analytics;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.ToastUtil;
import com.squareup.leakcanary.RefWatcher;
import com.ixtanex.hz.selfportrait.common.SettingsStore;

import java.io.File;
import java.lang.ref.WeakReference;

public class BaseActivity extends FragmentActivity {

    /**
     * When true, onResume forces left-to-right layout whatever the RTL support; it is only read
     * while applyLayoutDirection is true.
     */
    protected boolean forceLtrLayout = false;
    /**
     * Subclasses can set this to false so onResume leaves the decor view's layout direction alone.
     */
    protected boolean applyLayoutDirection = true;
    protected Typeface typeface = null;

    /**
     * Shared singleton that StylishApplication also writes; every BaseActivity that is created
     * overwrites its screen size and context fields.
     */
    public AppSettings appState = AppSettings.instance();
    /**
     * Null until onCreate runs; the progress cases in dispatchMessage use it to post work.
     */
    public MessageHandler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display size in pixels is written into the shared AppSettings, x into screenWidth and y
        // into screenHeight.
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        appState.screenWidth = outSize.x;
        appState.screenHeight = outSize.y;

        // The application context, not the activity, goes into the long-lived singleton so the
        // singleton does not keep this activity reachable.
        appState.context = this.getApplicationContext();
        handler = new MessageHandler(this);


    }

    @Override
    protected void onPause() {
        Analytics.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Layout direction is reset on every resume; View.setLayoutDirection exists only from API
        // 17, so on older versions nothing changes.
        if(applyLayoutDirection) {
            if(Build.VERSION.SDK_INT >= 17) {
                if(forceLtrLayout) {
                    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                } else {
                    if(CommonUtil.isRtlSupported()) {
                        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    } else {
                        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    }
                }

            }
        }

        Analytics.onResume(this);

    }

    @Override
    public void finish() {
        super.finish();
        // The back-slide transition must be set right after finish so it replaces the default exit
        // animation.
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    /**
     * Finishes without the back-slide transition that finish adds.
     */
    public void finishWithoutAnimation() {
        super.finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uri = intent.getData();
            if (uri != null) {
                if (uri.getScheme().equals("file")) {
                    File file = new File(uri.getPath());
                    Uri premissionUri;
                    try {
                        premissionUri = FileProvider.getUriForFile(getApplicationContext(), "com.dalmero.face.stycam.camera.provider", file);
                    } catch (Exception ex) {
                        // If getUriForFile throws, the method returns without starting anything.
                        return;
                    }
                    intent.setData(premissionUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            // Share intents carry their file in EXTRA_STREAM, which gets the same conversion.
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null && uri.getScheme().equals("file")) {
                File file = new File(uri.getPath());
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "com.dalmero.face.stycam.camera.provider", file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        super.startActivityForResult(intent, requestCode);
        //Default animation
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Starts with request code 0 through the superclass, so it skips both the URI rewriting and
     * the slide transition above.
     */
    public void launchActivity(Intent intent) {
        super.startActivityForResult(intent, 0);
    }

    /**
     * Runs on the main thread through MessageHandler. msg.what picks the action, and arg1, arg2
     * and obj carry its inputs as each case reads them.
     */
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 4097: { // start activity
                // arg1 is the request code, and this call goes through the overridden method, so
                // the URI rewriting and slide transition apply.
                startActivityForResult((Intent) msg.obj, msg.arg1);
                break;
            }
            case 4098: { // finish activity
                finish(); //Use animation
                break;
            }
            case 4099: { // clear keep screen on
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            }
            case 4100: { // toast
                // arg1 must be nonzero and arg2 is the duration; an arg2 of 0 becomes
                // LENGTH_SHORT.
                LogUtil.assertTrue((0 != msg.arg1 ? true : false));
                if (0 == msg.arg2) {
                    msg.arg2 = Toast.LENGTH_SHORT;
                }
                ToastUtil.show(appState.context, msg.arg2, msg.arg1);
                break;
            }
            case 4101: { // run with progress
                // obj must be a Runnable. It is handed to SettingsStore.runWithProgress together
                // with this handler.
                boolean bool = msg.obj instanceof Runnable;
                SettingsStore.assertTrue(bool);
                SettingsStore.runWithProgress(this, null, null,
                        (Runnable) msg.obj, handler);
                break;
            }
            case 4102: { // run with progress dialog
                SettingsStore.assertTrue(msg.obj instanceof Runnable);
                // The dialog is shown first and the task is posted 50 ms later, which gives the
                // dialog a chance to appear before the task blocks the main thread. The dialog is
                // dismissed once the task returns.
                final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
                dialog.setContentView(R.layout.camera_panel_progress);
                dialog.show();
                final Runnable task = (Runnable) msg.obj;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        task.run();
                        dialog.dismiss();
                    }
                }, 50);
                break;
            }

            default: {
                // Unknown codes are logged and then fail the assertion.
                LogUtil.logFormat("BaseActivity", "invalaid message %d", msg.what);
                LogUtil.assertTrue(false);
                break;
            }
        }
    }

    protected void clearKeepScreenOn() {
        // Drops any queued 4099 message first; otherwise a delayed clear could undo the flag state
        // this method sets.
        handler.removeMessages(4099);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void keepScreenOn() {
        // A pending 4099 message is removed so it cannot turn the flag off right after it is set
        // here.
        handler.removeMessages(4099);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);

    }

    /**
     * Static and holding the activity weakly, so queued messages do not keep a destroyed activity
     * alive. A message that arrives after the activity is collected is dropped.
     */
    public static class MessageHandler extends Handler {
        private WeakReference<BaseActivity> activityRef = null;

        public MessageHandler(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
            if (null != activity) {
                activity.dispatchMessage(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getRefWatcher returns null when the application context is not a StylishApplication; the
        // exception that follows is caught here, along with any exception thrown by watch.
        RefWatcher refWatcher = StylishApplication.getRefWatcher(this);
        try {
            refWatcher.watch(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
