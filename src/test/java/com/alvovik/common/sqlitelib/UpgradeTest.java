/*
 * Checks what SQLiteStore does to a table when the same file is reopened at another version, for
 * each upgrade flag. A table with an unchanged schema keeps its rows and gains new indexes, while
 * a changed one is recreated with only its initial data. A RECREATE table is rebuilt on upgrade
 * and downgrade, a CUSTOM table runs its own hook and keeps its rows, and a NOCREATE_NOUPGRADE
 * table is neither created nor altered. Views are built again over the upgraded tables. Each
 * reopening goes through open, which resets the stores first.
 */
package com.alvovik.common.sqlitelib;

import static com.alvovik.common.sqlitelib.Item.names;
import static com.alvovik.common.sqlitelib.SQLiteBase.ORDERBY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alvovik.common.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	/** Table "items" of one version of an app: seeded with salt, with a column "extra" when changed. */
	static class Items extends Item.Table {
		/**
		 * Static, so hook calls from every Items instance across reopenings collect in one list;
		 * the custom test clears it before starting.
		 */
		static final List<String> customUpgrades = new ArrayList<>();

		Items(int flags, boolean changed) {
			super("items", flags, false);
			// The added column is what makes a version's schema differ from the plain table.
			if (changed) addColumns(new ColumnTypes.IntColumn("extra", Column.Constraint.NOT_NULL, "DEFAULT 0"));
		}

		@Override
		protected void loadInitialData(SQLiteDatabase db) {
			// Each create inserts salt, so a table holding only salt after reopening was dropped
			// and created again.
			db.execSQL("INSERT INTO items (name, cat, qty) VALUES (?, ?, ?)", new Object[] { "salt", "spice", 1 });
		}

		@Override
		protected void upgradeTableCustom(SQLiteDatabase db, int oldVersion, int newVersion) {
			customUpgrades.add(oldVersion + ">" + newVersion);
		}

		List<String> all() {
			return names(getAllRecords(ORDERBY(Item.NAME)));
		}
	}

	/** Opens the store anew, as a new process of that version of the app would. */
	private static SQLiteStore open(int version, SQLiteBase... tables) throws Exception {
		TestApp.resetStores();
		return SQLiteStore.getInstance("upgrade.db", version, tables);
	}

	/**
	 * Creates the file at version 1 holding salt and apple, the state each upgrade test starts
	 * from.
	 */
	private static Items openWithApple(int flags) throws Exception {
		Items items = new Items(flags, false);
		open(1, items);
		items.insertNewRecord(new Item("apple", "fruit", 3));
		return items;
	}

	@Test
	public void anUnchangedTableKeepsItsRowsAndGetsNewIndexes() throws Exception {
		openWithApple(0);
		// The double-brace subclass adds an index on qty, which after reopening at version 2
		// exists under the name IDX_ITEMS_QTY while apple is kept.
		Items items = new Items(0, false) {{ addIndex(Item.QTY); }};
		SQLiteStore store = open(2, items);
		assertEquals(Arrays.asList("apple", "salt"), items.all());
		Cursor c = store.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name=?", new String[] { "IDX_ITEMS_QTY" });
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void aChangedTableIsRecreatedWithItsInitialData() throws Exception {
		openWithApple(0);
		Items items = new Items(0, true);
		open(2, items);
		// Only salt remains because the added column changed the schema, so the old table and
		// apple were dropped; the insert then shows the new table accepts rows.
		assertEquals(Arrays.asList("salt"), items.all());
		items.insertNewRecord(new Item("apple", "fruit", 3));
	}

	@Test
	public void aRecreateTableIsCreatedAndRecreatedOnUpgradeAndDowngrade() throws Exception {
		// At first creation a RECREATE table holds salt plus the inserted apple.
		assertEquals(Arrays.asList("apple", "salt"), openWithApple(SQLiteTable.UPGRADEFLAG_RECREATE).all());
		Items items = new Items(SQLiteTable.UPGRADEFLAG_RECREATE, false);
		open(2, items);
		assertEquals(Arrays.asList("salt"), items.all());
		items.insertNewRecord(new Item("apple", "fruit", 3));
		items = new Items(SQLiteTable.UPGRADEFLAG_RECREATE, false);
		// Going back from 2 to 1 recreates it once more, dropping the apple inserted at version 2.
		open(1, items);
		assertEquals(Arrays.asList("salt"), items.all());
	}

	@Test
	public void aCustomTableRunsItsOwnUpgradeAndKeepsItsRows() throws Exception {
		Items.customUpgrades.clear();
		openWithApple(SQLiteTable.UPGRADEFLAG_CUSTOM);
		Items items = new Items(SQLiteTable.UPGRADEFLAG_CUSTOM, true);
		open(2, items);
		assertEquals(Arrays.asList("apple", "salt"), items.all());
		open(1, new Items(SQLiteTable.UPGRADEFLAG_CUSTOM, false));
		// The hook saw 1>2 on upgrade and 2>1 on downgrade, and apple survived although the schema
		// changed at version 2.
		assertEquals(Arrays.asList("1>2", "2>1"), Items.customUpgrades);
	}

	@Test
	public void aNoCreateTableIsNeitherCreatedNorUpgraded() throws Exception {
		Items absent = new Items(SQLiteTableBase.NOCREATE_NOUPGRADE, false);
		SQLiteStore.getInstance("absent.db", 1, absent);
		// No table was created in absent.db, so the insert fails with SQLException.
		assertThrows(SQLException.class, () -> absent.insertNewRecord(new Item("apple", "fruit", 3)));

		openWithApple(0);
		Items items = new Items(SQLiteTableBase.NOCREATE_NOUPGRADE, true);
		SQLiteStore store = open(2, items);
		assertEquals(Arrays.asList("apple", "salt"), items.all());
		Cursor c = store.getDatabase().rawQuery("SELECT * FROM items", null);
		// The extra column was never added, so the file keeps its version-1 layout and rows.
		assertEquals(-1, c.getColumnIndex("extra"));
		c.close();
	}

	@Test
	public void viewsAreCreatedAgainOverTheUpgradedTables() throws Exception {
		Items items = new Items(0, false);
		open(1, items, new Item.Stocked(false));
		items.insertNewRecord(new Item("apple", "fruit", 3));
		items.insertNewRecord(new Item("kale", "veg", 1));
		items = new Items(0, true);
		Item.Stocked stocked = new Item.Stocked(true);
		// The view is created again over the recreated table, so it reads only rows inserted
		// afterwards; of salt, apple and kale, it returns apple alone.
		open(2, items, stocked);
		assertTrue(stocked.getAllRecords().isEmpty());
		items.insertNewRecord(new Item("apple", "fruit", 3));
		items.insertNewRecord(new Item("kale", "veg", 1));
		assertEquals(Arrays.asList("apple"), names(stocked.getAllRecords()));
		stocked = new Item.Stocked(false);
		open(1, new Items(0, false), stocked);
		// Back at version 1 the table is recreated with salt alone, and the new Stocked(false)
		// view returns salt.
		assertEquals(Arrays.asList("salt"), names(stocked.getAllRecords()));
	}
}
