// Stand-in for Firebase Instance ID's FirebaseInstanceId (com.google.firebase:firebase-iid). The
// real 21.1.0 AAR is served and has the members the app calls, but it cannot work offline under
// Robolectric: getInstance() needs a default FirebaseApp built from google-services options
// (google_app_id, google_api_key, project_id) the app does not have, and a token is only made by
// Google Play services (play-services-cloud-messaging) and the Firebase Installations server
// over the network. It also needs AndroidX and play-services 17+, which the support-28 /
// play-services-16.0.1 build does not have. This stand-in makes the instance id and its token
// from random UUIDs once per process and answers with them.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instancia;

    private final String id;
    private final String token;

    private FirebaseInstanceId() {
        id = UUID.randomUUID().toString().replace("-", "");
        token = id + ":" + UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instancia == null)
            instancia = new FirebaseInstanceId();
        return instancia;
    }

    /** The token of this instance; the same for the whole process. */
    public String getToken() {
        return token;
    }

    /** An already completed task with this instance's id and token. */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.<InstanceIdResult>forResult(new Resultado(id, token));
    }

    private static final class Resultado implements InstanceIdResult {
        private final String id;
        private final String token;

        Resultado(String id, String token) {
            this.id = id;
            this.token = token;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getToken() {
            return token;
        }
    }
}
