/*
 * Stand-in for Cloud Firestore's document reference: see FirebaseFirestore. The document is the
 * file <path>.json under the store's folder; get and set finish before they return.
 */
package com.google.firebase.firestore;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DocumentReference {
    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(store, path + "/" + name);
    }

    private File file() {
        return new File(store.root, path + ".json");
    }

    public StoreTask<DocumentSnapshot> get() {
        try {
            File file = file();
            String json = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
            return StoreTask.success(new DocumentSnapshot(json));
        } catch (Exception e) {
            return StoreTask.failure(e);
        }
    }

    public StoreTask<Void> set(Object data) {
        try {
            File file = file();
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new Gson().toJson(data).getBytes(StandardCharsets.UTF_8));
            return StoreTask.success(null);
        } catch (Exception e) {
            return StoreTask.failure(e);
        }
    }
}
