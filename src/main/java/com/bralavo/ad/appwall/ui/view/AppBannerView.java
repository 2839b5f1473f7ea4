/*
 * Shows one app-wall ad as a wide banner: a round app icon on a white disc, the app name, a
 * call-to-action button and a banner image scaled to the screen width. Constructors inflate the
 * layout and find the child views. setAd fills them from an AdInfo, starts both image loads and
 * wires clicks to an AdHandler. pause, setClickable and release forward to that handler, and
 * release also recycles the two bitmaps this view made, so it should be the last call.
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
import com.bralavo.api.AdEventListener;
import com.bralavo.core.entity.AdInfo;
import com.bralavo.core.handler.AdHandler;
import com.bralavo.core.sdk.SdkContext;
import com.bralavo.core.util.ImageUtil;
import com.bralavo.core.util.UiUtil;
import com.bralavo.core.util.report.ReportUtil;

public class AppBannerView extends RelativeLayout {
    Context context;
    /**
     * icon背景
     */
    ImageView iconBg;
    /**
     * app icon
     */
    ImageView icon;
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
     * bannerview
     */
    ImageView banner;

    /**
     * Bitmaps this view creates itself (the circular icon and the white disc behind it); release
     * recycles them, so they must not be handed to other views.
     */
    Bitmap iconBitmap;
    Bitmap iconBgBitmap;
    /**
     * Created on the first setAd that has a non-empty placement id and kept for later calls, so
     * the listener is attached only once; release sets it back to null.
     */
    AdHandler adHandler;
    /**
     * Zero-based values stored by setAd and read only when a click fires; the report sends each
     * one plus one.
     */
    int clickExtra;
    int clickType;

    public AppBannerView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public AppBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public AppBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Children are found by resource name through UiUtil. If any lookup throws, the trace is
     * printed and the remaining fields stay null, so a later setAd fails inside its own catch-all.
     */
    private void initViews() {
        try {
            int layoutid = UiUtil.getResId(context, "bralavo_appwall_banner_item", "layout");
            LayoutInflater.from(getContext()).inflate(layoutid, this);
            icon = (ImageView) findViewById(UiUtil.getResId(context, "bralavo_appwall_ivIcon", "id"));
            iconBg = (ImageView) findViewById(UiUtil.getResId(context, "bralavo_appwall_ivIconBg", "id"));
            downloadButton = (Button) findViewById(UiUtil.getResId(context, "bralavo_appwall_btnDownload", "id"));
            appName = (TextView) findViewById(UiUtil.getResId(context, "bralavo_appwall_tvAppName", "id"));
            banner = (ImageView) findViewById(UiUtil.getResId(context, "bralavo_appwall_ivBanner", "id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null ad or an empty placement id. Every other failure is swallowed by the
     * outer catch, so the view may be left only partly filled.
     */
    public void setAd(final AdInfo ad, String pID, AdEventListener listener, AppwallConfig mConfig, int clickExtra, int clickType) {
        if (null == ad) {
            return;
        }
        if (TextUtils.isEmpty(pID)) {
            return;
        }
        try {
            // When a handler already exists it is reused even if pID differs; only placementId
            // changes.
            if (adHandler == null) {
                adHandler = new AdHandler(SdkContext.getInstance().getContext().getApplicationContext(), pID);
                adHandler.setAdListener(listener);
            }
            placementId = pID;
            appName.setText(ad.getTitle());
            // getCtaColor is used as a color resource id, and zero or below means keep the
            // layout's button background. Any error while building the 12 dp rounded background is
            // ignored, and setAd goes on.
            if (mConfig != null && mConfig.getCtaColor() > 0) {
                try {
                    int radius = UiUtil.dip2px(context, 12.0F);
                    GradientDrawable drawable = new GradientDrawable();
                    int cta_color = context.getResources().getColor(mConfig.getCtaColor());
                    drawable.setColor(cta_color);
                    drawable.setCornerRadius(radius);
                    downloadButton.setBackgroundDrawable(drawable);

                } catch (Exception e) {

                }
            }
            downloadButton.setText(ad.getCta());
            // The tag records which URL this view currently wants, so a result that arrives after
            // a newer setAd can be recognised and dropped.
            icon.setTag(ad.getIconUrl());
            ImageLoader.getInstance(context).loadImage(ad.getIconUrl(), new ImageLoadCallBack() {

                @Override
                public void onFailed(String arg1, String arg2) {
                }

                @Override
                public void onLoaded(Bitmap bitmap, String url) {
                    try {
                        // Applies the bitmap only when the tag still equals the loaded URL; a
                        // stale load from an earlier ad is ignored.
                        if (((String) icon.getTag()).equals(url)) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                iconBitmap = UiUtil.toCircleBitmap(bitmap);
                                icon.setImageBitmap(iconBitmap);
                                // The white disc behind the icon is built at 27 dp converted to
                                // pixels and kept so that release can recycle it.
                                iconBgBitmap = UiUtil.createCircleBitmap(context.getResources().getColor(UiUtil.getResId(context, "bralavo_appwall_white", "color")), UiUtil.dip2px(context,
                                        27.0F));
                                iconBg.setImageBitmap(iconBgBitmap);
                            }

                        }
                    } catch (Exception e) {

                    }
                }
            });
            banner.setTag(ad.getImageUrl());
            // Clears the previous ad's image so it does not show while the new banner loads.
            banner.setImageDrawable(null);
            String size = ad.getImageSize();
            // Image size is expected as "WIDTHxHEIGHT". A bad number throws NumberFormatException
            // and a zero width throws ArithmeticException; the RuntimeException catch takes both,
            // and the layout size is left unchanged.
            String[] matchSize = size.split("x");
            if (matchSize != null && matchSize.length == 2) {
                try {
                int w = Integer.valueOf(matchSize[0]);
                int h = Integer.valueOf(matchSize[1]);

                // stretch the banner to the screen width, keeping the image's aspect ratio
                int screenWidth = ImageUtil.getScreenWidth(context);
                // Multiplying before dividing keeps integer precision: for "640x320" on a 1080 px
                // screen, 320 * 1080 / 640 = 540 px high.
                int bannerHeight = h * screenWidth / w;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
                if (params != null) {
                    params.width = screenWidth;
                    params.height = bannerHeight;
                    banner.setLayoutParams(params);
                }
                } catch (RuntimeException e) {
                }
            }
            // Placeholder color that shows until the banner bitmap arrives.
            banner.setBackgroundColor(context.getResources().getColor(UiUtil.getResId(context, "bralavo_appwall_icon_bg", "color")));
            ImageLoadCallBack bannerCallback = new ImageLoadCallBack() {

                @Override
                public void onLoaded(Bitmap bitmap, String url) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // Same tag check as the icon, so an older banner load cannot overwrite a
                        // newer one.
                        if (((String) banner.getTag()).equals(url)) {
                            banner.setImageBitmap(bitmap);
                        }
                    }
                }

                @Override
                public void onFailed(String arg0, String arg1) {
                }
            };
            ImageLoader.getInstance(context).loadImage(ad.getImageUrl(), bannerCallback);
            if (adHandler != null) {
                // The whole view and the download button get the same behaviour: notify the
                // handler, then send report 1004605.
                setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        adHandler.onAdClick(ad);
                        // Type and extra are read from the fields when the click happens. For
                        // clickType 0 and clickExtra 2, the query ends "&type=1&extra=3".
                        ReportUtil.report(1004605,
                                "pkg=" + ad.getPackageName() + "&campaign_id=" + ad.getId() + "&type=" + (AppBannerView.this.clickType + 1) + "&extra="
                                        + String.valueOf(AppBannerView.this.clickExtra + 1));
                    }

                });
                downloadButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        adHandler.onAdClick(ad);
                        ReportUtil.report(1004605,
                                "pkg=" + ad.getPackageName() + "&campaign_id=" + ad.getId() + "&type=" + (AppBannerView.this.clickType + 1) + "&extra="
                                        + String.valueOf(AppBannerView.this.clickExtra + 1));
                    }

                });
            }
            // Stored after the listeners are attached, which works because the listeners read
            // these fields only at click time.
            this.clickExtra = clickExtra;
            this.clickType = clickType;
        } catch (Exception e) {
        }
    }

    /**
     * Recycles only bitmaps this view built, skipping ones already recycled. The image views keep
     * their references, so this view should not be shown again afterwards.
     */
    public void release() {
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
        }
        if (iconBgBitmap != null && !iconBgBitmap.isRecycled()) {
            iconBgBitmap.recycle();
        }
        if (null != adHandler) {
            adHandler.release();
            adHandler = null;
        }
        // After this, setAd can no longer resolve resources through context.
        context = null;
    }

    /**
     * Forwards to the handler only if setAd created one; otherwise it does nothing.
     */
    public void pause() {
        if (adHandler != null) {
            adHandler.pause();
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

}
