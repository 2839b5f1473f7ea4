/*
 * Hosts the shop home presenter and turns a chosen resource package into a result for the activity
 * that opened the shop. A selection arrives either directly through onPackageSelected or as a
 * child result under request code 4097. Both paths end in applyPackageResult, which sets the
 * result and finishes. onResume, onPause and onDestroy pass the lifecycle on to the presenter.
 */
package com.melnetor.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melnetor.event.EventLogger;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterManager;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.stats.StatsLogger;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DescriptionParser;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.GalleryCollageActivity;
import com.dalmero.stycam.camera.CameraActivity;
import com.dalmero.stycam.camera.CameraConfig;
import com.dalmero.stycam.makeup.MKCameraActivity;
import com.cydelor.collage.CollageAvailability;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.ShopActivityCallback;
import com.cydelor.shop.ui.home.ShopHomePresenter;

public class ShopActivity extends BaseActivity implements ShopActivityCallback {

    private ShopHomePresenter shopPageAdapter;
    private Dialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.shop.ShopActivity");

        super.onCreate(savedInstanceState);
        shopPageAdapter = new ShopHomePresenter(this, getSupportFragmentManager());
        setContentView(shopPageAdapter.getView());
    }
    
    @Override
    protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.shop.ShopActivity");
        super.onResume();
        // On API 17 and up, where setLayoutDirection exists, the window is forced to left-to-right
        // whatever the locale.
        if (Build.VERSION.SDK_INT >= 17) {
            final View decorView = getWindow().getDecorView();
            if(CommonUtil.isRtlSupported()) {
            }
            decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        shopPageAdapter.onResume();
		// Each resume logs a shop_onresume stats event.
		StatsLogger.logEvent(getApplicationContext(), "shop_onresume");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        shopPageAdapter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is stopped when the activity is destroyed, after its onPause in onPause.
        shopPageAdapter.onStop();
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		Log.v("requestCode", "shop\uff1a"+requestCode+"#"+resultCode);
		switch (requestCode) {
		case 4097:
			// A child such as PreviewActivity sends back the flag and the package from its
			// onPackageSelected. A cancelled result, a missing intent or a false flag leaves the
			// shop open.
			if (resultCode == Activity.RESULT_OK && data != null) {
                boolean shopResourceEnable = data.getBooleanExtra("key_use_shop_resource_ornot", false);
                if (shopResourceEnable) {
                	ShopResourcePackageV2 shopPackage = (ShopResourcePackageV2) data.getSerializableExtra("key_use_shop_resource_package");	
                	applyPackageResult(this, shopPackage);
                }
            }
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	public void onPackageSelected(ShopResourcePackageV2 shopPackage) {
		applyPackageResult(this,shopPackage);
	}
	
	/**
	 * Routes a package the same way as PreviewActivity.applyPackageResult, except for the
	 * locked-category branch. The built intent is set as the result, not started.
	 */
	public void applyPackageResult(Activity activity, ShopResourcePackageV2 shopPackage) {
		Intent intent = new Intent();	        		
		intent.putExtra("packageCategoryId",shopPackage.getCategory());
		switch(shopPackage.getCategory()){
		case 4:
			com.melnetor.filter.Filter filter = null;
			FilterCategory category = new FilterCategory(activity.getApplicationContext(), "filters/"+shopPackage.getEventname());
			if(category.getFilters() != null){
				filter = (com.melnetor.filter.Filter) category.getFilters().get(0);
			}
			CameraConfig config = CameraConfig.getInstance(activity.getApplicationContext());
			if(filter != null){
				config.setLastFilterIndex(FilterManager.indexOf(filter));
				EventLogger.logEvent(activity.getApplicationContext(), EventLogger.EVENT_KEY);
			}
			// When the presenter reports its category locked, the result carries filter_use and no
			// target class, instead of pointing the caller at the camera.
			if(shopPageAdapter.isCategoryLocked()){
				intent.putExtra("filter_use",true);
			} else {
				intent.setClass(activity, CameraActivity.class);
				intent.putExtra("shopNewFilterEn", true);
			}
			break;
    	case 7:
    		intent.setClass(activity, GalleryActivity.class);
    		intent.putExtra("go_to_sticker", true);
    		intent.putExtra("sticker_type", shopPackage.getEventname());
    		break;
    	case 9:
    		intent.setClass(activity, GalleryCollageActivity.class);
    		// The description is parsed into text from which the collage limit is derived, and
    		// both go into the result.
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
	protected void onStart () {
		AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.shop.ShopActivity");
		super.onStart();
	}
}
