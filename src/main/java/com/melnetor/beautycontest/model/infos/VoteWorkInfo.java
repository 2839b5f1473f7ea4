/*
 * Holds one work offered for voting as Gson decodes it from the vote-list answer. Only the image
 * URL is transformed on the way out.
 */
package com.melnetor.beautycontest.model.infos;

import com.cydelor.common.network.NetworkConfig;

/**
 * A work offered for voting: its id, image and the author's Instagram id.
 */
public class VoteWorkInfo {
    private int workId;
    private String imgUrl;
    /**
     * Gson maps this field from the JSON key of the same name, so renaming it changes which key is
     * read.
     */
    private String insgramId;

    public int getWorkId() {
        return workId;
    }

    /** The image's full address; a path in the server's answer is taken relative to the server. */
    public String getImgUrl() {
        // The raw field is never returned; every read goes through NetworkConfig.resolve.
        return NetworkConfig.resolve(imgUrl);
    }

    public String getInsgramId() {
        return insgramId;
    }
}
