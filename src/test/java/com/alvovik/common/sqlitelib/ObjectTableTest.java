/*
 * Tests ObjectTable against a real SQLite store. It covers the record life cycle with unique-name
 * conflicts and replacement, and selects built with WHERE, ORDERBY, LIMIT, GROUPBY and HAVING. It
 * also covers seeding and index creation on first open, and refusal of bad names and definitions.
 */
package com.alvovik.common.sqlitelib;

import static com.alvovik.common.sqlitelib.Item.names;
import static com.alvovik.common.sqlitelib.SQLiteBase.COLUMNS;
import static com.alvovik.common.sqlitelib.SQLiteBase.GROUPBY;
import static com.alvovik.common.sqlitelib.SQLiteBase.HAVING;
import static com.alvovik.common.sqlitelib.SQLiteBase.LIMIT;
import static com.alvovik.common.sqlitelib.SQLiteBase.ORDERBY;
import static com.alvovik.common.sqlitelib.SQLiteBase.WHERE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alvovik.common.sqlitelib.ColumnTypes.BlobColumn;
import com.alvovik.common.sqlitelib.ColumnTypes.IntColumn;
import com.alvovik.common.sqlitelib.ColumnTypes.StringColumn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class ObjectTableTest {

	private final Item.Table items = new Item.Table("items");

	@Test
	public void insertsReadsUpdatesAndDeletesObjects() {
		SQLiteStore store = SQLiteStore.getInstance("shop.db", 1, items);
		assertSame(items, store.getTable(Item.Table.class));
		long apple = items.insertNewRecord(new Item("apple", "fruit", 3));
		long kale = items.insertNewRecord(new Item("kale", "veg", 1));
		assertEquals("apple", items.getRecordById(apple).name);
		assertEquals(apple, items.getRecordById(apple).id);
		// NAME is unique and not null, so a second apple fails on a plain insert.
		assertThrows(SQLException.class, () -> items.insertNewRecord(new Item("apple", "veg", 9)));
		long replaced = items.insertOnDuplicateKeyReplace(new Item("apple", "fruit", 5));
		assertEquals(2, items.countRows());
		// Replacing on the duplicate name yields a new row id. The old id now finds nothing, and
		// the count stays at 2.
		assertNull(items.getRecordById(apple));
		assertEquals(5, items.getRecordById(replaced).qty);
		assertTrue(items.updateRecordById(kale, new Item("kale", "veg", 4)));
		assertEquals(4, items.getRecordById(kale).qty);
		// Updating or deleting a row id that does not exist returns false instead of throwing.
		assertFalse(items.updateRecordById(999, new Item("leek", "veg", 1)));
		assertTrue(items.deleteByRowId(kale));
		assertFalse(items.deleteByRowId(kale));
		assertEquals(1, items.deleteAll());
		assertEquals(0, items.countRows());
	}

	@Test
	public void selectsWithWhereOrderLimitAndGrouping() {
		SQLiteStore.getInstance("shop.db", 1, items);
		for (Item i : new Item[] { new Item("apple", "fruit", 3), new Item("apricot", "fruit", 2),
				new Item("banana", "fruit", 1), new Item("kale", "veg", 4), new Item("leek", "veg", 7) })
			items.insertNewRecord(i);
		assertEquals(Arrays.asList("apricot", "apple"),
				names(items.getRecords(WHERE("cat=?", "fruit").AND("qty>?", 1), ORDERBY(Item.QTY))));
		assertEquals(Arrays.asList("banana", "kale"),
				names(items.getRecords(WHERE("name=?", "kale").OR("qty=?", 1), ORDERBY(Item.NAME))));
		assertEquals(Arrays.asList("leek", "kale", "apple", "apricot", "banana"),
				names(items.getAllRecords(ORDERBY(Item.QTY.DESC()))));
		assertEquals(Arrays.asList("apricot", "banana"),
				names(items.getRecords(null, ORDERBY(Item.NAME), LIMIT(2).OFFSET(1))));
		// Grouped by category, the sums are fruit 3+2+1 = 6 and veg 4+7 = 11; HAVING sum > 6 keeps
		// only veg, so the cursor has one row.
		Cursor c = items.select(COLUMNS(Item.CAT, "sum(qty)"), null, GROUPBY(Item.CAT), HAVING("sum(qty) > 6"), ORDERBY(Item.CAT));
		assertTrue(c.moveToFirst());
		assertEquals("veg", c.getString(0));
		assertEquals(11, c.getInt(1));
		assertFalse(c.moveToNext());
		c.close();
		assertEquals("leek", items.getSingleRecord(WHERE("qty=?", 7)).name);
		assertNull(items.getSingleRecord(WHERE("qty=?", 99)));
		assertEquals(2, items.countRows(WHERE("cat=?", "veg")));
		// The extra 1000 rows bring the total to 1005, and getAllRecords must return every one.
		for (int i = 0; i < 1000; i++)
			items.insertNewRecord(new Item("item" + i, "bulk", i));
		assertEquals(1005, items.getAllRecords().size());
	}

	@Test
	public void loadsInitialDataAndCreatesIndexes() {
		Item.Table seeded = new Item.Table("seeded") {
			@Override
			protected void loadInitialData(SQLiteDatabase db) {
				// The seeded row is readable as soon as getInstance returns.
				db.execSQL("INSERT INTO seeded (name, cat, qty) VALUES (?, ?, ?)", new Object[] { "salt", "spice", 1 });
			}
		};
		SQLiteStore store = SQLiteStore.getInstance("seeded.db", 1, seeded);
		assertEquals(Arrays.asList("salt"), names(seeded.getAllRecords()));
		// The index on CAT is looked up as IDX_ followed by the upper-cased table and column
		// names.
		Cursor c = store.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='index' AND name=?",
				new String[] { "IDX_SEEDED_CAT" });
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void refusesBadNamesAndDefinitions() {
		// Refused: a name that starts with a digit, a name with a space, a column named _id, a
		// nullable int column, and a blob column marked UNIQUE_NOT_NULL with a null third
		// argument.
		assertThrows(IllegalArgumentException.class, () -> new Item.Table("1items"));
		assertThrows(IllegalArgumentException.class, () -> new StringColumn("first name"));
		assertThrows(IllegalArgumentException.class, () -> new IntColumn("_id"));
		assertThrows(IllegalArgumentException.class, () -> new IntColumn("n", Column.Constraint.ALLOW_NULL));
		assertThrows(IllegalArgumentException.class, () -> new BlobColumn("b", Column.Constraint.UNIQUE_NOT_NULL, null));
		for (Supplier<Item.Table> bad : Arrays.<Supplier<Item.Table>>asList(
				() -> new Item.Table("t") {{ addColumns(new StringColumn("order")); }},
				() -> new Item.Table("t") {{ addColumns(new StringColumn("Key")); }},
				() -> new Item.Table("t") {{ addColumns(new IntColumn("qty")); }},
				() -> new Item.Table("t") {{ addUniqueConstraint(Item.NAME, new StringColumn("other")); }},
				() -> new Item.Table("t") {{ addIndex(new StringColumn("other")); }})) {
			// Each bad table is built inside the asserted call, so the test passes whether the
			// check runs at construction or when the store opens. The cases are keywords in any
			// case, a repeated qty column, and a unique constraint or index on a column the table
			// lacks.
			assertThrows(IllegalArgumentException.class, () -> SQLiteStore.getInstance("bad.db", 1, bad.get()));
		}
		// "orders" only contains a keyword, so the store opens without error.
		SQLiteStore.getInstance("good.db", 1, new Item.Table("t") {{ addColumns(new StringColumn("orders")); }});
	}
}
