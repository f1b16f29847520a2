/*
 * Runs one dispatch pass over the SQLite event table. It reads every stored row, tags each payload
 * with the app key and time metadata, and sends them all in a single PutRecords call. Rows the
 * service accepted are deleted. On an exception it either keeps the rows for a later pass or
 * deletes the whole table. That choice depends on whether settings were loaded, the SDK's default
 * retry condition and KinesisSender.isRetryable. The boolean result reports whether any row was
 * deleted.
 */
package net.brinenor.tracking.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.retry.PredefinedRetryPolicies;
import com.amazonaws.services.kinesis.model.PutRecordsRequest;
import com.amazonaws.services.kinesis.model.PutRecordsRequestEntry;
import com.amazonaws.services.kinesis.model.PutRecordsResult;
import com.amazonaws.services.kinesis.model.PutRecordsResultEntry;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

final class RecordDispatcher implements RecordDatabase.Operation {
    private KinesisSender sender;

    RecordDispatcher(KinesisSender sender) {
        this.sender = sender;
    }

    @Override
    public final boolean run(SQLiteDatabase db) {
        final List<KinesisSender.EventRecord> records = new ArrayList<>();
        final String tableName = RecordDatabase.TABLE_NAME;
        // No selection or ordering is given, so every row is read in the database's default order.
        // The list index later pairs each record with its result entry.
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
                records.add(new KinesisSender.EventRecord(id, data));
            }
            cursor.close();
        }

        // An empty table sends nothing and reports no deletion.
        if (records.isEmpty()) {
            Logger.debug("No events.");
            return false;
        } else {
            PutRecordsRequest request = null;
            boolean deleted = false;
            // Failures before this flag is set, such as fetching the app key or loading settings,
            // never drop rows. Failures after it drop the table unless judged retryable below.
            boolean settingsLoaded = false;
            try {
                Logger.debug("Dispatch " + records.size() + " records.");
                String appKey = AppKeyProvider.getInstance().fetch(sender.context).get();
                AppSettings settings = sender.settings.load(appKey);
                settingsLoaded = true;
                // The thrown IllegalStateException is not an AmazonClientException and
                // settingsLoaded is already true, so the catch block deletes every stored row.
                if (settings.optOut) {
                    throw new IllegalStateException("App is optout.");
                }

                List<PutRecordsRequestEntry> recordEntries = new ArrayList<>(records.size());
                // Worked example: with the clock at 1000 s and timeOffset 30, each record gets
                // "_c" = 1030 and "_k" = 1000.
                long expires = System.currentTimeMillis() / 1000L + settings.timeOffset;
                long timestamp = System.currentTimeMillis() / 1000L;
                for (int i = 0; i < records.size(); i++) {
                    KinesisSender.EventRecord v = records.get(i);
                    // Tags are added to the in-memory copy only, so a later pass re-reads the
                    // original blobs and tags them again.
                    v.appendMeta(appKey, expires, timestamp);

                    recordEntries.add(new PutRecordsRequestEntry()
                            .withData(ByteBuffer.wrap(v.data))
                            .withPartitionKey(appKey));
                }

                request = new PutRecordsRequest()
                        .withRecords(recordEntries)
                        .withStreamName(sender.streamName);

                PutRecordsResult result = sender.kinesisClient.putRecords(request);
                // Kinesis returns result entries in request order, so entry i belongs to
                // records.get(i). Entries with an error code leave their rows in the table for the
                // next pass.
                for (int i = 0; i < result.getRecords().size(); i++) {
                    PutRecordsResultEntry entry = result.getRecords().get(i);
                    if (TextUtils.isEmpty(entry.getErrorCode())) {
                        KinesisSender.EventRecord record = records.get(i);
                        Logger.debug("Delete sent record which id is " + record.id + ".");
                        db.delete(tableName,
                                "_id = ?",
                                new String[]{ String.valueOf(record.id) });
                        deleted = true;
                   } else {
                        Logger.error("Failed to put record. " + entry.getErrorCode() + ", " + entry.getErrorMessage());
                    }
                }

                Logger.debug("Finished.");
            } catch (Exception e) {
                Logger.error("Failed to dispatch records", e);
                // The default is to drop unsent rows only if settings were loaded.
                boolean dropUnsentRecords = settingsLoaded;
                if (e instanceof AmazonClientException) {
                    AmazonClientException clientException = (AmazonClientException)e;
                    // The request is still null if the failure came before it was built. A retry
                    // count of 1 asks whether the first retry would be allowed.
                    if (PredefinedRetryPolicies.DEFAULT_RETRY_CONDITION
                            .shouldRetry(request, clientException, 1)) {
                        // retryable status code
                        Logger.error("Keep unsent records.");
                        dropUnsentRecords = false;
                    } else if (e instanceof AmazonServiceException) {
                        AmazonServiceException serviceException = (AmazonServiceException)e;
                        if (KinesisSender.isRetryable(serviceException)) {
                            Logger.error("Keep unsent records.");
                            dropUnsentRecords = false;
                        }
                    }
                }
                if (dropUnsentRecords) {
                    Logger.error("Drop unsent records.");
                    // Removes all rows, including any that were never part of this request.
                    db.delete(tableName, null, null);
                    deleted = true;
                }
            }

            // True if accepted rows were deleted or the table was dropped. False if every entry
            // failed or the rows were kept.
            return deleted;
        }
    }
}
