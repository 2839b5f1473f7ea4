/*
 * Tracks up to three picked image Uris and mirrors them into three fixed rows of the activity's
 * layout, where row i shows image i. Tapping a row or its thumbnail records that row as
 * selectedIndex and sends code 2 so the activity can ask for confirmation; on confirmation the
 * activity calls removeSelectedImage. File paths are resolved from the Uri, for content Uris
 * through MediaStore's DATA column, and are used for the displayed name, the size text and the 3
 * MB limit. Files over that limit are refused with code 3. getImagePaths turns the list into paths
 * for sending.
 */
package com.dalmero.stycam.setting.feedback;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmero.stycam.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ImageUploadView {

    private final int MAX_IMAGES = 3;
    private Activity activity;
    private Handler handler;
    private List<Uri> imageUris = new ArrayList<>();

    /**
     * Each array is indexed by list position and has exactly MAX_IMAGES slots, filled from three
     * layout ids in bindViews.
     */
    private LinearLayout[] containers = new LinearLayout[MAX_IMAGES];
    private TextView[] descriptions = new TextView[MAX_IMAGES];
    private ImageView[] thumbnails = new ImageView[MAX_IMAGES];

    /**
     * Stays -1 until a row is tapped and is not reset after a removal; removeSelectedImage checks
     * its bounds.
     */
    private int selectedIndex = -1;

    private final String TAG = "ImageUploadView";

    public ImageUploadView(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        bindViews();
        refreshViews();
    }

    private void bindViews() {
        containers[0] = (LinearLayout)activity.findViewById(R.id.ll_image1);
        containers[1] = (LinearLayout)activity.findViewById(R.id.ll_image2);
        containers[2] = (LinearLayout)activity.findViewById(R.id.ll_image3);
        descriptions[0] = (TextView)activity.findViewById(R.id.tv_des_1);
        descriptions[1] = (TextView)activity.findViewById(R.id.tv_des_2);
        descriptions[2] = (TextView)activity.findViewById(R.id.tv_des_3);
        thumbnails[0] = (ImageView)activity.findViewById(R.id.iv_img_1);
        thumbnails[1] = (ImageView)activity.findViewById(R.id.iv_img_2);
        thumbnails[2] = (ImageView)activity.findViewById(R.id.iv_img_3);

        // Both the row and its thumbnail get a listener, and each captures its own copy of index
        // so it reports the right row.
        for (int i = 0; i < containers.length; i++){
            final int index = i;
            containers[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = index;
                    handler.sendEmptyMessage(2);
                }
            });
            thumbnails[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = index;
                    handler.sendEmptyMessage(2);
                }
            });
        }
    }

    public boolean canAddImage(){
        if (imageUris.size() < MAX_IMAGES){
            return true;
        }else {
            return false;
        }
    }

    /**
     * This method does not check canAddImage itself. refreshViews indexes the three-slot arrays by
     * list position, so callers must check canAddImage first, as FeedbackActivity does before
     * opening the picker.
     */
    public void addImage(Uri uri){
        if (isValidSize(uri)){
            imageUris.add(uri);
            refreshViews();
        }else{
            handler.sendEmptyMessage(3);
        }
    }

    public void removeSelectedImage(){
        // A stale or unset selection (e.g. -1, or 2 after the list shrank to two) makes this a
        // no-op.
        if (selectedIndex >= 0 && selectedIndex < imageUris.size()){
            imageUris.remove(selectedIndex);
            refreshViews();
        }
    }

    /**
     * Shows one row per image and hides the rest, e.g. two images leave rows 0 and 1 visible and
     * row 2 gone.
     */
    public void refreshViews(){
        int i;
        for (i = 0; i < imageUris.size(); i++){
            descriptions[i].setText("" + getDisplayName(imageUris.get(i)));
            containers[i].setVisibility(View.VISIBLE);
        }
        for (; i < MAX_IMAGES; i++){
            containers[i].setVisibility(View.GONE);
        }

    }

    /**
     * Splits the path on "/" and then on ".". The last piece is the extension, and the pieces in
     * between are rejoined into the name. Trace: "/sdcard/DCIM/holiday_picture_001.jpg" at 200 KB
     * gives the suffix "(200KB).jpg", which is 11 characters, so the name is cut to 22 − 11 = 11
     * characters. The result is "holiday_pic...(200KB).jpg".
     */
    private String getDisplayName(Uri uri){
        String s = getFilePath(uri);
        String[] ss1 = s.split("/");
        String s2 = ss1[ss1.length-1];
        String[] ss2 = s2.split("\\.");

        String name = ss2[0];
        for (int i = 1; i < ss2.length - 1; i++){
            name += "." + ss2[i];
        }

        String sizeText = "(" + getFileSizeText(uri) + ")";
        sizeText += "." + ss2[ss2.length - 1];

        if (name.length() > 22 - sizeText.length()){
            name = name.substring(0, 22 - sizeText.length()) + "...";
        }
        name += sizeText;

        return name;
    }

    /**
     * Returns null for a null Uri, for an unrecognised scheme, or when the content query yields no
     * row or no DATA column.
     */
    private String getFilePath(Uri uri){
        String urlString = null;
        if (uri != null){
            String scheme = uri.getScheme();
            if (scheme == null)
                urlString = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme))
            {
                urlString = uri.getPath();
            }
            else if (ContentResolver.SCHEME_CONTENT.equals(scheme))
            {
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null){
                    if (cursor.moveToFirst()){
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (column_index > -1)
                        {
                            urlString = cursor.getString(column_index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return urlString;
    }

    /**
     * Sizes below 1024 KB show as whole KB by integer division, e.g. 500,000 bytes gives 488KB.
     * Larger sizes show in MB to one decimal place, rounded half-up, e.g. 2,621,440 bytes gives
     * 2.5MB.
     */
    private String getFileSizeText(Uri uri){
        File file = new File(getFilePath(uri));
        String sizeText = "";
        if (file.length() / 1024 < 1024){
            sizeText = (file.length() / 1024) + "KB";
            Log.v(TAG, (file.length() / 1024) + "KB");
        }else{
            double size = (double) (file.length() / (1024.0 * 1024.0));
            BigDecimal bigDecimal = new BigDecimal(size).setScale(1, BigDecimal.ROUND_HALF_UP);
            sizeText = bigDecimal + "MB";
            Log.v(TAG, (bigDecimal) + "MB");
        }
        return sizeText;
    }

    /**
     * The limit is 3072 KB, compared after integer division, so 3,146,751 bytes (3072.99 KB) still
     * passes. An empty or unresolved path always fails.
     */
    private boolean isValidSize(Uri uri){
        String path = getFilePath(uri);
        if (!TextUtils.isEmpty(path)){
            File file = new File(path);
            if ((file.length() / 1024) <= 3072){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, so callers see later additions and removals.
     */
    public List<Uri> getImageUris(){
        return imageUris;
    }

    public List<String> getImagePaths(){
        List<String> imagePaths = new ArrayList<>();
        // One path per Uri, kept in the order the images were added.
        for (int i = 0; i < imageUris.size(); i++){
            String path = getFilePath(imageUris.get(i));
            imagePaths.add(path);
        }
        return imagePaths;
    }

    /**
     * Clearing the list and refreshing hides all three rows.
     */
    public void clearImages(){
        imageUris.clear();
        refreshViews();
    }
}
