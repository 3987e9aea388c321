package com.pelronor.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

/**
 * The file path of what a picker returned: a file: uri's path, a document of the external
 * storage provider ("primary:dir/name"), or the _data column a content provider keeps.
 */
public class GetPathFromUri4kitkat {

	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.externalstorage.documents".equals(uri.getAuthority())) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			return Environment.getExternalStorageDirectory() + "/" + split[1];
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
