package ralsalin.generico;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.fragment.TabelaPageFragment;

/** Base dos testes das telas do seletor, configurações, tema e jogos do dia. */
public abstract class TesteTelas extends TesteBase {

    /** esperar com mais folga (máquina carregada). */
    static boolean aguardar(BooleanSupplier condicao) {
        for (int i = 0; i < 4; i++)
            if (esperar(condicao))
                return true;
        return false;
    }

    /** Chegou ao servidor, depois dos primeiros pedidos, um pedido que começa assim. */
    boolean pediuDepois(int pedidos, String inicio) {
        return aguardar(() -> servidor.getPedidos().stream().skip(pedidos).anyMatch(p -> p.startsWith(inicio)));
    }

    /** O app iniciado no servidor de exemplo, com a tabela carregada e o alerta da primeira vez fechado. */
    MainActivity iniciar() throws Exception {
        if (servidor == null)
            iniciarServidor();
        MainActivity main = iniciarApp().get();
        assertTrue(aguardar(() -> !TabelaPageFragment.getClassificadosList().isEmpty()));
        for (Dialog d : ShadowDialog.getShownDialogs())
            d.dismiss();
        return main;
    }

    static void aba(MainActivity main, int posicao) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(posicao).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Toca o item do menu lateral e abre a tela que o app pediu. */
    static Activity abrirDoMenu(MainActivity main, int item) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return abrirPedida(main);
    }

    @SuppressWarnings("unchecked")
    static Activity abrirPedida(Activity origem) throws Exception {
        Intent pedido = shadowOf(origem).getNextStartedActivity();
        Class<? extends Activity> tela = (Class<? extends Activity>) Class.forName(pedido.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(tela, pedido).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String textos(View view) {
        StringBuilder textos = new StringBuilder();
        IniciarApp.textosVisiveis(view, textos);
        return textos.toString();
    }
}
