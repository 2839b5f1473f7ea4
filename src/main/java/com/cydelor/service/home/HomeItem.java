/*
 * Data object filled by Gson; every field is a public string, so ids and statuses are compared as
 * text, and keys missing from the JSON stay null.
 */
package com.cydelor.service.home;

/**
 * One entry of the home configuration from the server: a home image (id "998" background, "5"
 * camera button) or a home button setting ("90" makeup, "999" challenge, "995" recommend, "997"
 * channel, "7"/"6"/"996" edit/collage/shop icons).
 */
public class HomeItem {
    public String id;
    public String imageUrl;
    public String linkUrl;
    public String url;
    public String title;
    public String status;
    public String iconUrl;
}
