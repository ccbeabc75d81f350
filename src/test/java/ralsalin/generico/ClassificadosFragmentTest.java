/*
 * Tests the standings tab against the local server. tabela() reads the list from the fragment that
 * ClassificadosFragment.newInstance() returns. corDoClube builds a row and reads the club text
 * colour, which marks the qualification zones. The tests cover three cases: the grouped cup table
 * with its hash exchange stored in controle.txt5, the single-list league with the update menu and
 * its failure path, and the top scorers tab.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.fragment.ArtilheirosFragment;
import ralsalin.generico.fragment.ClassificadosFragment;
import ralsalin.generico.util.Arquivo;

@RunWith(RobolectricTestRunner.class)
public class ClassificadosFragmentTest extends TesteBase {

    private static ListView tabela() {
        // newInstance is called on every use and its view must exist, so this is read only after
        // the main screen has built the tab.
        return ClassificadosFragment.newInstance().getView().findViewById(R.id.listView);
    }

    private static int corDoClube(ListView lista, int posicao) {
        // A null convertView makes the adapter inflate a fresh row for that position.
        return ((TextView) lista.getAdapter().getView(posicao, null, lista).findViewById(R.id.tvClube)).getCurrentTextColor();
    }

    private static int cor(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    /** Copa do Brasil (dois grupos): seções, zona de classificação e a verificação pelo hash. */
    @Test
    public void tabelaEmGruposEVerificacaoPeloHash() throws Exception {
        iniciarServidor();
        MainActivity main = iniciarApp().get();
        // Eight items in two groups, with Grupo B's header at index 4, means each group is one
        // header plus three clubs.
        assertTrue(esperar(() -> tabela().getAdapter() != null && tabela().getAdapter().getCount() == 8));
        ListAdapter secoes = tabela().getAdapter();
        assertEquals("Grupo A", secoes.getItem(0));
        assertEquals("Grupo B", secoes.getItem(4));
        // Position 1, the first club of Grupo A, gets the classified colour; position 2 has the
        // regular cell colour.
        assertEquals(cor(R.color.time_classificado), corDoClube(tabela(), 1));
        assertEquals(cor(R.color.classif_texto_cell), corDoClube(tabela(), 2));
        // The first update request carries the hash xpto; the hash the server returns is then
        // written to controle.txt5.
        assertTrue(servidor.getPedidos().stream().anyMatch(p -> p.contains("atualizar") && p.contains("hash=xpto")));
        assertTrue(esperar(() -> main.getString(R.string.dados_atualizados).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("copa-exemplo-1", Arquivo.LerArquivoInterno(main, "controle.txt5"));

        // novo início: manda o hash gravado, o servidor responde "" e a tabela vem do arquivo
        processoNovo();
        // Clears the toast so that the wait below sees only the second start's toast.
        ShadowToast.reset();
        MainActivity segunda = iniciarApp().get();
        assertEquals(8, tabela().getAdapter().getCount());
        assertTrue(esperar(() -> segunda.getString(R.string.dados_ja_atualizados).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(servidor.getPedidos().stream().anyMatch(p -> p.contains("atualizar") && p.contains("hash=copa-exemplo-1")));
    }

    /** Série A (lista única): zonas das vagas, menu atualizar e a falha que mostra o arquivo. */
    @Test
    public void menuAtualizarEFalhaMostraOArquivo() throws Exception {
        iniciarServidor();
        // Set before iniciarApp so the app starts on championship 1, which the later request
        // /api/tabela/tudo?cp=1 confirms.
        AppGlobal.getInstance().cp_atual = 1; // escolha gravada num uso anterior
        MainActivity main = iniciarApp().get();
        // Six rows with no headers; positions 1, 2 and 4 show the three colour zones.
        assertTrue(esperar(() -> tabela().getAdapter() != null && tabela().getAdapter().getCount() == 6));
        assertEquals(cor(R.color.time_classificado), corDoClube(tabela(), 1));
        assertEquals(cor(R.color.classif_texto_cell), corDoClube(tabela(), 2));
        assertEquals(cor(R.color.time_nao_classificado), corDoClube(tabela(), 4));

        ShadowToast.reset();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_updateLista));
        // The menu opens a progress dialog while the update runs, and it is checked as closed once
        // the updated toast arrives.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(esperar(() -> main.getString(R.string.dados_atualizados).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(servidor.getPedidos().stream().anyMatch(p -> p.contains("/api/tabela/tudo?cp=1")));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // With the server stopped, the next update fails with the connection problem toast.
        servidor.parar();
        servidor = null;
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_updateLista));
        assertTrue(esperar(() -> main.getString(R.string.problema_conexao).equals(ShadowToast.getTextOfLatestToast())));
        // After the failed update the table still holds its six rows, read from the stored file.
        assertEquals(6, tabela().getAdapter().getCount());
    }

    /** Aba Artilheiros: a lista do campeonato. */
    @Test
    public void artilheiros() throws Exception {
        iniciarServidor();
        MainActivity main = iniciarApp().get();
        assertTrue(esperar(() -> tabela().getAdapter() != null));
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // The tab's fragment is reached through a static field, so the wait covers both its
        // creation and its view.
        assertTrue(esperar(() -> ArtilheirosFragment.artilheirosFragment != null
                && ArtilheirosFragment.artilheirosFragment.getView() != null));
        ListView lista = ArtilheirosFragment.artilheirosFragment.getView().findViewById(R.id.listView);
        assertTrue(esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 3));
        TextView primeiro = lista.getAdapter().getView(0, null, lista).findViewById(R.id.tvJogador);
        TextView gols = lista.getAdapter().getView(0, null, lista).findViewById(R.id.tvGols);
        assertEquals("Lucas Pereira", primeiro.getText().toString());
        // Goal counts are shown as text, so the first scorer's two goals compare as "2".
        assertEquals("2", gols.getText().toString());
    }
}
