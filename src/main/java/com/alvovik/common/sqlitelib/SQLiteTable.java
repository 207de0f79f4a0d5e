package com.alvovik.common.sqlitelib;

import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.annotations.PublicAPI;
import com.alvovik.common.broadcast.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * A class that represents a SQL Table.<br/>
 * This class is not meant to be used directly.
 * Used only as a baseclass for classes derived from ObjectTable
 * 
 * @see ObjectTable
 */
public abstract class SQLiteTable extends SQLiteTableBase {
	
	/** 
	 * If the table is recreated.<br/>
	 * The previous version of the table contents are lost.
	 * @see #SQLiteTable(String, int, boolean)
	 */
	public final static int UPGRADEFLAG_RECREATE = 1;
	
	/** 
	 * For custom upgrades to the database.
	 * @see #SQLiteTable(String, int, boolean)
	 */
	public final static int UPGRADEFLAG_CUSTOM   = 2;

	
	private ArrayList<Column<?>> columnlist = new ArrayList<Column<?>>();
	private ArrayList<Column<?>[]> uniques = new ArrayList<Column<?>[]>();
	private ArrayList<Column<?>[]> indexes = new ArrayList<Column<?>[]>();
	private ArrayList<String> rawconstraints = new ArrayList<String>();
	private String tblname;
	
	/**
	 * Constructor.
	 * @param tblname The name of the table. SQLite Table names should match this: [a-zA-Z][a-zA-Z0-9_]*
	 */
	@PublicAPI
	protected SQLiteTable(@NonNull String tblname) {
		this(tblname, 0, false);
	}

	/**
	 * Constructor.
	 * @param tblname The name of the table. SQLite Table names should match this: [a-zA-Z][a-zA-Z0-9_]*
	 * @param readonly If set to true, the table is considered read only and writes are not allowed through SplitTable/ObjectTable.
	 * @param upgradeMethod The upgrade method to use. This applies when SQLiteStore's versionNumber is incremented. 
	 * Possible choices are:<br/>
	 * 
	 * NOCREATE_NOUPGRADE   <br/>
	 * UPGRADEFLAG_RECREATE <br/>
	 * UPGRADEFLAG_CUSTOM   <br/>
	 * 
	 * @see #NOCREATE_NOUPGRADE
	 * @see #UPGRADEFLAG_RECREATE
	 * @see #UPGRADEFLAG_CUSTOM
	 */
	@PublicAPI
	protected SQLiteTable(@NonNull String tblname, int upgradeMethod, boolean readonly){
		super(tblname, upgradeMethod, readonly);
		this.tblname = tblname;
		
		// The action comes from the runtime class name, so each table subclass gets its own update
		// action. Instances of the same subclass share it, and a receiver cannot tell them apart.
		String action = this.getClass().getName()+".update";
		updateIntent = new Intent(action);
		updateIntentFilter = new IntentFilter(action);
	}

	/** 
	 * Call this for adding columns to the table in the constructor, after super() call.
	 * @param cols The list of columns to add to the table
	 */
	@PublicAPI
	protected final void addColumns(@NonNull Column<?>... cols) {
		// Columns go into the CREATE TABLE statement in this order. Reordering them changes the
		// generated SQL, so hasSameSchema reports a mismatch and the table is dropped and
		// recreated on the next upgrade.
		for(Column<?> col : cols) {
			columnlist.add(col);
		}
	}

	/** 
	 * Call this for adding unique constraints to the table in the constructor, after super() call.
	 * @param cols The list of columns that define the uniqueness constraint.
	 */
	@PublicAPI
	protected final void addUniqueConstraint(@NonNull Column<?>... cols) {
		// The array is kept as given. Its columns are checked against the table only later, in
		// assertIsValid.
		uniques.add(cols);
	}
	
