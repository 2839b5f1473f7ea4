/*
 * Shows a collage of photos taken by the camera screen, with each photo's capture settings passed
 * in through the launching intent. Once the hidden GLSurfaceView has a surface, a worker thread
 * (the activity itself as Runnable) builds the layout, decodes the photos, runs beauty and filter
 * rendering on the GL thread while it waits, center-crops each photo to its cell's aspect ratio,
 * stamps emojis, and finally refreshes the CollageView on the main thread. The bitmaps array is
 * the shared state: each stage replaces entries in place and hands the array to collageView.
 * saveCollage joins that worker before writing the collage to a file, then either returns the
 * result to the intent caller or reports it through OnSaveListener.
 */
package com.dalmero.stycam.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.melnetor.stats.DetailStats;
import com.melnetor.analytics.Analytics;
import com.melnetor.collage.CollageConfig;
import com.melnetor.collage.CollageView;
import com.melnetor.filter.EglConfigChooser;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterChain;
import com.melnetor.util.AppUtil;
import com.melnetor.util.BeautyUtil;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CameraHelper;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.MediaSaver;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implementing Runnable makes this activity the body of saveThread; cell taps from collageView
 * arrive through the click listener.
 */
public class CollageActivity extends BaseActivity implements CollageView.OnCollageClickListener, Runnable {
    /**
     * The per-photo arrays below are parallel and read at the same index, so each intent array
     * must hold at least as many entries as there are URIs.
     */
    private Bitmap bitmaps[] = null;
    private float[] strengths = null;
    private float[] blurs = null;
    private float[] vignettes = null;
    private float[] brightnesses = null;
    private float[] beautyLevels = null;
    private boolean[] mirrors = null;
    private int[] filterDegrees = null;
    private String[] filters = null;
    private Uri[] uris = null;
    private float[][] particles = null;
    private RectF[] faceRects = null;
    private String collageType = null;

    /**
     * Optional; when the "emoji" extra is absent applyEmojis does nothing.
     */
    private String[] emojis = null;

    /**
     * Only reported in the save analytics event.
     */
    private int retakeTimes = 0;

    private CollageModeView editorPanel;

    private CollageConfig collage = null;
    public CollageView collageView = null;
    /**
     * Never draws anything; it supplies the GL context and thread for filtering, and its surface
     * creation starts the worker.
     */
    private GLSurfaceView dummyGlView = null;

    /**
     * Null until the first surface is created, and saveCollage does nothing while it is null.
     */
    private Thread saveThread = null;
    private AppSettings settings = AppSettings.instance();
    /**
     * Static, so shared by all instances; showSaveToast removes a pending hide before posting a
     * new one.
     */
    private static Handler toastHandler = new Handler();
    private Runnable hideToastRunnable = new Runnable() {
        @Override
        public void run() {
            findViewById(R.id.pre_edit_save_toast_text).setVisibility(View.GONE);
        }
    };

