/*
 * Checks that purchases through the billing helper never mark the user as paying. At start-up,
 * stored premium and anual flags become false once the store inventory is handled. In
 * VendaActivity, each purchase button ends in a failure message naming its SKU. Both tests point
 * the app at SEM_SERVIDOR. The second runs under AppMenuTodos, where the drawer shows the purchase
 * item.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.activity.VendaActivity;
import ralsalin.generico.controler.AppGlobal;

/** Compra (VendaActivity) e o inventário do início (AppGlobal.initIabHelper): cobrança não paga. */
@RunWith(RobolectricTestRunner.class)
public class VendaActivityTest extends TesteBase {

    /** Quem tinha premium e anual gravados e a loja não tem mais: o início grava os dois falsos. */
    @Test
    public void inventarioDoInicioGravaPremiumEAnualFalsos() {
        // Both flags are set before launch, as if stored by an earlier run that had bought them.
        AppGlobal app = (AppGlobal) RuntimeEnvironment.getApplication();
        app.setPremium(true);
        app.setAnual(true);
        usarServidor(SEM_SERVIDOR);
        MainActivity main = iniciarApp().get();

        // gravados no onCreate: o rodapé não aparece
        assertEquals(View.GONE, main.findViewById(R.id.imgRivalo).getVisibility());
        // Both footer views are already GONE here, while the flags are still true.
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        // The flags turn false only after the inventory result is handled, hence the polling.
        assertTrue(esperar(() -> !app.getPremium() && !app.getAnual()));
    }

    @Test
    @Config(application = AppMenuTodos.class)
    public void compraPeloMenuFalhaENaoTornaPago() {
        usarServidor(SEM_SERVIDOR);
        MainActivity main = iniciarApp().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_venda).isVisible());
        nav.getMenu().performIdentifierAction(R.id.nav_venda, 0);
        // The started Intent is read from the application's shadow, not from main's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VendaActivity.class.getName(), intent.getComponent().getClassName());

        VendaActivity venda = Robolectric.buildActivity(VendaActivity.class, intent).setup().get();
        Button premium = venda.findViewById(R.id.btnPremium);
        Button anual = venda.findViewById(R.id.btnAnual);
        TextView mensagem = venda.findViewById(R.id.tvVendaMensagem);
        // The buttons become enabled only after billing setup finishes, so their state is polled.
        assertTrue(esperar(() -> premium.isEnabled() && anual.isEnabled()));
        assertEquals(venda.getString(R.string.venda_escolha), mensagem.getText().toString());

        // Formatting the failure string with an empty argument gives the prefix that every failure
        // message starts with.
        String falha = venda.getString(R.string.venda_falha_compra, "");
        premium.performClick();
        assertTrue(esperar(() -> mensagem.getText().toString().startsWith(falha)));
        assertTrue(mensagem.getText().toString().contains(AppGlobal.SKU_PREMIUM));
        anual.performClick();
        // Waits for SKU_ANUAL, because the prefix alone would already match the first failure
        // message.
        assertTrue(esperar(() -> mensagem.getText().toString().contains(AppGlobal.SKU_ANUAL)));
        assertTrue(mensagem.getText().toString().startsWith(falha));

        AppGlobal app = AppGlobal.getInstance();
        // After two failed purchases, neither flag was set.
        assertFalse(app.getPremium());
        assertFalse(app.getAnual());
    }
}
