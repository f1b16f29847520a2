package net.brinenor.tracking.android;

/**
 * Per app key settings: opt-out and the offset in seconds added to the send time.
 */
final class AppSettings {
    final boolean optOut;
    /**
     * Seconds added to the send time; 0 when nothing is stored.
     */
    final long timeOffset;

    AppSettings(boolean optOut, long timeOffset) {
        this.optOut = optOut;
        this.timeOffset = timeOffset;
    }
}