	/** 
	 * Call this for adding raw constraints to the table in the constructor, after super() call.<br/>
	 * Allows foreign key constraints, check constraints etc. to be set.<br/>
	 * E.g:<br/>
	 * &nbsp; FOREIGN KEY (userid) REFERENCES Person(id) <br/>
	 * &nbsp; FOREIGN KEY (userid) REFERENCES Person(id) ON DELETE CASCADE ON UPDATE NO ACTION<br/>
	 * &nbsp; PRIMARY KEY (Type, RowID)<br/>
	 * 
	 * @param rawconstraint The string containing the constraint.<br/>
	 */
	@PublicAPI
	protected final void addRawConstraint(@NonNull String rawconstraint) {
		rawconstraints.add(rawconstraint);
	}

	/** 
	 * Call this for adding index to the table in the constructor, after super() call.<br/>
	 * E.g: addIndex(COL1, COL2); adds the columns to <i>IDX_tablename_col1name_col2name</i> index.
	 * @param cols The list of columns that define the index.
	 */
	@PublicAPI
	protected final void addIndex(@NonNull Column<?>... cols) {
		indexes.add(cols);
	}
	
	/**
	 * Builds the parenthesised body that follows "CREATE TABLE `name` ". A rowid INTEGER PRIMARY
	 * KEY AUTOINCREMENT column always comes first. With addUniqueConstraint(a, b) the text ends
	 * with ",\n UNIQUE (a,b))". Indexes are not part of this text, so adding one never changes the
	 * schema comparison.
	 */
	@NonNull protected String getCreateTableSQL() {
		String SQL = "(\n"; 
		SQL += "rowid INTEGER PRIMARY KEY AUTOINCREMENT,\n";
		for(int i = 0; i < columnlist.size(); i++) {
			// No comma before the first column, because the rowid line already ends with ",\n".
			SQL += (i > 0 ? ",\n" : "") + columnlist.get(i).getColSQL(); 
		}
		for(Column<?>[] uniquekey : uniques) {
			SQL += ",\n UNIQUE (" + getCSVName(uniquekey) + ")";
		}
		for(String rawconst : rawconstraints) {
			SQL += ",\n " + rawconst;
		}
		SQL += ")";
		
		System.out.println(SQL);
		return SQL;
	}
	
	@NonNull @PublicAPI protected ArrayList<String> getCreateIndexesIfNotExistSQL() {
		ArrayList<String> sqllist = new ArrayList<String>();
		for(Column<?>[] index : indexes) {
			// IF NOT EXISTS lets this run on every upgrade without failing on indexes that are
			// already there.
			sqllist.add("CREATE INDEX IF NOT EXISTS `" + getIndexName(index) + "` ON `" + tblname + "` ("+getCSVName(index)+")");
		}
		return sqllist;
	}
	
	private static final String getCSVName(Column<?>[] cols) {
		String sql = "";
		for(int i = 0; i < cols.length; i++) {
			sql += (i > 0 ? "," : "") + cols[i].getName(); 
		}
		return sql;
	}

	/**
	 * For table Notes with columns title and date this gives IDX_NOTES_TITLE_DATE. Locale.US keeps
	 * the upper-casing the same on every device locale.
	 */
	private final String getIndexName(Column<?>[] cols) {
		String name = "IDX_" + tblname;
		for(int i = 0; i < cols.length; i++) {
			name += "_" + cols[i].getName();
		}
		return name.toUpperCase(Locale.US);
	}
	
	/**
	 * Order is table, then initial rows, then indexes, so the indexes are built once over the
	 * loaded data.
	 */
	final void createTable(@NonNull SQLiteDatabase db) throws SQLException {
		if(isNoCreateNoUpgrade())
			return;
		
		db.execSQL("CREATE TABLE `"+tblname+"` " + getCreateTableSQL());
		loadInitialData(db);
		createIndexes(db);
	}

	final void createIndexes(@NonNull SQLiteDatabase db) {
		for(String sql : getCreateIndexesIfNotExistSQL()) {
			db.execSQL(sql);
		}
	}

	/**
	 * Override this for loading initial data to the table. Default method does nothing.
	 * @param db The db to load data into
	 */
	@PublicAPI protected void loadInitialData(@NonNull SQLiteDatabase db) throws SQLException { }
	
