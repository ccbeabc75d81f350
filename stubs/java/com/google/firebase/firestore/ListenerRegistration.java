// Stand-in for Cloud Firestore's ListenerRegistration (firebase-firestore is not served here).
// Returned by addSnapshotListener; remove() stops the listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {

    void remove();
}
