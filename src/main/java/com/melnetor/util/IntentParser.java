/*
 * Returns an Intent built by Intent.parseUri for strings containing the "#Intent;" marker, and
 * null for null input, any other string or a syntax error.
 */
package com.melnetor.util;

import android.content.Intent;

import java.net.URISyntaxException;

/**
 * Parses intents written as "#Intent;...;end" URIs; anything else gives null.
 */
public class IntentParser {

    public static Intent parseIntent(String uri) {
        if (uri == null || !uri.contains("#Intent;")) return null;
        try {
            return Intent.parseUri(uri, 0);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    public static Intent parse(String uri) {
        return parseIntent(uri);
    }
}