	void downgradeTable(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) throws SQLException {
		//for tables, downgrade is same as upgrade
		upgradeTable(db, oldVersion, newVersion);
	}
	
	/**
	 * Flags are tested in this order and the first match wins. Custom upgrade only calls
	 * upgradeTableCustom, with no index creation. Recreate and a changed schema both drop the
	 * table, losing its rows. An unchanged schema keeps the rows and only adds missing indexes.
	 */
	void upgradeTable(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) throws SQLException {
		if(isNoCreateNoUpgrade()) {
			return;
		}
		
		if(isCustomUpgrade()) {
			upgradeTableCustom(db, oldVersion, newVersion);
			return;
		}

		if(isDropAndReCreateOnUpgrade()) {
			dropTableIfExists(db);
			createTable(db);
			return;
		}

		if(!hasSameSchema(db)) {
			dropTableIfExists(db);
			createTable(db);
			return;
		}
	
		//indexes might have to be created in any case
		createIndexes(db);
	}
	
	/**
	 * Implementation only needed if one uses UPGRADEFLAG_CUSTOM. Gets called by {@link #upgradeTable(SQLiteDatabase, int, int)}
	 * @param db The database of SQLiteStore.
	 * @param oldVersion Previous table version
	 * @param newVersion New table version
	 */
	@PublicAPI
	protected void upgradeTableCustom(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {}

	/**
	 * Compares the stored CREATE statement with the generated one, ignoring case and outer
	 * whitespace. Any other textual difference counts as a changed schema. Returns false for a
	 * missing table, a null sql value or any exception, and the caller then drops and recreates
	 * the table.
	 */
	private boolean hasSameSchema(@NonNull SQLiteDatabase db) {
		Cursor c = null;
		try {
			String ex = "SELECT sql FROM sqlite_master WHERE type='table' AND name=?";
			c = db.rawQuery(ex, new String[]{tblname});
			if(c.moveToFirst()) {
				String sql = c.getString(0).toLowerCase(Locale.US).trim();
				// sqlite_master keeps the full statement that created the table
				String createsql = ("CREATE TABLE `"+tblname+"` " + getCreateTableSQL()).toLowerCase(Locale.US).trim();
				if(sql.equals(createsql)) {
					c.close();
					return true;
				}
			}
		} catch(Exception e) { e.printStackTrace(); }
		// Reached on the mismatch, not-found and exception paths, so the cursor is closed on every
		// return.
		if(c != null) c.close();
		return false;
	}
	
	final void dropTableIfExists(SQLiteDatabase db) throws SQLException {
		if(isNoCreateNoUpgrade()) 
			return;
		
		db.execSQL("DROP TABLE IF EXISTS "+tblname);
	}
	
	@Override
	void assertIsValid(@NonNull KeywordList keywords) throws IllegalArgumentException {
		// Checks names only. Matching is by name, so a different Column object with the same name
		// as a table column passes the unique and index checks.
		if(columnlist.size() == 0)
			throw new IllegalArgumentException("No columns found in the table `" + tblname + "`. Call addColumns() to add the columns to the table first.");
		
		HashMap<String, Column<?>> collist = new HashMap<String,Column<?>>();
		for(Column<?> col : columnlist) {
			String colname = col.getName();
			if(collist.put(colname, col) != null)
				throw new IllegalArgumentException("Column name `" + colname + "` in table `" + tblname + "` is multiply defined.");
			
			if(keywords.isKeyword(colname))
				throw new IllegalArgumentException("Column name `" + colname + "` in table `" + tblname + "`is not allowed since it is a keyword");
		}
		
		for(Column<?>[] unique : uniques) {
			for(Column<?> col : unique)
				if(!collist.containsKey(col.getName()))
					throw new IllegalArgumentException("Unique key column `" + col.getName() + "` is not in table `" + tblname + "`");
		}
		
		for(Column<?>[] index : indexes) {
			for(Column<?> col : index)
				if(!collist.containsKey(col.getName()))
					throw new IllegalArgumentException("Indexed column `" + col.getName() + "` is not in table `" + tblname + "`");
		}
	}
	

	@PublicAPI
	protected final boolean deleteByRowId(long rowid) {
		// Deletion is by the primary key, so the count is 0 or 1 and true means the row existed.
		return 1 == delete(WHERE_ROWID_IS(rowid));
	}
	
	@PublicAPI
	protected final int deleteAll() {
		// The condition "1" matches every row. Returns the number of rows deleted.
		return delete(WHERE("1"));
	}
	
	@PublicAPI
	protected final int delete(Clauses.WhereClause where) {
		// The writable check runs before the store is touched. The broadcast is sent after every
		// delete that returns, even one affecting zero rows.
		assertWritable();
		final int status = getStore().delete(tblname, where);
		broadcastTableUpdated();
		return status;
	}
	
	@PublicAPI
	protected final long insertOrThrow(ContentValues initialValues) throws SQLException {
		// With CONFLICT_NONE a constraint violation surfaces as SQLException.
		return insertWithOnConflict(initialValues, SQLiteDatabase.CONFLICT_NONE);
	}
	
	@PublicAPI
	protected final long insertWithOnConflict(ContentValues initialValues, int conflictAlgorithm) throws SQLException {
		assertWritable();
		// An exception from the store skips the broadcast. getStore throws IllegalStateException
		// if no store is attached yet.
		final long rowid = getStore().insertWithOnConflict(tblname, initialValues, conflictAlgorithm);
		broadcastTableUpdated();
		return rowid;
	}

	@PublicAPI
	protected final boolean updateByRowId(ContentValues values, long rowid) throws SQLException {
		return 1 == updateWithOnConflict(values, WHERE_ROWID_IS(rowid), SQLiteDatabase.CONFLICT_NONE);
	}
	
	@PublicAPI
	protected final int update(ContentValues values, Clauses.WhereClause where) throws SQLException {
		return updateWithOnConflict(values, where, SQLiteDatabase.CONFLICT_NONE);
	}
	
	@PublicAPI
	protected final int updateWithOnConflict(ContentValues values, Clauses.WhereClause where, int conflictAlgorithm) {
		assertWritable();
		final int status = getStore().updateWithOnConflict(tblname, values, where, conflictAlgorithm);
		broadcastTableUpdated();
		return status;
	}

	void assertWritable() {
		if(isReadOnly()) throw new IllegalArgumentException("Table " + tblname + " is read only.");
	}
	
	private final Intent updateIntent;
	private final IntentFilter updateIntentFilter;
	/**
	 * On by default. Turning it off suppresses only the notification, not the write.
	 */
	private boolean enableUpdateBroadcasts = true;
	/**
	 * Returns if the table broadcasts any update messages after a successful update to the table.
	 */
	public final boolean isUpdateBroadcastsEnabled() {
		return enableUpdateBroadcasts;
	}
	/**
	 * Tables broadcast any update messages after a successful update through insert(), update(), delete() etc by default.
	 * If a table is only accessed once in a while, the overhead of broadcasting might be avoided by this method.
	 * 
	 * To get notified of table updates, one should register a BroadcastReceiver with Intent Filter returned by {@link #getUpdateIntentFilter()}
	 * 
	 * Note again that this is an optimisation to avoid the overhead if a table is only written to once an hour for example.
	 * If one needs to implement an adapter that needs to update whenever any table changes, then the table broadcasts should NOT be disabled.
	 */
	public final void enableUpdateBroadcasts(boolean enable) {
		this.enableUpdateBroadcasts = enable;
	}
	/**
	 * Handy function for creating a broadcast receiver that monitors table changes.
	 * @see #getUpdateIntentFilter()
	 */
	public final Intent getUpdateIntent() {
		return updateIntent;
	}
	/**
	 * @see #getUpdateIntent()
	 * @see #isUpdateBroadcastsEnabled()
	 */
	public final IntentFilter getUpdateIntentFilter() {
		return updateIntentFilter;
	}
	protected final void broadcastTableUpdated() {
		if(enableUpdateBroadcasts)
			LocalBroadcastManager.sendBroadcast(updateIntent);
	}
}
