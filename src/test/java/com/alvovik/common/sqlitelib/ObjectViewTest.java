/*
 * Checks that views registered with a SQLiteStore beside their table read rows back as Item
 * objects. It covers the Item.Stocked view and an anonymous ObjectView whose select has no rowid
 * column. Rows are written only through the table, and both views are then queried with ordering
 * and WHERE clauses.
 */
package com.alvovik.common.sqlitelib;

import static com.alvovik.common.sqlitelib.Item.names;
import static com.alvovik.common.sqlitelib.SQLiteBase.ORDERBY;
import static com.alvovik.common.sqlitelib.SQLiteBase.WHERE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ObjectViewTest {

	@Test
	public void aViewIsCreatedWithTheStoreAndReadAsObjects() {
		Item.Table items = new Item.Table("items");
		Item.Stocked stocked = new Item.Stocked(false);
		// This select returns no rowid, yet getAllRecords and getSingleRecord still give the
		// in-stock items; only the stocked view is asked for a record by id.
		ObjectView<Item> noId = new ObjectView<Item>("plain") {
			{ addColumns(Item.NAME, Item.CAT, Item.QTY); }

			@Override
			protected String getSelectQueryForView() {
				return "SELECT name, cat, qty FROM items WHERE qty > 0";
			}

			@Override
			protected Item readRecordRow(long rowid, Cursor c) {
				return Item.read(rowid, c);
			}
		};
		SQLiteStore store = SQLiteStore.getInstance("shop.db", 1, items, stocked, noId);
		assertSame(stocked, store.getView(Item.Stocked.class));
		long apple = items.insertNewRecord(new Item("apple", "fruit", 3));
		// kale has qty 0, so neither view returns it: the anonymous query filters on qty > 0, and
		// the same result is expected of Item.Stocked.
		items.insertNewRecord(new Item("kale", "veg", 0));
		items.insertNewRecord(new Item("leek", "veg", 2));
		assertEquals(Arrays.asList("apple", "leek"), names(stocked.getAllRecords(ORDERBY(Item.NAME))));
		assertEquals(apple, stocked.getSingleRecord(WHERE("cat=?", "fruit")).id);
		assertEquals("apple", stocked.getRecordById(apple).name);
		assertEquals(Arrays.asList("apple", "leek"), names(noId.getAllRecords(ORDERBY(Item.NAME))));
		assertEquals("leek", noId.getSingleRecord(WHERE("cat=?", "veg")).name);
	}
}
