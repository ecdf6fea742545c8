/*
 * Stand-in for Cloud Firestore's document snapshot: see FirebaseFirestore.
 */
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class DocumentSnapshot {
    private final String json;

    DocumentSnapshot(String json) {
        this.json = json;
    }

    public boolean exists() {
        return json != null;
    }

    /** A field's value: text as a String, anything else as Gson reads it. */
    public Object get(String field) {
        if (json == null) {
            return null;
        }
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        JsonElement value = object.get(field);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            return value.getAsString();
        }
        return new Gson().fromJson(value, Object.class);
    }

    public <T> T toObject(Class<T> type) {
        return json == null ? null : new Gson().fromJson(json, type);
    }
}
