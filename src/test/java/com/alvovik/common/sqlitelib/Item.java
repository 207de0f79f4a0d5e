/*
 * Defines the test record and both ways it is stored. Table maps items to an SQLite table with an
 * index on category, and Stocked maps them to a view over table items. read and fill are the
 * shared conversions, from a cursor to an Item and from an Item to a row.
 */
package com.alvovik.common.sqlitelib;

import android.database.Cursor;

import com.alvovik.common.sqlitelib.ColumnTypes.IntColumn;
import com.alvovik.common.sqlitelib.ColumnTypes.StringColumn;

import java.util.ArrayList;
import java.util.List;

/** The record of the test tables: an item of a category, in stock by quantity. */
class Item {
	static final StringColumn NAME = new StringColumn("name", Column.Constraint.UNIQUE_NOT_NULL);
	static final StringColumn CAT = new StringColumn("cat");
	static final IntColumn QTY = new IntColumn("qty");

	final long id;
	final String name;
	final String cat;
	final int qty;

	Item(String name, String cat, int qty) {
		// -1 stands for an item built in code, whose row id is not known; only items made by read
		// carry a real one.
		this(-1, name, cat, qty);
	}

	private Item(long id, String name, String cat, int qty) {
		this.id = id;
		this.name = name;
		this.cat = cat;
		this.qty = qty;
	}

	static Item read(long rowid, Cursor c) {
		// The id comes from the rowid argument, not from a column, since only NAME, CAT and QTY
		// are read here.
		return new Item(rowid, NAME.getValue(c), CAT.getValue(c), QTY.getValue(c));
	}

	static void fill(ObjectTable.SQLiteRow r, Item t) {
		r.setColumnValue(NAME, t.name);
		r.setColumnValue(CAT, t.cat);
		r.setColumnValue(QTY, t.qty);
	}

	static List<String> names(List<Item> items) {
		List<String> names = new ArrayList<>();
		for (Item i : items) names.add(i.name);
		return names;
	}

	@Override
	public String toString() {
		return name;
	}

	/** A table of items, indexed by category. */
	static class Table extends ObjectTable<Item> {
		Table(String name) {
			this(name, 0, false);
		}

		Table(String name, int flags, boolean readonly) {
			super(name, flags, readonly);
			addColumns(NAME, CAT, QTY);
			addIndex(CAT);
		}

		@Override
		protected Item readRecordRow(long rowid, Cursor c) {
			return read(rowid, c);
		}

		@Override
		protected void fillRecordRow(SQLiteRow r, Item t) {
			fill(r, t);
		}
	}

	/** The items of table "items" that are in stock; with onlyPlenty, those with more than one. */
	static class Stocked extends ObjectView<Item> {
		private final boolean onlyPlenty;

		Stocked(boolean onlyPlenty) {
			super("stocked");
			this.onlyPlenty = onlyPlenty;
			addColumns(NAME, CAT, QTY);
		}

		@Override
		protected String getSelectQueryForView() {
			// The query must expose rowid as _id, which the adapters report as the item id. It
			// reads table items, so that table must exist in the same database.
			return onlyPlenty ? "SELECT rowid AS _id, name, cat, qty FROM items WHERE qty > 1"
					: "SELECT rowid AS _id, name, cat, qty FROM items WHERE qty > 0";
		}

		@Override
		protected Item readRecordRow(long rowid, Cursor c) {
			return read(rowid, c);
		}
	}
}
