// Stand-in for Firebase Auth's FirebaseUserMetadata: when the account was created.
package com.google.firebase.auth;

public interface FirebaseUserMetadata {
    long getCreationTimestamp();
}
