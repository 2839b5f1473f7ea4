/*
 * Shows the photos of one gallery bucket in a swipeable pager and lets the user go back, return to
 * the camera, share, edit or delete the photo on screen. initViews builds the path list from
 * GalleryQuery and hands that same list to ImagePagerAdapter, so removals made here reach the
 * pager once notifyDataSetChanged runs. The position field follows the selected page, and share,
 * edit and delete act on it. Share and edit start other activities with request codes 0, 101 and
 * 4097. onActivityResult turns their results into this activity's own result and finishes, passing
 * return-type and toback signals on to the caller.
 */
package com.melnetor.gallery.imgbrowse;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.stat.StatApi;
import com.melnetor.gallery.GalleryQuery;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.ClickUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.FileDeleteUtil;
import com.melnetor.util.RateDialogUtil;
import com.dalmero.stycam.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.dialog.DialogHelper;
import com.dalmero.stycam.editor.PreEditorActivity;
import com.dalmero.stycam.editor.advance.EditorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 浏览图片
 */
public class BrowseImgActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TouchViewPager.TouchStateListener {

    private TouchViewPager viewPager;
    private ImagePagerAdapter adapter;
    /**
     * Paths of the bucket's photos in bucket order. The adapter holds this same list, so each
     * change must be followed by a notifyDataSetChanged call.
     */
    private List<String> imagePaths;
    /**
     * Index of the page on screen. It is set from the "index" extra and updated by onPageSelected,
     * and delete clamps it to the new last index.
     */
    private int position;
    private ImageView backView;
    private ImageView cameraView;
    private ImageButton deleteButton;
    private ImageButton shareButton;
    private LinearLayout editorButton;
    private ImageView editorView;
    private TextView editorText;
    /**
     * Taken from the "isFromCamera" extra. It picks the editor button's icon and label, and
     * whether editing opens PreEditorActivity or EditorActivity.
     */
    private boolean fromCamera;
    /**
     * Page index last reported by onPageScrolled; it stays -1 until the first scroll callback.
     */
    private int scrollPosition = -1;
    /**
     * Previous ViewPager scroll state, starting at idle (0). It is compared with each new state to
     * spot a drag that ended without settling.
     */
    private int scrollState = 0;
    /**
     * Held in a field so the confirm and cancel listeners, which are built before it is assigned,
     * can dismiss it.
     */
    Dialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the onCreate time for the Firebase Performance start trace under this class
        // name; onStart and onResume record their own stages the same way.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.gallery.imgbrowse.BrowseImgActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_img);
        initViews();
        RateDialogUtil.showRateDialog(BrowseImgActivity.this, null);
        // The layout direction APIs exist from API 17 on; the whole window is mirrored when
        // CommonUtil reports RTL support.
        if(Build.VERSION.SDK_INT >= 17)
            getWindow().getDecorView().setLayoutDirection(CommonUtil.isRtlSupported() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }

    private void initViews() {
        fromCamera = getIntent().getBooleanExtra("isFromCamera", false);
        backView = (ImageView) findViewById(com.dalmero.stycam.R.id.iv_back);
        cameraView = (ImageView) findViewById(com.dalmero.stycam.R.id.iv_camera);
        deleteButton = (ImageButton) findViewById(com.dalmero.stycam.R.id.ibtn_delete);
        editorButton = (LinearLayout) findViewById(com.dalmero.stycam.R.id.ibtn_editor);
        shareButton = (ImageButton) findViewById(com.dalmero.stycam.R.id.ibtn_share);
        editorView = (ImageView)findViewById(com.dalmero.stycam.R.id.iv_editor);
        editorText = (TextView)findViewById(com.dalmero.stycam.R.id.tv_editor);
        // The editor button's icon and label match the screen that editImage will open for this
        // mode.
        if(fromCamera){
            editorView.setImageResource(com.dalmero.stycam.R.drawable.browse_pre_editor_selector);
            editorText.setText(com.melnetor.common.R.string.choose_picture);
        }else{
            editorView.setImageResource(com.dalmero.stycam.R.drawable.browse_advance_editor_selector);
            editorText.setText(com.melnetor.common.R.string.from_share_to_galler);
        }

        backView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        editorButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Ripple drawables need Lollipop (API 21), so older devices keep the backgrounds from the
        // layout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backView.setBackgroundResource((com.melnetor.common.R.drawable.ripple_round_preeditor_bg));
            cameraView.setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
            editorButton.setBackgroundResource(com.melnetor.common.R.drawable.ripple_bg);
            deleteButton.setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
            shareButton.setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
        }

