/*
 * Shows shop packages in a two-column grid and drives their downloads from the list.
 * onBindViewHolder fills each cell with a title, a lazily loaded thumbnail on a random placeholder
 * colour, a hot or new tag, and a status icon taken from ShopResourceManager.getDownloadState,
 * with sizes derived from the screen width. A click on the thumbnail or status icon goes through
 * onItemClick, which opens a preview, starts a download, reattaches to one in flight, or hands a
 * downloaded package to the hosting activity's callback. Download listeners call isBoundTo before
 * touching views because holders are recycled while downloads run, and getItemDecoration supplies
 * spacing that matches the width calculation.
 */
package com.cydelor.shop.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetor.stat.StatApi;
import com.melnetor.util.DisplayUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.ZipDownloader;
import com.cydelor.shop.R;
import com.cydelor.shop.util.NetworkUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.ShopActivityCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ShopResourceAdapter extends RecyclerView.Adapter {

    /**
     * Cell backgrounds shown while the thumbnail loads. One is picked at random on every bind, so
     * a cell's colour can change when it scrolls back into view.
     */
    protected int[] placeholderColors = {
            Color.parseColor("#d0e8da"), Color.parseColor("#92d8d0"),
            Color.parseColor("#e4bf88"), Color.parseColor("#f9d9a6"),
            Color.parseColor("#fccbc6"), Color.parseColor("#bdcee0")
    };

    protected Activity activity = null;
    /**
     * Makes the new-tag broadcast go out at most once per adapter instance, however many
     * new-tagged cells bind.
     */
    protected boolean newTagShown = false;
    protected LayoutInflater inflater = null;
    protected List<ShopResourcePackageV2> packages = new ArrayList<ShopResourcePackageV2>();
    protected ShopResourceManager resourceManager = null;
    /**
     * Null when the activity does not implement ShopActivityCallback; selecting a downloaded
     * package then does nothing.
     */
    protected ShopActivityCallback callback = null;
    protected ZipDownloader imageLoader = new ZipDownloader();
    protected int spacing = 0;
    protected int itemWidth = 0;

    public ShopResourceAdapter(Activity activity, List<ShopResourcePackageV2> packageList) {
        this.activity = activity;
        if (activity instanceof ShopActivityCallback) {
            this.callback = (ShopActivityCallback) activity;
        }
        inflater = LayoutInflater.from(activity);
        if (packageList != null) {
            packages.clear();
            packages.addAll(packageList);
        }
        resourceManager = ShopResourceManager.getInstance(activity.getApplicationContext());
        spacing = (int) activity.getResources().getDimension(R.dimen.dimen_shop_category_adpateritem_spaceitem);
        // Two columns share the width left after three gaps (left, middle, right). Example: a 1080
        // px screen with 30 px spacing gives (1080 - 90) / 2 = 495 px per cell.
        itemWidth = (DisplayUtil.getScreenWidth() - spacing * 3) / 2;
    }

    /**
     * A null list is ignored and the current data kept; otherwise the entries are copied into the
     * adapter's own list.
     */
    public void setData(List<ShopResourcePackageV2> data) {
        if (data != null) {
            packages.clear();
            packages.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int pos) {
        // Inflated with no parent, so layout params on the item root are not applied; the holder
        // sets the inner view sizes itself.
        View view = inflater.inflate(R.layout.layout_shop_resource_item, null);
        ShopViewHolder holder = new ShopViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder0, int index) {
        final ShopViewHolder holder = (ShopViewHolder) holder0;
        ShopResourcePackageV2 pkg = packages.get(index);
        // Category 9 cells show only the picture, with no title or divider.
        if (pkg.getCategory() == 9) {
            holder.divider.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(pkg.getTitle());
        }
        holder.thumbnail.setBackgroundColor(placeholderColors[(new Random()).nextInt(placeholderColors.length)]);
        if (!TextUtils.isEmpty(pkg.getIndexImgUrl())) {
            // Clearing the old bitmap and tagging the view with the URL lets the loader callback
            // drop images that arrive after the holder was rebound to another package.
            holder.thumbnail.setImageBitmap(null);
            holder.thumbnail.setTag(pkg.getIndexImgUrl());
            ZipDownloader.Callback callback = new ZipDownloader.Callback() {
                @Override
                public void onLoaded(Bitmap bitmap, String url) {
                    // A mismatch means the holder now shows a different package, so the stale
                    // bitmap is discarded.
                    if (url.equals(holder.thumbnail.getTag())) {
                        holder.thumbnail.setImageBitmap(bitmap);
                    }
                }
            };
            imageLoader.download(activity.getApplicationContext(), pkg.getIndexImgUrl(), callback);
        }
        // Tip type 1 shows the hot tag, 2 the new tag, and anything else hides it. The hide case
        // matters because recycled holders keep their previous visibility.
        switch (pkg.getShopTipType()) {
            case 1:
                holder.tagView.setImageResource(R.drawable.ic_shop_hot_tag);
                holder.tagView.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.tagView.setImageResource(R.drawable.ic_shop_new_tag);
                holder.tagView.setVisibility(View.VISIBLE);
                if (!newTagShown) {
                    Log.e("mira", "mainpage shopbtn new tag    " + pkg.getTitle());
                    newTagShown = true;
                    activity.sendBroadcast(new Intent("com.dalmero.stycam.mainpage.shopbtn.newtag"));
                }
                break;
            default:
                holder.tagView.setVisibility(View.GONE);
                break;
        }
        updateStatusView(holder, pkg);
        android.view.ViewGroup.LayoutParams params = holder.imageLayout.getLayoutParams();
        // Category 13 cells use a 3:4 portrait frame, so 495 px wide gives 660 px high; all others
        // are square.
        if (pkg.getCategory() != 13) {
            params.width = itemWidth;
            params.height = itemWidth;
        } else {
            params.width = itemWidth;
            params.height = itemWidth * 4 / 3;
        }
        holder.imageLayout.setLayoutParams(params);
    }

    /**
     * Sets the progress bar or status icon from the manager's state and rebinds the click handler,
     * so the handler captures the package the holder currently shows.
     */
    private void updateStatusView(final ShopViewHolder holder, final ShopResourcePackageV2 pkg) {
        int downloadState = resourceManager.getDownloadState(activity, pkg);
        switch (downloadState) {
            case 0:
                holder.progressBar.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(R.drawable.ic_shop_undownload_selector);
                break;
            case 2:
                holder.progressBar.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(R.drawable.ic_shop_downloaded_selector);
                break;
            case 1:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.GONE);
                break;
        }
        android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network every click only shows a toast. The first argument is true
                // when the click came from the thumbnail rather than the status icon.
                if (!NetworkUtil.isNetworkAvailable(activity))
                    ToastUtil.show(activity, R.string.common_network_error);
                else
                    onItemClick(v.getId() == R.id.iv_image, holder, pkg);
            }
        };
        holder.thumbnail.setOnClickListener(onClickListener);
        holder.statusView.setOnClickListener(onClickListener);
    }

    /**
     * Opens the detail screen for a result, passing the category, the id and the package itself.
     */
    private void openPreview(ShopResourcePackageV2 pkg) {
        Intent intent = new Intent("android.intent.action.stycam.shopdetail.preview");
        intent.putExtra("packageCategoryId", pkg.getCategory());
        intent.putExtra("packageId", pkg.getId());
        intent.putExtra("mShopResourcePackageV2", pkg);
        activity.startActivityForResult(intent, 4097);
    }

    /**
     * Default-type packages only show the network error toast. Thumbnail clicks on category 4 or 7
     * open the preview whatever the state. Otherwise state 0 starts a download, 1 replaces the
     * running task's listener with this one, and 2 hands the package to the activity callback.
     */
    private void onItemClick(boolean isIcon, final ShopViewHolder holder, final ShopResourcePackageV2 pkg) {
        if (pkg != null && pkg.isDefaultType())
            ToastUtil.show(activity, R.string.common_network_error);
        else {
            int downloadState = resourceManager.getDownloadState(activity, pkg);
            if (isIcon && (pkg.getCategory() == 4 || pkg.getCategory() == 7)) {
                openPreview(pkg);
                return;
            }
            // Each callback re-checks isBoundTo because the holder may have scrolled to another
            // package before the download reports back.
            ShopResourceManager.DownloadListener2 listener = new ShopResourceManager.DownloadListener2() {
                @Override
                public void onSuccess() {
                    if (isBoundTo(holder, pkg)) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressBar.setProgress(0);
                        holder.statusView.setVisibility(View.VISIBLE);
                        holder.statusView.setImageResource(R.drawable.ic_shop_downloaded_selector);
                    }
                    // Reported outside the binding check so that a success is counted even if the
                    // cell was recycled.
                    reportDownloadSuccess(pkg);
                }

                @Override
                public void onError(String msg) {
                    if (!isBoundTo(holder, pkg)) {
                        return;
                    }
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressBar.setProgress(0);
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setImageResource(R.drawable.ic_shop_undownload_selector);
                }

                @Override
                public void onProgress(int percent) {
                    if (isBoundTo(holder, pkg)) {
                        holder.progressBar.setProgress(percent);
                    }
                }
            };
            switch (downloadState) {
                case 0:
                    resourceManager.download(pkg, listener);
                    // Refreshing right after starting puts the cell into state 1 and shows the
                    // progress bar. If download bailed out for lack of network, no task was stored
                    // and the cell stays at 0.
                    updateStatusView(holder, pkg);
                    break;
                case 1:
                    resourceManager.attachListener(pkg, listener);
                    break;
                case 2:
                    onPreviewRequested(pkg);
                    break;
            }
        }
    }

    /**
     * A holder is bound to pkg when its adapter position is valid and holds the same object, or a
     * package with the same category and id. A position past the list end, possible after setData
     * shrinks the list, counts as unbound.
     */
    private boolean isBoundTo(ShopViewHolder holder, ShopResourcePackageV2 pkg) {
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION || pos >= packages.size()) {
            return false;
        }
        ShopResourcePackageV2 bound = packages.get(pos);
        return bound == pkg || (bound.getCategory() == pkg.getCategory() && bound.getId() == pkg.getId());
    }

    /**
     * Sends one analytics event keyed by the category's material name, with the package id as
     * value; an unlisted category uses none as the key.
     */
    private void reportDownloadSuccess(ShopResourcePackageV2 pkg) {
        if (pkg != null) {
            Map<String, String> value = new HashMap<String, String>();
            String eventId = "none";
            String id = "none";
            try {
                id = String.valueOf(pkg.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (pkg.getCategory()) {
                case 4:
                    eventId = "filter";
                    break;
                case 7:
                    eventId = "sticker";
                    break;
                case 13:
                    eventId = "makeup";
                    break;
                case 9:
                    eventId = "collage";
                    break;
            }
            value.put(eventId, id);
            StatApi.onEvent(activity.getApplicationContext(), "shop_material_download_success", value);
        }
    }

    private void onPreviewRequested(ShopResourcePackageV2 pkg) {
        if (callback != null) {
            callback.onPackageSelected(pkg);
        }
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    public int getSpacing() {
        return spacing;
    }

    /**
     * Even positions are the left column and get the full spacing on the left and half on the
     * right; odd positions mirror this. The middle gap therefore adds up to one full spacing,
     * matching the three gaps in itemWidth, and every item also gets spacing above it.
     */
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.getChildLayoutPosition(view);
                outRect.left = (itemPosition % 2 == 0) ? spacing : spacing / 2;
                outRect.right = (itemPosition % 2 == 0) ? spacing / 2 : spacing;
                outRect.top = spacing;
            }
        };
    }

    /**
     * Caches the cell's views and gives every cell a square image frame and a title strip
     * itemWidth wide; onBindViewHolder later makes category 13 frames taller.
     */
    class ShopViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail = null;
        public TextView titleView = null;
        public ImageView tagView = null;
        public ImageView statusView = null;
        public ProgressBar progressBar = null;
        public View imageLayout = null;
        public View divider = null;

        public ShopViewHolder(View itemView) {
            super(itemView);
            imageLayout = itemView.findViewById(R.id.rl_image_layout);
            divider = itemView.findViewById(R.id.view_line_splite);
            android.view.ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;
            imageLayout.setLayoutParams(params);
            titleView = (TextView) itemView.findViewById(R.id.tv_txtName);
            params = titleView.getLayoutParams();
            params.width = itemWidth;
            // Title height keeps a 165:35 width-to-height ratio, so 495 px wide gives 105 px.
            params.height = itemWidth * 35 / 165;
            titleView.setLayoutParams(params);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_image);
            tagView = (ImageView) itemView.findViewById(R.id.iv_tag);
            statusView = (ImageView) itemView.findViewById(R.id.iv_resourece_status);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }
    }
}
