/*
 * Adapter whose getItemList waits on a static latch, then counts the load and returns a static
 * list. reset restores four names, an open latch and a zero count, so tests call it before
 * building a Fruits.
 */
package com.alvovik.common.viewless;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An app's adapter of fruit names. What it reads is static, so each test sets it: the list, a
 * gate that holds loading back, and the count of loads.
 */
class Fruits extends ViewlessArrayAdapter<String> {
	static volatile List<String> list;
	static volatile CountDownLatch gate;
	static final AtomicInteger loads = new AtomicInteger();

	static void reset() {
		list = Arrays.asList("Green Apple", "Apricot", "Banana", "Cherry");
		gate = new CountDownLatch(0);
		loads.set(0);
	}

	@Override
	public List<String> getItemList() {
		try {
			// A test that sets a latch of one holds every load here until countDown, keeping the
			// adapter loading.
			gate.await();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		loads.incrementAndGet();
		return list;
	}
}
