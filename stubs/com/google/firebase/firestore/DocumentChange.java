// Stand-in for the Firestore SDK's DocumentChange: how a document entered, changed in or left a query's results, and its place in the new results.
package com.google.firebase.firestore;

public class DocumentChange {

    public enum Type { ADDED, MODIFIED, REMOVED }

    private final Type type;
    private final QueryDocumentSnapshot document;
    private final int newIndex;

    DocumentChange(Type type, QueryDocumentSnapshot document, int newIndex) {
        this.type = type;
        this.document = document;
        this.newIndex = newIndex;
    }

    public Type getType() {
        return type;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    // The document's position in the new results; -1 for a removed one.
    public int getNewIndex() {
        return newIndex;
    }
}
