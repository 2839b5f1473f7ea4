/*
 * Wraps the campaigns parsed from one answer; the list is stored as given, with no copy.
 */
package com.bralavo.common.entity;

import java.util.List;

/**
 * The campaigns of one server answer.
 */
public class CampaignResult {
    private final List<Campaign> campaigns;

    public CampaignResult(List<Campaign> campaigns) {
        this.campaigns = campaigns;
    }

    public List<Campaign> getCampaigns() {
        return campaigns;
    }
}
