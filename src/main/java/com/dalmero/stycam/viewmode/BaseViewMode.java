/*
 * Base for the camera screen's view modes. It inflates a shared layout, keeps references to the
 * shutter button, capture overlay, watermark image and the top and bottom container layouts, and
 * exposes the root view for the host to attach. The constructor does all of the inflation, so
 * every field is ready before a subclass uses it. Subclasses can show or hide a gift-box ad image
 * through a handler. showBoxAd creates a controller that releaseGiftBox frees.
 */
package com.dalmero.stycam.viewmode;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.CameraConfig;
import com.dalmero.stycam.camera.RotateImageView;
import com.dalmero.stycam.giftbox.GiftBoxController;
import com.cydelor.watermark.WatermarkListView;

public class BaseViewMode {
    protected Activity activity;
    protected AppSettings appConfig;
    protected CameraConfig cameraSettings;

    protected RotateImageView captureOverlay;

    protected View rootView;

    protected ImageView takePicButton;

    protected ImageView watermarkImage;
    protected WatermarkListView watermarkList;

    protected RelativeLayout topCameraLayout;
    protected RelativeLayout topButtonLayout;
    protected RelativeLayout topListLayout;
    /**
     * Package-private and created lazily inside showBoxAd's posted runnable. It is null before
     * that runnable runs and again after releaseGiftBox.
     */
    GiftBoxController giftBox;
    protected RelativeLayout bottomLeftButtonLayout;
    protected RelativeLayout bottomRightButtonLayout;
    protected RelativeLayout bottomListLayout;

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * mode. Every runnable posted here runs on that thread, in posting order.
     */
    private Handler handler = new Handler();

    /**
     * Settings and camera config are fetched once as shared instances. Views are inflated right
     * away, so construction must happen on a thread that can inflate views and has a looper for
     * the handler.
     */
    public BaseViewMode(Activity activity) {
        this.activity = activity;
        this.appConfig = AppSettings.instance();
        this.cameraSettings = CameraConfig.getInstance(activity.getApplicationContext());
        initViews();
    }


    private void initViews() {
        // Inflated with a null parent, so the layout params of the root element are not applied
        // here; whoever attaches rootView supplies its own.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_base, null);
        takePicButton = (ImageView) rootView.findViewById(R.id.takePic);
        captureOverlay = (RotateImageView) rootView.findViewById(R.id.capture_overlay);

        topCameraLayout = (RelativeLayout) rootView.findViewById(R.id.top_camera_rl);
        topButtonLayout = (RelativeLayout) rootView.findViewById(R.id.top_btn_rl);
        topListLayout = (RelativeLayout) rootView.findViewById(R.id.top_list_rl);
        bottomLeftButtonLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_left_btn_rl);
        bottomRightButtonLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_right_btn_rl);
        bottomListLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_list_rl);

        watermarkImage = (ImageView) rootView.findViewById(R.id.iv_watermark);
    }

    /**
     * When VIP ads are enabled, no controller is created. Otherwise the controller is built inside
     * a posted runnable, so giftBox is still unset when this method returns. Passing false strips
     * the controller's background once it exists.
     */
    protected void showBoxAd(final boolean setShowBackground){

        if(AppSettings.instance().isVipAdsEnabled()) {
            rootView.findViewById(R.id.box_ad);
        } else {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        giftBox = new GiftBoxController(activity, (ImageView) rootView.findViewById(R.id.box_ad));
                        if (!setShowBackground) {
                            giftBox.clearBackground();
                        }
                    }
                });
            }
        }
    }

    /**
     * Uses the same handler as showBoxAd, so the hide runs after any show that was posted earlier
     * and the final state is hidden. INVISIBLE keeps the space both views take in the layout.
     */
    protected void hideBoxAd(){
        handler.post(new Runnable() {
                @Override
                public void run() {
                    rootView.findViewById(R.id.box_ad).setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.box_ad_background).setVisibility(View.INVISIBLE);
                }
        });
    }



    public View getRootView() {
        return rootView;
    }

    public boolean isFullscreen() {
        return false;
    }

    /**
     * giftBox is nulled after release, so a second call does nothing. A controller whose creation
     * is still pending on the handler is not affected by this call.
     */
    public void releaseGiftBox() {
        if (giftBox != null) {
            giftBox.release();
            giftBox = null;
        }
    }
}
