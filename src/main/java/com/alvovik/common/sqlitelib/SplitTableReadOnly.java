package com.alvovik.common.sqlitelib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.annotations.Nullable;
import com.alvovik.common.viewless.ViewlessAdapter;
import com.alvovik.common.viewless.ViewlessCursorAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A class for splitting a record set to multiple tables.
 */
public abstract class SplitTableReadOnly<S extends SQLiteTable, T> extends SQLiteBase {
	
	/**
	 * When using {@link SplitTableReadOnly#getFilterableAdapter(SplitFilterClause, com.alvovik.common.sqlitelib.Clauses.OrderByClause, com.alvovik.common.sqlitelib.Clauses.LimitClause)},
	 * this interface will be needed for splitting records to multiple tables for each different filter keyword.
	 * @param <S> the sub-table type
	 */
	public interface SplitFilterClause<S> {
		/**
		 * Get a filter where clause for the keyword.
		 * @return null if no filters
		 */
		Clauses.WhereClause filter(CharSequence constraint);
		/** @return the table to query from. null for no table **/
		@Nullable S getTableForFilter(CharSequence constraint);
	}
	
	/**
	 * tableCount is only the initial capacity; more tables can still be added.
	 */
	public SplitTableReadOnly(int tableCount) {
		tablelist = new ArrayList<S>(tableCount);
	}

	/**
	 * Create, upgrade, validate and attach all run over the tables in the order they were added.
	 */
	private ArrayList<S> tablelist;

	/**
	 * Add the table to splitset.
	 * @param table
	 */
	public final void addTable(S table) {
		tablelist.add(table);
	}

	/**
	 * Add the list of tables from varargs.
	 * @param tables
	 */
	@SafeVarargs
	public final void addTables(S... tables) {
		tablelist.addAll(Arrays.asList(tables));
	}
	
	final void createTables(@NonNull SQLiteDatabase db) {
		for(S table : tablelist) {
			table.createTable(db);
		}
	}

	final void upgradeTables(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
		for(S table : tablelist) {
			table.upgradeTable(db, oldVersion, newVersion);
		}
	}

	final void downgradeTables(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
		for(S table : tablelist) {
			table.downgradeTable(db, oldVersion, newVersion);
		}
	}
	
	final @Override void assertIsValid(@NonNull KeywordList keywordCheckList) {
		for(S table : tablelist) {
			table.assertIsValid(keywordCheckList);
		}
	}
	
	/** Called by base class at initialization time */
	final @Override void setSQLiteStore(@NonNull SQLiteStoreBase store) {
		for(S table : tablelist) {
			table.setSQLiteStore(store);
		}
	}
		
		
	/**
	 * Create a filterable Adapter that queries the table chosen by the filter clause for each constraint
	 * @param filterwhere
	 * @param orderBy
	 * @param limit
	 */
	protected final ViewlessAdapter<T> getFilterableAdapter
	(@NonNull final SplitFilterClause<S> filterwhere, final Clauses.OrderByClause orderBy, final Clauses.LimitClause limit) {
		// The table is chosen anew for each constraint, so one adapter can switch tables as the
		// filter text changes.
		return new ViewlessCursorAdapter<T>(true) {
			@Override @Nullable protected T convertItem(long id, @NonNull Cursor c) { return readRecordRow(id, c); }
			@Override @NonNull protected Cursor loadCursor(@Nullable CharSequence constraint) {
				S table = filterwhere.getTableForFilter(constraint);
				// No table for this constraint yields an empty cursor instead of a query. A null
				// filter clause means no WHERE.
				if(table == null) return EmptyCursor.getInstance();
				return table.select(ALL_WITH_ROWID, filterwhere.filter(constraint), orderBy, limit);
			}
		};
	}

	/**
	 * Get all records of the table and return them as an array list. A sub-function of this class can
	 * then use this to implement their own version of a list or adapter for later use
	 * @param splitTable
	 * @param orderBy
	 */
	protected final ArrayList<T> getAllRecords(S splitTable, Clauses.OrderByClause orderBy) {
		return getRecords(splitTable, null, orderBy, null);
	}
	protected final ArrayList<T> getRecords(S splitTable, Clauses.WhereClause where) {
		return getRecords(splitTable, where, null, null);
	}
	protected final ArrayList<T> getRecords(S splitTable, Clauses.WhereClause where, Clauses.OrderByClause orderBy) {
		return getRecords(splitTable, where, orderBy, null);
	}
	/**
	 * Null where, orderBy or limit mean none. An empty result gives an empty list, never null.
	 * Null records from readRecordRow are added as they are.
	 */
	protected final ArrayList<T> getRecords(S splitTable, Clauses.WhereClause where, Clauses.OrderByClause orderBy, Clauses.LimitClause limit) {
		ArrayList<T> list = new ArrayList<T>();
		
		final Cursor c = splitTable.select(ALL_WITH_ROWID, where, orderBy, limit);
		// Reading the rowid from column 0 requires ALL_WITH_ROWID to put the rowid first.
		final int rowidx = 0;
		try {
			while(c.moveToNext()) {
				long rowid = c.getLong(rowidx);
				list.add(readRecordRow(rowid, c));
			}
		} finally {
			c.close();
		}
		
		return list;
	}

	/**
	 * Get all records of the table and return them as an adapter. A sub-function of this class can
	 * then use a ViewlessAdapter for returning to the UI caller
	 * @param splitTable
	 * @param where
	 * @param orderBy
	 * @param limit
	 */
	protected final ViewlessAdapter<T> getRecordsAsAdapter(final S splitTable, final Clauses.WhereClause where, final Clauses.OrderByClause orderBy, final Clauses.LimitClause limit) {
		// The constraint is ignored; every load runs the same query.
		return new ViewlessCursorAdapter<T>(false) {
			@Override @NonNull protected Cursor loadCursor(@Nullable CharSequence constraint) { 
				return splitTable.select(ALL_WITH_ROWID, where, orderBy, limit);
			}
			@Override protected T convertItem(long id, @NonNull Cursor c) { return readRecordRow(id, c); }
		};
	}

	/**
	 * Get a single record from the table, only fetches the first record in the returned cursor. 
	 * A sub-function of this class can then use this to implement their own getter
	 * @param splitTable
	 * @param where
	 */
	protected final T getSingleRecord(S splitTable, Clauses.WhereClause where) {
		// Only the first row is read. Without an order, which row comes first is up to SQLite.
		// Returns null when nothing matches.
		final Cursor c = splitTable.select(ALL_WITH_ROWID, where, null);
		final int rowidx = 0;
		T t = null;
		try {
			if(c.moveToNext()) {
				long rowid = c.getLong(rowidx);
				t = readRecordRow(rowid, c);
			}
		} finally {
			c.close();
		}
		return t;
	}
	
	/**
	 * Get a single record from the table. A sub-function of this class can then use this to implement their own getter
	 * @param splitTable
	 * @param rowid
	 */
	protected final T getRecordById(S splitTable, long rowid) {
		final Cursor c = splitTable.select(ALL_WITH_ROWID, WHERE_ROWID_IS(rowid));
		T t = null;
		try {
			if(c.moveToFirst()) {
				// The requested rowid is passed on rather than read back from the cursor.
				t = readRecordRow(rowid, c);
			}
		} finally {
			c.close();
		}
		return t;
	}
	
	/**
	 * A function for returning a list, single record or adapter of records or the like.
	 * Should be augmented by sub-class to buid record by reading values from table row
	 * @param rowid
	 * @param c
	 */ 
	@Nullable protected abstract T readRecordRow(long rowid, Cursor c);

}
