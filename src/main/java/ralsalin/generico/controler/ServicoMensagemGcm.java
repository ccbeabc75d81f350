/*
 * Receives push data messages and routes each JSON model that Gson reads from them. Score lists
 * are posted to the main thread: the today and rounds screens get them only when started, and the
 * list is kept in AppGlobal when the rounds screen is not started. A control message must pass
 * AppGlobal's checks before it shows as a toast or a notification. A general message is either
 * saved to preferences or notified at once. Both keys can arrive in one message and are handled in
 * that order. Notifications share one channel and each takes a new id from a shared counter.
 */
package ralsalin.generico.controler;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import ralsalin.generico.R;
import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.fragment.HojeFragment;
import ralsalin.generico.fragment.RodadasFragment;
import ralsalin.generico.model.GcmConfig;
import ralsalin.generico.model.MensagemGcm;
import ralsalin.generico.model.MensagemGeral;
import ralsalin.generico.model.TipoGcm;
import ralsalin.generico.util.Arquivo;

/**
 * Recebe as mensagens push (FCM) do app. Os dados da mensagem trazem o JSON de um modelo sob o
 * nome da sua classe: "GcmConfig" (placares e alertas) ou "MensagemGeral" (aviso geral).
 */
public class ServicoMensagemGcm extends FirebaseMessagingService {

    private static final String TAG = "ServicoMensagemGcm";
    private static final String CANAL = "futebol";
    /**
     * Seeded from the clock cut to int. incrementAndGet gives each notification its own id, so a
     * new one never replaces one still shown, and the atomic increment keeps concurrent calls from
     * taking the same id.
     */
    private static final AtomicInteger idNotificacao = new AtomicInteger((int) System.currentTimeMillis());

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> dados = remoteMessage.getData();
        Gson gson = new GsonBuilder().create();

        // One try covers both keys, so a GcmConfig whose JSON fails to parse also skips a
        // MensagemGeral in the same message.
        try {
            if (dados.containsKey("GcmConfig"))
                tratarGcmConfig(gson.fromJson(dados.get("GcmConfig"), GcmConfig.class));

            if (dados.containsKey("MensagemGeral"))
                tratarMensagemGeral(gson.fromJson(dados.get("MensagemGeral"), MensagemGeral.class));
        } catch (Exception e) {
            // Only exceptions thrown on this thread end here; the runnables posted below run later
            // on the main thread, outside this try.
            Log.d(TAG, "Falha mensagem push: " + e.getMessage());
        }
    }

    private void tratarGcmConfig(final GcmConfig gcmConfig) {
        // Gson gives null for empty JSON text, so an empty value under the key does nothing.
        if (gcmConfig == null)
            return;

        //placares: para as telas de rodadas e de hoje, ou guardados ate a aba rodadas iniciar
        if (gcmConfig.PlacarGcmList != null) {
            // Fragment views may only be touched on the main thread, and the service delivers
            // messages off it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Hoje antes: ela copia para a lista da tabela (a mesma das rodadas) o placar
                    // que tinha, e as rodadas gravam depois o placar novo
                    if (iniciado(HojeFragment.hojeFragment))
                        HojeFragment.hojeFragment.atualizarTelaMomentoJogosPush(gcmConfig.PlacarGcmList);

                    // The list is stored only in the else branch, so a started rounds screen gets
                    // it directly and nothing is kept for later.
                    if (iniciado(RodadasFragment.rodadasFragment))
                        RodadasFragment.rodadasFragment.atualizarTelaMomentoJogosPush(gcmConfig.PlacarGcmList);
                    else
                        AppGlobal.getInstance().PlacarGcmList = gcmConfig.PlacarGcmList;
                }
            });
        }

        final MensagemGcm mensagem = gcmConfig.MensagemControle;
        // Scores and the alert are independent: a config with only PlacarGcmList shows nothing to
        // the user.
        if (mensagem == null || !permiteMensagem(mensagem))
            return;

        // A toast has no title; a notification uses the app name as its title.
        if (mensagem.IsToast)
            exibirToast(mensagem.Descricao);
        else
            exibirNotificacao(getString(R.string.app_name), mensagem.Descricao);
    }

    private void tratarMensagemGeral(MensagemGeral mensagemGeral) {
        // Unlike permiteMensagem, only the user's general notification switch is checked here, and
        // a message saved for later skips even that check.
        if (mensagemGeral == null)
            return;

        //exibida no proximo inicio do app (ClassificadosFragment.ExibeDialogFcm)
        if (mensagemGeral.IsDialogWait)
            Arquivo.gravarPreference(this, Constantes.FCM_DIALOGWAIT, mensagemGeral.Msg);
        else if (AppGlobal.getInstance().permiteNotificacao())
            exibirNotificacao(mensagemGeral.Titulo, mensagemGeral.Msg);
    }

    /**
     * Notificacoes do usuario e, conforme o tipo, o alerta de gol, de inicio de partida ou de
     * jogo do dia.
     */
    private boolean permiteMensagem(MensagemGcm mensagem) {
        AppGlobal app = AppGlobal.getInstance();

        // The general switch blocks every type, even types with no check of their own.
        if (!app.permiteNotificacao())
            return false;

        // For goal and match-start alerts, Descricao and cp are passed on to AppGlobal to decide.
        // Any type not listed below is allowed.
        if (mensagem.tipoGcm == TipoGcm.ALERTA_GOL)
            return app.permiteAlertaGol(mensagem.Descricao, mensagem.cp);
        if (mensagem.tipoGcm == TipoGcm.INICIO_PARTIDA)
            return app.permiteInicioPartida(mensagem.Descricao, mensagem.cp);
        if (mensagem.tipoGcm == TipoGcm.AVISO_JOGO)
            return app.permiteAvisoJogoDia();

        return true;
    }

    private static boolean iniciado(Fragment fragment) {
        // A fragment kept in a static field still counts as absent when it is only created, or is
        // stopped or destroyed.
        return fragment != null && fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    private void exibirToast(final String texto) {
        final Context context = getApplicationContext();
        // A Toast needs a thread with a Looper, so it is posted to the main one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, texto, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void exibirNotificacao(String titulo, String texto) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating a channel again with the same id does not add
        // a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel(CANAL,
                    getString(R.string.pref_cat_notificacao), NotificationManager.IMPORTANCE_DEFAULT));

        Intent intent = new Intent(this, MainActivity.class);
        // When MainActivity is already in the task, the screens above it are closed instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and FLAG_UPDATE_CURRENT make every notification share one PendingIntent.
        // API 31 and later require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // BigTextStyle lets a long text expand, where the content text alone shows one line.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CANAL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(titulo)
                .setContentText(texto)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(texto))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        notificationManager.notify(idNotificacao.incrementAndGet(), builder.build());
    }
}
