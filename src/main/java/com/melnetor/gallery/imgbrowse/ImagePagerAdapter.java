/*
 * A pager adapter that shows each image path as a PhotoPreView page, loaded by Glide from the file
 * on disk. It stores the caller's list itself, not a copy, so removals made by the caller reach
 * getCount and getItemPosition after notifyDataSetChanged. Each page is tagged with its path, and
 * getItemPosition reads that tag and the updatedPath mark to decide which pages ViewPager keeps
 * and which it rebuilds.
 */
package com.melnetor.gallery.imgbrowse;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalmero.stycam.R;

import java.io.File;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> paths;
    /**
     * Path whose page must be rebuilt on the next notifyDataSetChanged. The caller sets it, and
     * nothing here clears it.
     */
    private String updatedPath;
    public ImagePagerAdapter(Context context, List<String> paths){
        this.context = context;
        this.paths = paths;
    }

    public void setUpdatedPath(String path){
        this.updatedPath = path;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The page key is the view itself, because instantiateItem returns the same view it adds.
        return arg0 == arg1;
    }
    /**
     * 初始化一个Item
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoPreView imageView = new PhotoPreView(context);
        imageView.initView();
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Decodes the file as an ARGB_8888 bitmap, caches the source on disk, shows browse_defualt
        // until loading is done and skips the fade-in.
        Glide.with(context)
                .load(new File(paths.get(position)))
                .asBitmap()
                .placeholder(R.drawable.browse_defualt)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .dontAnimate()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(imageView);
        // getItemPosition reads this path tag back to find the page's current index.
        imageView.setTag(com.melnetor.common.R.id.tag_position, paths.get(position));
        container.addView(imageView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        return imageView;
    }
    /**
     * Remove页卡
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Cancels any pending Glide load for the page before the page leaves the container.
        Glide.clear((View)object);
        container.removeView((View)object);
    }

    /**
     * Returning POSITION_NONE makes ViewPager destroy and rebuild the page tagged with updatedPath
     * on the next notifyDataSetChanged(). Pages whose path was removed also return POSITION_NONE,
     * and all other pages return their current index, so only the updated page is forced to reload.
     */
    @Override
    public int getItemPosition(Object object){
        String path = (String)((View)object).getTag(com.melnetor.common.R.id.tag_position);
        int index = paths.indexOf(path);
        if(index < 0 || (updatedPath != null && updatedPath.equals(path))){
            return POSITION_NONE;
        }
        return index;
    }
}
