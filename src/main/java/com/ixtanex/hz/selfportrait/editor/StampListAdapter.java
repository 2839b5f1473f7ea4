/*
 * Shows one stamp's stickers as 96 dp image tiles. The constructor copies the sticker paths. Each
 * bind decodes its sticker from a file or an asset and tags the tile with its path. Clicks go to
 * the listener, when one is set.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelor.stamp.Stamp;
import com.cydelor.stamp.StampTag;
import com.melnetor.util.DensityUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The stickers of one category in a grid. Each tile carries a StampTag with the sticker's path.
 */
public class StampListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public interface Listener {
		void onItemClick(View view, int position);
	}

	private final Context context;
	private final List<String> items = new ArrayList<String>();
	private Listener listener = null;

	public StampListAdapter(Context context, Stamp stamp) {
		this.context = context;
		// Copying the paths keeps the grid's count fixed even if the stamp's list changes later; a
		// null list gives an empty grid.
		if (stamp.getItems() != null) {
			items.addAll(stamp.getItems());
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView view = new ImageView(context);
		int size = DensityUtil.dip2px(context, 96);
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
		// FIT_CENTER keeps each sticker's aspect ratio inside the full-width tile.
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		ImageView view = (ImageView) holder.itemView;
		String path = items.get(position);
		// Decoded on every bind, on the calling thread; a failed decode leaves the tile empty.
		view.setImageBitmap(decode(path));
		// The tag is how a click handler learns the sticker's path from the view it gets.
		view.setTag(new StampTag(path));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, position);
				}
			}
		});
	}

	/** A sticker is a file, or an asset for the built-in category. */
	private Bitmap decode(String path) {
		try {
			// A path that exists as a file wins; anything else is opened as an asset, and any
			// failure on either route returns null.
			if (new File(path).exists()) {
				return BitmapFactory.decodeFile(path);
			}
			InputStream in = context.getAssets().open(path);
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		} catch (Exception e) {
			return null;
		}
	}
}
