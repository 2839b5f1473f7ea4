/*
 * Parses the JSON text once with Gson in the constructor and keeps both the text and the result.
 * The getters never return null, because a missing body or package list is replaced by a default.
 */
package com.cydelor.shop.net.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cydelor.shop.model.ResourcePackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Old shop list answer, kept with its JSON text so it can be cached in a file:
 * {"success":true,"packages":[...]}.
 */
public class ResourceTarget {
    private static class Body {
        boolean success;
        List<ResourcePackage> packages;
    }

    /**
     * Kept exactly as given, even when it does not parse.
     */
    private final String json;
    private Body body;

    public ResourceTarget(String json) {
        this.json = json;
        try {
            body = new Gson().fromJson(json, Body.class);
        } catch (JsonSyntaxException e) {
            body = null;
        }
        // Text that does not parse, or parses to null, leaves a fresh Body: success false and no
        // packages.
        if (body == null) {
            body = new Body();
        }
        // Also covers a valid answer that has no packages field, so getResourceCount returns 0
        // instead of throwing a NullPointerException.
        if (body.packages == null) {
            body.packages = new ArrayList<>();
        }
    }

    public String getJson() {
        return json;
    }

    public boolean isSuccess() {
        return body.success;
    }

    public List<ResourcePackage> getPackages() {
        return body.packages;
    }

    public int getResourceCount() {
        return body.packages.size();
    }
}
