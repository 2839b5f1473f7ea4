/*
 * Shows one pager tab that loads ads of one category into a list which pages in more items at the
 * bottom, switching between loading, list and error views. onCreateView reads the placement,
 * category and config from arguments. The first load runs from onActivityCreated or
 * setUserVisibleHint, whichever finds the view built and the tab visible, and the loading and
 * firstLoaded flags stop repeat loads. Scrolling to the bottom requests another page and passes
 * the ids already held. loadListener appends results, sends the first ad's report URL once per
 * activity through AppwallActivity.reported, and turns the overlay on and off around item clicks.
 * The activity's back press calls closeOverlay.
 */
package com.bralavo.ad.appwall.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.bralavo.core.entity.AdData;
import com.bralavo.core.net.UrlRequest;
import com.bralavo.core.utils.LogUtil;
import com.bralavo.core.utils.ResourceUtil;
import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.ad.appwall.load.AppWallLoader;
import com.bralavo.ad.appwall.ui.view.AppBannerView;
import com.bralavo.ad.appwall.ui.view.AppItemView;
import com.bralavo.ad.appwall.ui.view.AppListAdapter;
import com.bralavo.ad.appwall.ui.view.BottomRefreshListView;
import com.bralavo.ad.appwall.ui.view.OnScrollBottomListener;
import com.bralavo.ad.common.ui.LoadingView;
import com.bralavo.api.Ad;
import com.bralavo.api.AdError;
import com.bralavo.api.AdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 
 * 标签的Fraagment，用于加载数据的
 * 
 */
public class AppwallTabFragment extends Fragment {
	
    static final String TAG = AppwallTabFragment.class.getSimpleName();
    
    /** 根布局 **/
    private View rootView;

    Context context;
    
    /**
     * Both flags must be true before loadAd runs from setUserVisibleHint, since the visibility
     * hint can arrive before the view exists.
     */
    private boolean viewCreated = false;
	private boolean visibleToUser = false;
    
    /** 放置id **/
    String placementId;
    
    /** 标签类型 **/
    int category;
    
    /**
     * True while a request is in flight; both loadListener callbacks clear it.
     */
    boolean loading;
    
    /**
     * Set by the first onAdLoaded, even an empty one. After that, loadAd does nothing until a tap
     * on the error view clears it.
     */
    boolean firstLoaded = false;
    
	/** 下拉控件 **/
    BottomRefreshListView listView;
    AppListAdapter adapter;
    
    LoadingView loadingView;
    LoadingView footerLoading;
    View errorView;
    
	/** 是否有apk正在打开 **/
    boolean overlayOpen = false;
    
    /**
     * Set only through setActivity. While null, setUserVisibleHint cannot register this tab as the
     * activity's currentFragment.
     */
    private FragmentActivity activity = null;
    
    AppwallConfig config = null;
    /**
     * Cleared by an empty page or by error code 3, which stops scroll paging for good.
     */
    boolean hasMore = true;
    
	/** 广告集合 **/
    List<AdData> ads;
    
