// Stand-in for Firebase Auth's FirebaseUser: an e-mail/password account of the in-memory auth stand-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class FirebaseUser implements UserInfo {

    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private String email;
    final String password;
    private final long creationTimestamp;

    FirebaseUser(String email, String password, long creationTimestamp) {
        this.email = email;
        this.password = password;
        this.creationTimestamp = creationTimestamp;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    // E-mail accounts have no display name unless one is set, and nothing here sets one.
    public String getDisplayName() {
        return null;
    }

    public FirebaseUserMetadata getMetadata() {
        return () -> creationTimestamp;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    public List<? extends UserInfo> getProviderData() {
        return Arrays.asList(this, (UserInfo) () -> "password");
    }

    // Only this account's own mail and password pass; token credentials of other providers are refused.
    public Task<Void> reauthenticate(AuthCredential credential) {
        synchronized (FirebaseAuth.ACCOUNTS) {
            FirebaseAuthException error;
            if (!credential.provider.equals("password")) {
                error = new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                        "The supplied auth credential is malformed or has expired.");
            } else if (!credential.first.equalsIgnoreCase(email) && FirebaseAuth.ACCOUNTS.containsKey(credential.first.toLowerCase())) {
                error = new FirebaseAuthException("ERROR_USER_MISMATCH",
                        "The supplied credentials do not correspond to the previously signed in user.");
            } else {
                error = FirebaseAuth.checkPassword(credential.first, credential.second);
            }
            return FirebaseAuth.complete(null, error);
        }
    }

    public Task<Void> updateEmail(String newEmail) {
        synchronized (FirebaseAuth.ACCOUNTS) {
            // No recent-sign-in check is made, so unlike the real service this never fails with
            // ERROR_REQUIRES_RECENT_LOGIN.
            FirebaseAuthException error = FirebaseAuth.checkNewMail(newEmail);
            if (error == null) {
                FirebaseAuth.ACCOUNTS.remove(email.toLowerCase());
                email = newEmail;
                FirebaseAuth.ACCOUNTS.put(newEmail.toLowerCase(), this);
            }
            return FirebaseAuth.complete(null, error);
        }
    }
}
