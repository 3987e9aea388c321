package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * bindPushUser: keeps the push binding (pushUserId, channelId, deviceType, tag) of the user
 * userId in the store's "pushBindings", one per user, answered in the JSON-array envelope
 * [{flag, error}].
 */
final class PushBindings {
    private PushBindings() {
    }

    static void register(OaServer server) {
        server.method("bindPushUser", call -> {
            JsonObject answer = new JsonObject();
            if (server.store.user(call.param("userId")) == null) {
                answer.addProperty("flag", "0");
                answer.addProperty("error", "用户不存在");
            } else {
                JsonObject binding = server.store.find("pushBindings", "userId", call.param("userId"));
                if (binding == null) {
                    binding = new JsonObject();
                    binding.addProperty("userId", call.param("userId"));
                    server.store.list("pushBindings").add(binding);
                }
                for (String key : new String[]{"pushUserId", "channelId", "deviceType", "tag"}) {
                    binding.addProperty(key, call.param(key));
                }
                answer.addProperty("flag", "1");
                answer.addProperty("error", "");
            }
            JsonArray envelope = new JsonArray();
            envelope.add(answer);
            return envelope.toString();
        });
    }
}
