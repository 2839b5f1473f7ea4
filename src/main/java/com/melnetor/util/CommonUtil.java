/*
 * Static helpers for an Android app's photo and sharing screens. They cover file and stream
 * handling, finding and loading images from the media store and content URIs, probing network
 * state, opening profile pages in apps or a browser, and running a task behind a progress dialog.
 * runWithProgress shows a dialog, runs the task on a new thread through ProgressTask, and posts
 * the dismissal back through the given Handler. getNetworkType sorts the active connection into
 * integer codes, and isNetworkLimited reads those codes. Several values (screenRatio, debuggable,
 * counter, cachedBitmap) sit in static fields shared by every caller in the process.
 */
package com.melnetor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.melnetor.common.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class CommonUtil {
    public static boolean enabled = false;  
    /**
     * Returned by getCachedBitmap; it stays null until some caller assigns it.
     */
    public static Bitmap cachedBitmap = null;

    /**
     * Throws AssertionError whenever condition is false. Because the throw is explicit, it fires
     * even when JVM assertions are disabled.
     */
    public static void requireTrue(boolean condition) {
        if (!condition) throw new AssertionError();
    }
    
    /**
     * Accepts null and swallows any Throwable from close, Errors included, so it can sit in a
     * finally block without replacing an exception already in flight.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Throwable t) {
            // ignore;
        }
    }
    
    /**
     * Blocks until t ends. If the waiting thread is interrupted, the trace is printed and the
     * method returns early while t may still be running, and the interrupt status stays cleared as
     * InterruptedException leaves it.
     */
    public static void joinQuietly(Thread t) {
        if (t == null) return;
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Creates or truncates the file at path, then writes all of data. Failures are printed, not
     * thrown, so callers cannot tell a partial or missing file from success; the stream is closed
     * in every case.
     */
    public static void saveBytes(byte[] data, String path) {
        FileOutputStream ostream = null;
        try {
            ostream = new FileOutputStream(path);
            ostream.write(data);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(ostream);
        }
    }
    
    /**
     * Each coordinate is cast to int, which truncates toward zero: RectF(1.7, -0.5, 10.9, 20.2)
     * becomes Rect(1, 0, 10, 20).
     */
    public static Rect toRect(RectF rf) {
        return new Rect((int) rf.left, (int) rf.top, (int) rf.right, (int) rf.bottom);
    }
    
	/**
	 * Returns true as soon as any network listed by getAllNetworkInfo is CONNECTED, not only the
	 * active one. A missing service, a null array or any exception gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager connMgr = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
			if(null != connMgr){
				NetworkInfo[] info = connMgr.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++)
						if (info[i].getState() == NetworkInfo.State.CONNECTED)
							return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is absent, so reaching the
	 * next line means it is installed; packagePath is used as a package name.
	 */
	public static boolean isPackageInstalled(Context context, final String packagePath)
	{
		final PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packagePath, 0);
			installed = true;
		} catch (NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
    
    @SuppressWarnings("deprecation")
	public static Uri findImageUri(Activity activity, String targetPath){
    	// Base for the returned URI; the query below reads the external images table.
    	Uri contentImageUri = Uri.parse("content://media/external/images/media");
    	// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here. Rows
    	// come sorted by bucket name, and each row is scanned until its _data path equals
    	// targetPath exactly; null is returned when none matches.
    	Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "bucket_display_name");
    	Uri res = null;
        for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {  
            String name = cursor.getString(cursor.getColumnIndex("_data"));
            if(targetPath.equals(name)){
            	int id = cursor.getInt(cursor.getColumnIndex("_id"));
            	res = Uri.withAppendedPath(contentImageUri, "" + id);
            	break;
            }
        }  
        return res;
    }
	
	/**
	 * Returns the image as JPEG bytes where it can. A known non-JPEG type is decoded through
	 * BitmapUtil within 1024 by 1024 and recompressed to JPEG. A JPEG, or a type the resolver
	 * cannot report (null), is copied byte for byte. Read failures are printed and give null.
	 */
	public static byte[] readImageBytes(Context context, Uri uri) {
		byte[] pickedImageBytes = null;
		String mime = context.getContentResolver().getType(uri);
		if (mime != null && !mime.equalsIgnoreCase("image/jpeg")) {
			Bitmap image = BitmapUtil.decodeUri(uri, context, 1024, 1024);
			DebugLogger.debug("ImageUtil", "Image Type: " + mime); 
			
			pickedImageBytes = BitmapUtil.compress(image, CompressFormat.JPEG);
		} else {
			byte[] buffer = new byte[1024];
			int bytesRead;
			try {
				InputStream inputStream = context.getContentResolver().openInputStream(uri);
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				do {
					bytesRead = inputStream.read(buffer);
					// The loop ends once read returns -1 at end of stream.
					if (bytesRead > 0)
						output.write(buffer, 0, bytesRead);
				} while (bytesRead > 0);
				pickedImageBytes = output.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pickedImageBytes;
	}
	
	/**
	 * Shows a non-cancelable dialog, then runs task on a new thread and returns at once, before
	 * task finishes. ProgressTask posts the dismissal through handler, so handler should belong to
	 * the thread that showed the dialog.
	 */
	public static void runWithProgress(Activity activity, Runnable task, Handler handler) {
		Dialog progressDialog = new Dialog(activity, R.style.Theme_dialog);
		progressDialog.setContentView(R.layout.camera_panel_progress);
		progressDialog.setCancelable(false);
		progressDialog.show();

		Thread t = new Thread(new ProgressTask(activity, task, progressDialog, handler));
		t.start();
	}	
	
	/**
	 * Holds the last value read successfully. If reading the flags throws, isDebuggable returns
	 * this earlier value, which starts as false.
	 */
	private static boolean debuggable = false;
	
	public static boolean isDebuggable(final Context context) {
		try {
			debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception e) {
			
		}
		return debuggable;
	}
	
    /**
     * Runs the caller's task on the worker thread and hands the dialog's dismissal back to the
     * handler's thread.
     */
    private static class ProgressTask implements Runnable {
        private final Runnable task;
        private final Dialog dialog;
        private final Handler handler;
        private final Activity activity;
        private final Runnable dismissRunnable = new Runnable() {
			@Override
			public void run() {
				 // This runs on the handler's thread after the task, when the activity may already
				 // be finishing, so dismiss is called only while the activity is not finishing and
				 // the dialog still has a window.
				 if(activity.isFinishing() || (dialog.getWindow()==null)){
					 return;
				 }else
				     dialog.dismiss();
			}
        };

        public ProgressTask(Activity activity, Runnable task, Dialog dialog, Handler handler) {
            this.dialog = dialog;
            this.task = task;
            this.handler = handler;
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
            	handler.post(dismissRunnable);            	
            }
        }
    }
    
    /**
     * A process-wide count shared by all callers; incrementCounter, getCounter and resetCounter
     * read and write it without synchronization.
     */
    private static int counter = 0;
    
    public static void incrementCounter() {
    	counter++;
    }
    
    public static int getCounter() {
    	return counter;
    }
    
    public static void resetCounter() {
    	counter = 0;
    }
    
    /**
     * True when aspect is within 0.01 of 9/16 = 0.5625. For example, 720/1280 = 0.5625 passes,
     * while 1080/2340 ≈ 0.4615 does not.
     */
    public static boolean isAspect916(float aspect) {
    	return (Math.abs(aspect - 9/16f) < 0.01F); // calc screen aspect 
    }
    
    public enum TYPE {
    	GALLERY,
    	CAMERA,
    }
    
    /**
     * Zero means not yet computed. The first call with a non-null context fixes the value for the
     * rest of the process.
     */
    private static float screenRatio = 0;
    
    public static float getScreenRatio(Context context){    	
		
		if (screenRatio == 0)
		{
			// A null context returns 0.75 without caching it, so a later call with a context still
			// computes the real ratio.
			if (context == null) return 0.75f;

			DisplayMetrics m = context.getResources().getDisplayMetrics();			
			// Width over height in pixels at the time of the first call; for example, 1080 by 1920
			// gives 0.5625. A later rotation is not reflected.
			screenRatio = (m.widthPixels * 1.0f / m.heightPixels);
		}
    	return screenRatio;
    	
    }
	
	public static int currentUnixTime() {
    	// Seconds since the epoch, narrowed to int by intValue.
    	return new Long(System.currentTimeMillis() / 1000).intValue();
    }
	
	/**
	 * 创建选择图片的Intent
	 * @param type 参考{@link com.melnetor.util.CommonUtil.TYPE}
	 */
	public static Intent createImageIntent(TYPE type) {
		Intent i = null;
		switch (type) {
		case GALLERY:
			i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
			break;
		case CAMERA:
			i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The capture target is a timestamped file such as DCIM/Camera/IMG_<seconds>.jpg under
			// the public external storage directory; the camera app writes its photo there through
			// EXTRA_OUTPUT.
			File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM+"/Camera/IMG_"+System.currentTimeMillis() / 1000+".jpg");
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			break;
		default:
			break;
		}
		// Null only when no case matched.
		return i;
	}
	
	/**
	 * 打开facebook的官方主页，使用Facebook应用打开，若未安装，则使用浏览器打开
	 * @param activity
	 */
	public static void openFacebookPage(Activity activity) {
		if(CommonUtil.isPackageInstalled(activity, "com.facebook.katana")) {
			final String FbAppId = "YOUR_FACEBOOK_PAGE_ID";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+FbAppId));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
			}
		} else {
			try {
				String url = "https://www.facebook.com/example.photo.page/";
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
                ToastUtil.showToast(activity, R.string.no_browser_alter);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * When the app is installed, this first tries the _u link limited to that package, then the
	 * plain profile URL in any viewer. Without the app it goes straight to the plain URL. A toast
	 * shows only when no activity can be started.
	 */
	public static void openInstagramProfile(Activity activity, String id) {
		final boolean installed = isPackageInstalled(activity, "com.instagram.android");
		if (installed) {
			String link = "https://www.instagram.com/_u/" + id;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setPackage("com.instagram.android");
			intent.setData(Uri.parse(link));
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
                try {
                    String url = "https://www.instagram.com/" + id;
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e2) {
                    ToastUtil.showToast(activity, R.string.no_browser_alter);
                    anfe.printStackTrace();
                }
			}
		} else {
            try {
                String url = "https://www.instagram.com/" + id;
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToast(activity, R.string.no_browser_alter);
                e.printStackTrace();
            }
		}
	}
    
    /**
     * Only codes 4112 (Wi-Fi) and 4115 (LTE) count as unlimited. The 2G and 3G codes give true,
     * and so does 0, which getNetworkType returns for no connection or an unknown type.
     */
    public static boolean isNetworkLimited(Context context) {
        boolean yes = true;
        int network_type = getNetworkType(context);
        switch (network_type) {
            // Wi-Fi or 4G
            case 4112:
            case 4115:
                yes = false;
                break;
        }
        return yes;
    }

	/**
	 * Returns 4112 for Wi-Fi, 4113 for 2G, 4114 for 3G and 4115 for LTE-class mobile links. It
	 * returns 0 when there is no connected active network or its type is neither Wi-Fi nor mobile.
	 * nwTypeString only feeds the log lines.
	 */
	public static int getNetworkType(Context context) {
	    int network_type = 0;
	    String nwTypeString = "";
	    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = connMgr.getActiveNetworkInfo();
	    if (info != null && info.isConnected()) {
	    	if (info.getType() == ConnectivityManager.TYPE_WIFI) {
	    		network_type = 4112;
	    		nwTypeString = "WIFI";
	    	} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
	    		String net_subTypeName = info.getSubtypeName();
	    		Log.e("cocos2d-x", "Network getSubtypeName : " + net_subTypeName);
	    		int net_sub_type = info.getSubtype();
	    		switch (net_sub_type) {
	    		case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
	    		case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
	    		case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
	    		case TelephonyManager.NETWORK_TYPE_GPRS:
	    		case TelephonyManager.NETWORK_TYPE_IDEN:
	    			network_type = 4113; nwTypeString = "2G";
	    			break;
	    		case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
	    		case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
	    		case TelephonyManager.NETWORK_TYPE_HSPAP: 
	    		case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
	    			
	    		case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
	    		case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
	    		case TelephonyManager.NETWORK_TYPE_UMTS:// ~ 400-7000 kbps
	    		case TelephonyManager.NETWORK_TYPE_EVDO_B: //~ 5 Mbps
	    		case TelephonyManager.NETWORK_TYPE_EHRPD:// ~ 1-2 Mbps
	    			network_type = 4114;
	    			nwTypeString = "3G";
	    			break;
	    		case TelephonyManager.NETWORK_TYPE_LTE:// ~ 10+ Mbps
	    			network_type = 4115;
	    			nwTypeString = "4G";
	    			break;
	    			
	    		// Subtypes without a matching case fall back to the subtype name. The three names
	    		// listed map to 3G, LTE_CA maps to 4115 with an empty label, and any other name
	    		// gives 0.
	    		default:
	    			if (net_subTypeName.equalsIgnoreCase("TD-SCDMA") ||
	    					net_subTypeName.equalsIgnoreCase("WCDMA") ||
	    					net_subTypeName.equalsIgnoreCase("CDMA2000") 
	    					) {
	    				network_type = 4114;
		    			nwTypeString = "3G";
	    			} else if ("LTE_CA".equals(net_subTypeName)) {
	    				network_type = 4115;
		    			nwTypeString = "";
	    			} else {
	    				network_type = 0;
	    				nwTypeString = "";
	    			}
	    			break;
	    		}
	    		Log.e("cocos2d-x", "Network getSubtype : " + Integer.valueOf(net_sub_type).toString());
	    	}
	    }
	    Log.e("cocos2d-x", "Network Type : " + nwTypeString);
	    return network_type;
	}
	
	public static Bitmap getCachedBitmap(){
		return cachedBitmap;
	}

    /**
     * Requires both that the default locale's language is ar and that the API level is at least
     * 17, the level where the platform added RTL layout support.
     */
    public static boolean isRtlSupported() {
        return isArabicLocale() && isApiAtLeast17();
    }

    public static boolean isApiAtLeast17() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isArabicLocale() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("ar");
    }

    /** The media store uri of the photo at path, else its file uri. */
    public static Uri getFileUri(Activity activity, String path) {
        Uri uri = findImageUri(activity, path);
        return uri != null ? uri : Uri.fromFile(new File(path));
    }

    /** The store page can be opened: the app is on screen and the network is up. */
    public static boolean isRateAllowed(Activity activity) {
        return !activity.isFinishing() && isNetworkConnected(activity);
    }
}
