/*
 * Makes a small thumbnail bitmap for one media item at construction and keeps it with the item's
 * URI for the getters. The first constructor picks the source by media type. Images decode from
 * filePath when it is set, otherwise they come from MediaStore's micro thumbnail, and both paths
 * are then rotated. Videos use MediaStore's video micro thumbnail without rotation. The second
 * constructor simply stores a ready bitmap.
 */
package com.dalmero.stycam.thumb;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.melnetor.util.BitmapUtil;

public class MediaThumbnail {
	
	protected ContentResolver resolver;
	
	protected long mediaId;
	
	protected Uri uri;
	
	protected String filePath=null;
	
	private Bitmap thumbnail;
	
	private int rotation;
	
	public MediaThumbnail(ContentResolver resolver, long mediaId, Uri origUri, 
			int rotation, int mediaType) 
	{
		this.resolver=resolver;
		this.mediaId=mediaId;
		this.uri=origUri;
		this.rotation=rotation;
		
		// Called last, so that resolver, mediaId and rotation are already assigned when it reads
		// them.
		createThumbnail(mediaType);
	}
	
	/**
	 * Sets no resolver or rotation, and stores the bitmap as given, even if it is null.
	 */
	public MediaThumbnail(Uri uri,Bitmap bitmap){
		this.uri=uri;
		thumbnail = bitmap;
	}
	
	private void createThumbnail(int mediaType) {
		// media types 0 and 2 are images, 1 is video
		switch(mediaType) {
			case 0:
			case 2:
				if(filePath!=null) {
					thumbnail=BitmapThumbnails.decodeThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
					
					if(thumbnail!=null) {
						thumbnail=BitmapUtil.rotate(thumbnail, this.rotation);
					}
				} else {
					// A failed image lookup is swallowed and leaves thumbnail null.
					try {
						thumbnail=MediaStore.Images.Thumbnails.getThumbnail(resolver, mediaId, 
							MediaStore.Images.Thumbnails.MICRO_KIND, null);
						
						if(thumbnail!=null) {
							thumbnail=BitmapUtil.rotate(thumbnail, this.rotation);
						}
					} catch(Exception ex) {
					}
				}
				
				break;
			// Not wrapped in a try, so a failing video lookup throws out of the constructor.
			case 1:
				thumbnail=MediaStore.Video.Thumbnails.getThumbnail(resolver, mediaId, 
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
				break;
		}
	}

    public Uri getUri() {
		return uri;
	}

	public Bitmap getThumbnail() {
		// Null when no thumbnail could be made, or when the media type matched no case.
		return thumbnail;
	}	
    
}
