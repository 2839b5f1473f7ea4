/*
 * Runs the camera screen: it opens the camera through CameraOpenThread, shows frames through a
 * filter view, and turns taps, keys and a countdown into captures that end in a fast in-place
 * save, a single-photo editor or a multi-cell collage. CameraOpenThread opens the camera and posts
 * 8199, whose handler calls startPreview; startPreview acts only while cameraState is 0, and
 * releaseCamera returns it there. takePicture, onAutoFocus and takePictureWithDelay move
 * cameraState through focusing and capturing, and onPictureTaken releases the camera and passes
 * the JPEG to savePicture. onPause releases the camera and sets pausedWithCamera so that onResume
 * reopens it.
 */
package com.dalmero.stycam.camera;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.analytics.Analytics;
import com.melnetor.collage.CollageConfig;
import com.melnetor.collage.CollageManager;
import com.melnetor.filter.CameraFilterView;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.FilterView;
import com.melnetor.stat.EventTracker;
import com.melnetor.util.AppUtil;
import com.melnetor.util.BeautyUtil;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CameraHelper;
import com.melnetor.util.CameraReleaser;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DebugLogger;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.DeviceFeatures;
import com.melnetor.util.ExifUtil;
import com.melnetor.util.FlashModeList;
import com.melnetor.util.GalleryShortcutCreator;
import com.melnetor.util.MediaSaver;
import com.melnetor.util.OrientationUtil;
import com.melnetor.util.PermissionChecker;
import com.melnetor.util.ResourceManager;
import com.melnetor.util.ToastUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.MainActivity;
import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.display.PreviewSizeIsometricView;
import com.dalmero.stycam.dialog.DialogHelper;
import com.dalmero.stycam.editor.CollageActivity;
import com.dalmero.stycam.editor.PreEditorActivity;
import com.dalmero.stycam.setting.PhotoSaver;
import com.dalmero.stycam.thumb.MediaThumbnail;
import com.dalmero.stycam.thumb.ThumbnailLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the camera's autofocus, picture, preview-frame and shutter callback and as the
 * TouchControlView listener, so camera and touch events arrive directly in the methods below.
 */
public class CameraActivity extends BaseActivity implements AutoFocusCallback, PictureCallback, PreviewCallback, ShutterCallback, TouchControlView.TouchListener {
    public CameraModeView cameraUi;
    public ContentResolver contentResolver;
    private View flashView;
    private OrientationEventListener orientationListener;
    private PhotoSaver fastSaveHelper;
    private WaveView thumbnailWave;
    private Dialog tipsDialog;
    private View helpView;
    private ImageView helpImage;
    private TranslateAnimation helpLoopAnimation;
    private TranslateAnimation helpSwipeAnimation;
    public DelayCapture delayTimer;
    public PreviewSizeIsometricView isometricPreview;
    protected ThumbnailLoadThread thumbnailThread;
    /**
     * Per-app camera options such as touch capture, the delay timer and the beauty level; assigned
     * in onCreate before initViews reads the beauty level.
     */
    CameraConfig cameraSettings;
    protected AppSettings appSettings = AppSettings.instance();

    /**
     * 当前的相机Id
     */
    protected int cameraId = CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Wrapper of the open camera, or null while closed; written by CameraOpenThread and set back
     * to null in onPause and switchCamera.
     */
    private FlashModeList.CameraWrapper cameraWrapper = null;
    /**
     * Non-null from the start of an open until the 8199 handler or the open failure path clears
     * it, which is what isCameraOpening reports.
     */
    private CameraOpenThread openThread = null;
    private SurfaceLayout surfaceLayout = null;
    public FilterView filterView = null;
    /**
     * Latest device orientation from OrientationTracker; takePictureWithDelay uses it to compute
     * the JPEG rotation.
     */
    public int deviceOrientation = 0;
    /**
     * Rotation given to the camera's setDisplayOrientation, before the extra 180 degrees the front
     * camera's views receive.
     */
    public int displayOrientation = 0;
    /**
     * Rotation of the last capture, kept in 0 to 359 by takePictureWithDelay and read back by
     * getCaptureRotation.
     */
    public int picOrientation = 0;
    /**
     * Camera parameters kept across a close so the next 8199 message restores them instead of
     * running the default focus setup.
     */
    private Camera.Parameters savedParameters = null;
    private OrientationTracker orientationHelper = null;
    // 0 stopped, 1 previewing, 2 focusing, 3 capturing, 4 focused, 5 focusing before capture
    public int cameraState = 0;
    /**
     * The 4:3 ratio that both pickPictureSize and pickPreviewSize match in either orientation, so
     * photo and preview share a shape.
     */
    private double targetRatio = 4. / 3.;
    public View ratioTransformView = null;
    /**
     * Index into flashModes: 0 selects off, 1 selects on.
     */
    int flashModeIndex = 0;

    private String[] flashModes = { Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON, };
    private RelativeLayout delayRoot = null;
    public MyRotateTextView delayTimeText = null;
    /**
     * True while a countdown started by takePicture should end in a capture; cleared when the
     * countdown is cancelled, so onCountdown(0) then does nothing.
     */
    private boolean delayPending = false;
    /**
     * Counts editor launches and finished collage rounds; finish reports it once.
     */
    private int captureCount = 0;
    private RelativeLayout viewfinderPanel = null;
    protected RectF faceRect = null;
    /**
     * Set for another app's capture intent or a from_web launch; it turns off fast saving and
     * makes editor and collage results finish this screen with a result.
     */
    public boolean fromExternalIntent = false;
    public boolean pendingShare = false;
    public boolean firstLaunch = AppSettings.instance().isFirstLaunch();
    public boolean fromWeb = false;
    /**
     * Set by the tips dialog's start button so that savePicture sends the next capture to the
     * rotation-adjust dialog instead of the editor.
     */
    public boolean waitingForTips = false;

    /**
     * System brightness on the 0 to 255 scale, read just before the front flash overlay forces
     * full brightness and restored in onPictureTaken.
     */
    private int savedBrightness = 0;
    /**
     * Chosen in startPreview from DeviceFeatures.hasCallbackBuffer: true means frames are
     * requested one at a time with requestPreviewFrame, false means the three previewBuffers are
     * cycled.
     */
    private boolean useBufferCallback = false;

    protected FocusManager focusHelper = null;
    private Dialog galleryShortcutDialog = null;

    /**
     * Blocks a second rotate click while the adjust dialog is building a rotated bitmap.
     */
    private boolean rotationIdle = true;
    /**
     * Rotation picked in the adjust dialog, in 90-degree steps modulo 360, saved for the current
     * camera on done.
     */
    float rotateDegrees = 0;
    Bitmap adjustBitmap = null;

    /**
     * Taken from the shareActivityReturnType extra; a value of 4 opens the emoji collage once the
     * 32769 poll sees a ready filtered image.
     */
    private int shareReturnType = 0;
    public boolean stopped = false;
    /**
     * Set when onPause released an open camera or a settings dialog expects a reopen; onResume
     * reopens only when this and openAllowed are both true, and onPreviewFrame ignores frames
     * while it is set.
     */
    public boolean pausedWithCamera = false;
    boolean openAllowed = true;
    /**
     * Current preview surface, or null after surfaceDestroyed; startPreview hands it to the
     * camera.
     */
    private SurfaceHolder surfaceHolder = null;

