// Stand-in for Cloud Firestore's FirebaseFirestore (firebase-firestore is not served here, and the
// real database lives on Google's servers). An in-memory document store for the process:
// documents are kept by path, DocumentReference.set writes them, and snapshot listeners of a path
// hear of every write on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instancia;

    private final Map<String, Map<String, Object>> documentos = new HashMap<>();
    private final Map<String, List<Ouvinte>> ouvintes = new HashMap<>();
    private final Handler principal = new Handler(Looper.getMainLooper());

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instancia == null)
            instancia = new FirebaseFirestore();
        return instancia;
    }

    /** A top-level collection, e.g. "Campeonatos". */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, caminho(null, collectionPath));
    }

    /**
     * Joins a parent path and a path below it with "/". Any text is taken as an id, the empty one
     * too; only null is refused.
     */
    static String caminho(String pai, String filho) {
        if (filho == null)
            throw new IllegalArgumentException("Provided path must not be null.");
        return pai == null ? filho : pai + "/" + filho;
    }

    /** Stores the document (already copied) and tells the path's listeners. */
    void gravar(String caminho, Map<String, Object> dados) {
        List<Ouvinte> avisar;
        synchronized (this) {
            documentos.put(caminho, dados);
            List<Ouvinte> lista = ouvintes.get(caminho);
            avisar = lista == null ? new ArrayList<Ouvinte>() : new ArrayList<>(lista);
        }
        for (Ouvinte ouvinte : avisar)
            ouvinte.avisar(new DocumentSnapshot(dados));
    }

    /** Adds a listener to the path and gives it the current state of the document at once. */
    ListenerRegistration ouvir(String caminho, EventListener<DocumentSnapshot> listener) {
        final Ouvinte ouvinte = new Ouvinte(caminho, listener);
        Map<String, Object> atual;
        synchronized (this) {
            List<Ouvinte> lista = ouvintes.get(caminho);
            if (lista == null) {
                lista = new ArrayList<>();
                ouvintes.put(caminho, lista);
            }
            lista.add(ouvinte);
            atual = documentos.get(caminho);
        }
        ouvinte.avisar(new DocumentSnapshot(atual));
        return ouvinte;
    }

    private synchronized void remover(Ouvinte ouvinte) {
        List<Ouvinte> lista = ouvintes.get(ouvinte.caminho);
        if (lista != null)
            lista.remove(ouvinte);
    }

    /**
     * One snapshot listener. Events are posted to the main looper; none is delivered after
     * remove().
     */
    private final class Ouvinte implements ListenerRegistration {
        private final String caminho;
        private final EventListener<DocumentSnapshot> listener;
        private volatile boolean ativo = true;

        Ouvinte(String caminho, EventListener<DocumentSnapshot> listener) {
            this.caminho = caminho;
            this.listener = listener;
        }

        void avisar(final DocumentSnapshot snapshot) {
            principal.post(new Runnable() {
                @Override
                public void run() {
                    if (ativo)
                        listener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            ativo = false;
            remover(this);
        }
    }
}
