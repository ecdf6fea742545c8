/*
 * Stand-in for Cloud Firestore (firebase-firestore is not served): a small local document store.
 * Each document is a JSON object kept in a file under the store's folder, at the document's path;
 * writes replace the document, reads give it back. Only the calls the app makes are here.
 */
package com.google.firebase.firestore;

import java.io.File;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    final File root;

    public FirebaseFirestore(File root) {
        this.root = root;
    }

    /** The store kept in the "firestore" folder of the temporary directory (the app's cache on Android). */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore(new File(System.getProperty("java.io.tmpdir"), "firestore"));
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }
}
