/*
 * Holds the running contest's data as Gson fills it from the campaign endpoint. Each field is set
 * from the JSON key of the same name and read back through a getter.
 */
package com.melnetor.beautycontest.model.infos;

/**
 * The running contest: its end (seconds since the epoch), prize, tips, rules, whether it takes
 * entries and votes, and its banner image.
 */
public class CampaignInfo {
    /**
     * This is an Integer rather than an int, so it is null when the server leaves it out.
     */
    private Integer endTime;
    private String winning;
    private String tips;
    private String description;
    /**
     * Gson maps this field from the JSON key "isEnable". A missing key leaves it false.
     */
    private boolean isEnable;
    private String banner;

    public Integer getEndTime() {
        return endTime;
    }

    public String getWinning() {
        return winning;
    }

    public String getTips() {
        return tips;
    }

    public String getDescription() {
        return description;
    }

    public boolean getIsEnable() {
        return isEnable;
    }

    public String getBanner() {
        return banner;
    }
}
