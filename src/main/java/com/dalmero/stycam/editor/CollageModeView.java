/*
 * Builds the collage editor's button layer on top of the base view mode and sends its clicks to
 * the collage activity for saving, sharing, border cycling and going back. The constructor
 * inflates the layouts and wires one shared click listener to every button. In done mode, share
 * and save are hidden and the main button becomes a save-then-toast action. A shared isBusy flag
 * drops clicks while an asynchronous save is pending. When a watermark is configured, overlay
 * placement waits for the collage view's layout callback, which records the position and scale
 * that applyWatermark later reuses.
 */
package com.dalmero.stycam.editor;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.melnetor.analytics.Analytics;
import com.melnetor.collage.CollageView;
import com.melnetor.share.ShareActivity;
import com.melnetor.stats.DetailStats;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.RotateImageView;
import com.dalmero.stycam.viewmode.BaseViewMode;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkListView;
import com.cydelor.watermark.WatermarkManager;
import com.cydelor.watermark.WatermarkRenderer;
import com.cydelor.watermark.WatermarkSelectListener;

import java.util.HashMap;

public class CollageModeView extends BaseViewMode {
    /**
     * Fixed at construction; selects the save-only (done) flow over the share flow for the main
     * button and hides share and save.
     */
    private boolean isDoneMode = false;
    /**
     * Set before an asynchronous save and cleared in its onSaved callback, so clicks arriving
     * meanwhile are dropped. On the share paths it is cleared right after share() returns, so
     * there it only covers the synchronous call.
     */
    private boolean isBusy = false;
    private RelativeLayout bottomButtonLayout;
    
    private RelativeLayout saveTipsLayout;
    private Runnable hideTipsTask;
    
    /**
     * Ordered by border size, and borderIndex indexes both this array and the collage view's
     * border setting. Index 0 is therefore the no-border state that removeBorder also applies.
     */
    private int[] borderIcons = {
            R.drawable.ic_camera_collage_nobound_selector,
            R.drawable.ic_camera_collage_bound_small_selector,
            R.drawable.ic_camera_collage_bound_middle_selector,
            R.drawable.ic_camera_collage_bound_large_selector,};

    /**
     * Starts at 1, the small-border icon, and is applied to the collage view during construction.
     */
    private int borderIndex = 1;
    private RotateImageView borderButton;
    private ImageView saveButton;
    
    private ImageView shareButton;

    /**
     * Time of the last accepted share tap from the top bar, used to ignore double taps.
     */
    public long lastShareTime = 0;
    
    
    private ImageView backButton;
    /**
     * Filled by the layout-done callback and read by applyWatermark. A watermark picked before
     * that callback has run is placed with 0 and 0.0.
     */
    private int positionIndex;
    private float positionScale;

    /**
     * Single listener for all buttons. Each case may set an analytics event name, which is logged
     * once after the switch when it is non-null.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isBusy) {
                return;
            }
            String event = null;
            int id = v.getId();
            HashMap<String, String> argu = new HashMap<String, String>();
            switch (id) {
                // isBusy stays true until the save callback shows the save tip through initViews
                // and clears it.
                case R.id.iv_save_img:
                    isBusy = true;
                    event = "collage_click_save";
                    ((CollageActivity) activity).saveCollage(new CollageActivity.OnSaveListener() {

                        @Override
                        public void onSaved(String path, Uri uri) {
                            initViews();
                            isBusy = false;
                        }
                    });
                    // The watermark statistic is recorded as soon as the save is requested, not
                    // when it finishes, with the configured watermark index as the name.
                    boolean collage = appConfig.isWatermarkSet();
                    Log.i("jdoe", "collage=" + collage);
                    if (collage) {
                        int theme = appConfig.getWatermarkIndex();
                        HashMap<String, String> eventMap = new HashMap<String, String>();
                        eventMap.put("watermark_name", Integer.toString(theme));
                        DetailStats.recordEvent(activity, "preedit_watermark_save_click", eventMap);
                    }
                    break;
                // In done mode the main button saves and shows a toast. Otherwise it switches to
                // the pressed share image, which share() sets back to normal once the save
                // completes.
                case R.id.takePic:
                    if (isDoneMode) {
                        isBusy = true;
                        ((CollageActivity) activity).saveCollage(new CollageActivity.OnSaveListener() {

                            @Override
                            public void onSaved(String path, Uri uri) {
                                ((CollageActivity) activity).showSaveToast();
                                isBusy = false;
                            }
                        });
                    } else {
                        takePicButton.setImageResource(R.drawable.share_pressed);
                        event = "collage_click_share";
                        share();
                    }
                    break;
                case R.id.back_image:
                    event = "collage_click_back";
                    activity.finish();
                    break;
                case R.id.paddingButton:
                    event = "collage_click_border";
                    // Example: with four icons, index 3 becomes 4 and wraps to 0 (no border); the
                    // next tap gives 1.
                    borderIndex++;
                    borderIndex = borderIndex % borderIcons.length;
                    borderButton.setImageResource(borderIcons[borderIndex]);
                    setBorderIndex(borderIndex);
                    break;
                case R.id.iv_sure:
                    isBusy = true;
                    event = "collage_click_share";
                    share();
                    isBusy = false;
                    break;
                case R.id.share_image:
                    // A tap before the platform double-tap timeout has passed since the last
                    // accepted tap is ignored. lastShareTime changes only on accepted taps, so
                    // rapid repeats keep being rejected.
                    if (System.currentTimeMillis() - lastShareTime > ViewConfiguration.getDoubleTapTimeout()) {
                        event = "collage_click_share";
                        lastShareTime = System.currentTimeMillis();
                        
                        isBusy = true;
                        share();
                        isBusy = false;
                    }
                    break;
                default:
                    break;
            }
            if (event != null) {
                Analytics.logEvent(appConfig.context, event);
            }
        }
    };

    protected Animation pushInAnim = null;
    protected Animation pushOutAnim = null;


    /**
     * The activity must be a CollageActivity, because every listener casts it to reach saveCollage
     * and collageView.
     */
    public CollageModeView(CollageActivity context, boolean isDoneMode) {
        super(context);
        activity = context;
        this.isDoneMode = isDoneMode;
        initViews3();
    }

