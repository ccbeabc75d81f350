/*
 * Robolectric tests of the main screen's start-up: its title, drawer menu and tabs, the first-run
 * hint and how the screen survives being recreated. Each test first picks a data source, either
 * none (SEM_SERVIDOR) or the local test server, and may edit the server's files. It then starts
 * the app through iniciarApp and reads the views. Several checks are wrapped in esperar because
 * the title and dialogs are filled in after the activity starts.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.util.Arquivo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TesteBase {

    @Test
    public void iniciaSemServidorComTituloMenuEAbas() {
        usarServidor(SEM_SERVIDOR);
        MainActivity main = iniciarApp().get();

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The wait only checks that the title is non-empty, and the next line checks its value, so
        // a title that arrives late is not mistaken for a wrong one.
        assertTrue(esperar(() -> toolbar.getTitle() != null && toolbar.getTitle().length() > 0));
        assertEquals(main.getString(R.string.app_name), toolbar.getTitle().toString());

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_venda).isVisible());
        assertFalse(menu.findItem(R.id.nav_mais_escalados).isVisible());
        assertFalse(menu.findItem(R.id.nav_url).isVisible());
        // Each of these eight items must be visible even with no server data, while the three
        // above stay hidden.
        for (int id : new int[]{R.id.nav_campeonatos, R.id.nav_configuracao, R.id.nav_thema, R.id.nav_contato,
                R.id.nav_meus_apps, R.id.nav_aviso, R.id.nav_noticias, R.id.nav_share})
            assertTrue(menu.findItem(id).isVisible());

        TabLayout abas = main.findViewById(R.id.tab_layout);
        // Tab order matters: index 0 is the table, 1 the rounds and 2 the scorers. The other tests
        // here select tabs by these positions.
        assertEquals(3, abas.getTabCount());
        assertEquals(main.getString(R.string.tabela), abas.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.rodadas), abas.getTabAt(1).getText().toString());
        assertEquals(main.getString(R.string.artilheiros), abas.getTabAt(2).getText().toString());
    }

    /** Girar o aparelho recria a MainActivity: cada aba volta uma vez só. */
    @Test
    public void telaRecriadaTemCadaPaginaUmaVez() {
        usarServidor(SEM_SERVIDOR);
        ActivityController<MainActivity> controle = iniciarApp();
        // recreate rebuilds the activity the way a rotation does. Idling the main looper lets the
        // restored and newly attached fragments settle before they are counted.
        controle.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> paginas = new ArrayList<>();
        // Fragments are gathered from the activity's manager and from every child manager, so a
        // page nested in another page is still counted. A duplicate left by restoration would give
        // a count of 2.
        juntarFragmentos(controle.get().getSupportFragmentManager(), paginas);
        // The collected list is passed as the message, so a failure shows every fragment that was
        // found.
        assertEquals(paginas.toString(), 1, Collections.frequency(paginas, "ClassificadosFragment"));
        assertEquals(paginas.toString(), 1, Collections.frequency(paginas, "RodadasFragment"));
        assertEquals(3, ((TabLayout) controle.get().findViewById(R.id.tab_layout)).getTabCount());
    }

    /**
     * Depth-first walk that appends the simple class name of every fragment reachable from fm.
     * Names may repeat, and the caller counts those repeats.
     */
    private static void juntarFragmentos(FragmentManager fm, List<String> nomes) {
        for (Fragment f : fm.getFragments()) {
            nomes.add(f.getClass().getSimpleName());
            juntarFragmentos(f.getChildFragmentManager(), nomes);
        }
    }

    /** Flavor menutodos: sem nome gravado, o título é o primeiro campeonato da lista do servidor. */
    @Test
    @Config(application = AppMenuTodos.class)
    public void iniciaComListaDoServidorDicaEGaveta() throws Exception {
        iniciarServidor();
        // camp.json in the server's data folder holds the championship list. Renaming the first
        // entry before start lets the title be traced to the server rather than to built-in text.
        File camp = new File(servidor.getPastaDados(), "camp.json");
        String lista = new String(Files.readAllBytes(camp.toPath()), StandardCharsets.UTF_8)
                .replace("Brasileirão Série A", "Campeonato do Servidor");
        Files.write(camp.toPath(), lista.getBytes(StandardCharsets.UTF_8));

        ActivityController<MainActivity> primeira = iniciarApp();
        MainActivity main = primeira.get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(esperar(() -> toolbar.getTitle() != null && toolbar.getTitle().length() > 0));
        assertEquals("Campeonato do Servidor", toolbar.getTitle().toString());
        // The downloaded list is also expected to be saved in internal storage under the same file
        // name.
        assertTrue(Arquivo.LerArquivoInterno(main, "camp.json").contains("Campeonato do Servidor"));

        // dica da primeira vez, uma vez só; a gaveta fica fechada
        assertTrue(esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dica = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.sel_menu_campeonatos),
                ((TextView) dica.findViewById(android.R.id.message)).getText().toString());
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerVisible(GravityCompat.START));
        dica.dismiss();
        // The first activity is fully torn down so the second launch gets a fresh instance.
        primeira.pause().stop().destroy();

        // segunda vez: sem dica, a gaveta abre
        processoNovo();
        ShadowAlertDialog.reset();
        MainActivity segunda = iniciarApp().get();
        DrawerLayout gaveta = segunda.findViewById(R.id.drawer_layout);
        Toolbar toolbar2 = segunda.findViewById(R.id.toolbar);
        assertTrue(esperar(() -> gaveta.isDrawerOpen(GravityCompat.START) && toolbar2.getTitle().length() > 0));
        // The short sleep and idle give a delayed hint time to appear, so the null check proves it
        // was never shown, not merely not shown yet.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tituloDoCampeonatoGravado() {
        usarServidor(SEM_SERVIDOR);
        // With campeonatoMenu already stored, the title is asserted right after start, without
        // waiting.
        Arquivo.gravarPreference(RuntimeEnvironment.getApplication(), "campeonatoMenu", "Copa Libertadores");
        Toolbar toolbar = iniciarApp().get().findViewById(R.id.toolbar);
        assertEquals("Copa Libertadores", toolbar.getTitle().toString());
    }
}
