/*
 * Outcome of one CampaignRequest, delivered on the main thread.
 */
package com.bralavo.common.core;

import com.bralavo.common.entity.CampaignResult;

public interface CampaignListener {
    void onSuccess(CampaignResult result);

    void onFailed(String error);
}
