package net.brinenor.tracking.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazonaws.services.kinesis.AmazonKinesisClient;
import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** B8: the app's opening and its session become records that reach the tracking stream. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	@Test
	public void openedAppAndSessionReachTheStream() throws Exception {
		AppHost.server();
		AppHost.phoneIn("jp");
		Application app = RuntimeEnvironment.getApplication();
		newProcess(app);
		String stream = TrackingConfig.getStreamName();
		// The last record must be from two seconds back or earlier (at 10.4 s, second 8 at most).
		// That way the shard's one-second window holds no earlier write when the limit below drops
		// to one.
		AppHost.waitFor("a second without writes on the shard", 3000, () -> lastSentSecond(stream) < System.currentTimeMillis() / 1000 - 1);
		// The stream and its counters outlast each test in this process, so only what comes after
		// these counts is checked.
		int sentBefore = AmazonKinesisClient.records(stream).size();
		int refusedBefore = AmazonKinesisClient.throughputExceeded(stream);

		// a shard that takes one record a second: opened_app goes in, start_session right after it is refused and kept
		AmazonKinesisClient.setShardRecordsPerSecond(stream, 1);
		ActivityController<? extends Activity> loading = AppHost.launch();
		// This waits on the refusal, not on a record, because start_session is the record expected
		// to be refused.
		AppHost.waitFor("the refused start of the session", 10000, () -> AmazonKinesisClient.throughputExceeded(stream) > refusedBefore);
		List<JSONObject> sent = sent(stream, sentBefore);
		assertEquals(1, sent.size());
		assertEquals("opened_app", sent.get(0).getString("event"));
		assertEquals("YOUR_TRACKING_APP_KEY", sent.get(0).getString("_t"));
		assertEquals(refusedBefore + 1, AmazonKinesisClient.throughputExceeded(stream));
		List<JSONObject> kept = stored(app);
		assertEquals(1, kept.size());
		assertEquals("start_session", kept.get(0).getString("event"));

		// the shard back at 1000 a second: leaving the screen ends the session and the kept record goes along
		AmazonKinesisClient.setShardRecordsPerSecond(stream, 1000);
		loading.pause().stop();
		// Three past the start: opened_app, the kept start_session sent once more, then
		// end_session.
		AppHost.waitFor("the end of the session on the stream", 10000, () -> AmazonKinesisClient.records(stream).size() == sentBefore + 3);
		sent = sent(stream, sentBefore);
		assertEquals("start_session", sent.get(1).getString("event"));
		assertEquals("LoadingActivity", sent.get(1).getString("screen"));
		assertEquals("end_session", sent.get(2).getString("event"));
		assertEquals("LoadingActivity", sent.get(2).getString("screen"));
		// For example, a start at 1000 and an end at 4000 give a duration of 3000.
		assertEquals(sent.get(2).getLong("time") - sent.get(1).getLong("time"), sent.get(2).getLong("duration"));
		AppHost.waitFor("the sent records gone from the store", 5000, () -> stored(app).isEmpty());
		// Still one refusal, so the kept record went in on its first resend.
		assertEquals(refusedBefore + 1, AmazonKinesisClient.throughputExceeded(stream));
	}

	/** The tracker and its store made anew for this application, as a new process has them (earlier tests leave theirs). */
	private static void newProcess(Application app) throws Exception {
		set(Nex8Tracker.class, null, "instance", null);
		set(RecordDatabase.class, null, "instance", null);
		set(CalviviaTalkApplication.class, app, "tracker", Nex8Tracker.getInstance(app));
	}

	/**
	 * A null target sets a static field, and setAccessible lets this reach fields that are not
	 * public.
	 */
	private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** The stream's records after the first skip ones. */
	private static List<JSONObject> sent(String stream, int skip) throws Exception {
		List<JSONObject> records = new ArrayList<JSONObject>();
		List<String> texts = AmazonKinesisClient.records(stream);
		for (int i = skip; i < texts.size(); i++) {
			records.add(new JSONObject(texts.get(i)));
		}
		return records;
	}

	/** The second the stream's last record was sent in (its _k), 0 with none. */
	private static long lastSentSecond(String stream) {
		List<String> texts = AmazonKinesisClient.records(stream);
		try {
			return texts.isEmpty() ? 0 : new JSONObject(texts.get(texts.size() - 1)).getLong("_k");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The records waiting in the app's record store. */
	private static List<JSONObject> stored(Application app) {
		List<JSONObject> records = new ArrayList<JSONObject>();
		File path = app.getDatabasePath("net_brinenor_tracking_records.db");
		// No file means nothing was stored yet; a read-only open would fail rather than create it.
		if (!path.exists()) {
			return records;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = db.query("records", new String[] { "data" }, null, null, null, null, "_id")) {
			while (cursor.moveToNext()) {
				records.add(new JSONObject(new String(cursor.getBlob(0))));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		} finally {
			db.close();
		}
		return records;
	}
}
