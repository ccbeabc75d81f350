/*
 * Robolectric tests of the rounds tab: which round opens first, stepping between rounds, the round
 * grid, filtering by a favourite team, opening a match, and live scores arriving from Firestore or
 * from polling. abrirRodadas sets championship 1 as current, starts the app and selects tab 1.
 * After that, lista, jogo, tocar and clicar all work through the static
 * RodadasFragment.rodadasFragment. Test data lives in the server's 1/tudo.json, either edited in
 * place or replaced through gravarJogos and jogoJson. Every user action is followed by idling the
 * main looper, so work it posted is done before the assertions run.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.firebase.firestore.FirebaseFirestore;

import ralsalin.generico.activity.EventoViewPage;
import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.fragment.RodadasFragment;
import ralsalin.generico.util.Arquivo;
import ralsalin.servidor.ServidorDados;

@RunWith(RobolectricTestRunner.class)
public class RodadasFragmentTest extends TesteBase {

    /** Brasileirão Série A (cp 1) escolhido antes (fica gravado); o app abre e o usuário toca na aba Rodadas. */
    static MainActivity abrirRodadas(TesteBase teste) {
        Arquivo.gravarPreference(RuntimeEnvironment.getApplication(), "cp_atual", 1);
        AppGlobal.getInstance().cp_atual = 1; // o que AppGlobal.onCreate leu da preferência
        MainActivity main = teste.iniciarApp().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The wait ends only when the fragment exists, has a view and its list has rows, so
        // callers can read row 0 at once.
        assertTrue(esperar(() -> RodadasFragment.rodadasFragment != null && RodadasFragment.rodadasFragment.getView() != null
                && lista().getCount() > 0));
        return main;
    }

    /**
     * Relies on rodadasFragment being set, so it is only valid after abrirRodadas.
     */
    static ListView lista() {
        return RodadasFragment.rodadasFragment.getView().findViewById(R.id.listView);
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A linha do jogo como a lista mostra: "hora/minuto mandante PxP visitante". */
    static String jogo(int pos) {
        // Rows are built from the adapter with no recycled view, so the text does not depend on
        // the ListView having laid out that position.
        View v = lista().getAdapter().getView(pos, null, lista());
        return texto(v, R.id.tvHorario) + " " + texto(v, R.id.tvTime1) + " " + texto(v, R.id.tvPlacar1) + "x"
                + texto(v, R.id.tvPlacar2) + " " + texto(v, R.id.tvTime2);
    }

    static void tocar(AdapterView<?> lista, int pos) {
        // The row view comes from the adapter and its id equals the position. The idle then runs
        // whatever the click posted, such as a dialog or an activity start.
        lista.performItemClick(lista.getAdapter().getView(pos, null, lista), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clicar(int id) {
        RodadasFragment.rodadasFragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File tudo(ServidorDados s) {
        // Data file of championship 1 inside the server's folder.
        return new File(s.getPastaDados(), "1/tudo.json");
    }

    static String ler(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void gravar(File f, String texto) throws IOException {
        Files.write(f.toPath(), texto.getBytes(StandardCharsets.UTF_8));
    }

    static String jogoJson(int rodada, String mandante, String visitante, int placar1, int placar2, String data, String hora) {
        // UrlConfronto is built as r, the round number, a slash and the home name; for example,
        // round 2 gives r2/ plus the home side. That string is the key later used in the Firestore
        // document. The date and hour are copied exactly as given.
        return String.format("{\"Rodada\":%d,\"NomeMandante\":\"%s\",\"NomeVisitante\":\"%s\",\"PlacarMandante\":%d,"
                + "\"PlacarVisitante\":%d,\"DataOriginal\":\"%s\",\"Hora\":\"%s\",\"UrlConfronto\":\"r%d/%s\"}",
                rodada, mandante, visitante, placar1, placar2, data, hora, rodada, mandante);
    }

    static void gravarJogos(ServidorDados s, String... jogos) throws IOException {
        // Replaces the whole file with four round names, R1 to R4, and the given games, so round
        // labels read R followed by the round number.
        gravar(tudo(s), "{\"ConfigApp\":{\"NomesRodada\":[\"R1\",\"R2\",\"R3\",\"R4\"]},\"RodadaLista\":["
                + String.join(",", jogos) + "]}");
    }

    @Test
    public void rodadaAtualComNomeDosDadosNavegacaoGradeEToqueNoJogo() throws Exception {
        iniciarServidor();
        // Three round names are inserted at the start of ConfigApp, and one match address is
        // replaced by null, giving a match that cannot be opened.
        gravar(tudo(servidor), ler(tudo(servidor))
                .replace("\"ConfigApp\": {", "\"ConfigApp\": {\"NomesRodada\": [\"Fase 1\", \"Fase 2\", \"Final\"], ")
                .replace("serie-a/3/palmeiras-x-sao-paulo", "null"));
        MainActivity main = abrirRodadas(this);
        Button rodada = main.findViewById(R.id.btnRodada);
        assertEquals("Fase 2", rodada.getText().toString()); // jogos hoje
        assertTrue(jogo(0).contains("Flamengo 1x0 Corinthians"));

        // Two steps back from the second round land on the first, so stepping back stops at the
        // first round instead of wrapping. In the same way, three steps forward from the first
        // round stop at the last.
        clicar(R.id.btnRodadaAnt);
        clicar(R.id.btnRodadaAnt);
        assertEquals("Fase 1", rodada.getText().toString());
        assertTrue(jogo(0).contains("Flamengo 2x1 Palmeiras"));
        for (int i = 0; i < 3; i++)
            clicar(R.id.btnRodadaProx);
        assertEquals("Final", rodada.getText().toString());

        clicar(R.id.btnRodada);
        AlertDialog grade = ShadowAlertDialog.getLatestAlertDialog();
        AdapterView<?> numeros = grade.findViewById(R.id.grid_view);
        // The grid labels the first two rounds 1 and 2, but labels the last one by its name,
        // Final.
        assertEquals("1 2 Final", numeros.getAdapter().getItem(0) + " " + numeros.getAdapter().getItem(1) + " "
                + numeros.getAdapter().getItem(2));
        // Each background is identified by the drawable resource it was created from: off for
        // rounds before the current one, on for the current round and later.
        int[] fundos = new int[3];
        for (int i = 0; i < 3; i++)
            fundos[i] = shadowOf(numeros.getAdapter().getView(i, null, numeros).findViewById(R.id.layCard).getBackground())
                    .getCreatedFromResId();
        assertEquals(R.drawable.button_shape_off, fundos[0]); // antes da rodada atual
        assertEquals(R.drawable.button_shape_on, fundos[1]);
        assertEquals(R.drawable.button_shape_on, fundos[2]);
        tocar(numeros, 0);
        assertFalse(grade.isShowing());
        assertEquals("Fase 1", rodada.getText().toString());

        // Two steps forward from the first round reach the last, whose first row is the match
        // without an address.
        clicar(R.id.btnRodadaProx);
        clicar(R.id.btnRodadaProx);
        tocar(lista(), 0); // Palmeiras x São Paulo: futuro, sem endereço
        assertEquals(main.getString(R.string.sem_evento),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Tapping a match that cannot be opened shows the sem_evento message and starts no
        // activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        clicar(R.id.btnRodadaAnt);
        tocar(lista(), 0); // Flamengo x Corinthians, ao vivo
        // The live match opens EventoViewPage with its teams, score, address, live flag and
        // official round number, here 2.
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(EventoViewPage.class.getName(), it.getComponent().getClassName());
        assertEquals("Flamengo", it.getStringExtra("time_mandante"));
        assertEquals("Corinthians", it.getStringExtra("time_visitante"));
        assertEquals(1, it.getIntExtra("placar_mandante", -1));
        assertEquals("serie-a/2/flamengo-x-corinthians", it.getStringExtra("url"));
        assertTrue(it.getBooleanExtra("jogando", false));
        assertEquals(2, it.getIntExtra("rodadaOficial", 0));
    }

    @Test
    public void rodadaInicialHojeSenaoFuturaMaisProximaSenaoUltimaComData() throws Exception {
        iniciarServidor();
        // Each case is {expected round, round 1 game, round 2 game, round 3 game}, with dates
        // relative to today. In the first case, the round with a game today wins (2). In the
        // second, with none today, the nearest future round wins, +3 over +9 (3). In the third,
        // with every game in the past, the latest round wins (3).
        String[][] casos = {
                {"2", jogoJson(1, "A", "B", 0, 0, "hoje-7", "12:00"), jogoJson(2, "C", "D", 0, 0, "hoje", "inicio+0"),
                        jogoJson(3, "E", "F", 0, 0, "hoje+1", "12:00")},
                {"3", jogoJson(1, "A", "B", 0, 0, "hoje-7", "12:00"), jogoJson(2, "C", "D", 0, 0, "hoje+9", "12:00"),
                        jogoJson(3, "E", "F", 0, 0, "hoje+3", "12:00")},
                {"3", jogoJson(1, "A", "B", 0, 0, "hoje-9", "12:00"), jogoJson(2, "C", "D", 0, 0, "hoje-5", "12:00"),
                        jogoJson(3, "E", "F", 0, 0, "hoje-2", "12:00")}};
        for (String[] caso : casos) {
            // Each case starts as a new process with the app's internal files deleted, so data
            // kept from the previous case cannot decide the opening round.
            processoNovo();
            for (File f : RuntimeEnvironment.getApplication().getFilesDir().listFiles())
                f.delete();
            gravarJogos(servidor, caso[1], caso[2], caso[3]);
            MainActivity main = abrirRodadas(this);
            assertEquals("R" + caso[0], ((Button) main.findViewById(R.id.btnRodada)).getText().toString());
        }
    }

    @Test
    public void timeFavoritoFiltraComAvisoUmaVezEVoltaARodada() throws Exception {
        iniciarServidor();
        MainActivity main = abrirRodadas(this);
        clicar(R.id.btnMeuTime);
        AlertDialog escudos = ShadowAlertDialog.getLatestAlertDialog();
        AdapterView<?> grade = escudos.findViewById(R.id.grid_view);
        // The grid offers six team shields, and position 0 is the first name alphabetically.
        assertEquals(6, grade.getAdapter().getCount());
        tocar(grade, 0); // Corinthians (ordem alfabética)
        assertFalse(escudos.isShowing());
        // The pick is stored only in the first slot; slot 5 stays empty.
        assertEquals("Corinthians", Arquivo.obterPreference(main, "nome_time1", ""));
        assertEquals("", Arquivo.obterPreference(main, "nome_time5", ""));
        assertEquals(main.getString(R.string.show_msg_time_filtro),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(3, lista().getCount());
        for (int i = 0; i < 3; i++)
            assertTrue(jogo(i).contains("Corinthians"));
        // While the filter is on, the round button is disabled and the list holds only the chosen
        // team's three games.
        assertFalse(main.findViewById(R.id.btnRodada).isEnabled());

        // A second tap leaves the filter and returns to the current round, with its games back in
        // their usual order.
        clicar(R.id.btnMeuTime);
        assertEquals("Rodada 2", ((Button) main.findViewById(R.id.btnRodada)).getText().toString());
        assertTrue(jogo(0).contains("Flamengo") && jogo(1).contains("Palmeiras") && jogo(2).contains("São Paulo"));

        // Counting the shown dialogs before and after proves the third tap opened neither the grid
        // nor the notice.
        int dialogos = ShadowDialog.getShownDialogs().size();
        clicar(R.id.btnMeuTime); // time gravado: filtra de novo, sem grade nem aviso
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());
        assertEquals(3, lista().getCount());
    }

    /** Espera deixando o relógio do looper andar (as consultas de placar são agendadas nele). */
    static boolean esperarConsultas(java.util.function.BooleanSupplier condicao) {
        // Every check first moves the main looper's clock on by one second, so score queries
        // scheduled on it can run between checks.
        return esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condicao.getAsBoolean();
        });
    }

    @Test
    public void placarAoVivoPorFirestoreEPorConsultaComGolESom() throws Exception {
        iniciarServidor();
        // rodada 1: jogo hoje fora da janela de jogo (é a rodada atual), ainda sem endereço;
        // rodada 2: jogo rolando
        String hoje = LocalTime.now().getHour() < 12 ? "inicio+120" : "inicio-180";
        // The round 1 game also loses its address, so it cannot be opened either.
        String[] jogos = {jogoJson(1, "Palmeiras", "Internacional", 0, 0, "hoje", hoje).replace("\"r1/Palmeiras\"", "null"),
                jogoJson(2, "Flamengo", "Corinthians", 1, 0, "hoje", "inicio-25")};
        gravarJogos(servidor, jogos);
        List<ShadowMediaPlayer> sons = new ArrayList<>();
        // Data sources built from file descriptors are identified by their start offset, so the
        // gol.mp3 asset opened at the end compares equal to the one the app played.
        DataSource.setFileDescriptorTransform((fd, inicio) -> "asset@" + inicio);
        // Every source gets default media info so players can run, and every new player is
        // recorded so the sounds can be counted.
        ShadowMediaPlayer.setMediaInfoProvider(fonte -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, sombra) -> sons.add(sombra));

        MainActivity main = abrirRodadas(this);
        // Round 1 opens because it has a game today; the live game is one step forward.
        assertEquals("R1", ((Button) main.findViewById(R.id.btnRodada)).getText().toString());
        clicar(R.id.btnRodadaProx);
        assertTrue(jogo(0).contains("Flamengo 1x0 Corinthians"));

        Map<String, Object> placar = new HashMap<>(), documento = new HashMap<>();
        placar.put("Placar1", 2);
        placar.put("Placar2", 1);
        placar.put("Periodo", 2);
        placar.put("Tempo", 60);
        // The field name is the game's UrlConfronto, r2 plus the home name, as jogoJson builds it.
        // Periodo 2 and Tempo 60 appear in the row as the 2T - 60 prefix.
        documento.put("r2/Flamengo", placar);
        FirebaseFirestore.getInstance().collection("Campeonatos").document("Brasileirão Série A")
                .collection("TempoReal").document("Placar").set(documento);
        assertTrue(esperar(() -> jogo(0).equals("2T - 60 Flamengo 2x1 Corinthians")));

        // sem placar por push há 120 s: o app passa a consultar TempoRodadas a cada TEMPO_PLACAR_RODADA ms
        Constantes.PLACAR_POR_SERVER = true;
        // The served file repeats the 2x1 score already shown, so the poll is expected to keep the
        // score while the prefix turns into first half with any minute.
        gravarJogos(servidor, jogos[0], jogos[1].replace("\"PlacarMandante\":1,\"PlacarVisitante\":0",
                "\"PlacarMandante\":2,\"PlacarVisitante\":1"));
        assertTrue(esperarConsultas(() -> jogo(0).matches("1T - \\d+ Flamengo 2x1 Corinthians")));
        // n is the number of players created so far. Moving the score to 3x1 must create exactly
        // one more, the goal sound.
        int n = sons.size();
        gravarJogos(servidor, jogos[0], jogos[1].replace("\"PlacarMandante\":1,\"PlacarVisitante\":0",
                "\"PlacarMandante\":3,\"PlacarVisitante\":1"));
        assertTrue(esperarConsultas(() -> jogo(0).contains("Flamengo 3x1 Corinthians") && sons.size() == n + 1));
        assertEquals("Gooooool do Flamengo !!!", ShadowToast.getTextOfLatestToast());
        AssetFileDescriptor gol = main.getAssets().openFd("gol.mp3");
        // The new player's source must be the gol.mp3 asset, compared through the offset-based
        // transform set earlier.
        assertEquals(DataSource.toDataSource(gol.getFileDescriptor(), gol.getStartOffset(), gol.getLength()),
                sons.get(n).getDataSource());
        // tocado o som, o player é liberado
        assertTrue(esperar(() -> sons.get(n).getState() == ShadowMediaPlayer.State.END));
    }
}
