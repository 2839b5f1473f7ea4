/*
 * Hosts the photo-picking gallery and, once photos are confirmed, a collage editor stacked above
 * it on the fragment back stack, serving as the callback host for both. Back presses, toolbar
 * positioning, save and share requests and template lookups from the fragments are routed through
 * here. A hidden GLSurfaceView supplies a GL thread; filters are rendered there into bitmap copies
 * while the calling thread waits, and the result goes to the collage. Filters of type 1 open a
 * share-to-unlock dialog that records unlockState and unlockType, which onResume consumes on
 * return. Saving writes the collage to media storage and can open ShareActivity with request code
 * 0, whose result may finish this activity or schedule a back press for the next resume.
 */
package com.dalmero.stycam;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.filter.EglConfigChooser;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterChain;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.ui.FilterListView;
import com.melnetor.share.ShareActivity;
import com.melnetor.analytics.Analytics;
import com.melnetor.util.AppUtil;
import com.melnetor.util.CameraHelper;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ExifUtil;
import com.melnetor.util.MediaSaver;
import com.melnetor.util.PermissionChecker;
import com.melnetor.util.RegionUtil;
import com.melnetor.util.ResourceManager;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.camera.CameraConfig;
import com.dalmero.stycam.collage.CollageFragment;
import com.dalmero.stycam.collage.GalleryFragment;
import com.dalmero.stycam.viewmode.FilterAdapter;
import com.cydelor.collage.CollageAvailability;
import com.cydelor.templates.CollageItem;
import com.cydelor.templates.CollageTemplate;
import com.cydelor.gallery.utils.GalleryUtil;
import com.cydelor.shop.local.ShopResourcesManager;
import com.cydelor.shop.model.ResourcePackage;
import com.cydelor.shop.net.ResourceNetLoader;
import com.cydelor.shop.net.model.ResourceTarget;
import com.cydelor.share.dispatch.NetworkChecker;
import com.cydelor.share.dispatch.ShareNotifier;
import com.cydelor.share.module.sharing.ShareFileManager;
import com.cydelor.share.module.sharing.ShareLinkHelper;
import com.cydelor.share.module.sharing.TwitterShare;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GalleryCollageActivity extends BaseActivity implements
    View.OnClickListener,
    CollageFragment.CollageHost,
    GalleryFragment.GalleryCallback,
    FilterAdapter.FilterActionListener {
  private static final String TAG = GalleryCollageActivity.class.getName();
  private FragmentManager fragmentManager = null;
  private CameraConfig cameraConfig;
  private GalleryFragment galleryFragment = null;
  private CollageFragment collageFragment = null;
  /**
   * Filled by onBucketsLoaded and handed to each new collage fragment; stays null until the
   * gallery reports its buckets.
   */
  public ArrayList<GalleryUtil.BucketInfo> bucketInfos = null;
  private View rootView = null;
  private GLSurfaceView dummyGlView = null;
  /**
   * Set true on the GL thread when the surface is created and cleared in onPause.
   */
  private boolean glSurfaceReady = false;
  /**
   * Set by a request-100 result asking for a filter; onSurfaceCreated checks it and onGlReady
   * clears it.
   */
  private boolean pendingFilterUnlock = false;
  private FilterListView filterListView = null;
  private FilterAdapter filterAdapter = null;
  /**
   * Path and URI of the most recent saved collage; a share-only call reuses whatever the last save
   * stored.
   */
  private String shareImagePath = null;
  private Uri shareImageUri = null;
  private View collagePopupView = null;
  ShopResourcesManager shopManager = ShopResourcesManager.getInstance();
  private PopupWindow filterPopupWindow = null;
  /**
   * Value 6 makes the next onResume run onBackPressed once and then reset it.
   */
  private int pendingReturnType = 0;

  /**
   * Toolbar position in pixels; kept from the last positioning rect, so 300,300 is used until one
   * arrives, and popupY also places the filter strip.
   */
  int popupX = 300;
  int popupY = 300;

  private Dialog shareUnlockDialog;
  private Dialog facebookDialog;
  /**
   * unlockState becomes 1 after a share in the unlock dialog; unlockType is 1 for the collage hint
   * and 2 for the filter hint.
   */
  protected int unlockState = 0;
  protected int unlockType = 0;
  /**
   * Filter row that asked for unlocking, re-selected in onResume once the unlock is applied.
   */
  private int selectedFilterIndex = 0;
  /**
   * Permission dialog; while it is showing, shouldSkipReload returns true.
   */
  private Dialog backDialog = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppStartTrace.setLauncherActivityOnCreateTime("com.dalmero.stycam.GalleryCollageActivity");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery_collage);
    rootView = findViewById(R.id.activity_gallery_collage);
    fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // A gallery fragment restored after recreation is reused; otherwise a new one is made and added.
    if (null == galleryFragment) {
      this.galleryFragment = (GalleryFragment) fragmentManager.findFragmentByTag("gallery");
    }
    if (null == galleryFragment) {
      this.galleryFragment = new GalleryFragment();
      galleryFragment.setActivity(this);
      transaction.add(R.id.activity_gallery_collage, galleryFragment, "gallery");
    } else {
      galleryFragment.setActivity(this);
    }
    // Committed in both branches so the new or reused fragment is attached before initViews runs.
    transaction.commit();
    this.cameraConfig = CameraConfig.getInstance(getApplicationContext());

    initViews();

    Intent intent = getIntent();
    // The limit only applies when the caller passes it; the default of 1 is used only if the extra
    // is present but not an int.
    if (intent.hasExtra("the_number_of_collage_limit")) {
      int limit = intent.getIntExtra("the_number_of_collage_limit", 1);
      String limitProimpt = intent.getStringExtra("the_number_of_collage_limit_desc");
      if (null != galleryFragment) {
        galleryFragment.enableSelectLimit(limit, limitProimpt);
      }
    }
  }

  private void initViews() {
    collagePopupView = findViewById(R.id.collage_popwindow);
    collagePopupView.findViewById(R.id.tv_exchange).setOnClickListener(this);
    collagePopupView.findViewById(R.id.tv_rotate).setOnClickListener(this);
    collagePopupView.findViewById(R.id.tv_filter).setOnClickListener(this);

    dummyGlView = (GLSurfaceView) findViewById(R.id.collage_dummy_glview);
    // The dummy view draws nothing; it exists to own a GLES 2 context and thread that
    // applyFilterOnGl queues work onto.
    dummyGlView.setEGLContextClientVersion(2);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      // Both branches request RGBA 8-bit channels, a 16-bit depth buffer and no stencil.
      dummyGlView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    } else {
      dummyGlView.setEGLConfigChooser(new EglConfigChooser(8, 8, 8, 8, 16, 0));
    }
    dummyGlView.setRenderer(new GLSurfaceView.Renderer() {
      @Override
      public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.v(TAG, "onSurfaceCreated");
        // Renderer callbacks run on the GL thread, so the filter-list update in onGlReady is
        // posted to the UI thread.
        glSurfaceReady = true;
        if (pendingFilterUnlock) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              onGlReady();
            }
          });
        }
      }

      @Override
      public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.v(TAG, "onSurfaceChanged");
      }

      @Override
      public void onDrawFrame(GL10 gl) {
        Log.v(TAG, "onDrawFrame");
      }
    });

    // With on-demand rendering the GL thread only runs queued events, not a frame loop.
    dummyGlView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    filterListView = new FilterListView(getApplicationContext());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      filterListView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }
    filterAdapter = new FilterAdapter(this, getNewFilterNameList(), this, 100, filterListView);
    // Blocks the UI thread until resource migration finishes; an interrupt is only logged and
    // setup continues.
    if (ResourceManager.getInstance(getApplicationContext()).isMigrating()) {
      try {
        ResourceManager.getInstance(getApplicationContext()).waitForMigration();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  protected String getNewFilterNameList() {
    SharedPreferences sharePreferences = getSharedPreferences("isFilterUnlocked", 0);
    // Returns an empty string when nothing has been stored.
    String value = sharePreferences.getString("newFilterNameList", "");
    return value;
  }

  @Override
  protected void onResume() {
    AppStartTrace.setLauncherActivityOnResumeTime("com.dalmero.stycam.GalleryCollageActivity");
    // The GL view must follow the activity lifecycle, or queued filter events are never run after
    // a pause.
    dummyGlView.onResume();

    // handle filter unlock
    switch (unlockState) {
      // unlockState 1 means a share was recorded before leaving for the share app; only the filter
      // type acts here, re-selecting the remembered row.
      case 1:
        switch (unlockType) {
          case 2:
            AppUtil.unlockCollageFeature(this, 2);
            filterAdapter.selectFilter(selectedFilterIndex);
            filterAdapter.notifyDataSetChanged();
            break;
        }
        // Both values are reset in every case so a later resume cannot repeat the unlock.
        unlockState = 0;
        unlockType = 0;
        break;
      default:
        unlockState = 0;
        unlockType = 0;
        break;
    }

    // Dialogs still open from before the share app was launched are closed on return; the dismiss
    // listener of the connecting dialog finds unlockState already reset.
    if (shareUnlockDialog != null) {
      if (shareUnlockDialog.isShowing()) {
        shareUnlockDialog.dismiss();
      }
      shareUnlockDialog = null;
    }

    if (facebookDialog != null) {
      if (facebookDialog.isShowing()) {
        facebookDialog.dismiss();
      }
      facebookDialog = null;
    }

    // Set when ShareActivity asked to come back to this screen; running the back logic here leaves
    // the collage editor.
    if (pendingReturnType == 6) {
      onBackPressed();
      pendingReturnType = 0;
    }

    super.onResume();
  }

  @Override
  protected void onPause() {
    // glSurfaceReady is cleared because the GL surface is released while paused.
    dummyGlView.onPause();
    glSurfaceReady = false;
    super.onPause();
  }

  @Override
  public void onDestroy() {
    galleryFragment = null;
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    try {
      Log.e("rowan", "onBackPressed");
      // Hides the toolbar and dismisses the filter strip before any other back handling.
      setToolbarVisibility(View.GONE, null);
      if (null != galleryFragment) {
        // From the bucket list, back only refreshes the gallery and stops.
        if (galleryFragment.isShowingBuckets()) {
          galleryFragment.refreshView();
          return;
        }

        // Reload current bucket
        galleryFragment.reloadCurrentBucket();
      }

      if (null != collageFragment) {
        // Inside the editor, an open replacement gallery is closed first, then unsaved edits ask
        // for confirmation instead of leaving.
        collageFragment.resetCollage();
        if (collageFragment.isGalleryShown()) {
          collageFragment.restoreEditor();
          return;
        }

        if(collageFragment.edited){
          collageFragment.showBackDialog();
          return;
        }else {
          if (null != galleryFragment) {
            // Leaving an unedited collage drops the selection limit so the plain gallery selects
            // freely again.
            galleryFragment.disableSelectLimit();
          }
        }
      }

      // Pops the collage fragment off the back stack, revealing the hidden gallery, or finishes
      // when nothing is stacked.
      super.onBackPressed();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_exchange:
        if (null != collageFragment) {
          collageFragment.showGallery();
        }
        break;
      case R.id.tv_rotate:
        if (null != collageFragment) {
          collageFragment.rotateCollage();
        }
        break;
      // Shows the filter strip at the last popupY and hides the toolbar it replaces.
      case R.id.tv_filter:
        togglePopupWindow(View.VISIBLE);
        updatePopupPosition(View.GONE, null);
        break;
      default:
        break;
    }
  }

  @Override
  public void onPhotosConfirmed(List<GalleryUtil.PhotoInfo> photos) {
    if (null != photos) {
      // The gallery is hidden rather than removed, so popping the "collage" back-stack entry shows
      // it again with its state intact.
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      collageFragment = new CollageFragment();
      collageFragment.setActivity(this)
          .setPhotos(photos)
          .setBuckets(bucketInfos)
          .setBucketId(MediaSaver.DIRECTORY.toLowerCase().hashCode());
      transaction.hide(galleryFragment)
          .add(R.id.activity_gallery_collage, collageFragment)
          .addToBackStack("collage")
          .commit();
    }
  }

  @Override
  public void onBucketsLoaded(List<GalleryUtil.BucketInfo> buckets) {
    bucketInfos = (ArrayList<GalleryUtil.BucketInfo>) buckets;
  }

  @Override
  public int getCurrentBucketId() {
    return -4097;
  }

  @Override
  public boolean shouldSkipReload() {
    // Tells the gallery not to reload while the permission dialog is up.
    return null != backDialog && backDialog.isShowing();
  }

  @Override
  public void setToolbarVisibility(int visibility, RectF rectF) {
    // Positions or hides the toolbar and always dismisses the filter strip.
    updatePopupPosition(visibility, rectF);
    togglePopupWindow(View.GONE);
  }

  @Override
  public void saveOrShare(final boolean share, final boolean save) {
    // The filter strip is closed before the progress UI appears.
    togglePopupWindow(View.GONE);
    AppUtil.runWithProgress(this, new Runnable() {
      @Override
      public void run() {
        // Without save, the share uses shareImagePath and shareImageUri from the last save, which
        // are null if nothing was saved yet.
        if (!save) {
          if (null != collageFragment) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (null != galleryFragment) {
                  galleryFragment.disableSelectLimit();
                }
                if (share) {
                  Intent shareActivityIntent = new Intent(GalleryCollageActivity.this, ShareActivity.class);
                  shareActivityIntent.setData(shareImageUri);
                  shareActivityIntent.putExtra("shareImagePath", shareImagePath);
                  shareActivityIntent.putExtra("shareActivityCallFromCollage", 3);
                  // Request code 0 is the one onActivityResult checks for the "toback" extra.
                  startActivityForResult(shareActivityIntent, 0);
                  pendingReturnType = 0;
                } else {
                  collageFragment.showSaveToast(true);
                }
              }
            });
          }
        } else {
          // Save
          if (null != collageFragment) {
            Bitmap bitmap = collageFragment.getCollageBitmap();
            // A null collage bitmap reports failure and skips writing anything.
            if (null == bitmap) {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  collageFragment.showSaveToast(false);
                }
              });
              return;
            }

            MediaSaver.ensureDirectory();
            // The same timestamp names the file and dates the media entry.
            final long time = System.currentTimeMillis();
            shareImagePath = CameraHelper.createImagePath(time);
            int orientation = ExifUtil.getOrientation(shareImagePath);
            MediaSaver.writeBitmap(shareImagePath, bitmap);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            try {
              MediaSaver.insertImage(shareImagePath, time, orientation, width * height, null, getContentResolver());
            } catch (IllegalArgumentException e) {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  collageFragment.showSaveToast(false);
                }
              });
              return;
            }

            // The scanner broadcast makes the new file visible to other gallery apps.
            Intent intent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(shareImagePath));
            intent.setData(uri);
            sendBroadcast(intent);
            // Kept so a later share-only call can reuse this file.
            shareImageUri = uri;
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (share) {
                  if (null != galleryFragment) {
                    galleryFragment.disableSelectLimit();
                  }
                  Intent shareActivityIntent = new Intent(GalleryCollageActivity.this, ShareActivity.class);
                  shareActivityIntent.setData(shareImageUri);
                  shareActivityIntent.putExtra("shareImagePath", shareImagePath);
                  shareActivityIntent.putExtra("shareActivityCallFromCollage", 3);
                  startActivityForResult(shareActivityIntent, 0);
                  pendingReturnType = 0;
                } else {
                  collageFragment.showSaveToast(true);
                }
              }
            });
          }
        }
      }
    }, handler);
  }

  @Override
  public void runAsync(final Runnable runnable) {
    // A null runnable is ignored, so no progress UI is shown.
    if (null != runnable) {
      AppUtil.runWithProgress(this, runnable, this.handler);
    }
  }

  @Override
  public Object queryValue(Object... args) {
    Object result = null;
    // args[0] picks the query: 1 returns templates for the photo count in args[1], 2 a Boolean
    // telling whether a selection limit is active, 3 the limit label or null, anything else null;
    // both args must be Integer values.
    switch ((int) args[0]) {
      case 1:
        result = loadCollageResources((int) args[1]);
        break;
      case 2:
        result = (null != galleryFragment && galleryFragment.isSelectLimited());
        break;
      case 3:
        result = null != galleryFragment ? galleryFragment.getLimitLabel() : null;
        break;
      default:
        break;
    }
    return result;
  }

  private List<CollageItem> loadCollageResources(int typeCount) {
    //resource file
    ResourceTarget shopData = shopManager.loadResourceFile(getApplicationContext(), "spkey_collage_date_oldinterface");

    // Update resources
    if (AppUtil.isNetworkConnected(getApplicationContext()) && (RegionUtil.needsRefresh(getApplicationContext(), "spkey_collage_date_oldinterface")
        || shopData == null)) {
      shopData = new ResourceNetLoader(getApplicationContext()).loadResources(1, 9);
      shopManager.saveResourceFile(getApplicationContext(), "spkey_collage_date_oldinterface", shopData);
    }

    // Offline with no cache yields an empty list, not null.
    if (shopData == null) {
      return new ArrayList<CollageItem>();
    }

    List<ResourcePackage> shopResourceList = shopData.getPackages();
    List<CollageItem> collageResourceList = new ArrayList<CollageItem>();

    // A photo count of 1 offers up to five random packages; any other count offers every
    // uninstalled package matching that count.
    if (typeCount == 1) {
      // pick five distinct random packages
      List<Integer> indexList = new ArrayList<Integer>();
      int len = Math.min(5, shopData.getResourceCount());
      // Random draws that repeat an index are rejected; with 3 packages, len is 3 and drawing
      // continues until 0, 1 and 2 are all taken, in random order, and with 0 packages the loop
      // does not run.
      for (int i = 0; i < len; ) {
        // With N packages the index runs from 0 to N-1; with fewer than five packages each one is
        // offered once.
        int index = (int) (Math.random() * shopData.getResourceCount());
        if (!indexList.contains(index)) {
          indexList.add(index);
          i++;
        }
      }

      for (int i = 0; i < indexList.size(); i++) {
        ResourcePackage resPack = shopResourceList.get(indexList.get(i));
        String title = resPack.getTitle();

        // Each template points to a folder named after the package title under the app's files
        // directory.
        CollageTemplate collageItem = new CollageTemplate(getApplicationContext(), getFilesDir().getAbsolutePath() + "/new_collage_list/" + title);
        collageItem.setPhotoCount(typeCount).setThumbUrl(resPack.getOriginalThumburl()).setTitle(title).setPackageUrl(resPack.getPackageurl());
        collageResourceList.add(collageItem);
      }
    } else {
      for (ResourcePackage resPack : shopResourceList) {
        String title = resPack.getTitle();
        // Packages already installed are skipped, since only downloadable templates are listed.
        if (CollageAvailability.isInstalled(getApplicationContext(), title))
          continue;

        // A package is kept only if its title starts with "f" and its photo count equals
        // typeCount; for typeCount 3, an "f" title with 3 photos is added and one with 4 is not.
        if (title.startsWith("f")
            && CollageAvailability.getPhotoCount(title) == typeCount) {
          CollageTemplate collageItem = new CollageTemplate(getApplicationContext(), getFilesDir().getAbsolutePath() + "/new_collage_list/" + title);
          collageItem.setPhotoCount(typeCount).setThumbUrl(resPack.getOriginalThumburl()).setTitle(title).setPackageUrl(resPack.getPackageurl());
          collageResourceList.add(collageItem);
        }
      }
    }

    Log.d("rowan", "shopResourceList.size()=" + shopResourceList.size());

    return collageResourceList;
  }

  private void updatePopupPosition(int visibility, RectF rectF) {
    if (visibility == View.VISIBLE) {
      // Only a hidden toolbar is repositioned; one already visible stays put even when a new rect
      // arrives.
      if (collagePopupView.getVisibility() != View.VISIBLE) {
        // Measuring with UNSPECIFIED specs gives the toolbar its natural size before it has been
        // laid out.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            0,
            View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            0,
            View.MeasureSpec.UNSPECIFIED);
        collagePopupView.measure(widthMeasureSpec, heightMeasureSpec);
        // With a null rect, the previous popupX and popupY are reused.
        if (null != rectF) {
          int popWindowW = collagePopupView.getMeasuredWidth();
          Log.e("tamsin", "popWindowW:" + popWindowW);
          int gApdding = DensityUtil.dpToPx(getApplicationContext(), 1.25f);
          int pDistance = DensityUtil.dpToPx(getApplicationContext(), 56.25f);
          // Centres the toolbar under the rect: centerX 200 with width 300 gives x 50, and centerX
          // 100 gives -50, which is clamped to the small padding.
          popupX = (int) (rectF.centerX() - (popWindowW / 2));
          popupX = (popupX < 0 ? 0 + gApdding : popupX);
          // When the rect is narrower than the toolbar and starts past screenWidth minus toolbar
          // width, the toolbar is right-aligned: width 1080, toolbar 400 and rect.left 700 give
          // 1080-400-padding.
          popupX = (rectF.width() < popWindowW ?
              (appState.screenWidth - popWindowW < rectF.left ? (appState.screenWidth - popWindowW - gApdding) : popupX) : popupX);
          // The toolbar sits 56.25dp below the rect's bottom edge.
          popupY = (int) (rectF.bottom + pDistance);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) collagePopupView.getLayoutParams();
        params.width = collagePopupView.getMeasuredWidth();
        params.height = collagePopupView.getMeasuredHeight();
        Log.e("tamsin", "layoutParams:" + params.width + "x" + params.height);

        // Position is applied as RelativeLayout margins, so the view's parent layout must be a
        // RelativeLayout.
        params.leftMargin = popupX;
        params.topMargin = popupY;
        collagePopupView.setLayoutParams(params);
        collagePopupView.setVisibility(View.VISIBLE);
        collagePopupView.bringToFront();
      }
    } else {
      if (collagePopupView != null && collagePopupView.getVisibility() == View.VISIBLE) {
        collagePopupView.setVisibility(View.GONE);
      }
    }
  }

  private void togglePopupWindow(int visibility) {
    if (visibility == View.VISIBLE) {
      // The filter strip is built once, full screen width and 85dp tall, and reused afterwards.
      if (filterPopupWindow == null) {
        if (filterAdapter != null)
          filterListView.setAdapter(filterAdapter);

        filterPopupWindow = new PopupWindow(filterListView, appState.screenWidth, DensityUtil.dpToPx(getApplicationContext(), 85.0f));
        // A background drawable is set on the PopupWindow before it is shown.
        filterPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
      }

      // Showing a window on a finishing or destroyed activity would throw; isDestroyed exists only
      // from API 17, so older versions check finishing only.
      if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
        // The strip spans from x 0 at the toolbar's y, taking its place.
        filterPopupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, popupY);
        if (collageFragment != null)
          refreshFilterSelection(collageFragment.getCurrentEffect());
      }
    } else {    // toggle popup window view to GONE
      if (filterPopupWindow != null && filterPopupWindow.isShowing()) {
        filterPopupWindow.dismiss();
      }
    }
  }

  private void applyFilterOnGl(final Filter filter, final Bitmap bitmap) {
    // The caller blocks until the GL thread finishes; the one-element array lets the anonymous
    // Runnable set a flag the outer method can read.
    final Object lock = new Object();
    final boolean[] done = new boolean[1];
    dummyGlView.queueEvent(new Runnable() {
      @Override
      public void run() {
        try {
          // Renders into the same bitmap it reads from, so the caller must pass a mutable copy.
          FilterChain filterChain = new FilterChain(appState.context);
          filterChain.setInputBitmap(bitmap);
          filterChain.setFilter(filter, 0);
          filterChain.applyRotation(0);
          filterChain.render();
          filterChain.readPixelsToBitmap(bitmap);
          filterChain.release();
        } catch (Exception ex) {
          // a failed render leaves the bitmap unfiltered
        }

        // hand the result to the collage
        if (collageFragment != null)
          collageFragment.applyEffect(bitmap, filter);

        // The flag is set under the lock before notify, and the waiter loops on it, so an early
        // notify or a spurious wake-up cannot lose the result.
        synchronized (lock) {
          done[0] = true;
          lock.notify();
        }
      }
    });

    // An interrupt ends the wait early and is only logged; the GL work may still finish later.
    try {
      synchronized (lock) {
        while (!done[0]) lock.wait();
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onFilterSelected(int index, Filter filter) {
    // Type 1 marks a locked filter: the unlock dialog opens with the row index and nothing is
    // applied.
    if (filter != null && filter.getType() == 1) {
      showUnlockDialog(this, R.string.share_to_unlock_filter_hint, index);
      return;
    }

    if (filter != null && collageFragment != null) {
      Bitmap bitmap = collageFragment.getCurrentBitmap();
      if (bitmap == null)
        return;

      // A mutable ARGB_8888 copy is filtered so the collage's current bitmap is not overwritten by
      // the pixel read-back.
      Bitmap temp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
      if (temp == null || temp.isRecycled())
        return;

      applyFilterOnGl(filter, temp);
    }
  }

  @Override
  public void onFavoriteChanged() {
    if (filterListView != null) {
      filterListView.refresh();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (data != null) {
      // type is the return code ShareActivity reports: 4 or 5 finish with it, and 6 schedules a
      // back press.
      int type = data.getIntExtra("shareActivityReturnType", 0);
      if (requestCode == 0) {
        // A "toback" naming another activity is passed up the chain and this one finishes; naming
        // this class clears the selection and schedules a back press on resume.
        if (null != data && data.hasExtra("toback")) {
          if (!GalleryCollageActivity.this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
            Intent intent = new Intent();
            intent.putExtra("toback", data.getStringExtra("toback"));
            setResult(RESULT_OK, intent);
            finish();
            return;
          } else {
            pendingReturnType = 6;
            galleryFragment.selectedPhotos.clear();
          }
        }
      }

      // use_filter defaults to true, so any data-bearing result for request 100 flags a filter
      // update for when the GL surface is next created.
      if (requestCode == 100 && data.getBooleanExtra("use_filter", true)) {
        pendingFilterUnlock = true;
      }

      if (type == 4 || type == 5) {
        Log.v(TAG, "RETURN_TYPE_OPEN_COLLAGE");
        Intent intent = new Intent();
        intent.putExtra("shareActivityReturnType", type);
        setResult(RESULT_OK, intent);
        finish();
      } else {
        if(type == 6){
          pendingReturnType = type;
          galleryFragment.selectedPhotos.clear();
        }
      }
    } else {
      // A request-100 result with no data restores the last used filter selection; other results
      // without data go to the base class.
      if (requestCode == 100) {
        filterAdapter.notifyDataSetChanged();
        int defaultSelectPosition = cameraConfig.getLastFilterIndex();
        filterAdapter.selectFilter(defaultSelectPosition);
      } else
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  protected void showUnlockDialog(final Activity activity, final int hintResId, final int selectedFilterIndex) {
    // Remembered so onResume can re-select this row after a successful share.
    GalleryCollageActivity.this.selectedFilterIndex = selectedFilterIndex;
    if (shareUnlockDialog != null) {
      if (shareUnlockDialog.isShowing()) {
        shareUnlockDialog.dismiss();
      }
      shareUnlockDialog = null;
    }
    // Cleared so a share recorded for an earlier dialog cannot unlock this one.
    unlockState = 0;
    shareUnlockDialog = new Dialog(activity, R.style.Theme_dialog);
    shareUnlockDialog.setContentView(R.layout.dialog_share_app_unlock_collage);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      shareUnlockDialog.findViewById(R.id.dialog_unlock_main_rl)
          .setLayoutDirection(CommonUtil.isRtlSupported()
              ? View.LAYOUT_DIRECTION_RTL
              : View.LAYOUT_DIRECTION_LTR);
    }
    shareUnlockDialog.findViewById(R.id.dialog_unlock_close)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            shareUnlockDialog.dismiss();
          }
        });
    TextView textView = (TextView) shareUnlockDialog.findViewById(R.id.dialog_text_share_to_unlock_hint);
    if (textView != null) {
      textView.setText(hintResId);
    }
    // The filter hint sets unlockType 2 and any other hint sets 1, choosing which preference
    // saveUnlockState writes.
    if (hintResId == R.string.share_to_unlock_filter_hint) {
      ImageView imageView = (ImageView) shareUnlockDialog.findViewById(R.id.share_unlock_main_image);
      imageView.setImageResource(R.drawable.share_unlock_filter_main);
      unlockType = 2;
    } else {
      unlockType = 1;
    }
    shareUnlockDialog.findViewById(R.id.dialog_btn_facebook_ll).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The first button records the unlock as soon as the share link is opened; the other two
        // record it only when their share call returns true.
        if (NetworkChecker.isNetworkAvailable(activity)) {
          showFacebookDialog();
          ShareLinkHelper.shareAppLink(activity);
          HashMap<String, String> map = new HashMap<String, String>();

          // Hints other than the two known ones send the event with an empty map.
          switch (hintResId) {
            case R.string.share_to_unlock_collage_hint:
              map.put("event_name", "share on facebook");
              break;
            case R.string.share_to_unlock_filter_hint:
              map.put("event_name", "share on facebook to unlock filter");
              break;
          }
          Analytics.onEvent(getApplicationContext(), "share_to_unlock_collage", map);
          saveUnlockState();
          shareUnlockDialog.dismiss();
        } else {
          ShareNotifier.showToast(activity, R.string.common_network_error);
        }
      }
    });
    shareUnlockDialog.findViewById(R.id.dialog_btn_wechat_ll).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (NetworkChecker.isNetworkAvailable(activity)) {
          if (ShareFileManager.getInstance(activity.getApplicationContext()).shareApp()) {
            HashMap<String, String> map = new HashMap<String, String>();

            switch (hintResId) {
              case R.string.share_to_unlock_collage_hint:
                map.put("event_name", "share on wechat");
                break;
              case R.string.share_to_unlock_filter_hint:
                map.put("event_name", "share on wechat to unlock filter");
                break;
            }
            Analytics.onEvent(appState.context, "share_to_unlock_collage",
                map);
            saveUnlockState();
            shareUnlockDialog.dismiss();
          }
        } else {
          ShareNotifier.showToast(activity, R.string.common_network_error);
        }
      }
    });

    shareUnlockDialog.findViewById(R.id.dialog_btn_twitter_ll).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (NetworkChecker.isNetworkAvailable(activity)) {
          if (TwitterShare.getInstance().shareApp(activity)) {
            HashMap<String, String> map = new HashMap<String, String>();

            switch (hintResId) {
              case R.string.share_to_unlock_collage_hint:
                map.put("event_name", "share on twitter");
                break;
              case R.string.share_to_unlock_filter_hint:
                map.put("event_name", "share on twitter to unlock filter");
                break;
            }
            Analytics.onEvent(appState.context, "share_to_unlock_collage",
                map);
            saveUnlockState();
            shareUnlockDialog.dismiss();
          }
        } else {
          ShareNotifier.showToast(activity, R.string.common_network_error);
        }
      }
    });
    shareUnlockDialog.show();
  }

  private void showFacebookDialog() {
    if (facebookDialog != null) {
      if (facebookDialog.isShowing()) {
        facebookDialog.dismiss();
      }
      facebookDialog = null;
    }
    facebookDialog = new Dialog(this, R.style.Theme_dialog);
    facebookDialog.setContentView(R.layout.dialog_facebook_connecting);
    facebookDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // Dismissing the connecting dialog by hand before leaving cancels a recorded unlock;
        // onResume reads unlockState before it dismisses this dialog, so its own dismissal changes
        // nothing.
        if (unlockState == 1) {
          unlockState = 0;
        }
      }
    });
    facebookDialog.show();
  }

  private void saveUnlockState() {
    // State 1 is what onResume acts on; an unknown unlockType writes nothing and clears the state
    // again.
    unlockState = 1;
    SharedPreferences shareSP = getSharedPreferences("isCollageUnlocked", 0);
    switch (unlockType) {
      case 1:
        shareSP.edit().putBoolean("isCollageFaceBookUnlocked", true).apply();
        break;
      case 2:
        shareSP.edit().putBoolean("filterShareToUnlock", true).apply();
        break;
      default:
        unlockState = 0;
        break;
    }
  }

  private void refreshFilterSelection(Filter filter) {
    List<Filter> filters = FilterManager.getFilters();
    // A filter missing from the main list maps to the slot after the favourites: 4 favourites give
    // position 4, and a null favourites list gives 0.
    int pos = filters.indexOf(filter);
    if (pos < 0) {
      filters = FilterManager.getFavoriteFilters();
      pos = (filters != null) ? filters.size() : 0;
    }
    filterAdapter.selectFilter(pos);

    // Only visible rows are refreshed, so off-screen rows update when they are bound.
    for (int i = filterListView.getFirstVisibleItemPosition(); i <= filterListView.getLastVisibleItemPosition(); i++) {
      filterAdapter.notifyItemChanged(i);
    }
  }

  private void onGlReady() {
    // Skipped while finishing, leaving pendingFilterUnlock set.
    if (!isFinishing()) {
      int lastIndex = cameraConfig.getLastFilterIndex();
      filterAdapter.selectFilter(lastIndex);
      filterAdapter.notifyDataSetChanged();
      // Scrolls first to the position equal to the filter count, then 50 ms later to the saved
      // filter.
      filterListView.scrollToFilter(filterAdapter.getFilterCount());
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          filterListView.scrollToFilter(cameraConfig.getLastFilterIndex());
        }
      }, 50);
      pendingFilterUnlock = false;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    switch (requestCode) {
      // Request code 10: a grant reloads the gallery; a denial shows the retry dialog (type 2) if
      // a rationale should be shown, otherwise the settings dialog (type 4).
      case 10: {
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          if (galleryFragment != null) {
            galleryFragment.reloadCurrentBucket();
          }

        } else {
          if (ActivityCompat.
              shouldShowRequestPermissionRationale(this,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionDialog(2);
          } else {
            showPermissionDialog(4);
          }
        }
        return;
      }

    }
  }

  private void showPermissionDialog(final int permissionType) {
    // Only one permission dialog exists at a time; a visible one is closed before the new one
    // replaces it.
    if (backDialog != null && backDialog.isShowing()) {
      try {
        backDialog.dismiss();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      backDialog = null;
    }
    backDialog = new Dialog(this, R.style.Theme_dialog);
    final Dialog dialog = backDialog;
    dialog.setContentView(R.layout.dialog_back);
    // Not cancelable, so only the buttons close it and the cancel button also finishes the
    // activity.
    dialog.setCancelable(false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
      dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
    } else {
      dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
      dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.dialog_text_black_selector);
    }
    TextView confirmView = (TextView) dialog.findViewById(R.id.back_dialog_confirm);
    TextView cancelView = (TextView) dialog.findViewById(R.id.back_dialog_cancel);

    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) confirmView.getLayoutParams();
    layoutParams.width = DensityUtil.dpToPx(this, 120.0f);
    confirmView.setLayoutParams(layoutParams);

    // Types 1 and 2 re-request camera or storage permission with cancel hidden; types 3 and 4 send
    // the user to app settings.
    if (permissionType == 2) {
      TextView contentView = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
      contentView.setText(getString(R.string.request_storage_show_tips));

      cancelView.setVisibility(View.GONE);
    } else if (permissionType == 1) {
      TextView contentView = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
      contentView.setText(R.string.request_camera_show_tips);
      cancelView.setVisibility(View.GONE);

    } else if (permissionType == 3) {
      TextView contentView = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
      contentView.setText(R.string.request_setting_camera_permission);

      confirmView.setText(getString(R.string.setting));
    } else if (permissionType == 4) {
      TextView contentView = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
      contentView.setText(R.string.request_setting_storage_permission);

      confirmView.setText(getString(R.string.setting));
    }

    confirmView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (permissionType == 1) {
          PermissionChecker.requestCameraPermission(GalleryCollageActivity.this);
        } else if (permissionType == 2) {
          PermissionChecker.requestStoragePermission(GalleryCollageActivity.this);
        } else if (permissionType == 4
            || permissionType == 3) {
          openAppSettings(GalleryCollageActivity.this);
        }
        dialog.dismiss();

      }
    });

    cancelView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dialog.dismiss();
        finish();
      }
    });

    dialog.show();
  }

  private void openAppSettings(Context context) {
    Intent intent = new Intent();
    // The new-task flag lets the settings screen start from any Context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // API 9 and above open the app's details page; older versions use the legacy installed-app
    // details screen with the package name as an extra.
    if (Build.VERSION.SDK_INT >= 9) {
      intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.setData(Uri.fromParts("package", getPackageName(), null));
    } else if (Build.VERSION.SDK_INT <= 8) {
      intent.setAction(Intent.ACTION_VIEW);
      intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
      intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
    }
    startActivity(intent);
  }

  @Override
  protected void onStart() {
    // The start time is recorded before the base class runs its own onStart.
    AppStartTrace.setLauncherActivityOnStartTime("com.dalmero.stycam.GalleryCollageActivity");
    super.onStart();
  }
}
