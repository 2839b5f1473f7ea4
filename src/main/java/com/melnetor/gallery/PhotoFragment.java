/*
 * Shows one folder's photos as a date-grouped grid in a vertical TwoWayView and lets the user
 * delete the selection or cancel it. The folder arrives in the "bucketinfo" argument. Each
 * GalleryQuery refresh looks it up again by id, or falls back to the default folder once it is
 * empty, and pushes the regrouped photos into the PhotoGridAdapter. Events go to the host through
 * PhotoFragmentListener, which the adapter receives when it is built.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnetor.gallery.galleryrecyclerview.PhotoGridAdapter;
import com.melnetor.gallery.galleryrecyclerview.TwoWayLayoutManager;
import com.melnetor.gallery.galleryrecyclerview.TwoWayView;
import com.melnetor.util.DebugLogger;
import com.dalmero.stycam.BaseFragment;
import com.dalmero.stycam.R;
import com.dalmero.stycam.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class PhotoFragment extends BaseFragment implements GalleryQuery.QueryListener {
    private PhotoFragmentListener listener = null;

    private TwoWayView recyclerView;
    private PhotoGridAdapter adapter;
    private Activity activity;
    private GalleryUtil.BucketInfo bucketInfo;
    private ImageView deleteButton = null;
    private ImageView shareButton = null;
    private AlertDialog deleteAlertDialog = null;
    private Dialog deleteDialog = null;

    @Override
    public void onRefresh(GalleryQuery query) {
        // An emptied folder is replaced by the query's default folder; otherwise the same folder
        // id is looked up again so that deletions and additions show.
        if (bucketInfo != null && bucketInfo.photos != null) {
            if (bucketInfo.photos.size() == 0) {
                bucketInfo = query.getDefaultBucket();
            } else {
                bucketInfo = query.getBucket(bucketInfo.id);
            }
        }

        if (activity != null) {
            // Nothing is updated until the fragment is attached and a folder is known.
            if (bucketInfo != null) {
                DebugLogger.debug("mBucketInfo", "OnRefreshCompleted :" + bucketInfo.photos.size());
                bucketInfo = query.getBucket(bucketInfo.id);
                if (adapter == null) {
                    adapter = new PhotoGridAdapter(activity, bucketInfo, listener, recyclerView);
                    recyclerView.setAdapter(adapter);
                } else {
                    // Called only for its effect; the returned instance is not used.
                    GalleryUtil.getInstance(getActivity());
                    adapter.setData(GalleryUtil.groupPhotos(bucketInfo.photos), bucketInfo, true);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (listener == null) {
            // The host activity must implement PhotoFragmentListener or this cast throws. It has
            // to happen before onActivityCreated, because the adapter takes the listener when it
            // is built.
            listener = (PhotoFragmentListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photoselect, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        deleteButton = (ImageView) getView().findViewById(com.melnetor.makeup.R.id.iv_delete);
        shareButton = (ImageView) getView().findViewById(R.id.iv_share);

        recyclerView = (TwoWayView) getView().findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLongClickable(true);
        recyclerView.setOrientation(TwoWayLayoutManager.Orientation.VERTICAL);

        Bundle arguments = getArguments();
        // The fragment expects a parcelable BucketInfo under "bucketinfo" in its arguments.
        bucketInfo = (GalleryUtil.BucketInfo) arguments.getParcelable("bucketinfo");
        // The first creation builds the adapter; otherwise the adapter is refilled with photos
        // regrouped from the argument folder.
        if (adapter == null) {
            adapter = new PhotoGridAdapter(activity, bucketInfo, listener, recyclerView);
            recyclerView.setAdapter(adapter);
        } else {
            GalleryUtil.getInstance(activity);
            adapter.setData(GalleryUtil.groupPhotos(bucketInfo.photos), bucketInfo, false);
        }
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        // Cancels the adapter's current selection and hides both action buttons.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.cancelSelection();
                deleteButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Confirming deletes the adapter's selection through confirmSelection and hides both action
     * buttons, and cancelling only closes the dialog. The dialog is stored before show so that
     * either handler can dismiss it.
     */
    private void showDeleteDialog(){
        deleteDialog = DialogHelper.showBackDialogSimple(getActivity(),
                getString(com.melnetor.common.R.string.dialog_delete_alter_main_text2),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.confirmSelection();
                        deleteButton.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                    }
                });
        deleteDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's ads when the fragment itself is destroyed, not when only its view
        // goes.
        if (adapter != null) {
            adapter.releaseAds();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Host callbacks for selection changes (with grouped photos and a count), deleted paths,
     * shared paths, and changes to the enabled and select-mode state.
     */
    public interface PhotoFragmentListener {
        public void onPhotosSelected(GalleryUtil.BucketInfo bucketInfo, List<ArrayList<GalleryUtil.PhotoInfo>> mapPhotos, String key, int selectCount);
        public void onPhotosDeleted(List<String> paths);
        public void onPhotosShared(List<String> paths);
        public void onStateChanged(boolean enabled, boolean selectMode);
    }
}
