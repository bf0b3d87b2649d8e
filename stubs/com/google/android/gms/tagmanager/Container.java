// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager): the values of a container,
// from a plain JSON object. A nested object or array is served as its JSON text by getString.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {
    private final JSONObject values;

    Container(JSONObject values) {
        this.values = values;
    }

    public String getString(String key) {
        Object value = values.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    public boolean getBoolean(String key) {
        Object value = values.opt(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return "true".equalsIgnoreCase(String.valueOf(value));
    }

    public long getLong(String key) {
        Object value = values.opt(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
