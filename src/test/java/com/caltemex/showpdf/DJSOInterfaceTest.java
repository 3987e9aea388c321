/*
 * Writes a small template, test.aip, into the caltemex folder of external storage and runs
 * DJSOInterface.main with no arguments. It then reads test.pdf from the same folder back as a
 * properties file.
 */
package com.caltemex.showpdf;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DJSOInterfaceTest {

    @Test
    public void theSampleFillsTheTemplateAndSavesIt() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "caltemex");
        dir.mkdirs();
        Files.write(new File(dir, "test.aip").toPath(), ("page.0=595,842\nfield.biztype=0,60,60,200,30,\n"
                + "field.custname=0,60,100,200,30,\n").getBytes(StandardCharsets.UTF_8));
        DJSOInterface.main(new String[0]);
        Properties saved = new Properties();
        try (FileReader in = new FileReader(new File(dir, "test.pdf"), StandardCharsets.UTF_8)) {
            saved.load(in);
        }
        // Each field line keeps its five numbers and trailing comma, with the sample value
        // appended after them: 0,60,60,200,30, followed by 1111.
        assertEquals("0,60,60,200,30,1111", saved.getProperty("field.biztype"));
        assertEquals("0,60,100,200,30,22222", saved.getProperty("field.custname"));
    }
}