        viewPager = (TouchViewPager) findViewById(com.dalmero.stycam.R.id.pager_img);
        viewPager.setOnPageChangeListener(this);
        // The bucket index defaults to 0 and the page index below defaults to 1 when the caller
        // passes none. Neither is range-checked here.
        int dirIndex = getIntent().getIntExtra("img_list_dir", 0);
        GalleryQuery dataModule = GalleryQuery.getInstance(this);
        List<GalleryUtil.BucketInfo> dirs = dataModule.getBuckets();
        // With no buckets at all the activity closes at once, and imagePaths and adapter stay
        // null.
        if (dirs != null && dirs.size() > 0) {
            GalleryUtil.BucketInfo dir = dataModule.getBucket(dirIndex);
            imagePaths = new ArrayList<String>();
            // Copies only the path strings and keeps the bucket's photo order, so page i shows
            // dir.photos[i].
            for (GalleryUtil.PhotoInfo photoInfo : dir.photos) {
                imagePaths.add(photoInfo.path);
            }
            position = getIntent().getIntExtra("index", 1);
            adapter = new ImagePagerAdapter(BrowseImgActivity.this, imagePaths);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
            // Registers for touch-state callbacks so onViewPagerTouch can lock the buttons during
            // a swipe.
            viewPager.setDispatchListener(this);
        }else{
            finish();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        scrollPosition = arg0;
    }

