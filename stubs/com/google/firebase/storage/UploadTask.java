/*
 * Stand-in for Cloud Storage's UploadTask (see FirebaseStorage): the upload runs on the main
 * thread once the caller has added its listeners, writes the file, reports its progress and then
 * its success or failure.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(StorageReference.Writer writer, long size, File target) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Written beside the target and moved into place, so a failed upload leaves nothing.
            File part = new File(target.getPath() + ".part");
            try {
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(part)) {
                    writer.write(out);
                }
                Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // One snapshot with all bytes sent; Cloud Storage reports progress repeatedly
                // while the bytes go out.
                TaskSnapshot snapshot = new TaskSnapshot(size, size);
                reportProgress(snapshot);
                succeed(snapshot);
            } catch (IOException e) {
                part.delete();
                fail(e);
            }
        });
    }

    public class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }
}
