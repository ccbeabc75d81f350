/*
 * Shows one day's football games in a list grouped under championship headings, and lets the user
 * change the day, pick a championship or open a game. Games come from a day list cached in
 * AppGlobal, or are fetched over HTTP as JSON for the date in myCalendar. They are then filtered
 * to the favourite championships in preferences and split into one RodadasAdapter section per
 * NomeCampeonato inside a SecaoAdapter. Tapping a section header makes that championship current
 * and reloads the other fragments. Push score updates change the same Rodadas objects in place and
 * in TabelaPageFragment's list, then redraw on the UI thread. The shared instance lives in a
 * static field that onDestroy resets.
 */
package ralsalin.generico.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.activity.EventoViewPage;
import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.adapter.RodadasAdapter;
import ralsalin.generico.adapter.SecaoAdapter;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.controler.HttpControleClient;
import ralsalin.generico.model.PlacarGcm;
import ralsalin.generico.model.Rodadas;
import ralsalin.generico.util.Arquivo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class HojeFragment extends Fragment {

    private static final String TAG = "Hoje";


    private View rootView;
    /**
     * Games for the date in myCalendar after favourite filtering. A successful fetch replaces the
     * whole list, and JsonToHoje never leaves it null; it can be null only before the first load.
     */
    private List<Rodadas> rodadasList;
    /**
     * Holds one RodadasAdapter per championship, in the same order as the sections added to
     * secaoAdapter. It is always cleared together with secaoAdapter.
     */
    private List<RodadasAdapter> gruposAdapter;

    /**
     * The single instance handed out by newInstance. onDestroy sets it back to null, so the next
     * call builds a new fragment.
     */
    public static HojeFragment hojeFragment;
    private SecaoAdapter secaoAdapter;
    private Button btnJogo;
    private ListView listView;
    /**
     * The game last tapped. The item click listener sets it, and it is cleared when the game has
     * no event page to open, and again on destroy.
     */
    private Rodadas rodadaPlacar;
    /**
     * The date being shown. The arrow buttons and the date picker change it before each fetch, and
     * updateLabel prints it on btnJogo.
     */
    private Calendar myCalendar;


    /**
     * Creates the fragment only when no instance is held, so every caller gets the same object.
     */
    public static HojeFragment newInstance() {
        if (hojeFragment == null)
            hojeFragment = new HojeFragment();
        return hojeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Empties adapters left over from an earlier onCreateView of this same instance, so the new
     * view starts with no stale sections.
     */
    private void inicializaVariaveis() {
        if (secaoAdapter != null)
            secaoAdapter.clear();

        if (gruposAdapter != null)
            gruposAdapter.clear();

        gruposAdapter = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_hoje, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);

        // Runs before the new adapters are created below, so it only clears the ones from a
        // previous view.
        inicializaVariaveis();

        btnJogo = (Button) rootView.findViewById(R.id.btnJogo);
        final ImageButton btnAnterior = (ImageButton) rootView.findViewById(R.id.btnJogoAnt);
        final ImageButton btnProximo = (ImageButton) rootView.findViewById(R.id.btnJogoProx);

        myCalendar = Calendar.getInstance();
        // btnJogo must already be found above, because updateLabel writes to it.
        updateLabel();

        gruposAdapter = new ArrayList<>();
        secaoAdapter = new SecaoAdapter() {


            @Override
            protected View getHeaderView(String caption, final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.hoje_header, null);
                }

                final TextView tvGrupo = (TextView) convertView.findViewById(R.id.tvGrupoView);
                final ImageButton imgCampeonato = (ImageButton) convertView.findViewById(R.id.imgViewCamp);
                tvGrupo.setText(caption);

                // One listener serves both the championship icon and the caption, so tapping
                // either does the same switch.
                View.OnClickListener listenerCampeonato = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (secaoAdapter.getAdapter(position) != null) {

                            RodadasAdapter adapterSelecionado = (RodadasAdapter) secaoAdapter.getAdapter(position);
                            // The championship is read from the first game of the section.
                            // getGrupoRodadas puts games of only one NomeCampeonato into each
                            // section, and a section is created only for a name that has at least
                            // one game.
                            String nomeCampeonato = adapterSelecionado.getItem(0).NomeCampeonato;
                            if (nomeCampeonato.lastIndexOf("-") > 0) {

                                // Keeps the text before the last hyphen, minus the one character
                                // in front of it. For example, "Copa - Grupo 1" has its hyphen at
                                // index 5, so substring(0, 4) gives "Copa". A name without a
                                // hyphen is kept whole.
                                nomeCampeonato = nomeCampeonato.substring(0, nomeCampeonato.lastIndexOf("-") - 1);
                            }

                            // Makes the championship current in AppGlobal, then saves its id and
                            // trimmed name to preferences so the choice outlasts this screen.
                            AppGlobal.getInstance().cp_atual = adapterSelecionado.getItem(0).CampeonatoId;

                            if (MainActivity.getInstance().getSupportActionBar() != null) {
                                MainActivity.getInstance().getSupportActionBar().setTitle(nomeCampeonato);
                            }

                            Arquivo.gravarPreference(AppGlobal.getInstance(), "cp_atual", adapterSelecionado.getItem(0).CampeonatoId);
                            Arquivo.gravarPreference(AppGlobal.getInstance(), Constantes.ARQUIVO_CAMPEONATO_MENU, nomeCampeonato);

                            // The table's game list is reset to empty first. Then classification,
                            // table page 1 and the rounds are reloaded for the new cp_atual.
                            TabelaPageFragment.setRodadasList(new ArrayList<Rodadas>());
                            ClassificadosFragment.newInstance().getTudoExterno();
                            TabelaPageFragment.newInstance().setPage(1);
                            RodadasFragment.newInstance().inicializaRodada();
                        }
                    }

                };

                imgCampeonato.setOnClickListener(listenerCampeonato);
                tvGrupo.setOnClickListener(listenerCampeonato);

                return (convertView);
            }

        };


        // Clears the list at once, moves the date back one day and fetches it. Calendar.add rolls
        // across month and year ends, so the first day of a month steps back to the last day of
        // the previous one.
        btnAnterior.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The list is cleared before the request, so old games are not shown under the new
                // date while the response is pending.
                clearAdapter();
                myCalendar.add(Calendar.DATE, -1);
                getHttpHoje(myCalendar.getTime());
                updateLabel();
            }
        });

        btnProximo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                clearAdapter();
                myCalendar.add(Calendar.DATE, +1);
                getHttpHoje(myCalendar.getTime());
                updateLabel();
            }
        });

        prepararButtonJogo();

        // The position is a row of the sectioned list. It indexes rodadasList directly only when
        // the sectioned adapter is empty.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                try {

                    // A row that isn't a game, or any other failure while reading it, is caught
                    // here. The tap is logged and ignored.
                    if (secaoAdapter.getCount() > 0)
                        rodadaPlacar = (Rodadas) secaoAdapter.getItem(position);
                    else
                        rodadaPlacar = rodadasList.get(position);

                } catch (Exception e) {
                    Log.d(TAG, "Falha click rodada: " + position);
                    return;
                }

                // Asks TabelaPageFragment whether the game is in progress. Only when it is not
                // does it ask whether the game was already played, using the same TEMPO_PLACAR
                // bounds for both checks.
                boolean jogando = TabelaPageFragment.temJogoNaRodada(rodadaPlacar, Constantes.TEMPO_PLACAR_INI, Constantes.TEMPO_PLACAR_FIM);
                boolean jaTeveJogo = false;
                if (!jogando)
                    jaTeveJogo = TabelaPageFragment.jaTeveJogo(rodadaPlacar, Constantes.TEMPO_PLACAR_INI, Constantes.TEMPO_PLACAR_FIM);


                // A game that is neither live nor played opens only if it has a match URL. The
                // literal string "null" counts as missing, just like null and an empty string.
                if (!jogando && !jaTeveJogo) {
                    if (rodadaPlacar.UrlConfronto == null || rodadaPlacar.UrlConfronto.equals("null") || rodadaPlacar.UrlConfronto.isEmpty()) {
                        rodadaPlacar = null;
                        exibeMsgInformacao(
                                MainActivity.getInstance().getString(R.string.sem_evento),
                                MainActivity.getInstance().getString(R.string.informacao)
                        );
                        return;
                    }
                }

                // The event screen gets the game's teams, score, penalties, place, times, crests
                // and URL. It also gets the current official round and the tapped row position.
                Intent it = new Intent(MainActivity.getInstance(), EventoViewPage.class);
                it.putExtra("time_mandante", rodadaPlacar.NomeMandante);
                it.putExtra("time_visitante", rodadaPlacar.NomeVisitante);
                it.putExtra("placar_mandante", rodadaPlacar.PlacarMandante);
                it.putExtra("placar_visitante", rodadaPlacar.PlacarVisitante);
                it.putExtra("url", rodadaPlacar.UrlConfronto);
                it.putExtra("hora", rodadaPlacar.Hora);
                it.putExtra("dataOriginal", rodadaPlacar.DataOriginal);

                it.putExtra("rodadaOficial", RodadasFragment.newInstance().rodadaOficial);
                it.putExtra("position", position);

                it.putExtra("jogando", jogando);
                it.putExtra("local", rodadaPlacar.LocalJogo);

                it.putExtra("data", rodadaPlacar.Data);

                it.putExtra("penalty1", rodadaPlacar.Penalty1);
                it.putExtra("penalty2", rodadaPlacar.Penalty2);
                it.putExtra("CampeonatoId", rodadaPlacar.CampeonatoId);


                it.putExtra("escudo_mandante", rodadaPlacar.UrlEscudoMandante);
                it.putExtra("escudo_visitante", rodadaPlacar.UrlEscudoVisitante);

                startActivity(it);

            }
        });


        rodadaPlacar = null;

        // Uses the cached day list when it holds games, and otherwise fetches the date in
        // myCalendar. Within this fragment, the cache is written only when the fetched date is
        // today.
        rodadasList = AppGlobal.getInstance().getHojeRodada();

        if (rodadasList == null || rodadasList.size() == 0)
            getHttpHoje(myCalendar.getTime());
        else
            atualizarTela(true);

        return rootView;
    }

    /**
     * Menu
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu before inflating this screen's menu, so entries from
        // other screens don't pile up.
        menu.clear();
        inflater.inflate(R.menu.menu_classificados, menu);

        // The refresh item is hidden on this screen, although onOptionsItemSelected still handles
        // it.
        MenuItem item_atualizar = menu.findItem(R.id.action_updateLista);
        if (item_atualizar != null)
            item_atualizar.setVisible(false);

        MenuItem menu_item_avaliacao = menu.findItem(R.id.action_avaliacao);

        // The rating item appears only from the third use onward. A num_usou of 0, 1 or 2 hides
        // it, and 3 or more leaves it visible.
        int num_usou = (Integer) Arquivo.obterPreference(MainActivity.getInstance(), "num_usou", 0);
        if (menu_item_avaliacao != null && num_usou < 3)
            menu_item_avaliacao.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_avaliacao: {

                // Finds the table fragment by its class-name tag. If it isn't present, the tap is
                // consumed and nothing is shown.
                TabelaPageFragment tabelaPageFragment = (TabelaPageFragment) MainActivity.getInstance().getSupportFragmentManager().findFragmentByTag(TabelaPageFragment.class.getName());
                if (tabelaPageFragment != null)
                    tabelaPageFragment.showAvaliacao(MainActivity.getInstance());

                return true;
            }

            case R.id.action_updateLista:


                try {

                    // Refreshes every ClassificadosFragment in this fragment manager, matched by
                    // simple class name. Any error is logged, and the item still counts as
                    // handled.
                    List<Fragment> fragAll = getFragmentManager().getFragments();

                    for (Fragment frag : fragAll) {

                        if (frag != null) {

                            if (frag.getClass().getSimpleName().equals(ClassificadosFragment.class.getSimpleName()))
                                ((ClassificadosFragment) frag).atualizarListaExterna();
                        }
                    }

                } catch (Exception e) {

                    Log.e(TAG, "onOptionsItemSelected ClassificadosFragment: " + e.getMessage());
                }

                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Mensagem Base
     */

    private void exibeMsgInformacao(String msg, String titulo) {

        // Builds a dialog whose only button, OK, just dismisses it.
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.getInstance(), R.style.AppTheme_DialogCampeonato);
        alert.setTitle(titulo);
        alert.setMessage(msg);


        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog d = alert.create();
        d.show();

    }

    /**
     * Atualiza a tela ListView
     */

    private void atualizarTela(boolean atualizar) {


        String[] nomesGrupos = getGrupos(rodadasList);

        if (atualizar) {

            // Both adapters are cleared first, so sections are rebuilt rather than appended to the
            // old ones.
            gruposAdapter.clear();
            secaoAdapter.clear();

            //novas view
            if (secaoAdapter.getCount() == 0) {
                for (String nomeGrupo : nomesGrupos) {
                    RodadasAdapter grupoViewAdapter = new RodadasAdapter(MainActivity.getInstance(), getGrupoRodadas(nomeGrupo, rodadasList));
                    gruposAdapter.add(grupoViewAdapter);
                    secaoAdapter.addSection(nomeGrupo, grupoViewAdapter);
                }

                listView.setAdapter(secaoAdapter);
            }

            for (RodadasAdapter adapter : gruposAdapter) {
                adapter.setRodadasList(adapter.getRodadasList());
                adapter.notifyDataSetChanged();
            }
        }

        secaoAdapter.notifyDataSetChanged();

        // Hides the spinner, and shows the "no games" message when the day's list is empty.
        showProgress(false, rodadasList.size() == 0);
    }

    /**
     * Retorna os nomes dos grupos
     */

    private String[] getGrupos(List<Rodadas> rodadas) {

        List<String> grupos = new ArrayList<>();
        for (Rodadas r : rodadas) {
            if (r.NomeCampeonato != null && !r.NomeCampeonato.equals("") && grupos.indexOf(r.NomeCampeonato) == -1)
                grupos.add(r.NomeCampeonato);
        }

        return grupos.toArray(new String[grupos.size()]);
    }

    /**
     * Retorna a lista de rodadas com o nome do grupo
     */

    private List<Rodadas> getGrupoRodadas(String nomeGrupo, List<Rodadas> todasRodadas) {

        List<Rodadas> rodadas = new ArrayList<>();
        for (Rodadas r : todasRodadas)
            if (nomeGrupo.equals(r.NomeCampeonato))
                rodadas.add(r);

        return rodadas;
    }

    private void getHttpHoje(final Date data) {

        final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        final String dataJogoParam = df.format(data);
        final String url = String.format(Constantes.url_hoje, AppGlobal.getInstance().getVersion(), dataJogoParam);
        Log.d(TAG, "url: " + url);

        // Shows the spinner before the request. The response callbacks later replace it with the
        // list or with the "no games" message.
        showProgress(true, false);

        HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Parses and redraws first. Then adding crests and converting dates for the same
                // list run on a new thread, so the list can appear before those steps finish.
                JsonToHoje(new String(responseBody));
                atualizarTela(true);
                // The background steps keep to this day's list, even if another day replaces
                // rodadasList meanwhile.
                final List<Rodadas> rodadasDia = rodadasList;

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        AppGlobal.getInstance().addTimeBrasao(rodadasDia);
                        AppGlobal.getInstance().converterDataRodadas(rodadasDia);

                        // Today is formatted with the same pattern as the request, so only the
                        // calendar day is compared, not the time of day.
                        String hoje = df.format(new Date());

                        if (hoje.equals(dataJogoParam))
                            AppGlobal.getInstance().setHojeRodada(rodadasDia);
                    }
                };

                Thread mythread = new Thread(runnable);
                mythread.start();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure may arrive with no body. The "no games" message is shown, and
                // rodadasList keeps whatever it held before.
                String html = responseBody == null ? "" : new String(responseBody);
                showProgress(false, true);
                Log.d(TAG, "Falha: " + html);
            }
        });
    }

    /**
     * Malformed JSON, an empty body or a JSON null leaves an empty list rather than the previous
     * one, so the screen shows "no games".
     */
    private void JsonToHoje(String json) {
        Gson gson = new GsonBuilder().create();
        Type target = new TypeToken<List<Rodadas>>() {
        }.getType();

        try {
            rodadasList = gson.fromJson(json, target);
            // An empty body or a JSON null parses to null.
            if (rodadasList == null) rodadasList = new ArrayList<>();
            filtrarCampeonatoFavorito();

        } catch (Exception e) {
            Log.d(TAG, "Erro fromJson JsonToHoje: " + e.getMessage());
            rodadasList = new ArrayList<>();
        }

    }

    private void filtrarCampeonatoFavorito() {

        if (rodadasList == null)
            return;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String prefCamps = sharedPref.getString("prefCampeonato", "");
        Log.d(TAG, "prefCamps " + prefCamps);
        prefCamps = prefCamps.replaceAll("[^\\d]", ";");
        String[] camps = prefCamps.split(";");
        if (camps.length == 0)
            return;

        if (prefCamps.isEmpty())
            return;

        List<Integer> campsInt = new ArrayList<>();
        for (String c : camps)
            if (!c.equals(""))
                campsInt.add(Integer.valueOf(c));

        if (campsInt.size() == 0)
            return;


        try {

            // Removes games through the iterator, because removing from the list inside a for-each
            // loop would throw ConcurrentModificationException.
            for (Iterator<Rodadas> it = rodadasList.iterator(); it.hasNext(); ) {
                Rodadas r = it.next();

                boolean achou = false;
                for (Iterator<Integer> itInt = campsInt.iterator(); itInt.hasNext(); ) {

                    Integer idCampeonato = itInt.next();
                    achou = r.CampeonatoId == idCampeonato;
                    if (achou)
                        break;
                }

                if (!achou)
                    it.remove();
            }


        } catch (Exception e) {

            Log.d(TAG, "Falha filtrarCampeonatoFavorito " + e.getMessage());
        }
    }

    public void atualizarTelaMomentoJogosPush(List<PlacarGcm> placares) {

        AppGlobal.getInstance().isAtualizandoPorGcm = true;

        if (placares == null || placares.size() == 0 || rodadasList == null)
            return;

        // Counts the scores not yet matched, so the outer loop stops once all have found a game;
        // for example, two scores with the first game matching one leave one pending. Each game
        // takes at most one score.
        int placaresPendentes = placares.size();
        boolean atualizou = false;

        for (Rodadas rodada : rodadasList) {

            if (placaresPendentes == 0)
                break;

            for (PlacarGcm placar : placares) {

                if (rodada.UrlConfronto != null && rodada.UrlConfronto.equals(placar.Url)) {

                    // Tempo and Periodo are strings parsed as numbers, so a value that isn't
                    // numeric throws out of this method. A Tempo of 990 or more is accepted. So is
                    // a Tempo from 0 to 99, and a negative Tempo when Periodo is above 0. For
                    // example, 45 and 995 pass, while 500 does not.
                    if (Integer.valueOf(placar.Tempo) >= 990 ||
                            Integer.valueOf(placar.Tempo) >= 990 && Integer.valueOf(placar.Tempo) <= 999 ||
                            (Integer.valueOf(placar.Tempo) <= 99 &&
                                    (Integer.valueOf(placar.Periodo) > 0 || Integer.valueOf(placar.Tempo) >= 0)

                            )
                            ) {


                        rodada.Tempo = Integer.valueOf(placar.Tempo);
                        rodada.P = Integer.valueOf(placar.Periodo);


                        // Copies the game into the first game of TabelaPageFragment's list that
                        // has the same URL, so the table screen shows the same values.
                        for (Rodadas rodadaTabela : TabelaPageFragment.getRodadasList()) {

                            if (rodadaTabela.UrlConfronto != null && rodadaTabela.UrlConfronto.equals(rodada.UrlConfronto)) {
                                rodadaTabela.PlacarMandante = rodada.PlacarMandante;
                                rodadaTabela.PlacarVisitante = rodada.PlacarVisitante;
                                rodadaTabela.P = rodada.P;
                                rodadaTabela.Tempo = rodada.Tempo;
                                break;
                            }
                        }

                        atualizou = true;
                    }

                    // The score counts as handled even when its Tempo fails the check, so it is
                    // not looked for again in later games.
                    placaresPendentes--;
                    break;
                }

            }

        }

        atualizarTelaPlacarMomentoPush(placares, atualizou);

    }

    private boolean atualizarTelaPlacarMomentoPush(List<PlacarGcm> placares, boolean atualizou) {

        if (placares == null || placares.size() == 0)
            return false;

        int placaresPendentes = placares.size();

        boolean achouNaLista = false;

        for (Rodadas rodada : rodadasList) {

            if (placaresPendentes == 0)
                break;

            for (PlacarGcm placar : placares) {

                if (rodada.UrlConfronto != null && rodada.UrlConfronto.equals(placar.Url)) {

                    rodada.PlacarMandante = Integer.valueOf(placar.Placar1);
                    rodada.PlacarVisitante = Integer.valueOf(placar.Placar2);

                    placaresPendentes--;
                    achouNaLista = true;
                    break;
                }

            }

        }

        if (achouNaLista || atualizou) {

            // The redraw is posted to the UI thread because list views can only be changed there.
            // It uses atualizar false, since the Rodadas objects were edited in place.
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    atualizarTela(false);
                }
            });

            return true;

        }

        return false;
    }

    private void showProgress(final boolean mostrar, final boolean exibirSemJogos) {

        final LinearLayout layProgress = (LinearLayout) rootView.findViewById(R.id.layProgress);
        final FragmentActivity activity = getActivity();

        final TextView tvMsg = (TextView) rootView.findViewById(R.id.tvMsg);

        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);


        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mostrar) {
                        tvMsg.setText("");
                        progressBar.setVisibility(View.VISIBLE);
                        layProgress.setVisibility(View.VISIBLE);

                    } else {
                        if (exibirSemJogos) {
                            progressBar.setVisibility(View.INVISIBLE);
                            tvMsg.setText(R.string.sem_jogos);
                            layProgress.setVisibility(View.VISIBLE);
                        } else {
                            layProgress.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Keeps the overlay drawn above the list in every state.
                    layProgress.bringToFront();
                }
            });
    }

    private void prepararButtonJogo() {


        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(year, monthOfYear, dayOfMonth);
                updateLabel();
                clearAdapter();
                getHttpHoje(myCalendar.getTime());
            }

        };

        btnJogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(MainActivity.getInstance(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

    }

    private void updateLabel() {

        String myFormat = "EEE dd/MM";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        btnJogo.setText(sdf.format(myCalendar.getTime()));
    }

    private void clearAdapter() {

        gruposAdapter.clear();
        secaoAdapter.clear();
        listView.setAdapter(secaoAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "hoje start");
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "hoje destroy");

        rodadaPlacar = null;
        hojeFragment = null;
    }

}
