/*
 * Fetches the home screen's data and deletes the device's works through ContestService. Every
 * request is asynchronous via Retrofit enqueue. Each answer goes through post, which runs the view
 * update on the main looper and drops it once destroy has cleared view, so answers arriving after
 * the screen is gone do nothing. loadHomeData starts the campaign and rank requests together, with
 * no order between their answers. On failure, rank and personal works report null to the view,
 * while campaign and delete report nothing and only log.
 */
package com.melnetor.beautycontest.mvp.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.beautycontest.HomeView;
import com.melnetor.beautycontest.model.ContestService;
import com.melnetor.beautycontest.model.infos.CampaignInfo;
import com.melnetor.beautycontest.model.infos.DetailWorkInfo;
import com.melnetor.beautycontest.model.infos.PersonalWorkInfo;
import com.melnetor.beautycontest.model.resp.BooleanResponse;
import com.melnetor.util.DeviceUtil;
import com.cydelor.common.network.BaseModel;
import com.dalmero.stycam.AppSettings;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the contest home data (campaign, rank list, this device's works) from the contest server
 * and deletes works; results reach the HomeView on the main thread until destroy is called.
 */
public class HomePresenter {
    private static final String TAG = "HomePresenter";
    private HomeView view;
    private Context context;
    /**
     * Each presenter builds its own service once, at construction.
     */
    private ContestService service = ContestService.Factory.create();
    /**
     * Callbacks may arrive off the main thread, so every view update is handed to this main-looper
     * handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public HomePresenter(HomeView view) {
        this.view = view;
        // Keeps the application context rather than the view itself for device-id lookups. When
        // the view is not a Context, it falls back to AppSettings' context.
        this.context = view instanceof Context ? ((Context) view).getApplicationContext() : AppSettings.instance().context;
    }

    /**
     * The server identifies this device's works and deletions by this id.
     */
    public String getDeviceId() {
        return DeviceUtil.getDeviceId(context);
    }

    public void loadHomeData() {
        service.getCampaign(Locale.getDefault().getLanguage()).enqueue(new Callback<BaseModel<CampaignInfo>>() {
            @Override
            public void onResponse(Call<BaseModel<CampaignInfo>> call, Response<BaseModel<CampaignInfo>> response) {
                final BaseModel<CampaignInfo> body = response.body();
                // The view is only updated when the body, its success and its data are all
                // present. Otherwise the campaign area keeps whatever it showed before.
                if (body != null && body.isSuccess() && body.data != null) {
                    post(new Runnable() {
                        public void run() {
                            view.showCampaignInfo(body.data);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<BaseModel<CampaignInfo>> call, Throwable t) {
                Log.e(TAG, "campaign: " + t);
            }
        });
        service.getRankList().enqueue(new Callback<BaseModel<List<DetailWorkInfo>>>() {
            @Override
            public void onResponse(Call<BaseModel<List<DetailWorkInfo>>> call, Response<BaseModel<List<DetailWorkInfo>>> response) {
                final BaseModel<List<DetailWorkInfo>> body = response.body();
                // The rank list always reaches the view: the list on success, and null for a
                // non-success code or an HTTP error (where Retrofit gives a null body).
                // showRankList must accept null.
                post(new Runnable() {
                    public void run() {
                        view.showRankList(body != null && body.isSuccess() ? body.data : null);
                    }
                });
            }

            @Override
            public void onFailure(Call<BaseModel<List<DetailWorkInfo>>> call, Throwable t) {
                Log.e(TAG, "rank: " + t);
                post(new Runnable() {
                    public void run() {
                        view.showRankList(null);
                    }
                });
            }
        });
    }

    /** page counts from 1. */
    public void loadPersonalWorks(int page) {
        service.getPersonalWorks(getDeviceId(), page).enqueue(new Callback<BaseModel<PersonalWorkInfo>>() {
            @Override
            public void onResponse(Call<BaseModel<PersonalWorkInfo>> call, Response<BaseModel<PersonalWorkInfo>> response) {
                final BaseModel<PersonalWorkInfo> body = response.body();
                post(new Runnable() {
                    public void run() {
                        // As with the rank list, the view gets null for any failed answer and must
                        // handle it.
                        view.showPersonalWorks(body != null && body.isSuccess() ? body.data : null);
                    }
                });
            }

            @Override
            public void onFailure(Call<BaseModel<PersonalWorkInfo>> call, Throwable t) {
                Log.e(TAG, "works: " + t);
                post(new Runnable() {
                    public void run() {
                        view.showPersonalWorks(null);
                    }
                });
            }
        });
    }

    public void deleteWorks(final List<Integer> workIds) {
        // The ids are sent as one comma-joined parameter: for example, [3, 7, 12] becomes
        // "3,7,12", and an empty list becomes "".
        service.deleteWorks(getDeviceId(), TextUtils.join(",", workIds)).enqueue(new Callback<BooleanResponse>() {
            @Override
            public void onResponse(Call<BooleanResponse> call, Response<BooleanResponse> response) {
                BooleanResponse body = response.body();
                // The view removes works only after the server confirms. On failure the shown list
                // stays unchanged and nothing reports the error.
                if (body != null && body.isSuccess()) {
                    post(new Runnable() {
                        public void run() {
                            // The same workIds list passed in is handed back here, so the caller
                            // must not change it while the request is running.
                            view.removeWorks(workIds);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<BooleanResponse> call, Throwable t) {
                Log.e(TAG, "delete: " + t);
            }
        });
    }

    /**
     * Requests still running are not cancelled. Their answers reach post, which drops them because
     * view is now null. Call this on the main thread so the check in post sees the change.
     */
    public void destroy() {
        view = null;
    }

    private void post(final Runnable task) {
        mainHandler.post(new Runnable() {
            public void run() {
                // view is read when the task runs on the main thread, not when it was queued. A
                // destroy that lands in between still suppresses the update.
                if (view != null) {
                    task.run();
                }
            }
        });
    }
}
