/*
 * Keeps two values in SharedPreferences: the time the channel was last read, and the last positive
 * unread count as a string. queryUnreadCount sends that time to the server, stores a positive
 * answer and passes the count on; clearUnread empties the count and moves the time to now, so the
 * next query counts from that moment. The preferences are looked up again through AppSettings'
 * context on every call.
 */
package com.cydelor.service.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.NetworkConfig;
import com.cydelor.common.network.ResponseCallback;
import com.dalmero.stycam.AppSettings;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Unread articles of the channel: asks the channel server how many were published since the
 * channel was last opened, keeps the answer until the channel is opened again (clearUnread).
 * Stored in the private preferences "channel_unread".
 */
public class ChannelUnreadManager {
    /**
     * Created lazily by the synchronized getInstance, so all callers share one instance.
     */
    private static ChannelUnreadManager instance;

    public interface UnreadCountListener {
        /** Called on a background thread. */
        void onUnreadCount(int count);
    }

    interface ChannelService {
        @GET("channel/unread")
        Call<BaseModel<Integer>> getUnreadCount(@Query("since") long since);
    }

    public static synchronized ChannelUnreadManager getInstance() {
        if (instance == null) {
            instance = new ChannelUnreadManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppSettings.instance().context.getSharedPreferences("channel_unread", Context.MODE_PRIVATE);
    }

    /** The unread count last reported and not yet cleared, "" when there is none. */
    public String getUnreadInfo() {
        return prefs().getString("unread_info", "");
    }

    public void clearUnread() {
        prefs().edit().putString("unread_info", "").putLong("last_read", System.currentTimeMillis()).apply();
    }

    public void queryUnreadCount(final UnreadCountListener listener) {
        // 0 until clearUnread has run once.
        long since = prefs().getLong("last_read", 0);
        // A new Retrofit client is built for every query.
        new Retrofit.Builder()
                .baseUrl(NetworkConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ChannelService.class)
                .getUnreadCount(since)
                .enqueue(new ResponseCallback<BaseModel<Integer>>() {
                    @Override
                    protected void onSuccess(BaseModel<Integer> response) {
                        // A null data field counts as zero.
                        int count = response.data == null ? 0 : response.data;
                        // Zero leaves the stored value alone, so a count from an earlier query
                        // stays until clearUnread.
                        if (count > 0) {
                            prefs().edit().putString("unread_info", String.valueOf(count)).apply();
                        }
                        // The listener hears every successful answer, zero included; on failure it
                        // is not called and only a log line is written.
                        listener.onUnreadCount(count);
                    }

                    @Override
                    protected void onFailure(String message) {
                        Log.e("ChannelUnreadManager", "unread count: " + message);
                    }
                });
    }
}
