package com.alvovik.common.sqlitelib;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alvovik.common.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A class that represents a SQL View.<br/>
 * This class is not meant to be used directly.
 */

public abstract class SQLiteView extends SQLiteTableBase {
	
	/**
	 * Used only by assertIsValid. The view's real columns come from getSelectQueryForView, so the
	 * two must be kept in agreement by hand.
	 */
	private ArrayList<Column<?>> columns = new ArrayList<Column<?>>();
	private String viewname;
	
	/**
	 * Constructor.
	 * @param viewname The name of the view. SQLite Table names should match this: [a-zA-Z][a-zA-Z0-9_]*
	 */
	protected SQLiteView(@NonNull String viewname) {
		this(viewname, 0);
	}

	/**
	 * Constructor.
	 * @param viewname The name of the view. SQLite Table names should match this: [a-zA-Z][a-zA-Z0-9_]*
	 * @param flags {@link SQLiteTable#NOCREATE_NOUPGRADE}
	 */
	protected SQLiteView(@NonNull String viewname, int flags){
		// Views are always read-only. Besides 0, flags only makes sense as NOCREATE_NOUPGRADE.
		super(viewname, flags, true);
		this.viewname = viewname;
	}

	/** 
	 * Call this for adding columns to the table in the constructor, after super() call.
	 * @param cols The list of columns to add to the view
	 */
	protected final void addColumns(@NonNull Column<?>... cols) {
		for(Column<?> col : cols) {
			columns.add(col);
		}
	}

	/**
	 * Implement this for returning the SQL Query of the view.
	 * E.g. SELECT blah, blah, blah FROM table WHERE blah, blah, blah
	 * The select * should never be used in the query. Each column wanted to be in the view should be explicitly stated.
	 */
	@NonNull protected abstract String getSelectQueryForView();

	final void createView(@NonNull SQLiteDatabase db) throws SQLException {
		if(!isNoCreateNoUpgrade()) {
			// The view name is not quoted; it relies on the name pattern checked in the base
			// constructor.
			final String SQL = "CREATE VIEW " + viewname + " AS \n" + getSelectQueryForView();
			System.out.println(SQL);
			db.execSQL(SQL);
		}
	}
	
	/**
	 * With NOCREATE_NOUPGRADE set, the view is never created or dropped here.
	 */
	final void dropViewIfExists(@NonNull SQLiteDatabase db) throws SQLException {
		if(!isNoCreateNoUpgrade())
			db.execSQL("DROP VIEW IF EXISTS "+viewname);
	}
	
	@Override
	void assertIsValid(@NonNull KeywordList keywords) throws IllegalArgumentException {
		// The same name checks as for tables, without unique or index constraints.
		if(columns.size() == 0)
			throw new IllegalArgumentException("No columns found in the table `" + viewname + "`. Call addColumns() to add the columns to the table first.");
		
		HashMap<String, Column<?>> collist = new HashMap<String,Column<?>>();
		for(Column<?> col : columns) {
			String colname = col.getName();
			if(collist.put(colname, col) != null)
				throw new IllegalArgumentException("Column name `" + colname + "` in table `" + viewname + "` is multiply defined.");
			
			if(keywords.isKeyword(colname))
				throw new IllegalArgumentException("Column name `" + colname + "` in table `" + viewname + "`is not allowed since it is a keyword");
		}
	}
}
