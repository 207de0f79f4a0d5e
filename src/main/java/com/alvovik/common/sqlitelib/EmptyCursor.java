/*
 * Gives cursor-based code a cursor that has no rows and an _id column.
 */
package com.alvovik.common.sqlitelib;

import android.database.Cursor;
import android.database.MatrixCursor;

/**
 * A cursor with an _id column and no rows.
 */
final class EmptyCursor extends MatrixCursor {

	private EmptyCursor() {
		// The zero is only the initial row capacity.
		super(new String[] { "_id" }, 0);
	}

	/**
	 * A new cursor on every call, since the adapter that takes it closes it when it is replaced.
	 */
	static Cursor getInstance() {
		return new EmptyCursor();
	}
}
