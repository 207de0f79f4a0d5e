/*
 * Static helpers build the column arrays and clause objects passed to selects, and two fixed
 * column lists serve table and view queries. A store calls assertIsValid and then setSQLiteStore
 * on each registered table, view or split table in the given order, sharing one KeywordList across
 * them.
 */
package com.alvovik.common.sqlitelib;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.annotations.PublicAPI;

/**
 * A Common base class for SQLiteTable, SQLiteView, and SplitTableReadOnly
 */
public abstract class SQLiteBase {

    /**
     * Package-private, so only classes in this package can extend it.
     */
    SQLiteBase() {
    }

    /**
     * Used for tables: the rowid comes first as an "_id" column, which the query helper reads back
     * as each row's id.
     */
    protected static final String[] ALL_WITH_ROWID = new String[] { "rowid as _id", "*" };
    protected static final String[] ALL_WITHOUT_ROWID = new String[] { "*" };

    @NonNull
    public static @PublicAPI
    String[] COLUMNS(@NonNull String... columnNames) {
        return columnNames;
    }

    @NonNull
    public static @PublicAPI
    String[] COLUMNS(@NonNull Object... columns) {
        String[] colnames = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // String.valueOf turns each column object into its text; a null element becomes
            // "null".
            colnames[i] = String.valueOf(columns[i]);
        }
        return colnames;
    }

    @NonNull
    public static @PublicAPI
    Clauses.WhereClause WHERE(@NonNull String clause) {
        return new Clauses.WhereClause(clause);
    }

    @NonNull
    public static @PublicAPI
    Clauses.WhereClause WHERE(@NonNull String clause, @NonNull String... args) {
        return new Clauses.WhereClause(clause, args);
    }

    @NonNull
    public static @PublicAPI
    Clauses.WhereClause WHERE(@NonNull String clause, @NonNull Object... args) {
        return new Clauses.WhereClause(clause, args);
    }

    @NonNull
    public static @PublicAPI
    Clauses.WhereClause WHERE_ROWID_IS(long rowid) {
        // The id is written into the clause text, so 42 gives "rowid=42" with no bound args.
        return new Clauses.WhereClause("rowid=" + rowid);
    }

    @NonNull
    public static @PublicAPI
    Clauses.GroupByClause GROUPBY(@NonNull Object... groupby) {
        return new Clauses.GroupByClause(groupby);
    }

    @NonNull
    public static @PublicAPI
    Clauses.HavingClause HAVING(@NonNull String having) {
        return new Clauses.HavingClause(having);
    }

    @NonNull
    public static @PublicAPI
    Clauses.OrderByClause ORDERBY(@NonNull Object... orderby) {
        return new Clauses.OrderByClause(orderby);
    }

    @NonNull
    public static @PublicAPI
    Clauses.LimitClause LIMIT(int limit) {
        return new Clauses.LimitClause(limit);
    }

    abstract void assertIsValid(@NonNull KeywordList keywords);

    abstract void setSQLiteStore(@NonNull SQLiteStoreBase store);

}
