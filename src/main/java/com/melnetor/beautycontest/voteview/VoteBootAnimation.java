/*
 * Builds a four-page onboarding ViewPager inside a parent view, with four indicator images
 * tracking the selected page. The constructor shows the parent, binds the indicators, makes sure
 * the shared model bitmaps exist, and only then inflates the pages, because pages two to four feed
 * those bitmaps to non-clickable VoteViews in boot-animation mode. The bitmaps are static and
 * shared across instances: preloadBitmaps fills them on VoteView.executor, loadBitmaps reloads any
 * missing or recycled ones on the calling thread, and recycleBitmaps frees them. Tapping "try" on
 * the last page hides the parent, notifies the listener and resets all three VoteViews.
 */
package com.melnetor.beautycontest.voteview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.R;

import java.util.ArrayList;
import java.util.List;

public class VoteBootAnimation {
    @SuppressWarnings("unused")
    private final String tag = "BootAnimation";

    private final static int INDICATORS_COUNT = 4;
    private final static int VOTEVIEW_COUNT = 3;

    /**
     * Static so that a preload run before any instance exists can be picked up by the constructor.
     */
    private static Bitmap modelA;
    private static Bitmap modelABlurred;
    private static Bitmap modelB;
    private static Bitmap modelBBlurred;

    private List<View> pages = new ArrayList<View>();
    private ImageView[] indicators = new ImageView[INDICATORS_COUNT];
    /**
     * Slot 0 holds the page two view, slot 1 the page three view, and slot 2 the page four view.
     * resetVoteViews walks all three slots, so they must all be filled before "try" can be tapped.
     */
    private VoteView[] voteViews = new VoteView[VOTEVIEW_COUNT];
    private Context context;
    private ViewPager viewPager;
    private TextView tvTry;
    private OnTryListener listener;

    public interface OnTryListener {
        public void onTry();
    }

