/*
 * Concrete column types, each pairing a Java value type with a storage type name for the schema
 * and a set of allowed constraints. Each class passes its storage type and default constraint to
 * the Column constructor. When a caller supplies a constraint, Column runs it through
 * filterConstraints, which returns it if allowed or throws IllegalArgumentException; with no
 * constraint, the default is used unchanged. getValue reads a value from a cursor at a given
 * index, and putValue writes a value into ContentValues under the column name for insertion.
 */
package com.alvovik.common.sqlitelib;

import android.content.ContentValues;
import android.database.Cursor;

import com.alvovik.common.annotations.NonNull;

/**
 * Contains all derived column classes.
 */
public final class ColumnTypes {

    // region Integer Column
    /**
     * This column is mapped to a Integer field
     */
    public static final class IntColumn extends Column<Integer> {
        /**
         * Defaults to NOT_NULL with no extra constraint SQL.
         */
        public IntColumn(String colname) {
            this(colname, Constraint.NOT_NULL, null);
        }

        public IntColumn(String colname, Constraint constraint) {
            this(colname, constraint, null);
        }

        /**
         * extraConstraints is appended as is after the constraint keywords; for example, ("age",
         * UNIQUE_NOT_NULL, "DEFAULT 0") produces "`age` INTEGER NOT NULL UNIQUE DEFAULT 0".
         */
        public IntColumn(String colname, Constraint constraint, String extraConstraints) {
            super(colname, DataType.INTEGER, Constraint.NOT_NULL, constraint, extraConstraints);
        }

        /**
         * Only the non-null forms are accepted, so ALLOW_NULL and UNIQUE_ALLOW_NULL throw. This
         * runs inside the Column constructor before the object is fully built, so it must not rely
         * on instance state.
         */
        @Override Constraint filterConstraints(@NonNull Constraint constraint) {
            switch (constraint) {
                case NOT_NULL:
                case UNIQUE_NOT_NULL:
                    return constraint;

                default:
                    throw new IllegalArgumentException("Constraint "+constraint.name()+" is not allowed in "+getClass().getSimpleName());
            }
        }

        @Override protected Integer getValue(Cursor c, int index) {
            // Reads a 32-bit int at the index; the cursor must already be positioned on a row.
            return c.getInt(index);
        }

        @Override public void putValue(ContentValues values, Integer value) {
            // The value is keyed by the column's name, so an insert using these values writes it
            // to this column.
            values.put(colName, value);
        }
    }
    // endregion

    // region Long Column
    /**
     * This column is mapped to a Long field
     */
    public static final class LongColumn extends Column<Long> {
        public LongColumn(String colname) {
            this(colname, Constraint.NOT_NULL, null);
        }

        public LongColumn(String colname, Constraint constraint) {
            this(colname, constraint, null);
        }

        public LongColumn(String colname, Constraint constraint, String extraConstraints) {
            // SQLite gives the BIGINT type name integer affinity, so stored values keep the full
            // 64-bit range that getLong reads.
            super(colname, DataType.BIGINT, Constraint.NOT_NULL, constraint, extraConstraints);
        }

        /**
         * Same rule as IntColumn: only NOT_NULL and UNIQUE_NOT_NULL pass.
         */
        @Override Constraint filterConstraints(@NonNull Constraint constraint) {
            switch (constraint) {
                case NOT_NULL:
                case UNIQUE_NOT_NULL:
                    return constraint;

                default:
                    throw new IllegalArgumentException("Constraint "+constraint.name()+" is not allowed in "+getClass().getSimpleName());
            }
        }

        @Override protected Long getValue(Cursor c, int index) {
            return c.getLong(index);
        }

        @Override public void putValue(ContentValues values, Long value) {
            values.put(colName, value);
        }
    }
    // endregion

    // region String Column
    /**
     * This column is mapped to a String field
     */
    public static final class StringColumn extends Column<String> {
        public StringColumn(String colname) {
            this(colname, Constraint.NOT_NULL, null);
        }

        public StringColumn(String colname, Constraint constraint) {
            this(colname, constraint, null);
        }

        public StringColumn(String colname, Constraint constraint, String extraConstraints) {
            super(colname, DataType.TEXT, Constraint.NOT_NULL, constraint, extraConstraints);
        }

        /**
         * Text is the only type here that accepts all four constraints, including the nullable and
         * unique-nullable ones.
         */
        @Override Constraint filterConstraints(@NonNull Constraint constraint) {
            switch (constraint) {
                case NOT_NULL:
                case ALLOW_NULL:
                case UNIQUE_NOT_NULL:
                case UNIQUE_ALLOW_NULL:
                    return constraint;

                default:
                    throw new IllegalArgumentException("Constraint "+constraint.name()+" is not allowed in "+getClass().getSimpleName());
            }
        }

        @Override protected String getValue(Cursor c, int index) {
            return c.getString(index);
        }

        @Override public void putValue(ContentValues values, String value) {
            values.put(colName, value);
        }
    }
    // endregion

