/*
 * Acts as the Robolectric application for the tests. After each test it uses reflection to empty
 * the library's static state: cached stores are closed and dropped, the stored application and
 * settings helper are nulled, and broadcast receivers are forgotten. It also gives tests a way to
 * wait on the main looper and to count adapter notifications.
 */
package com.alvovik.common;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.widget.Adapter;

import com.alvovik.common.appbase.AppBase;
import com.alvovik.common.sqlitelib.SQLiteStore;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The application of every Robolectric test. Robolectric keeps one class loader for all tests, so
 * the library's static caches are reset after each test, as a new process would have them.
 */
public class TestApp extends AppBase implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		try {
			resetStores();
			field(AppBase.class.getName(), "application").set(null, null);
			Field settings = field("com.alvovik.common.settings.SettingsDB", "instance");
			// The helper is closed before its field is nulled, because once the field is null it
			// can no longer be reached to close it.
			if (settings.get(null) != null) ((SQLiteOpenHelper) settings.get(null)).close();
			settings.set(null, null);
			((Map<?, ?>) field("com.alvovik.common.broadcast.LocalBroadcastManager", "receivers").get(null)).clear();
		} catch (ReflectiveOperationException e) {
			// A renamed or removed field fails the run loudly here, instead of leaving stale state
			// to the next test.
			throw new AssertionError(e);
		}
	}

	/** Closes and forgets the cached writable and read-only stores. */
	public static void resetStores() throws ReflectiveOperationException {
		Map<?, ?> stores = (Map<?, ?>) field(SQLiteStore.class.getName(), "dbmap").get(null);
		// Each writable store's database is closed before the map is cleared, because a cleared
		// entry could not be closed afterwards; the read-only map is only cleared.
		for (Object store : stores.values())
			((SQLiteStore) store).getDatabase().close();
		stores.clear();
		((Map<?, ?>) field("com.alvovik.common.sqlitelib.SQLiteStoreReadOnly", "dbmap").get(null)).clear();
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			// Idling runs the tasks already posted to the main looper. The short sleep lets
			// background threads post more, and polling goes on until the deadline.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(5);
		}
		fail("condition not reached in time");
	}

	/**
	 * Counts the adapter's change notifications. They arrive on the main looper, so none is missed
	 * when this is called before the looper runs again.
	 */
	public static AtomicInteger countChanges(Adapter adapter) {
		final AtomicInteger changes = new AtomicInteger();
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes.incrementAndGet();
			}

			@Override
			public void onInvalidated() {
				changes.incrementAndGet();
			}
		});
		return changes;
	}

	private static Field field(String className, String name) throws ReflectiveOperationException {
		Field f = Class.forName(className).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
