/*
 * Fetches the event list for the device language, marks titles not yet in EventCache with "NEW!",
 * then saves the whole list as JSON and calls onLoaded. A transport failure or a response without
 * data calls onFailed instead. Subclasses supply both callbacks.
 */
package com.melnetor.event.eventlist;

import android.content.Context;
import android.util.Log;

import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.ResponseCallback;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

/**
 * Loads the event list from the event server into the EventCache ("eventGson"), tagging events
 * never seen before with "NEW!", then reports onLoaded or onFailed on a background thread.
 */
public abstract class EventLoader {
    private EventCache eventCache;

    public EventLoader(Context context) {
        this.eventCache = new EventCache(context);
    }

    public abstract void onLoaded();

    public abstract void onFailed();

    public void start() {
        // Only the language code is sent, e.g. "en".
        EventService.Factory.create().getEvents(Locale.getDefault().getLanguage())
                .enqueue(new ResponseCallback<BaseModel<List<EventItem>>>() {
                    @Override
                    protected void onSuccess(BaseModel<List<EventItem>> response) {
                        if (response.data == null) {
                            // A response without data goes through onFailure, so it is logged and
                            // reported as onFailed.
                            onFailure("no events");
                            return;
                        }
                        for (EventItem item : response.data) {
                            // Only absent keys are written, so an existing value under a title is
                            // never reset to "NEW!"; null titles are skipped.
                            if (item.getActTitle() != null && !eventCache.contains(item.getActTitle())) {
                                eventCache.putString(item.getActTitle(), "NEW!");
                            }
                        }
                        // Written after the tags, and since apply updates memory at once, onLoaded
                        // readers see both.
                        eventCache.putString("eventGson", new Gson().toJson(response.data));
                        onLoaded();
                    }

                    @Override
                    protected void onFailure(String message) {
                        Log.e("EventLoader", "load failed: " + message);
                        onFailed();
                    }
                });
    }
}
