/*
 * Checks ViewlessCursorAdapter on cursors without an _id column, and that a cursor loaded after
 * release gets closed. It also checks IdProvidingCursor.wrapIfRequired, which adds an _id column
 * holding the row position only when a cursor lacks one.
 */
package com.alvovik.common.viewless;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.alvovik.common.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewlessCursorAdapterTest {

	/**
	 * Builds a cursor whose first column, named by the caller, holds 100, 101 and so on, and whose
	 * second holds the names; passing "_id" gives a cursor that already has ids.
	 */
	private static MatrixCursor names(String column, Object... rows) {
		MatrixCursor c = new MatrixCursor(new String[] { column, "name" });
		for (int i = 0; i < rows.length; i++) c.addRow(new Object[] { 100 + i, rows[i] });
		return c;
	}

	@Test
	public void aCursorWithoutIdGetsThePositionAsId() throws Exception {
		ViewlessCursorAdapter<String> adapter = new ViewlessCursorAdapter<String>(false) {
			@Override
			protected Cursor loadCursor(CharSequence constraint) {
				return names("code", "Kiwi", "Lime");
			}

			@Override
			protected String convertItem(long id, Cursor c) {
				return id + ":" + c.getString(c.getColumnIndexOrThrow("name"));
			}
		};
		TestApp.idleUntil(() -> adapter.getCount() == 2);
		// The second row's id is its position 1, not its code 101, and convertItem receives that
		// id.
		assertEquals(1, adapter.getItemId(1));
		assertEquals("1:Lime", adapter.getItem(1));
		// This adapter has no filter, so getFilter returns null.
		assertNull(adapter.getFilter());
		adapter.releaseResources();
	}

	@Test
	public void aCursorLoadedAfterReleaseIsClosed() throws Exception {
		MatrixCursor loaded = names("code", "Kiwi");
		ViewlessCursorAdapter<String> adapter = new ViewlessCursorAdapter<String>(false) {
			@Override
			protected Cursor loadCursor(CharSequence constraint) {
				return loaded;
			}

			@Override
			protected String convertItem(long id, Cursor c) {
				return c.getString(1);
			}
		};
		// Released right after construction; the cursor that loadCursor returns is still expected
		// to end up closed.
		adapter.releaseResources();
		TestApp.idleUntil(loaded::isClosed);
	}

	@Test
	public void onlyACursorWithoutIdIsWrapped() {
		// A null cursor gives null back.
		assertNull(IdProvidingCursor.wrapIfRequired(null));
		Cursor withId = names("_id", "Kiwi");
		assertSame(withId, IdProvidingCursor.wrapIfRequired(withId));
		withId.close();
		Cursor c = IdProvidingCursor.wrapIfRequired(names("code", "Kiwi", "Lime"));
		// _id is appended after the cursor's own columns, at index 2.
		assertArrayEquals(new String[] { "code", "name", "_id" }, c.getColumnNames());
		assertEquals(2, c.getColumnIndexOrThrow("_id"));
		c.moveToPosition(1);
		// In row 1, _id reads 1 as a long and "1" as a string, with integer type and never null,
		// while the original columns read through unchanged.
		assertEquals(1, c.getLong(2));
		assertEquals("1", c.getString(2));
		assertEquals(Cursor.FIELD_TYPE_INTEGER, c.getType(2));
		assertFalse(c.isNull(2));
		assertEquals(101, c.getInt(0));
		assertEquals("Lime", c.getString(c.getColumnIndex("name")));
		c.close();
	}
}
