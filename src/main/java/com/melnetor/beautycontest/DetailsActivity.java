/*
 * Activity that shows a swipeable list of contest entries passed in the launching Intent and, for
 * the entry on screen, its like count, defeat percentage, post time and profile id. onCreate reads
 * the list, start position and list type from extras and finishes when the list is missing or
 * empty. Otherwise it binds the starting entry and builds the ViewPager, and each page change
 * rebinds the header through bindWorkInfo, which also stores currentWork for the click handler. A
 * one-shot layout listener computes the static contentHeight that sizes the pager and that the
 * adapter reads to choose each image's scale type. listType picks which analytics event name is
 * logged, and a duration timer runs from onResume to onPause.
 */
package com.melnetor.beautycontest;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melnetor.analytics.DurationTracker;
import com.melnetor.stat.EventTracker;
import com.melnetor.beautycontest.model.infos.DetailWorkInfo;
import com.melnetor.util.AppUtil;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.R;
import com.cydelor.common.utils.cache.ImageCachePathResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DetailsActivity extends BaseActivity implements View.OnClickListener{

    private TextView likesText = null;
    private TextView defeatText = null;
    private TextView instagramText = null;
    private TextView postTimeText = null;
    private ImageView instagramLargeImage = null;

    /**
     * Entries from the key_detailinfo extra; if it is null or empty, onCreate finishes the
     * activity.
     */
    private ArrayList<DetailWorkInfo> workInfos = null;
    private DetailWorkInfo currentWork = null;
    private ViewPager viewPager = null;

    /**
     * 0 selects the leaderboard event names; any other value selects the "me" names. Read from
     * key_type with 0 as the default.
     */
    private int listType = 0;

    /**
     * Static so the static DetailPagerAdapter can read it; it is 0 until the first layout pass,
     * and while it is 0 the adapter keeps the default scale type.
     */
    public static int contentHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Passes this class name to AppStartTrace before super.onCreate runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.beautycontest.DetailsActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // Views are looked up before the extras are read, because bindWorkInfo and setupPager use
        // them.
        initViews();
        if(getIntent()!=null && getIntent().hasExtra("key_detailinfo")){
            workInfos = getIntent().getParcelableArrayListExtra("key_detailinfo");
        }
        // finish() does not end onCreate, so the else branch is what keeps binding and pager setup
        // off an empty list.
        if(workInfos==null|| workInfos.size()<=0){
            finish();
        }else{
            // key_position must lie within the list, since get throws for any other index.
            int position = getIntent().getIntExtra("key_position", 0);
            listType = getIntent().getIntExtra("key_type", listType);
            // Binds the starting entry directly, so the header is filled without relying on a
            // page-change callback.
            bindWorkInfo(workInfos.get(position));
            setupPager(position);
        }
    }

    private void initViews() {
        // Below API 21 the top_line view is made visible; from 21 up it keeps its layout
        // visibility.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            findViewById(R.id.top_line).setVisibility(View.VISIBLE);

        viewPager = (ViewPager)findViewById(com.melnetor.makeup.R.id.viewpager_content);
        ((TextView)findViewById(R.id.tv_title_center)).setText(com.melnetor.common.R.string.text_bct_detail_title);
        findViewById(R.id.iv_back).setOnClickListener(this);
        likesText = (TextView)findViewById(R.id.tv_likes);
        defeatText = (TextView)findViewById(R.id.tv_defeat);
        instagramText = (TextView)findViewById(R.id.tv_instgramid);
        postTimeText = (TextView)findViewById(R.id.tv_post_time);
        instagramLargeImage = (ImageView)findViewById(R.id.iv_instgramid_large);
        instagramLargeImage.setOnClickListener(this);

        // Starts unselected until bindWorkInfo finds a non-empty id.
        instagramText.setSelected(false);

        final FrameLayout smallInstagramLayout = (FrameLayout) findViewById(R.id.framelayout_small_instagram);
        smallInstagramLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so the height is computed once, from the first
                // complete layout.
                smallInstagramLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                try {
                    // Height left for the pager, for example a 1920 px screen minus a bottom edge
                    // at 600 minus a 144 px title bar gives 1176.
                    contentHeight = (int) (appState.screenHeight - smallInstagramLayout.getBottom() - getResources()
                            .getDimension(R.dimen.activity_titlebar_height));
                    ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                    lp.height = contentHeight;
                    if(lp instanceof ViewGroup.MarginLayoutParams)
                    {
                        ((ViewGroup.MarginLayoutParams)lp).bottomMargin = findViewById(R.id.layout_bottom).getHeight();
                    }
                    viewPager.setLayoutParams(lp);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void setupPager(int position){
        if(workInfos!=null && workInfos.size()>0){
            DetailPagerAdapter pagerAdapter = new DetailPagerAdapter(this, workInfos);
            viewPager.setAdapter(pagerAdapter);
            // Each selected page rebinds the header and currentWork to that entry.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    bindWorkInfo(workInfos.get(position));
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
            // Jumps to the start page without scrolling animation.
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;

        case R.id.iv_instgramid_large:
            // The map has a single entry whose key and value are both "follow_click"; the event
            // name follows listType as in onResume.
            Map<String,String> map = new HashMap<String,String>();
            map.put("follow_click", "follow_click");
            if(listType== 0) {
                EventTracker.onEvent(getApplicationContext(), "challengeActivity_leaderboard_details", map);
            } else{
                EventTracker.onEvent(getApplicationContext(), "challengeActivity_me_details", map);
            } 

            // The click has already been logged, so it is counted even when there is no id and
            // only the toast appears.
            if(currentWork!=null && !TextUtils.isEmpty(currentWork.getInstagramId())){
                // 打开IG app
                openInstagram(currentWork.getInstagramId());
            }else{
                showToast(com.melnetor.common.R.string.text_bct_no_instagram_alter);
            }
            break;

        default:
            break;
        }
    }

    private void openInstagram(String id){
        CommonUtil.openInstagramProfile(this, id);
    }

    private void showToast(int resId) {
        TextView textView = new TextView(this);
        textView.setText(resId);
        textView.setGravity(Gravity.CENTER);
        textView.setHeight(DensityUtil.dpToPx(getApplicationContext(), 30));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.drawable.shape_toast_alpha_blackbg);
        int paddingH = DensityUtil.dpToPx(getApplicationContext(), 10);
        textView.setPadding(paddingH, 0, paddingH, 0);

        Toast mToast = new Toast(this);
        mToast.setView(textView);
        mToast.setDuration(Toast.LENGTH_SHORT);
        // The offset puts the toast 10 dp above the bottom bar, so a 144 px bar at density 2.0
        // gives a 164 px offset.
        mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                findViewById(R.id.layout_bottom).getHeight() + DensityUtil.dpToPx(getApplicationContext(), 10));
        mToast.show();
    }


    private void bindWorkInfo(DetailWorkInfo info){
        if(info!=null){
            this.currentWork = info;
            // Header text is rebuilt on every page change from the bound entry's values.
            setCounts(info.getLikesCount(), info.getDefeatCount());
            postTimeText.setText(info.getCreateTime());

            String instagramId = info.getInstagramId();
            // With an id, the text shows it and the large icon uses the selector drawable; without
            // one, the text is cleared, the disabled drawable is shown, and onClick falls through
            // to the toast.
            if(!TextUtils.isEmpty(instagramId)){
                instagramText.setText(instagramId);
                instagramText.setSelected(true);
                instagramLargeImage.setImageResource(R.drawable.ic_bct_detail_ins_large_selector);
            }else{
                instagramText.setSelected(false);
                instagramLargeImage.setImageResource(R.drawable.ic_bct_detail_ins_large_disable);
                instagramText.setText("");
            }
        }
    }
    /**
     * Styles each formatted string so the number uses the large text style and the surrounding
     * words the small one, falling back to plain text if any span range is invalid.
     */
    public void setCounts(int likes, int defeat){

        String textLikesString = getResources().getString(com.melnetor.common.R.string.text_bct_likes_count);
        String textDefeatString = getResources().getString(com.melnetor.common.R.string.text_bct_defeat_percent2);
        try{
            String temp = AppUtil.formatCount(likes);
            String likesString = String.format(textLikesString,temp);
            SpannableStringBuilder span1=new SpannableStringBuilder(likesString);
            TextAppearanceSpan span11=new TextAppearanceSpan(this, R.style.style_bct_detail_small_text);
            TextAppearanceSpan span12=new TextAppearanceSpan(this, R.style.style_bct_detail_large_text);

            // Assumes the formatted count ends the string; for "Likes 12" with temp "12", 0..6 is
            // small and 6..8 is large.
            span1.setSpan(span11, 0, likesString.length() - temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span1.setSpan(span12, likesString.length() - temp.length(), likesString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            likesText.setText(span1, TextView.BufferType.SPANNABLE);

            temp = String.valueOf(defeat);
            String defeatString = String.format(textDefeatString, defeat);
            // lastIndex reaches one character past the number, so for "Beat 85% of users" index is
            // 5, lastIndex is 8, and the large style covers "85%".
            int index = defeatString.indexOf(temp);
            int lastIndex = index + temp.length()+1;
            SpannableStringBuilder span2=new SpannableStringBuilder(defeatString);
            span2.setSpan(span11, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span2.setSpan(span12, index, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A new span object is needed here, because span11 already marks 0..index in span2 and
            // setting it again would move it rather than add a second range.
            span2.setSpan(new TextAppearanceSpan(this, R.style.style_bct_detail_small_text), lastIndex, defeatString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            defeatText.setText(span2);
        }catch(Exception e){
            likesText.setText(String.format(textLikesString,likes));
            defeatText.setText(String.format(textDefeatString,defeat));
        }

    }

    @Override
    protected void onResume() {

        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.beautycontest.DetailsActivity");
        super.onResume();
        Map<String,String> map = new HashMap<String,String>();
        map.put("onresume", "onresume");
        // Uses the same event names as onClick, told apart by the "onresume" map entry.
        if(listType== 0) {
            EventTracker.onEvent(getApplicationContext(), "challengeActivity_leaderboard_details", map);
        } else{
            EventTracker.onEvent(getApplicationContext(), "challengeActivity_me_details", map);
        } 

        // Paired with endTiming in onPause, so each visible stretch is timed separately.
        DurationTracker.startTiming("challengeActivity_detail_time");
    }
    @Override
    protected void onPause() {
        super.onPause();
        DurationTracker.endTiming(getApplicationContext(), "challengeActivity_detail_time");
    }

    @Override
    protected void onStart() {

        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.beautycontest.DetailsActivity");


        super.onStart();
    }

    public static class DetailPagerAdapter extends PagerAdapter{

        private Context context = null;
        private ArrayList<DetailWorkInfo> works = null;
        private int imageMargin = 0;

        public DetailPagerAdapter(Context mContext, ArrayList<DetailWorkInfo> list){
            context = mContext;
            works = list;
            imageMargin = (int) context.getResources().getDimension(com.melnetor.makeup.R.dimen.activity_horizontal_margin);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is a new ImageView at full width, and it is also the key object that
            // isViewFromObject compares by identity.
            final ImageView imageView = new ImageView(context);

            container.addView(imageView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            DetailWorkInfo works = this.works.get(position);
            // A null entry or one without a URL gets a blank page with no placeholder.
            if(works!=null&&!TextUtils.isEmpty(works.getImgUrl())){
                // The URL goes through ImageCachePathResolver first, and Glide loads and
                // disk-caches whatever path it returns.
                String imgUrl = ImageCachePathResolver.getCachePath(works.getImgUrl(), context);
                Glide.with(context).load(imgUrl).asBitmap().placeholder(R.drawable.browse_defualt)
                .diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener() {

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The rect comes from BitmapUtil.calculateFitRect for the screen width and
                        // contentHeight; if its height is below contentHeight (say 864 against
                        // 1176), FIT_START pins the image to the top, otherwise FIT_CENTER is
                        // used.
                        if (contentHeight != 0) {
                            RectF rectF = BitmapUtil.calculateFitRect(AppSettings.instance().screenWidth, contentHeight, ((Bitmap)resource).getWidth(),
                                    ((Bitmap)resource).getHeight());
                            imageView.setScaleType(contentHeight > rectF.height() ? ImageView.ScaleType.FIT_START : ImageView.ScaleType.FIT_CENTER);
                        }
                        // Returning false lets Glide go on to set the bitmap into imageView
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }

                }).into(imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears any pending Glide load for the page before it is removed, so a late result is
            // not set into the discarded view.
            Glide.clear((View) object);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return works == null ? 0 : works.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }
}
