// Stand-in for the app's Play billing helper (Google's in-app billing sample utilBilling package,
// which binds to the Play Store's billing service; there is no Play Store here). It answers
// "unpaid" always: setup succeeds, the inventory owns nothing, and every purchase or subscription
// fails with BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE. It never reports a purchase, and the
// public key given to the constructor is neither kept nor checked. Like the real helper, it
// answers its listeners asynchronously on the main looper and allows one async operation at a
// time.
package ralsalin.generico.utilBilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String TAG = "IabHelper";

    private final Handler principal = new Handler(Looper.getMainLooper());

    private volatile boolean debugLog = false;
    private volatile boolean setupConcluido = false;
    private volatile boolean descartado = false;
    private volatile boolean descartarAoTerminar = false;
    private volatile boolean asyncEmAndamento = false;
    private String asyncOperacao = "";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** Thrown when an async operation is asked for while another is still running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Setup always succeeds (there is nothing to connect to); the listener hears it on the main
     * looper.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        verificarNaoDescartado();
        if (setupConcluido)
            throw new IllegalStateException("IAB helper is already set up.");

        logDebug("Starting in-app billing setup.");
        principal.post(new Runnable() {
            @Override
            public void run() {
                if (descartado)
                    return;
                setupConcluido = true;
                if (listener != null)
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Answers success with an inventory that owns nothing.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        responderAsync("refresh inventory", new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    /** A one-time purchase: always fails, billing is not available here. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        falharCompra(sku, "launchPurchaseFlow", listener);
    }

    /** A subscription: always fails, billing is not available here. */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        falharCompra(sku, "launchSubscriptionPurchaseFlow", listener);
    }

    /**
     * No purchase screen is ever started, so no activity result belongs to this helper: false,
     * the caller handles it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Disposes now, or as soon as the running async operation has answered. */
    public void disposeWhenFinished() {
        if (asyncEmAndamento) {
            logDebug("Will dispose after async operation finishes.");
            descartarAoTerminar = true;
        } else {
            dispose();
        }
    }

    /** After this no listener is called any more and the helper cannot be used. */
    public void dispose() {
        logDebug("Disposing.");
        descartado = true;
        setupConcluido = false;
    }

    private void falharCompra(final String sku, String operacao, final OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        responderAsync(operacao, new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "billing not available here (" + sku + ")"), null);
            }
        });
    }

    /**
     * One async operation at a time, answered on the main looper; a helper disposed of while it
     * ran does not answer (disposeWhenFinished waits for the answer).
     */
    private void responderAsync(String operacao, final Runnable resposta) throws IabAsyncInProgressException {
        verificarSetup(operacao);
        iniciarAsync(operacao);
        principal.post(new Runnable() {
            @Override
            public void run() {
                boolean jaDescartado = descartado;
                terminarAsync();
                if (!jaDescartado)
                    resposta.run();
            }
        });
    }

    private void verificarNaoDescartado() {
        if (descartado)
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    private void verificarSetup(String operacao) {
        verificarNaoDescartado();
        if (!setupConcluido)
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operacao);
    }

    private synchronized void iniciarAsync(String operacao) throws IabAsyncInProgressException {
        if (asyncEmAndamento)
            throw new IabAsyncInProgressException("Can't start async operation (" + operacao + ") because another async operation (" + asyncOperacao + ") is in progress.");
        asyncEmAndamento = true;
        asyncOperacao = operacao;
        logDebug("Starting async operation: " + operacao);
    }

    private synchronized void terminarAsync() {
        logDebug("Ending async operation: " + asyncOperacao);
        asyncEmAndamento = false;
        asyncOperacao = "";
        if (descartarAoTerminar)
            dispose();
    }

    private void logDebug(String msg) {
        if (debugLog)
            Log.d(TAG, msg);
    }
}
