/*
 * Drives the push flow end to end under Robolectric: login must register the device's push channel
 * with the test server, a bind that fails while offline must be retried later, and a broadcast
 * push message must raise a notification and show up in the message list. The helpers server, app,
 * login, waitFor and openTile are inherited from AppTestCase. Binding and message delivery finish
 * asynchronously, so every check first polls with waitFor.
 */
package com.pelronor.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.google.gson.JsonObject;
import com.pelronor.android.AppTestCase;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.IndexActivity;
import com.pelronor.android.ui.oa.MainActivity;
import com.pelronor.android.ui.oa.MessageActivity;
import com.pelronor.android.util.Constant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    /**
     * Returns the server-side binding record for the given app user id, or null while none has
     * arrived; waitFor uses that null as its "not yet" signal.
     */
    private JsonObject binding(String userId) {
        return server.store.find("pushBindings", "userId", userId);
    }

    @Test
    public void loginBindsThePushChannelAtTheServer() {
        login("zhangsan", "123456");
        // The tests treat user "1" as zhangsan's id on the server, and they poll because the bind
        // reaches the server some time after login returns.
        waitFor(() -> binding("1") != null);
        SharedPreferences prefs = app.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean(Constant.BAIDUCLOUD_BIND, false));
        // The server record must carry the same channel id and push user id that the bind callback
        // saved in the app's preferences.
        assertEquals(prefs.getString(Constant.BAIDUCLOUD_CHANNELID, null), binding("1").get("channelId").getAsString());
        assertEquals(prefs.getString(Constant.BAIDUCLOUD_USERID, null), binding("1").get("pushUserId").getAsString());
        assertEquals("3", binding("1").get("deviceType").getAsString());
    }

    @Test
    public void aFailedBindIsRetriedHalfAMinuteLater() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored later, once the offline bind has
        // been seen to fail.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login("zhangsan", "123456");
        SharedPreferences prefs = app.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
        // Waits only until the flag exists at all, because its stored value, false, is what the
        // next line checks.
        waitFor(() -> prefs.contains(Constant.BAIDUCLOUD_BIND));
        assertFalse(prefs.getBoolean(Constant.BAIDUCLOUD_BIND, true));
        assertNull(binding("1"));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Real time passes in full before polling, because the retry is expected about half a
        // minute after the failure. This makes the test take at least thirty seconds.
        Thread.sleep(30000);
        waitFor(() -> binding("1") != null);
        assertTrue(prefs.getBoolean(Constant.BAIDUCLOUD_BIND, false));
    }

    private Notification push(String title, String description) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra("message", "{\"title\":\"" + title + "\",\"msgType\":\"01\",\"description\":\"" + description + "\"}"));
        // A one-element array lets the lambda record the match, since a lambda can only capture
        // effectively final locals.
        Notification[] shown = new Notification[1];
        waitFor(() -> {
            // Every shown notification is scanned on each poll, so if several carry the title, the
            // last one found is returned.
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    shown[0] = n;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /**
     * Gives the class name of the activity that the notification's PendingIntent would start, read
     * from Robolectric's saved copy of the intent.
     */
    private static String target(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void aPushedMessageIsNotifiedAndLandsInTheInbox() {
        IndexActivity index = login("zhangsan", "123456");
        waitFor(() -> binding("1") != null);
        Notification n = push("会议通知", "下午三点开会");
        assertEquals("下午三点开会", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.notification, n.icon);
        assertEquals(IndexActivity.class.getName(), target(n));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Masking with the expected flags checks that all five are set while still allowing any
        // extra flags.
        assertEquals(flags, shadowOf(n.contentIntent).getSavedIntent().getFlags() & flags);

        ListView rows = (ListView) openTile(index, "我的消息", MessageActivity.class).get().findViewById(R.id.msg_listview);
        // The message list fills its adapter asynchronously, so the count is read only after an
        // adapter exists.
        waitFor(() -> rows.getAdapter() != null);
        // The count must be exactly one, the message just pushed, which relies on this user's
        // inbox starting empty.
        assertEquals(1, rows.getAdapter().getCount());
        // Passing a null convertView makes the adapter build a fresh row to inspect.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("会议通知", ((TextView) row.findViewById(R.id.ml_title)).getText().toString());

        // With the static login flag cleared, a new push must open MainActivity instead of
        // IndexActivity.
        Constant.isLogin = false;
        assertEquals(MainActivity.class.getName(), target(push("退出后", "登录")));
    }
}
