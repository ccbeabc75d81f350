/*
 * Tests UrlActivity, the drawer screen where the base URL and the "tudo" URL are edited. It runs
 * under an Application that reports the menudebug package name. Edits are saved on back press. The
 * tests then check the preferences and which local server gets the next requests. The first test
 * starts two extra servers on the same data folder so that the request logs tell them apart. The
 * second test shows that an empty field saves nothing and the app keeps its current server.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ralsalin.generico.activity.UrlActivity;
import ralsalin.servidor.ServidorDados;

/**
 * Replaces the Application with AppMenuDebug for every test in this class. tocarGaveta then
 * asserts that nav_url is visible.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UrlActivityTest.AppMenuDebug.class)
public class UrlActivityTest extends TesteGaveta {

    /** O app como o flavor menudebug o instala (application id ralsalin.menudebug). */
    public static class AppMenuDebug extends AppHospedeiro {
        @Override
        public String getPackageName() {
            return "ralsalin.menudebug";
        }
    }

    private static EditText campo(UrlActivity tela, int id) {
        return tela.findViewById(id);
    }

    /**
     * As preferências padrão do contexto dado. Com o id do app trocado só no Application (acima),
     * as da tela (que UrlActivity grava) e as do app são arquivos diferentes; no app instalado são
     * um só.
     */
    private static SharedPreferences preferencias(Context contexto) {
        return PreferenceManager.getDefaultSharedPreferences(contexto);
    }

    /**
     * Compares by prefix, so a query string after the path does not matter.
     */
    private static boolean pediu(ServidorDados servidor, String caminho) {
        return servidor.getPedidos().stream().anyMatch(p -> p.startsWith(caminho));
    }

    @Test
    public void mostraEGravaAsUrlsQueOsProximosPedidosUsam() throws Exception {
        iniciarServidor();
        UrlActivity tela = abrirPelaGaveta(R.id.nav_url);
        // The base field shows the URL stored by iniciarServidor. The tudo field is empty because
        // nothing is stored for it, and the token field shows the Firebase token.
        assertEquals(servidor.getUrlBase(), campo(tela, R.id.edtUrl).getText().toString());
        assertEquals("", campo(tela, R.id.edtUrlTudo).getText().toString());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), campo(tela, R.id.edtToken).getText().toString());

        // Both servers serve the same copied data on free ports, so only their request logs show
        // which one the app used.
        ServidorDados base = ServidorDados.iniciar(servidor.getPastaDados(), 0);
        ServidorDados tudo = ServidorDados.iniciar(servidor.getPastaDados(), 0);
        try {
            campo(tela, R.id.edtUrl).setText(base.getUrlBase());
            campo(tela, R.id.edtUrlTudo).setText(tudo.getUrlBase());
            // Back press saves both fields and finishes the screen.
            tela.onBackPressed();
            assertTrue(tela.isFinishing());
            // Read through the screen's context, the preferences UrlActivity writes.
            assertEquals(base.getUrlBase(), preferencias(tela).getString("url_base", ""));
            assertEquals(tudo.getUrlBase(), preferencias(tela).getString("ServerUrlTudo", ""));

            abrirPelaGaveta(R.id.nav_mais_escalados);
            // The next Mais Escalados request goes to the new base server without a restart.
            assertTrue(esperar(() -> pediu(base, "/api/app/MaisEscalados")));
            ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_updateLista, 0);
            assertTrue(esperar(() -> pediu(tudo, "/api/tabela/tudo")));
        } finally {
            // Only the two extra servers are stopped here; pararServidor stops the main one.
            base.parar();
            tudo.parar();
        }
    }

    @Test
    public void semUrlGuardadaMostraAAtualECampoVazioNaoGrava() throws Exception {
        iniciarServidor();
        iniciarUsuario();
        // Removes url_base from the app's preferences after start-up, so the screen must show the
        // URL in use rather than a stored one.
        preferencias(RuntimeEnvironment.getApplication()).edit().remove("url_base").commit();
        UrlActivity tela = abrirPelaGaveta(R.id.nav_url);
        assertEquals(servidor.getUrlBase(), campo(tela, R.id.edtUrl).getText().toString());

        campo(tela, R.id.edtUrl).setText("");
        tela.onBackPressed();
        // An empty field stores nothing, and the untouched tudo field stays unstored as well.
        assertEquals("", preferencias(tela).getString("url_base", ""));
        assertEquals("", preferencias(tela).getString("ServerUrlTudo", ""));
        abrirPelaGaveta(R.id.nav_mais_escalados);
        // Requests still go to the original server.
        assertTrue(esperar(() -> pediu(servidor, "/api/app/MaisEscalados")));
    }
}
