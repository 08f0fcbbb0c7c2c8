/*
 * Parses a JSON string into the given class with a new Gson instance on each call, turning
 * malformed JSON into null instead of an exception.
 */
package com.pelrorix.module_utils.CustomizeView.wheelCityView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtil {
    /** 解析失败时返回 null */
    public static <T> T parseJson(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
