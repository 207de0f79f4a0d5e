package com.alvovik.common.viewless;

import android.view.View;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.annotations.PublicAPI;

/**
 * Adds ability to provide view which should be visible while ViewlessAdapter is being loaded.
 * 
 */
@PublicAPI
public interface LoadingViewProvider {
	
	/**
	 * @return View object for showing progress bar while data is being loaded.
	 */
	@NonNull
	@PublicAPI
	View getLoadingView();

}
