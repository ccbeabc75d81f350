// Stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore is not served here). The
// state of one document of the in-memory store at one moment: whether it exists and its fields.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final Map<String, Object> dados;

    DocumentSnapshot(Map<String, Object> dados) {
        this.dados = dados;
    }

    public boolean exists() {
        return dados != null;
    }

    /**
     * A new copy of the fields on each call, or null when the document does not exist.
     */
    public Map<String, Object> getData() {
        return dados == null ? null : DocumentReference.paraMapa(dados);
    }

    /**
     * One field; a dotted path ("a.b") goes into nested maps. Null when absent.
     */
    public Object get(String field) {
        if (dados == null)
            return null;
        Object valor = dados;
        for (String parte : field.split("\\.")) {
            if (!(valor instanceof Map))
                return null;
            valor = ((Map<?, ?>) valor).get(parte);
        }
        return DocumentReference.copiar(valor);
    }
}
