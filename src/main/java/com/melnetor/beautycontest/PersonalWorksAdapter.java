/*
 * RecyclerView adapter that shows works as fixed-size thumbnails with likes and a defeat
 * percentage, and runs a selection mode for deletion. In NORMAL status a tap reports the position
 * to the ItemClickListener; a long tap switches to DELETE and selects that work, after which taps
 * toggle works in selectedWorks and report the count to the SelectionListener. setStatus(NORMAL)
 * clears the selection and rebinds every row. Binding the last position of a list with six or more
 * items calls onReachedEnd.
 */
package com.melnetor.beautycontest;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetor.beautycontest.model.infos.DetailWorkInfo;
import com.melnetor.common.R;
import com.melnetor.util.AppUtil;
import com.cydelor.common.utils.cache.ImageCachePathResolver;

import java.util.ArrayList;
import java.util.List;

public class PersonalWorksAdapter extends RecyclerView.Adapter<PersonalWorksAdapter.WorkViewHolder> {

	/**
	 * NORMAL sends taps to the item click listener; DELETE makes taps toggle selection.
	 */
	enum STATUS {
		NORMAL, DELETE
	}

	private Context context = null;
	private List<DetailWorkInfo> works = null;

	/**
	 * getSelectedWorks hands out this same list, so callers see later changes to it.
	 */
	private List<DetailWorkInfo> selectedWorks = new ArrayList<DetailWorkInfo>();

	/**
	 * Read once in the constructor and formatted with each work's defeat count.
	 */
	private String defeatFormat = null;

	STATUS status = STATUS.NORMAL;
	private SelectionListener listener = null;
	private ItemClickListener itemClickListener;

	public PersonalWorksAdapter(Context context, List<DetailWorkInfo> works) {
		this.context = context;
		this.works = works;

		defeatFormat = context.getResources().getString(
				R.string.text_bct_defeat_percent);
	}

	public List<DetailWorkInfo> getSelectedWorks() {
		return selectedWorks;
	}

	public STATUS getStatus() {
		return status;
	}

	public void setStatus(STATUS st) {
		status = st;

		// Leaving for NORMAL drops every selection; switching to DELETE keeps the current one.
		if (status == STATUS.NORMAL)
			selectedWorks.clear();

		notifyDataSetChanged();
	}

	public void setWorks(List<DetailWorkInfo> works) {
		this.works = works;

		notifyDataSetChanged();
	}

	public void setListener(SelectionListener l) {
		listener = l;
	}

	public WorkViewHolder createHolder(ViewGroup parent,
			int viewType) {
		// Inflated without a parent, so the view gets no layout params; setItemSize assigns
		// RecyclerView.LayoutParams for the cell.
		View v = LayoutInflater.from(context).inflate(
				com.dalmero.stycam.R.layout.layout_personalwork_small_item, null);

		ImageView thumbImg = (ImageView) v
				.findViewById(com.dalmero.stycam.R.id.iv_content);

		TextView likesView = (TextView) v.findViewById(com.dalmero.stycam.R.id.tv_likes);
		TextView defeatView = (TextView) v.findViewById(com.dalmero.stycam.R.id.tv_defeat);

		View selectView = v.findViewById(com.dalmero.stycam.R.id.view_select);

		setItemSize(context, v);

		return new WorkViewHolder(v, thumbImg, likesView, defeatView, selectView);
	}

	public Point getThumbSize() {

		int padding = (int) context.getResources().getDimension(
				com.melnetor.makeup.R.dimen.activity_horizontal_margin);
		// Integer math gives 2.5 margins; with a 16 px margin that is 24 + 16 = 40 px.
		int margin = padding * 3 / 2 + padding;
		// Half of the remaining width; on a 1080 px screen (1080 - 40) / 2 = 520 px.
		int thumbWidth = (context.getResources().getDisplayMetrics().widthPixels - margin) / 2;
		// Height is width / 0.75, a 3:4 cell; 520 px wide gives 693 px.
		int thumbHeight = (int) (thumbWidth / 0.75F);
		return new Point(thumbWidth, thumbHeight);
	}
	/**
	 * Same calculation as getThumbSize, so the size callers get from it matches the cells laid out
	 * here.
	 */
	public static void setItemSize(Context context, View v) {

		int padding = (int) context.getResources().getDimension(
				com.melnetor.makeup.R.dimen.activity_horizontal_margin);
		int margin = padding * 3 / 2 + padding;
		int thumbWidth = (context.getResources().getDisplayMetrics().widthPixels - margin) / 2;
		int thumbHeight = (int) (thumbWidth / 0.75F);
		
		v.setLayoutParams(new RecyclerView.LayoutParams(thumbWidth, thumbHeight));
	}

