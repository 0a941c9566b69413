/*
 * Stand-in for the Firebase Storage client, whose server can't be had here (see the README). The
 * metadata is read from the file; the content type comes from its name.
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
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
    }

    public long getCreationTimeMillis() {
        return file.lastModified();
    }
}
