/*
 * Builds SQL fragments for queries: where conditions with positional arguments, order-by and
 * group-by lists, a limit with an optional offset, and a having condition. Each type keeps its
 * text in a package-visible clause field, and WhereClause also keeps an args field. All
 * constructors are package-private, so instances are created only inside this package. Combining
 * WhereClauses returns a new object, whereas LimitClause.OFFSET changes and returns the same
 * object.
 */
package com.alvovik.common.sqlitelib;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.annotations.Nullable;
import com.alvovik.common.annotations.PublicAPI;

import java.util.Arrays;

public final class Clauses {
    private Clauses() {
    }

    /**
     * Interface to do custom filtering
     */
    public interface FilterClause {
        /**
         * Turns a user constraint, which may be null, into a WhereClause; the implementation
         * decides what null or empty input should match.
         */
        @NonNull WhereClause filter(@Nullable CharSequence constraint);
    }

    public static final class WhereClause {
        @NonNull String clause;
        /**
         * Values for the ? placeholders in clause, in placeholder order; null when there are none.
         */
        @Nullable String[] args;

        WhereClause(@NonNull String clause) {
            this.clause=clause;
        }

        /**
         * Each object is converted with toString, so every element must be non-null; a null array
         * leaves args null.
         */
        WhereClause(@NonNull String clause, @Nullable Object[] objs) {
            this.clause=clause;
            if (objs != null) {
                args=new String[objs.length];
                for (int i=0; i<objs.length; i++)
                    args[i]=objs[i].toString();
            }
        }

        WhereClause(@NonNull String clause, @Nullable String[] args) {
            this.clause=clause;
            this.args=args;
        }

        /**
         * Returns clause concatenated with arguments as string
         */
        @Override public String toString() {
            // Example: clause "a=?" with args ["1"] prints as "a=?: [1]".
            return clause+(args == null ? "" : ": "+Arrays.toString(args));
        }

        /**
         * Appends the clause AND ( mandatorily enclosed with parantheses )
         */
        @PublicAPI public WhereClause AND(@NonNull WhereClause where) {
            return merge("AND", where.clause, where.args);
        }

        /**
         * Appends the clause AND ( mandatorily enclosed with parantheses )
         */
        @PublicAPI public WhereClause AND(@NonNull String clause) {
            return merge("AND", clause, null);
        }

        /**
         * Appends the clause AND ( mandatorily enclosed with parantheses )
         */
        @PublicAPI public WhereClause AND(@NonNull String clause, @Nullable Object... objs) {
            return merge("AND", clause, objs);
        }

        /**
         * Appends the clause OR ( mandatorily enclosed with parantheses )
         */
        @PublicAPI public WhereClause OR(@NonNull WhereClause where) {
            return merge("OR", where.clause, where.args);
        }

        /**
         * Appends the clause OR ( mandatorily enclosed with parantheses )
         */
        @PublicAPI public WhereClause OR(@NonNull String clause) {
            return merge("OR", clause, null);
        }

        /**
         * Appends the clause OR ( mandatorily enclosed with parantheses )
         */
        @PublicAPI public WhereClause OR(@NonNull String clause, @Nullable Object... objs) {
            return merge("OR", clause, objs);
        }

        /**
         * Builds a new WhereClause and leaves this one unchanged; the added clause is wrapped in
         * parentheses so its own AND/OR binds first. Example: "a=?" with ["1"], merged through AND
         * with "b=? OR c=?" and objects 2, 3, gives "a=? AND (b=? OR c=?)" with ["1","2","3"].
         * args stays null when neither side has any.
         */
        private WhereClause merge(@NonNull String operator, @NonNull String clause, @Nullable Object[] objs) {
            String mergedClause=this.clause+" "+operator+" ("+clause+")";
            String[] mergedArgs=null;
            int oldargscount=(args==null ? 0 : args.length);
            int newargscount=(objs==null ? 0 : objs.length);

            if (oldargscount+newargscount>0) {
                mergedArgs=new String[oldargscount+newargscount];
                if (args!=null)
                    System.arraycopy(args, 0, mergedArgs, 0, oldargscount);
                // New values go after the existing ones because their placeholders come after this
                // clause's text.
                for (int i=0; i<newargscount; i++)
                    mergedArgs[oldargscount+i]=objs[i].toString();
            }

            return new WhereClause(mergedClause, mergedArgs);
        }
    }

    public static final class OrderByClause {
        @Nullable String clause;

        /**
         * A null array leaves clause null; an empty array gives an empty string.
         */
        OrderByClause(@Nullable Object[] orderby) {
            if (orderby != null)
                clause=getCSV(orderby);
        }
    }

    public static final class LimitClause {
        int limit;
        @NonNull String clause;

        LimitClause(int limit) {
            this.limit=limit;
            clause=String.valueOf(limit);
        }

        /**
         * Appends the OFFSET clause at the end of this limit.
         */
        public LimitClause OFFSET(int offset) {
            // The text is rebuilt from limit each time, so a second OFFSET call replaces the
            // first; for example, limit 10 with OFFSET(20) gives "10 OFFSET 20".
            clause=limit+" OFFSET "+offset;
            return this;
        }
    }

    public static final class GroupByClause {
        @Nullable String clause;

        GroupByClause(@Nullable Object[] groupby) {
            if (groupby != null)
                clause=getCSV(groupby);
        }
    }

    public static final class HavingClause {
        @Nullable String clause;

        HavingClause(@Nullable String having) {
            // Stored verbatim; there is no argument array, so any values must already be in the
            // text.
            clause=having;
        }
    }

    /**
     * Joins the elements' string forms with ", ", and a Column contributes its name through
     * toString; for example, [name, "age DESC"] becomes "name, age DESC", and an empty array
     * yields "".
     */
    private static String getCSV(Object[] arr) {
        StringBuilder sql=new StringBuilder();
        for (int i=0;i<arr.length;i++)
            sql.append(i>0 ? ", " : "").append(arr[i]);
        return sql.toString();
    }
}
