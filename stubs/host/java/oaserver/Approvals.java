package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The approval tasks of "approvalTasks" (getTodoCenter, getTaskDetail, completeTask), answered in
 * the JSON-array envelope whose "result" string holds head and body; and downloadFile, the bytes
 * of store.files at the path given as filename.
 */
final class Approvals {
    private Approvals() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        server.method("getTodoCenter", call -> {
            if (store.user(call.param("rc0108")) == null) {
                return envelope(null, "用户不存在");
            }
            JsonArray spList = new JsonArray();
            for (JsonObject task : pending(store, call.param("rc0108"))) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"taskID", "taskTitle", "startTime", "approvalType", "taskUrgency"}) {
                    item.add(key, task.get(key));
                }
                spList.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("spList", spList);
            return envelope(result("1", body), null);
        });
        server.method("getTaskDetail", call -> {
            JsonArray details = new JsonArray();
            JsonObject task = pendingTask(store, call.param("rc0108"), call.param("taskID"));
            if (task != null) {
                JsonObject detail = new JsonObject();
                for (String key : new String[]{"nodeDefId", "procDefineId", "bodyUrl", "bodyName",
                        "formUrl", "formName", "taskContent", "processID"}) {
                    if (task.has(key)) {
                        detail.add(key, task.get(key));
                    }
                }
                JsonObject beforeTask = new JsonObject();
                beforeTask.add("sign", task.get("sign"));
                beforeTask.add("confirm", task.get("confirm"));
                beforeTask.add("selectUsers", task.get("selectUsers"));
                detail.add("beforeTask", beforeTask);
                details.add(detail);
            }
            JsonObject body = new JsonObject();
            body.add("spDetailList", details);
            return envelope(result("1", body), null);
        });
        server.method("completeTask", call -> {
            JsonObject task = pendingTask(store, call.param("userId"), call.param("taskId"));
            if (task == null || !task.get("processID").getAsString().equals(call.param("processId"))) {
                return envelope(result("0", new JsonObject()), null);
            }
            JsonArray approvers = task.getAsJsonArray("approvers");
            approvers.remove(new JsonPrimitive(call.param("userId")));
            for (String next : call.param("users").split(",")) {
                if (!next.isEmpty() && !approvers.contains(new JsonPrimitive(next))) {
                    approvers.add(next);
                }
            }
            JsonObject decision = new JsonObject();
            for (String key : new String[]{"userId", "taskFlag", "taskOpinion", "users"}) {
                decision.addProperty(key, call.param(key));
            }
            task.getAsJsonArray("decisions").add(decision);
            return envelope(result("1", new JsonObject()), null);
        });
        server.method("downloadFile", call -> {
            byte[] data = store.files.get(call.param("filename"));
            if (data == null) {
                throw new FileNotFoundException(call.param("filename"));
            }
            return data;
        });
    }

    private static List<JsonObject> pending(Store store, String userId) {
        List<JsonObject> tasks = new ArrayList<JsonObject>();
        for (JsonElement e : store.list("approvalTasks")) {
            if (e.getAsJsonObject().getAsJsonArray("approvers").contains(new JsonPrimitive(userId))) {
                tasks.add(e.getAsJsonObject());
            }
        }
        return tasks;
    }

    private static JsonObject pendingTask(Store store, String userId, String taskId) {
        for (JsonObject task : pending(store, userId)) {
            if (task.get("taskID").getAsString().equals(taskId)) {
                return task;
            }
        }
        return null;
    }

    private static JsonObject result(String code, JsonObject body) {
        JsonObject head = new JsonObject();
        head.addProperty("response_code", code);
        JsonObject result = new JsonObject();
        result.add("head", head);
        result.add("body", body);
        return result;
    }

    /** [{flag, error, result}]: flag "1" with result as a string, or "0" with the error. */
    private static String envelope(JsonObject result, String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", error == null ? "1" : "0");
        answer.addProperty("error", error == null ? "" : error);
        answer.addProperty("result", result == null ? "" : result.toString());
        JsonArray array = new JsonArray();
        array.add(answer);
        return array.toString();
    }
}