    public PreviewController previewController = null;
    private boolean helpSwiped = false;
    /**
     * Three NV21-sized buffers queued in turn as camera callback buffers when callback-buffer mode
     * is off; allocated in startPreview and dropped in onPause.
     */
    byte[][] previewBuffers = null;
    int bufferIndex = 0;
    /**
     * Same singleton as appSettings; the code reads it under both names.
     */
    public AppSettings prefs = AppSettings.instance();
    public int previewWidth = 0;
    public int previewHeight = 0;
    /**
     * Shared by startPreview and releaseCamera so their checks and updates of cameraState and the
     * camera do not interleave.
     */
    private Object cameraLock = new Object();
    private OrientationTracker.OrientationListener orientationCallback = new OrientationTracker.OrientationListener() {
        @Override
        public void onOrientationAdjusted(int orientation) {
            deviceOrientation = orientation;
            Log.e("xff", "orientation:" + deviceOrientation);
        }
    };
    /**
     * True from a capture request until the photo is handled; triggerCaptureIfTouch refuses a new
     * tap capture while it is set.
     */
    public boolean photoPending = false;
    /**
     * Selected layout; more than one cell sends captures to openCollage, at most one cell to
     * openEditor.
     */
    public CollageConfig collageConfig = null;
    /**
     * Cell to be filled by the next capture, from 0 to cellCount minus 1.
     */
    public int collageIndex = 0;
    public boolean makeupMode = false, hideCollage = false;
    /**
     * Per-cell copies of the filter settings at capture time, indexed by collageIndex and passed
     * to CollageActivity as parallel arrays, as are the fields down to captureFaceRects.
     */
    private float[] filterStrengths = null;
    private float[] filterBlurs = null;
    private float[] filterVignettes = null;
    private float[] filterBrightnesses = null;
    private float[] filterBeauties = null;
    private boolean[] filterMirrors = null;
    private int[] filterDegrees = null;
    private String[] filterNames = null;
    private Uri[] captureUris = null;
    private float[][] filterParticles = null;
    private int[] captureCameraIds = null;
    private RectF[] captureFaceRects = null;
    /**
     * True while reshooting the single cell CollageActivity asked to replace; that one capture
     * then goes straight back to the collage screen.
     */
    public boolean retake = false;
    private int retakeCount = 0;
    /**
     * Smoothed sensor orientation that drives button rotation; -1 until the first reading.
     */
    private int orientation = -1;
    private int pendingOrientation = 0;
    /**
     * Reapplies the focus modes; run on each camera open without saved parameters and posted 1 s
     * after a plain tap focus completes.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            if (focusHelper != null) {
                focusHelper.setupFocusModes(cameraWrapper);
            }
        }
    };
    /**
     * Receives the countdown ticks and outcome from DelayCapture.
     */
    private DelayCapture.CaptureListener delayCallback = new DelayCapture.CaptureListener() {
        @Override
        public void onCountdown(int seconds) {
            // Shows each remaining second with a pulse; at zero it captures only if the countdown
            // was not cancelled in the meantime, then hides the counter.
            if (seconds > 0) {
                delayRoot.setVisibility(View.VISIBLE);
                delayTimeText.setText(seconds + "");
                pulseView(delayTimeText);
            } else {
                if (delayPending) {
                    takePicture();
                }
                delayRoot.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCaptureStart() {
        }

        @Override
        public boolean isSoundEnabled() {
            // Countdown ticks play no sound.
            return false;
        }

        @Override
        public boolean shouldCapture() {
            return true;
        }

        @Override
        public void onCaptureDone() {
        }

        // A cancelled countdown hides the counter and gives the controls back.
        @Override
        public void onCancelled() {
            delayRoot.setVisibility(View.GONE);
            cameraUi.enableControls();
        }

    };
    private ThumbnailLoader thumbnailLoader = new ThumbnailLoader();

    /**
     * Sets up launch state before inflating the layout: detects capture intents, starts opening
     * the camera early when permission is held, and applies one-off extras after the views exist.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.dalmero.stycam.camera.CameraActivity");
        forceLtrLayout = true;
        super.onCreate(savedInstanceState);

        CommonUtil.isDebuggable(getApplicationContext());
        cameraSettings = CameraConfig.getInstance(getApplicationContext());

        Display display = getWindowManager().getDefaultDisplay();

        prefs.displayWidth = display.getWidth();
        prefs.displayHeight = display.getHeight();

        prefs.saveLong("last_enter_time", System.currentTimeMillis());

        Intent intent = getIntent();
        String action = intent != null ? intent.getAction() : null;

        fromWeb = getIntent().getBooleanExtra("from_web", false);
        // ACTION_IMAGE_CAPTURE means another app wants a photo back; a from_web launch is handled
        // the same way below.
        boolean fromThirdParty = MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
        if (fromThirdParty) {
            EventTracker.track(getApplicationContext(), "third_party_capture");
        }
        if (fromThirdParty || fromWeb) {
            fromExternalIntent = true;
            int apiVersion = Build.VERSION.SDK_INT;
            // Clip data, available above API 15, can carry the caller's output URI; its first item
            // is recorded as an output target.
            if (apiVersion > 15 && intent.getClipData() != null) {
                android.content.ClipData data = intent.getClipData();
                Uri u = data.getItemAt(0).getUri();
                appSettings.addImageUri(u);
            }

            Uri uri;
            // EXTRA_OUTPUT is the standard place a capture intent puts its target URI; the URI
            // stays null when there are no extras.
            if (intent.getExtras() != null) {
                uri = (Uri) intent.getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
            } else {
                uri = null;
            }
            // For from_web a freshly generated file name replaces any EXTRA_OUTPUT value.
            if (getIntent().getBooleanExtra("from_web", false) == true) {
                long tim = System.currentTimeMillis();
                String fileName = CameraHelper.createFileName(tim);
                uri = Uri.fromFile(new File(fileName));
            }
            if (uri != null) {
                appSettings.addImageUri(uri);
            }

        } else {
            // Normal launch: may offer the gallery shortcut, sets mode 1 and forgets output URIs
            // from earlier runs.
            promptGalleryShortcut();
            appSettings.setMode(1);
            appSettings.clearImageUris();
        }

        // From the settings screen, a cameraID of back or front starts the calibration flow: the
        // tips dialog takes a photo that savePicture routes to showAdjustDialog. Other ids are
        // ignored.
        if (!TextUtils.isEmpty(intent.getStringExtra("is_from_setting"))) {
            int cameraID = intent.getIntExtra("cameraID", 1);
            switch (cameraID) {
                case CameraInfo.CAMERA_FACING_BACK:
                case CameraInfo.CAMERA_FACING_FRONT:
                    cameraId = cameraID;
                    showTipsDialog();
                    break;
                default:
                    break;
            }
        }

        prefs.editorOpened = fromExternalIntent;
        // The camera opens on a worker thread while the layout inflates below; the surface
        // callback in initViews joins that thread before previewing.
        if (PermissionChecker.checkCameraPermission(this)) {
            openAllowed = true;
            openThread = new CameraOpenThread();
            openThread.start(); // Open at the start of Activity
        }

        Analytics.init(this);

        if (!prefs.isSettingHomeOpen()) {
            CommonUtil.resetCounter();
            if (!getIntent().getBooleanExtra("from_home_to_camera", false)) {
                AppUtil.incrementLikeLaunchCount(this);
                AppUtil.recordTotalLaunch(getApplicationContext());
            }
        }

        contentResolver = getContentResolver();
        appSettings.shareEnabled = false;

        // When updateVersionCode returns true, the share flag turns on if shouldPrompt is set,
        // which also resets the stored count, or else only while the count in the water
        // preferences is still 0.
        if (appSettings.updateVersionCode("watermark_anim")) {
            SharedPreferences sp = getSharedPreferences("water", Context.MODE_PRIVATE);
            if (appSettings.shouldPrompt) {
                appSettings.shareEnabled = true;
                sp.edit().putInt("count", 0).apply();
            } else if (sp.getInt("count", 0) == 0) {
                appSettings.shareEnabled = true;
            }
        }

        if (appSettings.shareEnabled) {
            appSettings.setWatermarkIndex(1);
        }

        setContentView(R.layout.activity_camera);

        orientationHelper = new OrientationTracker(getApplicationContext(), this);
        orientationHelper.setListener(orientationCallback);
        AppUtil.applyCollageUnlocks(getApplicationContext());
        AppUtil.recordFilterLaunch(this, new AppUtil.Callback2() {

        });

        // initViews looks up views, so it must follow setContentView.
        initViews();
        applyShopFilterIntent();

        shareReturnType = intent.getIntExtra("shareActivityReturnType", 0);

        if (getIntent().getBooleanExtra("filter_use", false)) {
            cameraUi.shuffleFilter();
            cameraUi.showFilterPanel();
        }

        // After a 1 s delay the collage button is clicked and the emoji collage selected, once the
        // screen has been laid out.
        if (getIntent().getBooleanExtra("collage_use", false)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CameraActivity.this.findViewById(R.id.camera_btn_collage).callOnClick();
                    cameraUi.selectEmojiCollage();
                }
            }, 1000);
        }
    }

    /**
     * Offers the shortcut only when none exists and updateVersionCode accepts the key.
     */
    protected void promptGalleryShortcut() {
        if (!GalleryShortcutCreator.hasShortcut(this) && prefs.updateVersionCode("SP_KEY_VERSION_SHORTCUT_GALLERY")) {
            showGalleryShortcutDialog();
        }

    }

    /**
     * Both buttons dismiss the dialog and only the confirm button creates the shortcut; the
     * confirm text is restyled grey with no background before showing.
     */
    private void showGalleryShortcutDialog() {
        galleryShortcutDialog = DialogHelper.showAlterDialogWithButtons(this,
                null,
                getResources().getString(R.string.str_message_galleryshortcut),
                getResources().getString(R.string.str_canceltxt_galleryshortcut),
                getResources().getString(R.string.str_oktxt_galleryshortcut),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (galleryShortcutDialog != null) {
                            galleryShortcutDialog.dismiss();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (galleryShortcutDialog != null) {
                            galleryShortcutDialog.dismiss();
                        }
                        createGalleryShortcut();
                    }
                });
        TextView confirmTxt = (TextView) galleryShortcutDialog.findViewById(R.id.alter_dialog_confirm);
        confirmTxt.setBackgroundDrawable(null);
        confirmTxt.setTextColor(Color.parseColor("#c8c8c8"));
        galleryShortcutDialog.show();
    }

    /**
     * Builds an explicit intent for the shortcut's target component with short_cut set and hands
     * it to GalleryShortcutCreator with the label and icon.
     */
    private void createGalleryShortcut() {

        ComponentName launcher = new ComponentName("com.dalmero.face.stycam.camera",
                "com.melnetor.gallery.ShortCutEmptyActivity");
        Intent shortcutIntent = new Intent();
        shortcutIntent.setComponent(launcher);
        shortcutIntent.putExtra("short_cut", true);

        GalleryShortcutCreator creator = new GalleryShortcutCreator();
        creator.create(this, getString(R.string.shortcut), shortcutIntent, R.drawable.gallery_shortcut_icon, false);
    }

    /**
     * Calibration step after the tips capture: shows a small copy of the saved photo, lets the
     * user turn it in 90-degree steps, and on done saves rotateDegrees for this camera and
     * finishes with RESULT_OK. Close or cancel finish with RESULT_CANCELED.
     */
    public void showAdjustDialog(String path, final int mediastoreDegree) {
        Log.e("camera_degree", mediastoreDegree + "");
        // The tips dialog was only hidden by its start button, so it is dismissed here.
        if (tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
        final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_adjust);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is 85 percent of the screen width.
        lp.width = (int) (appSettings.screenWidth * 0.85);
        window.setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        final ImageView adjustImageView = (ImageView) dialog.findViewById(R.id.adjust_dialog_image);

        // Decoded downsampled to about 100 by 133 dp, enough for the dialog image.
        adjustBitmap = BitmapUtil.decodeSampled(path, DensityUtil.dpToPx(getApplicationContext(), 100), DensityUtil.dpToPx(getApplicationContext(), 133));
        try {
            Matrix matrix = new Matrix();
            // EXIF rotation is applied first, then a horizontal flip when the front preview is
            // mirrored, so the image matches what the preview showed.
            int orientation = ExifUtil.getExifRotation(new ExifInterface(path));
            if (orientation != 0) {
                matrix.setRotate(orientation);
            }
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && filterView.isMirrored()) {
                matrix.postScale(-1, 1);
            }
            adjustBitmap = Bitmap.createBitmap(adjustBitmap, 0, 0, adjustBitmap.getWidth(), adjustBitmap.getHeight(), matrix, true);
            adjustImageView.setImageBitmap(adjustBitmap);
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= 21) {
            dialog.findViewById(R.id.adjust_dialog_close).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        } else {
            dialog.findViewById(R.id.adjust_dialog_close).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }

        dialog.findViewById(R.id.adjust_dialog_rotate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (rotationIdle == true) {
                        if (adjustBitmap != null) {
                            rotationIdle = false;
                            // rotateDegrees holds the total turn: 270 plus 90 wraps to 0.
                            rotateDegrees = (rotateDegrees + 90) % 360;

                            // Flipping before and after the 90-degree turn makes it a turn the
                            // other way; for an image already mirrored this equals turning the
                            // unflipped picture 90 degrees and flipping it again.
                            Matrix matrix = new Matrix();
                            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && filterView.isMirrored()) {
                                matrix.setScale(-1, 1);
                            }
                            matrix.postRotate(90);
                            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && filterView.isMirrored()) {
                                matrix.postScale(-1, 1);
                            }
                            adjustBitmap = Bitmap.createBitmap(adjustBitmap, 0, 0, adjustBitmap.getWidth(), adjustBitmap.getHeight(), matrix, true);
                            adjustImageView.setImageBitmap(adjustBitmap);
                            rotationIdle = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Acts only while a bitmap exists; the stored degree is later added to every capture's
        // rotation by takePictureWithDelay.
        dialog.findViewById(R.id.adjust_dialog_done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (adjustBitmap != null) {
                    adjustBitmap.recycle();
                    adjustBitmap = null;
                    Log.d("camera_degree", "click done : " + rotateDegrees);
                    appSettings.saveCameraRotateDegree(cameraId, rotateDegrees);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        dialog.findViewById(R.id.adjust_dialog_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adjustBitmap != null) {
                    adjustBitmap.recycle();
                    adjustBitmap = null;
                }
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog1) {
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Start takes a photo with waitingForTips set and hides the dialog; close or cancel finish
     * with RESULT_CANCELED.
     */
    public void showTipsDialog() {
        tipsDialog = new Dialog(this, R.style.Theme_dialog);
        tipsDialog.setContentView(R.layout.dialog_tips);
        tipsDialog.setCancelable(true);
        tipsDialog.setCanceledOnTouchOutside(false);
        Window window = tipsDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (appSettings.screenWidth * 0.85);
        window.setAttributes(lp);

        if (Build.VERSION.SDK_INT >= 21) {
            tipsDialog.findViewById(R.id.tips_dialog_close).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        } else {
            tipsDialog.findViewById(R.id.tips_dialog_close).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }

        tipsDialog.findViewById(R.id.tips_dialog_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                waitingForTips = true;
                takePicture();
                // hide keeps the dialog object alive so showAdjustDialog can dismiss it later.
                tipsDialog.hide();
            }
        });

        tipsDialog.findViewById(R.id.tips_dialog_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        tipsDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                tipsDialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        tipsDialog.show();
    }

    /**
     * A shop-filter launch reshuffles the filters and opens the filter panel if it is hidden.
     */
    private void applyShopFilterIntent() {
        if (getIntent().getBooleanExtra("shopNewFilterEn", false)) {
            cameraUi.shuffleFilter();
            if (cameraUi.filterPanel.getVisibility() == View.GONE) cameraUi.showFilterPanel();
        }
    }

    /**
     * Back first cancels a running countdown, then closes the help overlay, and only leaves the
     * screen when the camera UI is not fullscreen.
     */
    @Override
    public void onBackPressed() {
        cameraUi.enableControls();
        if (delayTimer.isCapturing()) {
            delayPending = false;
            delayRoot.setVisibility(View.GONE);
            // Cancel
            delayTimer.cancel();
        } else if (helpView.getVisibility() == View.VISIBLE) {
            helpView.setVisibility(View.GONE);
        } else if (!cameraUi.isFullscreen()) {
            super.onBackPressed();
        }
    }

    /**
     * The open thread is joined before release so it cannot set cameraWrapper afterwards; pending
     * messages are removed, then the camera is released and pausedWithCamera set for onResume.
     */
    @Override
    protected void onPause() {
        if (handler != null) {
            handler.removeCallbacks(focusRunnable);
        }
        cameraUi.reportSession();
        FilterManager.releaseFilters();

        CollageManager cm = CollageManager.getInstance(appSettings.context);
        cm.saveCollages();

        flashView.setVisibility(View.GONE);

        if (openThread != null && openThread.isAlive()) {
            CommonUtil.joinQuietly(openThread);
        }

        // Drops a pending camera-opened message and the 32769 poll; onResume starts the poll
        // again.
        handler.removeMessages(8199);
        handler.removeMessages(32769);

        if (cameraWrapper != null) {
            releaseCamera();

            // Kept so that the reopen in onResume restores these parameters in the 8199 handler.
            savedParameters = cameraWrapper.getParameters();
            CameraReleaser.getInstance().release();
            previewBuffers = null;

            cameraWrapper = null;
            pausedWithCamera = true;
        }

        orientationHelper.disable();

        if (delayTimer != null && delayTimer.isCapturing()) {
            delayTimer.cancel();
        }

        filterView.pause();
        clearKeepScreenOn();
        super.onPause();

        if (orientationListener != null)
            orientationListener.disable();
    }

    /**
     * The camera reopens only when it was released in onPause, or a settings dialog asked for it,
     * and opening is allowed. openAllowed is cleared as it is used. It is set again here only when
     * storage or camera permission is held. The 32769 poll that onPause removed is restarted at the end.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.dalmero.stycam.camera.CameraActivity");
        cameraUi.initViews();
        photoPending = false;

        Log.d("DelayCaptureThread", "on resume");

        if (PermissionChecker.checkStoragePermission(this)
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openAllowed = true;
        }
        if (pausedWithCamera && openAllowed) {
            openAllowed = false;
            openThread = new CameraOpenThread();
            openThread.start();
            pausedWithCamera = false;
        }

        orientationHelper.enable();

        startThumbnailLoad();
        BeautyUtil.beautifyUnInit();
        BeautyUtil.setBeautyEnabled(false);
        filterView.resume();
        keepScreenOn();

        super.onResume();

        if (orientationListener != null)
            orientationListener.enable();

        handler.sendEmptyMessage(32769);

    }

    /**
     * Releases the gift box view and logs how many captures this session made before finishing.
     */
    @Override
    public void finish() {
        if (cameraUi != null) {
            cameraUi.releaseGiftBox();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("capture_count", "" + captureCount);
        Analytics.logEvent(appSettings.context, "camera_count_capture", params);

        super.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Wires views in dependency order: focus manager, surface and filter views, countdown, touch
     * input, help overlay, camera UI, then the preview-rect listener and the orientation listener.
     */
    public void initViews() {
        focusHelper = new FocusManager(getApplicationContext());
        FocusRenderView focusView = (FocusRenderView) findViewById(R.id.focus_render_view);
        focusHelper.setFocusView(focusView);

        surfaceLayout = (SurfaceLayout) findViewById(R.id.surfaceview_layout);
        filterView = (CameraFilterView) findViewById(R.id.filter_view);
        filterView.setScaleToFit(true);

        flashView = (View) findViewById(R.id.flash_view);
        ratioTransformView = (View) findViewById(R.id.ratio_transform_view);

        delayTimer = new DelayCapture(delayCallback);

        delayRoot = (RelativeLayout) findViewById(R.id.rl_delaytime_root);
        delayTimeText = (MyRotateTextView) findViewById(R.id.delay_time);
        surfaceLayout.addSurfaceCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                CameraActivity.this.surfaceHolder = null;
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                CameraActivity.this.surfaceHolder = holder;

                // Blocks until a running CameraOpenThread finishes so cameraWrapper is settled; if
                // the 8199 handler also calls startPreview, the second call does nothing once
                // cameraState is 1.
                CommonUtil.joinQuietly(openThread);

                if (cameraWrapper != null) {
                    startPreview();
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                CameraActivity.this.surfaceHolder = holder;

                if (cameraWrapper != null) {
                    cameraWrapper.setPreviewDisplay(surfaceHolder);
                }
                DebugLogger.log("CameraActivity", "surfaceChanged");
            }
        });

        TouchControlView touchController = (TouchControlView) findViewById(R.id.touch_controller);
        touchController.setInputLocked(true);
        touchController.setSlideEnabled(true);
        touchController.setTouchControlListener(this);

        isometricPreview = (PreviewSizeIsometricView) findViewById(R.id.isometric_preview);

        initHelpAnimations();

        initCameraUi();
        // Beauty levels are scaled by a quarter: level 2 gives 0.5, level 4 gives 1.0.
        filterView.setBeauty(cameraSettings.getBeautyLevel() * 0.25f);
        RelativeLayout mRelCam = (RelativeLayout) this.findViewById(R.id.load_camera_pannelr_rl);
        RelativeLayout.LayoutParams sllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mRelCam.addView(cameraUi.getRootView(), sllp);

        showHelpIfNeeded();

        viewfinderPanel = (RelativeLayout) findViewById(R.id.camera_panel_viewfinder);
        // Runs once the preview's on-screen rectangle is known; it places focus and overlay views
        // on it and gives the bottom panel the space below. Example: screen 2340 px, rectangle top
        // 200 and height 1440 leave 700 px.
        FilterView.PreviewRectListener rectListener = new FilterView.PreviewRectListener() {
            @Override
            public void onPreviewDisplayRectDone(RectF source) {
                focusHelper.setPreviewRect(source);
                isometricPreview.setVisibility(View.VISIBLE);
                isometricPreview.applySourceRect(source);

                Resources resources = getApplicationContext().getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                int screenHeight = displayMetrics.heightPixels;
                int height = (int) (screenHeight - source.height() - source.top);
                cameraUi.setBottomListLayout(height, (int) source.height(), screenHeight);
                // A preview flush with the top edge switches the UI to the white theme.
                if (source.top == 0) {
                    cameraUi.setWhiteTheme(true);
                } else {
                    cameraUi.setWhiteTheme(false);
                }
            }
        };
        previewController = new PreviewController(surfaceLayout, filterView, handler);

        // The listener goes to whichever object renders the preview: the filter view when
        // filtering is on, otherwise the controller.
        if (previewController.isFilterEnabled()) {
            filterView.setPreviewDisplayRectDoneListener(rectListener);
        } else {
            previewController.setPreviewRectListener(rectListener);
        }

        // Sensor angles are smoothed against the previous value before the buttons rotate; unknown
        // readings are skipped.
        orientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int orientation) {

                if (orientation != ORIENTATION_UNKNOWN) {
                    CameraActivity.this.orientation = OrientationUtil.smoothOrientation(orientation, CameraActivity.this.orientation);
                    applyOrientation();
                }
            }
        };

        thumbnailWave = (WaveView) findViewById(R.id.gallery_thumbnail_waveview);
        // Waits on the main thread for a running resource migration to finish; an interrupt is
        // only logged.
        if (ResourceManager.getInstance(this.getApplicationContext()).isMigrating()) {
            try {
                ResourceManager.getInstance(this.getApplicationContext()).waitForMigration();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the help overlay once per version key, when the launch is not a plain ACTION_MAIN or
     * prefs.recording is set.
     */
    protected void showHelpIfNeeded() {
        if ((!Intent.ACTION_MAIN.equals(getIntent().getAction()) || prefs.recording) && prefs.updateVersionCode("help_camera")) {
            helpView.setVisibility(View.VISIBLE);
            helpImage.startAnimation(helpLoopAnimation);
        }
    }

    protected void applyOrientation(){

        cameraUi.rotateButtons(this.orientation);
        Log.v("CameraActivity", "setChangeOrientation:" + this.orientation);
         thumbnailWave.setOrientation(this.orientation);
    }
    /**
     * The camera UI is created only once and bound to the filter view found just before.
     */
    protected void initCameraUi(){
        if(cameraUi == null)
        cameraUi = new CameraModeView(this,this.filterView);
    }

    /**
     * The first tap on the help overlay switches to the horizontal hint and animation; the second
     * hides the overlay.
     */
    private void initHelpAnimations() {
        helpView = findViewById(R.id.load_help_view);

        helpImage = (ImageView) helpView.findViewById(R.id.help_image);
        final TextView helpText = (TextView) helpView.findViewById(R.id.help_txt);
        helpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!helpSwiped) {
                    helpSwiped = true;
                    helpImage.setImageResource(R.drawable.help_adjust_horiz);
                    helpText.setText(getString(R.string.help_guide_hint_horizontal));
                    helpImage.startAnimation(helpSwipeAnimation);
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        });

        // Vertical bob from 20 percent below to 20 percent above the image's own position, once
        // per second, repeating without end.
        helpLoopAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0.2f, TranslateAnimation.RELATIVE_TO_SELF, -0.2f);
        helpLoopAnimation.setDuration(1000);
        helpLoopAnimation.setRepeatCount(Animation.INFINITE);
        helpLoopAnimation.setFillAfter(true);

        // Horizontal sway from -20 to +20 percent of the image width.
        helpSwipeAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -0.2f, TranslateAnimation.RELATIVE_TO_SELF, 0.2f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        helpSwipeAnimation.setDuration(1000);
        helpSwipeAnimation.setRepeatCount(Animation.INFINITE);

    }

    /**
     * Runs only from cameraState 0 with an open camera. It sizes the preview, sets orientation and
     * surface, starts it, applies the flash choice, then sets up frame delivery.
     */
    private synchronized void startPreview() {
        synchronized (cameraLock) {

            if (cameraState == 0 && cameraWrapper != null) {

                Log.d("startpreview", "startpreview");
                configurePreviewSize();

                // A camera left in continuous-picture focus is stopped before being reconfigured.
                if (cameraWrapper.getParameters() != null
                        && Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(cameraWrapper.getParameters().getFocusMode())) {
                    cameraWrapper.stopPreview();
                }

                try {
                    configureDisplayOrientation(cameraId);

                    cameraWrapper.setPreviewDisplay(surfaceHolder);
                    cameraWrapper.startPreview();
                    cameraState = 1;
                    // The flash check is stored in prefs.adLoaded, which setFlashMode requires;
                    // the front button stays enabled because it drives the screen flash overlay.
                    prefs.adLoaded = supportsFlash();
                    cameraUi.flashButton.setEnabled(cameraId == CameraInfo.CAMERA_FACING_FRONT || prefs.adLoaded);
                    cameraUi.updateFlashIcon();
                    // On the front camera, ON uses torch mode when the device supports it;
                    // otherwise the selected mode is set directly.
                    if (cameraId == CameraInfo.CAMERA_FACING_FRONT) {
                        if (DeviceFeatures.supportsTorch() && flashModes[flashModeIndex].equals(Camera.Parameters.FLASH_MODE_ON)) {
                            turnOnTorch();
                        } else {
                            setFlashMode(flashModes[flashModeIndex]);
                        }
                    } else {
                        setFlashMode(flashModes[flashModeIndex]);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The face rectangle starts as the central half of the frame.
                filterView.setFaceRect(new RectF(0.25f, 0.25f, 0.75f, 0.75f));

                if (DeviceFeatures.hasCallbackBuffer()) {
                    useBufferCallback = true;
                    cameraWrapper.requestPreviewFrame(this);
                } else {
                    useBufferCallback = false;
                    // An NV21 frame needs width times height times 3/2 bytes: 960x720 gives
                    // 1,036,800. Buffers are reallocated only when missing or too small.
                    if (previewBuffers == null || previewBuffers[0].length < previewWidth * previewHeight * 3 / 2) {
                        Log.d("startpreview", "try_new buffer");
                        previewBuffers = new byte[][] { new byte[previewWidth * previewHeight * 3 / 2], new byte[previewWidth * previewHeight * 3 / 2],
                                new byte[previewWidth * previewHeight * 3 / 2],

                        };
                    }

                    // Only the current buffer is queued; onPreviewFrame queues the next one after
                    // each frame.
                    cameraWrapper.addCallbackBuffer(previewBuffers[bufferIndex]);
                    cameraWrapper.setPreviewCallback((PreviewCallback) this);
                }

            }

        }
    }

    /**
     * The camera gets the plain display orientation; the filter view, preview controller and focus
     * manager get it plus 180 for the front camera, so 90 becomes 270, along with the mirror
     * setting.
     */
    private void configureDisplayOrientation(int cameraId) {
        int displayRotation = CameraHelper.getDisplayRotation(this);
        int orientation = CameraHelper.computeDisplayOrientation(displayRotation, cameraId) % 360;
        DebugLogger.log("CameraActivity", "displayOrientation=%d", orientation);
        displayOrientation = orientation;
        cameraWrapper.setDisplayOrientation(orientation);

        boolean mirrored = false;
        if (cameraId == CameraInfo.CAMERA_FACING_FRONT) {
            // the front preview is turned half a circle further
            orientation += 180;
            // Front mirroring follows the user preference; the back camera is set up unmirrored.
            filterView.setRotation(orientation, true, prefs.isMirrorEnabled());
            mirrored = true;
        } else {
            filterView.setRotation(orientation, false, false);
            mirrored = false;
        }

        previewController.setRotation(orientation);
        focusHelper.setDisplayRotation(orientation);
        focusHelper.setMirrored(mirrored);

    }

    public void turnOnTorch() {
        if (cameraWrapper != null) {
            Camera.Parameters params = cameraWrapper.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            cameraWrapper.setParameters(params);
        }
    }

    /**
     * Does nothing unless startPreview found more than one flash mode, recorded in prefs.adLoaded,
     * and a camera is open.
     */
    public void setFlashMode(String mode) {


        if (prefs.adLoaded && cameraWrapper != null) {
            Camera.Parameters params = cameraWrapper.getParameters();
            if (params != null) {
                Log.e("devlog", "setFlashMode");
                params.setFlashMode(mode);
                cameraWrapper.setParameters(params);
            }
        }


    }

    /**
     * Shows the white overlay at the given alpha; for a front-camera flash it uses a warm white
     * and raises the window to full brightness after saving the system value, which onPictureTaken
     * restores.
     */
    public void setFlashOverlayAlpha(float alpha) {

        flashView.setAlpha(alpha);
        if (cameraId == CameraInfo.CAMERA_FACING_FRONT && isFlashOn()) {
            flashView.setBackgroundColor(Color.parseColor("#fffdf5"));
            readScreenBrightness();
            Log.e("devlog", savedBrightness + "");
            setScreenBrightness(255);
        } else {
            flashView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        }
        flashView.setVisibility(View.VISIBLE);
    }

    private void hideFlashOverlay() {

        flashView.setVisibility(View.GONE);

    }

    /**
     * stopPreview errors are ignored so release still runs; state 0 lets the next startPreview
     * proceed.
     */
    protected void releaseCamera() {
        synchronized (cameraLock) {
            if (cameraWrapper != null) {

                try {
                    cameraWrapper.stopPreview();
                } catch (Exception ex) {
                }
                cameraWrapper.release();
                cameraState = 0;

            }
        }
    }

    /**
     * Advances round-robin over the buffers, 0, 1, 2, 0, and queues the next one.
     */
    private void nextPreviewBuffer() {
        if (previewBuffers != null) {

            bufferIndex = (bufferIndex + 1) % previewBuffers.length;

            if (cameraWrapper != null) {
                cameraWrapper.addCallbackBuffer(previewBuffers[bufferIndex]);
            }

        }
    }

    /**
     * Each frame re-arms delivery first, by requesting one more frame or queueing the next buffer,
     * then gives the NV21 data to the filter view when filtering is on. Frames are ignored while
     * pausedWithCamera is set.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        Log.v("CameraActivity", "onPreviewFrame");
        if (!pausedWithCamera  ) {

            if (cameraWrapper != null && useBufferCallback) {
                cameraWrapper.requestPreviewFrame(this);
            } else {
                nextPreviewBuffer();
            }
            if (previewController != null && previewController.isFilterEnabled()) {
                filterView.setImage(data, previewWidth, previewHeight);
            }

        }
    }

    public boolean isCameraOpening() {
        return openThread != null;
    }

    /**
     * Needs two or more cameras. Releases the current one, flips between front and back, and
     * reopens on a new thread; the 8199 handler then starts the preview.
     */
    public void switchCamera() {
        if (Camera.getNumberOfCameras() >= 2) {

            if (cameraWrapper != null) {

                releaseCamera();
                cameraWrapper.addCallbackBuffer(null);
                CameraReleaser.getInstance().release();
                cameraWrapper = null;
            }

            if (cameraWrapper == null) {

                if (cameraId == CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = CameraInfo.CAMERA_FACING_FRONT;
                } else {
                    cameraId = CameraInfo.CAMERA_FACING_BACK;
                }
                openThread = new CameraOpenThread();
                openThread.start();
            }
        }
    }

    /**
     * True unless the focus mode is infinity, fixed or EDOF; one Build.MODEL value always gets
     * false, and an error reading parameters also gives false.
     */
    private boolean needsAutoFocus() {
        if (Build.MODEL.equalsIgnoreCase("GT-N7100")) {
            return false;
        }

        boolean needAutoFocus = false;
        try {
            String focusMode = cameraWrapper.getParameters().getFocusMode();
            if (!(focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY) || focusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED) ||
            focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF)))
                needAutoFocus = true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return needAutoFocus;
    }

    /**
     * Ignored while cameraState is 0, that is with no running preview; a missing save folder shows
     * a toast and re-enables capture.
     */
    public void takePicture() {

        if (cameraState != 0) {

            if (!ensureDirectory(MediaSaver.savePath)) {
                ToastUtil.show(this, R.string.text_no_sdcard);
                cameraUi.setCaptureEnabled(true);
            } else {
                // Delayed Capture
                if (delayTimer.hasShots()) {
                    // With a timer set, the first press starts the countdown and returns; a press
                    // during the countdown cancels it and captures at once. delayPending records
                    // which of the two happened.
                    delayPending = !delayTimer.isCapturing();
                    cameraUi.disableControls();
                    if (!delayTimer.isCapturing()) {
                        delayTimer.start();
                        cameraUi.setCaptureEnabled(true);
                        return;
                    } else {
                        if (delayRoot.getVisibility() == View.VISIBLE) {
                            delayRoot.setVisibility(View.GONE);
                        }
                        photoPending = true;
                        delayTimer.cancel();
                    }

                }
                // Focused, or previewing with no autofocus needed: capture now. Focusing: mark 5
                // so onAutoFocus captures. Previewing with autofocus needed: start focus, then
                // mark 5. Capturing or already waiting does nothing.
                if (cameraState == 4 || (!needsAutoFocus() && cameraState == 1)) {
                    cameraUi.disableControls();
                    photoPending = true;
                    takePictureWithDelay(this);

                } else if (cameraState == 2) {
                    cameraState = 5;
                } else if (cameraState == 1) {
                    requestAutoFocus();
                    cameraState = 5;
                }
            }

        }
    }

    /**
     * True only for the front camera with ON selected, and with torch support only while the torch
     * is not lit; this decides whether the screen overlay stands in for a flash.
     */
    public boolean isFlashOn() {
        boolean flashSupported = false;
        if (cameraWrapper != null) {
            Camera camera = cameraWrapper.getCamera();
            if (camera != null && camera.getParameters() != null) {

                String flashMode = camera.getParameters().getFlashMode();
                Log.e("devlog", "flashMode=" + flashMode);
                if (DeviceFeatures.supportsTorch()) {
                    if (cameraId == CameraInfo.CAMERA_FACING_FRONT && flashModes[flashModeIndex].equals(Camera.Parameters.FLASH_MODE_ON) && !flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        flashSupported = true;
                    }
                } else {
                    if (cameraId == CameraInfo.CAMERA_FACING_FRONT && flashModes[flashModeIndex].equals(Camera.Parameters.FLASH_MODE_ON)) {
                        flashSupported = true;
                    }
                }
            }
        }
        return flashSupported;
    }
    private void requestAutoFocus() {
        cameraState = 2;
        cameraWrapper.autoFocus(this);
    }

    /**
     * Refuses while already capturing or with no camera, giving controls back. Otherwise it sets
     * state 3, shows the full overlay for a front flash, and posts the capture 1 s later in that
     * case and at once otherwise.
     */
    protected boolean takePictureWithDelay(final PictureCallback callback) {
        boolean state = false;

        Log.e("devlog", "camera=======");
        if (cameraState != 3 && cameraWrapper != null) {
            if ((isFlashOn())) {
                setFlashOverlayAlpha(1.0f);
            }
            cameraState = 3;

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (cameraWrapper != null) {
                        Parameters params = cameraWrapper.getParameters();

                        params.getPictureSize();
                        Size maximumSize = pickPictureSize(params);
                        if (maximumSize != null) {
                            params.setPictureSize(maximumSize.width, maximumSize.height);
                        }

                        // Output rotation plus the calibrated degree for this camera, brought into
                        // 0 to 359: 270 plus 90 gives 360, then (360 + 360) % 360 = 0.
                        picOrientation = CameraHelper.computeOutputRotation(cameraId, deviceOrientation);
                        picOrientation = (int)(picOrientation + appSettings.getCameraRotateDegree(cameraId));
                        picOrientation = (picOrientation+360) % 360;
                        Log.e("camera_degree", "capture mPicOrientation" + picOrientation);
                        // Multi-cell collages ignore the device orientation and use the rotation
                        // for orientation 0 plus the calibrated degree.
                        if (collageConfig != null && collageConfig.cellCount() > 1) {
                            int degree = (int)appSettings.getCameraRotateDegree(cameraId)
                                + CameraHelper.computeOutputRotation(cameraId, 0);
                            degree %= 360;
                            params.setRotation(degree);
                        } else 
                            params.setRotation(picOrientation);
                        

                        cameraWrapper.setParameters(params);
                        // Preview callbacks stop so no frame arrives during the shot; startPreview
                        // sets them up again.
                        cameraWrapper.setPreviewCallback(null);
                        filterView.prepareCapture();

                        cameraWrapper.takePicture(null, null, null, callback);

                        // Set again after takePicture is issued. The state 3 check at the top then
                        // rejects further captures until releaseCamera resets the state to 0.
                        cameraState = 3;
                        faceRect = filterView.getFaceRect();

                    }
                }
            }, (cameraId == CameraInfo.CAMERA_FACING_FRONT && isFlashOn()) ? 1000 : 0);
            state = true;
        } else {
            cameraUi.enableControls();
            photoPending = false;
            Log.d("DelayCaptureThread", "error cap");
        }
        return state;
    }

    /**
     * More than one reported flash mode counts as flash support; a list with only off does not.
     */
    private boolean supportsFlash() {
        boolean supports = false;
        if (cameraWrapper != null) {
            List<String> modes = new FlashModeReader().getFlashModes(cameraWrapper.getParameters());

            supports = (modes != null && modes.size() > 1);
        }
        return supports;
    }

    /**
     * Keeps sizes within 0.001 of targetRatio in either orientation: 1600x1200 and 1200x1600 pass,
     * while 1920x1080 (ratio 1.778) does not. The list is sorted widest first, then scanned from
     * the narrowest upward for the first width at or above the minimum. The minimum is 640 or 1024
     * for a collage and 1280 or 1600 for a single shot; the higher value applies when
     * appSettings.screenWidth is above 480. Example: widths 4000, 2048, 1600, 1280 with a 1600
     * minimum give 1600.
     */
    private Size pickPictureSize(Parameters cparam) {
        Size pickedSize = null;

        List<Size> supportedPictureSizes = cparam.getSupportedPictureSizes();
        if (supportedPictureSizes == null) {
            return pickedSize;
        }

        List<Size> filteredSizes = new ArrayList<>();

        for (Size size : supportedPictureSizes) {
            double r = size.width / (double) (size.height);
            double r2 = size.height / (double) (size.width);
            final double err = 0.001;
            if (Math.abs(r - targetRatio) > err && Math.abs(r2 - targetRatio) > err) {
                continue;
            }

            filteredSizes.add(size);
        }

        Collections.sort(filteredSizes, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                return compareSizes(lhs, rhs);
            }

            private int compareSizes(Size a, Size b) {
                return b.width - a.width;
            }
        });

        boolean collageUse = collageConfig != null && collageConfig.cellCount() > 1;

        if (collageUse) {
            int min = appSettings.screenWidth <= 480 ? 640 : 1024;
            for (int i = filteredSizes.size() - 1; i >= 0; --i) {
                Size size = filteredSizes.get(i);
                if (size.width >= min) {
                    pickedSize = size;
                    break;
                }
            }
        } else {
            int min2 = appSettings.screenWidth <= 480 ? 1280 : 1600;
            for (int i = filteredSizes.size() - 1; i >= 0; --i) {
                Size size = filteredSizes.get(i);
                if (size.width >= min2) {
                    pickedSize = size;
                    break;
                }
            }
        }

        // Fallback: the widest 4:3 size, or the first reported size when no size matches 4:3.
        if (pickedSize == null) {
            if (filteredSizes.size() > 0) {
                pickedSize = filteredSizes.get(0);
            } else {
                pickedSize = supportedPictureSizes.get(0);

            }
        }

        return pickedSize;
    }

    /**
     * Stores the chosen preview size in the camera, in previewWidth and previewHeight, and in the
     * preview controller.
     */
    private void configurePreviewSize() {
        Parameters params = cameraWrapper.getParameters();
        if (params != null) {

            Size previewSize = pickPreviewSize(params);
            params.setPreviewSize(previewSize.width, previewSize.height);
            cameraWrapper.setParameters(params);

            previewWidth = previewSize.width;
            previewHeight = previewSize.height;

            previewController.setPreviewSize(previewWidth, previewHeight);
        }
    }

    /**
     * Keeps 4:3 sizes, sorts them widest first and takes the first whose height fits
     * getPreviewMaxHeight. With a 720 cap, 1440x1080, 960x720 and 640x480 give 960x720. If none
     * fits, the first reported size is used, 4:3 or not.
     */
    private Size pickPreviewSize(Parameters cparam) {

        List<Size> supportedPreviewSizes = cparam.getSupportedPreviewSizes();

        List<Size> filteredSizes = new ArrayList<Size>();

        for (Size size : supportedPreviewSizes) {

            double r = size.width / (double) (size.height);
            double r2 = size.height / (double) (size.width);
            final double err = 0.001;
            if (Math.abs(r - targetRatio) > err && Math.abs(r2 - targetRatio) > err) {
                continue;
            }

            filteredSizes.add(size);
        }

        Collections.sort(filteredSizes, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                return compareSizes(lhs, rhs);
            }

            private int compareSizes(Size lhs, Size rhs) {
                return rhs.width - lhs.width;
            }
        });

        Size pickedSize = null;

        int previewMaxHeight = getPreviewMaxHeight();

        for (Size previewSize : filteredSizes) {
            if (previewSize.height <= previewMaxHeight) {
                pickedSize = previewSize;
                break;
            }
        }
        if (pickedSize == null) {
            pickedSize = supportedPreviewSizes.get(0);
        }

        return pickedSize;
    }

    /**
     * The shorter display side, capped at 720: 480x800 gives 480, 1080x2340 gives 720.
     */
    protected int getPreviewMaxHeight() {

        final int max = 720;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int min_val = Math.min(size.x, size.y);
        return min_val <= max ? min_val : max;
    }

    /**
     * Front-flash shots drop the overlay and restore brightness; other shots blink a half-strength
     * overlay for 100 ms. The countdown flag is cleared and the camera released before saving.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        if ((isFlashOn())) {
            hideFlashOverlay();
            setScreenBrightness(savedBrightness);

        } else {
            setFlashOverlayAlpha(0.5f);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    hideFlashOverlay();

                }
            }, 100);
        }

        if (delayTimer != null && delayTimer.isCapturing()) {
            delayTimer.setCapturing(false);
        }

        releaseCamera();

        savePicture(data);

    }

    /**
     * Three routes: fast save keeps the user on this screen and reopens the camera at once; the
     * calibration flow writes a private file for the adjust dialog; otherwise the JPEG goes to the
     * gallery or a private file and on to the collage or the editor.
     */
    protected void savePicture(byte[] data) {

        if (tryFastSave(data)) {
            if (appSettings.isSaveOriginImage()) {
                // With save-original on, the unfiltered JPEG also goes to the media store; a
                // failure only shows a toast.
                long tim = System.currentTimeMillis();
                String fileName = CameraHelper.createFileName(tim);
                MediaSaver.prepareFolder();
                try {
                    MediaSaver.saveMedia(getContentResolver(), fileName, tim, null, data, 0, 0);
                } catch (Exception e) {
                    ToastUtil.show(prefs.context, R.string.file_save_failed);
                }
            }
            
            // The open runs on the calling thread through run rather than start, so cameraWrapper
            // is set before the parameters are restored and the preview starts.
            cameraState = 0;
            if (cameraWrapper != null) {
                savedParameters = cameraWrapper.getParameters();
            }
            CameraReleaser.getInstance().release();
            openThread = new CameraOpenThread();
            openThread.run();
            cameraWrapper.setParameters(savedParameters);
            startPreview();
            filterView.restorePreview();
            cameraUi.enableControls();
            // Capture stays disabled until the fast-save wave animation ends and turns it back on.
            cameraUi.setCaptureEnabled(false);
        } else {
            if(shouldSaveLocally()==true)
            cameraUi.setCaptureEnabled(true);

            if (waitingForTips) {

                String savePath = getFilesDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                CommonUtil.saveBytes(data, savePath);

                showAdjustDialog(savePath, getCaptureRotation());

            } else {
                Uri uri = null;
                String savePath;
                if (appSettings.isSaveOriginImage()) {
                    long tim = System.currentTimeMillis();
                    String fileName = CameraHelper.createFileName(tim);
                    MediaSaver.prepareFolder();
                    try {
                        uri = MediaSaver.saveMedia(getContentResolver(), fileName, tim, null, data, 0, 0);
                    } catch (Exception e) {
                        ToastUtil.show(prefs.context, R.string.file_save_failed);
                        uri = null;
                    }
                    savePath = fileName;
                } else {
                    // Private files are named by cell index, so a retaken cell overwrites its
                    // earlier file.
                    savePath = getFilesDir().getAbsolutePath() + "/" + collageIndex + ".jpg";
                    CommonUtil.saveBytes(data, savePath);
                    uri = Uri.fromFile(new File(savePath));

                }

                AppUtil.recordTotalCapture(getApplicationContext());

                if (collageConfig != null && collageConfig.cellCount() > 1) {
                    openCollage(uri);
                } else {
                    openEditor(uri, savePath);
                }
            }
        }

    }

    /**
     * True when the folder exists after mkdirs, whether created now or already present; null gives
     * false.
     */
    public boolean ensureDirectory(String path) {

        if (path == null) {
            return false;
        }
        File f = new File(path);
        f.mkdirs();
        return f.exists();

    }

    /**
     * Passes the live filter settings, camera and rotation data to the pre-editor under request
     * 4097, whose result onActivityResult handles.
     */
    protected void openEditor(Uri uri, String path) {

        Intent intent = new Intent(this, PreEditorActivity.class);
        intent.setData(uri);

        Filter filter = this.filterView.getFilter();
        if (filter != null) {
            intent.putExtra("filter", filter.getFilterName());
        }

        // The cell aspect is sent only for a single-cell layout; errors reading it are ignored.
        if (collageConfig != null && collageConfig.cellCount() <= 1) {
            try {
                intent.putExtra("aspect", (float) collageConfig.aspectAt(collageIndex));
            } catch (Exception e) {
            }
        }

        int mediastoreDegree = this.getCaptureRotation();

        intent.putExtra("strength", filterView.getStrength());
        intent.putExtra("blur", filterView.getBlur());
        intent.putExtra("vignette", filterView.getVignette());
        intent.putExtra("brightness", filterView.getBrightness());
        intent.putExtra("beauty", filterView.getBeauty());
        intent.putExtra("mirror", filterView.isMirrored());
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("filterDegree", mediastoreDegree);
        intent.putExtra("height_top_offset", isometricPreview.getTopOffset());
        intent.putExtra("camera_start_from_what_intent", fromExternalIntent);
        intent.putExtra("particles", filterView.getParticles());
        intent.putExtra("faceRect", faceRect);
        intent.putExtra("deviceRotation", deviceOrientation);
        intent.putExtra("settingact_openeffect", previewController.isFilterEnabled());
        startActivityForResult(intent, 4097);

        captureCount++;

        // Any error while building the analytics parameters is swallowed; the editor has already
        // been started.
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("filter_name", filterView.getFilter().getTitle());
            params.put("filter_strength", "" + filterView.getStrength());
            params.put("beauty_strength", "" + filterView.getBeauty());
            params.put("blur", "" + filterView.getBlur());
            params.put("vignette", "" + filterView.getVignette());
            params.put("aspect_ratio", "" + collageConfig.getAspectRatio());
            Analytics.logEvent(appSettings.context, "camera_click_capture_part1", params);

            Map<String, String> params2 = new HashMap<String, String>();
            params2.put("camera_id", "" + cameraId);
            params2.put("flash", flashModes[flashModeIndex]);
            params2.put("delay_time", "" + cameraSettings.getDelayCaptureTimer());
            params2.put("touch_capture", cameraSettings.isTouchCapture() ? "on" : "off");
            params2.put("save_origin", "" + appSettings.isSaveOriginImage());
            params2.put("water_mark", "" + appSettings.isWatermarkSet());
            params2.put("is_mirror", "" + filterView.isMirrored());
            Analytics.logEvent(appSettings.context, "camera_click_capture_part2", params2);
        } catch (Exception e) {
        }
    }

    /**
     * Records the filter settings for collageIndex, then either moves to the next cell with a
     * fresh preview or, after the last cell or a retake, sends all arrays to CollageActivity under
     * request 4098. With 3 cells, captures 0 and 1 restart the preview and capture 2 opens the
     * collage.
     */
    private void openCollage(Uri uri) {

        int number = collageConfig.cellCount();

        // Arrays are reset at the first cell of a new round, sized to cellCount; a retake keeps
        // the other cells' values.
        if (filterBeauties == null || (collageIndex == 0 && !retake)) {
            filterBeauties = new float[number];
            filterBlurs = new float[number];
            filterBrightnesses = new float[number];
            filterStrengths = new float[number];
            filterVignettes = new float[number];
            filterMirrors = new boolean[number];
            filterDegrees = new int[number];
            captureUris = new Uri[number];
            filterParticles = new float[number][];
            captureCameraIds = new int[number];
            captureFaceRects = new RectF[number];
            filterNames = new String[number];
        }

        filterBeauties[collageIndex] = filterView.getBeauty();
        filterBlurs[collageIndex] = filterView.getBlur();
        filterBrightnesses[collageIndex] = filterView.getBrightness();
        filterStrengths[collageIndex] = filterView.getStrength();
        filterVignettes[collageIndex] = filterView.getVignette();
        filterMirrors[collageIndex] = filterView.isMirrored();
        if (filterDegrees != null) {
            // Cells store rotation 0; for multi-cell layouts takePictureWithDelay sets the JPEG
            // rotation instead.
            filterDegrees[collageIndex] = 0;
        }
        if (captureUris != null) {
            captureUris[collageIndex] = uri;
        }
        if (filterParticles != null) {
            filterParticles[collageIndex] = filterView.getParticles();
        }
        if (captureCameraIds != null) {

            captureCameraIds[collageIndex] = cameraId;
        }

        // A missing face rectangle becomes an empty one so the array holds no nulls.
        if (faceRect != null) {
            captureFaceRects[collageIndex] = new RectF(faceRect);
        } else {
            captureFaceRects[collageIndex] = new RectF();
        }
        if (filterNames != null) {
            filterNames[collageIndex] = filterView.getFilter().getFilterName();
        }

        if (collageIndex != number - 1 && !retake) {

            cameraState = 0;
            startPreview();
            filterView.restorePreview();
            cameraUi.enableControls();
            photoPending = false;
            Log.d("DelayCaptureThread", "goto collage");

            collageIndex++;
            // The modulo keeps the index within 0 to cellCount minus 1.
            collageIndex %= number;
            cameraUi.selectCollage(collageConfig);
            cameraUi.setZoom(collageConfig.aspectAt(collageIndex));
            isometricPreview.setEmoji(collageConfig.emojiAt(collageIndex));
            isometricPreview.setCover(collageConfig.coverAt(collageIndex));

        } else {

            // Any empty slot is filled with the last cell's URI before launch.
            for (int i = 0; i < captureUris.length; i++) {
                if (captureUris[i] == null) {
                    captureUris[i] = captureUris[number - 1];
                }

            }

            if (retake) {
                retakeCount++;
            } else {
                retakeCount = 0;
                captureCount++;
                Map<String, String> params = new HashMap<String, String>();
                params.put("is_retake", "" + retake);
                params.put("collage_path", collageConfig.getPath());
                params.put("water_mark", "" + appSettings.isWatermarkSet());
                params.put("cell_count", "" + collageConfig.cellCount());
                Analytics.logEvent(appSettings.context, "camera_click_capture_collage", params);
            }
            Intent intent = new Intent(this, CollageActivity.class);
            intent.putExtra("collage", collageConfig.getPath());
            intent.putExtra("uri", captureUris);
            intent.putExtra("filter", filterNames);
            intent.putExtra("strength", filterStrengths);
            intent.putExtra("blur", filterBlurs);
            intent.putExtra("vignette", filterVignettes);
            intent.putExtra("brightness", filterBrightnesses);
            intent.putExtra("beauty", filterBeauties);
            intent.putExtra("mirror", filterMirrors);
            intent.putExtra("filterDegree", filterDegrees);

            // Each cell's particle array goes in its own extra: particles0, particles1 and so on.
            for (int i = 0; i < filterParticles.length; i++) {
                intent.putExtra("particles" + i, filterParticles[i]);
            }
            intent.putExtra("cameraId", captureCameraIds);
            intent.putExtra("faceRect", captureFaceRects);
            intent.putExtra("emoji", collageConfig.getEmojis());
            intent.putExtra("height_top_offset", isometricPreview.getTopOffset());
            intent.putExtra("retake_times", retakeCount);
            intent.putExtra("camera_start_from_what_intent", fromExternalIntent);

            startActivityForResult(intent, 4098);
        }
    }

    /**
     * Media-store rotation derived from picOrientation. Mirrored: add 90, so 180 gives 270. Not
     * mirrored: 360 minus (picOrientation + 270) mod 360, so 0 gives 90 and 180 gives 270.
     */
    public int getCaptureRotation() {

        
        if (filterView.isMirrored()) {

            return (picOrientation + 90) % 360;

        } else {

            return (360 - (picOrientation + 270) % 360);
        }
    }

    /**
     * The success flag is not checked. A plain focus moves to state 4 and schedules focusRunnable
     * 1 s later, replacing an earlier one; a focus started for a capture takes the picture.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {

        if (cameraState == 2) {
            cameraState = 4;
            if (handler != null) {
                handler.removeCallbacks(focusRunnable);
                handler.postDelayed(focusRunnable, 1000);
            }

        } else if (cameraState == 5) {
            takePictureWithDelay(this);
        }

    }

    @Override
    public void onShutter() {
    }

    /**
     * Opens cameraId and posts 8199 on success. On any throwable it posts 4100 with the failure
     * string, then 4098, clears openThread and leaves cameraWrapper unchanged.
     */
    private class CameraOpenThread extends Thread {

        private int cameraCount = 0;

        public CameraOpenThread() {

            setName("CameraOpenThread");
        }

        @Override
        public void run() {

            cameraCount = Camera.getNumberOfCameras();
            // With one camera, cameraId is forced to back before opening.
            if (cameraCount == 1) {
                cameraId = CameraInfo.CAMERA_FACING_BACK;
            }

            try {
                cameraWrapper = CameraHelper.openCamera(CameraActivity.this, cameraId);
            } catch (Throwable t) {
                Message.obtain(handler, 4100, R.string.camera_start_failed, 0).sendToTarget();
                handler.sendEmptyMessage(4098);
                openThread = null;
                return;
            }

            handler.sendEmptyMessage(8199);

        }

    }

    /**
     * With touch capture on, any tap takes a picture; otherwise, when focusing is supported, a tap
     * inside the active preview rectangle, or anywhere when it is empty, sets the focus area and
     * starts autofocus.
     */
    @Override
    public void onTap(float x, float y) {

        if (cameraWrapper != null) {
            if (cameraSettings.isTouchCapture()) {
                triggerCaptureIfTouch();
            } else {
                if (focusHelper.isFocusSupported()) {
                    RectF focusRange = isometricPreview.getActiveRectF();
                    if (!focusRange.isEmpty()) {
                        if (x < focusRange.left || x > focusRange.right || y < focusRange.top || y > focusRange.bottom) {
                            return;
                        }
                    }
                    focusHelper.focusAt(cameraWrapper, x, y);
                    requestAutoFocus();
                }
            }
        }
    }

    /**
     * photoPending keeps repeated taps from starting a second capture.
     */
    protected void triggerCaptureIfTouch() {
        if (cameraSettings.isTouchCapture() && !photoPending) {
            takePicture();
        }
    }

    /**
     * A press closes any open panel.
     */
    @Override
    public void onPress() {
        if (cameraUi.isPanelShowing()) {
            cameraUi.hidePanels();
        }
    }

    /**
     * Steps the filter selection by the fling direction with wrap-around: index 0, direction -1
     * and 20 filters give 19.
     */
    @Override
    public void onFling2(int rotationDirection) {

            int currentIndex = cameraUi.filterAdapter.getSelectedIndex();
            int size = cameraUi.filterAdapter.getFilterCount();
            int newFilterIndex = (currentIndex + rotationDirection + size) % size;
           cameraUi.selectFilterFrom(newFilterIndex, rotationDirection > 0 ? 1 : -1);

    }

    @Override
    public void onLongPress2(boolean capturing) {
    }

    /**
     * Adds the slide amount to brightness and clamps to 0..1: 0.9 plus 0.3 gives 1.0.
     */
    @Override
    public void onSlide(float scale, boolean completed) {

        float brightness = filterView.getBrightness() + scale;
        if (brightness > 1.0f) {
            brightness = 1.0f;
        } else if (brightness < 0.0f) {
            brightness = 0.0f;
        }
        filterView.setBrightness(brightness);

        cameraUi.showBrightness(brightness, completed);

    }

    /**
     * The animator is cached in the view's tag and reused; it grows the view to 1.5x while fading
     * to 0.1 alpha over 800 ms.
     */
    private void pulseView(View v) {
        ObjectAnimator pulseAnim = null;
        if (v.getTag() != null) {
            pulseAnim = (ObjectAnimator) v.getTag();
        } else {
            pulseAnim = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f), PropertyValuesHolder.ofFloat("scaleY",
                    1f, 1.5f), PropertyValuesHolder.ofFloat("alpha", 1f, .1f));
            pulseAnim.setInterpolator(new AccelerateInterpolator());
            pulseAnim.setDuration(800);
            v.setTag(pulseAnim);
        }

        pulseAnim.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Filter shop returns: no data restores the last used filter; otherwise the panel
            // opens, scrolls past all filters, and the filters are reshuffled after 50 ms.
            case 1:
            case 5:
                if (data == null) {
                    int index = CameraConfig.getInstance(getApplicationContext()).getLastFilterIndex();
                    cameraUi.applyFilterFrom(index, 1); // reset to last filter
                    return;
                }
                if (data.getBooleanExtra("filter_use", false)) {
                    if (cameraUi.filterPanel.getVisibility() == View.GONE) {
                        cameraUi.showFilterPanel();
                    }
                    int count = FilterManager.getFilters().size() + FilterManager.getNewFilters().size();
                    cameraUi.scrollToFilter(count);
                }
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        cameraUi.shuffleFilter();
                    }
                }, 50);
                break;
            // A toback target naming another activity is passed up by finishing with it as the
            // result.
            case 11:
                if (data != null) {
                    if (data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                        Intent backIntent = new Intent();
                        backIntent.putExtra("toback", data.getStringExtra("toback"));
                        this.setResult(RESULT_OK, backIntent);
                        this.finish();
                    }
                }
                break;
            case 111:
                cameraUi.shuffleFilter();
                break;
            // Editor result: an external caller with OK, or a from_web launch, gets a result and
            // this screen finishes. Two output URIs with a content URI first give an empty OK
            // intent.
            case 4097:
                if (resultCode == RESULT_OK && fromExternalIntent
                        || getIntent().getBooleanExtra("from_web", false) == true) {

                    if (appSettings.getImageUris().size() == 2 && appSettings.getImageUris().get(0).getScheme().equals("content")) {
                        setResult(RESULT_OK, new Intent());
                    } else if (data != null) {
                        Uri uri = data.getData();

                        Intent thirdPartyIntent = new Intent(null, uri).putExtra("picFormat", "jpeg");

                        if (data.getStringExtra("send_path") != null) {
                            prefs.accountId = data.getStringExtra("send_path");
                        }

                        setResult(RESULT_OK, thirdPartyIntent);
                    }
                    appSettings.setMode(1);
                    appSettings.clearImageUris();
                    finish();
                }
                if (data != null) {
                    if (data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                        Intent backIntent = new Intent();
                        backIntent.putExtra("toback", data.getStringExtra("toback"));
                        this.setResult(RESULT_OK, backIntent);
                        this.finish();
                    }
                }
                break;
            // Collage result: a replace index starts a retake of that cell, otherwise the round
            // restarts at cell 0; a non-OK result resets the layout selection.
            case 4098: {
                Log.v("CameraActivity", "REQUEST_CODE_COLLAGE");
                int replaceIndex = -1;
                if (resultCode == RESULT_OK && data != null) {
                    replaceIndex = data.getIntExtra("replace", -1);
                } else if (collageConfig != null) {
                    collageConfig.resetSelection();
                }

                // An external caller with an OK result and no retake receives the collage result
                // and this screen finishes.
                if (replaceIndex == -1 && resultCode == RESULT_OK && fromExternalIntent) {

                    if (appSettings.getImageUris().size() == 2 && appSettings.getImageUris().get(0).getScheme().equals("content")) {
                        setResult(RESULT_OK, new Intent());
                    } else {
                        Intent thirdPartyIntent = new Intent();
                        thirdPartyIntent.setData(data.getData());
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            thirdPartyIntent.putExtras(data.getExtras());
                        }

                        setResult(RESULT_OK, data);
                    }
                    appSettings.setMode(1);
                    appSettings.clearImageUris();
                    finish();
                } else {
                    retake = replaceIndex > -1;
                    if (retake) {
                        collageIndex = replaceIndex;
                    } else {
                        collageIndex = 0;
                    }
                    cameraUi.selectCollage(collageConfig);
                    cameraUi.setZoom(collageConfig.aspectAt(collageIndex));
                    isometricPreview.setEmoji(collageConfig.emojiAt(collageIndex));
                    isometricPreview.setCover(collageConfig.coverAt(collageIndex));

                    if (data != null) {
                        if (data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                            Intent backIntent = new Intent();
                            backIntent.putExtra("toback", data.getStringExtra("toback"));
                            this.setResult(RESULT_OK, backIntent);
                            this.finish();
                        }
                    }
                }
            }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

        // Checked after every request code: 4 opens the emoji collage, 1 returns to MainActivity
        // clearing the screens above it, and 5 is passed back to the caller.
        if (data != null) {
            switch (data.getIntExtra("shareActivityReturnType", 0)) {
                case 4:
                    findViewById(R.id.camera_btn_collage).callOnClick();
                    cameraUi.selectEmojiCollage();
                    break;
                case 1:
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    this.finish();
                    break;
                case 5:
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("shareActivityReturnType", 5);
                    setResult(RESULT_OK, returnIntent);
                    this.finish();
                    break;
            }
        }
    }

    /**
     * Volume presses are consumed so they do not change the volume; the capture itself happens on
     * key up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Center, volume and camera keys take a picture when released.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
                takePicture();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Main-thread handler for camera-open, thumbnail, poll and layout messages; unknown codes go
     * to the base activity.
     */
    @Override
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 8197:
                // thumbnail loaded

                Pair<Uri, Bitmap> result = (Pair<Uri, Bitmap>) msg.obj;
                cameraUi.setPhotoThumbnail(result.first, result.second);

                break;
            case 8198:
                // no thumbnail
                cameraUi.setPhotoThumbnail(null, null);
                break;
            case 8199:
                // camera opened
                if (savedParameters != null) {
                    // After a pause the saved parameters are restored once and dropped; a first
                    // open applies the focus modes instead.
                    cameraWrapper.setParameters(savedParameters);
                    savedParameters = null;
                } else {
                    focusRunnable.run();
                }
                startPreview();
                openThread = null;
                break;
            case 32769:
                // polls until the filter view has an image
                if (filterView != null && filterView.isImageReady()) {
                try {
                    // Runs once the first filtered image is ready; type 4 opens the emoji collage
                    // and is then cleared so it does not repeat.
                    if (shareReturnType == 4) {
                        findViewById(R.id.camera_btn_collage).callOnClick();
                        cameraUi.selectEmojiCollage();
                        shareReturnType = 0;
                    }
                } catch (Exception e) {
                }
                } else {
                    // Reposted at once, so the poll repeats each time the message queue reaches
                    // it.
                    handler.sendEmptyMessage(32769);
                }
                break;
            // Hides the ratio transition view and, unless hdMode is on, gives the filter list a
            // translucent white background.
            case 32770:
                if (ratioTransformView != null) {
                    ratioTransformView.setVisibility(View.GONE);
                }
                if (cameraUi != null && cameraUi.recyclerView != null) {
                    if (!cameraUi.hdMode) {
                        cameraUi.recyclerView.setBackgroundColor(Color.parseColor("#B3ffffff"));
                    }
                }
                break;
            default:
                super.dispatchMessage(msg);
        }
    }

    /**
     * Request 1 is the camera grant, 10 the storage grant. A grant opens the camera or loads the
     * thumbnail; a denial shows the rationale dialog when the system allows one, else the settings
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openThread = new CameraOpenThread();
                    openThread.start();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        showPermissionDialog(1);
                    } else {
                        showPermissionDialog(3);
                    }
                }
                break;
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    thumbnailThread = new ThumbnailLoadThread();
                    thumbnailThread.start();
                } else {
                    if (firstLaunch) {
                        prefs.saveInt("isFirstLaunchInMain", 0);
                    }
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog(2);
                    } else {
                        showPermissionDialog(4);
                    }
                }
                break;
            default:
                break;
        }
    }

    // 1 camera rationale, 2 storage rationale, 3 camera settings, 4 storage settings
    private void showPermissionDialog(final int dialogType) {
        // Not cancelable: rationale dialogs show only confirm, which asks again; settings dialogs
        // also offer cancel, which finishes, while confirm opens app settings and sets the flags
        // that make onResume reopen the camera.
        final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_back);
        dialog.setCancelable(false);

        if (Build.VERSION.SDK_INT >= 21) {
            dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
            dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
        } else {
            dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
            dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }
        TextView confirmButton = (TextView) dialog.findViewById(R.id.back_dialog_confirm);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.back_dialog_cancel);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) confirmButton.getLayoutParams();
        // The confirm button is widened to 120 dp.
        params.width = DensityUtil.dpToPx(this, 120);
        confirmButton.setLayoutParams(params);

        if (dialogType == 2) {
            ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(getString(R.string.request_storage_show_tips));
            cancelButton.setVisibility(View.GONE);
        } else if (dialogType == 1) {
            ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(R.string.request_camera_show_tips);
            cancelButton.setVisibility(View.GONE);
        } else if (dialogType == 3) {
            ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(R.string.request_setting_camera_permission);
            confirmButton.setText(getString(R.string.setting));
        } else if (dialogType == 4) {
            ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(R.string.request_setting_storage_permission);
            confirmButton.setText(getString(R.string.setting));
        }

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogType == 1) {
                    PermissionChecker.checkCameraPermission(CameraActivity.this);
                } else if (dialogType == 2) {
                    PermissionChecker.checkStoragePermission(CameraActivity.this);
                } else if (dialogType == 4 || dialogType == 3) {
                    CameraActivity.this.openAppSettings(CameraActivity.this);
                    pausedWithCamera = true;
                    openAllowed = true;
                }
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
    
    /**
     * API 9 and above open the app's details page by package URI; older versions target the
     * settings app's details component directly.
     */
    private void openAppSettings(final Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Thumbnail loading needs storage permission; the thread reports back through 8197 or 8198.
     */
    private void startThumbnailLoad() {

        if (PermissionChecker.checkStoragePermission(this)) {
            thumbnailThread = new ThumbnailLoadThread();
            thumbnailThread.start();
        }
    }

    /**
     * Stores the system brightness in savedBrightness; when the setting is missing, the earlier
     * value is kept and returned.
     */
    private int readScreenBrightness() {

        try {
            savedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (SettingNotFoundException e) {

            e.printStackTrace();
        }
        return savedBrightness;

    }

    /**
     * -1 hands control back to the system; other values set window brightness on a 0 to 255 scale,
     * with 0 or below raised to 1: 255 gives 1.0, 128 about 0.5.
     */
    public void setScreenBrightness(int brightness) {

        Window window = this.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();

        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

        } else {

            int val = brightness;
            if (val <= 0) {
                val = 1;
            }

            lp.screenBrightness = val / 255.0f;
        }
        window.setAttributes(lp);

    }

    /**
     * Returns true whenever shouldSaveLocally holds, even when no save starts because one is still
     * animating or no filtered image exists. The saver is created once and reused.
     */
    private boolean tryFastSave(byte[] data) {
        boolean fastSave = false;
        if (shouldSaveLocally()) {
            if (fastSaveHelper == null) {
                fastSaveHelper = new PhotoSaver(this, handler, this.filterView) {
                    @Override
                    protected void onSaved() {
                        Log.v("CameraActivity", "faststycamMode saveSucceed");
                        thumbnailWave.stopAnimation();
                    }
                    @Override
                    protected void onSaveFailed() {
                        Log.v("CameraActivity", "faststycamMode saveFailed");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(getApplicationContext(), R.string.save_failed_tips);
                            } 
                        }, 1000); 
                        thumbnailWave.stopAnimation();
                    }
                };
            }

            // An invisible wave view means no save is running; the filtered result is saved at the
            // cell's aspect, or 0.75 without a layout.
            if (thumbnailWave.getVisibility() == View.INVISIBLE && filterView.isImageReady()) {
                Log.v("CameraActivity", "faststycamMode savePicture");
              fastSaveHelper.save(data, collageConfig == null ? 0.75f : (float) collageConfig.aspectAt(collageIndex));
                thumbnailWave.startAnimation(handler, new WaveView.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        Log.v("CameraActivity", "faststycamMode WaveView loadingStoped");
                        // When the animation ends and the screen is not finishing, the thumbnail
                        // reloads and capture is enabled again.
                        if(!isFinishing()){
                            startThumbnailLoad();
                            cameraUi.initViews();
                            photoPending = false;
                            cameraUi.setCaptureEnabled(true);
                        }
                    }
                });
            }

            fastSave = true;
        }
        return fastSave;
    }

    /**
     * Fast saving needs the fast-mode preference, a layout of at most one cell, a normal launch,
     * and no is_from_setting extra, which starts the calibration flow.
     */
    public boolean shouldSaveLocally() {
        return prefs.isFastStycam()
        && (collageConfig == null || collageConfig.cellCount() <= 1)
        && fromExternalIntent == false
        && (getIntent().getStringExtra("is_from_setting") == null || getIntent().getStringExtra("is_from_setting").isEmpty());
    }
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.dalmero.stycam.camera.CameraActivity");
        super.onStart();
    }

    /**
     * Loads the newest media thumbnail off the main thread and posts 8197 with its URI and bitmap,
     * or 8198 when any part is missing.
     */
    private class ThumbnailLoadThread extends Thread {
        @Override
        public void run() {

            MediaThumbnail mediaThumbnail = thumbnailLoader.loadThumbnail(CameraActivity.this, contentResolver);

            if (mediaThumbnail != null && mediaThumbnail.getUri() != null && mediaThumbnail.getThumbnail() != null) {
                Pair<Uri, Bitmap> result = Pair.create(mediaThumbnail.getUri(), mediaThumbnail.getThumbnail());
                handler.obtainMessage(8197, result).sendToTarget();
            } else {
                handler.sendEmptyMessage(8198);
            }

        }
    }
}
