// Stand-in for Firebase Auth's FacebookAuthProvider: a Facebook token credential (no Facebook sign-in exists here).
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken, null);
    }
}
