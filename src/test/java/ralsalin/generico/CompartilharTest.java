/*
 * Taps share in the drawer without a server and checks the chooser intent the tap starts: its
 * title, and the plain-text send intent it wraps.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompartilharTest extends TesteGaveta {

    @Test
    public void escolhaComOTextoDoAppEOLinkDaLoja() {
        usarServidor(SEM_SERVIDOR);
        Intent escolha = tocarGaveta(R.id.nav_share);

        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        assertEquals(main.getString(R.string.compartilhar_via), escolha.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("text/plain", envio.getType());
        // The subject is the app name, while the text is built from a leading newline, the share
        // message, a newline and the Play Store link.
        assertEquals(main.getString(R.string.app_name), envio.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link's package comes from the running Application, so the expected link follows
        // whatever package the test application reports.
        assertEquals("\n" + main.getString(R.string.confira_app) + "\nhttps://play.google.com/store/apps/details?id="
                + main.getApplication().getPackageName(), envio.getStringExtra(Intent.EXTRA_TEXT));
    }
}
