/*
 * Runs the swipe-to-vote screen. onCreate asks VotePresenter for works, shows a progress dialog
 * and arms a 30-second timeout; onVoteListLoaded then downloads every work's image through Glide.
 * Once each download has finished or failed, a VoteView card deck is built from the downloaded
 * files with a few repeated images at the end. The works whose images arrived are queued in
 * pendingWorks in the same order as the images. Swipes, or the like and unlike buttons, record a
 * vote or a skip and advance currentWork. When the deck runs out, a dialog offers to load more
 * works or to pick a gallery photo that is passed to JoinActivity.
 */
package com.melnetor.beautycontest;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melnetor.analytics.DurationTracker;
import com.melnetor.stat.EventTracker;
import com.melnetor.beautycontest.mvp.presenter.VotePresenter;
import com.melnetor.beautycontest.model.infos.VoteWorkInfo;
import com.melnetor.beautycontest.ui.vote.view.VoteListener;
import com.melnetor.beautycontest.voteview.HeartView;
import com.melnetor.beautycontest.voteview.VoteBootAnimation;
import com.melnetor.beautycontest.voteview.VoteView;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.util.ClickGuard;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.MediaPathUtil;
import com.melnetor.util.ToastUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.R;
import com.dalmero.stycam.dialog.DialogHelper;
import com.ixtanex.hz.selfportrait.common.SettingsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteActivity extends BaseActivity implements View.OnClickListener, VoteListener {

    private View bootAnimationView;
    private int[] guideDescIds = {com.melnetor.common.R.string.text_bct_guide_desc0, com.melnetor.common.R.string.text_bct_guide_desc1, com.melnetor.common.R.string.text_bct_guide_desc2,
            com.melnetor.common.R.string.text_bct_guide_desc3};

    private RelativeLayout rootLayout = null;
    private ImageView instagramImage = null;
    private HeartView unlikeView = null;
    private HeartView likeView = null;

    private Dialog continueDialog = null;
    private Dialog loadingDialog = null;

    private VoteView voteView = null;

    private VotePresenter presenter = null;

    /**
     * Filled together with pendingWorks in onFileReady, so index i in both lists refers to the
     * same work before the deck padding is added.
     */
    private List<Uri> imageUris = new ArrayList<Uri>();
    private List<VoteWorkInfo> pendingWorks = new ArrayList<VoteWorkInfo>();
    /**
     * The work whose card is on top; showNextWork sets it by removing the head of pendingWorks.
     */
    private VoteWorkInfo currentWork = null;

    /**
     * One-shot flag: a dialog dismissal finishes the activity unless a button has just cleared the
     * flag, and clearing it lasts for only that one dismissal.
     */
    protected boolean finishOnDismiss = true;

    /**
     * Set when the list request fails; the activity is already finishing then, so the timeout must
     * not toast and finish a second time.
     */
    private boolean loadFailed = false;

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires only while the loading dialog is still up, so a load that completed or was
            // cancelled leaves the activity open.
            if (!loadFailed) {
                if ((loadingDialog != null) && (loadingDialog.isShowing())) {
                    loadingDialog.dismiss();
                    ToastUtil.showToast(getApplicationContext(), com.melnetor.common.R.string.common_network_error);
                    finish();
                }
            }
        }
    };

    private int loadedCount = 0;
    /**
     * Stays -1 until a list arrives, so loadedCount (0) cannot equal it early; onTry uses this to
     * tell whether loading is still going on.
     */
    private int totalCount = -1;

    VoteView.VoteCallback voteCallback = new VoteView.VoteCallback() {

        @Override
        public void onSwipeNext() {
            // Deferred through handler so the vote and animation run after VoteView's callback
            // returns.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    submitVote(currentWork);
                    likeView.startAnimation();
                }
            });
        }

        @Override
        public void onSwipePrevious() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    skipVote();
                    unlikeView.startAnimation();
                }
            });
        }

        @Override
        public void onDeckExhausted() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The buttons are disabled while the end dialog is up; onCardChanged enables
                    // them again.
                    unlikeView.setClickable(false);
                    likeView.setClickable(false);
                    showContinueDialog();
                }
            });
        }

        @Override
        public void onCardChanged() {
            unlikeView.setClickable(true);
            likeView.setClickable(true);
        }
    };

    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface arg0) {
            // With the flag true the dialog closes the activity; with it false the activity stays
            // and the flag is set back to true for the next dismissal.
            if (finishOnDismiss) {
                finish();
            }
            if (!finishOnDismiss) {
                finishOnDismiss = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.beautycontest.VoteActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vote);

        // The presenter must exist before resetLoading, which calls reset and requestVoteList on
        // it.
        presenter = new VotePresenter(this);

        resetLoading();

        initViews();

        handler.postDelayed(timeoutRunnable, 30000);

        // Runs after resetLoading so that, on first use, it can dismiss the progress dialog just
        // shown and play the intro instead.
        showVoteGuideAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout so it cannot call finish or show a toast after the activity
        // is destroyed.
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    private void initViews() {

        rootLayout = (RelativeLayout) findViewById(R.id.activity_vote);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.top_line).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tv_title_center)).setText(com.melnetor.common.R.string.text_bct_vote);
        findViewById(R.id.iv_back).setOnClickListener(this);

        instagramImage = (ImageView) findViewById(R.id.iv_instgramid_large);

        unlikeView = (HeartView) findViewById(R.id.iv_unlike);
        likeView = (HeartView) findViewById(R.id.iv_like);

        likeView.setMode(1);
        unlikeView.setMode(2);

        instagramImage.setOnClickListener(this);
        likeView.setOnClickListener(this);
        unlikeView.setOnClickListener(this);

        bootAnimationView = findViewById(R.id.boot_animation_include);
    }

    private void dismissDialog(Dialog dlg) {
        try {
            // Any exception thrown while dismissing is ignored.
            if ((dlg != null) && dlg.isShowing()) {
                dlg.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onVoteListLoaded(List<VoteWorkInfo> worksList) {

        // A null list means the request failed and the screen closes; an empty list only hides the
        // progress dialog and leaves the screen without a deck.
        if (worksList == null) {
            loadFailed = true;
            dismissDialog(loadingDialog);
            ToastUtil.showToast(this, com.melnetor.common.R.string.common_network_error);
            finish();
        } else if (worksList.size() == 0) {
            dismissDialog(loadingDialog);
        } else {
            // Clears both lists so a reload after "continue" does not mix old and new works.
            imageUris.clear();
            pendingWorks.clear();
            loadWorkImages(worksList);
        }
    }

    @Override
    public void onVoteStateChanged(boolean bSuccess) {

    }

    private void submitVote(VoteWorkInfo workinfo) {
        // With a null work nothing is sent and currentWork does not advance.
        if (workinfo != null) {
            presenter.voteWork(workinfo.getWorkId());
            showNextWork();
            Map<String, String> map = new HashMap<String, String>();
            map.put("select", "yes");
            EventTracker.logEvent(getApplicationContext(), "challengeActivity_votepage_operate", map);
        }
    }

    private void skipVote() {
        showNextWork();
        Map<String, String> map = new HashMap<String, String>();
        map.put("select", "no");
        EventTracker.logEvent(getApplicationContext(), "challengeActivity_votepage_operate", map);
    }

    private synchronized void showContinueDialog() {

        // Any earlier end dialog is closed first so only one is ever showing.
        dismissDialog(continueDialog);
        continueDialog = DialogHelper.showRevoteDialog(this, com.melnetor.common.R.string.text_bct_continue_vote, com.melnetor.common.R.string.text_bct_submit, com.melnetor.common.R.string.text_bct_vote_fillimit,
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The flag is cleared first so the dismissal below keeps the activity
                        // open; resetLoading then shows a new progress dialog and requests a fresh
                        // list.
                        finishOnDismiss = false;
                        dismissDialog(continueDialog);
                        resetLoading();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("button_click", "continue_button");
                        EventTracker.logEvent(getApplicationContext(), "challengeActivity_continueVote_operate", map);
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // Keeps the activity alive when the dialog later closes; request code 257
                        // is handled in onActivityResult.
                        finishOnDismiss = false;
                        Intent intent = CommonUtil.createImageIntent(CommonUtil.TYPE.GALLERY);
                        intent.setClass(VoteActivity.this, GalleryActivity.class);
                        startActivityForResult(intent, 257);

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("button_click", "post_button");
                        EventTracker.logEvent(getApplicationContext(), "challengeActivity_continueVote_operate", map);
                    }
                });

        continueDialog.setOnDismissListener(dismissListener);

        try {
            continueDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("show", "show");
        EventTracker.logEvent(getApplicationContext(), "challengeActivity_continueVote_operate", map);
    }

    private void showNextWork() {
        // With nothing queued, currentWork keeps the last work shown.
        if (pendingWorks == null || pendingWorks.size() == 0) {
            return;
        }

        currentWork = pendingWorks.remove(0);

        // The large Instagram button uses its disabled image when the work has no Instagram id.
        boolean hasInstagram = !TextUtils.isEmpty(currentWork.getInsgramId());

        instagramImage.setImageResource(hasInstagram ? R.drawable.ic_bct_detail_ins_large_selector
                : R.drawable.ic_bct_detail_ins_large_disable);
    }

    private void resetLoading() {

        // Only the counter is reset here; totalCount is set once the new list arrives in
        // loadWorkImages.
        loadedCount = 0;

        loadingDialog = DialogHelper.showProgressDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        presenter.reset();

        presenter.requestVoteList();
    }

    private void openInstagram(String instagramId) {
        CommonUtil.openInstagramProfile(this, instagramId);
    }

    private void loadWorkImages(final List<VoteWorkInfo> worksList) {

        // Every download, whether it succeeds or fails, raises loadedCount by one. The deck is
        // built once loadedCount reaches this total.
        totalCount = worksList.size();

        for (final VoteWorkInfo work : worksList) {
            Glide.with(getApplicationContext()).load(work.getImgUrl()).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onLoadFailed(Exception ex, Drawable errorDrawable) {
                    // Failures are counted too, so one missing image cannot keep loading from
                    // finishing.
                    loadedCount++;
                    onLoadDone();
                    super.onLoadFailed(ex, errorDrawable);
                }

                @Override
                public void onResourceReady(File resource,
                                            GlideAnimation<? super File> glideAnimation) {
                    onFileReady(resource, glideAnimation);
                }


                public void onFileReady(File resource,
                                        GlideAnimation<? super File> glideAnimation) {
                    // Works are queued in the order their downloads finish, not in list order, so
                    // a work and its image always share an index.
                    imageUris.add(Uri.fromFile(resource));
                    pendingWorks.add(work);

                    loadedCount++;
                    onLoadDone();
                }

                private void onLoadDone() {

                    if (loadedCount == totalCount) {
                        // If every download failed there is no deck, and the screen closes with a
                        // network error toast.
                        if (imageUris.size() <= 0) {
                            showLoadErrorAndExit();
                            finish();
                        } else {

                            // Removes the deck from an earlier load before a new one is added.
                            if (voteView != null) {
                                rootLayout.removeView(voteView);
                            }

                            if (appState.getInt("guide", 0) == 0) {
                                showGuide();
                            }

                            // The progress dialog is dismissed only once all downloads are
                            // accounted for.
                            dismissDialog(loadingDialog);

                            voteView = new VoteView(VoteActivity.this, null);
                            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            layoutParams.addRule(RelativeLayout.BELOW, R.id.top_line);
                            layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom_bar);
                            rootLayout.addView(voteView, layoutParams);

                            // Pad the list so the card deck always has a few extra images behind the last one
                            for (int i = 0; i < 3; i++) {
                                // The list grows inside the loop, so with two or more images the
                                // first three entries are copied: [a, b, c, d] becomes [a, b, c,
                                // d, a, b, c] and [a, b] becomes [a, b, a, b, a]. A single image
                                // is copied three times. pendingWorks is not padded.
                                int index = i < imageUris.size() - 1 ? i : imageUris.size() - 1;
                                imageUris.add(imageUris.get(index));
                            }

                            voteView.setCallback(voteCallback);
                            voteView.setUriList(imageUris);
                            // Sets currentWork to the first queued work, matching the first card.
                            showNextWork();
                            // While the intro animation is showing, the deck is kept hidden behind
                            // it; onTry makes it visible.
                            if (bootAnimationView.getVisibility() == View.VISIBLE) {
                                voteView.setVisibility(View.INVISIBLE);
                                bootAnimationView.bringToFront();
                            }
                        }
                    }
                }
            });
        }

    }

    private void showLoadErrorAndExit() {
        Toast.makeText(this, com.melnetor.common.R.string.common_network_error, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void showGuide() {
    }

    /**
     * Builds a custom toast view with rounded dark background, white 13dp text and 10dp side
     * padding.
     */
    private void showBottomToast(int resId) {
        // Get Toast entity and set it's text.
        TextView txv = new TextView(this);
        txv.setText(resId);
        txv.setGravity(Gravity.CENTER);
        txv.setHeight(DensityUtil.dpToPx(getApplicationContext(), 30));
        txv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        txv.setTextColor(Color.WHITE);
        txv.setBackgroundResource(R.drawable.shape_toast_alpha_blackbg);
        int padding = DensityUtil.dpToPx(getApplicationContext(), 10);
        txv.setPadding(padding, 0, padding, 0);

        Toast toast = new Toast(this);
        toast.setView(txv);
        toast.setDuration(Toast.LENGTH_SHORT);
        // The toast sits 10dp above the bottom bar, using the bar's measured height.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, findViewById(R.id.layout_bottom_bar).getHeight() + DensityUtil.dpToPx(getApplicationContext(), 10));
        toast.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_instgramid_large:
                EventTracker.logSimpleEvent(getApplicationContext(), "challengeActivity_votepage_follow_click");
                // The profile opens only when the current work has an Instagram id; otherwise a
                // hint toast explains it is missing.
                if (currentWork != null && !TextUtils.isEmpty(currentWork.getInsgramId())) {
                    openInstagram(currentWork.getInsgramId());
                } else {
                    showBottomToast(com.melnetor.common.R.string.text_bct_no_instagram_alter);
                }
                break;
            case R.id.iv_unlike:
                // The skip or vote is recorded only with the swipe, so the current work stays the
                // card shown while the deck cannot swipe, for example at the end of the deck.
                if (ClickGuard.canClick()) {
                    // A tap is accepted only past ClickGuard's rate check, with a deck present
                    // that is not at its end and can take input.
                    if (voteView != null && !voteView.isAtEnd() && voteView.canInteract()) {
                        voteView.swipePrevious();
                        unlikeView.startAnimation();
                        skipVote();
                    }
                }
                break;
            case R.id.iv_like:
                if (ClickGuard.canClick()) {
                    if (voteView != null && !voteView.isAtEnd() && voteView.canInteract()) {
                        voteView.swipeNext();
                        likeView.startAnimation();
                        submitVote(currentWork);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 257 and 258 return a picked image that is forwarded to JoinActivity as request 259; a
        // successful 259 marks the app for refresh and closes this screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 257:
                case 258:
                    if (data != null && data.getData() != null) {
                        Intent intent = new Intent(this, JoinActivity.class);

                        Uri uri = data.getData();

                        // SettingsStore is tried first, with MediaPathUtil as fallback; if neither
                        // gives a path, nothing is started.
                        String imgPath = SettingsStore.getImagePath(this, uri);
                        if (imgPath == null) {
                            imgPath = MediaPathUtil.getPath(VoteActivity.this, uri);
                        }

                        if (!TextUtils.isEmpty(imgPath)) {
                            intent.putExtra("img_path", imgPath);
                            startActivityForResult(intent, 259);
                        }
                    }
                    break;
                case 259:
                    appState.needRefresh = true;
                    finish();
                    break;
            }
        }
    }

    private void showVoteGuideAnimation() {
        // The intro plays only while the setting is new, and the flag is saved as false right
        // after, so it plays once.
        if (AppSettings.instance().isVoteAnimationNew()) {
            dismissDialog(loadingDialog);
            new VoteBootAnimation(getApplicationContext(), bootAnimationView, new VoteBootAnimation.OnTryListener() {
                @Override
                public void onTry() {
                    // If images are still loading when the user taps try, the progress dialog is
                    // shown again.
                    if (loadedCount != totalCount) {
                        loadingDialog = DialogHelper.showProgressDialog(VoteActivity.this);
                        loadingDialog.setCanceledOnTouchOutside(false);
                    }
                    if (voteView != null) {
                        voteView.setVisibility(View.VISIBLE);
                    }
                }
            });
            AppSettings.instance().saveBoolean("vote_animation_new", false);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.beautycontest.VoteActivity");
        super.onResume();
        // The vote-time timer runs only while the screen is resumed and is stopped in onPause.
        DurationTracker.startTimer("challengeActivity_vote_time");
    }

    @Override
    protected void onPause() {
        super.onPause();
        DurationTracker.stopTimer(getApplicationContext(), "challengeActivity_vote_time");
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.beautycontest.VoteActivity");
        super.onStart();
    }
}
