// Stand-in for Cloud Functions' HttpsCallableResult: a callable function's answer (none is ever made here).
package com.google.firebase.functions;

public class HttpsCallableResult {

    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
