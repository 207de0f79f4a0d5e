/*
 * Checks two ways writes are refused: a store opened with SQLiteStoreReadOnly over a file that a
 * writable SQLiteStore created, and a table built read-only inside a writable store. In both cases
 * insert, update and delete throw IllegalArgumentException while reads still work.
 */
package com.alvovik.common.sqlitelib;

import static com.alvovik.common.sqlitelib.Item.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.alvovik.common.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReadOnlyStoreTest {

	@Test
	public void readsAnExistingFileAndRefusesWrites() throws Exception {
		Item.Table written = new Item.Table("items");
		SQLiteStore.getInstance("shop.db", 1, written);
		long apple = written.insertNewRecord(new Item("apple", "fruit", 3));
		// Resetting the stores lets the same file be opened again by a new store, as a fresh
		// process would, with apple already in it.
		TestApp.resetStores();

		Item.Table items = new Item.Table("items");
		SQLiteStoreReadOnly.getInstance("shop.db", items);
		assertEquals(Arrays.asList("apple"), names(items.getAllRecords()));
		assertThrows(IllegalArgumentException.class, () -> items.insertNewRecord(new Item("kale", "veg", 1)));
		assertThrows(IllegalArgumentException.class, () -> items.updateRecordById(apple, new Item("apple", "fruit", 1)));
		assertThrows(IllegalArgumentException.class, () -> items.deleteAll());
		// apple still has qty 3, so the refused update left the row unchanged.
		assertEquals(3, items.getRecordById(apple).qty);
	}

	@Test
	public void aReadOnlyTableRefusesWritesInAWritableStore() {
		Item.Table readonly = new Item.Table("items", 0, true);
		SQLiteStore.getInstance("shop.db", 1, readonly);
		assertThrows(IllegalArgumentException.class, () -> readonly.insertNewRecord(new Item("kale", "veg", 1)));
		assertThrows(IllegalArgumentException.class, () -> readonly.deleteAll());
		// A count of zero shows the refused insert wrote nothing.
		assertEquals(0, readonly.countRows());
	}
}
