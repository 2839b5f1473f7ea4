/*
 * Shows a list of event banners in a RecyclerView, each with a cover image loaded asynchronously,
 * a title, a hot tag and a view count. Binding first leaves the action button inert; the image
 * loader callback enables clicks only when the bitmap arrives for a row that is still valid. A
 * click clears the "NEW!" tag, opens the event, logs analytics and fetches the latest click count,
 * which is posted back through the adapter's Handler and written to EventCache. The hot tag and
 * count live in EventCache keyed by event title. updateEvents must supply a list before the
 * adapter is displayed, because getItemCount and binding read eventItems directly.
 */
package com.melnetor.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.stat.EventTracker;
import com.melnetor.statistics.ParamLogger;
import com.melnetor.beautycontest.HomePageActivity;
import com.melnetor.analytics.Analytics;
import com.melnetor.event.eventlist.EventCache;
import com.melnetor.event.eventlist.EventClickCounter;
import com.melnetor.event.eventlist.EventItem;
import com.melnetor.util.DensityUtil;
import com.dalmero.stycam.R;
import com.cydelor.fresbo.thumb.ThumbLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class EventBannerAdapter extends RecyclerView.Adapter {
    /**
     * Holds the caller's list by reference: updateEvents replaces it and clearEvents empties it in
     * place, so asynchronous callbacks re-check its size before indexing.
     */
    private List<EventItem> eventItems;
    private Activity activity;
    private String language;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the adapter; click-count results are posted through it before touching views.
     */
    private Handler handler;
    private EventClickCounter clickCounter;
    /**
     * Keyed by event title: the title alone maps to the hot tag text, and the title plus
     * "clickNum" maps to the last fetched click count.
     */
    private EventCache eventPrefs;
    // The challenge banner show event is logged only once per adapter.
    private boolean challengeShown = false;

    /**
     * Placeholder background colours shown behind the cover until its image arrives.
     */
    private int[] bannerColors = { Color.parseColor("#d0e8da"), Color.parseColor("#92d8d0"), Color.parseColor("#e4bf88"),
            Color.parseColor("#f9d9a6"), Color.parseColor("#fccbc6"), Color.parseColor("#bdcee0"), };

    public EventBannerAdapter(Activity activity){
        this.activity = activity;
        // The language code is handed to every holder, which widens the action button for "ar".
        this.language = activity.getResources().getConfiguration().locale.getLanguage();
        this.eventPrefs = new EventCache(this.activity.getApplicationContext());
        this.handler = new Handler();
        Log.v("EventRecyViewAdapter", this.language);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_event_banner,parent, false);
        EventBannerViewHolder holder = new EventBannerViewHolder(v, activity, language);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final EventBannerViewHolder vh1 = (EventBannerViewHolder) holder;

        vh1.coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        int colorPos = position;
        while (colorPos > bannerColors.length){
            colorPos -= bannerColors.length;
        }


        // The cover is sized to the full display width and half that height, for example 1080 px
        // wide gives a 1080 x 540 banner.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int displaywidth = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams lp = vh1.coverImage.getLayoutParams();
        lp.width = displaywidth;
        lp.height = displaywidth/2;

        Random random = new Random();
        // nextInt(5) picks index 0 to 4 afresh on every bind, so a row's placeholder colour can
        // change when it is rebound.
        vh1.coverImage.setBackgroundColor(bannerColors[random.nextInt(5)]);

        vh1.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // A recycled holder still carries the previous row's listener and look; resetting both
        // keeps it from opening that row's event before this row's image loads.
        vh1.actionButton.setBackgroundResource(com.dalmero.stycam.R.drawable.shape_event_action_def);
        vh1.actionButton.setOnClickListener(null);
        trackBannerShow(position);



        // Clearing the old bitmap stops a recycled holder from briefly showing another row's
        // cover.
        vh1.coverImage.setImageDrawable(null);
       ThumbLoader.getInstance().load(activity.getApplicationContext(),
               eventItems.get(position).getActIconOriginalUri(),
               new ThumbLoader.Callback() {
                   @Override
                   public void onLoaded(final Bitmap bmp) {
                       // The callback runs after the bind. By then the list may have been cleared
                       // or shrunk, the holder may have been rebound to another row, or the
                       // activity may be finishing, so the captured position is checked first.
                       if (eventItems == null || eventItems.size() <= 0 || position >= eventItems.size() || activity.isFinishing()
                               || vh1.getLayoutPosition() != position) {
                           return;
                       }

                      vh1.coverImage.setImageBitmap(bmp);

                           // Clicks are wired only here, after the image is set, so a banner whose
                           // image never loads stays inert.
                           setupAction();

                   }

                   private void setupAction(){
                           vh1.actionButton.setBackgroundResource(com.dalmero.stycam.R.drawable.shape_event_action_normal);
                           vh1.actionButton.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   // Shows the pressed drawable for 50 ms, then restores the
                                   // normal one.
                                   vh1.actionButton.setBackgroundResource(com.dalmero.stycam.R.drawable.shape_event_action_pressed);
                                   new Handler().postDelayed(new Runnable() {
                                       @Override
                                       public void run() {
                                           vh1.actionButton.setBackgroundResource(com.dalmero.stycam.R.drawable.shape_event_action_normal);
                                       }
                                   }, 50);

                                   // The first click on a banner tagged "NEW!" stores an empty
                                   // tag, so later binds show no tag for that title.
                                   if (eventPrefs.getString(eventItems.get(position).getActTitle()).equals("NEW!")) {
                                       eventPrefs.putString(eventItems.get(position).getActTitle(), "");
                                       vh1.hotIconView.setText("");
                                   }

                                   openBanner(position);

                                   HashMap<String, String> clickPra = new HashMap<String, String>();
                                   clickPra.put("banner_name", eventItems.get(position).getActTitle());
                                   Analytics.onEvent(activity, "event_click_banner", clickPra);

                                   // A new counter is built on each click and replaces the field;
                                   // its result arrives through onClickCountLoaded.
                                   clickCounter = new EventClickCounter(activity.getApplicationContext()) {
                                       @Override
                                       public void onClickCountLoaded(final int count) {
                                           super.onClickCountLoaded(count);
                                           if (handler != null) {
                                               handler.post(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       // A zero count is ignored, so a fetch returning 0
                                                       // never overwrites a cached value; the size check
                                                       // guards against the list shrinking meanwhile.
                                                       if (eventItems == null || eventItems.size() <= position || count == 0|| vh1.viewCountView == null) {
                                                           return;
                                                       }
                                                       // The count is saved both in the cache and on the
                                                       // item, so the next bind shows it whichever of the
                                                       // two is read larger.
                                                       eventPrefs.putInt(eventItems.get(position).getActTitle()+ "clickNum",
                                                               count);
                                                       eventItems.get(position).setClicks(count);
                                                       vh1.viewCountView.setText(count + "");
                                                   }
                                               });
                                           }
                                       }

                                       @Override
                                       public void onLoadFailed() {
                                           super.onLoadFailed();
                                       }
                                   };

                                   clickCounter.loadClickCount(eventItems.get(position).getActId());
                               }
                           });

                           vh1.coverImage.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   // Tapping the cover runs the same click logic as the action
                                   // button.
                                   vh1.actionButton.callOnClick();
                               }
                           });
                       }
                   });

        String title = eventItems.get(position).getActTitle();
        vh1.titleView.setText(title);
        vh1.timeView.setText("06.06-06.18");

        // Reads the hot tag stored under the title; the click handler above may have reset it to
        // empty.
        String lastHotTag = eventPrefs.getString(eventItems.get(position).getActTitle());
        vh1.hotIconView.setText(lastHotTag);

        vh1.viewCountLayout.setVisibility(View.VISIBLE);
        int cachedViews = eventPrefs.getInt(eventItems.get(position).getActTitle() + "clickNum");
        int updatedViews = eventItems.get(position).getClicks();
        // Shows the larger of the cached and the item count, for example cached 120 and item 95
        // displays "120".
        vh1.viewCountView.setText("" + (cachedViews > updatedViews ? cachedViews : updatedViews));

        // Unlike trackBannerShow, this event is logged on every bind, including rebinds while
        // scrolling.
        ParamLogger.onEvent(activity.getApplicationContext(), "default_activity_banner_show", "activity_name", title);

    }

    @Override
    public int getItemCount() {
        return eventItems.size();
    }

    /**
     * Replaces the list reference, logs each item and triggers a full refresh.
     */
    public void updateEvents(List<EventItem> eventItems) {

        Log.v("EventRecyViewAdapter","updateEventList:"+eventItems.size());
        for(EventItem event : eventItems)
            Log.v("EventRecyViewAdapter",event.toString());

        this.eventItems = eventItems;
        notifyDataSetChanged();
    }

    /**
     * Empties the caller's list object in place; pending image callbacks then see size 0 and
     * return.
     */
    public void clearEvents(){
        if(eventItems != null)
            eventItems.clear();
    }

    /**
     * Type 1 opens HomePageActivity; any other type opens the web view with the event's URL and
     * title as extras, started for result with request code 1.
     */
    private void openBanner (int position) {
        if (eventItems.get(position).getActType() == 1) {
            activity.startActivity(new Intent(activity, HomePageActivity.class));
            EventTracker.onEvent(activity.getApplicationContext(), "challengeActivity_banner_click");
        } else {
            Intent eventIntent = new Intent(activity, EventWebViewActivity.class);
            eventIntent.putExtra("EXTRA_KEY_WEB_URL", eventItems.get(position).getActUrl());
            eventIntent.putExtra("EXTRA_KEY_EVENT_NAME", eventItems.get(position).getActTitle());
            activity.startActivityForResult(eventIntent, 1);

        }
    }

    private void trackBannerShow(int position) {
        if (eventItems.get(position).getActType() == 1 && !challengeShown) {
            EventTracker.onEvent(activity.getApplicationContext(), "challengeActivity_banner_show");
            challengeShown = true;
        }
    }


    /**
     * Looks up every child view once when the holder is created, so binds reuse the references.
     */
    public static class EventBannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView titleView;
        public TextView timeView;
        public TextView hotIconView;
        public TextView viewCountView;
        public RelativeLayout viewCountLayout;

        public RelativeLayout actionButton;
        public RelativeLayout actionLayout;
        public View colorLine;
        public boolean hasLoaded = false;

        public EventBannerViewHolder(View view, Activity activity, String language) {
            super(view);
            titleView = (TextView)view.findViewById(com.dalmero.stycam.R.id.event_title);
            timeView = (TextView)view.findViewById(com.dalmero.stycam.R.id.event_time);
            hotIconView = (TextView)view.findViewById(com.dalmero.stycam.R.id.event_hoticon);
            viewCountView = (TextView) view.findViewById(com.dalmero.stycam.R.id.event_view_count);
            viewCountLayout = (RelativeLayout)view.findViewById(com.dalmero.stycam.R.id.event_view_ll);
            coverImage = (ImageView)view.findViewById(com.dalmero.stycam.R.id.event_cover_image);
            colorLine = (View)view.findViewById(com.dalmero.stycam.R.id.event_color_line);
            actionButton = (RelativeLayout)view.findViewById(com.dalmero.stycam.R.id.event_action_relativelayout);
            if (language.equals("ar")) {

                // For Arabic the button width is set to 50 dp converted to pixels for this screen.
                actionButton.getLayoutParams().width = DensityUtil.dipToPx(activity, 50.0F);
            }
			actionLayout = (RelativeLayout)view.findViewById(com.dalmero.stycam.R.id.event_action_relative);
        }
    }
}
