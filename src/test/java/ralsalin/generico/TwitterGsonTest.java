/*
 * Tests the news screen TwitterGson, opened from the drawer, without any request leaving the
 * machine. Before each test the app points at an unreachable data server, and Ion's secure proxy
 * points at loopback port 9. After each test the proxy is disabled. One test puts a real
 * ServerSocket in the proxy's place to read the CONNECT line, then checks that the failed request
 * only hides the progress layout. Another calls the private setTags by reflection to check the
 * link spans, and the third removes the network and expects a toast.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import ralsalin.generico.activity.TwitterGson;

/**
 * O host das notícias (api.twitter.com, fixo no código) não se alcança aqui: os pedidos https do
 * Ion vão a um proxy em 127.0.0.1 (o Ion só resolve o nome do proxy), então nada sai da máquina.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterGsonTest extends TesteGaveta {

    private static Ion ion() {
        return Ion.getDefault(RuntimeEnvironment.getApplication());
    }

    @Before
    public void pedidosNoProxyLocal() {
        usarServidor(SEM_SERVIDOR);
        // Nothing listens on loopback port 9, so an https request fails at the proxy instead of
        // reaching the real host.
        ion().configure().proxySecure("127.0.0.1", 9);
    }

    @After
    public void semProxy() {
        ion().configure().disableSecureProxy();
    }

    @Test
    public void abreComProgressoEAFalhaDoPedidoSoEscondeOProgresso() throws Exception {
        // Port 0 takes a free port, and backlog 1 is enough for the single connection the screen
        // opens. The socket never answers, and closing it is the failure the test waits for.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Bounds accept to 15 s, so a request that never comes makes the test fail instead of
            // hang.
            proxy.setSoTimeout(15000);
            ion().configure().proxySecure("127.0.0.1", proxy.getLocalPort());
            TwitterGson tela = abrirPelaGaveta(R.id.nav_noticias);
            View progresso = tela.findViewById(R.id.layProgress);
            // Checked right after setup, before the request has been answered.
            assertEquals(View.VISIBLE, progresso.getVisibility());
            try (Socket pedido = proxy.accept()) {
                // Only the first line is read, which shows the host and port the screen asked for.
                // The connection is then closed with no reply.
                assertEquals("CONNECT api.twitter.com:443 HTTP/1.1",
                        new BufferedReader(new InputStreamReader(pedido.getInputStream())).readLine());
            }
            assertTrue(esperar(() -> progresso.getVisibility() == View.GONE));
            // The failure hides the progress layout but does not close the screen.
            assertFalse(tela.isFinishing());
        }
    }

    @Test
    public void cadaLinkDoTextoAbreOProprioEndereco() throws Exception {
        TwitterGson tela = abrirPelaGaveta(R.id.nav_noticias);
        // A detached TextView is enough, since setTags only writes spanned text into it.
        TextView texto = new TextView(tela);
        // o texto de um tweet passa por setTags ao montar a linha (createAdapter)
        Method setTags = TwitterGson.class.getDeclaredMethod("setTags", TextView.class, String.class);
        setTags.setAccessible(true);
        // setTags returns the first URL in the text, here the https one, and makes each URL a
        // ClickableSpan, two in this example.
        assertEquals("https://a.example/1", setTags.invoke(tela, texto, "Gol https://a.example/1 e lance http://b.example/2"));
        ClickableSpan[] links = ((Spanned) texto.getText()).getSpans(0, texto.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Spans are clicked in reverse order so that each must start an activity with its own URL
        // as data, not the last one built.
        links[1].onClick(texto);
        assertEquals("http://b.example/2", shadowOf(tela).getNextStartedActivity().getDataString());
        links[0].onClick(texto);
        assertEquals("https://a.example/1", shadowOf(tela).getNextStartedActivity().getDataString());
    }

    @Test
    public void semConexaoAvisaEEscondeOProgresso() throws Exception {
        iniciarUsuario();
        // Null network info makes the app see no connection. It is set before the screen opens, so
        // no request is attempted.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TwitterGson tela = abrirPelaGaveta(R.id.nav_noticias);
        assertEquals(tela.getString(R.string.conexao_nao_disponivel), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tela.findViewById(R.id.layProgress).getVisibility());
    }
}
