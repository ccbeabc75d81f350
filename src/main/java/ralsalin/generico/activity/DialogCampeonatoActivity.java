/*
 * Shows the user's favourite championships from AppGlobal in a list split into sections by their
 * Grupo, and records the one tapped as the current championship. onCreate builds the distinct
 * group names and a SecaoAdapter whose header rows show each caption, installs the click handler,
 * then calls atualizarTela to fill the sections. A tap closes the activity, stores the choice in
 * AppGlobal and in preferences, retitles MainActivity's action bar, asks ClassificadosFragment to
 * reload, and may show a one-time notice through MainActivity.
 */
package ralsalin.generico.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.adapter.CampeonatoAdapter;
import ralsalin.generico.adapter.SecaoAdapter;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.fragment.ClassificadosFragment;
import ralsalin.generico.model.Campeonato;
import ralsalin.generico.util.Arquivo;

import java.util.ArrayList;
import java.util.List;
import ralsalin.generico.constants.Constantes;

public class DialogCampeonatoActivity extends AppCompatActivity {

    private static String TAG = "DialogCampeonato";
    private ListView listView;
    private List<String> groups;
    private SecaoAdapter secaoAdapter;
    private List<Campeonato> campeonatoList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_campeonato);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        setTitle(R.string.campeonatos);

        listView = (ListView) findViewById(R.id.listView);
        campeonatoList = AppGlobal.getInstance().getCampeonatosFavorito();

        // Each distinct Grupo is kept once, in first-seen order: Grupo values A, B, A give [A, B].
        // A null or empty favourites list leaves this empty, so the single fallback caption below
        // is used.
        groups = new ArrayList<>();
        if (campeonatoList != null) {
            for (Campeonato c : campeonatoList) {
                if (!groups.contains(c.Grupo))
                    groups.add(c.Grupo);
            }
        }
        if (groups.size() == 0)
            groups.add(getString(R.string.campeonatos));

        secaoAdapter = new SecaoAdapter() {
            @Override
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Headers are inflated with MainActivity's inflater and reused through
                    // convertView, so only the caption text changes per row.
                    LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();
                    convertView = inflater.inflate(R.layout.lances_grupo_view, null);
                }
                TextView tvHeader = (TextView) convertView.findViewById(R.id.tvGrupoView);
                tvHeader.setText(caption);
                return convertView;
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Campeonato selected;
                try {
                    // Any failure while resolving the tapped row is caught below, such as a cast
                    // of a non-Campeonato item or an index out of range. The tap is then ignored
                    // and nothing is stored.
                    if (secaoAdapter.getCount() > 0) {
                        selected = (Campeonato) secaoAdapter.getItem(position);
                    } else {
                        selected = campeonatoList.get(position);
                    }
                } catch (Exception ex) {
                    Log.d(TAG, "Falha click campeonato: " + position);
                    return;
                }
                // finish() only schedules the close, so the remaining steps still run and update
                // the shared state that MainActivity reads.
                finish();
                AppGlobal.getInstance().cp_atual = selected.Id;
                if (MainActivity.getInstance().getSupportActionBar() != null)
                    MainActivity.getInstance().getSupportActionBar().setTitle(selected.Nome);

                Arquivo.gravarPreference(AppGlobal.getInstance(), "cp_atual", selected.Id);
                Arquivo.gravarPreference(AppGlobal.getInstance(), Constantes.ARQUIVO_CAMPEONATO_MENU, selected.Nome);

                ClassificadosFragment.newInstance().getTudoExterno();

                // For a championship with TempoReal 0 the notice shows once per championship. The
                // key joins "aviso_temporeal" with the Id, so Id 7 gives "aviso_temporeal7", and
                // it is set to "S" after the dialog is shown.
                if (selected.TempoReal == 0) {
                    if("N" == Arquivo.obterPreference(AppGlobal.getInstance(), "aviso_temporeal" + selected.Id, "N")){
                        String msgAviso = getString(R.string.aviso_temporeal);
                        exibeMsgInformacao(msgAviso, "Aviso");
                        Arquivo.gravarPreference(AppGlobal.getInstance(), "aviso_temporeal" + selected.Id, "S");
                    }
                }
            }
        });
        atualizarTela();
    }


    /**
     * Sections are added only while the adapter is empty, so repeat calls just refresh it. One
     * group puts the whole list in one section, while groups [A, B] give two sections filtered by
     * getCampeonatosByGroup.
     */
    private void atualizarTela() {
        if (secaoAdapter.getCount() == 0) {
            if (groups.size() == 1) {
                CampeonatoAdapter campeonatoAdapter = new CampeonatoAdapter(this, campeonatoList);
                secaoAdapter.addSection(groups.get(0), campeonatoAdapter);
            } else {
                for (String group : groups) {
                    List<Campeonato> campeonatos = getCampeonatosByGroup(group);
                    CampeonatoAdapter campeonatoAdapter = new CampeonatoAdapter(this, campeonatos);
                    secaoAdapter.addSection(group, campeonatoAdapter);
                }
            }
            listView.setAdapter(secaoAdapter);
        }
        secaoAdapter.notifyDataSetChanged();
    }


    /**
     * Matches Grupo exactly and case-sensitively, and entries whose Grupo is null are never added.
     */
    private List<Campeonato> getCampeonatosByGroup(String group) {
        List<Campeonato> listCamp = new ArrayList<>();
        for (Campeonato c : campeonatoList) {
            if (c.Grupo != null && c.Grupo.equals(group)) {
                listCamp.add(c);
            }
        }
        return listCamp;
    }


    private void exibeMsgInformacao(String msg, String titulo){
        // The builder uses MainActivity as its context, so the dialog belongs to that activity,
        // which stays open after this one calls finish(). Because it is not cancelable, only OK
        // closes it.
        AlertDialog.Builder alerta = new AlertDialog.Builder(MainActivity.getInstance(), R.style.AppTheme_DialogCampeonato);
        alerta.setTitle(titulo);
        alerta.setMessage(msg);
        alerta.setCancelable(false);
        alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alerta.create();
        alertDialog.show();
    }
}
