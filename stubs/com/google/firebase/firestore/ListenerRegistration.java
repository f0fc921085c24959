// Stand-in for the Firestore SDK's ListenerRegistration: removing it stops the snapshots of a listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
