/*
 * A filter-editing panel that previews filters on the session's current bitmap, lets the user pick
 * one from a horizontal list or by swiping over the image, tunes its strength with a seek bar, and
 * on confirm renders the result into the edit session. The constructors run the whole setup,
 * building the list, adapter, buttons and preview views in that order, so the adapter's first
 * filter exists before the preview view is created with it. Filter changes from the list callback
 * and from swipes both go through setFilter, which keeps the adapter selection, the preview, the
 * name label and the strength controls in step.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.statistics.StatisticsUtil;
import com.melnetor.faceeditor.R;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.FilterView;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ScrollHelper;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;

/**
 * Listens for arrow clicks, for the end of the arrow fade animation and for seek bar changes. The
 * filter list, preview view and strength controls are shared state for every path below.
 */
public class EditorViewFilter extends EditorViewBase implements View.OnClickListener, Animation.AnimationListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * Lets the host react when the adapter asks for the filter panel.
     */
    public interface FilterPanelListener
    {
        public void onFilterPanelAction();
    }

    private static final String dcimDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    private static final String tempFilePath = dcimDirectory + "/Camera/editor_filter_temp.jpg";

    protected Handler delayHandler = new Handler(); // need this for delayed
                                                // effects
    public RecyclerView filterList;
    public FilterAdapter filterAdapter;

    private FilterView filterView = null;
    private TouchControlView touchControlView = null;
    private Filter currentFilter = null;
    private int currentIndex = 0;
    private int savedIndex = 0;
    private TextView filterNameText;
    private ImageView leftArrow = null;
    private ImageView rightArrow = null;
    private Animation showHideAnimation = null;
    private FilterPanelListener callback;
    private ScrollHelper scrollHelper;

    /**
     * Last committed strength (0 to 1); it is set to 0.7 on every filter change and updated only
     * when a seek bar drag ends, so setOriginal can restore it.
     */
    private float strength = 0.7F;

    public EditorViewFilter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // All view setup happens here, so every field used by later callbacks is assigned before
        // the view is shown.
        initAnimations();
    }

    public EditorViewFilter(Context context, EditSession editSession, FilterPanelListener callback)
    {
        super(context, editSession);
        this.callback = callback;
        initAnimations();
    }

    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    /**
     * The same show_hide animation drives both arrows, so when it ends both arrows are hidden,
     * whichever one was flashed.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        leftArrow.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // The left arrow jumps to the start of the list and the right arrow to its last item;
        // scrollToPosition jumps without a smooth scroll.
        if (id == R.id.editor_filter_list_left_arrow)
        {
            filterList.scrollToPosition(0);
        }
        else if (id == R.id.editor_filter_list_right_arrow)
        {
            filterList.scrollToPosition(filterList.getAdapter().getItemCount() - 1);
        }
    }

    private void initAnimations()
    {
        scrollHelper = ScrollHelper.create(context);
        // Set title
        setTitle(R.string.edt_lbl_facetrim);
        inflate(getContext(), R.layout.editor_panel_filter_bottom, bottomPanel);
        filterList = (RecyclerView) findViewById(R.id.editor_filter_recyclerView);
        // Layout direction is forced left-to-right, and the reversal for Arabic locales is done by
        // the layout manager instead.
        if (Build.VERSION.SDK_INT >= 17)
        {
            filterList.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
        LinearLayoutManager ms = new LinearLayoutManager(context);
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);
        if (CommonUtil.isArabicLocale())
            ms.setReverseLayout(true);
        filterList.setLayoutManager(ms);
        leftArrow = (ImageView) findViewById(R.id.editor_filter_list_left_arrow);
        rightArrow = (ImageView) findViewById(R.id.editor_filter_list_right_arrow);
        showHideAnimation = AnimationUtils.loadAnimation(context, com.melnetor.filter.R.anim.show_hide);
        showHideAnimation.setAnimationListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        // setupButtons and initAdapter must run before initFilterViews: the preview view takes
        // currentFilter, which initAdapter sets to the adapter's first filter.
        setupButtons();
        initAdapter();

        // The filter views use the adapter's first filter
        initFilterViews();
        // The seek bar runs from 0 to 100 and maps to strength by dividing by 100, so the preview
        // starts at 0.7 to match the default.
        filterSeek.setMax(100);
        filterSeek.setOnSeekBarChangeListener(this);
        filterView.setStrength(0.7F);
        if (currentFilter != null)
        {
        	updateOriginalState();
        }
        // Tracks the drag time and the horizontal distance of each fling, so a fast swipe can
        // flash an arrow that offers a jump to that end of the list.
        filterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private long scrollStartNanos;
            private int scrolledDistance = 0;

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState)
            {
                switch (newState)
                {
                    case RecyclerView.SCROLL_STATE_IDLE:
                    {
                        scrollHelper.logEvent("arrow", false);
                        break;
                    }
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    {
                        // A new drag starts a new measurement; onScrolled then adds each dx to
                        // scrolledDistance until the list starts settling.
                        scrollStartNanos = System.nanoTime();
                        scrolledDistance = 0;
                        break;
                    }
                    case RecyclerView.SCROLL_STATE_SETTLING:
                    {
                        // lastVisible holds the item count, so these lookups fetch the very first
                        // and very last items; findViewByPosition gives null for items not laid
                        // out.
                        RecyclerView.LayoutManager manager = view.getLayoutManager();
                        int lastVisible = manager.getItemCount();
                        View firstVisibleView = manager.findViewByPosition(0);
                        View lastVisibleView = manager.findViewByPosition(lastVisible - 1);

                        //列表已滑到两端时不进行判断
                        if ((firstVisibleView != null && firstVisibleView.getLeft() >= 0) ||
                                (lastVisibleView != null && lastVisibleView.getRight() <= manager.getWidth()))
                            return;

                        //以100ms为单位计算滑动耗时
                        int elapse = (int)((System.nanoTime() - scrollStartNanos) / (100 * 1000000));
                        // Elapsed time is counted in whole 100 ms steps; a negative value is
                        // clamped to 0 so the divisor elapse + 1 stays at least 1.
                        if (elapse < 0)
                            elapse = 0;
                        //scrolledDistance以像素为单位，先转dip
                        int offsetDpi = DensityUtil.px2dip(context, scrolledDistance);
                        // Example: a 250 ms drag over 120 dp gives elapse 2 and speed 120 / 3 =
                        // 40, which is above 30 with distance above 50, so the right arrow is
                        // shown; -120 dp gives -40 and shows the left arrow.
                        int stanSpeed = (offsetDpi / (elapse + 1));
                        System.out.println("Scroll Changed."+"elapse="+elapse+" dx="+offsetDpi);
                        //向后快速滑动，显示右侧箭头
                        if (stanSpeed > 30 && offsetDpi > 50)
                        {
                            // No arrow is flashed while the scroll helper reports a scroll in
                            // progress.
                            if (!scrollHelper.isScrolling())
                            {
                                showRightArrow();
                            }
                        }
                        //向前快速滑动，显示左侧箭头
                        else if (stanSpeed < -30 && offsetDpi < -50)
                        {
                            if (!scrollHelper.isScrolling())
                            {
                                // Despite its name, hideSaveTips shows and animates the left
                                // arrow.
                                hideSaveTips();
                            }
                        }
                    }

                }
                super.onScrollStateChanged(view, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy)
            {
                scrolledDistance += dx;
                super.onScrolled(view, dx, dy);
            }
        });
    }
    
    public void initViews() {
		// The position in FilterManager's list is shifted by the number of header filters, then
		// reduced by one, to get the adapter position to scroll to.
		int index = FilterManager.getFilters().indexOf(new Filter(context, "filters/particle/Aurora"))-1 + FilterManager.getHeaderFilters().size();
		filterList.scrollToPosition(index);
    }

    private void hideSaveTips()
    {
        leftArrow.setVisibility(View.VISIBLE);
        leftArrow.setImageResource(com.melnetor.filter.R.drawable.filter_list_left);
        leftArrow.startAnimation(showHideAnimation);
    }

    /**
     * Makes the arrow visible for the length of the show_hide animation; onAnimationEnd hides it
     * again.
     */
    private void showRightArrow()
    {
        rightArrow.setVisibility(View.VISIBLE);
        rightArrow.startAnimation(showHideAnimation);
    }

    /**
     * Initialize the interactive view
     */
    private void initFilterViews()
    {
        // Add filter view
        filterView = new FilterView(context);
        // Set the preview image
        filterView.setImage(editSession.getLayer().getBitmap());
        // Fills the panel above the bottom bar; the same params are reused for the touch control
        // view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        // Kept hidden until showPanels finishes its fade-in, which then makes it visible.
        filterView.setVisibility(View.GONE);
        filterView.setFilter(currentFilter);
        // Inserted at index 0 so it is drawn beneath the panels; the touch view added later at
        // index 0 ends up beneath it.
        addView(filterView, 0, layoutParams);
        // Add touch control and display comparison view
        touchControlView = new TouchControlView(context);
        touchControlView.setTouchControlListener(new TouchControlView.TouchControlListener()
        {
            @Override
            public void onTouchStart()
            {

            }

            @Override
            public void onTouchEnd()
            {

            }

            @Override
            public void onTouchMove(int direction)
            {
                // Steps the selection by direction from the adapter's selected index, wrapping
                // around the ends.
                int currentIndex = filterAdapter.getSelectedIndex()
                        + direction;
                // 加上mCount防止负数出现
                currentIndex = (currentIndex + filterAdapter.getCount())
                        % filterAdapter.getCount();
                Filter filter = filterAdapter.getFilter(currentIndex);
                // 跳过状态异常的滤镜项
                while (filter.getLockState() != 0)
                {
                    currentIndex += direction;
                    currentIndex = (currentIndex + filterAdapter.getCount())
                            % filterAdapter.getCount();
                    filter = filterAdapter.getFilter(currentIndex);
                }
                // 附加设置合法的索引值
                scrollToIndex(currentIndex);
                setFilter(currentIndex, filterAdapter.getFilter(currentIndex));
            }
        });
        addView(touchControlView, 0, layoutParams);
        // Set filter name text
        filterNameText = new TextView(context);
        // The label is 30 dp, semi-transparent white with a faint dark shadow, centred 150 dp from
        // the top, and shown briefly by showFilterName on each filter change.
        filterNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        filterNameText.setTextColor(Color.parseColor("#99ffffff"));
        filterNameText.setShadowLayer(3, 0, 1, Color.parseColor("#4D000000"));
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams1.topMargin = DensityUtil.dp2px(context, 150);
        addView(filterNameText, layoutParams1);

    }

    private String getNewFilterNameList()
    {

        // Reads the list of newly added filter names from private preferences; the adapter
        // receives this string as given.
        return getContext().getSharedPreferences("isFilterUnlocked",
                Context.MODE_PRIVATE).getString("newFilterNameList", "");

    }

    /**
     * The central filter change: the new filter starts with strength 0.7, the adapter highlight
     * moves, the name label flashes and the seek bar and original button are reset to match.
     */
    public void setFilter(int index, Filter filter)
    {
        currentFilter = filter;
        // Passed 0 as the second argument, unlike the single-argument setFilter used in
        // initFilterViews and setOriginal.
        filterView.setFilter(filter, 0);
        strength = 0.7F;
        filterView.setStrength(strength);
        filterAdapter.setSelected(index);
        showFilterName(currentFilter.getTitle());
        currentIndex = index;
        //滤镜切换的时候重置强度
        updateOriginalState();
    }
    
    /**
     * Called after currentFilter is set; currentFilter must not be null here since its name is
     * read.
     */
    private void updateOriginalState() {
        //原图时隐藏强度调节并禁用原图按钮
        if("Origin".equals(currentFilter.getName()))
        {
        	// The filter named "Origin" has nothing to tune or compare against, so the strength
        	// bar is hidden and the original button disabled.
        	filterSeekLayout.setVisibility(View.GONE);
        	originalButton.setBackgroundResource(R.drawable.but_original_disable);
        	originalButton.setEnabled(false);
        }
        //否则，需要设置相应强度
        else
        {
        	filterSeekLayout.setVisibility(View.VISIBLE);
            // Setting progress 70 runs onProgressChanged when the value changes, which pushes
            // strength 0.7 into the preview and shows the percentage label.
            filterSeek.setProgress(70);
            originalButton.setBackgroundResource(R.drawable.resume_btn_select);
            originalButton.setEnabled(true);
        }
    }

    protected void scrollToIndex(int index)
    {
        filterList.scrollToPosition(index);
    }

    @Override
    protected void setupButtons()
    {
        // The face point image is hidden in this panel.
        facePointImage.setVisibility(View.GONE);
        // Cancel click
        findViewById(R.id.editor_button_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel only posts a message to the handler; the handler decides what happens.
                handler.sendEmptyMessage(12294);
            }
        });
        if (Build.VERSION.SDK_INT >= 21)
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        // Apply click
        findViewById(R.id.editor_button_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Order matters: the filter is rendered from the layer's current bitmap into a new
                // ARGB_8888 bitmap of the same size, that bitmap becomes the session bitmap, and
                // only then is it saved and the handler told.
                onPrepareSave();
                Bitmap input = editSession.getLayer().getBitmap();
                Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
                filterView.applyFilter(input, output);
                editSession.setBitmap(output);
                EditEngine.getInstance().saveBitmap(editSession.getLayer().getBitmap());
                // The message carries arg1 0 and arg2 -1 along with its what code.
                Message saveMessage = Message.obtain(handler, 12291, 0, -1);
                handler.sendMessage(saveMessage);
                // The applied filter's name is recorded on the session after the save message is
                // sent.
                editSession.filterName = currentFilter.getName();
            }
        });
        if (Build.VERSION.SDK_INT >= 21)
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
    }

    private void initAdapter()
    {
        filterAdapter = new FilterAdapter(context, getNewFilterNameList(),
                new FilterAdapter.Callback() {
            @Override
            public void onItemSelected(final int position, final Filter info) {
                // Re-selecting the current item does not reset its strength; the alignment scroll
                // below still runs.
                if (currentIndex != position) {
                    setFilter(position, info);
                }


                // Items are treated as 60 dp wide in pixels; the offsets below use this to bring a
                // tapped edge item, and one neighbour, fully into view.
                final int containerWidth = DensityUtil.dip2px(context,60);
                final int itemCount = filterAdapter.getItemCount();
                final int firstVisible = getFirstVisibleItemPosition();
                final int lastVisible = getLastVisibleItemPosition();

                lastHolder = filterList
                        .findViewHolderForAdapterPosition(lastVisible);
                firstHolder = filterList
                        .findViewHolderForAdapterPosition(firstVisible);

                //可能由于notifyDataChanged的延迟问题, 在此处不能取到ViewHolder
                //解决方案, 延迟更新Holder
                if (lastHolder == null || firstHolder == null) {
                    // Retries the holder lookup after 50 ms; if either is still null nothing is
                    // scrolled.
                    filterList.postDelayed(new Runnable() {
                        public void run() {
                            lastHolder = filterList
                                    .findViewHolderForAdapterPosition(lastVisible);
                            firstHolder = filterList
                                    .findViewHolderForAdapterPosition(firstVisible);
                            if (lastHolder != null && firstHolder != null) {
                                final int firstLeft = firstHolder.itemView.getLeft();
                                final int firstRight = firstHolder.itemView.getRight();

                                final int lastLeft = lastHolder.itemView.getLeft();

                                Log.e("tmarlow", "leftlast=" + lastHolder.itemView.getLeft() + "rightla="
                                        + lastHolder.itemView.getRight());
                                WindowManager wm = (WindowManager)
                                        context.getSystemService(Context.WINDOW_SERVICE);
                                int kuandu = wm.getDefaultDisplay().getWidth();
                                // lastt is the pixel distance from the last visible item's left
                                // edge to the right edge of the screen.
                                int lastt = kuandu - lastLeft;
                                // findFirstVisibleItemPosition returns -1 when nothing is visible,
                                // so this skips the left-side adjustment in that case.
                                if (firstVisible >= 0) {
                                    if (position == firstVisible) {
                                        if (info == filterAdapter.getItems().get(0)) {
                                            if(((FilterAdapter.FilterViewHolder) firstHolder).content.getmDevider().getVisibility() != View.VISIBLE){
                                                // Tapping the first visible item scrolls back by
                                                // containerWidth - firstLeft, plus 16 dp for the
                                                // list's first item when its divider is not visible.
                                                // Example: at density 2, 120 px - (-30) = 150 px
                                                // back.
                                                smoothScrollByOffset(false, containerWidth - firstLeft + DensityUtil.dip2px(context,16));
                                            }else{
                                                smoothScrollByOffset(false, containerWidth - firstLeft);
                                            }
                                        } else {
                                            smoothScrollByOffset(false, containerWidth - firstLeft);
                                        }
                                    } else if ((position - 1) == firstVisible) {
                                        // Tapping the second visible item scrolls back only when
                                        // the first item's right edge is within one item width of
                                        // the left.
                                        if (firstRight <= containerWidth) {
                                            smoothScrollByOffset(false, containerWidth - firstRight);
                                        }
                                    }
                                }

                                if (lastVisible < itemCount) {
                                    if (position == lastVisible) {
                                        if (filterAdapter.getFilters().size() > 0
                                                && info == filterAdapter.getFilters().get(filterAdapter.getFilters().size() - 1))
                                        {
                                            if(((FilterAdapter.FilterViewHolder) lastHolder).content.getmDevider().getVisibility() == View.VISIBLE){
                                                // Tapping the last visible item scrolls forward by 2
                                                // * containerWidth - lastt - 9 dp, plus 16 dp for
                                                // the final filter when its divider shows. Example:
                                                // 1080 px screen, lastLeft 1020, density 2: lastt
                                                // 60, so 120 - 60 + 120 - 18 = 162 px.
                                                smoothScrollByOffset(true, containerWidth + DensityUtil.dip2px(context,16) - lastt + containerWidth - DensityUtil.dip2px(context,9));
                                            }else{
                                                smoothScrollByOffset(true, containerWidth - lastt + containerWidth - DensityUtil.dip2px(context,9));
                                            }

                                        } else {
                                            smoothScrollByOffset(true, containerWidth - lastt + containerWidth - DensityUtil.dip2px(context,9));
                                        }
                                    } else if ((position + 1) == lastVisible) {
                                        // Tapping the item before the last visible one scrolls
                                        // forward only when the last item shows less than one item
                                        // width.
                                        if (lastt <= containerWidth) {
                                            smoothScrollByOffset(true, containerWidth - lastt - DensityUtil.dip2px(context,9));
                                        }
                                    }
                                }
                                Log.e("tmarlow", "first=" + firstVisible + "last="
                                        + lastVisible + "kuan="
                                        + wm.getDefaultDisplay().getWidth() + "last=" + lastt + "DensityUtil.dip2px(mActivity, 45" + DensityUtil.px2dip(context,136));
                            }
                        }
                    }, 50);
                }
            }
            @Override
            public void onPanelRequested() {
                // callback is set only by the three-argument constructor.
                callback.onFilterPanelAction();
            }

        });
        filterList.setAdapter(filterAdapter);
        // Starts on the adapter's first filter; initFilterViews and updateOriginalState depend on
        // this value.
        currentFilter = filterAdapter.getFilter(0);
        filterAdapter.setSelected(0);
    }

    private void showFilterName(String name)
    {
        filterNameText.setText(name);
        filterNameText.setVisibility(View.VISIBLE);
        // Fade in
        Animation fadeOut = new AlphaAnimation(0.1f, 1.0f);
        fadeOut.setDuration(500);

        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(fadeOut);
        animation.setFillEnabled(true);
        filterNameText.startAnimation(animation);

        // Set time to hide the bubble
        delayHandler.removeCallbacks(hideTextRunnable);
        delayHandler.postDelayed(hideTextRunnable, 1000);
    }

    /**
     * Hides the filter name label and starts a 500 ms fade from full opacity to none on it.
     */
    private Runnable hideTextRunnable = new Runnable() {
        public void run() {
            filterNameText.setVisibility(View.GONE);
            Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(500);

            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(fadeOut);
            animation.setFillEnabled(true);
            filterNameText.startAnimation(animation);
        }
    };

    /**
     * Show the toolbars
     */
    @Override
    public void showPanels()
    {
        // Posted to the handler so the panel heights read below are taken after the view has been
        // laid out.
        handler.post(new Runnable() {
            @Override
			public void run()
            {
                // The top panel slides down from one panel height above and the bottom panel up
                // from one height below, both over 300 ms.
                Animation translate = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                translate.setDuration(300);
                topPanel.startAnimation(translate);
                translate = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                translate.setDuration(300);
                bottomPanel.startAnimation(translate);
                // The strength bar reuses the bottom panel's animation, but only when it is
                // visible.
                if(filterSeekLayout.getVisibility() == View.VISIBLE)
                	filterSeekLayout.startAnimation(translate);
                
                // Fits the face point display to the bitmap, passing the difference between the
                // top and bottom panel heights.
                facePointDisplay.fitToBitmap(0, topPanel.getHeight() - bottomPanel.getHeight());
                
                translate = new AlphaAnimation(0.f, 1.f);
                translate.setDuration(300);
                overlayPanel.startAnimation(translate);
                translate.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    // The preview appears only after the overlay fade ends; the face point display
                    // is hidden then, with a 600 ms alpha animation from 1 to 0.99 started on it.
                    public void onAnimationEnd(Animation animation)
                    {
                        EditorViewFilter.this.handler.post(new Runnable() {
							public void run() {
								topPanel.setVisibility(View.VISIBLE);
				                bottomPanel.setVisibility(View.VISIBLE);
				                filterView.setVisibility(View.VISIBLE);
				                facePointDisplay.setVisibility(View.GONE);
				                Animation entry = new AlphaAnimation(1, 0.99f);
				                entry.setDuration(600);
				                facePointDisplay.startAnimation(entry);
							}
                        });
                    }

                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                });
                filterSeek.setVisibility(View.VISIBLE);
        	}
        });
    }

    /**
     * Hide the toolbars
     */
    @Override
    public void hidePanels(final Animation.AnimationListener listener)
    {
        handler.post(new Runnable() {
        	public void run() {
                // The reverse of showPanels: the preview is hidden at once and the face point
                // display shown before the panels slide out.
                filterView.setVisibility(View.GONE);
                facePointDisplay.setVisibility(View.VISIBLE);
                Animation translate = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
                translate.setDuration(300);
                topPanel.startAnimation(translate);
                translate = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
                translate.setDuration(300);
                translate.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// The strength bar is hidden only once the bottom panel has slid out, so
						// it can ride along with that animation.
						filterSeekLayout.setVisibility(View.GONE);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
                	
                });
                bottomPanel.startAnimation(translate);
                if(filterSeekLayout.getVisibility() == View.VISIBLE)
                	filterSeekLayout.startAnimation(translate);
                facePointDisplay.resetMatrix();
                translate = new AlphaAnimation(1.f, 0.f);
                translate.setDuration(300);
                overlayPanel.startAnimation(translate);

                // The caller's listener is attached to the overlay fade-out, so it hears when the
                // hide finishes.
                if (listener != null)
                {
                    translate.setAnimationListener(listener);
                }
           }
        });
    }

    /**
     * Show the original image or the current filter
     * 
     * @param onOff
     *            The switch indicates to use the original filter or not
     */
    @Override
    protected void setOriginal(boolean onOff)
    {
        // While on, the preview shows the adapter's first filter for comparison; turning it off
        // restores the chosen filter and its committed strength.
        if (onOff)
        {
            filterView.setFilter(filterAdapter.filters.get(0));
            originalButton.setBackgroundResource(R.drawable.but_original_pressed);
        }
        else
        {
            originalButton.setBackgroundResource(R.drawable.but_original_normal);
            filterView.setFilter(currentFilter);
            filterView.setStrength(strength);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Clears the label's running animation and drops the pending message before posting it
        // again, so the message arrives only 500 ms after the last change.
        barText.clearAnimation();
        if (handler != null)
        {
            handler.removeMessages(28673);
        }
        float progressStrength = (float) progress / 100;
        // The preview follows the bar live, but the strength field is updated only in
        // onStopTrackingTouch, so a comparison toggle restores the last released value.
        filterView.setStrength(progressStrength);
        barText.setVisibility(View.VISIBLE);
        // Example: progress 45 sets strength 0.45 and shows "45%".
        barText.setText(progress + "%");
        if (handler != null)
        {
            handler.sendEmptyMessageDelayed(28673, 500L);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // The strength is committed only when a drag ends, and each such drag is recorded as a
        // statistics event.
        strength = ((float) seekBar.getProgress() / 100);
		StatisticsUtil.recordEvent(context.getApplicationContext(), "edit_filter_seekbar_use");
	}

    @Override
    public void onPrepareSave()
    {
        super.onPrepareSave();
    }

    /**
     * Holders for the first and last visible items, shared between onItemSelected and its delayed
     * runnable.
     */
    private RecyclerView.ViewHolder firstHolder;
    private RecyclerView.ViewHolder lastHolder;
    public int getFirstVisibleItemPosition(){
        RecyclerView.LayoutManager manager = filterList.getLayoutManager();
        int firstVisibleItem = 0;
        // Returns 0 for any layout manager other than LinearLayoutManager; with one, -1 can come
        // back when no item is visible.
        if (manager instanceof LinearLayoutManager) {
            firstVisibleItem
                    = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }

        return firstVisibleItem;
    }

    public int getLastVisibleItemPosition(){
        RecyclerView.LayoutManager manager = filterList.getLayoutManager();
        int lastVisibleItem =0;
        if (manager instanceof LinearLayoutManager) {
            lastVisibleItem
                    = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        return lastVisibleItem;
    }

    private Runnable pendingScrollRunnable;
    public void smoothScrollByOffset(boolean isForward, int offset){
        // Backward scrolls are negated, so callers always pass the distance as a positive size.
        // Example: smoothScrollByOffset(false, 150) scrolls by -150 px.
        int realOffset = offset;
        if(!isForward){
            realOffset = -realOffset;
        }
        final int finalOffset = realOffset;
        pendingScrollRunnable = new Runnable() {
            @Override
            public void run() {
                filterList.smoothScrollBy(finalOffset,0);
            }
        };
        // The scroll waits 50 ms on delayHandler; only the latest runnable is kept in the field,
        // earlier ones still run.
        delayHandler.postDelayed(pendingScrollRunnable, 50);

    }

    public int getVisibleItemCount(){
        RecyclerView.LayoutManager manager = filterList.getLayoutManager();
        int result = 0;
        // Returns last visible minus first visible position, which is one less than the number of
        // visible items. Example: positions 2 to 6 give 4.
        if (manager instanceof LinearLayoutManager) {
            int firstVisibleItem
                    = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            int lastVisibleItem
                    = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            result = firstVisibleItem - lastVisibleItem;
        }
        return result;
    }

    /**
     * Pause the active process of FacePoints
     */
    @Override
    public void stopFacePoints()
    {
        super.stopFacePoints();
        // The preview pauses and resumes together with the face point processing, after the base
        // class has done its part.
        if (filterView != null)
        {
            filterView.pause();
        }
    }

    /**
     * Start the active process of FacePoints
     */
    @Override
    public void startFacePoints()
    {
        super.startFacePoints();
        if (filterView != null)
        {
            filterView.resume();
        }
    }
}
