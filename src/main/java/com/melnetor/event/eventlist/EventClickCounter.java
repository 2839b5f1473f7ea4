/*
 * Sends a click for one event id through EventService. It passes the returned count to
 * onClickCountLoaded, or else calls onLoadFailed; both hooks only log unless overridden.
 */
package com.melnetor.event.eventlist;

import android.content.Context;
import android.util.Log;

import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.ResponseCallback;

/**
 * Reports a click on an event to the event server and hands back the event's new click count
 * (on a background thread).
 */
public class EventClickCounter {

    /**
     * The context is not used.
     */
    public EventClickCounter(Context context) {
    }

    public void onClickCountLoaded(int count) {
        Log.v("EventClickCounter", "clicks:" + count);
    }

    public void onLoadFailed() {
        Log.e("EventClickCounter", "click count failed");
    }

    public void loadClickCount(int actId) {
        // The request is queued and this method returns at once.
        EventService.Factory.create().click(actId).enqueue(new ResponseCallback<BaseModel<Integer>>() {
            @Override
            protected void onSuccess(BaseModel<Integer> response) {
                // A missing count in the response is passed on as 0.
                onClickCountLoaded(response.data == null ? 0 : response.data);
            }

            @Override
            protected void onFailure(String message) {
                onLoadFailed();
            }
        });
    }
}
