/*
 * Shows the gallery's folders as a grid and reports taps to the host activity. On activity
 * creation it shows a loading dialog that Back cannot close. A GalleryQuery then calls onRefresh
 * with the folder list, which closes the dialog and fills or updates the grid's BucketAdapter.
 * Taps map grid positions onto the list from the latest refresh and go to the host's
 * BucketSelectListener.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalmero.stycam.BaseFragment;
import com.dalmero.stycam.R;

import java.util.List;

public class PhotoFolderFragment extends BaseFragment implements GalleryQuery.QueryListener {
    private BucketSelectListener listener = null;
    private BucketAdapter adapter = null;
    private Activity activity = null;
    private GridView gridView = null;
    private Dialog loadingDialog = null;
    private ContentResolver cr = null;
    private List<GalleryUtil.BucketInfo> bucketInfos = null;

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach(activity);
        Log.d("PhotoFolderFragment", "on Attach");
        this.activity = activity;
        // The host activity must implement BucketSelectListener or this cast throws
        // ClassCastException; a listener that is already set is kept.
        if (listener == null) {
            listener = (BucketSelectListener)activity;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        Log.d("PhotoFolderFragment", "on Create");
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        Log.d("PhotoFolderFragment", "on CreateView");
        return inflater.inflate(R.layout.fragment_photofolder, container, false);
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);
        Log.d("PhotoFolderFragment", "on Activity Created");

        gridView = (GridView)getView().findViewById(R.id.gridview_bucket);
        loadingDialog = new Dialog(getActivity(), com.melnetor.filter.R.style.Theme_dialog);
        loadingDialog.setContentView(com.melnetor.filter.R.layout.camera_panel_progress);
        // Back cannot close this dialog. onRefresh or view destruction dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are forwarded only while the fragment is hosted by a GalleryActivity, and
                // isAddCustome is false from here. The position indexes bucketInfos from the
                // latest refresh, so the grid and the list must match.
                GalleryActivity fra = (GalleryActivity) getActivity();
                if (fra != null) {
                    if (listener != null) {
                        GalleryUtil.BucketInfo info = bucketInfos.get(position);
                        listener.onBucketClick(info, false);
                    }
                }
            }
        };

        gridView.setOnItemClickListener(l);
    }

    @Override
    public void onDestroyView() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("PhotoFolderFragment", "on Start");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("PhotoFolderFragment", "on Resume");
    }

    public interface BucketSelectListener {
        public void onBucketClick( GalleryUtil.BucketInfo bucketItem, boolean isAddCustome );
    }

    @Override
    public void onRefresh( GalleryQuery query ) {
        bucketInfos = query.getBuckets();
        // The dialog is dismissed here only while the fragment still has an activity; otherwise
        // onDestroyView closes it.
        if (loadingDialog != null && loadingDialog.isShowing() && getActivity() != null) {
            loadingDialog.dismiss();
        }
        if (activity != null) {
            if (adapter == null) {
                adapter = new BucketAdapter(activity, bucketInfos);
            } else {
                adapter.setBuckets(bucketInfos);
            }
            if (gridView.getAdapter() != adapter) {
                gridView.setAdapter(adapter);
            }
        }
    }
}
