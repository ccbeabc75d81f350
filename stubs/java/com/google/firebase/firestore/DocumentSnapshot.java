// Stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore is not served here). The
// state of one document of the in-memory store at one moment: whether it exists and its fields.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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
        return dados == null ? null : copiarMapa(dados);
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
        return copiar(valor);
    }

    private static Map<String, Object> copiarMapa(Map<?, ?> mapa) {
        Map<String, Object> copia = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : mapa.entrySet())
            copia.put(String.valueOf(entry.getKey()), copiar(entry.getValue()));
        return copia;
    }

    private static Object copiar(Object valor) {
        if (valor instanceof Map)
            return copiarMapa((Map<?, ?>) valor);
        if (valor instanceof List) {
            List<Object> lista = new ArrayList<>();
            for (Object item : (List<?>) valor)
                lista.add(copiar(item));
            return lista;
        }
        return valor;
    }
}
