/*
 * Stand-in for Cloud Storage's StorageReference (see FirebaseStorage).
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(root, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(out -> out.write(bytes), bytes.length, target());
    }

    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        // Reads the URI's path as a local file, so unlike Cloud Storage a content URI is not read.
        File source = new File(uri.getPath());
        return new UploadTask(out -> Files.copy(source.toPath(), out), source.length(), target());
    }

    private File target() {
        return new File(root, path);
    }

    interface Writer {
        void write(FileOutputStream out) throws IOException;
    }
}
