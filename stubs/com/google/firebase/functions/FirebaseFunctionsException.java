// Stand-in for Cloud Functions' FirebaseFunctionsException: a failed callable function.
package com.google.firebase.functions;

import com.google.firebase.FirebaseException;

public class FirebaseFunctionsException extends FirebaseException {

    public FirebaseFunctionsException(String message) {
        super(message);
    }
}