    public VoteBootAnimation(final Context context, final View parent, OnTryListener listener) {
        this.context = context;
        this.listener = listener;

        parent.setVisibility(View.VISIBLE);
        initIndicators(parent);
        // Must run before createPage2 through createPage4, which read these static fields.
        loadBitmaps();
        viewPager = (ViewPager) parent.findViewById(R.id.viewpager_boot_animation);
        pages.add(createPage1());
        pages.add(createPage2());
        pages.add(createPage3());
        pages.add(createPage4(parent));

        // The pages are built once and reused. instantiateItem adds the prebuilt view itself and
        // returns it as the key, which is why isViewFromObject compares by identity. destroyItem
        // only detaches the view, so it can be added again later.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
            @Override
            public int getCount() {
                return pages.size();
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);

                // animate the "try" button when the last page is shown
                if (position == 3) {
                    tvTry.startAnimation(AnimationUtils.loadAnimation(context, R.anim.vote_try_pulse));
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    private View createPage1() {
        View page = LayoutInflater.from(context).inflate(R.layout.vote_boot_animation_vp_item1, null);

        return page;
    }

    private View createPage2() {
        View page = LayoutInflater.from(context).inflate(R.layout.vote_boot_animation_vp_item2, null);

        voteViews[0] = (VoteView) page.findViewById(R.id.voteview);
        voteViews[0].setClickable(false);
        voteViews[0].setBitmap(modelA, modelABlurred);
        voteViews[0].setBootAnimationMode(true);

        ImageView heart = (ImageView) page.findViewById(R.id.like_heart);
        heart.setImageBitmap(VoteBitmaps.createRedHeartPlusOne(context));

        return page;
    }

    private View createPage3() {
        View page = LayoutInflater.from(context).inflate(R.layout.vote_boot_animation_vp_item3, null);

        voteViews[1] = (VoteView) page.findViewById(R.id.voteview);
        voteViews[1].setClickable(false);
        voteViews[1].setBitmap(modelB, modelBBlurred);
        voteViews[1].setBootAnimationMode(true);

        ImageView heart = (ImageView) page.findViewById(R.id.unlike_heart);
        heart.setImageBitmap(VoteBitmaps.createGrayHeartPlusOne(context));

        return page;
    }

    /**
     * The parameter is the whole boot-animation parent, not a page; the "try" handler hides it.
     */
    private View createPage4(final View page) {
        View page_4 = LayoutInflater.from(context).inflate(R.layout.vote_boot_animation_vp_item4, null);

        voteViews[2] = (VoteView) page_4.findViewById(R.id.voteview);
        voteViews[2].setClickable(false);
        voteViews[2].setBitmap(modelB, modelBBlurred);
        voteViews[2].setBootAnimationMode(true);
        tvTry = (TextView) page_4.findViewById(R.id.tv_try);
        tvTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.setVisibility(View.INVISIBLE);
                listener.onTry();

                resetVoteViews();
            }
        });
        return page_4;
    }

    /**
     * Starts with the first indicator selected, matching the pager's initial page 0.
     */
    private void initIndicators(View parent) {
        indicators[0] = (ImageView) parent.findViewById(R.id.iv1);
        indicators[1] = (ImageView) parent.findViewById(R.id.iv2);
        indicators[2] = (ImageView) parent.findViewById(R.id.iv3);
        indicators[3] = (ImageView) parent.findViewById(R.id.iv4);

        updateIndicator(0);
    }

    /**
     * Exactly the indicator at position gets the selected background and the rest get the normal
     * one. A position outside 0..3 leaves all four normal.
     */
    private void updateIndicator(int position) {
        for (int i = 0; i < INDICATORS_COUNT; i++) {
            if (i == position){
                indicators[i].setBackgroundResource(R.drawable.boot_indicator_selected);
            } else {
                indicators[i].setBackgroundResource(R.drawable.boot_indicator_normal);
            }
        }
    }

    private void resetVoteViews() {
        for (int i = 0; i < voteViews.length; i++) {
            voteViews[i].reset();
        }
    }

    /**
     * Runs only when the AppSettings flag is set. It decodes all four bitmaps off the calling
     * thread so that a later constructor finds them ready. If a decode throws, the trace is
     * printed and the remaining fields stay as they were; loadBitmaps will then decode them
     * synchronously.
     */
    public static void preloadBitmaps(final Context context) {
        if (AppSettings.instance().isVoteAnimationNew()) {
            VoteView.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        modelA = VoteBitmaps.loadLargeFromResource(context, R.drawable.model_a);
                        modelABlurred = VoteBitmaps.loadBlurredFromResource(context, R.drawable.model_a);
                        modelB = VoteBitmaps.loadLargeFromResource(context, R.drawable.model_b);
                        modelBBlurred = VoteBitmaps.loadBlurredFromResource(context, R.drawable.model_b);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Each field is reloaded only if it is null or recycled. A bitmap freed by recycleBitmaps is
     * therefore decoded again the next time an instance is built.
     */
    public void loadBitmaps() {
        if (modelA == null || modelA.isRecycled()) {
            modelA = VoteBitmaps.loadLargeFromResource(context, R.drawable.model_a);
        }
        if (modelABlurred == null || modelABlurred.isRecycled()) {
            modelABlurred = VoteBitmaps.loadBlurredFromResource(context, R.drawable.model_a);
        }
        if (modelB == null || modelB.isRecycled()) {
            modelB = VoteBitmaps.loadLargeFromResource(context, R.drawable.model_b);
        }
        if (modelBBlurred == null || modelBBlurred.isRecycled()) {
            modelBBlurred = VoteBitmaps.loadBlurredFromResource(context, R.drawable.model_b);
        }
    }

    /**
     * Frees the shared bitmaps but keeps the references, so any VoteView still showing them must
     * not draw afterwards. loadBitmaps detects the recycled state and reloads them.
     */
    public static void recycleBitmaps() {
        if (modelA != null && !modelA.isRecycled()) {
            modelA.recycle();
        }
        if (modelABlurred != null && !modelABlurred.isRecycled()) {
            modelABlurred.recycle();
        }
        if (modelB != null && !modelB.isRecycled()) {
            modelB.recycle();
        }
        if (modelBBlurred != null && !modelBBlurred.isRecycled()) {
            modelBBlurred.recycle();
        }
    }
}
