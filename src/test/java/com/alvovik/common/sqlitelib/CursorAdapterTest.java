/*
 * Tests the adapters that ObjectTable and ObjectView hand out. Rows load off the main thread, so
 * each test waits with idleUntil until the expected count appears. A table adapter reloads after
 * an insert. A filterable one narrows its rows by a constraint turned into a WHERE clause. A view
 * adapter reads the view's query.
 */
package com.alvovik.common.sqlitelib;

import static com.alvovik.common.sqlitelib.SQLiteBase.ORDERBY;
import static com.alvovik.common.sqlitelib.SQLiteBase.WHERE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvovik.common.TestApp;
import com.alvovik.common.viewless.ViewlessAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CursorAdapterTest {

	private final Item.Table items = new Item.Table("items");
	private final Item.Stocked stocked = new Item.Stocked(false);

	@Before
	public void stock() {
		// The view is registered in the same store as the table, since its query reads from items.
		SQLiteStore.getInstance("shop.db", 1, items, stocked);
		for (Item i : new Item[] { new Item("apple", "fruit", 3), new Item("apricot", "fruit", 0), new Item("kale", "veg", 1) })
			items.insertNewRecord(i);
	}

	@Test
	public void aTableAdapterLoadsInTheBackgroundAndReloadsAfterAWrite() throws Exception {
		ViewlessAdapter<Item> adapter = items.getRecordsAsAdapter(null, ORDERBY(Item.NAME), null);
		assertFalse(adapter.allowsFiltering());
		TestApp.idleUntil(() -> adapter.getCount() == 3);
		// By name the rows are apple, apricot and kale, so position 1 is apricot.
		assertEquals("apricot", adapter.getItem(1).name);
		assertEquals(items.getSingleRecord(WHERE("name=?", "apricot")).id, adapter.getItemId(1));
		assertEquals(adapter.getItemId(1), adapter.getItem(1).id);
		items.insertNewRecord(new Item("banana", "fruit", 2));
		TestApp.idleUntil(() -> adapter.getCount() == 4);
		assertEquals("banana", adapter.getItem(2).name);
		adapter.releaseResources();
	}

	@Test
	public void aFilterableAdapterNarrowsItsRowsByTheConstraint() throws Exception {
		ViewlessAdapter<Item> adapter = items.getFilterableAdapter(
				constraint -> WHERE("name LIKE ?", (constraint == null ? "" : constraint) + "%"), ORDERBY(Item.NAME), null);
		assertTrue(adapter.allowsFiltering());
		TestApp.idleUntil(() -> adapter.getCount() == 3);
		adapter.getFilter().filter("ap");
		TestApp.idleUntil(() -> adapter.getCount() == 2);
		assertEquals("apricot", adapter.getItem(1).name);
		items.insertNewRecord(new Item("apex", "fruit", 1));
		TestApp.idleUntil(() -> adapter.getCount() == 3);
		// The new row joins the filtered set, so the reload keeps the current constraint; apex
		// sorts before apple.
		assertEquals("apex", adapter.getItem(0).name);
		adapter.releaseResources();
	}

	@Test
	public void aViewAdapterReadsTheView() throws Exception {
		ViewlessAdapter<Item> adapter = stocked.getRecordsAsAdapter(null, ORDERBY(Item.NAME.DESC()), null);
		// The view keeps only qty > 0, which drops apricot with 0; in descending name order kale
		// comes first.
		TestApp.idleUntil(() -> adapter.getCount() == 2);
		assertEquals("kale", adapter.getItem(0).name);
		assertEquals(adapter.getItem(1).id, adapter.getItemId(1));
	}
}
