/*
 * Runs a photo editor screen that loads one image, detects a face in it and switches between a
 * main panel and many tool panels, all sharing one EditSession. onCreate builds the session and
 * main view, then starts a background thread whose body is this activity's run(). That thread
 * finds the image from the launching intent, loads it into the session and runs face detection. UI
 * actions arrive as handler messages in dispatchMessage, which lead to switchView, saving, sharing
 * or back handling; switchView and finish first wait for the loader thread while it is alive.
 * Tools that need a face call checkFacePresent, which can open a manual face-point screen whose
 * result comes back through onActivityResult.
 */
package com.dalmero.stycam.editor.advance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.stat.AnalyticsHelper;
import com.melnetor.stats.DetailStats;
import com.melnetor.stats.DisplayStats;
import com.melnetor.stat.EventLogger;
import com.melnetor.stat.EventReporter;
import com.melnetor.stat.EventTracker;
import com.melnetor.faceeditor.EditorConfig;
import com.melnetor.filter.FilterManager;
import com.melnetor.gles.ShaderUtil;
import com.melnetor.share.ShareActivity;
import com.melnetor.shop.ShopActivity;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.PermissionChecker;
import com.melnetor.util.RegionUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.CameraConfig;
import com.dalmero.stycam.giftbox.GiftBoxController;
import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.melnetor.util.MediaSaver;
import com.melnetor.util.CameraHelper;
import com.ixtanex.hz.selfportrait.util.SelfPortraitLogger;
import com.ixtanex.hz.selfportrait.util.TaskUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.EditorViewBase;
import com.ixtanex.hz.selfportrait.editor.EditorViewDeblemish;
import com.ixtanex.hz.selfportrait.editor.EditorViewEnlargeEyes;
import com.ixtanex.hz.selfportrait.editor.EditorViewEyeBag;
import com.ixtanex.hz.selfportrait.editor.EditorViewEyeCircle;
import com.ixtanex.hz.selfportrait.editor.EditorViewEyeShine;
import com.ixtanex.hz.selfportrait.editor.EditorViewFaceColor;
import com.ixtanex.hz.selfportrait.editor.EditorViewFaceSoften;
import com.ixtanex.hz.selfportrait.editor.EditorViewFaceTrim;
import com.ixtanex.hz.selfportrait.editor.EditorViewFaceWhiten;
import com.ixtanex.hz.selfportrait.editor.EditorViewFilter;
import com.ixtanex.hz.selfportrait.editor.EditorViewFleckerRemove;
import com.ixtanex.hz.selfportrait.editor.EditorViewFrame;
import com.ixtanex.hz.selfportrait.editor.EditorViewMain;
import com.ixtanex.hz.selfportrait.editor.EditorViewOneKeyBeautify;
import com.ixtanex.hz.selfportrait.editor.EditorViewStamp;
import com.ixtanex.hz.selfportrait.editor.EditorViewTeethWhiten;
import com.ixtanex.hz.selfportrait.editor.EditorViewThinOfWing;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.FacePointActivity;
import com.cydelor.shop.manager.ShopManager;
import com.cydelor.stamp.Stamp;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Implementing Runnable lets run() serve as the body of loaderThread, so image loading and face
 * detection happen off the UI thread.
 */
public class EditorActivity extends BaseActivity implements EditorViewMain.EditorHost, Runnable {
    /**
     * The edit session that every tool view is built on. finish and onDestroy release it and set
     * it to null, so switchView returns early when it finds it null.
     */
    private EditSession faceEngine = null;
    private EditorViewMain mainView;
    /**
     * The view set as content. Back presses, pause and resume hooks and save notifications are
     * forwarded to it; switchView replaces it before the new panels animate in.
     */
    public EditorViewBase currentView = null;

    /**
     * Thread running this.run() to load the image. finish and switchView join it before they use
     * the session, so a tool never starts on a half-loaded image.
     */
    private Thread loaderThread = null;
    private ImageLoadTask imageLoadTask = null;

    private Uri inputUri;
    private EditorConfig faceEditor = EditorConfig.getInstance();
    /**
     * Set by handleStickerIntent to "activity" when a sticker type was passed, to "edit" when
     * callFromGallery is 2, and otherwise to the app's own source label. The main and sticker
     * views receive it for event reporting.
     */
    public String fromSource = ""; // edit, stycam, activity
    /**
     * This field and the next are read from intent extras in onCreate and default to 1 when the
     * extra is absent.
     */
    public int callFromBrowse; // 1默认值
    public int callFromGallery; // 1默认值

    private boolean downToEditor = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.dalmero.stycam.editor.advance.EditorActivity");
        super.onCreate(savedInstanceState);
        // Gives the shared EditorConfig singleton the application context rather than this
        // activity, so the singleton does not keep the activity alive.
        EditorConfig.getInstance().context = getApplicationContext();
        this.cameraHelper = CameraConfig.getInstance(this.getApplicationContext());
        RegionUtil.getInstance(this.getApplicationContext()).setEnabled(false);

        // Must run before the loader thread starts, because run() reads fromThirdParty to decide
        // whether a failed load may fall back to a bitmap the session already holds.
        handleActionIntent();