    private int heightTopOffset = 0;
    private boolean cameraStartFromIntent = false;
    /**
     * Set to true when a share result of type 3 arrives; nothing in this class clears it.
     */
    public boolean openStickerRequested = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(CollageActivity.class.getName());
        super.onCreate(savedInstanceState);
        // Must run before setContentView and initViews, because initViews passes
        // cameraStartFromIntent to the CollageModeView constructor.
        readIntent();
        setContentView(R.layout.activity_collage);
        initViews();
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(CollageActivity.class.getName());
        DetailStats.onEvent(getApplicationContext(), "preedit_onresume") ;
        // Resuming and pausing the GL view in step with the activity lets it recreate or release
        // its EGL context.
        dummyGlView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        dummyGlView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        editorPanel.releaseGiftBox();
    }

    private void initViews() {
        collageView = (CollageView) findViewById(R.id.collage_view);
        collageView.setOnCollageClickListener(this);
        dummyGlView = (GLSurfaceView) findViewById(R.id.collage_dummy_glview);
        // Requests a GLES 2 context with 8 bits per RGBA channel, 16-bit depth and no stencil;
        // below API 8 the same values go through EglConfigChooser.
        dummyGlView.setEGLContextClientVersion(2);
        if(Build.VERSION.SDK_INT >= 8) {
            dummyGlView.setEGLConfigChooser(8 , 8, 8, 8, 16, 0);
        } else {
            dummyGlView.setEGLConfigChooser(new EglConfigChooser(8 , 8, 8, 8, 16, 0));
        }
        dummyGlView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // The surface can be created again after pause and resume, so the null check
                // starts the worker only once.
                if(saveThread == null) {
                    saveThread = new Thread(CollageActivity.this);
                    saveThread.start();
                    // Handled in dispatchMessage, which shows a progress indicator until the
                    // worker finishes.
                    handler.sendEmptyMessage(0x3001);
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        // With WHEN_DIRTY and an empty onDrawFrame nothing renders by itself; queueEvent still
        // runs work on this view's GL thread.
        dummyGlView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

          editorPanel = new CollageModeView(this,cameraStartFromIntent);
          RelativeLayout base_rl = (RelativeLayout) findViewById(R.id.base_pannelr_rl);
          RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
          base_rl.addView(editorPanel.getRootView(), lp);
     }

    @Override
    public void run() {
        prepareCollage();
        if(!loadBitmaps()) {
            // On a decode failure the error string id travels as arg1 of message 0x1004, followed
            // by 0x1002; both go to the base class, and no filtering happens.
            Message msg = Message.obtain(handler, 0x1004, R.string.invalid_file, 0);
            handler.sendMessage(msg);
            handler.sendEmptyMessage(0x1002);
            return;
        }
        applyBeautyFilters();
        cropBitmaps();
        applyEmojis();
        // View refresh is posted to the main thread because this runs on the worker.
        handler.post(new Runnable() {
            @Override
            public void run() {
                 collageView.refresh(0);
            }
        });
     }

    private void readIntent() {
        Intent intent = getIntent();
        collageType = intent.getStringExtra("collage");
        mirrors = intent.getBooleanArrayExtra("mirror");
        Parcelable uriPs[] = intent.getParcelableArrayExtra("uri");
        Parcelable faceRectPs[] = intent.getParcelableArrayExtra("faceRect");
        int[] cameraIds = intent.getIntArrayExtra("cameraId");
        // The "uri" and "faceRect" extras are dereferenced without checks, and "cameraId" and
        // "mirror" are indexed up to the URI count.
        uris = new Uri[uriPs.length];
        faceRects  = new RectF[faceRectPs.length];
        particles = new float[uriPs.length][];
        for(int i = 0; i < uriPs.length; i ++) {
            uris[i] = (Uri) uriPs[i];
            faceRects[i] = (RectF) faceRectPs[i];
            // For camera id 1 with mirroring, the face rect is flipped horizontally about x = 0.5;
            // e.g. left 0.1, right 0.3 becomes -0.4..-0.2, then 0.2..0.4 after the flip (mapRect
            // sorts edges), then 0.7..0.9.
            if(faceRects[i] != null && cameraIds[i] == 1 && mirrors[i]) {
                Matrix m = new Matrix();
                m.postTranslate(-0.5f, -0.5f);
                m.postScale(-1, 1);
                m.postTranslate(0.5f, 0.5f);
                m.mapRect(faceRects[i]);
            }
            // Filter particles are stored per photo under keys "particles0", "particles1" and so
            // on.
            particles[i] = intent.getFloatArrayExtra("particles" + i);
        }
        filters = intent.getStringArrayExtra("filter");
        strengths = intent.getFloatArrayExtra("strength");
        blurs = intent.getFloatArrayExtra("blur");
        vignettes = intent.getFloatArrayExtra("vignette");
        brightnesses = intent.getFloatArrayExtra("brightness");
        beautyLevels = intent.getFloatArrayExtra("beauty");
        filterDegrees = intent.getIntArrayExtra("filterDegree");
        emojis = intent.getStringArrayExtra("emoji");

        cameraStartFromIntent = intent.getBooleanExtra("camera_start_from_what_intent", false);
        heightTopOffset = intent.getIntExtra("height_top_offset", 0);

        retakeTimes = intent.getIntExtra("retake_times", 0);
    }

    private void prepareCollage() {
        // Runs on the worker; only the border removal, which touches views, is posted to the main
        // thread.
        collage = new CollageConfig(appState.context, collageType);
        collageView.setCollage(collage);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(collage.isBorderless()) {
                    editorPanel.removeBorder();
                }
            }
        });
    }

    private boolean loadBitmaps() {
        int maxPixels;
        int maxOKPixelsLevel1 = 1024;
        int maxOKPixelsLevel2 = 800;
        // Screens at most 480 wide use the smaller bounds: 1024 for up to two photos and 800 for
        // three or more; wider screens use 1280 and 1024. E.g. a 720-wide screen with four photos
        // decodes at up to 1024×1024.
        if(settings.screenWidth <= 480) {
            maxPixels = 1;
        }
        else {
            maxPixels = 0;
        }
        bitmaps = new Bitmap[uris.length];
        int maxOKPixels = (maxPixels != 0 ) ? maxOKPixelsLevel1 : 1280;
        if(bitmaps.length > 2) {
            maxOKPixels = maxPixels != 0 ? maxOKPixelsLevel2 : maxOKPixelsLevel1 ;
        }
        for(int i = 0; i < uris.length; i ++) {
            bitmaps[i] = BitmapUtil.decodeUri(uris[i], this, maxOKPixels, maxOKPixels);
            if(mirrors[i]) {
            }
            // Returns at the first failed decode; bitmaps decoded before it stay in the array.
            if(bitmaps[i] == null) {
                return false;
            }
        }
        return true;
    }

    private void applyEmojis() {

        if(emojis == null) {
            return ;
        }
        for(int i = 0; i < bitmaps.length; i++) {
            Bitmap inBitmap = bitmaps[i];
            // emojis must have an entry for every bitmap when it is not null.
            Bitmap emoji = collage.getEmojiBitmap(emojis[i]);
            Bitmap copiedBitmap = null;
            // Immutable bitmaps are copied to a mutable ARGB_8888 copy that replaces the array
            // entry, and the original is recycled after drawing; mutable bitmaps are drawn on in
            // place, and inBitmap is cleared so they are not recycled.
            if(!inBitmap.isMutable()) {
                copiedBitmap = inBitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmaps[i] = copiedBitmap;
            } else {
                copiedBitmap = inBitmap;
                inBitmap = null;
            }
            Canvas canvas = new Canvas(copiedBitmap);

            // The emoji is a square of width/5 placed width/20 from the left and bottom edges; for
            // 1000×800 that is size 200 at (50, 550) to (250, 750).
            float w = copiedBitmap.getWidth();
            float size = w / 20;
            float emojiSize = w / 5;
            float x = size;
            float y = copiedBitmap.getHeight() - size - emojiSize;
            RectF dst = new RectF(x, y, x + emojiSize, y + emojiSize);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Turns on anti-aliasing and bitmap filtering for the scaled emoji draw.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(emoji, null, dst, paint);
            // The view gets the updated array before the old bitmap is recycled.
            collageView.setImages(bitmaps);
            if(inBitmap != null ) {
                inBitmap.recycle();
            }
        }
    }

    private void applyBeautyFilters() {
        // FilterChain and BeautyUtil run inside the GL view's context via queueEvent, while the
        // worker blocks on lock; the done flag covers a notify that happens before wait and
        // spurious wakeups.
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        dummyGlView.queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    BeautyUtil.init(true);
                    BeautyUtil.beautifyUseBeauty4(false);
                    FilterChain filterChain = new FilterChain(appState.context);
                    // process bitmaps one by one, each bitmap with its own beauty and filter settings
                    for(int i = 0; i < bitmaps.length; i ++) {
                        // Beauty state is torn down and rebuilt for each photo so one photo's
                        // state does not carry into the next.
                        BeautyUtil.beautifyUnInit();
                        BeautyUtil.init(true);
                        // Levels at or below 0.01 skip beautify; others are scaled to 0..100, e.g.
                        // 0.35 becomes 35. The same level also sets the noise level.
                        if (beautyLevels[i] > 0.01) {
                            BeautyUtil.beautify(bitmaps[i], (int) (beautyLevels[i] * 100));
                        }
                        filterChain.setNoiseLevel(beautyLevels[i]);
                        filterChain.setInputBitmap(bitmaps[i]);
                        filterChain.setRotation(0, mirrors[i]);
                        Filter filter = new Filter(appState.context, filters[i]);
                        filterChain.setFilter(filter, filterDegrees[i]);
                        filterChain.setFilterParams(particles[i]);
                        filterChain.setCropRect(faceRects[i]);
                        // The extras map to the chain as strength to blend, vignette to
                        // brightness, blur to contrast and brightness to midpoint.
                        filterChain.setBlendLevel(strengths[i]);
                        filterChain.setBrightness(vignettes[i]);
                        filterChain.setContrast(blurs[i]);
                        filterChain.setMidpoint(brightnesses[i]);
                        filterChain.applyRotation(0);
                        filterChain.render();
                        // The rendered result overwrites the input bitmap in place.
                        filterChain.readPixelsToBitmap(bitmaps[i]);
                    }
                    filterChain.release();
                } catch (Exception e) {
                }
                // Reached even after an exception, so the waiting worker is always released.
                collageView.setImages(bitmaps);
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            }
        });
        try {
            synchronized (lock) {
                while (!done[0]) lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void cropBitmaps() {
        float ratio = 0;
        for(int i = 0; i < bitmaps.length; i ++) {
            // Each bitmap is center-cropped to its cell's width/height ratio, skipped when already
            // within 0.01.
            ratio = (float) collage.getCellRatio(i);
            Bitmap bitmap = bitmaps[i];
            float diff = (float) bitmap.getWidth() / (float) bitmap.getHeight() - ratio;
            if(diff > - 0.01f && diff < 0.01f) {
                continue;
            }
            Matrix m = new Matrix();
            RectF src = new RectF(0, 0, ratio, 1);
            RectF dst = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Fits a ratio×1 rectangle centered inside the bitmap; e.g. 1200×900 with ratio 1.0
            // scales by 900 and crops a 900×900 square starting at x = 150.
            m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            m.mapRect(src);
            bitmaps[i] = Bitmap.createBitmap(bitmap,
                    (int) src.left, (int) src.top, (int) src.width(), (int) src.height());
            // The view gets the cropped bitmap before the original is recycled.
            collageView.setImages(bitmaps);
            bitmap.recycle();
        }
    }

     // 点击save 保存
     void saveCollage(final OnSaveListener listener) {
        if(saveThread != null ) {
            AppUtil.runWithProgress(this, new Runnable() {
                @Override
                public void run() {
                    try {
                        saveThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ArrayList<Uri> imageUris = settings.getImageUris();
                    long time = System.currentTimeMillis();
                    String destinationFilePath = CameraHelper.getOutputPath(time);
                    MediaSaver.prepare();
                    // Any "file" URI in the settings replaces the timestamped path; with several,
                    // the last one wins.
                    if (imageUris != null && imageUris.size() > 0) {
                        for(Uri imageUri:imageUris){
                            if(imageUri.getScheme().equals("file")) {
                                destinationFilePath = imageUri.getPath();
                            }
                        }
                    }
                    collageView.saveToFile(destinationFilePath);

                    final Uri uri = MediaSaver.insertImage(destinationFilePath,
                            time, 0, 0L, null, getContentResolver());
                    if(cameraStartFromIntent) {
                        // Polls for the written file, giving up once the counter, starting at 5000
                        // and decreasing per check, reaches 10.
                        int waitMax=500 * 10;
                        while(!new File(destinationFilePath).exists()) {
                            waitMax--;
                            if(waitMax <= 10) {
                                break;
                            }
                        }

                        // When the saved file cannot be decoded, the activity finishes without
                        // setting a result.
                        Bitmap saveBitmap = BitmapFactory.decodeFile(destinationFilePath);
                        if(saveBitmap != null) {
                            // The decoded collage is written as quality-90 JPEG into each
                            // "content" URI the caller supplied.
                            for(Uri imageUri : imageUris) {
                                OutputStream os = null;
                                if (imageUri != null && imageUri.getScheme().equals("content")) {
                                    try {
                                        os = getContentResolver().openOutputStream(imageUri);
                                        if (os != null) {
                                            saveBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                                        }
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } finally {
                                        CommonUtil.closeQuietly(os);
                                    }
                                }
                            }

                            Intent intent = new Intent();
                            if (uri != null) {
                                intent.setData(uri);
                            }
                            setResult(RESULT_OK, intent);
                            finishWithoutAnimation();
                        } else {
                            finishWithoutAnimation();
                        }
                    } else {
                        final String path = destinationFilePath;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Called on the main thread with the saved path and the media URI,
                                // which may be null.
                                listener.onSaved(path, uri);
                            }
                        });
                    }
                }
            }, handler);

            // Analytics are logged right away on the calling thread, not after the save completes.
            HashMap<String, String> values = new HashMap<String, String>();
             values.put("collage_path",collageType);
             values.put("water_mark", "" + settings.isWatermarkSet());
             values.put("cell_count", "" + collage.getCellCount());
             values.put("retake_times", "" + retakeTimes);
            if(settings.isWatermarkSet()) {
                values.put("water_mark_index", "" + settings.getWatermarkIndex());
            }
            Analytics.onEvent(settings.context,"collage_click_save", values);
        }
    }

    interface OnSaveListener {
        void onSaved(String path, Uri uri);
    }

    @Override
    public void onCollageClick(CollageView v, int index) {
        // A cell tap returns its index under "replace" and names the camera activity under
        // "toback", then finishes.
        Intent intent = new Intent();
        intent.putExtra("replace", index);
        intent.putExtra("toback", "com.dalmero.stycam.camera.CameraActivity");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCollageTouch() {
        if(editorPanel != null) {
            editorPanel.hideWatermarkList();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    void showSaveToast() {
        findViewById(R.id.pre_edit_save_toast_text).setVisibility(View.VISIBLE);
        // Slides the toast up from 100 dp below while fading from 0.1 to full opacity over 150 ms,
        // hides it after 1 s, and sends message 0x1002 after 500 ms.
        int height = DensityUtil.dpToPx(this, 100);
        TranslateAnimation animation3 = new TranslateAnimation(0, 0, height, 0);
        AlphaAnimation animation2 = new AlphaAnimation(0.1f, 1.0f);
        animation3.setDuration(150);
        animation2.setDuration(150);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation3);
        animationSet.addAnimation(animation2);
        animationSet.setFillEnabled(true);
        findViewById(R.id.pre_edit_save_toast_text).setAnimation(animationSet);
        animationSet.startNow();
        
        // Clearing the pending hide first makes repeated calls restart the 1 s window.
        toastHandler.removeCallbacks(hideToastRunnable);
        toastHandler.postDelayed(hideToastRunnable, 1000);
        handler.sendEmptyMessageDelayed(0x1002, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            //返回CameraActivity
            Boolean goBack = (requestCode == 233 && data != null && data.hasExtra("toback"));
            // For request 233, a "toback" naming another activity is passed on to this activity's
            // caller and this activity finishes; the share result switch below still runs.
            if (goBack && !this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                Intent intent = new Intent();
                intent.putExtra("toback", data.getStringExtra("toback"));
                setResult(RESULT_OK, intent);
                finish();
            }
            // A missing extra reads as 0 and falls to the default branch; types 4 and 5 are
            // forwarded to the caller before finishing, type 2 just finishes.
            int shareRet = data.getIntExtra("shareActivityReturnType", 0);
            switch (shareRet) {
                case 1:
                    break;
                case 2:
                    finish();
                    break;
                case 3://ReturnType.RETURN_TYPE_OPEN_STICKER

                    Log.v("CollageActivity", "RETURN_TYPE_OPEN_STICKER");
                    openStickerRequested = true;
                    break;
                case 4:
                    Intent intent = new Intent();
                    intent.putExtra("shareActivityReturnType", 4);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 5:
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("shareActivityReturnType", 5);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of back is consumed, and only while the panel is fullscreen; the press
        // still passes through.
        if( event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP){
            if(editorPanel.isFullscreen()){
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            // Sent from onSurfaceCreated; the progress indicator stays up until the worker thread
            // ends.
            case 0x3001:
                CommonUtil.runWithProgress(this, new Runnable() {                    @Override
                    public void run() {
                        try {
                            saveThread.join();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, handler);
                break;
            default:
                super.dispatchMessage(msg);
                break;
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(CollageActivity.class.getName());
        super.onStart();
    }

}
