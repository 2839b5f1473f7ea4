/*
 * Receives VotePresenter's results, which are always posted to the main thread.
 */
package com.melnetor.beautycontest.ui.vote.view;

import com.melnetor.beautycontest.model.infos.VoteWorkInfo;

import java.util.List;

/**
 * Results of VotePresenter, on the main thread.
 */
public interface VoteListener {
    /** worksList is null when the request failed. */
    void onVoteListLoaded(List<VoteWorkInfo> worksList);

    /**
     * bSuccess is false both when the server refused the vote and when the request failed.
     */
    void onVoteStateChanged(boolean bSuccess);
}
