/*
 * Reuses ShopHomePresenter's tabs, loading and per-category cache, and replaces only the title and
 * bindPackages. Each category answer is filtered down to packages in download state 2 that are not
 * bundled in the assets. The result is shown in a one-column list, and each row's delete button
 * removes the package through ShopResourceManager and drops the row at once.
 */
package com.cydelor.shop.ui.home;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource manager page: the same tabs as the shop, listing only the packages on the device
 * (not the bundled ones), each with a delete button.
 */
public class PageManager extends ShopHomePresenter {
    /**
     * This field must have no initializer: the superclass constructor already calls bindPackages,
     * and an initializer would run after that and reset the adapter it created.
     */
    private ManagerAdapter managerAdapter;

    public PageManager(Activity activity, FragmentManager fragmentManager) {
        super(activity, fragmentManager);
    }

    @Override
    protected int getTitle() {
        return R.string.shop_manager_title;
    }

    @Override
    protected void bindPackages(List<ShopResourcePackageV2> packages) {
        // The first call comes from the superclass constructor, so the grid set up there is
        // replaced by this list before the page is shown.
        if (managerAdapter == null) {
            managerAdapter = new ManagerAdapter();
            // Replaces both the grid layout manager and the ShopResourceAdapter that the
            // superclass set; the item decoration it added stays on the list.
            listView.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(activity));
            listView.setAdapter(managerAdapter);
        }
        List<ShopResourcePackageV2> local = new ArrayList<ShopResourcePackageV2>();
        if (packages != null) {
            for (ShopResourcePackageV2 pkg : packages) {
                // State 2 is the on-device state that ShopPresenter also treats as usable; bundled
                // packages are left out so they cannot be deleted here.
                if (resourceManager.getDownloadState(activity, pkg) == 2 && !ShopResourceManager.isInAssets(activity, pkg)) {
                    local.add(pkg);
                }
            }
        }
        managerAdapter.packages = local;
        managerAdapter.notifyDataSetChanged();
        // Null means the answer is still loading, so the empty message waits for a real answer.
        // Example: four packages with none of them downloaded shows shop_manager_empty.
        if (packages != null && local.isEmpty()) {
            messageView.setText(R.string.shop_manager_empty);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    private class ManagerAdapter extends RecyclerView.Adapter<ManagerAdapter.Holder> {
        List<ShopResourcePackageV2> packages = new ArrayList<ShopResourcePackageV2>();

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(activity).inflate(R.layout.layout_shop_manager_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final ShopResourcePackageV2 pkg = packages.get(position);
            holder.title.setText(pkg.getTitle());
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this adapter's list shrinks; the cached answer in resourceResponses
                    // keeps the package.
                    resourceManager.deleteResource(pkg);
                    packages.remove(pkg);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return packages.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView title;
            View delete;

            Holder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.shop_manager_item_title);
                delete = itemView.findViewById(R.id.shop_manager_item_delete);
            }
        }
    }
}
