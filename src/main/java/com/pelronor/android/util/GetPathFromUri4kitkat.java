/*
 * Chooses by scheme, then, for document Uris, by provider authority. Everything else goes to
 * dataColumn, which asks the content resolver for the _data column and turns every failure into
 * null.
 */
package com.pelronor.android.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.List;

/**
 * Turns the Uri a file picker returns (a file Uri, a content Uri, or from 4.4 on a document of the
 * storage, downloads or media provider) into the path of the local file, or null when it has none.
 */
public class GetPathFromUri4kitkat {

	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		List<String> segments = uri.getPathSegments();
		// Document Uris have the path document/<id>. Other content Uris skip this block and fall
		// through to the generic query at the end.
		if (segments.size() == 2 && "document".equals(segments.get(0))) {
			String id = DocumentsContract.getDocumentId(uri);
			// The limit of 2 splits only at the first colon, so a path that contains colons stays
			// whole in split[1].
			String[] split = id.split(":", 2);
			if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && split.length == 2) {
				// "primary:Download/a.doc", or "<volume>:..." on a removable card
				return ("primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory().getPath()
						: "/storage/" + split[0]) + "/" + split[1];
			}
			if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				if (id.startsWith("raw:")) {
					// The path is whatever follows the four-character raw: prefix.
					return id.substring(4);
				}
				// A purely numeric id is looked up as a row of the public downloads table.
				if (id.matches("\\d+")) {
					return dataColumn(context, ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)), null, null);
				}
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length == 2) {
				// Any type other than image or video is looked up in the audio table.
				Uri table = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
						: "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				return dataColumn(context, table, "_id=?", new String[] { split[1] });
			}
		}
		// Also reached by document Uris that no branch answers, such as a downloads id that is
		// neither raw nor numeric.
		return dataColumn(context, uri, null, null);
	}

	/** The "_data" column (the file's path) of the first row the provider gives for uri. */
	private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, args, null);
			// Only _data is requested, so it is column 0. A null cursor or an empty result gives
			// null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			// the provider has no such row or column
		} finally {
			// The cursor is closed on every path, including the early return.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
