/*
 * Shows a fixed list of two invite cards in a RecyclerView: one opens a Facebook page and one
 * opens an Instagram account. getItemViewType maps positions 0 and 1 to view types 1 and 2 from a
 * static array. onCreateViewHolder builds the matching card, so all content and click handling are
 * set when the card is created. A click logs an analytics event, opens the social app, and flashes
 * the action label and arrow for 50 ms. When the source is 3, the click also logs a collage event.
 */
package com.cydelor.share.ui.invite;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.analytics.Analytics;
import com.melnetor.stat.EventStat;
import com.melnetor.util.SocialShare;
import com.facebook.share.widget.LikeView;
import com.cydelor.share.R;

import java.util.HashMap;

public class InviteAdapter extends RecyclerView.Adapter {
    /**
     * This array is both the item list and the view-type table. Its length is the item count, and
     * entry n is the view type at position n. A new card needs a new entry here and a matching
     * case in onCreateViewHolder.
     */
    private static int[] viewTypes = new int[]{1, 2};
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Read only by the verbose log line in onCreateViewHolder.
     */
    private int viewTypeIndex = 0;
    /**
     * Starts at -1, so no card logs the collage event until setSource(3) is called. The click
     * listeners read this field when a click happens, not when the card is built, so a later
     * setSource still takes effect on existing cards.
     */
    private int source = -1;

    public InviteAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public void setSource(int source) {
        this.source = source;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        InviteViewHolder vh = null;

        Log.v("ADSInviteAdapter", viewTypeIndex + "#" + viewType);
        // Type 1 builds the Facebook card and type 2 the Instagram card. Any other type leaves vh
        // as null, and that null is what is returned.
        switch (viewType) {
            case 1:
                vh = createFacebookViewHolder(viewGroup);
                break;
            case 2:
                vh = createInstagramViewHolder(viewGroup);
                break;
            default:
                break;
        }

        // Counts created holders for the log only; wraps after the last entry.
        if (viewTypeIndex < viewTypes.length - 1) {
            viewTypeIndex++;
        } else {
            viewTypeIndex = 0;
        }

        return vh;
    }

