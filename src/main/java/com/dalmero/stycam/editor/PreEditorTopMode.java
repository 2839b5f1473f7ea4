/*
 * Drives the pre-editor screen's top and bottom controls on top of the shared capture view mode.
 * The constructor restores the last filter and beauty level, then builds the panels in either done
 * mode (a done button, no share or save icons) or normal mode (a pre-editor bottom bar). One click
 * listener routes the buttons to panel toggles, analytics events or PreEditorActivity.saveImage,
 * whose SaveListener callbacks show a result, a toast, or open ShareActivity. The watermark
 * overlay is set up once the FilterView reports the image bounds, and the watermark list writes
 * the chosen index back to the app config and the FilterView. adjustLayout restyles and resizes
 * the chrome on the UI thread, depending on whether the image fills the screen height.
 */
package com.dalmero.stycam.editor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.analytics.Analytics;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterView;
import com.melnetor.share.ShareActivity;
import com.melnetor.stats.ContinueTracker;
import com.melnetor.stats.DetailStats;
import com.melnetor.stat.EventLogger;
import com.melnetor.util.ClickGuard;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.RegionUtil;
import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.CameraConfig;
import com.dalmero.stycam.camera.RotateImageView;
import com.dalmero.stycam.viewmode.CaptureViewMode;
import com.cydelor.common.utils.HandlerUtils;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkAdapter;
import com.cydelor.watermark.WatermarkListView;
import com.cydelor.watermark.WatermarkManager;
import com.cydelor.watermark.WatermarkRenderer;

import java.util.HashMap;

public class PreEditorTopMode extends CaptureViewMode {
    private ImageView backButton;
    private RelativeLayout bottomBtnLayout;
    /**
     * When true the screen acts as a final step: share and save icons are hidden, and the capture
     * button shows a done image. The share and bottom buttons then save in place instead of
     * opening the share screen.
     */
    private boolean isDoneMode = false;
    private ImageView saveButton;
    private ImageView shareImageView;
    private float aspectRatio = 0.75f;
    private CameraConfig cameraController;
    /**
     * Copied from the constructor's paused argument. When true, the image-layout callback keeps
     * the overlay's current image and plays neither the fade nor the blink.
     */
    private boolean skipWatermarkAnim;

    public PreEditorTopMode(PreEditorActivity mainActivity, FilterView filterView, String lastFilterName, float lastBeautyLevel, boolean isDoneMode, boolean paused, float aspectRatio) {
        super(mainActivity, filterView, 2);
        this.skipWatermarkAnim = paused;
        this.aspectRatio = aspectRatio;
        this.cameraController = CameraConfig.getInstance(mainActivity.getApplicationContext());
        // Looks for the filter whose name equals lastFilterName; setting i to the count ends the
        // loop at the first match. With no match, filterIndex and the stored last index keep their
        // previous values, and initPreEditorPanel later reads the stored one.
        for (int i = 0; i < this.filterAdapter.getFilterCount(); i++) {
            Filter nativeFilter = this.filterAdapter.getFilterAt(i);
            if (nativeFilter.getName().equals(lastFilterName)) {
                this.appConfig.filterIndex = i;
                this.cameraController.setLastFilterIndex(i);
                i = this.filterAdapter.getFilterCount();
            }
        }
        // Divides by 0.25 and truncates, so 0.5 gives 2 and 1.0 gives 4. The result indexes
        // beautyLevelIcons and beautyLevelButtons, so the argument must map into their range.
        this.beautyLevel = (int) (lastBeautyLevel / 0.25f);
        this.isDoneMode = isDoneMode;
        // Must run after beautyLevel, isDoneMode and the stored filter index are set, because the
        // panel setup reads all three.
        initPreEditorPanel();
    }

