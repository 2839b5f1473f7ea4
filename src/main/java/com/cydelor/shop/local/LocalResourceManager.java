/*
 * Tracks which shop resource packages (filters, collages and stamps) are already on the device,
 * using files under the app's private files directory. It is a lazily created singleton. On
 * construction it rebuilds its filter, collage and stamp item lists from directory contents. It
 * also reads two JSON package lists: localResourceList into localPackages and pcrlp into
 * savedPackages. ShopResourcesManager drives it: updateLocalResources swaps the package list and
 * rebuilds the items, isPackageInLocal answers per-package checks, and the saved-package methods
 * record bought packages and write them back to pcrlp. Category codes 4, 5 and 7 select filter,
 * collage and stamp handling.
 */
package com.cydelor.shop.local;

import android.content.Context;
import android.util.Log;

import com.melnetor.collage.CollageConfig;
import com.melnetor.collage.CollageManager;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterManager;
import com.melnetor.util.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.ResourcePackage;
import com.cydelor.shop.model.StampItem;
import com.cydelor.stamp.Stamp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LocalResourceManager {
    /**
     * Null until the first getInstance call with a context. It becomes <filesDir>/.Candystycam/.
     * getInstance must run before getPackagePath or any of the scans, because all of them build
     * paths from this value.
     */
    public static String rootPath;


    private static LocalResourceManager instance = null;
    private Context context = null;

    /**
     * Filled by the three init methods with ShopModelHelper, CollageItem and StampItem entries.
     * Each rebuild clears its list first.
     */
    private List<com.cydelor.shop.model.ResourceItem> filterResources = new LinkedList<>();//filters
    private List<com.cydelor.shop.model.ResourceItem> collageResources = new LinkedList<>();
    private List<com.cydelor.shop.model.ResourceItem> stampResources = new LinkedList<>();

    /**
     * The package list read from localResourceList, or the list given to updateLocalResources.
     */
    private List<ResourcePackage> localPackages = new LinkedList<>();
    /**
     * Packages recorded as bought. The whole list is persisted as JSON in the private file pcrlp.
     */
    private List<ResourcePackage> savedPackages = new LinkedList<>();
    private ShopResourcesManager resourceManager = ShopResourcesManager.getInstance();
    private ResourceListStore listStore = new ResourceListStore();


    /**
     * Returns null when no instance exists yet and the context is null. The first non-null context
     * fixes rootPath and the instance's context for the rest of the process. rootPath is set
     * before the constructor runs because the constructor's scans already use it.
     */
    public static LocalResourceManager getInstance(Context context) {

        if (instance == null && context != null) {
            rootPath = context.getFilesDir().getAbsolutePath() + "/" + ".Candystycam" + "/";
            instance = new LocalResourceManager(context);
        }

        return instance;
    }

    private LocalResourceManager(Context context) {
        this.context = context;
        loadLocalResourceList();
        loadSavedPackages();
    }

    /**
     * Does work only while localPackages is null or empty, so repeated calls from isPackageInLocal
     * cost nothing once a non-empty list is held. The three rebuilds run before the file is read.
     * On this path they therefore see the previous localPackages, which is empty at construction.
     */
    private void loadLocalResourceList() {
        if (localPackages == null || localPackages.size() <= 0) {
            initFilterResourceList();
            initCollageResourceList();
            initStampResourceList();


                // A missing file is caught and leaves baos empty, so the text below is empty.
                FileInputStream fis = null;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    fis = context.openFileInput("localResourceList");
                    byte[] buf = new byte[1024];
                    int len = 0;
                    while ((len = fis.read(buf)) != -1) {
                        baos.write(buf, 0, len);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    CommonUtil.closeQuietly(baos);
                    CommonUtil.closeQuietly(fis);
                }
                String packageNameList = baos.toString();
                Gson gson = new Gson();
                // Gson returns null for empty text. A missing or empty file therefore leaves
                // localPackages null, which the check above treats like an empty list, so the next
                // call tries the file again.
                localPackages = gson.fromJson(packageNameList, new TypeToken<List<ResourcePackage>>() {
                }.getType());

        }
    }

    /**
     * Reads pcrlp the same way. A null result is replaced by an empty list so that contains, add
     * and clear never see null.
     */
    private void loadSavedPackages(){

        FileInputStream fis = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            fis = context.openFileInput("pcrlp");
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = fis.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeQuietly(baos);
            CommonUtil.closeQuietly(fis);
        }
        String packageNameList = baos.toString();
        Gson gson = new Gson();
        savedPackages = gson.fromJson(packageNameList, new TypeToken<List<ResourcePackage>>() {
        }.getType());
        if (savedPackages == null)
            savedPackages = new LinkedList<>();

    }

    /**
     * Uses List.contains, so the match depends on ResourcePackage equality.
     */
    boolean containsPackage(ResourcePackage rp){
        return savedPackages.contains(rp);
    }

    /**
     * Clears only the in-memory list. The file keeps its previous content until the next
     * addSavedPackage rewrites it.
     */
    void clearSavedPackages(){
        savedPackages.clear();
    }

    /**
     * Appends without checking for an existing entry, then rewrites the whole file.
     */
    void addSavedPackage(ResourcePackage rp){
        savedPackages.add(rp);
        saveSavedPackages();
    }

    private void saveSavedPackages(){
        // An empty list is never written, so clearing alone never empties the file.
        if (savedPackages.size()>0) {
            Gson gson = new Gson();
            String packageNameList = gson.toJson(savedPackages);
            FileOutputStream fos = null;
            try {
                fos = context.openFileOutput("pcrlp", Context.MODE_PRIVATE);
                // getBytes and the reader's baos.toString both use the platform default charset,
                // so the round trip matches on one device.
                fos.write(packageNameList.getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CommonUtil.closeQuietly(fos);
            }
        }
    }


    /**
     * Items come from one of two routes. scanFilterDirectory first adds items for marker files
     * already in Filters/. Only when that directory does not exist does this method walk the
     * category-4 packages. It then creates the directory and, for each package filter that
     * FilterManager already holds, writes a one-byte marker file and adds an item. Once the marker
     * files exist, later rebuilds come from the directory alone.
     */
    private void initFilterResourceList() {

        filterResources.clear();
        // scanFilterDirectory returns null only when Filters/ is missing. When the directory
        // exists it returns an empty list, but it has already added the items as a side effect.
        if (scanFilterDirectory(context) == null && localPackages != null) {
            for (ResourcePackage rp : localPackages) {
                if (rp.category == 4) {
                    String filepath = rootPath + "Filters/";
                    FileOutputStream fos = null;
                    File directroy = new File(filepath);
                    if (!directroy.exists()) {
                        // mkdir creates only the last directory, so rootPath itself must already
                        // exist.
                        directroy.mkdir();
                    }
                    try {


                        List<Filter> filters = resourceManager.getFiltersFromResource(context, rp);
                        com.cydelor.shop.model.ShopModelHelper pi;
                        for (Filter filter : filters) {
                            if (FilterManager.getFilters().contains(filter)) {
                                // marker file named after the filter path
                                fos = new FileOutputStream(new File(filepath + filter.path.replace('/', '_')));
                                pi = new com.cydelor.shop.model.ShopModelHelper();
                                pi.setFilter(filter);
                                filterResources.add(pi);
                                fos.write("a".getBytes());
                                CommonUtil.closeQuietly(fos);
                            }
                        }
                    } catch (FileNotFoundException e1) {
                    } catch (IOException e2) {
                    } catch (NullPointerException e1) {
                    } finally {
                        CommonUtil.closeQuietly(fos);
                    }

                }
            }
        }
    }

    /**
     * Adds an item for every marker file whose rebuilt path gives a Filter that FilterManager
     * contains. A file whose Filter cannot be built is logged and skipped.
     */
    private List<Filter> scanFilterDirectory(Context context) {

        String filepath = rootPath + "Filters/";
        List<Filter> filters = new ArrayList<>();
        File directroy = new File(filepath);
        if (!directroy.exists()) {
            filters = null;
        } else {
            for (File file : directroy.listFiles()) {
                try {
                    Filter filter = new Filter(context, file.getName().replace('_', '/'));
                    if (FilterManager.getFilters().contains(filter)) {
                        com.cydelor.shop.model.ShopModelHelper pi = new com.cydelor.shop.model.ShopModelHelper();
                        pi.setFilter(filter);
                        filterResources.add(pi);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return filters;
    }


    /**
     * Returns at once when CollageManager holds no collages. Otherwise it loads a CollageCategory
     * from each rootPath entry named collage_*, and keeps only the collages that CollageManager
     * already contains. Those are the same directories that ShopResourcesManager.getResourcePath
     * builds for category 5.
     */
    private void initCollageResourceList() {
        Log.d("initCollageResourceList", "start ---->");
        collageResources.clear();
        List<CollageConfig> collages = CollageManager.getInstance(context).getCollages();
        if(collages.size() == 0){
            return;
        }
        File directoryPath = new File(rootPath);
        if (directoryPath.exists()) {
            for (final File file : directoryPath.listFiles()) {
                if (file.getName().startsWith("collage_")) {
                    Log.d("initCollageResourceList", "file path:" + file.getPath());
                    com.melnetor.collage.CollageCategory collageCategory = new com.melnetor.collage.CollageCategory(context, file.getPath());
                    Log.d("initCollageResourceList", "collageCategory:" + collageCategory.getCollages().size());
                    for (CollageConfig collage : collageCategory.getCollages()) {
                        Log.d("initCollageResourceList", "collage:" + collage.name);
                        Log.d("initCollageResourceList", "collages(0):" + collages.get(collages.size()-1).name);
                        if (collages.contains(collage)){
                            Log.d("initCollageResourceList", "bingo");
                            com.cydelor.shop.model.CollageItem item = new com.cydelor.shop.model.CollageItem();
                            item.setCollage(collage);
                            collageResources.add(item);
                        }
                    }
                }
            }
            Log.d("initCollageResourceList", "end <----");
        }
    }

    /**
     * Loads a Stamp from each rootPath entry named stamp_* and keeps it when its item list is
     * non-null and non-empty. A stamp that throws while loading is skipped without logging.
     */
    private void initStampResourceList() {
        
        stampResources.clear();
        File directoryPath = new File(rootPath);
        if (directoryPath.exists()) {
            for (final File file : directoryPath.listFiles()) {
                if (file.getName().startsWith("stamp_")) {
                    try {
                        Stamp stamp = new Stamp(context, file.getAbsolutePath());
                        if (stamp.getItems() != null && (stamp.getItems() == null || !stamp.getItems().isEmpty())) {
                            StampItem pi = new StampItem();
                            pi.setStamp(stamp);
                            stampResources.add(pi);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Called by ShopResourcesManager.classifyPackages with the full package list. The filter
     * rebuild uses these packages only when Filters/ does not exist yet.
     */
    void updateLocalResources(List<ResourcePackage> packages) {
        localPackages = packages;
        initFilterResourceList();
        initCollageResourceList();
        initStampResourceList();
    }

    /**
     * Only category 4 is handled. It removes the package's filters from FilterManager's filter and
     * recent lists, removes the category, then calls FilterManager.update. Other categories change
     * nothing.
     */
    public void removeShopPackage(ShopResourcePackageV2 shopPackage) {
        com.melnetor.filter.FilterCategory fc;
        switch (shopPackage.getCategory()) {
            case 4:
                fc = new FilterCategory(context, "filters/" + shopPackage.getEventname());

                FilterManager.getFilters().removeAll(fc.getFilters());
                FilterManager.getRecentFilters().removeAll(fc.getFilters());
                FilterManager.getCategories().remove(fc);

                FilterManager.update();
                break;
        }
    }

    /**
     * Category 4 is local when FilterManager holds an equal FilterCategory. Category 5 is local
     * when every collage of the package is already in CollageManager. Category 7 is local when the
     * stamp directory loads with at least one item. Any other category logs an error and returns
     * false.
     */
    boolean isPackageInLocal(ResourcePackage rp) {
        boolean result = false;
        loadLocalResourceList();
        switch (rp.category) {
            case 4:
                com.melnetor.filter.FilterCategory fc = new com.melnetor.filter.FilterCategory(context, "filters/" + rp.getEventname());
                result = FilterManager.getCategories().contains(fc);
                break;
            case 5:
                List<CollageConfig> collageConfigs = resourceManager.getCollagesFromResource(context, rp);
                // local only when every collage of the package is already known
                boolean allInLocal = true;
                for (CollageConfig ele : collageConfigs) {
                    if (!CollageManager.getInstance(context).getCollages().contains(ele)) {
                        allInLocal = false;
                        break;
                    }
                }
                // The size check matters: a package with no collages leaves allInLocal true but
                // still counts as not local.
                result = allInLocal && collageConfigs.size() > 0;
                break;
            case 7:
                try {
                    // Any exception while loading the stamp leaves the result false.
                    Stamp stamp = new Stamp(context, getPackagePath(rp));
                    result = (stamp != null && stamp.getItems() != null && stamp.getItems().size() > 0);
                } catch (Exception e) {
                }
                break;
            default:
                Log.e("LocalResourceManager", "isPackageInLocal : unkwon resourcePackage category");
                break;
        }
        return result;
    }

    /**
     * Only stamps have a path here; every other category gets an empty string. For example, a
     * stamp package with event name x gives rootPath + "stamp_x".
     */
    public static String getPackagePath(ResourcePackage resourcePackage){
        String path = "";
        switch (resourcePackage.category) {
            case 7:
                path = rootPath + "stamp_" + resourcePackage.getEventname();
                break;
        }
        return path;
    }
}
