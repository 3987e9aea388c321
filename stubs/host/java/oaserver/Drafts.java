package oaserver;

import static oaserver.OaServer.answer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The draft templates of "drafts" (categories gg0002/gg0301, each with its templates in "list")
 * and the start of a process from one (getDraftList, getTemplateDetail, processStart). A template
 * has the drafter's form rights ("form"), its aip document ("aipUrl", a file of store.files) and
 * the "route" its items go along, the drafting node first; what a started item offers comes from
 * its "functions", "terminate" and "itemForm". processStart adds the item to "waitings" at the
 * route's second node, pending for the users the drafter chose there, with the uploaded document,
 * body and attachments as its files, "starter" the drafter and "handled" who has acted on it.
 */
final class Drafts {
    private Drafts() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        server.method("getDraftList", call -> {
            if (store.user(call.param("userId")) == null) {
                return answer("0", "用户不存在").toString();
            }
            JsonArray output = new JsonArray();
            for (JsonElement e : store.list("drafts")) {
                JsonObject category = e.getAsJsonObject();
                JsonArray list = new JsonArray();
                for (JsonElement t : category.getAsJsonArray("list")) {
                    JsonObject draft = new JsonObject();
                    for (String key : new String[]{"gg3200", "gg3201", "gg3221"}) {
                        draft.add(key, t.getAsJsonObject().get(key));
                    }
                    draft.add("gg0002", category.get("gg0002"));
                    list.add(draft);
                }
                JsonObject row = new JsonObject();
                row.add("gg0002", category.get("gg0002"));
                row.add("gg0301", category.get("gg0301"));
                row.add("list", list);
                output.add(row);
            }
            JsonObject answer = answer("1", "");
            answer.add("output", output);
            return answer.toString();
        });
        server.method("getTemplateDetail", call -> {
            JsonObject template = template(store, call.param("gg3221"));
            if (template == null || store.user(call.param("userId")) == null) {
                return answer("0", "拟稿模板不存在").toString();
            }
            JsonObject funDesc = new JsonObject();
            funDesc.add("send", Waitings.sendTo(template.getAsJsonArray("route").get(1)));
            JsonObject answer = answer("1", "");
            answer.add("funDesc", funDesc);
            answer.add("handleFormRight", template.get("form"));
            answer.add("aipUrl", template.get("aipUrl"));
            return answer.toString();
        });
        server.method("processStart", call -> {
            JsonObject template = template(store, call.param("gg3221"));
            JsonObject starter = store.user(call.param("userId"));
            if (template == null || starter == null || !template.get("gg3200").getAsString().equals(call.param("gg3200"))) {
                return answer("0", "拟稿模板不存在").toString();
            }
            JsonArray fields;
            try {
                fields = new Gson().getAdapter(JsonArray.class).fromJson(call.param("aipData"));
            } catch (Exception e) {
                return answer("0", "表单数据格式不正确").toString();
            }
            JsonArray route = template.getAsJsonArray("route").deepCopy();
            JsonArray users = new JsonArray();
            for (JsonElement node : JsonParser.parseString(call.param("result")).getAsJsonObject().getAsJsonArray("nodeList")) {
                if (!node.isJsonObject() || !route.get(1).getAsJsonObject().get("nodeId").equals(node.getAsJsonObject().get("nodeId"))) {
                    return answer("0", "发送节点不正确").toString();
                }
                users.addAll(Waitings.userIds(node.getAsJsonObject()));
            }
            if (users.size() == 0) {
                return answer("0", "请选择下一节点人员").toString();
            }
            if (!call.files.containsKey("aip_file")) {
                return answer("0", "缺少拟稿文件").toString();
            }
            String title = template.get("gg3201").getAsString();
            for (JsonElement field : fields) {
                JsonObject f = field.getAsJsonObject();
                if ("TITLE".equals(text(f, "gg4108")) && !text(f, "val").isEmpty()) {
                    title = text(f, "val");
                }
            }
            JsonObject drafter = new JsonObject();
            drafter.add("userId", starter.get("userId"));
            drafter.add("userName", starter.get("userName"));
            route.get(0).getAsJsonObject().add("userList", new JsonArray());
            route.get(0).getAsJsonObject().getAsJsonArray("userList").add(drafter);

            String id = store.newId();
            String dir = "/upload/sp/" + id + "/";
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("type", call.param("type"));
            item.addProperty("title", title);
            item.addProperty("submitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            item.add("users", users);
            item.addProperty("taskId", "t" + id);
            item.add("terminate", template.get("terminate"));
            item.add("functions", template.get("functions"));
            item.add("route", route);
            item.addProperty("step", 2);
            item.add("form", template.get("itemForm"));
            String aipUrl = dir + id + ".aip";
            item.addProperty("aipUrl", aipUrl);
            store.files.put(aipUrl, call.files.get("aip_file").data);
            JsonArray zwList = new JsonArray();
            if (call.files.containsKey("zw_file")) {
                zwList.add(keep(store, dir, "zw", "z" + id, call.files.get("zw_file")));
            }
            JsonArray fjList = new JsonArray();
            for (int i = 0; call.files.containsKey("fj_file_" + i); i++) {
                JsonObject file = keep(store, dir, "fj", "f" + id + "_" + i, call.files.get("fj_file_" + i));
                file.addProperty("fjSize", (call.files.get("fj_file_" + i).data.length + 1023) / 1024 + "KB");
                fjList.add(file);
            }
            item.add("zwList", zwList);
            item.add("fjList", fjList);
            item.addProperty("starter", call.param("userId"));
            item.add("handled", new JsonArray());
            item.getAsJsonArray("handled").add(call.param("userId"));
            store.list("waitings").add(item);
            return answer("1", "").toString();
        });
    }

    /** The template of that id (gg3221) in any category, or null. */
    private static JsonObject template(Store store, String gg3221) {
        for (JsonElement category : store.list("drafts")) {
            for (JsonElement t : category.getAsJsonObject().getAsJsonArray("list")) {
                if (t.getAsJsonObject().get("gg3221").getAsString().equals(gg3221)) {
                    return t.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Keeps an upload at dir; its entry (zw or fj keys): id, name, type and url. */
    private static JsonObject keep(Store store, String dir, String kind, String id, OaServer.Upload upload) {
        String name = upload.fileName;
        int dot = name.lastIndexOf('.');
        store.files.put(dir + name, upload.data);
        JsonObject file = new JsonObject();
        file.addProperty(kind + "Id", id);
        file.addProperty(kind + "Name", dot < 0 ? name : name.substring(0, dot));
        file.addProperty(kind + "Type", dot < 0 ? "" : name.substring(dot + 1));
        file.addProperty(kind + "Url", dir + name);
        return file;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
