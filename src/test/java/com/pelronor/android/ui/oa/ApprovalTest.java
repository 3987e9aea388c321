/*
 * Drives zhangsan's approval flow under Robolectric. The test opens the 审批查看 list and then a
 * task's detail, agrees with a chosen next approver or disagrees with an opinion, and checks both
 * the shrunken list and the decision the test server stored. It also covers downloading a task's
 * files into a viewer and the redirect to login when there is no user. openTask stores the list
 * controller that confirmAndBackToList reuses, so openTask must run first in each test.
 * Robolectric only records started intents, so each next screen is built by the test from the
 * recorded intent.
 */
package com.pelronor.android.ui.oa;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelronor.android.AppTestCase;
import com.pelronor.android.ui.YHAlertDialog;
import com.pelronor.android.ui.kmoa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApprovalTest extends AppTestCase {
    private ActivityController<ApprovalActivity> list;

    private ListView rows() {
        return (ListView) list.get().findViewById(R.id.approval_listview);
    }

    private String title(int row) {
        return ((TextView) rows().getAdapter().getView(row, null, rows()).findViewById(R.id.ai_title)).getText().toString();
    }

    /** zhangsan's 审批查看 list, then the loaded detail of the task of that title. */
    private ApprovalInfoActivity openTask(String title) throws Exception {
        list = openTile(login("zhangsan", "123456"), "审批查看", ApprovalActivity.class);
        // The store holds exactly two tasks for zhangsan, and both must be loaded before rows are
        // inspected.
        waitFor(() -> rows().getAdapter().getCount() == 2);
        // Row order is not assumed. If row 0 does not carry the title, row 1 is taken, and the
        // next assertion fails when neither matches.
        int row = title.equals(title(0)) ? 0 : 1;
        assertEquals(title, title(row));
        // The click is made on a view the adapter builds, and it starts the detail screen, so the
        // row views carry the click handler themselves.
        rows().getAdapter().getView(row, null, rows()).performClick();
        Intent detail = shadowOf(list.get()).getNextStartedActivity();
        ApprovalInfoActivity info = Robolectric.buildActivity(ApprovalInfoActivity.class, detail).setup().get();
        // approvalDisable turns visible only once the detail has loaded, so this line marks the
        // screen as ready.
        waitFor(() -> info.findViewById(R.id.approvalDisable).getVisibility() == View.VISIBLE);
        return info;
    }

    /** 是 in the confirm dialog, then the saved popup; the list, shown again, keeps only the other task. */
    private void confirmAndBackToList(String other) {
        confirm();
        waitFor(() -> "审批意见保存成功!".equals(popupText()));
        // Pausing and resuming makes the list load again, and the handled task must then be gone.
        list.pause().resume();
        waitFor(() -> rows().getAdapter().getCount() == 1);
        assertEquals(other, title(0));
    }

    private JsonObject decision(String taskId) {
        JsonObject task = server.store.find("approvalTasks", "taskID", taskId);
        // Exactly one decision must be recorded, so a duplicate save fails here rather than
        // passing silently.
        assertEquals(1, task.getAsJsonArray("decisions").size());
        return task.getAsJsonArray("decisions").get(0).getAsJsonObject();
    }

    @Test
    public void agreeWithAChosenApproverPassesTheTaskOn() throws Exception {
        ApprovalInfoActivity info = openTask("关于购置办公电脑的请示");
        ((EditText) info.findViewById(R.id.appInfo_opinion)).setText("同意购置");
        info.findViewById(R.id.appInfo_Ok).performClick();

        // Agreeing starts the approver picker for a result instead of saving at once.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        TaskUserActivity users = Robolectric.buildActivity(TaskUserActivity.class, pick.intent).setup().get();
        users.findViewById(R.id.Button_TitleBar_Right).performClick();
        // Confirming with nobody checked shows this popup and returns no result.
        assertEquals("你还没有选择人员", popupText());
        ListView choices = (ListView) users.findViewById(R.id.taskuser_listview);
        View lisi = choices.getAdapter().getView(0, null, choices);
        assertEquals("李四(办公室)", ((TextView) lisi.findViewById(R.id.task_user)).getText().toString());
        ((CheckBox) lisi.findViewById(R.id.user_chk)).setChecked(true);
        // a row drawn again (scrolled back) still shows the choice
        assertTrue(((CheckBox) choices.getAdapter().getView(0, null, choices).findViewById(R.id.user_chk)).isChecked());
        users.findViewById(R.id.Button_TitleBar_Right).performClick();
        // The picker finishes with code 1, and that same code and intent are fed back to the
        // detail screen.
        assertEquals(1, shadowOf(users).getResultCode());
        shadowOf(info).receiveResult(pick.intent, 1, shadowOf(users).getResultIntent());

        confirmAndBackToList("张三事假申请");
        JsonObject decision = decision("201");
        assertEquals("1", decision.get("taskFlag").getAsString());
        assertEquals("同意购置", decision.get("taskOpinion").getAsString());
        // The picked user 李四 is stored as approver id "2".
        assertEquals("[\"2\"]", server.store.find("approvalTasks", "taskID", "201").get("approvers").toString());
    }

    @Test
    public void disagreeNeedsAnOpinionAndEndsTheTask() throws Exception {
        ApprovalInfoActivity info = openTask("张三事假申请");
        info.findViewById(R.id.appInfo_Cancel).performClick();
        assertEquals("请输入审批意见!", popupText());
        // Without an opinion, disagreeing stops at the popup, and the confirm dialog never opens.
        assertFalse(ShadowDialog.getLatestDialog() instanceof YHAlertDialog);

        ((EditText) info.findViewById(R.id.appInfo_opinion)).setText("请调休");
        info.findViewById(R.id.appInfo_Cancel).performClick();
        confirmAndBackToList("关于购置办公电脑的请示");
        // A disagree is stored as taskFlag "0", while an agree is stored as "1".
        assertEquals("0", decision("202").get("taskFlag").getAsString());
        assertEquals("请调休", decision("202").get("taskOpinion").getAsString());
    }

    @Test
    public void eachFileDownloadsAndOpensInItsViewer() throws Exception {
        ApprovalInfoActivity info = openTask("关于购置办公电脑的请示");
        // The three arrays are index-aligned: a file row, its server path and the MIME type the
        // viewer must get.
        int[] fileRows = {R.id.app_ll_atta, R.id.app_ll_attaform};
        String[] paths = {"/upload/sp/201/qingshi.doc", "/upload/sp/201/shenqing.ppt"};
        String[] types = {"application/msword", "application/vnd.ms-powerpoint"};
        for (int i = 0; i < 2; i++) {
            info.findViewById(fileRows[i]).performClick();
            Intent open = shadowOf(info).getNextStartedActivity();
            // The preview is given window focus as on a device. The test then waits for it to
            // finish after it has handed the downloaded file to a viewer.
            OfficePreviewActivity preview = Robolectric.buildActivity(OfficePreviewActivity.class, open).setup()
                    .windowFocusChanged(true).get();
            waitFor(preview::isFinishing);
            Intent viewer = shadowOf(preview).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            assertEquals(types[i], viewer.getType());
            // The file the viewer gets must match the server's bytes exactly.
            assertArrayEquals(server.store.files.get(paths[i]),
                    Files.readAllBytes(new File(viewer.getData().getPath()).toPath()));
        }
    }

    @Test
    public void withoutAUserTheListSendsToTheLogin() {
        // finished in onCreate, so Android goes no further than create
        ApprovalActivity screen = Robolectric.buildActivity(ApprovalActivity.class,
                new Intent().putExtra("userId", "")).create().get();
        // An empty userId is enough for the list to finish itself and start MainActivity.
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
