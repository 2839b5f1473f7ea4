/*
 * Data holder filled from the event server's JSON; only clicks can be changed afterwards.
 */
package com.melnetor.event.eventlist;

/**
 * One event of the event server's list. actType 1 is the beauty contest; any other type is a web
 * page at actUrl.
 */
public class EventItem {
    /**
     * EventLoader stores the list with Gson, which writes these private fields under their own
     * names, so renaming one changes the keys in the cached "eventGson" JSON.
     */
    private int actId;
    private int actType;
    private String actTitle;
    private String actUrl;
    private String actIconOriginalUri;
    private int clicks;

    public int getActId() {
        return actId;
    }

    public int getActType() {
        return actType;
    }

    public String getActTitle() {
        return actTitle;
    }

    public String getActUrl() {
        return actUrl;
    }

    public String getActIconOriginalUri() {
        return actIconOriginalUri;
    }

    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    @Override
    public String toString() {
        // Lists every field, for logging.
        return "EventItem{actId=" + actId + ", actType=" + actType + ", actTitle=" + actTitle + ", actUrl=" + actUrl
                + ", actIconOriginalUri=" + actIconOriginalUri + ", clicks=" + clicks + "}";
    }
}
