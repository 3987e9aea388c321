/*
 * Robolectric tests for the personal center: cache size and clearing, the version check and update
 * download, the QR page, password change and the statistics page, plus a direct test of
 * FileDownloadHandler. Most tests log in, open the tile, then compare the screen with the fake
 * server's store or with the files the code writes. The download tests check both the bytes
 * written and, through /proc/self/fd, that no descriptor on the target file is left open, so they
 * need a Linux host.
 */
package com.pelronor.android.ui.oa;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelronor.android.AppTestCase;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.util.Constant;
import com.pelronor.xutils.http.client.callback.FileDownloadHandler;

import org.apache.http.entity.InputStreamEntity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonCenterTest extends AppTestCase {

    private PersonCenterActvity open() {
        return openTile(login("zhangsan", "123456"), "个人中心", PersonCenterActvity.class).get();
    }

    @Test
    public void clearingTheCacheEmptiesTheFolder() throws Exception {
        File cache = new File(Environment.getExternalStorageDirectory(), "yhoa/docs");
        cache.mkdirs();
        // 2048 bytes in yhoa/docs plus 1024 in yhoa itself give the 3KB shown, so the size covers
        // the parent folder and its subfolder.
        Files.write(new File(cache, "a.doc").toPath(), new byte[2048]);
        Files.write(new File(cache.getParentFile(), "b.pdf").toPath(), new byte[1024]);
        PersonCenterActvity center = open();
        TextView size = (TextView) center.findViewById(R.id.tv_person_center_cache_size);
        assertEquals("版本号:1.0", ((TextView) center.findViewById(R.id.tv_person_center_version)).getText().toString());
        assertEquals("3KB", size.getText().toString());

        center.findViewById(R.id.ll_per_cen_clean_cache).performClick();
        waitFor(() -> "0KB".equals(size.getText().toString()));
        // After clearing, the yhoa folder itself is empty, subfolder included.
        assertEquals(0, cache.getParentFile().list().length);
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerServerVersionStartsTheUpdateDownload() throws Exception {
        PersonCenterActvity center = open();
        JsonObject version = server.store.data.getAsJsonObject("mobileVersion");
        // A server bbh equal to the app's own version, 1.0 on the version label, makes the check
        // report the app as up to date.
        version.addProperty("bbh", "1.0");
        center.findViewById(R.id.ll_per_cen_check_vision).performClick();
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        version.addProperty("bbh", "1.1");
        // Any old apk is deleted first, so the comparison below sees only the downloaded bytes.
        File apk = new File(Constant.savePath + Constant.apkName);
        apk.delete();
        center.findViewById(R.id.ll_per_cen_check_vision).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "软件版本更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message is the server's tsxx text.
        assertEquals(version.get("tsxx").getAsString(), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the install intent once it appears.
        waitFor(() -> (install[0] = shadowOf(center).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk.getPath(), install[0].getData().getPath());
        // The saved apk must equal the server's stored download file.
        assertArrayEquals(server.store.files.get("/yhoaMobile/download/yhoa.apk"), Files.readAllBytes(apk.toPath()));
        // The file and its folder are removed so later tests start without them.
        apk.delete();
        apk.getParentFile().delete();
    }

    /** How many of this process's open descriptors (Linux /proc) are on that file. */
    private static long openOn(File file) throws Exception {
        // toRealPath resolves symlinks, so the comparison matches what readlink returns for a
        // descriptor.
        Path real = file.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    // Descriptors that close during the scan, or that are not links, throw and are
                    // counted as not on the file.
                    return Files.readSymbolicLink(fd).equals(real);
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void aDownloadIsWrittenWholeAndClosedWhetherItsLengthIsKnownOrNot() throws Exception {
        File apk = new File(app.getCacheDir(), "yhoa.apk");
        // A longer old file is written first, so a download that failed to truncate would leave
        // old bytes after the new ones.
        Files.write(apk.toPath(), "旧版本的安装包".getBytes(StandardCharsets.UTF_8));
        byte[] data = "新版".getBytes(StandardCharsets.UTF_8);
        // The length is given once as the exact byte count (6, for two three-byte UTF-8
        // characters) and once as -1, an unknown length.
        for (long length : new long[]{data.length, -1}) {
            File got = new FileDownloadHandler().handleEntity(
                    new InputStreamEntity(new ByteArrayInputStream(data), length), null, apk.getPath(), false);
            assertArrayEquals(data, Files.readAllBytes(got.toPath()));
            // No descriptor on the file after each call shows the handler closed its output.
            assertEquals(0, openOn(apk));
        }
    }

    @Test
    public void qrRowOpensTheQrPage() {
        PersonCenterActvity center = open();
        center.findViewById(R.id.ll_per_cen_check_zxing).performClick();
        Intent qr = shadowOf(center).getNextStartedActivity();
        // The QR page is built from the intent the center row started.
        ZxingActivity page = Robolectric.buildActivity(ZxingActivity.class, qr).setup().get();
        assertEquals("二维码", ((TextView) page.findViewById(R.id.TextView_TitleBar_Title)).getText().toString());
    }

    private PasswordChangeActivity changePassword(Intent intent, String old, String pass, String confirm) {
        PasswordChangeActivity screen = Robolectric.buildActivity(PasswordChangeActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.oldPassword)).setText(old);
        ((EditText) screen.findViewById(R.id.newPassword)).setText(pass);
        ((EditText) screen.findViewById(R.id.comfireNewPassword)).setText(confirm);
        screen.findViewById(R.id.saveButton).performClick();
        return screen;
    }

    @Test
    public void passwordChangeTakesEffectAtNextLogin() {
        PersonCenterActvity center = open();
        center.findViewById(R.id.ll_per_cen_change_pass).performClick();
        // The intent started from the center row is passed on, so the change screen gets the
        // logged-in user's extras.
        PasswordChangeActivity screen = changePassword(shadowOf(center).getNextStartedActivity(), "123456", "abc789", "abc789");
        waitFor(() -> "修改密码成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The new-password field is cleared on success.
        assertEquals("", ((EditText) screen.findViewById(R.id.newPassword)).getText().toString());

        // Only the new password logs in afterwards.
        assertNull(login("zhangsan", "123456"));
        assertNotNull(login("zhangsan", "abc789"));
    }

    @Test
    public void mismatchedOrWrongPasswordIsRefused() {
        // With no center screen here, the user extras are supplied by hand.
        Intent intent = new Intent().putExtra("userId", "1").putExtra("loginid", "zhangsan");
        // A mismatched confirmation is refused on the screen itself.
        changePassword(intent, "123456", "abc789", "abc780");
        assertEquals("两次密码不正确，请重新输入", popupText());

        changePassword(intent, "654321", "abc789", "abc789");
        // A wrong old password is refused after the request, and the stored password stays
        // unchanged.
        waitFor(() -> "原密码错误".equals(popupText()));
        assertEquals("123456", server.store.user("1").get("passwd").getAsString());
    }

    @Test
    public void statisticsPageCountsTheUsersItems() throws Exception {
        // Two approvals involve user 1, one through its userId and one through a node's user list,
        // while the only schedule belongs to user 3, so the page must show 2 and 0.
        for (String item : new String[]{"{\"userId\":\"1\"}", "{\"userId\":\"2\"}", "{\"nodeList\":[{\"userList\":[{\"userId\":\"1\"}]}]}"}) {
            server.store.list("approvals").add(JsonParser.parseString(item));
        }
        server.store.list("schedules").add(JsonParser.parseString("{\"userId\":\"3\"}"));
        BusinessActivity business = openTile(login("zhangsan", "123456"), "数据统计", BusinessActivity.class).get();
        String url = shadowOf((WebView) business.findViewById(R.id.webview)).getLastLoadedUrl();
        // The web view loads the chart page with the logged-in user's id appended.
        assertEquals("http://127.0.0.1:" + server.port() + "/oa/myChart/mobile_query.jsp?userid=1", url);
        String page;
        // The page is fetched straight from the fake server so its HTML can be read.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page.contains("张三"));
        assertTrue(page.contains("<td>approvals</td><td>2</td>"));
        assertTrue(page.contains("<td>schedules</td><td>0</td>"));
    }
}
