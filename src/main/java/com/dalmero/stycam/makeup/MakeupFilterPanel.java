/*
 * Camera mode panel used by the makeup camera. It hides the filter button's new-tag badge, turns
 * panel 0 and unlock-state saves into plain panel hiding, and opens the gallery in makeup mode
 * with the activity's folder name. It suppresses the hint for two specific filter names and builds
 * the horizontal collage list, keeping the activity's currently chosen collage selected.
 */
package com.dalmero.stycam.makeup;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.analytics.Analytics;
import com.melnetor.collage.CollageConfig;
import com.melnetor.collage.CollageListItemView;
import com.melnetor.collage.CollageManager;
import com.melnetor.filter.FilterView;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.stats.StatsHelper;
import com.melnetor.util.CommonUtil;
import com.facebook.FacebookSdk;
import com.dalmero.stycam.camera.CameraActivity;
import com.dalmero.stycam.camera.CameraModeView;
import com.dalmero.stycam.viewmode.CollageAdapter;

import java.util.HashMap;
import java.util.List;

public class MakeupFilterPanel extends CameraModeView {
	public MakeupFilterPanel(CameraActivity activity, FilterView filterView) {
		super(activity, filterView);
	}

	@Override
	public void initViews() {
		super.initViews();
		this.rootView.findViewById(com.dalmero.stycam.R.id.tag_new_btn_filter).setVisibility(View.GONE);
	}

	@Override
	public void saveUnlockState() {
		this.hidePanels();
	}

	@Override
	public void showPanel(int panel) {
		if(panel == 0) {
			this.hidePanels();
		} else {
			super.showPanel(panel);
		}
	}

	@Override
	public void openGallery() {
		StatsHelper.onEvent(FacebookSdk.getApplicationContext(), "beautyCamera_gallery_click");
		// The gallery starts with request code 4610, which MKCameraActivity.onActivityResult
		// handles in the same way as editor results. The fromMKCamera extra is set on every
		// gallery launch from this panel.
		Intent intent = new Intent(this.cameraActivity, GalleryActivity.class);
		intent.putExtra("fromMKCamera", true);
		// The cast requires cameraActivity to be an MKCameraActivity.
		if(!TextUtils.isEmpty(((MKCameraActivity)this.cameraActivity).makeupFolderName)) {
			intent.putExtra("makeup_resfolder_name", ((MKCameraActivity)this.cameraActivity).makeupFolderName);
		}

		this.cameraActivity.startActivityForResult(intent, 4610);
	}

	@Override
	public void hideSaveTips() {
		super.hideSaveTips();
		// changeMode in this class only returns 0, so this call adds nothing beyond the base
		// hideSaveTips.
		this.changeMode(0, 1);
	}

	public void showFilterGuide() {}

	public int changeMode(int mode, int flag) {
		return 0;
	}

	@Override
	public void showHint(String name, int index) {
		// The hint is skipped when the name equals either of the two literals. Every other name
		// goes to the base implementation.
		if(!name.equals("\u539f\u753b") && !name.equals("Origin")) {
			super.showHint(name, index);
		}
	}

	@Override
	protected void showFacebookConnecting() {
		// Rebuilding the collage list also resets the shot index, so the next capture starts at
		// slot 0.
		this.cameraActivity.collageIndex = 0;
		this.recyclerView = (RecyclerView)this.rootView.findViewById(com.dalmero.stycam.R.id.collage_recyclerView_view);
		this.previewImage = (ImageView)this.rootView.findViewById(com.dalmero.stycam.R.id.camera_collage_indicator);
		if(this.appConfig.isFlagSet("collage_new")) {
			;
		}

		List<CollageConfig> collages = CollageManager.getInstance(this.appConfig.context).getCollages();
		// With no collages, nothing is bound and the activity's collageConfig is left unchanged.
		if(collages.size() != 0) {
			int index = 0;
			if(this.cameraActivity.collageConfig != null) {
				// The index is found by matching names, for example the current collage "B" in [A,
				// B, C] gives index 1. If there is no current collage or no match, the index stays
				// 0.
				for(int i = 0; i < collages.size(); ++i) {
					if(collages.get(i).getName().equals(this.cameraActivity.collageConfig.getName())) {
						index = i;
						break;
					}
				}
			}

			this.cameraActivity.collageConfig = collages.get(index);
			final int position = index;
			// position is a final copy of index so the anonymous listener can pass it to the
			// unlock dialog.
			this.modeListener = new CollageAdapter(this.cameraActivity, collages, index, new CollageListItemView.OnCollageClickListener() {
				@Override
				public void onCollageClick(CollageConfig collage) {
					// Choosing an unlocked collage starts a fresh sequence: the shot index returns
					// to 0 and retake mode is cleared before the collage is applied.
					MakeupFilterPanel.this.cameraActivity.collageIndex = 0;
					MakeupFilterPanel.this.cameraActivity.retake = false;
					MakeupFilterPanel.this.selectCollage(collage);
				}

				@Override
				public void onLockedCollageClick(CollageConfig collage) {
					MakeupFilterPanel.this.selectedCollage = collage;
					// Only lock type 1 shows the share-to-unlock dialog and logs the analytics
					// event. Other types only record selectedCollage.
					switch(collage.getLockType()) {
						case 1:
							MakeupFilterPanel.this.showUnlockDialog(MakeupFilterPanel.this.cameraActivity, com.dalmero.stycam.R.string.share_to_unlock_collage_hint, position);
							HashMap<String, String> params = new HashMap<>();
							params.put("event_name", "click locked collage");
							Analytics.onEvent(MakeupFilterPanel.this.appConfig.context, "share_to_unlock_collage", params);
						default:
					}
				}
			});
			LinearLayoutManager layoutManager = new LinearLayoutManager(this.cameraActivity);
			// Orientation 0 is LinearLayoutManager.HORIZONTAL. The list is reversed when
			// right-to-left layout is supported, so it reads in the locale's direction.
			layoutManager.setOrientation(0);
			layoutManager.setReverseLayout(CommonUtil.isRtlSupported());
			this.recyclerView.setLayoutManager(layoutManager);
			this.recyclerView.setAdapter(this.modeListener);
			// Scrolling to the matched index brings the selected collage into view when the list
			// first appears.
			this.recyclerView.scrollToPosition(index);
		}
	}
}
