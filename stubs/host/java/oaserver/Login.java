package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** validteLoginUser: the user of loginName and passwd, as the JSON-array envelope with flag. */
final class Login {
    private Login() {
    }

    static void register(OaServer server) {
        server.method("validteLoginUser", call -> {
            JsonObject user = server.store.find("users", "loginName", call.param("loginName"));
            JsonObject answer = new JsonObject();
            if (user == null || !user.get("passwd").getAsString().equals(call.param("passwd"))) {
                answer.addProperty("flag", "0");
                answer.addProperty("errMsg", "用户名或密码错误");
            } else {
                answer.addProperty("flag", "1");
                answer.addProperty("errMsg", "");
                for (String key : new String[]{"userId", "loginName", "userName", "orgId"}) {
                    answer.add(key, user.get(key));
                }
            }
            JsonArray envelope = new JsonArray();
            envelope.add(answer);
            return envelope.toString();
        });
    }
}
