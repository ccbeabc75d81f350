/*
 * Drives the app's download of the server task table against a local data server and checks what
 * the app applies from it. tarefas writes the tarefas.json that the server returns.
 * iniciarEsperarTarefas starts MainActivity and waits for a given total of task requests. The one
 * test runs three launches on one server, calling processoNovo between them, so statics reset but
 * preferences carry over and the expected request count goes 1, 2, 3.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ralsalin.generico.constants.Constantes;
import ralsalin.generico.util.Arquivo;

/** Tarefas do servidor (ClassificadosFragment.getTarefasApp) e a mensagem de push guardada. */
@RunWith(RobolectricTestRunner.class)
public class TarefasAppTest extends TesteBase {

    /**
     * Overwrites the server's task file. srv is spliced raw into the Srv array, so callers pass
     * already-quoted JSON strings, or an empty string for an empty array.
     */
    private void tarefas(String aviso, String srv) throws Exception {
        String json = "{\"Msg\":[\"" + aviso + "\",\"Texto central\",\"25000\",\"5\",\"S\",\"\",\"12\",\"120\"],"
                + "\"Srv\":[" + srv + "]}";
        Files.write(new File(servidor.getPastaDados(), "tarefas.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * True only when a shown AlertDialog is still showing and its message equals mensagem exactly,
     * so dismissed dialogs do not count.
     */
    private static boolean mostrouDialogo(String mensagem) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
                && mensagem.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())));
    }

    /**
     * Counts over the server's whole life, not per launch, which is why callers pass 1, 2 and then
     * 3.
     */
    private long pedidosTarefas() {
        return servidor.getPedidos().stream().filter(p -> p.contains("/api/tabela/tarefas")).count();
    }

    private void iniciarEsperarTarefas(long pedidos) throws Exception {
        iniciarApp();
        assertTrue(esperar(() -> pedidosTarefas() == pedidos));
        // After the request is seen, the sleep gives background handling of the response time to
        // finish, and the idle then runs what it posted to the main looper before anything is
        // asserted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void avisoNovoUmaVezTemposEnderecosEMensagemGuardada() throws Exception {
        iniciarServidor();
        // The same server under another host name, so the later checks can tell whether the app
        // took the address sent in Srv or kept the one from iniciarServidor.
        String outroEndereco = servidor.getUrlBase().replace("127.0.0.1", "localhost");
        tarefas("7#Aviso de teste", "\"" + outroEndereco + "\",\"" + outroEndereco + "\",\"\"");
        // A push message left pending. After launch it must appear as a dialog and the preference
        // must be emptied; the default "x" in the later read makes a removed key fail too.
        Arquivo.gravarPreference(RuntimeEnvironment.getApplication(), Constantes.FCM_DIALOGWAIT, "Mensagem guardada");

        iniciarEsperarTarefas(1);
        assertTrue(ShadowToast.showedToast("Aviso de teste"));
        // Each value here comes from the Msg array written above: 25000, 120, "S" and 12 land in
        // four Constantes fields, and "Texto central" lands in the aviso_central preference.
        assertEquals(25000, Constantes.TEMPO_PLACAR_RODADA);
        assertEquals(120, Constantes.TEMPO_MINIMO_ANUNCIO);
        assertEquals("S", Constantes.CONTINUAR_LENDO_PLACAR);
        assertEquals(12, Constantes.RODADA_LER_BRASAO);
        assertEquals("Texto central", Arquivo.obterPreference(RuntimeEnvironment.getApplication(), "aviso_central", ""));
        assertEquals(outroEndereco, Arquivo.obterPreference(RuntimeEnvironment.getApplication(), Constantes.PREF_URL_BASE, ""));
        assertTrue(esperar(() -> mostrouDialogo("Mensagem guardada")));
        assertEquals("", Arquivo.obterPreference(RuntimeEnvironment.getApplication(), Constantes.FCM_DIALOGWAIT, "x"));

        // mesmo código: o aviso não aparece de novo; o app agora usa os endereços recebidos
        processoNovo();
        // Clears recorded toasts and dialogs so the next checks see only the second launch.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        iniciarEsperarTarefas(2);
        assertFalse(ShadowToast.showedToast("Aviso de teste"));
        assertTrue(Constantes.url_tarefas.startsWith(outroEndereco));

        // código novo com três partes: diálogo
        tarefas("8#Aviso em diálogo#x", "");
        processoNovo();
        iniciarEsperarTarefas(3);
        assertTrue(mostrouDialogo("Aviso em diálogo"));
    }
}
