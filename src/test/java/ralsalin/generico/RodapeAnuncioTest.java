/*
 * Robolectric tests of the ad footer on the main, match and news screens, across two app variants,
 * remote flags and paid users. Helpers from AnuncioTeste open each screen and check the footer
 * with rodape. In the tests, rodape's first visibility is the AdMob banner's and its second is the
 * partner image's. Remote flags are set with modeloRemoto but take effect only after reabrir,
 * because the first start uses the default value.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import pl.droidsonroids.gif.GifDrawable;
import ralsalin.generico.activity.BannerGrandeActivity;
import ralsalin.generico.activity.EventoViewPage;
import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;

/** Rodapé de anúncio (AdMob ou imagem do parceiro) no início, na partida e nas notícias. */
@RunWith(RobolectricTestRunner.class)
public class RodapeAnuncioTest extends AnuncioTeste {

    /**
     * The address a tap on the partner image is expected to open, one for each app variant.
     */
    private static final String URL_FOOTER_COPA = "https://example.com/rivalo/rodape?app=copaBrasil";
    private static final String URL_FOOTER_TODOS = "https://example.com/rivalo/rodape?app=menuTodos";

    private static void imagemEmbutida(Activity tela) {
        // Banner hidden and image shown, and the image must be the built-in drawable rather than a
        // downloaded one.
        rodape(tela, View.GONE, View.VISIBLE);
        ImageView imagem = tela.findViewById(R.id.imgRivalo);
        assertEquals(R.drawable.rivalo_320_50_bra, shadowOf(imagem.getDrawable()).getCreatedFromResId());
    }

    private static void gif(Activity tela) {
        rodape(tela, View.GONE, View.VISIBLE);
        // A GifDrawable shows that the downloaded GIF replaced the built-in image.
        assertTrue(((ImageView) tela.findViewById(R.id.imgRivalo)).getDrawable() instanceof GifDrawable);
    }

    @Test
    public void copaBrasilImagemNoInicioENoticiasAdMobNaPartida() throws Exception {
        iniciarServidor();
        MainActivity main = iniciarApp().get();
        imagemEmbutida(main);
        // Tapping the image opens this variant's footer address.
        assertEquals(URL_FOOTER_COPA, tocar(main, R.id.imgRivalo));

        // On the match screen this variant shows the AdMob banner instead of the image.
        rodape(abrir(EventoViewPage.class, abrirPartida(main)).get(), View.VISIBLE, View.GONE);

        Activity noticias = abrirNoticias(main);
        imagemEmbutida(noticias);
        assertEquals(URL_FOOTER_COPA, tocar(noticias, R.id.imgRivalo));
    }

    @Test
    @Config(application = AppMenuTodos.class)
    public void menuTodosComUsaAdmobRemotoMostraAdMob() throws Exception {
        iniciarServidor();
        modeloRemoto("usaAdmob_menuTodos=S");
        ActivityController<MainActivity> primeira = iniciarApp();
        imagemEmbutida(primeira.get()); // antes da busca: o padrão "N"

        MainActivity main = reabrir(primeira);
        rodape(main, View.VISIBLE, View.GONE);
        rodape(abrir(EventoViewPage.class, abrirPartida(main)).get(), View.VISIBLE, View.GONE);
        rodape(abrirNoticias(main), View.VISIBLE, View.GONE);
    }

    /** GIFs já baixados (gravados pelo teste: nada é pedido ao servidor de imagens). */
    @Test
    @Config(application = AppMenuTodos.class)
    public void menuTodosComDownloadImgMostraOsGifsBaixados() throws Exception {
        iniciarServidor();
        gravarGif("rumo_320x50_BRA.gif");
        gravarGif("rumo_320x480_BRA.gif");
        modeloRemoto("download_img_menuTodos=S");
        MainActivity main = reabrir(iniciarApp());
        gif(main);

        // o primeiro jogo do Brasileirão está rolando: tocado como um que não está
        ActivityController<EventoViewPage> partida = abrir(EventoViewPage.class, new Intent(abrirPartida(main)).putExtra("jogando", false));
        gif(partida.get());
        assertEquals(URL_FOOTER_TODOS, tocar(partida.get(), R.id.imgRivalo));
        // Setting the last ad one minute further back than TEMPO_MINIMO_ANUNCIO makes leaving the
        // match due for the full-screen ad.
        gravarUltimoAnuncio(partida.get(), System.currentTimeMillis() - (Constantes.TEMPO_MINIMO_ANUNCIO + 1) * 60000L);
        partida.get().onBackPressed();
        // proximaTela is the intent the back press started; the full-screen ad must show a
        // downloaded GIF as well.
        BannerGrandeActivity banner = abrir(BannerGrandeActivity.class, proximaTela()).get();
        assertTrue(((ImageView) banner.findViewById(R.id.imgRivalo)).getDrawable() instanceof GifDrawable);
        partida.pause().stop().destroy();

        gif(abrirNoticias(main));
    }

    @Test
    public void pagoNaoVeRodapeNaPartidaNasNoticiasNemNoInicio() throws Exception {
        iniciarServidor();
        ActivityController<MainActivity> inicio = iniciarApp();
        AppGlobal app = AppGlobal.getInstance();
        Intent partida = abrirPartida(inicio.get());
        // o inventário do início já gravou os dois falsos
        assertTrue(esperar(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("anual")));

        // Either paid flag alone hides both banner and image: first premium without annual, then
        // annual without premium.
        for (boolean premium : new boolean[]{true, false}) {
            app.setPremium(premium);
            app.setAnual(!premium);
            ActivityController<EventoViewPage> evento = abrir(EventoViewPage.class, partida);
            rodape(evento.get(), View.GONE, View.GONE);
            evento.pause().stop().destroy();
        }
        rodape(abrirNoticias(inicio.get()), View.GONE, View.GONE);
        // Reopening the main screen for a paid user still shows no footer.
        rodape(reabrir(inicio), View.GONE, View.GONE);
    }
}
