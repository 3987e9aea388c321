/*
 * Collects named result values; adding a key again replaces its value but keeps its first
 * position.
 */
package com.pelronor.android.demo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer of a DemoService call: its named values, in the order they were added.
 */
public class BusOutputResult {

	private Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void addValue(String key, Object value) {
		values.put(key, value);
	}
}
