/*
 * Reads a whole file into memory and returns its bytes as a Base64 string. One shared helper does
 * this, and it also holds a BitmapUtils built from the first Activity passed to getInstance.
 */
package com.pelronor.android.service;

import android.app.Activity;
import android.util.Base64;

import com.pelronor.xutils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapHelper {
    private static BitmapHelper instance;
    public BitmapUtils bitmap;

    private BitmapHelper(Activity activity) {
        bitmap = BitmapUtils.create(activity);
    }

    private BitmapHelper() {
    }

    /**
     * Only the first call's activity is used; every later call returns the same helper, whatever
     * activity it passes.
     */
    public static BitmapHelper getInstance(Activity activity) {
        if (null == instance)
            instance = new BitmapHelper(activity);
        return instance;
    }

    /**
     * Returns null when the file cannot be opened or read, because the exception is only printed;
     * an empty file gives an empty string.
     */
    public String bitmapToString(String file) {
        String result = null;
        FileInputStream inputStream = null;
        ByteArrayOutputStream byteOutPut = null;
        try {
            inputStream = new FileInputStream(file);
            byteOutPut = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count = 0;
            // read returns -1 at end of file, which ends the loop; each pass appends up to 8192
            // bytes.
            while ((count = inputStream.read(buffer)) >= 0) {
                byteOutPut.write(buffer, 0, count);
            }
            // Base64.DEFAULT wraps long output with line breaks, so the result can contain
            // newlines.
            result = Base64.encodeToString(byteOutPut.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure on one still lets the other be
            // closed.
            if (byteOutPut != null) {
                try {
                    byteOutPut.close();
                    byteOutPut.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
