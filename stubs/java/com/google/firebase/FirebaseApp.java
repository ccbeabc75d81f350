// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common). The real class is
// served as an AAR, but it only initialises from google-services options (google_app_id,
// google_api_key, project_id resources) that this app does not have, so initializeApp(Context)
// returns null and every Firebase service that asks for the default app then throws. Its
// dependency closure (firebase-components, kotlin, play-services-basement 18) does not fit the
// play-services 16.0.1 build either. This stand-in keeps the application context of the process
// so the other stand-ins (remote config) can read the app's resources.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp padrao;

    private final Context contexto;

    private FirebaseApp(Context contexto) {
        this.contexto = contexto;
    }

    /**
     * Creates the default app once per process; later calls return the same one.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (padrao == null) {
            Context app = context.getApplicationContext();
            padrao = new FirebaseApp(app != null ? app : context);
        }
        return padrao;
    }

    /**
     * Like the real one, it fails when initializeApp has not run in this process.
     */
    public static synchronized FirebaseApp getInstance() {
        if (padrao == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Call FirebaseApp.initializeApp(Context) first.");
        return padrao;
    }

    public Context getApplicationContext() {
        return contexto;
    }
}
