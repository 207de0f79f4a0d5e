package com.alvovik.common.sqlitelib;

import android.content.ContentValues;
import android.database.Cursor;

import com.alvovik.common.annotations.NonNull;

import java.util.regex.Pattern;

/**
 * A base class for all columns. Defines basic operations like interfacing with ContentValues, SQLite cursor.
 */
public abstract class Column<T> {
    /**
     * A letter first, then letters, digits or underscores. This rules out names that would need
     * quoting elsewhere.
     */
    private static final Pattern namepattern=Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]*$");

    /**
     * Defines valid constraints that are allowed on this type of columns.
     */
    public enum Constraint {
        NOT_NULL,
        ALLOW_NULL,
        UNIQUE_NOT_NULL,
        UNIQUE_ALLOW_NULL
    }

    enum DataType {
        BOOLEAN,
        INTEGER,
        BIGINT,
        TEXT,
        BLOB,
        FLOAT,
        DOUBLE;

        /**
         * The constant name goes straight into CREATE TABLE. SQLite derives affinity from it:
         * BIGINT is INTEGER, FLOAT and DOUBLE are REAL, BOOLEAN is NUMERIC.
         */
        @Override public String toString() {
            return name();
        }
    }

    // Protected fields
    protected String colName;

    // Private fields
    private DataType datatype;
    private Constraint colConstraint;
    private String   extraConstraints;

    Column(String colname, DataType datatype, Constraint defaultConstraint) {
        this(colname, datatype, defaultConstraint, null, null);
    }

    Column(String colname, DataType datatype, Constraint defaultConstraint, Constraint constraint) {
        this(colname, datatype, defaultConstraint, constraint, null);
    }

    Column(String colname, DataType datatype, Constraint defaultConstraint, Constraint constraint, String extraConstraints) {
        if (!namepattern.matcher(colname).matches())
            throw new IllegalArgumentException("Invalid column name : "+colname+". It must start with a letter and contain letters numbers or underscore charactes.");
        // Every SQLite table already has rowid, so these names would clash with or shadow it.
        if (colname.equals("_id") || colname.equals("rowid"))
            throw new IllegalArgumentException("_id or rowid column is not needed, it is always present as rowid.");

        this.colName=colname;
        this.datatype=datatype;
        // A null constraint takes the default without passing through filterConstraints. It runs
        // from this constructor before subclass fields are set, so overrides must not use them.
        this.colConstraint=constraint==null ? defaultConstraint : filterConstraints(constraint);
        this.extraConstraints=extraConstraints;
    }

    /**
     * Example: IntColumn("age") gives "`age` INTEGER NOT NULL ". With extraConstraints "DEFAULT 0"
     * it gives "`age` INTEGER NOT NULL DEFAULT 0".
     */
    final String getColSQL() {
        String colsql="`"+colName+"` "+getStorageDataType()+" ";
        switch (colConstraint) {
            case NOT_NULL: colsql+="NOT NULL "; break;
            // SQLite columns accept NULL unless told otherwise, so nothing is added.
            case ALLOW_NULL: colsql+=""; break;
            case UNIQUE_NOT_NULL: colsql+="NOT NULL UNIQUE "; break;
            case UNIQUE_ALLOW_NULL: colsql+="UNIQUE "; break;
        }
        colsql+=(extraConstraints!=null ? extraConstraints : "");

        return colsql;
    }

    /**
     * Gets the name of the database column
     */
    public final String getName() {
        return colName;
    }

    /**
     * Returns the actual column name in the database
     */
    @Override public final String toString() {
        return colName;
    }

    /**
     * Appends the alias to this column name in a ( column as alias ) format
     */
    public final String AS(String alias) {
        return colName+" as "+alias;
    }

    /**
     * Appends ascending operator
     */
    public final String ASC() {
        return colName+" ASC";
    }

    /**
     * Appends descending operator
     */
    public final String DESC() {
        return colName+" DESC";
    }

    /**
     * Gets the corresponding value from the cursor.
     *
     * @param c The cursor currently positioned at a row
     *
     * @return The correspoding value from the cursor
     */
    public final T getValue(Cursor c) {
        // Throws IllegalArgumentException if the cursor has no column by this name. A column
        // renamed with AS cannot be read this way.
        int index=c.getColumnIndexOrThrow(colName);
        return getValue(c, index);
    }

    /**
     * Puts the value in the content values that would be used wihile inserting a row. The object's data type must be
     * compatible with the column's data type.
     *
     * @param values The content values in which the value is put
     * @param value  The value to put in the column
     */
    public abstract void putValue(ContentValues values, T value);

    final DataType getStorageDataType() {
        return datatype;
    }

    /**
     * Checks if the constraint is valid for the current column. For example, constraints
     * like UNIQUE not allowed on BLOB columns.
     *
     * @param constraint The proposed constraint
     *
     * @return the constraint to apply to the column
     */
    abstract Constraint filterConstraints(@NonNull Constraint constraint);

    /**
     * Gets the value
     */
    protected abstract T getValue(Cursor c, int index);
}
