/*
 * Holds one page of the device's works as Gson decodes it, along with the totals used for paging.
 */
package com.melnetor.beautycontest.model.infos;

import java.util.List;

/**
 * One page of this device's own works, with the total number of works and pages.
 */
public class PersonalWorkInfo {
    private int totalCount;
    private int totalPage;
    /**
     * This is null when the answer carries no list, so callers should check it before iterating.
     */
    private List<DetailWorkInfo> detailWorksList;

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<DetailWorkInfo> getDetailWorksList() {
        return detailWorksList;
    }
}
