/*
 * Lets the user pick photos from the device's albums for a collage, switching between one album's
 * photos (mode 1) and the album list (mode 2). The host context must implement GalleryCallback,
 * because onCreateView reads the starting album id from it and it receives the loaded albums and
 * the confirmed photos. loadBucket reads the albums on a worker thread, keeps them after the first
 * read, and posts the view updates to the UI thread. showBucket, run from onResume, rereads the
 * albums and drops selected photos whose files are gone. Photo clicks toggle entries in
 * selectedPhotos, which the bottom strip, the counter and the confirm button reflect.
 */
package com.dalmero.stycam.collage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.ads.BannerAd;
import com.melnetor.stats.AnalyticsTracker;
import com.melnetor.stats.DetailStats;
import com.melnetor.stat.EventStat;
import com.melnetor.util.PermissionChecker;
import com.melnetor.util.ToastUtil;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.BaseFragment;
import com.dalmero.stycam.R;
import com.dalmero.stycam.giftbox.GiftBoxController;
import com.cydelor.gallery.GalleryListener;
import com.cydelor.gallery.GalleryPhotoListener;
import com.cydelor.gallery.utils.GalleryUtil;
import com.cydelor.gallery.widget.DragButton;
import com.cydelor.gallery.widget.GalleryDelLayout;
import com.cydelor.gallery.widget.GalleryLayout;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends BaseFragment implements View.OnClickListener, GalleryListener.Callback, GalleryPhotoListener.Callback {
    private static final String TAG = GalleryFragment.class.getName();

    /**
     * Set in onAttach and used for toasts, events and the content resolver.
     */
    private Context context = null;

    /**
     * Filled by loadBucket on first use and reused after that; showBucket replaces it on each
     * call.
     */
    private List<GalleryUtil.BucketInfo> buckets = null;
    /**
     * Photos picked so far, in click order; showBucket may swap in a new list object.
     */
    public List<GalleryUtil.PhotoInfo> selectedPhotos = new ArrayList<>();

    private String currentBucketName = "Camera"; //相册名

    private DragButton dragButton = null;
    private TextView selectNumText = null;
    private TextView confirmButton = null;
    private TextView selectHintText = null;

    private GalleryLayout contentLayout = null; //多媒体布局
    private GalleryDelLayout bottomDelLayout = null;

    private GalleryCallback callback = null; //向调用Activity传递信息

    private int mode = 1;    //1：照片 2：相册列表
    private int bucketId = 0; //区分不同的相册
    private Handler handler = new Handler();

    private RelativeLayout nullDataLayout;

    /**
     * Both caps apply in onPhotoClick, the optional limit first and then this one, so a limit
     * above 9 still stops at 9.
     */
    private int maxSelect = 9;

    /**
     * When set by enableSelectLimit, confirm is enabled only at exactly limitCount selected
     * photos.
     */
    private boolean limitEnabled = false;

    private int limitCount = 0;

    private String limitLabel = null;

    /**
     * Set by setActivity; the ads are created in onCreateView only when this is non-null, so it
     * has to be set before the view is created.
     */
    private Activity activity;
    private BannerAd bannerAd;
    public GiftBoxController giftBoxAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_gallery, container, false);

        selectHintText = (TextView) rootView.findViewById(R.id.two_btn_left);
        selectNumText = (TextView) rootView.findViewById(R.id.tv_select_num);

        dragButton = (DragButton) rootView.findViewById(R.id.three_btn_right);
        dragButton.setOnClickListener(this);

        ImageView ib1 = (ImageView) rootView.findViewById(R.id.top_other_bucket);
        ib1.setOnClickListener(this);

        ImageView ib2 = (ImageView) rootView.findViewById(R.id.iv_topbar_left);
        ib2.setOnClickListener(this);

        confirmButton = (TextView) rootView.findViewById(R.id.two_btn_right);
        // Stays disabled until updateSelectionUi sees an acceptable count.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);

        contentLayout = (GalleryLayout) rootView.findViewById(R.id.layout_content_gallery);
        bottomDelLayout = (GalleryDelLayout) rootView.findViewById(R.id.layout_bottom_del_gallery);

        contentLayout.setListener(this);
        bottomDelLayout.setListener(this);

        bottomDelLayout.setLayoutParams();

        // callback is assigned in onAttach only when the context implements GalleryCallback.
        bucketId = callback.getCurrentBucketId();

        nullDataLayout = (RelativeLayout) rootView.findViewById(R.id.null_data_rl);

        if (activity != null) {
            initAdBanner();
        }

        // Logs the page view with the network state as on or off.
        if(getContext() != null)
            AnalyticsTracker.onEvent("ad_collage_gallery_pv", "ad_network_state", NetworkUtil.isNetworkAvailable(getContext()) ? "on" : "off");

        // The hint shows the limit only when enableSelectLimit ran before the view was created.
        if (limitEnabled) {
            String hint = String.format(getResources().getString(R.string.gallery_select_number_lint), limitCount);
            selectHintText.setText(hint);
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof GalleryCallback) {
            this.callback = (GalleryCallback) context;
        }
    }

    @Override
    public void onDetach() {
        // Both layouts are released; any Exception, including one from views that were never
        // created, is swallowed so super.onDetach is still reached.
        try {
            bottomDelLayout.release();
            contentLayout.release();
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
        super.onDetach();
    }

    public boolean isShowingBuckets() {
        return  mode == 2;
    }

    public void refreshView() {

        loadBucket(bucketId);
        // loadBucket has already set mode to 1, so this collapses the button.
        dragButton.setExpanded(mode == 2);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_topbar_left: // 关闭按钮事件

                // When the content layout reports type 2, back reloads the current album instead
                // of leaving the page.
                if(contentLayout.getType() == 2){
                    loadBucket(bucketId);
                    dragButton.setExpanded(contentLayout.getType() == 2);
                } else{
                    getActivity().onBackPressed();
                    EventStat.onEvent(context, "collage_selectpage_back_click");
                }
                break;
            case R.id.two_btn_right: // 确定按钮事件
                // An empty selection only shows a toast. Otherwise the current album is reloaded
                // and the fragment's own list object goes to the host.
                if (selectedPhotos.size() == 0) {
                    ToastUtil.show(context, "must be > 0 pictures !");
                } else {
                    loadBucket(bucketId);
                    callback.onPhotosConfirmed(selectedPhotos);
                    EventStat.onEvent(context, "collage_selectpage_start_click");
                }
                break;
            case R.id.three_btn_right:
            case R.id.top_other_bucket:
                // Mode 1 opens the album list only after loadBucket has filled buckets; mode 2
                // returns to the current album.
                switch (mode) {
                    case 1:
                        if (buckets != null) {
                            showBucketList(buckets);
                        }
                        break;

                    case 2:
                        loadBucket(bucketId);
                        break;
                }
                dragButton.setExpanded(contentLayout.getType() == 2);
                EventStat.onEvent(context, "collage_selectpage_file_click");
                break;
        }
    }

    /**
     * 加载bucket,即加载相册的图片
     */
    public void loadBucket(final int bucketId) {

        // The album lookup runs on a worker thread named showPhotoThread, while mode is set to 1
        // as soon as the thread starts, before any album is shown.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Albums are queried only when nothing is stored yet, so this path does not
                    // see albums added later; showBucket rereads them.
                    buckets = (buckets == null) ? (GalleryUtil.getBuckets(context.getContentResolver())) : buckets;

                    boolean findBucket = false;
                    for (final GalleryUtil.BucketInfo info : buckets) {
                        if (info.id == bucketId) {

                            // Fields and views change only on the UI thread. getActivity() returns
                            // null once the fragment is detached, and the NullPointerException
                            // that follows is caught below.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GalleryFragment.this.bucketId = info.id;
                                    currentBucketName = info.name;
                                    setTitle(currentBucketName);
                                    contentLayout.setBucket(info);
                                }
                            });

                            findBucket = true;
                            break;
                        }
                    }

                    // No album has this id, so the grid is cleared and the empty-state layout is
                    // shown.
                    if (!findBucket) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                contentLayout.setBucket((GalleryUtil.BucketInfo) null);
                                nullDataLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    // The host hears about the album list on every load, whether or not the id
                    // matched.
                    if (callback != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onBucketsLoaded(buckets);
                            }
                        });
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, "showPhotoThread");
        thread.start();
        mode = 1;
    }

    public void reloadCurrentBucket() {
        showBucket(bucketId);
    }

    /**
     * Unlike loadBucket, this runs on the calling thread, rereads the albums on every call, and
     * does nothing unless the content layout reports type 1.
     */
    private void showBucket(int bucketId) {

        this.bucketId = bucketId;
        if (contentLayout.getType() == 1) { //判断布局为1的时候
            buckets = GalleryUtil.getBuckets(context.getContentResolver());

            boolean findBucket = false;
            for (final GalleryUtil.BucketInfo bucket : buckets) {
                if (bucket.id == this.bucketId) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GalleryFragment.this.bucketId = bucket.id;
                            currentBucketName = bucket.name;
                            setTitle(currentBucketName);
                            contentLayout.setBucket(bucket);
                        }
                    });
                    findBucket = true;
                    break;
                }
            }

            if (!findBucket) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.setBucket((GalleryUtil.BucketInfo) null);
                        nullDataLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

            if (callback != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBucketsLoaded(buckets);
                    }
                });
            }

            // Selected photos whose files no longer exist on disk are dropped before the strip is
            // refreshed.
            if (bottomDelLayout != null) {

                if (selectedPhotos != null && selectedPhotos.size() > 0) {
                    List<GalleryUtil.PhotoInfo> newSelectedPhotos = new ArrayList<>();
                    for (GalleryUtil.PhotoInfo selectedPhoto : selectedPhotos) {
                        if(new File(selectedPhoto.path).exists()){
                            newSelectedPhotos.add(selectedPhoto);
                        }
                    }

                    // The old list is cleared before the swap, so any holder of that object, such
                    // as one passed to onPhotosConfirmed, now sees it empty.
                    selectedPhotos.clear();
                    selectedPhotos = newSelectedPhotos;
                }

                bottomDelLayout.setPhotos(selectedPhotos);
            }
            updateSelectionUi();
        }
    }

    /**
     * This only stores the limit. The hint is set in onCreateView, so calling this after the view
     * exists leaves the hint text unchanged.
     */
    public void enableSelectLimit(int count, String label) {
        this.limitEnabled = true;
        this.limitCount = count;
        this.limitLabel = label;
    }

    public void disableSelectLimit() {
        if (limitEnabled) {
            limitEnabled = false;
            limitCount = 0;
            limitLabel = null;
            // Needs selectHintText, so this must be called after onCreateView.
            selectHintText.setText(R.string.gallery_select_1_9);
        }
    }

    public boolean isSelectLimited() {
        return limitEnabled;
    }

    public String getLimitLabel() {
        return limitLabel;
    }

    private void setTitle(String name) {
        dragButton.setText(name);
        dragButton.setExpanded(contentLayout.getType() == 2);
    }

    private void showBucketList(List<GalleryUtil.BucketInfo> buckets) {
        if (buckets != null) {
            contentLayout.setBuckets(buckets);

            if (nullDataLayout.getVisibility() == View.VISIBLE) {
                nullDataLayout.setVisibility(View.GONE);
            }

            // mode changes to 2 only when a list was given.
            mode = 2;
        }
    }

    private void updateSelectionUi() {

        int count = selectedPhotos.size();
        if (selectNumText != null) {
            selectNumText.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            selectNumText.setText("" + count);
        }

        if (limitEnabled) {
            // With a limit of 3, confirm is enabled at exactly 3 selected photos; without a limit,
            // any count from 1 works.
            confirmButton.setEnabled(count == limitCount);
        } else {
            confirmButton.setEnabled(count > 0);
        }
    }

    @Override
    public void onPhotoClick(GalleryUtil.PhotoInfo photoInfo) {
        // Tapping a selected photo removes it; contains and remove match by PhotoInfo.equals.
        if (selectedPhotos.contains(photoInfo)) {
            selectedPhotos.remove(photoInfo);
        } else {
            // With a limit of 4, a fifth pick is refused and the toast text has 9 replaced by 4.
            if (limitEnabled && selectedPhotos.size() >= limitCount) {
                ToastUtil.show(context, getResources().getString(R.string.gallery_limit_nine_pictures).replace("9", String.valueOf(limitCount)));
                return;
            }
            if (selectedPhotos.size() >= maxSelect) { //点击图片的限制
                ToastUtil.show(context, R.string.gallery_limit_nine_pictures);
                return;
            }
            selectedPhotos.add(photoInfo);
        }

        if (bottomDelLayout != null) {
            bottomDelLayout.setPhotos(selectedPhotos);
        }

        updateSelectionUi();
    }

    @Override
    public boolean isPhotoSelected(GalleryUtil.PhotoInfo photoInfo) {
        return selectedPhotos.contains(photoInfo);
    }

    @Override
    public void onPhotoDelete(GalleryUtil.PhotoInfo photoInfo) {

        if (selectedPhotos.contains(photoInfo)) {
            selectedPhotos.remove(photoInfo);
        }

        if (contentLayout != null) {
            // The grid is refreshed so the removed photo's selected state is redrawn.
            contentLayout.refresh(1);
        }

        updateSelectionUi();
    }

    @Override
    public void onBucketClick(GalleryUtil.BucketInfo bucket) {
        // The title is set at once on the UI thread, so the button shows the new name before the
        // worker thread finds the album and sets it again.
        loadBucket(bucket.id);
        setTitle(bucket.name);
    }

    @Override
    public boolean isBucketSelected(GalleryUtil.BucketInfo bucket) {
        // Albums are matched by id, so the list highlights the one that is loaded.
        return bucketId == bucket.id;
    }

    @Override
    public void onResume() {
        super.onResume();
        DetailStats.onEvent(context, "collage_onresume");
        // The host can skip reloading. Otherwise the reload runs only when permissions are
        // granted, because showBucket reads the media store.
        if (callback != null && callback.shouldSkipReload()) {
            // Do nothing
        } else {
            if (PermissionChecker.hasPermissions(getActivity())) {
                reloadCurrentBucket();
            }
        }
    }

    private void initAdBanner() {
        // When AppSettings reports isVipAdsEnabled, the gift box is hidden and no banner is made.
        // Otherwise the gift box is built in a task posted to the handler and the banner is
        // created at once.
        if (AppSettings.instance().isVipAdsEnabled()) {
            rootView.findViewById(R.id.box_ad).setVisibility(View.GONE);
        } else {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        giftBoxAd = new GiftBoxController(activity, (ImageView) rootView.findViewById(R.id.box_ad));
                    }
                });
            }
            bannerAd = new BannerAd(activity, handler, (RelativeLayout) rootView.findViewById(R.id.top_banner_50));
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ads made in initAdBanner are released here; the gift box reference is cleared so it
        // is not released twice.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (giftBoxAd != null) {
            giftBoxAd.release();
            giftBoxAd = null;
        }
    }

    /**
     * getCurrentBucketId is read once in onCreateView and shouldSkipReload on each onResume;
     * onBucketsLoaded and onPhotosConfirmed are called on the UI thread.
     */
    public interface GalleryCallback {
        void onPhotosConfirmed(List<GalleryUtil.PhotoInfo> photos);

        void onBucketsLoaded(List<GalleryUtil.BucketInfo> buckets);

        int getCurrentBucketId();

        boolean shouldSkipReload();
    }
}
