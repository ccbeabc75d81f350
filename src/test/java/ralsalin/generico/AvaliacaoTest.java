/*
 * Checks the rate-the-app menu item against stored usage counters. Each test seeds the default
 * preferences with a last-use date and a day count, starts the main screen through the inherited
 * iniciarUsuario, and reads the toolbar menu. One test follows the item through its dialog to the
 * store intent. The other shows that opening again on the same day keeps the count and hides the
 * item.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Avaliar o app: item do menu a partir do terceiro dia de uso (dias contados ao abrir a tabela). */
@RunWith(RobolectricTestRunner.class)
public class AvaliacaoTest extends TesteGaveta {

    private Menu iniciarComUso(String ultimoDia, int dias) {
        // Writes dtUsoGravada and num_usou before iniciarUsuario so that startup reads them;
        // commit writes synchronously, so the values are in place when the screen is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("dtUsoGravada", ultimoDia).putInt("num_usou", dias).commit();
        iniciarUsuario();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void noTerceiroDiaOMenuAbreODialogoQueLevaALoja() {
        usarServidor(SEM_SERVIDOR);
        // A date other than today with two days counted; the test expects the item visible, so
        // this opening reaches the third day of use.
        Menu menu = iniciarComUso("01-01-2020", 2);
        assertTrue(menu.findItem(R.id.action_avaliacao).isVisible());

        menu.performIdentifierAction(R.id.action_avaliacao, 0);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.avaliacao), shadowOf(dialogo).getTitle().toString());
        // Tapping the layout inside the dialog must start a market URI for the app's own package
        // and also dismiss the dialog.
        dialogo.findViewById(R.id.lay_avaliacao).performClick();
        assertEquals(Uri.parse("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName()),
                shadowOf(main).getNextStartedActivity().getData());
        assertFalse(dialogo.isShowing());
    }

    @Test
    public void segundoDiaUsadoDeNovoNoMesmoDiaNaoMostra() {
        usarServidor(SEM_SERVIDOR);
        // Today's date in the same dd-MM-yyyy pattern as the seeded past date; with it the count
        // stays at 2 and the item stays hidden.
        Menu menu = iniciarComUso(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), 2);
        assertFalse(menu.findItem(R.id.action_avaliacao).isVisible());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("num_usou", 0));
    }
}
