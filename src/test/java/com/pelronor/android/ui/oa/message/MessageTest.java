/*
 * Exercises the messaging screens: notices, work mail and the local message inbox. Each test logs
 * in, opens a home tile, then builds every further screen by hand from the intent the previous one
 * fired. Results travel back the same way: back hands a started screen's result code and intent to
 * the screen that asked for it, which is how read marks, picked recipients and new mail reach the
 * lists. Server-backed tests check the store's notices and emails collections, while the inbox
 * test writes Message rows straight into the app's local database.
 */
package com.pelronor.android.ui.oa.message;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelronor.android.AppTestCase;
import com.pelronor.android.db.Message;
import com.pelronor.android.service.DataBaseHelper;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.MessageActivity;
import com.pelronor.android.ui.oa.MessageDisplayActivity;
import com.pelronor.android.ui.oa.OfficePreviewActivity;
import com.pelronor.android.ui.oa.entity.ComMessage;
import com.pelronor.xutils.DbUtils;
import com.pelronor.xutils.db.sqlite.WhereBuilder;
import com.pelronor.xutils.db.table.KeyValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppTestCase {

    private static ListView list(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    /**
     * Inflates a fresh row for position i with no recycled view, so it shows that row's current
     * data.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void openingAnUnreadNoticeMarksItReadAndItsAttachmentOpensInThePreview() {
        ActivityController<NoticeListActivity> notices = openTile(login("zhangsan", "123456"), "通知", NoticeListActivity.class);
        ListView rows = list(notices.get(), R.id.listview);
        // Two seeded notices; row 0 is unread for this user and row 1 already read.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("关于国庆节放假的通知", text(row(rows, 0), R.id.tv_notice_item_title));
        // The read marker is VISIBLE for unread and INVISIBLE for read.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.tv_notice_item_read).getVisibility());
        assertEquals(View.INVISIBLE, row(rows, 1).findViewById(R.id.tv_notice_item_read).getVisibility());

        rows.performItemClick(row(rows, 0), 0, 0);
        // The row opens its details for a result, so the list can update the marker when the
        // details screen returns.
        ShadowActivity.IntentForResult open = shadowOf(notices.get()).getNextStartedActivityForResult();
        // The started screen isn't run automatically; it is built and set up from the recorded
        // intent.
        NoticeDetailsActivity details = Robolectric.buildActivity(NoticeDetailsActivity.class, open.intent).setup().get();
        JsonObject notice = server.store.find("notices", "id", "11");
        // Opening the notice adds one reader entry on the server; the attachment list is awaited
        // in the same condition.
        waitFor(() -> notice.getAsJsonArray("readers").size() == 1 && list(details, R.id.listview).getAdapter() != null);
        JsonObject reader = notice.getAsJsonArray("readers").get(0).getAsJsonObject();
        assertEquals("1", reader.get("userId").getAsString());
        assertEquals("张三", reader.get("userName").getAsString());

        ListView files = list(details, R.id.listview);
        files.performItemClick(row(files, 0), 0, 0);
        Intent preview = shadowOf(details).getNextStartedActivity();
        assertEquals(OfficePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("/upload/notice/11/fangjia.doc", preview.getStringExtra("url"));
        assertEquals("notice", preview.getStringExtra("type"));

        details.finish();
        // Finishing, then handing the result back by hand, is what flips row 0 to read.
        shadowOf(notices.get()).receiveResult(open.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals(View.INVISIBLE, row(rows, 0).findViewById(R.id.tv_notice_item_read).getVisibility());
    }

    /** Hands the result the started screen set back to the screen that started it. */
    private static void back(Activity from, ShadowActivity.IntentForResult request, Activity to) {
        // Call it only after the started screen has set its result, since the code and intent are
        // read from that screen at this moment.
        shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void aSentMailReachesTheRecipientsInboxAndTheSendersSentTabWithItsAttachment() throws Exception {
        EmailListActivity box = openTile(login("zhangsan", "123456"), "工作协同", EmailListActivity.class).get();
        // zhangsan's inbox holds one seeded mail.
        waitFor(() -> box.adapterOne.getCount() == 1);
        box.findViewById(R.id.Button_TitleBar_Right).performClick();
        NewEmailActivity compose = Robolectric.buildActivity(NewEmailActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();

        compose.findViewById(R.id.add_contacts).performClick();
        // Recipients are picked over two levels, the organisation list and then the staff of the
        // chosen unit; each level returns through back, innermost first.
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        EmailAddContactsActivity picker = Robolectric.buildActivity(EmailAddContactsActivity.class, pick.intent).setup().get();
        ListView org = list(picker, R.id.add_contacts_list);
        // The refresh asks for confirmation before loading the organisation list, which must show
        // two units.
        picker.findViewById(R.id.btn_refresh).performClick();
        confirm();
        waitFor(() -> org.getAdapter() != null && org.getAdapter().getCount() == 2);
        assertEquals("办公室", text(row(org, 0), R.id.new_msg_name));
        org.performItemClick(row(org, 0), 0, 0);
        ShadowActivity.IntentForResult down = shadowOf(picker).getNextStartedActivityForResult();
        SubAddContactActivity office = Robolectric.buildActivity(SubAddContactActivity.class, down.intent).setup().get();
        // Focus is signalled by hand, then the main looper is idled 100 ms so work scheduled from
        // it runs before the staff list is read.
        office.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView staff = list(office, R.id.contactslist);
        // The staff order isn't fixed, so 李四's row is found by name; this assumes it is in row 0
        // or 1.
        int lisi = "李四".equals(text(row(staff, 0), R.id.new_msg_name)) ? 0 : 1;
        staff.performItemClick(row(staff, lisi), lisi, lisi);
        // Confirming on each level sets its result; handing that back to the parent before
        // confirming there carries the choice up to the compose screen.
        office.findViewById(R.id.Button_TitleBar_Right).performClick();
        back(office, down, picker);
        picker.findViewById(R.id.Button_TitleBar_Right).performClick();
        back(picker, pick, compose);
        // Chosen recipients show wrapped in angle brackets.
        assertEquals("<李四>", text(compose.getWindow().getDecorView(), R.id.et_new_emails_reciveuser));

        // A file in the app's cache dir, picked through a file Uri, gives the upload real bytes to
        // read.
        File file = new File(app.getCacheDir(), "会议纪要.txt");
        Files.write(file.toPath(), "季度数字".getBytes(StandardCharsets.UTF_8));
        compose.findViewById(R.id.btn_add_fj).performClick();
        // The attach button starts a chooser for a result; answering it with RESULT_OK and the
        // file Uri attaches the file, and idling lets the attachment view update.
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) compose.findViewById(R.id.et_new_emails_name)).setText("季度报告");
        compose.findViewById(R.id.Button_TitleBar_Right).performClick();
        // A successful send shows as a popup rather than a toast.
        waitFor(() -> "邮件发送成功".equals(popupText()));

        // Switching to the sent tab loads it; the sent row shows the recipient in the sender
        // column and a visible attachment marker.
        box.findViewById(R.id.tv_emails_send).performClick();
        waitFor(() -> box.adapterTwo.getCount() == 1);
        View sent = row(box.listviewTwo, 0);
        assertEquals("季度报告", text(sent, R.id.tv_notice_item_title));
        assertEquals("李四", text(sent, R.id.tv_notice_item_senduser));
        assertEquals(View.VISIBLE, sent.findViewById(R.id.tv_notice_item_fj).getVisibility());

        // Logging in as lisi opens a second list screen against the same server store.
        EmailListActivity inbox = openTile(login("lisi", "123456"), "工作协同", EmailListActivity.class).get();
        waitFor(() -> inbox.adapterOne.getCount() == 1);
        assertEquals("张三", text(row(inbox.listviewOne, 0), R.id.tv_notice_item_senduser));
        inbox.listviewOne.performItemClick(row(inbox.listviewOne, 0), 0, 0);
        EmailDetailsActivity mail = Robolectric.buildActivity(EmailDetailsActivity.class,
                shadowOf(inbox).getNextStartedActivityForResult().intent).setup().get();
        ListView files = list(mail, R.id.listview);
        waitFor(() -> files.getAdapter() != null);
        assertEquals("会议纪要.txt", text(row(files, 0), R.id.tv_fj_name));
        files.performItemClick(row(files, 0), 0, 0);
        // The preview URL is the key the store keeps the upload under, so equal bytes prove the
        // attachment arrived unchanged.
        String url = shadowOf(mail).getNextStartedActivity().getStringExtra("url");
        assertArrayEquals(Files.readAllBytes(file.toPath()), server.store.files.get(url));
    }

    @Test
    public void noticesComeThirtyAPageAndTheNextLoadsWhenTheEndIsReached() {
        JsonArray notices = server.store.list("notices");
        // 59 copies of notice 1 with ids 100 to 158 make 61 notices: two pages of 30 and a last
        // page of one.
        for (int i = 0; i < 59; i++) {
            JsonObject copy = notices.get(1).getAsJsonObject().deepCopy();
            copy.addProperty("id", String.valueOf(100 + i));
            notices.add(copy);
        }
        NoticeListActivity list = openTile(login("zhangsan", "123456"), "通知", NoticeListActivity.class).get();
        waitFor(() -> list.adapter.getCount() == 30);
        assertEquals("加载更多", list.footerInfo.getText().toString());
        // Reaching the footer asks for the next page; after a full page the footer still offers
        // more and its spinner is hidden.
        scrollToFooter(list.listview);
        waitFor(() -> list.adapter.getCount() == 60);
        assertEquals("加载更多", list.footerInfo.getText().toString());
        assertEquals(View.GONE, list.footerProgressBar.getVisibility());
        scrollToFooter(list.listview);
        // The 61st item is the only one on the last page, after which the footer reports that
        // everything is loaded.
        waitFor(() -> list.adapter.getCount() == 61);
        assertEquals("关于开展安全检查的通知", ((ComMessage) list.adapter.getItem(60)).title);
        assertEquals("已全部加载", list.footerInfo.getText().toString());
    }

    @Test
    public void aReplyGoesBackToTheSenderAndTheShownSentTabReloadsWithIt() {
        EmailListActivity box = openTile(login("zhangsan", "123456"), "工作协同", EmailListActivity.class).get();
        waitFor(() -> box.adapterOne.getCount() == 1);
        box.findViewById(R.id.tv_emails_send).performClick();
        // The sent tab starts empty, which shows its empty view.
        waitFor(() -> box.llemptyTwo.getVisibility() == View.VISIBLE);
        // Row 0 is mail 31; opening it adds this reader, which the wait confirms before replying.
        box.listviewOne.performItemClick(row(box.listviewOne, 0), 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(box).getNextStartedActivityForResult();
        EmailDetailsActivity mail = Robolectric.buildActivity(EmailDetailsActivity.class, open.intent).setup().get();
        JsonObject original = server.store.find("emails", "id", "31");
        waitFor(() -> original.getAsJsonArray("readers").size() == 1);

        mail.findViewById(R.id.Button_TitleBar_Right).performClick();
        ShadowActivity.IntentForResult reply = shadowOf(mail).getNextStartedActivityForResult();
        EmailRevertActivity revert = Robolectric.buildActivity(EmailRevertActivity.class, reply.intent).setup().get();
        // The reply screen comes prefilled with the original sender.
        assertEquals("李四", ((EditText) revert.findViewById(R.id.et_emails_reciveuser)).getText().toString());
        revert.findViewById(R.id.Button_TitleBar_Right).performClick();
        // Sending with empty content is refused with this popup and the screen stays.
        assertEquals("请输入回复类容", popupText());
        ((EditText) revert.findViewById(R.id.et_emails_content)).setText("已阅,同意。");
        revert.findViewById(R.id.Button_TitleBar_Right).performClick();
        waitFor(() -> "邮件回复成功".equals(popupText()));
        // Dismissing the success popup is what finishes the reply screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertTrue(revert.isFinishing());
        // Results go back innermost first, reply to mail and then mail to the list.
        back(revert, reply, mail);
        mail.finish();
        back(mail, open, box);

        assertEquals(View.GONE, row(box.listviewOne, 0).findViewById(R.id.tv_notice_item_read).getVisibility());
        // Because the sent tab was showing, the returned result makes it reload and list the
        // reply.
        waitFor(() -> box.adapterTwo.getCount() == 1);
        View sent = row(box.listviewTwo, 0);
        assertEquals("回复：请审阅季度报告", text(sent, R.id.tv_notice_item_title));
        assertEquals("李四", text(sent, R.id.tv_notice_item_senduser));
        // The reply is the second stored email, addressed to id "2" with the typed content.
        JsonObject answer = server.store.list("emails").get(1).getAsJsonObject();
        assertEquals("[\"2\"]", answer.get("to").toString());
        assertEquals("已阅,同意。", answer.get("content").getAsString());
    }

    /**
     * Saves a type "01" Message for that user whose body is the title followed by 的内容; isRead is
     * the string value the entity stores.
     */
    private static void save(DbUtils db, String userId, String title, String isRead, String time) throws Exception {
        Message msg = new Message();
        msg.setUserId(userId);
        msg.setTitle(title);
        msg.setMessage(title + "的内容");
        msg.setIsRead(isRead);
        msg.setMsgTime(time);
        msg.setType("01");
        db.save(msg);
    }

    private static List<Message> stored(DbUtils db) throws Exception {
        // Only user "1"'s rows; the inbox test indexes this list in the order the rows were saved.
        return db.findAll(Message.class, new WhereBuilder().append(new KeyValue("userId", "1"), "="));
    }

    @Test
    public void theInboxListsReadsAndDeletesTheUsersStoredMessages() throws Exception {
        // Rows are written into the app's local database before the screen opens, so the inbox
        // loads them.
        DbUtils db = DataBaseHelper.getInstance(app).db;
        save(db, "1", "系统升级", "0", "2024-09-27 08:00");
        save(db, "1", "会议提醒", "1", "2024-09-26 08:00");
        // A row for user "2" checks that the inbox shows only the logged-in user's messages.
        save(db, "2", "李四的消息", "1", "2024-09-26 09:00");
        ActivityController<MessageActivity> inbox = openTile(login("zhangsan", "123456"), "我的消息", MessageActivity.class);
        ListView rows = list(inbox.get(), R.id.msg_listview);
        waitFor(() -> rows.getAdapter() != null);
        // Two rows for user "1". Row 0 is the message saved with isRead "1", and type "01" is
        // labelled 【通知】.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("会议提醒", text(row(rows, 0), R.id.ml_title));
        assertEquals("【通知】", text(row(rows, 0), R.id.ml_type));

        row(rows, 0).performClick();
        MessageDisplayActivity shown = Robolectric.buildActivity(MessageDisplayActivity.class,
                shadowOf(inbox.get()).getNextStartedActivity()).setup().get();
        // The shown body is indented by three spaces.
        assertEquals("   会议提醒的内容", text(shown.getWindow().getDecorView(), R.id.msg_content));
        // Opening the message changed its stored isRead from "1" to "0".
        assertEquals("0", stored(db).get(1).getIsRead());
        // Back finishes the display screen without starting another one.
        shown.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shown.isFinishing());
        assertNull(shadowOf(shown).getNextStartedActivity());

        // Pausing and resuming makes the inbox read the database again; with both rows now "0",
        // the other message takes row 0.
        inbox.pause().resume();
        waitFor(() -> "系统升级".equals(text(row(rows, 0), R.id.ml_title)));
        // A long press returns true and starts no screen; confirming the dialog it raises deletes
        // the row from the list and the database.
        assertTrue(row(rows, 0).performLongClick());
        assertNull(shadowOf(inbox.get()).getNextStartedActivity());
        confirm();
        assertEquals(1, rows.getAdapter().getCount());
        // The deleted row was 系统升级, so only 会议提醒 is left stored.
        assertEquals("会议提醒", stored(db).get(0).getTitle());
        assertEquals(1, stored(db).size());
    }

    /** Taps 发送 on that screen; returns the text of the popup it brings up. */
    private static String send(Activity screen) {
        // The popup present before the tap is kept so the wait ends on a new popup, not one left
        // from an earlier step.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        screen.findViewById(R.id.Button_TitleBar_Right).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        return popupText();
    }

    @Test
    public void aMailOrReplyTheServerNeverGetsSaysSoAndAnUnreadablePickIsNotAttached() {
        EmailListActivity box = openTile(login("zhangsan", "123456"), "工作协同", EmailListActivity.class).get();
        waitFor(() -> box.adapterOne.getCount() == 1);
        box.findViewById(R.id.Button_TitleBar_Right).performClick();
        NewEmailActivity compose = Robolectric.buildActivity(NewEmailActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
        // A content Uri the app can't read gives a 内容为空 toast and adds nothing to the preview
        // grid.
        compose.findViewById(R.id.btn_add_fj).performClick();
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.cloud/files/report.doc")));
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) compose.findViewById(R.id.pre_view)).getAdapter().getCount());
        // The contact picker's answer is injected straight away with result code 1000 and the
        // chosen name and id lists, without building the picker screens.
        compose.findViewById(R.id.add_contacts).performClick();
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivityForResult().intent, 1000, new Intent()
                .putStringArrayListExtra("chooseUsersName", new ArrayList<String>(List.of("李四")))
                .putStringArrayListExtra("chooseUsersId", new ArrayList<String>(List.of("2"))));
        ((EditText) compose.findViewById(R.id.et_new_emails_name)).setText("季度报告");

        // A reply screen is set up the same way as in the reply test, so both sends can be tried
        // once the server stops.
        box.listviewOne.performItemClick(row(box.listviewOne, 0), 0, 0);
        EmailDetailsActivity mail = Robolectric.buildActivity(EmailDetailsActivity.class,
                shadowOf(box).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> server.store.find("emails", "id", "31").getAsJsonArray("readers").size() == 1);
        mail.findViewById(R.id.Button_TitleBar_Right).performClick();
        EmailRevertActivity revert = Robolectric.buildActivity(EmailRevertActivity.class,
                shadowOf(mail).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) revert.findViewById(R.id.et_emails_content)).setText("已阅,同意。");

        // With the server stopped both sends fail, and each popup carries the connection error
        // naming the server's host.
        server.stop();
        assertTrue(send(compose).contains("127.0.0.1"));
        assertTrue(send(revert).contains("127.0.0.1"));
        // Neither screen finishes, and the store still holds only the seeded email.
        assertFalse(compose.isFinishing() || revert.isFinishing());
        assertEquals(1, server.store.list("emails").size());
    }
}
