/*
 * Feeds a RecyclerView of text tiles. Position 0 is the shop entry and position n shows the stamp
 * at index n-1, so getItemCount is one more than the list size and is 1 for an empty list. setData
 * stores the stamps and the id-to-enabled map, onBindViewHolder colours each tile from that map
 * and the selected position, and every click goes to the CategoryClickListener with the position
 * and the stamp, or null for the shop entry.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.stamp.Stamp;
import com.melnetor.listener.CategoryClickListener;
import com.melnetor.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sticker categories of the sticker tool: the shop entry first, then one tile per category, greyed
 * while its stickers still have to be downloaded.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final Context context;
	private List<Stamp> stamps = new ArrayList<Stamp>();
	/**
	 * Keyed by stamp id; an id with no entry or with false draws its name in grey, and true draws
	 * it in dark grey.
	 */
	private Map<Integer, Boolean> enabled = new HashMap<Integer, Boolean>();
	private CategoryClickListener listener = null;
	private int selectedPosition = -1;

	public CategoryAdapter(Context context) {
		this.context = context;
	}

	public void setOnItemClickListener(CategoryClickListener listener) {
		this.listener = listener;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	/** A null list keeps the categories and only takes the new enabled states. */
	public void setData(List<Stamp> list, Map<Integer, Boolean> enabledMap) {
		if (list != null) {
			// The list is copied while the map is kept as passed. Neither is followed by a notify,
			// so the caller must refresh the list.
			stamps = new ArrayList<Stamp>(list);
		}
		if (enabledMap != null) {
			enabled = enabledMap;
		}
	}

	/** The position of the category with this id or name, 0 (the shop entry) when none has it. */
	public int indexOf(String stampId) {
		for (int i = 0; i < stamps.size(); i++) {
			Stamp stamp = stamps.get(i);
			// Compared as text, so for stamps with ids 7 and 9 indexOf("9") returns 2, one past
			// the list index.
			if (String.valueOf(stamp.getId()).equals(stampId) || String.valueOf(stamp.getName()).equals(stampId)) {
				return i + 1;
			}
		}
		return 0;
	}

	/** The category at this position; null for the shop entry. */
	public Object getItem(int position) {
		return position <= 0 || position > stamps.size() ? null : stamps.get(position - 1);
	}

	@Override
	public int getItemCount() {
		return stamps.size() + 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(12);
		view.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(context, 72),
				ViewGroup.LayoutParams.MATCH_PARENT));
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		TextView view = (TextView) holder.itemView;
		final Object item = getItem(position);
		if (item == null) {
			view.setText("+");
			view.setTextColor(Color.WHITE);
			view.setBackgroundColor(Color.parseColor("#ff3c5e"));
		} else {
			Stamp stamp = (Stamp) item;
			Boolean usable = enabled.get(stamp.getId());
			view.setText(stamp.getName());
			view.setTextColor(usable != null && usable ? Color.DKGRAY : Color.GRAY);
			view.setBackgroundColor(position == selectedPosition ? Color.parseColor("#ffb3c1") : Color.parseColor("#f0f0f0"));
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, position, item);
				}
			}
		});
	}
}
