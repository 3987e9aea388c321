package com.pelronor.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GetTTFPath {

	/**
	 * Copies the bundled font from the assets to external storage and returns its path, or null
	 * when the copy fails.
	 */
	public static String getAssetsCacheFile(final Context context){
         
		final ProgressDialog dialog=new ProgressDialog(context);
		dialog.setTitle("提示");
		dialog.setMessage("加载中");
		dialog.setCancelable(false);
		dialog.show();
        	String filePath =Environment.getExternalStorageDirectory().getAbsolutePath()+"/fonts/DroidSansFallback.ttf";
        	Log.e("path", "filePath"+filePath);
        	File file = new File(filePath);
        	// FileOutputStream fails if the parent folder is missing, so it is created first.
        	if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

        	try {
				InputStream inputStream=context.getAssets().open("fonts/DroidSansFallback.ttf");
				try {
					// Opening the stream truncates any existing file, so the font is copied again
					// on every call.
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					try {
						int len = -1;
						byte[] tempBytes = new byte[1024]; 
						// read returns -1 at end of stream; the copy runs in 1024-byte chunks.
						while ((len = inputStream.read(tempBytes)) > 0) { 
			                fileOutputStream.write(tempBytes, 0, len);
			            }
						dialog.dismiss();
					} finally {
						// Dismissed in each finally so the dialog closes even when opening or
						// copying throws.
						dialog.dismiss();
						fileOutputStream.close();
					}
				} finally {
					dialog.dismiss();
				    inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The file may be absent or partial, so no path is given.
				return null;
			}
			 Log.e("path", "filePathnew"+file.getAbsolutePath());
	        return file.getAbsolutePath();
	    }
	}
