package net.brinenor.tracking.android;

import java.util.Map;

/**
 * A GET request for RequestManager: the URL parts and how the response body is read.
 */
interface ApiRequest<V> {
    String scheme();

    String authority();

    String path();

    /** May return null when the request has no query. */
    Map<String, String> queryParameters();

    /**
     * Turns the raw body into the result and may throw on a body it cannot read.
     */
    V parse(byte[] responseBody) throws Exception;
}
