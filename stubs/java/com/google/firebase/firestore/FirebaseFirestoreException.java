// Stand-in for Cloud Firestore's FirebaseFirestoreException (firebase-firestore is not served
// here). The error type handed to snapshot listeners; it extends the real FirebaseException of
// play-services-basement.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
