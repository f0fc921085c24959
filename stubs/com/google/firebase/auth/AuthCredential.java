// Stand-in for Firebase Auth's AuthCredential: a provider's sign-in proof (mail and password, or a token).
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String first;
    final String second;

    AuthCredential(String provider, String first, String second) {
        this.provider = provider;
        this.first = first;
        this.second = second;
    }
}
