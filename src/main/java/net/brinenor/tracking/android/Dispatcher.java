package net.brinenor.tracking.android;

/**
 * Hands the stored records to whatever sends them.
 */
interface Dispatcher {
    /**
     * Called after each tracked event is queued for storage.
     */
    void dispatch();
}
