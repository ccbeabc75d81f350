// Stand-in for Cloud Firestore's CollectionReference (firebase-firestore is not served here). A
// collection path in the in-memory store of FirebaseFirestore; it leads to its documents.
package com.google.firebase.firestore;

public class CollectionReference {

    private final FirebaseFirestore firestore;
    private final String caminho;

    CollectionReference(FirebaseFirestore firestore, String caminho) {
        this.firestore = firestore;
        this.caminho = caminho;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, FirebaseFirestore.caminho(caminho, documentPath));
    }

    public String getPath() {
        return caminho;
    }
}
