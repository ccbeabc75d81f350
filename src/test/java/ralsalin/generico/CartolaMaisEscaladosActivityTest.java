/*
 * Tests the most-picked players list opened from the drawer, under the AppMenuTodos application.
 * The first test edits the server's maisescalados.json so that one row also carries a photo URL.
 * It then waits for three rows and checks their texts and the image paths the server logged. The
 * second test runs without a server and checks that the progress layer is hidden and no adapter is
 * set. The class runs with Robolectric's native graphics mode.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import ralsalin.generico.activity.CartolaMaisEscaladosActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMenuTodos.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartolaMaisEscaladosActivityTest extends TesteGaveta {

    private static String texto(View linha, int id) {
        // Every cell is a TextView, so a row's field is read by id and compared as plain text.
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    @Test
    public void listaComEscudoFotoNomePosicaoTimeEQuantidade() throws Exception {
        iniciarServidor();
        Path dados = new File(servidor.getPastaDados(), "maisescalados.json").toPath();
        // Gives the entry with Qtde 1034567 a photo URL written with the {urlBase} placeholder, so
        // the test can later expect /img/saopaulo.png among the requests.
        Files.write(dados, new String(Files.readAllBytes(dados), StandardCharsets.UTF_8)
                .replace("\"Foto\": \"\", \"Qtde\": 1034567", "\"Foto\": \"{urlBase}/img/saopaulo.png\", \"Qtde\": 1034567")
                .getBytes(StandardCharsets.UTF_8));
        CartolaMaisEscaladosActivity tela = abrirPelaGaveta(R.id.nav_mais_escalados);
        ListView lista = tela.findViewById(R.id.listView);
        // Counts attached child views only, so three means all rows were laid out.
        assertTrue(esperar(() -> lista.getChildCount() == 3));

        View primeira = lista.getChildAt(0);
        assertEquals("Bruno Costa", texto(primeira, R.id.tvJogador));
        assertEquals("Atacante", texto(primeira, R.id.tvPosicao));
        assertEquals("Flamengo", texto(primeira, R.id.tvTime));
        // The quantity uses the default locale's grouping, for example 1034567 as 1,034,567 in an
        // English locale, so the expected value is formatted the same way.
        assertEquals(String.format("%,d", 1034567), texto(primeira, R.id.tvQtde));
        assertEquals("Diego Alves Lima", texto(lista.getChildAt(2), R.id.tvJogador));
        assertEquals(String.format("%,d", 654321), texto(lista.getChildAt(2), R.id.tvQtde));
        // escudo e foto pedidos ao servidor pelas suas URLs
        assertTrue(esperar(() -> servidor.getPedidos().contains("/img/flamengo.png")
                && servidor.getPedidos().contains("/img/saopaulo.png")));
    }

    @Test
    public void falhaNoPedidoEscondeOProgresso() throws Exception {
        usarServidor(SEM_SERVIDOR);
        CartolaMaisEscaladosActivity tela = abrirPelaGaveta(R.id.nav_mais_escalados);
        // INVISIBLE, not GONE, is the state the screen leaves after a failed request; the null
        // adapter shows that no list was built.
        assertTrue(esperar(() -> tela.findViewById(R.id.layProgress).getVisibility() == View.INVISIBLE));
        assertNull(((ListView) tela.findViewById(R.id.listView)).getAdapter());
    }
}
