/*
 * Feeds the filter strip with three sections in adapter order: the favorite filters, then every
 * filter, then one shop entry at the end, so a favorited filter appears twice. Each bound item
 * view stores its adapter position as its view id. toggleFavorite renumbers those ids on the views
 * tracked in itemViews whenever a favorite is added or removed, and the click handlers read the
 * position back from the id. selectedIndex is an adapter position shared by binding, clicks,
 * selectFilter and the saved camera config. After a tap, scrollToFilter waits 100ms and then
 * nudges the list so that the neighbours of an item at the edge come into view.
 */
package com.dalmero.stycam.viewmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.ui.FilterListItemView;
import com.melnetor.filter.ui.FilterListView;
import com.melnetor.shop.ShopActivity;
import com.melnetor.analytics.Analytics;
import com.melnetor.util.AppPreferences;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.RegionUtil;
import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.CameraConfig;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class FilterAdapter extends RecyclerView.Adapter {

    /**
     * Favorites occupy adapter positions 0 to size-1. toggleFavorite adds and removes entries here
     * directly.
     */
    private List<Filter> favoriteFilters = null;
    private List<Filter> filters = null;

    private int selectedIndex = 0;
    private FilterActionListener listener;
    private final LayoutInflater inflater;
    /**
     * Holders at the first and last visible positions, refreshed by scrollToFilter both when it is
     * called and again inside its delayed runnable.
     */
    private RecyclerView.ViewHolder lastVisibleHolder;
    private RecyclerView.ViewHolder firstVisibleHolder;

    // to retrieve them for update favorite states
    private LinkedHashSet<FilterListItemView> itemViews = new LinkedHashSet<>();
    private Activity activity;
    /**
     * Semicolon-separated ids whose items show a "new" mark. The shop entry uses the id "Store".
     * Entries are dropped by removeFavoriteName when a marked item is tapped.
     */
    private String favoriteNames;
    private AppPreferences analytics;

    private Object lock = new Object();
    private boolean initialized = false;
    /**
     * Distinct group ids not yet drawn by randomPosition. It is built on the first call and never
     * refilled.
     */
    private LinkedList<String> shuffleQueue = null;
    private FilterListView filterListView;
    /**
     * Request code for the shop activity, so that its result comes back to the activity's
     * onActivityResult under this code.
     */
    private int shopRequestCode;
    /**
     * Set by toggleFavorite when a filter is added. scrollToFilter's delayed runnable reads it to
     * scroll one item further, then resets it.
     */
    private boolean favoriteAdded;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilterItem((FilterViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((FilterViewHolder)holder);
    }

    public interface FilterActionListener {
        void onFilterSelected(int position, Filter filter);
        void onFavoriteChanged();
    }

    /**
     * Rows start at 62dp. Favorite rows are 11dp wider (73 against 62), and the row at position 0
     * gets another 12dp (85 or 74), which matches the extra 12dp start padding that bindFilterItem
     * gives position 0.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        FilterListItemView filterView;
        FilterViewHolder(View itemView) {
            super(itemView);
            itemView.setLongClickable(true);
            filterView = (FilterListItemView)itemView.findViewById(R.id.item_filter_list);
            itemView.getLayoutParams().width = DensityUtil.dp2px(itemView.getContext(), 62.0F);
        }
        void applyFavoriteLayout(boolean isFirstLine) {
            filterView.showDivider();
            int filterWidth = 73;
            if(isFirstLine) {
                filterWidth = 85;
            }
            // In RTL this padding replaces the padding set earlier in bindFilterItem, because the
            // layout methods run after it.
            if(CommonUtil.isRtlSupported()){
                filterView.setPadding(0, 0, 0, 0);
            }
            itemView.getLayoutParams().width = DensityUtil.dp2px(itemView.getContext(), filterWidth);
        }

        void applyFilterLayout(boolean isFirstLine) {
            filterView.hideDivider();
            int filterWidth = 62;
            if(isFirstLine) {
                filterWidth = 74;
            }
            if(CommonUtil.isRtlSupported()){
                filterView.setPadding(DensityUtil.dp2px(filterView.getContext(), 12.0F), 0, 0, 0);
            }
            itemView.getLayoutParams().width = DensityUtil.dp2px(itemView.getContext(), filterWidth);
        }
    }

    /**
     * Filters and favorites are read from FilterManager once, here. Afterwards only getFilterAt
     * reloads filters, and only when the list is empty.
     */
    public FilterAdapter(Activity activity, String newFilterIdorName, FilterActionListener actionListener, int requestCode, FilterListView filterListView) {
        this.filterListView = filterListView;
        filters = FilterManager.getFilters();
        this.shopRequestCode = requestCode;
        this.favoriteNames = newFilterIdorName;
        listener = actionListener;
        this.activity = activity;
        analytics = AppPreferences.getInstance(activity.getApplicationContext());
        inflater = LayoutInflater.from(activity.getApplicationContext());
        favoriteFilters = FilterManager.getFavoriteFilters();
    }

    public FilterViewHolder createItemHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.filter_item, parent, false);
        return new FilterViewHolder(view);
    }

    public void bindFilterItem(FilterViewHolder holder, final int position) {
        // Position 0 gets 12dp on both sides. Every other row gets 12dp on one side only: the left
        // in RTL, the right otherwise.
        if(0 == position) {
            holder.filterView.setPadding(DensityUtil.dp2px(activity, 12.0F), 0, DensityUtil.dp2px(activity, 12.0F), 0);
        } else {
            if(CommonUtil.isRtlSupported()){
                holder.filterView.setPadding(DensityUtil.dp2px(activity, 12.0F), 0 ,0, 0);
            }else{
                holder.filterView.setPadding(0, 0, DensityUtil.dp2px(activity, 12.0F), 0);
            }
        }

        // The last adapter position is always the shop entry rather than a filter.
        if (position == getItemCount() - 1) {
            bindShopItem(holder);
        } else {
            final Filter filter = getFilterAt(position);

            //set Filter NameText Color
            if(CameraConfig.getInstance(activity).getLastCollageIndex() == 2 && !activity.getClass().toString().contains("GalleryCollageActivity")){
                holder.filterView.setFilterName(filter.getName(), "#ffffff");
            }else{
                holder.filterView.setFilterName(filter.getName(), "#7d7d7d");
            }
            if(CameraConfig.getInstance(activity).isFilterItemTextColor()){
                holder.filterView.setFilterName(filter.getName(), "#7d7d7d");
            }

            holder.filterView.setFilterThumb(filter.getThumbnail());
            holder.filterView.setTag(filter);
            holder.filterView.setId(position);
            holder.filterView.setFilter(filter);
            // The star follows membership in favorites, so a favorited filter is starred in both
            // the favorite section and the main list.
            holder.filterView.setFavorite(favoriteFilters.contains(filter));
            if(selectedIndex == position) {
                holder.filterView.showSelected();
            } else {
                holder.filterView.showUnselected();
            }
            // Only the last favorite gets the divider and the wider favorite layout. For example,
            // with 3 favorites only position 2 gets it, and with none the test compares against -1
            // and never matches.
            if (position == favoriteFilters.size() - 1) {
                holder.applyFavoriteLayout(position == 0);
            } else {
                holder.applyFilterLayout(position == 0);
            }

            if (filter.getType() == 1) {
                holder.filterView.showTypeBadge();
            } else {
                holder.filterView.hideTypeBadge();
            }

            if (favoriteNames != null && filter.getFilterId() != null && favoriteNames.contains(filter.getFilterId())) {
                holder.filterView.setAsNew();
            } else {
                holder.filterView.clearNewMark();
            }


            holder.filterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    analytics.putBoolean("arrow", true);
                    final Filter filter = (Filter)view.getTag();
                    FilterListItemView filterItemView = (FilterListItemView)view;
                    // Only type 0 filters can be toggled as favorites or move the highlight. Any
                    // other type is reported to the listener and scrolled to, but selectedIndex
                    // stays the same.
                    if(filter.getType() == 0) {
                        // clearNewMark returns true only when a mark was actually cleared. In that
                        // case the id is dropped from favoriteNames and its region-level new flag
                        // is removed too.
                        if(filterItemView.clearNewMark()) {
                            removeFavoriteName(filter.getFilterId());
                            RegionUtil.removeNewFlag(activity, filter.getFilterId());
                        }
                        // isPressed comes from FilterListItemView. When it is true, the tap
                        // toggles favorite membership instead of selecting the filter.
                        if(filterItemView.isPressed()) {
                            toggleFavorite(filterItemView, filter);
                        } else {
                            // The position is read from the view id rather than the bound
                            // position, because toggleFavorite renumbers ids without a full
                            // rebind.
                            selectedIndex = getViewPosition(filterItemView);
                            listener.onFilterSelected(view.getId(), filter);

                            FilterAdapter.this.notifyDataSetChanged();
                            scrollToFilter(position, filter);
                        }
                    } else {
                        listener.onFilterSelected(view.getId(), filter);
                        scrollToFilter(position, filter);
                    }
                    // Runs for every filter type, so a tap on a non-zero type saves the selection
                    // that was already there.
                    CameraConfig.getInstance(activity).setLastFilterIndex(getSelectedIndex());
                }
            });

            // Registers the view so toggleFavorite can renumber it. recycleHolder removes it
            // again, so the set holds only views that are currently bound.
            if (!itemViews.contains(holder.filterView)) {
                itemViews.add(holder.filterView);
            }
        }
    }

    /**
     * The index is stored before the range check, so an out-of-range value still changes
     * selectedIndex but reports nothing. Otherwise it is mapped like getFilterAt: with 2
     * favorites, index 1 reports favorites.get(1) and index 5 reports filters.get(3). Only that
     * one row is rebound.
     */
    public void selectFilter(int index) {
        selectedIndex = index;

        if (selectedIndex < 0 || selectedIndex > getFilterCount() - 1) {
            return;
        }
        if (listener == null) {
            return;
        }

        if (favoriteFilters == null) {
            listener.onFilterSelected(selectedIndex, filters.get(selectedIndex));
        } else {
            if (selectedIndex >= favoriteFilters.size()) {
                listener.onFilterSelected(selectedIndex, filters.get(selectedIndex-favoriteFilters.size()));
            } else {
                listener.onFilterSelected(selectedIndex, favoriteFilters.get(selectedIndex));
            }
        }

        notifyItemChanged(index);
    }


    public void recycleHolder(FilterViewHolder holder) {
        super.onViewRecycled(holder);
        // Recycled views leave itemViews, so later renumbering touches only views that are bound.
        itemViews.remove(holder.filterView);
    }


    private void bindShopItem(FilterViewHolder holder) {
        // The shop entry takes the last position as its id. It can never be a favorite or drawn as
        // selected, and it is always 62dp wide.
        holder.filterView.setId(getItemCount() - 1);
        holder.filterView.hideDivider();
        holder.itemView.getLayoutParams().width = DensityUtil.dp2px(activity, 62.0F);
        holder.filterView.setFavorite(false);
        holder.filterView.showUnselected();

        //set Shop NameText Color
        if(CameraConfig.getInstance(activity).getLastCollageIndex() == 2 && !activity.getClass().toString().contains("GalleryCollageActivity")){
            holder.filterView.setFilterName(activity.getResources().getString(R.string.filter_shop_more), "#ffffff");
        }else{
            holder.filterView.setFilterName(activity.getResources().getString(R.string.filter_shop_more), "#7d7d7d");
        }

        holder.filterView.showShopIcon();
        holder.filterView.hideTypeBadge();
        // Its new mark is keyed by the literal "Store", the same key removed on click.
        if (favoriteNames != null && favoriteNames.contains("Store")) {
            holder.filterView.setAsNew();
        } else {
            holder.filterView.clearNewMark();
        }

        holder.filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterListItemView itemView = (FilterListItemView)view;
                if(itemView.clearNewMark()) {
                    removeFavoriteName("Store");
                    RegionUtil.removeNewFlag(activity, "Store");
                }

                // Opens the shop for result. packageCategoryId is passed through as it stands, and
                // the opening is logged as an enter_filter analytics event.
                Intent intent = new Intent(activity, ShopActivity.class);
                intent.putExtra("packageCategoryId", 4);
                activity.startActivityForResult(intent, shopRequestCode);
                HashMap<String, String> params = new HashMap<>();
                params.put("event_name", "enter_filter");
                Analytics.onEvent(activity, "res_manager_event", params);
            }
        });
    }


    /**
     * Toggles the filter's membership in favorites and keeps the view ids of the bound rows in
     * step, so ids still equal adapter positions. Removal shifts later ids down by one and
     * insertion shifts main-list ids up by one; each affected row is then rebound. selectedIndex
     * is set to the tapped view's new id in both cases.
     */
    private void toggleFavorite(FilterListItemView itemView, Filter filter) {
        int index = favoriteFilters.indexOf(filter);
        int favoriteCount = favoriteFilters.size();
        favoriteAdded = false;

        if(index > -1) {
            // isLast is true when the removed filter was the final favorite. toDefaultItemView is
            // true when the tap came from the favorite section rather than the main list.
            boolean isLast = index == favoriteCount - 1;
            boolean toDefaultItemView = itemView.getId() < favoriteCount;
            for(FilterListItemView lastView : itemViews) {
                int id = lastView.getId();
                // For example, removing B from favorites A, B, C, where B has index 1, moves ids
                // 1, 2, 3 and onward down to 0, 1, 2. That includes the tapped row when the tap
                // came from the favorites.
                if(id >= index) {
                    // When the tap came from the favorite section, the main-list copy of the same
                    // filter loses its star here, because only views that are already bound can be
                    // reached.
                    if(toDefaultItemView && id > favoriteCount - 1 && filter.equals(lastView.getTag())) {
                        lastView.setFavorite(false);
                    }

                    --id;
                    lastView.setId(id);
                }
                else if(isLast) {
                    // When the final favorite is removed, the one before it becomes the new last
                    // favorite and gets the divider and an 85dp width straight away.
                    if(id == index - 1 && id >= 0) {
                        lastView.showDivider();
                        ViewParent parent = lastView.getParent();
                        if(parent != null && parent instanceof RelativeLayout) {
                            ((RelativeLayout) parent).getLayoutParams().width = DensityUtil.dp2px(lastView.getContext(), 85.0F);
                        }
                    }
                }

                notifyItemChanged(id);
            }

            favoriteFilters.remove(filter);
            selectedIndex = getViewPosition(itemView);
            itemView.hideDivider();
            itemView.setFavorite(false);
            notifyItemRemoved(index);
            notifyItemChanged(0);

            listener.onFavoriteChanged();
            // After a removal from the favorite section, position 0 is reported through
            // selectFilter. The row whose id equals the new favorite count, which is the first row
            // of the main list, is then highlighted by hand.
            if(toDefaultItemView) {
                selectFilter(0);
                for(FilterListItemView filterItem : itemViews) {
                    if(filterItem.getId() == favoriteFilters.size()) {
                        filterItem.showSelected();
                        break;
                    }
                }
            }
        } else {
            for(FilterListItemView lastView : itemViews) {
                int id = lastView.getId();
                // Adding appends at the end of the favorites, so every row at or after the old
                // favorite count moves up by one. For example, with 2 favorites, a tapped main row
                // with id 5 becomes id 6 and the new favorite sits at position 2.
                if(id >= favoriteCount) {
                    ++id;
                    lastView.setId(id);
                } else if(id == favoriteCount - 1) {
                    ViewParent parent = lastView.getParent();
                    if(parent != null && parent instanceof RelativeLayout) {
                        ((RelativeLayout) parent).getLayoutParams().width = DensityUtil.dp2px(lastView.getContext(), 73.0F);
                    }
                }

                notifyItemChanged(id);
            }

            favoriteFilters.add(filter);
            selectedIndex = getViewPosition(itemView);
            itemView.setFavorite(true, true);
            notifyItemInserted(favoriteCount);
            // With a first favorite added, the row that used to be at position 0 is now at
            // position 1 and must be rebound to lose its first-row width and padding.
            if (favoriteFilters.size() == 1) {
                notifyItemChanged(1);
            }

            listener.onFavoriteChanged();

            favoriteAdded = true;

            HashMap<String, String> map = new HashMap<>();
            map.put("filter_name", filter.getName());
            Analytics.onEvent(activity, "filter_list_favorite", map);
        }
    }

    private int getViewPosition(View view) {
        return view.getId();
    }

    @Override
    public int getItemCount() {
        // Favorites, plus all filters, plus one shop entry. For example, 3 + 40 + 1 gives 44 rows,
        // with the shop entry at position 43.
        return favoriteFilters.size() + filters.size() + 1;
    }

    public int getFilterCount() {
        return favoriteFilters.size() + filters.size();
    }


    /**
     * Out-of-range positions are clamped: negative values go to 0 and values past the end go to
     * the last filter. Positions below the favorite count index favorites and the rest are offset
     * by it. For example, with 3 favorites, position 5 returns filters.get(2).
     */
    public Filter getFilterAt(int position) {
        if (filters != null && filters.isEmpty()) {
            filters = FilterManager.getFilters(); //列表为空时重新加载
        }
        if(position < 0) {
            position = 0;
        }
        if(position >= favoriteFilters.size() + filters.size()) {
            position = favoriteFilters.size() + filters.size() - 1;
        }

        int favoriteCount = favoriteFilters.size();
        if(position < favoriteCount) {
            return favoriteFilters.get(position);
        }

        return filters.get(position - favoriteCount);
    }

    /**
     * Returns an adapter position in the main list that is favorite count plus filter index. Each
     * call takes a group not yet drawn and removes it from shuffleQueue. For example, with filters
     * x and y in group a and z in group b, and 2 favorites, drawing z returns 4, and the next call
     * keeps drawing until it hits x or y. Once every group has been drawn, any index is accepted.
     * An empty filter list makes nextInt(0) throw IllegalArgumentException.
     */
    public int randomPosition() {
        if(shuffleQueue == null) {
            shuffleQueue = new LinkedList<>();
            for(Filter filter : filters) {
                String filterStrId = filter.getGroupId();
                if(!shuffleQueue.contains(filterStrId)) {
                    shuffleQueue.add(filterStrId);
                }
            }
        }

        int filterCount = filters.size();
        int index;
        while(true) {
            index = new Random().nextInt(filterCount);
            if(shuffleQueue.isEmpty()) {
                break;
            }

            String FilterStrId = filters.get(index).getGroupId();
            if(!shuffleQueue.contains(FilterStrId)) {
                continue;
            }

            shuffleQueue.remove(FilterStrId);
            break;
        }

        return favoriteFilters.size() + index;
    }

    public void setFavoriteNames(String names) {
        favoriteNames = names;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Rebuilds the list without exact matches of the given id, and every kept entry is followed by
     * ";". For example, removing "Store" from "12;Store;7" gives "12;7;".
     */
    private void removeFavoriteName(String removeName) {
        String[] itemNames = favoriteNames.split(";");
        String resultString = "";
        for(int i = 0; i < itemNames.length; ++i) {
            if(!itemNames[i].equals(removeName)) {
                resultString += itemNames[i] + ";";
            }
        }
        favoriteNames = resultString;
    }

    /**
     * Captures the visible range now, then waits 100ms so the rebind has been laid out before
     * measuring. If either edge holder is not laid out at that point, it does nothing. remainRight
     * is the full display width minus the left edge of the last visible row, which assumes the
     * list spans the whole display. The first argument of scrollByOffset is false for the
     * start-side adjustments and true for the end-side ones.
     */
    private void scrollToFilter(final int position, final Filter filter) {

        final int itemWidth = DensityUtil.dp2px(activity, 60.0F);
        final int count = getItemCount();
        final int firstPos = filterListView.getFirstVisibleItemPosition();
        final int lastPos = filterListView.getLastVisibleItemPosition();

        lastVisibleHolder = filterListView.getmRecyclerView().findViewHolderForAdapterPosition(lastPos);
        firstVisibleHolder = filterListView.getmRecyclerView().findViewHolderForAdapterPosition(firstPos);

            filterListView.getmRecyclerView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastVisibleHolder = filterListView.getmRecyclerView().findViewHolderForAdapterPosition(lastPos);
                    firstVisibleHolder = filterListView.getmRecyclerView().findViewHolderForAdapterPosition(firstPos);
                    if(lastVisibleHolder == null || firstVisibleHolder == null) return;

                    View firstView = firstVisibleHolder.itemView;
                    int firstLeft = firstView.getLeft();
                    int firstRight = firstView.getRight();
                    int lastLeft = lastVisibleHolder.itemView.getLeft();
                    int remainRight = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - lastLeft;

                    // The start-side check applies when the tapped item is the first visible row
                    // or the row right after it. For example, if 60dp is 120px and the tapped
                    // first row starts at -30px, the offset is 120 - (-30) = 150px. 16dp is added
                    // when that row is the first main filter, compared by reference, and its
                    // divider is not showing.
                    if (firstPos >= 0) {
                        if (position == firstPos) {
                            if(filter == filters.get(0)){
                                if(((FilterViewHolder)firstVisibleHolder).filterView.getmDevider().getVisibility() != View.VISIBLE){
                                    filterListView.scrollByOffset(false, itemWidth - firstLeft + DensityUtil.dp2px(activity, 16.0F));
                                }else{
                                    filterListView.scrollByOffset(false, itemWidth - firstLeft);
                                }
                            }else{
                                filterListView.scrollByOffset(false, itemWidth - firstLeft);
                            }

                        } else {
                            if (position - 1 == firstPos) {
                                if (firstRight <= itemWidth) {
                                    filterListView.scrollByOffset(false, itemWidth - firstRight);
                                }
                            }
                        }

                    }

                    // The end-side check uses twice the item width minus remainRight minus 9dp
                    // when the tapped item is the last visible row or the row just past it. It
                    // uses one item width when the item is next to last and there is at most one
                    // item width of room, with 16dp more for a last favorite whose divider is
                    // visible. A pending favoriteAdded always takes the two-width offset and is
                    // then cleared.
                    if (lastPos < count) {
                        if (position == lastPos) {
                            if(favoriteFilters.size() > 0 && filter == favoriteFilters.get(favoriteFilters.size()-1)){ //最后一个收藏,且visible
                                if(((FilterViewHolder)lastVisibleHolder).filterView.getmDevider().getVisibility() == View.VISIBLE){
                                    filterListView.scrollByOffset(true, (itemWidth + DensityUtil.dp2px(activity, 16.0F)) - remainRight + itemWidth - DensityUtil.dp2px(activity, 9.0F));
                                }else{
                                    filterListView.scrollByOffset(true, itemWidth - remainRight + itemWidth - DensityUtil.dp2px(activity, 9.0F));
                                }

                            }else{
                                filterListView.scrollByOffset(true, itemWidth - remainRight + itemWidth - DensityUtil.dp2px(activity, 9.0F));
                            }
                        } else {
                            if (position + 1 == lastPos) {
                                if (remainRight <= itemWidth && !favoriteAdded) {
                                    filterListView.scrollByOffset(true, itemWidth - remainRight - DensityUtil.dp2px(activity, 9.0F));
                                }

                                if(favoriteAdded){
                                    filterListView.scrollByOffset(true, itemWidth - remainRight + itemWidth - DensityUtil.dp2px(activity, 9.0F));
                                    favoriteAdded = false;
                                }
                            } else {
                                if (position - 1 == lastPos) {
                                    filterListView.scrollByOffset(true, itemWidth - remainRight + itemWidth - DensityUtil.dp2px(activity, 9.0F));
                                }
                            }
                        }
                    }

                }
            }, 100L);

    }

}
