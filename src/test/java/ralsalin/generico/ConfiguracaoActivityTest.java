/*
 * Drives the preference screen opened from the main menu through static helpers. They tap a
 * preference by key, mark list-dialog items by text, confirm, and go back. Each helper idles the
 * main looper so the resulting dialogs and saved values land before the next check. The tests
 * cover favourite championships, a fixed time zone and notifications with the reload on exit,
 * smaller rows after a fresh start, and per-team alerts under AppMenuTodos.
 */
package ralsalin.generico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.fragment.RodadasFragment;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoActivityTest extends TesteTelas {

    /** Toca a preferência na lista da tela; devolve o diálogo que ela abriu (ou o último). */
    static AlertDialog tocar(Activity conf, String chave) {
        // Preferences are found by scanning the adapter; a key missing from the screen clicks
        // nothing, and the last dialog shown is returned instead.
        ListView lista = ((PreferenceActivity) conf).getListView();
        ListAdapter itens = lista.getAdapter();
        // The position is passed as the item id as well; a key present twice would be clicked
        // twice.
        for (int i = 0; i < itens.getCount(); i++)
            if (chave.equals(((Preference) itens.getItem(i)).getKey()))
                lista.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        // Callers that tap a preference without a dialog simply ignore this return value.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Os textos do diálogo de lista; marca os dados. */
    static List<String> marcar(AlertDialog dialogo, String... marcar) {
        // Collects the text of every item, not only the marked ones, so callers can compare the
        // full option list.
        List<String> itens = new ArrayList<>();
        ListView lista = dialogo.getListView();
        for (int i = 0; i < lista.getCount(); i++) {
            itens.add(lista.getItemAtPosition(i).toString());
            // Matching is by exact text against the names given.
            if (Arrays.asList(marcar).contains(itens.get(i)))
                lista.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return itens;
    }

    static void ok(AlertDialog dialogo) {
        // The positive button confirms the selection; the idle lets its listener write the
        // preference.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void voltar(Activity conf) {
        // Finishes the preference screen; idling runs the main screen's reaction, such as the
        // reload checked after exit.
        conf.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favoritosFusoENotificacaoPelaTelaDeConfiguracoes() throws Exception {
        MainActivity main = iniciar();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Request count before the first visit, so later checks look only at requests made after
        // it.
        int pedidos = servidor.getPedidos().size();
        voltar(abrirDoMenu(main, R.id.nav_configuracao));
        // Leaving the screen without changes must not request /api/tabela/tudo.
        assertFalse(servidor.getPedidos().stream().skip(pedidos).anyMatch(p -> p.startsWith("/api/tabela/tudo")));

        Activity conf = abrirDoMenu(main, R.id.nav_configuracao);
        AlertDialog favoritos = tocar(conf, "prefCampeonato");
        assertEquals(Arrays.asList("Brasileirão Série A", "Brasileirão Série B", "Brasileirão Série C",
                "Brasileirão Série D", "Copa do Brasil", "Copa Libertadores"),
                marcar(favoritos, "Copa do Brasil", "Brasileirão Série A"));
        ok(favoritos);
        // The chosen names are stored as their numbers in list order, joined by ';': Série A is 1
        // and Copa do Brasil is 5, which gives "1;5".
        assertEquals("1;5", prefs.getString("prefCampeonato", ""));

        // Taps prefUsarTimeZone before choosing the zone; UTC-5 is then stored as "-5".
        tocar(conf, "prefUsarTimeZone");
        marcar(tocar(conf, "prefTimeZone"), "UTC-5");
        assertEquals("-5", prefs.getString("prefTimeZone", ""));
        assertTrue(AppGlobal.getInstance().permiteNotificacao());
        // Tapping the notification preference flips permiteNotificacao from true to false.
        tocar(conf, "prefRecNotificacao");
        assertFalse(AppGlobal.getInstance().permiteNotificacao());

        // sair da tela recarrega os dados com os horários (22:00 UTC nos dados) 5 horas antes
        voltar(conf);
        // Exit reloads with cp=5, the Copa do Brasil entry picked above; pediuDepois looks only at
        // requests after the saved count.
        assertTrue(pediuDepois(pedidos, "/api/tabela/tudo?cp=5&"));
        // Worked case: a 22:00 UTC kick-off moved to UTC-5 shows as 17:00, and 22:00 must no
        // longer appear.
        assertTrue(aguardar(() -> textos(RodadasFragment.rodadasFragment.getView()).contains("17:00 | Neo Química Arena")));
        assertFalse(textos(RodadasFragment.rodadasFragment.getView()).contains("22:00"));

        // The championship dialog then lists the two favourites, 1 and 5, under a Brasil section.
        assertEquals("[Brasil] 1 5", DialogCampeonatoActivityTest.secoes(abrirDoMenu(main, R.id.nav_campeonatos)));
    }

    @Test
    public void linhasMenoresNaListaDeRodadas() throws Exception {
        Activity conf = abrirDoMenu(iniciar(), R.id.nav_configuracao);
        // Toggles the smaller-rows preference, which shows only once the list is built again.
        tocar(conf, "prefTelaMenor");
        voltar(conf);

        // o app aberto de novo monta a lista de rodadas com cell_rodadas_menor (o horário vem primeiro)
        processoNovo();
        iniciar();
        ListView rodadas = RodadasFragment.rodadasFragment.getView().findViewById(R.id.listView);
        assertTrue(aguardar(() -> rodadas.getChildCount() > 1));
        // Takes the second child, which the wait above guarantees exists; in the smaller layout
        // the first view inside the row is the time.
        ViewGroup linha = (ViewGroup) ((ViewGroup) rodadas.getChildAt(1)).getChildAt(0);
        assertEquals(R.id.tvHorario, linha.getChildAt(0).getId());
    }

    @Test
    @Config(application = AppMenuTodos.class)
    public void alertasPorTimeDoCampeonatoAtualNoMenuTodos() throws Exception {
        Activity conf = abrirDoMenu(iniciar(), R.id.nav_configuracao);
        List<String> times = Arrays.asList("Corinthians", "Flamengo", "Grêmio", "Internacional", "Palmeiras", "São Paulo");
        // Each pair is a switch key and the team list it controls; the list starts disabled and is
        // tapped only after the switch.
        for (String[] opcao : new String[][]{{"prefAlertaGol1", "prefTimesGol1"}, {"prefInicioPartida1", "prefTimesPartida1"}}) {
            assertFalse(((PreferenceActivity) conf).findPreference(opcao[1]).isEnabled());
            tocar(conf, opcao[0]);
            AlertDialog dialogo = tocar(conf, opcao[1]);
            // The list holds the current championship's six clubs in alphabetical order, and the
            // chosen ones are stored joined by ';'.
            assertEquals(times, marcar(dialogo, "Flamengo", "São Paulo"));
            ok(dialogo);
            assertEquals("Flamengo;São Paulo", PreferenceManager.getDefaultSharedPreferences(conf).getString(opcao[1], ""));
        }
    }
}
