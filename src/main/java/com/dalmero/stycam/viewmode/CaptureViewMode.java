/*
 * Drives the capture screen's controls on top of the base view mode: a shuffle button, a
 * beauty-level strip, a filter list and a watermark list, plus the share-to-unlock dialog for
 * locked filters and collage. The constructor inflates the bottom layouts and wires every button
 * in initViews2, so the fields it sets are non-null before initViews, showPanel or any click runs.
 * Only one panel is shown at a time: showPanel always clears the others through hidePanels first,
 * and "no panel" means the shuffle button is visible. A completed share sets
 * unlockState/unlockType, which initViews reads on the next resume to apply the unlock and then
 * clears.
 */
package com.dalmero.stycam.viewmode;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.analytics.Analytics;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.FilterView;
import com.melnetor.filter.ui.FilterListItemView;
import com.melnetor.filter.ui.FilterListView;
import com.melnetor.tracking.SessionTracker;
import com.melnetor.util.AppUtil;
import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.RotateImageTextView;
import com.dalmero.stycam.camera.RotateImageView;
import com.dalmero.stycam.camera.display.FilterStrengthBar;
import com.dalmero.stycam.thumb.CameraHelper;
import com.cydelor.share.dispatch.NetworkChecker;
import com.cydelor.share.dispatch.ShareNotifier;
import com.cydelor.share.module.sharing.ShareFileManager;
import com.cydelor.share.module.sharing.ShareLinkHelper;
import com.cydelor.share.module.sharing.TwitterShare;

import java.util.HashMap;

public class CaptureViewMode extends BaseViewMode {
	public RotateImageView shuffleButton;
	public RotateImageView topLeftButton;
	public TopMoreListView topMoreListView;

    public RotateImageView bottomButton;
	
	public RotateImageView filterButton;
	public RotateImageView beautyButton;
	protected LinearLayout beautyLevelLayout;
	public View filterPanel;
	public RecyclerView recyclerView;
	public FilterAdapter filterAdapter;
	private RelativeLayout saveTipsLayout;
	
	protected RelativeLayout progressLayout;
	protected RotateImageTextView addHintView;
	protected Runnable hideProgressRunnable;
	protected Runnable hideStrengthRunnable;
	protected CollageAdapter modeListener;
	protected Animation pushInAnim = null;
	protected Animation pushOutAnim = null;
	protected Animation pushInLongAnim = null;
	protected Animation pushOutLongAnim = null;
	protected ImageView previewImage;
	
	protected boolean controlsDisabled;
	
	protected int[] beautyLevelIds = { R.id.beauty_level_one, R.id.beauty_level_two, R.id.beauty_level_three,
			R.id.beauty_level_four, R.id.beauty_level_five };
	protected int[] beautyLevelNormalIcons = { R.drawable.beautify_level_1_normal, R.drawable.beautify_level_2_normal,
			R.drawable.beautify_level_3_normal, R.drawable.beautify_level_4_normal, R.drawable.beautify_level_5_normal };
	protected int[] beautyLevelPressedIcons = { R.drawable.beautify_level_1_pressed, R.drawable.beautify_level_2_pressed,
			R.drawable.beautify_level_3_pressed, R.drawable.beautify_level_4_pressed, R.drawable.beautify_level_5_pressed };
	protected int[] beautyLevelSelectors = { R.drawable.ic_beauty_level_0_selector, R.drawable.ic_beauty_level_1_selector
		, R.drawable.ic_beauty_level_2_selector, R.drawable.ic_beauty_level_3_selector, R.drawable.ic_beauty_level_4_selector};
	protected int[] beautyLevelHdSelectors = { R.drawable.ic_beauty_level_hd_0_selector, R.drawable.ic_beauty_level_hd_1_selector
		, R.drawable.ic_beauty_level_hd_2_selector, R.drawable.ic_beauty_level_hd_3_selector, R.drawable.ic_beauty_level_hd_4_selector};
	protected int[] beautyLevelIcons = beautyLevelSelectors;
	protected RotateImageView[] beautyLevelButtons = new RotateImageView[beautyLevelIds.length];
	
	protected Handler uiHandler = new Handler();
	protected FilterListItemView selectedFilterItem = null;
	protected int beautyLevel = 2;

	protected CameraHelper cameraHelper;
	protected FilterListView filterListView;
	protected FilterStrengthBar leftStrengthBar = null;
	protected FilterStrengthBar rightStrengthBar = null;
    public SessionTracker sessionTracker = new SessionTracker();
    private Dialog shareDialog;
    private Dialog connectingDialog;
    private boolean firstFilterPending = true;
    protected int unlockState = 0;
    protected int unlockType = 0;
    private int pendingFilterIndex = 0;
    private int filterType;
    protected FilterView filterView;

