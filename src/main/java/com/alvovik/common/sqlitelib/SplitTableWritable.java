package com.alvovik.common.sqlitelib;

import android.database.sqlite.SQLiteDatabase;

import com.alvovik.common.annotations.NonNull;

/**
 * A class for splitting a record set to multiple tables.
 */

public abstract class SplitTableWritable<S extends SQLiteTable, T> extends SplitTableReadOnly<S, T> {
	
	public SplitTableWritable(int tableCount) {
		super(tableCount);
	}

	/**
	 * Fill the row with the values of the record, to be written to the table.
	 * @param row the row to fill
	 * @param t the record whose values are written to the row
	 */
	protected abstract void fillRecordRow(ObjectTable.SQLiteRow row, T t);

	/**
	 * Function to determine which table an object will get inserted to.
	 * @param t
	 */
	@NonNull protected abstract S getTableForObject(T t); 

	/**
	 * SplitTable interface for inserting new record to split table
	 */
	protected final long insertNewRecord(T t) {
		// A fresh row per call, holding only what fillRecordRow sets.
		final ObjectTable.SQLiteRow r = new ObjectTable.SQLiteRow();
		fillRecordRow(r, t);
		// The target table is chosen per record. A constraint violation throws SQLException.
		return getTableForObject(t).insertOrThrow(r.getValues());
	}
	
	/**
	 * SplitTable interface for replacing a record in split table
	 */
	protected final long insertOnDuplicateKeyReplace(T t) {
		final ObjectTable.SQLiteRow r = new ObjectTable.SQLiteRow();
		fillRecordRow(r, t);
		// On conflict SQLite deletes the clashing row and inserts this one, so the replaced record
		// gets a new rowid unless the row sets it.
		return getTableForObject(t).insertWithOnConflict(r.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * Splittable interface for updating a record in split table
	 * @param origtable
	 * @param rowid
	 * @param t
	 */
	protected boolean updateRecordById(S origtable, long rowid, T t) {
		// If the record now maps to another table, this returns false and nothing is written;
		// moving it needs a delete plus an insert.
		final S newtable = getTableForObject(t);
		final ObjectTable.SQLiteRow r = new ObjectTable.SQLiteRow();
		fillRecordRow(r, t);
		if(origtable != newtable) {
			//moving a record from one table to another is not supported
			return false;
		}
		final int count = origtable.update(r.getValues(), WHERE_ROWID_IS(rowid));
		// True only when exactly one row was updated, so false also covers a rowid that does not
		// exist.
		return count == 1;
	}

	/**
	 * Splittable interface for deleting records from specific table
	 * @param splitTable
	 * @param where
	 */
	protected final int delete(S splitTable, Clauses.WhereClause where) {
		return splitTable.delete(where);
	}
	

	/**
	 * Splittable interface for deleting a row from split table
	 * @param splitTable
	 * @param rowid
	 */
	protected final boolean deleteByRowId(S splitTable, long rowid) {
		return 1 == splitTable.delete(WHERE_ROWID_IS(rowid));
	}


}
