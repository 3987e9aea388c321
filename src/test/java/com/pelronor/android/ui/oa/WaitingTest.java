/*
 * Drives the 待办事项 screens against the test server. Each test logs in, opens the list tile, taps a
 * row by its title and acts on the detail screen that row starts, then checks toasts, popups and
 * the item the server store holds. The list controller is kept in a field so backToList can pause
 * and resume the same list screen and compare its reloaded titles. Items are found in the store's
 * "waitings" collection by id, and tests edit those objects in place to set up server-side cases.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelronor.android.AppTestCase;
import com.pelronor.android.ui.kmoa.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WaitingTest extends AppTestCase {
    /**
     * Controller of the list screen opened by openList; openRow and backToList drive it, so
     * openList must run first in every test.
     */
    private ActivityController<TodoCenterActivity> list;

    /**
     * Looked up on every call rather than kept, so it always comes from the list screen the
     * controller currently holds.
     */
    private ListView rows() {
        return (ListView) list.get().findViewById(R.id.todo_listview);
    }

    /**
     * Titles come out in adapter position order, which is what lets openRow turn a title into a
     * row position.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows().getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a new row each time, so no recycled view
            // can show another row's title.
            titles.add(text(rows().getAdapter().getView(i, null, rows()), R.id.ai_title));
        }
        return titles;
    }

    /**
     * The id must name a TextView under the given view; a missing id or another view type throws.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The user's 待办事项 list, then the screen that the row of that title opens. */
    private <T extends Activity> T open(String user, String title, Class<T> screen) {
        openList(user);
        return openRow(title, screen);
    }

    private void openList(String user) {
        // The count wait keeps titles() from reading the adapter before any rows have arrived.
        list = openTile(login(user, "123456"), "待办事项", TodoCenterActivity.class);
        waitFor(() -> rows().getAdapter().getCount() > 0);
    }

    private <T extends Activity> T openRow(String title, Class<T> screen) {
        // A title missing from the list gives position -1, so callers must pass a title the list
        // shows.
        int row = titles().indexOf(title);
        // The row's position is passed as both position and id to the list's item-click handling.
        rows().performItemClick(rows().getAdapter().getView(row, null, rows()), row, row);
        return follow(list.get(), screen).get();
    }

    private void backToList(String... titles) {
        // The pause/resume cycle is what refreshes the list here. Waiting on the size first lets
        // the rows settle before the ordered comparison; with no titles given it waits for an
        // empty list.
        list.pause().resume();
        waitFor(() -> titles().size() == titles.length);
        assertEquals(List.of(titles), titles());
    }

    private JsonObject item(String id) {
        // The returned object is the store's own entry, so tests change server state by editing it
        // and read results from it afterwards.
        return server.store.find("waitings", "id", id);
    }

    private ProActivity openArchive() {
        // Item 301, which zhangsan holds at the start; the send, terminate and failure tests all
        // begin here.
        ProActivity pro = open("zhangsan", "借阅2023年度会计凭证", ProActivity.class);
        // An empty archive name means the detail response hasn't filled the form yet.
        waitFor(() -> !"".equals(text(pro.getWindow().getDecorView(), R.id.pro_archives_daName)));
        return pro;
    }

    @Test
    public void anArchiveLoanIsSentToTheNextNodesUser() {
        ProActivity pro = openArchive();
        assertEquals("年度审计", text(pro.getWindow().getDecorView(), R.id.pro_archives_borrowCause));
        // The right title-bar button sends the item on; confirm answers the dialog it raises.
        pro.findViewById(R.id.Button_TitleBar_Right).performClick();
        confirm();
        waitFor(pro::isFinishing);
        assertEquals("处理完成", ShadowToast.getTextOfLatestToast());
        // After the send only id "2" holds the item, the same id the lisi login uses below.
        assertEquals("[\"2\"]", item("301").get("users").toString());
        backToList("关于做好防汛工作的通知", "五月例会通知", "停电公告", "我单位获评先进集体");

        ProActivity last = open("lisi", "借阅2023年度会计凭证", ProActivity.class);
        // For the next holder the send button is hidden once the detail loads; idling the main
        // looper lets layout run so getLeft and getRight give real positions.
        waitFor(() -> last.findViewById(R.id.Button_TitleBar_Right).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, last.findViewById(R.id.Button_TitleBar_Right_1).getVisibility());
        // The terminate button must sit to the right of the left title-bar button, not on top of
        // it.
        assertTrue(last.findViewById(R.id.Button_TitleBar_Right_1).getLeft() > last.findViewById(R.id.Button_TitleBar_Left).getRight());
    }

    @Test
    public void terminatingShowsItsMessageThenLeavesEveryList() {
        ProActivity pro = openArchive();
        pro.findViewById(R.id.Button_TitleBar_Right_1).performClick();
        confirm();
        // The terminate result shows as a popup, and the screen stays open until that popup is
        // dismissed.
        waitFor(() -> "终止成功!".equals(popupText()));
        assertFalse(pro.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertTrue(pro.isFinishing());
        // Terminating empties users, so nobody holds the item afterwards.
        assertEquals("[]", item("301").get("users").toString());
        backToList("关于做好防汛工作的通知", "五月例会通知", "停电公告", "我单位获评先进集体");
    }

    @Test
    public void terminateIsOfferedOnlyWhenTheServerAllowsIt() {
        // Set before the detail opens, since the screen decides which buttons to show from the
        // loaded item.
        item("301").addProperty("terminate", "0");
        ProActivity pro = openArchive();
        assertEquals(View.GONE, pro.findViewById(R.id.Button_TitleBar_Right_1).getVisibility());
        assertEquals(View.VISIBLE, pro.findViewById(R.id.Button_TitleBar_Right).getVisibility());
    }

    @Test
    public void aFailedSendShowsTheServersMessageAndStays() {
        ProActivity pro = openArchive();
        // Emptying the holder out of users after the detail has loaded makes the server refuse the
        // send.
        item("301").getAsJsonArray("users").remove(0);
        pro.findViewById(R.id.Button_TitleBar_Right).performClick();
        confirm();
        waitFor(() -> "该待办不存在或已处理".equals(popupText()));
        assertFalse(pro.isFinishing());
    }

    @Test
    public void sendDoesNothingWhenTheDetailWasRefused() {
        openList("zhangsan");
        // withdrawn after the list was shown
        server.store.list("waitings").remove(item("301"));
        ProActivity pro = openRow("借阅2023年度会计凭证", ProActivity.class);
        waitFor(() -> "该待办不存在或已处理".equals(popupText()));
        // The latest dialog is kept so the check after the tap proves no confirmation dialog was
        // opened.
        Dialog before = ShadowDialog.getLatestDialog();
        pro.findViewById(R.id.Button_TitleBar_Right).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertFalse(pro.isFinishing());
    }

    @Test
    public void anItemReadOpensItsFilesAndLeavesTheReadersList() {
        WaitingReadActivity read = open("lisi", "关于做好防汛工作的通知", WaitingReadActivity.class);
        // The main-text list and the attachment list are checked in turn; each one's first file
        // must open the preview with the URL at the same index.
        int[] lists = {R.id.listview_zw, R.id.listview_fj};
        String[] urls = {"/upload/read/302/fxtz.doc", "/upload/read/302/zbb.xls"};
        for (int i = 0; i < 2; i++) {
            ListView files = (ListView) read.findViewById(lists[i]);
            // files is a fresh variable each pass, so the lambda sees this pass's list.
            waitFor(() -> files.getAdapter() != null);
            files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
            Intent preview = shadowOf(read).getNextStartedActivity();
            assertEquals(OfficePreviewActivity.class.getName(), preview.getComponent().getClassName());
            assertEquals(urls[i], preview.getStringExtra("url"));
            assertEquals("2", preview.getStringExtra("userId"));
        }
        read.findViewById(R.id.Button_TitleBar_Right).performClick();
        waitFor(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
        // Marking the item read removes the reader's id "2", leaving only "1".
        assertEquals("[\"1\"]", item("302").get("users").toString());
        // With no titles the reader's list must end empty and show its empty view.
        backToList();
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.todo_empty).getVisibility());
    }

    @Test
    public void aNoticeShowsItsContent() {
        TheOtherTodoActivity notice = open("wangwu", "停电公告", TheOtherTodoActivity.class);
        // Content is awaited first so the title and sender are read after the detail has filled
        // the screen.
        waitFor(() -> !"".equals(text(notice.getWindow().getDecorView(), R.id.content)));
        assertEquals("停电公告", text(notice.getWindow().getDecorView(), R.id.title));
        assertEquals("王五", text(notice.getWindow().getDecorView(), R.id.tjrName));
        assertEquals("5月11日全天行政楼检修停电。", text(notice.getWindow().getDecorView(), R.id.content));
    }
}
