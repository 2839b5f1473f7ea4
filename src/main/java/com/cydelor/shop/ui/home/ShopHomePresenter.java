/*
 * Builds the shop page view and loads one category at a time through ShopResourceModel. Answers
 * are cached per category in ShopResourceManager.resourceResponses, so going back to a tab shows
 * its list without a new request, and tapping the failure message drops that entry and asks again.
 * Subclasses change the title and the way a list is shown by overriding getTitle and bindPackages,
 * which the constructor already calls. The stopped flag and currentCategory decide whether a late
 * answer may still touch the views.
 */
package com.cydelor.shop.ui.home;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.ShopResourceModel;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;
import com.cydelor.shop.ui.adapter.ShopResourceAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shop home page: one tab per category (4 filters, 7 stickers, 9 collages, 13 makeup) over a
 * two-column grid of the category's packages from the shop server. Started with the extra
 * "packageCategoryId", the page is locked to that category and shows no tabs.
 */
public class ShopHomePresenter implements View.OnClickListener {
    /**
     * Parallel to TAB_IDS: the tab at index i shows category CATEGORIES[i], so both arrays must
     * keep the same length and order.
     */
    protected static final int[] CATEGORIES = {4, 7, 9, 13};
    protected static final int[] TAB_IDS = {R.id.shop_tab_filter, R.id.shop_tab_sticker, R.id.shop_tab_collage, R.id.shop_tab_makeup};

    protected Activity activity;
    protected FragmentManager fragmentManager;
    protected View rootView;
    protected RecyclerView listView;
    protected TextView messageView;
    protected View loadingView;
    protected ShopResourceAdapter adapter;
    protected ShopResourceManager resourceManager;
    protected ShopResourceModel model = new ShopResourceModel();
    /**
     * -1 means not locked, which is also the default when the intent has no extra.
     */
    protected int lockedCategory = -1;
    protected int currentCategory = -1;
    /**
     * Set between onStop and onResume; callbacks that arrive while it is set are ignored.
     */
    protected boolean stopped = false;

    public ShopHomePresenter(Activity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        resourceManager = ShopResourceManager.getInstance(activity.getApplicationContext());
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_shop_home, null);
        listView = (RecyclerView) rootView.findViewById(R.id.shop_list);
        messageView = (TextView) rootView.findViewById(R.id.shop_message);
        loadingView = rootView.findViewById(R.id.shop_loading);
        rootView.findViewById(R.id.shop_back).setOnClickListener(this);
        messageView.setOnClickListener(this);
        for (int id : TAB_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        ((TextView) rootView.findViewById(R.id.shop_title)).setText(getTitle());

        // Starts empty; bindPackages gives it each category's list.
        adapter = new ShopResourceAdapter(activity, null);
        listView.setLayoutManager(new GridLayoutManager(activity, 2));
        listView.addItemDecoration(adapter.getItemDecoration());
        listView.setAdapter(adapter);

        // Read once, here. Example: an extra of 9 hides the tabs and shows only collages, while no
        // extra starts on the first tab, filters (4).
        lockedCategory = activity.getIntent().getIntExtra("packageCategoryId", -1);
        if (lockedCategory != -1) {
            rootView.findViewById(R.id.shop_tabs).setVisibility(View.GONE);
            selectCategory(lockedCategory);
        } else {
            selectCategory(CATEGORIES[0]);
        }
    }

    protected int getTitle() {
        return R.string.shop_title;
    }

    public View getView() {
        return rootView;
    }

    /**
     * Download states may have changed on another page.
     */
    public void onResume() {
        stopped = false;
        // Uses whatever adapter listView has, which in PageManager is its own list rather than
        // adapter.
        listView.getAdapter().notifyDataSetChanged();
    }

    public void onPause() {
    }

    /**
     * Answers that arrive later are dropped.
     */
    public void onStop() {
        // Only blocks the result from reaching the views; the request itself keeps running.
        stopped = true;
    }

    /**
     * True when the shop was opened for one category (by the camera or the editor).
     */
    public boolean isCategoryLocked() {
        return lockedCategory != -1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.shop_back) {
            activity.finish();
        } else if (id == R.id.shop_message) {
            // Dropping the cached entry forces selectCategory to request again instead of
            // rebinding the old answer.
            resourceManager.resourceResponses.remove(currentCategory);
            selectCategory(currentCategory);
        } else {
            // Only the tab whose id matches changes the category; a click on any other view does
            // nothing.
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] == id) {
                    selectCategory(CATEGORIES[i]);
                }
            }
        }
    }

    protected void selectCategory(final int category) {
        currentCategory = category;
        // Marks only the matching tab as selected; this runs even when the tabs are hidden.
        for (int i = 0; i < TAB_IDS.length; i++) {
            rootView.findViewById(TAB_IDS[i]).setSelected(CATEGORIES[i] == category);
        }
        messageView.setVisibility(View.GONE);
        // On a cache hit the list is bound at once and no request is made.
        ShopResourceResponseV2 cached = resourceManager.resourceResponses.get(category);
        if (cached != null) {
            loadingView.setVisibility(View.GONE);
            bindPackages(cached.getData());
            return;
        }
        // Clears the previous category's list while the new one loads.
        bindPackages(null);
        loadingView.setVisibility(View.VISIBLE);
        model.requestResources(category, new Callback<ShopResourceResponseV2>() {
            @Override
            public void onResponse(Call<ShopResourceResponseV2> call, Response<ShopResourceResponseV2> response) {
                // On a stopped page even a good answer is neither cached nor shown.
                if (stopped) {
                    return;
                }
                if (response != null && response.body() != null && response.body().isConnectSuccessful()
                        && response.body().getData() != null) {
                    // Cached even if the user has switched tabs since the request, so coming back
                    // to this category needs no request.
                    resourceManager.resourceResponses.put(category, response.body());
                    // Only the category still on screen is bound. Example: leave tab 4 for tab 7
                    // before 4's answer arrives, and 4's answer is cached while the grid keeps
                    // showing 7.
                    if (currentCategory == category) {
                        loadingView.setVisibility(View.GONE);
                        bindPackages(response.body().getData());
                    }
                } else {
                    // A received answer whose body is missing, whose flag is false or whose data
                    // is null is handled like a network failure.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ShopResourceResponseV2> call, Throwable t) {
                // A failure for a category that is no longer shown changes nothing, so it cannot
                // cover another tab's list with the error message.
                if (stopped || currentCategory != category) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                messageView.setText(R.string.shop_load_failed);
                messageView.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void bindPackages(List<ShopResourcePackageV2> packages) {
        // Null becomes an empty list, so the adapter always receives a list.
        adapter.setData(packages != null ? packages : new java.util.ArrayList<ShopResourcePackageV2>());
    }
}