	/**
	 * Shared by the shuffle, beauty and filter buttons; each branch sets an analytics event name
	 * that is logged after the switch.
	 */
	protected View.OnClickListener modeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                String event = null;
				switch (v.getId()) {
				case R.id.ctshuffle:
					// The random position may land on a locked filter; selectFilterFrom then steps
					// forward (direction 1) to the next unlocked one.
					int nextFilterIndex = filterAdapter.randomPosition();
					selectFilterFrom(nextFilterIndex, 1);
                       if (filterPanel.getVisibility() == View.VISIBLE) {
						showPanel(PANEL_NONE);
					}
					// Shuffles are only counted here and the count is reported by the other
					// buttons or reportSession, so rapid shuffling does not report on every click.
					sessionTracker.increment();
                    event = "camera_click_shuffle";
					break;

				case R.id.ctpercent:
					if (beautyLevelLayout.getVisibility() == View.VISIBLE) {
						showPanel(PANEL_NONE);
					} else {
						// The hint shows the 0-based level appended to the label, e.g. "...2" for
						// the default level.
						showHint(activity.getResources().getString(R.string.makeup_level_hint) + beautyLevel, 20);
						showPanel(PANEL_BEAUTY);
						beautyButton.setImageResource(beautyLevelIcons[beautyLevel]);
						beautyButton.setSelected(true);
					}
                    event = "camera_click_beautify";
					break;

				case R.id.ctfilter:
					if (filterPanel.getVisibility() == View.VISIBLE) {
						showPanel(PANEL_NONE);
					} else {
						showPanel(PANEL_FILTER);
						filterButton.setSelected(true);
						
						// remove new filter tag
						View newTag = rootView.findViewById(R.id.tag_new_btn_filter);
						if (newTag.getVisibility() == View.VISIBLE) {
							newTag.setVisibility(View.GONE);
							appConfig.storeVersionCode("filter_new");
							
							scrollToAuroraFilter();
						}
					}
                    event = "camera_click_filter";
					break;
				}
                if (event != null)
                    Analytics.logEvent(appConfig.context, event);

