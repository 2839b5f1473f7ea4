/*
 * Shows the shop page for one resource package and reports the user's choice back to the caller.
 * readIntent finds the package in the intent, then in a preference cache keyed by category and id,
 * then through an asynchronous detail request. showShopPage then builds a filter or sticker
 * presenter by category. The presenter is handed messageHandler, which opens delete dialogs and,
 * once deletion is confirmed, removes the package and restores the camera's last filter or collage
 * index. onPackageSelected either returns the package as a result or, when opened from a push,
 * routes it through applyPackageResult.
 */
package com.melnetor.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melnetor.collage.CollageConfig;
import com.melnetor.collage.CollageManager;
import com.melnetor.event.EventLogger;
import com.melnetor.filter.R;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterManager;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.util.DescriptionParser;
import com.melnetor.util.PreferenceObjectUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.GalleryCollageActivity;
import com.dalmero.stycam.camera.CameraActivity;
import com.dalmero.stycam.camera.CameraConfig;
import com.dalmero.stycam.makeup.MKCameraActivity;
import com.cydelor.collage.CollageAvailability;
import com.cydelor.shop.extension.model.ShopDetailApi;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;
import com.cydelor.shop.local.LocalResourceManager;
import com.cydelor.shop.model.ShopActivityCallback;
import com.cydelor.shop.ui.home.FilterPresenter;
import com.cydelor.shop.ui.home.ShopPresenter;
import com.cydelor.shop.ui.home.StickerPresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviewActivity extends BaseActivity implements ShopActivityCallback{

    private ShopPresenter shopPage;
	/**
	 * Read from the intent; onPackageSelected uses it to choose between returning the package and
	 * routing it.
	 */
	private boolean fromPush = false;
	/**
	 * -1 marks an extra that was not passed; onCreate checks it for both the category and the id.
	 */
	private int packageCategory = -1;
	private int packageId = -1;
	private ShopResourcePackageV2 resourcePackage = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.shop.PreviewActivity");
        super.onCreate(savedInstanceState);
        
        readIntent();
        // Finishes when the category is missing, or when neither a package nor an id arrived. If
        // only the id arrived and no package was found yet, nothing is shown here: the network
        // callback in readIntent later shows the page or finishes.
        if (packageCategory == -1 || (resourcePackage == null && packageId == -1)) {
        	Log.e("PreviewActivity", "Get resource package failed.");
        	finish();
        }
        else if (resourcePackage != null) {
        	showShopPage();
        }
    }
    
    private void readIntent() {
        Intent getIntent = getIntent();
        getIntent().getAction();
        packageCategory = getIntent.getIntExtra("packageCategoryId", -1);
		packageId = getIntent.getIntExtra("packageId", -1);
		fromPush = getIntent.getBooleanExtra("extra_key_shop_from_push", false);
        // A package passed whole in the intent wins over both the cache and the network.
        resourcePackage = (ShopResourcePackageV2)getIntent.getSerializableExtra("mShopResourcePackageV2");
        // Lookup order is the preference cache, then the detail request. The request is
        // asynchronous, so resourcePackage is still null when readIntent returns and the caching
        // block at the end is skipped; the callback caches the package itself.
        if (resourcePackage == null && packageId != -1 && packageCategory != -1) {
        	resourcePackage = loadCachedPackage(packageCategory, packageId);
        	if(resourcePackage == null){
				new ShopDetailApi().fetchDetail(packageId, new Callback<ShopDetailResourceResponse>() {
            		@Override
					public void onResponse(Call<ShopDetailResourceResponse> call, Response<ShopDetailResourceResponse> response) {
						// The do/while(false) lets each failed check break out to the single
						// finish() below; only a non-null package returns early and skips it.
						do {
    						if (response == null) {
    							break;
    						}
    						if (response.body() == null) {
    							break;
    						}
    						if (!response.body().isConnectSuccessful()) {
    							break;
    						}
							resourcePackage = response.body().getData();
    						if (resourcePackage != null) {
    							// The category from the intent is stamped on the package before
    							// caching, as the synchronous path does below.
    							resourcePackage.setCategory(packageCategory);
    	        				cachePackage(packageCategory, packageId, resourcePackage);
    	        				runOnUiThread(new Runnable() {
    								@Override
									public void run() {
										showShopPage();
									}
    	        				});
    	        				return;
    						}
						}
						while(false);
						finish();
					}
					@Override
					public void onFailure(Call<ShopDetailResourceResponse> call, Throwable t) {
						finish();
					}
            	});
        	}
        }
        
        // A package from the intent or the cache gets the intent's category and is written back
        // under the same key, so a later open with these ids finds it without the request.
        if (resourcePackage != null) {
        	resourcePackage.setCategory(packageCategory);
        	cachePackage(packageCategory, packageId, resourcePackage);
        }
    }
    
    private ShopResourcePackageV2 loadCachedPackage(int category, int id) {
        String key = buildCacheKey(category, id);
    	ShopResourcePackageV2 spPackage = PreferenceObjectUtil.getObject(getApplicationContext(), key, ShopResourcePackageV2.class);
    	return spPackage;
    }
    
    private void cachePackage(int category, int id, ShopResourcePackageV2 shopPackage) {
    	String key = buildCacheKey(category, id);
    	PreferenceObjectUtil.saveObject(getApplicationContext(), key, shopPackage);
    }
    
    private String buildCacheKey(int category, int id) {
        // Example: category 4 and id 12 give the key sp_key_4_12; loading and saving both build
        // their key here.
        return String.format("sp_key_%d_%d", category, id);
    }
    
    private void showShopPage() {
		// Category 4 gets the filter page and 7 the sticker page; any other category logs an error
		// and finishes.
		switch (packageCategory) {
		case 4:
			showFilterPage();
			break;
		case 7:
			showImageStickerPage();
			break;
		default:
			Log.e("PreviewActivity", "Resource package class not fit.");
        	finish();	
			break;
		}
    }
    
    private void showFilterPage() {
    	// The presenter receives messageHandler, the handler that opens the delete dialog and
    	// applies a confirmed delete.
    	shopPage = new FilterPresenter(this, resourcePackage, messageHandler);
		setContentView(shopPage.getView());
    }

	private void showImageStickerPage() {
		shopPage = new StickerPresenter(this, resourcePackage, messageHandler);
		setContentView(shopPage.getView());
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shopPage is still null if the page was never shown, for example after an early finish or
        // a failed request.
        if (shopPage != null) {
        	shopPage.release();
        }
    }
    

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * The filter or collage that was current when the delete dialog opened, remembered so that its
     * new position can be found after the package is removed.
     */
    Filter selectedFilter;
    CollageConfig selectedCollage;
    /**
     * Last filter index minus the number of new filters; a negative value means the current filter
     * is one of the new filters.
     */
    private int filterOffset;
    private CameraConfig cameraHelper;
    /**
     * Messages 0 and 1 open the filter or collage delete dialog and remember the current item.
     * Message 2 comes from the dialog's delete button.
     */
    private Handler messageHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
			// Created on the first message and reused after that.
			if(cameraHelper == null){
				cameraHelper = CameraConfig.getInstance(appState.context);
			}
			Log.v("PreviewActivity", "a:"+cameraHelper.getLastFilterIndex());
			if(msg.what == 0){
				showDeleteDialog(0);
				if(selectedFilter == null){
					// The camera's filter index runs over new filters first, then regular ones.
					// With 3 new filters, last index 5 gives offset 2 and regular filter 2; last
					// index 1 gives offset -2 and new filter 1.
					filterOffset = cameraHelper.getLastFilterIndex() - FilterManager.getNewFilters().size();
					if(filterOffset < 0){
						selectedFilter = (Filter) FilterManager.getNewFilters().get(cameraHelper.getLastFilterIndex());
					} else {
						selectedFilter = (Filter) FilterManager.getFilters().get(filterOffset);
					}
				}
			}
			if(msg.what == 1){
				showDeleteDialog(1);
				if(selectedCollage == null){
					selectedCollage = (CollageConfig) CollageManager.getInstance(appState.context).getCollages().get(cameraHelper.getLastCollageIndex());
				}
			}
			if(msg.what == 2){
				// After the package is removed, the stored indexes are recomputed from the
				// remembered objects' positions in the current lists, not reused.
				LocalResourceManager.getInstance(getApplicationContext()).removeShopPackage(resourcePackage);
				if(selectedFilter != null){
					if(filterOffset < 0){
						if(FilterManager.getNewFilters().contains(selectedFilter)){
							cameraHelper.setLastFilterIndex(FilterManager.getNewFilters().indexOf(selectedFilter));
						} else {
							// fall back to the first filter after the new filters
							cameraHelper.setLastFilterIndex(FilterManager.getNewFilters().size());
						}
					} else {
						if(FilterManager.getFilters().contains(selectedFilter)){
							// Example: a regular filter now at position 4, with 3 new filters, is
							// stored as index 7.
							cameraHelper.setLastFilterIndex(FilterManager.getFilters().indexOf(selectedFilter)+FilterManager.getNewFilters().size());
						} else {
							// If the remembered filter is gone, the index points at the first
							// regular filter, right after the new ones.
							cameraHelper.setLastFilterIndex(FilterManager.getNewFilters().size());
						}
					}
					((FilterPresenter)shopPage).refresh();
				}
				if(selectedCollage != null){
					if(CollageManager.getInstance(appState.context).getCollages().contains(selectedCollage)){
						cameraHelper.setLastCollageIndex(CollageManager.getInstance(appState.context).getCollages().indexOf(selectedCollage));
					} else {
						// A collage that is no longer in the list falls back to index 1.
						cameraHelper.setLastCollageIndex(1);
					}
				}
			}
    		super.handleMessage(msg);
    		Log.v("PreviewActivity", "b:"+cameraHelper.getLastFilterIndex());
    	}
    };
    
    /**
     * what 0 shows the filter text and 1 the collage text; any other value keeps the layout's own
     * text. Cancel only dismisses. Delete dismisses and sends message 2, so the removal itself
     * happens in messageHandler.
     */
    public void showDeleteDialog(int what) {
        final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
        dialog.setContentView(com.dalmero.stycam.R.layout.dialog_shop_delete);
        TextView dialogText = (TextView) dialog.findViewById(com.dalmero.stycam.R.id.dialog_main_text);
        TextView cancel = (TextView) dialog.findViewById(com.dalmero.stycam.R.id.cancel);
        TextView delete = (TextView) dialog.findViewById(com.dalmero.stycam.R.id.delete);
        switch(what){
        case 0:
            dialogText.setText(getText(com.melnetor.common.R.string.filter_delete_text));
            break;
        case 1:
            dialogText.setText(getText(com.melnetor.common.R.string.collage_delete_text));
            break;
        }
        // Ripple backgrounds are used from API 21 on; older devices get a plain button drawable.
        if(Build.VERSION.SDK_INT>=21){
            cancel.setBackgroundResource(com.melnetor.common.R.drawable.ripple_bg);
            delete.setBackgroundResource(com.melnetor.common.R.drawable.ripple_bg);
        } else {
        	cancel.setBackgroundResource(com.dalmero.stycam.R.drawable.btn_dialog_bg);
        	delete.setBackgroundResource(com.dalmero.stycam.R.drawable.btn_dialog_bg);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
                if(messageHandler != null){
                	messageHandler.sendEmptyMessage(2);
                }
            }
        });
        dialog.show();
    }
	
	@Override
	public void onPackageSelected(ShopResourcePackageV2 shopPackage) {
		// From a push, the package is routed straight to its feature screen. Otherwise the caller
		// gets key_use_shop_resource_ornot with the package and its category, which
		// ShopActivity.onActivityResult reads.
		if(fromPush){
			applyPackageResult(this,shopPackage);
		} else {
			Intent intent = new Intent();
			intent.putExtra("key_use_shop_resource_ornot", true);
			intent.putExtra("key_use_shop_resource_package", shopPackage);
			intent.putExtra("packageCategoryId",shopPackage.getCategory());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * The intent is not started here. It becomes this activity's result and carries the category
	 * plus, per category, a target class and extras for the caller to act on. Categories outside
	 * 4, 7, 9 and 13 return only the category id.
	 */
	public void applyPackageResult(Activity activity, ShopResourcePackageV2 shopPackage) {
		Intent intent = new Intent();	        		
		intent.putExtra("packageCategoryId",shopPackage.getCategory());
		switch(shopPackage.getCategory()){
		case 4:
			Filter filter = null;
			FilterCategory category = new FilterCategory(activity.getApplicationContext(), "filters/"+shopPackage.getEventname());
			if(category.getFilters() != null){
				// The package's first filter becomes the camera's last filter index, so the camera
				// opens on it.
				filter = (Filter) category.getFilters().get(0);
			}
			CameraConfig config = CameraConfig.getInstance(activity.getApplicationContext());
			if(filter != null){
				config.setLastFilterIndex(FilterManager.indexOf(filter));
				EventLogger.logEvent(activity.getApplicationContext(), EventLogger.EVENT_KEY);
			}
			intent.setClass(activity, CameraActivity.class);
			intent.putExtra("shopNewFilterEn", true);
			break;
    	case 7:
    		intent.setClass(activity, GalleryActivity.class);
    		intent.putExtra("go_to_sticker", true);
    		intent.putExtra("sticker_type", shopPackage.getEventname());
    		break;
    	case 9:
    		intent.setClass(activity, GalleryCollageActivity.class);
    		// The collage limit is worked out from the parsed description, and both the text and
    		// the limit are passed on.
    		String desc = new DescriptionParser(shopPackage.getDescription()).parse();
    		intent.putExtra("the_number_of_collage_limit_desc", desc);
    		intent.putExtra("the_number_of_collage_limit", CollageAvailability.getCollageLimit(desc));
    		break;
		case 13:
			intent.setClass(activity, MKCameraActivity.class);
			intent.putExtra("makeup_resfolder_name",shopPackage.getEventname());
			break;
		default:
			break;
		}
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
    
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.shop.PreviewActivity");
		super.onResume();
	}

	@Override
	protected void onStart () {
		AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.shop.PreviewActivity");
		super.onStart();
	}
}
