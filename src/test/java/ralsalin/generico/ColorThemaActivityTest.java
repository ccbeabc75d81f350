/*
 * Walks all eight theme buttons on the theme screen opened from the menu. Each tap must close the
 * screen and store, under "thema", the theme id from AppGlobal.themas at the same index. The
 * screen reopened afterwards must paint its toolbar in that theme's colorPrimary.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.controler.AppGlobal;

@RunWith(RobolectricTestRunner.class)
public class ColorThemaActivityTest extends TesteTelas {

    @Test
    public void cadaTemaEscolhidoFicaGravadoEAProximaTelaOUsa() throws Exception {
        usarServidor(SEM_SERVIDOR);
        MainActivity main = iniciarApp().get();
        // The buttons are listed in the same order as AppGlobal.themas, so index i pairs rb(i+1)
        // with themas[i].
        int[] opcoes = {R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5, R.id.rb6, R.id.rb7, R.id.rb8};
        Activity tela = abrirDoMenu(main, R.id.nav_thema);
        for (int i = 0; i < opcoes.length; i++) {
            int tema = AppGlobal.getInstance().themas[i];
            tela.findViewById(opcoes[i]).performClick();
            assertTrue(tela.isFinishing());
            assertEquals(tema, PreferenceManager.getDefaultSharedPreferences(main).getInt("thema", 0));

            tela = abrirDoMenu(main, R.id.nav_thema);
            TypedValue cor = new TypedValue();
            // The expected colour is resolved from a wrapper built on the theme id, independently
            // of what the screen applied.
            new ContextThemeWrapper(main, tema).getTheme().resolveAttribute(R.attr.colorPrimary, cor, true);
            // The message numbers themes from 1, for example "tema 3" for index 2.
            assertEquals("tema " + (i + 1), cor.data, ((ColorDrawable) tela.findViewById(R.id.toolbar).getBackground()).getColor());
        }
    }
}
