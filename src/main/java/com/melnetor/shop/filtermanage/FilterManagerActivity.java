/*
 * Runs the filter management screen, which lists every filter category except the default one with
 * a checkbox per filter. The back, done and hardware-back exits each save the checks before
 * finishing with an extra of 1111. The shop buttons save and then open ShopActivity, and a result
 * from the shop finishes this screen too. Saving writes the checked filters, with the default
 * category's filters in front, into FilterManager. It also remaps the camera's stored last filter
 * index to match the new selection. On destroy it logs each unchecked filter to analytics and
 * releases the adapter.
 */
package com.melnetor.shop.filtermanage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.analytics.Analytics;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterManager;
import com.melnetor.shop.ShopActivity;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.CameraConfig;
import com.dalmero.stycam.camera.RotateImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FilterManagerActivity extends BaseActivity implements View.OnClickListener{

    private final String tag = "FilterManagerActivity";
	CategoryAdapter categoryAdapter;
	RecyclerView categoryList;
	ImageView addButton;
	ImageView goToShopButton;
	RotateImageView topShopButton;
	ImageView backButton;
	FilterManageScrollView scrollView;
	TextView doneButton;
	WindowManager windowManager;
	List<FilterCategory> categories;
	CameraConfig cameraManager;
	@Override
	protected void onCreate(Bundle savedInstanceState){
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.shop.filtermanage.FilterManagerActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_manager);
		cameraManager = CameraConfig.getInstance(getApplicationContext());
		// Must run before initViews, which passes categories to the adapter.
		reloadFilters();
		initViews();
		startAddAnimation();
	}

	private void reloadFilters() {
        if (categories != null) categories.clear();
		// Copied into a new ArrayList, so removing the default category below leaves
		// FilterManager's own collection untouched.
		categories = new java.util.ArrayList<FilterCategory>(FilterManager.getCategories());
		// The default category is not shown; saveSelection puts its filters back at the front of
		// the selection.
		categories.remove(FilterManager.getDefaultCategory());
	}

	private void initViews(){
		categoryList = (RecyclerView) findViewById(R.id.filter_category);
		categoryList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		categoryAdapter = new CategoryAdapter(this, categoryList);
		categoryAdapter.setHasStableIds(true);
		categoryAdapter.setCategories(categories);
		categoryList.setAdapter(categoryAdapter);
		goToShopButton = (ImageView) findViewById(R.id.go_to_filter_shop);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// One third of the screen width, e.g. 360 px on a 1080 px wide display.
		goToShopButton.getLayoutParams().height = windowManager.getDefaultDisplay().getWidth()/3;
		goToShopButton.setOnClickListener(this);
		topShopButton = (RotateImageView) findViewById(R.id.top_gotoshop);
		topShopButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.top_back);
		backButton.setOnClickListener(this);
		if(Build.VERSION.SDK_INT >= 21){
			backButton.setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
			topShopButton.setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
		}
		scrollView = (FilterManageScrollView) findViewById(R.id.filter_manager_scrollview);
		// Queued on the view's message queue rather than run now, so the reset to the top happens
		// after the work already queued, such as laying out the list set up above.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
		doneButton = (TextView)findViewById(R.id.filter_manager_done);
		doneButton.setOnClickListener(this);
	}
	
	private void startAddAnimation(){
		addButton = (ImageView) findViewById(R.id.add);
		// Two full turns (720 degrees) about the button's center, starting after 1000 ms and
		// lasting 1500 ms.
		RotateAnimation rotateFadeIn = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateFadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
		rotateFadeIn.setStartOffset(1000);
		rotateFadeIn.setDuration(1500);
		addButton.startAnimation(rotateFadeIn);
	}
	
	@Override
	protected void onResume(){
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.shop.filtermanage.FilterManagerActivity");
		super.onResume();
		// The adapter is already set by onCreate, so the first resume repeats the setup.
		// setCategories drops the old item adapters, and notifyDataSetChanged rebinds the rows,
		// which creates new ones.
		if (categoryAdapter != null) {
			reloadFilters();
			categoryAdapter.setCategories(categories);
			categoryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view){
		HashMap<String, String> analyticsKeyValus;
		switch (view.getId()) {
			case R.id.top_back:
				saveSelection();
                Intent intent = new Intent();
                intent.putExtra("filterManagerActivityReturnType", 1111);
                setResult(RESULT_OK, intent);
				finish();

				break;
			case R.id.go_to_filter_shop:
				saveSelection();
				// Request code 666 is the one onActivityResult checks to finish this screen.
				startActivityForResult(new Intent(getApplicationContext(), ShopActivity.class), 666);
				Analytics.logEvent(getApplicationContext(), "filter_list_click_store");
				analyticsKeyValus = new HashMap<>();
				String key = "banner_gotoshop";
				String value = "";
				analyticsKeyValus.put(key,value);
				Analytics.logEvent(getApplicationContext(),"filter_manage", analyticsKeyValus);
				break;
			case R.id.top_gotoshop:
				saveSelection();
                startActivityForResult(new Intent(getApplicationContext(), ShopActivity.class), 666);
				analyticsKeyValus = new HashMap<>();
				String key1 = "top_gotoshop";
				String value1 = "";
				analyticsKeyValus.put(key1,value1);
				Analytics.logEvent(getApplicationContext(),"filter_manage", analyticsKeyValus);
				break;
			case R.id.filter_manager_done:
                saveSelection();
                Intent resultIntent = new Intent();
                resultIntent.putExtra("filterManagerActivityReturnType", 1111);
                setResult(RESULT_OK, resultIntent);
				finish();
				analyticsKeyValus = new HashMap<>();
				String key2 = "done";
				String value2 = "";
				analyticsKeyValus.put(key2,value2);
				Analytics.logEvent(getApplicationContext(),"filter_manage", analyticsKeyValus);
				break;
			default:
				break;
		}
	}

	// Stores the checked filters and moves the camera's last filter index so it keeps pointing at the same filter.
	private void saveSelection(){
		// In category order, without the default category.
		List<Filter> checkedFilters = categoryAdapter.getCheckedFilters();
		List<Filter> selectedFilters = FilterManager.getSelectedFilters();

		// Each default filter is inserted at position 0, so they end up reversed at the front,
		// e.g. defaults [D1, D2] give [D2, D1, ...].
		for (Filter defaultFilter : FilterManager.getDefaultCategory().getFilters()) {
			checkedFilters.add(0, defaultFilter);
		}

		// The camera index spans two ranges: below getAllFilters().size() it points into
		// getAllFilters(), at or above it points into the current selection. With 10 filters in
		// all, a stored 12 gives 2 (selection entry 2) and a stored 7 gives -3 (entry 7 of all
		// filters).
		int getFilterIndex = cameraManager.getLastFilterIndex() - FilterManager.getAllFilters().size();
		boolean needReset=false;
		for(Filter filter:checkedFilters){
			if(getFilterIndex<0){
				int index=FilterManager.getAllFilters().size()+getFilterIndex;
				// needReset is decided by comparing names here, while the later steps use contains
				// and indexOf, which go by Filter.equals.
				if(filter.getName().equals(((Filter) FilterManager.getAllFilters().get(index)).getName())) {
					needReset=true;
				}
				continue;
			}
			// The bounds check keeps an index past the end of the old selection from throwing;
			// such an index never sets needReset.
			if ((getFilterIndex <= selectedFilters.size()-1) && filter.getName().equals(selectedFilters.get(getFilterIndex).getName())) {
				needReset=true;
			}
		}
		if(needReset){
			if(getFilterIndex<0){
				int index=FilterManager.getAllFilters().size()+getFilterIndex;
				// Recomputes the same value that was stored, so the index is left unchanged.
				cameraManager.setLastFilterIndex(index);;
			} else {
				// Finds where the previously pointed-to filter now sits, e.g. old selection entry
				// 2 now at position 5 of checkedFilters gives 10 + 5 = 15 with 10 filters in all.
				int newIndex = checkedFilters.indexOf(selectedFilters.get(cameraManager.getLastFilterIndex() - FilterManager.getAllFilters().size()));
				cameraManager.setLastFilterIndex(FilterManager.getAllFilters().size()+newIndex);
			}
		}else{
			// Falls back to the start of the selection range, i.e. the first checked filter.
			cameraManager.setLastFilterIndex(FilterManager.getAllFilters().size());
		}

		// checkedFilters includes the default filters, so it is empty only when the default
		// category is empty and nothing is checked.
		if(checkedFilters.size() == 0){
			cameraManager.setLastFilterIndex(0);
		}else if(getFilterIndex<0){
			int index = FilterManager.getAllFilters().size() + getFilterIndex;
			int realIndex = 0;
			// Counts the checked filters that come before the old one in getAllFilters(), e.g.
			// index 7 with entries 2 and 4 unchecked gives 5.
			for(int i = 0; i<index; i++){
				if(checkedFilters.contains(FilterManager.getAllFilters().get(i))){
					realIndex++;
				}
			}
			if(checkedFilters.contains(FilterManager.getAllFilters().get(index))){
				//if original filter is still available.
				cameraManager.setLastFilterIndex(realIndex);
			}else{
				// The old filter is no longer checked, so the stored index is lowered by one for
				// every filter in getAllFilters() that is not checked.
				for (int i = 0; i < FilterManager.getAllFilters().size(); i++) {
					if (!checkedFilters.contains(FilterManager.getAllFilters().get(i))) {
						cameraManager.setLastFilterIndex(cameraManager.getLastFilterIndex() - 1);
					}
				}
			}
		}else {
			// Lowers the selection-range index by the number of unchecked filters in
			// getAllFilters(), e.g. 15 with 3 unchecked becomes 12.
			for (int i = 0; i < FilterManager.getAllFilters().size(); i++) {
				if (!checkedFilters.contains(FilterManager.getAllFilters().get(i))) {
						cameraManager.setLastFilterIndex(cameraManager.getLastFilterIndex() - 1);
				}
			}
		}

		// Written last because every step above reads the old selection from FilterManager.
		FilterManager.setSelectedFilters(checkedFilters);
	}
	
	private void reportHiddenFilters() {
		try {
			// Must run while the adapter still holds its item adapters; after release this list
			// would be empty.
			List<Filter> list = categoryAdapter.getUncheckedFilters();
			Iterator<Filter> iterator = list.iterator();
			while (iterator.hasNext()) {
				Filter tmpFilter = (Filter) iterator.next();
				HashMap<String, String> param = new HashMap<String, String>();
				// One analytics event is logged per unchecked filter, keyed by its filter id.
				param.put("hide_filter_name", tmpFilter.getFilterId());
				Analytics.logEvent(getApplicationContext(),"res_manager_event", param);
			}
		} catch (Exception e) {
		}
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Saves only on key release, so the press does not also save; the event still goes on to
        // the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            saveSelection();
            Intent intent = new Intent();
            intent.putExtra("filterManagerActivityReturnType", 1111);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
	protected void onPause(){
		// Also saves on a pause that does not finish, so leaving by any route keeps the checks. The
		// exits that finish have saved already, and a second run would move the index again.
		if (!isFinishing()) {
			saveSelection();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Runs before release below, which empties the adapters it reads.
		reportHiddenFilters();
		if (categories != null) {
			categories.clear();
		}
		if (categoryAdapter != null) {
			categoryAdapter.release();
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishing from here sets a result without the 1111 extra.
        if (requestCode == 666 && data != null) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
			super.onActivityResult(requestCode, resultCode, data);
        }
    }


	@Override
	protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.shop.filtermanage.FilterManagerActivity");
		super.onStart();
	}
}
