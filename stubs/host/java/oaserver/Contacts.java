package oaserver;

import static oaserver.OaServer.answer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * getDIYContacts and getOrgContacts: the address book from the organisation data, the nodes of
 * "orgNodes" and the people of "users" (parent = their orgId) with their card in "orgPeople".
 * A card field that is absent goes out as JSON null.
 */
final class Contacts {
    private static final String[] CARD = {"sex", "sort", "birthday", "tel", "fax", "mobile", "email",
            "address", "zipCode", "post", "memo"};

    private Contacts() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        server.method("getDIYContacts", call -> {
            if (store.user(call.param("userId")) == null) {
                return answer("0", "用户不存在").toString();
            }
            JsonArray personal = new JsonArray();
            for (JsonElement e : store.list("personalContacts")) {
                if (e.getAsJsonObject().get("owner").getAsString().equals(call.param("userId"))) {
                    personal.add(e);
                }
            }
            JsonArray department = new JsonArray();
            for (JsonElement e : store.list("users")) {
                JsonObject user = e.getAsJsonObject();
                if (user.get("orgId").getAsString().equals(call.param("orgId"))) {
                    JsonObject item = card(store, user);
                    item.addProperty("name", user.get("userName").getAsString());
                    item.addProperty("bp", initials(user.get("userName").getAsString()));
                    department.add(item);
                }
            }
            JsonObject answer = answer("1", "");
            answer.add("personTxlList", personal);
            answer.add("buMenTxlList", department);
            answer.add("commonTxlList", store.list("commonContacts"));
            return answer.toString();
        });
        server.method("getOrgContacts", call -> {
            if (store.user(call.param("userId")) == null) {
                return answer("0", "用户不存在").toString();
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : store.list("orgNodes")) {
                JsonObject node = e.getAsJsonObject().deepCopy();
                node.addProperty("type", "0");
                list.add(node);
            }
            for (JsonElement e : store.list("users")) {
                JsonObject user = e.getAsJsonObject();
                JsonObject person = card(store, user);
                person.addProperty("type", "1");
                person.add("id", user.get("userId"));
                person.add("name", user.get("userName"));
                person.add("pId", user.get("orgId"));
                list.add(person);
            }
            JsonObject answer = answer("1", "");
            answer.add("orgContactsList", list);
            return answer.toString();
        });
    }

    /** The card fields of a user's entry in orgPeople, null where absent. */
    private static JsonObject card(Store store, JsonObject user) {
        JsonObject card = store.find("orgPeople", "userId", user.get("userId").getAsString());
        JsonObject item = new JsonObject();
        for (String field : CARD) {
            item.add(field, card != null && card.has(field) ? card.get(field) : JsonNull.INSTANCE);
        }
        return item;
    }

    /** The first letters of the name's pinyin ("张三" gives "zs"). */
    private static String initials(String name) {
        StringBuilder s = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
            s.append(readings == null ? c : readings[0].charAt(0));
        }
        return s.toString();
    }
}
