package com.google.b;

/**
 * Stand-in for the JSON mapper under its shortened name: a(String, Class) reads JSON into an
 * object of the class, handed on to Gson.
 */
public final class j {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
