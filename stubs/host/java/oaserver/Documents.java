package oaserver;

import static oaserver.OaServer.answer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * The document cabinet (getDocument, fileUpload): the folders of "docFolders" and files of
 * "docFiles"; a record with an "owner" is that user's, one without is every user's. A folder's
 * parent is gg1702 ("root" at the top), a file's folder is "folder"; a file's bytes are
 * store.files at its gg1102, which downloadFile serves.
 */
final class Documents {
    private static final String[] DIR = {"gg1700", "gg1702", "gg1706", "gg1707", "gg1715"};
    private static final String[] FILE = {"gg1000", "gg1100", "gg1101", "gg1102", "gg1103", "gg1104", "gg1105", "gg1114"};

    private Documents() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        server.method("getDocument", call -> {
            String userId = call.param("userId");
            String parent = call.param("gg1702");
            if (store.user(userId) == null) {
                return answer("0", "用户不存在").toString();
            }
            if (!parent.equals("root") && folder(store, userId, parent) == null) {
                return answer("0", "文件夹不存在").toString();
            }
            JsonObject answer = answer("1", "");
            answer.add("childDir", children(store, "docFolders", userId, "gg1702", parent, DIR));
            answer.add("childFile", children(store, "docFiles", userId, "folder", parent, FILE));
            return answer.toString();
        });
        server.method("fileUpload", call -> {
            OaServer.Upload upload = call.files.get("file_0");
            if (store.user(call.param("userId")) == null || folder(store, call.param("userId"), call.param("gg1700")) == null) {
                return answer("0", "文件夹不存在").toString();
            }
            if (upload == null) {
                return answer("0", "没有上传文件").toString();
            }
            addFile(store, call.param("userId"), call.param("gg1700"), upload.fileName, upload.data);
            return answer("1", "").toString();
        });
    }

    /**
     * Puts a file into the user's folder (which must be theirs or every user's) and returns its
     * record; downloadFile serves the bytes at its gg1102.
     */
    static JsonObject addFile(Store store, String userId, String folderId, String fileName, byte[] data) {
        String id = store.newId();
        JsonObject file = new JsonObject();
        file.addProperty("owner", userId);
        file.addProperty("folder", folderId);
        file.addProperty("gg1100", id);
        file.addProperty("gg1101", fileName);
        file.addProperty("gg1102", "/upload/doc/" + id + "." + ext(fileName));
        file.addProperty("gg1104", LocalDate.now().toString());
        file.addProperty("gg1105", store.user(userId).get("userName").getAsString());
        store.list("docFiles").add(file);
        store.files.put(file.get("gg1102").getAsString(), data);
        return file;
    }

    /** The folder of that id that the user sees, or null. */
    private static JsonObject folder(Store store, String userId, String id) {
        for (JsonElement e : store.list("docFolders")) {
            if (e.getAsJsonObject().get("gg1700").getAsString().equals(id) && sees(e.getAsJsonObject(), userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean sees(JsonObject record, String userId) {
        return !record.has("owner") || record.get("owner").getAsString().equals(userId);
    }

    /** The records of key under parent that the user sees, with the given fields ("" when unset). */
    private static JsonArray children(Store store, String key, String userId, String parentField, String parent, String[] fields) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.list(key)) {
            JsonObject record = e.getAsJsonObject();
            if (record.get(parentField).getAsString().equals(parent) && sees(record, userId)) {
                JsonObject item = new JsonObject();
                for (String f : fields) {
                    item.addProperty(f, record.has(f) ? record.get(f).getAsString() : "");
                }
                if (record.has("gg1101")) {
                    byte[] data = store.files.get(record.get("gg1102").getAsString());
                    item.addProperty("gg1000", ext(record.get("gg1101").getAsString()));
                    item.addProperty("gg1103", String.valueOf(data == null ? 0 : data.length));
                }
                out.add(item);
            }
        }
        return out;
    }

    /** The lower-case extension of a file name ("" without one). */
    private static String ext(String fileName) {
        return fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "";
    }
}