    // region Boolean Column
    /**
     * This column is mapped to a Boolean field
     */
    public static final class BooleanColumn extends Column<Boolean> {
        /**
         * There is only this constructor, so the constraint is always the NOT_NULL default;
         * filterConstraints is never reached from it, because Column skips the filter when no
         * constraint is given.
         */
        public BooleanColumn(String colname) {
            super(colname, DataType.BOOLEAN, Constraint.NOT_NULL);
        }

        @Override Constraint filterConstraints(@NonNull Constraint constraint) {
            switch (constraint) {
                case NOT_NULL:
                    return constraint;

                default:
                    throw new IllegalArgumentException("Constraint "+constraint.name()+" is not allowed in "+getClass().getSimpleName());
            }
        }

        @Override protected Boolean getValue(Cursor c, int index) {
            // Only a stored 1 reads as true; any other integer reads as false.
            return c.getInt(index)==1;
        }

        @Override public void putValue(ContentValues values, Boolean value) {
            // getValue expects a stored true to read back as the integer 1.
            values.put(colName, value);
        }
    }
    // endregion

    // region Float Column
    /**
     * This column is mapped to a Float field
     */
    public static final class FloatColumn extends Column<Float> {
        public FloatColumn(String colname) {
            this(colname, Constraint.NOT_NULL, null);
        }

        public FloatColumn(String colname, Constraint constraint) {
            this(colname, constraint, null);
        }

        public FloatColumn(String colname, Constraint constraint, String extraConstraints) {
            // SQLite gives the FLOAT type name real affinity, and getFloat narrows the stored
            // value to single precision on read.
            super(colname, DataType.FLOAT, Constraint.NOT_NULL, constraint, extraConstraints);
        }

        /**
         * Only NOT_NULL and UNIQUE_NOT_NULL pass.
         */
        @Override Constraint filterConstraints(@NonNull Constraint constraint) {
            switch (constraint) {
                case NOT_NULL:
                case UNIQUE_NOT_NULL:
                    return constraint;

                default:
                    throw new IllegalArgumentException("Constraint "+constraint.name()+" is not allowed in "+getClass().getSimpleName());
            }
        }

        @Override protected Float getValue(Cursor c, int index) {
            return c.getFloat(index);
        }

        @Override public void putValue(ContentValues values, Float value) {
            values.put(colName, value);
        }
    }
    // endregion

    // region Double Column
    /**
     * This column is mapped to a Double field
     */
    public static final class DoubleColumn extends Column<Double> {
        public DoubleColumn(String colname) {
            this(colname, Constraint.NOT_NULL, null);
        }

        public DoubleColumn(String colname, Constraint constraint) {
            this(colname, constraint, null);
        }

        public DoubleColumn(String colname, Constraint constraint, String extraConstraints) {
            // DOUBLE also has real affinity, so this class and FloatColumn store values the same
            // way and differ only in read precision.
            super(colname, DataType.DOUBLE, Constraint.NOT_NULL, constraint, extraConstraints);
        }

        @Override Constraint filterConstraints(@NonNull Constraint constraint) {
            switch (constraint) {
                case NOT_NULL:
                case UNIQUE_NOT_NULL:
                    return constraint;

                default:
                    throw new IllegalArgumentException("Constraint "+constraint.name()+" is not allowed in "+getClass().getSimpleName());
            }
        }

        @Override protected Double getValue(Cursor c, int index) {
            return c.getDouble(index);
        }

        @Override public void putValue(ContentValues values, Double value) {
            values.put(colName, value);
        }
    }
    // endregion

    // region Blob Column
    /**
     * This column is mapped to a BLOB field
     */
    public static final class BlobColumn extends Column<byte[]> {
        /**
         * Unlike the other types, a blob defaults to ALLOW_NULL. There is no two-argument
         * constructor, so a NOT_NULL blob needs the three-argument form, with null accepted for
         * extraConstraints.
         */
        public BlobColumn(String colname) {
            this(colname, Constraint.ALLOW_NULL, null);
        }

        public BlobColumn(String colname, Constraint constraint, String extraConstraints) {
            super(colname, DataType.BLOB, Constraint.ALLOW_NULL, constraint, extraConstraints);
        }

        /**
         * The UNIQUE variants throw, so a blob column can be required or optional but never
         * unique.
         */
        @Override Constraint filterConstraints(@NonNull Constraint constraint) {
            switch (constraint) {
                case NOT_NULL:
                case ALLOW_NULL:
                    return constraint;

                default:
                    throw new IllegalArgumentException("Constraint "+constraint.name()+" is not allowed in "+getClass().getSimpleName());
            }
        }

        @Override protected byte[] getValue(Cursor c, int index) {
            return c.getBlob(index);
        }

        @Override public void putValue(ContentValues values, byte[] value) {
            values.put(colName, value);
        }
    }
    // endregion

    private ColumnTypes() {
    }
}
