/*
 * Opens the match screen from a game tapped on the Rodadas tab, then reads its two fragments (the
 * plays list and the line-ups) back as text, icon ids and visibility flags. Some tests rewrite the
 * test server's data files before opening the screen, so the app receives penalties, an own goal,
 * a red card or partial line-ups. Every controller opened is kept in jogos so that fecharJogos can
 * stop it after the test. Two tests reopen a stored Intent after stopping the server to check the
 * copies saved on the device. lances and escalacao reach the fragments through static fields, so
 * they see the instance created last.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralsalin.generico.RodadasFragmentTest.abrirRodadas;
import static ralsalin.generico.RodadasFragmentTest.clicar;
import static ralsalin.generico.RodadasFragmentTest.gravar;
import static ralsalin.generico.RodadasFragmentTest.ler;
import static ralsalin.generico.RodadasFragmentTest.lista;
import static ralsalin.generico.RodadasFragmentTest.texto;
import static ralsalin.generico.RodadasFragmentTest.tocar;
import static ralsalin.generico.RodadasFragmentTest.tudo;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ralsalin.generico.activity.EventoViewPage;
import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.fragment.EscalacaoFragment;
import ralsalin.generico.fragment.LancesFragment;
import ralsalin.generico.util.Arquivo;

@RunWith(RobolectricTestRunner.class)
public class EventoViewPageTest extends TesteBase {

    /**
     * Controllers in the order they were opened: abrir appends to this list, and fecharJogos walks
     * it after each test.
     */
    private final List<ActivityController<EventoViewPage>> jogos = new ArrayList<>();

    /** Fecha as telas de jogo abertas (o onStop delas para os temporizadores de consulta). */
    @After
    public void fecharJogos() {
        // Tests that destroy a screen themselves before reopening it leave a destroyed controller
        // here, and this check skips it.
        for (ActivityController<EventoViewPage> jogo : jogos)
            if (!jogo.get().isDestroyed())
                jogo.pause().stop().destroy();
    }

    /** Na aba Rodadas, toca no jogo (rodada atual + deslocamento, posição) e abre a tela que o app pediu. */
    ActivityController<EventoViewPage> abrirJogo(int rodadas, int posicao) {
        MainActivity main = abrirRodadas(this);
        // A negative rodadas presses the previous-round button that many times, so -1 presses it
        // once. Zero presses nothing.
        for (; rodadas < 0; rodadas++)
            clicar(R.id.btnRodadaAnt);
        tocar(lista(), posicao);
        // The tap only records the Intent in the shadow, and abrir builds the screen from that
        // Intent.
        Intent it = shadowOf(main).getNextStartedActivity();
        return abrir(it);
    }

    ActivityController<EventoViewPage> abrir(Intent it) {
        // setup runs create, start, resume and the first layout, so both fragments exist when this
        // returns.
        ActivityController<EventoViewPage> jogo = Robolectric.buildActivity(EventoViewPage.class, it).setup();
        jogos.add(jogo);
        return jogo;
    }

    static View lances() {
        return LancesFragment.lancesFragment.getView();
    }

    static View escalacao() {
        return EscalacaoFragment.escalacaoFragment.getView();
    }

    /** Linha da lista de lances: o cabeçalho da seção ou "período minuto jogador time [por]". */
    static String lance(int pos) {
        // Each row is built fresh from the adapter without a recycled view. A row that has
        // tvGrupoView is a section header and yields only its title.
        ListView l = lances().findViewById(R.id.listView);
        View v = l.getAdapter().getView(pos, null, l);
        if (v.findViewById(R.id.tvGrupoView) != null)
            return texto(v, R.id.tvGrupoView);
        // Rows read as period, minute, player and team, such as "1 T 12 …". A row that has a tvPor
        // view appends " por " and that view's text.
        return texto(v, R.id.tvPeriodo) + " " + texto(v, R.id.tvMomento) + " " + texto(v, R.id.tvJogador) + " "
                + texto(v, R.id.tvTime) + (v.findViewById(R.id.tvPor) != null ? " por " + texto(v, R.id.tvPor) : "");
    }

    /**
     * Returns the resource id the row's image drawable was created from, so tests can compare it
     * with R.drawable constants.
     */
    static int icone(int pos, int id) {
        ListView l = lances().findViewById(R.id.listView);
        ImageView img = l.getAdapter().getView(pos, null, l).findViewById(id);
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    /**
     * Zero while the adapter is still unset, so esperar can poll before the first response
     * arrives.
     */
    static int linhasDeLances() {
        return ((ListView) lances().findViewById(R.id.listView)).getAdapter() == null ? 0
                : ((ListView) lances().findViewById(R.id.listView)).getAdapter().getCount();
    }

    /**
     * A live match. The test waits for six rows (three section headers, each followed by one play)
     * and then checks the header score, the hidden penalty fields, each row and icon, the odds
     * bar, the bet link and the line-up tab.
     */
    @Test
    public void jogoAoVivoComCabecalhoLancesCotasEEscalacao() throws Exception {
        iniciarServidor();
        EventoViewPage tela = abrirJogo(0, 0).get(); // Flamengo x Corinthians, rolando
        assertTrue(esperar(() -> linhasDeLances() == 6));
        assertEquals("Flamengo 1 0 Corinthians", texto(lances(), R.id.tvTime1) + " " + texto(lances(), R.id.tvPlacar1)
                + " " + texto(lances(), R.id.tvPlacar2) + " " + texto(lances(), R.id.tvTime2));
        assertEquals(View.INVISIBLE, lances().findViewById(R.id.tvPenalty1).getVisibility());
        assertEquals(View.INVISIBLE, lances().findViewById(R.id.tvPenalty2).getVisibility());
        assertEquals("Gols", lance(0));
        assertEquals("1 T 12 Bruno Costa Flamengo", lance(1));
        assertEquals(R.drawable.gol, icone(1, R.id.imgGol));
        assertEquals("Cartões", lance(2));
        assertEquals("1 T 18 André Melo Corinthians", lance(3));
        assertEquals(R.drawable.cartao_a, icone(3, R.id.imgCartao));
        assertEquals("Substituições", lance(4));
        assertEquals("1 T 22 Paulo Henrique Corinthians por Rodrigo Dias", lance(5));

        assertEquals(View.GONE, lances().findViewById(R.id.layRegistre).getVisibility());
        assertEquals(View.VISIBLE, lances().findViewById(R.id.layOdds).getVisibility());
        assertEquals("1.85 3.40 4.20", texto(lances(), R.id.tvAposta1) + " " + texto(lances(), R.id.tvApostaX) + " "
                + texto(lances(), R.id.tvAposta2));
        // Tapping the draw odd starts a view Intent whose data includes the odd shown, and
        // getNextStartedActivity reads that Intent back.
        lances().findViewById(R.id.tvApostaX).performClick();
        assertEquals("https://example.com/rivalo/apostar?app=copaBrasil&resultado=9002&cota=3.40&valor=10",
                shadowOf(tela).getNextStartedActivity().getDataString());

        TabLayout abas = tela.findViewById(R.id.tab_layout);
        assertEquals("Lances Escalação", abas.getTabAt(0).getText() + " " + abas.getTabAt(1).getText());
        // Selecting the second tab makes the line-up fragment load, and esperar polls until its
        // first player appears.
        abas.getTabAt(1).select();
        assertTrue(esperar(() -> texto(escalacao(), R.id.tvJog1).equals("Rafael Moura")));
        assertEquals("4-3-3 Sérgio Andrade GOL Renan Duarte ATA", texto(escalacao(), R.id.tvNomeFormacao1) + " "
                + texto(escalacao(), R.id.tvNomeTecnico1) + " " + texto(escalacao(), R.id.tvPos1) + " "
                + texto(escalacao(), R.id.tvJog11) + " " + texto(escalacao(), R.id.tvPos11));
        assertEquals("4-4-2 Márcio Tavares Henrique Falcão Nicolas Faria", texto(escalacao(), R.id.tvNomeFormacao2) + " "
                + texto(escalacao(), R.id.tvNomeTecnico2) + " " + texto(escalacao(), R.id.tvJogB1) + " "
                + texto(escalacao(), R.id.tvJogB11));
    }

    @Test
    public void penaltisGolContraCartaoVermelhoESemCotasOLinkDeRegistro() throws Exception {
        iniciarServidor();
        // The replace only matches one game's exact score text in tudo.json. If that text is
        // absent, nothing is inserted and the penalty assertions fail.
        gravar(tudo(servidor), ler(tudo(servidor)).replace("\"PlacarMandante\": 1, \"PlacarVisitante\": 3,",
                "\"PlacarMandante\": 1, \"PlacarVisitante\": 3, \"Penalty1\": 4, \"Penalty2\": 5,"));
        gravar(new File(servidor.getPastaDados(), "1/temporeal/serie-a-1-gremio-x-internacional.json"),
                "{\"LanceGolDTO\":[{\"NomeTime\":\"Grêmio\",\"Autor\":\"Felipe Souza\",\"Momento\":\"43\",\"Contra\":true,"
                + "\"Periodo\":\"2 tempo\"}],\"LanceCartaoDTO\":[{\"CartaoTipo\":\"V\",\"Momento\":\"7\","
                + "\"NomeTime\":\"Internacional\",\"Jogador\":\"Caio Lima\",\"Periodo\":\"2 tempo\"}]}");
        // -1 goes back one round, and position 2 is the third row of that round's list.
        EventoViewPage tela = abrirJogo(-1, 2).get(); // Grêmio x Internacional, rodada 1
        assertTrue(esperar(() -> linhasDeLances() == 5));
        assertEquals("4 5", texto(lances(), R.id.tvPenalty1) + " " + texto(lances(), R.id.tvPenalty2));
        assertEquals(View.VISIBLE, lances().findViewById(R.id.tvPenalty1).getVisibility());
        assertEquals("2 T 43 Felipe Souza Grêmio", lance(1));
        assertEquals(R.drawable.gol_contra, icone(1, R.id.imgGol));
        // The file's minute "7" is shown as "07" and its "2 tempo" as "2 T", so the screen
        // reformats both fields.
        assertEquals("2 T 07 Caio Lima Internacional", lance(3));
        assertEquals(R.drawable.cartao_v, icone(3, R.id.imgCartao));

        // This game's data has no odds, so the register bar shows in place of the odds bar and its
        // link opens the register page.
        assertEquals(View.VISIBLE, lances().findViewById(R.id.layRegistre).getVisibility());
        assertEquals(View.GONE, lances().findViewById(R.id.layOdds).getVisibility());
        lances().findViewById(R.id.tvRegister).performClick();
        assertEquals("https://example.com/rivalo/registrar?app=copaBrasil",
                shadowOf(tela).getNextStartedActivity().getDataString());
    }

    @Test
    public void escalacaoIncompletaOuSemUmLadoEConsultasRetomadasAoVoltar() throws Exception {
        iniciarServidor();
        String goleiro = "{\"Formacao\":\"4-3-3\",\"Posicao\":\"GOL\",\"NomeAtleta\":\"Rafael Moura\"}";
        gravar(new File(servidor.getPastaDados(), "1/escalacao/serie-a-2-flamengo-x-corinthians.json"),
                "{\"Mandante\":[" + goleiro + "],\"Visitante\":[" + goleiro.replace("Rafael Moura", "Henrique Falcão") + "]}");
        ActivityController<EventoViewPage> jogo = abrirJogo(0, 0); // rolando
        assertTrue(esperar(() -> texto(escalacao(), R.id.tvJog1).equals("Rafael Moura")));
        assertEquals("Henrique Falcão", texto(escalacao(), R.id.tvJogB1));
        // Positions missing from the file show empty text, and joining two fields checks a home
        // slot and an away slot in one assertion.
        assertEquals("", texto(escalacao(), R.id.tvJog2) + texto(escalacao(), R.id.tvJogB11));

        // fora do app e de volta: lances e escalação voltam a ser consultados
        jogo.pause().stop();
        int pedidos = servidor.getPedidos().size();
        jogo.restart().resume();
        // Both the real-time and the line-up endpoints must be requested again before the wait
        // ends.
        assertTrue(esperar(() -> servidor.getPedidos().stream().skip(pedidos).anyMatch(p -> p.startsWith("/api/temporeal/TempoReal"))
                && servidor.getPedidos().stream().skip(pedidos).anyMatch(p -> p.startsWith("/api/escalacao/"))));

        // guardada sem o visitante, servidor fora: a escalação fica em branco
        Intent it = jogo.getIntent();
        jogo.pause().stop().destroy();
        servidor.parar();
        // Overwrites the stored copy for this match with a line-up that has no Visitante list.
        Arquivo.SalvarArquivoInterno(RuntimeEnvironment.getApplication(), "escalacaoserie-a-2-flamengo-x-corinthians",
                "{\"Mandante\":[" + goleiro + "]}");
        abrir(it);
        // A fixed sleep is used because the expected text is blank, which is already true before
        // anything loads. The pause lets the failed request and the file read finish first.
        Thread.sleep(1500); // a consulta falha e a escalação guardada é lida
        shadowOf(Looper.getMainLooper()).idle();
        // Even the home goalkeeper stays blank, so a stored line-up that lacks one side is not
        // shown at all.
        assertEquals("", texto(escalacao(), R.id.tvJog1) + texto(escalacao(), R.id.tvJogB1));
    }

    /**
     * Loads a match once so its plays and line-up are stored on the device. It then stops the
     * server and reopens the same Intent, expecting the same six rows and both teams' players.
     */
    @Test
    public void servidorForaUsaOsArquivosGuardadosDoJogo() throws Exception {
        iniciarServidor();
        ActivityController<EventoViewPage> jogo = abrirJogo(0, 0);
        assertTrue(esperar(() -> linhasDeLances() == 6 && texto(escalacao(), R.id.tvJog1).equals("Rafael Moura")));
        Intent it = jogo.getIntent();
        jogo.pause().stop().destroy();
        servidor.parar();

        abrir(it);
        assertTrue(esperar(() -> linhasDeLances() == 6 && texto(escalacao(), R.id.tvJog1).equals("Rafael Moura")));
        assertEquals("1 T 12 Bruno Costa Flamengo", lance(1));
        assertEquals("Henrique Falcão", texto(escalacao(), R.id.tvJogB1));
    }
}
