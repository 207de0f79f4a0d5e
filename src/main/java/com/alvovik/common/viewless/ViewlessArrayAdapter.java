package com.alvovik.common.viewless;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.annotations.Nullable;
import com.alvovik.common.annotations.PublicAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * <p/>
 * This class provides the basic implementation of a ListAdapter that can load asynchronously
 * a List of Objects and display them using a {@link android.widget.ListView} without caring
 * what {@link android.view.View} is being used to display them.
 * Note that this adapter also provides filtering, similar to {@link android.widget.ArrayAdapter}
 * and thus you must ensure that all items present in the List returned
 * by {@link ViewlessArrayAdapter#getItemList()} overrides both the[ equals() ] and
 * [ toString() ] methods so that the filtering runs properly.
 * <p/>
 * You should extend this class and implement
 * {@link ViewlessArrayAdapter#getItemList()}.
 * <p/>
 * Don't use this class if you want to define your own loading construct or have a requirement
 * of some sort that would not work while using the Android on-board {@link java.util.List} and its features
 */
@PublicAPI
public abstract class ViewlessArrayAdapter<T> extends ViewlessAdapter<T> {

    /**
     * Holds the loaded and the filtered lists. The base class forwards counts, ids and observers
     * to it.
     */
    private InternalAdapter<T> adapter = new InternalAdapter<T>();
    /**
     * volatile because it is written on the calling thread and read by the loader's background
     * thread.
     */
    private volatile long lastRefreshTime;
    private volatile InternalLoaderTask loaderTask;


    @PublicAPI
    public ViewlessArrayAdapter() {
        super();
        setAdapter(adapter);
        // Posted to the main looper, so getItemList runs only after a subclass constructor has
        // set its fields.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                startLoadingData();
            }
        });
    }

    private void startLoadingData() {
        // The stamp is taken before the running-task check. If a load is already running, the new
        // stamp makes its loop fetch again instead of starting a second task.
        lastRefreshTime = System.nanoTime();

        if (loaderTask == null) {
            loaderTask = new InternalLoaderTask();
            loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public abstract List<T> getItemList();

    @Override
    @PublicAPI
    public final boolean allowsFiltering() {
        return true;
    }

    @Override
    protected void onUpdateBroadcast() {
        startLoadingData();
    }

    @Override
    @PublicAPI
    protected final void onReleaseResources() {
        // don't have any resources to release
    }

    @PublicAPI
    public int getPosition(T item) {
        return adapter.getPosition(item);
    }

    @Nullable
    public final Filter getFilter() {
        return adapter.getFilter();
    }


    @Override
    protected final T getItemAt(int position) {
        return adapter.getItem(position);
    }


    private class InternalLoaderTask extends AsyncTask<Void, Void, List<T>> {
        private long snapshotTime;

        @NonNull
        @Override
        protected List<T> doInBackground(Void... params) {
            // Notify the class that we are starting loading the data
            ViewlessArrayAdapter.this.notifyLoadingStarted();

            List<T> data;
            // Fetches until no refresh arrived during the fetch. For example, a fetch starts at
            // stamp 100 and a broadcast sets 250 midway. Because 100 != 250, the list is fetched
            // again under stamp 250.
            do {
                snapshotTime = lastRefreshTime;
                data = getItemList();
            }
            // repeat until data has been successfully fetched without "refresh" callback being called
            // in the meantime
            while (snapshotTime != lastRefreshTime);

            // Cleared here so that a later refresh starts a new task.
            loaderTask = null;
            ViewlessArrayAdapter.this.notifyLoadingComplete();

            // A null list from getItemList becomes an empty list, matching the non-null result.
            return data == null ? new ArrayList<T>() : data;
        }


        @Override
        protected void onPostExecute(@NonNull List<T> result) {
            // onPostExecute runs on the UI thread, so the list swap and the change notification
            // happen there.
            adapter.updateList(result);
            // A refresh that came after the last fetch, while loaderTask was still set, started no
            // task: it is fetched now.
            if (snapshotTime != lastRefreshTime) startLoadingData();
        }
    }

    /**
     * This is an adapter specifically used for holding and filtering the loaded
     * values. {@link ViewlessArrayAdapter} delegates its data handling to it.
     * <p/>
     * This adapter manages all the things associated with how you might
     * want to load and filter the values on the screen.
     *
     *
     */
    private static class InternalAdapter<T> extends BaseAdapter implements Filterable {
        private final Object mLock = new Object();
        private ArrayFilter mFilter;
        private List<T> mOriginalValues;
        private List<T> mObjects;
        private boolean isFiltering;
        private CharSequence prefix;

        public InternalAdapter() {
            this.mOriginalValues = Collections.emptyList();
            this.mObjects = this.mOriginalValues;
        }

        public void updateList(List<T> list) {
            // The lock guards mOriginalValues against the filter copying it on its worker thread.
            synchronized (this.mLock) {
                this.mOriginalValues = list != null ? list : Collections.<T>emptyList();
            }

            notifyDataSetChanged();
            // While filtering, the new list is shown through the last filter again.
            if (isFiltering) getFilter().filter(prefix);
        }

        @Override
        public void notifyDataSetChanged() {
            // While isFiltering is set, mObjects keeps the filter's result and is not rebuilt from
            // mOriginalValues.
            if (!isFiltering) {
                synchronized (this.mLock) {
                    // A copy, so later changes to the list returned by getItemList do not alter
                    // what is shown.
                    mObjects = new ArrayList<T>(mOriginalValues);
                }
            }

            super.notifyDataSetChanged();
        }

        public int getPosition(T item) {
            // indexOf compares with equals and gives -1 for an item not in the shown list.
            return this.mObjects.indexOf(item);
        }

        @Override
        public int getCount() {
            return this.mObjects.size();
        }

        public T getItem(int pos) {
            return this.mObjects.get(pos);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built by ViewlessAdapter through its ViewProvider. This adapter only
            // supplies data.
            throw new IllegalArgumentException("The getView on the InternalAdapeter should never be called");
        }

        public Filter getFilter() {
            if (this.mFilter == null) {
                this.mFilter = new ArrayFilter();
            }

            return this.mFilter;
        }

        /**
         * <p>An array filter constrains the content of the array adapter with
         * a prefix. Each item whose text and whose space-separated words all do not
         * start with the supplied prefix is removed from the list.</p>
         */
        private class ArrayFilter extends Filter {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence prefix) {
                isFiltering = true;
                InternalAdapter.this.prefix = prefix;
                final Filter.FilterResults results = new Filter.FilterResults();

                // A null or empty prefix yields a copy of all loaded values.
                if (prefix == null || prefix.length() == 0) {
                    final ArrayList<T> list;

                    synchronized (InternalAdapter.this.mLock) {
                        list = new ArrayList<T>(InternalAdapter.this.mOriginalValues);
                    }

                    results.values = list;
                    results.count = list.size();
                } else {
                    // Both sides are lowercased with the US locale, so matching ignores case.
                    final String prefixString = prefix.toString().toLowerCase(Locale.US);

                    final ArrayList<T> values;

                    synchronized (InternalAdapter.this.mLock) {
                        values = new ArrayList<T>(InternalAdapter.this.mOriginalValues);
                    }

                    final int count = values.size();

                    final ArrayList<T> newValues = new ArrayList<T>();

                    for (int i = 0; i < count; i++) {
                        final T value = values.get(i);
                        // Matching runs on toString, so items need a meaningful toString.
                        final String valueText = value.toString().toLowerCase(Locale.US);

                        // First match against the whole, non-splitted value
                        if (valueText.startsWith(prefixString)) {
                            newValues.add(value);
                        } else {
                            // Words are split on single spaces. For example, prefix "ap" keeps
                            // "Green Apple", because the word "apple" starts with "ap" even though
                            // "green apple" as a whole does not.
                            final String[] words = valueText.split(" ");
                            for (String word : words) {
                                if (word.startsWith(prefixString)) {
                                    newValues.add(value);
                                    break;
                                }
                            }
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Replaces the shown list with the filter result without copying it.
                InternalAdapter.this.mObjects = (List<T>) results.values;
                // An empty result invalidates the data instead of reporting a change.
                if (results.count > 0) {
                    InternalAdapter.this.notifyDataSetChanged();
                } else {
                    InternalAdapter.this.notifyDataSetInvalidated();
                }
            }
        }

    }


}
