// Stand-in for the Firestore SDK's SnapshotMetadata: snapshots here come from the store itself, never from a cache.
package com.google.firebase.firestore;

public class SnapshotMetadata {

    public boolean isFromCache() {
        return false;
    }
}
