/*
 * Exercises the document-handling screen for 待办事项 item 401 end to end against the test server. It
 * covers field edits, numbering, signature and seal, sending, sending back, terminating, saving to
 * the cabinet, adding signers and the refusal of a locked document. Each case is checked through
 * the stored item and the uploaded fw401.aip. pdf and request are shared state: open sets pdf,
 * started records the intent in request, and answer replays a finished picker's result against
 * that intent, so started must come before answer. The file is also cached on the device at
 * local(), which lets two tests put back an older copy and check that a reopen still shows the
 * newer content.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;
import com.google.gson.JsonObject;
import com.pelronor.android.AppTestCase;
import com.pelronor.android.db.Waiting;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.message.EmailAddContactsActivity;
import com.pelronor.android.ui.oa.message.SubAddContactActivity;
import com.pelronor.android.ui.oa.my.ApplyedListActivity;
import com.pelronor.android.ui.oa.my.MyDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
        // The item is read from the store on every call, so assertions see what the last request
        // changed.
        return server.store.find("waitings", "id", "401");
    }

    /** That user's 待办事项 list, the row of 401 tapped, the document screen opened on its file. */
    private CaltemexPDFActivity open(String loginName) {
        TodoCenterActivity list = openTile(login(loginName, "123456"), "待办事项", TodoCenterActivity.class).get();
        ListView rows = (ListView) list.findViewById(R.id.todo_listview);
        // The adapter may still be null while the list loads, so it is checked before its count.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // Every row with the item's title is tapped, and rows of other items are skipped.
            if ("关于开展安全生产检查的通知".equals(((TextView) row.findViewById(R.id.ai_title)).getText().toString())) {
                rows.performItemClick(row, i, i);
            }
        }
        pdf = follow(list, CaltemexPDFActivity.class).get();
        return pdf;
    }

    private CaltemexPDFActivity openDocument() {
        return openDocument("wangwu");
    }

    private CaltemexPDFActivity openDocument(String loginName) {
        open(loginName);
        // The right title-bar button shows only once the document has loaded. A refused open
        // leaves it GONE, which is why the lock test calls open instead of this.
        waitFor(() -> pdf.findViewById(R.id.Button_TitleBar_Right).getVisibility() == View.VISIBLE);
        return pdf;
    }

    private View documentView() {
        // The document view is the first child of contentLayout1, the same DJContentView that
        // getValueEx is later read from.
        return ((ViewGroup) pdf.findViewById(R.id.contentLayout1)).getChildAt(0);
    }


    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down time equals its event time, sent straight to the
        // document view.
        documentView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** 编辑, a tap on the field at that point of the page, the text typed into the bar, 确定. */
    private void edit(int pageX, int pageY, String text) {
        menu(pdf, "编辑");
        // Page coordinates are scaled by the smaller of the two view-to-page ratios. For example,
        // a 1190×2000 view gives s = min(2, 2.375) = 2, so the page point (100, 450) is tapped at
        // (200, 900).
        float s = Math.min(documentView().getWidth() / 595f, documentView().getHeight() / 842f);
        touch(MotionEvent.ACTION_DOWN, pageX * s, pageY * s);
        touch(MotionEvent.ACTION_UP, pageX * s, pageY * s);
        // The input bar luruLayout appears only when the tap lands on an editable field.
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.luruLayout).getVisibility());
        ((EditText) pdf.findViewById(R.id.editText1)).setText(text);
        pdf.findViewById(R.id.ok).performClick();
    }

    /** The screen that the document screen started, built and set up. */
    private <T extends Activity> T started(Class<T> screen) {
        // The intent is kept in request so answer can return a result against it.
        request = shadowOf(pdf).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(screen, request).setup().get();
    }

    /** Hands the finished picker's result back to the document screen. */
    private void answer(Activity picker) {
        // The picker must already have finished, or it has no result to pass back.
        assertTrue(picker.isFinishing());
        shadowOf(pdf).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The popup message that follows the menu's popup, once it shows. */
    private static String message() {
        // The menu's popup is captured first, and the wait runs until a different popup replaces
        // it.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != menu);
        return popupText();
    }

    private String uploaded() {
        // The upload is decoded as UTF-8 so that the Chinese field text can be found by substring.
        return new String(server.store.files.get("/upload/sp/401/fw401.aip"), StandardCharsets.UTF_8);
    }

    /** 发送, the user of that row of the next node checked, 确定, then the confirmation. */
    private void sendTo(int user) {
        menu(pdf, "发送");
        SpNodeUserActivity users = started(SpNodeUserActivity.class);
        ExpandableListView tree = (ExpandableListView) users.findViewById(R.id.expandableListView);
        // Group 0 is the next node, and the child at index user is the person whose checkbox is
        // ticked.
        tree.getExpandableListAdapter().getChildView(0, user, true, null, tree).findViewById(R.id.id_cb).performClick();
        users.findViewById(R.id.Button_TitleBar_Right).performClick();
        answer(users);
        confirm();
        // A completed send closes the document screen.
        waitFor(pdf::isFinishing);
    }

    /** 回退, the node of that row chosen, then the confirmation; the number of nodes offered. */
    private int backTo(int node) {
        menu(pdf, "回退");
        SpNodeActivity nodes = started(SpNodeActivity.class);
        ListView list = (ListView) nodes.findViewById(R.id.document_listview);
        list.getAdapter().getView(node, null, list).performClick();
        answer(nodes);
        confirm();
        waitFor(pdf::isFinishing);
        // The count is read after the choice, and it gives how many nodes the return could go to.
        return list.getAdapter().getCount();
    }

    /** lisi's 我的申请, the row of 401 tapped, the document's view once it shows. */
    private DJContentView application() {
        ApplyedListActivity list = openTile(login("lisi", "123456"), "我的申请", ApplyedListActivity.class).get();
        // listviewOne is a private field of the screen, read by reflection.
        ListView rows = ReflectionHelpers.getField(list, "listviewOne");
        waitFor(() -> rows.getAdapter().getCount() > 1);
        // Row 1 must be item 401, which is why the wait above needs more than one row.
        assertEquals("关于开展安全生产检查的通知", ((Waiting) rows.getItemAtPosition(1)).getTitle());
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        MyDetailsActivity details = Robolectric.buildActivity(MyDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> details.findViewById(R.id.Button_TitleBar_Right).getVisibility() == View.VISIBLE);
        return (DJContentView) ((ViewGroup) details.findViewById(R.id.contentLayout1)).getChildAt(0);
    }

    private File local() {
        // The device-side cache of the document, which the tests overwrite to simulate a stale
        // copy.
        return new File(Environment.getExternalStorageDirectory(), "yhoa/office/document/sp/fw401.aip");
    }

    @Test
    public void anEditedDocumentIsSentToTheUserChosenAndUploaded() throws Exception {
        openDocument();
        assertEquals("发文办理", ((TextView) pdf.findViewById(R.id.TextView_TitleBar_Title)).getText().toString());
        edit(100, 450, "同意，请领导签发");
        sendTo(1);
        assertEquals("处理完成", ShadowToast.getTextOfLatestToast());
        // Sending to row 1 hands the item to user "2" and moves it on to step 4.
        assertEquals("[\"2\"]", item().get("users").toString());
        assertEquals(4, item().get("step").getAsInt());
        assertTrue(uploaded().contains("同意，请领导签发"));
        // The cached local copy and the uploaded file must be byte-identical.
        assertArrayEquals(Files.readAllBytes(local().toPath()), server.store.files.get("/upload/sp/401/fw401.aip"));
    }

    @Test
    public void anEmptyRequiredFieldBlocksTheSend() {
        openDocument();
        menu(pdf, "发送");
        // The empty opinion field blocks the send before any picker opens, and the item stays with
        // user "3".
        assertEquals("审核意见 不能为空，请重新填写！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pdf).getNextStartedActivity());
        assertEquals("[\"3\"]", item().get("users").toString());
    }

    @Test
    public void theChosenNumberIsWrittenIntoTheDocumentAndTakenWithTheSend() {
        openDocument();
        menu(pdf, "编号");
        ChooseNoActivity numbers = started(ChooseNoActivity.class);
        ListView list = (ListView) numbers.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("安监发〔2024〕12号", ((TextView) first.findViewById(R.id.tv_fj_name)).getText().toString());
        list.performItemClick(first, 0, 0);
        answer(numbers);
        edit(100, 450, "同意");
        sendTo(0);
        assertEquals("安监发〔2024〕12号", item().get("number").getAsString());
        // Taking 12号 moves the counter of number series s1 on to 13.
        assertEquals(13, server.store.find("fwNumbers", "gg4300", "s1").get("next").getAsInt());
        // The chosen number is written into the document's number field, and the upload carries
        // that entry.
        assertTrue(uploaded().contains("field.number=0,60,110,475,30,安监发〔2024〕12号"));
    }

    @Test
    public void aSignedAndSealedDocumentGoesBackToTheChosenNode() {
        openDocument();
        menu(pdf, "签字");
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.ll_layout).getVisibility());
        // A down, move and up sequence draws one stroke in view pixels while the signing bar is
        // shown.
        touch(MotionEvent.ACTION_DOWN, 100, 500);
        touch(MotionEvent.ACTION_MOVE, 150, 520);
        touch(MotionEvent.ACTION_UP, 200, 500);
        menu(pdf, "签章");
        // A click on bun3 follows 签章, and the seal is added before the return.
        pdf.findViewById(R.id.bun3).performClick();
        // Two nodes are offered, and row 0 sends the item back to user "2" at step 1.
        assertEquals(2, backTo(0));
        assertEquals("回退成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"2\"]", item().get("users").toString());
        assertEquals(1, item().get("step").getAsInt());
        // The upload carries both the ink stroke and the seal, each tagged with the signer 王五.
        assertTrue(uploaded().contains("ink.0=0|王五|"));
        assertTrue(uploaded().contains("djtest.sel|AUTO_ADD_SEAL_FROM_PATH\\:1|王五"));
    }

    @Test
    public void aDocumentSentBackShowsTheNoteWrittenAfterTheUsersOwnCopy() throws Exception {
        openDocument();
        edit(100, 450, "同意，请领导签发");
        sendTo(1);
        // wangwu's copy is kept as it was after his send, before lisi changes the document.
        byte[] wangwusCopy = Files.readAllBytes(local().toPath());
        openDocument("lisi");
        edit(100, 450, "请补充检查范围");
        // lisi is offered three nodes, and row 2 returns the item to wangwu.
        assertEquals(3, backTo(2));
        // With the stale copy restored, the reopen must still show lisi's opinion and not the
        // cached file's content.
        Files.write(local().toPath(), wangwusCopy); // wangwu's phone still holds the copy he sent
        openDocument();
        assertEquals("请补充检查范围", ((DJContentView) documentView()).getValueEx("opinion", 2, "", 0, ""));
    }

    @Test
    public void aReopenedApplicationShowsTheOpinionWrittenAfterItsFirstView() throws Exception {
        // Before anyone fills the opinion field, reading it returns this code and not any text.
        assertEquals("errorcode=-3", application().getValueEx("opinion", 2, "", 0, ""));
        byte[] lisisCopy = Files.readAllBytes(local().toPath());
        openDocument();
        edit(100, 450, "同意，请领导签发");
        sendTo(1);
        // lisi's cache is put back to the copy from his first view, before wangwu's opinion was
        // sent.
        Files.write(local().toPath(), lisisCopy); // lisi's phone still holds the copy of his first view
        assertEquals("同意，请领导签发", application().getValueEx("opinion", 2, "", 0, ""));
    }

    @Test
    public void terminatingShowsItsMessageThenClosesTheItem() {
        openDocument();
        menu(pdf, "终止");
        confirm();
        assertEquals("终止成功!", message());
        // After terminating, the screen stays open until its message popup is dismissed.
        assertFalse(pdf.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertTrue(pdf.isFinishing());
        // Terminating clears the item's users and marks its state.
        assertEquals("[]", item().get("users").toString());
        assertEquals("terminated", item().get("state").getAsString());
    }

    @Test
    public void aDocumentOpenElsewhereIsRefused() {
        // The lock is set on the stored item before opening, as if user "1" had it open.
        item().addProperty("lockedBy", "1");
        open("wangwu");
        waitFor(() -> "文件正被使用，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // One second of idle time lets the screen's delayed finish run after the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pdf.isFinishing());
        assertEquals(View.GONE, pdf.findViewById(R.id.Button_TitleBar_Right).getVisibility());
    }

    @Test
    public void bodyAndAttachmentsOpenInThePreviewAsTheUsersFiles() {
        openDocument();
        // Each menu entry is paired with the file path its list must open.
        String[][] entries = {{"正文", "/upload/sp/401/zw401.doc"}, {"附件", "/upload/sp/401/jcb.xls"}};
        for (String[] entry : entries) {
            menu(pdf, entry[0]);
            SpAttrActivity files = started(SpAttrActivity.class);
            ListView list = (ListView) files.findViewById(R.id.document_listview);
            list.getAdapter().getView(0, null, list).performClick();
            Intent preview = shadowOf(files).getNextStartedActivity();
            assertEquals(OfficePreviewActivity.class.getName(), preview.getComponent().getClassName());
            assertEquals(entry[1], preview.getStringExtra("url"));
            // The preview gets the user id "3" of wangwu, who has the document open.
            assertEquals("3", preview.getStringExtra("userId"));
        }
    }

    @Test
    public void savedAsTheDocumentLandsInTheCabinetAndOpensOnTheView() {
        openDocument();
        menu(pdf, "转存");
        confirm();
        // The success message spans two lines, split by \r\n.
        assertEquals("转存成功\r\n你的文件已转存到个人文件柜->公文包", message());
        // As with terminating, the screen stays open while the popup shows.
        assertFalse(pdf.isFinishing());

        Intent cabinet = new Intent(app, DocumentActivity.class).putExtra("userId", "3");
        DocumentActivity docs = Robolectric.buildActivity(DocumentActivity.class, cabinet).setup().get();
        ListView list = (ListView) docs.findViewById(R.id.document_listview);
        // The cabinet's root shows three entries. Tapping row 2 replaces them with a single entry,
        // the saved document.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.getAdapter().getView(2, null, list).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        OfficePreviewActivity preview = Robolectric.buildActivity(OfficePreviewActivity.class,
                shadowOf(docs).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        waitFor(preview::isFinishing);
        // For this file the preview starts AipPreviewActivity, whose document view must show the
        // item's title field.
        AipPreviewActivity aip = Robolectric.buildActivity(AipPreviewActivity.class,
                shadowOf(preview).getNextStartedActivity()).setup().get();
        DJContentView view = (DJContentView) ((ViewGroup) aip.findViewById(R.id.contentLayout1)).getChildAt(0);
        assertEquals("关于开展安全生产检查的通知", view.getValueEx("title", 2, "", 0, ""));
    }

    @Test
    public void addSignSendsTheSignersChosenWithTheSavedDocument() {
        openDocument();
        edit(100, 450, "请李四会签");
        menu(pdf, "加签");
        JiaqianActivity sign = started(JiaqianActivity.class);
        sign.findViewById(R.id.add_contacts).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(sign).getNextStartedActivityForResult();
        EmailAddContactsActivity picker = Robolectric.buildActivity(EmailAddContactsActivity.class, pick.intent).setup().get();
        ListView orgs = (ListView) picker.findViewById(R.id.add_contacts_list);
        picker.findViewById(R.id.btn_refresh).performClick();
        // The refresh asks for confirmation, and then the two organisations load.
        confirm();
        waitFor(() -> orgs.getAdapter() != null && orgs.getAdapter().getCount() == 2);
        orgs.performItemClick(orgs.getAdapter().getView(0, null, orgs), 0, 0);
        ShadowActivity.IntentForResult down = shadowOf(picker).getNextStartedActivityForResult();
        SubAddContactActivity office = Robolectric.buildActivity(SubAddContactActivity.class, down.intent).setup().get();
        // Focus is given and the looper idled so that the staff list can fill before it is read.
        office.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView staff = (ListView) office.findViewById(R.id.contactslist);
        for (int i = 0; i < staff.getAdapter().getCount(); i++) {
            View row = staff.getAdapter().getView(i, null, staff);
            // Every row named 李四 is tapped, which selects him.
            if ("李四".equals(((TextView) row.findViewById(R.id.new_msg_name)).getText().toString())) {
                staff.performItemClick(row, i, i);
            }
        }
        office.findViewById(R.id.Button_TitleBar_Right).performClick();
        // Results travel back up one screen at a time: from the staff list to the organisation
        // picker, then to the add-sign screen.
        shadowOf(picker).receiveResult(down.intent, shadowOf(office).getResultCode(), shadowOf(office).getResultIntent());
        picker.findViewById(R.id.Button_TitleBar_Right).performClick();
        shadowOf(sign).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("<李四>", ((TextView) sign.findViewById(R.id.names)).getText().toString());
        // The type2 option is stored as signType "1" for the chosen signer.
        sign.findViewById(R.id.type2).performClick();
        sign.findViewById(R.id.Button_TitleBar_Right).performClick();
        answer(sign);
        waitFor(pdf::isFinishing);
        assertEquals("加签成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[{\"userId\":\"2\",\"signType\":\"1\"}]", item().get("signers").toString());
        // After adding a signer, the current user "3" keeps the item and signer "2" is appended.
        assertEquals("[\"3\",\"2\"]", item().get("users").toString());
        assertTrue(uploaded().contains("请李四会签"));
    }
}
