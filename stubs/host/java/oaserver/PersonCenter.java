package oaserver;

import static oaserver.OaServer.answer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;

/**
 * The personal centre's methods: getMobileVersion (and the package it names), modifyPassword,
 * and the statistics page /oa/myChart/mobile_query.jsp?userid= counting the user's items.
 */
final class PersonCenter {
    private PersonCenter() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        JsonObject version = store.data.getAsJsonObject("mobileVersion");
        String apkPath = version.get("xzlj").getAsString();
        server.method("getMobileVersion", call -> {
            JsonObject answer = version.deepCopy();
            answer.addProperty("xzlj", "http://" + call.headers.get("Host") + apkPath);
            answer.addProperty("responseCode", "1");
            answer.addProperty("responseMsg", "");
            return answer.toString();
        });
        server.page(apkPath, call -> store.files.get(apkPath));

        server.method("modifyPassword", call -> {
            JsonObject user = store.user(call.param("userId"));
            if (user == null || !user.get("passwd").getAsString().equals(call.param("oldPassword"))) {
                return answer("0", "原密码错误").toString();
            } else if (call.param("newPassword").isEmpty()) {
                return answer("0", "新密码不能为空").toString();
            }
            user.addProperty("passwd", call.param("newPassword"));
            return answer("1", "修改成功").toString();
        });

        server.page("/oa/myChart/mobile_query.jsp", call -> {
            String userId = call.param("userid");
            JsonObject user = store.user(userId);
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>数据统计</title></head><body><h3>")
                    .append(user == null ? userId : user.get("userName").getAsString())
                    .append(" 的数据统计</h3><table border=\"1\"><tr><th>类别</th><th>数量</th></tr>");
            for (Map.Entry<String, JsonElement> e : store.data.entrySet()) {
                if (e.getValue().isJsonArray() && !e.getKey().equals("users")) {
                    int count = 0;
                    for (JsonElement item : e.getValue().getAsJsonArray()) {
                        count += mentions(item, null, userId) ? 1 : 0;
                    }
                    html.append("<tr><td>").append(e.getKey()).append("</td><td>").append(count).append("</td></tr>");
                }
            }
            return html.append("</table></body></html>").toString();
        });
    }

    /** Whether a field named like *user* (at any depth) holds userId, alone or in a comma list. */
    private static boolean mentions(JsonElement e, String name, String userId) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (mentions(f.getValue(), f.getKey(), userId)) {
                    return true;
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (mentions(item, name, userId)) {
                    return true;
                }
            }
        } else if (e.isJsonPrimitive() && name != null && name.toLowerCase().contains("user")) {
            return Arrays.asList(e.getAsString().split(",")).contains(userId);
        }
        return false;
    }
}