    /** 广告加载的监听 **/
    AdListener loadListener = new AdListener() {

		@Override
		public void onLoadError(AdError error) {
			LogUtil.i(TAG, "onLoadError");
			loading = false;
			// With nothing shown yet an error gets the error screen. With items already listed,
			// only the footer spinner stops.
			if(ads == null || ads.size() == 0){
				showError();
			} else {
				try {
					footerLoading.clearAnimation();
					listView.finishLoading();
					// Code 3 is handled as the end of data: the footer is collapsed to zero height
					// and removed from the list.
					if (error != null && error.getCode() == 3) {
						hasMore = false;
						View footer = listView.getBottomView();
						if (footer != null) {
							AbsListView.LayoutParams param = (AbsListView.LayoutParams) footer.getLayoutParams();
							param.height = 0;
							footer.setLayoutParams(param);
							listView.removeFooterView(footer);
						}
					}
				} catch (Exception e) {
				}
			}
		}
		
		@Override
		public void onAdLoaded(List<Ad> ads) {
			LogUtil.i(TAG, "onAdLoaded");
			loading = false;
			// An empty first result still counts as loaded, so showing the tab again does not
			// retry on its own.
			if (!firstLoaded) {
				firstLoaded = true;
			}
			// For an empty page the footer is collapsed but stays attached, unlike the
			// error-code-3 path, which removes it.
			if (ads == null || ads.size() == 0) {
				if(AppwallTabFragment.this.ads == null || AppwallTabFragment.this.ads.size() == 0){
					showError();
				}
				hasMore = false;
				View footer = listView.getBottomView();
				if (footer != null) {
					AbsListView.LayoutParams param = (AbsListView.LayoutParams) footer.getLayoutParams();
					param.height = 0;
					footer.setLayoutParams(param);
				}
			}
			listView.finishLoading();
			// The adapter is created on the first successful callback and then reused for later
			// pages.
			if (adapter == null) {
				adapter = new AppListAdapter(context, category);
				listView.setAdapter(adapter);
			}
			if (AppwallTabFragment.this.ads == null) {
				AppwallTabFragment.this.ads = new ArrayList<AdData>();
			}
			for (Ad ad : ads) {
				AppwallTabFragment.this.ads.add((AdData) ad);
			}
			// When nothing has ever loaded, the method returns here and the error view set above
			// stays shown.
			if (AppwallTabFragment.this.ads.isEmpty()) {
				return;
			}
			final AdData first = AppwallTabFragment.this.ads.get(0);
			// The static flag means only the first tab to load after the activity's onCreate sends
			// the report. For example, if the All tab reports first, the App tab's later load
			// skips it.
			if (!AppwallActivity.reported && !TextUtils.isEmpty(first.getReportUrl())) {
				UrlRequest reportRequest = new UrlRequest(first.getReportUrl());
				reportRequest.execute(null);
				AppwallActivity.reported = true;
			}
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			
			// The adapter gets the whole list built up so far plus this listener, so item click
			// events come back to onClickStart and onClickEnd.
			adapter.setData(AppwallTabFragment.this.ads, placementId, loadListener, config);
			adapter.notifyDataSetChanged();
		}
		
		@Override
		public void onAdClick(Ad ad) {
		}
		
		@Override
		public void onClickStart(Ad ad) {
			// While an item click is being handled, a spinner shows, the overlay is marked open,
			// rows stop taking clicks and the list takes no touches until onClickEnd or
			// closeOverlay.
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startLoading();
			overlayOpen = true;
			setItemsClickable(false);
		}
		
		@Override
		public void onClickEnd(Ad ad) {
			hideLoading();
			overlayOpen = false;
			setItemsClickable(true);
		}
	};

	/** 滑动监听 **/
	OnScrollBottomListener scrollListener = new OnScrollBottomListener() {

		@Override
		public void onScrollBottom() {
			try {
				// The spinner starts whenever more may exist, but the !loading guard lets only one
				// page request be in flight at a time.
				if (hasMore) {
					footerLoading.startLoading();
					LogUtil.i(TAG, "loadNextPage " + category);
					if (!loading) {
						if (hasMore) {
							loading = true;
							AppWallLoader loader = new AppWallLoader(context, placementId, category);
							loader.setCallback(loadListener);
							// Sends the ids of every ad held so far, for example five ids after a
							// first page of five.
							if (ads != null && ads.size() > 0) {
								List<String> ids = new ArrayList<String>();
								for (AdData ad : ads) {
									ids.add(ad.getId());
								}
								loader.setExtraIds(ids);
							}
							loader.loadAds();
						}
					}
				} else {
					// Once no more pages exist, scrolling to the bottom only stops the footer and
					// ends the list's loading state.
					footerLoading.clearAnimation();
					listView.finishLoading();
				}
			} catch (Exception e) {

			}
		}

	};
	
	
	/**
	 * Returning true consumes every touch, so the list can neither scroll nor be tapped while it
	 * is installed.
	 */
	OnTouchListener blockTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
    