    @Override
    public void onPageSelected(int arg0) {
        position = arg0;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // State 1 is dragging and 0 is idle. Going straight from dragging to idle means the finger
        // lifted without the pager settling on another page, which at index 0 or the last index
        // means the user pushed past the end. Example: with 10 photos, dragging on page 9 and
        // releasing shows the toast. The same string is used for both ends.
        if(scrollState == 1 && arg0 == 0) {
            if(scrollPosition == 0) {
                Toast.makeText(this, getResources().getString(com.melnetor.common.R.string.browse_img_last), Toast.LENGTH_SHORT).show();
            } else if(scrollPosition == imagePaths.size() -1) {
                Toast.makeText(this, getResources().getString(com.melnetor.common.R.string.browse_img_last), Toast.LENGTH_SHORT).show();
            }
        }
        scrollState = arg0;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.gallery.imgbrowse.BrowseImgActivity");
        super.onResume();
        StatApi.onEvent(getApplicationContext(), "browseImage_onresume");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed children pass through to the base class and leave this activity
        // open.
        if(RESULT_OK != resultCode){
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (null == data) {
            return;
        }
        // Return types 1, 4 and 5 are forwarded unchanged to the caller and close this activity,
        // whatever request produced them. Execution still falls through to the request-code switch
        // below, which can replace the result.
        int shareActivityReturnType = data.getIntExtra("shareActivityReturnType", 0);
        if(1 == shareActivityReturnType){
            Intent i = new Intent();
            i.putExtra("shareActivityReturnType", 1);
            setResult(RESULT_OK, i);
            finish();
        }else if(4 == shareActivityReturnType){
            Intent i = new Intent();
            i.putExtra("shareActivityReturnType", 4);
            setResult(RESULT_OK, i);
            finish();
        }else if(5 == shareActivityReturnType){
            Intent i = new Intent();
            i.putExtra("shareActivityReturnType", 5);
            setResult(RESULT_OK, i);
            finish();
        }

        // Request codes match the launches in this class: 0 comes from shareImage, 101 from
        // editImage into EditorActivity, and 4097 from editImage into PreEditorActivity.
        switch (requestCode) {
            case 0:
                // A toback extra that names another class is passed upward and closes this
                // activity. A toback that names this class keeps it open.
                if( data != null && data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent i = new Intent();
                    i.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
            case 101:
                if( data != null && data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent i = new Intent();
                    i.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, i);
                    finish();
                }

                // From the advanced editor, every OK result closes this activity. Type 5 is
                // forwarded again; otherwise the returned URI and shareImagePath go back to the
                // caller.
                if(5 == shareActivityReturnType){
                    Intent i = new Intent();
                    i.putExtra("shareActivityReturnType", 5);
                    setResult(RESULT_OK, i);
                    finish();
                }else{
                    Uri uri = data.getData();
                    String auth = data.getStringExtra("shareImagePath");
                    Intent i = new Intent();
                    i.putExtra("shareImagePath", auth);
                    i.setData(uri);
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
            case 4097:
                if( data != null && data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent i = new Intent();
                    i.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, i);
                    finish();
                }

                // Type 2 from the pre-editor is forwarded; it is the same signal that
                // returnToCamera sends.
                if(2 == shareActivityReturnType){
                    Intent i = new Intent();
                    i.putExtra("shareActivityReturnType", 2);
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks that ClickUtil.isAllowed() rejects are dropped before any action runs.
        if(ClickUtil.isAllowed() == false){
            return;
        }

        switch (v.getId()) {
            case com.dalmero.stycam.R.id.iv_back:
                finish();
                break;
            case com.dalmero.stycam.R.id.iv_camera:
                returnToCamera();
                break;
            case com.dalmero.stycam.R.id.ibtn_delete:
                deleteImage();
                break;
            case com.dalmero.stycam.R.id.ibtn_share:
                shareImage();
                break;
            case com.dalmero.stycam.R.id.ibtn_editor:
                editImage();
                break;
            default:
                break;

        }
    }

    private void shareImage(){
        // The file may have been removed since the bucket was loaded, so existence is checked
        // before sharing.
        File f = new File(imagePaths.get(position));
        if(!f.exists()){
            Toast.makeText(this, getResources().getString(com.melnetor.common.R.string.edt_tst_load_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        StatApi.onEvent(getApplicationContext(), "browseImage_share_click");
        Intent intent = new Intent(this, ShareActivity.class);
        Uri uri = Uri.fromFile(f);
        if (uri != null) {
            intent.setData(uri);
            intent.putExtra("shareImagePath", imagePaths.get(position));
            intent.putExtra("shareActivityCallFromBrowseimage", 5);
            // Request code 0 sends the share result through the case 0 branch of onActivityResult.
            startActivityForResult(intent, 0);
        }
    }

    private void returnToCamera(){
        Intent i = new Intent();
        // Return type 2 tells the caller to go back to the camera.
        i.putExtra("shareActivityReturnType", 2);
        setResult(RESULT_OK, i);
        finish();
    }

    private void deleteImage(){
        StatApi.onEvent(getApplicationContext(), "browseImage_delete_click");

        // Nothing is removed until the confirm listener runs; the cancel listener only dismisses
        // the dialog.
        this.deleteDialog = DialogHelper.showBackDialogSimple(this, getResources()
                        .getString(
                                com.melnetor.common.R.string.dialog_delete_alter_main_text2),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checks on an empty list, a stale position and an empty path keep the
                        // get and remove calls below from throwing.
                        if (imagePaths.size() <= 0) {
                            return;
                        }
                        if (position < 0 || position >= imagePaths.size()) {
                            return;
                        }
                        String path = imagePaths.get(position);
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }
                        /**
                         * updatePath 用于刷新删除位置的下一个图片
                         * 否则删除position位置的会导致下一个保持原图
                         */
                        String updatePath = null;
                        // Both branches pick the photo right after the deleted one, which is the
                        // page that slides into this index; after the last photo there is none.
                        // Example: with 5 photos, position 3 gives index 4 and position 4 gives
                        // null.
                        if (position == imagePaths.size() - 2) {
                            if(imagePaths.size() - 1 >= 0)
                                updatePath = imagePaths.get(imagePaths.size() - 1);
                        }else{
                            if(position + 1 < imagePaths.size()) {
                                updatePath = imagePaths.get(position + 1);
                            }
                        }
                        imagePaths.remove(position);
                        // Marking the next photo's path makes getItemPosition return POSITION_NONE
                        // for its page, so that page is rebuilt.
                        if(updatePath != null) {
                            adapter.setUpdatedPath(updatePath);
                            adapter.notifyDataSetChanged();
                        }
                        // The deleted path is marked next. Its page is no longer in the list, so
                        // it would return POSITION_NONE anyway, and this mark stays set after the
                        // listener returns.
                        adapter.setUpdatedPath(path);
                        adapter.notifyDataSetChanged();

                        // Clamps to the new last index when the last photo was deleted: 5 photos
                        // at position 4 become 4 photos at position 3. An emptied list gives -1,
                        // and the activity then finishes.
                        position = Math.min(position, imagePaths.size() - 1);
                        viewPager.setCurrentItem(position);

                        if(imagePaths.size() == 0){
                            finish();
                        }

                        // The file on disk is deleted through FileDeleteUtil only after the list
                        // and pager are updated, and this still runs when the activity is
                        // finishing.
                        String[] files = {path};
                        FileDeleteUtil.deleteFiles(BrowseImgActivity.this,
                                files);

                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                    }
                });

        deleteDialog.show();

    }


    private void editImage(){
        StatApi.onEvent(getApplicationContext(), "browseImage_edit_click");
        // The bounds check keeps an empty or stale list from opening an editor.
        if (position >= 0 && position < imagePaths.size()) {
            Uri uri = Uri.fromFile(new File(imagePaths.get(position)));
            // The request code decides which onActivityResult branch handles the editor's result:
            // 4097 for the pre-editor and 101 for the advanced editor.
            if(fromCamera){
                Intent intent = new Intent(BrowseImgActivity.this, PreEditorActivity.class);
                intent.putExtra("isFromCamera", fromCamera);
                intent.putExtra("shareActivityCallFromGallery", 4);
                intent.setData(uri);
                startActivityForResult(intent, 4097);
            }else{
                Intent intent = new Intent(BrowseImgActivity.this, EditorActivity.class);
                intent.setData(uri);
                intent.putExtra("shareActivityCallFromBrowse", 4);
                startActivityForResult(intent, 101);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewPagerTouch(boolean isTouch) {
        // While the pager reports a touch, the five buttons and the editor icon are disabled so a
        // swipe cannot also fire a click. They are re-enabled when the touch ends.
        if(isTouch){
            Log.e("tp", "viewpager onTouch");
            backView.setEnabled(false);
            cameraView.setEnabled(false);
            deleteButton.setEnabled(false);
            shareButton.setEnabled(false);
            editorButton.setEnabled(false);
            editorView.setEnabled(false);
        }else{
            Log.e("tp", "viewpager not onTouch");
            backView.setEnabled(true);
            cameraView.setEnabled(true);
            deleteButton.setEnabled(true);
            shareButton.setEnabled(true);
            editorButton.setEnabled(true);
            editorView.setEnabled(true);
        }
    }
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.gallery.imgbrowse.BrowseImgActivity");
        super.onStart();
    }
}
