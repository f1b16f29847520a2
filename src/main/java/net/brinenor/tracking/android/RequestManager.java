/*
 * Process-wide singleton that performs HTTP GET requests on one background thread and merges
 * identical requests. execute builds the URL from an ApiRequest. If that URL is already pending,
 * it adds a new future to the URL's waiting list. Otherwise it registers a new list and queues a
 * RequestTask. When the task finishes, deliverResult or deliverError removes the list and
 * completes every future in it with the same value or exception. Because the list is removed at
 * that point, a later call for the same URL starts a fresh fetch.
 */
package net.brinenor.tracking.android;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

final class RequestManager {

    /**
     * Applied separately to connecting and to reading, so one request can take about six seconds
     * before timing out.
     */
    private static final int TIMEOUT_MS = 3000;
    private static final int HTTP_OK = 200;

    private static RequestManager instance = null;
    private ExecutorService executor;
    /**
     * Keyed by the full URL string. Every read and write is done while holding this map's lock,
     * which is shared with the worker thread.
     */
    private Map<String, List<ResponseFuture>> pendingRequests;

    private RequestManager() {
        // A single thread runs fetches one at a time, in submission order.
        executor = Executors.newSingleThreadExecutor();
        pendingRequests = new HashMap<>();
    }

    synchronized static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Reads in 1 KB chunks until end of stream. It closes only its own buffer; the caller closes
     * the input stream.
     */
    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            for (; ; ) {
                int n = stream.read(buf);
                if (-1 == n) break;
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            out.close();
        }
    }

    final synchronized <V> Future<V> execute(ApiRequest<V> request) {

        Uri.Builder builder = new Uri.Builder()
                .scheme(request.scheme())
                .authority(request.authority())
                .path(request.path());
        // The URL string is also the merge key. Query parameters are appended in the map's
        // iteration order, so different orders produce different keys.
        Map<String, String> queries = request.queryParameters();
        if (queries != null) {
            for (Map.Entry<String, String> entry : queries.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        String url = builder.toString();
        ResponseFuture<V> future = new ResponseFuture<>();

        synchronized (pendingRequests) {
            List<ResponseFuture> callbacks = pendingRequests.get(url);
            // Example: two calls for the same URL made before the first fetch completes cause one
            // network request, and both futures receive the same parsed object.
            if (callbacks != null) {
                // There are out-standing requests to get the same resource.
                // Appends the callback to the request queue waiting for the
                // same result.
                callbacks.add(future);
                return future;
            }
            callbacks = new ArrayList<>();
            callbacks.add(future);
            pendingRequests.put(url, callbacks);
        }

        RequestTask task = new RequestTask(this, url, request);
        // The task is queued after the map lock is released, so the worker can complete earlier
        // futures without waiting on this call.
        executor.execute(task);

        return future;
    }

    private static String buildUrl(ApiRequest<?> request) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(request.scheme())
                .authority(request.authority())
                .path(request.path());
        Map<String, String> queries = request.queryParameters();
        if (queries != null) {
            for (Map.Entry<String, String> entry : queries.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return builder.toString();
    }

    /**
     * Any status other than 200, including other 2xx codes, becomes an IOException. The stream is
     * closed even when reading fails.
     */
    static byte[] fetchBytes(String url) throws IOException {
        InputStream stream = null;
        try {
            URL command = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) command.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(true);
            connection.setDoInput(true);
            connection.connect();

            int responseCode = connection.getResponseCode();
            if (HTTP_OK != responseCode) {
                throw new IOException("Invalid response code: " + responseCode);
            }

            stream = connection.getInputStream();
            return readAll(stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    <V> void deliverResult(final V result, final String resourceId) {
        notifyCallbacks(result, null, resourceId);
    }

    void deliverError(final Exception error, final String resourceId) {
        notifyCallbacks(null, error, resourceId);
    }

    /**
     * Removing the list both completes the current waiters and clears the URL for new fetches. A
     * non-null error takes precedence over the result. An unknown resourceId does nothing.
     */
    final <V> void notifyCallbacks(
            final V result,
            final Exception error,
            final String resourceId) {
        synchronized (pendingRequests) {
            List<ResponseFuture> callbacks = pendingRequests.remove(resourceId);
            if (callbacks != null) {
                for (ResponseFuture callback : callbacks) {
                    if (error == null) {
                        callback.setResult(result);
                    } else {
                        callback.setError(error);
                    }
                }
            }
        }
    }
}
