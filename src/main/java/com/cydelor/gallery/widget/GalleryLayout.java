/*
 * Shows either a four-column grid of photo thumbnails or a list of bucket rows in a single
 * RecyclerView, swapping layout manager and adapter when the mode changes and recording the mode
 * in type. A bucket's photos are queried on a worker thread and applied on the main thread through
 * handler; loadSerial numbers each load so only the latest result is shown. Selection is not held
 * here: every bind asks the listener whether a photo or bucket is selected, and clicks are
 * forwarded to it.
 */
package com.cydelor.gallery.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.gallery.GalleryListener;
import com.cydelor.gallery.GalleryPhotoListener;
import com.cydelor.gallery.holder.PhotoHolder;
import com.cydelor.gallery.utils.GalleryUtil;
import com.dalmero.stycam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The collage gallery: the photos of one bucket in a four-column grid (type 1), or the list of
 * buckets (type 2). Clicks go to the listener given by setListener.
 */
public class GalleryLayout extends FrameLayout {
    /**
     * Values returned by getType and accepted by refresh.
     */
    public static final int TYPE_PHOTOS = 1;
    public static final int TYPE_BUCKETS = 2;
    private static final int COLUMNS = 4;

    private final RecyclerView recyclerView;
    /**
     * Carries worker results to the main thread, where the RecyclerView and its adapters are
     * updated.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GalleryPhotoListener.Callback photoListener;
    private GalleryListener.Callback bucketListener;
    private List<GalleryUtil.PhotoInfo> photos = new ArrayList<GalleryUtil.PhotoInfo>();
    private List<GalleryUtil.BucketInfo> buckets = new ArrayList<GalleryUtil.BucketInfo>();
    private int type = TYPE_PHOTOS;
    /**
     * Set by setBucket and cleared when a result is applied or setBuckets runs; volatile so
     * isLoading sees the latest write from any thread.
     */
    private volatile boolean loading = false;
    /**
     * Incremented by each new load, by setBuckets and by release; a pending result is dropped when
     * this no longer equals the number it captured.
     */
    private int loadSerial = 0;

    public GalleryLayout(Context context) {
        this(context, null);
    }

