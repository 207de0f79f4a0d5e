package com.alvovik.common.viewless;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.annotations.Nullable;
import com.alvovik.common.annotations.PublicAPI;

/**
 * This is a controller object for the UI pieces that helps identify the id of
 * the TextView to populate for the simple non-bindable behavior on the default
 * ArrayAdapter
 *
 *
 * Lets each class know how to show its own data in its widgets.
 *
 */
@PublicAPI
public final class SimpleViewProvider<T> implements ViewProvider<T> {

	/*
	 * These are used to retain the original values that were passed over when
	 * constructing the SimpleViewProvider
	 */
	private LayoutInflater mInflater;
	private int mResource;
	private int mFieldId;

	@PublicAPI
	public SimpleViewProvider(Context context, int resource, int textViewResourceId) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mResource = resource;
		this.mFieldId = textViewResourceId;
	}

	@Override
	@NonNull
	@PublicAPI
	public View getView(@Nullable T item, @Nullable View convertView,
			@Nullable ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			// With attachToRoot false the list attaches the row itself, and parent only supplies
			// layout parameters.
			view = mInflater.inflate(mResource, parent, false);
		}

		// A missing id leads to a NullPointerException and a non-TextView to a ClassCastException.
		// Both are rethrown as IllegalStateException with the cause kept.
		try {
			TextView text = view.findViewById(mFieldId);
			text.setText(this.getStringRepresentation(item));
			return view;
		} catch (RuntimeException e) {
			Log.e("BaseViewProvider",
					"You must supply a resource for a TextView");
			throw new IllegalStateException(
					"BaseViewProvider requires the resource to be a TextView", e);
		}
	}
	
	@Override
	@PublicAPI
	public int getItemViewType(int position) {
		// One view type and all rows enabled, the same defaults as AbstractViewProvider.
		return 0;
	}

	@Override
	@PublicAPI
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	@PublicAPI
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	@PublicAPI
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	@NonNull
	@PublicAPI
	public CharSequence getStringRepresentation(@Nullable T item) {
		return String.valueOf(item);
	}	
}
