/*
 * Shows one image through a filter view, lets the user change the filter and brightness with
 * gestures, and saves the result. onCreate reads the image URI from the launching intent, then
 * initFilterView sets up the view and a PreEditorTopMode controller, and applyIntentParams loads
 * the image and replays the settings passed in as extras. Touch callbacks from the
 * TouchControlView change the filter view and the controller. saveImage renders the image to a
 * file and either reports it to a SaveListener or, when the activity was started from an external
 * intent, writes it into the caller's content URIs and returns a result. onActivityResult handles
 * the filter screen (requests 2 and 111), request 1 and the share screen (request 0).
 */
package com.dalmero.stycam.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.melnetor.stats.DetailStats;
import com.melnetor.filter.FilterView;
import com.melnetor.filter.PreviewEditorFilterView;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.util.BeautyUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.PermissionChecker;
import com.melnetor.util.MediaSaver;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.AppUtil;
import com.melnetor.util.CameraHelper;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ExifUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.R;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.camera.CameraConfig;
import com.dalmero.stycam.camera.TouchControlView;
import com.cydelor.share.dispatch.ShareDispatcher;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the TouchListener of the touch controller view, so press, fling, long-press
 * and slide gestures reach the filter view and the top controller.
 */
public class PreEditorActivity extends BaseActivity implements TouchControlView.TouchListener {
    /**
     * Shared settings singleton; supplies the watermark index, the caller's image URIs and the
     * flags that are logged on save.
     */
    private AppSettings appSettings = AppSettings.instance();

