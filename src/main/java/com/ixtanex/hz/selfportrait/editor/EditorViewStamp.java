/*
 * Shows the stamp categories in a horizontal list in the bottom panel. Picking a category opens a
 * three-column grid of its stamps above that panel, downloading the category first when it is not
 * yet local. Tapping a stamp in the grid adds it to the edit session and records its name for
 * analytics. The panel, the download callback and the click handlers share selectedIndex,
 * currentStamp, currentStampPath, stampEnabledMap and usedStamps. init() must build the category
 * adapter (hideSaveTips) before getStampFromNet, whose callback fills that adapter.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.analytics.Analytics;
import com.melnetor.faceeditor.EditorConfig;
import com.melnetor.faceeditor.R;
import com.melnetor.listener.CategoryClickListener;
import com.melnetor.stat.EventLogger;
import com.melnetor.stat.EventTracker;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.ResourceManager;
import com.melnetor.util.StampCache;
import com.melnetor.util.ToastUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.editor.engine.history.EditListener;
import com.cydelor.shop.local.download.DownloadCallback;
import com.cydelor.shop.manager.ShopManager;
import com.cydelor.stamp.Stamp;
import com.cydelor.stamp.StampTag;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditorViewStamp extends EditorViewBase implements
		StampListAdapter.Listener {

	public static final String STAMP_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/.CandystycamNewIcon/";
	private CategoryAdapter categoryAdapter = null;

	private Context stampContext;
	private Stamp currentStamp = null;

	private View stampListPanel = null;
	private RecyclerView stampList = null;
	private ImageView loadingView = null;

	private ShopManager stampManager = ShopManager.getInstance();

	/**
	 * Path of the category now shown in the grid; hidePanel resets it to empty, and the download
	 * callback compares against it before filling the grid.
	 */
	private String currentStampPath = "";

	Map<String, View> viewCache = new HashMap<String, View>();

	private boolean stampsLoaded = false;

	private RecyclerView categoryList = null;

	/**
	 * -1 means no category is open; onCategoryClick compares the clicked index against it to
	 * choose between opening and closing.
	 */
	private int selectedIndex = -1;

	/**
	 * Keyed by stamp id: true when the category can be used without a download. Passed to the
	 * category adapter with the stamp list.
	 */
	private Map<Integer, Boolean> stampEnabledMap = new HashMap<Integer, Boolean>();

	public EditorViewStamp(Context context, EditSession session) {
		super(context, session);
		// Must be assigned before init(), which reads stampContext for the grid layout manager and the
		// category adapter.
		stampContext = context;
		init();
	}

	public EditorViewStamp(Context context, AttributeSet attrs) {
		super(context, attrs);
		stampContext = context;
		init();
	}

	private void init() {
		setTitle(R.string.edt_lbl_stamp);
		// The bottom layout is inflated into bottomPanel first, because hideSaveTips looks up the
		// category RecyclerView inside bottomPanel.
		inflate(getContext(), R.layout.editor_panel_stamp_bottom, bottomPanel);
		setupButtons();

		// Inflated detached, then added with an ABOVE rule so it fills the space over the bottom
		// panel; it stays GONE until a category opens.
		stampListPanel = inflate(getContext(),
				R.layout.editor_panel_stamp_list, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
		stampListPanel.setVisibility(View.GONE);
		// A tap on the list panel's background or on the bottom panel closes the grid.
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePanel();
			}
		};
		stampListPanel.setOnClickListener(clickListener);
		bottomPanel.setOnClickListener(clickListener);
		addView(stampListPanel, params);

		stampList = (RecyclerView) findViewById(R.id.stamp_list);
		GridLayoutManager gm = new GridLayoutManager(stampContext, 3,
				LinearLayoutManager.VERTICAL, false);
		stampList.setLayoutManager(gm);
		stampList.setVerticalFadingEdgeEnabled(false);
		loadingView = (ImageView) findViewById(R.id.iv_stamp_loading);

		// Must run before getStampFromNet: the load callback calls categoryAdapter.setData.
		hideSaveTips();

		getStampFromNet();

		// Stays disabled until onItemClick adds a stamp; onHistoryCleared disables it again.
		originalButton.setBackgroundResource(R.drawable.but_original_disable);
		originalButton.setEnabled(false);


		// Keeps usedStamps in step with the edit history: a removed index is dropped only when it
		// is in range, and a restore appends the entry at that index again; an out-of-range index
		// ends in the empty catch.
		editSession.history.setListener(new EditListener() {
			@Override
			public void onHistoryCleared() {
				originalButton.setBackgroundResource(R.drawable.but_original_disable);
				originalButton.setEnabled(false);
			}

			@Override
			public void onItemRemoved(int i) {
				if (usedStamps != null && usedStamps.size() > 0 && i < usedStamps.size()) {
					usedStamps.remove(i);
				}
			}

			@Override
			public void onItemRestored(int i) {
				try {
					if (usedStamps != null) {
						usedStamps.add(usedStamps.get(i));
					}
				} catch (Exception e) {

				}

			}
		});

		// Blocks the constructor's thread while ResourceManager reports a migration; on
		// interruption the trace is printed and init ends normally.
		if (ResourceManager.getInstance(stampContext.getApplicationContext())
				.isMigrating()) {
			try {
				ResourceManager.getInstance(stampContext.getApplicationContext())
						.waitForMigration();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPrepareSave() {
		// The stamp count is reported before the base class handles the save.
		HashMap<String, String> track = new HashMap<String, String>();
		track.put("StampCount", "" + editSession.getStampCount());
		Analytics.onEvent(getContext(), "advance_editor_stamp_confirm", track);
		super.onPrepareSave();
	}
	


	@Override
	public boolean onBackPressed() {
		// Back closes an open stamp grid first and consumes the event; otherwise the base class
		// handles it.
		if (stampListPanel.getVisibility() == View.VISIBLE) {
			hidePanel();
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	/**
	 * A null entity opens the shop: the panel closes and message 1000 goes to the handler.
	 * Clicking the open category again closes the panel; any other index opens that category and
	 * moves the highlight to it.
	 */
	public void onCategoryClick(int index, Object obj) {
		if (obj == null) {
			// no category entity: open the stamp shop instead
			EditorConfig.getInstance().setEntrySource("adstampshopedit_new");
			hidePanel();
			handler.sendEmptyMessage(1000);
			return;
		}
		if(selectedIndex != index) {
			selectedIndex = index;
			showStampCategory((Stamp) obj);
			if(categoryAdapter!=null) {
				categoryAdapter.setSelectedPosition(selectedIndex);				
			}
		} else {
			hidePanel();
		}		
	}
	
	/**
	 * The scroll is posted to the list, so it runs after the click has been handled and the list
	 * has been laid out.
	 */
	public void selectStampById (String stampId) {
		if (categoryAdapter != null) {
			final int index = categoryAdapter.indexOf(stampId);
			onCategoryClick(index, categoryAdapter.getItem(index));
			if (categoryList != null) {
				categoryList.post(new Runnable() {
					
					@Override
					public void run() {
						categoryList.smoothScrollToPosition(index);
					}
				});
			}
		}
	}

	/**
	 * Sets up the horizontal category list and its adapter; item clicks are passed to
	 * onCategoryClick with their position and entity.
	 */
	private void hideSaveTips() {
		categoryList = (RecyclerView) bottomPanel
				.findViewById(R.id.recyclerview_stamp_cate);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(stampContext);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		categoryList.setLayoutManager(mLayoutManager);

		categoryAdapter = new CategoryAdapter(stampContext);
		categoryAdapter.setOnItemClickListener(new CategoryClickListener() {

			@Override
			public void onItemClick(View view, int position, Object entity) {
				onCategoryClick(position, entity);

			}
		});
		categoryList.setAdapter(categoryAdapter);
	}

	/**
	 * Loads the stamp list asynchronously and marks each category as enabled. Example: path
	 * "stamps/emojis" gives true; a directory holding at least one subdirectory gives true; a
	 * directory with only files, or no directory, gives false. A null or empty list leaves
	 * stampsLoaded false, as does any exception, since the catch is empty.
	 */
	private void getStampFromNet() {
		stampManager.loadStamps(getContext(), new ShopManager.ListCallback() {

			@Override
			public void onStampsLoaded(List<Stamp> stickers) {
				try {
					if (stickers != null && stickers.size() > 0) {
						for (int i = 0; i < stickers.size(); i++) {
							Stamp st = stickers.get(i);
							if (st.path.equals("stamps/emojis")) {
								stampEnabledMap.put(st.getId(), true);
							} else {
								File dir = new File(st.path);
								if (dir.exists()) {
									boolean updated = false;
									File[] fs = dir.listFiles();
									for (File f : fs) {
										if (f.isDirectory()) {
											updated = true;
											break;
										}
									}
									stampEnabledMap.put(st.getId(), updated);
								} else {
									stampEnabledMap.put(st.getId(), false);
								}
							}
						}
						categoryAdapter.setData(stickers, stampEnabledMap);
						categoryAdapter.notifyDataSetChanged();
						stampsLoaded = true;
					}
				} catch (Exception e) {
				}
			}

		});
	}

	/**
	 * Cancels the shop manager's tasks, then shows the category at once if it is local, or shows a
	 * loading animation and downloads it. Without a network connection it shows a toast and closes
	 * the panel instead.
	 */
	private void showStampCategory(final Stamp stamp) {
		boolean isDownloading = false;

		ShopManager shopManager = ShopManager.getInstance();
		if (shopManager != null) {
			shopManager.cancelTasks();
		}

		currentStampPath = stamp.path;

		if (stamp.needDownload()) {
			if (!CommonUtil.isNetworkConnected(stampContext)) {
				ToastUtil.show(stampContext, R.string.common_network_error);
				hidePanel();
				return;
			}
			stampListPanel.setVisibility(View.VISIBLE);
			stampList.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			// The loading view's drawable must be an AnimationDrawable, or this cast throws.
			AnimationDrawable mAnimationDrawable = (AnimationDrawable) loadingView
					.getDrawable();
			mAnimationDrawable.start();

			ShopManager.getInstance().downloadStamp(stampContext, stamp, new DownloadCallback() {

				@Override
				public void onSuccess(List<String> localList) {
					// Only the category still recorded in currentStampPath is shown. An empty
					// result shows a network toast and closes the panel; otherwise the category is
					// marked enabled and the category list is refreshed.
					if (stamp.path == currentStampPath) {
						
						StampListAdapter adapter = new StampListAdapter(stampContext, stamp);
						if (adapter != null && adapter.getItemCount() != 0) {
							stampEnabledMap.put(stamp.getId(), true);
							categoryAdapter.setData(null, stampEnabledMap);
							categoryAdapter.notifyDataSetChanged();
							stampList.setAdapter(adapter);
							adapter.setListener(EditorViewStamp.this);
							stampList.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.GONE);
						} else {
							hidePanel();
							ToastUtil.show(stampContext, R.string.common_network_error);
						}
					}
					
				}

				@Override
				public void onFailure() {
					hidePanel();
					ToastUtil.show(stampContext, R.string.common_network_error);
				}
			});

			// Tells updateStampFromServer that a download is already running, so it does not start
			// a second one.
			isDownloading = true;
		} else {
			stampListPanel.setVisibility(View.VISIBLE);
			StampListAdapter adapter = new StampListAdapter(stampContext, stamp);
			stampList.setAdapter(adapter);
			adapter.setListener(EditorViewStamp.this);
			stampList.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
		
		updateStampFromServer(isDownloading, stamp);
		currentStamp = stamp;
	}

	/**
	 * When the stamp reports an update, no download is running and the network is up, it
	 * re-downloads on a background thread with a null callback, so the grid now shown is not
	 * refreshed by that download.
	 */
	private void updateStampFromServer(final boolean isDownloading,
			final Stamp stamp) {
		if (stamp.hasUpdate(stampContext, stamp.getId())) {
			if (!isDownloading && CommonUtil.isNetworkConnected(stampContext)) {
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						ShopManager.getInstance().downloadStamp(stampContext, stamp, null);
					}
				}, "updateServerStampsThread");

				thread.start();
			}
		}
	}

	/**
	 * Setting selectedIndex to -1 lets the next click on the same category open it again. The
	 * adapter highlight is cleared only after a category has been shown at least once.
	 */
	private void hidePanel() {
		stampListPanel.setVisibility(View.GONE);
		selectedIndex = -1;
		if(currentStamp != null) {			
			categoryAdapter.setSelectedPosition(selectedIndex);
		}
		currentStampPath = "";
	}

	/**
	 * One "categoryName/position" entry per added stamp, in order, reported as item1..itemN by
	 * confirmEdit.
	 */
	List<String> usedStamps = new ArrayList<String>();

	/**
	 * Stamp editing is switched off before addStamp and back on only if the stamp was added; a
	 * false return shows the limit toast. The panel closes either way. Analytics run only once a
	 * category has been opened. Example: position 4 in category "Hearts" is recorded as
	 * "Hearts/4".
	 */
	@Override
	public void onItemClick(View view, int pos) {
		StampTag tag = (StampTag) view.getTag();
		if (tag != null && tag.getContent() != null) {
			editSession.setStampEditing(false);
			if (editSession.addStamp(tag.getContent()) == true) {
				editSession.setStampEditing(true);
				facePointDisplay.invalidate();

				originalButton.setBackgroundResource(R.drawable.resume_btn_select);
				originalButton.setEnabled(true);
			} else {
				ToastUtil.show(stampContext, R.string.edt_tst_stamp_exceed_limit);
			}
			hidePanel();
			if (currentStamp != null) {
				resetSelection();
				editSession.selectedSticker = tag.toString();
				HashMap<String, String> itemMap = new HashMap<String, String>();
				itemMap.put("Stickers", editSession.selectedSticker);
				EventLogger.onEvent(getContext(), "edit_sticker_use", itemMap);

				String stampName = currentStamp.getName() + "/" + pos;

				HashMap<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("_ice_", fromActivity);
				eventParams.put("StickerName", stampName);
				EventTracker.onEvent(getContext(), "edit_sticker_detail_click",
						eventParams);
				usedStamps.add(stampName);
				Log.d("tp_onevent", "onItemClick " + stampName);
			}
		}
	}

	private void resetSelection() {
	}

	@Override
	public void stopFacePoints() {
		// Marks a StampCache key as used before the base class stops the face points.
		StampCache.markUsed(getContext(), "sFUstampKe");
		super.stopFacePoints();
	}

	public boolean isStampsLoaded() {
		return stampsLoaded;
	}
	
	/**
	 * Example: two stamps added, "A/1" then "B/0", are sent as item1=A/1 and item2=B/0.
	 */
	@Override
	protected void confirmEdit() {
		super.confirmEdit();		
		int stampsCount = usedStamps.size();
		HashMap<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("_ice_", fromActivity);
		for (int i = 0; i < stampsCount; i ++) {
			eventParams.put("item" + (i+1), usedStamps.get(i));
		}
		EventTracker.onEvent(getContext(), "edit_sticker_save_click", eventParams);
	}
	
	/**
	 * Sent under the "_ice_" key in both tracker events; it is null until setFromActivity is
	 * called.
	 */
	private String fromActivity;
	public void setFromActivity(String value) {
		fromActivity = value;
	}

}
