// Stand-in for the Realtime Database SDK's DatabaseError. The in-memory tree has no rules and no network, so
// nothing here ever raises one: listeners and transactions are handed null.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