    /**
     * Order matters here: layouts are inflated into the base containers before any lookup.
     * borderButton is first bound in the right-side layout and then, outside done mode, rebound to
     * the bottom bar's copy, so later clicks and removeBorder act on the bottom bar's button.
     */
    private void initViews3() {
        View.inflate(activity, R.layout.view_mode_normal_top, this.topButtonLayout);
        View.inflate(activity, R.layout.view_mode_collage_right_btn, this.bottomRightButtonLayout);
        View.inflate(activity, R.layout.view_mode_capture_bottom_list, this.bottomListLayout);
        
        // Elevation and ripple backgrounds are Lollipop APIs, so they are applied only from that
        // level up.
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            this.topCameraLayout.setBackgroundColor(0xFFFFFFFF);
            this.topCameraLayout.setElevation(DensityUtil.dpToPx(activity, 4.0f));
        }
        
        // no shuffle button for collage mode
        this.bottomListLayout.findViewById(R.id.ctshuffle).setVisibility(View.GONE);

        // Take pic button.
        if(!this.isDoneMode){
            this.takePicButton.setImageResource(R.drawable.share_normal);
        }else{
            this.takePicButton.setImageResource(R.drawable.pre_editor_done_selector);
        }
        this.takePicButton.setOnClickListener(this.clickListener);

        this.borderButton = (RotateImageView) this.bottomRightButtonLayout.findViewById(R.id.paddingButton);
        setBorderIndex(this.borderIndex);
        this.borderButton.setOnClickListener(this.clickListener);

