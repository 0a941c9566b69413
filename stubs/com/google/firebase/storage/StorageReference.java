/*
 * Stand-in for the Firebase Storage client, whose server can't be had here (see the README). A
 * reference is a file or folder under the stand-in's bucket folder.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    /**
     * The files directly in this folder, by name; subfolders are left out. Fails when the folder
     * is missing.
     */
    public Task<ListResult> listAll() {
        File[] files = file.listFiles();
        // Firebase Storage would give an empty result here instead, its folders being only name
        // prefixes.
        if (files == null) {
            return Tasks.forException(new FileNotFoundException(file.getPath()));
        }
        Arrays.sort(files);
        List<StorageReference> items = new ArrayList<>();
        for (File child : files) {
            if (child.isFile()) {
                items.add(new StorageReference(child));
            }
        }
        return Tasks.forResult(new ListResult(items));
    }

    public Task<StorageMetadata> getMetadata() {
        return file.isFile() ? Tasks.forResult(new StorageMetadata(file))
                : Tasks.<StorageMetadata>forException(new FileNotFoundException(file.getPath()));
    }

    public Task<Uri> getDownloadUrl() {
        // A file: URI of the local file, where Firebase Storage gives an https download link.
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file))
                : Tasks.<Uri>forException(new FileNotFoundException(file.getPath()));
    }
}
