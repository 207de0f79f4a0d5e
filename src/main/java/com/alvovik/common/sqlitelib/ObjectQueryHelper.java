package com.alvovik.common.sqlitelib;

import android.database.Cursor;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.annotations.Nullable;
import com.alvovik.common.viewless.ViewlessAdapter;
import com.alvovik.common.viewless.ViewlessCursorAdapter;

import java.util.ArrayList;

/**
 * Shared query code for ObjectTable and ObjectView. Exactly one of table and view is set, chosen
 * by the constructor, and readRecordRow dispatches on it.
 */
class ObjectQueryHelper<T> {

    private final String[] ALL_COLUMNS;
    private ObjectView<T> view;
    private ObjectTable<T> table;
    private SQLiteTableBase base;

    /**
     * Called from the ObjectTable field initializer while that object is still being built, so
     * this only stores the reference and must not call into it.
     */
    public ObjectQueryHelper(ObjectTable<T> base) {
        this.base = base;
        this.table = base;
        // Tables are read with the rowid exposed as "_id" next to every column.
        this.ALL_COLUMNS = SQLiteBase.ALL_WITH_ROWID;
    }

    public ObjectQueryHelper(ObjectView<T> base) {
        this.base = base;
        this.view = base;
        // Views are read with "*" only, so an "_id" column exists only if the view itself defines
        // one.
        this.ALL_COLUMNS = SQLiteBase.ALL_WITHOUT_ROWID;
    }

    /**
     * Gets all the records from the ObjectTable
     * If this is an unsorted table, the order is not defined
     * 
     * @return The list of objects
     * @see SQLiteTableBase#select
     */
    protected ArrayList<T> getAllRecords() {
        return getRecords(null, null, null);
    }

    /**
     * Gets all the records from the ObjectTable
     * 
     * @param orderby Use ORDERBY(...)
     * @return The list of objects
     * @see SQLiteTableBase#select
     */
    protected ArrayList<T> getAllRecords(Clauses.OrderByClause orderby) {
        return getRecords(null, orderby, null);
    }

    /**
     * Query the SQLite db
     * 
     * @param where The WHERE clause, use WHERE(...)
     * @return The list of objects that match the query
     * @see SQLiteTableBase#select
     */
    protected ArrayList<T> getRecords(Clauses.WhereClause where) {
        return getRecords(where, null, null);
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
        return getRecords(where, orderby, null);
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
        ArrayList<T> list = new ArrayList<T>();
        Cursor c = base.select(ALL_COLUMNS, where, orderby, limit);
        // The column index is looked up once, and every row is converted with the rowid read from
        // "_id"; a view without "_id" gives the position, as the adapters do.
        int rowidx = c.getColumnIndex("_id");
        try {
            while (c.moveToNext()) {
                long rowid = (rowidx == -1) ? c.getPosition() : c.getLong(rowidx);
                list.add(readRecordRow(rowid, c));
            }
        } finally {
            // The cursor is closed after all rows are read, or when a row fails, so readRecordRow
            // must copy what it needs and not keep the cursor.
            c.close();
        }
        return list;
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
        // Each loadCursor call runs the query again, so every reload reflects the current rows.
        return new ViewlessCursorAdapter<T>(false) {
            @Override
            @NonNull
            protected Cursor loadCursor(@Nullable CharSequence constraint) {
                return base.select(ALL_COLUMNS, where, orderby, limit);
            }

            @Override
            protected T convertItem(long id, @NonNull Cursor c) {
                return readRecordRow(id, c);
            }
        };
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
        return new ViewlessCursorAdapter<T>(true) {
            @Override
            @NonNull
            protected Cursor loadCursor(@Nullable CharSequence constraint) {
                // The WHERE clause is rebuilt from the current constraint on every load, and
                // constraint may be null.
                Clauses.WhereClause where = filterwhere.filter(constraint);
                return base.select(ALL_COLUMNS, where, orderby, limit);
            }

            @Override
            protected T convertItem(long id, @NonNull Cursor c) {
                return readRecordRow(id, c);
            }
        };
    }

    /**
     * Query the SQLite db, and return a single object matching query, if any
     * 
     * @param where The WHERE clause, use WHERE(...)
     * @return the object from the query or null
     * @see SQLiteTableBase#select
     */
    protected T getSingleRecord(Clauses.WhereClause where) {
        T t = null;
        // Only the first matching row is converted; any further rows are ignored.
        Cursor c = base.select(ALL_COLUMNS, where, null);
        int rowidx = c.getColumnIndex("_id");
        try {
            if (c.moveToNext()) {
                long rowid = (rowidx == -1) ? c.getPosition() : c.getLong(rowidx);
                t = readRecordRow(rowid, c);
            }
        } finally {
            c.close();
        }
        return t;
    }

    /**
     * Get the record from the ObjectTable matching the _id
     * 
     * @param rowid
     * @return The record or null if not found
     */
    protected T getRecordById(long rowid) {
        T t = null;
        // The rowid passed in is handed to readRecordRow as is, instead of being read back from
        // the cursor. A view's own rowid is always NULL, so a view is matched on its "_id".
        Cursor c = base.select(ALL_COLUMNS, (view != null) ? SQLiteBase.WHERE("_id=?", rowid)
                : SQLiteBase.WHERE_ROWID_IS(rowid));
        try {
            if (c.moveToFirst()) {
                t = readRecordRow(rowid, c);
            }
        } finally {
            c.close();
        }
        return t;
    }

    /**
     * Convert the data at the current cursor position into a T object
     */
    protected T readRecordRow(long rowid, Cursor c) {
        if (table != null) {
            return table.readRecordRow(rowid, c);
        } else if (view != null) {
            return view.readRecordRow(rowid, c);
        } else {
            // Reached only when a constructor was given null.
            throw new IllegalArgumentException("Constructed without an ObjectTable or ObjectView");
        }
    }

}
