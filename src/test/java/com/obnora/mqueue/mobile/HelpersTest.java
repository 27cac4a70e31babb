/*
 * Tests three helpers on their own, without the app's screens. A location finder reports success
 * or failure to a Handler after a timeout, an SMS observer forwards the newest inbox message, and
 * a crash handler logs the failure and kills the process. All messages land in the got list, in
 * arrival order, through a Handler on the main looper. SmsStore plays the device SMS store, so
 * inserts notify the observer as a real inbox would.
 */
package com.obnora.mqueue.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import com.obnora.mqueue.mobile.exception.TBException;
import com.obnora.mqueue.mobile.receive.SMReceiver;
import com.obnora.mqueue.mobile.util.UserLocationFound;

public class HelpersTest extends AppTest {

	/**
	 * Messages in the order they arrived: just what when obj is null, otherwise "what:obj".
	 */
	private final List<Object> got = new ArrayList<Object>();
	/**
	 * The Handler is on the main looper, so messages arrive only when App.idle or passTime runs
	 * it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(msg.obj == null ? msg.what : msg.what + ":" + msg.obj);
		}
	};

	@Test
	public void userLocationFound() {
		UserLocationFound first = new UserLocationFound(App.context(), handler);
		// With no fix within 12 s, the first finder sends 1011 and nothing else.
		App.passTime(12000);
		assertEquals(Arrays.asList(1011), got);
		// after its failure it listens no more
		gpsFix(31.30, 120.62);
		// A GPS fix after that adds no message, and the finder keeps no latitude.
		assertEquals(Arrays.asList(1011), got);
		assertEquals(null, first.getLatitude());

		got.clear();
		// A finder made after the fix stays silent through 9 s and sends 1010 by 12 s, giving the
		// longitude as the string "120.62".
		UserLocationFound second = new UserLocationFound(App.context(), handler);
		App.passTime(9000);
		assertEquals(0, got.size());
		App.passTime(3000);
		assertEquals(Arrays.asList(1010), got);
		assertEquals("120.62", second.getLongitude());
	}

	@Test
	public void newestSmsReachesHandler() {
		Robolectric.buildContentProvider(SmsStore.class).create("sms");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true,
				new SMReceiver(handler, activity));
		// The third message is inserted last but carries an older date, 2000, than the 3000 one.
		// Its notice still forwards the 3000 message, so the newest is chosen by date, not by
		// insertion.
		receiveSms("【妙队】您的验证码是 123456", 1000);
		receiveSms("【妙队】您的验证码是 654321", 3000);
		receiveSms("旧短信", 2000);
		assertEquals(Arrays.asList("100:【妙队】您的验证码是 123456", "100:【妙队】您的验证码是 654321",
				"100:【妙队】您的验证码是 654321"), got);
	}

	@Test
	public void crashIsLoggedAndProcessKilled() {
		// The crash handler is called directly, on the test thread.
		new TBException().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		String log = ShadowLog.getLogsForTag("exection").get(0).msg;
		// The first log line under tag "exection" starts with the SDK level, a tab, the model,
		// another tab, then the throwable's toString.
		assertTrue(log, log.startsWith("Version code is " + Build.VERSION.SDK_INT + "\tModel is " + Build.MODEL
				+ "\tjava.lang.IllegalStateException: boom"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private static void gpsFix(double latitude, double longitude) {
		// Unlike App.locate, this does not enable the provider first.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) App.context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		App.idle();
	}

	private static void receiveSms(String body, long date) {
		ContentValues sms = new ContentValues();
		// Every message comes from the same sender, with type 1 as in the inbox.
		sms.put("address", "10690000");
		sms.put("body", body);
		sms.put("date", date);
		sms.put("type", 1);
		App.context().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
		App.idle();
	}

	/** The device's SMS store (content://sms), holding the inbox. */
	public static class SmsStore extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) gives an in-memory database, which is gone with the provider.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, person TEXT, body TEXT, date INTEGER, type INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The uri, selection and selection arguments are ignored. Every query sees only rows
			// with type 1, in whatever sortOrder the caller passes.
			return db.query("sms", projection, "type = 1", null, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert("sms", null, values);
			// Notifies the inserted uri so that observers see the new message; the returned uri
			// appends the new row id.
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.withAppendedPath(uri, String.valueOf(id));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates and deletes change nothing and report 0 rows.
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
