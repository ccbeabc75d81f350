// Stand-in for Cloud Firestore's DocumentReference (firebase-firestore is not served here). A
// document path in the in-memory store of FirebaseFirestore: set writes the document there (and
// its listeners hear of it on the main looper), addSnapshotListener listens to it.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String caminho;

    DocumentReference(FirebaseFirestore firestore, String caminho) {
        this.firestore = firestore;
        this.caminho = caminho;
    }

    public String getPath() {
        return caminho;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.caminho(caminho, collectionPath));
    }

    /**
     * Replaces the whole document with the given data: a Map (keys as field names), or an object
     * whose public instance fields become the fields. Nested maps and lists are copied, so later
     * changes by the caller do not reach the store.
     */
    public Task<Void> set(Object data) {
        if (data == null)
            throw new IllegalArgumentException("Provided data must not be null.");
        firestore.gravar(caminho, paraMapa(data));
        return Tasks.forResult(null);
    }

    /**
     * The listener first gets the document as it is now (not existing if never set), then one
     * snapshot per write, on the main looper.
     */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.ouvir(caminho, listener);
    }

    /** Deep copy of a map, or of an object's public fields, as stored documents hold them. */
    static Map<String, Object> paraMapa(Object data) {
        Map<String, Object> mapa = new LinkedHashMap<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet())
                mapa.put(String.valueOf(entry.getKey()), copiar(entry.getValue()));
        } else {
            for (Field campo : data.getClass().getFields()) {
                if (Modifier.isStatic(campo.getModifiers()))
                    continue;
                try {
                    mapa.put(campo.getName(), copiar(campo.get(data)));
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException("Cannot read field " + campo.getName(), e);
                }
            }
        }
        return mapa;
    }

    static Object copiar(Object valor) {
        if (valor instanceof Map)
            return paraMapa(valor);
        if (valor instanceof List) {
            List<Object> lista = new ArrayList<>();
            for (Object item : (List<?>) valor)
                lista.add(copiar(item));
            return lista;
        }
        return valor;
    }
}
