/*
 * Exercises the big ad shown when leaving a match screen. Each test seeds the last-ad time in
 * minutes relative to Constantes.TEMPO_MINIMO_ANUNCIO, then opens the match and presses back
 * through voltar. It then checks whether a next activity was started and whether the stored time
 * moved. Under the default application the ad is BannerGrandeActivity, whose image opens a URL and
 * whose close view finishes it. Under AppBrasileiraoA nothing is started.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ralsalin.generico.activity.BannerGrandeActivity;
import ralsalin.generico.activity.EventoViewPage;
import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.constants.Constantes;

/** Anúncio grande ao sair da partida: BannerGrandeActivity (imagem) ou o interstitial (AdMob). */
@RunWith(RobolectricTestRunner.class)
public class BannerGrandeActivityTest extends AnuncioTeste {

    /** O app do flavor futebolbrasileiraoa: sempre AdMob. */
    public static class AppBrasileiraoA extends AppHospedeiro {
        /**
         * Only the package name changes; AppHospedeiro still sets the native library folder before
         * the app starts.
         */
        @Override
        public String getPackageName() {
            return "ralsalin.futebolbrasileiraoa";
        }
    }

    private static long minutosAtras(long minutos) {
        // Epoch milliseconds for that many minutes before now; for example 11 minutes back is now
        // minus 660000.
        return System.currentTimeMillis() - minutos * 60000L;
    }

    /** Abre a partida e volta: a intent da tela que a volta abriu, ou null. */
    private static Intent voltar(Intent partida) {
        ActivityController<EventoViewPage> evento = abrir(EventoViewPage.class, partida);
        // The back press must finish the match; the pause, stop and destroy then complete its
        // lifecycle before the next started activity is read.
        evento.get().onBackPressed();
        assertTrue(evento.get().isFinishing());
        evento.pause().stop().destroy();
        return proximaTela();
    }

    @Test
    public void voltarDaPartidaAbreOBannerGrandeQueAbreAUrlEFecha() throws Exception {
        iniciarServidor();
        MainActivity main = iniciarApp().get();
        Intent partida = abrirPartida(main);
        // One minute past the minimum interval, so the ad is due.
        gravarUltimoAnuncio(main, minutosAtras(Constantes.TEMPO_MINIMO_ANUNCIO + 1));
        long antes = System.currentTimeMillis();
        Intent intent = voltar(partida);
        // Opening the banner resets the stored time to the moment of the exit.
        assertTrue(ultimoAnuncio(main) >= antes);

        BannerGrandeActivity banner = abrir(BannerGrandeActivity.class, intent).get();
        ImageView imagem = banner.findViewById(R.id.imgRivalo);
        assertEquals(R.drawable.xbet_300_280, shadowOf(imagem.getDrawable()).getCreatedFromResId());
        assertEquals("https://example.com/rivalo/banner?app=copaBrasil", tocar(banner, R.id.imgRivalo));
        // The close control is taken as the first child of the image's parent layout.
        View fechar = ((ViewGroup) imagem.getParent()).getChildAt(0);
        fechar.performClick();
        assertTrue(banner.isFinishing());
    }

    @Test
    public void semAnuncioNaPrimeiraVezAntesDoTempoENemComJogoRolando() throws Exception {
        iniciarServidor();
        MainActivity main = iniciarApp().get();
        Intent partida = abrirPartida(main);

        // primeira vez: só grava a hora
        long antes = System.currentTimeMillis();
        // With no time stored yet, leaving only records the time and starts nothing.
        assertNull(voltar(partida));
        assertTrue(ultimoAnuncio(main) >= antes);

        // Exactly the minimum interval is not enough: nothing opens and the stored time stays
        // unchanged.
        long ultimo = minutosAtras(Constantes.TEMPO_MINIMO_ANUNCIO);
        gravarUltimoAnuncio(main, ultimo);
        assertNull(voltar(partida));
        assertEquals(ultimo, ultimoAnuncio(main));

        ultimo = minutosAtras(Constantes.TEMPO_MINIMO_ANUNCIO + 1);
        gravarUltimoAnuncio(main, ultimo);
        // Past the interval but with jogando set to true, still nothing opens and the time is
        // kept.
        assertNull(voltar(new Intent(partida).putExtra("jogando", true)));
        assertEquals(ultimo, ultimoAnuncio(main));
    }

    /** O interstitial do substituto nunca carrega: nada aparece e a hora fica para a próxima. */
    @Test
    @Config(application = AppBrasileiraoA.class)
    public void comAdMobVoltarEsperaOInterstitial() throws Exception {
        iniciarServidor();
        MainActivity main = iniciarApp().get();
        // jogando is set to false explicitly, so the only reason nothing appears is the
        // interstitial.
        Intent partida = new Intent(abrirPartida(main)).putExtra("jogando", false);
        long ultimo = minutosAtras(Constantes.TEMPO_MINIMO_ANUNCIO + 1);
        gravarUltimoAnuncio(main, ultimo);
        assertNull(voltar(partida));
        assertEquals(ultimo, ultimoAnuncio(main));
    }
}
