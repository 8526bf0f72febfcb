// Stand-in for xUtils 2 written for this project (the library is not served by any registry).
package com.lidroid.xutils;

/** The app only creates this and sets the cache expiry; it sends no request with it. */
public class HttpUtils {
    private long currentHttpCacheExpiry;

    public HttpUtils() {
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        // Only stored here; xUtils 2 uses this value as the expiry of its HTTP response cache.
        currentHttpCacheExpiry = expiry;
        return this;
    }
}
