// Stand-in for Cloud Firestore's EventListener (firebase-firestore is not served here). Receives a
// snapshot, or the error that stopped the listener.
package com.google.firebase.firestore;

public interface EventListener<T> {

    void onEvent(T value, FirebaseFirestoreException error);
}
