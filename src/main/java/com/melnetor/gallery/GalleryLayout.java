/*
 * Builds a two-layer gallery screen in code. A date-grouped photo grid (PhotoGridAdapter with
 * sticky date headers) fills the frame, a folder list (FolderAdapter) sits on top of it and slides
 * down over it, and a floating delete button sits in the bottom-right corner. showBuckets fills
 * and reveals the folder list, and showBucket loads one folder's photos into the grid and slides
 * the folder list away. The listeners from setListener and the name from setStickerType are
 * captured only when each adapter is first built, so they must be set before the first showBucket
 * or showBuckets call.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnetor.common.R;
import com.melnetor.gallery.galleryrecyclerview.PhotoGridAdapter;
import com.melnetor.stat.EventLogger;
import com.melnetor.util.DensityUtil;
import com.dalmero.stycam.dialog.DialogHelper;
import com.cydelor.gallery.StickyItemDecoration;

import java.util.List;
import java.util.Locale;

public class GalleryLayout extends FrameLayout {
    public static final String CLASS_NAME = GalleryLayout.class.getName();
    private Context context = null;
    private RecyclerView photoRecycler = null;
    private RecyclerView bucketRecycler = null;
    private PhotoGridAdapter bucketAdapter = null;
    private FolderAdapter photoAdapter = null;
    private PhotoFragment.PhotoFragmentListener photoListener = null;
    private FolderAdapter.FolderSelectionListener bucketListener = null;
    /**
     * Shared by every instance; itemWidth is recomputed from it each time a layout is constructed.
     */
    public static int spanCount = 4;
    /**
     * Screen width divided by spanCount, written by initViews; for example, a 1080 px wide screen
     * / 4 = 270 px.
     */
    public static int itemWidth;
    private Animation showAnimation = null;
    private Animation hideAnimation = null;
    private ImageView deleteButton = null;
    private Dialog deleteDialog = null;
    private String stickerType;
    /**
     * Opens a confirm dialog. Confirming deletes the grid's current selection through the adapter
     * and hides this button, and cancelling only closes the dialog.
     */
    private View.OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            EventLogger.logEvent(context, "edit_selectpage_delete_click");
            // The dialog is stored before show so that the button handlers, which run later, can
            // dismiss it.
            deleteDialog = DialogHelper.showBackDialogSimple(context, context.getResources().getString(R.string
                            .dialog_delete_alter_main_text2),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bucketAdapter != null) {
                                bucketAdapter.confirmSelection();
                            }

                            deleteButton.setVisibility(View.GONE);
                            if (deleteDialog != null) {
                                deleteDialog.dismiss();
                            }
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (deleteDialog != null) {
                                deleteDialog.dismiss();
                            }
                        }
                    });
            deleteDialog.show();
        }
    };

    public GalleryLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public GalleryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Integer division drops leftover pixels, so 1080 / 4 gives 270 and 1081 / 4 also gives
        // 270.
        itemWidth = getResources().getDisplayMetrics().widthPixels / spanCount;
        bucketRecycler = new RecyclerView(context);
        bucketRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        bucketRecycler.setLongClickable(true);
        photoRecycler = new RecyclerView(context);
        photoRecycler.setLayoutManager(new LinearLayoutManager(context));
        // Added first, so it is drawn beneath the folder list and the delete button added after
        // it.
        addView(bucketRecycler, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(photoRecycler, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // The layout starts on the photo grid; the folder list stays GONE until showBuckets
        // reveals it.
        bucketRecycler.setVisibility(VISIBLE);
        photoRecycler.setVisibility(GONE);
        deleteButton = new ImageView(context);
        deleteButton.setImageResource(com.dalmero.stycam.R.drawable.iv_gallery_delete_selector);
        LayoutParams deleteParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pins the button to the bottom-right corner, 10 dp in from the right and bottom edges.
        deleteParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        int margin = DensityUtil.dip2px(context, 10.0f);
        deleteParams.setMargins(0, 0, margin, margin);
        addView(deleteButton, deleteParams);
        deleteButton.setOnClickListener(deleteClickListener);
        // Hidden until setDeleteState makes it visible.
        deleteButton.setVisibility(GONE);

        // 动画
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        // Show slides the folder list from one own-height above its place down to rest, and hide
        // slides it from rest up by one own-height; both take 200 ms.
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        showAnimation.setDuration(200L);
        hideAnimation.setDuration(200L);
        // The list stays VISIBLE while sliding out and becomes GONE only when the hide animation
        // ends, so getType still reports 2 during the slide.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (photoRecycler != null) {
                    photoRecycler.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * An object implementing both interfaces fills both fields, and one implementing neither
     * changes nothing.
     */
    public void setListener(Object listener) {
        if (listener instanceof PhotoFragment.PhotoFragmentListener) {
            photoListener = (PhotoFragment.PhotoFragmentListener) listener;
        }
        if (listener instanceof FolderAdapter.FolderSelectionListener) {
            bucketListener = (FolderAdapter.FolderSelectionListener) listener;
        }
    }

    /**
     * A null bucketInfo skips loading but still hides the folder list.
     */
    public void showBucket(GalleryUtil.BucketInfo bucketInfo, Activity activity) {
        if (bucketInfo != null) {
            // The first call builds the adapter with the current photoListener and sticker name
            // and attaches the sticky headers once. Later calls only swap in regrouped photos, so
            // listener or sticker name changes made after that are not applied.
            if (bucketAdapter == null) {
                bucketAdapter = new PhotoGridAdapter(activity, bucketInfo, photoListener, bucketRecycler);
                if (stickerType != null) {
                    bucketAdapter.setBucketName(stickerType);
                }
                Context applicationContext = activity.getApplicationContext();
                initItemDecoration(applicationContext);
                bucketRecycler.setAdapter(bucketAdapter);
            } else {
                bucketAdapter.setData(GalleryUtil.groupPhotos(bucketInfo.photos), bucketInfo);
            }
        }
        // Starts the slide-up whenever the folder list is showing, including while it is still
        // mid-animation.
        if (photoRecycler.getVisibility() != GONE) {
            photoRecycler.startAnimation(hideAnimation);
        }
    }

    private void initItemDecoration(Context applicationContext) {
        // The header height is 45 dp and the text offset is 10 dp less, 35 dp; at density 3 these
        // are 135 px and 105 px.
        int sectionHeight = DensityUtil.dip2px(applicationContext, 45.0f);
        int groupOffset = sectionHeight - DensityUtil.dip2px(applicationContext, 10.0f);
        // Headers take their text from the adapter's date text at each position, and the text
        // aligns left unless the default locale language is "ar".
        StickyItemDecoration stickyItemDecoration = StickyItemDecoration.Builder.init(
                new StickyItemDecoration.GroupNameProvider() {

            @Override
            public String getGroupName(int index) {
                // An index at or past the adapter's item count gets a null group name.
                if (bucketAdapter.getItemCount() > index)
                    return bucketAdapter.getDateText(index);
                else {
                    return null;
                }
            }
        }).setGroupBackground(0).setGroupHeight(sectionHeight).setTextOffset((float) groupOffset)
                .setTextColor(Color.parseColor("#1a1a1a")).setTextPadding(DensityUtil.dip2px
                (applicationContext, 15.0f)).setTextSize((float) DensityUtil.dip2px(applicationContext, 12.0f))
                .setTextMargin((float) DensityUtil.dip2px(applicationContext, 12.0f))
                .setAlignLeft(!Locale.getDefault().getLanguage().equalsIgnoreCase("ar")).build();
        bucketRecycler.addItemDecoration(stickyItemDecoration);
    }

    /**
     * Mirrors showBucket: the first non-null list builds the FolderAdapter and later ones replace
     * its folders. A null list skips loading but still reveals the list.
     */
    public void showBuckets(List<GalleryUtil.BucketInfo> buckets) {
        if (buckets != null) {
            if (photoAdapter == null) {
                // Folder thumbnails are three quarters of a grid cell, so 270 * 3 / 4 = 202 px
                // after integer division.
                photoAdapter = new FolderAdapter(context, buckets, itemWidth * 3 / 4, bucketListener);
                photoRecycler.setAdapter(photoAdapter);
            } else {
                photoAdapter.setFolders(buckets);
            }
        }

        // Slides in only when the list is not already visible, so repeated calls do not replay the
        // animation.
        if (photoRecycler.getVisibility() != VISIBLE) {
            photoRecycler.setVisibility(View.VISIBLE);
            photoRecycler.startAnimation(showAnimation);
        }
    }

    /**
     * Drops both listeners and releases the grid adapter's ads; adapters already built keep the
     * listeners they were given.
     */
    public void reset() {
        photoListener = null;
        bucketListener = null;
        if (bucketAdapter != null) {
            bucketAdapter.releaseAds();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the whole layout drops the folder list at once, without animation, so the layout
        // reopens on the photo grid.
        if (visibility != VISIBLE && photoRecycler != null && photoRecycler.getVisibility() != GONE) {
            photoRecycler.setVisibility(GONE);
        }
    }

    /**
     * Returns 2 while the folder list is visible and 1 otherwise.
     */
    public int getType() {
        int type = 1;
        if (photoRecycler.getVisibility() == VISIBLE) {
            type = 2;
        }
        return type;

    }

    /**
     * The delete button shows only when isBucket is false, and it is disabled when isCheckAll is
     * true.
     */
    public void setDeleteState(boolean isBucket, boolean isCheckAll) {
        deleteButton.setVisibility(isBucket ? GONE : VISIBLE);
        deleteButton.setEnabled(!isCheckAll);
    }

    /**
     * With a grid adapter, this hides the delete button and returns whatever setMode(1) reports;
     * without one, it returns false.
     */
    public boolean handleBack() {
        boolean ret = false;
        if (bucketAdapter != null) {
            deleteButton.setVisibility(GONE);
            ret = bucketAdapter.setMode(1);
        }
        return ret;
    }

    /**
     * Read only when showBucket first creates the grid adapter.
     */
    public void setStickerType(String stickerType) {
        this.stickerType = stickerType;
    }
}
