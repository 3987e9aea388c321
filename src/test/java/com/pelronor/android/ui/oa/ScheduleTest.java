/*
 * Robolectric tests for the schedule screens: syncing from the fake server into the local
 * database, the unsynced badge, turning months by swipe, adding with the time pickers, editing,
 * finishing and deleting. Schedule rows are built in the server store with the rc01xx field names,
 * and the screens the schedule screen starts are reached through follow. Every action that ends in
 * a YHAlertDialog goes through confirm, which presses its positive button and waits for a new
 * popup with the expected opening text, so each step is finished before the next assertion.
 * pause().resume() on the controller is used whenever the list must reload after a change.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelronor.android.AppTestCase;
import com.pelronor.android.db.ScheduleSyncNumber;
import com.pelronor.android.service.DataBaseHelper;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.timePicker.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleTest extends AppTestCase {

    /**
     * Formatted as yyyy-MM-dd to match both the stored start strings and the list's date text.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    private ActivityController<ScheduleActivity> open(String loginName) {
        return openTile(login(loginName, "123456"), "我的日程", ScheduleActivity.class);
    }

    /** The list of the selected day's schedules under the month grid. */
    private static ListView dayList(ScheduleActivity schedule) {
        // The first child of the content root holds the month grid and the list; the first
        // ListView among its direct children is taken.
        ViewGroup main = (ViewGroup) ((ViewGroup) schedule.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof ListView) {
                return (ListView) main.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    private static View dayItem(ScheduleActivity schedule, int i) {
        ListView list = dayList(schedule);
        return list.getAdapter().getView(i, null, list);
    }

    private static String itemText(View item) {
        // Joins title and date with a space, so a start of TODAY 12:30:00 shows as "title TODAY
        // 12:30", without seconds.
        return ((TextView) item.findViewById(R.id.si_title)).getText() + " " + ((TextView) item.findViewById(R.id.si_date)).getText();
    }

    /** Presses the positive button of the latest YHAlertDialog and waits for the answer's popup. */
    private static void confirm(String popupStart) {
        // The popup from before the press is kept, so the wait accepts only a newer popup and not
        // an older one with similar text.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before
                && popupText().startsWith(popupStart));
    }

    private static void sync(ScheduleActivity schedule) {
        schedule.findViewById(R.id.Button_TitleBar_Right).performClick();
        // The sync result popup starts with 成功同步, followed by the count.
        confirm("成功同步");
    }

    private JsonObject addToStore(String sid, String userId, String start, String content) {
        JsonObject row = new JsonObject();
        // rc0100 holds the id, rc0108 the owner's user id, rc0102 and rc0111 the start and end
        // (equal here) and rc0103 the content; rc0105 becomes "1" once the schedule is finished,
        // as a later test checks.
        for (String[] f : new String[][]{{"rc0100", sid}, {"rc0108", userId}, {"rc0102", start}, {"rc0111", start},
                {"rc0103", content}, {"rc0105", "0"}, {"rc0106", "0"}, {"rc0112", "0"}}) {
            row.addProperty(f[0], f[1]);
        }
        server.store.list("schedules").add(row);
        return row;
    }

    /** Sets the wheels of the picker opened by row to "yyyy-MM-dd HH:mm" and presses 确定. */
    private static void pick(Activity edit, int row, String time) {
        edit.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View picker = shadowOf(dialog).getView();
        // Splitting on dash, space and colon gives the five numbers in wheel order.
        String[] parts = time.split("[- :]");
        int[] ids = {R.id.yh_year, R.id.yh_month, R.id.yh_day, R.id.yh_hour, R.id.yh_min};
        // Wheel items count from these bases, so year 2000 is item 10, month 7 is item 6 and day
        // 15 is item 14, while hours and minutes are used as they are.
        int[] base = {1990, 1, 1, 0, 0};
        for (int i = 0; i < ids.length; i++) {
            ((WheelView) picker.findViewById(ids[i])).setCurrentItem(Integer.parseInt(parts[i]) - base[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's result reach the edit screen before the next pick.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void syncStoresTheUsersSchedulesMarksTheirDaysAndLowersTheBadge() throws Exception {
        addToStore("601", "1", TODAY + " 12:30:00", "午餐会");
        addToStore("602", "2", TODAY + " 08:00:00", "李四的日程");
        // Each account syncs only its own rows, so the second user's list starts with its own
        // item.
        ScheduleActivity lisi = open("lisi").get();
        sync(lisi);
        assertEquals("李四的日程 " + TODAY + " 08:00", itemText(dayItem(lisi, 0)));

        ScheduleSyncNumber unsynced = new ScheduleSyncNumber();
        // A sync count of 5 for user 1 is saved straight into the local database; userId is set by
        // reflection.
        Field userId = ScheduleSyncNumber.class.getDeclaredField("userId");
        userId.setAccessible(true);
        userId.set(unsynced, "1");
        unsynced.setNum(5);
        DataBaseHelper.getInstance(app).db.saveOrUpdate(unsynced);
        ScheduleActivity schedule = open("zhangsan").get();
        TextView badge = (TextView) schedule.findViewById(R.id.text_num_titleBar_right);
        // The badge's parent is the view that becomes visible when unsynced entries exist.
        waitFor(() -> ((View) badge.getParent()).getVisibility() == View.VISIBLE);
        assertEquals("5", badge.getText().toString());
        // another account's schedules on this device are not listed
        assertNull(dayList(schedule).getAdapter());

        sync(schedule);
        // Three synced schedules take the badge from 5 down to 2.
        assertEquals("成功同步 3 条日程", popupText());
        assertEquals("2", badge.getText().toString());
        assertEquals("午餐会 " + TODAY + " 12:30", itemText(dayItem(schedule, 0)));
        // The day label ends in 今天 while the selected day is the current one.
        assertTrue(((TextView) schedule.findViewById(R.id.sd_text)).getText().toString().endsWith("今天"));
    }

    @Test
    public void swipeAcrossTheGridTurnsTheMonth() {
        ScheduleActivity schedule = open("zhangsan").get();
        TextView top = (TextView) schedule.findViewById(R.id.Top_Date);
        Calendar next = Calendar.getInstance();
        // next starts from the first of the month before a month is added, so a day such as the
        // 31st cannot skip past a shorter month.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        int[] grid = new int[2];
        ((ViewGroup) dayList(schedule).getParent()).getChildAt(1).getLocationInWindow(grid);
        long t = SystemClock.uptimeMillis();
        schedule.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, grid[0] + 200, grid[1] + 100, 0));
        schedule.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, grid[0] + 100, grid[1] + 100, 0));
        assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月", top.getText().toString());
    }

    @Test
    public void addOnAnotherMonthAtHalfPastTwelveIsStoredAndShownAndAnEndBeforeTheStartIsRefused() {
        ActivityController<ScheduleActivity> controller = open("zhangsan");
        ScheduleActivity schedule = controller.get();
        // After moving one month ahead, the add button passes the first day of that month as
        // selectedDate.
        schedule.findViewById(R.id.btn_next_month).performClick();
        schedule.findViewById(R.id.sd_add).performClick();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, 1);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(first.getTime());
        first.add(Calendar.DATE, 1);
        String nextDay = new SimpleDateFormat("yyyy-MM-dd").format(first.getTime());
        EditScheduleActivity edit = follow(schedule, EditScheduleActivity.class).get();
        assertEquals(day, edit.getIntent().getStringExtra("selectedDate"));
        edit.findViewById(R.id.es_remind_policy).performClick();
        View remind = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // policy_rl_02 is chosen in the remind popup and confirmed, while in the repeat popup the
        // same row applies without a confirm.
        remind.findViewById(R.id.policy_rl_02).performClick();
        remind.findViewById(R.id.policy_btnOk).performClick();
        edit.findViewById(R.id.es_remind_repeat).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.policy_rl_02).performClick();
        assertEquals("5分钟前", ((TextView) edit.findViewById(R.id.es_remind_policy)).getText().toString());
        assertEquals("按周", ((TextView) edit.findViewById(R.id.es_remind_repeat)).getText().toString());

        ((EditText) edit.findViewById(R.id.es_edit_text)).setText("午餐会");
        // The end is set first, a day after the start, then the start, then an end before the
        // start; that last pick is refused, so the earlier end of 13:30 on the next day is what
        // the store shows.
        pick(edit, R.id.es_end_left, nextDay + " 13:30");
        pick(edit, R.id.es_begin_left, day + " 12:30");
        pick(edit, R.id.es_end_left, day + " 12:00");
        assertEquals("结束时间必需大于开始时间", popupText());
        edit.findViewById(R.id.Button_TitleBar_Right).performClick();
        confirm("日程保存成功!");
        JsonObject row = server.store.find("schedules", "rc0103", "午餐会");
        assertEquals(day + " 12:30:00", row.get("rc0102").getAsString());
        assertEquals(nextDay + " 13:30:00", row.get("rc0111").getAsString());

        // Pausing and resuming the controller makes the screen reload its list.
        controller.pause().resume();
        assertEquals("午餐会 " + day + " 12:30", itemText(dayItem(schedule, 0)));
    }

    @Test
    public void editKeepsTheTimeFinishLocksTheScheduleAndALongPressDeletesIt() {
        addToStore("601", "1", TODAY + " 12:30:00", "午餐会");
        ActivityController<ScheduleActivity> controller = open("zhangsan");
        ScheduleActivity schedule = controller.get();
        sync(schedule);

        dayItem(schedule, 0).performClick();
        InfoScheduleActivity info = follow(schedule, InfoScheduleActivity.class).get();
        info.findViewById(R.id.Button_TitleBar_Right).performClick();
        EditScheduleActivity edit = follow(info, EditScheduleActivity.class).get();
        ((EditText) edit.findViewById(R.id.es_edit_text)).setText("午餐会改到食堂");
        edit.findViewById(R.id.Button_TitleBar_Right).performClick();
        confirm("日程保存成功!");
        JsonObject row = server.store.find("schedules", "rc0100", "601");
        assertEquals("午餐会改到食堂", row.get("rc0103").getAsString());
        // Editing only the text keeps the stored start time.
        assertEquals(TODAY + " 12:30:00", row.get("rc0102").getAsString());
        controller.pause().resume();
        assertEquals("午餐会改到食堂 " + TODAY + " 12:30", itemText(dayItem(schedule, 0)));

        dayItem(schedule, 0).performClick();
        info = follow(schedule, InfoScheduleActivity.class).get();
        info.findViewById(R.id.btnScheduleOk).performClick();
        confirm("日程保存成功!");
        // The same JsonObject found earlier now shows "1", so the fake store updates rows in
        // place.
        assertEquals("1", row.get("rc0105").getAsString());
        controller.pause().resume();
        dayItem(schedule, 0).performClick();
        info = follow(schedule, InfoScheduleActivity.class).get();
        // A finished schedule shows is_success and hides the finish button.
        assertEquals(View.VISIBLE, info.findViewById(R.id.is_success).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.btnScheduleOk).getVisibility());

        // Idling lays out the list so that getChildAt(0) exists; the long press is then made by
        // hand with a down, the looper idled past the long-press timeout plus 100 ms, and an up.
        shadowOf(Looper.getMainLooper()).idle();
        View item = dayList(schedule).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        item.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        confirm("删除成功");
        // The deletion removes the row from both the server and the list, and the long press
        // starts no info screen.
        assertNull(server.store.find("schedules", "rc0100", "601"));
        assertEquals(0, dayList(schedule).getAdapter().getCount());
        assertNull(shadowOf(schedule).getNextStartedActivity());
    }

    @Test
    public void aNullUserIdClosesTheScreenWithoutACrash() {
        // A null userId extra makes the screen finish instead of loading.
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class,
                new Intent().putExtra("userId", (String) null)).setup().get();
        assertTrue(schedule.isFinishing());
    }
}
