// Stand-in for Firebase Auth's GoogleAuthProvider: a Google token credential (no Google sign-in exists here).
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken, accessToken);
    }
}
