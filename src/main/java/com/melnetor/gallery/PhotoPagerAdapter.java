/*
 * Supplies one full-screen ImageView page per photo in a list. Glide loads the file when the pager
 * creates the page, and that load is cancelled when the page is destroyed.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * Pages of full-size photos for the photo preview.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private List<GalleryUtil.PhotoInfo> photos;
    private final Activity activity;

    public PhotoPagerAdapter(List<GalleryUtil.PhotoInfo> photos, Activity activity) {
        this.photos = photos;
        this.activity = activity;
    }

    public void setPhotos(List<GalleryUtil.PhotoInfo> photos) {
        this.photos = photos;
        // Because getItemPosition always returns POSITION_NONE, this makes the pager rebuild every
        // page from the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key that instantiateItem returns is the view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(activity).load(new File(photos.get(position).path)).fitCenter().into(view);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Clearing first cancels any pending load for the view before the view leaves the
        // container.
        Glide.clear((View) object);
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
