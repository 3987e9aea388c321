package com.pelronor.android.util;

import android.app.Activity;

import com.pelronor.android.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;

public class GetTTFPathTest extends AppTestCase {

    @Test
    public void theBundledFontIsCopiedToStorage() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String path = GetTTFPath.getAssetsCacheFile(screen);
        assertArrayEquals(Files.readAllBytes(Paths.get("/usr/share/fonts-droid-fallback/truetype/DroidSansFallback.ttf")),
                Files.readAllBytes(new File(path).toPath()));
    }
}
