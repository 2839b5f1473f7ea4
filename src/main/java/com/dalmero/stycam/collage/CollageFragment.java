/*
 * A collage editor screen. Photos handed in through setPhotos are decoded in the background and
 * templates are loaded and split into grid and funny lists, which the bottom list then shows.
 * Picking a template lays the photos into its cells. Picking a remote template downloads it first.
 * A gallery overlay lets the user replace the photo of the selected cell. Per-cell edited bitmaps
 * and filters are kept by cell index and must move with the cells on swap, replace and template
 * change. The attached Context, as CollageHost, does async work, toolbar display, saving and
 * supplies query values; tab, border, rotate and replace choices are collected into analytics
 * parameters.
 */
package com.dalmero.stycam.collage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.filter.Filter;
import com.melnetor.stat.ClickStat;
import com.melnetor.stats.DetailStats;
import com.melnetor.stat.EventLogger;
import com.melnetor.stat.EventStat;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DebugLogger;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.ZipDownloader;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.BaseFragment;
import com.dalmero.stycam.R;
import com.dalmero.stycam.giftbox.GiftBoxController;
import com.cydelor.collage.CollageListItemView;
import com.cydelor.collage.CollageView;
import com.cydelor.gallery.GalleryListener;
import com.cydelor.gallery.GalleryPhotoListener;
import com.cydelor.gallery.collage.BounderTextView;
import com.cydelor.gallery.collage.CollageListView;
import com.cydelor.gallery.utils.GalleryUtil;
import com.cydelor.gallery.widget.GalleryLayout;
import com.cydelor.templates.CollageAvailability;
import com.cydelor.templates.CollageItem;
import com.cydelor.templates.CollageTemplate;
import com.cydelor.templates.TemplateLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chained setters (setActivity, setPhotos, setBuckets, setBucketId) are meant to run before
 * the fragment is attached, because onCreateView reads photos and activity, and onAttach only
 * takes a host when the Context implements CollageHost.
 */
