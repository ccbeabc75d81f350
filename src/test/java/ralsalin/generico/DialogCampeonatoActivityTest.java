/*
 * Drives the championship picker through Robolectric: it opens the picker from the side menu,
 * reads its list back as text, clicks an entry and checks what the main screen does next. The
 * helpers work on the picker Activity that abrirDoMenu returns. secoes renders the adapter,
 * escolher clicks and drains the main looper, and avisos counts the real-time warning dialogs
 * shown so far. That count grows across a whole test, so its value depends on how many choices
 * came before it.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ralsalin.generico.activity.DialogCampeonatoActivity;
import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.fragment.TabelaPageFragment;
import ralsalin.generico.model.Campeonato;

@RunWith(RobolectricTestRunner.class)
public class DialogCampeonatoActivityTest extends TesteTelas {

    /** Seções do seletor: "[grupo] campeonato, campeonato [grupo] ...". */
    static String secoes(Activity seletor) {
        // Group headers and championships share one adapter, and any item that is not a Campeonato
        // is printed as a bracketed header through its toString.
        ListAdapter lista = ((ListView) seletor.findViewById(R.id.listView)).getAdapter();
        StringBuilder texto = new StringBuilder();
        for (int i = 0; i < lista.getCount(); i++) {
            Object item = lista.getItem(i);
            texto.append(item instanceof Campeonato ? " " + ((Campeonato) item).Id : " [" + item + "]");
        }
        // Each entry starts with a space, so a header followed by championships 1 and 2 builds "
        // [X] 1 2", and trim removes the leading space.
        return texto.toString().trim();
    }

    /**
     * Clicks every row whose Campeonato Id equals cp and skips headers through the instanceof
     * check. If cp is not listed, nothing is clicked and the isFinishing assertion fails.
     */
    void escolher(Activity seletor, int cp) {
        ListView lista = seletor.findViewById(R.id.listView);
        for (int i = 0; i < lista.getCount(); i++)
            if (lista.getItemAtPosition(i) instanceof Campeonato && ((Campeonato) lista.getItemAtPosition(i)).Id == cp)
                shadowOf(lista).performItemClick(i);
        // Idling runs the work the click posted to the main looper, so the picker has finished
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seletor.isFinishing());
    }

    /**
     * Counts, among all dialogs recorded as shown in the test, the AlertDialogs whose message
     * equals aviso_temporeal. The count never resets within a test.
     */
    long avisos() {
        String aviso = RuntimeEnvironment.getApplication().getString(R.string.aviso_temporeal);
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && aviso.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
    }

    /**
     * Picks championship 1 and checks where the choice lands: the global cp_atual, the title, both
     * preferences, a new table request, the rendered table, the rodadas list and the second tab.
     */
    @Test
    public void escolhaPeloMenuLateralTrocaOCampeonatoERecarrega() throws Exception {
        MainActivity main = iniciar();
        Activity seletor = abrirDoMenu(main, R.id.nav_campeonatos);
        assertTrue(seletor instanceof DialogCampeonatoActivity);
        // With no favourites stored, the picker lists every sample championship under its region.
        assertEquals("[Brasil] 1 2 3 4 5 [América do Sul] 6", secoes(seletor));
        assertTrue(textos(seletor.getWindow().getDecorView()).contains("América do Sul | Copa Libertadores"));

        // Taken before the click so that pediuDepois only looks at requests made by the choice.
        int pedidos = servidor.getPedidos().size();
        escolher(seletor, 1);
        assertEquals(1, AppGlobal.getInstance().cp_atual);
        assertEquals("Brasileirão Série A", main.getSupportActionBar().getTitle().toString());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("cp_atual", 0));
        assertEquals("Brasileirão Série A", PreferenceManager.getDefaultSharedPreferences(main).getString("campeonatoMenu", ""));
        assertTrue(pediuDepois(pedidos, "/api/tabela/tudo?cp=1&"));
        // Polls until the new table is drawn and no "Grupo A" heading from a group table remains.
        assertTrue(aguardar(() -> textos(main.findViewById(R.id.frame_container)).contains("Flamengo")
                && !textos(main.findViewById(R.id.frame_container)).contains("Grupo A")));
        assertTrue(TabelaPageFragment.getRodadasList().stream().allMatch(r -> r.CampeonatoId == 1));
        aba(main, 2);
        assertTrue(textos(main.findViewById(R.id.frame_container)).contains("Bruno Costa | 2"));
        assertEquals(0, avisos());
    }

    /**
     * Favourites stored as "6;1;3" limit the picker to those three, still grouped by region, with
     * the region of 6 listed first.
     */
    @Test
    public void favoritosEmSecoesPorGrupoEAvisoDeTempoRealUmaVez() throws Exception {
        MainActivity main = iniciar();
        // commit writes synchronously, so the picker reads the new list as soon as it opens.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("prefCampeonato", "6;1;3").commit();

        Activity seletor = abrirDoMenu(main, R.id.nav_campeonatos);
        assertEquals("[América do Sul] 6 [Brasil] 1 3", secoes(seletor));
        escolher(seletor, 3);
        // Choosing 3 shows the real-time warning once. The four later choices, including 3 again,
        // leave the count at 1.
        assertEquals(1, avisos());
        escolher(abrirDoMenu(main, R.id.nav_campeonatos), 3);
        escolher(abrirDoMenu(main, R.id.nav_campeonatos), 1);
        escolher(abrirDoMenu(main, R.id.nav_campeonatos), 6);
        assertEquals(1, avisos());
        assertEquals("Copa Libertadores", main.getSupportActionBar().getTitle().toString());

        // o mesmo seletor pelo menu da aba Rodadas
        aba(main, 1);
        // The Rodadas tab has its own menu item for the same picker, and abrirPedida returns the
        // activity that this item started.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_campeonato));
        assertFalse(secoes(abrirPedida(main)).isEmpty());
    }
}
