/*
 * Drives the share page body. setShareInfo wraps the image in a ShareDispatcher and
 * setFromActivity records the source, then setup builds both lists, wires the buttons and passes
 * the source to the dispatcher and the invite cards. Target taps and the Facebook and WhatsApp
 * buttons find the hosting activity and call shareTo with a ShareItem code. Shortcuts only post a
 * message, leaving navigation to the handler's owner, and release drops the handler and both
 * adapters when the page goes away.
 */
package com.cydelor.share.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.share.R;
import com.cydelor.share.dispatch.ShareDispatcher;
import com.cydelor.share.module.ShareItem;
import com.cydelor.share.ui.invite.InviteAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the share page: a scrolling row of share targets, Facebook and WhatsApp buttons, invite
 * cards, shortcuts and the slot for a native ad. Taps share the saved image through
 * ShareDispatcher; shortcuts send the share page's return types to the return handler
 * (1 home, 2 camera, 3 sticker, 4 collage), and setup(true) sends 9 for the scroll hint.
 */
public class ShareOverlayView extends FrameLayout implements View.OnClickListener {
    /**
     * Public so the host can reach the target row and its adapter; shareAdapter stays null until
     * setup runs.
     */
    public RecyclerView shareRecyclerView;
    public ShareListAdapter shareAdapter;

    /**
     * Null until setReturnHandler and again after release, and sendReturn drops messages while it
     * is null.
     */
    private Handler returnHandler;
    /**
     * Starts with no path or uri, so a tap before setShareInfo still reaches a dispatcher;
     * setShareInfo replaces it.
     */
    private ShareDispatcher dispatcher = new ShareDispatcher(null, null);
    private InviteAdapter inviteAdapter;
    private RecyclerView inviteList;
    private View adRootView;
    /**
     * Defaults to 1 when the host never calls setFromActivity, and it is read only in setup.
     */
    private int fromActivity = 1;

    public ShareOverlayView(Context context) {
        this(context, null);
    }

    public ShareOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the layout's views inside this FrameLayout, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_share_overlay, this, true);
        shareRecyclerView = (RecyclerView) findViewById(R.id.share_overlay_recyclerview);
        inviteList = (RecyclerView) findViewById(R.id.share_overlay_invite_list);
        adRootView = findViewById(R.id.share_overlay_ad_root);
    }

    public void setFromActivity(int fromActivity) {
        this.fromActivity = fromActivity;
    }

    public void setReturnHandler(Handler handler) {
        returnHandler = handler;
    }

    public void setShareInfo(String path, Uri uri) {
        dispatcher = new ShareDispatcher(path, uri);
    }

    public View getAdRootView() {
        return adRootView;
    }

    /**
     * Fills the lists and hooks up the buttons; must follow setShareInfo and setFromActivity.
     */
    public void setup(boolean showScrollHint) {
        // fromActivity reaches the dispatcher and invite adapter only here. A later setShareInfo
        // creates a dispatcher with no source until setup runs again.
        dispatcher.setSource(fromActivity);
        // The row always includes the chooser entry as its last target.
        shareAdapter = new ShareListAdapter(ShareItem.getShareItems(true));
        shareRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        shareRecyclerView.setAdapter(shareAdapter);

        inviteList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        inviteAdapter = new InviteAdapter(getContext(), inviteList);
        inviteAdapter.setSource(fromActivity);
        // The cards take the list's width when they are created, so the list is laid out first.
        inviteList.post(new Runnable() {
            @Override
            public void run() {
                // The null check covers release running before this posted task, so a released
                // view does not get its adapter back.
                if (inviteAdapter != null) {
                    inviteList.setAdapter(inviteAdapter);
                }
            }
        });

        findViewById(R.id.share_overlay_button_facebook).setOnClickListener(this);
        findViewById(R.id.share_overlay_button_whatsapp).setOnClickListener(this);
        findViewById(R.id.share_overlay_ratingus).setOnClickListener(this);
        findViewById(R.id.share_overlay_home).setOnClickListener(this);
        findViewById(R.id.share_overlay_camera).setOnClickListener(this);
        findViewById(R.id.share_overlay_sticker).setOnClickListener(this);
        findViewById(R.id.share_overlay_collage).setOnClickListener(this);

        // Goes through the same handler as the shortcuts, so the hint is lost if setReturnHandler
        // was not called first.
        if (showScrollHint) {
            sendReturn(9);
        }
    }

    /**
     * Both lists detach their adapters. The dispatcher and click listeners stay, so taps after
     * release still share, but shortcuts post nothing.
     */
    public void release() {
        returnHandler = null;
        inviteAdapter = null;
        if (shareRecyclerView != null) {
            shareRecyclerView.setAdapter(null);
        }
        if (inviteList != null) {
            inviteList.setAdapter(null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_overlay_button_facebook) {
            share(ShareItem.FACEBOOK);
        } else if (id == R.id.share_overlay_button_whatsapp) {
            share(ShareItem.WHATSAPP);
        } else if (id == R.id.share_overlay_ratingus) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getContext().startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.share_overlay_home) {
            sendReturn(1);
        } else if (id == R.id.share_overlay_camera) {
            sendReturn(2);
        } else if (id == R.id.share_overlay_sticker) {
            sendReturn(3);
        } else if (id == R.id.share_overlay_collage) {
            sendReturn(4);
        }
    }

    /**
     * Sharing needs an Activity, so a tap is ignored when none is found in the context chain.
     */
    private void share(int code) {
        Activity activity = getActivity();
        if (activity != null) {
            dispatcher.shareTo(activity, code);
        }
    }

    private void sendReturn(int what) {
        if (returnHandler != null) {
            returnHandler.sendEmptyMessage(what);
        }
    }

    /**
     * Views may be inflated with a wrapper such as a ContextThemeWrapper around the activity, so
     * wrappers are unwrapped until an Activity appears. A chain that ends without one, such as the
     * application context, yields null.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The horizontal row of share targets.
     */
    public class ShareListAdapter extends RecyclerView.Adapter<ShareListAdapter.Holder> {
        /**
         * Holds a private copy, so later changes to the list passed in do not affect the row.
         */
        private List<ShareItem> items = new ArrayList<ShareItem>();

        ShareListAdapter(List<ShareItem> items) {
            this.items.addAll(items);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_share_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final ShareItem item = items.get(position);
            holder.icon.setImageResource(item.getIconRes());
            holder.name.setText(item.getNameRes());
            // A new listener is set on every bind and captures this position's item, so a recycled
            // view shares its current target.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(item.getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;

            Holder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.share_item_icon);
                name = (TextView) itemView.findViewById(R.id.share_item_name);
            }
        }
    }
}
