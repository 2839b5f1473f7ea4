/*
 * Describes share targets as immutable triples of a dispatch code, an icon drawable and a name
 * string, and builds the fixed list that both share grids show. The code is the value the screens
 * hand on to ShareDispatcher.shareTo. getShareItems builds a new list on every call, so callers
 * may keep or replace it freely.
 */
package com.cydelor.share.module;

import com.cydelor.share.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One share target: the code ShareDispatcher.shareTo takes, with its icon and name.
 */
public class ShareItem {
    /**
     * The codes are only compared for equality. They are not list positions, and display order
     * comes from getShareItems, not from their numeric order.
     */
    public static final int FACEBOOK = 65544;
    public static final int TWITTER = 65545;
    public static final int MORE = 65552;
    public static final int INSTAGRAM = 65554;
    public static final int PINTEREST = 65555;
    public static final int MESSENGER = 65556;
    public static final int WHATSAPP = 65557;
    public static final int SNAPCHAT = 65558;
    public static final int LINE = 65559;
    public static final int WECHAT = 65538;
    public static final int WECHAT_MOMENTS = 65539;

    /**
     * All three are set once in the constructor: id is the share code, and iconRes and nameRes are
     * Android resource ids.
     */
    private final int id;
    private final int iconRes;
    private final int nameRes;

    public ShareItem(int id, int iconRes, int nameRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    /**
     * The targets in display order; "more" (the system chooser) last when asked for.
     */
    public static List<ShareItem> getShareItems(boolean showMore) {
        // Example: getShareItems(false) returns ten targets, Facebook first and Moments last, and
        // getShareItems(true) appends MORE as the eleventh.
        List<ShareItem> items = new ArrayList<ShareItem>();
        items.add(new ShareItem(FACEBOOK, R.drawable.share_icon_facebook, R.string.share_name_facebook));
        items.add(new ShareItem(INSTAGRAM, R.drawable.share_icon_instagram, R.string.share_name_instagram));
        items.add(new ShareItem(WHATSAPP, R.drawable.share_icon_whatsapp, R.string.share_name_whatsapp));
        items.add(new ShareItem(MESSENGER, R.drawable.share_icon_messenger, R.string.share_name_messenger));
        items.add(new ShareItem(TWITTER, R.drawable.share_icon_twitter, R.string.share_name_twitter));
        items.add(new ShareItem(SNAPCHAT, R.drawable.share_icon_snapchat, R.string.share_name_snapchat));
        items.add(new ShareItem(LINE, R.drawable.share_icon_line, R.string.share_name_line));
        items.add(new ShareItem(PINTEREST, R.drawable.share_icon_pinterest, R.string.share_name_pinterest));
        items.add(new ShareItem(WECHAT, R.drawable.share_icon_wechat, R.string.share_name_wechat));
        items.add(new ShareItem(WECHAT_MOMENTS, R.drawable.share_icon_moments, R.string.share_name_moments));
        if (showMore) {
            items.add(new ShareItem(MORE, R.drawable.share_icon_more, R.string.share_name_more));
        }
        return items;
    }
}
