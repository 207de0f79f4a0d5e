package com.alvovik.common.viewless;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.annotations.Nullable;
import com.alvovik.common.annotations.PublicAPI;

/**
 * Implementation of {@link ViewProvider} which provides basic implementations of following methods:
 *
 * <ul>
 * <li>getItemViewType(position)</li>
 * <li>getViewTypeCount()</li>
 * <li>areAllItemsEnabled()</li>
 * <li>isEnabled(position)</li>
 * <li>getStringRepresentation(item)</li>
 * </ul>
 *
 */
@PublicAPI
public abstract class AbstractViewProvider<T> implements ViewProvider<T>{
	
	/**
	 * 
	 * @param position
	 * @return default implementation returns 0
	 */
	@PublicAPI
	public int getItemViewType(int position) {
		// One view type only, so every position maps to type 0. Subclasses returning other types
		// must raise getViewTypeCount so each type stays below the count.
		return 0;
	}

	/**
	 * 
	 * @return default implementation returns 1
	 */
	@PublicAPI
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * 
	 * @return default implementation returns true
	 */
	@PublicAPI
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * 
	 * @param position
	 * @return default implementation returns true
	 */
	@PublicAPI
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Default implementation is simply returning String value of item.
	 */
	@NonNull
	@PublicAPI
	public CharSequence getStringRepresentation(@Nullable T item) {
		// String.valueOf turns a null item into "null" instead of throwing, which keeps the
		// non-null return.
		return String.valueOf(item);
	}


    
	
}
