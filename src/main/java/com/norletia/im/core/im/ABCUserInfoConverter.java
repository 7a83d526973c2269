/*
 * Converts ABCUserInfo to and from Gson JSON objects with the keys uid, name, avatarURL and extra.
 * Serializing writes a null user as an empty JSON string and, for a non-null user, writes the
 * other fields only when uid is non-empty. Deserializing creates the object from ABCIMClient's
 * configured user-info class when one is set, so the result can be an instance of that class, and
 * then copies each key that is present, turning JSON null into an empty string.
 */
package com.norletia.im.core.im;

import android.text.TextUtils;

import com.norletia.im.mo.ABCUserInfo;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ABCUserInfoConverter implements JsonDeserializer<ABCUserInfo>, JsonSerializer<ABCUserInfo> {

    @Override
    public JsonElement serialize(ABCUserInfo src, Type typeOfSrc, JsonSerializationContext context) {
        // Starts as null but every branch below assigns it, so a JsonElement is always returned.
        JsonElement jsonElement = null;

        if (src == null)
            jsonElement = new JsonPrimitive("");
        else {
            String uid = src.getUid();
            String displayName = src.getDisplayName();
            String extra = src.getExtra();
            String imgUrl = src.getAvatarUrl();

            JsonObject jsonObject = new JsonObject();
            jsonElement = jsonObject;
            // uid gates the whole object: a user with an empty uid becomes {}, and a user with uid
            // "u1" and an empty name becomes {"uid":"u1"}, because empty optional fields are left
            // out too.
            if (!TextUtils.isEmpty(uid)) {
                jsonObject.addProperty("uid", uid);
                if (!TextUtils.isEmpty(displayName))
                    jsonObject.addProperty("name", displayName);
                if (!TextUtils.isEmpty(imgUrl))
                    jsonObject.addProperty("avatarURL", imgUrl);

                if (!TextUtils.isEmpty(extra))
                    jsonObject.addProperty("extra", extra);
            }
        }
        return jsonElement;
    }

    @Override
    public ABCUserInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        ABCUserInfo userInfo = null;
        JsonObject jsonObject = json.getAsJsonObject();
        // An object without a uid key yields null rather than an empty user.
        if (jsonObject.has("uid")) {
            // The configured class must extend ABCUserInfo and have an accessible no-argument
            // constructor. If newInstance fails, the exception is swallowed and the plain
            // ABCUserInfo fallback below is used.
            if (ABCIMClient.getUserInfoClass() != null) {
                try {
                    ABCIMClient.getInstance();
                    userInfo = (ABCUserInfo) ABCIMClient.getUserInfoClass().newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                }
            }
            if (userInfo == null)
                userInfo = new ABCUserInfo();
            if (jsonObject.has("avatarURL")) {
                JsonElement jsonElement = jsonObject.get("avatarURL");
                // Each field is copied only when its key exists, so missing keys keep whatever the
                // new instance's constructor set, while an explicit JSON null becomes "".
                userInfo.setAvatarUrl(jsonElement.isJsonNull() ? "" : jsonElement.getAsString());
            }
            if (jsonObject.has("uid")) {
                JsonElement jsonElement = jsonObject.get("uid");
                userInfo.setUid(jsonElement.isJsonNull() ? "" : jsonElement.getAsString());
            }
            if (jsonObject.has("name")) {
                JsonElement jsonElement = jsonObject.get("name");
                userInfo.setDisplayName(jsonElement.isJsonNull() ? "" : jsonElement.getAsString());
            }
            if (jsonObject.has("extra")) {
                JsonElement jsonElement = jsonObject.get("extra");
                userInfo.setExtra(jsonElement.isJsonNull() ? "" : jsonElement.getAsString());
            }
        }
        return userInfo;
    }
}
