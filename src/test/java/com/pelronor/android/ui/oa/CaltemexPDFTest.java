package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelronor.android.AppTestCase;
import com.pelronor.android.ui.kmoa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CaltemexPDFTest extends AppTestCase {
    private CaltemexPDFActivity pdf;
    private Intent request;

    private JsonObject item() {
        return server.store.find("waitings", "id", "401");
    }

    /** wangwu's 待办事项 list, the row of 401 tapped, the document screen opened on its file. */
    private CaltemexPDFActivity open() {
        TodoCenterActivity list = openTile(login("wangwu", "123456"), "待办事项", TodoCenterActivity.class).get();
        ListView rows = (ListView) list.findViewById(R.id.todo_listview);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if ("关于开展安全生产检查的通知".equals(((TextView) row.findViewById(R.id.ai_title)).getText().toString())) {
                rows.performItemClick(row, i, i);
            }
        }
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(CaltemexPDFActivity.class.getName(), intent.getComponent().getClassName());
        pdf = Robolectric.buildActivity(CaltemexPDFActivity.class, intent).setup().get();
        return pdf;
    }

    private CaltemexPDFActivity openDocument() {
        open();
        waitFor(() -> pdf.findViewById(R.id.Button_TitleBar_Right).getVisibility() == View.VISIBLE);
        return pdf;
    }

    private View documentView() {
        return ((ViewGroup) pdf.findViewById(R.id.contentLayout1)).getChildAt(0);
    }

    /** 操作, then the menu entry of that name. */
    private void menu(String name) {
        pdf.findViewById(R.id.Button_TitleBar_Right).performClick();
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) cell.findViewById(R.id.text)).getText().toString())) {
                grid.performItemClick(cell, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        documentView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** 编辑, a tap on the field at that point of the page, the text typed into the bar, 确定. */
    private void edit(int pageX, int pageY, String text) {
        menu("编辑");
        float s = Math.min(documentView().getWidth() / 595f, documentView().getHeight() / 842f);
        touch(MotionEvent.ACTION_DOWN, pageX * s, pageY * s);
        touch(MotionEvent.ACTION_UP, pageX * s, pageY * s);
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.luruLayout).getVisibility());
        ((EditText) pdf.findViewById(R.id.editText1)).setText(text);
        pdf.findViewById(R.id.ok).performClick();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.yh_alertdialog_btnLeft).performClick();
    }

    /** The screen that the document screen started, built and set up. */
    private <T extends Activity> T started(Class<T> screen) {
        request = shadowOf(pdf).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(screen, request).setup().get();
    }

    /** Hands the finished picker's result back to the document screen. */
    private void answer(Activity picker) {
        assertTrue(picker.isFinishing());
        shadowOf(pdf).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private String uploaded() {
        return new String(server.store.files.get("/upload/sp/401/fw401.aip"), StandardCharsets.UTF_8);
    }

    @Test
    public void anEditedDocumentIsSentToTheUsersChosenAndUploaded() throws Exception {
        openDocument();
        assertEquals("发文办理", ((TextView) pdf.findViewById(R.id.TextView_TitleBar_Title)).getText().toString());
        edit(100, 450, "同意，请领导签发");
        menu("发送");
        SpNodeUserActivity users = started(SpNodeUserActivity.class);
        ExpandableListView tree = (ExpandableListView) users.findViewById(R.id.expandableListView);
        tree.getExpandableListAdapter().getChildView(0, 1, true, null, tree).findViewById(R.id.id_cb).performClick();
        users.findViewById(R.id.Button_TitleBar_Right).performClick();
        answer(users);
        confirm();
        waitFor(pdf::isFinishing);
        assertEquals("处理完成", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"2\"]", item().get("users").toString());
        assertEquals(4, item().get("step").getAsInt());
        assertTrue(uploaded().contains("同意，请领导签发"));
    }
}
