package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * querySchedule, saveSchedule, deleteSchedule over the store's "schedules" (rc01 rows; rc0108 the
 * owner), answered in the JSON-array envelope: [{flag, result: "{head, body: {bodyList}}", error}].
 */
final class Schedules {
    private static final String[] FIELDS = {"rc0101", "rc0102", "rc0103", "rc0105", "rc0106", "rc0111", "rc0112", "rc0113"};

    private Schedules() {
    }

    static void register(OaServer server) {
        server.method("querySchedule", call -> {
            JsonArray mine = new JsonArray();
            for (JsonElement e : server.store.list("schedules")) {
                if (e.getAsJsonObject().get("rc0108").getAsString().equals(call.param("rc0108"))) {
                    mine.add(e);
                }
            }
            return envelope("1", mine, "1", "");
        });
        server.method("saveSchedule", call -> {
            if (server.store.user(call.param("rc0108")) == null) {
                return envelope("0", null, "0", "用户不存在");
            }
            JsonObject row;
            if (call.param("rc0100").isEmpty()) {
                row = new JsonObject();
                row.addProperty("rc0100", server.store.newId());
                row.addProperty("rc0108", call.param("rc0108"));
                row.addProperty("rc0110", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                server.store.list("schedules").add(row);
            } else {
                row = own(server, call);
                if (row == null) {
                    return envelope("0", null, "0", "日程不存在");
                }
            }
            for (String f : FIELDS) {
                row.addProperty(f, call.param(f));
            }
            JsonArray saved = new JsonArray();
            saved.add(row);
            return envelope("1", saved, "1", "");
        });
        server.method("deleteSchedule", call -> {
            JsonObject row = own(server, call);
            server.store.list("schedules").remove(row);
            return envelope("1", null, row == null ? "0" : "1", row == null ? "日程不存在" : "");
        });
    }

    /** The schedule rc0100 of the user rc0108, or null. */
    private static JsonObject own(OaServer server, OaServer.Call call) {
        JsonObject row = server.store.find("schedules", "rc0100", call.param("rc0100"));
        return row != null && row.get("rc0108").getAsString().equals(call.param("rc0108")) ? row : null;
    }

    private static String envelope(String flag, JsonArray bodyList, String code, String error) {
        JsonObject body = new JsonObject();
        body.add("bodyList", bodyList);
        JsonObject head = new JsonObject();
        head.addProperty("response_code", code);
        head.addProperty("error_message", error);
        JsonObject result = new JsonObject();
        result.add("head", head);
        result.add("body", body);
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", flag);
        answer.addProperty("result", result.toString());
        answer.addProperty("error", error);
        JsonArray envelope = new JsonArray();
        envelope.add(answer);
        return envelope.toString();
    }
}
