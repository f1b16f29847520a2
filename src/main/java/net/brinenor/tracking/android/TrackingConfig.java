package net.brinenor.tracking.android;

/**
 * Fixed settings of the tracking service.
 */
final class TrackingConfig {
    /**
     * Returned as is by getStreamName; nothing here overrides it.
     */
    private static final String streamName = "YOUR_KINESIS_STREAM_NAME";

    private TrackingConfig() {
    }

    static String getStreamName() {
        return streamName;
    }
}
