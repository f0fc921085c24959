// Stand-in for Cloud Functions' HttpsCallableReference: there is no functions backend (and no app store for
// verifySubscription to ask) here, so every call fails on the main thread; nothing ever answers paid.
package com.google.firebase.functions;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setException(new FirebaseFunctionsException(
                "UNAVAILABLE: no Cloud Functions backend here to run " + name)));
        return source.getTask();
    }
}
