package com.alvovik.common.sqlitelib;

import android.database.Cursor;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.viewless.ViewlessAdapter;

import java.util.ArrayList;

/**
 * The ObjectView allows you to read native objects from a database view.
 */
public abstract class ObjectView<T> extends SQLiteView {

    /**
     * Built through the ObjectView constructor, so readRecordRow calls go to this view's subclass.
     * Rows are read with "*" only, with no rowid alias.
     */
    private ObjectQueryHelper<T> queryhelper = new ObjectQueryHelper<T>(this);

    protected ObjectView(@NonNull String viewname) {
        super(viewname);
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
     * Gets all the records from the ObjectView
     * 
     * @return The list of objects
     * @see SQLiteTableBase#select
     */
    protected ArrayList<T> getAllRecords() {
        return queryhelper.getAllRecords();
    }

    /**
     * Gets all the records from the ObjectView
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
        // Each row's rowid is taken from the view's own "_id" column, or is the row's position
        // when the view has none.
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
     * Query the SQLite db, and return the results in a ViewlessAdapter that
     * will be updated every time the data changes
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
        // A view can read any table of its store, so the adapter reloads after a write to any of
        // them.
        for (SQLiteTable table : getStore().getTables())
            adapter.addUpdateBroadcastListener(table.getUpdateIntentFilter());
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
    protected ViewlessAdapter<T> getFilterableAdapter(@NonNull Clauses.FilterClause filterwhere,
            Clauses.OrderByClause orderby, Clauses.LimitClause limit) {
        ViewlessAdapter<T> adapter = queryhelper.getFilterableAdapter(filterwhere, orderby, limit);
        // The filter clause is applied on each load, and the same listeners as getRecordsAsAdapter
        // are added.
        for (SQLiteTable table : getStore().getTables())
            adapter.addUpdateBroadcastListener(table.getUpdateIntentFilter());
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
        // The view is queried with _id=<id>, and the rowid handed to readRecordRow is the
        // argument, not a value read from the row.
        return queryhelper.getRecordById(rowid);
    }

}
