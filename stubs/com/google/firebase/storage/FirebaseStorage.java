/*
 * Stand-in for the Firebase Storage client, whose server can't be had here (see the README). The
 * bucket is the folder storage in the stand-ins' data folder, the system property stubs.dir (by
 * default <java.io.tmpdir>/stubs).
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("stubs.dir", System.getProperty("java.io.tmpdir") + "/stubs"), "storage"));
    }
}
