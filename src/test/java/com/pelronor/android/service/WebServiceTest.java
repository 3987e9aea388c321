/*
 * Checks that WebService.invoke delivers the test server's answer, or a failure message, to its
 * callback. webService() clears the singleton's static instance and endPoint by reflection, builds
 * a fresh service and then rewrites the endpoint's port so calls reach this test's server.
 * invoke() packs name/value pairs into an ordered map, fires the call and blocks until either
 * callback has set answer.
 */
package com.pelronor.android.service;

import com.pelronor.android.AppTestCase;
import com.pelronor.android.util.Utils;
import com.pelronor.xutils.http.WebServiceCallBack;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WebServiceTest extends AppTestCase {

    /** What reached the callback: the result, or "failure: " and the message. */
    private String answer;

    /**
     * The app's WebService as it reads yh.properties (wsIp is this machine), its endPoint moved
     * from wsPort to the port of the test's server.
     */
    private WebService webService() throws Exception {
        Field instance = WebService.class.getDeclaredField("instance");
        Field endPoint = WebService.class.getDeclaredField("endPoint");
        instance.setAccessible(true);
        endPoint.setAccessible(true);
        // Both statics are cleared so getInstance builds a new service rather than returning one
        // whose endpoint points at an earlier test's server.
        instance.set(null, null);
        endPoint.set(null, "");
        WebService ws = WebService.getInstance(app);
        String wsPort = ":" + Utils.readProperties(app, "yh.properties", "wsPort") + "/";
        // Swaps only the ":port/" segment. For example, with wsPort 8080 and the server on 54321,
        // ":8080/" becomes ":54321/" and the host part is left as it is.
        endPoint.set(null, ((String) endPoint.get(null)).replace(wsPort, ":" + server.port() + "/"));
        return ws;
    }

    private String invoke(WebService ws, String method, String... params) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        // Params are read as name, value pairs, so an odd count throws on params[i + 1].
        // LinkedHashMap keeps the pairs in the order given.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        // Reset before each call so the wait below cannot end on the previous call's answer.
        answer = null;
        ws.invoke(method, map, new WebServiceCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                answer = result;
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                answer = "failure: " + msg;
            }
        });
        // Both callbacks set a non-null string unless onSuccess gets null, so the wait ends on the
        // first callback.
        waitFor(() -> answer != null);
        return answer;
    }

    @Test
    public void invokeReturnsTheServersAnswer() throws Exception {
        String user = invoke(webService(), "validteLoginUser", "loginName", "zhangsan", "passwd", "123456");
        assertTrue(user, user.contains("\"flag\":\"1\"") && user.contains("\"userName\":\"张三\""));
    }

    @Test
    public void faultsAndDeadEndpointsReachTheFailure() throws Exception {
        WebService ws = webService();
        // The server's fault for an unknown method arrives through onFailure with its message, not
        // through onSuccess.
        assertEquals("failure: no such method: noSuchMethod", invoke(ws, "noSuchMethod"));
        server.stop();
        // With the server stopped the connection fails, and only the prefix is checked because
        // that error text is not fixed.
        String dead = invoke(ws, "validteLoginUser");
        assertTrue(dead, dead.startsWith("failure: "));
    }
}
