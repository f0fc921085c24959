// Stand-in for Firebase Auth's FirebaseAuth: e-mail/password accounts kept in memory for the process, the signed-in
// user, and the service's refusals (empty field, bad mail, weak password, taken mail, unknown account, wrong password).
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    // lower-cased mail -> account
    static final Map<String, FirebaseUser> ACCOUNTS = new HashMap<>();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        synchronized (ACCOUNTS) {
            FirebaseAuthException error = checkNewMail(email);
            // The real SDK throws IllegalArgumentException from the call itself for an empty mail
            // or password; this stub instead returns a task that fails with
            // ERROR_INVALID_ARGUMENT, here and in checkNewMail and checkPassword.
            if (error == null && password.isEmpty()) {
                error = new FirebaseAuthException("ERROR_INVALID_ARGUMENT", "Given String is empty or null");
            } else if (error == null && password.length() < 6) {
                error = new FirebaseAuthException("ERROR_WEAK_PASSWORD",
                        "The given password is invalid. [ Password should be at least 6 characters ]");
            }
            if (error != null) {
                return complete(null, error);
            }
            FirebaseUser user = new FirebaseUser(email, password, System.currentTimeMillis());
            ACCOUNTS.put(email.toLowerCase(), user);
            return signIn(user);
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        synchronized (ACCOUNTS) {
            FirebaseAuthException error = checkPassword(email, password);
            return error != null ? complete(null, error) : signIn(ACCOUNTS.get(email.toLowerCase()));
        }
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        synchronized (ACCOUNTS) {
            // An empty mail fails the task here too, where the real SDK throws at once. An unknown
            // mail fails with ERROR_USER_NOT_FOUND, and a known one succeeds, but no mail is sent.
            FirebaseAuthException error = email.isEmpty() ? new FirebaseAuthException("ERROR_INVALID_ARGUMENT",
                    "Given String is empty or null") : ACCOUNTS.containsKey(email.toLowerCase()) ? null : unknownUser();
            return complete(null, error);
        }
    }

    // The signed-in user changes when the result is delivered, as the real sign-in completes.
    private Task<AuthResult> signIn(FirebaseUser user) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            currentUser = user;
            source.setResult(() -> user);
        });
        return source.getTask();
    }

    static FirebaseAuthException checkNewMail(String email) {
        if (email.isEmpty()) {
            return new FirebaseAuthException("ERROR_INVALID_ARGUMENT", "Given String is empty or null");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        if (ACCOUNTS.containsKey(email.toLowerCase())) {
            return new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
        return null;
    }

    static FirebaseAuthException checkPassword(String email, String password) {
        if (email.isEmpty() || password.isEmpty()) {
            return new FirebaseAuthException("ERROR_INVALID_ARGUMENT", "Given String is empty or null");
        }
        FirebaseUser user = ACCOUNTS.get(email.toLowerCase());
        if (user == null) {
            return unknownUser();
        }
        return user.password.equals(password) ? null : new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                "The password is invalid or the user does not have a password.");
    }

    private static FirebaseAuthException unknownUser() {
        return new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    static <T> Task<T> complete(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                source.setResult(result);
            } else {
                source.setException(error);
            }
        });
        return source.getTask();
    }
}