	public void bindItem(WorkViewHolder h, final int i) {

		// Rows without a thumbnail view are skipped entirely.
		if (h.thumbView == null)
			return;

		final DetailWorkInfo work = works.get(i);
		String img_path = ImageCachePathResolver.resolve(work.getImgUrl(), this.context);
		// Glide shows the placeholder until the image loads and caches both source and resized
		// data on disk.
		Glide.with(this.context).load(img_path).placeholder(com.dalmero.stycam.R.drawable.ic_browse_default_34).diskCacheStrategy(DiskCacheStrategy.ALL).into(h.thumbView);

		if (defeatFormat != null)
			h.defeatView.setText(String.format(defeatFormat,
					work.getDefeatCount()));
		h.likesView.setText(AppUtil.formatCount(work.getLikesCount()));

		// Recomputed on each bind because recycled holders may still show the marker from another
		// work.
		if (status == STATUS.DELETE && selectedWorks.contains(work)) {
			h.selectView.setVisibility(View.VISIBLE);
		} else {
			h.selectView.setVisibility(View.GONE);
		}
		final WorkViewHolder holder = h;
		h.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (status) {
				case DELETE:
					// The marker's visibility stands for the current selected state of this row.
					if (holder.selectView.getVisibility() == View.VISIBLE) {
						holder.selectView.setVisibility(View.GONE);
						selectedWorks.remove(work);
					} else {
						holder.selectView.setVisibility(View.VISIBLE);
						if (!selectedWorks.contains(work))
							selectedWorks.add(work);
					}

					if (listener != null)
						listener.onSelectionChanged(selectedWorks.size());

					break;
				case NORMAL:
					if (itemClickListener != null){
						// i is the position captured when this row was bound.
						itemClickListener.onItemClick(1,i);
					}
				default:
					break;
				}

			}

		});

		h.itemView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				// Only a long press in NORMAL is consumed; in DELETE it returns false and leaves
				// the event unhandled.
				if (status != STATUS.DELETE) {
					status = STATUS.DELETE;

					if (!selectedWorks.contains(work))
						selectedWorks.add(work);

					if (listener != null)
						listener.onSelectionChanged(selectedWorks.size());

					// Rebinds every row so all of them switch to DELETE handling.
					notifyDataSetChanged();
					return true;
				}

				return false;
			}

		});

		// With six works, binding position 5 calls onReachedEnd; with five works it is never
		// called.
		if (i == works.size() - 1) {
			// The last item, reached the bound.
			if (works.size() >= 6 && listener != null)
				listener.onReachedEnd();
		}
	}

	@Override
	public int getItemCount() {

		// A null list counts as zero items.
		return works == null ? 0 : works.size();
	}

	public void onBindViewHolder(PersonalWorksAdapter.WorkViewHolder viewHolder, int i) {

		bindItem(viewHolder, i);
	}

	@Override
	public PersonalWorksAdapter.WorkViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		return createHolder(viewGroup, i);
	}

	public static class WorkViewHolder extends RecyclerView.ViewHolder {

		ImageView thumbView = null;
		TextView likesView = null;
		TextView defeatView = null;

		View selectView = null;

		public WorkViewHolder(View v, ImageView thumbImg, TextView likesView, TextView defeatView, View selectView) {
			super(v);

			this.thumbView = thumbImg;
			this.likesView = likesView;
			this.defeatView = defeatView;
			this.selectView = selectView;
		}

	}

	public static interface SelectionListener {

		public void onReachedEnd();

		public void onSelectionChanged(int count);
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

}
