/*
 * Streams an HTTP response body into a file at the given path, either truncating it or appending
 * to it to resume a partial download. Progress goes to an optional RequestCallBackHandler: one
 * forced update before copying, one after each read of up to 4096 bytes, and a final forced one. A
 * false answer from the callback aborts the download. The method returns the file, or null when
 * the path is blank or the first update declines.
 */
package com.pelronor.xutils.http.client.callback;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 直接响应为文件的下载返回处理Handler（例如：.zip .rar .png .jpg .mp3等等）
 */
public class FileDownloadHandler {

    public FileDownloadHandler() {
    }

    public File handleEntity(HttpEntity responseEntity, RequestCallBackHandler callBackHandler, String target, boolean isResume) throws IOException {

        // TextUtils.isEmpty covers null and zero length, and the trim test also rejects a
        // whitespace-only path, so nothing is created for these.
        if (TextUtils.isEmpty(target) || target.trim().length() == 0) return null;

        File targetFile = new File(target);
        // createNewFile throws IOException when the parent directory does not exist.
        if (!targetFile.exists()) {
            targetFile.createNewFile();
        }
        long current = 0;

        FileOutputStream fileOutputStream = null;
        // When resuming, counting starts at the bytes already on disk and the stream appends to
        // them; otherwise the stream truncates the file.
        if (isResume) {
            current = targetFile.length();
            fileOutputStream = new FileOutputStream(target, true);
        } else {
            fileOutputStream = new FileOutputStream(target);
        }

        InputStream inputStream = null;
        try {
            inputStream = responseEntity.getContent();
            // Worked example: 1000 bytes already on disk plus a content length of 500 gives a
            // total of 1500. An unknown length of -1 gives current - 1.
            long total = current + responseEntity.getContentLength();
            // Only a body known to be empty is skipped; one of unknown length (negative, as for a
            // chunked answer) is copied all the same, up to its end.
            if (responseEntity.getContentLength() != 0) {
                // Declining here returns null, but the file has already been created, and
                // truncated when not resuming; the finally block still closes both streams.
                if (callBackHandler != null && !callBackHandler.updateProgress(total, current, true)) { // 下载前更新一次状态
                    return null;
                }
                byte[] buffer = new byte[4096];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                    current += len;
                    Log.i("down---", "total:" + total + ",current:" + current);
                    // A decline during the copy throws IOException("stop"), so the caller sees a
                    // failure rather than null, and the bytes written so far stay in the file.
                    if (callBackHandler != null && !callBackHandler.updateProgress(total, current, false)) { // 下载中更新进度状态
                        throw new IOException("stop");
                    }
                }
                fileOutputStream.flush();
                if (callBackHandler != null) {
                    callBackHandler.updateProgress(total, current, true); // 结束时更新一次状态
                }
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            // This close runs on every path, including the early null return and the "stop"
            // exception.
            fileOutputStream.close();
        }
        return targetFile;
    }
}