        // The session has to exist before loaderThread starts, since run() loads the image
        // straight into it.
        faceEngine = new EditSession(getApplicationContext());
        mainView = new EditorViewMain(this, faceEngine);

        currentView = mainView;

        setContentView(currentView);
        // With the handler attached, the view can send messages that arrive in dispatchMessage.
        currentView.setHandler(handler);

        // Loading runs off the UI thread; its results reach the UI only through runOnUiThread and
        // handler posts.
        loaderThread = new Thread(this);
        loaderThread.start();

        imageLoadTask = new ImageLoadTask();

        // callFromGallery must be read before handleStickerIntent below, which uses it to choose
        // fromSource.
        callFromBrowse = getIntent().getIntExtra("shareActivityCallFromBrowse", 1);
        callFromGallery = getIntent().getIntExtra("shareActivityCallFromGallery", 1);


        setupAdBox(); //广告
        // Any view switch this posts is handled on a later handler turn. If the loader is still
        // running at that point, switchView waits for it.
        handleStickerIntent();

        downToEditor = getIntent().getBooleanExtra("down_to_editor", false);
    }

    GiftBoxController adBox;

    /**
     * With the VIP-ads flag set, the gift box view is hidden. Otherwise the GiftBoxController is
     * created on a later handler turn, after setContentView has attached the view it wraps.
     */
    private void setupAdBox() {
        if (appState.isVipAdsEnabled()) {
            currentView.findViewById(R.id.box_ad).setVisibility(View.GONE);
        } else if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adBox = new GiftBoxController(EditorActivity.this, (ImageView) currentView.findViewById(R.id.box_ad));
                }
            });
        }
    }

    // load from action intent
    private boolean loadInputImage() {
        // Runs on loaderThread. For ACTION_SEND the image comes from EXTRA_STREAM. For ACTION_EDIT
        // the intent data is preferred, with EXTRA_STREAM as the fallback. Any other action uses
        // the intent data if present. A missing extras bundle throws NullPointerException, which
        // is caught and turned into false.
        Intent intent = getIntent();
        String action = intent.getAction();

        try {
            if (action != null && action.equals(Intent.ACTION_SEND)) { // ACTION_SEND, image
                Bundle extras = intent.getExtras();
                inputUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
            } else if (action != null && action.equals(Intent.ACTION_EDIT)) { // ACTION_EDIT, image
                Bundle extras = null;
                inputUri = intent.getData();
                if (inputUri == null) {
                    extras = intent.getExtras();
                    inputUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                }
            } else if (intent.getData() != null) {
                inputUri = intent.getData();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }

        boolean loaded = false;

        // A null URI ends the load with false, which lets run() fall back to an existing bitmap or
        // report failure.
        if (inputUri != null) {

            if (currentView instanceof EditorViewMain) {
                ((EditorViewMain) currentView).setUri(inputUri);
            }

            // Three load paths, in order. A file URI loads by its path. A content URI that
            // getPathFromUri maps under external storage loads by that path. Any other URI is
            // handed to the session as a URI.
            if ("file".equalsIgnoreCase(inputUri.getScheme()))
                // 1. file schema
                loaded = faceEngine.loadImage(inputUri.getPath());
            else {
                String path = null;
                // An exception from path resolution is only printed, so path stays null and the
                // URI load path is used instead.
                try {
                    path = getPathFromUri(inputUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(path)) {
                    // 2. content schema
                    loaded = faceEngine.loadImage(path);
                } else {
                    // 3. content uri
                    loaded = faceEngine.loadImage(inputUri);
                }
            }

            // showPanels touches views, so it is posted to the UI thread. It runs whether or not
            // the load succeeded.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentView != null) {
                        currentView.showPanels();
                    }
                }
            });

        } else {
            LogUtil.error("EditorActivity", "No image iput, exit.");
            return false;
        }

        return loaded;
    }

    /**
     * Only URIs beginning with the app's own provider images prefix are mapped; all others give
     * null. The rest of the URI becomes a path relative to external storage, so a URI ending in
     * images/DCIM/a.jpg gives <external>/DCIM/a.jpg. The file is accepted only when its canonical
     * path starts with the canonical base plus a separator. A remainder such as ../x that resolves
     * outside the base gives null.
     */
    public String getPathFromUri(Uri uri) throws Exception {
        String path = null;
        String uriStr = uri.toString();

        String stycam_uri_prefix = "content://com.dalmero.stycam.provider/images/";
        if (uriStr.startsWith(stycam_uri_prefix)) {
            String relativePath = uriStr.substring(stycam_uri_prefix.length(), uriStr.length());
            File baseDir = Environment.getExternalStorageDirectory();
            File file = new File(baseDir, relativePath);
            String basePath = baseDir.getCanonicalPath();
            // Adding the separator stops a sibling directory whose name merely begins with the
            // base name, such as /sdcard0 for base /sdcard, from passing the prefix test.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (file.getCanonicalPath().startsWith(basePath)) {
                path = file.getAbsolutePath();
            }
        }
        return path;

    }

    /**
     * Runs detection on the session's face model. It is called on the loader thread from run(),
     * from the handler for message 12292, and after manual face points are applied.
     */
    private void detectFace2() {
        faceEngine.getFaceModel().detectFace();
    }

    @Override
    public void finish() {

        if (loaderThread != null && loaderThread.isAlive()) {
            TaskUtil.runWithProgress(this, null, getResources().getString(R.string.edt_dlg_wait), new Runnable() {
                @Override
                public void run() {
                    TaskUtil.join(loaderThread);
                    loaderThread = null;
                    handler.sendEmptyMessage(4098);
                }
            }, handler);
        } else {
            if (loaderThread != null)
                loaderThread = null;
            if (faceEngine != null) {
                faceEngine.release();
                faceEngine = null;
            }
            super.finish();
        }
    }


    /**
     * A third-party SEND or EDIT session is finished as soon as it is paused. The exception is
     * while the face-point screen opened from showNoFaceDialog is in front, which
     * returningFromFace marks.
     */
    @Override
    protected void onPause() {
        // 打开选点页期间不执行 finish
        if (fromThirdParty && !returningFromFace)
            finish();

        // The face-point display is stopped while paused and restarted in onResume.
        currentView.stopFacePoints();

        super.onPause();
    }

    // 打开选点页期间，不执行第三方编辑器 finish
    boolean returningFromFace = false;
    /**
     * The storage permission is requested on the first resume only. showPermissionDialog sets this
     * back to true after sending the user to app settings, so the request repeats when they come
     * back.
     */
    private boolean firstResume = true;
    /**
     * Set by handleActionIntent for SEND or EDIT intents. It controls finishing on pause, the load
     * fallback in run() and isThirdPartLayout.
     */
    private boolean fromThirdParty = false;


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.dalmero.stycam.editor.advance.EditorActivity");
        // Cleared on every resume, so a later pause of a third-party session finishes it again.
        returningFromFace = false;
        if (firstResume) {
            // The result arrives in onRequestPermissionsResult.
            PermissionChecker.requestStoragePermission(this);
            firstResume = false;
        }

        currentView.startFacePoints();
        super.onResume();
        DisplayStats.onEvent(getApplicationContext(), "edit_onresume");
    }


    @Override
    public void onBackPressed() {
        // try handle in child view first
        if (!currentView.onBackPressed()) {
            // The user is asked to confirm only when the view reports edits and the shared
            // EditEngine holds at least one step; otherwise the screen closes at once.
            if (currentView.isEdited() && EditEngine.getInstance().getStepCount() != 0) {

                final Dialog quitDialog = createMessageDialog(R.string.edt_lnl_quitmsg);
                quitDialog.findViewById(R.id.back_dialog_confirm).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The confirm button asks the child view again first, so the quit
                                // goes ahead only if the view does not consume the back action.
                                if (!currentView.onBackPressed()) {
                                    quitDialog.dismiss();
                                    handler.sendEmptyMessage(4098);
                                    onQuitConfirmed();
                                }
                            }
                        }
                );
                quitDialog.findViewById(R.id.back_dialog_cancel).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                quitDialog.dismiss();

                            }
                        }
                );
                quitDialog.show();

            } else {
                // savedPath is set only when saveImage wrote an edited image, so RESULT_OK tells
                // the caller a file was saved.
                setResult(savedPath == null ? RESULT_CANCELED : RESULT_OK);
                EventLogger.onEvent(this, "edit_back_click");
                finish();
            }
        }
    }

    /**
     * Builds the two-button message dialog shared by the quit and no-face prompts. Buttons get
     * ripple backgrounds on API 21 and later and a selector drawable before that.
     */
    private Dialog createMessageDialog(int messageId) {
        Dialog dialog = new Dialog(this, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_back);
        TextView tv = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
        tv.setText(messageId);
        if (Build.VERSION.SDK_INT >= 21) {
            dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
            dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
        } else {
            dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
            dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }

        return dialog;
    }

    private void onQuitConfirmed() {
    }

    /**
     * Static, so the guard covers every instance of this activity. It stops a second
     * stamp-category load from starting while one is still running; the load callback resets it.
     */
    private static Boolean initialized = false;
    /**
     * Path of the last JPEG written by saveImage. It stays null until an edited image is saved.
     */
    private String savedPath;
    private CameraConfig cameraHelper;

    /**
     * Request 1 returns from the face-point screen, 2 from the share screen and 44 from the filter
     * shop. After the request-specific step, every OK result is also checked for
     * shareActivityReturnType.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // 从脸部选点返回
                    FaceInfo info = data.getParcelableExtra("face_info");
                    // With a live session, the manually placed face is applied and detection
                    // reruns. Without one, run() is called directly on this thread to load again.
                    if (faceEngine != null && faceEngine.getFaceModel() != null) {
                        faceEngine.getFaceModel().setFace(info);
                        detectFace2();
                    } else {
                        run();
                    }

                    // target_mode was passed to the face-point screen by showNoFaceDialog and
                    // comes back here, so the tool the user first chose now opens. A missing extra
                    // gives 0, the main view.
                    int mode = data.getIntExtra("target_mode", 0);
                    switchView(mode, 0);
                    break;

                case 2:
                    Intent intent = data;
                    if (intent != null) {
                        // toback names an activity class. If it is not this class, the name is
                        // passed upward in the result and this screen finishes, so screens unwind
                        // until the named one is reached.
                        if (intent.hasExtra("toback")) {
                            if (!getClass().getCanonicalName().equals(intent.getStringExtra("toback"))) {
                                Intent back = new Intent();
                                back.putExtra("toback", intent.getStringExtra("toback"));
                                setResult(RESULT_OK, back);
                                finish();
                            }
                        }
                    }
                    break;

                case 44:
                    // When a filter before the last-used one was deleted, the index moves down by
                    // one because the later entries shift. For example, last 5 and deleted 2 gives
                    // 4, while deleted 7 keeps 5. A deleted index of -1 means none was deleted.
                    boolean useFilter = data.getBooleanExtra("filter_use", true);
                    if (useFilter && currentView instanceof EditorViewFilter) {
                        EditorViewFilter filter = (EditorViewFilter) currentView;
                        int index = cameraHelper.getLastFilterIndex();
                        int deletedIndex = FilterManager.getDeletedFilterIndex();
                        int newIndex = index;
                        if (-1 != deletedIndex) {
                            if (deletedIndex < index) {
                                newIndex = index - 1;
                            }
                        }

                        filter.filterAdapter.reloadData();        //更新列表的内容
                        filter.filterAdapter.notifyDataSetChanged();

                        Log.e("pppppp", filter.getVisibleItemCount() + "mEditorViewFilter.getVisibleItemCount()");
                        filter.setFilter(newIndex, filter.filterAdapter.getFilter(newIndex));
                        LinearLayoutManager llm = (LinearLayoutManager) filter.filterList.getLayoutManager();
                        // Scrolls to one item before the selection so the previous filter stays
                        // visible. newIndex 4 scrolls to position 3, and 0 stays at 0.
                        int pos = (newIndex == 0) ? 0 : newIndex - 1;
                        llm.scrollToPositionWithOffset(pos, 0);
                    }
                    break;

                default:
                    break;
            }
            // Return types 1, 2, 4 and 5 send the same code up to the caller and finish. Type 3
            // opens the sticker view through message 12291 with arg1 2, which is switchView mode
            // 2.
            int returnType = data.getIntExtra("shareActivityReturnType", 0);
            Log.v("requestCode", "returnType：" + returnType);
            switch (returnType) {

                case 1:
                    Intent backIntent = new Intent();
                    backIntent.putExtra("shareActivityReturnType", 1);
                    setResult(RESULT_OK, backIntent);
                    finish();
                    break;
                case 2:

                    Intent backIntent1 = new Intent();
                    backIntent1.putExtra("shareActivityReturnType", 2);
                    setResult(RESULT_OK, backIntent1);
                    finish();
                    break;
                case 3:
                    Log.v("EditorActivity", "RETURN_TYPE_OPEN_STICKER");
                    Message sttichMessage = Message.obtain(handler, 12291, 2, 0);
                    handler.sendMessage(sttichMessage);
                    break;
                case 4:
                    Intent backIntent3 = new Intent();
                    backIntent3.putExtra("shareActivityReturnType", 4);
                    setResult(RESULT_OK, backIntent3);
                    finish();
                    break;
                case 5:
                    Intent intentBack = new Intent();
                    intentBack.putExtra("shareActivityReturnType", 5);
                    setResult(RESULT_OK, intentBack);
                    finish();
                    break;
                default:
                    break;
            }
        } else if (requestCode == 44) {
            if (currentView instanceof EditorViewFilter) {
                EditorViewFilter mEditorViewFilter = ((EditorViewFilter) currentView);
                if (mEditorViewFilter.filterAdapter.reloadData()) {
                    mEditorViewFilter.setFilter(cameraHelper.getLastFilterIndex(), mEditorViewFilter.filterAdapter.getFilter(cameraHelper.getLastFilterIndex()));
                    mEditorViewFilter.filterAdapter.setSelectedIndex(cameraHelper.getLastFilterIndex());
                }
            }
        }


        super.onActivityResult(requestCode, resultCode, data); //交给父类处理
    }

    @SuppressLint("NewApi")
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {

            case 12290:
                // Saving runs on a worker behind a progress dialog. The tip is posted back to the
                // UI thread: the success tip after saving, the failure tip for any exception.
                TaskUtil.runWithProgress(this, "", "", new Runnable() {
                    @Override
                    public void run() {
                        try {
                            saveImage(false); //保存图片
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    currentView.showSaveTips(true);
                                }
                            });
                        } catch (Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    currentView.showSaveTips(false);
                                }
                            });
                        }
                    }
                }, handler);
                break;

            case 12291:
                switchView(msg.arg1, msg.arg2);
                break;

            case 12292:
                detectFace2();
                break;

            case 12293:
                break;

            case 1000:
                startActivity(new Intent(this, ShopActivity.class).putExtra("packageCategoryId", 7));
                break;

            case 12294:
                onBackPressed();
                break;

            case 12295:
                // 防止不断双击导致反复页面跳转
                if (System.currentTimeMillis() - lastClickTime > ViewConfiguration.getDoubleTapTimeout()) {
                    lastClickTime = System.currentTimeMillis();
                    TaskUtil.runWithProgress(this, "", "", new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Passing true skips saveImage's own save event, because this path
                                // reports edit_saveShare_click with the same edit stats.
                                saveImage(true);
                                EventReporter.onEvent(EditorActivity.this, "edit_saveShare_click", getEditStats());
                                Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
                                intent.setData(savedUri); //uri

                                if (EditorActivity.this.getIntent().getStringExtra("sticker_type") != null) {
                                    intent.putExtra("sticker_type", true);
                                }

                                // If nothing has been saved yet in this activity, savedPath is
                                // still null and new File(null) throws. The catch then shows the
                                // save-failed toast.
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.fromFile(new File(savedPath));
                                mediaScanIntent.setData(contentUri);
                                sendBroadcast(mediaScanIntent);

                                intent.putExtra("shareImagePath", savedPath);
                                intent.putExtra("shareActivityCallFromGallery", 2);
                                // Request code 2 brings the share screen's result back through the
                                // toback and shareActivityReturnType handling in onActivityResult.
                                startActivityForResult(intent, 2);
                            } catch (Exception e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SelfPortraitLogger.showToast(appState.context,
                                                R.string.file_save_failed);
                                    }
                                });
                            }
                        }
                    }, handler);
                }
                break;

            case 28673:
                // switchView sends 28673 500 ms after each switch, so the bar text is hidden if it
                // is still showing.
                if (currentView.barText.getVisibility() == View.VISIBLE) {
                    currentView.hideBarText();
                }
                break;

            default:
                super.dispatchMessage(msg); //处理BaseActivity的实现
                break;
        }
    }


    /**
     * Collects the session's per-tool stat fields into one map, which save and share events attach
     * as analytics parameters.
     */
    private HashMap getEditStats() {
        HashMap map = new HashMap();
        map.put("Filter", faceEngine.filterStat);
        map.put("Makeup", faceEngine.makeupStat);
        map.put("Stickers", faceEngine.stickersStat);
        map.put("Smooth", faceEngine.smoothStat);
        map.put("Lighten", faceEngine.lightenStat);
        map.put("Slim", faceEngine.slimStat);
        map.put("BigEye", faceEngine.bigEyeStat);
        map.put("RemoveDarkCircles", faceEngine.removeDarkCirclesStat);
        map.put("LightEyes", faceEngine.lightEyesStat);
        map.put("CleanTeeth", faceEngine.cleanTeethStat); //美牙
        return map;
    }

    private Uri savedUri;

    private void saveImage(boolean radioUsed) {
        // An unedited view writes nothing, and savedPath keeps whatever value it already had.
        if (!currentView.isEdited()) {
            // saved path remains null , savedPath==null means no edit
        } else {
            // One timestamp names the file and is also passed to the media-store insert, so both
            // refer to the same capture time.
            long curtime = System.currentTimeMillis();
            savedPath = CameraHelper.createPhotoPath(curtime);
            MediaSaver.ensureSaveDir();
            ShaderUtil.compressBitmapToJpeg(faceEngine.getResultBitmap(), savedPath);
            savedUri = MediaSaver.insertImage(savedPath, curtime, 0, 0L, null, getContentResolver());
            // The view is told a save is happening before the media scan is broadcast, so the
            // gallery picks up the new JPEG.
            currentView.onPrepareSave();

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(savedPath));
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

            // true comes from the share path, which logs its own event, so the save event is
            // recorded only for a plain save.
            if(!radioUsed) {
                DetailStats.onEvent(this, "edit_save_click", getEditStats());
            }
        }
    }

    /**
     * Time of the last accepted save-and-share tap, used by message 12295 to drop repeated taps.
     */
    public long lastClickTime = 0;


    private void switchView(int nMode, int arg2) {

        // While the loader runs, the wait happens on a worker, and the same call is then reposted
        // to the UI thread. A view is therefore never built on a partly loaded session.
        if (loaderThread != null && loaderThread.isAlive()) { //依然在运行
            TaskUtil.runWithProgress(this, null, getResources().getString(R.string.edt_dlg_wait), new Runnable() {
                @Override
                public void run() {
                    TaskUtil.join(loaderThread);
                    loaderThread = null;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            switchView(nMode, arg2);
                        }
                    });
                }
            }, handler);

        } else {
            if (faceEngine == null) {
                return;
            }
            // Keeps the outgoing view so its panels can animate out before the new view is set as
            // content.
            EditorViewBase toBeHide = currentView;

            // Each case returns without switching when that view type is already showing. Face
            // tools also return when checkFacePresent fails, which shows the no-face dialog
            // instead. An unknown mode throws RuntimeException.
            switch (nMode) {
                case 0:
                    // The main view is reused rather than rebuilt. It is re-initialised, its
                    // new-item icons are refreshed and it gets the input URI again.
                    if (!(currentView instanceof EditorViewMain)) {
                        mainView.initViews();
                        mainView.setEditorNewIcon();
                        mainView.setEditorFilterNewIcon(AppSettings.instance().hasNewFilterUpdate("filter_new"));
                        currentView = mainView;
                        currentView.setUri(inputUri);
                    } else {
                        return;
                    }
                    break;

                case -1:
                    if (!(currentView instanceof EditorViewOneKeyBeautify)
                            && checkFacePresent(nMode)) {
                        currentView = new EditorViewOneKeyBeautify(
                                EditorActivity.this, handler, faceEngine);
                    } else {
                        return;
                    }
                    break;

                case 2:
                    if (!(currentView instanceof EditorViewStamp))
                    {
                        currentView = new EditorViewStamp(EditorActivity.this, faceEngine);
                        ((EditorViewStamp) currentView).setFromActivity(fromSource);   //saved the enter route

                    } else {
                        return;
                    }
                    break;

                case 16:
                    if (!(currentView instanceof EditorViewFrame))
                    {
                        currentView = new EditorViewFrame(EditorActivity.this, faceEngine);
                    } else {
                        return;
                    }
                    break;

                case 4:
                    if (!(currentView instanceof EditorViewFilter)) {
                        EditorViewFilter mEditorViewFilter = new EditorViewFilter(
                                EditorActivity.this, faceEngine,new EditorViewFilter.FilterPanelListener() {
                            @Override
                            public void onFilterPanelAction() {
                                    Intent intent = new Intent(EditorActivity.this, ShopActivity.class);
                                    intent.putExtra("packageCategoryId", 4);
                                    startActivityForResult(intent, 44);
                                }
                        });

                        // The filter views are rebuilt only when the new-filter flag is set.
                        // Storing the version code right after clears that flag.
                        if(AppSettings.instance().hasNewFilterUpdate("filter_new"))
                            mEditorViewFilter.initViews();
                        AppSettings.instance().storeVersionCode("filter_new"); //在进入到过滤器选项时清空新标示位
                        currentView = mEditorViewFilter;
                    } else {
                        return;
                    }
                    break;

                case 7:
                    if (!(currentView instanceof EditorViewFaceTrim)
                            && checkFacePresent(nMode)) {
                        currentView = new EditorViewFaceTrim(
                                appState.context, faceEngine);
                    } else {
                        return;
                    }
                    break;

                case 14:
                    if (!(currentView instanceof EditorViewFaceSoften)
                            && checkFacePresent(nMode)) {

                        currentView = new EditorViewFaceSoften(
                                appState.context, faceEngine);
                    } else {
                        return;
                    }
                    break;

                case 6:
                    if (!(currentView instanceof EditorViewFaceWhiten)
                            && checkFacePresent(nMode)) {

                        currentView = new EditorViewFaceWhiten(
                                appState.context, faceEngine);
                    } else {
                        return;
                    }
                    break;

                case 15:
                    // Cases 15, 2, 16 and 4 open without checkFacePresent, so these tools are
                    // available even when no face was found.
                    if (!(currentView instanceof EditorViewFaceColor)) {

                        currentView = new EditorViewFaceColor(
                                appState.context, faceEngine);
                    } else {
                        return;
                    }
                    break;

                case 8:
                    if (!(currentView instanceof EditorViewEnlargeEyes)
                            && checkFacePresent(nMode)) {

                        currentView = new EditorViewEnlargeEyes(
                                appState.context, faceEngine);
                    } else {
                        return;
                    }

                    break;

                case 11:
                    if (!(currentView instanceof EditorViewEyeBag)
                            && checkFacePresent(nMode)) {
                        currentView = new EditorViewEyeBag(appState.context,
                                faceEngine);
                    } else {
                        return;
                    }

                    break;

                case 10:
                    if (!(currentView instanceof EditorViewEyeCircle)
                            && checkFacePresent(nMode)) {

                        currentView = new EditorViewEyeCircle(
                                appState.context, faceEngine);
                    } else {
                        return;
                    }

                    break;

                case 9:
                    if (!(currentView instanceof EditorViewEyeShine)
                            && checkFacePresent(nMode)) {

                        currentView = new EditorViewEyeShine(
                                appState.context, faceEngine);
                    } else {
                        return;
                    }
                    break;

                case 12:
                    if (!(currentView instanceof EditorViewDeblemish)
                            && checkFacePresent(nMode)) {
                        currentView = new EditorViewDeblemish(appState.context,
                                faceEngine);
                    } else {
                        return;
                    }
                    break;

                case 17:
                    if (!(currentView instanceof EditorViewTeethWhiten)
                            && checkFacePresent(nMode)) {
                        currentView = new EditorViewTeethWhiten(
                                appState.context, faceEngine);
                    } else {
                        return;
                    }
                    break;

                case 18:
                    if (!(currentView instanceof EditorViewFleckerRemove)
                            && checkFacePresent(nMode)) {
                        currentView = new EditorViewFleckerRemove(
                                appState.context, faceEngine);
                    } else {
                        return;
                    }
                    break;

                case 19:
                    if (!(currentView instanceof EditorViewThinOfWing)
                            && checkFacePresent(nMode)) {
                        currentView = new EditorViewThinOfWing(appState.context,
                                faceEngine);
                    } else {
                        return;
                    }
                    break;

                default:
                    throw new RuntimeException();
            }

            // Every new view gets the handler, the delayed bar-text hide and the session mode. The
            // old view then hides its panels, and only after that animation ends is the new view
            // set as content and shown, on a later handler turn.
            currentView.setHandler(handler);
            handler.sendEmptyMessageDelayed(28673, 500L);
            faceEngine.setMode(nMode);
            toBeHide.hidePanels(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setContentView(currentView);
                            currentView.showPanels();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });

        }
    }

    /**
     * When the current view has edits, run() saves the session to a URI kept in imageUri and
     * prepares the view for saving. Otherwise it does nothing.
     */
    private class ImageLoadTask implements Runnable {
        private Thread worker = null;
        private Uri imageUri = null;

        public ImageLoadTask() {
        }

        @Override
        public void run() {
            if (currentView.isEdited()) {
                imageUri = faceEngine.saveToUri();
                currentView.onPrepareSave();

                return;
            }
        }
    }

    private boolean checkFacePresent(int nMode) {
        // A null result from face detection means no face was found. The dialog then offers to
        // place face points by hand.
        if (faceEngine.getFaceModel().detectFace() == null) {
            this.showNoFaceDialog(nMode);
            return false;
        }
        return true;
    }

    /**
     * Confirming, which only acts when inputUri is known, opens the face-point screen with request
     * code 1. Cancelling just closes the dialog. Each choice logs edit_locate_askdialog_click with
     * Enter set to 1 or 0.
     */
    private void showNoFaceDialog(final int nMode) {
        final Dialog messageDialog = createMessageDialog(R.string.edt_lbl_noface);
        messageDialog.findViewById(R.id.back_dialog_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(inputUri != null){
                            // Set before the screen is launched, so the onPause that follows does
                            // not finish a third-party session.
                            returningFromFace = true;
                            messageDialog.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(appState.context, FacePointActivity.class);
                            intent.setData(inputUri);
                            // Seconds since the epoch, cast to int, serve both as an intent extra
                            // and as the bitmapCache key. The face-point screen can then find a
                            // mutable ARGB_8888 copy of the input image under that key.
                            int clickTime = (int) (System.currentTimeMillis() / 1000L);
                            intent.putExtra("editoract_uniq_key", clickTime);

                            try {
                                // If copying the bitmap throws, the error is only printed and the
                                // face-point screen is still launched.
                                faceEditor.bitmapCache.put(clickTime,
                                        faceEngine.getInput().getBitmap()
                                                .copy(Bitmap.Config.ARGB_8888, true));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            intent.putExtra("target_mode", nMode);

                            startActivityForResult(intent, 1);

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("Enter", "1");
                            EventLogger.onEvent(appState.context,
                                    "edit_locate_askdialog_click", map);
                        }
                    }
                }
        );
        messageDialog.findViewById(R.id.back_dialog_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        messageDialog.dismiss();
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Enter", "0");
                        EventLogger.onEvent(appState.context,
                                "edit_locate_askdialog_click", map);
                    }
                }
        );
        messageDialog.show();
    }

    @Override
    public void run() {
        if (loadInputImage()) {
            EditEngine.getInstance().setImage(faceEngine.getInput().getBitmap()); // for interal ui use
            detectFace2();
        } else if (faceEngine.getInput() != null
                && faceEngine.getInput().getBitmap() != null && !fromThirdParty) {
            EditEngine.getInstance().setImage(faceEngine.getInput().getBitmap()); // for interal ui use
            detectFace2();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currentView.showPanels();
                }
            });
        } else {
            Message.obtain(handler, 4100,
                    R.string.edt_tst_load_failed, 0).sendToTarget();

            handler.sendEmptyMessage(4098);
        }
    }

    private String stickerType;

    /**
     * A sticker_type extra opens the sticker view through a mode-2 switch message. After 1500 ms
     * it selects the sticker with that id, but only if the stamps have loaded by then; otherwise
     * nothing is selected.
     */
    private void handleStickerIntent() {
        stickerType = getIntent().getStringExtra("sticker_type");

        if (stickerType != null) {
            // 进贴纸页
            fromSource = "activity";
            Message sttichMessage = Message.obtain(handler, 12291, 2, 0);
            handler.sendMessage(sttichMessage);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentView instanceof EditorViewStamp) {
                        if (((EditorViewStamp) currentView).isStampsLoaded()) {
                            ((EditorViewStamp) currentView).selectStampById(stickerType);
                        }
                    }
                }
            }, 1500L);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("_ice_", "activity");

            AnalyticsHelper.onEvent(getApplicationContext(), "edit_sticker_button_click", map);
            Log.d("tp_onevent", "onBtnStamp activity");
            AnalyticsHelper.onEvent(getApplicationContext(), "default_activity_enter_sticker", "ActivityName", stickerType);
        } else if (callFromGallery == 2) {
            fromSource = "edit";
        } else {
            fromSource = "stycam";
        }
        Log.d("tp_from", "from_activity" + fromSource);
        if (currentView instanceof EditorViewMain) {
            ((EditorViewMain) currentView).setEventArgs(fromSource);
        }

    }

    @Override
    public void onDestroy() {
        if(adBox!=null) {
            adBox.release();
            adBox = null;
        }
        EditEngine.getInstance().release();
        if (faceEngine != null) {
            faceEngine.release();
            faceEngine = null;
        }
        super.onDestroy();
    }

    // 权限
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 10 is handled. A grant preloads stamp resources. A denial that still
        // allows a rationale shows the state 1 dialog to ask again. A denial without one, as after
        // the user chose not to be asked again, shows the state 2 dialog that leads to app
        // settings.
        switch (requestCode) {
            case 10: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    preloadStampResources();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog(1);

                    } else {
                        showPermissionDialog(2);
                    }
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press a button. State 1 shows only the
     * button that requests the permission again. State 2 offers app settings or cancel, and cancel
     * finishes the activity. The confirm button is widened to 120 dp in both states.
     */
    private void showPermissionDialog(final int state) {
        final Dialog backDialog = new Dialog(this, R.style.Theme_dialog);
        backDialog.setContentView(R.layout.dialog_back);
        backDialog.setCancelable(false);
        if (Build.VERSION.SDK_INT >= 21) {
            backDialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
            backDialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
        } else {
            backDialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
            backDialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }
        TextView okBtn = (TextView) backDialog.findViewById(R.id.back_dialog_confirm);
        TextView cancelBtn = (TextView) backDialog.findViewById(R.id.back_dialog_cancel);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) okBtn.getLayoutParams();
        layoutParams.width = DensityUtil.dipToPx(this, 120.0F);
        okBtn.setLayoutParams(layoutParams);

        if (state == 1) {
            TextView tv = (TextView) backDialog.findViewById(R.id.alter_dialog_main_text);
            tv.setText(R.string.request_storage_show_tips);
            cancelBtn.setVisibility(View.GONE);
        } else if (state == 2) {
            TextView tv = (TextView) backDialog.findViewById(R.id.alter_dialog_main_text);
            tv.setText(R.string.request_setting_storage_permission);
            okBtn.setText(getString(R.string.setting));
            cancelBtn.setVisibility(View.VISIBLE);
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 1) {
                    PermissionChecker.requestStoragePermission(EditorActivity.this);
                } else if (state == 2) {
                    openAppSettings(EditorActivity.this);
                    // Resetting firstResume makes onResume request the permission again when the
                    // user returns from settings.
                    firstResume = true;
                }
                backDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
                finish();
            }
        });

        backDialog.show();
    }

    /**
     * On API 9 and later, the application-details settings action is used with a package URI for
     * this app. Older versions open the settings component for installed app details with the
     * package name as an extra.
     */
    private void openAppSettings(Context context) {
        Intent appSettings = new Intent();
        appSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            appSettings.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            appSettings.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            appSettings.setAction(Intent.ACTION_VIEW);
            appSettings.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            appSettings.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(appSettings);
    }



    private void preloadStampResources() {
        final ShopManager shopManager = ShopManager.getInstance();
        // A network load starts only when the shop manager reports an update is needed and no load
        // is already running. The callback clears the static flag whether or not stamps came back.
        if (shopManager.needsUpdate(this.getApplicationContext())) {
            Log.e("preLoadStampRes", " need get net data");
            if (!initialized) {
                Log.e("preLoadStampRes", "go to get data");
                initialized = true;
                shopManager.loadStampCategories(getApplicationContext(), new ShopManager.StampCategoryListener() {
                    @Override
                    public void onStampCategoryGet(List<Stamp> stamps) {
                        Log.e("preLoadStampRes", "onStampCategoryGet");
                        if (stamps == null || stamps.size() <= 0) {
                            Log.e("preLoadStampRes", "callback no data");
                        }
                        initialized = false;
                    }
                });


            } else {
                Log.e("preLoadStampRes", "is loading ");
            }
        } else {
            Log.e("preLoadStampRes", "don't need get net data");
        }
    }

    /**
     * SEND and EDIT each log their own event. Either one marks the session as third-party before
     * the loader thread reads the flag.
     */
    private void handleActionIntent() {
        Intent i = this.getIntent();
        String action = i.getAction();
        if (action != null) {
            if (action.equals(Intent.ACTION_SEND)) {
                EventTracker.onEvent(getApplicationContext(), "third_party_share");
            }

            if (action.equals(Intent.ACTION_EDIT)) {
                EventTracker.onEvent(getApplicationContext(), "third_party_edit");
            }

            if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_EDIT)) {
                // 从第三方包点进来
                fromThirdParty = true;
            }
        }
    }

    @Override
    public boolean isThirdPartLayout(){
        // Reports whether the intent came from another app's SEND or EDIT, for views that lay
        // themselves out differently in that case.
        return fromThirdParty;
    }

	@Override
    protected void onStart() {
        // The start trace records onStart, matching the onCreate and onResume timing calls.
        AppStartTrace.setLauncherActivityOnStartTime("com.dalmero.stycam.editor.advance.EditorActivity");
        super.onStart();
    }
}