    public GalleryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Grid manager and photo adapter match the initial type of TYPE_PHOTOS.
        recyclerView.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        recyclerView.setAdapter(new PhotoAdapter());
    }

    public void setListener(Object listener) {
        // One object may implement both callbacks; each field stays null unless the object
        // implements that interface, and every call replaces both.
        photoListener = listener instanceof GalleryPhotoListener.Callback ? (GalleryPhotoListener.Callback) listener : null;
        bucketListener = listener instanceof GalleryListener.Callback ? (GalleryListener.Callback) listener : null;
    }

    public int getType() {
        return type;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Shows the photos of the bucket, loaded in the background; null shows none. */
    public void setBucket(final GalleryUtil.BucketInfo bucket) {
        // The grid is emptied first, so the previous bucket's photos vanish at once, even for a
        // null bucket.
        showPhotos(new ArrayList<GalleryUtil.PhotoInfo>());
        if (bucket == null) return;
        // Example: setBucket(A) takes serial 1 and setBucket(B) serial 2; if A's query ends after
        // that, 1 != 2 and A's photos are discarded.
        final int serial = ++loadSerial;
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs on the worker thread, keyed by the bucket's id.
                final List<GalleryUtil.PhotoInfo> list = GalleryUtil.getPhotos(getContext().getContentResolver(), bucket.id);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer load, setBuckets or release has run since; the result is dropped
                        // and loading is left as that call set it.
                        if (serial != loadSerial) return;
                        loading = false;
                        showPhotos(list);
                    }
                });
            }
        }, "GalleryLayout").start();
    }

    public void showBucket(GalleryUtil.BucketInfo bucket) {
        setBucket(bucket);
    }

    /**
     * Replaces the list reference rather than its contents; the adapter reads photos on every
     * bind.
     */
    private void showPhotos(List<GalleryUtil.PhotoInfo> list) {
        photos = list;
        type = TYPE_PHOTOS;
        // Also true after release, when the adapter is null, so showing photos again reinstalls
        // the grid manager and adapter.
        if (!(recyclerView.getAdapter() instanceof PhotoAdapter)) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
            recyclerView.setAdapter(new PhotoAdapter());
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void setBuckets(List<GalleryUtil.BucketInfo> list) {
        // The given list is kept, not copied; a null list becomes empty so getItemCount never sees
        // null.
        buckets = list == null ? new ArrayList<GalleryUtil.BucketInfo>() : list;
        type = TYPE_BUCKETS;
        // Invalidates a photo load still running, so its result cannot switch the view back to the
        // grid.
        ++loadSerial;
        loading = false;
        // Manager and adapter are replaced on every call, even when the bucket list is already
        // showing.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new BucketAdapter());
    }

    public void showBucketList(List<GalleryUtil.BucketInfo> list) {
        setBuckets(list);
    }

    /** Redraws the content if it is of the given type. */
    public void refresh(int type) {
        // Ignored when the other mode is showing or after release; for example
        // refresh(TYPE_BUCKETS) while the grid is shown does nothing.
        if (this.type == type && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void release() {
        // Drops any pending photo result, then detaches the adapter; a later setBucket or
        // setBuckets installs one again.
        ++loadSerial;
        recyclerView.setAdapter(null);
    }

    /**
     * Converts dp to pixels with the display density, truncating the fraction.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {
        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PhotoView view = new PhotoView(getContext());
            view.setPadding(1, 1, 1, 1);
            view.setBoundColor(Color.parseColor("#FF1E88E5"));
            view.setCheckedDrawable(getResources().getDrawable(R.drawable.ic_gallery_photo_checked));
            // Cell size is a quarter of this layout's width, or of the screen width while the
            // layout is still unmeasured at width 0; e.g. 1080 / 4 = 270.
            return new PhotoHolder(view, getWidth() > 0 ? getWidth() / COLUMNS : getResources().getDisplayMetrics().widthPixels / COLUMNS);
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            final GalleryUtil.PhotoInfo photo = photos.get(position);
            Glide.with(getContext()).load(new File(photo.path)).centerCrop().dontAnimate()
                    .placeholder(R.drawable.image_loding_cover).into(holder.photoView);
            // Selection is asked of the listener on every bind; with no listener no photo shows as
            // selected.
            holder.photoView.setSelect(photoListener != null && photoListener.isPhotoSelected(photo));
            holder.photoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photoListener != null) {
                        photoListener.onPhotoClick(photo);
                        // Redraws every cell after the listener has handled the click so the
                        // selection marks match it; without a listener a click does nothing.
                        notifyDataSetChanged();
                    }
                }
            });
            holder.photoView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (photoListener != null) photoListener.onPhotoLongClick(photo);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }

    /**
     * Keeps the row's cover and name views so binding needs no lookup.
     */
    private static class BucketHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        BucketHolder(LinearLayout row, ImageView cover, TextView name) {
            super(row);
            this.cover = cover;
            this.name = name;
        }
    }

    private class BucketAdapter extends RecyclerView.Adapter<BucketHolder> {
        @Override
        public BucketHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(8), dp(4), dp(8), dp(4));
            // A fixed 72dp row holds the 64dp cover plus 4dp padding above and below.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(72)));
            ImageView cover = new ImageView(getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LinearLayout.LayoutParams(dp(64), dp(64)));
            TextView name = new TextView(getContext());
            name.setPadding(dp(12), 0, 0, 0);
            name.setTextColor(Color.parseColor("#FF222222"));
            // Zero width with weight 1 lets the name take all the width left after the cover.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return new BucketHolder(row, cover, name);
        }

        @Override
        public void onBindViewHolder(BucketHolder holder, int position) {
            final GalleryUtil.BucketInfo bucket = buckets.get(position);
            holder.name.setText(bucket.name + " (" + bucket.count + ")");
            // No image is requested when the bucket has no cover path.
            if (bucket.coverPath != null) {
                Glide.with(getContext()).load(new File(bucket.coverPath)).centerCrop().into(holder.cover);
            }
            // The background is set on every bind, in both cases, so a recycled row does not keep
            // another bucket's highlight.
            holder.itemView.setBackgroundColor(bucketListener != null && bucketListener.isBucketSelected(bucket)
                    ? Color.parseColor("#FFE3F2FD") : Color.WHITE);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike photo clicks, no redraw follows here; the highlight changes only
                    // after the listener calls refresh(TYPE_BUCKETS) or sets the buckets again.
                    if (bucketListener != null) bucketListener.onBucketClick(bucket);
                }
            });
        }

        @Override
        public int getItemCount() {
            return buckets.size();
        }
    }
}
