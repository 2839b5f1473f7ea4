package com.melnetor.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melnetor.gallery.GalleryUtil.BucketInfo;
import com.melnetor.util.BitmapUtil;
import com.dalmero.stycam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An adapter to show the different folders present on the device
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder>
{
    /**
     * The context used to inflate views and load images
     */
    private Context context = null;
    /**
     * The photo folders
     */
    private List<BucketInfo> folders = new ArrayList<GalleryUtil.BucketInfo>();
    /**
     * Handle item selection
     */
    private FolderSelectionListener listener = null;

    /**
     * Width and height in pixels forced onto every thumbnail view when a holder is created.
     */
    private int thumbSize = 0;
    private Drawable placeholder = null;
    /**
     * Create a new {@code FolderAdapter} instance
     *
     * @param context The application context to be used
     * @param folders The available photo folders
     * @param thumbSize The width and height of the folder thumbnails
     * @param listener The listener to handle item selection
     */
    public FolderAdapter( Context context, List<BucketInfo> folders, int thumbSize, FolderSelectionListener listener )
    {
        this.context = context;
        this.listener = listener;
        this.folders = folders;
        this.thumbSize = thumbSize;
        // Loaded once and shared as the Glide placeholder for every row.
        placeholder = context.getResources().getDrawable(R.drawable.image_loding_cover2);

    }
    
    /**
     * Keeps the given list itself (no copy) and rebinds every visible row from it.
     */
    public void setFolders(List<BucketInfo> folders){
    	this.folders = folders;
    	notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createFolderViewHolder(parent, viewType);
    }

    /**
     * Helper method to create our {@code FolderViewHolder} which contains all UI references
     *
     * @param parent The parent of the item view hierarchy
     * @param viewType The type of the view to be created
     * @return A new instance of {@code FolderViewHolder}
     */
    public FolderViewHolder createFolderViewHolder( ViewGroup parent, int viewType )
    {
        // Inflated against the parent so its layout params resolve, but not attached; RecyclerView
        // attaches the view itself.
        final View view = LayoutInflater.from(context).inflate(R.layout.gallery_photofolder_item_view, parent, false);

        return new FolderViewHolder(view, thumbSize);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position)
    {
        bindFolder(holder, position);
    }

    /**
     * Helper method to bind a folder to the UI
     *
     * @param holder The view holder which contains the instance of the UI
     * @param position The position of the item inside of the adapter
     */
	public void bindFolder( final FolderViewHolder holder, int position)
    {
    	Log.v("onBindViewHolder", "" + position);
    	// A recycled holder may have had its thumbnail hidden, so it is made visible again before
    	// binding.
    	holder.thumbnail.setVisibility(View.VISIBLE);
        final BucketInfo folder = folders.get(position);

        if ( listener != null )
        {
        	// The pressed state marks the selected folder; it is only updated when a listener is
        	// present.
        	holder.itemView.setPressed(listener.isFolderSelected(folder));
        }

        final String path = folder.coverPath;
        holder.nameText.setText(folder.displayName);
        holder.countText.setText("" + folder.imageCount);
        // The decode is fixed at 120x120 whatever thumbSize is; centerCrop fills that square.
        // dontAnimate swaps the placeholder for the image without a crossfade.
        Glide.with(this.context)
		.load(Uri.fromFile(new File(path)))
		.override(120,120)
		.centerCrop()
		.placeholder(placeholder)
		.dontAnimate()
		.listener(new RequestListener<Uri, GlideDrawable>(){
			// When Glide cannot load the cover, the file is decoded directly at 120x120 instead.
			// Returning true keeps Glide from replacing the directly decoded bitmap with its own failure image.
			private boolean showFallback(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource){
                // Glide failed, decode the thumbnail directly from the file
                Bitmap bitmap = BitmapUtil.decodeBitmap(path, 120, 120);
				holder.thumbnail.setImageBitmap(bitmap);
				return true;
			}
			@Override
			public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
				return showFallback(e, model, target, isFirstResource);
			}
			@Override
			public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
				// Returning false lets Glide set the loaded drawable on the thumbnail as usual.
				return false;
			}
		})
		.into(holder.thumbnail);
        // Re-set on every bind so the click reports this row's folder, not the one the recycled
        // view showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onFolderClick(folder);
			}
		});
    }

    @Override
    public int getItemCount()
    {
        return folders.size();
    }
    
    @Override
    public int getItemViewType(int position)
    {
        // Every position is its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }
    
    /**
     * A {@code FolderViewHolder} holds references to all UI components to prevent to retrieve them all the time when
     * data changes
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Holds a thumbnail for the folder
         */
        public ImageView thumbnail = null;
        /**
         * Holds the name of the folder
         */
        public TextView nameText = null;
        /**
         * Holds the number of images contained in the folder
         */
        public TextView countText = null;

        /**
         * Create a new {@code FolderViewHolder} instance
         *
         * @param view The root view of our item
         * @param thumbSize The width and height of the thumbnail
         */
        public FolderViewHolder( View view , int thumbSize)
        {
            super(view);

            thumbnail = (ImageView) view.findViewById(R.id.iv_data);
            nameText = (TextView) view.findViewById(R.id.tv_foldername);
            countText = (TextView) view.findViewById(R.id.tv_photonum);
            
            // The thumbnail's layout params must already exist from inflation; they are
            // overwritten to make it a thumbSize square.
            ViewGroup.LayoutParams lp=thumbnail.getLayoutParams();
            lp.height = thumbSize;
            lp.width = thumbSize;
            thumbnail.setLayoutParams(lp);
        }
    }

    /**
     * Callback for folder clicks and for asking which folder shows as selected.
     */
    public interface FolderSelectionListener
    {
        /**
         * Handle when a photo folder is selected
         *
         * @param folder The folder that was successfully selected
         */
        public void onFolderClick( BucketInfo folder );
        /**
         * Whether the given folder is currently selected
         *
         * @param folder The folder to check
         */
        public boolean isFolderSelected( BucketInfo folder );
    }
}
