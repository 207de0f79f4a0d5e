/*
 * Adapts a cursor-backed data source to ViewlessAdapter through a hidden CursorAdapter that builds
 * no views and only holds the current cursor. Rows are loaded off the main thread, either by a
 * loader task with no constraint or by the filter with the typed constraint; both call loadCursor
 * and hand the result to changeCursor, which closes the previous cursor. Refresh requests share
 * lastRefreshTime and loaderTask, so repeated broadcasts merge into one running task. After
 * onReleaseResources the inner adapter is null, and cursors that arrive later are closed instead
 * of shown.
 */
package com.alvovik.common.viewless;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filter;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.annotations.Nullable;
import com.alvovik.common.annotations.PublicAPI;

public abstract class ViewlessCursorAdapter<T> extends ViewlessAdapter<T> {
	private static String TAG = "ViewlessCursorAdapter";

	// do not modify!!
	public static int DEBUG_LOADING_DELAY_MILLIS = 0;

	private Filter filter;
	private CursorAdapter cursoradapter;
	private volatile InternalLoaderTask loaderTask;
	private volatile long lastRefreshTime;
	private boolean isFiltering;
	private CharSequence constraint;

	private class InternalCursorFilter extends Filter {

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			return getStringRepresentation((T) resultValue);
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			Log.d(TAG, "Filtering data for : " + constraint);
			// From the first filter call on, every refresh in startLoadingData goes through the
			// filter with this constraint instead of the loader task.
			isFiltering = true;
			ViewlessCursorAdapter.this.constraint = constraint;
			FilterResults result = new FilterResults();
			result.count = 0;
			result.values = null;

			try {
				Cursor cursor = loadCursor(constraint);
				try {
					if (DEBUG_LOADING_DELAY_MILLIS > 0) {
						Thread.sleep(DEBUG_LOADING_DELAY_MILLIS);
					}
				} catch (Exception e) {
					// ignore
				}

				// If loadCursor throws, count stays 0 and values stay null, so publishResults
				// hands null to changeCursor and the list empties.
				result.count = cursor.getCount();
				result.values = cursor;
			} catch (Exception e) {
				Log.e(TAG, "Exception in performFiltering", e);
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (closeIfReleased((Cursor) results.values)) return;
			Cursor oldCursor = getCursorAdapter().getCursor();
			Cursor newCursor = (Cursor) results.values;
			// Skips a swap, and the onCursorChanged call that comes with it, when the same cursor
			// comes back.
			if (newCursor != oldCursor) {
				getCursorAdapter().changeCursor(newCursor);
			}
		}
	}

	private class InternalCursorAdapter extends CursorAdapter {

		@SuppressWarnings("deprecation")
		public InternalCursorAdapter() {
			super(null, null, 0);
		}

		@Nullable
		@Override
		public final View newView(Context context, Cursor cursor, ViewGroup parent) {
			return null;
		}

		@Override
		public final void bindView(View view, Context context, Cursor cursor) {
			// do nothing
		}

		@Override
		public final Cursor swapCursor(Cursor newCursor) {
			// changeCursor calls this method, so every cursor from the loader or the filter is
			// wrapped by IdProvidingCursor.wrapIfRequired and then reported through
			// onCursorChanged.
			Cursor oldCursor = super.swapCursor(IdProvidingCursor.wrapIfRequired(newCursor));
			onCursorChanged();
			return oldCursor;
		}
	}

	private class InternalLoaderTask extends AsyncTask<Void, Void, Cursor> {
		private long startTime;

