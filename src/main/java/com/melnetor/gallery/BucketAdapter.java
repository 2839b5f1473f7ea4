/*
 * Shows one grid cell per BucketInfo, with the bucket's display name and a cover image. The cover
 * is requested through the hosting GalleryActivity's galleryUtil.loadImage, which gets the cover
 * path, the cell's ImageView and the activity's loadingCover bitmap. Cells are reused through a
 * ViewHolder kept in each view's tag. The context must be that GalleryActivity. setBuckets swaps
 * the list and redraws the grid.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.gallery.GalleryUtil.BucketInfo;
import com.dalmero.stycam.R;

import java.util.List;

public class BucketAdapter extends BaseAdapter{
	private Context context = null;
	private List<BucketInfo> buckets = null;
	public BucketAdapter(Context context, List<BucketInfo> buckets){
		this.context = context;
		this.buckets = buckets;
	}
	
	@Override
	public int getCount() {
		// Throws if the list given to the constructor or setBuckets is null.
		return buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh view is inflated and searched for its children; a reused view gets them
		// back from its tag.
		if( convertView == null ) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bucket_grid, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.floder_image);
			holder.label = (TextView)convertView.findViewById(R.id.floder_text);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();
		// The cast throws ClassCastException for any context that is not a GalleryActivity; the
		// null check below only skips binding when the context is null.
		final GalleryActivity activity = (GalleryActivity)context;
		if(activity != null) {
			final BucketInfo bucketinfo = buckets.get(position);
			holder.label.setText(bucketinfo.displayName);
			activity.galleryUtil.loadImage(bucketinfo.coverPath, holder.icon, activity.loadingCover.getBitmap());
		}
		return convertView;
	}

	
	private class ViewHolder {
		ImageView icon;
		TextView label;
	}
	
	public void setBuckets(List<BucketInfo> buckets){
		this.buckets = buckets;
		// Makes the grid ask for getCount and getView again, so the new list is shown.
		notifyDataSetChanged();
	}
}
