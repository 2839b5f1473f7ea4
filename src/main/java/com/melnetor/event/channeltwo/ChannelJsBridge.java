/*
 * Carries calls from the article page's script into Java for ChannelTwoWebViewActivity.
 * updateLikeStatus stores the page's like state in public fields and sends message 101, which that
 * activity's messageHandler turns into updateLikeView. setShareValue either reuses the
 * EventShareInfo from the previous call or downloads the share image on a worker thread and saves
 * it to a file. It then hands the info to ShareHelper together with shareTarget, which the
 * activity sets before asking the page for share values.
 */
package com.melnetor.event.channeltwo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melnetor.common.R;
import com.melnetor.event.EventShareInfo;
import com.melnetor.event.ShareHelper;
import com.melnetor.event.WebJsInterface;
import com.melnetor.util.BitmapFileUtil;
import com.melnetor.util.ToastUtil;
import com.cydelor.shop.util.BitmapDownloader;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.net.URLDecoder;

public class ChannelJsBridge extends WebJsInterface {

	private final String logTag = "ChannelTwoWebViewInt";
	private EventShareInfo shareInfo;
	
	public static String facebookPackage = "com.facebook.katana";
	public static String whatsappPackage = "com.whatsapp";
	public int likeCount = 0;
	public int liked = 0;
	public String shareTarget;
	private WebView webView;

	public ChannelJsBridge(Activity act, WebView wv, Handler mh) {
		super(act, mh);
		webView = wv;
	}
	
	@JavascriptInterface
	public void updateLikeStatus(int likeCount, int liked) {
		// Both @JavascriptInterface methods are entered on a WebView thread, not the main thread,
		// so all UI work is passed on through handler.
		this.likeCount = likeCount;
		this.liked = liked;
		handler.sendEmptyMessage(101);
	}

	@JavascriptInterface
	public void setShareValue(final String link, final String img, final String title) {
		
		Log.v(logTag, "link:"+link);
		Log.v(logTag, "img:"+img);
		Log.v(logTag, "title:"+title);

		// When offline, this shows only a toast and leaves shareInfo unchanged; the toast is
		// posted to handler because this thread cannot touch the UI.
		if(!NetworkUtil.isAvailable(activity.getApplicationContext())) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.show(activity.getApplicationContext(),
							activity.getString(R.string.common_network_error));
				}
			});
			return;
		}

		// Reuse the already downloaded image when the same content is shared again
		if(shareInfo == null){
			shareInfo = new EventShareInfo();
		}else if(shareInfo.image == null || (!shareInfo.link.equals(link)) || (!shareInfo.imageUrl.equals(URLDecoder.decode(img))) || (!shareInfo.title.equals(title))){
		}else{
			// Reached only when an image is already saved and link, decoded img and title all
			// equal the previous call's values, so sharing happens at once without a new download.
			ShareHelper.getInstance().share(activity, shareInfo, shareTarget);
			return;
		}
		new Thread(new Runnable() { public void run() {
			try {
			    // Image is cleared first so that if the download or save throws, the next call
			    // sees image == null and downloads again instead of reusing an old file.
			    shareInfo.image = null;
			    shareInfo.link = link;
			    shareInfo.imageUrl = URLDecoder.decode(img);
			    shareInfo.title = title;
				if(shareInfo.imageUrl !=null) {
					Bitmap imgbitmap = BitmapDownloader.download(shareInfo.imageUrl);
					File imgFile = BitmapFileUtil.saveBitmap(activity.getApplication(), imgbitmap);
					shareInfo.image = Uri.fromFile(imgFile);
				}
				if(shareInfo.image != null){
					handler.post(new Runnable() {
						public void run() {
							ShareHelper.getInstance().share(activity, shareInfo, shareTarget);
							webView.loadUrl("javascript:shareTongJi()");
						}
					});
				}
				
			} catch (Exception e) {
                
				showError();
			}
	    }}).start();
	}
}
