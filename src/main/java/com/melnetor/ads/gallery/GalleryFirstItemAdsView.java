/*
 * Custom RelativeLayout that inflates the gallery_first_item_ads layout into itself and looks up
 * its child views once, in the constructor, so callers can fill them through getters. setAdChoice
 * puts an AdChoicesView into the container after shrinking it to 10 dp high and resizing its text.
 */
package com.melnetor.ads.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.util.DensityUtil;
import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.dalmero.stycam.R;

/**
 * gallery_first_item_ads.xml 中的几个元素包装类
 */
public class GalleryFirstItemAdsView extends RelativeLayout {
    private final ImageView image;
    private final ImageView adChoiceImage;
    private final RelativeLayout adChoiceContainer;
    private final TextView title;
    private final TextView description;
    private final TextView action;
    private final NativeContentAdView nativeContentAdView;
    /**
     * Each field is filled by findViewById, which returns null for any id absent from the inflated
     * layout.
     */
    private final View animContainer;

    public GalleryFirstItemAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses this as the root, so the layout's children attach directly under this view and the
        // lookups below search them.
        inflate(context, R.layout.gallery_first_item_ads, this);
        image = (ImageView) findViewById(R.id.image);
        adChoiceImage = (ImageView) findViewById(R.id.adchoice_image);
        adChoiceContainer = (RelativeLayout) findViewById(R.id.adchoice_container);
        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);
        // This id comes from the com.melnetor.makeup R class rather than this module's, yet must
        // still exist in the same inflated layout.
        action = (TextView) findViewById(com.melnetor.makeup.R.id.action);
        nativeContentAdView = (NativeContentAdView) findViewById(R.id.admob_advance);
        animContainer = findViewById(R.id.anim_container);
    }

    public ImageView getImage() {
        return image;
    }

    public ImageView getAdChoiceImage() {
        return adChoiceImage;
    }

    public RelativeLayout getAdChoiceContainer() {
        return adChoiceContainer;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getDescription() {
        return description;
    }

    public TextView getAction() {
        return action;
    }

    public void setAdChoice(AdChoicesView adChoice) {
        // Clears any earlier AdChoicesView first, so repeated calls leave only one in the
        // container.
        adChoiceContainer.removeAllViews();
        // adChoice must already have layout params; its height becomes 10 dp, which is 20 px at
        // density 2.0.
        adChoice.getLayoutParams().height = DensityUtil.dpToPx(getContext(), 10);
        // Only direct children are checked, and setTextSize reads the dpToPx(2) result as sp,
        // giving 4 sp at density 2.0.
        for (int i = 0; i < adChoice.getChildCount(); i++) {
            if (adChoice.getChildAt(i) instanceof TextView)
                ((TextView) adChoice.getChildAt(i)).setTextSize(DensityUtil.dpToPx(getContext(),2));
        }
        adChoiceContainer.addView(adChoice);
    }

    public NativeContentAdView getNativeContentAdView() {
        return nativeContentAdView;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
