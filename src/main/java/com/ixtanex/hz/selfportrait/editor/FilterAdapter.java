/*
 * Binds the filter list to fixed-width tiles: one per filter, then a final '+' tile. reloadData
 * rebuilds the list from FilterManager and records how many header filters lead it, so the divider
 * falls after the last of them. The selected index lives here. A tap on an unlocked filter tells
 * the callback and then repaints the selection. A locked filter or the '+' tile asks the callback
 * for the panel instead.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter list of the face editor: the header filters, then the other filters, then the shop entry.
 * Filters named in newFilterNames are marked as new.
 */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public interface Callback {
		void onItemSelected(int position, Filter filter);

		void onPanelRequested();
	}

	/**
	 * Header filters first, then the rest; the '+' tile is not in this list but sits at index
	 * filters.size().
	 */
	public List<Filter> filters = new ArrayList<Filter>();
	private final Context context;
	private final String newFilterNames;
	private final Callback callback;
	/**
	 * Position of the highlighted tile; reloadData sets it back to 0 when it falls past the end of
	 * a shorter list.
	 */
	private int selectedIndex = 0;
	/**
	 * How many leading entries are header filters; the divider is drawn after the entry at
	 * headerCount - 1, and with no headers none is drawn.
	 */
	private int headerCount = 0;

	public FilterAdapter(Context context, String newFilterNames, Callback callback) {
		this.context = context;
		// A null list of names is treated as no new filters.
		this.newFilterNames = newFilterNames == null ? "" : newFilterNames;
		this.callback = callback;
		reloadData();
	}

	/** Reads the filters again; true when the list changed. */
	public boolean reloadData() {
		// Builds a fresh list instead of changing filters in place, so equals compares old and new
		// contents element by element. It does not notify the view, so a caller that gets true
		// must do that. Example: 3 header and 10 other filters give positions 0 to 12, the divider
		// on 2 and the '+' tile on 13.
		List<Filter> list = new ArrayList<Filter>(FilterManager.getHeaderFilters());
		headerCount = list.size();
		list.addAll(FilterManager.getFilters());
		boolean changed = !list.equals(filters);
		filters = list;
		if (selectedIndex >= filters.size()) {
			selectedIndex = 0;
		}
		return changed;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		setSelected(index);
	}

	public void setSelected(int index) {
		selectedIndex = index;
		// Repaints every tile, since both the old and the new selection change colour.
		notifyDataSetChanged();
	}

	public int getCount() {
		return filters.size();
	}

	public Filter getFilter(int index) {
		return filters.get(index);
	}

	public List<Filter> getItems() {
		return filters;
	}

	public List<Filter> getFilters() {
		return filters;
	}

	@Override
	public int getItemCount() {
		// One more than the filters, for the '+' tile at the end.
		return filters.size() + 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		FilterItemView item = new FilterItemView(context);
		// Every tile is 68 dp wide and as tall as the list; there is one view type, so the '+'
		// tile reuses the same view class.
		item.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(context, 68),
				ViewGroup.LayoutParams.MATCH_PARENT));
		return new FilterViewHolder(item);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		FilterItemView item = ((FilterViewHolder) holder).content;
		// Every field is set on both branches because a recycled view may come from the other kind
		// of tile; return skips the filter binding.
		if (position == filters.size()) {
			item.name.setText("+");
			item.name.setTextColor(Color.WHITE);
			item.name.setBackgroundColor(Color.parseColor("#ff3c5e"));
			item.thumb.setImageBitmap(null);
			item.divider.setVisibility(View.GONE);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onPanelRequested();
				}
			});
			return;
		}
		final Filter filter = filters.get(position);
		item.name.setText(filter.getTitle());
		item.thumb.setImageBitmap(filter.getThumbnail());
		// A match is a substring test on the whole names string, so any filter whose name appears
		// inside it counts as new.
		boolean isNew = newFilterNames.length() > 0 && newFilterNames.contains(filter.getName());
		// Selection wins over newness: the selected tile is white on pink whatever its name.
		item.name.setTextColor(position == selectedIndex ? Color.WHITE : (isNew ? Color.parseColor("#ff3c5e") : Color.DKGRAY));
		item.name.setBackgroundColor(position == selectedIndex ? Color.parseColor("#ff7a93") : Color.parseColor("#e8e8e8"));
		item.divider.setVisibility(position == headerCount - 1 ? View.VISIBLE : View.GONE);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-zero lock state sends the user to the panel and leaves the selection
				// unchanged.
				if (filter.getLockState() != 0) {
					callback.onPanelRequested();
					return;
				}
				// The callback hears of the choice before the strip repaints.
				callback.onItemSelected(position, filter);
				setSelected(position);
			}
		});
	}

	/**
	 * One entry: the filter's thumbnail over its name on a coloured strip, and a divider after the
	 * header filters.
	 */
	public static class FilterItemView extends LinearLayout {
		final ImageView thumb;
		final TextView name;
		final View divider;

		public FilterItemView(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			LinearLayout tile = new LinearLayout(context);
			tile.setOrientation(VERTICAL);
			thumb = new ImageView(context);
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Zero height with weight 1 lets the thumbnail take all the height the name strip
			// leaves.
			tile.addView(thumb, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			name = new TextView(context);
			name.setGravity(Gravity.CENTER);
			name.setTextSize(11);
			tile.addView(name, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The tile takes the width left after the 1 dp divider.
			addView(tile, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			divider = new View(context);
			divider.setBackgroundColor(Color.GRAY);
			addView(divider, new LayoutParams(DensityUtil.dip2px(context, 1), ViewGroup.LayoutParams.MATCH_PARENT));
		}

		public View getmDevider() {
			return divider;
		}
	}

	public static class FilterViewHolder extends RecyclerView.ViewHolder {
		public final FilterItemView content;

		public FilterViewHolder(FilterItemView itemView) {
			super(itemView);
			content = itemView;
		}
	}
}
