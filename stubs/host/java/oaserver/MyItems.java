package oaserver;

import static oaserver.OaServer.answer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * 我的申请 and 经我审批 over the items of "waitings": an item's "starter" started it, its "handled"
 * lists the starter and then each user who sent, backed, terminated or read it. An item is done
 * when it is in nobody's "users" (terminated, or read by all), else in progress. Lists come 30 a
 * page (currPage), newest first; a document's gw0100 is its item id. canel (撤回) takes an item in
 * progress back from an approver to its starter, out of the approvers' lists.
 */
final class MyItems {
    private MyItems() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        server.method("getAllMyApplyingForList", call -> page(store, call, item -> started(item, call.param("userId")) && !done(item)));
        server.method("getAllMyApplyedForList", call -> page(store, call, item -> started(item, call.param("userId")) && done(item)));
        server.method("getAllMyApplyingList", call -> page(store, call, item -> approved(item, call.param("userId")) && !done(item)));
        server.method("getAllMyApplyedList", call -> page(store, call, item -> approved(item, call.param("userId")) && done(item)));
        server.method("getMyApplyed", call -> {
            JsonObject item = seenBy(store, call.param("gw0100"), call.param("userId"));
            if (item == null) {
                return answer("0", "该文件不存在").toString();
            }
            JsonObject answer = answer("1", "");
            answer.add("zwList", item.has("zwList") ? item.get("zwList") : new JsonArray());
            answer.add("fjList", item.has("fjList") ? item.get("fjList") : new JsonArray());
            answer.addProperty("aipUrl", item.has("aipUrl") ? item.get("aipUrl").getAsString() : "");
            answer.addProperty("flag", recallable(item, call.param("userId")) ? "1" : "0");
            return answer.toString();
        });
        server.method("canel", call -> {
            JsonObject item = store.find("waitings", "id", call.param("id"));
            if (item == null || !recallable(item, call.param("userId"))) {
                return answer("0", "该流程已办结或不能撤回").toString();
            }
            JsonArray starter = new JsonArray();
            starter.add(item.get("starter"));
            item.add("users", starter);
            item.add("handled", starter.deepCopy());
            item.addProperty("step", startStep(item));
            item.remove("lockedBy");
            return answer("1", "").toString();
        });
    }

    /** The item of that id when the user started or handled it, else null. */
    static JsonObject seenBy(Store store, String id, String userId) {
        JsonObject item = store.find("waitings", "id", id);
        return item != null && item.has("handled") && item.getAsJsonArray("handled").contains(new JsonPrimitive(userId)) ? item : null;
    }

    private static boolean started(JsonObject item, String userId) {
        return item.has("starter") && item.get("starter").getAsString().equals(userId);
    }

    /** Whether the user acted on the item after its start (handled, past the starter). */
    private static boolean approved(JsonObject item, String userId) {
        JsonArray handled = item.has("handled") ? item.getAsJsonArray("handled") : new JsonArray();
        for (int i = 1; i < handled.size(); i++) {
            if (handled.get(i).getAsString().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean done(JsonObject item) {
        return item.getAsJsonArray("users").size() == 0;
    }

    private static boolean recallable(JsonObject item, String userId) {
        return approved(item, userId) && !done(item);
    }

    /** The step of the item at its starter's first node of the route (0 when none is). */
    private static int startStep(JsonObject item) {
        JsonArray route = item.has("route") ? item.getAsJsonArray("route") : new JsonArray();
        for (int i = 0; i < route.size(); i++) {
            if (Waitings.userIds(route.get(i).getAsJsonObject()).contains(item.get("starter"))) {
                return i + 1;
            }
        }
        return 0;
    }

    private static String page(Store store, OaServer.Call call, Predicate<JsonObject> mine) {
        if (store.user(call.param("userId")) == null) {
            return answer("0", "用户不存在").toString();
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : store.list("waitings")) {
            if (mine.test(e.getAsJsonObject())) {
                rows.add(e.getAsJsonObject());
            }
        }
        rows.sort((a, b) -> b.get("submitTime").getAsString().compareTo(a.get("submitTime").getAsString()));
        JsonArray output = new JsonArray();
        for (JsonObject item : call.page(rows)) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"id", "type", "title", "submitTime"}) {
                row.add(key, item.get(key));
            }
            row.add("gw0100", item.get("id"));
            output.add(row);
        }
        JsonObject answer = answer("1", "");
        answer.add("output", output);
        return answer.toString();
    }
}
