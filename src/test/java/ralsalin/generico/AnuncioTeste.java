package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.widget.Adapter;
import android.widget.ListView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import ralsalin.generico.activity.EventoViewPage;
import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.activity.TwitterGson;
import ralsalin.generico.fragment.RodadasFragment;
import ralsalin.generico.model.Rodadas;

/** Passos comuns dos testes de anúncios: telas abertas como o usuário as abre. */
abstract class AnuncioTeste extends TesteBase {

    /** Sem modelo publicado: a próxima busca volta aos padrões. */
    @After
    public void semModeloRemoto() {
        System.clearProperty("remoteconfig.modelo");
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
    }

    /** Publica valores do Remote Config: o app os recebe na próxima busca (fim do início). */
    static void modeloRemoto(String linhas) throws IOException {
        File arquivo = File.createTempFile("remoteconfig", ".properties");
        Files.write(arquivo.toPath(), linhas.getBytes(StandardCharsets.UTF_8));
        System.setProperty("remoteconfig.modelo", arquivo.getPath());
    }

    /** O app fechado e aberto de novo. */
    MainActivity reabrir(ActivityController<MainActivity> anterior) {
        anterior.pause().stop().destroy();
        return iniciarApp().get();
    }

    static Intent proximaTela() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent abrirMenu(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return proximaTela();
    }

    /** A tela que a intent do app pede, criada como o Android a cria. */
    static <T extends Activity> ActivityController<T> abrir(Class<T> classe, Intent intent) {
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup();
    }

    /** Notícias pelo menu, sem rede (o Twitter não se alcança daqui). */
    static TwitterGson abrirNoticias(MainActivity main) {
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return abrir(TwitterGson.class, abrirMenu(main, R.id.nav_noticias)).get();
    }

    /** Aba Rodadas e toque no primeiro jogo: a intent da tela da partida. */
    static Intent abrirPartida(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        int[] jogo = {-1};
        assertTrue(esperar(() -> (jogo[0] = primeiroJogo()) >= 0));
        ListView lista = RodadasFragment.rodadasFragment.getView().findViewById(R.id.listView);
        lista.performItemClick(lista.getChildAt(jogo[0]), jogo[0], lista.getItemIdAtPosition(jogo[0]));
        Intent intent = proximaTela();
        assertEquals(EventoViewPage.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int primeiroJogo() {
        if (RodadasFragment.rodadasFragment == null || RodadasFragment.rodadasFragment.getView() == null)
            return -1;
        Adapter itens = ((ListView) RodadasFragment.rodadasFragment.getView().findViewById(R.id.listView)).getAdapter();
        for (int i = 0; itens != null && i < itens.getCount(); i++)
            if (itens.getItem(i) instanceof Rodadas)
                return i;
        return -1;
    }

    static void rodape(Activity tela, int adView, int imagem) {
        assertEquals(adView, tela.findViewById(R.id.adView).getVisibility());
        assertEquals(imagem, tela.findViewById(R.id.imgRivalo).getVisibility());
    }

    /** Toca no rodapé de imagem: a URL aberta. */
    static String tocar(Activity tela, int id) {
        tela.findViewById(id).performClick();
        Intent intent = proximaTela();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** A hora do último anúncio grande, nas preferências que a tela (contexto dado) usa. */
    static void gravarUltimoAnuncio(Context tela, long quando) {
        PreferenceManager.getDefaultSharedPreferences(tela).edit().putLong("long_ultvez", quando).commit();
    }

    static long ultimoAnuncio(Context tela) {
        return PreferenceManager.getDefaultSharedPreferences(tela).getLong("long_ultvez", 0);
    }

    /** Um GIF pequeno, no lugar do que o app baixaria, na pasta de arquivos do app. */
    static void gravarGif(String nome) throws IOException {
        BufferedImage imagem = new BufferedImage(64, 10, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 10; y++)
                imagem.setRGB(x, y, Color.RED.getRGB());
        assertTrue(ImageIO.write(imagem, "gif", new File(RuntimeEnvironment.getApplication().getFilesDir(), nome)));
    }
}
