/*
 * Each value selects one ClientEventListener callback in RequestHolder.sendAdMsg; only INVALID
 * passes its extra on as the error.
 */
package com.pridefen.ads.enums;

/**
 * Messages an ad request sends to the client's listener.
 */
public enum CTMsgEnum {
    MSG_ID_AD_DATA_SUCCESSFUL,
    MSG_ID_AD_DATA_INVALID,
    MSG_ID_LANDING_PAGE_SHOW,
    MSG_ID_LANDING_PAGE_CLOSED
}
