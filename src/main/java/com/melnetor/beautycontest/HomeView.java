/*
 * Lets the presenter push contest data to the screen without knowing its widgets: campaign
 * details, the ranked works, the user's own works, and the removal of works by id.
 */
package com.melnetor.beautycontest;

import com.melnetor.beautycontest.model.infos.CampaignInfo;
import com.melnetor.beautycontest.model.infos.DetailWorkInfo;
import com.melnetor.beautycontest.model.infos.PersonalWorkInfo;

import java.util.List;

/**
 * The contest home screen as HomePresenter sees it; every call arrives on the main thread.
 */
public interface HomeView {
    void showCampaignInfo(CampaignInfo info);

    void showRankList(List<DetailWorkInfo> works);

    void showPersonalWorks(PersonalWorkInfo result);

    void removeWorks(List<Integer> workIds);
}
