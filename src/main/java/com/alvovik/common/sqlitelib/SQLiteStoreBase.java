package com.alvovik.common.sqlitelib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alvovik.common.annotations.NonNull;

import java.util.ArrayList;

/**
 * Holds the table, view and split-table lists for one database, routes queries and writes to
 * getDatabase(), and rejects writes when isReadOnly() is true.
 */
public abstract class SQLiteStoreBase {

    private String dbname;
    private SQLiteTable[] tables;
    private SQLiteView[] views;
    private SplitTableReadOnly<?, ?>[] splits;

    /**
     * Sets up the tables and views of the store.
     * 
     * @param dbname The database name, including the file extension (e.g.
     *        "people.db")
     * @param tableorviews A list of unique SQLiteTable and/or SQLiteView
     *        objects, in dependency order
     */
    SQLiteStoreBase(String dbname, SQLiteBase... tableorviews) {

        this.dbname = dbname;

        // Runs inside the constructor before subclass fields are set, so setSQLiteStore must not
        // use getDatabase().
        setupTablesAndViews(tableorviews);
    }

    private final void setupTablesAndViews(SQLiteBase[] tableorviews) {
        // One KeywordList is passed to every entry's assertIsValid.
        KeywordList kwlist = new KeywordList();
        ArrayList<SQLiteTable> tbllist = new ArrayList<SQLiteTable>();
        ArrayList<SQLiteView> viewlist = new ArrayList<SQLiteView>();
        ArrayList<SplitTableReadOnly<?, ?>> splitlist = new ArrayList<SplitTableReadOnly<?, ?>>();
        for (SQLiteBase tblview : tableorviews) {
            tblview.assertIsValid(kwlist);
            tblview.setSQLiteStore(this);
            // The three checks are independent, so an object matching more than one type is added
            // to each list. List order follows the argument order.
            if (tblview instanceof SQLiteTable) {
                tbllist.add((SQLiteTable) tblview);
            }
            if (tblview instanceof SQLiteView) {
                viewlist.add((SQLiteView) tblview);
            }
            if (tblview instanceof SplitTableReadOnly) {
                splitlist.add((SplitTableReadOnly<?, ?>) tblview);
            }
        }
        this.tables = tbllist.toArray(new SQLiteTable[0]);
        this.views = viewlist.toArray(new SQLiteView[0]);
        this.splits = splitlist.toArray(new SplitTableReadOnly[0]);
    }

    abstract boolean isReadOnly();

    /**
     * @param c the class of the table
     * @return a unique SQLiteTable object based on the class name specified
     */
    public final <C> C getTable(Class<C> c) {
        for (SQLiteTable table : tables) {
            // Exact class match, so a subclass of c is not returned. The result is null when
            // nothing matches.
            if (table.getClass().equals(c)) {
                return (C) table;
            }
        }
        return null;
    }

    /**
     * @param c the class of the view
     * @return a unique View object based on the class name specified
     */
    public final <C> C getView(Class<C> c) {
        for (SQLiteView view : views) {
            if (view.getClass().equals(c)) {
                return (C) view;
            }
        }
        return null;
    }

    @NonNull
    public final Cursor select(@NonNull String tablename, boolean distinct, String[] columns, Clauses.WhereClause where,
            Clauses.GroupByClause groupBy, Clauses.HavingClause having, Clauses.OrderByClause orderBy,
            Clauses.LimitClause limit) {
        // A null clause is passed to query as null, which leaves that part out of the SQL.
        String whereclause = (where == null) ? null : where.clause;
        String[] whereargs = (where == null) ? null : where.args;
        String groupclause = (groupBy == null) ? null : groupBy.clause;
        String havingclause = (having == null) ? null : having.clause;
        String orderclause = (orderBy == null) ? null : orderBy.clause;
        String limitclause = (limit == null) ? null : limit.clause;
        return getDatabase().query(distinct, tablename, columns, whereclause, whereargs, groupclause, havingclause, orderclause,
                limitclause);
    }

    /**
     * Executes a INSERT statement
     * <p>
     * <b>Note:</b> The SQLiteDatabase.ConflictAlgorithm can be specified to
     * handle the conflict.
     * 
     * @param tablename name of the table
     * @param initialValues Represents a set of key/value pairs where the key is
     *        the column name and the value is the column value.
     * @param conflictAlgorithm for insert conflict resolver
     * @return the row ID of the newly inserted row, or -1 if an error occurred
     */
    public final long insertWithOnConflict(@NonNull String tablename, ContentValues initialValues, int conflictAlgorithm)
            throws SQLException {
        // Checked before getDatabase(), so a rejected write never opens the database.
        if (isReadOnly()) {
            throw new IllegalArgumentException("Insert called on Readonly database");
        }

        // nullColumnHack is null, so an empty ContentValues cannot be inserted.
        return getDatabase().insertWithOnConflict(tablename, null, initialValues, conflictAlgorithm);
    }

    /**
     * Do an UPDATE statement
     * <p>
     * <b>Note:</b> The SQLiteDatabase.ConflictAlgorithm can be specified to
     * handle the conflict.
     * 
     * @param tablename name of the table
     * @param values Values to insert to the table
     * @param where The where clause to update
     * @param conflictAlgorithm for insert conflict resolver
     * @return the number of rows affected
     */
    public final int updateWithOnConflict(@NonNull String tablename, ContentValues values, Clauses.WhereClause where,
            int conflictAlgorithm) {
        if (isReadOnly()) {
            throw new IllegalArgumentException("Update called on Readonly database");
        }

        String whereclause = (where == null) ? null : where.clause;
        String[] whereargs = (where == null) ? null : where.args;
        // A null where updates every row in the table.
        return getDatabase().updateWithOnConflict(tablename, values, whereclause, whereargs, conflictAlgorithm);
    }

    /**
     * Do a DELETE FROM table where {@code where}
     * <p>
     * <b>Note:</b> This will throw an exception if the database is read-only
     * 
     * @param tablename name of the table
     * @param where The where clause
     * @return the number of rows affected if a whereClause is passed in, 0
     *         otherwise. To remove all rows and get a count pass "1" as the
     *         whereClause.
     */
    public final int delete(@NonNull String tablename, Clauses.WhereClause where) {
        if (isReadOnly()) {
            throw new IllegalArgumentException("Delete called on Readonly database");
        }

        String whereclause = (where == null) ? null : where.clause;
        String[] whereargs = (where == null) ? null : where.args;
        // A null where deletes every row.
        return getDatabase().delete(tablename, whereclause, whereargs);
    }

    /**
     * @return The Database name
     */
    @NonNull
    public final String getDbName() {
        return dbname;
    }

    @NonNull
    public final SQLiteTable[] getTables() {
        return tables;
    }

    @NonNull
    public final SQLiteView[] getViews() {
        return views;
    }

    @NonNull
    public SplitTableReadOnly<?, ?>[] getSplitTables() {
        return splits;
    }

    public abstract SQLiteDatabase getDatabase() throws SQLException;

}
