// Stand-in for Firebase Analytics' FirebaseAnalytics (firebase-analytics is not served here, and
// it would send to Google's servers). Events given to logEvent are kept in memory, in order, for
// the life of the process; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    /** Parameter names used by the app when logging an event. */
    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
        public static final String VALUE = "value";

        private Param() {
        }
    }

    /** Event names used by the app. */
    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";

        private Event() {
        }
    }

    /** One logged event: its name and a copy of its parameters. */
    public static final class Evento {
        public final String nome;
        public final Bundle parametros;

        Evento(String nome, Bundle parametros) {
            this.nome = nome;
            this.parametros = parametros;
        }
    }

    private static FirebaseAnalytics instancia;

    private final List<Evento> eventos = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instancia == null)
            instancia = new FirebaseAnalytics();
        return instancia;
    }

    /**
     * Keeps the event; the bundle is copied, so later changes by the caller do not alter it.
     */
    public void logEvent(String name, Bundle params) {
        if (name == null || name.isEmpty())
            throw new IllegalArgumentException("Event name must not be empty");
        synchronized (eventos) {
            eventos.add(new Evento(name, params == null ? new Bundle() : new Bundle(params)));
        }
    }

    /** The events logged so far in this process, oldest first. */
    public List<Evento> getEventos() {
        synchronized (eventos) {
            return Collections.unmodifiableList(new ArrayList<>(eventos));
        }
    }
}
