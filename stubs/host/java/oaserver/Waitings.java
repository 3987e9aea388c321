package oaserver;

import static oaserver.OaServer.answer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * The pending items of "waitings" (getAllWaitingList, getAllWaitingDetail, handleAllWaiting,
 * isread), answered in the responseCode envelope. An item is pending for the users in its
 * "users"; "route" holds the nodes it is sent along, "step" the next one; "handled" gains each
 * user who acts on it, and they may still read its detail (see MyItems). A document (发文/收文/
 * 审批, types 01-03) also has its form rights ("form"), its aip document ("aipUrl", a file of
 * store.files), "functions" it offers, and "lockedBy", the user who has it open; it can go back
 * to a node it passed, be saved into the user's cabinet, get a number (getFwNumberList) and
 * signers (addSign), and what the app uploads replaces its documents.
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
            JsonObject item = pending(store, call), seen = item != null ? item : MyItems.seenBy(store, call.param("id"), call.param("userId"));
            if (call.param("type").matches("0[123]")) {
                return document(item, call.param("userId")).toString();
            }
            if (seen == null) {
                return answer("0", "该待办不存在或已处理").toString();
            }
            JsonObject answer = answer("1", "");
            for (String key : new String[]{"da", "zwList", "fjList", "tzggxw"}) {
                if (seen.has(key)) {
                    answer.add(key, seen.get(key));
                }
            }
            JsonObject funDesc = new JsonObject();
            funDesc.addProperty("terminate", item != null && item.has("terminate") ? item.get("terminate").getAsString() : "0");
            JsonObject next = item == null ? null : nextNode(item);
            if (next != null) {
                funDesc.add("send", sendTo(next));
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
                    users.addAll(userIds(node.getAsJsonObject()));
                }
                if (users.size() == 0) {
                    return answer("0", "请选择下一节点人员").toString();
                }
                if (result.has("gg4300") && !takeNumber(store, item, result)) {
                    return answer("0", "该编号已被使用，请重新选择").toString();
                }
                item.add("users", users);
                item.addProperty("step", item.has("step") ? item.get("step").getAsInt() + 1 : 1);
            } else if ("back".equals(call.param("runType"))) {
                JsonObject node = JsonParser.parseString(call.param("result")).getAsJsonObject().getAsJsonArray("nodeList").get(0).getAsJsonObject();
                JsonArray back = backNodes(item);
                int to = -1;
                for (int i = 0; i < back.size(); i++) {
                    to = back.get(i).getAsJsonObject().get("nodeId").equals(node.get("nodeId")) ? i : to;
                }
                if (to < 0) {
                    return answer("0", "回退节点不正确").toString();
                }
                item.add("users", userIds(back.get(to).getAsJsonObject()));
                item.addProperty("step", to + 1);
            } else if ("saveAs".equals(call.param("runType")) && item.has("aipUrl")) {
                Documents.addFile(store, call.param("userId"), "-3", item.get("title").getAsString() + ".aip",
                        store.files.get(item.get("aipUrl").getAsString()));
                return answer("1", "").toString();
            } else {
                return answer("0", "不支持的操作").toString();
            }
            item.getAsJsonArray("handled").add(call.param("userId"));
            keepUploads(store, item, call);
            item.remove("lockedBy");
            return answer("1", "").toString();
        });
        server.method("getFwNumberList", call -> {
            if (store.user(call.param("userId")) == null) {
                return answer("0", "用户不存在").toString();
            }
            JsonArray output = new JsonArray();
            for (JsonElement e : store.list("fwNumbers")) {
                JsonObject series = e.getAsJsonObject();
                JsonObject number = new JsonObject();
                number.addProperty("number", number(series));
                number.add("gg4300", series.get("gg4300"));
                number.addProperty("gg4303", series.get("next").getAsString());
                output.add(number);
            }
            JsonObject answer = answer("1", "");
            answer.add("output", output);
            return answer.toString();
        });
        server.method("addSign", call -> {
            JsonObject item = pending(store, call);
            if (item == null || !item.get("taskId").getAsString().equals(call.param("taskId"))) {
                return answer("0", "该待办不存在或已处理").toString();
            }
            JsonArray signers = new JsonArray();
            for (String id : call.param("users").split(";")) {
                if (!id.isEmpty() && store.user(id) == null) {
                    return answer("0", "加签人不存在").toString();
                } else if (!id.isEmpty()) {
                    JsonObject signer = new JsonObject();
                    signer.addProperty("userId", id);
                    signer.addProperty("signType", call.param("signType"));
                    signers.add(signer);
                }
            }
            if (signers.size() == 0 || !call.param("signType").matches("[012]")) {
                return answer("0", "请选择加签人和加签类别").toString();
            }
            for (JsonElement signer : signers) {
                if (!item.getAsJsonArray("users").contains(signer.getAsJsonObject().get("userId"))) {
                    item.getAsJsonArray("users").add(signer.getAsJsonObject().get("userId"));
                }
            }
            item.add("signers", signers);
            keepUploads(store, item, call);
            return answer("1", "").toString();
        });
        server.method("isread", call -> {
            JsonObject item = pending(store, call);
            if (item == null || !"09".equals(item.get("type").getAsString())) {
                return answer("0", "该待办不存在或已处理").toString();
            }
            item.getAsJsonArray("users").remove(new JsonPrimitive(call.param("userId")));
            item.getAsJsonArray("handled").add(call.param("userId"));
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

    /**
     * The detail the document screen reads: its functions, nodes, files and form rights. It is
     * open (isOpen) unless another user has it open; opening it locks it until it is handled.
     */
    private static JsonObject document(JsonObject item, String userId) {
        JsonObject answer = answer(item == null ? "0" : "1", item == null ? "该待办不存在或已处理" : "");
        boolean open = item == null || !item.has("lockedBy") || item.get("lockedBy").getAsString().equals(userId);
        answer.addProperty("isOpen", open);
        if (item == null || !open) {
            return answer;
        }
        item.addProperty("lockedBy", userId);
        JsonObject funDesc = new JsonObject();
        funDesc.add("taskId", item.get("taskId"));
        for (JsonElement f : item.getAsJsonArray("functions")) {
            funDesc.addProperty(f.getAsString(), "1");
        }
        if (item.has("terminate") && "1".equals(item.get("terminate").getAsString())) {
            funDesc.addProperty("terminate", "1");
        }
        JsonArray back = backNodes(item);
        if (back.size() > 0) {
            funDesc.add("back", new JsonObject());
            funDesc.getAsJsonObject("back").add("nodeList", back);
        }
        JsonObject next = nextNode(item);
        if (next != null) {
            funDesc.add("send", sendTo(next));
        }
        answer.add("funDesc", funDesc);
        answer.add("zwList", item.has("zwList") ? item.get("zwList") : new JsonArray());
        answer.add("fjList", item.has("fjList") ? item.get("fjList") : new JsonArray());
        answer.add("handleFormRight", item.get("form"));
        answer.add("aipUrl", item.get("aipUrl"));
        return answer;
    }

    /** The nodes before the one the item is at (route[step - 1]): where it can go back to. */
    private static JsonArray backNodes(JsonObject item) {
        JsonArray back = new JsonArray();
        int step = item.has("step") ? item.get("step").getAsInt() : 0;
        for (int i = 0; i < step - 1; i++) {
            back.add(item.getAsJsonArray("route").get(i));
        }
        return back;
    }

    /** Takes the chosen number (gg4300 = its series, gg4303 = the series' next number). */
    private static boolean takeNumber(Store store, JsonObject item, JsonObject result) {
        JsonObject series = store.find("fwNumbers", "gg4300", result.get("gg4300").getAsString());
        if (series == null || !series.get("next").getAsString().equals(result.get("gg4303").getAsString())) {
            return false;
        }
        item.addProperty("number", number(series));
        series.addProperty("next", series.get("next").getAsInt() + 1);
        return true;
    }

    /** The next number of a series of fwNumbers, e.g. 安监发〔2024〕12号. */
    private static String number(JsonObject series) {
        return series.get("word").getAsString() + "〔" + series.get("year").getAsString() + "〕"
                + series.get("next").getAsString() + "号";
    }

    /** The saved document (aip_file) and body (zw_file) the app sent replace the item's files. */
    private static void keepUploads(Store store, JsonObject item, OaServer.Call call) {
        if (call.files.containsKey("aip_file") && item.has("aipUrl")) {
            store.files.put(item.get("aipUrl").getAsString(), call.files.get("aip_file").data);
        }
        if (call.files.containsKey("zw_file") && item.has("zwList")) {
            JsonArray zw = item.getAsJsonArray("zwList");
            store.files.put(zw.get(zw.size() - 1).getAsJsonObject().get("zwUrl").getAsString(), call.files.get("zw_file").data);
        }
    }

    /** {nodeList: [node]}: the send of a funDesc, to that one node. */
    static JsonObject sendTo(JsonElement node) {
        JsonArray nodeList = new JsonArray();
        nodeList.add(node);
        JsonObject send = new JsonObject();
        send.add("nodeList", nodeList);
        return send;
    }

    /** The userIds of a route node's userList. */
    static JsonArray userIds(JsonObject node) {
        JsonArray ids = new JsonArray();
        for (JsonElement user : node.getAsJsonArray("userList")) {
            ids.add(user.getAsJsonObject().get("userId"));
        }
        return ids;
    }

    /** route[step]: the node the item goes to next, or null at the end of its route. */
    private static JsonObject nextNode(JsonObject item) {
        int step = item.has("step") ? item.get("step").getAsInt() : 0;
        JsonArray route = item.has("route") ? item.getAsJsonArray("route") : new JsonArray();
        return step < route.size() ? route.get(step).getAsJsonObject() : null;
    }
}
