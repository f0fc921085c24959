// Stand-in for the Firestore SDK's EventListener: receives each snapshot of a query or document.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
