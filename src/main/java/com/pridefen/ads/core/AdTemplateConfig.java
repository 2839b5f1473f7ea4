/*
 * A plain data holder: template maps slot keys to Template objects, each holding one H5 string in
 * tl, and two impression URL strings sit beside the map.
 */
package com.pridefen.ads.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-slot H5 templates and the impression URL groups of the mediated networks.
 */
public class AdTemplateConfig {
    /**
     * ct, fb, ad_c and ad_d tag the source an ad came from.
     */
    public enum AdSourceType {
        ct, fb, ad_c, ad_d
    }

    public static class Template {
        /** the H5 template, with {$title}-style placeholders */
        public String tl;
    }

    /**
     * Starts empty rather than null, so lookups are safe before any template is added.
     */
    public Map<String, Template> template = new HashMap<>();
    /** impression URLs reported for Facebook ads */
    public String fb_imp;
    /** impression URLs reported for AdMob ads */
    public String admob_imp;
}
