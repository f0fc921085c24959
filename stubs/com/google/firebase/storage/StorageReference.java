// Stand-in for the Firebase Storage SDK's StorageReference: an object in the bucket, kept as a file; its download
// URL is the file's file:// Uri.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(child);
    }

    public String getPath() {
        return "/" + path;
    }

    /**
     * The bytes are written on the calling thread, so the returned task has already finished,
     * whereas the SDK uploads in the background.
     */
    public UploadTask putBytes(byte[] bytes) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File file = file();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            source.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(notFound());
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = file();
        if (!file.isFile()) return Tasks.forException(notFound());
        if (file.length() > maxDownloadSizeBytes) return Tasks.forException(new IOException("Object is larger than " + maxDownloadSizeBytes + " bytes"));
        try {
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete() {
        return file().delete() ? Tasks.forResult(null) : Tasks.forException(notFound());
    }

    private File file() {
        return new File(FirebaseStorage.bucket(), path);
    }

    /**
     * Failures here are plain IOExceptions, whereas the SDK fails with a StorageException.
     */
    private Exception notFound() {
        return new FileNotFoundException("Object does not exist at location " + getPath());
    }
}
