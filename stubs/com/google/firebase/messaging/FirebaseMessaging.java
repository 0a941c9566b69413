/*
 * Stand-in for Firebase Cloud Messaging, whose server and Google Play services can't be had here
 * (see the README). The subscribed topics are kept, one a line, in topics.txt in the stand-ins'
 * data folder, the system property stubs.dir (by default <java.io.tmpdir>/stubs).
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return update(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return update(topic, false);
    }

    /**
     * Finishes at once and only locally: the returned task is already complete, with any write
     * failure as its exception, where Firebase Cloud Messaging subscribes through its server in
     * the background.
     */
    private synchronized Task<Void> update(String topic, boolean subscribe) {
        if (!TOPIC_NAME.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic + " does not match " + TOPIC_NAME);
        }
        File file = new File(System.getProperty("stubs.dir", System.getProperty("java.io.tmpdir") + "/stubs"), "topics.txt");
        try {
            Set<String> topics = new TreeSet<>();
            if (file.exists()) {
                topics.addAll(Files.readAllLines(file.toPath()));
            }
            if (subscribe) {
                topics.add(topic);
            } else {
                topics.remove(topic);
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), topics);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
