/*
 * Robolectric tests for drafting a document from a template. open logs in, taps a template row in
 * the draft list and builds the DraftPDFActivity that the list starts; the tests then drive its
 * menu, the attachment and user-picker screens, and the send. Each child screen is built from the
 * intent the draft screen started, which is kept in request, and confirm hands that screen's
 * result back using the same intent, so started must run before its matching confirm. After a
 * send, the tests check the fake server's waitings list, its stored files and a second account's
 * to-do list. The second test checks the prefilled fields and that an empty required title stops
 * the send with nothing stored.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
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

import com.caltemex.showpdf.DJContentView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelronor.android.AppTestCase;
import com.pelronor.android.ui.kmoa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DraftTest extends AppTestCase {
    private DraftPDFActivity draft;
    private Intent request;
    /**
     * Filled by open with every row's text, with disabled rows wrapped in brackets, so headers can
     * be told apart from tappable templates.
     */
    private final List<String> templates = new ArrayList<String>();

    /** zhangsan's 拟稿 list, the template of that name tapped, its document open on the view. */
    private void open(String name) {
        DraftListActivity list = openTile(login("zhangsan", "123456"), "拟稿", DraftListActivity.class).get();
        ListView rows = (ListView) list.findViewById(R.id.todo_listview);
        // Rows load asynchronously, so the loop waits until at least one row is shown.
        waitFor(() -> rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            String text = ((TextView) row.findViewById(R.id.tv_fj_name)).getText().toString();
            // A disabled row is recorded in brackets, so the header 发文 is stored as "[发文]".
            templates.add(rows.getAdapter().isEnabled(i) ? text : "[" + text + "]");
            if (name.equals(text)) {
                // The loop continues after the click, so templates still records every row.
                rows.performItemClick(row, i, i);
            }
        }
        draft = Robolectric.buildActivity(DraftPDFActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The draft screen counts as ready once the title bar's right button becomes visible.
        waitFor(() -> draft.findViewById(R.id.Button_TitleBar_Right).getVisibility() == View.VISIBLE);
    }

    private DJContentView view() {
        // The document view is the first child of contentLayout1.
        return (DJContentView) ((ViewGroup) draft.findViewById(R.id.contentLayout1)).getChildAt(0);
    }


    /** The screen the draft screen started, built and set up. */
    private <T extends Activity> T started(Class<T> screen) {
        // Kept so that confirm can deliver the child screen's result against this same intent.
        request = shadowOf(draft).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(screen, request).setup().get();
    }

    /** 确定 on the started screen, its result handed back to the draft screen. */
    private void confirm(Activity screen) {
        screen.findViewById(R.id.Button_TitleBar_Right).performClick();
        // The child screen's result code and intent are read from its shadow and delivered to the
        // draft screen by hand.
        shadowOf(draft).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Local files with these names, picked one by one in the system picker. */
    private static void pick(UploadAttchmentActivity files, String... names) throws Exception {
        for (String name : names) {
            File file = new File(Environment.getExternalStorageDirectory(), name);
            // Each file holds its own name plus " 内容", so the server's copy can later be matched
            // byte for byte.
            Files.write(file.toPath(), (name + " 内容").getBytes(StandardCharsets.UTF_8));
            files.findViewById(R.id.add_contacts).performClick();
            // Answers the picker's request with a file URI pointing at the file just written.
            shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
    }

    @Test
    public void aSentDraftReachesTheChosenUsersListWithItsFiles() throws Exception {
        open("发文稿纸");
        assertEquals("[[发文], 发文稿纸, [审批], 请假申请]", templates.toString());
        menu(draft, "编辑");
        // s converts page units to pixels, taking the page as 595 units wide: on a 1190-pixel-wide
        // view s is 2, so the tap at 100,80 lands at 200,160.
        float s = view().getWidth() / 595f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point form a tap that selects the field there; editText1
        // and ok then fill it with the title checked after the send.
        view().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100 * s, 80 * s, 0));
        view().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 * s, 80 * s, 0));
        ((EditText) draft.findViewById(R.id.editText1)).setText("关于召开年中工作会议的通知");
        draft.findViewById(R.id.ok).performClick();

        menu(draft, "正文");
        UploadAttchmentActivity body = started(UploadAttchmentActivity.class);
        pick(body, "会议通知.doc");
        confirm(body);
        menu(draft, "附件");
        UploadAttchmentActivity attachments = started(UploadAttchmentActivity.class);
        attachments.findViewById(R.id.add_contacts).performClick();
        // A content URI from an outside provider that has nothing readable is refused with the
        // empty-content toast, and nothing is added for it.
        shadowOf(attachments).receiveResult(shadowOf(attachments).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.cloud/files/议程.xls")));
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
        pick(attachments, "议程.xls", "草稿.txt");
        GridView grid = (GridView) attachments.findViewById(R.id.pre_view);
        // Tapping the second tile (草稿.txt) opens a dialog whose negative button removes the file;
        // idling the main looper lets the removal run, which leaves only 议程.xls.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm(attachments);
        // getValueEx reads the attachment field's text back from the document view.
        assertEquals("议程.xls", view().getValueEx("attachment", 2, "", 0, ""));

        menu(draft, "发送");
        SpNodeUserActivity users = started(SpNodeUserActivity.class);
        ExpandableListView tree = (ExpandableListView) users.findViewById(R.id.expandableListView);
        // Checks child 1 of group 0 in the user tree; the stored users list later shows this is
        // user 3.
        tree.getExpandableListAdapter().getChildView(0, 1, true, null, tree).findViewById(R.id.id_cb).performClick();
        confirm(users);
        // Accepts the final send confirmation.
        confirm();
        waitFor(draft::isFinishing);
        assertEquals("处理完成", ShadowToast.getTextOfLatestToast());
        open("发文稿纸");
        // After reopening, the title and attachment read back as errorcode=-3 rather than the sent
        // values, so the new draft does not carry over the last one.
        assertEquals("errorcode=-3", view().getValueEx("title", 2, "", 0, ""));
        assertEquals("errorcode=-3", view().getValueEx("attachment", 2, "", 0, ""));

        JsonArray waitings = server.store.list("waitings");
        // The newest waiting item is the last one in the list.
        JsonObject item = waitings.get(waitings.size() - 1).getAsJsonObject();
        assertEquals("关于召开年中工作会议的通知", item.get("title").getAsString());
        // users holds the chosen recipient, while starter and handled both hold the sender's id.
        assertEquals("[\"3\"]", item.get("users").toString());
        assertEquals("1", item.get("starter").getAsString());
        assertEquals("[\"1\"]", item.get("handled").toString());
        // The stored document body is fetched through its aipUrl; each asserted line gives a field
        // name, its numbers and its value.
        String document = new String(server.store.files.get(item.get("aipUrl").getAsString()), StandardCharsets.UTF_8);
        assertTrue(document.contains("field.drafter=0,60,120,200,30,张三"));
        assertTrue(document.contains("field.title=0,60,60,475,40,关于召开年中工作会议的通知"));
        JsonArray fj = item.getAsJsonArray("fjList");
        // Only 议程 is left in fjList, and names are stored without their extension, as is the
        // body's zwName.
        assertEquals(1, fj.size());
        assertEquals("议程", fj.get(0).getAsJsonObject().get("fjName").getAsString());
        assertEquals("会议通知", item.getAsJsonArray("zwList").get(0).getAsJsonObject().get("zwName").getAsString());
        assertArrayEquals("议程.xls 内容".getBytes(StandardCharsets.UTF_8),
                server.store.files.get(fj.get(0).getAsJsonObject().get("fjUrl").getAsString()));
        assertArrayEquals("会议通知.doc 内容".getBytes(StandardCharsets.UTF_8), server.store.files.get(
                item.getAsJsonArray("zwList").get(0).getAsJsonObject().get("zwUrl").getAsString()));

        // Logging in as a different account and opening its to-do tile checks that the sent item
        // reached that user's list.
        TodoCenterActivity todo = openTile(login("wangwu", "123456"), "待办事项", TodoCenterActivity.class).get();
        ListView rows = (ListView) todo.findViewById(R.id.todo_listview);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            titles.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.ai_title)).getText().toString());
        }
        assertTrue(titles.contains("关于召开年中工作会议的通知"));
    }

    @Test
    public void theTemplateOpensFilledAndAnEmptyRequiredFieldBlocksTheSend() {
        open("发文稿纸");
        assertEquals("张三", view().getValueEx("drafter", 2, "", 0, ""));
        // The date field is prefilled with today's date in the yyyy年MM月dd日 pattern.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), view().getValueEx("date", 2, "", 0, ""));
        // The count is taken before sending, so the test can show that the refused send adds
        // nothing and starts no screen.
        int before = server.store.list("waitings").size();
        menu(draft, "发送");
        assertEquals("标题 不能为空，请重新填写！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(draft).getNextStartedActivity());
        assertEquals(before, server.store.list("waitings").size());
    }
}
