// Stand-in for the Firebase Storage SDK's FirebaseStorage: the bucket is a folder under the app's files folder,
// reached through the running application.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    // Looked up on each use: the application (and, under a test host, its files folder) can change.
    static File bucket() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return new File(app.getFilesDir(), "firebase-storage");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