		@Override
		@Nullable
		protected Cursor doInBackground(Void... params) {
			notifyLoadingStarted();
			Cursor cursor = null;
			// Reloads until no refresh arrived during the pass: a refresh at t1 sets startTime to
			// t1, and a broadcast at t2 while loading only moves lastRefreshTime, because
			// loaderTask is set, so t1 != t2 closes the stale cursor and loads again.
			do {
				startTime = lastRefreshTime;
				try {
					if (cursor != null) {
						cursor.close();
					}
					cursor = loadCursor(null);
					try {
						if (DEBUG_LOADING_DELAY_MILLIS > 0) {
							Thread.sleep(DEBUG_LOADING_DELAY_MILLIS);
						}
					} catch (Exception e) {
						// ignore
					}

					// Forces the query to run here on the background thread rather than later on
					// the main thread.
					cursor.getCount();// call method to load cursor into memory
				} catch (Exception e) {
					Log.e(TAG, "Exception in Loading data", e);
					if (cursor != null) {
						cursor.close();
					}
					cursor = null;
				}
			} while (startTime != lastRefreshTime);

			// Cleared before returning so a later refresh starts a new task instead of relying on
			// this one.
			loaderTask = null;

			if (cursor == null) {
				notifyLoadingError();
			} else {
				notifyLoadingComplete();
			}

			return cursor;
		}

		@Override
		protected void onPostExecute(@Nullable Cursor newCursor) {
			if (!closeIfReleased(newCursor)) {
				getCursorAdapter().changeCursor(newCursor);
				// A refresh that came after the last pass, while loaderTask was still set, started
				// no task: it is loaded now.
				if (startTime != lastRefreshTime) startLoadingData();
			}
		}
	}

	@PublicAPI
	protected ViewlessCursorAdapter(boolean allowFiltering) {
		this.cursoradapter = new InternalCursorAdapter();
		super.setAdapter(cursoradapter);

		if (allowFiltering) {
			this.filter = new InternalCursorFilter();
		}

		// Posted to the main looper, so the load starts after a subclass constructor has set the
		// fields that loadCursor may use.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				startLoadingData();
			}
		});
	}

	@Override
	protected void onUpdateBroadcast() {
		startLoadingData();
	}

	private void startLoadingData() {
		if (isFiltering) { // in filtering mode, the filter queries again with its last constraint
			filter.filter(constraint);
			return;
		}
		// The timestamp serves only as a token that the loader loop compares to see whether a
		// newer refresh arrived.
		lastRefreshTime = System.nanoTime();

		if (loaderTask == null) {
			loaderTask = new InternalLoaderTask();
			loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	@PublicAPI
	public void onReleaseResources() {
		// changeCursor closes the current cursor; the null field then makes closeIfReleased close
		// any cursor still arriving from a loader or the filter.
		cursoradapter.changeCursor(null);
		cursoradapter = null;
	}

	private CursorAdapter getCursorAdapter() {
		return cursoradapter;
	}

	/**
	 * A cursor that arrives after releaseResources is closed, not shown, and true is returned.
	 */
	private boolean closeIfReleased(@Nullable Cursor cursor) {
		if (cursoradapter != null) return false;
		if (cursor != null) cursor.close();
		return true;
	}

	@NonNull
	@PublicAPI
	protected abstract Cursor loadCursor(@Nullable CharSequence constraint);

	@Nullable
	@PublicAPI
	protected abstract T convertItem(long id, @NonNull Cursor cursor);

	@PublicAPI
	protected void onCursorChanged() {
		// do nothing
	}

	@Override
	@Nullable
	@PublicAPI
	public final T getItemAt(int position) {
		// CursorAdapter.getItem returns null when no cursor is set, otherwise the cursor itself
		// moved to that row, so convertItem reads the current row.
		Object item = cursoradapter.getItem(position);

		if (item == null) {
			return null;
		}
		if (item instanceof Cursor) {
			Cursor c = (Cursor) item;
			long id = getItemId(position);
			return convertItem(id, c);
		} else {
			throw new IllegalStateException("Unexpected object in getItem : " + item.getClass());
		}
	}

	@Override
	@PublicAPI
	public final boolean allowsFiltering() {
		// Fixed by the constructor argument; without filtering, getFilter returns null.
		return filter != null;
	}

	@Nullable
	@PublicAPI
	public final Filter getFilter() {
		return filter;
	}
}
