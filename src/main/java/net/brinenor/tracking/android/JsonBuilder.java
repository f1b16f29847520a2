/*
 * Chainable wrapper around org.json's JSONObject that turns its checked JSONException into
 * IllegalArgumentException, so callers can chain puts without try blocks.
 */
package net.brinenor.tracking.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON object text, either empty or starting from a given text.
 */
final class JsonBuilder {
    private final JSONObject json;

    JsonBuilder() {
        json = new JSONObject();
    }

    JsonBuilder(String source) {
        try {
            json = new JSONObject(source);
        } catch (JSONException e) {
            // Text that does not parse fails at construction, with the source in the message.
            throw new IllegalArgumentException("Invalid JSON: " + source, e);
        }
    }

    final JsonBuilder put(String name, String value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /**
     * A repeated name replaces the earlier value, as JSONObject.put does.
     */
    final JsonBuilder put(String name, long value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    final String build() {
        return json.toString();
    }
}
