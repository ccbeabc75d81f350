// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging is not served here).
// A pushed message as the app's FirebaseMessagingService receives it: who sent it (a sender id or
// "/topics/<name>") and its data payload.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    /**
     * The data map is copied; a null map gives an empty payload.
     */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(data == null ? new HashMap<String, String>() : new HashMap<>(data));
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
