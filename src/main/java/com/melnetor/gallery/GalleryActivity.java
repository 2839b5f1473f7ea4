/*
 * Shows the device's photo folders and the photos in one folder, and decides where a picked photo
 * goes: back to the caller, into a photo browser, a sticker editor or a makeup screen. Storage
 * permission gates setup: without it initData waits until the permission result for request 10 is
 * granted. A shared GalleryQuery loader reports through onLoaderUpdate, which refreshes bucketList
 * and currentBucket and redraws either the folder list or the current folder, chosen by
 * isShowingPhotos. The listener is added in onResume and removed in onPause, so updates arrive
 * only while the screen is visible. onActivityResult reads a shareActivityReturnType extra from
 * child screens and either forwards it to this activity's caller or starts the next screen.
 */
package com.melnetor.gallery;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.stats.AnalyticsTracker;
import com.melnetor.stats.DetailStats;
import com.melnetor.stat.EventLogger;
import com.melnetor.analytics.Analytics;
import com.melnetor.gallery.imgbrowse.BrowseImgActivity;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.MediaSaver;
import com.melnetor.util.PermissionChecker;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.MainActivity;
import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.CameraActivity;
import com.dalmero.stycam.editor.advance.EditorActivity;
import com.dalmero.stycam.giftbox.GiftBoxController;
import com.dalmero.stycam.makeup.MakeupActivity;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the layout, the photo fragments, the loader and the folder adapter, so
 * selection, delete, share and reload events all come back here.
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener,
        PhotoFragment.PhotoFragmentListener, PhotoPreviewFragment.PhotoDeleteListener,GalleryQuery.QueryListener,FolderAdapter.FolderSelectionListener{
    public ImageView backButton = null;
    private TextView titleView = null;
    public GalleryUtil galleryUtil = null;
    /**
     * Title text for the folder being shown; set on loader updates and folder clicks, and put back
     * when leaving the folder list.
     */
    public String currentBucketName = "";
    public BitmapDrawable loadingCover = null;
    public FragmentManager fragmentManager = null;
    /**
     * True when the current folder's photos should be drawn, false when the folder list should be;
     * onLoaderUpdate picks what to redraw from it.
     */
    private boolean isShowingPhotos = false;

    private GalleryQuery photoLoader = null;
    private GalleryLayout contentLayout = null;
    private GiftBoxController giftBoxAd = null;
    /**
     * Stays "edit" unless the "enter_edit" extra supplies a value.
     */
    private String editMode = "edit";

    /**
     * When true, a picked photo opens MakeupActivity under request 103 instead of the browser.
     */
    private boolean fromMakeupCamera = false; //特意为美妆相机来开启图库做的标记
    private String makeupResFolder;  //美妆相机的资源文件夹名

    /**
     * Set when launched with ACTION_GET_CONTENT; a picked photo is then returned as result data
     * instead of being opened.
     */
    public boolean isGetContent=false;
    /**
     * Set when the "shareActivityCallFromGallery" extra is 1; passed to the browser and stops
     * return type 2 from being forwarded.
     */
    public boolean fromCamera = false;
    /**
     * Starts as an empty BucketInfo so showBucket and isFolderSelected have an object before the
     * first loader update replaces it.
     */
    private GalleryUtil.BucketInfo currentBucket=new GalleryUtil.BucketInfo();
    /**
     * Null until the first loader update, so the folder switch cannot show the list before then.
     */
    private List<GalleryUtil.BucketInfo> bucketList=null;
    /**
     * Read only when "go_to_sticker" is set; while non-null, picked photos open the editor.
     */
    private String stickerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.gallery.GalleryActivity");
        Log.d("GalleryActivity", "ON CREATE");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        String action=getIntent().getAction();
        // Explicit intents may have no action; the emptiness check keeps equals off a null string.
        if(!TextUtils.isEmpty(action)) {
            if (action.equals(Intent.ACTION_GET_CONTENT)) {
                isGetContent = true;
            }
        }
        fromMakeupCamera = getIntent().getBooleanExtra("fromMKCamera", false);
        if (getIntent().hasExtra("makeup_resfolder_name")) {
            makeupResFolder = getIntent().getStringExtra("makeup_resfolder_name");
        }
        // goToSticker is a static field, so it outlives this instance; launchEditorIfSticker and
        // onDestroy clear it.
        PrefsHelper.goToSticker = getIntent().getBooleanExtra("go_to_sticker", false);
        if (PrefsHelper.goToSticker)
            stickerType = getIntent().getStringExtra("sticker_type");

        if(PermissionChecker.checkStoragePermission(this)) {
            initData();
        }

        // Logs whether the network was available at creation, as "on" or "off".
        AnalyticsTracker.onEvent("ad_gallery_pv", "ad_network_state", NetworkUtil.isNetworkAvailable(getApplicationContext()) ? "on" : "off");
    }

    private void initData() {
        // Must run first: it creates photoLoader, contentLayout and titleView, which the steps
        // below use.
        initViews();

        Uri uri = getIntent().getData();
        try {
            String editMode = getIntent().getStringExtra("enter_edit");
            // A missing extra keeps the default mode.
            this.editMode =  editMode == null ? this.editMode : editMode;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        this.fragmentManager = getSupportFragmentManager();


        // The folder switch is set up only when no data Uri came in; the loader listener is still
        // added later in onResume either way.
        if (null == uri) {
            setupBucketSwitch();
            if (this.photoLoader != null)
                this.photoLoader.addListener(this);
        }

        // Extra value 1 marks a launch from the camera flow; the default 0 leaves fromCamera
        // false.
        int intExtra = getIntent().getIntExtra("shareActivityCallFromGallery", 0);
        if (1 == intExtra) {
            fromCamera = true;
        }
    }

    private void initViews() {
        // getInstance returns the shared loader, and init runs before any listener is registered
        // on it.
        this.photoLoader = GalleryQuery.getInstance(this);
        this.photoLoader.init();

        this.contentLayout = (GalleryLayout) findViewById(R.id.layout_content_gallery);
        contentLayout.setListener(this);
        if (stickerType != null)
            contentLayout.setStickerType(stickerType);

        this.loadingCover = ((BitmapDrawable) getResources().getDrawable(R.drawable.image_loding_cover));

        this.galleryUtil = GalleryUtil.getInstance(AppSettings.instance().context);
        this.backButton = ((ImageView) findViewById(R.id.top_back));

        // Ripple backgrounds are applied only on API 21 and up; older devices keep the layout's
        // backgrounds.
        if (Build.VERSION.SDK_INT >= 21) {
            backButton.setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
            findViewById(R.id.top_other_bucket).setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
        }
        this.titleView = ((TextView) findViewById(R.id.top_title));
        this.backButton.setOnClickListener(this);
        setupAdBox();
    }

    private void setupAdBox() {
        // Either hides the box view or creates its controller, so giftBoxAd stays null when
        // hidden; onDestroy checks for that.
        if (PrefsHelper.isAdRemoved()) {
            findViewById(com.melnetor.makeup.R.id.box_ad).setVisibility(View.GONE);
        }
        else {
            this.giftBoxAd = new GiftBoxController(this, (ImageView)findViewById(com.melnetor.makeup.R.id.box_ad));
        }
    }


    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.gallery.GalleryActivity");
        super.onResume();
        // reload makes the loader call onLoaderUpdate, which redraws with the latest media after
        // returning to this screen.
        if (null != this.photoLoader) {
            this.photoLoader.addListener(this);
            this.photoLoader.reload();
        }

        DetailStats.onEvent(getApplicationContext(), "gallery_onresume");
    }

    protected void onPause() {
        if (null != this.photoLoader) {
            this.photoLoader.removeListener(this);
        }
        // Records the view to restore: photos unless the layout reports type 2, the state in which
        // handleBack returns to the current folder instead of closing.
        this.isShowingPhotos = (this.contentLayout == null || this.contentLayout.getType() != 2);

        super.onPause();
    }

    public void onClick(View paramView) {
        // Only the back button registers this activity as click listener (the folder switch has
        // its own), so every click here is a back press, flagged as a click for the event log.
        this.handleBack(true);
    }

    public void onBackPressed() {
        this.handleBack(false);
    }

    private void handleBack(boolean fromClick) {
        // The layout gets the first chance to consume back; when it does, nothing else runs and no
        // analytics event is logged.
        if (null != this.contentLayout && this.contentLayout.handleBack()) {
            return;
        }
        // From the type 2 state, back returns to the current folder's photos and restores its
        // title rather than closing.
        if (this.contentLayout != null && this.contentLayout.getType() == 2) {
            this.contentLayout.showBucket(this.currentBucket, this);
            this.titleView.setText(this.currentBucketName);
            this.isShowingPhotos = true;
        }
        else {
            if (fromClick)  EventLogger.onEvent(getApplicationContext(), "edit_selectpage_back_click");
            // RESULT_OK with no data, so callers see a plain close with no picked photo.
            setResult(RESULT_OK);
            finish();
        }
        Analytics.onEvent(this, "gallery_click_back");
    }

    public void finish() {
        super.finish();
    }

    @Override
    public void onPhotosSelected(GalleryUtil.BucketInfo info, List<ArrayList<GalleryUtil.PhotoInfo>> photos, String localKey, int index) {

        // Pick routing. With GET_CONTENT or the "from_web" extra, the file at localKey is returned
        // as a file Uri and the screen closes; otherwise a sticker editor, the makeup screen or
        // the browser opens.
        if (isGetContent||getIntent().getBooleanExtra("from_web",false)) {
            Intent intent = new Intent();
            intent.setData(Uri.fromFile(new File(localKey)));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // launchEditorIfSticker is evaluated first and may itself start the editor; the
            // browser opens only when it did not and the makeup flag is off.
            if (!launchEditorIfSticker(localKey) && !fromMakeupCamera) {
                Intent intent = new Intent(this, BrowseImgActivity.class);
                // The browser gets the folder id and the position, not the photo list, and results
                // come back under request 101.
                intent.putExtra("img_list_dir", currentBucket.id);
                intent.putExtra("index", index);
                intent.putExtra("isFromCamera", fromCamera);
                startActivityForResult(intent, 101);
            } else if (fromMakeupCamera) {
                Intent intent = new Intent(this, MakeupActivity.class);
                intent.setData(Uri.fromFile(new File(localKey)));
                intent.putExtra("path", localKey);
                if (!TextUtils.isEmpty(makeupResFolder)) {
                    intent.putExtra("makeup_resfolder_name", makeupResFolder);
                }
                // Return code 103 is handled in onActivityResult only for the "toback" chain.
                intent.putExtra("share_from_activity", 2);
                startActivityForResult(intent, 103);
            }
        }
    }

    private boolean launchEditorIfSticker(String path) {
        // Returns true when it started the editor, telling the caller not to open another screen.
        boolean ret = true;
        // The one-shot flag passes stickerType to the editor and is then cleared, so later picks
        // take the next branch and get no "sticker_type" extra.
        if (PrefsHelper.goToSticker) {
            Intent intent = new Intent(this, EditorActivity.class);
            intent.setData(Uri.fromFile(new File(path)));
            intent.putExtra("sticker_type", stickerType);
            intent.putExtra("shareActivityCallFromGallery", 2);
            startActivityForResult(intent, 101);
            PrefsHelper.goToSticker = false;
        } else if (stickerType != null) {
            Intent intent = new Intent(this, EditorActivity.class);
            intent.setData(Uri.fromFile(new File(path)));
            intent.putExtra("shareActivityCallFromGallery", 2);
            startActivityForResult(intent, 101);
        } else {
            ret = false;
        }
        return ret;
    }



    @Override
    public void onStateChanged(boolean isDeleting, boolean isEmpty) {
        // Forwards the fragment's delete mode and whether it is empty so the layout can update its
        // controls.
        contentLayout.setDeleteState(isDeleting, isEmpty);
    }

    @Override
    public void onPhotosDeleted(List<String> paths) {
        if (null != paths) {
            // The list is copied into an array because refreshMedia takes one; a null list is
            // ignored.
            String[] pathArray = new String[paths.size()];
            paths.toArray(pathArray);
            MediaSaver.refreshMedia(this, pathArray);
        }
    }

    @Override
    public void onPhotosShared(List<String> paths) {
        if (null != paths) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            // Only paths that still exist become file Uris; the send intent is started even if
            // none remain.
            for (String path : paths) {
                File f = new File(path);
                if (f.exists()) {
                    uris.add(Uri.fromFile(f));
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(intent);
        }
    }

    @Override
    public void onPhotoDeleted(GalleryUtil.PhotoInfo photo) {
        // Restores the folder title, and the reload below triggers onLoaderUpdate; if the folder
        // is now empty, it falls back to the loader's default folder.
        this.titleView.setText(this.currentBucketName);
        //请求一下的loader
        if (null != this.photoLoader) {
            this.photoLoader.reload();
        }
    }

    private void setupBucketSwitch() {
        // Starts in photo mode; the button below toggles between the folder list and the current
        // folder's photos.
        this.isShowingPhotos = true;
        titleView.setText(currentBucketName);
        findViewById(R.id.top_other_bucket).setVisibility(View.VISIBLE);
        findViewById(R.id.top_other_bucket).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EventLogger.onEvent(getApplicationContext(), "edit_selectpage_file_click");
                // Lets the layout close any inner state before the switch; its return value is
                // ignored here.
                contentLayout.handleBack();
                if (isShowingPhotos) {
                    if (photoLoader != null) {
                        // Reloading before showing the list means the next onLoaderUpdate redraws
                        // the list with fresh folders.
                        photoLoader.reload();
                    }
                    titleView.setText(com.melnetor.common.R.string.selbucket);
                    isShowingPhotos = false;
                    // Before the first loader update bucketList is null, so only the title
                    // changes.
                    if (bucketList != null)
                        contentLayout.showBuckets(bucketList);
                } else {
                    titleView.setText(currentBucketName);
                    isShowingPhotos = true;
                    if (currentBucket != null)
                        contentLayout.showBucket(currentBucket,GalleryActivity.this);
                }
            }
        });
    }

    protected void onDestroy() {
        // Clearing the static flag keeps a later gallery launch from jumping straight into the
        // sticker editor.
        super.onDestroy();
        if (null != this.giftBoxAd) {
            this.giftBoxAd.release();
        }
        if (this.contentLayout != null) {
            this.contentLayout.reset();
        }
        PrefsHelper.goToSticker = false;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go only to super; an OK result with null data is dropped without reaching
        // super.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (data != null) {

            // Camera result: cameraUri from openCamera takes precedence over the returned data
            // Uri. With stickerType set, that path opens the editor; otherwise, for GET_CONTENT,
            // the Uri is returned to the caller.
            if (requestCode == 258 && (cameraUri != null || data.getData() != null)) {
                if(!launchEditorIfSticker(cameraUri != null ? cameraUri.getPath() : data.getData().getPath())){
                    if (isGetContent
                            && (cameraUri != null || data.getData() != null)) {
                        Intent intent = new Intent();
                        intent.setData(cameraUri != null ? cameraUri : data.getData());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
            // Return types apply to every request code before the switch below; a missing extra
            // gives 0.
            int returnType = data.getIntExtra("shareActivityReturnType", 0);
            // Type 1, logged elsewhere as the home return, restarts MainActivity with CLEAR_TOP
            // only when shouldRestartHome allows, and finishes either way.
            if (returnType == 1) {
                if (PrefsHelper.shouldRestartHome()) {
                    Intent intentHome = new Intent(getApplicationContext(), MainActivity.class);
                    intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentHome);
                }
                finish();
            }
            // Type 4, logged as opening collage, is forwarded to the caller. Without stickerType
            // the method also clears openCollage and returns, skipping the switch and super; with
            // stickerType it continues into the switch.
            if (returnType == 4) {
                Log.v("GalleryActivity", "RETURN_TYPE_OPEN_COLLAGE");
                if(stickerType != null){
                    Intent intent = new Intent();
                    intent.putExtra("shareActivityReturnType", 4);
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("shareActivityReturnType", 4);
                    if (PrefsHelper.openCollage) {
                        PrefsHelper.openCollage = false;
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
            }
            switch (requestCode) {
                case 1:
                    // Request 1 passes the returned data Uri unchanged to this activity's caller.
                    Intent intent = new Intent();
                    intent.setData(data.getData());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 101:
                    // Type 5 is forwarded and closes this screen. Type 2 also closes, but is
                    // forwarded only when not launched from the camera flow. Any other type opens
                    // ShareActivity under 102 when a non-empty "shareImagePath" came back.
                    if (returnType == 5) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("shareActivityReturnType", 5);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } else if (returnType == 2) {
                        if (!fromCamera) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("shareActivityReturnType", 2);
                            setResult(RESULT_OK, resultIntent);
                        }
                        finish();
                    } else {
                        Uri uri = data.getData();
                        String localKey = data.getStringExtra("shareImagePath");
                        if (localKey != null && localKey.length() > 0) {
                            Intent shareIntent = new Intent(this, ShareActivity.class);
                            shareIntent.setData(uri);
                            shareIntent.putExtra("shareImagePath", localKey);
                            startActivityForResult(shareIntent, 102);
                        }
                    }
                    // "toback" names the canonical class that should stay open; if it is not this
                    // class, the name is passed up and this screen closes, so each screen in the
                    // chain finishes until the named one is reached.
                    if (null != data && data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("toback", data.getStringExtra("toback"));
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                    break;
                case 102:
                    Log.v("returnType", "#" + returnType);
                    // Share result: 1 closes the gallery, 2 opens the camera screen; other values
                    // leave the gallery showing.
                    switch (returnType) {
                        case 1:
                            Log.v("GalleryActivity", "RETURN_TYPE_HOME");
                            finish();
                            break;
                        case 2:
                            startActivity(new Intent(this, CameraActivity.class));
                            break;
                        default:
                            break;
                    }
                    break;
                //用于美妆相机
                case 103:
                    // Same "toback" forwarding as for the browser result, applied to the makeup
                    // screen's result.
                    if (null != data && data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("toback", data.getStringExtra("toback"));
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }

                    break;
                default:
                    break;
            }
            // Reached for every OK result with data except type 4 without stickerType, which
            // returns early.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.gallery.GalleryActivity");
        super.onStart();
    }
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoaderUpdate(GalleryQuery loader) {
        // Folder refresh. If the current folder had zero photos, as a fresh empty folder may, the
        // loader's default folder is taken; otherwise the folder is looked up again by id so its
        // photos reflect the reload. A null photo list leaves the folder unchanged.
        bucketList=loader.getBuckets();
        if(currentBucket!=null && currentBucket.photos!=null){
           if(currentBucket.photos.size()==0) {
               currentBucket=loader.getDefaultBucket();
           }else {
               currentBucket=loader.getBucket(currentBucket.id);
           }
        }
        // A lookup that finds nothing, for example after the folder was emptied by deletes, falls
        // back to an empty folder so later calls never see null.
        if(currentBucket==null) {
            currentBucket=new GalleryUtil.BucketInfo();
        }
        // Redraws whichever view isShowingPhotos selects; only the photo view updates the title
        // and currentBucketName.
        if(this.isShowingPhotos==true) {
            Log.e("Layout","isShow Photo update photo");
            contentLayout.showBucket(currentBucket,this);
            currentBucketName = currentBucket.name;
            this.titleView.setText(currentBucketName);
        }else {
            contentLayout.showBuckets(bucketList);
        }


    }

    @Override
    public void onFolderClick(GalleryUtil.BucketInfo bucketInfo) {
        // A folder tap switches to its photos, makes it current and keeps the switch button
        // visible; a null folder is ignored.
        if(bucketInfo!=null){
            Log.d("GalleryActivity","bucketInfo="+bucketInfo.name+","+bucketInfo.id);
            titleView.setText(bucketInfo.name);
            currentBucketName=bucketInfo.name;
            currentBucket=bucketInfo;
            contentLayout.showBucket(currentBucket,this);
        this.isShowingPhotos = true;
            findViewById(R.id.top_other_bucket).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isFolderSelected(GalleryUtil.BucketInfo bucketInfo) {
        // A folder counts as selected when its id matches the current one; null on either side
        // gives false.
        return bucketInfo!=null && currentBucket!=null && bucketInfo.id==currentBucket.id;
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 1 is handled as the camera request and 10 as the storage request. When denied
        // and a rationale should be shown, a retry-only dialog (type 1 or 2) appears. When Android
        // reports that no rationale should be shown, as after "don't ask again", a dialog with a
        // settings button (type 3 or 4) appears instead.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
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
                    // Granting storage runs the setup that onCreate skipped.
                    initData();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog(2);
                    } else {
                        showPermissionDialog(4);
                    }
                }
                break;
        }
    }

    private void showPermissionDialog(final int type) {
        // Not cancelable, so the user must press one of its two buttons. Types 1 and 2 hide cancel
        // and only allow a retry; types 3 and 4 offer settings or cancel.
        final Dialog dialog = new Dialog(this, com.melnetor.filter.R.style.Theme_dialog);
        dialog.setContentView(com.dalmero.stycam.R.layout.dialog_back);
        dialog.setCancelable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.findViewById(com.melnetor.common.R.id.back_dialog_confirm).setBackgroundResource(com.melnetor.common.R.drawable.ripple_bg);
            dialog.findViewById(com.melnetor.common.R.id.back_dialog_cancel).setBackgroundResource(com.melnetor.common.R.drawable.ripple_bg);
        } else {
            dialog.findViewById(com.melnetor.common.R.id.back_dialog_confirm).setBackgroundResource(com.dalmero.stycam.R.drawable.dialog_text_black_selector);
            dialog.findViewById(com.melnetor.common.R.id.back_dialog_cancel).setBackgroundResource(com.dalmero.stycam.R.drawable.dialog_text_black_selector);
        }
        TextView tvConfirm = (TextView) dialog.findViewById(com.melnetor.common.R.id.back_dialog_confirm);
        TextView tvCancel = (TextView) dialog.findViewById(com.melnetor.common.R.id.back_dialog_cancel);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvConfirm.getLayoutParams();
        // The confirm button is fixed at 120dp, converted to pixels for this screen's density.
        layoutParams.width = DensityUtil.dip2px(this, 120.0F);

        tvConfirm.setLayoutParams(layoutParams);
        if (type == 2) {
            ((TextView) dialog.findViewById(com.melnetor.common.R.id.alter_dialog_main_text)).setText(getString(com.melnetor.common.R.string.request_storage_show_tips));
            tvCancel.setVisibility(View.GONE);
        } else if (type == 1) {
            ((TextView) dialog.findViewById(com.melnetor.common.R.id.alter_dialog_main_text)).setText(com.melnetor.common.R.string.request_camera_show_tips);
            tvCancel.setVisibility(View.GONE);
        } else if (type == 3) {
            ((TextView) dialog.findViewById(com.melnetor.common.R.id.alter_dialog_main_text)).setText(com.melnetor.common.R.string.request_setting_camera_permission);
            tvConfirm.setText(getString(com.melnetor.common.R.string.setting));
        } else if (type == 4) {
            ((TextView) dialog.findViewById(com.melnetor.common.R.id.alter_dialog_main_text)).setText(com.melnetor.common.R.string.request_setting_storage_permission);
            tvConfirm.setText(getString(com.melnetor.common.R.string.setting));
        }
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm re-runs the permission check for types 1 and 2, or opens app settings
                // for types 3 and 4; the dialog closes in every case.
                if (type == 1) {
                    PermissionChecker.checkCameraPermission(GalleryActivity.this);
                } else if (type == 2) {
                    PermissionChecker.checkStoragePermission(GalleryActivity.this);
                } else if (type == 4 || type == 3) {
                    openAppSettings(GalleryActivity.this);
                }
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel closes the gallery, since it cannot work without the permission.
                finish();
            }
        });
        dialog.show();
    }

    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets settings open as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and up use the standard app details action with a package Uri; older releases
        // start the settings app's InstalledAppDetails screen with the package name as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }
    public void onCameraPermissionGranted() {

        // The check may itself ask for permission; the camera opens here only if permission is
        // already granted, otherwise the result arrives under request 1.
        boolean permisson = PermissionChecker.checkCameraPermission(this);
        if (permisson)
            openCamera();
    }

    private void openCamera() {
        try {
            // Builds an image capture intent and keeps its EXTRA_OUTPUT Uri so the 258 result can
            // find the photo, then redirects the intent to CameraActivity.
            Intent intent = CommonUtil.createImageIntent(CommonUtil.TYPE.CAMERA);
            cameraUri = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            intent.setClass(this, CameraActivity.class);
            startActivityForResult(intent, 258);
        } catch (Exception e) {
        }

    }

    /**
     * Null until openCamera runs; once set, it is preferred over the returned data in every later
     * 258 result.
     */
    protected Uri cameraUri = null;

}
