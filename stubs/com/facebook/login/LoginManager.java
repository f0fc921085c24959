// Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login): the app never signs in
// with Facebook here, so signing out of it has no session to end.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
