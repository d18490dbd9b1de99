package com.kingdee.bos.qing.util;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.reflect.TypeToken;

import kd.bos.host.HostData;

/** Stand-in for Qing's JsonUtil: hands on to Gson (with the host's number rule for untyped numbers). */
public final class JsonUtil {
    private JsonUtil() {
    }

    public static String encodeToString(Object value) {
        return HostData.GSON.toJson(value);
    }

    public static <T> T decodeFromString(String json, Class<T> clazz) {
        return HostData.GSON.fromJson(json, clazz);
    }

    public static <T> List<T> decodeFromStringToList(String json, Class<T> elementClass) {
        Type listType = TypeToken.getParameterized(List.class, elementClass).getType();
        return HostData.GSON.fromJson(json, listType);
    }
}
