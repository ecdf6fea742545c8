/*
 * Stand-in for the Task that Cloud Firestore's calls return: see FirebaseFirestore. The stand-in
 * store finishes each call at once, so a listener added later runs right away.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class StoreTask<T> {
    private final T result;
    private final Exception error;

    private StoreTask(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    static <T> StoreTask<T> success(T result) {
        return new StoreTask<>(result, null);
    }

    static <T> StoreTask<T> failure(Exception error) {
        return new StoreTask<>(null, error);
    }

    public StoreTask<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (error == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public StoreTask<T> addOnFailureListener(OnFailureListener listener) {
        if (error != null) {
            listener.onFailure(error);
        }
        return this;
    }
}
