package com.alvovik.common.viewless;

import android.view.View;
import android.view.ViewGroup;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.annotations.Nullable;
import com.alvovik.common.annotations.PublicAPI;

/**
 * This interface provides methods that help you to fill out the views on the
 * screen (i.e. the View piece of the Model-View-Controller or MVC pattern for
 * development. If you are using a {@link ViewlessAdapter} that it will know how
 * to call this object to fill in the list associated with it.
 * 
 */
@PublicAPI
public interface ViewProvider<T> {

	/**
	 * This is a method that is associated with a given type of object that is
	 * in the list that you are trying to show out on the screen. You can use
	 * the convertView to help keep the system performing well, it is typically
	 * a bad idea to inflate views from the layout files in this method.
	 * Instead, this should be used for populating views with the data provided.
	 * 
	 * @param convertView
	 *            can be null or may be a previous version of a view (as a
	 *            recycled object)
	 * @param parent
	 *            is the ViewGroup that you are populating with the view type
	 * @return the current view that is populated with the object
	 */
	@NonNull
	@PublicAPI
	View getView(@Nullable T item, @Nullable View convertView, @Nullable ViewGroup parent);
	
	/**
	 * Basically defers to the {@link android.widget.BaseAdapter}
	 * getItemViewType(position) method.
	 * 
	 * @param position
	 * @return
	 */
	@PublicAPI
	int getItemViewType(int position);

	/**
	 * Basically defers to {@link android.widget.BaseAdapter} getViewTypeCount()
	 * method.
	 * 
	 * @return
	 */
	@PublicAPI
	int getViewTypeCount();

	/**
	 * Basically defers to {@link android.widget.BaseAdapter} areAllItemsEnabled
	 * method.
	 * 
	 * @return
	 */
	@PublicAPI
	boolean areAllItemsEnabled();

	/**
	 * Basically defers to {@link android.widget.BaseAdapter} isEnabled method.
	 * 
	 * @param position
	 * @return
	 */
	@PublicAPI
	boolean isEnabled(int position);
	
	/**
	 * Gets the string representation of the item (for things like filtering) and for the
	 * SimpleViewProvider mapping of objects to display values.
	 *
	 * @param item
	 * @return
	 */
	@NonNull
	@PublicAPI
	CharSequence getStringRepresentation(@Nullable T item);
	
	/**
	 * Outcome of one load: data arrived, loading failed, or it was stopped before finishing.
	 */
	public enum LoadingResult {
		SUCCESS,
		ERROR,
		CANCELLED
	}

}
