/*
 * Splits file names off slash-separated paths.
 */
package com.pelronor.android.util;

/**
 * File helpers.
 */
public class FileUtils {

	/** The file name of a path: what follows its last "/". */
	public static String getFileName(String path) {
		// With no slash, lastIndexOf gives -1, so the whole path comes back.
		return path.substring(path.lastIndexOf("/") + 1);
	}
}