    public PreviewEditorFilterView filterView = null;
    /**
     * Taken from the intent data; onCreate finishes the activity when it is null.
     */
    public Uri inputUri = null;
    /**
     * File URI of the last image saved by saveImage; it is deleted again when request 1 comes back
     * without RESULT_OK.
     */
    public Uri savedUri = null;
    /**
     * Read from "shareActivityCallFromGallery" with default 1. Value 1 marks the view as from the
     * gallery, 2 skips the original-image load and the watermark, and 4 sets collageMode in
     * getWatermark.
     */
    public int shareSource;
    public boolean fromCamera;
    /**
     * When true, saveImage writes into the caller's URIs and finishes with a result instead of
     * calling the SaveListener.
     */
    private boolean startFromIntent = false;
    private ArrayList<Filter> filters = null;
    private PreEditorTopMode previewController = null;
    /**
     * Chosen again on each save that renders, and replaced by the path of a file-scheme URI from
     * the settings when started from an intent.
     */
    private String savePath = null;
    private String tempPath = null;
    @SuppressWarnings("unused")
    private ShareDispatcher shareHelper = null;
    private Runnable hideToastRunnable;
    /**
     * Set when the share screen returns type 3; the activity stays open in that case.
     */
    public boolean openStickerRequested = false;
    public boolean collageMode = false;
    public boolean paused = false;
    /**
     * Rotation read from the "filterDegree" extra (default 0) and passed with every setFilter
     * call.
     */
    private int filterDegree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.dalmero.stycam.editor.PreEditorActivity");
        forceLtrLayout = true;
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_pre_editor);
        inputUri = this.getIntent().getData();
        this.filterDegree = this.getIntent().getIntExtra("filterDegree",0);
        // Without an image URI, a toast is shown and the activity finishes before initFilterView
        // runs.
        if (inputUri == null) {
            // 没有传入参数
            ToastUtil.show(this, R.string.invalid_file);
            finishWithoutAnimation();
        } else {
            initFilterView();
        }
    }

    /**
     * Builds the editor from the intent extras. The controller must exist before applyIntentParams
     * runs, because the filter view reports its display rect to it.
     */
    private void initFilterView() {
        Intent intent = this.getIntent();
        this.shareSource = this.getIntent().getIntExtra("shareActivityCallFromGallery", 1);
        this.fromCamera = this.getIntent().getBooleanExtra("isFromCamera", false);
        // Checks for null because the view may report its rect before previewController is
        // assigned further down.
        FilterView.PreviewRectListener previewRectListener = new FilterView.PreviewRectListener() {
            @Override
            public void onPreviewDisplayRectDone(RectF rectf) {
                if (previewController!= null) {
                    previewController.adjustLayout(rectf);
                }
            }
        };

        this.filterView = (PreviewEditorFilterView) this.findViewById(R.id.pre_edit_filter_view);
        // Defaults to 0.75 when the caller passes no aspect.
        float aspect = intent.getFloatExtra("aspect", 0.75f);
        this.filterView.setAspect(aspect);
        this.filterView.setPreviewDisplayRectDoneListener(previewRectListener);

        // Images that do not come from the camera get no top or bottom panel.
        if (!this.fromCamera) {
            this.findViewById(R.id.top_panel_rl).setVisibility(View.GONE);
            this.findViewById(R.id.bottom_panel_rl).setVisibility(View.GONE);
        }
        this.filterView.setOpenEffect(this.fromCamera);
        if (this.shareSource == 1) {
            this.filterView.markFromGallery();
        }

        this.filterView.setScaleToFit(false);

        float beauty = intent.getFloatExtra("beauty", 0.5f);
        intent.getIntExtra("height_top_offset", 0);

        String filter = intent.getStringExtra("filter");
        this.startFromIntent = intent.getBooleanExtra("camera_start_from_what_intent", false);

        // The controller gets the same filter name, beauty and aspect that applyIntentParams later
        // applies to the view, so its UI starts in step with the image.
        this.previewController = new PreEditorTopMode(this, this.filterView, filter, beauty, this.startFromIntent, this.fromCamera,aspect);
        // If applyIntentParams returns false (no URI, or the image fails to load), the activity
        // finishes.
        AppUtil.runWithProgress(this, new Runnable() {
            @Override
            public void run() {
                if (!applyIntentParams()) {
                    PreEditorActivity.this.finishWithoutAnimation();
                }
            }
        }, this.handler);

        TouchControlView touchControllerView = (TouchControlView) this.findViewById(R.id.pre_edit_touch_controller);
        // Slide is enabled so vertical or horizontal drags reach onSlide and change brightness.
        touchControllerView.setInputLocked(true);
        touchControllerView.setSlideEnabled(true);
        touchControllerView.setTouchControlListener(this);

        // Reverses showSaveToast: the label is set GONE, then moves 100 dp down while fading from
        // 1 to 0 over 150 ms.
        this.hideToastRunnable = new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.pre_edit_save_toast_text).setVisibility(View.GONE);
                int offset = DensityUtil.dpToPx(PreEditorActivity.this, 100);
                Animation moveAnimation = new TranslateAnimation(0, 0, 0, offset);
                Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

                moveAnimation.setDuration(150);
                alphaAnimation.setDuration(150);

                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(moveAnimation);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setFillEnabled(true);

                findViewById(R.id.pre_edit_save_toast_text).setAnimation(animationSet);
                animationSet.startNow();
            }
        };
        // The controller's root view fills the whole panel container.
        RelativeLayout pannelRl = (RelativeLayout)findViewById(R.id.load_camera_pannelr_rl);
        RelativeLayout.LayoutParams  lp =  new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pannelRl.addView(previewController.getRootView(),lp);
    }

    /**
     * Reads the filter settings from the extras and applies them to the view. Defaults: strength
     * 0.7, blur 0, vignette 0, beauty 0.5, brightness 0.5. Returns false only when there is no
     * input URI or loadImage fails.
     */
    private boolean applyIntentParams() {
        Intent intent = this.getIntent();
        String filter = intent.getStringExtra("filter");
        float strength = intent.getFloatExtra("strength", 0.7f);
        float blur = intent.getFloatExtra("blur", 0.0f);
        float vignette = intent.getFloatExtra("vignette", 0.0f);
        float beauty = intent.getFloatExtra("beauty", 0.5f);
        float brightness = intent.getFloatExtra("brightness", 0.5f);
        boolean mirrorHorizontal = intent.getBooleanExtra("mirror", false);
        float[] particle = intent.getFloatArrayExtra("particles");
        RectF faceRect = intent.getParcelableExtra("faceRect");

        int deviceRotation = intent.getIntExtra("deviceRotation", 0);
        int cameraId = intent.getIntExtra("cameraId", 0);
        boolean openEffect = intent.getBooleanExtra("settingact_openeffect", true);

        // Mirroring counts only for camera id 1 with the mirror flag set.
        boolean mirror = cameraId == 1 && mirrorHorizontal;

        // 修正提取出来的脸部数据方向（逆向）
        if (faceRect != null) {
            // Treats the rect as unit coordinates centred on (0.5, 0.5). It moves the centre to
            // the origin, rotates, flips x if mirrored, and moves back. Example with camera 0 and
            // rotation 90: the point (0.2, 0.3) becomes (-0.3, -0.2), then (0.2, -0.3), then (0.7,
            // 0.2).
            if (deviceRotation != 0 || mirror) {
                Matrix matrix = new Matrix();
                matrix.postTranslate(-0.5f, -0.5f);
                // Camera id 1 rotates the other way, so a device rotation of 90 gives 270.
                matrix.postRotate(cameraId == 1 ? 360 - deviceRotation : deviceRotation);
                if (mirror) {
                    matrix.postScale(-1f, 1f);
                }
                matrix.postTranslate(0.5f, 0.5f);
                matrix.mapRect(faceRect);
            }
        }

        if (this.inputUri == null) {
            return false;
        }

        this.filterView.setRotation(0, mirrorHorizontal, mirrorHorizontal);

        if (!this.filterView.loadImage(this.inputUri)) {
            return false;
        }

        // The original image is loaded as well only when the "settingact_openeffect" extra
        // (default true) is false and the source is not 2.
        if (this.shareSource != 2 && !openEffect) {
            this.filterView.loadOriginalImage(this.inputUri);
        }

        // With no filter extra the view keeps its current filter; the other settings below are
        // still applied.
        if (filter != null) {
            this.filterView.setFilter(new Filter(appSettings.context, filter), filterDegree);
            Log.d("jsmith","Pre Editor FilterRotate:"+ filterDegree);
        }

        this.filterView.setStrength(strength);
        this.filterView.setBlur(blur);
        this.filterView.setVignette(vignette);
        this.filterView.setBrightness(brightness);
        this.filterView.setBeauty(beauty);
        this.filterView.setParticles(particle);
        this.filterView.setFaceRect(faceRect);
        return true;
    }

    /**
     * Returns null unless a watermark is enabled and the source is not 2; otherwise picks the
     * watermark at the index stored in the settings. A source of 4 also switches collageMode on as
     * a side effect.
     */
    public Watermark getWatermark() {
        Watermark result = null;
        if (this.appState.isWatermarkSet() && this.shareSource != 2) {
            if (this.shareSource == 4) {
                this.collageMode = true;
            }

            result = WatermarkManager.getWatermarks().get(appSettings.getWatermarkIndex());
        }
        return result;
    }

    public void applyFilter(Filter filter) {
        this.filterView.setFilter(filter,this.filterDegree);
        Log.d("jsmith","Pre Editor FilterRotate 2:"+ this.filterDegree);
    }

    /**
     * Slides the save label up from 100 dp below while fading from 0.1 to 1 over 150 ms, and
     * schedules hideToastRunnable one second later.
     */
    public void showSaveToast() {
        this.findViewById(R.id.pre_edit_save_toast_text).setVisibility(View.VISIBLE);
        int offset = DensityUtil.dpToPx(this, 100);
        Animation translateAnimation = new TranslateAnimation(0, 0, offset, 0);
        Animation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);

        translateAnimation.setDuration(150);
        alphaAnimation.setDuration(150);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillEnabled(true);

        this.findViewById(R.id.pre_edit_save_toast_text).setAnimation(animationSet);
        animationSet.startNow();

        // Removing the pending hide first means a second call within the second restarts the timer
        // instead of hiding the new toast early.
        this.handler.removeCallbacks(this.hideToastRunnable);
        this.handler.postDelayed(this.hideToastRunnable, 1000);
        this.handler.sendEmptyMessageDelayed(4098, 500L);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.dalmero.stycam.editor.PreEditorActivity");
        DetailStats.onEvent(getApplicationContext(), "preedit_onresume");
        // Beauty processing is torn down and marked for re-initialisation on every resume, before
        // the filter view resumes.
        BeautyUtil.beautifyUnInit();
        BeautyUtil.setNeedInit(true);
        this.filterView.resume();
        this.previewController.initSaveTips();
        super.onResume();
    }

    @Override
    protected void onPause() {
        this.paused = true;
        this.filterView.pause();
        this.previewController.hideSaveTips();
        super.onPause();
    }

    @Override
    public void onTap(float x, float y) {
    }

    @Override
    public void onPress() {
        // A press only collapses an open panel; it does nothing else.
        if (this.previewController.isPanelShowing()) {
            this.previewController.resetPanel();
        }
    }

    @Override
    public void onFling2(int direction) {
        // Wraps around both ends of the filter list. Example: index 0, direction -1, 10 filters
        // gives (0 - 1 + 10) % 10 = 9. The second argument passes only the sign of the direction.
        int currentIndex = previewController.filterAdapter.getSelectedIndex();
        int filterCount = previewController.filterAdapter.getFilterCount();
        int filterIndex = (currentIndex + direction + filterCount) % filterCount;
        previewController.applyFilterFrom(filterIndex, direction > 0 ? 1 : -1);
    }

    @Override
    public void onLongPress2(boolean press) {
        // The comparison runs only while the long press is held; release calls stopCompare.
        if (press) {
            this.filterView.startCompare();
        } else {
            this.filterView.stopCompare();
        }
    }

    @Override
    public void onSlide(float offset, boolean xory) {
        // Adds the drag offset and clamps to [0, 1]; for example 0.9 + 0.3 gives 1.0.
        float brightness = filterView.getBrightness() + offset;
        brightness = brightness > 1.0F ? 1.0F : (brightness < 0F ? 0F : brightness);
        filterView.setBrightness(brightness);
        previewController.showBrightness(brightness, xory);
    }

    /**
     * Returns without saving when permissions are missing. The image is rendered only when the
     * view is modified; otherwise savePath and savedUri keep their earlier values. Storage not
     * ready reports (null, null), and a render with no size posts message 4100 with the
     * save-failed text and calls no listener.
     */
    public void saveImage(final SaveListener saveListener) {
        if (!PermissionChecker.checkPermissions(this)) {
            return;
        }
        AppUtil.runWithProgress(this, new Runnable() {
            @Override
            public void run() {
                // One timestamp names the photo path and is stored in the media record.
                long timeStamp = System.currentTimeMillis();
                final ArrayList<Uri> extraUris = appSettings.getImageUris();
                Uri addUri = null;
                int originRotation = 0;
                if (PreEditorActivity.this.filterView.isModified()) {
                    if (!MediaSaver.isStorageReady()) {
                        PreEditorActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                saveListener.onSaved(null, null);
                            }
                        });
                        return;
                    }
                    MediaSaver.ensureSaveDir();
                    PreEditorActivity.this.savePath = CameraHelper.createPhotoPath(timeStamp);

                    // If several extras are file URIs, the last one wins as the save path.
                    if (PreEditorActivity.this.startFromIntent && extraUris != null && extraUris.size() > 0) {
                        for (Uri u : extraUris) {
                            if (u.getScheme().equals("file")) {
                                PreEditorActivity.this.savePath = u.getPath();
                            }
                        }
                    }

                    // Watermark index 0 means no watermark, without asking getWatermark.
                    Watermark waterMark = appSettings.getWatermarkIndex() == 0 ? null : PreEditorActivity.this.getWatermark();
                    // The returned size is the rendered width and height; a non-positive size
                    // counts as a failed save below.
                    Point pSize = PreEditorActivity.this.filterView.saveImage(PreEditorActivity.this.savePath, waterMark);

                    BeautyUtil.beautifyUnInit();
                    BeautyUtil.setNeedInit(true);

                    // Reads the orientation from the file just written and stores it with the
                    // media record. An IllegalArgumentException from addImage is ignored and
                    // leaves addUri null.
                    originRotation = ExifUtil.getOrientation(PreEditorActivity.this.savePath);
                    try {
                        if (pSize.x > 0 && pSize.y > 0) {
                            addUri = MediaSaver.addImage(PreEditorActivity.this.savePath, timeStamp, originRotation, pSize.x * pSize.y, null,
                                    PreEditorActivity.this.getContentResolver());
                        } else {
                            Message msg = PreEditorActivity.this.handler.obtainMessage();
                            msg.arg1 = R.string.save_failed_tips;
                            msg.arg2 = 0;
                            msg.what = 4100;
                            PreEditorActivity.this.handler.sendMessage(msg);
                            return;
                        }
                    } catch (IllegalArgumentException e) {
                        // ignored
                    }

                    // savedUri becomes the file URI that was scanned, not the media-store URI from
                    // addImage.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = null;
                    File f = new File(PreEditorActivity.this.savePath);
                    contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    PreEditorActivity.this.sendBroadcast(mediaScanIntent);

                    PreEditorActivity.this.savedUri = contentUri;
                }

                if (!PreEditorActivity.this.startFromIntent) {
                    PreEditorActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveListener.onSaved(PreEditorActivity.this.savePath, PreEditorActivity.this.savedUri);
                        }
                    });
                    return;
                } else {
                    // Wait up to about a second for the saved file to appear
                    int mTimeCount = 10;
                    // The loop continues after the last try whether or not the file exists; a
                    // missing file makes decodeFile return null below.
                    while (!new File(PreEditorActivity.this.savePath).exists() && mTimeCount > 0) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mTimeCount--;
                    }

                    final Bitmap bmp = BitmapFactory.decodeFile(PreEditorActivity.this.savePath);
                    // A failed decode finishes the activity without setting a result.
                    if (bmp == null) {
                        PreEditorActivity.this.finishWithoutAnimation();
                        return;
                    }

                    // Each content-scheme URI from the settings receives the bitmap as JPEG at
                    // quality 80. A URI that cannot be opened or is refused is logged and skipped,
                    // and its stream is always closed.
                    for (Uri u : extraUris) {
                        if (u == null) {
                            continue;
                        }

                        if (!u.getScheme().equals("content")) {
                            continue;
                        }

                        if (bmp != null) {
                            OutputStream outputStream = null;
                            try {
                                outputStream = PreEditorActivity.this.getContentResolver().openOutputStream(u);
                                if (outputStream != null) {
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                                }

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } finally {
                                CommonUtil.closeQuietly(outputStream);
                            }
                        }
                    }

                    // The result carries the media URI and the path only when addImage succeeded;
                    // finish is posted to the handler.
                    Intent backIntent = new Intent();
                    if (addUri != null) {
                        backIntent.setData(addUri);
                        backIntent.putExtra("send_path", PreEditorActivity.this.savePath);
                    }
                    PreEditorActivity.this.setResult(Activity.RESULT_OK, backIntent);
                    PreEditorActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishWithoutAnimation();
                        }
                    });
                    return;
                }
            }
        }, this.handler);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("filter_name", this.filterView.getFilter().getName());
        map.put("filter_strength", this.filterView.getStrength() + "");
        map.put("beauty_strength", this.filterView.getBeauty() + "");
        map.put("blur", this.filterView.getBlur() + "");
        map.put("vignette", this.filterView.getVignette() + "");
        map.put("save_origin", this.appSettings.isSaveOriginImage() + "");
        map.put("water_mark", this.appSettings.isWatermarkSet() + "");

        if (this.appSettings.isWatermarkSet()) {
            map.put("water_mark_index", this.appSettings.getWatermarkIndex() + "");
        }

    }

    /**
     * Save tips are set up again first, and any failure there is only logged. A null data only
     * refreshes the visible filters for request 2 before going to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            this.previewController.initSaveTips();
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            if (requestCode == 2) {
                this.previewController.refreshVisibleFilters();
            }

            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 2:
            case 111:
                if (data == null) {
                    this.previewController.selectFilterFrom(CameraConfig.getInstance(this.getApplicationContext()).getLastFilterIndex(), 1);
                    return;
                }
                // After a filter was taken into use, the panel is opened if hidden and scrolled to
                // the position just past all built-in and shop filters.
                if (data.getBooleanExtra("filter_use", false)) {
                    if (this.previewController.filterPanel.getVisibility() == View.GONE) {
                        this.previewController.showFilterPanel();
                    }
                    this.previewController.scrollToFilter(FilterManager.getBuiltinFilters().size() + FilterManager.getShopFilters().size());
                }
                // The 50 ms delay lets the scroll take effect before the visible filters are
                // refreshed.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreEditorActivity.this.previewController.refreshVisibleFilters();
                    }
                }, 50L);
                break;

            // Both outcomes mark the view as modified, so the next save renders again. A cancelled
            // result also deletes the saved file and rescans its URI.
            case 1:
                if (this.filterView != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        this.filterView.setModified(true);
                    } else {
                        if (this.savedUri != null) {
                            new File(this.savedUri.getPath()).delete();
                            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, this.savedUri));
                            this.savedUri = null;
                        }
                        this.filterView.setModified(true);
                    }
                }
                break;
            case 0:
                int returnType = data.getIntExtra("shareActivityReturnType", 0);

                Log.v("returnType", "#" + returnType);

                // Types 1, 2, 4 and 5 pass the same type back to the caller and finish. Type 3
                // only flags a sticker request.
                switch (returnType) {
                    case 1:
                        Intent backIntent = new Intent();
                        backIntent.putExtra("shareActivityReturnType", 1);
                        setResult(Activity.RESULT_OK, backIntent);
                        finish();
                        break;
                    case 2:

                        Intent intent = new Intent();
                        intent.putExtra("shareActivityReturnType", 2);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    case 3:
                        Log.v("PreEditorActivity", "RETURN_TYPE_OPEN_STICKER");
                        this.openStickerRequested = true;
                        break;
                    case 4:
                        Log.v("PreEditorActivity", "RETURN_TYPE_OPEN_COLLAGE");
                        Intent collageIntent = new Intent();
                        collageIntent.putExtra("shareActivityReturnType", 4);
                        setResult(Activity.RESULT_OK, collageIntent);
                        this.finish();
                        break;
                    case 5:
                        Intent settingIntent = new Intent();
                        settingIntent.putExtra("shareActivityReturnType", 5);
                        setResult(Activity.RESULT_OK, settingIntent);
                        finish();
                        break;
                    default:
                        break;
                }
                // A "toback" target that names another class is passed up to the caller and this
                // activity finishes; one naming this class stops here.
                if (data != null && data.hasExtra("toback") && !this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent shareIntent = new Intent();
                    shareIntent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(Activity.RESULT_OK, shareIntent);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Both are null when onCreate finished early for lack of an input URI.
        if (this.previewController != null) {
            this.previewController.releaseGiftBox();
        }
        if (this.filterView != null) {
            this.filterView.release();
        }
        super.onDestroy();
    }

    /*
     * Lets the top panel consume the back key before the activity does.
     */
    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        // Only the key-up event is checked, so key-down events always pass to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (this.previewController.isFullscreen()) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.dalmero.stycam.editor.PreEditorActivity");
        super.onStart();
    }

    /**
     * Receives the saved file path and URI on the UI thread; both are null when storage was not
     * ready.
     */
    interface SaveListener {
        public void onSaved(String saveFilePath, Uri sharedUri);
    }
}
