/*
 * Shows one app-wall ad as a list row: icon, app name, description, a five-star rating and a
 * call-to-action button. Constructors inflate the row layout and find the children. setAd fills
 * them from an AdInfo, loads the icon with a stale-result check and sends clicks on the row or the
 * button to an AdHandler. pause, setClickable and release forward to that handler.
 */
package com.bralavo.ad.appwall.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.ad.common.image.ImageLoadCallBack;
import com.bralavo.ad.common.image.ImageLoader;
import com.bralavo.ad.common.ui.AppRatingView;
import com.bralavo.api.AdEventListener;
import com.bralavo.core.entity.AdInfo;
import com.bralavo.core.handler.AdHandler;
import com.bralavo.core.sdk.SdkContext;
import com.bralavo.core.util.UiUtil;
import com.bralavo.core.util.report.ReportUtil;

public class AppItemView extends RelativeLayout {
    Context context;
    /**
     * 下载button
     */
    private Button downloadButton;
    private String placementId;
    /**
     * app名字
     */
    private TextView appName;
    /**
     * apprating
     */
    private AppRatingView ratingView;
    /**
     * icon image
     */
    ImageView iconView;
    /**
     * app描述
     */
    private TextView appDesc;

    /**
     * Replaced whenever setAd gets a different placement id, so clicks always go to the handler
     * for the current placement.
     */
    AdHandler adHandler;

    int clickExtra;
    int clickType;

    public AppItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public AppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public AppItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Children are found by resource name. If any lookup throws, the trace is printed and the rest
     * stay null, and the row selector background is not applied.
     */
    private void initViews() {
        try {
            int layoutId = UiUtil.getResId(context, "bralavo_appwall_app_item", "layout");
            LayoutInflater.from(getContext()).inflate(layoutId, this);
            iconView = (ImageView) findViewById(UiUtil.getResId(context, "bralavo_appwall_ivIcon", "id"));
            downloadButton = (Button) findViewById(UiUtil.getResId(context, "bralavo_appwall_btnDownload", "id"));
            appName = (TextView) findViewById(UiUtil.getResId(context, "bralavo_appwall_tvAppName", "id"));
            appDesc = (TextView) findViewById(UiUtil.getResId(context, "bralavo_appwall_tvAppDesc", "id"));
            ratingView = (AppRatingView) findViewById(UiUtil.getResId(context, "bralavo_appwall_ratingView", "id"));
            // The rating widget always shows five stars, and setAd sets how many are filled.
            ratingView.setStarNum(5);
            setBackgroundResource(UiUtil.getResId(context, "bralavo_appwall_item_selector", "drawable"));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns at once for a null ad or an empty placement id. Any other exception is swallowed,
     * which can leave the row partly updated.
     */
    public void setAd(final AdInfo ad, final String pID, AdEventListener listener, AppwallConfig mConfig, int clickExtra, int clickType) {
        if (null == ad) {
            return;
        }
        if (TextUtils.isEmpty(pID)) {
            return;
        }
        try {
            // A new placement id or no handler yet creates a fresh handler with the given
            // listener; the same id keeps the old one.
            if (adHandler == null || !pID.equals(placementId)) {
                adHandler = new AdHandler(SdkContext.getInstance().getContext().getApplicationContext(), pID);
                adHandler.setAdListener(listener);
            }
            placementId = pID;
            appName.setText(ad.getTitle());
            appDesc.setText(ad.getBody());
            // The cast drops the fraction, so a rating of 4.7 fills 4 stars.
            ratingView.setRating((int) ad.getRating());

            // Unlike the banner view, this has no inner catch: a bad color resource id aborts the
            // rest of setAd, so no icon load starts and no click listeners are set.
            if (mConfig != null && mConfig.getCtaColor() > 0) {
                int radius = UiUtil.dip2px(context, 12.0F);
                GradientDrawable drawable = new GradientDrawable();
                int cta_color = context.getResources().getColor(mConfig.getCtaColor());
                drawable.setColor(cta_color);
                drawable.setCornerRadius(radius);
                downloadButton.setBackgroundDrawable(drawable);
            }
            downloadButton.setText(ad.getCta());
            iconView.setTag(ad.getIconUrl());
            // Clears the old icon and shows the placeholder color while the new one loads; the tag
            // lets the callback drop results for an earlier URL.
            iconView.setImageDrawable(null);
            iconView.setBackgroundColor(context.getResources().getColor(UiUtil.getResId(context, "bralavo_appwall_icon_bg", "color")));
            ImageLoadCallBack iconCallback = new ImageLoadCallBack() {

                @Override
                public void onLoaded(Bitmap bitmap, String url) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        if (((String) iconView.getTag()).equals(url)) {
                            // The circular copy is not stored, so release has no icon bitmap to
                            // recycle here.
                            Bitmap circleIcon = UiUtil.toCircleBitmap(bitmap);
                            iconView.setImageBitmap(circleIcon);
                        }
                    }
                }

                @Override
                public void onFailed(String arg0, String arg1) {
                }
            };
            ImageLoader.getInstance(context).loadImage(ad.getIconUrl(), iconCallback);

            if (adHandler != null) {
                // Row and button clicks both notify the handler and send report 1004605, with type
                // and extra each raised by one when the click happens.
                setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        adHandler.onAdClick(ad);
                        ReportUtil.report(1004605,
                                "pkg=" + ad.getPackageName() + "&campaign_id=" + ad.getId() + "&type=" + (AppItemView.this.clickType + 1) + "&extra="
                                        + String.valueOf(AppItemView.this.clickExtra + 1));
                    }

                });
                downloadButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        adHandler.onAdClick(ad);
                        ReportUtil.report(1004605,
                                "pkg=" + ad.getPackageName() + "&campaign_id=" + ad.getId() + "&type=" + (AppItemView.this.clickType + 1) + "&extra="
                                        + String.valueOf(AppItemView.this.clickExtra + 1));
                    }

                });
            }
            // Set after the listeners, which read these fields only when clicked.
            this.clickExtra = clickExtra;
            this.clickType = clickType;
        } catch (Exception e) {

        }
    }

    @Override
    public void setClickable(boolean clickable) {
        if (adHandler != null) {
            adHandler.setClickable(clickable);
        }
        downloadButton.setClickable(clickable);
        super.setClickable(clickable);
    }

    public void pause() {
        if (adHandler != null) {
            adHandler.pause();
        }
    }

    /**
     * Releases and forgets the handler, then clears context; unlike the banner view there are no
     * self-made bitmaps to recycle.
     */
    public void release() {
        if (null != adHandler) {
            adHandler.release();
            adHandler = null;
        }
        context = null;
    }
}
