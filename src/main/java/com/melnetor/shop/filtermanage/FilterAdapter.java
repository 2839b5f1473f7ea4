/*
 * Binds one category's filters as rows, each with a thumbnail, name, color circle and checkbox.
 * Check state lives in checkedStates, an array parallel to the filter list. It is seeded from
 * FilterManager's selected filters on the first setFilters and then changed only by clicks or
 * setAllChecked. A click stores the new state and rebinds that row. The rebind plays a fade on the
 * row's overlay and refreshes the shared select-all box. CategoryAdapter reads the states back
 * through getCheckedStates and getFilters.
 */
package com.melnetor.shop.filtermanage;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.util.DensityUtil;
import com.dalmero.stycam.R;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder>{
	
	private final String tag = "FilterCateAdapter";
	Activity activity;
	List<Filter> filters;
	/**
	 * checkedStates[i] belongs to filters.get(i); every entry is a non-null Boolean once built,
	 * which allChecked and the bind step rely on when unboxing.
	 */
	Boolean[] checkedStates;
	/**
	 * Owned by the category row; each item bind and each click-triggered rebind sets it to
	 * allChecked().
	 */
	CheckBox selectAllBox;
	/**
	 * 0 during ordinary binds, so the fade is applied with no visible animation; a click sets it
	 * to 200 ms for the single rebind that follows, and the fade methods put it back to 0.
	 */
	private int animDuration = 0;
	
	public FilterAdapter(Activity activity, CheckBox selectAll){
		this.activity = activity;
		selectAllBox = selectAll;
	}
	
	@Override
	public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
	
	public FilterHolder createHolder(ViewGroup parent, int viewType){
		View view = LayoutInflater.from(activity).inflate(R.layout.filter_manager_item, parent,false);
		return new FilterHolder(view);
	}
	
	@Override
	public void onBindViewHolder(final FilterHolder holder,final int pos) {
		bindHolder(holder, pos);
	}
	
	public void bindHolder(final FilterHolder holder, final int pos){
		Filter filter = filters.get(pos);

		holder.thumbView.setWidth(DensityUtil.toPixels(this.activity, 45));
		holder.thumbView.setHeight(DensityUtil.toPixels(this.activity, 50));
		holder.thumbView.setBitmap(filter.getThumbnail());
		holder.nameView.setText(filter.getName());
		holder.checkBox.setChecked(checkedStates[pos]);
		if(checkedStates[pos]){
			// With setFillAfter the overlay keeps its end alpha, so a 0 ms fade still leaves it
			// fully hidden or shown.
			fadeOut(holder.selectView, animDuration);
			holder.nameView.setTextColor(Color.parseColor("#464646"));
		} else {
			fadeIn(holder.selectView, animDuration);
			holder.nameView.setTextColor(Color.parseColor("#B3B3B3"));
		}
		selectAllBox.setChecked(allChecked());

		holder.checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled itself, so its current state is stored.
				checkedStates[pos] = holder.checkBox.isChecked();
				animDuration = 200;
				// The rebind applies the new state, runs the 200 ms fade and refreshes the
				// select-all box.
				notifyItemChanged(pos);
			}
		});
		holder.itemLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the row itself leaves the box untouched, so the stored state is the
				// inverse of the box.
				checkedStates[pos] = !holder.checkBox.isChecked();
				animDuration = 200;
				notifyItemChanged(pos);
			}
		});

        holder.itemLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });

        holder.colorCircle.setRadius(DensityUtil.toPixels(activity, 12));
		holder.colorCircle.setColor(filter.getColor());
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemCount() {
		return filters.size();
	}
	
	public void setFilters(List<Filter> filt){
		if (filters != null) filters.clear();
		filters = filt;
		// The states are built only on the first call; later calls reuse the existing array.
		if (checkedStates == null) {
			checkedStates = new Boolean[filters.size()];
			for(int i=0; i<checkedStates.length; i++){
				// contains uses Filter.equals, so a filter counts as checked when it equals an
				// entry in the global selection.
				checkedStates[i] = FilterManager.getSelectedFilters().contains(filters.get(i)); 
			}
		}
	}
	
	public void setAllChecked(Boolean b){
		if (checkedStates != null) {
			for(int i=0; i<checkedStates.length; i++){
				checkedStates[i] = b;
			}
			// Rebinds every row with animDuration normally 0, so the overlays switch without a
			// visible fade.
			notifyDataSetChanged();
		}
	}
	
	public Boolean[] getCheckedStates(){
		// Returns the live array, not a copy.
		return checkedStates;
	}
	
	private void fadeIn(View v, int duration){
		if(v == null || duration < 0) return;
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(duration);
		// Reset after being read, so only the first fade after a click is animated.
		animDuration = 0;
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
	
	private void fadeOut(View v, int duration){
		if(v == null || duration < 0) return;
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(duration);
		animDuration = 0;
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
	
	private boolean allChecked(){
		// An empty array returns true, so a category with no filters shows select-all as checked.
		for(Boolean b : checkedStates){
			if(!b) return false;
		}
		return true;
	}

	public void clearFilters() {
		// Empties the list shared with CategoryAdapter, but checkedStates keeps its length.
		if (filters != null) filters.clear();
	}
	
	public List<Filter> getFilters(){
		return filters;
	}
	
	public static class FilterHolder extends ViewHolder{
		ManageThumbView thumbView;
		TextView nameView;
		CheckBox checkBox;
		CircleView colorCircle;
		RelativeLayout itemLayout;
		View selectView;
		public FilterHolder(View view){
			super(view);
			thumbView = (ManageThumbView) view.findViewById(R.id.filter_tmb);
			nameView = (TextView) view.findViewById(R.id.filter_name);
			checkBox = (CheckBox) view.findViewById(R.id.filter_checkbox);
			colorCircle = (CircleView) view.findViewById(R.id.filter_circle);
			selectView = view.findViewById(R.id.filter_select);
			itemLayout = (RelativeLayout) view.findViewById(R.id.filter_relativelayout);
		}
	}
}
