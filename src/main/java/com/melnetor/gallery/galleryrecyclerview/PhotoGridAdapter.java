/*
 * Shows an album's photos as a vertical list of rows, each row holding its own small nested grid:
 * date headers, four-column photo rows, and at position 1 an ad row that shows its photos in two
 * columns beside an ad view and a camera button. The constructor and setData build the rows with
 * GalleryUtil.groupByDate and buildDisplayRows, and each photo row is bound through an inner
 * PhotoRowAdapter that reads this adapter's mode, selection lists, bucket and listener. In mode 1
 * a tap opens the photo through the listener, and a long press switches to mode 2, where taps
 * toggle selection. confirmSelection and cancelSelection pass the selection to the listener, clear
 * it and flip the mode back.
 */
package com.melnetor.gallery.galleryrecyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnetor.ads.gallery.GalleryAdController;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.PhotoFragment;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.DisplayUtil;
import com.melnetor.util.ToastUtil;
import com.dalmero.stycam.R;
import com.dalmero.stycam.AppSettings;
import com.cydelor.gallery.GridLayoutManagerPlus;
import com.cydelor.gallery.holder.PhotoHolder;
import com.cydelor.gallery.widget.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives photo-open, selection-state, delete and share callbacks; every call site checks it
     * for null first.
     */
    private PhotoFragment.PhotoFragmentListener listener;
    private Activity activity;
    private GalleryUtil galleryUtil;
    /**
     * Static so the static view holders can inflate and build layout managers with it; it is only
     * set by the constructor, so holders rely on an adapter having been built first.
     */
    private static Context appContext;

    /**
     * Album currently shown; bindPhoto maps each row photo back to its index in bucket.photos, and
     * confirmSelection builds a replacement bucket from it.
     */
    private GalleryUtil.BucketInfo bucket;
    // 1 = 普通模式, 2 = 多选模式
    private int mode = 1;
    /**
     * Kept in step with selectedPhotos: every add or remove of a path is paired with the same
     * photo, so both lists describe one selection.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private List<GalleryUtil.PhotoInfo> selectedPhotos = new ArrayList<>();
    private String bucketName;
    private RecyclerView recyclerView;

    /**
     * Snapshots of the AppSettings flags taken at construction; the camera button reads
     * pendingUpdate live from AppSettings instead.
     */
    private boolean showingDialog = false;
    private boolean pendingUpdate = false;

    /**
     * One entry per list position; a date row and a photo row are both lists of PhotoInfo, told
     * apart by GalleryUtil.isDateRow.
     */
    private ArrayList<ArrayList<GalleryUtil.PhotoInfo>> groups = new ArrayList<>();

    int spanCount = 4;
    /**
     * Thumbnail edge in pixels passed to each PhotoHolder: a quarter of the screen width minus a
     * small dp margin, computed once in the constructor.
     */
    int itemSize;
    private GalleryAdController adHelper = null;

    public PhotoGridAdapter(Activity activity, GalleryUtil.BucketInfo bucketInfo, PhotoFragment.PhotoFragmentListener listener, RecyclerView recyclerView) {
        this.activity = activity;
        appContext = this.activity.getApplicationContext();
        showingDialog = AppSettings.instance().showingDialog;
        pendingUpdate = AppSettings.instance().pendingUpdate;

        this.listener = listener;
        galleryUtil = GalleryUtil.getInstance(activity);
        bucket = bucketInfo;
        groups.clear();
        bucket = bucketInfo;
        // Rows are built from the full photo list grouped by date, so the row count depends on
        // both the number of photos and the number of distinct dates.
        groups = GalleryUtil.buildDisplayRows(GalleryUtil.groupByDate(bucket.photos));

        this.recyclerView = recyclerView;

        // With a 1080-pixel-wide screen this is 1080 / 4 = 270 pixels minus roughly 4dp converted
        // to pixels for the current density.
        itemSize = appContext.getResources().getDisplayMetrics().widthPixels / spanCount - DensityUtil.dip2px(appContext, 4.1666665f);
        adHelper = new GalleryAdController(this.activity);
    }

    /**
     * Destroys the ad controller created in the constructor; the ad row takes its view from that
     * controller in onBindViewHolder.
     */
    public void releaseAds() {
        if (adHelper != null) {
            adHelper.destroy();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the ad and date types, in practice ITEM_HEADER_RESERVE, gets a
        // four-column photo row holder.
        if ( viewType == ITEM_HEADER_ADS ) {
            return new AdsViewHolder(LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.item_gallery_ads_recyclerview, parent, false));
        } else if ( viewType == ITEM_HEADER_DATE ) {
            return new DateViewHolder(LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.item_gallery_date_text, parent, false));
        } else {
            return new PhotoRowViewHolder(LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.item_gallery_photo_recyclerview, parent, false));
        }
    }

    private static final int ITEM_HEADER_ADS = 0x1003;
    private static final int ITEM_HEADER_DATE = 0x1001;
    private static final int ITEM_HEADER_RESERVE = 0x1002;

    @Override
    public int getItemViewType(int position) {
        // Position 1 is always the ad row, whatever groups holds there; every other position is a
        // date header or a photo row depending on its contents.
        return position ==  1? ITEM_HEADER_ADS :
                GalleryUtil.isDateRow(groups.get(position)) ? ITEM_HEADER_DATE : ITEM_HEADER_RESERVE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every view type reads its row from groups, including the ad row, which shows the photos
        // stored at position 1.
        List<GalleryUtil.PhotoInfo> photoInfoList = groups.get(position);
        if (holder instanceof AdsViewHolder) {
            AdsViewHolder adsViewHolder = (AdsViewHolder)holder;
            // A recycled holder already has a PhotoRowAdapter, so only its photo list is swapped
            // instead of building a new adapter each bind.
            if (adsViewHolder.photoList.getAdapter() != null) {
                PhotoRowAdapter adapter = (PhotoRowAdapter) adsViewHolder.photoList.getAdapter();
                adapter.setPhotos(photoInfoList);
            } else {
                PhotoRowAdapter adapter = new PhotoRowAdapter(photoInfoList, position);
                adsViewHolder.photoList.setAdapter(adapter);
            }
            // Clears whatever ad view a recycled holder still contains before adding the
            // controller's current ad view.
            adsViewHolder.adContainer.removeAllViews();
            adsViewHolder.adContainer.addView(adHelper.getAdView());
            adsViewHolder.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the gallery was not opened to pick content and no update is pending,
                    // the activity just finishes, adding result type 2 unless it was opened from
                    // the camera; otherwise the activity's camera-permission path handles the tap.
                    if (!((GalleryActivity) activity).isGetContent && !AppSettings.instance().pendingUpdate) {
                        if(!(((GalleryActivity) activity).fromCamera)) {
                            Intent intent = new Intent();
                            intent.putExtra("shareActivityReturnType", 2);
                            activity.setResult(Activity.RESULT_OK, intent);
                        }
                        activity.finish();
                    } else {
                        ((GalleryActivity) activity).onCameraPermissionGranted();
                    }
                }
            });
        } else if (holder instanceof DateViewHolder) {
            DateViewHolder dateViewHolder = (DateViewHolder)holder;
            if (dateViewHolder.dateText != null) {
                com.cydelor.gallery.utils.GalleryUtil dateUtil = new com.cydelor.gallery.utils.GalleryUtil(activity);
                // dateAdded is in seconds; the long literal keeps the multiplication by 1000 in
                // long arithmetic, giving the milliseconds formatDate takes; the header shows the
                // date of the row's first photo.
                dateViewHolder.dateText.setText(dateUtil.formatDate(photoInfoList.get(0).dateAdded * 1000L));
            }
        } else {
            PhotoRowViewHolder photoRowHolder = (PhotoRowViewHolder)holder;

            if (photoRowHolder.photoList.getAdapter() != null) {
                PhotoRowAdapter adapter = (PhotoRowAdapter) photoRowHolder.photoList.getAdapter();
                adapter.setPhotos(photoInfoList);
            } else {
                PhotoRowAdapter adapter = new PhotoRowAdapter(photoInfoList, position);
                photoRowHolder.photoList.setAdapter(adapter);
            }
        }

    }

    public static class PhotoRowViewHolder extends RecyclerView.ViewHolder {
        public final RecyclerView photoList;

        public PhotoRowViewHolder(View itemView) {
            super(itemView);
            // Row height is a quarter of the screen width minus 5dp, so with a 1080-pixel screen
            // and 5dp = 15 pixels it is (1080 - 15) / 4 = 266 pixels, matching the four inner
            // columns.
            int itemHeight = (DisplayUtil.getScreenWidth() - DensityUtil.dip2px(itemView.getContext(), 5f)) / 4;
            itemView.getLayoutParams().height = itemHeight;
            photoList = (RecyclerView) itemView.findViewById(R.id.rv_photos);
            photoList.setLayoutManager(new GridLayoutManagerPlus(appContext, 4, GridLayoutManagerPlus.VERTICAL, false));

        }
    }

    public static class AdsViewHolder extends RecyclerView.ViewHolder {
        public final RecyclerView photoList;
        public final RelativeLayout adContainer;
        public final ImageView cameraButton;
        public AdsViewHolder(View itemView) {
            super(itemView);
            // The ad row is twice as tall as a photo row, half the adjusted screen width, and its
            // inner grid has two columns.
            int itemHeight = (DisplayUtil.getScreenWidth() - DensityUtil.dip2px(itemView.getContext(), 5f)) / 2;
            itemView.getLayoutParams().height = itemHeight;
            photoList = (RecyclerView) itemView.findViewById(R.id.rv_photos);
            photoList.setLayoutManager(new GridLayoutManagerPlus(appContext, 2, GridLayoutManagerPlus.VERTICAL, false));
            adContainer = (RelativeLayout) itemView.findViewById(R.id.ads_container);
            // The ad container gets that same half-width height so the ad fills the row's full
            // height.
            adContainer.getLayoutParams().height = (DisplayUtil.getScreenWidth() - DensityUtil.dip2px(appContext, 5f)) / 2;
            cameraButton = (ImageView) itemView.findViewById(R.id.go_to_camera);
        }
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {
        public final TextView dateText;
        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_one);
        }

    }

    /**
     * Non-static so it can read the outer adapter's itemSize, mode, bucket, groups, selection
     * lists and listener; one instance lives in each row holder and is reused when the holder is
     * recycled.
     */
    public class PhotoRowAdapter extends RecyclerView.Adapter {

        List<GalleryUtil.PhotoInfo> photos;
        int groupIndex;
        public PhotoRowAdapter(List<GalleryUtil.PhotoInfo> photoInfoList, int groupIndex) {
            photos = photoInfoList;
            this.groupIndex = groupIndex;
        }
        /**
         * Called when a recycled row is bound to a different position; notifyDataSetChanged
         * rebinds every cell in the row.
         */
        public void setPhotos(List<GalleryUtil.PhotoInfo> photoInfoList) {
            photos = photoInfoList;
            notifyDataSetChanged();
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPhotoHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPhoto((PhotoHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
        public PhotoHolder createPhotoHolder(ViewGroup parent, int position) {
            // Every cell is a PhotoView given a translucent white border colour and a check-mark
            // drawable for its selected state.
            PhotoView view = (PhotoView) LayoutInflater.from(appContext).inflate(R.layout.gallery_photo_view, parent, false);
            view.setBoundColor(Color.parseColor("#80ffffff"));
            Drawable checkedDrawable = appContext.getResources().getDrawable(R.drawable.ic_gallery_photo_checked);
            view.setCheckedDrawable(checkedDrawable);
            return new PhotoHolder(view, itemSize);
        }

        public void bindPhoto(PhotoHolder holder, int position) {
            final PhotoView photoView = (PhotoView) holder.itemView;
            final String path = photos.get(position).path;
            Log.e("del", "PhotoAdapter size = " + bucket.photos.size());
            // Locates the photo in the whole album by equals, giving the index passed to
            // onPhotosSelected and used to add or remove the photo from selectedPhotos; it is -1
            // if the photo is not in bucket.photos.
            final int index = bucket.photos.indexOf(photos.get(position));
            try {
                // 加載縮略圖
                Glide.with((Activity)activity) //setting context
                        .load(new File(path)) //adding an image file
                        .asBitmap()
                        .centerCrop()
                        .override(120, 120) //setting size(optional)
                        .dontAnimate()
                        .placeholder(((GalleryActivity) activity).loadingCover)
                        .into(photoView); //loading into view

            } catch (NullPointerException e) { // 無法打開該路徑相片
            }

            // Binding in normal mode always clears the checked state, so leaving multi-select and
            // refreshing removes every check mark.
            if (isNormalMode()) { // 普通模式下隐藏勾边
                photoView.setSelect(false);
            } else {
                photoView.setSelect(selectedPaths.contains(path));
                photoView.setOnClickListener(new View.OnClickListener() { // 多选复选框点击事件
                    @Override
                    public void onClick(View v) {
                        if (!selectedPaths.contains(path)) { // 复选框更新
                            photoView.setSelect(true);
                            selectedPaths.add(path);
                            selectedPhotos.add(bucket.photos.get(index));
                        }
                        else {
                            selectedPaths.remove(path);
                            if (selectedPhotos.indexOf(bucket.photos.get(index)) > -1) {
                                selectedPhotos.remove(bucket.photos.get(index));
                            }
                            photoView.setSelect(false);
                        }
                        if (listener != null) { // 多選狀態改變通知
                            listener.onStateChanged(isNormalMode(), groups.isEmpty());
                        }
                    }
                });
            }
            // Handles taps in both modes by reading mode when the tap happens, not when the cell
            // was bound.
            photoView.setOnClickListener(new View.OnClickListener() { // 普通点击（单选、多选点击）事件
                @Override
                public void onClick(View v) {
                    switch (mode) {
                        case 1:
                            // Decoding only the bounds reads the image size without loading its
                            // pixels; an outWidth of 0 or less means the file could not be read as
                            // an image, so a toast is shown instead of opening it.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, options);
                            if (options.outWidth > 0) {
                                photoView.setAlpha(0.7f);
                                // The cell is dimmed to 0.7 alpha for 500 ms as tap feedback, then
                                // restored before the listener opens the photo with the whole
                                // bucket, the rows, the path and the album index.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        photoView.setAlpha(1f);
                                        if (listener != null) {
                                            listener.onPhotosSelected(bucket, groups, path, index);
                                            Log.e("del", "index = " + index);
                                        }
                                    }
                                }, 500);
                            } else {
                                ToastUtil.show(activity, com.melnetor.common.R.string.invalid_file);
                            }
                            break;
                        case 2:
                            // Toggles the photo in both selection lists, then reports whether the
                            // selection is now empty.
                            if (!selectedPaths.contains(path)) { // 复选框更新
                                photoView.setSelect(true);
                                selectedPaths.add(path);
                                selectedPhotos.add(bucket.photos.get(index));
                            }
                            else {
                                selectedPaths.remove(path);
                                if (selectedPhotos.indexOf(bucket.photos.get(index)) > -1) {
                                    selectedPhotos.remove(bucket.photos.get(index));
                                }
                                photoView.setSelect(false);
                            }
                            if (listener != null) { // 多選狀態改變通知
                                listener.onStateChanged(isNormalMode(), selectedPaths.isEmpty());
                            }
                            break;
                    }
                }
            });
            // Long press is offered only in normal mode and when the gallery was not opened to
            // pick content.
            if (isNormalMode() && !((GalleryActivity)activity).isGetContent) {
                photoView.setOnLongClickListener(new View.OnLongClickListener() { // 长按启动多选事件
                    @Override
                    public boolean onLongClick(View v) {
                        // Rechecked at press time because the mode may have changed since the cell
                        // was bound.
                        if (isNormalMode()) {
                            photoView.setOnClickListener(null);
                            // Switches to mode 2 and refreshes every row, then selects the pressed
                            // photo so multi-select starts with one item checked.
                            toggleMode();
                            if (!selectedPaths.contains(path)) {
                                selectedPaths.add(path);
                                selectedPhotos.add(bucket.photos.get(index));
                            }
                            if (listener != null) { //  多選狀態改變通知
                                listener.onStateChanged(isNormalMode(), selectedPaths.isEmpty());
                            }
                        }
                        // Returns false, so the long press is not reported as consumed.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * In multi-select it reports the selected paths to onPhotosDeleted, then rebuilds the list
     * without the selected photos; called in normal mode it only switches into multi-select.
     */
    public void confirmSelection() {
        if (!isNormalMode()) {
            if (listener != null) {
                // 回調自定義照片的刪除與更新事件
                listener.onPhotosDeleted(selectedPaths);
            }
            List<GalleryUtil.PhotoInfo> deletedBucket = new ArrayList<>();
            // The replacement bucket keeps the old id, name and cover path, but its photos and
            // count cover only the photos that were not selected.
            GalleryUtil.BucketInfo tempBucket = new GalleryUtil.BucketInfo();
            tempBucket.id = bucket.id;
            tempBucket.name = bucket.name;
            tempBucket.coverPath = bucket.coverPath;
            int size = bucket.photos.size();
            // Removal goes by selectedPhotos, by equals, not by path; with 10 photos and 3
            // selected, the new bucket holds the other 7 in their original order and count becomes
            // 7.
            for (int i = 0; i < size; i++) { // 把未被刪除的照片更新到刪除後的bucket
                if (!selectedPhotos.contains(bucket.photos.get(i))) {
                    deletedBucket.add(bucket.photos.get(i));
                }
            }
            tempBucket.count = deletedBucket.size();
            tempBucket.photos = deletedBucket;
            // 將刪除後的bucket路徑，顯示數量更新，並刷新適配器
            setData(GalleryUtil.groupByDate(deletedBucket), tempBucket, false);
            // The selection is cleared only after the listener call and the rebuild, since both
            // still use it.
            selectedPaths.clear();
            selectedPhotos.clear();
        }
        toggleMode();
    }

    /**
     * Mirrors confirmSelection but passes the selection to onPhotosShared and leaves the photo
     * list unchanged.
     */
    public void cancelSelection(){
        if (!isNormalMode()) {
            if (listener != null) {
                listener.onPhotosShared(selectedPaths);
            }
            selectedPaths.clear();
            selectedPhotos.clear();
        }
        toggleMode();
    }

    /**
     * Returns false without refreshing when the mode is unchanged; switching back to mode 1 drops
     * the whole selection before the rows rebind.
     */
    public boolean setMode(int mode) { // 中止多选模式/启动多选模式
        if (this.mode == mode) {
            return false;
        }
        this.mode = mode;
        if(isNormalMode()) {
            selectedPaths.clear();
            selectedPhotos.clear();
        }
        refreshLayout();
        return true;
    }

    /**
     * Flips between mode 1 and mode 2 without touching the selection, then refreshes every row; it
     * always returns true.
     */
    private boolean toggleMode() { // 中止多选模式/启动多选模式
        if (isNormalMode()) {
            mode = 2;
        } else {
            mode = 1;
        }
        refreshLayout();
        return true;
    }

    public boolean isNormalMode() { // 判断当前模式
        return mode == 1;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * notifyDataSetChanged rebinds every row, and each row's inner adapter then rebinds its cells,
     * so check marks and click handlers follow the new mode.
     */
    private void refreshLayout() { // 刷新适配器与布局
        recyclerView.requestLayout();
        notifyDataSetChanged();
    }

    /**
     * Convenience overload that passes force as false.
     */
    public void setData(ArrayList<ArrayList<GalleryUtil.PhotoInfo>> datas, GalleryUtil.BucketInfo bucketInfo) { // 照片加载完毕时的刷新
        setData(datas, bucketInfo, false);
    }

    public void setData(ArrayList<ArrayList<GalleryUtil.PhotoInfo>> datas, GalleryUtil.BucketInfo bucketInfo, boolean force) { // 照片加载完毕时的刷新
        groups.clear();
        bucket = bucketInfo;
        // Rebuilds the display rows from already date-grouped photos; the caller supplies the
        // groups and the matching bucket separately, so they must describe the same photos.
        groups = GalleryUtil.buildDisplayRows(datas);
        notifyDataSetChanged();
    }

    public void setBucketName(String name) {
        this.bucketName = name;
    }

    /**
     * A negative position is clamped to 0, so -3 gives the first row's date; a position past the
     * last row returns null.
     */
    public String getDateText (int pos) {
        pos = pos < 0 ? 0 : pos;
        String dateText = null;
        if (groups.size() > pos && pos >= 0) {
            List<GalleryUtil.PhotoInfo> photoInfoList = groups.get(pos);
            com.cydelor.gallery.utils.GalleryUtil dateUtil = new com.cydelor.gallery.utils.GalleryUtil(activity);
            // Dates the row by its first photo, as the date header does.
            dateText = dateUtil.formatDate(photoInfoList.get(0).dateAdded * 1000L);
        }
        return dateText;
    }
}
