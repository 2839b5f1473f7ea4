/*
 * Collects a snapshot of the device for a feedback report and also carries the email, description
 * and image paths the user enters. The constructor reads the screen size, the first line of
 * /proc/cpuinfo, the first two lines of /proc/meminfo, external storage figures, the default
 * language and a user id. It also attaches a renderer to a GLSurfaceView in the activity's layout.
 * The GPU renderer name therefore arrives later, on the GL thread, into a class-wide field that
 * getSummary reads. onPause and onResume pass the host's lifecycle on to that view.
 * saveVersionInfo and getUpdateVersion share one preferences file to remember which app version
 * was installed before the current one.
 */
package com.dalmero.stycam.setting.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import com.melnetor.util.RegionUtil;
import com.dalmero.stycam.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DeviceInfo {
    public final String brand = Build.BRAND;
    public final String model = Build.MODEL;
    public final String osVersion = Build.VERSION.RELEASE;

    private String email;
    private String description;
    private List<String> images;

    public final String screenSize;
    public final String cpuName;
    public final String memInfo;
    public final String availableStorage;
    public final String totalStorage;

    public final String language;

    public final String userId;

    /**
     * Must run after the activity's content view is set, because setupGpuRenderer looks up
     * R.id.gl_view in it; every other field is filled synchronously here.
     */
    public DeviceInfo(Activity activity) throws Exception{
        screenSize = readScreenSize(activity);
        cpuName = readCpuInfo();
        setupGpuRenderer(activity);
        memInfo = readMemInfo();
        availableStorage = getAvailableStorage(activity.getApplicationContext());
        totalStorage = getTotalStorage(activity.getApplicationContext());
        language = Locale.getDefault().getLanguage();
        userId = RegionUtil.getInstance(activity.getApplicationContext()).getUserId();

        // These two lines only log the version values; nothing from them is kept on the object.
        Log.i("FeedbackInfo", "getAppVersion:" + getAppVersion(activity.getApplicationContext()));
        Log.i("FeedbackInfo", "getUpdateFromVersion:" + getUpdateVersion(activity.getApplicationContext()));
    }

    //用户邮箱
    public void setEmail(String email){
        this.email = email;
    }

    public String getEmail(){
        return email;
    }

    //用户输入的问题描述
    public void setDescription(String description){
        this.description = description;
    }

    public String getDescription(){
        return description;
    }

    //截图的本地路径
    void setImages(List<String> images){
        this.images = images;
    }

    public List<String> getImages(){
        return images;
    }

    /**
     * Returns the first two lines of /proc/meminfo joined by a space. If the file can't be opened,
     * both stay null and string concatenation turns the result into the text "null null".
     */
    private String readMemInfo(){
        FileReader fr;
        String mem1 = null;
        String mem2 = null;
        try {
            fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            mem1 = br.readLine();
            mem2 = br.readLine();
            br.close();
        } catch (IOException e) {
        }
        Log.i("FeedbackInfo", mem1 + " " + mem2);
        return mem1 + " " + mem2;
    }

    /**
     * Display width and height in pixels joined by "*", e.g. "1080*1920".
     */
    private String readScreenSize(Activity activity){
        String screenSize = activity.getWindowManager().getDefaultDisplay().getWidth()
                + "*" + activity.getWindowManager().getDefaultDisplay().getHeight();
        Log.i("FeedbackInfo", "获得手机屏幕宽高：" + screenSize);
        return screenSize;
    }

    /**
     * Only the first line of /proc/cpuinfo is kept; the result is null when the file can't be
     * read.
     */
    private String readCpuInfo(){
        FileReader fr;
        String cpu = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            cpu = br.readLine();
            br.close();
        } catch (IOException e) {
        }

        Log.i("FeedbackInfo", "mCpuName:" + cpu);
        return cpu;
    }

    /**
     * Written on the GL thread by onSurfaceCreated and read by getSummary; it is static, so it is
     * shared by every instance and stays null until some surface has been created.
     */
    private static String gpuInfo;
    private GLSurfaceView glView;
    /**
     * setRenderer starts the view's GL thread, and the renderer's onSurfaceCreated then stores the
     * GL_RENDERER string. GLSurfaceView accepts setRenderer only once, so only one DeviceInfo
     * should be built per view.
     */
    private void setupGpuRenderer(Activity activity){
        glView = (GLSurfaceView)activity.findViewById(R.id.gl_view);
        GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                Log.i("FeedbackInfo", "GpuInfo:" + gl.glGetString(GL10.GL_RENDERER));
                gpuInfo = gl.glGetString(GL10.GL_RENDERER);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {

            }

            @Override
            public void onDrawFrame(GL10 gl) {

            }
        };
        glView.setRenderer(renderer);
    }

    /**
     * Free space is the available block count times the block size, both held as long, e.g.
     * 1,000,000 blocks × 4096 bytes = 4,096,000,000 bytes. Formatter.formatFileSize turns that
     * into a short readable string. Returns null when external storage isn't mounted.
     */
    private String getAvailableStorage(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String storageDirectory = Environment.getExternalStorageDirectory().toString();

            StatFs statFs = new StatFs(storageDirectory);
            statFs.restat(storageDirectory);

            long capacity = statFs.getAvailableBlocks();
            long size = statFs.getBlockSize();

            long availableSize = capacity * size;

            return Formatter.formatFileSize(context, availableSize);
        }
        return null;
    }

    /**
     * Same calculation as getAvailableStorage, but with the total block count instead of the free
     * one; null when external storage isn't mounted.
     */
    private String getTotalStorage(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String storageDirectory = Environment.getExternalStorageDirectory().toString();

            StatFs statFs = new StatFs(storageDirectory);
            statFs.restat(storageDirectory);

            long capacity = statFs.getBlockCount();
            long size = statFs.getBlockSize();

            long totalSize = capacity * size;

            return Formatter.formatFileSize(context, totalSize);
        }
        return null;
    }

    /**
     * Reads versionName from this package's PackageInfo, requesting no extra flags.
     */
    public static String getAppVersion(Context context){
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    /**
     * Returns the version recorded by saveVersionInfo as the one installed before the last version
     * change, or null if none was stored.
     */
    public String getUpdateVersion(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("FeedbackInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getString("updateVersion", null);
    }

    /**
     * Trace: stored currentVersion "1.0" and installed "1.1" lead to currentVersion "1.1" and
     * updateVersion "1.0". When both are equal, nothing is written. On a first run lastVersion is
     * null, so updateVersion gets no value.
     */
    public static void saveVersionInfo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("FeedbackInfo", Context.MODE_PRIVATE);
        String lastVersion = sharedPreferences.getString("currentVersion", null);
        String currentVersion = getAppVersion(context);
        if (!currentVersion.equals(lastVersion)){
            sharedPreferences.edit().putString("currentVersion", currentVersion).apply();
            sharedPreferences.edit().putString("updateVersion", lastVersion).apply();
        }
    }

    /**
     * Pauses the GL view's render thread; the host calls this from its own onPause.
     */
    void onPause(){
        if (glView != null){
            glView.onPause();
        }
    }

    void onResume(){
        if (glView != null){
            glView.onResume();
        }
    }

    /**
     * The six values are joined with no separators, and any null field shows up as the text
     * "null".
     */
    public String getSummary(){
        String summary = screenSize + cpuName + gpuInfo + memInfo + totalStorage + availableStorage;
        return summary;
    }


}
