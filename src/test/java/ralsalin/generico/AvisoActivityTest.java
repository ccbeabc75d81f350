/*
 * Checks which notice the notice screen shows before and after the server task runs. The screen is
 * opened from the drawer on each read. The task is advanced by idling the main looper until its
 * toast appears. A tarefas.json written into the local server's data folder supplies the task
 * message when a test needs one.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class AvisoActivityTest extends TesteGaveta {

    private String aviso() throws Exception {
        // Opens the screen afresh on every call, so each read reflects the notice state at that
        // moment.
        return ((TextView) abrirPelaGaveta(R.id.nav_aviso).findViewById(R.id.tvAviso)).getText().toString();
    }

    /** A tarefa do servidor roda 3 s depois da criação da aba da tabela; o aviso dela vem num toast. */
    private static void rodarTarefaDoServidor(String toast) {
        assertTrue(esperar(() -> {
            // Idles in half-second steps, so the 3 s delay is covered after about six rounds while
            // esperar keeps polling.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return toast.equals(ShadowToast.getTextOfLatestToast());
        }));
    }

    /** Depois da tarefa há aviso central guardado e aviso da tarefa: vale o guardado. */
    @Test
    public void padraoAntesDaTarefaDepoisOAvisoCentralGuardado() throws Exception {
        iniciarServidor();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.central_aviso), aviso());

        rodarTarefaDoServidor("Dados de exemplo do servidor local");
        assertEquals("Servidor de dados de exemplo (stubs/dados).", aviso());
    }

    @Test
    public void semAvisoCentralMostraOAvisoDaTarefa() throws Exception {
        iniciarServidor();
        // Overwrites tarefas.json before iniciarUsuario so the task reads this message; the text
        // after the # is what the toast shows and what the screen shows with two trailing
        // newlines.
        Files.write(new File(servidor.getPastaDados(), "tarefas.json").toPath(),
                "{\"Msg\": [\"7#Manutenção hoje à noite\"]}".getBytes(StandardCharsets.UTF_8));
        iniciarUsuario();
        rodarTarefaDoServidor("Manutenção hoje à noite");
        assertEquals("Manutenção hoje à noite\n\n", aviso());
    }
}
