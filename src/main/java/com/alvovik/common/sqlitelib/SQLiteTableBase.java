/*
 * Holds the name, flags and read-only setting shared by tables and views, and checks the name when
 * an instance is built. Every select overload and both row counts end up in one select call that
 * goes through the store. That store is attached once after construction, so queries throw
 * IllegalStateException until setSQLiteStore has run. The flag checks are bit tests on the
 * constructor's flags, so flags can be combined.
 */
package com.alvovik.common.sqlitelib;

import android.database.Cursor;

import com.alvovik.common.annotations.NonNull;

import java.util.regex.Pattern;

public abstract class SQLiteTableBase extends SQLiteBase {

	protected SQLiteTableBase(@NonNull String tblname, int flags, boolean readonly) {
		this.tblname = tblname;
		this.flags = flags;
		this.readonly = readonly;

		// The name is checked only after the fields are set, so a bad name still ends in
		// IllegalArgumentException before the object can be used.
		if(!namepattern.matcher(tblname).matches()) {
			throw new IllegalArgumentException("Invalid name : " + tblname + ". It must start with a letter and contain letters, numbers, dot/period or underscore charactes.");
		}
	}

	/**
	 * If flagNoCreateNoUpgrade is set, then the table is never created, upgraded or dropped.
	 */
	public static final int NOCREATE_NOUPGRADE = 4;

	private SQLiteStoreBase store;
	/** This is used for later upgrade purposes */
	private final int flags;
	private final boolean readonly;
	private String tblname;

	/**
	 * Accepts a letter followed by letters, digits, underscores or dots: "users_1" and "app.users"
	 * match, while "_users" and "1users" do not.
	 */
	private static final Pattern namepattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_\\.]*$"); 
	
	final boolean isReadOnly() { 
		return readonly;
	}
	/**
	 * With flags 5 (4 | 1), both this and isDropAndReCreateOnUpgrade report true;
	 * SQLiteTable.upgradeTable tests this one first, so the table is left alone.
	 */
	final boolean isNoCreateNoUpgrade() { 
		return (flags & NOCREATE_NOUPGRADE) != 0;
	}
	final boolean isCustomUpgrade() { 
		return (flags & SQLiteTable.UPGRADEFLAG_CUSTOM) != 0;
	}
	final boolean isDropAndReCreateOnUpgrade() { 
		return (flags & SQLiteTable.UPGRADEFLAG_RECREATE) != 0;
	}

	//====================================================================================================================
	
	protected final int countRows() {
		return countRows(null);
	}
	/**
	 * count(*) makes the query return one aggregate row, read from column 0. The cursor is closed
	 * before the count is returned.
	 */
	protected final int countRows(Clauses.WhereClause where) {
		Cursor c = select(new String[]{"count(*)"}, where);
		c.moveToFirst();
		final int count = c.getInt(0);
		c.close();
		return count;
	}

	@NonNull protected final Cursor selectDistinct(String[] columns, Clauses.OrderByClause orderBy){
		return select(true, columns, null, null, null, orderBy, null);
	}
	@NonNull protected final Cursor selectDistinct(String[] columns, Clauses.WhereClause where){
		return select(true, columns, where, null, null, null, null);
	}
	@NonNull protected final Cursor selectDistinct(String[] columns, Clauses.WhereClause where, Clauses.OrderByClause orderBy){
		return select(true, columns, where, null, null, orderBy, null);
	}
	@NonNull protected final Cursor select(String[] columns, Clauses.OrderByClause orderBy){
		return select(false, columns, null, null, null, orderBy, null);
	}
	@NonNull protected final Cursor select(String[] columns, Clauses.WhereClause where){
		return select(false, columns, where, null, null, null, null);
	}
	@NonNull protected final Cursor select(String[] columns, Clauses.WhereClause where, Clauses.OrderByClause orderBy){
		return select(false, columns, where, null, null, orderBy, null);
	}
	@NonNull protected final Cursor select(String[] columns, Clauses.WhereClause where, Clauses.OrderByClause orderBy, Clauses.LimitClause limit){
		return select(false, columns, where, null, null, orderBy, limit);
	}
	@NonNull protected final Cursor select(String[] columns, Clauses.GroupByClause groupBy, Clauses.OrderByClause orderBy){
		return select(false, columns, null, groupBy, null, orderBy, null);
	}
	@NonNull protected final Cursor select(String[] columns, Clauses.WhereClause where, Clauses.GroupByClause groupBy, Clauses.OrderByClause orderBy){
		return select(false, columns, where, groupBy, null, orderBy, null);
	}
	@NonNull protected final Cursor select(String[] columns, Clauses.WhereClause where, Clauses.GroupByClause groupBy, Clauses.HavingClause having, Clauses.OrderByClause orderBy){
		return select(false, columns, where, groupBy, having, orderBy, null);
	}
	@NonNull protected final Cursor select(String[] columns, Clauses.WhereClause where, Clauses.GroupByClause groupBy, Clauses.HavingClause having, Clauses.OrderByClause orderBy, Clauses.LimitClause limit){
		return select(false, columns, where, groupBy, having, orderBy, limit);
	}
	/**
	 * Every other select overload passes null for the clauses it does not take and ends here.
	 */
	@NonNull protected final Cursor select(boolean distinct, String[] columns, Clauses.WhereClause where, Clauses.GroupByClause groupBy, Clauses.HavingClause having, Clauses.OrderByClause orderBy, Clauses.LimitClause limit){
		return getStore().select(tblname, distinct, columns, where, groupBy, having, orderBy, limit);
	}

	/**
	 * Attaches the store to this table. A table can only be attached once.
	 */
	@Override
	final void setSQLiteStore(@NonNull SQLiteStoreBase store) {
		// A second attach throws, so each instance stays bound to the first store it was given.
		if(this.store != null) {
			throw new IllegalArgumentException("Store is already attached to this table");
		}
		this.store = store;
	}

	/**
	 * Callers reach the database only through this method, so any query made before the store is
	 * attached fails here with the table name in the message.
	 */
	@NonNull protected final SQLiteStoreBase getStore() throws IllegalStateException {
		if(this.store != null) return this.store;

		throw new IllegalStateException("SQLiteStore is not initialized for : " + tblname + "(" + this + ")");
	}
}
