/*
 * Public entry point of the tracking library, one instance per process built on the application
 * context. Each event is a small JSON object turned into bytes and queued as an insert on the
 * record database's worker thread, followed by a dispatch call. Sessions come from a count of
 * started screens: the first start opens a session, and the end that brings the count back to zero
 * closes it with its duration.
 */
package net.brinenor.tracking.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Records app events (app opened, session start and end) as JSON in the record database and
 * dispatches them. A session runs from the first started screen until no screen is started.
 */
public final class Nex8Tracker {
    private static Nex8Tracker instance = null;

    private final RecordDatabase database;
    private final Dispatcher dispatcher;
    /**
     * Number of startSession calls not yet matched by endSession; both methods are synchronized
     * because they change it together with sessionStartedAt.
     */
    private int startedScreens = 0;
    private long sessionStartedAt = 0;

    private Nex8Tracker(Context context) {
        database = RecordDatabase.getInstance(context);
        dispatcher = new KinesisSender(context, new AppSettingsStore(context));
    }

    public synchronized static Nex8Tracker getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so a passed Activity is not held by the singleton.
            instance = new Nex8Tracker(context.getApplicationContext());
        }
        return instance;
    }

    public final void openedApp() {
        track(new JsonBuilder()
                .put("event", "opened_app")
                .put("time", System.currentTimeMillis()));
    }

    public final synchronized void startSession(Activity activity) {
        // The post-increment tests the old count, so only the first of several overlapping screens
        // starts a session.
        if (startedScreens++ == 0) {
            sessionStartedAt = System.currentTimeMillis();
            track(new JsonBuilder()
                    .put("event", "start_session")
                    .put("screen", activity.getClass().getSimpleName())
                    .put("time", sessionStartedAt));
        }
    }

    public final synchronized void endSession(Activity activity) {
        // An unmatched endSession is ignored rather than driving the count below zero.
        if (startedScreens == 0) {
            return;
        }
        if (--startedScreens == 0) {
            long now = System.currentTimeMillis();
            // The duration is in milliseconds, e.g. a start at 1000 and an end at 61000 give
            // 60000.
            track(new JsonBuilder()
                    .put("event", "end_session")
                    .put("screen", activity.getClass().getSimpleName())
                    .put("time", now)
                    .put("duration", now - sessionStartedAt));
        }
    }

    private void track(JsonBuilder event) {
        // getBytes uses the platform's default charset.
        final byte[] data = event.build().getBytes();
        database.execute(new RecordDatabase.Operation() {
            @Override
            public boolean run(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put("data", data);
                db.insert(RecordDatabase.TABLE_NAME, null, values);
                // false tells RecordDatabase that this operation deleted nothing.
                return false;
            }
        });
        // The insert is only queued at this point, so it may not be in the table yet when dispatch
        // runs.
        dispatcher.dispatch();
    }
}
