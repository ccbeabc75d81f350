// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging is not served here,
// and topic subscriptions need Google Play services and Google's servers). It keeps the set of
// subscribed topics in memory for the life of the process; both calls answer with an already
// completed Task from the real play-services-tasks.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instancia;

    private final Set<String> topicos = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instancia == null)
            instancia = new FirebaseMessaging();
        return instancia;
    }

    public Task<Void> subscribeToTopic(String topic) {
        String nome = validarTopico(topic);
        synchronized (topicos) {
            topicos.add(nome);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        String nome = validarTopico(topic);
        synchronized (topicos) {
            topicos.remove(nome);
        }
        return Tasks.forResult(null);
    }

    /** The topics this process is subscribed to, in subscription order. */
    public Set<String> getTopicos() {
        synchronized (topicos) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(topicos));
        }
    }

    /**
     * A topic may be given with or without the "/topics/" prefix; it must then be made of
     * letters, digits and -_.~% only.
     */
    private static String validarTopico(String topic) {
        String nome = topic;
        if (nome != null && nome.startsWith("/topics/"))
            nome = nome.substring("/topics/".length());
        if (nome == null || !nome.matches("[a-zA-Z0-9-_.~%]{1,900}"))
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        return nome;
    }
}
