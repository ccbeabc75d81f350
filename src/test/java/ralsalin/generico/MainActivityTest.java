package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ralsalin.generico.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TesteBase {

    @Test
    public void iniciaSemServidorComTituloMenuEAbas() {
        usarServidor(SEM_SERVIDOR);
        MainActivity main = iniciarApp().get();

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(esperar(() -> toolbar.getTitle() != null && toolbar.getTitle().length() > 0));
        assertEquals(main.getString(R.string.app_name), toolbar.getTitle().toString());

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_venda).isVisible());
        assertFalse(menu.findItem(R.id.nav_mais_escalados).isVisible());
        assertFalse(menu.findItem(R.id.nav_url).isVisible());
        for (int id : new int[]{R.id.nav_campeonatos, R.id.nav_configuracao, R.id.nav_thema, R.id.nav_contato,
                R.id.nav_meus_apps, R.id.nav_aviso, R.id.nav_noticias, R.id.nav_share})
            assertTrue(menu.findItem(id).isVisible());

        TabLayout abas = main.findViewById(R.id.tab_layout);
        assertEquals(3, abas.getTabCount());
        assertEquals(main.getString(R.string.tabela), abas.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.rodadas), abas.getTabAt(1).getText().toString());
        assertEquals(main.getString(R.string.artilheiros), abas.getTabAt(2).getText().toString());
    }
}