    /**
     * Builds the controls for the current mode, then restores their state. Done mode keeps the
     * base bottom bar; normal mode replaces it with the pre-editor one.
     */
    private void initPreEditorPanel() {
        View.inflate(this.activity, R.layout.view_mode_normal_top, this.topButtonLayout);
        // View elevation exists only from API 21, so older devices skip the top bar shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            this.topCameraLayout.setElevation(DensityUtil.dpToPx(this.activity, 4.0f));
        }
        this.shareImageView = (ImageView) this.topButtonLayout.findViewById(R.id.share_image);
        this.shareImageView.setOnClickListener(this.clickListener);
        this.saveButton = (ImageView) this.topButtonLayout.findViewById(R.id.iv_save_img);
        this.saveButton.setOnClickListener(this.clickListener);
        // INVISIBLE (4) rather than GONE keeps the icons' space, so the rest of the top bar
        // doesn't shift.
        if (this.isDoneMode) {
            this.shareImageView.setVisibility(4);
            this.saveButton.setVisibility(4);
        }
        this.backButton = (ImageView) this.topButtonLayout.findViewById(R.id.back_image);
        this.backButton.setOnClickListener(this.clickListener);
        // Normal mode removes the capture button (GONE). Done mode reuses it as the done button,
        // still handled by clickListener under the takePic id.
        if (!this.isDoneMode) {
            this.takePicButton.setVisibility(8);
        } else {
            this.takePicButton.setImageResource(R.drawable.pre_editor_done_selector);
        }
        this.takePicButton.setOnClickListener(this.clickListener);
        // Only normal mode swaps in the pre-editor bottom bar, so bottomBtnLayout stays null in
        // done mode. The later code that touches it checks for null or catches the exception.
        if (!this.isDoneMode) {
            this.bottomBtnLayout = (RelativeLayout) this.rootView.findViewById(R.id.bottom_btn_rl);
            this.bottomBtnLayout.removeAllViews();
            View inflate = this.rootView;
            View.inflate(this.activity, R.layout.view_mode_pre_editor_bottom_btn, this.bottomBtnLayout);
            // beautyButton and filterButton are rebound to the new layout's views, so later icon
            // and selection updates land on the visible buttons.
            this.beautyButton = (RotateImageView) this.bottomBtnLayout.findViewById(R.id.ctpercent);
            this.beautyButton.setOnClickListener(this.clickListener);
            this.filterButton = (RotateImageView) this.bottomBtnLayout.findViewById(R.id.ctfilter);
            this.bottomBtnLayout.findViewById(R.id.ctfilter).setOnClickListener(this.clickListener);
            this.bottomBtnLayout.findViewById(R.id.iv_pre_editor_bottom_camery).setOnClickListener(this.clickListener);
            // -1 is the ARGB int for opaque white.
            if (this.isBottomWhite) {
                this.bottomBtnLayout.setBackgroundColor(-1);
            }
            // Shows the shop new-tag only while RegionUtil reports a new shop item. Any exception
            // from the lookup is printed and otherwise ignored.
            try {
                ImageView itbShop = (ImageView) this.bottomBtnLayout.findViewById(R.id.tag_new_btn_shop);
                if (RegionUtil.getInstance(this.activity).hasNewShopItem()) {
                    itbShop.setVisibility(0);
                } else {
                    itbShop.setVisibility(8);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every level button gets its normal icon, then the one at beautyLevel gets its pressed
        // icon; for example, level 2 leaves only button 2 pressed.
        this.beautyButton.setImageResource(this.beautyLevelIcons[this.beautyLevel]);
        this.beautyButton.setSelected(false);
        for (int i = 0; i < this.beautyLevelNormalIcons.length; i++) {
            this.beautyLevelButtons[i].setImageResource(this.beautyLevelNormalIcons[i]);
        }
        this.beautyLevelButtons[this.beautyLevel].setImageResource(this.beautyLevelPressedIcons[this.beautyLevel]);
        // Reapplies the filter index stored by the constructor, stepping forward past filters
        // whose type isn't 0. skipFirstSelect keeps this first selection from showing a hint.
        int initIndex = this.cameraController.getLastFilterIndex();
        selectFilterFrom(initIndex, 1);
        // hideSaveTips wires up the watermark overlay and list, so rootView and the activity's
        // watermark must already be available here.
        hideSaveTips();
        showBoxAd(false);
        // Done mode hides the box ad right after it has been set up.
        if (this.isDoneMode) {
            hideBoxAd();
        }
    }

    /**
     * Refreshes the shop new-tag with the same rule as the panel setup. In done mode
     * bottomBtnLayout is null, so the lookup throws and the catch only prints the stack trace.
     */
    public void initSaveTips() {
        try {
            ImageView itbShop = (ImageView) this.bottomBtnLayout.findViewById(R.id.tag_new_btn_shop);
            if (RegionUtil.getInstance(this.activity).hasNewShopItem()) {
                itbShop.setVisibility(0);
            } else {
                itbShop.setVisibility(8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        ClickGuard.setClickState((Boolean) false);
    }

    @Override
    public void releaseGiftBox() {
        super.releaseGiftBox();
    }

    /**
     * Returns to panel state 0, the same state the click handlers use to close an open beauty or
     * filter panel.
     */
    @Override
    public void resetPanel() {
        showPanel(0);
    }

    /**
     * Shared by every button this class wires. Each case either logs its own event or sets
     * eventname; a non-null eventname is sent to Analytics once after the switch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String eventname;
            // While isClickBusy is true, every click returns here before doing any work; the flag
            // is read under clickLock.
            synchronized (PreEditorTopMode.this.clickLock) {
                if (PreEditorTopMode.this.isClickBusy) {
                    return;
                }
            }
            Log.d("PreEditor", "onClick");
            new HashMap<>();
            switch (v.getId()) {
                case R.id.share_image:
                    // In done mode the top share icon saves in place. It reports success unless
                    // the callback receives neither a path nor a Uri.
                    if (PreEditorTopMode.this.isDoneMode) {
                        PreEditorTopMode.this.isClickBusy = true;
                        ((PreEditorActivity) PreEditorTopMode.this.activity).saveImage(new PreEditorActivity.SaveListener() {
                            @Override
                            public void onSaved(String imagePath, Uri uri) {
                                if (imagePath == null && uri == null) {
                                    PreEditorTopMode.this.showSaveResult(false);
                                } else {
                                    PreEditorTopMode.this.showSaveResult(true);
                                }
                            }
                        });
                        eventname = null;
                        break;
                    } else {
                        // Otherwise this is the share path: the capture button shows its pressed
                        // share image until saveUnlockState's callback resets it.
                        PreEditorTopMode.this.takePicButton.setImageResource(R.drawable.share_pressed);
                        PreEditorTopMode.this.saveUnlockState();
                        eventname = "preview_click_share";
                        break;
                    }
                case R.id.ctpercent:
                    // Toggles the beauty panel: if it is visible, panel state 0 closes it.
                    // Otherwise panel state 1 opens with a hint made of the makeup_level_hint
                    // string followed by the level, so level 2 appends "2".
                    if (PreEditorTopMode.this.beautyLevelLayout.getVisibility() == 0) {
                        PreEditorTopMode.this.showPanel(0);
                    } else {
                        PreEditorTopMode.this.showHint(PreEditorTopMode.this.activity.getResources().getString(R.string.makeup_level_hint) + PreEditorTopMode.this.beautyLevel, 20);
                        PreEditorTopMode.this.showPanel(1);
                        PreEditorTopMode.this.beautyButton.setImageResource(PreEditorTopMode.this.beautyLevelIcons[PreEditorTopMode.this.beautyLevel]);
                        PreEditorTopMode.this.beautyButton.setSelected(true);
                    }
                    EventLogger.logEvent(PreEditorTopMode.this.appConfig.context, "preedit_click_beautify");
                    eventname = null;
                    break;
                case R.id.ctfilter:
                    // Toggles the filter panel and the button's selected state. Opening it while
                    // the new-tag is showing hides the tag, stores the filter_new version code and
                    // calls scrollToAuroraFilter.
                    if (PreEditorTopMode.this.filterPanel.getVisibility() == 0) {
                        PreEditorTopMode.this.showPanel(0);
                        PreEditorTopMode.this.filterButton.setSelected(false);
                    } else {
                        PreEditorTopMode.this.showPanel(2);
                        PreEditorTopMode.this.filterButton.setSelected(true);
                        View new_tag = PreEditorTopMode.this.rootView.findViewById(R.id.tag_new_btn_filter);
                        if (new_tag.getVisibility() == 0) {
                            new_tag.setVisibility(8);
                            PreEditorTopMode.this.appConfig.storeVersionCode("filter_new");
                            PreEditorTopMode.this.scrollToAuroraFilter();
                        }
                    }
                    EventLogger.logEvent(PreEditorTopMode.this.appConfig.context, "preedit_click_filter");
                    eventname = null;
                    break;
                case R.id.back_image:
                    // The IllegalStateException is caught so that a back press the activity can't
                    // handle at that moment doesn't crash the click.
                    PreEditorTopMode.this.backButton.setImageResource(R.drawable.close_pressed);
                    try {
                        PreEditorTopMode.this.activity.onBackPressed();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    eventname = "preview_click_back";
                    break;
                case R.id.iv_pre_editor_bottom_camery:
                    // Acts only when ClickGuard.checkShareClick allows it; a refused click logs
                    // nothing.
                    if (ClickGuard.checkShareClick()) {
                        // Done mode saves in place, as the top share icon does. Normal mode first
                        // closes any open panel, then runs the share flow and logs to
                        // ContinueTracker.
                        if (PreEditorTopMode.this.isDoneMode) {
                            PreEditorTopMode.this.isClickBusy = true;
                            ((PreEditorActivity) PreEditorTopMode.this.activity).saveImage(new PreEditorActivity.SaveListener() {
                                @Override
                                public void onSaved(String imagePath, Uri uri) {
                                    if (imagePath == null && uri == null) {
                                        PreEditorTopMode.this.showSaveResult(false);
                                    } else {
                                        PreEditorTopMode.this.showSaveResult(true);
                                    }
                                }
                            });
                            eventname = null;
                        } else {
                            PreEditorTopMode.this.resetPanel();
                            PreEditorTopMode.this.takePicButton.setImageResource(R.drawable.share_pressed);
                            PreEditorTopMode.this.saveUnlockState();
                            ContinueTracker.logEvent(PreEditorTopMode.this.activity, "preedit_saveShare_click");
                            eventname = null;
                        }
                    } else {
                        eventname = null;
                    }
                    break;
                case R.id.takePic:
                    // The takePic id is the done button in done mode. It marks the listener busy,
                    // saves, and shows the activity's save toast whatever the result.
                    PreEditorTopMode.this.shareImageView.setImageResource(R.drawable.done_pressed_top);
                    PreEditorTopMode.this.isClickBusy = true;
                    ((PreEditorActivity) PreEditorTopMode.this.activity).saveImage(new PreEditorActivity.SaveListener() {
                        @Override
                        public void onSaved(String imagePath, Uri uri) {
                            ((PreEditorActivity) PreEditorTopMode.this.activity).showSaveToast();
                        }
                    });
                    eventname = "preview_click_save";
                    break;
                case R.id.iv_save_img:
                    // checkSaveClick gates only the save. The preview_click_save event is logged
                    // even when the save is refused. So is the watermark stats event, sent when a
                    // watermark is set, with the index as a string (for example "3").
                    if (ClickGuard.checkSaveClick()) {
                        ((PreEditorActivity) PreEditorTopMode.this.activity).saveImage(new PreEditorActivity.SaveListener() {
                            @Override
                            public void onSaved(String imagePath, Uri uri) {
                                if (imagePath == null && uri == null) {
                                    PreEditorTopMode.this.showSaveResult(false);
                                } else {
                                    PreEditorTopMode.this.showSaveResult(true);
                                }
                            }
                        });
                    }
                    eventname = "preview_click_save";
                    boolean pre = PreEditorTopMode.this.appConfig.isWatermarkSet();
                    Log.i("dev_tag", "pre=" + pre);
                    if (pre) {
                        int watermarkIndex = PreEditorTopMode.this.appConfig.getWatermarkIndex();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("watermark_name", Integer.toString(watermarkIndex));
                        DetailStats.logEvent(PreEditorTopMode.this.activity, "preedit_watermark_save_click", map);
                        break;
                    }
                    break;
                default:
                    eventname = null;
                    break;
            }
            if (eventname != null) {
                Analytics.logEvent(PreEditorTopMode.this.appConfig.context, eventname);
            }
        }
    };
    /**
     * isClickBusy is set before the saves started by the done-mode share buttons and by the done
     * button. While it is true the listener ignores all clicks.
     */
    private Object clickLock = new Object();
    private boolean isClickBusy = false;

    /**
     * Saves the edited image, then opens ShareActivity for a result with request code 0, passing
     * the Uri as the intent data and the path as an extra. A shareSource of 2 adds the gallery
     * extra. Once the callback runs, the capture button returns to its normal share image.
     */
    private void saveUnlockState() {
        ((PreEditorActivity) this.activity).saveImage(new PreEditorActivity.SaveListener() {
            @Override
            public void onSaved(String imagePath, Uri uri) {
                Intent intent = new Intent(PreEditorTopMode.this.activity, ShareActivity.class);
                intent.setData(uri);
                intent.putExtra("shareImagePath", imagePath);
                if (((PreEditorActivity) PreEditorTopMode.this.activity).shareSource == 2) {
                    intent.putExtra("shareActivityCallFromGallery", 2);
                }
                PreEditorTopMode.this.activity.startActivityForResult(intent, 0);
                PreEditorTopMode.this.takePicButton.setImageResource(R.drawable.share_normal);
            }
        });
    }

    /**
     * Adapter position of the watermark last picked from the list.
     */
    private int selectedWatermarkIndex;
    /**
     * Becomes true after the first image-layout callback, so the entry fade or blink plays only on
     * that first one.
     */
    private boolean layoutDone = false;
    /**
     * True until the first selectFilterFrom call, which then shows no filter hint.
     */
    private boolean skipFirstSelect = true;
    /**
     * Set by adjustLayout when the image doesn't fill the screen height, and read by the panel
     * setup to paint the bottom bar white.
     */
    private boolean isBottomWhite = false;

    /**
     * Nothing is wired when the activity has no watermark. Otherwise the FilterView layout
     * callback positions and animates the overlay, the list's down button closes the list, and
     * picking an item updates the overlay, the config and the FilterView.
     */
    protected void hideSaveTips() {
        this.watermarkList = (WatermarkListView) this.rootView.findViewById(R.id.watermark_list);
        // Layout direction exists from API 17. The list uses RTL (1) when CommonUtil reports RTL
        // support, else LTR (0).
        if (Build.VERSION.SDK_INT >= 17) {
            this.watermarkList.setLayoutDirection(CommonUtil.isRtlSupported() ? 1 : 0);
        }
        final Watermark watermark = ((PreEditorActivity) this.activity).getWatermark();
        if (watermark != null) {
            this.filterView.setOnImageLayoutDoneListener(new FilterView.OnImageLayoutDoneListener() {
                @Override
                public void onImageLayoutDone(RectF rect) {
                    final ObjectAnimator watermarkAnim;
                    // Watermark index 0 is drawn fully transparent and any other index opaque;
                    // picking an item from the list applies the same rule.
                    if (PreEditorTopMode.this.appConfig.getWatermarkIndex() == 0) {
                        PreEditorTopMode.this.watermarkImage.setAlpha(0);
                    } else {
                        PreEditorTopMode.this.watermarkImage.setAlpha(255);
                    }
                    if (!PreEditorTopMode.this.skipWatermarkAnim) {
                        PreEditorTopMode.this.watermarkImage.setImageResource(((Watermark) WatermarkManager.getWatermarks().get(PreEditorTopMode.this.appConfig.getWatermarkIndex())).resId);
                    }
                    // Two candidates are built: a 500 ms fade-in, or a 1500 ms fade that blinks
                    // twice. Only the first layout callback starts one, and only when not
                    // skipping.
                    ObjectAnimator anim2 = ObjectAnimator.ofFloat(PreEditorTopMode.this.watermarkImage, "Alpha", 0.0f, 1.0f);
                    anim2.setDuration(500L);
                    ObjectAnimator blink = ObjectAnimator.ofFloat(PreEditorTopMode.this.watermarkImage, "Alpha", 0.0f, 1.0f, 0.0f, 1.0f);
                    blink.setDuration(1500L);
                    if (!PreEditorTopMode.this.layoutDone && !PreEditorTopMode.this.skipWatermarkAnim) {
                        // needWaterAnim picks the blink and is cleared at once, so the blink plays
                        // once. When it ends, panel state 5 is shown, and the "water" preferences
                        // store count 1.
                        if (PreEditorTopMode.this.appConfig.needWaterAnim) {
                            watermarkAnim = blink;
                        } else {
                            watermarkAnim = anim2;
                        }
                        if (PreEditorTopMode.this.appConfig.needWaterAnim) {
                            PreEditorTopMode.this.appConfig.needWaterAnim = false;
                            watermarkAnim.start();
                            // Adding the listener after start still catches the end, because the
                            // animation finishes later on the UI thread.
                            watermarkAnim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    PreEditorTopMode.this.showPanel(5);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            PreEditorTopMode.this.activity.getSharedPreferences("water", 0).edit().putInt("count", 1).apply();
                        } else {
                            watermarkAnim.start();
                        }
                    }
                    // Tapping the overlay closes the list if it is visible. Otherwise it opens
                    // panel state 4 and logs watermark_show_list with PreEditor as the activity.
                    PreEditorTopMode.this.watermarkImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (PreEditorTopMode.this.watermarkList.getVisibility() == 0) {
                                PreEditorTopMode.this.hidePanels();
                                PreEditorTopMode.this.showPanel(0);
                                return;
                            }
                            PreEditorTopMode.this.showPanel(4);
                            HashMap<String, String> eventmap = new HashMap<>();
                            eventmap.put("activity", "PreEditor");
                            Analytics.logEventWithParams(PreEditorTopMode.this.appConfig.context, "watermark_show_list", eventmap);
                        }
                    });
                    // imageRect is the image bounds truncated to ints, so a left of 0.7 and a
                    // right of 720.9 become 0 and 720. watermarkRect keeps those sides but spans
                    // the FilterView's top to bottom.
                    PreEditorTopMode.this.imageRect = new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                    PreEditorTopMode.this.watermarkRect = new Rect((int) rect.left, PreEditorTopMode.this.filterView.getTop(), (int) rect.right, PreEditorTopMode.this.filterView.getBottom());
                    // If the activity is paused, layout is skipped this time and the flag is
                    // cleared, so a later callback lays the watermark out again.
                    if (!((PreEditorActivity) PreEditorTopMode.this.activity).paused) {
                        PreEditorTopMode.this.layoutWatermark(watermark);
                    } else {
                        ((PreEditorActivity) PreEditorTopMode.this.activity).paused = false;
                    }
                    PreEditorTopMode.this.layoutDone = true;
                }
            });
            // The list opens with the stored watermark index selected.
            this.watermarkList.setCurrentIndex(this.appConfig.getWatermarkIndex());
            this.watermarkList.setDownClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The down button hides the list with the push-out animation and returns to
                    // panel state 0.
                    PreEditorTopMode.this.watermarkList.setVisibility(8);
                    PreEditorTopMode.this.watermarkList.startAnimation(PreEditorTopMode.this.pushOutAnim);
                    PreEditorTopMode.this.showPanel(0);
                }
            });
            this.watermarkList.setOnWaterSelectedListener(new WatermarkAdapter.OnWaterSelectedListener() {
                @Override
                public void onWaterSelected(Watermark mark, int position) {
                    PreEditorTopMode.this.selectedWatermarkIndex = position;
                    if (position == 0) {
                        PreEditorTopMode.this.watermarkImage.setAlpha(0);
                    } else {
                        PreEditorTopMode.this.watermarkImage.setAlpha(255);
                    }
                    PreEditorTopMode.this.watermarkImage.setImageResource(mark.resId);
                    PreEditorTopMode.this.layoutWatermark(mark);
                    try {
                        // The config and the FilterView get the watermark's index in
                        // WatermarkManager's list, not the adapter position. Any exception is
                        // swallowed, leaving the previous index stored.
                        PreEditorTopMode.this.appConfig.setWatermarkIndex(WatermarkManager.getWatermarks().indexOf(mark));
                        PreEditorTopMode.this.filterView.setWatermarkIndex(WatermarkManager.getWatermarks().indexOf(mark));
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    private Rect imageRect;
    private Rect watermarkRect;

    /**
     * Positions the overlay from WatermarkRenderer.computeRect using imageRect and watermarkRect,
     * so it depends on the layout callback having set them. The rect's left and top become margins
     * in the RelativeLayout parent, and its width and height become the view size.
     */
    private void layoutWatermark(Watermark wm) {
        Rect rect = WatermarkRenderer.computeRect(this.activity.getResources(), wm, this.imageRect, this.watermarkRect);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.watermarkImage.getLayoutParams();
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        params.width = rect.width();
        params.height = rect.height();
        this.watermarkImage.setLayoutParams(params);
    }

    /**
     * Moves from selectedPosition by direction to the nearest filter of type 0 and applies it
     * through the activity at strength 0.7. It then updates the adapter selection, shows the title
     * hint except on the first call, scrolls the list to that filter and returns the chosen index.
     */
    @Override
    public int selectFilterFrom(int selectedPosition, int direction) {
        Filter filter = this.filterAdapter.getFilterAt(selectedPosition);
        int totalLen = this.filterAdapter.getFilterCount();
        // Step in the given direction, wrapping around, until a filter of type 0 is found
        while (filter.getType() != 0) {
            // Adding totalLen keeps the index non-negative for direction -1, because Java's %
            // keeps the dividend's sign. With 10 filters, going back from 0 gives (0-1+10)%10 = 9,
            // and going forward from 9 gives 0. At least one filter must have type 0, or the loop
            // never exits.
            selectedPosition = ((selectedPosition + direction) + totalLen) % totalLen;
            filter = this.filterAdapter.getFilterAt(selectedPosition);
        }
        this.appConfig.filterIndex = selectedPosition;
        ((PreEditorActivity) this.activity).applyFilter(this.filterAdapter.getFilterAt(selectedPosition));
        this.filterView.setStrength(0.7f);
        this.filterAdapter.setSelectedIndex(selectedPosition);
        if (!this.skipFirstSelect) {
            showHint(this.filterAdapter.getFilterAt(selectedPosition).getTitle(), 30);
        } else {
            this.skipFirstSelect = false;
        }
        scrollToCurrentFilter();
        return this.appConfig.filterIndex;
    }

    /**
     * Runs on the UI thread, so callers on any thread can pass the image bounds in screen
     * coordinates.
     */
    public void adjustLayout(final RectF rect) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean bottomWhite = true;
                // The image covers the full screen height. The panels get light item text, fixed
                // dp heights (130 dp list, 190 dp bottom bar, 105 dp filter panel, 95 dp beauty
                // panel), the HD beauty icons and transparent backgrounds. The method returns
                // before the partial-screen branch and leaves isBottomWhite unchanged.
                if (rect.top <= 0.0f && rect.bottom >= PreEditorTopMode.this.appConfig.screenHeight) {
                    CameraConfig.getInstance(PreEditorTopMode.this.activity).setFilterItemTextColor(false);
                    PreEditorTopMode.this.filterAdapter.notifyDataSetChanged();
                    PreEditorTopMode.this.watermarkList.getLayoutParams().height = DensityUtil.dpToPx(PreEditorTopMode.this.activity, 130.0f);
                    if (PreEditorTopMode.this.bottomBtnLayout != null) {
                        PreEditorTopMode.this.bottomBtnLayout.getLayoutParams().height = DensityUtil.dpToPx(PreEditorTopMode.this.activity, 190.0f);
                    }
                    PreEditorTopMode.this.filterPanel.getLayoutParams().height = DensityUtil.dpToPx(PreEditorTopMode.this.activity, 105.0f);
                    PreEditorTopMode.this.beautyLevelLayout.getLayoutParams().height = DensityUtil.dpToPx(PreEditorTopMode.this.activity, 95.0f);
                    PreEditorTopMode.this.backButton.setImageResource(R.drawable.close_btn_white_selector);
                    PreEditorTopMode.this.filterButton.setImageResource(R.drawable.camera_filter_btn_hd_selector);
                    PreEditorTopMode.this.beautyLevelIcons = PreEditorTopMode.this.beautyLevelHdSelectors;
                    PreEditorTopMode.this.beautyButton.setImageResource(PreEditorTopMode.this.beautyLevelIcons[PreEditorTopMode.this.beautyLevel]);
                    PreEditorTopMode.this.beautyLevelLayout.setBackgroundColor(0);
                    PreEditorTopMode.this.filterPanel.setBackgroundColor(0);
                    return;
                }
                // Otherwise the item text is dark. A gap above the image (top > 0) paints the top
                // bar white; if there is none, the back button gets the white-icon selector.
                CameraConfig.getInstance(PreEditorTopMode.this.activity).setFilterItemTextColor(true);
                PreEditorTopMode.this.filterAdapter.notifyDataSetChanged();
                if (rect.top > 0.0f) {
                    PreEditorTopMode.this.topCameraLayout.setBackgroundColor(-1);
                } else {
                    PreEditorTopMode.this.backButton.setImageResource(R.drawable.close_btn_white_selector);
                }
                PreEditorTopMode preEditorTopMode = PreEditorTopMode.this;
                // isBottomWhite stays true unless the image bottom is at or above the screen top
                // (bottom <= 0). The bar is painted only in normal mode, where it exists.
                if (rect.bottom <= 0.0f) {
                    bottomWhite = false;
                }
                preEditorTopMode.isBottomWhite = bottomWhite;
                if (rect.bottom > 0.0f && PreEditorTopMode.this.bottomBtnLayout != null) {
                    PreEditorTopMode.this.bottomBtnLayout.setBackgroundColor(-1);
                }
            }
        });
    }
}
