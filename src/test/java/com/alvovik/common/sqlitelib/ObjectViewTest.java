package com.alvovik.common.sqlitelib;

import static com.alvovik.common.sqlitelib.Item.names;
import static com.alvovik.common.sqlitelib.SQLiteBase.ORDERBY;
import static com.alvovik.common.sqlitelib.SQLiteBase.WHERE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
		SQLiteStore store = SQLiteStore.getInstance("shop.db", 1, items, stocked);
		assertSame(stocked, store.getView(Item.Stocked.class));
		long apple = items.insertNewRecord(new Item("apple", "fruit", 3));
		items.insertNewRecord(new Item("kale", "veg", 0));
		items.insertNewRecord(new Item("leek", "veg", 2));
		assertEquals(Arrays.asList("apple", "leek"), names(stocked.getAllRecords(ORDERBY(Item.NAME))));
		assertEquals(apple, stocked.getSingleRecord(WHERE("cat=?", "fruit")).id);
	}
}