    /**
     * 创建fragment的视图，做一些初始化的工作
     * @see android.support.v4.app.Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreateView " + category);
		context = getContext();
		try {
			rootView = inflater.inflate(ResourceUtil.getId(getContext(), "bralavo_appwall_tabfragment", "layout"), null);
			listView = (BottomRefreshListView) rootView.findViewById(ResourceUtil.getId(context, "bralavo_appwall_brListView", "id"));
			loadingView = (LoadingView) rootView.findViewById(ResourceUtil.getId(context, "bralavo_appwall_loadingView", "id"));
			errorView = rootView.findViewById(ResourceUtil.getId(context, "bralavo_appwall_rlNetwokr_error", "id"));
			errorView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both flags are reset so that the guard in loadAd lets this retry through.
					showLoading();
					loading = false;
					firstLoaded = false;
					loadAd();
				}
			});
			
			footerLoading = new LoadingView(context);
			footerLoading.setVisibility(View.VISIBLE);
			LinearLayout footer = new LinearLayout(context);
			LinearLayout.LayoutParams loadingLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtil.dip2px(context, 30));
			loadingLp.setMargins(0, ResourceUtil.dip2px(context, 20), 0, ResourceUtil.dip2px(context, 20));
			footerLoading.setLayoutParams(loadingLp);
			footer.addView(footerLoading);
			// The footer spinner is 30dp tall with 20dp above and below.
			listView.setBottomView(footer);
			listView.setOnScroolBottomListener(scrollListener);
			
			showLoading();
			
			// The arguments are read before viewCreated is set, so any load started later uses the
			// right placement, category and config.
			Bundle bundle = this.getArguments();  
			if (bundle != null) {
				if (bundle.containsKey("placement_id")) {
					placementId = bundle.getString("placement_id");
				}
				if (bundle.containsKey("category")) {
					category = bundle.getInt("category");
				}
				if (bundle.containsKey("appwall_config")) {
					config = bundle.getParcelable("appwall_config");
				}
			}
			loading = false;
			firstLoaded = false;
			
			// Set last, so it stays false if anything above threw. Loading then never starts from
			// setUserVisibleHint.
			viewCreated = true;
		} catch (Exception e) {
		}
		return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.i(TAG, "onActivityCreated " + category);
        // Covers a tab that became visible before its view was built.
        if(visibleToUser) {
            loadAd();
        }
    }
    
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtil.i(TAG, "setUserVisibleHint " + category);
		this.visibleToUser = isVisibleToUser;
		if (isVisibleToUser) {
			LogUtil.i(TAG, "isVisibleToUser " + isVisibleToUser);
			// Registering as currentFragment is what lets the activity's back press reach this
			// tab's overlay.
			if (this.activity != null) {
				AppwallActivity activity = (AppwallActivity) this.activity;
				LogUtil.i("TabFragment", "setTabFragment");
				activity.currentFragment = this;
			}
			// If the view is not built yet, onActivityCreated starts the load instead.
			if (viewCreated) {
                loadAd();
            }
		}
	}
    /**
     * 当fragment可见时会调用这个方法
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume " + category);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause " + category);
    }
    
    /**
     * 加载广告
     * <br>Description:
     */
    final void loadAd() {
		// Guards only the first page. Later pages go through scrollListener instead.
		if (!loading && !firstLoaded) {
            LogUtil.i(TAG, "loadAd " + category);
            loading = true;
            showLoading();
			AppWallLoader loader = new AppWallLoader(context, placementId, category);
			loader.setCallback(loadListener);
			// 分类1和2随机请求3到5条
			if (category == 2
					|| category == 1) {
				Random random = new Random();
				loader.setRequestCount(random.nextInt(3) + 3);
			}
			loader.loadAds();
		}
    }
    
    /**
     * 显示loading状态
     * <br>Description:
     */
    private void showLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.startLoading();
        this.listView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.GONE);
    }

    /**
     * 显示错误
     * <br>Description:
     */
    final void showError() {
        this.loadingView.clearAnimation();
        this.loadingView.setVisibility(View.GONE);
        this.listView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.VISIBLE);
    }
    
    /**
     * 隐藏loading状态
     * <br>Description:
     */
    final void hideLoading() {
        this.loadingView.clearAnimation();
        this.loadingView.setVisibility(View.GONE);
    }
    
	/**
	 * Does nothing unless an overlay is open. Otherwise it hides the spinner, pauses the visible
	 * rows and makes them clickable again.
	 */
	public final void closeOverlay() {
		if (overlayOpen) {
			hideLoading();
			overlayOpen = false;
			resetItems();
			setItemsClickable(true);
		}
	}
	
	/**
	 * getChildCount covers only the rows attached now, so rows scrolled off screen are not paused.
	 */
	private void resetItems() {
		if (listView != null) {
			int count = listView.getChildCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					View v = listView.getChildAt(i);
					if (v != null && v instanceof AppBannerView) {
						((AppBannerView) v).pause();
					}
					if (v != null && v instanceof AppItemView) {
						((AppItemView) v).pause();
					}
				}
			}
		}
	}
	
	private void setItemsClickable(boolean clickable) {
		if (listView != null) {
			int count = listView.getChildCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					View v = listView.getChildAt(i);
					if (v != null && v instanceof AppBannerView) {
						((AppBannerView) v).setClickable(clickable);
					}
					if (v != null && v instanceof AppItemView) {
						((AppItemView) v).setClickable(clickable);
					}
				}
			}
			// The blocking listener goes on while items are disabled and is removed when they are
			// enabled.
			if (!clickable) {
				listView.setOnTouchListener(blockTouchListener);
			} else {
				listView.setOnTouchListener(null);
			}
		}
	}
	
	
	public final boolean isOverlayOpen() {
		return overlayOpen;
	}
	
	public final void setActivity(FragmentActivity act) {
		this.activity = act;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
        // Closes an open overlay with the same steps as closeOverlay before the rows are released.
        if (overlayOpen) {
			hideLoading();
			overlayOpen = false;
			resetItems();
			setItemsClickable(true);
		}
		if (listView != null) {
			int count = listView.getChildCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					View v = listView.getChildAt(i);
					if (v != null && v instanceof AppBannerView) {
						((AppBannerView) v).release();
					}
					if (v != null && v instanceof AppItemView) {
						((AppItemView) v).release();
					}
				}
			}
		}
		// Drops this fragment's own references to the listeners and the context once the view is
		// gone.
		loadListener = null;
		scrollListener = null;
		context = null;

	}
    
}
