/*
 * Holds the shop's filter, collage and stamp package lists and decides each package's displayed
 * state and price. loadResourceFromNet fetches packages through ResourceNetLoader, records success
 * per day of month in the default SharedPreferences, and passes the packages to classifyPackages.
 * classifyPackages sorts them by category and sets purchase state, from the billing Inventory when
 * one is held or from the shop type otherwise. It then overrides that with on-device state from
 * LocalResourceManager and tells it to rebuild its lists. Other methods store the raw JSON list in
 * private files and load filters and collages for a package, caching collage categories per
 * package.
 */
package com.cydelor.shop.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.collage.CollageConfig;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.util.CommonUtil;
import com.cydelor.billing.util.Inventory;
import com.cydelor.shop.R;
import com.cydelor.shop.model.ResourcePackage;
import com.cydelor.shop.model.StampItem;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopResourcesManager {

    /**
     * Set lazily by loadResourceFromNet. classifyPackages and the state methods call it directly,
     * so they must not run before a fetch has set it.
     */
    private LocalResourceManager localManager;
    private com.cydelor.shop.net.ResourceNetLoader netLoader;
    /**
     * Created eagerly when the class loads; the constructor only obtains the ResourceCache
     * singleton.
     */
    private static ShopResourcesManager instance = new ShopResourcesManager();

    /**
     * Rebuilt by each classifyPackages call. The lists are cleared first, so they reflect only the
     * latest package list.
     */
    private List<ResourcePackage> filterPackages = new ArrayList<>();
    private List<ResourcePackage> collagePackages = new ArrayList<>();
    private List<ResourcePackage> stampPackages = new ArrayList<>();

    private Inventory inventory = null;
    private boolean initialized = false;

    /**
     * Keyed by ResourcePackage, so lookups depend on its equals and hashCode.
     */
    private Map<ResourcePackage, com.melnetor.collage.CollageCategory> collageCache = new HashMap<>();

    private ResourceCache cache;

    public static ShopResourcesManager getInstance() {
        return instance;
    }

    private ShopResourcesManager() {
        cache = ResourceCache.getInstance();
    }

    /**
     * Reads the whole private file as text. It returns null when the file is missing, cannot be
     * read or is empty; otherwise it lets ResourceTarget parse the text.
     */
    public com.cydelor.shop.net.model.ResourceTarget loadResourceFile(Context context, String filename) {
        com.cydelor.shop.net.model.ResourceTarget resourceTarget = null;
        String packageNameList = null;
        try {
            // import data
            FileInputStream fis = context.openFileInput(filename);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = 0;
            byte[] buf = new byte[1024];
            while ((len = fis.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            baos.close();
            fis.close();
            packageNameList = baos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // TextUtils.isEmpty also covers the null left behind by a failed read.
        if (!TextUtils.isEmpty(packageNameList)) {
            resourceTarget = new com.cydelor.shop.net.model.ResourceTarget(packageNameList);
        }
        return resourceTarget;
    }

    public void saveResourceFile(Context context, String fileName, com.cydelor.shop.net.model.ResourceTarget resourceTarget) {
        // A null target or empty JSON returns before the file is opened, so an existing file keeps
        // its content.
        if (resourceTarget == null || TextUtils.isEmpty(resourceTarget.getJson())) {
            return;
        }

        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(resourceTarget.getJson().getBytes());
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (NullPointerException e) {
        } finally {
            CommonUtil.closeQuietly(fos);
        }
    }

    /**
     * The order matters: purchase states come first, on-device states then override them, and only
     * after that does LocalResourceManager rebuild its item lists from the same packages.
     */
    private synchronized void classifyPackages(Context context, List<ResourcePackage> packages) {
        filterPackages.clear();
        collagePackages.clear();
        stampPackages.clear();
        for (ResourcePackage rp : packages) {
            // Packages of other categories go into none of the three lists, but they are still
            // passed to updateLocalResources below.
            switch (rp.category) {
                case 4:
                    filterPackages.add(rp);
                    break;
                case 5:
                    collagePackages.add(rp);
                    break;
                case 7:
                    stampPackages.add(rp);
                    break;
            }
        }
        refreshAllPackageStates(context);
        refreshLocalStates();
        localManager.updateLocalResources(packages);
    }

    private synchronized void refreshAllPackageStates(Context context) {
        if (filterPackages != null) {
            refreshPackageStates(context, filterPackages);
        }
        if (collagePackages != null) {
            refreshPackageStates(context, collagePackages);
        }
        if (stampPackages != null) {
            refreshPackageStates(context, stampPackages);
        }
    }

    /**
     * This runs once per list. When an inventory is held, each call clears the in-memory saved
     * packages before re-adding the packages of this list found to be purchased.
     */
    private synchronized void refreshPackageStates(Context context, List<ResourcePackage> packages) {
        if (inventory != null) {
            localManager.clearSavedPackages();
        }
        for (ResourcePackage rp : packages) {
            if (inventory != null) {
                // With an inventory: a purchase of the package SKU gives state 2 (purchased).
                // Missing SKU details give state 1 (free). A purchase of SKU 1a000 gives state 2.
                // Otherwise the state is 0 and the price is the store price. Without an inventory,
                // shoptype 1 gives state 10 with the purchase label, and every other shoptype
                // gives state 1 (free).
                if (inventory.getPurchase(rp.getSku()) != null) {
                    rp.state = 2;
                    rp.price = context.getString(R.string.resource_package_price_purchased);
                    localManager.addSavedPackage(rp);
                } else if (inventory.getSkuDetails(rp.getSku()) == null) {
                    rp.state = 1;
                    rp.price = context.getString(R.string.resource_package_price_free);
                } else if (inventory.getPurchase("1a000") != null) {
                    rp.state = 2;
                    rp.price = context.getString(R.string.resource_package_price_purchased);
                } else {
                    rp.state = 0;
                    rp.price = inventory.getSkuDetails(rp.getSku()).getPrice();
                }
            } else {
                if (rp.shoptype == 1) {
                    rp.state = 10;
                    rp.price = context.getString(R.string.resource_package_price_purchase);
                } else {
                    rp.state = 1;
                    rp.price = context.getString(R.string.resource_package_price_free);
                }
            }
        }
    }

    synchronized void refreshLocalStates() {
        markLocalStates(filterPackages);
        markLocalStates(collagePackages);
        markLocalStates(stampPackages);
    }

    /**
     * Being on the device wins and sets state 3. A package still marked 3 but no longer local
     * falls back to 2 when shoptype is 1, otherwise to 1. For example, a shoptype 1 package
     * removed from the device goes from 3 to 2.
     */
    synchronized void markLocalStates(List<ResourcePackage> packages) {
        for (ResourcePackage rp : packages) {
            if (localManager.isPackageInLocal(rp)) {
                rp.state = 3;
            } else if (rp.state == 3) {
                rp.state = (rp.shoptype == 1) ? 2 : 1;
            }
            // a package saved as bought counts as purchased
            if (localManager.containsPackage(rp) && rp.state == 0) {
                rp.state = 2;
            }
        }
    }

    /**
     * Returns null for item types other than the three handled here.
     */
    public Bitmap getItemBitmap(com.cydelor.shop.model.ResourceItem item) {
        Bitmap bmp = null;
        if (item instanceof com.cydelor.shop.model.ShopModelHelper) {
            bmp = ((com.cydelor.shop.model.ShopModelHelper) item).getFilter().getThumbnail();
        } else if (item instanceof com.cydelor.shop.model.CollageItem) {
            bmp = ((com.cydelor.shop.model.CollageItem) item).getCollage().getIcon();
        } else if (item instanceof StampItem) {
            bmp = ((StampItem) item).getStamp().getThumbnail();
        }
        return bmp;
    }

    /**
     * A non-filter package gets an empty list. Filters are loaded from the asset path
     * filters/<event name>, the same path LocalResourceManager uses for its category checks.
     */
    public List<Filter> getFiltersFromResource(Context context, ResourcePackage resourcePackage) {
        List<Filter> localFilters;
        if (resourcePackage.category != 4) {
            Log.e("ShopResourcesManager", "getFiltersFromResource type error.");
            localFilters = new ArrayList<>();
        } else {
            FilterCategory fc = new FilterCategory(context, "filters/" + resourcePackage.getEventname());
            if (fc.getFilters() != null) {
                localFilters = fc.getFilters();
            } else {
                Log.e("ShopResourcesManager", "getFiltersFromResource :get error filter category");
                localFilters = new ArrayList<>();
            }
        }
        return localFilters;
    }

    public List<CollageConfig> getCollagesFromResource(Context context, ResourcePackage resourcePackage) {
        List<CollageConfig> localCollages = null;
        if (resourcePackage.category != 5) {
            Log.e("ShopResourcesManager", "getCollagesFromResource type error.");
            localCollages = new ArrayList<>();
        } else if (collageCache.get(resourcePackage) != null && collageCache.get(resourcePackage).getCollages().size() > 0) {
            localCollages = collageCache.get(resourcePackage).getCollages();
        } else {
            Log.d("ShopResourcesManager", "getCollagesFromResource :Not in map");
            // The directory comes from getResourcePath. For example, event name x gives
            // <filesDir>/.Candystycam/collage_x.
            com.melnetor.collage.CollageCategory collageCategory = new com.melnetor.collage.CollageCategory(context, getResourcePath(context, resourcePackage));
            // A category whose collage list is null is not cached, so the next call tries loading
            // it again.
            if (collageCategory.getCollages() != null) {
                collageCache.put(resourcePackage, collageCategory);
                localCollages = collageCategory.getCollages();
            } else {
                Log.e("ShopResourcesManager", "getCollagesFromResource :get error filter category");
                localCollages = new ArrayList<>();
            }
        }
        return localCollages;
    }

    /**
     * Get the path in the app files directory where the resource is saved.
     */
    String getResourcePath(Context context, ResourcePackage resourcePackage) {
        // Categories other than 4 and 5, stamps included, keep the bare prefix, giving
        // <filesDir>/.Candystycam/<event name>.
        String path;
        String prefix = ".Candystycam/";
        switch (resourcePackage.category) {
            case 4:
                prefix = ".Candystycam/" + "filter_";
                break;
            case 5:
                prefix = ".Candystycam/" + "collage_";
                break;
        }
        String suffix = resourcePackage.getEventname();

        path = prefix + suffix;

        return context.getFilesDir().getAbsolutePath() + "/" + path;
    }

    /**
     * Stores whether the stamp list was loaded from the net today.
     */
    public void setNetStampSuccess(Context context, boolean success) {
        // The key uses only the day of the month. Day 7 writes netStampGetSuccess_7, and the same
        // key is read again on day 7 of later months.
        int day = Integer.valueOf(new SimpleDateFormat("dd").format(new Date(System.currentTimeMillis())));
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("netStampGetSuccess_" + day, success);
        editor.apply();
    }

    /**
     * Returns whether the stamp list was loaded from the net today.
     */
    public boolean isNetStampSuccess(Context context) {
        int day = Integer.valueOf(new SimpleDateFormat("dd").format(new Date(System.currentTimeMillis())));
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false when no value was ever stored under today's day-of-month key.
        return (sharedPrefs.getBoolean("netStampGetSuccess_" + day, false));
    }

    /**
     * Returns the held stamp list, the same list object and not a copy, without fetching whenever
     * that list is non-empty. Any exception, including one from a null target, is recorded as a
     * failure for today.
     */
    public List<ResourcePackage> loadResourceFromNet(Context context) {
        if (stampPackages != null && stampPackages.size() > 0)
            return stampPackages;

        List<ResourcePackage> packages = null;

        try {
            if (netLoader == null) {
                netLoader = new com.cydelor.shop.net.ResourceNetLoader(context);
            }
            if (localManager == null) {
                localManager = LocalResourceManager.getInstance(context);
            }
            com.cydelor.shop.net.model.ResourceTarget resourceTarget = netLoader.loadResources(1, 7);

            if (resourceTarget.isSuccess() && resourceTarget.getPackages() != null){
                setNetStampSuccess(context, true);
                classifyPackages(context, resourceTarget.getPackages());
            } else {
                setNetStampSuccess(context, false);
                Log.e("ShopResourcesManager", "loadResourceFromNet Failed");
            }
        } catch (Exception e) {
            setNetStampSuccess(context, false);
            Log.e("ShopResourcesManager", "loadResourceFromNet Failed. Exception:" + e);
        }
        // After a failed fetch this is the stamp list held before the call, which is empty here
        // because the early return above did not fire.
        packages = stampPackages;
        return packages;
    }

}
