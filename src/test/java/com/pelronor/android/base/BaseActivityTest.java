/*
 * Exercises BaseActivity and BaseGroupActivity through small screen subclasses. It covers a date
 * dialog writing into a view found by id, a picker hiding chosen spinners, the application
 * singleton, and a title bar per instance. Each test builds its own screens with Robolectric and,
 * where a click posts work, idles the main looper before checking.
 */
package com.pelronor.android.base;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.pelronor.android.AppTestCase;
import com.pelronor.android.exception.CrashApplication;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.YHPickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseActivityTest extends AppTestCase {

    /** A screen with one TextView, as a screen asking for a date has. */
    public static class DateScreen extends BaseActivity {
        @Override
        protected Activity initialize() {
            TextView date = new TextView(this);
            // 7 is the id the dialog's resIndex argument names, so the chosen date lands in this
            // view.
            date.setId(7);
            setContentView(date);
            return this;
        }

        @Override
        protected void findViews() {
        }

        @Override
        protected void initListener() {
        }
    }

    @Test
    public void theDateDialogWritesTheChosenDateIntoItsView() {
        DateScreen screen = Robolectric.buildActivity(DateScreen.class).setup().get();
        Bundle args = new Bundle();
        // The arguments give the pattern, the target view's id and its class name. The assertion
        // shows the TextView with id 7 receiving the text.
        args.putString("format", "yyyy-MM-dd");
        args.putInt("resIndex", 7);
        args.putString("class", "TextView");
        // as Activity.showDialog(id, args) does; Robolectric's showDialog drops args
        DatePickerDialog dialog = (DatePickerDialog) screen.onCreateDialog(BaseActivity.DATE_DIALOG, args);
        dialog.show();
        // Months are zero-based, so 2 is March and the expected text is 2024-03-05.
        dialog.updateDate(2024, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-03-05", ((TextView) screen.findViewById(7)).getText().toString());
    }

    private static boolean shown(DatePicker dp, String spinner) {
        // Looks up the framework's own spinner id. isShown is false when the view or any of its
        // ancestors is not visible.
        return dp.findViewById(Resources.getSystem().getIdentifier(spinner, "id", "android")).isShown();
    }

    @Test
    public void aPickerHidesOnlyTheSpinnersItLeavesOut() {
        DateScreen screen = Robolectric.buildActivity(DateScreen.class).setup().get();
        // With these arguments, the test expects only the year spinner to be hidden.
        YHPickerDialog picker = new YHPickerDialog(screen, null, false, true, true);
        picker.show();
        DatePicker dp = picker.getDatePicker();
        assertFalse(shown(dp, "year"));
        assertTrue(shown(dp, "month"));
        assertTrue(shown(dp, "day"));
    }

    @Test
    public void getInstanceIsTheRunningApplication() {
        assertSame(app, CrashApplication.getInstance());
    }

    /** A group screen with the custom title bar. */
    public static class GroupScreen extends BaseGroupActivity {
        @Override
        protected void initialize() {
            // requestWindowFeature must come before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(new TextView(this));
            retitle("");
        }

        void retitle(String text) {
            setCustomTitleBar(0, "", 0, text, 0, "");
        }
    }

    @Test
    public void eachGroupScreenTitlesItsOwnBar() {
        GroupScreen first = Robolectric.buildActivity(GroupScreen.class).setup().get();
        // Two instances are built, so a title bar shared between them would show as the second one
        // changing too.
        GroupScreen second = Robolectric.buildActivity(GroupScreen.class).setup().get();
        first.retitle("通知");
        assertEquals("通知", ((TextView) first.findViewById(R.id.TextView_TitleBar_Title)).getText().toString());
        assertEquals("", ((TextView) second.findViewById(R.id.TextView_TitleBar_Title)).getText().toString());
    }
}
