/*
 * Builds the app wall screen and routes its back key. It inflates a layout found by resource name
 * and reads a placement id and an optional AppwallConfig from the intent. It then builds the title
 * bar in code, with a back control and a title, where each colour, drawable or text comes from the
 * config and falls back to a named resource. Next it joins a pager of three tabs to a tab
 * indicator and an underline indicator. The static reported flag is cleared on create and set by
 * AppwallTabFragment after its one report request. On destroy it clears the image cache and
 * broadcasts a close action built from the placement id; back presses go first to the visible
 * tab's overlay.
 */
package com.bralavo.ad.appwall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bralavo.core.manager.SdkManager;
import com.bralavo.core.utils.LogUtil;
import com.bralavo.core.utils.LayoutDirectionUtil;
import com.bralavo.core.utils.ResourceUtil;
import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.ad.appwall.ui.view.WallViewPager;
import com.bralavo.ad.appwall.ui.view.indicater.TabPageIndicator;
import com.bralavo.ad.appwall.ui.view.indicater.UnderlinePageIndicator;
import com.bralavo.ad.common.cache.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 主activity，显示最新的标签
 * 
 */
public class AppwallActivity extends FragmentActivity {
	
	/** 记录是否发送了bi **/
	public static boolean reported;
	
	/** 放置id **/
	String placementId;
	
	/** TAB标题集合 **/
	List<String> tabTitles;
	
	/** viewpager **/
	private WallViewPager viewPager;
	
	/** 下划线indicator **/
	private UnderlinePageIndicator underlineIndicator;
	/**
	 * Title bar container; onCreate gives it a background and adds the back and title row built in
	 * code.
	 */
	private RelativeLayout titleLayout;
	
	/** 当前正在显示的fragment **/
	AppwallTabFragment currentFragment = null;
	
	/** {@link FragmentStatePagerAdapter} **/
	private FragmentStatePagerAdapter pagerAdapter;
	
