/*
 * Holds app-wide state for the camera in one lazily created shared instance. It has public runtime
 * fields that screens read and write directly, and typed accessors over the private "config_pref"
 * SharedPreferences file. Every preference method opens that file on first use through the stored
 * context, so init or attach must set the context before any of them runs. Writes go through
 * apply, so they show in memory at once and reach disk in the background. Version checks compare a
 * value saved under a caller's key with the installed package's version, which is queried afresh
 * on each call; init also sets up the ad SDK.
 */
package com.dalmero.stycam;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.melnetor.beautycontest.ad.check.AdChecker;
import com.melnetor.util.PreferenceObjectUtil;
import com.melnetor.util.DeviceFeatures;
import com.melnetor.util.RegionUtil;
import com.dalmero.stycam.editor.advance.EditorActivity;
import com.cydelor.ad.AdSdk;
import com.cydelor.billing.util.Inventory;
import com.cydelor.service.home.HomeItem;
import com.cydelor.service.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class AppSettings {

    /**
     * Resolved once, when the class loads, from the primary external storage root.
     */
    public static final String storagePath = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    public int screenWidth;
    public int screenHeight;
    /**
     * Held in memory only; getImageUris returns this same list, so changes a caller makes to it
     * show up here.
     */
    private ArrayList<Uri> imageUris = new ArrayList<Uri>();
    public boolean adLoaded = false;
    public int displayWidth = 0;
    public int displayHeight = 0;
    public boolean recording = false;
    public boolean saving = false;
    public boolean showingDialog = false;
    public boolean pendingUpdate = false;
    public Context context = null;
    private SharedPreferences prefs = null;
    /**
     * These stay null and -1 until loadPackageInfo succeeds; a failed lookup keeps whatever was
     * loaded before.
     */
    private String versionName = null;
    private int versionCode = -1;

    private int mode = 1;
    public int sortMode = 1;

    public String country = null;

    public String accountId = null;

    public List<DownloadTask> downloadTasks = null;

    public boolean shouldPrompt = true;

    public boolean shareEnabled = false;

    private boolean mainAdsEnabled = true;

    private boolean adsAllowed = true;

    public boolean editorOpened = false;
    public com.dalmero.stycam.editor.advance.EditorActivity editor = null;

    private AdChecker adChecker = new AdChecker();

    /**
     * Set by the first call to instance() and reused for the rest of the process.
     */
    private static AppSettings instance = null;

    public boolean premiumFlag = false;

    public boolean launchedFromHome = false;
    public boolean prefsInitialized = false;
    public boolean galleryOpened = false;
    public boolean needWaterAnim = false;
    public boolean needRefresh = false;
    public int scrollLimit = 0;
    public int filterIndex = 0;
    public String photoPath = null;
    public List<HomeItem> homeItems = null;
    public final String language = Locale.getDefault().getLanguage();


    /**
     * Creates the instance on the first call, and later calls return the same object. No context
     * is set here, so callers still need init or attach before any preference is read.
     */
    public static AppSettings instance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private AppSettings() {
        // The country is read once from the default locale, so isTurkeyLocale does not follow a
        // locale change made later while the process runs.
        country = Locale.getDefault().getCountry();
    }

    public void setMainAdsEnabled(boolean toggle) {
        mainAdsEnabled = toggle;
    }

    public boolean getMainAdsEnabled() {
        return mainAdsEnabled;
    }

    public void setAdsAllowed(boolean isRealAppuser) {
        adsAllowed = isRealAppuser;
    }

    public boolean getAdsAllowed() {
        return adsAllowed;
    }

    public boolean isTurkeyLocale() {
        // An exact, case-sensitive match against "TR"; a null country gives false.
        return country == null ? false : country.equals("TR");
    }

    public void saveBoolean(String key, boolean value) {
        // Opening the preferences lazily lets the accessors work when only attach, not init, has
        // set the context. If the context is still null, this line throws NullPointerException.
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void saveLong(String key, long value) {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void saveString(String key, String value) {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public int getAndIncrementInt(String key) {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);

        // Returns the count as it was before the increment. With nothing stored, the first call
        // returns 0 and leaves 1; the next returns 1 and leaves 2.
        int i = prefs.getInt(key, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, i + 1);
        editor.apply();
        return i;
    }

    public int getInt(String key, int def) {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        return prefs.getInt(key, def);
    }

    public boolean getBoolean(String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref",
                    Context.MODE_PRIVATE);
        }
        // Unlike getBooleanOr, a missing key reads as true here, the same as in isFlagSet.
        return prefs.getBoolean(key, true);
    }

    public void saveInt(String key, int value) {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    // watermark
    public boolean isWatermarkSet() {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        // A saved value always wins. With nothing saved, the default is on unless DeviceFeatures
        // reports a limited device; isMirrorEnabled and isCameraTopMore use the same rule.
        return prefs.getBoolean("set_watermark", !DeviceFeatures.isLimited(context));
    }

    // mirror
    public boolean isMirrorEnabled() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref",
                    Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("set_mirror",
                !DeviceFeatures.isLimited(context));
    }

    public boolean isFastStycam() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref",
                    Context.MODE_PRIVATE);
        }
        DeviceFeatures.isLimited(context);


        // Defaults to off when nothing has been saved.
        return prefs.getBoolean("set_faststycam", false);
    }

    // watermark
    public int getWatermarkIndex() {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        // Defaults to index 1 when no index has been stored.
        return prefs.getInt("watermark_index", 1);
    }

    public void setWatermarkIndex(int index) {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("watermark_index", index);
        editor.apply();
    }

    public void storeBoolean(String flag, boolean val) {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(flag, val);
        editor.apply();
    }

    public boolean isFlagSet(String flag) {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean(flag, true);
    }

    public boolean getBooleanOr(String flag, boolean or) {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean(flag, or);
    }

    // watermark
    public boolean consumeWatermarkLoadFlag() {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        // Reads true until consumed. The first call returns true and stores false, so every later
        // call returns false; a value that is already false is not rewritten.
        boolean loadWatermark = prefs.getBoolean("load_watermark", true);
        if (loadWatermark) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("load_watermark", false);
            editor.apply();
        }
        return loadWatermark;
    }

    public void setMakeupItemIndexPre(String indexPre) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref",
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("makeup_item_index_pre", indexPre);
        editor.apply();
    }

    public String getMakeupItemIndexPre() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref",
                    Context.MODE_PRIVATE);
        }
        // An empty string means no makeup index has been saved.
        return prefs.getString("makeup_item_index_pre", "");
    }

    public boolean isSaveOriginImage() {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean("save_origin_image", false);
    }

    public boolean isSettingHomeOpen() {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean("setting_home_open", true);
    }

    public boolean updateVersionCode(String flag) {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        boolean changed = false;
        // A key never written reads as 0, so the first call after install reports a change unless
        // the version code is 0. Example: stored 41 and installed 42 gives true and stores 42; the
        // next call sees 42 and returns false.
        int pastVersion = prefs.getInt(flag, 0);
        if (getVersionCode() != pastVersion) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(flag, getVersionCode());
            editor.apply();
            changed = true;
        }
        return changed;
    }

    public boolean updateLikeAppVersion(String flag) {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        boolean changed = false;
        String pastVersion = prefs.getString(flag + "LikeApp", "");
        String suffix = "." + getVersionCode();
        String currentVersion = versionName.replace(suffix, "");

        if (!currentVersion.equals(pastVersion)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(flag + "LikeApp", currentVersion);
            editor.apply();
            changed = true;
        }
        return changed;
    }

    // check new filter update
    public boolean hasNewFilterUpdate(String flag) {
        boolean updated = false;
        // Only the "filter_new" key is checked; any other flag returns false without opening the
        // preferences. Nothing is written here, so the result stays true until storeVersionCode
        // records the current code under the same key.
        if ("filter_new".equals(flag)) {
            if (prefs == null)
                prefs = context.getSharedPreferences(
                        "config_pref", Context.MODE_PRIVATE);
            int pastVersion = prefs.getInt(flag, 0);
            if (getVersionCode() != pastVersion) {
                updated = true;
            }
        }
        return updated;
    }

    public void storeVersionCode(String flag) {
        if (prefs == null)
            prefs = context
                    .getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(flag, getVersionCode());
        editor.apply();
    }

    public int getVersionCode() {
        // The package manager is queried on every call, so the result always matches the installed
        // package.
        loadPackageInfo();
        return versionCode;
    }

    // the installed package is queried for its version values
    private void loadPackageInfo() {
        PackageManager packetManage = context.getPackageManager();
        try {
            PackageInfo pi = packetManage.getPackageInfo(
                    context.getPackageName(), 0);
            int installedVersionCode = pi.versionCode;
            versionCode = installedVersionCode;
            String installedVersionName = pi.versionName;
            versionName = installedVersionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not found, the trace is printed and both fields keep their
            // earlier values, which are -1 and null if no lookup has succeeded yet.
            e.printStackTrace();
        }
    }

    public void setMode(int type) {
        this.mode = type;
    }

    public void addImageUri(Uri uri) {
        imageUris.add(uri);
    }

    public void clearImageUris() {
        imageUris.clear();
    }

    public ArrayList<Uri> getImageUris() {
        return imageUris;
    }

    public void saveCameraRotateDegree(int facing, float rotate) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(
                    "config_pref", Context.MODE_PRIVATE);
        }
        // Rotation adds onto the saved angle and is wrapped below 360: saved 270 plus 180 gives
        // 450, stored as 90. Java's remainder keeps the sign, so saved 0 plus -90 is stored as
        // -90.
        rotate = getCameraRotateDegree(facing) + rotate;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("camera_rotate_degree_" + facing, rotate % 360);
        editor.apply();
    }

    public float getCameraRotateDegree(int facing) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(
                    "config_pref", Context.MODE_PRIVATE);
        }
        // Each camera facing keeps its own angle, keyed by the facing value; an angle never saved
        // reads as 0.
        return prefs.getFloat("camera_rotate_degree_" + facing, 0f);
    }

    public boolean isRealtimeEffectEnabled() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref",
                    Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("set_realtimeeffect", true);
    }

    public String getPath() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref",
                    Context.MODE_PRIVATE);
        }
        return prefs.getString("path", "");
    }

    public boolean isVoteAnimationNew() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref",
                    Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("vote_animation_new", true);
    }

    public int getFromType() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref",
                    Context.MODE_PRIVATE);
        }
        return prefs.getInt("from_type", 0);
    }

    public boolean isCameraTopMore() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref",
                    Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("camera_top_more", !DeviceFeatures.isLimited(context));
    }

    public boolean isMainAdShown(String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref",
                    Context.MODE_PRIVATE);
        }
        // Keys get the "_MAINAD" suffix, so the caller key "home" is stored as "home_MAINAD"; it
        // reads false until markMainAdShown sets it.
        return prefs.getBoolean(key + "_MAINAD", false);
    }

    public void markMainAdShown(String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref",
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key + "_MAINAD", true);
        editor.apply();
    }

    public boolean isAdAllowed(Context context) {
        // Ads need both the checker's result for this context and the adsAllowed switch; either
        // one being false blocks them.
        return adChecker.isAdEnabled(context) && getAdsAllowed();
    }

    public void initAds(Context context) {
        // Channel keys and the region's app key are put into the SDK before its init call, and
        // debug output is switched off last.
        AdSdk.getInstance().putChannelKey(7, null);
        AdSdk.getInstance().putChannelKey(10, "16");
        AdSdk.getInstance();
        AdSdk.getInstance().putChannelKey(29, "5574");

        AdSdk.getInstance().setAppKey(
                RegionUtil.getInstance(context).getAppKey());
        AdSdk.getInstance().init(context);
        AdSdk.getInstance();
        AdSdk.setDebug(false);
    }

    public boolean isVipAdsEnabled() {
        return getBooleanOr("sp_key_vip_ads", false);
    }

    public void setVipAdsEnabled(boolean enabled) {
        storeBoolean("sp_key_vip_ads", enabled);
    }

    public void saveInventory(Inventory inventory) {
        // A null inventory is skipped, leaving any inventory saved earlier in place.
        if (inventory != null) {
            PreferenceObjectUtil.saveObject(context, "sp_key_google_inapp_obj", inventory);
        }
    }

    public Inventory getInventory() {
        // Reads back the object saveInventory stored under the same key.
        return PreferenceObjectUtil.getObject(context, "sp_key_google_inapp_obj", Inventory.class);
    }

    /**
     * Binds the settings to the application context and sets up the ad SDK.
     */
    public void init(Context context) {
        // Keeping the application context rather than the caller's means the long-lived instance
        // holds no reference to an activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        // The home screen's pull-down opens the camera at a quarter of the screen height.
        scrollLimit = this.context.getResources().getDisplayMetrics().heightPixels / 4;
        initAds(this.context);
    }

    public void attach(MainActivity activity) {
        // Only fills in a missing context and leaves an existing one alone. Unlike init, it does
        // not open the preferences eagerly, set scrollLimit or start the ad SDK.
        if (context == null) {
            context = activity.getApplicationContext();
        }
    }

    public void setMakeupEnabled(boolean enabled) {
        storeBoolean("makeup_enabled", enabled);
    }

    public boolean isMakeupEnabled() {
        return getBooleanOr("makeup_enabled", false);
    }

    public void setChallengeEnabled(boolean enabled) {
        storeBoolean("challenge_enabled", enabled);
    }

    public boolean isBeautyContestEnabled(Context context) {
        return getBooleanOr("challenge_enabled", false);
    }

    /**
     * True until the camera stores 0 under "isFirstLaunchInMain".
     */
    public boolean isFirstLaunch() {
        return getInt("isFirstLaunchInMain", 1) != 0;
    }
}
