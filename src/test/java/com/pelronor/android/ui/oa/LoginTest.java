/*
 * Robolectric tests for the login screen, the home screen's guard and the server settings screen.
 * Logins go through the shared login helper, which returns the home activity, or null when the
 * login is refused. The results are read from Constant.isLogin, shared preferences and popups. The
 * settings tests save values and then read them back through HttpService's static URL or the
 * preferences file, so they cover what a later request or screen will see.
 */
package com.pelronor.android.ui.oa;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelronor.android.AppTestCase;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.util.Constant;
import com.pelronor.android.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestCase {

    @Test
    public void loginKeepsTheUserAndOpensTheHome() {
        IndexActivity index = login("zhangsan", "123456");
        assertNotNull(index);
        // A successful login sets the static flag and stores the business user id, "1" for this
        // account.
        assertTrue(Constant.isLogin);
        assertEquals("1", Utils.getSharedPreferencesString(app, Constant.BUSINESS_USERID, ""));
        GridView grid = (GridView) index.findViewById(R.id.gridView);
        assertTrue(grid.getAdapter().getCount() > 0);
        TextView first = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.idx_name);
        // The first home tile is the server-settings entry.
        assertEquals("服务器设置", first.getText().toString());
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() {
        assertNull(login("zhangsan", "wrong"));
        assertEquals("用户名或密码错误", popupText());
        // A refused login leaves the static flag false.
        assertTrue(!Constant.isLogin);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.userName)).setText("zhangsan");
        main.findViewById(R.id.btnLogin).performClick();
        assertEquals("用户名和密码不能为空", popupText());
    }

    @Test
    public void rememberedUserNameIsFilledInNextTime() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CheckBox) main.findViewById(R.id.isRemember)).setChecked(true);
        ((EditText) main.findViewById(R.id.userName)).setText("lisi");
        ((EditText) main.findViewById(R.id.passwd)).setText("123456");
        main.findViewById(R.id.btnLogin).performClick();
        waitFor(main::isFinishing);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("lisi", ((EditText) again.findViewById(R.id.userName)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.passwd)).getText().toString());
    }

    @Test
    public void homeWithoutLoginGoesBackToTheLoginScreen() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Without a login, the home screen finishes at once and starts the login screen.
        assertTrue(index.isFinishing());
        assertEquals(MainActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedSettingsAreWhereHttpServiceSends() {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.sys_02)).setText("10.1.2.3");
        ((EditText) settings.findViewById(R.id.sys_03)).setText("9090");
        ((EditText) settings.findViewById(R.id.sys_01)).setText("/oa");
        settings.findViewById(R.id.Button_TitleBar_Right).performClick();
        assertEquals("服务器设置成功,请退出系统重新登陆", popupText());
        // getInstance rebuilds the static httpUrl from the saved settings, joining the host, port
        // and path with the fixed action suffix.
        HttpService.getInstance((Context) settings);
        assertEquals("http://10.1.2.3:9090/oa/YHOAMobileAction!?.do", HttpService.httpUrl);
    }

    @Test
    public void changingOnlyTheIpKeepsTheVpnPassword() {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.vpn_user)).setText("vpn1");
        ((EditText) settings.findViewById(R.id.vpn_passwd)).setText("secret1");
        settings.findViewById(R.id.Button_TitleBar_Right).performClick();
        SystemSettingActivity again = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.sys_02)).setText("10.1.2.3");
        again.findViewById(R.id.Button_TitleBar_Right).performClick();
        assertEquals("secret1", app.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).getString("vpnPass", null));
    }
}
