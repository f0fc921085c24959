// Stand-in for the Realtime Database SDK's ValueEventListener: told the value at a location, on attach and on
// each change.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