        this.shareButton = (ImageView) this.topButtonLayout.findViewById(R.id.share_image);
        this.shareButton.setOnClickListener(this.clickListener);
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            this.shareButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }
        this.backButton = (ImageView) this.topButtonLayout.findViewById(R.id.back_image);
        this.backButton.setOnClickListener(this.clickListener);
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            this.backButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }
        this.saveButton = (ImageView) this.topButtonLayout.findViewById(R.id.iv_save_img);
        this.saveButton.setOnClickListener(this.clickListener);
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            this.saveButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }

        // In done mode, share, save and the box ad are hidden, leaving the main button as the only
        // save path.
        if (this.isDoneMode) {
            this.shareButton.setVisibility(View.INVISIBLE);
            this.saveButton.setVisibility(View.INVISIBLE);
            this.hideBoxAd();
        }
        // The bottom button container is raised above its siblings. Outside done mode its contents
        // are replaced by the collage bottom bar, which holds the border and confirm buttons.
        this.rootView.findViewById(R.id.bottom_btn_rl).bringToFront();
        if(!this.isDoneMode){
            this.bottomButtonLayout = (RelativeLayout) this.rootView.findViewById(R.id.bottom_btn_rl);
            this.bottomButtonLayout.removeAllViews();
            View.inflate(activity, R.layout.view_mode_collage_bottom_btn, this.bottomButtonLayout);
            this.borderButton = (RotateImageView) this.bottomButtonLayout.findViewById(R.id.paddingButton);
            this.borderButton.setOnClickListener(this.clickListener);
            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                this.borderButton.setBackgroundResource(R.drawable.ripple_round_bg);
            }
            this.bottomButtonLayout.findViewById(R.id.iv_sure).setOnClickListener(this.clickListener);
            if(CommonUtil.isPackageInstalled(activity.getApplicationContext(), "sFUstampKe")){
            }
            
            setBorderIndex(borderIndex);
        }
        // Runs after all layouts are inflated, because both methods look up views inside them.
        initSaveTips();
        initWatermark();
        if(!this.isDoneMode){
            showBoxAd(true);
        }
    }

    @Override
    public View getRootView() {
        return this.rootView;
    }
    
    private void initSaveTips() {
        // 初始化保存提示
        saveTipsLayout = (RelativeLayout) bottomListLayout.findViewById(R.id.rl_save_tips);
        hideTipsTask = new Runnable() {

            @Override
            public void run() {
                hideSaveTips();
            }
        };
    }
    
    /**
     * Shows the save-tip strip with the push-in animation only if it is not already visible. It
     * schedules hideTipsTask after 2000 ms, removing any pending one first so only a single hide
     * is queued. getHandler returns null while the view is detached; then nothing is scheduled and
     * the strip stays visible.
     */
    protected void initViews() {
        if (saveTipsLayout.getVisibility() != View.VISIBLE) {
            saveTipsLayout.setVisibility(View.VISIBLE);
            if (pushInAnim == null) {
                pushInAnim = AnimationUtils.loadAnimation(appConfig.context, R.anim.push_in);
            }
            saveTipsLayout.startAnimation(pushInAnim);

            Handler handler = rootView.getHandler();
            if (handler != null) {
                handler.removeCallbacks(hideTipsTask);
                handler.postDelayed(hideTipsTask, 2000);
            }
        }
    }

    /**
     * The visibility check makes repeated calls do nothing; the push-out animation is loaded once
     * and cached.
     */
    private void hideSaveTips() {
        if (saveTipsLayout.getVisibility() == View.VISIBLE) {
            saveTipsLayout.setVisibility(View.GONE);
            if (pushOutAnim == null) {
                pushOutAnim = AnimationUtils.loadAnimation(appConfig.context, R.anim.push_out);
            }
            saveTipsLayout.startAnimation(pushOutAnim);
        }
    }
    
    /**
     * If the activity's collage view is null, the NullPointerException is caught and the border is
     * simply not applied, while the button icon keeps the new index.
     */
    public void setBorderIndex(int index) {
        try {
            ((CollageActivity) activity).collageView.setBorderIndex(index);
        } catch (NullPointerException e) {
            
        }
    }

    /**
     * Sets the collage border to none and hides the border button. The separator exists only in
     * the bottom bar inflated outside done mode, hence the guard.
     */
    public void removeBorder() {
        try {
            ((CollageActivity) activity).collageView.setBorderIndex(0);
        } catch (NullPointerException e) {
            
        }
        this.borderButton.setVisibility(View.GONE);
        if(!this.isDoneMode){
            this.bottomButtonLayout.findViewById(R.id.collage_button_seperator).setVisibility(View.GONE);
        }
    }

    /**
     * Saves the collage first, then starts ShareActivity for a result with request code 233,
     * passing the saved image both as the intent data URI and as the shareImagePath extra.
     */
    private void share() {
        ((CollageActivity) activity).saveCollage(new CollageActivity.OnSaveListener() {

            @Override
            public void onSaved(String saveToSDCardPath, Uri uri) {
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.setData(uri);
                intent.putExtra("shareImagePath", saveToSDCardPath);
                activity.startActivityForResult(intent, 233);
                takePicButton.setImageResource(R.drawable.share_normal);
            }
        });
    }
    
    /**
     * setLayoutDirection needs API 17, matching the annotation.
     */
    @TargetApi(17)
    private void initWatermark() {
        watermarkList = (WatermarkListView) rootView.findViewById(R.id.watermark_list);
        watermarkList.setLayoutDirection(CommonUtil.isRtlSupported() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        // Only when a watermark is configured are the animations preloaded and the list listeners
        // and layout callback registered; otherwise the list is left unwired.
        if (appConfig.isWatermarkSet()) {
            pushInAnim = AnimationUtils.loadAnimation(appConfig.context, R.anim.push_in);
            pushOutAnim = AnimationUtils.loadAnimation(appConfig.context, R.anim.push_out);

            // 布局完成后添加对应的水印
            ((CollageActivity) activity).collageView.setOnLayoutParamsDoneListener(new CollageView.OnLayoutParamsDoneListener() {

                @Override
                public void onLayoutParamsDone(int position, float scale) {
                    // Stores the placement for later use by applyWatermark. Index 0 means no
                    // watermark: the collage gets null and the overlay is made fully transparent,
                    // yet it is still positioned and clickable so the user can open the list.
                    positionIndex = position;
                    positionScale = scale;
                    Watermark watermark = (Watermark) WatermarkManager.getWatermarks().get(appConfig.getWatermarkIndex());
                    watermarkImage.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (watermarkList.getVisibility() == View.VISIBLE) {
                                hideWatermarkList();
                            } else {
                                watermarkList.setVisibility(View.VISIBLE);
                                watermarkList.startAnimation(pushInAnim);
                                watermarkList.bringToFront();
                                HashMap<String, String> hashmap = new HashMap<String, String>();
                                hashmap.put("activity", "Collage");
                                Analytics.logEvent(appConfig.context, "watermark_show_list", hashmap);
                            }
                        }
                    });
                    ((CollageActivity) activity).collageView.updateWaterMark(appConfig.getWatermarkIndex() == 0 ? null : watermark);
                    CollageView collageView = ((CollageActivity) activity).collageView;
                    // The bound uses the collage view's edges in its parent's coordinates. The
                    // computed float rectangle is truncated to int margins and size for the
                    // overlay's layout params.
                    RectF bound = new RectF(collageView.getLeft(), collageView.getTop(), collageView.getRight(), collageView.getBottom());
                    RectF cur = WatermarkRenderer.computeBounds(positionIndex, positionScale, watermark, activity.getResources(), bound);
                    LayoutParams para = (LayoutParams) watermarkImage.getLayoutParams();
                    para.leftMargin = (int) cur.left;
                    para.topMargin = (int) cur.top;
                    para.width = (int) cur.width();
                    para.height = (int) cur.height();
                    watermarkImage.setLayoutParams(para);
                    watermarkImage.setVisibility(View.VISIBLE);
                    // Alpha 0 hides the placeholder overlay while keeping it visible to touches.
                    if (appConfig.getWatermarkIndex() == 0) {
                        watermarkImage.setAlpha(0);
                    }
                }
            });

            // 让水印列表滚动到选中位置
            watermarkList.setCurrentIndex(appConfig.getWatermarkIndex());

            // 水印列表中返回按钮事件处理
            watermarkList.setDownClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideWatermarkList();
                }
            });

            // 水印列表中选择水印事件处理
            watermarkList.setOnWaterSelectedListener(new WatermarkSelectListener.OnWaterSelectedListener() {

                @Override
                public void onWaterSelected(Watermark watermark, int watermarkIndex) {
                    // 不选择水印则不显示水印
                    if (watermarkIndex == 0) {
                        ((CollageActivity) activity).collageView.setWaterMark(null);
                        watermarkImage.setAlpha(0);
                        
                    } else {
                        watermarkImage.setAlpha(255);
                        applyWatermark(watermark);
                    }
                    // The stored index comes from the watermark's position in the manager's list,
                    // not from the watermarkIndex argument.
                    appConfig.setWatermarkIndex(WatermarkManager.getWatermarks().indexOf(watermark));
                }
            });
        }
        
    }


    /**
     * Repeats the layout callback's placement using the saved positionIndex and positionScale,
     * then hands the watermark to the collage view so it is drawn there.
     */
    private void applyWatermark(Watermark watermark) {
        CollageView collageView = ((CollageActivity) activity).collageView;
        RectF bound = new RectF(collageView.getLeft(), collageView.getTop(), collageView.getRight(), collageView.getBottom());
        RectF cur = WatermarkRenderer.computeBounds(positionIndex, positionScale, watermark, activity.getResources(), bound);
        LayoutParams para = (LayoutParams) watermarkImage.getLayoutParams();
        para.leftMargin = (int) cur.left;
        para.topMargin = (int) cur.top;
        para.width = (int) cur.width();
        para.height = (int) cur.height();
        watermarkImage.setLayoutParams(para);
        watermarkImage.setVisibility(View.VISIBLE);
        collageView.setWaterMark(watermark);
    }

    
    /**
     * 隐藏水印列表
     */
    public void hideWatermarkList() {
        // The null check covers the case where the list was never looked up; the visibility check
        // avoids replaying the animation.
        if (watermarkList != null && watermarkList.getVisibility() == View.VISIBLE) {
            watermarkList.setVisibility(View.GONE);
            watermarkList.startAnimation(pushOutAnim);
        }
    }
    
    // 水印列表显示时先隐藏水印列表
    @Override
    public boolean isFullscreen() {
        boolean isFullscreen = false;
        if (watermarkList != null && watermarkList.getVisibility() == View.VISIBLE) {
            Log.i("jdoe", "null");
            watermarkList.setVisibility(View.GONE);
            isFullscreen = true;
        } else {
            isFullscreen = super.isFullscreen();
        }
        return isFullscreen;
    }
}
