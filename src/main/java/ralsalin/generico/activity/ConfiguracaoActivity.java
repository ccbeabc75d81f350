/*
 * Builds the settings screen from an XML preference resource and fills it with data from the
 * global controller. Every package gets a championship multi-select, sorted by name, that shows
 * names and stores ids. Only packages whose name contains "menutodos" or "menudebug" also get
 * goal-alert and match-start checkboxes, each with a dependent team multi-select, all keyed by the
 * current championship. Time-zone and smaller-screen settings are captured on entry and compared
 * on back press, where a change triggers a reload of the standings or of the rounds adapter.
 */
package ralsalin.generico.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;

import ralsalin.generico.R;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.fragment.ClassificadosFragment;
import ralsalin.generico.fragment.RodadasFragment;
import ralsalin.generico.model.Campeonato;
import ralsalin.generico.model.TimeBrasao;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConfiguracaoActivity extends PreferenceActivity {

    private static String TAG = "Config";

    /**
     * True for the full-menu packages; it decides both whether the per-championship notification
     * preferences are added and whether the screen-size change is checked on back.
     */
    private boolean menuTodos;
    /**
     * Value of prefTelaMenor on entry; it stays false for other packages, which never compare it.
     */
    private boolean telaMenorOld;
    /**
     * This field and the next are snapshots taken in onCreate and compared against the stored
     * values in onBackPressed.
     */
    private boolean prefUsarTimeZone;
    private String atualPrefTimeZone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.notificacao);

        final List<String> listaNomes = new ArrayList<>();

        List<TimeBrasao> listaTimes = AppGlobal.getInstance().getTimeBrasao();

        for (TimeBrasao time : listaTimes)
            listaNomes.add(time.Time);

        Collections.sort(listaNomes, new Comparator<String>() {

            @Override
            public int compare(String nome1, String nome2) {
                // Accents are stripped by decomposing to NFD and removing non-ASCII marks, so
                // "Ávila" compares as "Avila" and sorts among names starting with A rather than
                // after Z.
                String nome1SemAcento = Normalizer.normalize(nome1, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                String nome2SemAcento = Normalizer.normalize(nome2, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

                return nome1SemAcento.compareToIgnoreCase(nome2SemAcento);
            }

        });

        // Only this copy of the names is sorted; listaTimes keeps its original order, and the
        // saved-index range checks below use its size.
        String[] listaNomesStrings = listaNomes.toArray(new String[listaNomes.size()]);

        MultiSelectListPreferencex campeonatoPref = (MultiSelectListPreferencex) findPreference("prefCampeonato");

        List<Campeonato> listaCampeonato = AppGlobal.getInstance().loadCampeonato(AppGlobal.getInstance().getCampeonatos());

        Collections.sort(listaCampeonato, new Comparator<Campeonato>() {

            @Override
            public int compare(Campeonato campeonato1, Campeonato campeonato2) {

                return campeonato1.Nome.compareToIgnoreCase(campeonato2.Nome);
            }

        });

        // Runs for every package, before the menuTodos check can return early.
        populaCampeonato(campeonatoPref, listaCampeonato);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefUsarTimeZone = prefs.getBoolean("prefUsarTimeZone",false);
        atualPrefTimeZone = prefs.getString("prefTimeZone","0");

        PreferenceCategory catNotificacao = (PreferenceCategory) findPreference("catNotificacao");

        // Reset before the early return so that other packages keep false.
        telaMenorOld = false;

        String packageNameApp = AppGlobal.getInstance().getPackageName().toLowerCase();

        menuTodos = packageNameApp.contains("menutodos") || packageNameApp.contains("menudebug");

        if (!menuTodos) {
            return;
        }

        // Each key ends with the current championship, so every championship keeps its own alert
        // and team settings.
        String chaveAlertaGol = "prefAlertaGol" + AppGlobal.getInstance().cp_atual;

        String chaveTimesGol = "prefTimesGol" + AppGlobal.getInstance().cp_atual;

        CheckBoxPreference checkBoxAlertaGol = new CheckBoxPreference(this);

        checkBoxAlertaGol.setKey(chaveAlertaGol);

        checkBoxAlertaGol.setTitle(R.string.alerta_gol);

        catNotificacao.addPreference(checkBoxAlertaGol);

        MultiSelectListPreferencex timesAlertaGol = new MultiSelectListPreferencex(this);

        populaPreferenceList(timesAlertaGol, listaNomesStrings);

        timesAlertaGol.setKey(chaveTimesGol);

        timesAlertaGol.setTitle(R.string.times_alerta_gol);

        timesAlertaGol.setSummary(getResources().getString(R.string.sel_time_desejado));

        timesAlertaGol.setPersistent(true);

        catNotificacao.addPreference(timesAlertaGol);

        // The team list is disabled while its checkbox is unchecked.
        timesAlertaGol.setDependency(chaveAlertaGol);

        String nomeTimes = prefs.getString(chaveTimesGol, "");

        // Every non-digit becomes a separator, so a stored "[3, 12]" becomes ";3;;12;" and splits
        // into "", "3", "", "12"; the empty parts are skipped.
        String[] parts = nomeTimes.replaceAll("[^\\d]", ";").split(";");

        for (String id: parts) {

            if (id.isEmpty())
                continue;

            try {
                int indiceTime = Integer.parseInt(id);
                // Only the first parsed index that lies within the team count is applied, and then
                // the loop stops. A number too large for int throws and is only logged, and an
                // out-of-range index is skipped.
                if (indiceTime >= 0 && indiceTime < listaTimes.size()) {
                    timesAlertaGol.setValueIndex(indiceTime);
                    break;
                }
            } catch (Exception e) {
                Log.d(TAG, "Falha recuperando id time gol: " + e.getMessage());
            }

        }

        CheckBoxPreference checkBoxInicioPartida = new CheckBoxPreference(this);

        String chaveInicioPartida = "prefInicioPartida" + AppGlobal.getInstance().cp_atual;

        checkBoxInicioPartida.setKey(chaveInicioPartida);

        checkBoxInicioPartida.setTitle(R.string.inicio_partida);

        catNotificacao.addPreference(checkBoxInicioPartida);

        MultiSelectListPreferencex timesInicioPartida = new MultiSelectListPreferencex(this);

        populaPreferenceList(timesInicioPartida, listaNomesStrings);

        String chaveTimesPartida = "prefTimesPartida" + AppGlobal.getInstance().cp_atual;

        timesInicioPartida.setKey(chaveTimesPartida);

        timesInicioPartida.setTitle(R.string.times_para_inicio);

        timesInicioPartida.setSummary(getResources().getString(R.string.sel_time_desejado));
        timesInicioPartida.setPersistent(true);
        catNotificacao.addPreference(timesInicioPartida);

        // Same pattern as the goal alert: the team list depends on its own checkbox, and the saved
        // index is restored by the loop below.
        timesInicioPartida.setDependency(chaveInicioPartida);

        nomeTimes = prefs.getString(chaveTimesPartida, "");

        parts = nomeTimes.replaceAll("[^\\d]", ";").split(";");

        for (String id: parts) {

            if (id.isEmpty())
                continue;

            try {
                int indiceTime = Integer.parseInt(id);
                if (indiceTime >= 0 && indiceTime < listaTimes.size()) {
                    timesInicioPartida.setValueIndex(indiceTime);
                    break;
                }
            } catch (Exception e) {
                Log.d(TAG, "Falha recuperando id time partida: " + e.getMessage());
            }

        }

        // Read last, so it is only set for the full-menu packages.
        telaMenorOld = prefs.getBoolean("prefTelaMenor", false);

    }

    /**
     * Entries and values are the same names, so whatever this list stores is team names; a null
     * preference is left untouched.
     */
    private void populaPreferenceList(MultiSelectListPreferencex listaPref, String[] listaNomesStrings) {

        if (listaPref != null){

            String[] entries = new String[listaNomesStrings.length];
            String[] entryValues = new String[listaNomesStrings.length];

            int i = 0;
            for (String st : listaNomesStrings) {
                entries[i] = st;
                entryValues[i] = st;
                i++;
            }

            listaPref.setEntries(entries);
            listaPref.setEntryValues(entryValues);
        }

    }

    /**
     * Displays championship names but stores their ids as strings, keeping the order of the sorted
     * list.
     */
    private void populaCampeonato(MultiSelectListPreferencex campeonatoPref, List<Campeonato> listaCampeonato) {

        if (campeonatoPref != null){

            String[] entries = new String[listaCampeonato.size()];
            String[] entryValues = new String[listaCampeonato.size()];

            int i = 0;
            for (Campeonato c : listaCampeonato) {
                entries[i] = c.Nome;
                entryValues[i] = String.valueOf(c.Id);
                i++;
            }

            campeonatoPref.setEntries(entries);
            campeonatoPref.setEntryValues(entryValues);
        }


    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the checks below happen while the activity is already
        // finishing.
        super.onBackPressed();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean novoPrefUsarTimeZone = prefs.getBoolean("prefUsarTimeZone", false);

        String novoAtualPrefTimeZone = prefs.getString("prefTimeZone", "0");

        // A change to either the use-time-zone flag or the chosen zone (default "0") triggers a
        // reload through a new standings fragment instance.
        if (prefUsarTimeZone != novoPrefUsarTimeZone || !atualPrefTimeZone.equals(novoAtualPrefTimeZone))
            ClassificadosFragment.newInstance().getTudoExterno();

        boolean novoTelaMenor = prefs.getBoolean("prefTelaMenor", false);

        // Only full-menu packages captured the entry value, so only they compare it.
        if (menuTodos && telaMenorOld != novoTelaMenor)
            RodadasFragment.atualizarAdapter();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home button goes through onBackPressed so that the same change checks
            // run.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
