/*
 * Tests the fourth tab, which lists one day's matches from every championship in sections titled
 * by championship and round or group. Sample files are edited on disk before startup so that some
 * matches fall on the device's current date. pediu finds day requests by their data parameter, in
 * the format data produces. The tests cover tapping a match or a header, replies from a hand-built
 * HTTP server, moving between days, choosing a date, and limiting the list to favourites.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ralsalin.generico.activity.EventoViewPage;
import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.fragment.HojeFragment;
import ralsalin.generico.model.Rodadas;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMenuTodos.class)
public class HojeFragmentTest extends TesteTelas {

    /**
     * Formats today plus dias as dd-MM-yyyy in the default locale, so -1 is yesterday. The same
     * text ends each day request.
     */
    static String data(int dias) {
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DATE, dias);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(dia.getTime());
    }

    /** Dados de exemplo com jogos da Série A (rodada 3) e da Copa do Brasil (grupos A e B) na data de hoje do aparelho. */
    MainActivity iniciarComJogosHoje() throws Exception {
        iniciarServidor();
        // Replaces every occurrence of that exact date-and-hour pair in the league file with
        // today's date at the same hour.
        trocar("1/tudo.json", "\"DataOriginal\": \"hoje+7\", \"Hora\": \"19:00\"", "\"DataOriginal\": \"" + data(0) + "\", \"Hora\": \"19:00\"");
        trocar("5/tudo.json", "hoje+4", data(0));
        return iniciar();
    }

    /**
     * Rewrites a data file in place as UTF-8. If de is not found, the file is written back
     * unchanged without any error.
     */
    void trocar(String arquivo, String de, String para) throws Exception {
        File f = new File(servidor.getPastaDados(), arquivo);
        Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace(de, para).getBytes(StandardCharsets.UTF_8));
    }

    boolean pediu(String data) {
        // Matches only by prefix and suffix, so any other query parameters between them are
        // ignored.
        return servidor.getPedidos().stream().anyMatch(p -> p.startsWith("/api/tabela/hoje?") && p.endsWith("&data=" + data));
    }

    ListView abrirJogos(MainActivity main, String data) {
        // Index 3 is the fourth tab. The two waits cover the request and the list filling.
        aba(main, 3);
        assertTrue(aguardar(() -> pediu(data)));
        ListView lista = HojeFragment.hojeFragment.getView().findViewById(R.id.listView);
        assertTrue(aguardar(() -> lista.getCount() > 0));
        return lista;
    }

    /**
     * Headers are the String items in the adapter, while matches are Rodadas.
     */
    static List<String> secoes(ListView lista) {
        List<String> secoes = new ArrayList<>();
        for (int i = 0; i < lista.getCount(); i++)
            if (lista.getItemAtPosition(i) instanceof String)
                secoes.add((String) lista.getItemAtPosition(i));
        return secoes;
    }

    /**
     * Returns the first row that is a header equal to item or a match whose home team is item, and
     * fails with item as the message if none matches.
     */
    static int posicao(ListView lista, String item) {
        for (int i = 0; i < lista.getCount(); i++)
            if (item.equals(lista.getItemAtPosition(i)) || lista.getItemAtPosition(i) instanceof Rodadas
                    && item.equals(((Rodadas) lista.getItemAtPosition(i)).NomeMandante))
                return i;
        throw new AssertionError(item);
    }

    @Test
    public void jogosDoDiaPorCampeonatoNaQuartaAba() throws Exception {
        MainActivity main = iniciarComJogosHoje();
        // um nome de campeonato sem hífen
        trocar("5/tudo.json", "\"Grupo\": \"Grupo B\",", "\"Grupo\": \"Grupo B\", \"NomeCampeonato\": \"Copa do Brasil\",");
        TabLayout abas = main.findViewById(R.id.tab_layout);
        assertEquals(main.getString(R.string.jogos), abas.getTabAt(3).getText().toString());
        ListView lista = abrirJogos(main, data(0));
        List<String> secoes = secoes(lista);
        // indexOf returns -1 for a missing title, so the checks demand all three sections in this
        // order: league round, cup group A, then the cup's plain name.
        assertTrue(secoes.toString(), secoes.indexOf("Brasileirão Série A - Rodada 3") >= 0
                && secoes.indexOf("Brasileirão Série A - Rodada 3") < secoes.indexOf("Copa do Brasil - Grupo A")
                && secoes.indexOf("Copa do Brasil - Grupo A") < secoes.indexOf("Copa do Brasil"));

        // um jogo abre a tela da partida
        shadowOf(lista).performItemClick(posicao(lista, "Corinthians"));
        Intent partida = shadowOf(main).getNextStartedActivity();
        assertEquals(EventoViewPage.class.getName(), partida.getComponent().getClassName());
        assertEquals("Flamengo", partida.getStringExtra("time_visitante"));
        assertEquals(5, partida.getIntExtra("CampeonatoId", 0));

        // o cabeçalho leva o app à Copa do Brasil, na aba Rodadas
        int cabecalho = posicao(lista, "Copa do Brasil");
        // Child views exist only for visible rows, so after scrolling the header into view its
        // child index is its position minus the first visible position.
        lista.setSelection(cabecalho);
        shadowOf(Looper.getMainLooper()).idle();
        int pedidos = servidor.getPedidos().size();
        lista.getChildAt(cabecalho - lista.getFirstVisiblePosition()).findViewById(R.id.tvGrupoView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, AppGlobal.getInstance().cp_atual);
        assertEquals("Copa do Brasil", main.getSupportActionBar().getTitle().toString());
        assertEquals("Copa do Brasil", PreferenceManager.getDefaultSharedPreferences(AppGlobal.getInstance()).getString("campeonatoMenu", ""));
        assertEquals(1, abas.getSelectedTabPosition());
        // The header tap switches to championship 5, stores its name, selects tab index 1 and
        // requests that championship's full table.
        assertTrue(pediuDepois(pedidos, "/api/tabela/tudo?cp=5&"));
    }

    /** Respostas que o substituto do servidor não dá: jogo sem nome de campeonato e dia com corpo vazio. */
    @Test
    public void jogoSemCampeonatoERespostaVazia() throws Exception {
        // Held in a one-element array so the handler lambda sees the body when the test changes it
        // later.
        String[] corpo = {"[{\"CampeonatoId\":1,\"NomeMandante\":\"Sem Campeonato\",\"DataOriginal\":\"" + data(0) + "\"},"
                + "{\"CampeonatoId\":1,\"NomeCampeonato\":\"Brasileirão Série A - Rodada 2\",\"NomeMandante\":\"Flamengo\","
                + "\"DataOriginal\":\"" + data(0) + "\"}]"};
        // Port 0 takes a free port on the loopback interface, and this server answers only the day
        // endpoint.
        HttpServer fixo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixo.createContext("/api/tabela/hoje", troca -> {
            byte[] bytes = corpo[0].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells the JDK server that the reply has no body, which is how the
            // empty answer is sent.
            troca.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            troca.getResponseBody().write(bytes);
            troca.close();
        });
        fixo.start();
        try {
            // Points the app at this server before startup, so the first day request comes here.
            usarServidor("http://127.0.0.1:" + fixo.getAddress().getPort());
            MainActivity main = iniciarApp().get();
            aba(main, 3);
            View tela = HojeFragment.hojeFragment.getView();
            ListView lista = tela.findViewById(R.id.listView);
            assertTrue(aguardar(() -> lista.getCount() > 0));
            // Only one header is listed, because the match without NomeCampeonato adds no header.
            assertEquals(Arrays.asList("Brasileirão Série A - Rodada 2"), secoes(lista));

            corpo[0] = "";
            // Moving to the next day sends a new request, now answered with no body, which must
            // show the no-games message.
            tela.findViewById(R.id.btnJogoProx).performClick();
            TextView mensagem = tela.findViewById(R.id.tvMsg);
            assertTrue(aguardar(() -> main.getString(R.string.sem_jogos).equals(mensagem.getText().toString())));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            fixo.stop(0);
        }
    }

    /**
     * Marks only the cup as a favourite in the settings, then checks that the list keeps just its
     * two groups. It also checks that going back and forward one day and choosing a date 30 days
     * ahead each request the right date.
     */
    @Test
    public void diasDataEscolhidaESoFavoritos() throws Exception {
        MainActivity main = iniciarComJogosHoje();
        Activity conf = abrirDoMenu(main, R.id.nav_configuracao);
        AlertDialog favoritos = ConfiguracaoActivityTest.tocar(conf, "prefCampeonato");
        ConfiguracaoActivityTest.marcar(favoritos, "Copa do Brasil");
        ConfiguracaoActivityTest.ok(favoritos);
        conf.onBackPressed();

        ListView lista = abrirJogos(main, data(0));
        assertEquals(Arrays.asList("Copa do Brasil - Grupo A", "Copa do Brasil - Grupo B"), secoes(lista));

        View tela = HojeFragment.hojeFragment.getView();
        TextView botaoData = tela.findViewById(R.id.btnJogo);
        TextView mensagem = tela.findViewById(R.id.tvMsg);
        tela.findViewById(R.id.btnJogoAnt).performClick();
        // a resposta de ontem (sem jogos da Copa) chega antes de voltar a hoje
        assertTrue(aguardar(() -> pediu(data(-1)) && main.getString(R.string.sem_jogos).equals(mensagem.getText().toString())));
        Calendar ontem = Calendar.getInstance();
        ontem.add(Calendar.DATE, -1);
        // The date button shows the chosen day as a weekday plus dd/MM in the default locale.
        assertEquals(new SimpleDateFormat("EEE dd/MM", Locale.getDefault()).format(ontem.getTime()), botaoData.getText().toString());
        // Counted so that the wait only accepts today's request sent after pressing next.
        int pedidos = servidor.getPedidos().size();
        tela.findViewById(R.id.btnJogoProx).performClick();
        assertTrue(aguardar(() -> servidor.getPedidos().stream().skip(pedidos).anyMatch(p -> p.endsWith("&data=" + data(0)))
                && secoes(lista).size() == 2));

        // a data escolhida no calendário, sem jogos
        botaoData.performClick();
        // Tapping the date button opens a DatePickerDialog, read here as the latest dialog shown.
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar depois = Calendar.getInstance();
        depois.add(Calendar.DATE, 30);
        // Calendar months and DatePicker months are both zero-based, so the month passes through
        // unchanged.
        calendario.updateDate(depois.get(Calendar.YEAR), depois.get(Calendar.MONTH), depois.get(Calendar.DAY_OF_MONTH));
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(aguardar(() -> pediu(data(30))
                && main.getString(R.string.sem_jogos).equals(mensagem.getText().toString())));
        // For a day with no matches the list is emptied instead of keeping the previous day's
        // rows.
        assertEquals(0, lista.getCount());
    }
}
