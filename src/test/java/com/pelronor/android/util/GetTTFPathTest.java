/*
 * Checks that GetTTFPath.getAssetsCacheFile copies the bundled font into storage byte for byte,
 * and that it returns null when the font cannot be written there.
 */
package com.pelronor.android.util;

import android.app.Activity;
import android.os.Environment;

import com.pelronor.android.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

public class GetTTFPathTest extends AppTestCase {

    @Test
    public void theBundledFontIsCopiedToStorage() throws Exception {
        // Robolectric runs the activity through its whole start-up lifecycle, so it can serve as a
        // live Context for the copy.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String path = GetTTFPath.getAssetsCacheFile(screen);
        // The expected bytes come from a font file on the machine running the test, so that file
        // must exist on the host or the read throws.
        assertArrayEquals(Files.readAllBytes(Paths.get("/usr/share/fonts-droid-fallback/truetype/DroidSansFallback.ttf")),
                Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void aFontThatCannotBeWrittenGivesNoPath() throws Exception {
        // a plain file where the fonts folder should be
        Files.write(new File(Environment.getExternalStorageDirectory(), "fonts").toPath(), new byte[0]);
        // The blocking file is already in place before the call, so the copy has no folder to
        // write into and must give null rather than a path.
        assertNull(GetTTFPath.getAssetsCacheFile(Robolectric.buildActivity(Activity.class).setup().get()));
    }
}
