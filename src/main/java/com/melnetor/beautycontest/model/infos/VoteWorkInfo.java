package com.melnetor.beautycontest.model.infos;

/**
 * A work offered for voting: its id, image and the author's Instagram id.
 */
public class VoteWorkInfo {
    private int workId;
    private String imgUrl;
    private String insgramId;

    public int getWorkId() {
        return workId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getInsgramId() {
        return insgramId;
    }
}
