/*
 * Robolectric tests of push message handling. Score lists update the match rows, notices become
 * notifications, and goal, kick-off and match-day alerts are filtered by per-championship
 * preferences. General messages can also be held until the next start. enviar wraps a JSON string
 * under a model name (GcmConfig or MensagemGeral), delivers it and runs the main looper, after
 * preferencias has set any switches. Results are read back from the notification manager's shadow,
 * the toast shadow, the shown dialogs and the match rows that linhaDoJogo finds in the live
 * fragments.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.controler.ServicoMensagemGcm;
import ralsalin.generico.fragment.HojeFragment;
import ralsalin.generico.fragment.RodadasFragment;

/**
 * Mensagens push entregues como o Firebase as entrega: ao serviço que o manifesto registra para
 * com.google.firebase.MESSAGING_EVENT, com o JSON do modelo sob o nome da classe.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicoMensagemGcmTest extends TesteBase {

    /**
     * Address of the cup match that iniciarComJogoAoVivo makes live; placar(int, int, int) targets
     * it.
     */
    private static final String CORINTHIANS_FLAMENGO = "copa/3/corinthians-x-flamengo";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controle;

    @After
    public void fecharApp() {
        if (controle != null)
            controle.pause().stop().destroy();
    }

    @Test
    public void placarEAvisoPeloServicoDoManifestoNoAppRodando() throws Exception {
        iniciarComJogoAoVivo();

        // A single message carries a score for the live match and a type 0 notice for championship
        // 5. It must update the row and post one notification.
        enviar("GcmConfig", "{\"PlacarGcmList\":[" + placar(1, 0, 30) + "],"
                + "\"MensagemControle\":{\"tipoGcm\":\"0\",\"Descricao\":\"Corinthians 1 x 0 Flamengo\",\"cp\":5}}");

        // The row shows the score followed by the period and minute: Placar1 x Placar2, then 1T -
        // Tempo.
        assertTrue(esperar(() -> "1 x 0 1T - 30".equals(linhaDoJogo("Corinthians"))));
        // The notification title is the name of championship 5, and its text is the Descricao.
        assertEquals(Collections.singletonList("Copa do Brasil: Corinthians 1 x 0 Flamengo"), notificacoes());
    }

    @Test
    public void placarComAbaRodadasParadaChegaQuandoElaReinicia() throws Exception {
        iniciarComJogoAoVivo();
        // With the activity stopped the score cannot reach the screen, so it waits in
        // AppGlobal.PlacarGcmList while the row still shows 0 x 0.
        controle.pause().stop();

        enviar("GcmConfig", "{\"PlacarGcmList\":[" + placar(2, 1, 60) + "]}");
        assertNotNull(AppGlobal.getInstance().PlacarGcmList);
        assertTrue(linhaDoJogo("Corinthians").startsWith("0 x 0 "));

        controle.restart().resume();
        assertTrue(esperar(() -> linhaDoJogo("Corinthians").startsWith("2 x 1 ")));
        // Once the pending list is applied on resume it is cleared, so the same score is not
        // applied twice.
        assertNull(AppGlobal.getInstance().PlacarGcmList);
    }

    @Test
    @Config(application = AppMenuTodos.class)
    public void placarChegaNasRodadasENoHojeVivosJuntos() throws Exception {
        iniciarServidor();
        // jogos ainda sem endereço antes do jogo do placar, nas Rodadas e no Hoje
        File tudo = new File(servidor.getPastaDados(), "1/tudo.json");
        Files.write(tudo.toPath(), new String(Files.readAllBytes(tudo.toPath()), StandardCharsets.UTF_8)
                .replace("\"UrlConfronto\": \"serie-a/1/flamengo-x-palmeiras\"", "\"UrlConfronto\": null")
                .replace("\"Hora\": \"inicio+120\", \"LocalJogo\": \"Allianz Parque\", \"UrlConfronto\": \"serie-a/2/palmeiras-x-internacional\"",
                        "\"Hora\": \"inicio-40\", \"LocalJogo\": \"Allianz Parque\", \"UrlConfronto\": null")
                .getBytes(StandardCharsets.UTF_8));
        controle = iniciarApp();
        // na aba Artilheiros as abas vizinhas, Rodadas e Hoje, ficam vivas
        ((TabLayout) controle.get().findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Waiting for the home side's row in Hoje shows that fragment is alive before the message
        // is sent.
        assertTrue(esperar(() -> String.valueOf(linhaDoJogo(HojeFragment.hojeFragment, "Flamengo")).startsWith("1 x 0 ")));

        // AppMenuTodos muda só o nome do pacote do app, que o PackageManager não conhece: a
        // mensagem vai direto ao serviço
        Robolectric.buildService(ServicoMensagemGcm.class).create().get().onMessageReceived(new RemoteMessage(null,
                Collections.singletonMap("GcmConfig", "{\"PlacarGcmList\":[" + placar("serie-a/2/flamengo-x-corinthians", 3, 1, 40) + "]}")));
        // Both the Hoje and the Rodadas fragments must show 3 x 1 1T - 40 for the same home side,
        // so one message reaches every live list.
        assertTrue(esperar(() -> "3 x 1 1T - 40".equals(linhaDoJogo(HojeFragment.hojeFragment, "Flamengo"))
                && "3 x 1 1T - 40".equals(linhaDoJogo(RodadasFragment.rodadasFragment, "Flamengo"))));
    }

    @Test
    public void notificacoesSoQuandoOUsuarioRecebe() {
        // A type 0 notice for championship 5 and a general message with a title and text; both
        // depend on prefRecNotificacao.
        String aviso = "{\"MensagemControle\":{\"tipoGcm\":\"0\",\"Descricao\":\"Tabela nova\",\"cp\":5}}";
        String geral = "{\"Titulo\":\"Copa\",\"Msg\":\"Sorteio hoje\"}";

        preferencias("prefRecNotificacao", false);
        enviar("GcmConfig", aviso);
        enviar("MensagemGeral", geral);
        assertEquals(0, notificacoes().size());

        preferencias("prefRecNotificacao", true);
        enviar("GcmConfig", aviso);
        enviar("MensagemGeral", geral);
        // In sorted order: the notice titled with championship 5's name, then the general message
        // titled Copa.
        assertEquals(List.of("Copa do Brasil: Tabela nova", "Copa: Sorteio hoje"), notificacoes());
    }

    @Test
    public void alertaDeGolConformeOCampeonatoEOsTimesEscolhidos() {
        // Type 2 is a goal alert. It is sent first with no switch and then with only championship
        // 1's switch on; an alert for championship 5 notifies in neither case.
        enviar("GcmConfig", alerta("2", "Flamengo", 5, false));
        preferencias("prefAlertaGol1", true);
        enviar("GcmConfig", alerta("2", "Flamengo", 5, false));
        assertEquals(0, notificacoes().size());

        preferencias("prefAlertaGol5", true);
        enviar("GcmConfig", alerta("2", "Flamengo", 5, false));
        // With prefAlertaGol5 on and no team list, any team notifies, so the previous send counts.
        // Once the list names teams separated by semicolons, only those teams notify: the next
        // send does not, and the one after does, two in all.
        preferencias("prefTimesGol5", "Corinthians;Palmeiras");
        enviar("GcmConfig", alerta("2", "Flamengo", 5, false));
        enviar("GcmConfig", alerta("2", "Palmeiras", 5, false));
        assertEquals(List.of("Copa do Brasil: Flamengo", "Copa do Brasil: Palmeiras"), notificacoes());

        // IsToast: um toast no lugar da notificação, com as mesmas regras
        enviar("GcmConfig", alerta("2", "Grêmio", 5, true));
        // An unlisted team gives no toast. A listed team shows its name as the toast text and adds
        // no notification.
        assertEquals(0, ShadowToast.shownToastCount());
        enviar("GcmConfig", alerta("2", "Corinthians", 5, true));
        assertEquals("Corinthians", ShadowToast.getTextOfLatestToast());
        assertEquals(2, notificacoes().size());
    }

    @Test
    public void inicioDePartidaConformeOCampeonatoEOsTimesEscolhidos() {
        // Type 3 is kick-off, and the goal switch does not enable it.
        enviar("GcmConfig", alerta("3", "Flamengo", 5, false));
        preferencias("prefAlertaGol5", true);
        enviar("GcmConfig", alerta("3", "Flamengo", 5, false));
        assertEquals(0, notificacoes().size());

        preferencias("prefInicioPartida5", true);
        preferencias("prefTimesPartida5", "Flamengo");
        // Kick-off alerts need prefInicioPartida5, a listed team and cp 5, so of these three sends
        // only the second notifies.
        enviar("GcmConfig", alerta("3", "Grêmio", 5, false));
        enviar("GcmConfig", alerta("3", "Flamengo", 5, false));
        enviar("GcmConfig", alerta("3", "Flamengo", 1, false));
        assertEquals(List.of("Copa do Brasil: Flamengo"), notificacoes());
    }

    @Test
    public void avisoDeJogoDoDiaConformeOCampeonatoAtual() {
        // Type 1 is the match-day notice. For an alert with cp 5, only prefAvisoJogo5 enables it.
        enviar("GcmConfig", alerta("1", "Hoje: Corinthians x Flamengo", 5, false));
        preferencias("prefAvisoJogo1", true);
        enviar("GcmConfig", alerta("1", "Hoje: Corinthians x Flamengo", 5, false));
        assertEquals(0, notificacoes().size());

        preferencias("prefAvisoJogo5", true);
        enviar("GcmConfig", alerta("1", "Hoje: Corinthians x Flamengo", 5, false));
        assertEquals(List.of("Copa do Brasil: Hoje: Corinthians x Flamengo"), notificacoes());
    }

    @Test
    public void mensagemEmEsperaExibidaNoProximoInicio() throws Exception {
        // IsDialogWait holds the general message instead of posting a notification.
        enviar("MensagemGeral", "{\"Titulo\":\"Copa\",\"Msg\":\"Final no domingo\",\"IsDialogWait\":true}");
        assertEquals(0, notificacoes().size());

        iniciarServidor();
        controle = iniciarApp();
        // Seven seconds of looper time give the held message's dialog time to appear after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        List<String> mensagens = new ArrayList<>();
        for (Dialog dialogo : ShadowDialog.getShownDialogs())
            if (dialogo instanceof AlertDialog)
                mensagens.add(String.valueOf(shadowOf((AlertDialog) dialogo).getMessage()));
        assertTrue(mensagens.toString(), mensagens.contains("Final no domingo"));
        // After the dialog is shown, the held message is cleared from preferences.
        assertEquals("", preferencia(Constantes.FCM_DIALOGWAIT));
    }

    // --- auxiliares

    /** O app com a partida Corinthians x Flamengo (rodada 3 da Copa) começada há 25 minutos. */
    private void iniciarComJogoAoVivo() throws Exception {
        iniciarServidor();
        File tudo = new File(servidor.getPastaDados(), "5/tudo.json");
        String dados = new String(Files.readAllBytes(tudo.toPath()), StandardCharsets.UTF_8);
        // The match is found by its date, hour and stadium text together, so only that one game is
        // moved.
        Files.write(tudo.toPath(), dados.replace("\"hoje+4\", \"Hora\": \"22:00\", \"LocalJogo\": \"Neo Química Arena\"",
                "\"hoje\", \"Hora\": \"inicio-25\", \"LocalJogo\": \"Neo Química Arena\"").getBytes(StandardCharsets.UTF_8));

        controle = iniciarApp();
        // String.valueOf turns a missing row into the text null, so startsWith never gets a null
        // while the list is still loading.
        assertTrue(esperar(() -> String.valueOf(linhaDoJogo("Corinthians")).startsWith("0 x 0 1T - ")));
    }

    private static String placar(int placar1, int placar2, int tempo) {
        return placar(CORINTHIANS_FLAMENGO, placar1, placar2, tempo);
    }

    private static String placar(String url, int placar1, int placar2, int tempo) {
        // Every field, numbers included, is sent as a JSON string. Periodo is always 1, so the
        // rows read 1T.
        return "{\"Url\":\"" + url + "\",\"Tempo\":\"" + tempo + "\",\"Periodo\":\"1\","
                + "\"Placar1\":\"" + placar1 + "\",\"Placar2\":\"" + placar2 + "\"}";
    }

    private static String alerta(String tipo, String descricao, int cp, boolean toast) {
        // IsToast is written as a bare JSON boolean, unlike the quoted fields in placar.
        return "{\"MensagemControle\":{\"tipoGcm\":\"" + tipo + "\",\"Descricao\":\"" + descricao + "\",\"cp\":" + cp
                + ",\"IsToast\":" + toast + "}}";
    }

    private void enviar(String modelo, String json) {
        // The delivery must be accepted. Idling afterwards runs the UI updates the handler posted
        // to the main thread.
        assertTrue(FirebaseMessagingService.entregar(app,
                new RemoteMessage("/topics/menubrasileirao", Collections.singletonMap(modelo, json))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void preferencias(String chave, Object valor) {
        // Booleans are stored as booleans and anything else is cast to String, so other types
        // throw ClassCastException. commit writes at once, before the next message is delivered.
        if (valor instanceof Boolean)
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(chave, (Boolean) valor).commit();
        else
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(chave, (String) valor).commit();
    }

    private String preferencia(String chave) {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(chave, "");
    }

    /** "título: texto" de cada notificação mostrada, em ordem alfabética. */
    private List<String> notificacoes() {
        List<String> textos = new ArrayList<>();
        // Title and text come from each notification's extras. Sorting makes the comparison
        // independent of the order they were posted in.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            textos.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        Collections.sort(textos);
        return textos;
    }

    /** "placar1 x placar2 horário" da linha do jogo na lista da aba Rodadas (ou da aba dada). */
    private static String linhaDoJogo(String mandante) {
        return linhaDoJogo(RodadasFragment.rodadasFragment, mandante);
    }

    private static String linhaDoJogo(Fragment fragment, String mandante) {
        // A missing fragment or view gives null instead of throwing.
        View raiz = fragment == null ? null : fragment.getView();
        return raiz == null ? null : linha(raiz, mandante);
    }

    private static String linha(View view, String mandante) {
        // Views that are not groups have no children to search.
        if (!(view instanceof ViewGroup))
            return null;
        TextView time1 = view.findViewById(R.id.tvTime1);
        // A row is a view whose parent is a ListView and whose tvTime1 equals the home side. The
        // search is depth-first and the first match wins.
        if (view.getParent() instanceof ListView && time1 != null && mandante.equals(time1.getText().toString()))
            return texto(view, R.id.tvPlacar1) + " x " + texto(view, R.id.tvPlacar2) + " " + texto(view, R.id.tvHorario);
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            String s = linha(((ViewGroup) view).getChildAt(i), mandante);
            if (s != null)
                return s;
        }
        // null when no row in this subtree matches.
        return null;
    }

    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }
}
