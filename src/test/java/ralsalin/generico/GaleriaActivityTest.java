/*
 * Checks the app gallery opened from the drawer: its request to the server, the grid it draws, the
 * Intent started on a tap, and a hash-based cache. pedidosGaleria filters the server's request log
 * to the gallery endpoint. abrirGaleria waits for a new entry there and then drains the main
 * looper, so the other helpers read a filled grid. The second test carries state from one opening
 * to the next: the hash saved in preferences goes out on the next request, and the stored copy is
 * shown when the reply is empty or the server is down.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import ralsalin.generico.activity.GaleriaActivity;

@RunWith(RobolectricTestRunner.class)
public class GaleriaActivityTest extends TesteGaveta {

    /**
     * The web address the tap must open once only a web handler can be resolved.
     */
    private static final String LOJA_WEB = "https://play.google.com/store/apps/details?id=ralsalin.menutodos";

    private List<String> pedidosGaleria() {
        return servidor.getPedidos().stream().filter(p -> p.startsWith("/api/apps/meusapps")).collect(Collectors.toList());
    }

    private String ultimoPedido() {
        List<String> pedidos = pedidosGaleria();
        // Fails on an empty list; in both tests it is called only after abrirGaleria.
        return pedidos.get(pedidos.size() - 1);
    }

    /** Abre a galeria pela gaveta e espera a resposta do servidor chegar à tela. */
    private GaleriaActivity abrirGaleria() throws Exception {
        // Counted before opening, so the wait only passes on a request made by this opening.
        int antes = pedidosGaleria().size();
        GaleriaActivity tela = abrirPelaGaveta(R.id.nav_meus_apps);
        assertTrue(esperar(() -> pedidosGaleria().size() > antes));
        // A logged request does not mean the reply has reached the screen. The sleep and idle let
        // the reply be parsed and the grid bound.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return tela;
    }

    private static GridView grade(GaleriaActivity tela) {
        return tela.findViewById(R.id.grid);
    }

    private static String app(GaleriaActivity tela) {
        // Reads the label of the first grid cell only.
        return ((TextView) grade(tela).getChildAt(0).findViewById(R.id.grid_text)).getText().toString();
    }

    private static String hashGravado() {
        // Returns an empty string until a reply has stored a hash.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("hash_apps", "");
    }

    @Test
    public void mostraOsAppsDoServidorEAbreALoja() throws Exception {
        iniciarServidor();
        GaleriaActivity tela = abrirGaleria();

        // On the first run no hash is stored, so the query ends with an empty hash parameter.
        assertTrue(ultimoPedido().endsWith("hash="));
        assertEquals(1, grade(tela).getCount());
        assertEquals("Tabela de Exemplo", app(tela));
        ImageView imagem = grade(tela).getChildAt(0).findViewById(R.id.grid_image);
        // The icon must have been decoded into an actual bitmap.
        assertNotNull(((BitmapDrawable) imagem.getDrawable()).getBitmap());

        grade(tela).performItemClick(grade(tela).getChildAt(0), 0, 0);
        // A tap shows the app's description in a toast and starts a market Intent for the app's
        // package.
        assertEquals("Todos os campeonatos num app só", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse("market://details?id=ralsalin.menutodos"), shadowOf(tela).getNextStartedActivity().getData());
    }

    @Test
    public void copiaGuardadaHashEnviadoELinkWebSemLoja() throws Exception {
        iniciarServidor();
        abrirGaleria();
        // The first opening stores the reply's hash, which must be non-empty so that the next
        // request carries it.
        String hash = hashGravado();
        assertFalse(hash.isEmpty());

        File arquivo = new File(servidor.getPastaDados(), "meusapps.json");
        String json = new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8);
        // Adds a Hash field and renames the app in the served file, so the next reply differs from
        // the stored copy.
        Files.write(arquivo.toPath(), json.replaceFirst("\\{", "{\"Hash\": \"h2\",")
                .replace("Tabela de Exemplo", "Outro App").getBytes(StandardCharsets.UTF_8));
        GaleriaActivity tela = abrirGaleria();
        // The request sends the previously stored hash, and the reply's h2 then replaces it.
        assertTrue(ultimoPedido().endsWith("hash=" + hash));
        assertEquals("Outro App", app(tela));
        assertEquals("h2", hashGravado());

        // hash igual: o servidor responde vazio e fica a cópia guardada
        tela = abrirGaleria();
        assertTrue(ultimoPedido().endsWith("hash=h2"));
        assertEquals("Outro App", app(tela));

        // servidor fora do ar: a cópia guardada; sem app da loja, o link web
        servidor.parar();
        GaleriaActivity semServidor = abrirPelaGaveta(R.id.nav_meus_apps);
        // No request can succeed here, so there is no log entry to wait on. A fixed pause lets the
        // failure and the stored-copy load happen.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Outro App", app(semServidor));
        // checkActivities(true) makes startActivity fail for Intents that nothing resolves.
        // Registering a handler only for the web address leaves the web link as the one Intent the
        // app can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LOJA_WEB)), new ResolveInfo());
        grade(semServidor).performItemClick(grade(semServidor).getChildAt(0), 0, 0);
        assertEquals(Uri.parse(LOJA_WEB), shadowOf(semServidor).getNextStartedActivity().getData());
    }
}
