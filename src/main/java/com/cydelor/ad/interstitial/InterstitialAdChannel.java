/*
 * Base of every network adapter. Subclasses create and load their network ad, then call the notify
 * helpers, which update the loaded and showing flags before telling the listener. When no listener
 * is set, only the flags change.
 */
package com.cydelor.ad.interstitial;

/**
 * One network's interstitial for a placement. Subclasses report through the listener and keep
 * loaded and showing up to date with the helpers below.
 */
public abstract class InterstitialAdChannel
{
    /** set by the manager when this channel failed in a parallel load */
    boolean loadFailed = false;

    /** key of this channel's statistics: its placement id */
    String channelName;

    /**
     * May be null or set after loadAd; events fired while it is null are not replayed.
     */
    protected InterstitialListener2 listener;

    private boolean loaded = false;

    private boolean showing = false;

    protected InterstitialAdChannel(String placementId)
    {
        this.channelName = placementId;
    }

    public void setListener(InterstitialListener2 listener)
    {
        this.listener = listener;
    }

    public abstract void loadAd();

    public abstract void show();

    public abstract void destroy();

    public boolean isLoaded()
    {
        return loaded;
    }

    public boolean isShowing()
    {
        return showing;
    }

    protected void notifyLoaded()
    {
        loaded = true;
        if (listener != null)
        {
            listener.onLoaded();
        }
    }

    protected void notifyError(String msg)
    {
        // An error clears loaded but leaves showing as it was.
        loaded = false;
        if (listener != null)
        {
            listener.onError(msg);
        }
    }

    protected void notifyShown()
    {
        showing = true;
        if (listener != null)
        {
            // On every display, onShown comes before onImpression.
            listener.onShown();
            listener.onImpression();
        }
    }

    protected void notifyClicked()
    {
        if (listener != null)
        {
            listener.onClicked();
        }
    }

    /**
     * A shown interstitial is used up, so it no longer counts as loaded.
     */
    protected void notifyDismissed()
    {
        showing = false;
        loaded = false;
        if (listener != null)
        {
            listener.onDismissed();
        }
    }
}
