/*
 * Worker job that fetches one URL, parses the body with its ApiRequest, and reports the outcome to
 * RequestManager under that URL, which completes every future waiting on it.
 */
package net.brinenor.tracking.android;

final class RequestTask implements Runnable {

    private RequestManager manager;
    private String url;
    private ApiRequest request;

    RequestTask(RequestManager manager, String url, ApiRequest request) {
        this.manager = manager;
        this.url = url;
        this.request = request;
    }

    @Override
    public final void run() {
        try {
            Logger.debug("Request: " + url);
            byte[] responseBody = RequestManager.fetchBytes(url);
            Object response = request.parse(responseBody);
            manager.deliverResult(response, url);
        } catch (Exception e) {
            Logger.error("Failed to request.", e);
            manager.deliverError(e, url);
        }
    }
}
