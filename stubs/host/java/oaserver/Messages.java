package oaserver;

import static oaserver.OaServer.answer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Notices ("notices"), affiches ("affiches") and work mail ("emails"): paged lists of 30, newest
 * first, read state per user (the readers of each message), attachments served from store.files
 * by downloadFile; a sent or replied mail goes into the recipients' inboxes and the sender's sent
 * list. Also getQxOrgContacts, the county address book of "qxOrgContacts".
 */
final class Messages {
    private Messages() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        server.method("getAllMsg", call -> page(store, call, "notices", m -> true, null));
        server.method("getAllAffiche", call -> page(store, call, "affiches", m -> true, null));
        server.method("getAllEmail", call -> page(store, call, "emails",
                m -> m.getAsJsonArray("to").contains(new JsonPrimitive(call.param("userId"))),
                "/upload/email/" + call.param("userId")));
        server.method("getSentEmail", call -> page(store, call, "emails",
                m -> m.get("fromId").getAsString().equals(call.param("userId")), null));
        server.method("setRead", call -> {
            JsonObject m = message(store, call.param("type"), call.param("id"));
            if (m == null || store.user(call.param("userId")) == null) {
                return answer("0", "消息不存在");
            }
            if (!readBy(m, call.param("userId"))) {
                JsonObject reader = new JsonObject();
                reader.addProperty("userId", call.param("userId"));
                reader.addProperty("userName", call.param("userName"));
                m.getAsJsonArray("readers").add(reader);
            }
            return answer("1", "").toString();
        });
        server.method("getFjInfo", call -> {
            JsonObject m = message(store, call.param("type"), call.param("id"));
            if (m == null) {
                return answer("0", "消息不存在");
            }
            JsonObject answer = answer("1", "");
            answer.add("output", m.getAsJsonArray("attachments"));
            return answer.toString();
        });
        server.method("setSendEmail", call -> {
            JsonArray to = new JsonArray();
            for (String id : call.param("userIds").replaceAll("[\\[\\] ]", "").split(",")) {
                if (store.user(id) != null) {
                    to.add(id);
                }
            }
            if (to.size() == 0 || store.user(call.param("userId")) == null) {
                return answer("0", "收件人不存在");
            }
            JsonObject mail = mail(store, call.param("userId"), to, call.param("title"), call.param("content"));
            String dir = call.param("fileDir").isEmpty() ? "/upload/email" : call.param("fileDir");
            for (OaServer.Upload file : call.files.values()) {
                String path = dir + "/" + mail.get("id").getAsString() + "/" + file.fileName;
                store.files.put(path, file.data);
                JsonObject fj = new JsonObject();
                fj.addProperty("fjId", store.newId());
                fj.addProperty("fjName", file.fileName);
                fj.addProperty("fjUrl", path);
                fj.addProperty("fjSize", String.format("%.1fKB", file.data.length / 1024.0));
                fj.addProperty("fjType", file.fileName.substring(file.fileName.lastIndexOf('.') + 1));
                mail.getAsJsonArray("attachments").add(fj);
            }
            return answer("1", "").toString();
        });
        server.method("setReplyEmail", call -> {
            JsonObject original = store.find("emails", "id", call.param("emailId"));
            if (original == null || store.user(call.param("userId")) == null
                    || !original.getAsJsonArray("to").contains(new JsonPrimitive(call.param("userId")))) {
                return answer("0", "邮件不存在");
            }
            JsonArray to = new JsonArray();
            to.add(original.get("fromId"));
            mail(store, call.param("userId"), to, "回复：" + original.get("title").getAsString(), call.param("content"));
            return answer("1", "").toString();
        });
        server.method("getQxOrgContacts", call -> {
            if (store.user(call.param("userId")) == null) {
                return answer("0", "用户不存在");
            }
            JsonObject answer = answer("1", "");
            answer.add("orgContactsList", store.list("qxOrgContacts"));
            return answer.toString();
        });
    }

    /** One page (currPage, from 1) of the rows of key that are the user's, newest first. */
    private static String page(Store store, OaServer.Call call, String key, Predicate<JsonObject> mine, String directory) {
        String userId = call.param("userId");
        if (store.user(userId) == null) {
            return answer("0", "用户不存在").toString();
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : store.list(key)) {
            if (mine.test(e.getAsJsonObject())) {
                rows.add(e.getAsJsonObject());
            }
        }
        rows.sort((a, b) -> {
            int byTime = b.get("sendTime").getAsString().compareTo(a.get("sendTime").getAsString());
            return byTime != 0 ? byTime : Long.compare(Long.parseLong(b.get("id").getAsString()),
                    Long.parseLong(a.get("id").getAsString()));
        });
        JsonArray output = new JsonArray();
        for (JsonObject m : call.page(rows)) {
            boolean sent = m.has("fromId") && m.get("fromId").getAsString().equals(userId)
                    && !m.getAsJsonArray("to").contains(new JsonPrimitive(userId));
            JsonObject row = new JsonObject();
            for (String field : new String[]{"id", "title", "content", "sendTime"}) {
                row.add(field, m.get(field));
            }
            row.addProperty("userName", sent ? names(store, m.getAsJsonArray("to")) : sender(store, m));
            row.addProperty("fjFlag", m.getAsJsonArray("attachments").size() > 0 ? "1" : "0");
            row.addProperty("readFlag", sent || readBy(m, userId) ? "1" : "0");
            output.add(row);
        }
        JsonObject answer = answer("1", "");
        answer.add("output", output);
        if (directory != null) {
            answer.addProperty("directory", directory);
        }
        return answer.toString();
    }

    private static JsonObject mail(Store store, String fromId, JsonArray to, String title, String content) {
        JsonObject mail = new JsonObject();
        mail.addProperty("id", store.newId());
        mail.addProperty("title", title);
        mail.addProperty("content", content);
        mail.addProperty("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        mail.addProperty("fromId", fromId);
        mail.add("to", to);
        mail.add("readers", new JsonArray());
        mail.add("attachments", new JsonArray());
        store.list("emails").add(mail);
        return mail;
    }

    /** The notice ("01"), affiche ("03") or mail ("05") of that id, or null. */
    private static JsonObject message(Store store, String type, String id) {
        String key = "01".equals(type) ? "notices" : "03".equals(type) ? "affiches" : "05".equals(type) ? "emails" : null;
        return key == null ? null : store.find(key, "id", id);
    }

    private static boolean readBy(JsonObject m, String userId) {
        for (JsonElement r : m.getAsJsonArray("readers")) {
            if (r.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** A mail's sender by name, or a notice's publisher as stored. */
    private static String sender(Store store, JsonObject m) {
        return m.has("fromId") ? store.user(m.get("fromId").getAsString()).get("userName").getAsString()
                : m.get("userName").getAsString();
    }

    private static String names(Store store, JsonArray ids) {
        List<String> names = new ArrayList<String>();
        for (JsonElement id : ids) {
            names.add(store.user(id.getAsString()).get("userName").getAsString());
        }
        return String.join(",", names);
    }
}
