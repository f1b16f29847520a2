/*
 * Owns the SQLite file of pending tracking records and routes every access through a single-thread
 * executor. Callers pass an Operation, which later runs on that thread with the writable database.
 * Operations therefore run one at a time in the order submitted, and the caller never waits.
 * Errors in an operation are logged, not returned.
 */
package net.brinenor.tracking.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SQLite store of records waiting to be sent (table "records": _id, data). Every operation
 * runs in order on one worker thread.
 */
final class RecordDatabase {
    static final String TABLE_NAME = "records";
    private static final String DATABASE_NAME = "net_brinenor_tracking_records.db";
    private static final int DATABASE_VERSION = 1;

    /** Work done with the open database; returns true when it deleted records. */
    interface Operation {
        boolean run(SQLiteDatabase db);
    }

    private static RecordDatabase instance = null;
    private final OpenHelper helper;
    private final ExecutorService executor;

    private RecordDatabase(Context context) {
        helper = new OpenHelper(context);
        // A single thread means no two operations use the database at once, and inserts keep their
        // order.
        executor = Executors.newSingleThreadExecutor();
    }

    synchronized static RecordDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is used, so the helper does not hold an Activity.
            instance = new RecordDatabase(context.getApplicationContext());
        }
        return instance;
    }

    final void execute(final Operation operation) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The database is opened or created on the worker thread, keeping disk work
                    // off the caller's thread; the helper keeps it open for later calls.
                    SQLiteDatabase db = helper.getWritableDatabase();
                    // The return value only decides whether a deletion is logged.
                    if (operation.run(db)) {
                        Logger.debug("Records deleted.");
                    }
                } catch (Exception e) {
                    // The exception stays inside this task, and the next queued operation still
                    // runs.
                    Logger.error("Failed to run a record operation.", e);
                }
            }
        });
    }

    private static final class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT ids only grow, so _id order is insertion order; data holds the event's
            // JSON bytes.
            db.execSQL("CREATE TABLE " + TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
