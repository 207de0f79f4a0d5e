/*
 * Checks that each write to a table sends a local broadcast matching its getUpdateIntentFilter.
 * The action is the table's class name plus ".update", delivered on the main looper with the
 * application as context. The receiver records each action and whether it ran on the main looper.
 * receivedAfter runs one write, drains the main looper and returns the running total.
 */
package com.alvovik.common.sqlitelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alvovik.common.broadcast.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateBroadcastTest {

	private final List<String> received = new ArrayList<>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			assertSame(RuntimeEnvironment.getApplication(), context);
			received.add(intent.getAction() + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
		}
	};

	/**
	 * The total is cumulative, so each assertion expects the previous count plus one for a write
	 * that broadcasts, or the same count for one that does not.
	 */
	private int receivedAfter(Runnable write) {
		write.run();
		shadowOf(Looper.getMainLooper()).idle();
		return received.size();
	}

	@Test
	public void everyWriteSendsTheTablesUpdateIntentUntilTurnedOffOrUnregistered() throws Exception {
		Item.Table items = new Item.Table("items");
		// The anonymous subclass gives other a class of its own, hence a different action, so its
		// insert leaves the count at 3.
		Item.Table other = new Item.Table("other") {};
		SQLiteStore.getInstance("shop.db", 1, items, other);
		LocalBroadcastManager.registerReceiver(receiver, items.getUpdateIntentFilter());
		long id = items.insertNewRecord(new Item("apple", "fruit", 3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Item.Table.class.getName() + ".update on main", received.get(0));
		assertEquals(2, receivedAfter(() -> items.updateRecordById(id, new Item("apple", "fruit", 4))));
		assertEquals(3, receivedAfter(() -> items.deleteByRowId(id)));
		assertEquals(3, receivedAfter(() -> other.insertNewRecord(new Item("kale", "veg", 1))));
		// An insert made on another thread is still delivered on the main looper, as
		// received.get(3) shows.
		Thread writer = new Thread(() -> items.insertNewRecord(new Item("leek", "veg", 1)));
		writer.start();
		writer.join();
		assertEquals(4, receivedAfter(() -> {}));
		assertEquals(Item.Table.class.getName() + ".update on main", received.get(3));
		// With broadcasts off, deleteAll sends nothing; after they are turned back on,
		// unregistering the receiver is what keeps the final insert uncounted.
		items.enableUpdateBroadcasts(false);
		assertEquals(4, receivedAfter(() -> items.deleteAll()));
		items.enableUpdateBroadcasts(true);
		LocalBroadcastManager.unregisterReceiver(receiver);
		assertEquals(4, receivedAfter(() -> items.insertNewRecord(new Item("pear", "fruit", 1))));
	}
}
