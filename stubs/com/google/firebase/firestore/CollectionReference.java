// Stand-in for the Firestore SDK's CollectionReference: a collection of the in-memory store, and the query of all
// its documents.
package com.google.firebase.firestore;

import java.security.SecureRandom;
import java.util.ArrayList;

public class CollectionReference extends Query {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(String path) {
        super(path, new ArrayList<>(), new ArrayList<>(), 0);
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null) {
            throw new NullPointerException("Provided document path must not be null.");
        }
        return new DocumentReference(path + "/" + documentPath);
    }

    // A new document with a random 20-character id, as the real SDK makes.
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return document(id.toString());
    }
}
