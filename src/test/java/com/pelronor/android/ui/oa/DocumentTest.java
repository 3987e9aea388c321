/*
 * Robolectric tests for the document browser. Each test logs in, opens the document tile and
 * drives DocumentActivity through its list, path bar and root popup, reading the results back
 * through the small view helpers. The helpers build adapter rows with getView instead of reading
 * on-screen children, so a row can be checked or clicked without a layout pass. openCabinet is the
 * shared starting point: it walks from the three roots down two levels, and waits for the exact
 * expected listing before each next tap. The upload test also checks the fake server's store and
 * the bytes handed to the viewer.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelronor.android.AppTestCase;
import com.pelronor.android.ui.kmoa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DocumentTest extends AppTestCase {
    private DocumentActivity docs;

    /**
     * Returns each row's docs_name text in adapter order, building every row with getView. While
     * the adapter is still null the list is empty, so waitFor conditions can be polled before the
     * first load finishes.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.docs_name)).getText().toString());
        }
        return names;
    }

    private ListView list() {
        return (ListView) docs.findViewById(R.id.document_listview);
    }

    /**
     * indexOf gives -1 for a name that is not listed, so callers must only pass names already
     * shown.
     */
    private View row(ListView list, String name) {
        return list.getAdapter().getView(names(list).indexOf(name), null, list);
    }

    /**
     * Reads the resource id the docs_format background drawable was created from, through its
     * Robolectric shadow, so a row's icon can be compared with R.drawable constants.
     */
    private static int icon(View row) {
        return shadowOf(row.findViewById(R.id.docs_format).getBackground()).getCreatedFromResId();
    }

    /** Taps the row of that name, then waits until the list shows the folder's entries. */
    private void open(String name, String... entries) {
        row(list(), name).performClick();
        // The whole list is compared in order, so the wait keeps going while stale rows from the
        // previous folder remain.
        waitFor(() -> names(list()).equals(Arrays.asList(entries)));
    }

    /**
     * Collects the path bar's crumb labels from left to right; two levels down this gives two
     * entries, each ending in " >".
     */
    private List<String> path() {
        ViewGroup bar = (ViewGroup) docs.findViewById(R.id.doc_hsvlayout);
        List<String> path = new ArrayList<String>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            path.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        return path;
    }

    /** Opens the root-folder popup and returns its list, every row drawn. */
    private ListView popupList() {
        docs.findViewById(R.id.doc_down).performClick();
        // The latest popup window recorded by the application shadow is the one the doc_down click
        // just showed.
        ListView roots = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.document_listview);
        names(roots);
        return roots;
    }

    private void openCabinet() {
        docs = openTile(login("zhangsan", "123456"), "我的文档", DocumentActivity.class).get();
        // The top level shows three roots, and all of them must be listed before the personal root
        // is tapped.
        waitFor(() -> names(list()).equals(Arrays.asList("共享文档", "个人文档", "转存文档")));
        open("个人文档", "2024年工作");
        open("2024年工作", "年度总结.doc", "会议照片.zip");
    }

    @Test
    public void browsingShowsEachFolderWithItsPathAndIcons() {
        openCabinet();
        assertEquals("2024年工作", ((TextView) docs.findViewById(R.id.TextView_TitleBar_Title)).getText().toString());
        assertEquals(Arrays.asList("个人文档 >", "2024年工作 >"), path());
        assertEquals(View.VISIBLE, docs.findViewById(R.id.uploadBtn).getVisibility());
        // A zip row has no local preview, so the tap shows the refusal popup instead of starting a
        // viewer.
        row(list(), "会议照片.zip").performClick();
        assertEquals("该文件不支持本地预览!", popupText());

        // the path bar goes back up; a folder keeps its own icon whatever was opened before
        ((ViewGroup) docs.findViewById(R.id.doc_hsvlayout)).getChildAt(0).performClick();
        // Tapping the first crumb returns to that level and trims the bar to a single entry.
        waitFor(() -> names(list()).equals(Arrays.asList("2024年工作")));
        assertEquals(Arrays.asList("个人文档 >"), path());
        assertEquals(R.drawable.folder, icon(row(list(), "2024年工作")));

        ListView roots = popupList();
        // Root rows use their own icons (doc_item_1 and doc_item_3 here), unlike the plain folder
        // icon checked just above.
        assertEquals(R.drawable.doc_item_1, icon(row(roots, "共享文档")));
        assertEquals(R.drawable.doc_item_3, icon(row(roots, "转存文档")));
        row(roots, "共享文档").performClick();
        waitFor(() -> names(list()).equals(Arrays.asList("员工手册.pdf")));
        assertEquals(Arrays.asList("共享文档 >"), path());
        // The upload button shows under the personal root but is gone under the shared root.
        assertEquals(View.GONE, docs.findViewById(R.id.uploadBtn).getVisibility());
    }

    @Test
    public void anUploadLandsInTheOpenFolderAndPreviewsWithTheSameBytes() throws Exception {
        openCabinet();
        // The root popup is opened and dismissed before the upload, and the path check after the
        // upload shows the open folder survives that round trip.
        popupList();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        // The file is written under the emulated external storage, so the document URI built below
        // resolves to these bytes.
        File picked = new File(Environment.getExternalStorageDirectory(), "Download/例会纪要.txt");
        picked.getParentFile().mkdirs();
        byte[] bytes = "季度报告:收入增长5%".getBytes(StandardCharsets.UTF_8);
        Files.write(picked.toPath(), bytes);
        docs.findViewById(R.id.uploadBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(docs).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // The URI uses the primary external-storage authority and a "primary:" document id, which
        // the app must map back to the file written above.
        Uri uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/例会纪要.txt");
        // Delivers the picker's result as if the user had chosen that document.
        shadowOf(docs).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> names(list()).equals(Arrays.asList("年度总结.doc", "会议照片.zip", "例会纪要.txt")));
        assertEquals(Arrays.asList("个人文档 >", "2024年工作 >"), path());
        // The fake server keeps the upload under gg1101 and the file name, and its folder field
        // must be "11", the id recorded for the folder open at upload time.
        JsonObject stored = server.store.find("docFiles", "gg1101", "例会纪要.txt");
        assertEquals("11", stored.get("folder").getAsString());

        row(list(), "例会纪要.txt").performClick();
        // The intent the document screen started is replayed into a fresh OfficePreviewActivity,
        // which gets window focus after setup and is then expected to finish on its own.
        OfficePreviewActivity preview = Robolectric.buildActivity(OfficePreviewActivity.class,
                shadowOf(docs).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        waitFor(preview::isFinishing);
        Intent viewer = shadowOf(preview).getNextStartedActivity();
        // The viewer must receive the text/plain type and a local file whose bytes equal the
        // uploaded ones.
        assertEquals("text/plain", viewer.getType());
        assertArrayEquals(bytes, Files.readAllBytes(new File(viewer.getData().getPath()).toPath()));
    }
}
