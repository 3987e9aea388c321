/*
 * Before each test, clears the app's static singletons, marks the user logged out, starts a new
 * OaServer, and writes its address into the app's preference file. The server is stopped after
 * each test. The helpers drive screens as a user would, by clicking views and then running the
 * main looper. follow builds the next screen from the intent the previous one fired, so screens
 * are entered in the order the app opens them.
 */
package com.pelronor.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.IndexActivity;
import com.pelronor.android.ui.oa.MainActivity;
import com.pelronor.android.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import oaserver.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh OA server stand-in on loopback, the app's own
 * server settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected OaServer server;
    protected Context app;

    @Before
    public void startServer() throws Exception {
        // the app keeps these in statics, which outlive one test's application
        for (String[] f : new String[][]{{"com.pelronor.android.service.DataBaseHelper", "instance"},
                {"com.pelronor.android.service.BitmapHelper", "instance"},
                {"com.pelronor.android.util.Common", "pthis"},
                {"com.pelronor.android.cache.CacheTool", "instance"}}) {
            // Each field is set to null by reflection, whatever its access, so nothing built
            // against an earlier test's application is left in them.
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Constant.isLogin = false;
        // The port written to the preferences is read back from server.port(), not assumed from
        // the constructor argument.
        server = new OaServer(0);
        app = RuntimeEnvironment.getApplication();
        // commit writes before any activity is built, so the first screen already reads this
        // address.
        app.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("httpIp", "127.0.0.1")
                .putString("httpPort", String.valueOf(server.port()))
                .putString("httpRoot", "/yhoaMobile").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the UI thread's work until the condition holds (a request answered), 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each pass first runs the main looper's pending tasks, then checks, then sleeps 10 ms
            // so work on other threads, such as a server reply, can arrive. After 10 s, fail
            // throws an AssertionError.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Logs in on the login screen; returns the started IndexActivity, or null when refused. */
    protected IndexActivity login(String loginName, String passwd) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.userName)).setText(loginName);
        ((EditText) main.findViewById(R.id.passwd)).setText(passwd);
        // The popup from before the click is kept, so a new popup ends the wait just as the screen
        // finishing does.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        main.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> main.isFinishing() || shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        // A login screen that is still running after the wait counts as a refusal.
        if (!main.isFinishing()) {
            return null;
        }
        return follow(main, IndexActivity.class).get();
    }

    /** The screen that from started last, checked to be that one, then built and set up. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent. If nothing was started it is null, and the
        // next line throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from that intent so its extras reach it, then set up through resume.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Taps the home tile of that name and starts the screen it opens. */
    protected <T extends Activity> ActivityController<T> openTile(IndexActivity index, String name, Class<T> screen) {
        GridView grid = (GridView) index.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A fresh view is made for each position only to read its name. The click passes the
            // position as the id too.
            View tile = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) tile.findViewById(R.id.idx_name)).getText().toString())) {
                grid.performItemClick(tile, i, i);
                return follow(index, screen);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /**
     * 操作 (the title bar's right button) of a document screen, then its menu entry of that name;
     * returns the names of the menu's entries.
     */
    protected static List<String> menu(Activity screen, String name) {
        screen.findViewById(R.id.Button_TitleBar_Right).performClick();
        // The menu is the latest popup window, so this must come after the button click.
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gridView);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) cell.findViewById(R.id.text)).getText().toString());
            // The loop continues after a match so that every entry's name is collected. With no
            // match, nothing is clicked.
            if (name.equals(names.get(i))) {
                grid.performItemClick(cell, i, i);
            }
        }
        // Runs the main-looper tasks that fall due within the next 600 ms of Robolectric's clock
        // before returning.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        return names;
    }

    /** 是 in the latest YHAlertDialog. */
    protected static void confirm() {
        // A dialog must have been shown, or there is no latest dialog to click.
        ShadowDialog.getLatestDialog().findViewById(R.id.yh_alertdialog_btnLeft).performClick();
    }

    /** Scrolls the list to its footer, which asks for the next page. */
    protected static void scrollToFooter(ListView rows) {
        rows.setSelection(rows.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The scroll listener is read from AbsListView's mOnScrollListener field and called
        // directly with SCROLL_STATE_IDLE, which setSelection by itself does not report.
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(rows, "mOnScrollListener")
                .onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The text of the latest popup toast (BaseActivity.showToastText), or null. */
    protected static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // If the latest popup has no toast_show_text view, this throws a NullPointerException.
        return popup == null ? null
                : ((TextView) popup.getContentView().findViewById(R.id.toast_show_text)).getText().toString();
    }
}
