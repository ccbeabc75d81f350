// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging is not
// served here; the real one is woken by Google Play services when a push arrives). The app
// subclasses it and registers the subclass in its manifest for the action
// "com.google.firebase.MESSAGING_EVENT". Here nothing pushes by itself: entregar(Context,
// RemoteMessage) plays the part of the push, finding that registered service through the
// PackageManager, creating it and handing it the message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private static final String TAG = "FirebaseMessagingServ";

    /** Called for every message delivered to this service. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when a new registration token is made for this app instance. */
    public void onNewToken(String token) {
    }

    /**
     * Messages come through onMessageReceived, not through binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Delivers a message the way a push would: the service the app's manifest registers for
     * ACTION_MESSAGING_EVENT is created on the caller's thread, attached to the application
     * context, and gets onCreate, onMessageReceived and onDestroy in that order. Returns false
     * (and delivers nothing) when the app registers no such service.
     */
    public static boolean entregar(Context context, RemoteMessage remoteMessage) {
        FirebaseMessagingService servico = criarServicoRegistrado(context);
        if (servico == null)
            return false;

        servico.onCreate();
        try {
            servico.onMessageReceived(remoteMessage);
        } finally {
            servico.onDestroy();
        }
        return true;
    }

    /**
     * Finds the manifest's service for ACTION_MESSAGING_EVENT in this package and creates it.
     */
    private static FirebaseMessagingService criarServicoRegistrado(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        Intent intent = new Intent(ACTION_MESSAGING_EVENT);
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> servicos = app.getPackageManager().queryIntentServices(intent, 0);

        if (servicos == null || servicos.isEmpty()) {
            Log.w(TAG, "No service registered for " + ACTION_MESSAGING_EVENT);
            return null;
        }

        ServiceInfo info = servicos.get(0).serviceInfo;
        FirebaseMessagingService servico;
        try {
            Class<?> classe = Class.forName(info.name, true, app.getClassLoader());
            servico = (FirebaseMessagingService) classe.getDeclaredConstructor().newInstance();
        } catch (ClassCastException e) {
            throw new IllegalStateException(info.name + " does not extend FirebaseMessagingService", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + info.name, e);
        }

        servico.attachBaseContext(app);
        return servico;
    }
}
