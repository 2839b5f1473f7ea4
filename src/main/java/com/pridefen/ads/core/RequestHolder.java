/*
 * Carries one ad request through to the client. The constructor fixes the slot, the native flag,
 * the template config and the listener, and picks the ad object. The mediation ids and the H5
 * markup are filled in later through setters. sendAdMsg is the only path from here to the
 * listener: each call posts a task to the main looper. Callbacks therefore run on the UI thread in
 * the order they were sent, and only after the sending method has returned. Every callback
 * receives the same CTNative instance for the whole request.
 */
package com.pridefen.ads.core;

import android.os.Handler;
import android.os.Looper;

import com.pridefen.ads.enums.CTMsgEnum;

/**
 * One ad request: its slot, the mediated network ids, the ad being built and the client's
 * listener, to which sendAdMsg delivers the request's messages on the main thread.
 */
public class RequestHolder {
    private final String slotId;
    private final boolean isNative;
    private final CTNative ctNative;
    private final ClientEventListener clientEventListener;
    private final AdTemplateConfig adTemplateConfig;
    /**
     * These three start null and change only through their setters after construction.
     */
    private String fbId;
    private String adMobUnitId;
    private String h5String;

    public RequestHolder(String slotId, boolean isNative, AdTemplateConfig config, ClientEventListener listener) {
        this.slotId = slotId;
        this.isNative = isNative;
        // Native requests get a CTAdvanceNative and the rest a plain CTNative; the choice is fixed
        // for the life of the holder.
        this.ctNative = isNative ? new CTAdvanceNative() : new CTNative();
        this.adTemplateConfig = config;
        this.clientEventListener = listener;
    }

    public void sendAdMsg(CTMsgEnum msg) {
        sendAdMsg(msg, null);
    }

    public void sendAdMsg(final CTMsgEnum msg, final Object extra) {
        // A new main-looper Handler is made for each message. Posting, even from the main thread,
        // defers the callback until the current message is finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (msg) {
                    case MSG_ID_AD_DATA_SUCCESSFUL:
                        clientEventListener.onAdviewGotAdSucceed(ctNative);
                        break;
                    case MSG_ID_AD_DATA_INVALID:
                        // The error text is extra.toString(), or null when no extra was given. For
                        // example, sendAdMsg(MSG_ID_AD_DATA_INVALID) reports a null error.
                        clientEventListener.onAdviewGotAdFail(ctNative, extra == null ? null : extra.toString());
                        break;
                    case MSG_ID_LANDING_PAGE_SHOW:
                        clientEventListener.onLandpageShown(ctNative);
                        break;
                    case MSG_ID_LANDING_PAGE_CLOSED:
                        clientEventListener.onLandpageClosed(ctNative);
                        break;
                    // Only reached by enum values that have no case here; onAdviewClicked is not
                    // called from this switch.
                    default:
                        break;
                }
            }
        });
    }

    public ClientEventListener getClientEventListener() {
        return clientEventListener;
    }

    public CTNative getCTNative() {
        return ctNative;
    }

    public boolean isNative() {
        return isNative;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setH5String(String h5String) {
        this.h5String = h5String;
    }

    public String getH5String() {
        return h5String;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getAdMobUnitId() {
        return adMobUnitId;
    }

    public void setAdMobUnitId(String adMobUnitId) {
        this.adMobUnitId = adMobUnitId;
    }

    public AdTemplateConfig getAdTemplateConfig() {
        return adTemplateConfig;
    }
}
