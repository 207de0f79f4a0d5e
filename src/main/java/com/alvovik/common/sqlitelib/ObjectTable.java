package com.alvovik.common.sqlitelib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.viewless.ViewlessAdapter;

import java.util.ArrayList;

/**
 * The ObjectTable allows you to map native objects to and from the Database.
 * <p>
 * Does not hide the rowid, and you can create a new record from an object, read
 * an object from a cursor, and fill the database row using the object fields.
 * </p>
 */
public abstract class ObjectTable<T> extends SQLiteTable {

    /**
     * Collects the column values an object writes. Column<U> ties each value's type to its column,
     * and the values become one ContentValues per insert or update.
     */
    protected static class SQLiteRow {

        private ContentValues values = new ContentValues();

        public <U> void setColumnValue(Column<U> column, U value) {
            column.putValue(values, value);
        }

        ContentValues getValues() {
            return values;
        }

    }

    /**
     * Initialized after the superclass constructor and before the ObjectTable constructor body, so
     * the helper only stores this reference.
     */
    private ObjectQueryHelper<T> queryhelper = new ObjectQueryHelper<T>(this);

    protected ObjectTable(@NonNull String tblname) {
        this(tblname, 0, false);
    }

    protected ObjectTable(@NonNull String tblname, int flags, boolean readonly) {
        super(tblname, flags, readonly);
    }

    /**
     * Reads a record row and converts it into an object
     * 
     * @param rowid The rowid corresponding to the data
     * @param c the cursor to use
     * @return a new object T
     */
    protected abstract T readRecordRow(long rowid, Cursor c);

    /**
     * Use this function to save an object T to the database.
     * 
     * @param r the SQLiteRow object holding the object
     * @param t the object T to save
     */
    protected abstract void fillRecordRow(SQLiteRow r, T t);

    /**
     * Add a new object, using insertOrThrow
     * 
     * @param t The object
     * @return The new rowid, or -1 on error
     */
    protected long insertNewRecord(T t) {
        final SQLiteRow r = new SQLiteRow();
        // Only the columns set by fillRecordRow are written; the others take their column defaults
        // on insert.
        fillRecordRow(r, t);
        return super.insertOrThrow(r.getValues());
    }

    /**
     * Add or replace a new object, using SQLiteDatabase.CONFLICT_REPLACE
     * 
     * @param t The object
     * @return The new rowid, or -1 on error
     */
    protected long insertOnDuplicateKeyReplace(T t) {
        final SQLiteRow r = new SQLiteRow();
        fillRecordRow(r, t);
        // With CONFLICT_REPLACE, SQLite deletes the conflicting row and inserts a new one, so
        // columns not set by fillRecordRow revert to their defaults instead of keeping the old
        // values.
        return super.insertWithOnConflict(r.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Update the record matching this rowid with the object values
     * 
     * @param rowid The _id
     * @param t the object
     * @return true if the update succeeded
     */
    protected boolean updateRecordById(long rowid, T t) {
        final SQLiteRow r = new SQLiteRow();
        fillRecordRow(r, t);
        // An UPDATE changes only the columns fillRecordRow set; the rest keep their stored values.
        int count = super.update(r.getValues(), WHERE_ROWID_IS(rowid));
        // rowid is unique, so a matching id gives 1 and a missing id gives 0.
        return count == 1;
    }

    /**
     * Gets all the records from the ObjectTable
     * If this is an unsorted table, the order is not defined
     * 
     * @return The list of objects
     * @see SQLiteTableBase#select
     */
    protected ArrayList<T> getAllRecords() {
        return queryhelper.getAllRecords();
    }

    /**
     * Gets all the records from the ObjectTable
     * 
     * @param orderby Use ORDERBY(...)
     * @return The list of objects
     * @see SQLiteTableBase#select
     */
    protected ArrayList<T> getAllRecords(Clauses.OrderByClause orderby) {
        return queryhelper.getAllRecords(orderby);
    }

    /**
     * Query the SQLite db
     * 
     * @param where The WHERE clause, use WHERE(...)
     * @return The list of objects that match the query
     * @see SQLiteTableBase#select
     */
    protected ArrayList<T> getRecords(Clauses.WhereClause where) {
        return queryhelper.getRecords(where);
    }

    /**
     * Query the SQLite db
     * 
     * @param where The WHERE clause, use WHERE(...)
     * @param orderby Use ORDERBY(...)
     * @return The list of objects that match the query
     * @see SQLiteTableBase#select
     */
    protected ArrayList<T> getRecords(Clauses.WhereClause where, Clauses.OrderByClause orderby) {
        return queryhelper.getRecords(where, orderby);
    }

    /**
     * Query the SQLite db
     * 
     * @param where The WHERE clause, use WHERE(...)
     * @param orderby Use ORDERBY(...)
     * @param limit The maximum number of records to return, default is no limit, use
     *        LIMIT(...)
     * @return The list of objects that match the query
     * @see SQLiteTableBase#select
     */
    protected ArrayList<T> getRecords(Clauses.WhereClause where, Clauses.OrderByClause orderby,
            Clauses.LimitClause limit) {
        return queryhelper.getRecords(where, orderby, limit);
    }

    /**
     * Query the SQLite db, and return the results in a ViewlessAdapter that will
     * be updated every time the data changes
     * 
     * @param where The WHERE clause, use WHERE(...)
     * @param orderby Use ORDERBY(...)
     * @return The a ViewlessAdapter that will be updated every time the data
     *         changes
     * @see SQLiteTableBase#select
     */
    protected ViewlessAdapter<T> getRecordsAsAdapter(Clauses.WhereClause where, Clauses.OrderByClause orderby,
            Clauses.LimitClause limit) {
        ViewlessAdapter<T> adapter = queryhelper.getRecordsAsAdapter(where, orderby, limit);
        // Registers this table's update intent filter so the adapter can refresh when the table
        // reports a change. The ObjectView version listens to every table of its store.
        adapter.addUpdateBroadcastListener(getUpdateIntentFilter());
        return adapter;
    }

    /**
     * Query the SQLite db, and return the results in a ViewlessAdapter that
     * will be updated every time the data changes
     * 
     * @param where The WHERE clause, use WHERE(...)
     * @param orderby Use ORDERBY(...)
     * @return The a ViewlessAdapter that will be updated every time the data
     *         changes
     * @see SQLiteTableBase#select
     */
    protected ViewlessAdapter<T> getFilterableAdapter(@NonNull final Clauses.FilterClause filterwhere,
            final Clauses.OrderByClause orderby, final Clauses.LimitClause limit) {
        ViewlessAdapter<T> adapter = queryhelper.getFilterableAdapter(filterwhere, orderby, limit);
        // Same registration as getRecordsAsAdapter, so filtered lists also follow table changes.
        adapter.addUpdateBroadcastListener(getUpdateIntentFilter());
        return adapter;
    }

    /**
     * Query the SQLite db, and return a single object matching query, if any
     * 
     * @param where The WHERE clause, use WHERE(...)
     * @return the object from the query or null
     * @see SQLiteTableBase#select
     */
    protected T getSingleRecord(Clauses.WhereClause where) {
        return queryhelper.getSingleRecord(where);
    }

    /**
     * Get the record from the table matching the _id
     * 
     * @param rowid
     * @return The record or null if not found
     */
    protected T getRecordById(long rowid) {
        return queryhelper.getRecordById(rowid);
    }

}