    /**
     * Left empty because each view type maps to one fixed card whose text, icon and listener are
     * already set in onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives type 1 (Facebook) and position 1 gives type 2 (Instagram). getItemCount
        // keeps positions inside the array.
        return viewTypes[position];
    }

    @Override
    public int getItemCount() {
        return viewTypes.length;
    }

    /**
     * Inflates the shared invite layout with a null parent. Because of that, the overlay width is
     * copied by hand from the parent's current width so the card spans the list.
     */
    private InviteViewHolder createInstagramViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.invite, null);
        InviteViewHolder vh = new InviteViewHolder(view);

        final TextView title = (TextView) view.findViewById(R.id.invite_title);
        ImageView icon = (ImageView) view.findViewById(R.id.invite_icon);
        TextView description = (TextView) view.findViewById(R.id.invite_description);
        final TextView action = (TextView) view.findViewById(R.id.invite_action);
        // The action label and the arrow are both shown; animateClickFeedback changes their colour
        // and background on click.
        action.setVisibility(View.VISIBLE);
        final ImageView actionGo = (ImageView) view.findViewById(R.id.invite_action_go);
        actionGo.setVisibility(View.VISIBLE);

        title.setText(context.getResources().getString(R.string.follow_us_on_instagram));
        icon.setImageResource(R.drawable.instagram_63);
        description.setText(context.getResources().getString(R.string.support_us_on_instagram));
        action.setText(context.getResources().getString(R.string.invite_on_instagram));
        // This is the label's normal colour. animateClickFeedback restores exactly this value
        // after the pressed flash, so the two must stay equal.
        action.setTextColor(Color.parseColor("#ef758c"));

        final LinearLayout overlay = (LinearLayout) view.findViewById(R.id.overlay_invite);
        ViewGroup.LayoutParams overlayLP = overlay.getLayoutParams();
        ((LinearLayout.LayoutParams) overlayLP).width = viewGroup.getWidth();
        // On click: analytics event first, then open Instagram, then the visual flash, then the
        // collage-only event when the source is 3.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> map = new HashMap<String,String>() ;
                map.put("ADSInvite_event",  "INSTAGRAM") ;
                Analytics.onEvent(context, "share_activity",map);

                SocialShare.openInstagram(context, "https://www.instagram.com/_u/example_account/");
                // The label and arrow are looked up again inside the overlay rather than taken
                // from the local finals above.
                animateClickFeedback((TextView) overlay.findViewById(R.id.invite_action),
                        (ImageView) overlay.findViewById(R.id.invite_action_go));

                //collage
                if(source == 3){
                    HashMap<String,String> mapCollage = new HashMap<>();
                    mapCollage.put("Inviteitem", "Instagram");
                    EventStat.onEvent(InviteAdapter.this.context, "collage_sharepage_invite",mapCollage);

                }
            }
        });
        // The like widget in the shared layout is set INVISIBLE rather than GONE, so it stays
        // hidden but still takes its space in the layout.
        LikeView likeView = (LikeView) overlay.findViewById(R.id.facebook_likeview);
        likeView.setVisibility(View.INVISIBLE);

        return vh;
    }

    /**
     * Builds the Facebook card the same way as the Instagram card. Only the strings, the icon, the
     * event value and the opened page differ, so a layout change must be made in both builders.
     */
    private InviteViewHolder createFacebookViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.invite, null);
        InviteViewHolder vh = new InviteViewHolder(view);

        final TextView title = (TextView) view.findViewById(R.id.invite_title);
        ImageView icon = (ImageView) view.findViewById(R.id.invite_icon);
        TextView description = (TextView) view.findViewById(R.id.invite_description);
        final TextView action = (TextView) view.findViewById(R.id.invite_action);
        action.setVisibility(View.VISIBLE);
        final ImageView actionGo = (ImageView) view.findViewById(R.id.invite_action_go);
        actionGo.setVisibility(View.VISIBLE);

        title.setText(context.getResources().getString(R.string.like_us_on_facebook));
        icon.setImageResource(R.drawable.facebook_63);
        description.setText(context.getResources().getString(R.string.support_us_on_facebook));
        action.setText(context.getResources().getString(R.string.invite_on_facebook));
        action.setTextColor(Color.parseColor("#ef758c"));

        final LinearLayout overlay = (LinearLayout) view.findViewById(R.id.overlay_invite);
        ViewGroup.LayoutParams overlayLP = overlay.getLayoutParams();
        ((LinearLayout.LayoutParams) overlayLP).width = viewGroup.getWidth();
        // Same click order as the Instagram card, with the values FACEBOOK and Facebook in the two
        // events.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> map = new HashMap<String,String>() ;
                map.put("ADSInvite_event",  "FACEBOOK") ;
                Analytics.onEvent(context, "share_activity",map);

                SocialShare.openFacebook(context, "https://www.facebook.com/example.page/");
                animateClickFeedback((TextView) overlay.findViewById(R.id.invite_action),
                        (ImageView) overlay.findViewById(R.id.invite_action_go));

                //collage
                if(source == 3){
                    HashMap<String,String> mapCollage = new HashMap<>();
                    mapCollage.put("Inviteitem", "Facebook");
                    EventStat.onEvent(InviteAdapter.this.context, "collage_sharepage_invite",mapCollage);

                }
            }
        });
        LikeView likeView = (LikeView) overlay.findViewById(R.id.facebook_likeview);
        likeView.setVisibility(View.INVISIBLE);

        return vh;
    }

    /**
     * Sets the pressed colour and the pressed arrow background at once. A Handler then posts the
     * restore 50 ms later on the Looper of the calling thread, which for a click listener is the
     * main thread.
     */
    private void animateClickFeedback(final TextView action, final ImageView actionGo) {
        action.setTextColor(Color.parseColor("#ee3356"));
        actionGo.setBackgroundResource(R.drawable.share_go_pressed);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                action.setTextColor(Color.parseColor("#ef758c"));
                actionGo.setBackgroundResource(R.drawable.share_go_normal);
            }
        },50);
    }

    /**
     * Holds only the item view; no child views are cached because the cards never rebind.
     */
    public static class InviteViewHolder extends RecyclerView.ViewHolder {

        public InviteViewHolder(View v) {
            super(v);
        }
    }
}
