/*
 * Builds an attachment description from a file path, reading the name and size from the file at
 * that moment.
 */
package com.pelronor.android.db;

import java.io.File;

/**
 * A local file chosen to go with a mail or document: its path, name and size in bytes.
 */
public class Attachment {
	private String attPath;
	private String attName;
	private long attSize;

	public static Attachment GetFileInfo(String path) {
		File file = new File(path);
		Attachment att = new Attachment();
		att.attPath = path;
		att.attName = file.getName();
		// File.length() is 0 when the file is missing, so a bad path gives size 0, not an error.
		att.attSize = file.length();
		return att;
	}

	public String getattPath() {
		return attPath;
	}

	public String getattName() {
		return attName;
	}

	public long getattSize() {
		return attSize;
	}
}
