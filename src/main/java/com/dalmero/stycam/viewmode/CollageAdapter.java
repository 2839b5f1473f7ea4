/*
 * Feeds a RecyclerView with collage layouts, each shown as a CollageListItemView whose row width
 * is its thumbnail width plus 20dp. One selected index is tracked, and only the row at that index
 * is drawn as selected. A tap, selectItem or selectByName changes the index and rebinds every row.
 * selectItem and selectByName also report the chosen collage to the listener directly, while taps
 * go through the item view's performSelect.
 */
package com.dalmero.stycam.viewmode;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.collage.CollageConfig;
import com.melnetor.collage.CollageListItemView;
import com.melnetor.util.DensityUtil;
import com.dalmero.stycam.R;

import java.util.ArrayList;
import java.util.List;

public class CollageAdapter extends RecyclerView.Adapter {


    /**
     * Replaced by the constructor's list, which is held by reference, so later changes to the
     * caller's list appear here after the next notify.
     */
    private List<CollageConfig> collages = new ArrayList<>();

    private Activity activity;

    private int selectedIndex = 0;

    private final LayoutInflater inflater;

    private final CollageListItemView.OnCollageClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CollageViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }



    public CollageAdapter(Activity activity,List<CollageConfig> list,int selectedIndex, CollageListItemView.OnCollageClickListener mListener){
        collages = list;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        listener = mListener;
        this.selectedIndex = selectedIndex;
    }

    public CollageViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.collage_item, parent, false);

        return new CollageViewHolder(view);
    }

    public void bindItem(CollageViewHolder holder, final int position) {

        // The view id holds the adapter position, so the click handler can recover the index from
        // the clicked view alone.
        holder.collageView.setId(position);
        holder.collageView.setCollage(collages.get(position), listener);
        // Row width is the thumbnail width plus 20dp in pixels. For example, if 20dp converts to
        // 40px, a 150px thumbnail gives a 190px row.
        holder.itemView.getLayoutParams().width = holder.collageView.getThumbImageWidth() + DensityUtil.dp2px(holder.itemView.getContext(), 20.0F);

        holder.collageView.setTag(collages.get(position));

        if(position == selectedIndex){
            holder.collageView.getThumbView().setSelected(true);
        }else {
            holder.collageView.getThumbView().setSelected(false);
        }

        holder.collageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A locked item keeps the previous selected index, but performSelect still runs
                // and the whole list is still rebound.
                if(!((CollageListItemView)view).isSelectionLocked()){
                    selectedIndex = view.getId();
                }

                ((CollageListItemView)view).performSelect();


                CollageAdapter.this.notifyDataSetChanged();
            }
        });


    }

    /**
     * Any index outside the list, including a negative one, falls back to 0, so the first collage
     * is selected and reported. With an empty list, collages.get(0) throws
     * IndexOutOfBoundsException.
     */
    public void selectItem(int index) {
        selectedIndex = index;
        if (selectedIndex >= collages.size() || selectedIndex < 0)
            selectedIndex = 0;

        CollageAdapter.this.notifyDataSetChanged();
        listener.onCollageClick(collages.get(selectedIndex));
    }

    /**
     * Selects the first collage whose path ends with the given name. No match, a null list or an
     * empty list leaves the selection unchanged and fires no callback.
     */
    public void selectByName(String strFilterName) {
        if (collages == null || (collages != null && collages.isEmpty())) {
            return;
        }

        int nSelectedIndex = -1;

        for (int i = 0; i < collages.size(); i++) {
            if (collages.get(i).getPath().endsWith(strFilterName)) {
                nSelectedIndex = i;
                break;
            }
        }

        if (nSelectedIndex != -1) {
            selectItem(nSelectedIndex);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, matching the null guard in selectByName.
        return collages == null?0:collages.size();
    }

    public static class CollageViewHolder extends RecyclerView.ViewHolder {
        CollageListItemView collageView;

        CollageViewHolder(View itemView) {
            super(itemView);
            collageView = (CollageListItemView)itemView.findViewById(R.id.collage_item_view);
        }


    }

}
