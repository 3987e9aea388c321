/*
 * Gives Volley's disk cache a deleteFile that removes one entry and its file by key, through the
 * inherited remove.
 */
package com.pelronor.android.cache;

import java.io.File;

/**
 * Volley's disk cache with the deleteFile that CacheTool calls.
 */
public class DiskBasedCache extends com.android.volley.toolbox.DiskBasedCache {

	public DiskBasedCache(File rootDirectory) {
		super(rootDirectory);
	}

	/** Deletes the file of key and forgets its entry. */
	public synchronized void deleteFile(String key) {
		remove(key);
	}
}