public class CollageFragment extends BaseFragment implements View.OnClickListener, CollageListItemView.OnItemClickListener,
CollageView.OnCellListener, GalleryListener.Callback, GalleryPhotoListener.Callback, BounderTextView.OnBounderListener {
	// gallery page modes, also returned by GalleryLayout.getType()
	private static final int MODE_BUCKET_DETAIL = 1;
	private static final int MODE_BUCKET_LIST = 2;

	//view 相关
	private View topBarLayout = null; //顶层的back，save，share
	private List<GalleryUtil.PhotoInfo> photos = null; //从页面传来的所有的图片
	private CollageListView collageList = null; //底部拼图列表
	private CollageView collageView = null; //中间显示拼图的view
	/**
	 * Indexed like photos; a template with more cells than photos reuses entries by cell index
	 * modulo this array's length.
	 */
	private Bitmap[] bitmaps = null; //存放从页面传来的图片bitmap
	/**
	 * -1 means no cell is selected; the value is set by onCellIndexChanged from the collage view.
	 */
	private int selectedCell = -1; //当前cell
	private View galleryContainer = null; 
	private GalleryLayout galleryLayout = null;
	private List<GalleryUtil.BucketInfo> buckets = null;
	/**
	 * Compared in onClick and restoreEditor to decide whether the back arrow returns from the
	 * bucket list to a bucket or closes the gallery.
	 */
	private int pageMode = MODE_BUCKET_DETAIL;
	private String bucketName = "Camera";
	private CollageHost host = null;

	private BounderTextView bounderText = null;
	private TextView gridTab = null, funnyTab = null;
	private ImageView cuteNewIcon = null;
	private List<CollageItem> gridCollages = null; //拼图列表temp list
	private List<CollageItem> funnyCollages = null; //拼图列表temp list
	private Context context = null;

	/**
	 * Keyed by cell index; holds bitmaps produced by applyEffect, which take priority over the
	 * decoded photo when a template is laid out, and are recycled when replaced or dropped.
	 */
	private Map<Integer, Bitmap> cellBitmaps = new HashMap<Integer, Bitmap>();
	/**
	 * Set by any visible change (template, border, rotate, photo, effect) and cleared by
	 * getCollageBitmap or the back dialog's confirm; the back button asks for confirmation only
	 * while it is true.
	 */
	public boolean edited = false;
	
	private int photoCount = 0; //当前所有的图片个数
	/**
	 * Keyed by cell index like cellBitmaps; swapped and removed together with it.
	 */
	private Map<Integer, Filter> cellEffects = new HashMap<Integer, Filter>();

	private ZipDownloader downloader = null;

	private int bucketId = 0;

	private ImageView saveButton = null;
	private ImageView shareButton = null;
	private Activity activity;
	/**
	 * List position of the last applied template, reused by loadCollageList to keep that item
	 * highlighted after the list is refilled.
	 */
	private int templateIndex = 0;

	private static final String TAG = CollageFragment.class.getName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		downloader = new ZipDownloader();
		
		rootView = inflater.inflate(R.layout.fragment_collage, container, false);
		
		topBarLayout = rootView.findViewById(R.id.rl_topbar_layout);
		gridTab = (TextView)rootView.findViewById(R.id.btn_dorge);
		gridTab.setOnClickListener(this);
		funnyTab = (TextView)rootView.findViewById(R.id.btn_cute);
		funnyTab.setOnClickListener(this);
		cuteNewIcon = (ImageView)rootView.findViewById(R.id.btn_cute_new_icon);
		// The new-marker on the funny tab shows until the preference is cleared by the first call
		// to showFunnyCollages.
		cuteNewIcon.setVisibility(isCuteBtnFirst() ? View.VISIBLE : View.GONE);
		
		ImageView saveImage = (ImageView)rootView.findViewById(R.id.iv_topbar_back);
		saveImage.setOnClickListener(this);
		shareButton = (ImageView)rootView.findViewById(R.id.iv_topbar_jump );
		shareButton.setOnClickListener(this);
		saveButton = (ImageView)rootView.findViewById(R.id.iv_save_img );
		saveButton.setOnClickListener(this);
		if (Build.VERSION.SDK_INT >= 21) {
			saveImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
			shareButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
			saveButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
		}
		bounderText = (BounderTextView)rootView.findViewById(R.id.btn_bounder);
		bounderText.setListener(this);
		
		collageView = (CollageView)rootView.findViewById(R.id.collage_view);
		collageView.invalidate();
		collageView.setOnCellListener(this);
		
		rootView.findViewById(R.id.iv_topbar_left).setOnClickListener(this);
		rootView.findViewById(R.id.top_other_bucket).setOnClickListener(this);
		galleryContainer = rootView.findViewById(R.id.include_gallery_viewgroup);
		galleryLayout = (GalleryLayout)rootView.findViewById(R.id.layout_content_gallery);
		galleryLayout.setBackgroundColor(Color.WHITE);
		galleryLayout.setListener(this);
		collageList = (CollageListView)rootView.findViewById(R.id.layout_dorgelayout);
		collageList.setListener(this);
		
		// Work is posted through the host, so the toast views and animations below are set up
		// before any result reaches the UI thread.
		loadImagesAndTemplates();
		
		saveToastText = (TextView) rootView.findViewById(R.id.gallery_collage_save_toast_text);
		// context was stored by onAttach, which runs before onCreateView.
		fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.push_in);
		fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.push_out);
		fadeOutAnim.setAnimationListener(new Animation.AnimationListener () {
			@Override
			public void onAnimationEnd(Animation arg0) {
				saveToastText.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationStart(Animation arg0) {}
		});
		// Posted with a delay by showSaveToast; the fade-out listener above then sets the text to
		// GONE when the animation ends.
		toastHideRunnable = new Runnable() {
			@Override
			public void run() {
				if (saveToastText.getVisibility() == View.VISIBLE)
					saveToastText.startAnimation(fadeOutAnim);
			}
		};
		
		// Starting values describe the untouched editor: no replace, rotate or effect, border 1,
		// grid class and the first two-cell template name; later actions overwrite individual
		// keys.
		eventParams.put("Replace", "0");
		eventParams.put("Rotate", "0");
		eventParams.put("Specialeffect", "0");
		eventParams.put("Border", "1");
		eventParams.put("TemplateClass", "Gridcollage");
		eventParams.put("TemplateName", "collage/c_2_1");
		
		templateParams.put("TemplateClass", "Multi-Gridcollage");
		templateParams.put("TemplateName", "collage/c_2_1");

		Map<String, String> map = new HashMap<String, String>();
		map.put("Border", "1");
		EventLogger.logEvent(context.getApplicationContext(), "collage_editpage_Border_use", map);
		
		// activity is only non-null when setActivity was called before the view was created.
		if (activity != null) {
			showGiftBoxAd();
		}
		
		return rootView;
	}
	
	/**
	 * Becomes true on the UI thread once the host's extra templates have been merged, so the merge
	 * happens at most once per fragment instance.
	 */
	private boolean listLoaded = false;
	private void loadCollageList(boolean hasFunny) {
		// Starts a load only when no list was loaded yet and loadThread is null; the null check
		// makes an existing finished thread block a second start too.
		if(!listLoaded && (loadThread == null || !loadThread.isAlive()) && loadThread == null) {

			loadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (host != null) {
							int nPhotos = photos.size();
							// The host receives the photo count along with the LOAD_COLLAGELIST
							// key and returns the extra template list.
							List<CollageItem> list = (List<CollageItem>)host.queryValue(LOAD_COLLAGELIST, nPhotos);
							int count = list.size();
							// With a single photo every template qualifies, so downloaded
							// templates are converted to ready items and everything else is
							// appended as-is.
							if (nPhotos == 1) {
								// move the already downloaded templates into the lists
								int i = 0;
								// i is not advanced after a removal because the next element
								// shifts into slot i; for example removing index 2 of 5 leaves the
								// old index 3 at 2.
								while (i < count && i < list.size()) {
									CollageTemplate t = (CollageTemplate)list.get(i);
									if (CollageAvailability.isDownloaded(context, t.getFileName())) {
										if (t.isFunny()) {
											funnyCollages.add(((CollageTemplate)list.remove(i)).toCollageItem());
										} else {
											gridCollages.add(((CollageTemplate)list.remove(i)).toCollageItem());
										}
										continue;
									}
									i ++;
								}
								// Whatever stays in list is not yet downloaded and is added in its
								// original form, so clicking it later starts a download.
								for (CollageItem item : list) {
									if (item.isFunny()) {
										funnyCollages.add(item);
									} else {
										gridCollages.add(item);
									}
								}
							} else {
								// With several photos only templates whose cell count matches the
								// photo count are kept, for example 3 photos keep 3-cell items and
								// drop 2- and 4-cell ones.
								for (int i = 0; i < count; i ++) {
									if (i < list.size() && list.size() > 0) {
										CollageItem item = list.get(i);
										if (((item.getCellCount() == nPhotos || nPhotos == 1)) && item.getCellCount() != 0) {
											if (item.isFunny()) {
												funnyCollages.add(item);
											} else {
												gridCollages.add(item);
											}
										}
									}
								}
							}

							// getActivity is null once the fragment is detached; the
							// NullPointerException is swallowed by the outer catch and nothing is
							// shown.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										listLoaded = true;
										// The horizontal scroll offset is captured and restored so
										// replacing the adapter data does not jump the list back
										// to the start.
										int x = collageList.getScrollX();
										if (hasFunny) {
											collageList.setCollages(funnyCollages, templateIndex);
											gridTab.setSelected(false);
											funnyTab.setSelected(true);
										} else {
											collageList.setCollages(gridCollages, templateIndex);
											gridTab.setSelected(true);
											funnyTab.setSelected(false);
										}
										collageList.scrollTo(x, 0);
									} catch (NullPointerException e) {
									} catch (Exception e) {}
								}
							});
						}
					} catch (NullPointerException e) {
					} catch (Exception e) {}
				}
			});
			loadThread.start();
		}
	}
	
	private Thread loadThread = null;
	private void loadImagesAndTemplates() {
		// Without a host nothing is decoded and no templates are shown.
		if (host == null) return;
		host.runAsync(new Runnable() {
			@Override
			public void run() {
				DebugLogger.begin("getImageBmp");
				try {
					if (photos != null) {
						photoCount = photos.size();
						// Allocated before decoding so decodeBitmap sees the final length and
						// picks the smaller size cap for three or more photos.
						bitmaps = new Bitmap[photos.size()];
						if (bitmaps == null || photoCount == 0) {
							return;
						}
						int index = 0;
						// index only moves for non-null entries, so decoded bitmaps stay packed at
						// the front of the array.
						for (GalleryUtil.PhotoInfo item : photos) {
							if (item != null) {
								bitmaps[index] = decodeBitmap(item.path);
								index ++;
							}
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					return;
				}
				DebugLogger.end("getImageBmp");
				
				if (photos != null && !photos.isEmpty()) {
					int size = photos.size();

					DebugLogger.begin("getTemplateCollages");
					// Loads the templates for this photo count; hidden ones are skipped below and
					// the rest go to the funny or grid list, each created on first use.
					List<CollageItem> list = TemplateLoader.loadTemplates(context.getApplicationContext(), size);
					// With no templates nothing is posted, so the bottom list stays empty.
					if (list.size() == 0) {
						return;
					}
					for (CollageItem item : list) {
						if(!item.isHidden()) {
							if (item.isFunny()) {
								if (funnyCollages == null) {
									funnyCollages = new ArrayList<CollageItem>();
								}
								funnyCollages.add(item);
							} else {
								if (gridCollages == null) {
									gridCollages = new ArrayList<CollageItem>();
								}
								gridCollages.add(item);
							}
						}
					}
					DebugLogger.end("getTemplateCollages");
					Activity act = getActivity();
					if (act != null) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Runs on the UI thread because both lists and the tab widgets are
								// touched; the host decides which tab opens first and which
								// template name to highlight.
								boolean showFunnyTab = (Boolean)host.queryValue(IS_FUNNY_SHOWN);
								String highlightingName = (String)host.queryValue(LOAD_HIGHLIGHTING_NAME);
								List<CollageItem> list = showFunnyTab ? funnyCollages : gridCollages;
								int selection = 0;
								if (!TextUtils.isEmpty(highlightingName)) {
									// Searching from the end picks the last item with a matching
									// name; with no match selection stays 0.
									for (int i = list.size() - 1; i >= 0; i --) {
										if (list.get(i).getName().equals(highlightingName)) {
											selection = i;
											break;
										}
									}
								}
								// The funny path also hides the border control and starts the host
								// list merge via loadCollageList.
								if (showFunnyTab) showFunnyCollages(selection); else collageList.setCollages(gridCollages, selection);
								// The counter reads 0 only on its first read ever, so the scroll
								// hint plays once per installation of the setting.
								Boolean hintCutey = AppSettings.instance().getAndIncrementInt("dorge20161208") == 0;
								if (hintCutey) {
									autoScrollHint(true);
								}
							}
						});
					}
				}
			}
		});
	}
	
	private static final String PREF_NAME = "config_pref";
	private static final String IS_CUTEY_BTN_FIRST = "cute_btn_first2";
	private SharedPreferences prefs = null;

	/**
	 * Preferences are opened lazily from the attached context; a missing key reads as true, so the
	 * marker shows on first use.
	 */
	private boolean isCuteBtnFirst() {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
		return prefs.getBoolean(IS_CUTEY_BTN_FIRST, true);
	}

	private void putPrefBoolean(String key, boolean value){
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		edit.apply();
	}
	
	private TextView saveToastText = null;
	private Handler handler = new Handler();
	protected Animation fadeInAnim = null;
	protected Animation fadeOutAnim = null;
	private Runnable toastHideRunnable = null;
	/**
	 * A call while the text is still visible is ignored; otherwise any pending hide is cancelled
	 * and a new one is scheduled 2000 ms later.
	 */
	public void showSaveToast(boolean success) {
		if (saveToastText.getVisibility() != View.VISIBLE) {
			saveToastText.setVisibility(View.VISIBLE);
			saveToastText.startAnimation(fadeInAnim);
			saveToastText.setText(success ? R.string.edit_save_succeed : R.string.file_save_failed);
			if (handler != null) {
				handler.removeCallbacks(toastHideRunnable);
				handler.postDelayed(toastHideRunnable, 2000);
			}
		}
	}
	
	private Bitmap decodeBitmap(String path) {
		if (path == null)
			return null;
		
		// Cap in pixels for both width and height; with more than two photos it drops to 800, for
		// example 3 photos decode at up to 800x800.
		int maxSize = 1024;
		
		try {
			// A null bitmaps array throws here and is caught, leaving the 1024 cap.
			if (bitmaps.length > 2) {
				maxSize = 800;
			}
		} catch (NullPointerException e) {} catch (Exception e) {}
		
		return BitmapUtil.decodeFile(path, maxSize, maxSize);
	}
	
	/**
	 * Bucket lookup runs off the UI thread; the bucket list is fetched only the first time, and UI
	 * updates are posted back through the activity.
	 */
	public void showBucket(final int bucketId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean loadFinished = false;
				buckets = buckets == null ?  GalleryUtil.getBuckets(context.getContentResolver()) : buckets;
				for (final GalleryUtil.BucketInfo info : buckets) {
					if (info.id == bucketId) {
						loadFinished = true;
						final Activity act = getActivity();
						if (act == null) return;
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CollageFragment.this.bucketId = info.id;
								bucketName = info.name;
								galleryLayout.showBucket(info);
							}
						});
						break;
					}
				}
				// When no bucket has the requested id the gallery is told to show a null bucket.
				if (!loadFinished) {
					final Activity act = getActivity();
					if (act == null) return;
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							galleryLayout.showBucket((GalleryUtil.BucketInfo)null);
						}
					});
				}
			}
		}, "showPhotoThreadCollage").start();
		
		// pageMode changes at once on the calling thread, before the background lookup has
		// finished.
		pageMode = MODE_BUCKET_DETAIL;
	}
	
	private void showBucketList(List<GalleryUtil.BucketInfo> bucketList) {
		if (bucketList != null) {
			galleryLayout.showBucketList(bucketList);
			pageMode = MODE_BUCKET_LIST;
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		if (context instanceof CollageHost) {
			host = (CollageHost)context;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

		try {
			if(loadThread != null && loadThread.isAlive()) {
				loadThread.interrupt();
				loadThread = null;
			}
		} catch(Exception e) {}
		downloadingIds.clear();

		if (collageView != null) {
			collageView.release();
		}
		// len stays 0 when bitmaps is already null, because the length read throws before
		// assignment, so the recycle loop below is then skipped.
		int len = 0;
		try {
			len = bitmaps.length;
			collageList.release();
			for (int i = 0; i < len; i ++) {
				if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
					bitmaps[i].recycle();
				}
			}
			bitmaps = null;
		} catch (NullPointerException e) {} catch (Exception e) {}
		for (int i = 0; i < len; i++) {
			Bitmap b = cellBitmaps.remove(i);
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		cellBitmaps.clear();
		
		if (giftBoxAd != null) {
			giftBoxAd.release();
			giftBoxAd = null;
		}
	}
	
	public boolean isGalleryShown() {
		// The container is only toggled between VISIBLE and INVISIBLE here, so any other state
		// counts as shown.
		return pageMode == MODE_BUCKET_LIST || galleryContainer.getVisibility() != View.INVISIBLE;
	}
	
	/**
	 * From the bucket list this goes back to bucket detail; from bucket detail it closes the
	 * gallery and re-enables save and share.
	 */
	public void restoreEditor() {
		if (pageMode == MODE_BUCKET_LIST) {
			showBucket(bucketId);
		} else {
			topBarLayout.setVisibility(View.VISIBLE);
			galleryContainer.setVisibility(View.INVISIBLE);
			saveButton.setEnabled(true);
			shareButton.setEnabled(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// With unsaved edits the toolbar is hidden, the collage reset and the confirm dialog
		// shown; otherwise the activity handles back directly.
		if (id == R.id.iv_topbar_back) {
			if (edited) {
				setToolbarVisibility(View.GONE, null);
				resetCollage();
				showBackDialog();
			} 
			else {
				getActivity().onBackPressed();
			}
			EventStat.logEvent(context, "collage_editpage_back_click");
		} else if (id == R.id.iv_topbar_jump
				|| id == R.id.iv_save_img) {
			// The host receives whether this is a share or a save plus the current edited flag;
			// the collage view is reset afterwards.
			if (host != null) {
				host.saveOrShare(id == R.id.iv_topbar_jump, edited);
				collageView.reset();
			}
			EventStat.logEventWithParams(context, (id == R.id.iv_topbar_jump) ? "collage_editpage_share_click" : "collage_editpage_save_click", eventParams);
		} else if (id == R.id.btn_dorge) {
			collageList.setCollages(gridCollages, 0);
			gridTab.setSelected(true);
			funnyTab.setSelected(false);
			bounderText.setVisibility(View.VISIBLE);
			
			eventParams.put("TemplateClass", "Gridcollage");
			templateParams.put("TemplateClass", "Multi-Gridcollage");

			ClickStat.logClick(context, "collage_editpage_Gridcollage_click");
		} else if (id == R.id.btn_cute) {
			showFunnyCollages(0);
			ClickStat.logClick(context, "collage_editpage_Funnycollage_click");
		} else if (id == R.id.iv_topbar_left) {
			// The top-left arrow steps back one gallery level: from the bucket list to a bucket,
			// or from a bucket out of the gallery.
			switch (pageMode) {
			case MODE_BUCKET_LIST:
				showBucket(bucketId); 
				break;
			case MODE_BUCKET_DETAIL: 
				galleryContainer.setVisibility(View.INVISIBLE);
				topBarLayout.setVisibility(View.VISIBLE);
				saveButton.setEnabled(true);
				shareButton.setEnabled(true);
				break;
			}
		} else if (id == R.id.three_btn_right
				|| id == R.id.top_other_bucket) {
			// Switches on the gallery layout's own type rather than pageMode; the bucket list
			// opens only once buckets are known.
			switch (galleryLayout.getType()) {
			case MODE_BUCKET_DETAIL: 
				if (buckets != null) {
					showBucketList(buckets);
				}
				break;
			case MODE_BUCKET_LIST: 
				showBucket(bucketId); 
				break;
			}
		}
	}
	
	/**
	 * Opening the funny tab clears the new-marker permanently, hides the border control since
	 * funny layouts use border 0, and triggers the one-time host list merge.
	 */
	private void showFunnyCollages(int scrollToPosition) {
		if (cuteNewIcon.getVisibility() == View.VISIBLE) {
			cuteNewIcon.setVisibility(View.GONE);
			putPrefBoolean(IS_CUTEY_BTN_FIRST, false);
		}
		bounderText.setVisibility(View.GONE);
		collageList.setCollages(funnyCollages, scrollToPosition);
		gridTab.setSelected(false);
		funnyTab.setSelected(true);
		
		eventParams.put("TemplateClass", "Funnycollage");
		templateParams.put("TemplateClass", "Funnycollage");
		
		loadCollageList(true);
	}
	
	public void showBackDialog(){
		final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_back);
		if (Build.VERSION.SDK_INT >= 21) {
			dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
			dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
		} else {
			dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
			dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.dialog_text_black_selector);
		}
		dialog.findViewById(R.id.back_dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// edited is cleared before going back so the editor is no longer marked as having
				// changes.
				edited = false;
				Activity act = getActivity();
				if (act != null) {
					act.onBackPressed();
				}
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.back_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Only acts with a selected cell; the cell's previous effect bitmap is recycled, the new one
	 * stored and drawn, and a non-null filter remembered for that cell.
	 */
	public void applyEffect(Bitmap bitmap, Filter filter) {
		if (selectedCell != -1) {
			Bitmap b = cellBitmaps.remove(selectedCell);
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
			cellBitmaps.put(selectedCell, bitmap);
			setCellBitmap(bitmap, false);

			if (filter != null && selectedCell != -1)
				cellEffects.put(selectedCell, filter);
			
			eventParams.put("Specialeffect", "1");
		}
	}

	public Filter getCurrentEffect() {
		return cellEffects.get(selectedCell);
	}

	public Bitmap getCurrentBitmap() {
		// Returns the original decoded photo, not the effect bitmap; for example with 2 photos
		// cell 3 maps to bitmaps[1].
		return selectedCell == -1 ? null : bitmaps[selectedCell % bitmaps.length];
	}

	@Override
	public void onBounderChanged(int bounder) {
		if (collageView != null) {
			collageView.setBounder(bounder);
			edited = true;
			String value = "1";
			// Values 0 to 3 are logged as themselves; anything else is logged as 1, for example 5
			// gives 1.
			if (bounder >= 0 && bounder <= 3) {
				value = Integer.toString(bounder);
			}
			eventParams.put("Border", value);
			templateParams.put("Border", value);
			Map<String, String> map = new HashMap<String, String>();
			map.put("Border", value);
			EventLogger.logEvent(context.getApplicationContext(), "collage_editpage_Border_use", map);
		}
	}
	
	public Bitmap getCollageBitmap() {
		// Clearing edited here marks the current state as produced.
		edited = false;
		return collageView.getCollageBitmap();
	}
	
	public void showGallery() {
		galleryContainer.setVisibility(View.VISIBLE);
		topBarLayout.setVisibility(View.INVISIBLE);
		saveButton.setEnabled(false);
		shareButton.setEnabled(false);
		
		try {
			// With no selected cell, -1 % size is -1 and get throws, as does an empty photo list,
			// so both fall back to the stored bucket id.
			showBucket(photos.get(selectedCell % photos.size()).bucketId);
		} catch (Exception e) {
			showBucket(bucketId);
		}
		
		if (host != null) {
			host.setToolbarVisibility(View.GONE, null);
		}
	}
	
	private void setCellBitmap(Bitmap bitmap, boolean applyEffect) {
		// Null or recycled bitmaps are ignored and do not set edited; applyEffect true replaces
		// the cell image, false sets it.
		if (bitmap == null) return;
		if (!bitmap.isRecycled() && collageView != null) {
			if (applyEffect) {
				collageView.replaceImage(bitmap, selectedCell);
			} else {
				collageView.setImage(bitmap, selectedCell);
			}
			edited = true;
		}
	}
	
	public void rotateCollage() {
		if (collageView != null) {
			// Rotation steps 90 degrees and wraps, for example 270 becomes 0.
			int angle = (collageView.getRotate() + 90) % 360;
			collageView.rotate(angle);
			edited = true;
			eventParams.put("Rotate", "1");
		}
	}
	
	public void resetCollage() {
		if (collageView != null) {
			collageView.reset();
		}
	}
	
	/**
	 * Download URLs currently in flight; a template whose URL is listed is not downloaded again
	 * until its callback removes it.
	 */
	private List<String> downloadingIds = new ArrayList<String>();
	/**
	 * Swaps the placeholder for the downloaded item at the same index so list positions stay
	 * valid; src is matched with equals in the list chosen by its funny flag.
	 */
	private synchronized void replaceCollage(CollageItem src, CollageItem dest) {
		if (src == null || dest == null) {
			return;
		}
		List<CollageItem> list;
		int len;
		if (src.isFunny()) {
			len = funnyCollages.size();
			list = funnyCollages;
		} else {
			len = gridCollages.size();
			list = gridCollages;
		}
		for (int i = 0; i < len; i ++) {
			if (list.get(i).equals(src)) {
				list.remove(i);
				list.add(i, dest);
				return;
			}
		}
	}

	private Runnable autoScrollRunnable = null;
	/**
	 * Scrolls the list forward after 300 ms, then back by the same distance after 600 ms, only
	 * when AppSettings.screenWidth is not beyond the list width, e.g. 10 items of 100 px give
	 * 1000 plus the border control's width, minus screenWidth.
	 */
	private void autoScrollHint(boolean direction) {
		// The width of all grid items is compared to the screen; a list narrower than the screen
		// gets no hint.
		int distance = collageList.getPhotoItemWidth() * gridCollages.size();
		if (AppSettings.instance().screenWidth <= distance) {
			distance = distance + bounderText.getWidth() - AppSettings.instance().screenWidth;
			if (!direction)
				distance = -distance;
			final int scrollStep = distance;
			autoScrollRunnable = new Runnable() {
				@Override
				public void run() {
					collageList.smoothScrollBy(scrollStep, 0);
					if (direction)
						autoScrollHint(false);
				}
			};
			// The forward step fires after 300 ms and its run schedules the backward step 600 ms
			// later; autoScrollRunnable always holds the latest so onPause can cancel whichever is
			// pending.
			handler.postDelayed(autoScrollRunnable, direction ? 300 : 600);
		}
	}

	@Override
	public void onCollageItemClick(CollageItem item, final CollageListItemView itemView, final int position) {
		try {
			if (Build.VERSION.SDK_INT >= 21) {
				itemView.setBackgroundResource(R.drawable.ripple_bg);
			}
			if (item instanceof CollageTemplate) {
				final CollageTemplate t = (CollageTemplate)item;
				final String templateId = t.getDownloadUrl();
				// Downloads go into the new_collage_list folder of the app's files directory; a
				// non-directory at that path is deleted first so mkdir can create the folder.
				final File file = new File(getContext().getFilesDir().getAbsolutePath() + "/new_collage_list/");
				try {
					if (!file.isDirectory()) {
						boolean delRestul = file.delete();
						Log.d("collage_dl", "del file /collage_list/ res=" + delRestul);
					}
					if (!file.exists()) {
						boolean mkdirRet = file.mkdir();
						Log.d("collage_dl", "mkdir /collage_list/ res=" + mkdirRet);
					}
				} catch (Exception e) {

				}
				final String dir = file.getAbsolutePath() + "/" + t.getFileName();
				
				if (!CommonUtil.isNetworkConnected(context)) {
					ToastUtil.show(getContext(), R.string.sns_msg_network_unavailable);
				} else if (!downloadingIds.contains(templateId)) {
					Log.d("collage_dl", "download " + t.getFileName());
					itemView.setProgress(0);
					downloader.download(getContext().getApplicationContext(), new ZipDownloader.DownloadCallback() {
						@Override
						public void onFailed(String errMsg) {
							itemView.onDownloadFailed(errMsg);
							downloadingIds.remove(templateId);
							Log.d("collage_dl", "onDownloadFailed " + errMsg);
						}
						@Override
						public void onSuccess() {
							itemView.onDownloadFinished();
							downloadingIds.remove(templateId);
							CollageItem newItem = t.toCollageItem();
							replaceCollage(item, newItem);
							// The list is refreshed and scrolled back to the clicked position only
							// after the last pending download finishes, so concurrent downloads
							// refresh once.
							if (downloadingIds.size() == 0) {
								collageList.setCollages(item.isFunny() ? funnyCollages : gridCollages, position);
								collageList.scrollToPosition(position);
							}
						}
						@Override
						public void onProgress(int percent) {
							itemView.setProgress(percent);
						}
					}, templateId, dir + ".zip");
					downloadingIds.add(templateId);
				}
			} else {
				int len = item.getCellCount();
				
				// With a single photo the cell maps can hold entries up to index 8; those at or
				// above the new cell count are dropped, for example a 4-cell template clears cells
				// 4 to 8.
				if (photoCount == 1) {
					for (int i = 8; i >= 0; i--) {
						if (i >= len) {
							cellEffects.remove(i);
							Bitmap b = cellBitmaps.remove(i);
							if (b != null && !b.isRecycled()) {
								b.recycle();
							}
						}
					}
				}
				setToolbarVisibility(View.GONE, null);
				if (item != null) {
					bounderText.reset();
					// A template the collage view rejects stops here, before images, border and
					// analytics are touched.
					if (!collageView.setTemplate(item)) {
						return;
					}
					if (bitmaps == null || (bitmaps != null && bitmaps.length == 0)) {
						return;
					}
					
					// Each cell gets its effect bitmap if one exists, else the photo at cell index
					// modulo the photo count, for example 2 photos across 4 cells give 0, 1, 0, 1.
					for (int i = 0; i < len; i ++) {
						Bitmap cb = cellBitmaps.get(i);
						if (cb == null) {
							cb = bitmaps[i % bitmaps.length];
						}
						collageView.setImage(cb, i, false);
					}
					// Funny templates get border 0 and grid templates border 1; bounderText was
					// reset above to match.
					collageView.setBounder(item.isFunny() ? 0 : 1);
					
					edited = true;
					
					eventParams.put("TemplateName", item.getPath());
					templateIndex = position;
					
					templateParams.put("TemplateName", item.getPath());
					Map<String, String> map = new HashMap<String, String>();
					map.put("TemplateClass", templateParams.get("TemplateClass"));
					map.put("TemplateName", item.getPath());
					EventLogger.logEvent(context.getApplicationContext(), "collage_editpage_Template_use", map);
				}
			}
		} catch (Exception e) {}
	}
	
	@Override
	public void onCellIndexChanged(int position) {
		selectedCell = position;
	}
	
	@Override
	public void onCellSelected(boolean selected, RectF bound) {
		setToolbarVisibility(selected ? View.VISIBLE : View.GONE, bound);
	}
	
	@Override
	public void onEditStateChanged(boolean edited) {
		this.edited = edited;
	}
	
	/**
	 * Implemented by the attaching context; queryValue is called with one of the keys below
	 * followed by any arguments.
	 */
	public interface CollageHost {
		public void setToolbarVisibility(int visibility, RectF bound);
		public void runAsync(Runnable run);
		public void saveOrShare(boolean share, boolean edited);
		public Object queryValue(Object... args);
	}

	/**
	 * LOAD_COLLAGELIST takes the photo count and yields a list of CollageItem, IS_FUNNY_SHOWN
	 * yields a Boolean, LOAD_HIGHLIGHTING_NAME yields a String.
	 */
	private static final int LOAD_COLLAGELIST = 1;
	private static final int IS_FUNNY_SHOWN = 2;
	private static final int LOAD_HIGHLIGHTING_NAME = 3;


	@Override
	public void onCellSwapped(int from, int to) {
		try {
			if (bitmaps != null) {
				// With a single photo every cell shows the same bitmap, so only the per-cell maps
				// need swapping.
				if (bitmaps.length != 1) {
					Bitmap temp = bitmaps[from];
					bitmaps[from] = bitmaps[to];
					bitmaps[to] = temp;
				}
				// Recycled bitmaps are dropped rather than moved; filters move unconditionally, so
				// both maps follow the cells to their new indices.
				Bitmap b1 = cellBitmaps.remove(from);
				Bitmap b2 = cellBitmaps.remove(to);
				if (b2 != null && !b2.isRecycled()) {
					cellBitmaps.put(from, b2);
				}
				if (b1 != null && !b1.isRecycled()) {
					cellBitmaps.put(to, b1);
				}
				
				Filter f1 = cellEffects.remove(from);
				Filter f2 = cellEffects.remove(to);
				if (f2 != null) {
					cellEffects.put(from, f2);
				}
				if (f1 != null) {
					cellEffects.put(to, f1);
				}
			}
		} catch (Exception e) {}
	}
	
	private void setToolbarVisibility(int visibility, RectF bound) {
		// While the gallery overlay is visible the host toolbar is left as it is.
		if (galleryContainer.getVisibility() == View.VISIBLE) {
			return; //Gallery mode: no change to the toolbar on top
		}
		if (host!= null) {
			host.setToolbarVisibility(visibility, bound);
		}
	}
	
	@Override
	public void onPhotoClick(GalleryUtil.PhotoInfo info) {
		galleryContainer.setVisibility(View.INVISIBLE);
		topBarLayout.setVisibility(View.VISIBLE);
		saveButton.setEnabled(true);
		shareButton.setEnabled(true);
		setToolbarVisibility(View.VISIBLE, null);
		// The picked photo replaces the selected cell's photo slot, found by cell index modulo the
		// photo count, in both photos and bitmaps.
		if (selectedCell != -1) {
			try {
				if (bitmaps[selectedCell % bitmaps.length] != null && !bitmaps[selectedCell % bitmaps.length].isRecycled()) {
					bitmaps[selectedCell % bitmaps.length].recycle();
				}
			} catch (Exception e) {}
			photos.remove(selectedCell % bitmaps.length);
			photos.add(selectedCell % bitmaps.length, info);
			// With one photo every cell shares it, so all effect bitmaps are discarded and the
			// whole collage is refilled from the array.
			if (bitmaps.length == 1) {
				int size = cellBitmaps.size();
				for(int j = 0; j < size; j++) {
					Bitmap b = cellBitmaps.remove(0);
					if (b != null && !b.isRecycled()) {
						b.recycle();
					}
				}
				cellBitmaps.clear();
				
				bitmaps[0] = decodeBitmap(info.path);
				collageView.setImage(bitmaps);
			} else {
				// With several photos only this cell changes: its effect bitmap and filter are
				// dropped and the freshly decoded photo is drawn.
				bitmaps[selectedCell % bitmaps.length] = decodeBitmap(info.path);
				
				Bitmap b = cellBitmaps.remove(selectedCell);
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
				cellEffects.remove(selectedCell);
				setCellBitmap(bitmaps[selectedCell % bitmaps.length], true);
			}
			
			eventParams.put("Replace", "1");
		}
	}
	
	@Override
	public boolean isPhotoChecked(GalleryUtil.PhotoInfo info) {
		// No photo is ever shown as checked in this picker.
		return false;
	}
	
	@Override
	public void onPhotoLongClick(GalleryUtil.PhotoInfo info) {
		
	}
	
	@Override
	public void onBucketClick(GalleryUtil.BucketInfo info) {
		if (info != null) {
			bucketName = info.name;
			showBucket(info.id);
		}
	}
	
	@Override
	public boolean isCurrentBucket(GalleryUtil.BucketInfo info) {
		// Buckets are matched by id here, while refreshBucketList matches by name.
		return bucketId == info.id;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshBucketList();
		DetailStats.logEvent(context, "collage_edit_onresume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (autoScrollRunnable != null) {
			handler.removeCallbacks(autoScrollRunnable);
			autoScrollRunnable = null;
		}
	}
	
	private void refreshBucketList() {
		// Refreshes only when buckets were loaded, the gallery shows a bucket and no load is
		// running.
		if (buckets == null || galleryLayout.getType() != MODE_BUCKET_DETAIL || galleryLayout.isLoading()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				buckets = GalleryUtil.getBuckets(context.getContentResolver());
				for (final GalleryUtil.BucketInfo info : buckets) {
					// The bucket is found again by name, so a bucket whose id changed between
					// loads is still re-shown.
					if (info.name.equals(bucketName)) {
						final Activity act = getActivity();
						if (act == null) return;
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bucketName = info.name;
								galleryLayout.showBucket(info);
							}
						});
						break;
					}
				}
			}
		}, "refreshPhotoList").start();
	}
	
	public GiftBoxController giftBoxAd;
	private void showGiftBoxAd(){
		// When isVipAdsEnabled is true the box view is hidden and no controller is made; otherwise
		// the controller is built in a later message on the handler.
		if (AppSettings.instance().isVipAdsEnabled()) {
			rootView.findViewById(R.id.box_ad).setVisibility(View.GONE);
		} else if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					giftBoxAd = new GiftBoxController(activity, (ImageView)rootView.findViewById(R.id.box_ad));
				}
			});
		}
	}
	
	public CollageFragment setActivity(Activity activity) {
		this.activity = activity;
		return this;
	}
	
	/**
	 * Keeps a new list holding only the non-null entries, so later loops never see a null photo;
	 * the argument itself must not be null.
	 */
	public CollageFragment setPhotos(List<GalleryUtil.PhotoInfo> photos) {
		this.photos = new ArrayList<GalleryUtil.PhotoInfo>();
		for (GalleryUtil.PhotoInfo info : photos) {
			if (info != null) {
				this.photos.add(info);
			}
		}
		return this;
	}
	
	public CollageFragment setBuckets(ArrayList<GalleryUtil.BucketInfo> buckets) {
		this.buckets = buckets;
		return this;
	}
	
	public CollageFragment setBucketId(int bucketId) {
		this.bucketId = bucketId;
		return this;
	}
	
	/**
	 * eventParams are sent with save and share clicks; templateParams supply the class and name
	 * for template-use events and carry the border value too.
	 */
	private Map<String, String> eventParams = new HashMap<String, String>();
	private Map<String, String> templateParams = new HashMap<String, String>();
}
