// Stand-in for the Firebase SDK's FirebaseException: the base of the errors the Firebase stand-ins fail their tasks with.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
