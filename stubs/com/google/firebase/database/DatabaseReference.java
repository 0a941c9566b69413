/*
 * Stand-in for the Firebase Realtime Database client, whose server can't be had here (see the
 * README). setValue writes into the JSON tree kept in database.json in the stand-ins' data folder,
 * the system property stubs.dir (by default <java.io.tmpdir>/stubs).
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DatabaseReference {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // Segments are joined unchecked; the real client throws a DatabaseException for paths with
        // '.', '#', '$', '[' or ']'.
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Replaces the value at this path. Java's own types are stored as Gson writes them; other
     * objects through their public getters, each under its PropertyName where it has one.
     */
    public Task<Void> setValue(Object value) {
        File file = new File(System.getProperty("stubs.dir", System.getProperty("java.io.tmpdir") + "/stubs"), "database.json");
        synchronized (DatabaseReference.class) {
            try {
                JsonObject root = file.exists()
                        ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                        : new JsonObject();
                JsonObject node = root;
                String[] keys = path.split("/");
                for (int i = 0; i < keys.length - 1; i++) {
                    if (!node.has(keys[i]) || !node.get(keys[i]).isJsonObject()) {
                        node.add(keys[i], new JsonObject());
                    }
                    node = node.getAsJsonObject(keys[i]);
                }
                node.add(keys[keys.length - 1], toJson(value));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
                // The task is already complete, while the real client's task completes only once
                // the server confirms the write.
                return Tasks.forResult(null);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    private static JsonElement toJson(Object value) throws Exception {
        if (value == null || value.getClass().getName().startsWith("java.")) {
            return GSON.toJsonTree(value);
        }
        JsonObject object = new JsonObject();
        // Only get-prefixed getters are read; the real mapper also reads public fields and
        // is-getters.
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            if (!name.startsWith("get") || name.length() == 3 || method.getParameterTypes().length > 0
                    || method.getDeclaringClass() == Object.class) {
                continue;
            }
            PropertyName propertyName = method.getAnnotation(PropertyName.class);
            String key = propertyName != null ? propertyName.value()
                    : Character.toLowerCase(name.charAt(3)) + name.substring(4);
            object.add(key, toJson(method.invoke(value)));
        }
        return object;
    }
}
