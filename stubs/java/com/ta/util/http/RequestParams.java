package com.ta.util.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for ThinkAndroid's request parameters: named values kept in the order they were put.
 */
public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }
}
