/*
 * Takes the description once at construction. parse either returns it as text or picks one
 * language's entry from a JSON object.
 */
package com.melnetor.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/**
 * Reads a package description from the shop server. The description is plain text, or a JSON
 * object of texts by language ({"en":"Pick 3 photos","de":"3 Fotos"}), from which the device's
 * language is taken, else English, else the first one.
 */
public class DescriptionParser {
    private final String description;

    public DescriptionParser(String description) {
        this.description = description;
    }

    public String parse() {
        if (description == null) {
            // A missing description gives an empty string, never null.
            return "";
        }
        String text = description.trim();
        // Only text whose first non-blank character is an opening brace is treated as JSON.
        if (!text.startsWith("{")) {
            return text;
        }
        try {
            JSONObject json = new JSONObject(text);
            // Language codes are compared as Locale gives them, for example "de" on a German
            // device.
            String language = Locale.getDefault().getLanguage();
            if (json.has(language)) {
                return json.getString(language);
            }
            if (json.has("en")) {
                return json.getString("en");
            }
            Iterator<String> keys = json.keys();
            // An empty object gives an empty string.
            return keys.hasNext() ? json.getString(keys.next()) : "";
        } catch (JSONException e) {
            // Text that looks like JSON but does not parse is returned as it is.
            return text;
        }
    }
}
