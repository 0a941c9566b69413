/*
 * Stand-in for the Firebase Storage client, whose server can't be had here (see the README). The
 * metadata is read from the file; the content type comes from its name, and is null when the name
 * gives none.
 */
package com.google.firebase.storage;

import java.io.File;
import java.net.URLConnection;

public class StorageMetadata {
    private final File file;

    StorageMetadata(File file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    public long getSizeBytes() {
        return file.length();
    }

    public String getContentType() {
        return URLConnection.guessContentTypeFromName(file.getName());
    }

    /**
     * The file's last-modified time, unlike Firebase Storage, which gives the object's creation
     * time.
     */
    public long getCreationTimeMillis() {
        return file.lastModified();
    }
}