	/** 配置 **/
	AppwallConfig config;
	private RelativeLayout mainLayout;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so the cache is tied to this activity's
		// lifetime.
		ImageCacheManager.getInstance(this).register(this);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		int layoutId = ResourceUtil.getId(this, "bralavo_appwall", "layout");
		// If the layout id is not above 1, the activity finishes with no UI. onDestroy still runs,
		// with a null placementId, so the broadcast action then reads prefix + "_null_close".
		if(layoutId <= 1){
			finish();
		}else{
			setContentView(layoutId);// 设置xml布局文件
			if (getIntent() != null) {
				if (getIntent().hasExtra("placement_id")) {
					placementId = getIntent().getStringExtra("placement_id");
				}
				if (getIntent().hasExtra("appwall_config")) {
					// The extras class loader must be able to find AppwallConfig before the
					// Parcelable is read, or unmarshalling can fail with a class-not-found error.
					getIntent().setExtrasClassLoader(AppwallConfig.class.getClassLoader());
					config = getIntent().getParcelableExtra("appwall_config");
				}
			}
			// placementId stays null here when the intent had no "placement_id" extra.
			SdkManager.getInstance().setPlacementType(placementId, 3);
			// The flag is static and so shared with every tab fragment. Clearing it lets the first
			// successful tab load in this screen send its report URL once.
			reported = false;
			
			// Any exception in the setup below is swallowed, leaving the rest of the screen
			// unbuilt with no log.
			try {
				tabTitles = new ArrayList<String>();
				tabTitles.add(this.getString(ResourceUtil.getId(this, "bralavo_appwall_tab_all", "string")));//初始化3个tab的标题
				tabTitles.add(this.getString(ResourceUtil.getId(this, "bralavo_appwall_tab_app", "string")));
				tabTitles.add(this.getString(ResourceUtil.getId(this, "bralavo_appwall_tab_game", "string")));
			
				//标题背景
				titleLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "bralavo_appwall_rlayout_title", "id"));
				mainLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "bralavo_appwall_main", "id"));
				try {
					// A config value is used only when it is above 1. Otherwise, or when applying
					// it throws (for example an id that is not a resource), the default title
					// colour is used.
					if (config != null && config.getTitleBackground() > 1) {
						titleLayout.setBackgroundResource(config.getTitleBackground());//标题背景
					} else {
						titleLayout.setBackgroundResource(ResourceUtil.getId(this, "bralavo_appwall_bg_title", "color"));//标题背景
					}
				} catch (Exception e) {
					titleLayout.setBackgroundResource(ResourceUtil.getId(this, "bralavo_appwall_bg_title", "color"));//标题背景
				}
				
				RelativeLayout backLayout = new RelativeLayout(this);//返回键的布局
				backLayout.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout backLinearLayout = new LinearLayout(this);
				backLinearLayout.setOrientation(LinearLayout.VERTICAL);
				backLinearLayout.setGravity(Gravity.CENTER);
				RelativeLayout.LayoutParams backLinearLpm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				backLinearLpm.addRule(RelativeLayout.CENTER_VERTICAL);
				// The 20dp margin goes on the right in right-to-left layouts, so the back control
				// stays at the start edge.
				if(LayoutDirectionUtil.isRtl()){
					backLinearLpm.rightMargin = ResourceUtil.dip2px(this, 20);//左右边距
				}else{
					backLinearLpm.leftMargin = ResourceUtil.dip2px(this, 20);//左右边距
				}
				backLayout.addView(backLinearLayout, backLinearLpm);
				// The whole back column is the tap target, and it goes through onBackPressed so an
				// open overlay is closed before the activity finishes.
				backLinearLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onBackPressed();//返回键关闭
					}
				});
				
				ImageView backIcon = new ImageView(this);//设置返回键图案
				
				int backBgId = 0;
				try {
					if (config != null && config.getBackIcon() > 1) {
						backBgId = config.getBackIcon();
					}else{
						backBgId = ResourceUtil.getId(this, "bralavo_appwall_back_bg", "drawable");
					}
				} catch (Exception e1) {
					backBgId = ResourceUtil.getId(this, "bralavo_appwall_back_bg", "drawable");
				}
				
				// If getDrawable throws here, the outer catch ends the rest of the setup, because
				// this call has no fallback of its own.
				backIcon.setBackgroundDrawable(getResources().getDrawable(backBgId));//只返回键背景
				backIcon.setScaleType(ImageView.ScaleType.FIT_XY);//调整图片宽高为view的大小
				LinearLayout.LayoutParams backiconLpm = new LinearLayout.LayoutParams(ResourceUtil.dip2px(this, 20), ResourceUtil.dip2px(this, 20));
				backLinearLayout.addView(backIcon, backiconLpm);
				TextView backTip = new TextView(this);
				try {
					if (config != null && config.getTitle() > 1) {
						// setText(int) takes the config value as a string resource id, not as
						// text.
						backTip.setText(config.getTitle());
					} else {
						backTip.setText(ResourceUtil.getId(this, "bralavo_appwall_title", "string"));
					}
				} catch (Exception e) {
					backTip.setText(ResourceUtil.getId(this, "bralavo_appwall_title", "string"));
				}
				// 18dp is converted to pixels and applied as a raw pixel size.
				backTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.dip2px(this, 18));//18dp换算成px
				int titleTextColor = ResourceUtil.getId(this, "bralavo_appwall_white", "color");
				try {
					if (config != null && config.getTitleTextColor() > 1) {
						titleTextColor = config.getTitleTextColor();
					}
				} catch (Exception e) {
				}
				try {
					// titleTextColor is a colour resource id, either from the config or the white
					// default, and is resolved here. If it cannot be resolved, white is used.
					backTip.setTextColor(getResources().getColor(titleTextColor));
				} catch (Exception e) {
					backTip.setTextColor(getResources().getColor(ResourceUtil.getId(this, "bralavo_appwall_white", "color")));//白色
				}
				backTip.setGravity(Gravity.CENTER_VERTICAL);
				backTip.setSingleLine();
				// Long titles stay on one line of at most 15 ems, cut with an ellipsis at the end.
				backTip.setMaxEms(15);
				backTip.setEllipsize(TextUtils.TruncateAt.END);
				LayoutParams backTipWcLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				backTipWcLp.addRule(RelativeLayout.CENTER_VERTICAL);
					
				if(LayoutDirectionUtil.isRtl()){
					// A 72dp start margin puts the title after the back control (20dp margin plus
					// a 20dp icon) with room to spare.
					backTipWcLp.rightMargin = ResourceUtil.dip2px(this, 72);//左右边距
				}else{
					backTipWcLp.leftMargin = ResourceUtil.dip2px(this, 72);//左右边距
				}
				
				backLayout.addView(backTip, backTipWcLp);
				
			    // The back and title row fills the bar's width at a fixed 56dp height.
			    LayoutParams titleWm = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.dip2px(this, 56));
				titleWm.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				titleLayout.addView(backLayout, titleWm);
				
				pagerAdapter = new AppwallPagerAdapter(this, getSupportFragmentManager());//TAB适配器
				viewPager = (WallViewPager) findViewById(ResourceUtil.getId(this, "bralavo_appwall_pager", "id"));//viewpager控件
				viewPager.setNoScroll(false);//设置能否滑动
				// With three tabs and a limit of 2, every page lies within two of the current one,
				// so all three fragments stay alive once created.
				viewPager.setOffscreenPageLimit(2);//设置加载的页面数量
				viewPager.setAdapter(pagerAdapter);//设置适配器
				
				TabPageIndicator indicator = (TabPageIndicator) findViewById(ResourceUtil.getId(this, "bralavo_appwall_indicator", "id"));//indicaotr
				try {
					if (config != null && config.getTabBackground() > 1) {
						indicator.setBackgroundResource(config.getTabBackground());//设置TAB的背景
					} else {
						indicator.setBackgroundResource(ResourceUtil.getId(this, "bralavo_appwall_white", "color"));//设置TAB的背景
					}
				} catch (Exception e) {
					indicator.setBackgroundResource(ResourceUtil.getId(this, "bralavo_appwall_white", "color"));//设置TAB的背景
				}
				// The tab text colours change only when the config gives a value above 1.
				// Otherwise the indicator keeps its own colours.
				if (config != null && config.getTabTextSelectedColor() > 1) {
					try {
						indicator.setTabTextSelectedColor(config.getTabTextSelectedColor());
					} catch (Exception e) {
					}
				}
				if (config != null && config.getTabTextUnselectedColor() > 1) {
					try {
						indicator.setTabTextUnSelectedColor(config.getTabTextUnselectedColor());
					} catch (Exception e) {
					}
				}
				indicator.setViewPager(viewPager);
				underlineIndicator = (UnderlinePageIndicator) findViewById(ResourceUtil.getId(this, "bralavo_appwall_underline_indicator", "id"));//TAB下划线indicaotr
				// The underline colour is read as a colour resource. If it fails to resolve, the
				// stack trace is printed and the default colour stays.
				if (config != null && config.getUnderlineColor() > 0) {
					try {
						underlineIndicator.setSelectedColor(getResources().getColor(config.getUnderlineColor()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				underlineIndicator.setViewPager(viewPager);
				// The tab indicator is registered as the underline indicator's page-change
				// listener, so both indicators follow the pager.
				underlineIndicator.setOnPageChangeListener(indicator);
				if(LayoutDirectionUtil.isRtl()){
					// In right-to-left layouts the pager starts at index 2, the last of the three
					// tab positions.
					underlineIndicator.setCurrentItem(2);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Unregister comes before clear, so the cache no longer refers to this activity when
			// it is emptied.
			ImageCacheManager.getInstance(this).unregister(this);
			ImageCacheManager.getInstance(this).clear();
			String placementId = this.placementId;
			Intent intent = new Intent();
			// For example, prefix "x" and placement "p1" give the action "x_p1_close".
			intent.setAction(SdkManager.getInstance().getActionPrefix() + "_" + placementId + "_close");
			sendBroadcast(intent);
			// Null when onCreate finished early or aborted before the underline indicator was
			// found.
			if (underlineIndicator != null) {
				underlineIndicator.release();
			}
		} catch (Exception e) {
			LogUtil.e("M_SDK", "AppWall imageCache clear fail");
		}
		// Runs outside the try, so the framework teardown happens even when the cleanup above
		// throws.
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if (currentFragment != null) {
			// Only a tab that is visible and has an overlay open takes the back press. In every
			// other case the default handling finishes the activity.
			if (currentFragment.getUserVisibleHint() && currentFragment.isOverlayOpen()) {
				currentFragment.closeOverlay();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}
	
}
