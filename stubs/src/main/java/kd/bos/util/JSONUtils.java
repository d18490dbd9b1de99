package kd.bos.util;

import java.io.IOException;
import java.lang.reflect.Type;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import kd.bos.host.HostData;

/**
 * Stand-in for Cosmic's JSONUtils: hands on to Gson (with the host's number rule: Integer when it fits,
 * else Long, else Double). cast(json, Map.class, String.class, Object.class) decodes a Map&lt;String, Object&gt;.
 */
public final class JSONUtils {
    private JSONUtils() {
    }

    public static <T> T cast(String json, Class<T> clazz) throws IOException {
        return decode(json, clazz);
    }

    public static <T> T cast(String json, Class<T> clazz, Class<?>... typeArguments) throws IOException {
        Type type = typeArguments.length == 0 ? clazz : TypeToken.getParameterized(clazz, typeArguments).getType();
        return decode(json, type);
    }

    private static <T> T decode(String json, Type type) throws IOException {
        try {
            return HostData.GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
