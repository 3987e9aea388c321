/*
 * Checks the 经我审批 and 我的申请 lists and the detail screens their rows open. Both are two-tab screens
 * whose adapters, list views, empty views and footers are read by reflection through fields named
 * with a "One" or "Two" suffix. tap turns a title into a row click and returns the started intent
 * so its target and flag can be checked. The approved-list controller is kept in a field so the
 * recall test can pause and resume the same screen; items are edited in place in the store's
 * "waitings" collection.
 */
package com.pelronor.android.ui.oa.my;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelronor.android.AppTestCase;
import com.pelronor.android.db.Waiting;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.IndexActivity;
import com.pelronor.android.ui.oa.TheOtherTodoActivity;
import com.pelronor.android.ui.oa.TodoCenterActivity;
import com.pelronor.android.ui.oa.WaitingReadActivity;
import com.pelronor.android.ui.oa.message.BaseListViewAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MyItemsTest extends AppTestCase {
    /**
     * Set by openApproved; the recall test resumes it to see the list reload.
     */
    private ActivityController<ApproveListActivity> approved;

    /** The titles in that tab ("One" or "Two") of a two-tab list. */
    private static List<String> titles(Activity list, String tab) {
        // The field name is built from the suffix, for example "adapterOne"; a wrong suffix throws
        // from the reflection call.
        BaseListViewAdapter adapter = ReflectionHelpers.getField(list, "adapter" + tab);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Titles come from the Waiting entities in the adapter, not from the row views.
            titles.add(((Waiting) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /** Taps the row of that title in tab one or two; returns the intent it started. */
    private static Intent tap(Activity list, String tab, String title) {
        ListView rows = ReflectionHelpers.getField(list, "listview" + tab);
        // A missing title gives -1; the position is passed as both position and id.
        int row = titles(list, tab).indexOf(title);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // Null when the click started no screen.
        return shadowOf(list).getNextStartedActivity();
    }

    private JsonObject item(String id) {
        return server.store.find("waitings", "id", id);
    }

    /** zhangsan's 经我审批 on tab one's item 401, opened on its document. */
    private MyDetailsActivity openApproved() {
        approved = openTile(login("zhangsan", "123456"), "经我审批", ApproveListActivity.class);
        waitFor(() -> titles(approved.get(), "One").size() == 1);
        Intent intent = tap(approved.get(), "One", "关于开展安全生产检查的通知");
        // Rows in this list start their screen with flag 1.
        assertEquals(1, intent.getIntExtra("flag", 0));
        MyDetailsActivity details = Robolectric.buildActivity(MyDetailsActivity.class, intent).setup().get();
        // The right button appears once the detail has loaded.
        waitFor(() -> details.findViewById(R.id.Button_TitleBar_Right).getVisibility() == View.VISIBLE);
        return details;
    }

    /** 操作, then 撤回, confirmed; returns the names of the menu. */
    private static List<String> recall(MyDetailsActivity details) {
        List<String> names = menu(details, "撤回");
        // confirm answers the dialog the recall raises.
        confirm();
        return names;
    }

    @Test
    public void myApplicationsAreWhatTheUserStartedInProgressThenDone() {
        ApplyedListActivity list = openTile(login("lisi", "123456"), "我的申请", ApplyedListActivity.class).get();
        // lisi's four in-progress items, listed in this order.
        waitFor(() -> titles(list, "One").size() == 4);
        assertEquals(List.of("市政府关于做好节能工作的函", "关于开展安全生产检查的通知", "我单位获评先进集体", "五月例会通知"),
                titles(list, "One"));
        // This view switches the screen to tab two.
        list.findViewById(R.id.tv_emails_send).performClick();
        waitFor(() -> titles(list, "Two").size() == 1);
        assertEquals("李四请假审批", titles(list, "Two").get(0));
        // Tab-two items open with flag 3.
        assertEquals(3, tap(list, "Two", "李四请假审批").getIntExtra("flag", 0));

        // A notice item opens TheOtherTodoActivity, which loads its content from the server.
        Intent notice = tap(list, "One", "五月例会通知");
        assertEquals(TheOtherTodoActivity.class.getName(), notice.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(TheOtherTodoActivity.class, notice).setup().get();
        waitFor(() -> "5月13日上午9点在三楼会议室召开例会。".equals(((TextView) detail.findViewById(R.id.content)).getText().toString()));
    }

    @Test
    public void aRecallTakesTheItemFromTheApproverBackToItsStarter() {
        MyDetailsActivity details = openApproved();
        assertEquals("发文办理", ((TextView) details.findViewById(R.id.TextView_TitleBar_Title)).getText().toString());
        // The 操作 menu lists 撤回, 正文 and 附件 in that order.
        assertEquals(List.of("撤回", "正文", "附件"), recall(details));
        waitFor(details::isFinishing);
        assertEquals("撤回成功!", ShadowToast.getTextOfLatestToast());
        // A recall hands 401 back to user "2": users and handled both become just "2" and step
        // goes back to 1.
        assertEquals("[\"2\"]", item("401").get("users").toString());
        assertEquals("[\"2\"]", item("401").get("handled").toString());
        assertEquals(1, item("401").get("step").getAsInt());

        // zhangsan's list reloads empty and shows its empty view.
        approved.pause().resume();
        waitFor(() -> titles(approved.get(), "One").isEmpty());
        assertEquals(View.VISIBLE, ReflectionHelpers.<View>getField(approved.get(), "llemptyOne").getVisibility());
    }

    @Test
    public void anItemFinishedMeanwhileIsNotRecalled() {
        MyDetailsActivity details = openApproved();
        // Emptying users after the detail has loaded makes the server refuse the recall.
        item("401").add("users", new JsonArray());
        recall(details);
        // The wait lasts until the latest popup holds the toast text view, so popupText reads the
        // refusal rather than an earlier popup.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.toast_show_text) != null);
        assertEquals("该流程已办结或不能撤回", popupText());
        assertFalse(details.isFinishing());
    }

    @Test
    public void anItemReadJoinsTheReadersApprovals() {
        IndexActivity index = login("lisi", "123456");
        TodoCenterActivity todo = openTile(index, "待办事项", TodoCenterActivity.class).get();
        ListView rows = (ListView) todo.findViewById(R.id.todo_listview);
        // lisi has one item to read here.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity read = Robolectric.buildActivity(WaitingReadActivity.class, shadowOf(todo).getNextStartedActivity()).setup().get();
        // Marking it read is what puts it into lisi's 经我审批 list.
        read.findViewById(R.id.Button_TitleBar_Right).performClick();
        waitFor(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));

        ApproveListActivity list = openTile(index, "经我审批", ApproveListActivity.class).get();
        waitFor(() -> titles(list, "One").size() == 1);
        assertEquals("关于做好防汛工作的通知", titles(list, "One").get(0));
    }

    @Test
    public void theNextPageAddsOnlyNewItemsAndAReturnReloadsTheFirst() {
        // 31 copies of item 303 with distinct titles join tab one's four items for 35: a full page
        // of 30, then five.
        for (int i = 0; i < 31; i++) {
            JsonObject copy = item("303").deepCopy();
            copy.addProperty("id", String.valueOf(600 + i));
            copy.addProperty("title", "通知" + i);
            server.store.list("waitings").add(copy);
        }
        ActivityController<ApplyedListActivity> screen = openTile(login("lisi", "123456"), "我的申请", ApplyedListActivity.class);
        ApplyedListActivity list = screen.get();
        waitFor(() -> titles(list, "One").size() == 30);
        scrollToFooter(ReflectionHelpers.getField(list, "listviewOne"));
        waitFor(() -> titles(list, "One").size() == 35);
        // The set size proves the second page added no repeats.
        assertEquals(35, new HashSet<String>(titles(list, "One")).size());
        // Resuming reloads from the first page, so the count drops back to 30.
        screen.pause().resume();
        waitFor(() -> titles(list, "One").size() == 30);
    }

    @Test
    public void aFullLaterPageLeavesEitherTabsFooterReadyForMore() {
        // 59 copies each of 303 and 404, with ids suffixed by "-i", give each tab enough items for
        // a full second page.
        for (int i = 0; i < 59; i++) {
            for (String id : new String[]{"303", "404"}) {
                JsonObject copy = item(id).deepCopy();
                copy.addProperty("id", id + "-" + i);
                server.store.list("waitings").add(copy);
            }
        }
        ApplyedListActivity list = openTile(login("lisi", "123456"), "我的申请", ApplyedListActivity.class).get();
        list.findViewById(R.id.tv_emails_send).performClick();
        for (String tab : new String[]{"One", "Two"}) {
            // tab is a fresh variable each pass, so the lambdas see this pass's tab.
            waitFor(() -> titles(list, tab).size() == 30);
            scrollToFooter(ReflectionHelpers.getField(list, "listview" + tab));
            waitFor(() -> titles(list, tab).size() == 60);
            // After a full second page the footer still offers more and its spinner is hidden, in
            // each tab.
            assertEquals("加载更多", ReflectionHelpers.<TextView>getField(list, "footerInfo" + tab).getText().toString());
            assertEquals(View.GONE, ReflectionHelpers.<View>getField(list, "footerProgressBar" + tab).getVisibility());
        }
    }

    @Test
    public void anItemWithoutATypeOpensLikeAnyOtherItem() {
        // With type removed, the row still opens TheOtherTodoActivity from both lists.
        item("401").remove("type");
        ApproveListActivity approve = openTile(login("zhangsan", "123456"), "经我审批", ApproveListActivity.class).get();
        waitFor(() -> titles(approve, "One").size() == 1);
        assertEquals(TheOtherTodoActivity.class.getName(),
                tap(approve, "One", "关于开展安全生产检查的通知").getComponent().getClassName());
        ApplyedListActivity applyed = openTile(login("lisi", "123456"), "我的申请", ApplyedListActivity.class).get();
        waitFor(() -> titles(applyed, "One").size() == 4);
        assertEquals(TheOtherTodoActivity.class.getName(),
                tap(applyed, "One", "关于开展安全生产检查的通知").getComponent().getClassName());
    }
}
