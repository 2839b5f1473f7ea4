/*
 * Binds a list of make-up items to rows of MakeListItemView, each inflated from a row layout and
 * fixed at 60 dp wide. The adapter tracks one selected position and a set of downloading
 * positions. bindItem reads both to choose the selection cover, the download icon and the progress
 * view. Clicks go to the OnItemClickListener with the item at the row's position.
 * setSelectedPosition refreshes the affected rows itself, while the download setters only change
 * bookkeeping.
 */
package com.dalmero.stycam.makeup.widget;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.util.DensityUtil;
import com.dalmero.stycam.R;
import com.dalmero.stycam.makeup.model.DownloadableMakeUpItem;
import com.dalmero.stycam.makeup.model.MakeUpItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeUpListAdapter extends RecyclerView.Adapter
{


	public static interface OnItemClickListener {
		void onItemClick(MakeListItemView v, MakeUpItem item, int position);
	}

	private Activity activity = null;

	private List<MakeUpItem> items = null;

	/**
	 * -1 means nothing is selected; bindItem compares each row's position against it.
	 */
	int selectedPosition=-1;
	private final LayoutInflater inflater;
	private final OnItemClickListener listener;

	/**
	 * Keys are adapter positions and only their presence matters, so the stored Boolean is always
	 * true.
	 */
	private Map<Integer, Boolean> downloadingPositions;
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((MakeUpViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return newViewHolder(parent, viewType);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		recycleItem((MakeUpViewHolder) holder);
	}

	public MakeUpListAdapter(Activity a, OnItemClickListener l, List<MakeUpItem> itemList) {
		activity = a;
		// The list is kept by reference, so setItems clears and refills the caller's list object.
		items = itemList;
		listener = l;
		inflater = LayoutInflater.from(activity);
		downloadingPositions = new HashMap<Integer, Boolean>();
	}
	
	public MakeUpListAdapter(Activity a, OnItemClickListener l) {
		this(a, l, new ArrayList<MakeUpItem>());
	}

	public MakeUpViewHolder newViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.makeup_item, parent, false);
		MakeUpViewHolder holder = new MakeUpViewHolder(view);
		return holder;
	}

	
	public void setDownloading(int position) {
	    // Out-of-range positions are ignored. Neither this nor clearDownloading notifies the
	    // adapter, so the row shows the change only at its next bind.
	    if (position <= -1 || position >= getItemCount()) return;
	    downloadingPositions.put(position, true);
	}
	
	public void clearDownloading(int position) {
	    if (position <= -1 || position >= getItemCount() || !downloadingPositions.containsKey(position)) return;
	    downloadingPositions.remove(position);
	}

	public void setItems(List<MakeUpItem> itemList) {
		// A null or empty list is ignored and the current items stay.
		if (itemList == null || itemList.size() <= 0) {
			return;
		}
		items.clear();
		items.addAll(itemList);
		notifyDataSetChanged();
	}
	//点击时设置选中状态
	public void setSelectedPosition(int position) {
		if (position <= -1 || position >= getItemCount())
			return;

		// The old row is notified before the index changes so it rebinds without the cover; then
		// the new row rebinds with it.
		notifyItemChanged(selectedPosition);

		selectedPosition = position;

		notifyItemChanged(selectedPosition);
	}

	public void bindItem(MakeUpViewHolder holder, final int position) {
		MakeUpItem item = items.get(position);
		String name = item.getName();
		holder.makeUpView.setMakeUpName(name);
		if (item instanceof DownloadableMakeUpItem) {
			holder.makeUpView.setMakeUpThumb(((DownloadableMakeUpItem)item).getDownloadThumbnail());
		} else {
			holder.makeUpView.setMakeUpThumb(item.getThumbnail());
		}
		// The view id carries the position; the click handler treats a negative id as no item.
		holder.makeUpView.setId(position);
		if (selectedPosition == position) {
		    holder.makeUpView.setSelCover();
		} else {
		    holder.makeUpView.clearSelCover();
		}
		if (item instanceof DownloadableMakeUpItem) {
		    holder.makeUpView.setDownIconVisible(View.VISIBLE);
		} else {
		    holder.makeUpView.setDownIconVisible(View.GONE);
		}
		// A downloading row shows the progress view in place of the download icon;
		// non-downloadable items never show either.
		if (item instanceof DownloadableMakeUpItem && downloadingPositions.containsKey(position)) {
		    holder.makeUpView.setProgressDownloadVisible(View.VISIBLE);
		    holder.makeUpView.setDownIconVisible(View.GONE);
		} else {
		    holder.makeUpView.setProgressDownloadVisible(View.GONE);
		}
		
		holder.makeUpView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MakeListItemView view = (MakeListItemView) v;
				// Clicks are dropped while the view still reports itself pressed.
				if (view.isPressed() || v.getId() < 0)
				    return;

				// position is the one captured at bind time, and the item is looked up again in
				// the current list when the click happens.
				listener.onItemClick(view, items.get(position), position);
			}
		});

	}

	public void recycleItem(MakeUpViewHolder holder) {
		super.onViewRecycled(holder);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public static class MakeUpViewHolder extends RecyclerView.ViewHolder {
		MakeListItemView makeUpView;

		MakeUpViewHolder(View itemView) {
			super(itemView);
			makeUpView = (MakeListItemView) itemView.findViewById(R.id.item_makeup_list);
			// Each row's width is forced to 60 dp converted to pixels, overriding the layout's
			// width.
			itemView.getLayoutParams().width=DensityUtil.dip2px(itemView.getContext(), 60f);
		}

	}

}
