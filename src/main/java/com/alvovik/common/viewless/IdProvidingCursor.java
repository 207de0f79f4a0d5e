package com.alvovik.common.viewless;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Arrays;

/**
 * This class wraps a cursor and adds a _id column to it (as this column is typically required for
 * Loaders and ListViews). The _id column is appended after the existing columns and its value is
 * simply the position of the underlying cursor. All other columns are delegated to the underlying
 * cursor and only the _id column is special cased.
 * 
 * Use this cursor to handle cursors which don't have a _id column, but need one. Most Loaders
 * require a _id column, so that they can be used in ListViews (e.g. CursorLoader).
 * 
 */
final class IdProvidingCursor extends CursorWrapper {

	// the already existing cursor
	private Cursor cursor;

	private static String _ID = "_id";

	// internal column index for the _id column
	private int idColumnIndex;

	// available columns of the cursor (existing columns + _id)	
	private String[] columnNames;

	// number of columns of cursor + 1
	private int newColumnCount;

	/**
	 * Private so wrapping only happens through wrapIfRequired. The check below still rejects a
	 * cursor that already has an _id column, since two columns of that name would make lookups
	 * ambiguous.
	 */
	private IdProvidingCursor(Cursor cursor) {
		super(cursor);

		if (cursor.getColumnIndex(_ID) != -1) {
			throw new IllegalArgumentException("Cursor already has " + _ID + " column.");
		}

		this.cursor = cursor;
		// The extra column takes the first index past the wrapped columns. For example, 3 columns
		// at 0..2 give _id index 3 and a count of 4.
		this.idColumnIndex = this.cursor.getColumnCount();
		this.newColumnCount = this.cursor.getColumnCount() + 1;
	}

	/**
	 * Cursor will be wrapped with {@link IdProvidingCursor} if the given cursor is not null
	 * and doesn't contain the {@link IdProvidingCursor#_ID} column yet.
	 * 
	 * @param cursor
	 * @return
	 * @see IdProvidingCursor
	 */
	public static Cursor wrapIfRequired(Cursor cursor) {
		if (cursor == null) {
			return cursor;
		}

		if (cursor.getColumnIndex(_ID) == -1) {
			return new IdProvidingCursor(cursor);
		}

		return cursor;
	}

	@Override
	public int getColumnIndex(String columnName) {
		// _id is answered here. Every other name goes to the wrapped cursor, which knows nothing
		// of the extra column.
		if (_ID.equals(columnName)) {
			return idColumnIndex;
		}
		return cursor.getColumnIndex(columnName);
	}

	@Override
	public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
		if (_ID.equals(columnName)) {
			return idColumnIndex;
		}
		return cursor.getColumnIndexOrThrow(columnName);
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columnIndex == idColumnIndex ? _ID : cursor.getColumnName(columnIndex);
	}

	@Override
	public String[] getColumnNames() {
		if (columnNames == null) {
			// Built once and cached. copyOf pads the new last slot with null, which is then filled
			// with _id. The same array is returned on every call.
			columnNames = Arrays.copyOf(cursor.getColumnNames(), newColumnCount);
			columnNames[newColumnCount - 1] = _ID;
		}
		return columnNames;
	}

	@Override
	public int getColumnCount() {
		return newColumnCount;
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		// The id has no blob form, so null is returned for it.
		return columnIndex == idColumnIndex ? null : cursor.getBlob(columnIndex);
	}

	@Override
	public String getString(int columnIndex) {
		// The id is the wrapped cursor's current row position, so it is -1 before the first move.
		return columnIndex == idColumnIndex ? String.valueOf(cursor.getPosition()) : cursor.getString(columnIndex);
	}

	@Override
	public short getShort(int columnIndex) {
		// The cast keeps only 16 bits. For example, position 40000 reads back as -25536.
		return columnIndex == idColumnIndex ? (short) cursor.getPosition() : cursor.getShort(columnIndex);
	}

	@Override
	public int getInt(int columnIndex) {
		return columnIndex == idColumnIndex ? cursor.getPosition() : cursor.getInt(columnIndex);
	}

	@Override
	public long getLong(int columnIndex) {
		return columnIndex == idColumnIndex ? cursor.getPosition() : cursor.getLong(columnIndex);
	}

	@Override
	public float getFloat(int columnIndex) {
		return columnIndex == idColumnIndex ? cursor.getPosition() : cursor.getFloat(columnIndex);
	}

	@Override
	public double getDouble(int columnIndex) {
		return columnIndex == idColumnIndex ? cursor.getPosition() : cursor.getDouble(columnIndex);
	}
	
	@Override
	public boolean isNull(int columnIndex) {
		return columnIndex == idColumnIndex ? false : cursor.isNull(columnIndex);
	}
	
	@Override
	public int getType(int columnIndex) {
		return columnIndex == idColumnIndex ? Cursor.FIELD_TYPE_INTEGER : cursor.getType(columnIndex);
	}

}
