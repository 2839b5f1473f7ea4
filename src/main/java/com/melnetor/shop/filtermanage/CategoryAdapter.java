/*
 * Shows one row per filter category, each row holding a title, a select-all box and a nested list
 * of that category's filters. setCategories must run before the adapter is attached, because
 * getItemCount and bindHolder read the lists it builds. Each bind creates a new FilterAdapter for
 * the nested list and records it, and getCheckedFilters and getUncheckedFilters later read the
 * check states back from those recorded adapters. release empties every list and nested view once
 * the screen is done.
 */
package com.melnetor.shop.filtermanage;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterManager;
import com.melnetor.util.DensityUtil;
import com.dalmero.stycam.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<ViewHolder>{
	
	private final String tag = "FilterCateAdapter";
	Activity activity;
	List<FilterCategory> categories;
	/**
	 * One list per category, in category order, built in setCategories; the same list object is
	 * handed to that row's FilterAdapter, so clearing it from either side empties both.
	 */
	List<List<Filter>> categoryFilters;
	/**
	 * Grows by one entry on every bind, including a rebind of a position already bound; only
	 * setCategories and release empty it.
	 */
	List<FilterAdapter> itemAdapters;
	List<RecyclerView> itemRecyclerViews;
	/**
	 * The outer list whose height updateListHeight fixes.
	 */
	RecyclerView recyclerView;
	
	public CategoryAdapter(Activity activity, RecyclerView recycler){
		this.activity = activity;
		recyclerView = recycler;
	}
	
	public static class CategoryHolder extends ViewHolder{
		TextView titleView;
		CheckBox selectAllBox;
		RecyclerView itemsView;
		RelativeLayout selectAllLayout;
		public CategoryHolder(Activity activity, View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.filter_category_title);
			selectAllBox = (CheckBox) itemView.findViewById(R.id.filter_checkbox_all);
			itemsView = (RecyclerView) itemView.findViewById(R.id.filter_items_recyview);
			// Each nested list needs its own layout manager instance; a layout manager cannot be
			// shared between RecyclerViews.
			itemsView.setLayoutManager(new FilterManageLinearLayoutManager(activity));
			selectAllLayout = (RelativeLayout) itemView.findViewById(R.id.filter_select_all);
		}
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public CategoryHolder createHolder(ViewGroup parent, int viewType){
		View view = LayoutInflater.from(activity).inflate(R.layout.filter_manager_category, parent, false);
		return new CategoryHolder(activity, view);
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		bindHolder((CategoryHolder)holder, position);
	}
	
	public void bindHolder(final CategoryHolder holder,final int pos){
		final List<Filter> filters = categoryFilters.get(pos);
		// The select-all box is passed in so the item adapter can keep it in step with its own
		// checks.
		final FilterAdapter filterAdapter = new FilterAdapter(activity, holder.selectAllBox);
		itemAdapters.add(filterAdapter);
		itemRecyclerViews.add(holder.itemsView);
		filterAdapter.setFilters(filters);
		holder.itemsView.setAdapter(filterAdapter);
		holder.titleView.setText(categories.get(pos).getTitle());
		// Needs at least one filter in the category; an empty one throws IndexOutOfBoundsException
		// here.
		holder.titleView.setTextColor(filters.get(0).getColor());
		
		//judge wether select all
		if (FilterManager.getSelectedFilters().containsAll(filters)) {
			holder.selectAllBox.setChecked(true);
		}
		
		//check all
		holder.selectAllBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A CheckBox toggles itself before onClick runs, so isChecked() already gives the
				// new state.
				filterAdapter.setAllChecked(holder.selectAllBox.isChecked());
			}
		});
		
		//check all and under box is checked
		holder.selectAllLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the surrounding layout does not toggle the box, so it is flipped by
				// hand before the state is applied.
				holder.selectAllBox.setChecked(!holder.selectAllBox.isChecked());
				filterAdapter.setAllChecked(holder.selectAllBox.isChecked());
			}
		});
	}

	@Override
	public long getItemId(int position) {
		// Matches setHasStableIds(true) in the activity: each row's id is its position.
		return position;
	}
	
	@Override
	public int getItemCount() {
		// Throws NullPointerException if called before setCategories.
		return categories.size();
	}
	
	public void setCategories(List<FilterCategory> cates){
		// Empties the list object previously passed in, which is owned by the caller.
		if (categories != null) categories.clear();
		categories = cates;
		if (categoryFilters == null) categoryFilters = new ArrayList<List<Filter>>();
		else {
			for (List<Filter> filters : categoryFilters) {
				filters.clear();
			}
			categoryFilters.clear();
		}
		if (itemAdapters == null) itemAdapters = new ArrayList<FilterAdapter>();
		else {
			// clearFilters empties the same per-category lists that were cleared just above.
			for (FilterAdapter adapter : itemAdapters) {
				adapter.clearFilters();
			}
			itemAdapters.clear();
		}
		if (itemRecyclerViews == null) itemRecyclerViews = new ArrayList<RecyclerView>();
		for(int i=0; i<categories.size(); i++){
			FilterCategory category = categories.get(i);
			List<Filter> tmpList = new ArrayList<Filter>();
			// Copied into a new list, so this adapter's list is a different object from the
			// category's own.
			for (Filter filt : category.getFilters()) {
				tmpList.add(filt);
			}
			categoryFilters.add(tmpList);
		}
		updateListHeight();
	}
	
	private void updateListHeight(){
		// 54 dp per category header plus 62 dp per filter row, e.g. 2 categories with 3 and 4
		// filters give 108 + 434 = 542 dp before conversion to pixels.
		int totalHeight = 54*categories.size();
		for(int i=0; i<categoryFilters.size(); i++){
			totalHeight += 62*categoryFilters.get(i).size();
		}
		recyclerView.getLayoutParams().height = DensityUtil.toPixels(activity, totalHeight);
	}
	
	/**
	 * Two passes: the first gathers every checked filter from every recorded adapter, and the
	 * second walks categoryFilters so the result follows category order. An adapter recorded twice
	 * for the same row adds no duplicate.
	 */
	public List<Filter> getCheckedFilters(){
		List<Filter> checkedFilters = new ArrayList<Filter>();
		for(int i=0; i<itemAdapters.size(); i++){
			Boolean[] checkedStates = itemAdapters.get(i).getCheckedStates();
			for(int j=0; j<checkedStates.length; j++){
				if(checkedStates[j]){
					// checkedStates is indexed in parallel with that adapter's filter list.
					checkedFilters.add(itemAdapters.get(i).getFilters().get(j));
				}
			}
		}
		List<Filter> result = new ArrayList<Filter>();
		for(int i=0; i<categoryFilters.size(); i++){
			for(int j=0; j<categoryFilters.get(i).size(); j++){
				if(checkedFilters.contains(categoryFilters.get(i).get(j))){
					result.add(categoryFilters.get(i).get(j));
				}
			}
		}
		return result;
	}
	
	/**
	 * Unlike getCheckedFilters this is not reordered; the entries follow the order of the recorded
	 * adapters.
	 */
	public List<Filter> getUncheckedFilters(){
		List<Filter> uncheckedFilters = new ArrayList<Filter>();
		for(int i=0; i<itemAdapters.size(); i++){
			Boolean[] checkedStates = itemAdapters.get(i).getCheckedStates();
			for(int j=0; j<checkedStates.length; j++){
				if(!checkedStates[j]){
					uncheckedFilters.add(itemAdapters.get(i).getFilters().get(j));
				}
			}
		}
		return uncheckedFilters;
	}
	
	public void release(){
		if (categories != null) categories.clear();
		if (categoryFilters != null) {
			for (List<Filter> filters : categoryFilters) {
				filters.clear();
			}
			categoryFilters.clear();
		}
		if (itemAdapters != null) {
			for (FilterAdapter adapter : itemAdapters) {
				adapter.clearFilters();
			}
			itemAdapters.clear();
		}
		if (itemRecyclerViews != null) {
			for (RecyclerView recycler : itemRecyclerViews) {
				// Detaches the item views of each nested list that was bound.
				recycler.removeAllViews();
			}
			itemRecyclerViews.clear();
		}
	}
}
