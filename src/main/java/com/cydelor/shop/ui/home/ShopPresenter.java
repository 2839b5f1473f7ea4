/*
 * Builds the preview view for one ShopResourcePackageV2 and keeps it in step with the package's
 * download state in ShopResourceManager. refresh reads that state and sets the progress bar,
 * action text, delete button and item grid from it. It runs at construction, after a download
 * starts, and whenever a download listener reports success or an error. Listeners made by
 * createListener are handed to ShopResourceManager and may outlive the page, so each one checks
 * released before touching any view.
 */
package com.cydelor.shop.ui.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetor.util.ToastUtil;
import com.melnetor.util.ZipDownloader;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.ShopActivityCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview page of one package: picture, title, description, its items once on the device, and
 * one action button that downloads the package (0), follows a running download (1) or uses the
 * package (2), which hands it to the activity's ShopActivityCallback. A delete button, where the
 * subclass allows one, sends the subclass's message to the activity's handler.
 */
public abstract class ShopPresenter implements View.OnClickListener {
    protected Activity activity;
    protected ShopResourcePackageV2 pkg;
    protected Handler handler;
    protected ShopResourceManager resourceManager;
    protected View rootView;
    protected TextView actionView;
    protected ProgressBar progressBar;
    protected View deleteView;
    protected RecyclerView itemsView;
    protected ItemAdapter itemAdapter = new ItemAdapter();
    /**
     * Set by release; every asynchronous callback checks it, so nothing updates the views of a
     * page that has been let go.
     */
    protected boolean released = false;

    public ShopPresenter(Activity activity, ShopResourcePackageV2 pkg, Handler handler) {
        this.activity = activity;
        this.pkg = pkg;
        this.handler = handler;
        resourceManager = ShopResourceManager.getInstance(activity.getApplicationContext());
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_shop_preview, null);
        ((TextView) rootView.findViewById(R.id.shop_preview_title)).setText(pkg.getTitle());
        ((TextView) rootView.findViewById(R.id.shop_preview_desc)).setText(pkg.getDescription());
        actionView = (TextView) rootView.findViewById(R.id.shop_preview_action);
        progressBar = (ProgressBar) rootView.findViewById(R.id.shop_preview_progress);
        deleteView = rootView.findViewById(R.id.shop_preview_delete);
        itemsView = (RecyclerView) rootView.findViewById(R.id.shop_preview_items);
        itemsView.setLayoutManager(new GridLayoutManager(activity, 4));
        itemsView.setAdapter(itemAdapter);
        rootView.findViewById(R.id.shop_preview_back).setOnClickListener(this);
        actionView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        // Only the first preview picture is loaded; getPreviewImgUrls must not return null here,
        // because isEmpty is called on it directly.
        List<String> previews = pkg.getPreviewImgUrls();
        if (!previews.isEmpty()) {
            final ImageView previewView = (ImageView) rootView.findViewById(R.id.shop_preview_image);
            new ZipDownloader().download(activity.getApplicationContext(), previews.get(0), new ZipDownloader.Callback() {
                @Override
                public void onLoaded(Bitmap bitmap, String url) {
                    // A bitmap that arrives after release, or a null bitmap, leaves the image view
                    // unchanged.
                    if (!released && bitmap != null) {
                        previewView.setImageBitmap(bitmap);
                    }
                }
            });
        }
        // Runs last, once every view it sets has been found.
        refresh();
    }

    public View getView() {
        return rootView;
    }

    public void release() {
        released = true;
    }

    /**
     * Re-reads the package's state, e.g. after a download or a delete.
     */
    public void refresh() {
        // Example: state 1 shows the progress bar and the downloading text, hides delete and
        // empties the grid.
        int state = resourceManager.getDownloadState(activity, pkg);
        progressBar.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        actionView.setText(state == 2 ? R.string.shop_action_use : (state == 1 ? R.string.shop_action_downloading : R.string.shop_action_download));
        // Example: FilterPresenter returns 0, so its delete button shows at state 2, while the
        // default of -1 keeps the button hidden.
        deleteView.setVisibility(state == 2 && getDeleteMessage() >= 0 ? View.VISIBLE : View.GONE);
        // loadItems is called again on every refresh, and only while the package is on the device.
        itemAdapter.setItems(state == 2 ? loadItems() : new ArrayList<Item>());
        if (state == 1) {
            // Attaches a listener so this page follows the running download's progress and end,
            // even when the download was started somewhere else.
            resourceManager.attachListener(pkg, createListener());
        }
    }

    /**
     * The package's pictures and names once it is on the device.
     */
    protected abstract List<Item> loadItems();

    /**
     * Message sent to the handler by the delete button; negative for none.
     */
    protected int getDeleteMessage() {
        return -1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.shop_preview_back) {
            activity.finish();
        } else if (id == R.id.shop_preview_delete) {
            // Without a handler the delete button does nothing.
            if (handler != null) {
                handler.sendEmptyMessage(getDeleteMessage());
            }
        } else if (id == R.id.shop_preview_action) {
            // The state is read again at click time instead of being taken from the button text.
            switch (resourceManager.getDownloadState(activity, pkg)) {
                case 0:
                    resourceManager.download(pkg, createListener());
                    // Updates the button and progress bar right away instead of waiting for the
                    // first callback.
                    refresh();
                    break;
                case 1:
                    // Attaches another listener to the download that is already running.
                    resourceManager.attachListener(pkg, createListener());
                    break;
                case 2:
                    // An activity that does not implement ShopActivityCallback gets nothing when
                    // the package is used.
                    if (activity instanceof ShopActivityCallback) {
                        ((ShopActivityCallback) activity).onPackageSelected(pkg);
                    }
                    break;
            }
        }
    }

    private ShopResourceManager.DownloadListener2 createListener() {
        return new ShopResourceManager.DownloadListener2() {
            @Override
            public void onSuccess() {
                if (!released) {
                    refresh();
                }
            }

            @Override
            public void onError(String msg) {
                // Shows a toast first, then refresh sets the button back to whatever state the
                // manager now reports.
                if (!released) {
                    ToastUtil.show(activity, R.string.common_network_error);
                    refresh();
                }
            }

            @Override
            public void onProgress(int percent) {
                // Only the bar moves; the button text stays as it is until success or an error
                // triggers refresh.
                if (!released) {
                    progressBar.setProgress(percent);
                }
            }
        };
    }

    /**
     * Fixed data for one cell of the item grid; both fields are set once, in the constructor.
     */
    public static class Item {
        public final Bitmap bitmap;
        public final String name;

        public Item(Bitmap bitmap, String name) {
            this.bitmap = bitmap;
            this.name = name;
        }
    }

    protected class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {
        private List<Item> items = new ArrayList<Item>();

        /**
         * Keeps the caller's list itself instead of a copy, and redraws the whole grid.
         */
        void setItems(List<Item> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(activity).inflate(R.layout.layout_shop_preview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.image.setImageBitmap(items.get(position).bitmap);
            holder.name.setText(items.get(position).name);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView name;

            Holder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.shop_preview_item_image);
                name = (TextView) itemView.findViewById(R.id.shop_preview_item_name);
            }
        }
    }
}
