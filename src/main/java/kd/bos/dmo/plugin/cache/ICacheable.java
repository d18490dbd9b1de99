/*
 * Contract for objects that the list cache stores as JSON text and rebuilds with fromJson.
 */
package kd.bos.dmo.plugin.cache;

public interface ICacheable {

    String getCacheKey();

    String toJson();

    ICacheable fromJson(String json);

    int getTimeoutSeconds();

}
