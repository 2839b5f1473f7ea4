/*
 * Shows a list of event banners. When the network is available, loadEvents shows a loading view
 * and arms a 15-second fallback that switches to the network-error view. It then renders events
 * from EventCache, or starts an EventLoader whose success re-reads that cache. Rendering parses
 * the cached "eventGson" JSON array into EventItem objects with Gson and posts an adapter update
 * that also cancels the fallback. The retry button reruns the same path. onActivityResult passes
 * certain results from child screens back up by setting a result and finishing.
 */
package com.melnetor.event;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.stats.DisplayStats;
import com.melnetor.event.eventlist.EventCache;
import com.melnetor.event.eventlist.EventItem;
import com.melnetor.event.eventlist.EventLoader;
import com.dalmero.stycam.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalmero.stycam.BaseActivity;
import com.cydelor.shop.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EventActivity extends BaseActivity {

    private EventCache eventCache;
    private ImageView backButton;
    private RecyclerView eventRecycler;
    private EventBannerAdapter adapter;
    /**
     * Replaced wholesale by each successful showCachedEvents call.
     */
    private List<EventItem> eventItems = new ArrayList<>();
    private EventLoader eventLoader;
    private LinearLayout networkErrorLayout;
    private TextView retryButton;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    /**
     * Fallback for when neither the cache nor the loader produces events. loadEvents posts it 15 s
     * ahead, a successful render removes it, and a loader failure runs it at once.
     */
    private Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            networkErrorLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.event.EventActivity");
        forceLtrLayout = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        initViews();
        // Must follow initViews, because loadEvents uses networkErrorLayout and loadingLayout.
        loadEvents();
    }

    private void initViews() {
        DisplayStats.onEvent(getApplicationContext(), "default_activity_display");
        eventCache = new EventCache(this.getApplicationContext());
        backButton = (ImageView) findViewById(com.dalmero.stycam.R.id.top_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventActivity.this.finish();
            }
        });
        if(Build.VERSION.SDK_INT >= 21){
            backButton.setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
        }
        eventRecycler = (RecyclerView) findViewById(com.dalmero.stycam.R.id.recyclerview_event_activity);
        adapter = new EventBannerAdapter(this);
        // The adapter is not attached here. showCachedEvents attaches it only once items exist, so
        // the list stays empty until then.
        eventRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        networkErrorLayout = (LinearLayout) findViewById(com.dalmero.stycam.R.id.event_network_error);
        loadingLayout = (RelativeLayout) findViewById(com.dalmero.stycam.R.id.loading_rl);
        loadingImage = (ImageView) findViewById(com.melnetor.makeup.R.id.loading_image) ;
        // The cast requires the layout to give loading_image an AnimationDrawable; the animation
        // is started once for the activity's lifetime.
        AnimationDrawable drawable = (AnimationDrawable)loadingImage.getDrawable();
        drawable.start();
        retryButton = (TextView) findViewById(com.dalmero.stycam.R.id.event_network_error_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the pressed overlay for 100 ms as visual feedback before the reload
                // starts.
                findViewById(com.dalmero.stycam.R.id.event_network_error_retry_press).setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(com.dalmero.stycam.R.id.event_network_error_retry_press).setVisibility(View.INVISIBLE);
                    }
                }, 100);
                loadEvents();
            }
        });
    }

    private void loadEvents() {
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            networkErrorLayout.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            // If nothing is rendered within 15000 ms, hideLoadingTask replaces the spinner with
            // the error view.
            handler.postDelayed(hideLoadingTask, 15000);
            // The cache is tried first; the network loader runs only when no usable cached events
            // exist.
            if (!tryCachedEvents()) {
                startEventLoader();
            }
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 使用缓存显示event内容. 有缓存并且能够提取到内容返回true，否则false.
     */
    private boolean tryCachedEvents() {
        if (!eventCache.hasCache()) {
            return false;
        }
        return showCachedEvents();
    }

    private void startEventLoader() {
        // onLoaded receives no data and reads eventCache instead, so loaded events reach the
        // screen only through the cache.
        eventLoader = new EventLoader(this.getApplicationContext()) {
            @Override
            public void onLoaded() {
                if (!showCachedEvents()) {
                    showNetworkError();
                }
            }

            @Override
            public void onFailed() {
                showNetworkError();
            }

            private void showNetworkError() {
                // Removing the pending delayed run before posting it now shows the error view
                // immediately, and only once, instead of again when the 15 s timer ends.
                handler.removeCallbacks(hideLoadingTask);
                handler.post(hideLoadingTask);
            }
        };
        eventLoader.start();
    }

    /**
     * 显示缓存的内容. 有内容返回true，否则false.
     */
    private boolean showCachedEvents() {
        JSONArray json = null;
        try {
            // Text that is not a JSON array throws JSONException and ends in the false return
            // below.
            json = new JSONArray(eventCache.getString("eventGson"));
            Log.v("EventActivity", json.toString());
            if(json.length() == 0){
                return false;
            }
            Gson gson  = new Gson();

            // The anonymous TypeToken subclass keeps the generic type List<EventItem> available at
            // runtime so that Gson builds EventItem objects.
            eventItems = gson.fromJson(json.toString(), new TypeToken<List<EventItem>>(){}.getType());
            if (eventItems.size() == 0) {
                return false;
            } else {
                // True is returned as soon as items are parsed; the adapter update, the fallback
                // cancel and the view changes happen later, when handler runs this task.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked at run time, because onDestroy may have nulled adapter or the
                        // activity may be finishing by then.
                        if (adapter != null && eventItems != null && eventItems.size() != 0 && !isFinishing()){
                            adapter.updateEvents(eventItems);
                            eventRecycler.setAdapter(adapter);
                            // Cancelled so the fallback cannot later cover a rendered list with
                            // the error view.
                            handler.removeCallbacks(hideLoadingTask);
                            loadingLayout.setVisibility(View.GONE);
                            networkErrorLayout.setVisibility(View.GONE);
                        }
                    }
                });
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("EventActivity", "returnType" + requestCode + "#" + resultCode);
        if (resultCode == RESULT_OK && data != null) {
            // "toback" holds the canonical class name of the screen to return to. If it names
            // another class, the same value is passed up and this activity finishes, so each
            // screen in the chain repeats this until the named one is reached.
            if (requestCode == 1 && data != null && data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                Intent intent = new Intent();
                intent.putExtra("toback", data.getStringExtra("toback"));
                setResult(RESULT_OK, intent);
                finish();
            }
            // EventWebViewActivity's camera button sets this extra to 1; this activity then
            // finishes as well, without setting its own result.
            int returnType = data.getIntExtra("EventActivity", 0);
            Log.v("EventActivity", "returnType" + returnType);
            if (returnType == 1) {
                finish();
            }

            // Return types 4 and 5 are forwarded unchanged to the caller before finishing.
            returnType = data.getIntExtra("shareActivityReturnType", 0);
            if (returnType == 4) {
                Log.v("EventActivity", "RETURN_TYPE_OPEN_COLLAGE");
                Intent intent = new Intent();
                intent.putExtra("shareActivityReturnType", 4);
                setResult(RESULT_OK, intent);
                this.finish();
            } else if (returnType == 5) {
                Log.v("EventActivity", "RETURN_TYPE_NEW_FILTER_SHOP");
                Intent intent = new Intent();
                intent.putExtra("shareActivityReturnType", 5);
                setResult(RESULT_OK, intent);
                this.finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.event.EventActivity");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        loadingImage.clearAnimation();
        // Nulling adapter makes any still-pending render task skip its update.
        adapter.clearEvents();
        adapter = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.event.EventActivity");
        super.onStart();
    }
}
