// Stand-in for Firebase Auth's EmailAuthProvider: a mail-and-password credential.
package com.google.firebase.auth;

public class EmailAuthProvider {

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential("password", email, password);
    }
}
