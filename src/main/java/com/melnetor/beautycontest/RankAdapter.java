/*
 * Feeds a RecyclerView with ranked works. onCreateViewHolder inflates a small item, looks up its
 * five child views once into a WorkHolder and sizes the item from the screen width.
 * onBindViewHolder loads the work's image through Glide from a path given by
 * ImageCachePathResolver and shows the likes count. It then shows either a medal icon for the
 * first three positions or an icon plus ordinal text for the rest. Image taps go to whatever
 * listener setItemClickListener last stored, because the click handler reads the field when
 * tapped.
 */
package com.melnetor.beautycontest;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetor.beautycontest.model.infos.DetailWorkInfo;
import com.melnetor.util.AppUtil;
import com.melnetor.util.DensityUtil;
import com.dalmero.stycam.R;
import com.cydelor.common.utils.cache.ImageCachePathResolver;

import java.util.List;

public class RankAdapter extends RecyclerView.Adapter {

	private Context context = null;
	/**
	 * Read by position at bind time; a null list gives zero items instead of an exception.
	 */
	private List<DetailWorkInfo> workList = null;
	// rank icon resource id
	private int[] rankIcons = { R.drawable.ic_rank_1st, R.drawable.ic_rank_2nd,
			R.drawable.ic_rank_3rd, R.drawable.ic_rank_others };

	public RankAdapter(Context context, List<DetailWorkInfo> workList) {
		this.context = context;
		this.workList = workList;
	}

	public WorkHolder createHolder(ViewGroup parent, int viewType) {

		// The item is inflated with a null root, so the root's layout params from the XML are not
		// kept; applyItemSize afterwards gives it explicit RecyclerView params.
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.layout_ranklist_small_item, null);

		ImageView image = (ImageView) itemView.findViewById(R.id.iv_content);
		TextView likesText = (TextView) itemView.findViewById(R.id.tv_likes);
		TextView rankText = (TextView) itemView.findViewById(R.id.tv_rank);
		ImageView afterThreeIcon = (ImageView) itemView
				.findViewById(R.id.iv_rank_afterthree);
		ImageView topThreeIcon = (ImageView) itemView
				.findViewById(R.id.iv_rank_topthree);

		WorkHolder holder = new WorkHolder(itemView, image, likesText,
				rankText, topThreeIcon, afterThreeIcon);
		applyItemSize(context, itemView);

		return holder;
	}

	/**
	 * Gives the same width and 3:4 height that applyItemSize works out, so callers can size images
	 * to match an item.
	 */
	public Point getImageSize() {
		int margin = DensityUtil
				.dpToPx(context, 16) * 5 / 2;
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int width = (dm.widthPixels - margin) / 2;

		width += DensityUtil.dpToPx(context, 12);
		int height = (int) (width / 0.75f);
		return new Point(width, height);
	}

	public void applyItemSize(Context context, View itemView) {
		// Two and a half 16dp margins are removed from the screen width, half is taken, and 12dp
		// is added; the height is width / 0.75. If dpToPx gives 48 for 16 and 36 for 12 on a
		// 1080px screen, width = (1080 - 120) / 2 + 36 = 516 and height = 688.
		int margin = DensityUtil.dpToPx(context, 16) * 5 / 2;
		int width = (context.getResources().getDisplayMetrics().widthPixels - margin) / 2
				+ DensityUtil.dpToPx(context, 12);
		RecyclerView.LayoutParams param = new RecyclerView.LayoutParams(
				width, (int) (width / 0.75f));
		itemView.setLayoutParams(param);
	}

	public void bindHolder(final WorkHolder holder, final int position) {

		// A holder without its image view is left unbound.
		if (holder.image == null) {
			return;
		}
		final DetailWorkInfo work = workList.get(position);
		String url = ImageCachePathResolver
				.resolve((work.getImgUrl()), context);
		Glide.with(context).load(url).placeholder(R.drawable.ic_browse_default_34)
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
		holder.image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The first argument is always 0; the second is the position captured at bind
				// time.
				if (itemClickListener != null) {
					itemClickListener.onItemClick(0, position);
				}
			}
		});

		holder.likesText.setText(AppUtil.formatCount(work.getLikesCount()));
		// Positions 0, 1 and 2 pick their own medal; position 7 picks index 3, the shared icon.
		int iconIndex = position < 3 ? position : rankIcons.length - 1;
		int iconId = rankIcons[iconIndex];
		// Each branch sets both icons and the rank text, so a recycled holder never keeps the
		// other branch's visibility.
		if (position < 3) {
			holder.topThreeIcon.setImageResource(iconId);
			holder.topThreeIcon.setVisibility(View.VISIBLE);
			holder.afterThreeIcon.setVisibility(View.GONE);
			holder.rankText.setVisibility(View.GONE);
		} else {
			holder.afterThreeIcon.setImageResource(iconId);
			holder.topThreeIcon.setVisibility(View.GONE);
			holder.afterThreeIcon.setVisibility(View.VISIBLE);
			holder.rankText.setVisibility(View.VISIBLE);

			// Position 3 shows "4th"; the suffix is always "th".
			holder.rankText.setText(String.valueOf(position + 1) + "th");
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		bindHolder((WorkHolder) holder, position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public int getItemCount() {
		return workList == null ? 0 : workList.size();
	}

	/**
	 * Holds the child views found once in createHolder, so bindHolder does no view lookups.
	 */
	public static class WorkHolder extends RecyclerView.ViewHolder {
		ImageView image = null;
		ImageView topThreeIcon = null;
		ImageView afterThreeIcon = null;
		TextView likesText = null;
		TextView rankText = null;

		public WorkHolder(View view, ImageView image, TextView likesText,
				TextView rankText, ImageView topThreeIcon,
				ImageView afterThreeIcon) {
			super(view);
			this.image = image;
			this.likesText = likesText;
			this.rankText = rankText;
			this.topThreeIcon = topThreeIcon;
			this.afterThreeIcon = afterThreeIcon;
		}
	}

	private ItemClickListener itemClickListener = null;

	public void setItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

}
