package com.alvovik.common.viewless;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.database.StaleDataException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filterable;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.annotations.Nullable;
import com.alvovik.common.annotations.PublicAPI;
import com.alvovik.common.broadcast.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * This is a special type of adapter that makes it easier to use listviews
 * without needing to have a combination of custom views on it. Just tell us
 * how to show stuff inside of a ViewGroup (regardless of whether the view was
 * recycled or not) and the object you have. This makes it pretty easy to tell
 * us with each time the list is updated whether to redraw or to just update
 * part of it.
 * 
 * 
 */
@PublicAPI
public abstract class ViewlessAdapter<T> extends BaseAdapter implements Filterable {

	/**
	 * The data adapter that counts, ids and observers are forwarded to. It is null until
	 * setAdapter and again after releaseResources, and the guarded methods throw
	 * StaleDataException while it is null.
	 */
	private BaseAdapter adapter;
	private ViewProvider<T> viewprovider;
	private LoadingViewProvider loadingviewprovider;
	private UpdateReceiver updateReceiver;
	private boolean isLoading;
	private boolean errorOccurred;

	private class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ViewlessAdapter.this.onUpdateBroadcast();
		}
	}
	
	/**
	 * Kept so releaseResources can detach each observer from the inner adapter.
	 */
	private ArrayList<DataSetObserver> observers = new ArrayList<DataSetObserver>(1);

	/**
	 * 
	 * @return current {@link ViewProvider} which is used by this {@link ViewlessAdapter} or <code>null</code>
	 * if it has not been set yet.
	 */
    @PublicAPI
	public final ViewProvider<T> getViewProvider() {
    	return viewprovider;
	}

	/**
	 * Sets {@link ViewProvider} for this {@link ViewlessAdapter}.
	 *
	 * @param provider
	 */
    @PublicAPI
	public final void setViewProvider(@NonNull ViewProvider<T> provider) {
		viewprovider = provider;
	}

	@PublicAPI
	public final void setLoadingViewProvider(@NonNull LoadingViewProvider provider) {
		loadingviewprovider = provider;
	}

	/**
	 * 
	 * @return current loading state
	 */
	@PublicAPI
	public final boolean isLoading() {
		return isLoading;
	}

	/**
	 * 
	 * @return <code>true</code> if error occurred while loading (e.g. DB transaction)
	 */
	@PublicAPI
	public final boolean errorOccurred() {
		return errorOccurred;
	}

	/**
	 * Cleanup any resources if needed on your data. This calls
	 * {@link #onReleaseResources()}, unregisters the update broadcast receiver and
	 * all data set observers, and detaches the adapter and the view provider.
	 */
	@PublicAPI
	public final void releaseResources() {
		onReleaseResources();

		if (updateReceiver != null) {
			LocalBroadcastManager.unregisterReceiver(updateReceiver);	
			// Dropping the reference lets a later addUpdateBroadcastListener create a fresh
			// receiver.
			updateReceiver = null;
		}
		
		// Observers were registered on the inner adapter, so they are removed from it before it is
		// dropped.
		for(DataSetObserver observer : observers) {
			adapter.unregisterDataSetObserver(observer);
		}
		
		observers.clear();
		adapter = null;
		viewprovider = null;
	}

	/**
	 * @return whether this adapter supports filtering.
	 */
	@PublicAPI
	public abstract boolean allowsFiltering();

	/**
	 * Automatically allows you to listen for broadcasts for when things have
	 * changed and want to update the view.
	 * 
	 */
	@PublicAPI
	public final void addUpdateBroadcastListener(IntentFilter filter) {
		// One receiver is shared by all filters, so every matching broadcast ends in the same
		// onUpdateBroadcast call.
		if (updateReceiver == null) {
			updateReceiver = new UpdateReceiver();
		}
		
		LocalBroadcastManager.registerReceiver(updateReceiver, filter);
	}

	/**
	 * 
	 * Called when a broadcast matching one of the filters registered via
	 * {@link #addUpdateBroadcastListener(IntentFilter)} is received.
	 * 
	 */
	protected abstract void onUpdateBroadcast();

	/**
	 * Called from {@link #releaseResources()}; you should NOT call
	 * releaseResources() from here or you will be in an endless loop
	 */
	protected abstract void onReleaseResources();

	/**
	 * Returns the item for {@link #getItem(int)}.
	 * 
	 * @param position
	 * @return
	 */
	protected abstract T getItemAt(int position);

	@Override
	public final void registerDataSetObserver(DataSetObserver observer) {
		// Throws before recording the observer, so a released adapter never collects observers it
		// cannot forward.
		assertAdapterNotStale();
		observers.add(observer);
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
		// Tolerates a released adapter, so views may still unregister after releaseResources.
		if (adapter != null) adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public final void notifyDataSetChanged() {
		// Ignored after release instead of throwing.
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public final void notifyDataSetInvalidated() {
		if (adapter != null) adapter.notifyDataSetInvalidated();
	}

	@Override
	public final boolean isEmpty() {
		assertAdapterNotStale();
		return adapter.isEmpty();
	}

	@Override
	public final int getCount() {
		assertAdapterNotStale();
		return adapter.getCount();
	}

	public final T getItem(int position) {
		assertAdapterNotStale();
		// Goes through the subclass's getItemAt, so the subclass decides which object sits at each
		// position.
		return getItemAt(position);
	}

	@Override
	public final long getItemId(int position) {
		assertAdapterNotStale();
		return adapter.getItemId(position);
	}

	@Override
	public final boolean hasStableIds() {
		assertAdapterNotStale();
		if (isLoading) {
			showLoading(true);
		}
		return adapter.hasStableIds();
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		assertAdapterNotStale();
		// A view provider must be set before rows are drawn. With none set, this call throws
		// NullPointerException.
		return viewprovider.getView(getItem(position), convertView, parent);
	}

	public final int getItemViewType(int position) {
		assertAdapterNotStale();
		return viewprovider.getItemViewType(position);
	}

	public final int getViewTypeCount() {
		assertAdapterNotStale();
		return viewprovider.getViewTypeCount();
	}

	public final View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		// Drop-down rows reuse the normal row view.
		return getView(position, convertView, parent);
	}

	public final boolean areAllItemsEnabled() {
		assertAdapterNotStale();
		return viewprovider.areAllItemsEnabled();
	}

	public final boolean isEnabled(int position) {
		assertAdapterNotStale();
		return viewprovider.isEnabled(position);
	}

	private void assertAdapterNotStale() {
		if (adapter == null) throw new StaleDataException(
				"Adapter is not set or has already finished after calling releaseResources()");
	}

	protected final void setAdapter(@NonNull BaseAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Gets the string value associated with the look of it
	 * 
	 * @param item
	 * @return a printable string representation of the object
	 */
	protected CharSequence getStringRepresentation(T item) {
		// Falls back to String.valueOf, so this works both before a provider is set and after
		// release.
		return viewprovider != null ? viewprovider.getStringRepresentation(item) : String.valueOf(item);
	}

	protected void notifyLoadingStarted() {
		isLoading = true;
		errorOccurred = false;
		// Starting a load clears any earlier error.
		showLoading(true);
	}

	protected void notifyLoadingComplete() {
		isLoading = false;
		errorOccurred = false;
		showLoading(false);
	}

	/**
	 * Called by {@link ViewlessAdapter} subclasses when error occurs while loading next
	 * portion of data or when initial data is being loaded. E.g. error occurred during DB Transactions
	 */
	protected void notifyLoadingError() {
		isLoading = false;
		errorOccurred = true;
		showLoading(false);
	}

	private void showLoading(boolean show) {
		if (loadingviewprovider != null) {
			View loadingview = loadingviewprovider.getLoadingView();
			// INVISIBLE rather than GONE, so the loading view keeps its space in the layout.
			setVisibility(loadingview, show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void setVisibility(@Nullable final View view, final int visibility) {
		if (view != null) {
			// The loading notifications can come from a background thread, as in
			// ViewlessArrayAdapter. Posting makes the change run on the view's UI thread.
			view.post(new Runnable() {
				public void run() {
					try {
						view.setVisibility(visibility);
					}
					catch (Exception e) {
						Log.e("ViewlessAdapter", "Error setting visibility", e);
					}
				}
			});
		}
	}
}
