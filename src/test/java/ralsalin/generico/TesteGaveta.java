package ralsalin.generico;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import ralsalin.generico.activity.MainActivity;

/** Testes que abrem telas pela gaveta da MainActivity, como o usuário. */
public abstract class TesteGaveta extends TesteBase {

    protected MainActivity main;

    /** Inicia o app e fecha a dica da primeira vez quando ela aparece, como o usuário. */
    protected MainActivity iniciarUsuario() {
        main = iniciarApp().get();
        assertTrue(esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        return main;
    }

    /** Toca o item da gaveta (iniciando o app se preciso) e devolve o Intent que o app iniciou. */
    protected Intent tocarGaveta(int item) {
        if (main == null)
            iniciarUsuario();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Toca o item da gaveta e cria a tela iniciada como o Android a cria. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T abrirPelaGaveta(int item) throws ClassNotFoundException {
        Intent intent = tocarGaveta(item);
        Class<T> classe = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }
}
