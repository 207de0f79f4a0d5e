/*
 * Exercises SplitTableWritable, which keeps one kind of record in several tables. Produce sends
 * each Item to the fruit or veg table by its category on insert, and every read, update and delete
 * then names the table it acts on. The second test checks two adapter cases. One adapter reads the
 * table passed to it. The other uses a filter clause that picks a table for each constraint.
 */
package com.alvovik.common.sqlitelib;

import static com.alvovik.common.sqlitelib.Item.names;
import static com.alvovik.common.sqlitelib.SQLiteBase.ORDERBY;
import static com.alvovik.common.sqlitelib.SQLiteBase.WHERE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.alvovik.common.TestApp;
import com.alvovik.common.viewless.ViewlessAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SplitTableTest {

	/** Produce kept in a table of fruit and a table of everything else. */
	static class Produce extends SplitTableWritable<Item.Table, Item> {
		final Item.Table fruit = new Item.Table("fruit");
		final Item.Table veg = new Item.Table("veg");

		Produce() {
			super(2);
			addTables(fruit, veg);
		}

		@Override
		protected void fillRecordRow(ObjectTable.SQLiteRow row, Item t) {
			Item.fill(row, t);
		}

		@Override
		protected Item.Table getTableForObject(Item t) {
			// Any category other than exactly "fruit" goes to veg, so kale and leek both land
			// there.
			return t.cat.equals("fruit") ? fruit : veg;
		}

		@Override
		protected Item readRecordRow(long rowid, Cursor c) {
			return Item.read(rowid, c);
		}
	}

	private final Produce produce = new Produce();

	/**
	 * Opens the store with Produce as its only object and inserts three items, leaving one row in
	 * fruit and two in veg.
	 */
	private void stock() {
		SQLiteStore.getInstance("produce.db", 1, produce);
		for (Item i : new Item[] { new Item("apple", "fruit", 3), new Item("kale", "veg", 1), new Item("leek", "veg", 2) })
			produce.insertNewRecord(i);
	}

	@Test
	public void routesRecordsToTheirTablesAndReadsUpdatesAndDeletesPerTable() {
		stock();
		assertEquals(Arrays.asList("apple"), names(produce.getAllRecords(produce.fruit, null)));
		assertEquals(Arrays.asList("leek", "kale"), names(produce.getRecords(produce.veg, null, ORDERBY(Item.NAME.DESC()))));
		Item leek = produce.getSingleRecord(produce.veg, WHERE("qty=?", 2));
		assertEquals("leek", produce.getRecordById(produce.veg, leek.id).name);
		assertTrue(produce.updateRecordById(produce.veg, leek.id, new Item("leek", "veg", 5)));
		assertEquals(5, produce.getRecordById(produce.veg, leek.id).qty);
		// The new item's category is fruit, so the update into veg returns false and qty stays 5:
		// an object that would belong to another table is not written there.
		assertFalse(produce.updateRecordById(produce.veg, leek.id, new Item("leek", "fruit", 6)));
		assertEquals(5, produce.getRecordById(produce.veg, leek.id).qty);
		// Inserting apple again with qty 9 replaces the fruit row rather than adding one, which is
		// why fruit still counts one row at the end.
		produce.insertOnDuplicateKeyReplace(new Item("apple", "fruit", 9));
		assertEquals(9, produce.getRecords(produce.fruit, WHERE("name=?", "apple")).get(0).qty);
		assertTrue(produce.deleteByRowId(produce.veg, leek.id));
		// A second delete of the same rowid returns false because the row is already gone.
		assertFalse(produce.deleteByRowId(produce.veg, leek.id));
		// WHERE("1") matches every row, removing kale, the only veg row left.
		assertEquals(1, produce.delete(produce.veg, WHERE("1")));
		assertEquals(1, produce.fruit.countRows());
	}

	@Test
	public void adaptersReadTheTablePickedForEachConstraint() throws Exception {
		stock();
		ViewlessAdapter<Item> veg = produce.getRecordsAsAdapter(produce.veg, null, ORDERBY(Item.NAME), null);
		// Adapters load in the background, so the test waits for the count instead of reading it
		// at once.
		TestApp.idleUntil(() -> veg.getCount() == 2);
		assertEquals("kale", veg.getItem(0).name);

		ViewlessAdapter<Item> picked = produce.getFilterableAdapter(new SplitTableReadOnly.SplitFilterClause<Item.Table>() {
			public Clauses.WhereClause filter(CharSequence constraint) {
				return null;
			}

			public Item.Table getTableForFilter(CharSequence constraint) {
				// A null constraint maps to no table, and the adapter is expected to start with
				// zero items. "fruit" picks the fruit table, and any other text picks veg.
				return constraint == null ? null : constraint.toString().equals("fruit") ? produce.fruit : produce.veg;
			}
		}, ORDERBY(Item.NAME), null);
		AtomicInteger changes = TestApp.countChanges(picked);
		// The first change notice arrives with the result for the null constraint, an empty
		// adapter.
		TestApp.idleUntil(() -> changes.get() == 1);
		assertEquals(0, picked.getCount());
		picked.getFilter().filter("fruit");
		TestApp.idleUntil(() -> picked.getCount() == 1);
		assertEquals("apple", picked.getItem(0).name);
		picked.getFilter().filter("veg");
		TestApp.idleUntil(() -> picked.getCount() == 2);
		// The adapter's id at position 1 equals the rowid of leek, the second veg record by name,
		// so item ids come from the table's rowids.
		assertEquals(produce.getAllRecords(produce.veg, ORDERBY(Item.NAME)).get(1).id, picked.getItemId(1));
	}
}
