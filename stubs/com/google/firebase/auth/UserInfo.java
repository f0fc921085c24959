// Stand-in for Firebase Auth's UserInfo: one provider's view of a user ("firebase", "password", ...).
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
