/*
 * Delivers intents to receivers registered in this process. Registration and removal edit one
 * static map, from each receiver to its filters, under that map's lock. sendBroadcast matches the
 * intent against the map on the calling thread. It then posts a single task to the main looper,
 * which calls every matched receiver. A receiver removed between the match and that task is
 * skipped, because the task looks the receiver up in the map again before calling it.
 */
package com.alvovik.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.appbase.AppBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Broadcasts within this process. A receiver gets an intent when one of the filters it was
 * registered with matches it, on the main thread, with the application context.
 */
public final class LocalBroadcastManager {

	/**
	 * Passed to IntentFilter.match as its log tag.
	 */
	private static final String TAG = "LocalBroadcastManager";

	/**
	 * Each receiver with every filter it was registered with. Guarded by itself, since broadcasts
	 * may be sent from background threads.
	 */
	private static final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receivers =
			new HashMap<BroadcastReceiver, ArrayList<IntentFilter>>();

	private LocalBroadcastManager() {
	}

	public static void registerReceiver(@NonNull BroadcastReceiver receiver, @NonNull IntentFilter filter) {
		synchronized (receivers) {
			ArrayList<IntentFilter> filters = receivers.get(receiver);
			if (filters == null) {
				filters = new ArrayList<IntentFilter>(1);
				receivers.put(receiver, filters);
			}
			// Registering the same receiver with the same filter twice keeps both entries, yet
			// sendBroadcast still calls the receiver only once.
			filters.add(filter);
		}
	}

	/**
	 * Removes the receiver with all its filters; a broadcast still on its way is not delivered to
	 * it.
	 */
	public static void unregisterReceiver(@NonNull BroadcastReceiver receiver) {
		synchronized (receivers) {
			receivers.remove(receiver);
		}
	}

	/**
	 * Each matching receiver gets the intent once, however many of its filters match.
	 */
	public static void sendBroadcast(@NonNull final Intent intent) {
		final Context context = AppBase.getAppContext();
		final ArrayList<BroadcastReceiver> matched = new ArrayList<BroadcastReceiver>();
		synchronized (receivers) {
			for (Map.Entry<BroadcastReceiver, ArrayList<IntentFilter>> entry : receivers.entrySet()) {
				for (IntentFilter filter : entry.getValue()) {
					// match returns a negative code when action, categories or data do not fit, so
					// any non-negative result counts; the break adds the receiver at its first
					// matching filter.
					if (filter.match(context.getContentResolver(), intent, false, TAG) >= 0) {
						matched.add(entry.getKey());
						break;
					}
				}
			}
		}
		// No task is posted when nothing matched.
		if (matched.isEmpty())
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (BroadcastReceiver receiver : matched) {
					boolean registered;
					synchronized (receivers) {
						registered = receivers.containsKey(receiver);
					}
					if (registered)
						receiver.onReceive(context, intent);
				}
			}
		});
	}
}
