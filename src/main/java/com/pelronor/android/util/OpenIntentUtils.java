/*
 * Builds ACTION_VIEW intents that pair a Uri with a fixed MIME type, so the system offers the apps
 * registered for that type. The typed getters differ only in the type they pass.
 */
package com.pelronor.android.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 打开本地文件的Intent: an ACTION_VIEW intent for the viewer apps that take the file's type.
 */
public class OpenIntentUtils {

	private static Intent view(Uri uri, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Both are set in one call, because setData alone clears the type and setType alone clears
		// the data.
		intent.setDataAndType(uri, type);
		return intent;
	}

	private static Intent viewFile(String path, String type) {
		return view(Uri.fromFile(new File(path)), type);
	}

	public static Intent getImageFileIntent(String path) {
		return viewFile(path, "image/*");
	}

	public static Intent getWordFileIntent(String path) {
		return viewFile(path, "application/msword");
	}

	public static Intent getExcelFileIntent(String path) {
		return viewFile(path, "application/vnd.ms-excel");
	}

	public static Intent getPptFileIntent(String path) {
		return viewFile(path, "application/vnd.ms-powerpoint");
	}

	public static Intent getPdfFileIntent(String path) {
		return viewFile(path, "application/pdf");
	}

	public static Intent getChmFileIntent(String path) {
		return viewFile(path, "application/x-chm");
	}

	/** isFile: the text is a local file path; otherwise it is a URI. */
	public static Intent getTextFileIntent(String path, boolean isFile) {
		return isFile ? viewFile(path, "text/plain") : view(Uri.parse(path), "text/plain");
	}
}
