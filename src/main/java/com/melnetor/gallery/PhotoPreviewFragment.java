/*
 * Full-screen pager over one folder's photos, opened at the photo passed in the arguments, with
 * edit, share and delete buttons. onPageSelected keeps currentPosition in step with the pager, and
 * each button rereads the photo at that position, so each action applies to the page on screen.
 * Edit hands the photo's file to PreEditorActivity, and share toggles a popup grid of share
 * targets above the bottom bar. Delete asks for confirmation, removes the file through the host
 * GalleryActivity's galleryUtil and reports the photo to the host's PhotoDeleteListener. Each of
 * the three buttons also logs an analytics event.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.melnetor.analytics.Analytics;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.ToastUtil;
import com.dalmero.stycam.BaseFragment;
import com.dalmero.stycam.R;
import com.dalmero.stycam.dialog.DialogHelper;
import com.dalmero.stycam.editor.PreEditorActivity;
import com.cydelor.share.dispatch.ShareDispatcher;
import com.cydelor.share.module.ShareItem;
import com.cydelor.share.ui.invite.ShareAdapter;

import java.io.File;
import java.util.List;

public class PhotoPreviewFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener, GalleryQuery.QueryListener {
    private PhotoDeleteListener listener = null;
    private ViewPager mPager;
    private ImageView editButton;
    private ImageView shareButton;
    private ImageView deleteButton;
    private PopupWindow sharePopup;
    private PhotoPagerAdapter pagerAdapter = null;
    private String path;
    private Uri uri;
    private Activity activity;
    private int bucketId = 0;
    /**
     * Index of the page on screen; it starts at the passed photo's index in the folder and then
     * follows onPageSelected.
     */
    private int currentPosition = 0;
    private GalleryUtil.PhotoInfo currentPhoto = null;
    private List<GalleryUtil.PhotoInfo> photos = null;
    private ShareDispatcher shareHelper = null;
    private Dialog deleteDialog = null;

    /**
     * Refresh results are ignored; the pager keeps the photo list it got from its arguments.
     */
    @Override
    public void onRefresh(GalleryQuery query) {

    }


    public interface PhotoDeleteListener {
        public void onPhotoDeleted(GalleryUtil.PhotoInfo photo);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (listener == null) {
            // The host activity must implement PhotoDeleteListener or this cast throws; a listener
            // that is already set is kept.
            listener = (PhotoDeleteListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photopreview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must carry the tapped photo under "photoInfoKey" and its folder under
        // "bucketinfo"; the start page is that photo's index from the folder's indexOf.
        Bundle bundle = getArguments();
        currentPhoto = (GalleryUtil.PhotoInfo) bundle.getParcelable("photoInfoKey");
        path = currentPhoto.path;
        GalleryUtil.BucketInfo bucketInfo = (GalleryUtil.BucketInfo) bundle.getParcelable("bucketinfo");
        photos = bucketInfo.photos;
        bucketId = bucketInfo.id;
        currentPosition = bucketInfo.indexOf(currentPhoto);

        // The pager adapter outlives the view, so when the view is recreated it is given the
        // folder's photo list instead of being rebuilt.
        if (pagerAdapter == null) {
            pagerAdapter = new PhotoPagerAdapter(photos, getActivity());
        } else {
            pagerAdapter.setPhotos(photos);
        }

        mPager = (ViewPager) getView().findViewById(R.id.photopreview_view_pager);
        mPager.setAdapter(pagerAdapter);
        mPager.setCurrentItem(currentPosition);
        // Registers this fragment so that onPageSelected updates currentPosition.
        mPager.setOnPageChangeListener(this);

        editButton = (ImageView) getView().findViewById(R.id.photopreview_edit);
        shareButton = (ImageView) getView().findViewById(R.id.photopreview_share);
        deleteButton = (ImageView) getView().findViewById(R.id.photopreview_delete);

        editButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String event = null;

        switch (v.getId()) {
            case R.id.photopreview_edit:
                path = photos.get(currentPosition).path;
                Intent intent = new Intent(getActivity(), PreEditorActivity.class);
                intent.setData(Uri.fromFile(new File(path)));
                // Started through the activity, so the result for request code 101 comes back to
                // the activity's onActivityResult rather than to this fragment.
                getActivity().startActivityForResult(intent, 101);
                event = "gallery_click_edit";
                break;
            case R.id.photopreview_share:
                toggleSharePopup();
                event = "gallery_click_share";
                break;
            case R.id.photopreview_delete:
                // The photo is captured into the fields when the dialog opens, and the confirm
                // handler deletes that file and reports that photo.
                path = photos.get(currentPosition).path;
                currentPhoto = photos.get(currentPosition);
                View.OnClickListener confirmListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除文件
                        ((GalleryActivity) getActivity()).galleryUtil.deletePhoto(path,
                                getActivity().getContentResolver());
                        // The deleted photo is reported only after deletePhoto returns.
                        listener.onPhotoDeleted(currentPhoto);
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                    }
                };
                View.OnClickListener cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                    }
                };

                // Stored before show so that both handlers can dismiss it.
                deleteDialog = DialogHelper.showAlterDialog(getActivity(),
                        getString(com.melnetor.common.R.string.dialog_delete_alter_title),
                        getString(com.melnetor.common.R.string.dialog_delete_alter_main_text),
                                confirmListener,
                                cancelListener);

                deleteDialog.show();
                event = "gallery_click_delete";
                break;
            default:
                break;
        }
        // Unknown view ids leave event null, so nothing is logged for them.
        if (event != null) {
            Analytics.onEvent(activity, event);
        }
    }

    /**
     * A second tap while the popup is open closes it; otherwise a fresh popup is built for the
     * current page.
     */
    private void toggleSharePopup() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {
            LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_photopreview_share, null);
            setupSharePopup(popupView);

            // A focusable, full-width popup; with a transparent background and outside touches
            // enabled, touching outside the popup closes it.
            sharePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            sharePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            sharePopup.setOutsideTouchable(true);
            View bottomLayout = getView().findViewById(R.id.photopreview_bottom_layout);

            // The y offset lifts the popup's bottom edge just above the bottom bar, so a 150 px
            // bar places it 151 px above the bottom of the screen.
            sharePopup.showAtLocation(getView(), Gravity.BOTTOM, 0, bottomLayout.getHeight() + 1);
        }
    }

    /**
     * Each time the popup is built, a new ShareDispatcher is bound to the current page's path and
     * file Uri, so targets share the photo that was on screen when the popup opened.
     */
    private void setupSharePopup(View popupView) {
        path = photos.get(currentPosition).path;
        uri = CommonUtil.getFileUri(getActivity(), path);
        shareHelper = new ShareDispatcher(path, uri);

        final ShareAdapter shareAdapter = new ShareAdapter(getActivity());
        shareAdapter.setShowMore(false);

        final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a network connection, a toast is shown and nothing is shared.
                if (!CommonUtil.isNetworkConnected(activity)) {
                    ToastUtil.show(activity, com.melnetor.common.R.string.common_network_error);
                    return;
                }
                // The tapped item's ShareItem id picks the share target.
                int itemId = ((ShareItem) shareAdapter.getItem(position)).getId();
                shareHelper.shareTo(activity, itemId);
            }
        };

        GridView gv = (GridView) popupView.findViewById(R.id.photopreview_gridview);
        gv.setAdapter(shareAdapter);

        gv.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("PhotoPreviewFragment", "on Destory View");
        // Clears the pager's pages and drops the reference once the view is gone.
        mPager.removeAllViews();
        mPager.destroyDrawingCache();
        mPager = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("PhotoPreviewFragment", "on Detach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("PhotoPreviewFragment", "on Destory");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("PhotoPreviewFragment", "on Stop");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("PhotoPreviewFragment", "on Pause");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int newPosition) {
        // Holds the index that every button action reads.
        currentPosition = newPosition;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
