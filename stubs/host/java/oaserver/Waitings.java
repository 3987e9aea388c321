package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * The pending items of "waitings" (getAllWaitingList, getAllWaitingDetail, handleAllWaiting,
 * isread), answered in the responseCode envelope. An item is pending for the users in its
 * "users"; "route" holds the nodes it is sent along, "step" the next one.
 */
final class Waitings {
    private Waitings() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        server.method("getAllWaitingList", call -> {
            if (store.user(call.param("userId")) == null) {
                return answer("0", "用户不存在").toString();
            }
            JsonArray output = new JsonArray();
            for (JsonElement e : store.list("waitings")) {
                JsonObject item = e.getAsJsonObject();
                if (item.getAsJsonArray("users").contains(new JsonPrimitive(call.param("userId")))) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"id", "type", "title", "submitTime", "gw0100", "procinstid", "nodedefid"}) {
                        if (item.has(key)) {
                            row.add(key, item.get(key));
                        }
                    }
                    output.add(row);
                }
            }
            JsonObject answer = answer("1", "");
            answer.add("output", output);
            return answer.toString();
        });
        server.method("getAllWaitingDetail", call -> {
            JsonObject item = pending(store, call);
            if (item == null) {
                return answer("0", "该待办不存在或已处理").toString();
            }
            JsonObject answer = answer("1", "");
            for (String key : new String[]{"da", "zwList", "fjList", "tzggxw"}) {
                if (item.has(key)) {
                    answer.add(key, item.get(key));
                }
            }
            JsonObject funDesc = new JsonObject();
            funDesc.addProperty("terminate", item.has("terminate") ? item.get("terminate").getAsString() : "0");
            JsonObject next = nextNode(item);
            if (next != null) {
                JsonObject send = new JsonObject();
                send.add("nodeList", new JsonArray());
                send.getAsJsonArray("nodeList").add(next);
                funDesc.add("send", send);
            }
            answer.add("funDesc", funDesc);
            return answer.toString();
        });
        server.method("handleAllWaiting", call -> {
            JsonObject item = pending(store, call);
            if (item == null) {
                return answer("0", "该待办不存在或已处理").toString();
            }
            if ("terminate".equals(call.param("runType"))) {
                if (!item.has("terminate") || !"1".equals(item.get("terminate").getAsString())) {
                    return answer("0", "该流程不允许终止").toString();
                }
                item.add("users", new JsonArray());
                item.addProperty("state", "terminated");
            } else if ("send".equals(call.param("runType"))) {
                JsonObject next = nextNode(item);
                JsonArray users = new JsonArray();
                JsonObject result = JsonParser.parseString(call.param("result")).getAsJsonObject();
                for (JsonElement node : result.getAsJsonArray("nodeList")) {
                    if (next == null || !next.get("nodeId").equals(node.getAsJsonObject().get("nodeId"))) {
                        return answer("0", "发送节点不正确").toString();
                    }
                    for (JsonElement user : node.getAsJsonObject().getAsJsonArray("userList")) {
                        users.add(user.getAsJsonObject().get("userId"));
                    }
                }
                if (users.size() == 0) {
                    return answer("0", "请选择下一节点人员").toString();
                }
                item.add("users", users);
                item.addProperty("step", item.has("step") ? item.get("step").getAsInt() + 1 : 1);
            } else {
                return answer("0", "不支持的操作").toString();
            }
            return answer("1", "").toString();
        });
        server.method("isread", call -> {
            JsonObject item = pending(store, call);
            if (item == null || !"09".equals(item.get("type").getAsString())) {
                return answer("0", "该待办不存在或已处理").toString();
            }
            item.getAsJsonArray("users").remove(new JsonPrimitive(call.param("userId")));
            if (!item.has("readers")) {
                item.add("readers", new JsonArray());
            }
            item.getAsJsonArray("readers").add(call.param("userId"));
            return answer("1", "").toString();
        });
    }

    /** The item of the call's id while it is pending for the call's userId, else null. */
    private static JsonObject pending(Store store, OaServer.Call call) {
        JsonObject item = store.find("waitings", "id", call.param("id"));
        if (item == null || !item.getAsJsonArray("users").contains(new JsonPrimitive(call.param("userId")))) {
            return null;
        }
        return item;
    }

    /** route[step]: the node the item goes to next, or null at the end of its route. */
    private static JsonObject nextNode(JsonObject item) {
        int step = item.has("step") ? item.get("step").getAsInt() : 0;
        JsonArray route = item.has("route") ? item.getAsJsonArray("route") : new JsonArray();
        return step < route.size() ? route.get(step).getAsJsonObject() : null;
    }

    private static JsonObject answer(String code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", code);
        answer.addProperty("responseMsg", msg);
        return answer;
    }
}
