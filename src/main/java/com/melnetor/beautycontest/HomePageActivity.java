/*
 * Runs the contest home screen, which has a ranking tab, a tab for the user's own works, and a
 * bottom bar for voting or joining. onCreate checks the network, builds the views, shows campaign
 * info cached in preferences and asks HomePresenter to load data. The presenter reports back
 * through the HomeView methods: showCampaignInfo, showRankList, showPersonalWorks and removeWorks.
 * The personal list is filled page by page as the adapter reports reaching its end. Its delete
 * mode is entered through the selection listener and left on back, on pause or on switching to the
 * ranking tab. An image picked from the gallery or passed in the launch intent is resolved to a
 * file path and handed to JoinActivity, and a successful result from that screen reloads the
 * personal works.
 */
package com.melnetor.beautycontest;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melnetor.analytics.DurationTracker;
import com.melnetor.stat.EventTracker;
import com.melnetor.beautycontest.mvp.presenter.HomePresenter;
import com.melnetor.beautycontest.model.infos.CampaignInfo;
import com.melnetor.beautycontest.model.infos.DetailWorkInfo;
import com.melnetor.beautycontest.model.infos.PersonalWorkInfo;
import com.melnetor.beautycontest.ItemClickListener;
import com.melnetor.beautycontest.ui.widget.ExpandLayout;
import com.melnetor.beautycontest.ui.widget.TwoLabelBottomLayout;
import com.melnetor.beautycontest.ui.widget.TwoLabelLayout;
import com.melnetor.beautycontest.voteview.VoteBootAnimation;
import com.melnetor.common.R;
import com.melnetor.event.EventShareInfo;
import com.melnetor.event.ShareAdapter;
import com.melnetor.event.ShareHelper;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.DisplayUtil;
import com.melnetor.util.MediaPathUtil;
import com.melnetor.util.PreferenceObjectUtil;
import com.melnetor.util.PermissionChecker;
import com.melnetor.util.ToastUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.dialog.DialogHelper;
import com.ixtanex.hz.selfportrait.common.SettingsStore;
import com.cydelor.common.utils.url.UrlUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the HomeView the presenter calls back into and as the item click listener for both
 * grid adapters. It also listens to both label layouts, and onTypeChanged tells them apart by view
 * id.
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener, HomeView, ItemClickListener, TwoLabelLayout.OnTypeChangeListener {
    /**
     * Resource format string read in initViews and filled with the campaign end date in
     * showCampaignInfo, so showCampaignInfo must not run before initViews.
     */
    private String leftTimeFormat = null;
    private HomePresenter presenter = null;
    private ExpandLayout expandLayout = null;
    private RecyclerView rankRecyclerView = null;
    private RecyclerView personalRecyclerView = null;
    private TextView descText = null;
    private TwoLabelLayout twoLabelLayout = null;
    private TwoLabelBottomLayout bottomLayout = null;
    private ImageView noRankImage = null;
    private ImageView noWorksImage = null;
    private ImageView bannerImage = null;
    private RankAdapter rankAdapter = null;
    private PersonalWorksAdapter personalWorksAdapter = null;
    /**
     * One-based number of the personal works page most recently requested. refresh resets it to 1.
     */
    private int personalPage = 1;
    /**
     * Page count taken from the last non-empty personal result; onReachedEnd stops requesting
     * pages beyond it.
     */
    private int personalTotalPages = 1;
    /**
     * Total number of the user's works as reported by the server, checked against the upload limit
     * of 50 before joining.
     */
    private int totalWorkCount = 0;
    /**
     * Accumulates every loaded page of personal works, and the personal adapter is built on this
     * same list instance. refresh clears it.
     */
    private ArrayList<DetailWorkInfo> personalWorks = new ArrayList<>();
    /**
     * Copy of the last non-empty ranking, passed to the details screen when a ranking item is
     * clicked.
     */
    private ArrayList<DetailWorkInfo> rankWorks = new ArrayList<>();
    /**
     * Remaining-time text kept so showRankTab can restore it after the personal tab replaced the
     * description.
     */
    private String campaignText = null;
    private ImageView deleteButton = null;
    private Dialog deleteDialog = null;
    /**
     * Mirrors the campaign's enabled flag. It decides whether the bottom bar is brought back after
     * delete mode and hidden while selecting.
     */
    private boolean campaignEnabled = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the launch trace before super.onCreate runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.beautycontest.HomePageActivity");
        forceLtrLayout = true;
        super.onCreate(savedInstanceState);
        // Non-null when the activity is launched with an image. It suppresses the limited-network
        // dialog and is handled at the end of onCreate.
        Uri uri = getIntent().getData();

        // Without a connection the activity finishes before setContentView, so no views or
        // presenter exist; this is why onDestroy checks presenter for null.
        if(!CommonUtil.isNetworkConnected(this)){
            ToastUtil.show(this, R.string.common_network_error);
            finish();
            return;
        }else {
            // The limited-network warning is shown only for a normal launch, not one carrying an
            // image uri.
            if(CommonUtil.isNetworkLimited(this) && uri==null){
                DialogHelper.showFillLimitDialog(this);
                EventTracker.onEvent(getApplicationContext(), "challengeActivity_2gNetwork_show");
            }
        }
        setContentView(com.dalmero.stycam.R.layout.activity_beautycontest_home);

        presenter = new HomePresenter(this);

        initViews();

        // Shows the campaign info that showCampaignInfo last saved under this key, before any
        // network result arrives.
        CampaignInfo info = PreferenceObjectUtil.getObject(this, "CampaignInfo", CampaignInfo.class);
        if (info != null)
            showCampaignInfo(info);

        // Without the permission nothing is loaded here; onRequestPermissionsResult with request
        // code 10 starts the load instead.
        if (PermissionChecker.hasPermission(this)) {
            presenter.loadHomeData();
        }

        // Bitmaps preloaded here are released again in onDestroy.
        VoteBootAnimation.preloadBitmaps(getApplicationContext());
        if (uri != null) {
            handleImageUri(uri);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is null when onCreate returned early for lack of network.
        if (presenter != null)
            presenter.destroy();
        VoteBootAnimation.recycleBitmaps();
    }

    /**
     * Indexed by the share grid position 0 to 2 in showShareDialog, so its order must match the
     * order of the share names chosen there.
     */
    private String[] shareNames = {ShareHelper.facebookPackage, ShareHelper.whatsappPackage, ShareHelper.moreOption};
    private String shareUrl = "http://app.contest.example/challengeVote.html";

    /**
     * Screen height minus the title bar height, set in initViews; for example, 1920 px minus a 144
     * px bar gives 1776.
     */
    int contentHeight = 0;

    private void initViews() {
        int screenWidth = DisplayUtil.getScreenWidth();
        deleteButton = (ImageView) findViewById(com.dalmero.stycam.R.id.iv_personalwks_delete);
        deleteButton.setOnClickListener(this);
        // The separator line under the title is shown only below Lollipop.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            findViewById(com.dalmero.stycam.R.id.top_line).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(com.dalmero.stycam.R.id.tv_title_center)).setText(R.string.text_bct_ranklist_challenge);
        bannerImage = (ImageView) findViewById(com.dalmero.stycam.R.id.iv_banner_top);
        leftTimeFormat = getResources().getString(R.string.text_bct_ranklist_lefttime);

        backButton  = (ImageView) findViewById(com.dalmero.stycam.R.id.iv_back);
        backButton.setOnClickListener(this);

        contentHeight = (int)(getWindowManager().getDefaultDisplay().getHeight() - getResources().getDimension(com.dalmero.stycam.R.dimen.activity_titlebar_height));
        noRankImage = (ImageView) findViewById(com.dalmero.stycam.R.id.iv_no_rank);
        noWorksImage = (ImageView) findViewById(com.dalmero.stycam.R.id.iv_no_personalwks);
        descText = (TextView) findViewById(com.dalmero.stycam.R.id.tv_lable_desc);
        expandLayout = (ExpandLayout) findViewById(com.dalmero.stycam.R.id.expandlayout);
        twoLabelLayout = (TwoLabelLayout) findViewById(com.dalmero.stycam.R.id.layout_two_labele);
        twoLabelLayout.setCheckListener(this);
        bottomLayout = (TwoLabelBottomLayout) findViewById(com.dalmero.stycam.R.id.layout_two_label_bottom);
        bottomLayout.setCheckListener(this);
        bottomLayout.setBtnEnable(false);
        rankRecyclerView = (RecyclerView) findViewById(com.dalmero.stycam.R.id.recyclerview_ranklist);
        // Two-column grid whose vertical scrolling is disabled by DesignGridLayoutManager, so
        // updateListHeight sets the list tall enough to show every row.
        rankRecyclerView.setLayoutManager(new DesignGridLayoutManager(this, 2));
        // The 4 dp spacing here and the 8 dp spacing of the personal list are the same values
        // updateListHeight uses as row margins.
        rankRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 4.0f), true));
        personalRecyclerView = (RecyclerView) findViewById(com.dalmero.stycam.R.id.recyclerview_personalwks);
        personalRecyclerView.setLayoutManager(new DesignGridLayoutManager(this, 2));
        personalRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 8.0f), false));
        // Starts on the ranking tab, type 0.
        twoLabelLayout.setSelected(0);

        // Sizes the banner from the default banner drawable's aspect fitted to the screen, so its
        // space is reserved before the remote image loads.
        Rect rect = BitmapUtil.getResourceBounds(getResources(), R.drawable.ic_defualt_banner);
        RectF rf = BitmapUtil.getFitRect(appState.screenWidth, appState.screenHeight, rect.width(), rect.height());
        if (bannerImage.getLayoutParams() != null) {
            bannerImage.getLayoutParams().height = (int) rf.height();
        }

        ticketButton = (TextView) findViewById(com.dalmero.stycam.R.id.ticket_btn);
        ticketButton.setOnClickListener(this);
        ticketText = (TextView) findViewById(com.dalmero.stycam.R.id.tv_get_ticket);
        // Integer math multiplies first, so a 1080 px screen gives 71280 / 100 = 712 px.
        int textWidth = screenWidth * 66 / 100;
        ViewGroup.LayoutParams textParams = ticketText.getLayoutParams();
        textParams.width = textWidth ;
        ticketText.setLayoutParams(textParams);
        ticketText.setText(R.string.dialog_share_get_ticket_me);
        ticketText.setOnClickListener(this);
        shareGridView = (GridView) findViewById(com.dalmero.stycam.R.id.get_ticket_grid_view);
        // Tapping this overlay hides the share grid again.
        overlayView = findViewById(com.dalmero.stycam.R.id.view_onclick);
        overlayView.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Loads the home data whatever grantResults contains.
            case 10:
                presenter.loadHomeData();
                break;
        }
    }

    /**
     * Treats the argument as seconds since the epoch and formats the day in the default time zone;
     * null gives null.
     */
    public static String formatDate(Integer us) {
        if (us == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The 1000L literal makes the product a long; in int math, 1700000000 * 1000 would
        // overflow.
        long ms = us * 1000L;
        String strDate = formatter.format(new Date(ms));
        return strDate;
    }


    ImageView backButton;
    @Override
    public void showCampaignInfo(CampaignInfo info) {
        if (info == null) {
            descText.setVisibility(View.GONE);
        } else {
            PreferenceObjectUtil.saveObject(this, "CampaignInfo", info);
            String formatStr = formatDate(info.getEndTime());
            campaignText = String.format(leftTimeFormat, formatStr);
            descText.setVisibility(View.VISIBLE);
            descText.setText(campaignText);
            expandLayout.setText(info.getWinning(), ExpandLayout.TYPE.WINNING);
            expandLayout.setText(info.getTips(), ExpandLayout.TYPE.TIPS);
            expandLayout.setDescription(info.getDescription());
            campaignEnabled = info.getIsEnable();
            // Cancels a fade started by an earlier disabled campaign and restores the bar fully
            // opaque and clickable.
            if (campaignEnabled) {
                if (hideAnimator != null) {
                    try {
                        hideAnimator.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hideAnimator = null;
                }
                bottomLayout.setAlpha(1.0f);
                bottomLayout.setBtnEnable(true);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                // hideAnimStarted is never cleared in this class, so the fade can start at most
                // once per activity instance.
                if (!hideAnimStarted) {
                    hideAnimStarted = true;
                    bottomLayout.setBtnEnable(false);
                    // Fades alpha from 1 to 0 over 500 ms after a 200 ms start delay; the button
                    // is disabled right away.
                    hideAnimator = ObjectAnimator.ofFloat(bottomLayout, "alpha", 1.0f, 0f).setDuration(500);
                    hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float v = (float) animation.getAnimatedValue();
                            // once fully faded out, hide the bar and resize the rank list
                            if (v == 0) {
                                if (bottomLayout != null)
                                    bottomLayout.setVisibility(View.GONE);
                                if (rankAdapter != null) {
                                    // Posted instead of run inside the animator callback. Because
                                    // the bar is already GONE when the resize runs,
                                    // updateListHeight gives the ranking list a bottom margin of
                                    // 0; the rankAdapter check above avoids resizing before any
                                    // ranking exists.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateListHeight(true);
                                        }
                                    });
                                }
                            }
                        }
                    });
                    hideAnimator.setStartDelay(200);
                    hideAnimator.start();
                }
            }

            //set top banner
            if (!TextUtils.isEmpty(info.getBanner())) {
                // Glide shows the default banner until the remote image is loaded.
                String url = UrlUtil.getImageUrl(info.getBanner(), getApplicationContext());
                Glide.with(getApplicationContext()).load(url).placeholder(R.drawable.ic_defualt_banner).into(bannerImage);
            }
        }
    }

    @Override
    public void showRankList(List<DetailWorkInfo> works) {
        // A ranking that arrives while the personal tab is selected is dropped, and rankAdapter
        // stays as it was.
        if (twoLabelLayout.getType() == 0) {
            if (works != null && works.size() > 0) {
                rankWorks.clear();
                rankWorks.addAll(works);
                // A new adapter is built on the received list for each non-empty result, while
                // rankWorks holds a separate copy.
                rankAdapter = new RankAdapter(this, works);
                rankRecyclerView.setAdapter(rankAdapter);
                rankAdapter.setItemClickListener(this);
                updateListVisibility(true, true);
            } else
                updateListVisibility(false, true);
        }
    }

    @Override
    public void showPersonalWorks(PersonalWorkInfo result) {
        // The total is updated even for an empty page, so the upload limit check sees it.
        if (result != null)
            totalWorkCount = result.getTotalCount();
        boolean hasWorks = result != null && result.getDetailWorksList() != null && result.getDetailWorksList().size() > 0;
        if (hasWorks) {
            personalTotalPages = result.getTotalPage();
            // The first page is added as is; later pages skip works already present, as decided by
            // DetailWorkInfo.equals.
            if (personalWorks.size() == 0)
                personalWorks.addAll(result.getDetailWorksList());
            else {
                for(DetailWorkInfo info : result.getDetailWorksList()){
                    if(!personalWorks.contains(info)){
                        personalWorks.add(info);
                    }
                }
            }
            // The adapter is created once and then fed the same list; refresh sets it to null to
            // force a new one.
            if (personalWorksAdapter == null) {
                personalWorksAdapter = new PersonalWorksAdapter(getApplicationContext(), personalWorks);
                personalRecyclerView.setAdapter(personalWorksAdapter);
            } else {
                personalWorksAdapter.setWorks(personalWorks);
            }
            personalWorksAdapter.setItemClickListener(this);
            personalWorksAdapter.setListener(worksLoadListener);
        }

        // Only updates the views when the personal tab, type 1, is selected; otherwise the data
        // just waits in personalWorks.
        if (twoLabelLayout.getType() == 1)
            updateListVisibility(hasWorks, false);
    }

    @Override
    public void removeWorks(List<Integer> workids) {
        if(workids != null && workids.size() > 0){
            for(Integer id : workids){
                for (DetailWorkInfo info : this.personalWorks){
                    if(info.getWorkId() == id){
                        personalWorks.remove(info);
                        // Leaving the loop right after remove is required, since continuing to
                        // iterate a list changed by remove throws ConcurrentModificationException.
                        break;
                    }
                }
            }
            exitDeleteMode();
            personalWorksAdapter.setWorks(personalWorks);
            updateListVisibility(!personalWorks.isEmpty(), false);
        }
    }

    /**
     * When visible, it shows only the list chosen by isRank and sizes it. Otherwise it hides both
     * lists and shows the matching placeholder, bottom-padded by the bar height so the bar does
     * not cover it.
     */
    private void updateListVisibility(boolean visible, boolean isRank) {
        if (visible) {
            noRankImage.setVisibility(View.GONE);
            noWorksImage.setVisibility(View.GONE);
            rankRecyclerView.setVisibility(isRank ? View.VISIBLE : View.GONE);
            personalRecyclerView.setVisibility(isRank ? View.GONE : View.VISIBLE);
            findViewById(com.dalmero.stycam.R.id.tv_personalwks_extra_alert).setVisibility(isRank ? View.GONE : View.VISIBLE);
            updateListHeight(isRank);
        } else {
            findViewById(com.dalmero.stycam.R.id.tv_personalwks_extra_alert).setVisibility(View.GONE);
            rankRecyclerView.setVisibility(View.GONE);
            personalRecyclerView.setVisibility(View.GONE);
            int padding = DensityUtil.dp2px(this, 20.0f);
            // getHeight is 0 until the bar has been laid out.
            int bottomLayoutHeight = bottomLayout.getHeight();
            if (isRank) {
                int topPadding = DensityUtil.dp2px(this, 12.0f);
                noRankImage.setVisibility(View.VISIBLE);
                noWorksImage.setVisibility(View.GONE);
                noRankImage.setImageResource(com.dalmero.stycam.R.drawable.ic_rank_norank_alter);
                ViewGroup.LayoutParams params = noRankImage.getLayoutParams();
                // Placeholder spans the screen minus both horizontal margins, and its height
                // follows the drawable's aspect. For example, width 1000 with a 500 by 300
                // drawable gives 600, plus the top padding and the bar height.
                int width = (int)(appState.screenWidth - 2.0f * getResources().getDimension(com.melnetor.makeup.R.dimen.activity_horizontal_margin));
                Rect rect = BitmapUtil.getResourceBounds(getResources(), com.dalmero.stycam.R.drawable.ic_rank_norank_alter);
                int height = width * rect.height() / rect.width();
                params.width = width;
                params.height = height + topPadding + bottomLayoutHeight;
                noRankImage.setLayoutParams(params);
                noRankImage.setPadding(0, topPadding, 0, bottomLayoutHeight);
            }
            else {
                noRankImage.setVisibility(View.GONE);
                noWorksImage.setVisibility(View.VISIBLE);
                noWorksImage.setImageResource(com.dalmero.stycam.R.drawable.ic_personalwork_nowork_alter);
                noWorksImage.setPadding(0, padding, 0, bottomLayoutHeight);
                // Only screens at least 1440 px wide (1080 * 4 / 3) get a resized placeholder, a
                // third of the width; for example, 1440 gives 480.
                if (appState.screenWidth >= 1080 * 4 / 3) {
                    int width = appState.screenWidth / 3;
                    Rect rect = BitmapUtil.getResourceBounds(getResources(), com.dalmero.stycam.R.drawable.ic_personalwork_nowork_alter);
                    int height = width * rect.height() / rect.width();
                    ViewGroup.LayoutParams params = noWorksImage.getLayoutParams();
                    params.width = width;
                    params.height = height + padding * 3 + bottomLayoutHeight;
                    noWorksImage.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Requires a non-null adapter for the chosen list. With ceil(count / 2) rows, height = rows *
     * (item height + margin) - margin; for example, 5 items of 300 px with a 12 px margin give 3 *
     * 312 - 12 = 924.
     */
    private void updateListHeight(boolean isRank) {
        if (isRank) {
            ViewGroup.LayoutParams params = rankRecyclerView.getLayoutParams();
            rankRecyclerView.setVisibility(View.VISIBLE);
            int margin = DensityUtil.dp2px(this, 4.0f);
            int heightWithMargin = rankAdapter.getImageSize().y + margin;
            int rows = rankAdapter.getItemCount() / 2 + rankAdapter.getItemCount() % 2;
            int topMargin = (int) getResources().getDimension(com.dalmero.stycam.R.dimen.layout_two_label_bottom);
            params.height = rows * heightWithMargin - margin;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = bottomLayout.getVisibility() == View.VISIBLE ? topMargin : 0;
            }
            rankRecyclerView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = personalRecyclerView.getLayoutParams();
            personalRecyclerView.setVisibility(View.VISIBLE);
            int margin = DensityUtil.dp2px(this, 8.0f);
            int heightWithMargin = personalWorksAdapter.getThumbSize().y + margin;
            int rows = personalWorksAdapter.getItemCount() / 2 + personalWorksAdapter.getItemCount() % 2;
            params.height = rows * heightWithMargin - margin;
            personalRecyclerView.setLayoutParams(params);
        }
    }

    /**
     * Handles selection and paging for the personal list. The first selection reveals the delete
     * button and hides the bar; INVISIBLE keeps its space. Delete is enabled only while n > 0.
     */
    private PersonalWorksAdapter.SelectionListener worksLoadListener = new PersonalWorksAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(int n) {
            if(deleteButton.getVisibility() == View.GONE){
                deleteButton.setVisibility(View.VISIBLE);
                if(campaignEnabled)
                    bottomLayout.setVisibility(View.INVISIBLE);
            }
            deleteButton.setEnabled(n > 0);
        }

        @Override
        public void onReachedEnd() {
            // The page advances on every call, but a request is made only while it is within the
            // total. For example, with 3 pages, reaching the end of page 3 moves to 4 and loads
            // nothing.
            personalPage++;
            if (personalPage <= personalTotalPages)
                loadPersonalPage(personalPage);
        }
    };

    @Override
    public void onTypeChanged(int viewId, int type) {
        switch (viewId) {
            case com.dalmero.stycam.R.id.layout_two_labele:
                if (type == 0) {
                    showRankTab();
                } else {
                    showPersonalTab();
                }
                break;
            case com.dalmero.stycam.R.id.layout_two_label_bottom:
                if (type == 0) {
                    EventTracker.onEvent(getApplicationContext(), "challengeActivity_homepage_vote_click");
                    startActivity(new Intent(this, VoteActivity.class));
                } else {
                    // Joining stops with a dialog once 50 or more works exist.
                    if(totalWorkCount >= 50){
                        DialogHelper.showConfirmDialog(this, getResources().getString(R.string.text_bct_ok), getResources().getString(R.string.text_bct_upload_limit_alter));
                        return;
                    }
                    EventTracker.onEvent(getApplicationContext(), "challengeActivity_homepage_join_click");
                    Intent intent = CommonUtil.createImageIntent(CommonUtil.TYPE.GALLERY);
                    intent.setClass(this, GalleryActivity.class);
                    // Request code 0x101 comes back to onActivityResult with the picked image.
                    startActivityForResult(intent, 0x101);
                }
                break;
        }
    }

    private boolean showingRank = true;
    /**
     * Shared across showCampaignInfo calls so a running fade can be cancelled when the campaign
     * becomes enabled.
     */
    boolean hideAnimStarted = false;
    ObjectAnimator hideAnimator = null;

    /**
     * rankAdapter exists only after showRankList got a non-empty ranking, so before that the
     * no-ranking placeholder is shown.
     */
    private void showRankTab() {
        showingRank = true;
        ticketText.setText(R.string.dialog_share_get_ticket_me);
        exitDeleteMode();
        EventTracker.onEvent(getApplicationContext(), "challengeActivity_homepage_leaderboard_click");
        descText.setText(campaignText);
        if (rankAdapter != null) {
            rankRecyclerView.setAdapter(rankAdapter);
            updateListVisibility(true, true);
        }else {
            updateListVisibility(false, true);
        }
    }

    /**
     * Without an adapter it shows the placeholder and requests the current page; showPersonalWorks
     * then builds the adapter and the list.
     */
    private void showPersonalTab() {
        showingRank = false;
        ticketText.setText(R.string.dialog_share_get_ticket_me);
        EventTracker.onEvent(getApplicationContext(), "challengeActivity_homepage_me_click");
        descText.setText(R.string.text_bct_personal_desc0);
        if (personalWorksAdapter != null) {
            personalRecyclerView.setAdapter(personalWorksAdapter);
            updateListVisibility(true, false);
        } else {
            updateListVisibility(false, false);
            loadPersonalPage(personalPage);
        }
    }

    private void loadPersonalPage(int page) {
        presenter.loadPersonalWorks(page);
    }

    View overlayView;
    TextView ticketText;
    GridView shareGridView;
    private ShareAdapter shareAdapter;
    TextView ticketButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dalmero.stycam.R.id.view_onclick:
                shareGridView.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
                break;
            case com.dalmero.stycam.R.id.iv_back:
                // Back first leaves delete mode and finishes only when delete mode was not active.
                if (!exitDeleteMode())
                    finish();
                break;
            case com.dalmero.stycam.R.id.tv_get_ticket:
            case com.dalmero.stycam.R.id.ticket_btn:
                // Sharing needs at least one loaded personal work.
                if (personalWorks.size() == 0) {
                    Toast.makeText(this, R.string.event_no_work, Toast.LENGTH_SHORT).show();
                } else {
                    showShareDialog();
                }
                break;
            case com.dalmero.stycam.R.id.iv_personalwks_delete:
                DurationTracker.onEvent(this, "challengeActivity_delete_click");
                // On confirm, the selected work ids go to the presenter, which later reports back
                // through removeWorks.
                deleteDialog = DialogHelper.showBackDialogSimple(this, getResources().getString(R.string.dialog_delete_alter_wks),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<DetailWorkInfo> works = personalWorksAdapter.getSelectedWorks();
                                // With nothing selected the dialog stays open, since this returns
                                // before dismiss.
                                if(works.size() == 0){
                                    return;
                                }

                                List<Integer> workIds = new ArrayList<>();
                                for(DetailWorkInfo info : works){
                                    workIds.add(info.getWorkId());
                                }
                                presenter.deleteWorks(workIds);
                                if(deleteDialog != null)
                                    deleteDialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(deleteDialog != null)
                                    deleteDialog.dismiss();
                            }
                        });
                deleteDialog.show();

                break;
        }
    }

    /**
     * Shows the share grid above the overlay with a fresh adapter each time. The tapped position
     * picks a tracking name and the share target from shareNames.
     */
    private void showShareDialog() {
        DurationTracker.onEvent(this, "challengeActivity_share_click");
        shareGridView.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
        shareAdapter = new ShareAdapter(getApplicationContext());
        shareGridView.setAdapter(shareAdapter);
        shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String shareName = "";
                switch (position) {
                    case 0:
                        shareName = "fb";
                        break;
                    case 1:
                        shareName = "whatsapp";
                        break;
                    case 2:
                        shareName = "more";
                        break;
                }
                Log.e("HomePageShare", shareName);
                DurationTracker.onEvent(HomePageActivity.this, "challengeActivity_share_detail", "share_name", shareName);
                Locale locale = Locale.getDefault();
                String language = locale.getLanguage();
                String devices = presenter.getDeviceId();
                Log.e("HomePageShare", "devices=" + devices + "===language=" + language);
                EventShareInfo shareInfo = new EventShareInfo();
                // The link carries the device language and the presenter's device id as query
                // parameters.
                shareInfo.link = shareUrl + "?lang=" + language + "&deviceId=" + devices;
                // Only the third option, index 2, gets a title.
                if (position == 2)
                    shareInfo.title = getResources().getString(R.string.dialog_share_get_ticket_title);
                ShareHelper.getInstance().share(HomePageActivity.this, shareInfo, shareNames[position]);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!exitDeleteMode()) {
            if (shareGridView.getVisibility() == View.VISIBLE) {
                shareGridView.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
            } else
                super.onBackPressed();
        }
    }

    /**
     * Returns true only if it actually left delete mode, which requires the personal list to be
     * visible and its adapter in DELETE. Callers use this to consume a back press.
     */
    private boolean exitDeleteMode() {
        boolean cancelled = false;
        if (personalRecyclerView.getVisibility() == View.VISIBLE && personalWorksAdapter != null && personalWorksAdapter.getStatus() == PersonalWorksAdapter.STATUS.DELETE) {
            personalWorksAdapter.setStatus(PersonalWorksAdapter.STATUS.NORMAL);
            deleteButton.setVisibility(View.GONE);
            if(campaignEnabled){
                if(bottomLayout.getVisibility() != View.VISIBLE) bottomLayout.setVisibility(View.VISIBLE);
            }
            cancelled = true;
        }
        return cancelled;
    }

    @Override
    public void onItemClick(Object obj, int position) {
        // Treats obj as the tab type: 0 opens the ranking list and any other value the personal
        // list. Non-Integer values are ignored.
        if (obj instanceof Integer) {
            int type = (Integer) obj;
            openDetails(type == 0 ? rankWorks : personalWorks, position, type);
        }
    }

    /**
     * Passes the whole list, the clicked position and the type as extras.
     */
    private void openDetails(ArrayList<? extends Parcelable> works, int position, int type) {
        Intent intent = new Intent(this, DetailsActivity.class);
        intent.putParcelableArrayListExtra("key_detailinfo", works);
        intent.putExtra("key_position", position);
        intent.putExtra("key_type", type);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK is handled. 0x101 and 0x102 carry a picked image uri, and 0x103 is
        // JoinActivity's result, which reloads the personal works.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0x101:
                case 0x102:
                    if (intent != null && intent.getData() != null) {
                        handleImageUri(intent.getData());
                    }
                    break;
                case 0x103:
                    refresh();
                    break;
            }
        }
    }

    /**
     * Tries SettingsStore, then MediaPathUtil, for a path. On API 24 and later it maps provider
     * uris to external storage and drops images with empty bounds. A non-empty path opens
     * JoinActivity with request code 0x103.
     */
    private void handleImageUri(Uri uri) {
        String imgPath = null;
        if (uri != null) {
            Intent intent = new Intent(this, JoinActivity.class);
            imgPath = SettingsStore.getImagePath(this, uri);
            if (imgPath == null) {
                imgPath = MediaPathUtil.getPath(this, uri);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // map the app's own provider uri back to a file on external storage
                String uriStr = uri.toString();
                if(uriStr.startsWith("content://com.dalmero.stycam.provider/images")){
                    // The remainder after the prefix is appended to external storage; for example,
                    // "/DCIM/a.jpg" becomes the storage path followed by "/DCIM/a.jpg".
                    imgPath = uriStr.substring("content://com.dalmero.stycam.provider/images".length(), uriStr.length());
                    if(!TextUtils.isEmpty(imgPath)){
                        File baseDir = Environment.getExternalStorageDirectory();
                        imgPath = baseDir.getAbsolutePath() + imgPath;
                        // A path whose canonical form leaves the storage directory, for example
                        // through "..", is dropped.
                        if (!isInsideDirectory(baseDir, imgPath)) {
                            imgPath = null;
                        }
                    }
                }

                Rect rect = BitmapUtil.getImageBounds(imgPath);

                // An image whose bounds have zero width or height is discarded, so JoinActivity is
                // not started.
                if (rect.width() == 0 || rect.height() == 0) {
                    imgPath = null;
                }
            }

            if (!TextUtils.isEmpty(imgPath)) {
                intent.putExtra("img_path", imgPath);
                startActivityForResult(intent, 0x103);
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The added separator keeps "/sdcard2/x" from
     * matching base "/sdcard". An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File base, String path) {
        try {
            String basePath = base.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(basePath) || target.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.beautycontest.HomePageActivity");
        super.onResume();
        EventTracker.onEvent(getApplicationContext(), "challengeActivity_homepage_onresume");
        // This timing is ended in onPause.
        DurationTracker.startTiming("challengeActivity_home_time");

        // The shared refresh flag is consumed once, so later resumes do not reload again.
        if (appState.needRefresh) {
            appState.needRefresh = false;
            refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Delete mode never survives leaving the screen.
        exitDeleteMode();
        DurationTracker.endTiming(getApplicationContext(), "challengeActivity_home_time");
    }

    /**
     * Switches to the personal tab and resets paging. Dropping the adapter makes showPersonalTab
     * request page 1 again.
     */
    public void refresh() {
        twoLabelLayout.setSelected(1);
        personalPage = 1;
        personalWorks.clear();
        personalWorksAdapter = null;
        showPersonalTab();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.beautycontest.HomePageActivity");
        super.onStart();
    }

    /**
     * Reports no vertical scrolling, which is why updateListHeight sizes each list to hold all its
     * rows.
     */
    public static class DesignGridLayoutManager extends GridLayoutManager {

        @Override
        public boolean canScrollVertically() {
            return false;
        }

        public DesignGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }
    }
}