                if (v.getId() != R.id.ctshuffle) {
                    sessionTracker.report(activity.getApplicationContext());
                }				
			}
		};

	public CaptureViewMode(Activity activity, FilterView filterView, int filterType) {
		super(activity);
        this.filterType = filterType;
		this.filterView = filterView;
		this.activity = activity;
		initViews2();
	}

	/**
	 * Must run after the base constructor has created rootView and the bottom layouts, because
	 * every lookup below searches them. initFilterPanel and initSaveTips run before the strength
	 * bars and animations are set up, which is fine as none of them use those fields.
	 */
	protected void initViews2() {

		View.inflate(activity, R.layout.view_mode_capture_left_btn, bottomLeftButtonLayout);
		View.inflate(activity, R.layout.view_mode_capture_right_btn, bottomRightButtonLayout);
		View.inflate(activity, R.layout.view_mode_capture_bottom_list, bottomListLayout);



		// The shuffle button lives in the inflated bottom list, so it is looked up there rather
		// than in rootView.
		shuffleButton = (RotateImageView) bottomListLayout.findViewById(R.id.ctshuffle);
		shuffleButton.setOnClickListener(modeClickListener);
		


        filterButton = (RotateImageView)rootView.findViewById(R.id.ctfilter);
		filterButton.setOnClickListener(modeClickListener);

        progressLayout = (RelativeLayout)rootView.findViewById(R.id.progress_layout);
        addHintView = (RotateImageTextView)rootView.findViewById(R.id.add_hint_view);
		// Hides the hint area at once and then plays a 1.0-to-0.0 fade over 500 ms on it; showHint
		// and showStrengthHint post it 1000 ms after each update.
		hideProgressRunnable = new Runnable() {
			@Override
			public void run() {
				progressLayout.setVisibility(View.GONE);
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
				alphaAnimation.setDuration(500);
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(alphaAnimation);
				animationSet.setFillEnabled(true);
				progressLayout.setAnimation(animationSet);
				animationSet.startNow();
			}
		};

        beautyLevelLayout = (LinearLayout)rootView.findViewById(R.id.beauty_level_ll);
        beautyButton = (RotateImageView)rootView.findViewById(R.id.ctpercent);
        beautyButton.setOnClickListener(modeClickListener);
        
		for (int i = 0; i < beautyLevelIds.length; i++) {
			beautyLevelButtons[i] = (RotateImageView) rootView.findViewById(beautyLevelIds[i]);
			// Copied into a final local so each click handler keeps its own level; the loop
			// variable cannot be captured.
			final int index = i;
			beautyLevelButtons[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// runWithProgress is handed uiHandler along with the work, and the view
						// updates inside the work are posted back through that same handler.
						AppUtil.runWithProgress(activity, new Runnable() {
								@Override
								public void run() {
									// Maps the five buttons to strengths 0, 0.25, 0.5, 0.75 and
									// 1.0; index 2 gives 0.5.
									final float beauty = 0.25f * (index + 0);
									
									CaptureViewMode.this.filterView.setBeauty(beauty);
									
									beautyLevel = index;
									
									cameraSettings.setBeautyLevel(CaptureViewMode.this.beautyLevel);
									
									// uiHandler was created with no looper argument, so these view
									// updates run on the thread that constructed this object.
									uiHandler.post(new Runnable() {
											public void run() {
												// Resets all five buttons to their normal icon
												// before marking only the chosen one as pressed.
												for (int j = 0; j < beautyLevelPressedIcons.length; j++) {
													beautyLevelButtons[j].setImageResource(beautyLevelNormalIcons[j]);
												}
												beautyLevelButtons[index].setImageResource(beautyLevelPressedIcons[index]);
												
												beautyButton.setImageResource(beautyLevelIcons[index]);
												beautyButton.setSelected(true);
												
												showHint(activity.getResources().getString(R.string.makeup_level_hint) + beautyLevel, 20);
											}
										});
									
									HashMap<String,String> map = new HashMap<String, String>();
									// Logged as a string, e.g. "0.5" for the third button.
									map.put("beauty_strength", "" + beauty);
									Analytics.logEvent(appConfig.context, "camera_select_beautify", map);
								}
							}, CaptureViewMode.this.uiHandler);
					}
				});
			
			// Restores the saved level on startup. If the stored level is outside 0..4 no button
			// matches and beautyLevel keeps its default of 2.
			if (i == cameraSettings.getBeautyLevel()) {
				beautyLevel = i;
				beautyLevelButtons[i].setImageResource(beautyLevelPressedIcons[i]);
				beautyButton.setImageResource(beautyLevelIcons[i]);
				beautyButton.setSelected(false);
			}
		}

		initFilterPanel();
		
		initSaveTips();

		leftStrengthBar = (FilterStrengthBar) rootView.findViewById(R.id.left_filter_strength_bar);
		rightStrengthBar = (FilterStrengthBar) rootView.findViewById(R.id.right_filter_strength_bar);
		// Same fade-out as hideProgressRunnable, but for both strength bars, which share one
		// AnimationSet.
		hideStrengthRunnable = new Runnable() {
			@Override
			public void run() {
				leftStrengthBar.setVisibility(View.GONE);
				rightStrengthBar.setVisibility(View.GONE);
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
				alphaAnimation.setDuration(500);
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(alphaAnimation);
				animationSet.setFillEnabled(true);
				leftStrengthBar.setAnimation(animationSet);
				rightStrengthBar.setAnimation(animationSet);
				animationSet.startNow();
			}
		};
		
		pushInAnim = AnimationUtils.loadAnimation(appConfig.context, R.anim.push_in);
		pushOutAnim = AnimationUtils.loadAnimation(appConfig.context, R.anim.push_out);
		pushInLongAnim = AnimationUtils.loadAnimation(appConfig.context, R.anim.push_in_long);
		pushOutLongAnim = AnimationUtils.loadAnimation(appConfig.context, R.anim.push_out_long);
		
        // Brought to the front after all views are set up so the bottom buttons and both strength
        // bars draw above the panels inflated earlier.
        rootView.findViewById(R.id.bottom_btn_rl).bringToFront();
        leftStrengthBar.bringToFront();
        rightStrengthBar.bringToFront();
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	/**
	 * Comma-free raw string read from the "isFilterUnlocked" preferences; an empty string is
	 * returned when nothing is stored and is passed straight to the adapter as favorite names.
	 */
	protected String getNewFilterNames() {
		SharedPreferences preferences = activity.getSharedPreferences("isFilterUnlocked", 0);
		return preferences.getString("newFilterNameList", "");
	}

	public void reportSession() {
        sessionTracker.report(activity.getApplicationContext());
	}

	/**
	 * Runs on resume. It re-enables controls, refreshes the "new" tag and favorites, then applies
	 * any unlock recorded by saveUnlockState while the share was in progress.
	 */
	public void initViews() {
		enableControls();
		int newFilterVisible = appConfig.hasNewFilterUpdate("filter_new") ? View.VISIBLE : View.GONE;
		rootView.findViewById(R.id.tag_new_btn_filter).setVisibility(newFilterVisible);
		filterAdapter.setFavoriteNames(getNewFilterNames());
		
		Log.d("baseViewMode", "RESUME++");
		// unlockState 1 is only set by saveUnlockState. Type 1 unlocks the collage feature only;
		// type 2 also applies the filter the user tapped, using the index saved by
		// showUnlockDialog.
		switch (unlockState) {
		case 1:
			switch (unlockType) {
			case 1:
				AppUtil.unlockCollageFeature(activity, 1);
				break;
			case 2:
				AppUtil.unlockCollageFeature(activity, 2);
				selectFilterFrom(pendingFilterIndex, 1);
				break;
			}
		default:
			break;
		}
		// Cleared after every resume so a single share unlocks once and is not applied again on a
		// later resume.
		unlockState = 0;
		unlockType = 0;
		
		// Any share or connecting dialog still open when the screen returns is closed and
		// released.
		if (shareDialog != null) {
			if (shareDialog.isShowing()) 
				shareDialog.dismiss();
			shareDialog = null;
		}

		if (connectingDialog != null) {
			if (connectingDialog.isShowing())
				connectingDialog.dismiss();
			connectingDialog = null;
		}
	}
	
	@Override
	public void releaseGiftBox() {
		super.releaseGiftBox();

		if (shareDialog != null) {
			if (shareDialog.isShowing()) 
				shareDialog.dismiss();
			shareDialog = null;
		}
		if (connectingDialog != null) {
			if (connectingDialog.isShowing())
				connectingDialog.dismiss();
			connectingDialog = null;
		}
	}
	/**
	 * The adapter reports taps through the listener. A tap on a filter with lock state 1 opens the
	 * unlock dialog with that index as the pending filter; otherwise the filter is applied at
	 * strength 0.7, a hint shows its name and the choice is logged.
	 */
	public void initFilterPanel() {
		filterPanel = rootView.findViewById(R.id.camera_filter_panel);
		filterListView = (FilterListView) bottomListLayout.findViewById(R.id.filter_recyclerView_view);
		filterAdapter = new FilterAdapter(activity, getNewFilterNames(), new FilterAdapter.FilterActionListener() {
			@Override
			public void onFilterSelected(int index, Filter filter) {

                if (filter.getLockState() == 1) {
					showUnlockDialog(activity, R.string.share_to_unlock_filter_hint, index);
				}
				else {
                    appConfig.filterIndex = index;
					filterView.setFilter(filter, 0);
                    filterView.setStrength(0.7f);

					showHint(filter.getName(), 30);

					HashMap<String,String> map = new HashMap<String, String>();
					map.put("filter_name", filter.getName());

					Analytics.logEvent(appConfig.context, "camera_select_filter", map);
				}
			}

			@Override
			public void onFavoriteChanged() {
                filterListView.refresh();
            }
		}, filterType, filterListView);
		filterListView.setAdapter(filterAdapter);
	}

	/**
	 * Finds the nearest unlocked filter from startIndex, applies it at strength 0.7, marks it
	 * selected, shows its name (except on the very first call) and scrolls the list to it. Returns
	 * the index actually applied, which differs from startIndex when locked filters were skipped.
	 */
	public int selectFilterFrom(int startIndex, int direction) {
		Filter filter = filterAdapter.getFilterAt(startIndex);
		// Step in the given direction until a free filter is found
		while (filter.getLockState() != 0) {
			// Adding the count before the modulo keeps the index non-negative when stepping
			// backwards: with 10 filters, (0 + -1 + 10) % 10 = 9, and forward from 9 gives (9 + 1
			// + 10) % 10 = 0.
			startIndex = (startIndex + direction + filterAdapter.getFilterCount()) % filterAdapter.getFilterCount();
			filter = filterAdapter.getFilterAt(startIndex);
		}

		appConfig.filterIndex = startIndex;
		filterView.setFilter(filterAdapter.getFilterAt(startIndex), 0);
        filterView.setStrength(0.7f);
		filterAdapter.setSelectedIndex(startIndex);
		// firstFilterPending is shared with applyFilterFrom, so only the first of either call
		// stays silent.
		if (!firstFilterPending) { // No filter changing message on the first selection
			showHint(filterAdapter.getFilterAt(startIndex).getName(), 30);
		}
		else {
			firstFilterPending = false;
		}
		scrollToCurrentFilter();
		return appConfig.filterIndex;
	}

    /**
     * Same search and apply as selectFilterFrom, but it does not scroll the filter list and
     * returns nothing.
     */
    public void applyFilterFrom(int startIndex, int direction) {
        Filter filter = filterAdapter.getFilterAt(startIndex);
        // Step in the given direction until a free filter is found
        while (filter.getLockState() != 0) {
            startIndex = (startIndex + direction + filterAdapter.getFilterCount()) % filterAdapter.getFilterCount();
            filter = filterAdapter.getFilterAt(startIndex);
        }

        appConfig.filterIndex = startIndex;
        filterView.setFilter(filterAdapter.getFilterAt(startIndex), 0);
        filterView.setStrength(0.7f);
        filterAdapter.setSelectedIndex(startIndex);
        if (!firstFilterPending) { // No filter changing message on the first selection
            showHint(filterAdapter.getFilterAt(startIndex).getName(), 30);
        }
        else {
            firstFilterPending = false;
        }
    }

	/**
	 * Scrolls only while the "2_20b_filter_new" flag is false; a missing flag counts as false.
	 */
	protected void scrollToCurrentFilter() {
		int currentIndex = appConfig.filterIndex;

		if (!appConfig.getBooleanOr("2_20b_filter_new", false)) {
            filterListView.scrollToItem(currentIndex);
		}
	}
	
	public void scrollToFilter(int currentIndex) {
        filterListView.scrollToItem(currentIndex);
	}
	
	
    /**
     * Maps the level to a signed percentage around zero: level 0.5 gives 50 - 50 = 0, level 1.0
     * gives 50, level 0.0 gives -50.
     */
    public void showBrightness(float level, boolean show) {

    	if (selectedFilterItem == null) {
    		
    	}
    	int percent = (int)(level * 100)-50;
    	showStrengthHint(level, show, activity.getString(R.string.camera_brightness)+": "+percent);
    }
	
	/**
	 * Shows the text with the light icon and sets both bars to the same strength. Removing each
	 * runnable before posting it again means repeated calls keep the hint on screen until 1000 ms
	 * after the last call.
	 */
	protected void showStrengthHint(float strength, boolean playAnim, String text) {

		addHintView.setTextSizeAndTxt(30, text);
		
		addHintView.setVisibility(View.VISIBLE);
		addHintView.setLightIconVisible(true);
        progressLayout.setVisibility(View.VISIBLE);
		
		leftStrengthBar.setVisibility(View.VISIBLE);
		rightStrengthBar.setVisibility(View.VISIBLE);
		leftStrengthBar.setStrength(strength);
		rightStrengthBar.setStrength(strength);
		
		if (playAnim) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.1F, 1.0F);
			alphaAnimation.setDuration(500);
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(alphaAnimation);
			animationSet.setFillEnabled(true);
			addHintView.setAnimation(animationSet);
			progressLayout.setAnimation(animationSet);
			rightStrengthBar.setAnimation(animationSet);
			animationSet.startNow();
		}
		
        uiHandler.removeCallbacks(hideProgressRunnable);
        uiHandler.postDelayed(hideProgressRunnable, 1000);
		uiHandler.removeCallbacks(hideStrengthRunnable);
		uiHandler.postDelayed(hideStrengthRunnable, 1000);
	}

	public void setPreviewBitmap(Bitmap bitmap) {
		previewImage.setImageBitmap(bitmap);
	}
	
	/**
	 * Panel codes for showPanel; code 5 is also accepted there and plays the watermark list in and
	 * out again on its own.
	 */
	protected final static int PANEL_NONE = 0;
	protected final static int PANEL_BEAUTY = 1;
	protected final static int PANEL_FILTER = 2;
	protected final static int PANEL_GIFT = 3;
	protected final static int PANEL_WATERMARK = 4;

	/**
	 * Resets every panel to hidden and both toggle buttons to unselected; the beauty button gets
	 * the icon for the current level. The watermark list may be null, so it is checked.
	 */
	protected void hidePanels() {
		beautyLevelLayout.setVisibility(View.GONE);
		filterPanel.setVisibility(View.GONE);
		shuffleButton.setVisibility(View.GONE);

		filterButton.setSelected(false);
		
		beautyButton.setImageResource(beautyLevelIcons[beautyLevel]);
		beautyButton.setSelected(false);
		if (watermarkList != null) {
			watermarkList.setVisibility(View.GONE);
		}
	}

	/**
	 * Each case acts only when its view is not already visible, so calling it again for the panel
	 * already shown does nothing and does not replay the slide-in.
	 */
	public void showPanel(int panelType) {
		switch (panelType) {
		case PANEL_NONE:
            // The shuffle button being visible marks the no-panel state, which is why PANEL_NONE
            // shows it instead of only hiding things.
            if (shuffleButton.getVisibility() != View.VISIBLE) {
				hidePanels();
				shuffleButton.setVisibility(View.VISIBLE);
				shuffleButton.startAnimation(pushInAnim);
			}
			break;
		case PANEL_BEAUTY:
			if (beautyLevelLayout.getVisibility() != View.VISIBLE) {
				hidePanels();
				beautyLevelLayout.setVisibility(View.VISIBLE);
				beautyLevelLayout.startAnimation(pushInAnim);
			}
			break;
		case PANEL_FILTER:
			if (filterPanel.getVisibility() != View.VISIBLE) {
				hidePanels();
				filterPanel.setVisibility(View.VISIBLE);
				filterPanel.startAnimation(pushInAnim);
				
				// Visible rows are rebound after the panel slides in, so lock or favorite changes
				// made while it was hidden show up.
				refreshVisibleFilters();
			}
			break;
		case PANEL_GIFT:
    		if (recyclerView.getVisibility() != View.VISIBLE) {
				hidePanels();
    			recyclerView.setVisibility(View.VISIBLE);
    			recyclerView.startAnimation(pushInAnim);
    		}
    		break;
		case PANEL_WATERMARK:
			if (watermarkList.getVisibility() != View.VISIBLE) {
				hidePanels();
				watermarkList.setVisibility(View.VISIBLE);
				watermarkList.startAnimation(pushInAnim);
				watermarkList.bringToFront();
    		}
    		break;
		// Slides the watermark list in with the long animation. When that ends, it waits 300 ms,
		// starts the long slide-out and restores the shuffle button; the slide-out's end finally
		// sets the list to GONE.
		case 5:
			if (watermarkList.getVisibility() != View.VISIBLE) {
				
				pushInLongAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {

						SystemClock.sleep(300);
						watermarkList.startAnimation(pushOutLongAnim);
						
						// show shuffle/filter
			            if (shuffleButton.getVisibility() != View.VISIBLE) {
							hidePanels();
							shuffleButton.setVisibility(View.VISIBLE);
							shuffleButton.startAnimation(pushInAnim);
						}					
					}
				});
				
				pushOutLongAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						watermarkList.setVisibility(View.GONE);
					}
				});
				hidePanels();
				watermarkList.setVisibility(View.VISIBLE);
				watermarkList.startAnimation(pushInLongAnim);
				watermarkList.bringToFront();
    		}
    		break;
		}
	}

	/**
	 * Both methods also set controlsDisabled; the beauty-level buttons and the filter list are not
	 * toggled by either.
	 */
	public void enableControls() {
		controlsDisabled = false;
		beautyButton.setEnabled(true);
		shuffleButton.setEnabled(true);
        filterButton.setEnabled(true);
        takePicButton.setEnabled(true);
	}

	public void disableControls() {
		controlsDisabled = true;
		shuffleButton.setEnabled(false);
        filterButton.setEnabled(false);
        beautyButton.setEnabled(false);
        takePicButton.setEnabled(false);
	}

	/**
	 * Unlike showStrengthHint, this hides the light icon, leaves the strength bars alone and
	 * schedules only the progress-layout hide.
	 */
	protected void showHint(String text, int size) {
		addHintView.setTextSizeAndTxt(size, text);
		addHintView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
		addHintView.setLightIconVisible(false);
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1F, 1.0F);
		alphaAnimation.setDuration(500);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setFillEnabled(true);
		progressLayout.setAnimation(animationSet);
		animationSet.startNow();
		
        uiHandler.removeCallbacks(hideProgressRunnable);
        uiHandler.postDelayed(hideProgressRunnable, 1000);
	}

	/**
	 * Wraps to 0 after the last index: with maxIndex 4, 2 gives 3 and 4 gives 0.
	 */
	protected int nextCircularIndex(int currentIndex, int maxIndex) {
		if (currentIndex == maxIndex)
			return 0;
		else
			return currentIndex + 1;
	}

	/**
	 * The watermark list is checked for null first, as hidePanels does, because it may be absent.
	 */
	public boolean isPanelShowing() {
		return ((watermarkList != null && watermarkList.getVisibility() == View.VISIBLE) || beautyLevelLayout.getVisibility() == View.VISIBLE || filterPanel.getVisibility() == View.VISIBLE);
	}

	/**
	 * Closing through PANEL_NONE also resets the filter button image to its normal drawable.
	 */
	public void resetPanel() {
		showPanel(PANEL_NONE);
		if (filterButton!=null) {
			filterButton.setImageResource(R.drawable.camera_filter_normal);
		}
	}

	public void showFilterPanel() {
		showPanel(PANEL_FILTER);
		filterButton.setSelected(true);

		scrollToCurrentFilter();
	}

	

    private Runnable hideSaveTipsRunnable;
    /**
     * Must run after the bottom list is inflated, since the save tip view is looked up inside it.
     */
    private void initSaveTips() {
	    saveTipsLayout = (RelativeLayout) bottomListLayout.findViewById(R.id.rl_save_tips);
	    hideSaveTipsRunnable = new Runnable() {
			
			@Override
			public void run() {
				hideSaveTips();
			}
		};
    }
    
    /**
     * Only acts when the tip is hidden, so a second result while it is showing changes neither
     * text nor timer. rootView has no handler when it is not attached to a window; then no
     * automatic hide is scheduled.
     */
    protected void showSaveResult(boolean r) {
    	if (saveTipsLayout.getVisibility() != View.VISIBLE) {
            saveTipsLayout.setVisibility(View.VISIBLE);
    		saveTipsLayout.startAnimation(pushInAnim);
    		
    		TextView tv = (TextView) saveTipsLayout.findViewById(R.id.tv_save_tips);
    		tv.setText(r?R.string.edit_save_succeed:R.string.file_save_failed);
    		
            Handler handler = rootView.getHandler();
            if (handler!=null) {

                handler.removeCallbacks(hideSaveTipsRunnable);
        		handler.postDelayed(hideSaveTipsRunnable, 2 * 1000);    
            }
    		
    	}
    }
    
    private void hideSaveTips() {
    	if (saveTipsLayout.getVisibility() == View.VISIBLE) {
    		saveTipsLayout.setVisibility(View.GONE);
    		saveTipsLayout.startAnimation(pushOutAnim);
    	}
    }	

    /**
     * Starts from the last stored filter index and steps forward past locked filters.
     */
    public void shuffleFilter() {
    	selectFilterFrom(cameraSettings.getLastFilterIndex(), 1);
    }
    
	/**
	 * Replaces any open share dialog and resets unlockState. The message id chooses the unlock
	 * type: the filter hint sets type 2 and the filter artwork; any other id sets type 1. Each
	 * share button needs a network; without one a toast is shown and nothing is recorded.
	 */
	protected void showUnlockDialog(final Activity activity, final int messageResId, int pendingIndex) {
		pendingFilterIndex = pendingIndex;
		if (shareDialog != null) {
			if (shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
			shareDialog = null;
		}
		
		unlockState = 0;
		
		shareDialog = new Dialog(activity, R.style.Theme_dialog);
		shareDialog.setContentView(R.layout.dialog_share_app_unlock_collage);
		shareDialog.findViewById(R.id.dialog_unlock_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					shareDialog.dismiss();
				}
			});
		TextView warningText = (TextView) shareDialog.findViewById(R.id.dialog_text_share_to_unlock_hint);
		if (warningText != null) {
			warningText.setText(messageResId);
		}
		
		if (messageResId == R.string.share_to_unlock_filter_hint) {
			ImageView mainImage = (ImageView) shareDialog.findViewById(R.id.share_unlock_main_image);
			mainImage.setImageResource(R.drawable.share_unlock_filter_main);
			unlockType = 2;
		}
		else {
			unlockType = 1;
		}
		// This path records the unlock right after starting the share link, without checking a
		// result, while the other two buttons record it only when their share call returns true.
		shareDialog.findViewById(R.id.dialog_btn_facebook_ll).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (NetworkChecker.isNetworkAvailable(activity)) {
						showFacebookConnecting();

                        ShareLinkHelper.shareAppLink(activity);
						
						HashMap<String, String> map = new HashMap<String, String>();
						// Message ids other than the two handled cases log the event with an empty
						// map.
						switch (messageResId) {
						case R.string.share_to_unlock_collage_hint:
							map.put("event_name", "share on facebook");
							break;
						case R.string.share_to_unlock_filter_hint:
							map.put("event_name", "share on facebook to unlock filter");
							break;
						}
						Analytics.logEvent(appConfig.context, "share_to_unlock_collage", map);
						saveUnlockState();
						shareDialog.dismiss();
					}
					else {
						ShareNotifier.showToast(activity, R.string.common_network_error);
					}
				}
			});
		shareDialog.findViewById(R.id.dialog_btn_wechat_ll).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (NetworkChecker.isNetworkAvailable(activity)) {
						boolean isSharePosted = ShareFileManager.getInstance(CaptureViewMode.this.activity.getApplicationContext()).shareApp();
                        if (isSharePosted) {
							HashMap<String, String> map = new HashMap<String, String>();
							switch (messageResId) {
							case R.string.share_to_unlock_collage_hint:
								map.put("event_name", "share on wechat");
								break;
							case R.string.share_to_unlock_filter_hint:
								map.put("event_name", "share on wechat to unlock filter");
								break;
							}
							Analytics.logEvent(appConfig.context, "share_to_unlock_collage", map);
							saveUnlockState();
							shareDialog.dismiss();
						}
					}
					else {
						ShareNotifier.showToast(activity, R.string.common_network_error);
					}
				}
			});
		shareDialog.findViewById(R.id.dialog_btn_twitter_ll).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (NetworkChecker.isNetworkAvailable(activity)) {
						boolean isSharePosted = TwitterShare.getInstance().shareApp(CaptureViewMode.this.activity);
                        if (isSharePosted) {
							HashMap<String, String> map = new HashMap<String, String>();
							switch (messageResId) {
							case R.string.share_to_unlock_collage_hint:
								map.put("event_name", "share on twitter");
								break;
							case R.string.share_to_unlock_filter_hint:
								map.put("event_name", "share on twitter to unlock filter");
								break;
							}
							Analytics.logEvent(appConfig.context, "share_to_unlock_collage", map);
							saveUnlockState();
							shareDialog.dismiss();
						}
					}
					else {
						ShareNotifier.showToast(activity, R.string.common_network_error);
					}
				}
			});
		shareDialog.show();
	}
	
	/**
	 * Closes any earlier connecting dialog first, so at most one is kept in connectingDialog.
	 */
	private void showFacebookConnecting() {
		if (connectingDialog != null) {
			if (connectingDialog.isShowing()) 
				connectingDialog.dismiss();
			connectingDialog = null;
		}

		connectingDialog = new Dialog(activity, R.style.Theme_dialog);
		connectingDialog.setContentView(R.layout.dialog_facebook_connecting);

		// saveUnlockState runs after this dialog is shown, so a dismissal before the next resume
		// turns unlockState 1 back to 0 and initViews then skips the unlock; the preference flag
		// written by saveUnlockState stays set.
		connectingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(DialogInterface dialog) {
	            if (unlockState == 1) {
	            	unlockState = 0;
	            }
	        }
	    });
		
		connectingDialog.show();
	}

	/**
	 * Sets unlockState to 1 and stores the matching flag in the "isCollageUnlocked" preferences:
	 * type 1 writes the collage flag, type 2 the filter flag. Any other type stores nothing and
	 * resets unlockState to 0.
	 */
	private void saveUnlockState() {
		unlockState = 1;
		SharedPreferences preferences = activity.getSharedPreferences("isCollageUnlocked", 0);
		switch (unlockType) {
		case 1:
			preferences.edit().putBoolean("isCollageFaceBookUnlocked", true).apply();
			break;
		case 2:
			preferences.edit().putBoolean("filterShareToUnlock", true).apply();
			break;
		default:
			unlockState = 0;
			break;
		}	
	}

	/**
	 * When a panel is open it is collapsed and true is returned without asking the base class;
	 * otherwise the base result is used.
	 */
	@Override
	public boolean isFullscreen() {

		boolean isFullscreen = false;
		if (isPanelShowing()) {
			resetPanel();
			isFullscreen = true;
		} else {
			isFullscreen = super.isFullscreen();
		}
		return isFullscreen;
	}

	public void refreshVisibleFilters() {
		// Both ends are inclusive, so every row from the first to the last visible position is
		// rebound.
		for (int index = filterListView.getFirstVisibleItemPosition(); index <= filterListView.getLastVisibleItemPosition(); index++) {
			filterAdapter.notifyItemChanged(index);
		}
	}

	public void setCaptureEnabled(boolean enabled) {
		takePicButton.setEnabled(enabled);
	}
	
	/**
	 * The list position is the filter's index in FilterManager.getFilters() shifted by the leading
	 * filters shown before it; e.g. index 3 with 2 leading filters scrolls to position 5.
	 */
	public void scrollToAuroraFilter() {
		// Aurora filter is hard coded here
		int index = FilterManager.getFilters().indexOf(new Filter(activity.getApplicationContext(), "filters/particle/Aurora")) + FilterManager.getLeadingFilters().size();
		filterListView.scrollToItem(index);
	}
}
