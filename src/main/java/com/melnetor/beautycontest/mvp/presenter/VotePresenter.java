/*
 * Fetches the works to vote on and sends votes for this device through ContestService, handing
 * results to a VoteListener on the main thread. Only the newest vote-list request may answer:
 * listCall remembers it, reset cancels and forgets it, and deliverList drops any answer from
 * another call. Votes are not tracked, so every vote's answer is delivered.
 */
package com.melnetor.beautycontest.mvp.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melnetor.beautycontest.model.ContestService;
import com.melnetor.beautycontest.model.infos.VoteWorkInfo;
import com.melnetor.beautycontest.model.resp.BooleanResponse;
import com.melnetor.beautycontest.ui.vote.view.VoteListener;
import com.melnetor.util.DeviceUtil;
import com.cydelor.common.network.BaseModel;
import com.dalmero.stycam.AppSettings;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the contest server for works to vote on and sends this device's votes.
 */
public class VotePresenter {
    private VoteListener listener;
    private Context context;
    private ContestService service = ContestService.Factory.create();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This is the one vote-list call whose answer may still reach the listener. It is null when
     * there is none.
     */
    private Call<BaseModel<List<VoteWorkInfo>>> listCall;

    public VotePresenter(VoteListener listener) {
        this.listener = listener;
        this.context = listener instanceof Context ? ((Context) listener).getApplicationContext() : AppSettings.instance().context;
    }

    /** Drops a list request still under way, so only the next one is answered. */
    public void reset() {
        if (listCall != null) {
            listCall.cancel();
            listCall = null;
        }
    }

    public void requestVoteList() {
        // Starting a new request does not cancel the previous one. The previous answer is dropped
        // in deliverList, because listCall no longer refers to that call.
        final Call<BaseModel<List<VoteWorkInfo>>> call = service.getVoteList(DeviceUtil.getDeviceId(context));
        // listCall is set before enqueue, so even an immediate answer is matched against this
        // call. Call requestVoteList and reset on the main thread, where deliverList reads
        // listCall.
        listCall = call;
        call.enqueue(new Callback<BaseModel<List<VoteWorkInfo>>>() {
            @Override
            public void onResponse(Call<BaseModel<List<VoteWorkInfo>>> c, Response<BaseModel<List<VoteWorkInfo>>> response) {
                BaseModel<List<VoteWorkInfo>> body = response.body();
                // The captured call, not the parameter c, is passed so that deliverList can tell
                // whether this request is still the current one.
                deliverList(call, body != null && body.isSuccess() ? body.data : null);
            }

            @Override
            public void onFailure(Call<BaseModel<List<VoteWorkInfo>>> c, Throwable t) {
                Log.e("VotePresenter", "vote list: " + t);
                // A cancelled Retrofit call also ends here. The isCanceled test in deliverList
                // keeps it from reporting null.
                deliverList(call, null);
            }
        });
    }

    private void deliverList(final Call<?> call, final List<VoteWorkInfo> works) {
        mainHandler.post(new Runnable() {
            public void run() {
                // Both tests are needed. The identity test drops answers to requests that were
                // replaced or reset. The isCanceled test drops a cancelled call that is still
                // referenced.
                if (call == listCall && !call.isCanceled()) {
                    listener.onVoteListLoaded(works);
                }
            }
        });
    }

    public void voteWork(int workId) {
        service.vote(DeviceUtil.getDeviceId(context), workId).enqueue(new Callback<BooleanResponse>() {
            @Override
            public void onResponse(Call<BooleanResponse> call, Response<BooleanResponse> response) {
                // Both a non-success code and a null body from an HTTP error count as a failed
                // vote.
                deliverVote(response.body() != null && response.body().isSuccess());
            }

            @Override
            public void onFailure(Call<BooleanResponse> call, Throwable t) {
                deliverVote(false);
            }
        });
    }

    private void deliverVote(final boolean success) {
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onVoteStateChanged(success);
            }
        });
    }
}
