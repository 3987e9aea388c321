/*
 * Measures a file or a folder tree by recursively summing file lengths and formats the total in
 * the largest unit it has reached. It also empties a folder depth-first while keeping the folder
 * itself.
 */
package com.pelronor.android.ui.oa;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具: the size of a file or folder, and emptying a folder.
 */
public class FileTools {

	/** 文件或文件夹的大小, 如 "0KB", "12.5KB", "3.2MB" */
	public static String getAutoFileOrFilesSize(String path) {
		long size = getSize(new File(path));
		DecimalFormat df = new DecimalFormat("0.##");
		if (size < 1024L * 1024) {
			// Any size under 1 MiB is shown in KB, however small, so 1536 bytes gives "1.5KB" and
			// 0 bytes gives "0KB".
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	/** 删除文件夹里的全部内容, 文件夹本身保留 */
	public static void clearFile(String path) {
		File[] children = new File(path).listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				clearFile(child.getPath());
			}
			child.delete();
		}
	}
}
