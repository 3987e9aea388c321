/*
 * Checks CacheTool with external storage mounted and unmounted. AppTestCase resets CacheTool's
 * static instance before each test, so the storage state set here is in force when getInstance
 * runs.
 */
package com.pelronor.android.cache;

import android.os.Environment;

import com.android.volley.Cache;
import com.pelronor.android.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CacheToolTest extends AppTestCase {

    @Test
    public void aCachedStringComesBackUntilItsFileIsDeleted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CacheTool cache = CacheTool.getInstance(app);
        cache.putStringData("notice", "通知内容");
        assertEquals("通知内容", cache.getStringData("notice"));
        cache.deleteFile("notice");
        assertNull(cache.getStringData("notice"));
    }

    @Test
    public void withoutMountedStorageNothingIsCachedAndNothingFails() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        CacheTool cache = CacheTool.getInstance(app);
        // While unmounted, putting, reading, deleting and clearing must all complete without
        // throwing, and reads must give null.
        cache.putEntryData("notice", new Cache.Entry());
        assertNull(cache.getEntryData("notice"));
        cache.deleteFile("notice");
        cache.clearCache();
    }
}
