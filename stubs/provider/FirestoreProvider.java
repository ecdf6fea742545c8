/*
 * Stand-in for the app's Firestore setup (Firebase is not served): hands out the local document
 * store of stubs/com/google/firebase/firestore.
 */
package provider;

import com.google.firebase.firestore.FirebaseFirestore;

public final class FirestoreProvider {
    private FirestoreProvider() {
    }

    public static FirebaseFirestore getFirestore() {
        return FirebaseFirestore.getInstance();
    }
}
