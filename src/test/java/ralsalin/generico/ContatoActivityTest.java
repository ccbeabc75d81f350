/*
 * Tests the contact form opened from the drawer. preencher fills name, email and comment and taps
 * send. The outcome is read from the latest alert dialog's message, and what reached the server is
 * read from its recorded contacts. The first test sends, closes the screen with the dialog's OK,
 * and checks that a reopened form restores name and email but not the comment. The second shows
 * that an empty field or a missing network stops the send.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import ralsalin.generico.activity.ContatoActivity;

@RunWith(RobolectricTestRunner.class)
public class ContatoActivityTest extends TesteGaveta {

    private void preencher(ContatoActivity tela, String nome, String email, String comentario) {
        ((EditText) tela.findViewById(R.id.edtNome)).setText(nome);
        ((EditText) tela.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) tela.findViewById(R.id.edtComentario)).setText(comentario);
        // All three fields are set before the click, so validation sees exactly these values,
        // including empty strings.
        tela.findViewById(R.id.btnEnviar).performClick();
    }

    private static String mensagem() {
        // Reads whichever alert is newest, so this must be called after the dialog for the action
        // under test has been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void enviaAoServidorFechaEGuardaNomeEEmail() throws Exception {
        iniciarServidor();
        ContatoActivity tela = abrirPelaGaveta(R.id.nav_contato);
        // The comment carries &, # and accented letters, which the checks below expect to reach
        // the server unchanged.
        preencher(tela, "José da Silva", "jose@exemplo.com", "Ótimo app & parabéns #1 pela tabela");

        assertTrue(esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(tela.getString(R.string.msg_enviada_sucesso), mensagem());
        // Only one send happens in this test, so the first recorded contact is the one just sent.
        Map<String, String> recebido = servidor.getContatos().get(0);
        assertEquals("José da Silva", recebido.get("nome"));
        assertEquals("jose@exemplo.com", recebido.get("email"));
        assertEquals("Ótimo app & parabéns #1 pela tabela", recebido.get("comentario"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK listener runs on the main looper; idling lets it finish the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tela.isFinishing());

        ContatoActivity outra = abrirPelaGaveta(R.id.nav_contato);
        assertEquals("José da Silva", ((EditText) outra.findViewById(R.id.edtNome)).getText().toString());
        assertEquals("jose@exemplo.com", ((EditText) outra.findViewById(R.id.edtEmail)).getText().toString());
        // The comment field comes back empty while name and email are restored.
        assertEquals("", ((EditText) outra.findViewById(R.id.edtComentario)).getText().toString());
    }

    @Test
    public void campoVazioOuSemConexaoNaoEnvia() throws Exception {
        iniciarServidor();
        ContatoActivity tela = abrirPelaGaveta(R.id.nav_contato);

        // An empty email alone blocks sending and shows the fill-in-fields message.
        preencher(tela, "José", "", "Comentário");
        assertEquals(tela.getString(R.string.informar_campos_contato), mensagem());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the no-internet message is
        // shown instead of sending.
        shadowOf(cm).setActiveNetworkInfo(null);
        preencher(tela, "José", "jose@exemplo.com", "Comentário");
        assertEquals(tela.getString(R.string.sem_internet), mensagem());

        // Waits half a second and drains the main looper, so any request that had been started
        // would be recorded before the empty check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(servidor.getContatos().isEmpty());
    }
}
