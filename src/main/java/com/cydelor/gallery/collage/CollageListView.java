/*
 * A horizontal RecyclerView of collage templates with its own adapter. setCollages replaces the
 * list, stores which position to select and marks that selection as pending. The first bind of
 * that position then reports it to the listener once, as if tapped. Taps update the selection,
 * rebind everything to move the highlight and report the tapped item.
 */
package com.cydelor.gallery.collage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.collage.CollageListItemView;
import com.cydelor.templates.CollageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal list of collage templates; a tap selects one and tells the listener, and so does
 * setCollages for the item it selects once that item is shown.
 */
public class CollageListView extends RecyclerView {
    private CollageListItemView.OnItemClickListener listener;
    private List<CollageItem> collages = new ArrayList<CollageItem>();
    private int selection = 0;
    /**
     * True from setCollages until the selected position is next bound; this makes the listener
     * fire once per programmatic selection.
     */
    private boolean selectionPending = false;
    private final int itemWidth;

    public CollageListView(Context context) {
        this(context, null);
    }

    public CollageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 80 dp to pixels, e.g. 80 × density 2.0 = 160 px; the value is used as the width
        // of every item.
        itemWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new ItemAdapter());
    }

    public void setListener(CollageListItemView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setCollages(List<CollageItem> list, int selection) {
        // The caller's list is kept by reference, not copied; null becomes an empty list.
        collages = list == null ? new ArrayList<CollageItem>() : list;
        this.selection = selection;
        selectionPending = true;
        // After release the adapter is gone, so nothing is rebound and the pending selection is
        // not reported.
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    public int getPhotoItemWidth() {
        return itemWidth;
    }

    /**
     * Detaches the listener and the adapter; later taps and selections report nothing.
     */
    public void release() {
        listener = null;
        setAdapter(null);
    }

    private static class Holder extends ViewHolder {
        Holder(CollageListItemView view) {
            super(view);
        }
    }

    private class ItemAdapter extends Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            CollageListItemView view = new CollageListItemView(getContext());
            view.setLayoutParams(new LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            final CollageItem item = collages.get(position);
            final CollageListItemView view = (CollageListItemView) holder.itemView;
            // The highlight follows the stored selection index, which is why a tap rebinds all
            // rows.
            view.bind(item, position == selection);
            // If the selection index is out of range or its row is never bound, the pending flag
            // stays set and the listener is not called.
            if (position == selection && selectionPending) {
                selectionPending = false;
                if (listener != null) listener.onCollageItemClick(item, view, position);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, because the position passed to
                    // onBindViewHolder can be out of date by then. A holder being removed has
                    // NO_POSITION and ignores the tap.
                    int pos = holder.getAdapterPosition();
                    if (pos == NO_POSITION) return;
                    selection = pos;
                    notifyDataSetChanged();
                    if (listener != null) listener.onCollageItemClick(item, view, pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return collages.size();
        }
    }
}
