/*
 * Shows one round of a championship's fixtures, or every fixture of a favourite team, in a list,
 * and keeps their scores live. The full fixture list comes from TabelaPageFragment.
 * getProximaRodada picks the round to open, getRodadaAtual or getRodadasPorTime cut out the subset
 * to show, and atualizarTela binds that subset either as a flat list or split into one section per
 * group. Scores arrive from three sources: a repeating HTTP poll started in onCreate, pushed
 * PlacarGcm lists, and a Firestore snapshot listener. Each source writes into the shared Rodadas
 * objects, saves the cached JSON and redraws. onCreateView must run before the external refresh
 * entry point, which checks the criado flag first.
 */
package ralsalin.generico.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import ralsalin.generico.R;
import ralsalin.generico.activity.DialogCampeonatoActivity;
import ralsalin.generico.activity.EventoViewPage;
import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.adapter.CustomBrasaoAdapter;
import ralsalin.generico.adapter.RodadaGridAdapter;
import ralsalin.generico.adapter.RodadasAdapter;
import ralsalin.generico.adapter.SecaoAdapter;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.controler.HttpControleClient;
import ralsalin.generico.model.BrasileiraoTudo;
import ralsalin.generico.model.Campeonato;
import ralsalin.generico.model.MomentoJogos;
import ralsalin.generico.model.PlacarGcm;
import ralsalin.generico.model.Rodadas;
import ralsalin.generico.model.TimeBrasao;
import ralsalin.generico.util.Arquivo;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance is kept in rodadasFragment and handed out by newInstance, and the
 * static methods reach the fragment's state through it.
 */
public class RodadasFragment extends Fragment {

    private static final String TAG = "Rodadas";

    /**
     * Round currently on screen. The arrows and the round grid change it, and getRodadaAtual
     * filters by it.
     */
    private int rodadaAtual;
    /**
     * Round computed by getProximaRodada. Navigation does not move it. It is passed to the round
     * grid, to the event screen, and to the live-game check in timerTempoRodadas.
     */
    public int rodadaOficial;
    private ListView listView;
    /**
     * Static, so the flat-list adapter outlives a view recreation. atualizarTela reattaches it
     * whenever the current ListView holds a different adapter.
     */
    private static RodadasAdapter adapterRodada;
    private SecaoAdapter secaoAdapter;
    /**
     * One adapter per group section, refilled on each grouped redraw. It is null until the first
     * grouped redraw and after inicializaVariaveis.
     */
    private List<RodadasAdapter> gruposAdapter;
    private ImageButton btnRodadaAnt;
    private Button btnRodadaAtual;
    private ImageButton btnRodadaProx;
    private ImageButton btnMeuTime;
    /**
     * rodadasList is the subset on screen. rodadasListTodas holds every fixture of the
     * championship, and it is what every score update writes into.
     */
    private List<Rodadas> rodadasList;
    private List<Rodadas> rodadasListTodas;
    /**
     * Handle of the Firestore listener, kept so that a new registration can replace the old one
     * and onStop can remove it.
     */
    private ListenerRegistration mPlacarRegistration;
    private ProgressDialog pDialog;
    /**
     * Values stored as the tag of btnMeuTime. The tag is the only record of whether the team
     * filter is on.
     */
    private static final int TIME_FILTRADO = 1;
    private static final int TIME_NAO_FILTRADO = 2;
    /**
     * Set by inicializaVariaveis during onCreateView. atualizarTelaExterna returns at once while
     * it is false.
     */
    boolean criado = false;
    /**
     * Set true by the redraw runnables that the score methods post, so callers can skip a second
     * atualizarTela. It is reset at the start of each score pass and at the end of
     * atualizarTelaExterna.
     */
    private boolean atualizouTelaRodadasPlacar = false;
    /**
     * True once getProximaRodada has settled on a round. While it is false, atualizarTelaExterna
     * recomputes the round on every call.
     */
    private boolean achouRodada = false;
    /**
     * Game opened from the list. onStart copies back any score and penalty values that the event
     * screen left in TabelaPageFragment, then clears this field.
     */
    private Rodadas rodadaPlacar;
    /**
     * True between onStop and onStart. timerTempoRodadas returns early while it is set.
     */
    private boolean emStop;
    /**
     * Suppresses the goal sound and toast on the first score pass after the view is set up, when
     * the stored scores are only catching up.
     */
    private boolean primeiraVez;
    /**
     * Championship id that the current state was built for. A different AppGlobal.cp_atual makes
     * atualizarTelaExterna reinitialise.
     */
    private int cp_atual;
    /**
     * Last polled list of live-game entries. setTempoRodadasFromJson replaces it, a push sets it
     * to null, and inicializaVariaveis empties it.
     */
    private List<MomentoJogos> momentoJogosList;
    /**
     * Time of the last push. timerTempoRodadas switches to server polling once more than 120
     * seconds pass without a push.
     */
    private Date ultimaExecPlacarGcm; //ultima execucao recebeu placar gcm
    /**
     * True only while atualizarTelaExterna runs. It keeps atualizarTelaPlacarMomento from sounding
     * a goal during that refresh.
     */
    private boolean isTelaExterna;

    public static RodadasFragment rodadasFragment;

    /**
     * Creates the instance on the first call only. Later calls return the same object, including
     * after its view has been destroyed.
     */
    public static RodadasFragment newInstance() {
        if (rodadasFragment == null) {
            rodadasFragment = new RodadasFragment();
        }
        return rodadasFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is cleared just before it is tested, so the block below runs on every onCreate,
        // and the flag ends up true afterwards.
        MainActivity.exibiuCreateRodadas = false;
        if (!MainActivity.exibiuCreateRodadas) {
            // Starts in push mode. Until 120 seconds pass without a push, timerTempoRodadas skips
            // polling unless Constantes.PLACAR_POR_SERVER is already on.
            AppGlobal.getInstance().isAtualizandoPorGcm = true;
            ultimaExecPlacarGcm = Calendar.getInstance().getTime();
            cp_atual = AppGlobal.getInstance().cp_atual;
            achouRodada = false;

            //Dispara o temporizador de placares
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    timerTempoRodadas();
                    // The runnable posts itself again after each run, so the poll repeats every
                    // Constantes.TEMPO_PLACAR_RODADA milliseconds. While the fragment is stopped,
                    // the emStop check in timerTempoRodadas turns each run into a no-op.
                    new Handler().postDelayed(this, Constantes.TEMPO_PLACAR_RODADA);
                }
            }, 1000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs four seconds after creation. validarFusoHorario itself returns if the
                    // fragment is no longer attached by then.
                    validarFusoHorario();
                }
            }, 4000);
        }
        MainActivity.exibiuCreateRodadas = true;
    }

    /**
     * Resets the per-view state. It is called from onCreateView, and from atualizarTelaExterna
     * when the championship changes. It clears the section adapters so that the next grouped
     * atualizarTela rebuilds them.
     */
    private void inicializaVariaveis() {
        criado = true;
        primeiraVez = true;

        momentoJogosList = new ArrayList<>();
        atualizouTelaRodadasPlacar = false;
        isTelaExterna = false;

        if (secaoAdapter != null) {
            secaoAdapter.clear();
        }

        if (gruposAdapter != null) {
            gruposAdapter.clear();
        }
        gruposAdapter = null;
    }

    /**
     * Recomputes the round from fixture dates and makes it both the shown round and the official
     * round.
     */
    public void inicializaRodada() {
        rodadaAtual = getProximaRodada();
        rodadaOficial = rodadaAtual;
    }

    /**
     * Replaces the flat adapter with a new one over the shared instance's list, then redraws.
     * Because the new adapter is not the ListView's adapter, atualizarTela attaches it. Nothing
     * happens before a flat redraw has created the first adapter.
     */
    public static void atualizarAdapter() {
        if (adapterRodada != null) {
            adapterRodada = new RodadasAdapter(MainActivity.getInstance(), newInstance().rodadasList);
            RodadasAdapter.trocarLayout = true;
            newInstance().atualizarTela();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        PreferenceManager.getDefaultSharedPreferences(getActivity());
        View view = inflater.inflate(R.layout.fragment_rodadas, container, false);
        listView = (ListView) view.findViewById(R.id.listView);

        // Runs before the buttons are looked up. It only touches the adapters and flags, not the
        // views.
        inicializaVariaveis();

        gruposAdapter = null;
        btnRodadaAnt = (ImageButton) view.findViewById(R.id.btnRodadaAnt);
        btnRodadaProx = (ImageButton) view.findViewById(R.id.btnRodadaProx);
        btnRodadaAtual = (Button) view.findViewById(R.id.btnRodada);
        btnMeuTime = (ImageButton) view.findViewById(R.id.btnMeuTime);

        // Every new view starts with the team filter off, whatever it was before.
        btnMeuTime.setTag(TIME_NAO_FILTRADO);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btnRodadaAnt:
                        showRodadaAnterior();
                        break;
                    case R.id.btnRodadaProx:
                        showRodadaProxima();
                        break;
                    case R.id.btnRodada:
                        showRodadaGrid();
                        break;
                    case R.id.btnMeuTime:
                        showMeuTime(true);
                        break;
                }
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // In grouped mode the click position indexes the section adapter, whose
                    // positions include the header rows. Any failure while looking up or casting
                    // the row is logged, and the click is ignored.
                    if (secaoAdapter.getCount() > 0) {
                        rodadaPlacar = (Rodadas) secaoAdapter.getItem(position);
                    } else {
                        rodadaPlacar = rodadasList.get(position);
                    }
                } catch (Exception erro) {
                    Log.d(TAG, "Falha click rodada: " + position);
                    return;
                }

                boolean jogando = TabelaPageFragment.temJogoNaRodada(rodadaPlacar, Constantes.TEMPO_PLACAR_INI, Constantes.TEMPO_PLACAR_FIM);
                boolean ja_teve_jogo = !jogando && TabelaPageFragment.jaTeveJogo(rodadaPlacar, Constantes.TEMPO_PLACAR_INI, Constantes.TEMPO_PLACAR_FIM);
                // A game that is neither live nor past opens only if it has a confronto URL. An
                // empty string or the literal text "null" counts as no URL, and the user gets an
                // information dialog instead.
                if (!jogando && !ja_teve_jogo && (rodadaPlacar.UrlConfronto == null || rodadaPlacar.UrlConfronto.equals("null") || rodadaPlacar.UrlConfronto.isEmpty())) {
                    rodadaPlacar = null;
                    exibeMsgInformacao(MainActivity.getInstance().getString(R.string.sem_evento), MainActivity.getInstance().getString(R.string.informacao));
                    return;
                }

                // The game stays in rodadaPlacar so that onStart can apply the results returned by
                // the event screen.
                Intent it = new Intent(MainActivity.getInstance(), EventoViewPage.class);
                it.putExtra("time_mandante", rodadaPlacar.NomeMandante);
                it.putExtra("time_visitante", rodadaPlacar.NomeVisitante);
                it.putExtra("placar_mandante", rodadaPlacar.PlacarMandante);
                it.putExtra("placar_visitante", rodadaPlacar.PlacarVisitante);
                it.putExtra("url", rodadaPlacar.UrlConfronto);
                it.putExtra("hora", rodadaPlacar.Hora);
                it.putExtra("dataOriginal", rodadaPlacar.DataOriginal);
                it.putExtra("rodadaOficial", rodadaOficial);
                it.putExtra("position", position);
                it.putExtra("jogando", jogando);
                it.putExtra("local", rodadaPlacar.LocalJogo);
                it.putExtra("data", rodadaPlacar.Data);
                it.putExtra("penalty1", rodadaPlacar.Penalty1);
                it.putExtra("penalty2", rodadaPlacar.Penalty2);
                it.putExtra("CampeonatoId", -1);
                it.putExtra("escudo_mandante", rodadaPlacar.UrlEscudoMandante);
                it.putExtra("escudo_visitante", rodadaPlacar.UrlEscudoVisitante);
                startActivity(it);
            }
        });

        // Must come after the button lookups above, because it sets btnMeuTime's image and
        // description.
        atualizaTimeFavorito();

        // Section headers reuse the recycled view when one is given, and only set its caption
        // text.
        secaoAdapter = new SecaoAdapter() {
            @Override
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.lances_grupo_view, null);

                TextView textView = (TextView) convertView.findViewById(R.id.tvGrupoView);
                textView.setText(caption);

                return convertView;
            }
        };

        btnRodadaAnt.setOnClickListener(onClickListener);
        btnRodadaProx.setOnClickListener(onClickListener);
        btnRodadaAtual.setOnClickListener(onClickListener);
        btnMeuTime.setOnClickListener(onClickListener);

        rodadasListTodas = new ArrayList<>();
        rodadasList = new ArrayList<>();
        rodadaPlacar = null;
        ultimaExecPlacarGcm = Calendar.getInstance().getTime();

        // Only when TabelaPageFragment already holds fixtures. Otherwise the list stays empty
        // until atualizarTelaExterna fills it.
        if (TabelaPageFragment.getRodadasList().size() > 0) {
            rodadasListTodas = TabelaPageFragment.getRodadasList();
            inicializaRodada();
            rodadasList = getRodadaAtual(rodadaAtual);
            atualizarTela();
        }

        emStop = false;

        // Here the Firestore listener is registered only for package names containing either of
        // these two words. atualizarTelaExterna registers it for any package.
        if (AppGlobal.getInstance().getPackageName().toLowerCase().contains("menutodos") || AppGlobal.getInstance().getPackageName().toLowerCase().contains("menudebug"))
            addEventFirebasePlacar(rodadasListTodas);

        return view;
    }

    /**
     * Shows the favourite team's crest on btnMeuTime, or a help icon with the dark theme colour.
     * The favourite is stored per championship, under ARQUIVO_NOME_TIME plus the championship id.
     * It is shown only when its crest URL is known.
     */
    private void atualizaTimeFavorito() {
        boolean timeFavorito = false;
        String nomeTime = (String) Arquivo.obterPreference(MainActivity.getInstance(), Constantes.ARQUIVO_NOME_TIME + AppGlobal.getInstance().cp_atual, "");
        if (!nomeTime.isEmpty()) {
            TimeBrasao timeBrasao = AppGlobal.getInstance().getTimeBrasao(nomeTime);
            if (timeBrasao != null && timeBrasao.UrlEscudo != null && !timeBrasao.UrlEscudo.isEmpty()) {
                // The crest is loaded through a temporary SimpleDraweeView. The button gets
                // whatever drawable that view holds at this moment.
                SimpleDraweeView imagemEscudo = new SimpleDraweeView(MainActivity.getInstance());
                imagemEscudo.setImageURI(Uri.parse(timeBrasao.UrlEscudo));
                btnMeuTime.setImageDrawable(imagemEscudo.getDrawable());
                btnMeuTime.setContentDescription(timeBrasao.Time);
                timeFavorito = true;
            }
        }

        if (!timeFavorito) {
            btnMeuTime.setImageResource(R.drawable.ic_action_help);
            btnMeuTime.setBackgroundColor(corDoTema(R.attr.myPrimaryDark));
            btnMeuTime.setContentDescription("");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_rodadas, menu);

        // The rating item stays hidden until the stored use count reaches 3.
        MenuItem menuItemAvaliacao = menu.findItem(R.id.action_avaliacao);
        int numUsou = (int) Arquivo.obterPreference(MainActivity.getInstance(), "num_usou", 0);
        if (menuItemAvaliacao != null && numUsou < 3)
            menuItemAvaliacao.setVisible(false);

        MenuItem menuItemCampeonato = menu.findItem(R.id.action_campeonato);
        if (menuItemCampeonato != null) {
            // The championship picker is shown only for package names containing one of these
            // three words.
            if (!AppGlobal.getInstance().getPackageName().toLowerCase().contains("menutodos") && !AppGlobal.getInstance().getPackageName().toLowerCase().contains("menudebug") && !AppGlobal.getInstance().getPackageName().toLowerCase().contains("copabrasil")) {
                menuItemCampeonato.setVisible(false);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_meu_time_favorito:
                // The explanation dialog appears once per championship, because the shown flag is
                // stored right after it.
                boolean show_msg = (boolean) Arquivo.obterPreference(MainActivity.getInstance(), Constantes.ARQUIVO_SHOWMSGMEUTIME + AppGlobal.getInstance().cp_atual, false);
                if (!show_msg) {
                    exibeMsgInformacao(MainActivity.getInstance().getString(R.string.show_msg_meu_time), MainActivity.getInstance().getString(R.string.informacao));
                    Arquivo.gravarPreference(MainActivity.getInstance(), Constantes.ARQUIVO_SHOWMSGMEUTIME + AppGlobal.getInstance().cp_atual, true);
                }
                // Passing false opens the team picker even when a favourite is already stored, so
                // the favourite can be changed from the menu.
                showMeuTime(false); return true;
            case R.id.action_avaliacao: {
                TabelaPageFragment tabelaPageFragment = (TabelaPageFragment) MainActivity.getInstance().getSupportFragmentManager().findFragmentByTag(TabelaPageFragment.class.getName());
                if (tabelaPageFragment != null)
                    tabelaPageFragment.showAvaliacao(MainActivity.getInstance());
                return true;
            }
            case R.id.action_campeonato: {
                openDialogCampeonato(getActivity());
                return true;
            }
            case R.id.action_updateLista: {
                try {
                    // Asks every ClassificadosFragment in this fragment manager to reload its
                    // list. Failures are only logged.
                    List<Fragment> fragmentList = getFragmentManager().getFragments();
                    for (Fragment item_frag : fragmentList) {
                        if (item_frag != null && item_frag.getClass().getSimpleName().equals(ClassificadosFragment.class.getSimpleName())) {
                            ((ClassificadosFragment) item_frag).atualizarListaExterna();
                        }
                    }
                } catch (Exception erro) {
                    Log.e(TAG, "onOptionsItemSelected ClassificadosFragment: " + erro.getMessage());
                }
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Redraws the current round, or the favourite team's fixtures when the filter is on. Round 0
     * means unset and is replaced by the computed round.
     */
    private void showRodada() {
        if (rodadaAtual == 0)
            rodadaAtual = getProximaRodada();
        if ((int) btnMeuTime.getTag() == TIME_FILTRADO)
            rodadasList = getRodadasPorTime((String) Arquivo.obterPreference(MainActivity.getInstance(), Constantes.ARQUIVO_NOME_TIME + AppGlobal.getInstance().cp_atual, ""));
        else
            rodadasList = getRodadaAtual(rodadaAtual);
        atualizarTela();
    }

    /**
     * Ignored while the team filter is on. Past the last round the counter is put back and nothing
     * redraws. With 38 rounds, round 38 becomes 39, is reset to 38, and the method returns.
     */
    private void showRodadaProxima() {
        if ((int) btnMeuTime.getTag() == TIME_FILTRADO)
            return;
        rodadaAtual++;
        if (rodadaAtual > TabelaPageFragment.getConfigApp().getNumRodadas()) {
            rodadaAtual = TabelaPageFragment.getConfigApp().getNumRodadas();
            return;
        }
        showRodada();
    }

    /**
     * Same clamp at the low end. From round 1 the counter goes to 0, is reset to 1, and nothing
     * redraws.
     */
    private void showRodadaAnterior() {
        if ((int) btnMeuTime.getTag() == TIME_FILTRADO)
            return;
        rodadaAtual--;
        if (rodadaAtual <= 0) {
            rodadaAtual = 1;
            return;
        }
        showRodada();
    }

    /**
     * Grid of round numbers, with the official round passed to RodadaGridAdapter. Positions are
     * zero-based, so tapping cell 0 shows round 1.
     */
    private void showRodadaGrid() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                MainActivity.getInstance(), R.style.AppTheme_DialogCampeonato);
        @SuppressLint("InflateParams") View dialogView = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.custom_grid, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(getString(R.string.rodadas));

        GridView grid = (GridView) dialogView.findViewById(R.id.grid_view);

        final AlertDialog alertDialogControl = dialogBuilder.create();

        grid.setAdapter(new RodadaGridAdapter(MainActivity.getInstance(), rodadaOficial));

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alertDialogControl.dismiss();
                rodadaAtual = position+1;
                showRodada();
            }
        });

        alertDialogControl.show();
    }

    private void showMeuTime(boolean opcaofiltrarTime) {
        // A one-element array lets the click listener below write the chosen name. With
        // opcaofiltrarTime true and a stored favourite, the filter is toggled directly. Otherwise
        // the team picker opens.
        final String[] nomeTime = {""};

        if (opcaofiltrarTime)
            nomeTime[0] = (String) Arquivo.obterPreference(MainActivity.getInstance(), Constantes.ARQUIVO_NOME_TIME + AppGlobal.getInstance().cp_atual, "");
        if (nomeTime[0].isEmpty()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    MainActivity.getInstance(), R.style.AppTheme_DialogCampeonato);
            @SuppressLint("InflateParams") final View dialogView = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.custom_grid_brasao, null);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setTitle(MainActivity.getInstance().getString(R.string.time_favorito));

            GridView grid = (GridView) dialogView.findViewById(R.id.grid_view);

            final AlertDialog alertDialogControl = dialogBuilder.create();

            grid.setAdapter(new CustomBrasaoAdapter(MainActivity.getInstance()));

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    nomeTime[0] = AppGlobal.getInstance().getTimeBrasao().get(position).Time;
                    // Saved per championship, so it replaces the favourite only for the current
                    // cp_atual.
                    Arquivo.gravarPreference(MainActivity.getInstance(), Constantes.ARQUIVO_NOME_TIME + AppGlobal.getInstance().cp_atual, nomeTime[0]);

                    SimpleDraweeView imagemEscudo = new SimpleDraweeView(MainActivity.getInstance());
                    imagemEscudo.setImageURI(Uri.parse(AppGlobal.getInstance().getTimeBrasao().get(position).UrlEscudo));
                    btnMeuTime.setImageDrawable(imagemEscudo.getDrawable());
                    btnMeuTime.setBackgroundColor(corDoTema(R.attr.myPrimary));
                    btnMeuTime.setContentDescription(nomeTime[0]);
                    AppGlobal.getInstance().saveEvent(nomeTime[0], nomeTime[0], "TimeFavorito", "");
                    // The tag is forced to not-filtered first. filtrarTime then switches the
                    // filter on for the new team instead of toggling it off.
                    if (((int) btnMeuTime.getTag() == TIME_FILTRADO) || opcaofiltrarTime) {
                        btnMeuTime.setTag(TIME_NAO_FILTRADO);
                        filtrarTime(nomeTime[0]);
                    }
                    alertDialogControl.dismiss();
                }
            });

            alertDialogControl.show();
        }
        else if (!nomeTime[0].isEmpty())
            filtrarTime(nomeTime[0]);
    }

    /**
     * The colour that a colour attribute of the screen's theme, such as R.attr.myPrimary, holds.
     */
    private int corDoTema(int atributo) {
        TypedValue typedValue = new TypedValue();
        btnMeuTime.getContext().getTheme().resolveAttribute(atributo, typedValue, true);
        // Passing true to resolveAttribute follows attribute references, so data holds the final
        // value that the attribute points to.
        return typedValue.data;
    }

    /**
     * One-button dialog built on MainActivity's instance with the campeonato dialog style. It is
     * used for every information message in this class.
     */
    private void exibeMsgInformacao(String msg, String titulo) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(MainActivity.getInstance(), R.style.AppTheme_DialogCampeonato);
        alertbox.setTitle(titulo);
        alertbox.setMessage(msg);
        alertbox.setPositiveButton("OK",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertbox.create().show();
    }

    /**
     * Toggles the team filter based on the button tag. Switching it on shows a one-time hint per
     * championship, then lists that team's fixtures. Switching it off goes back to the round held
     * in rodadaAtual.
     */
    private void filtrarTime(String nomeTime) {
        if ((int) btnMeuTime.getTag() == TIME_NAO_FILTRADO) {
            boolean show_msg = (boolean) Arquivo.obterPreference(MainActivity.getInstance(), Constantes.ARQUIVO_SHOWMSGTIMEFILTRO + AppGlobal.getInstance().cp_atual, false);
            if (!show_msg) {
                exibeMsgInformacao(MainActivity.getInstance().getString(R.string.show_msg_time_filtro), MainActivity.getInstance().getString(R.string.informacao));
                Arquivo.gravarPreference(MainActivity.getInstance(), Constantes.ARQUIVO_SHOWMSGTIMEFILTRO + AppGlobal.getInstance().cp_atual, true);
            }
            btnMeuTime.setTag(TIME_FILTRADO);
            btnMeuTime.setBackgroundColor(corDoTema(R.attr.myPrimary));
            rodadasList = getRodadasPorTime(nomeTime);
            atualizarTela();
        }
        else {
            btnMeuTime.setTag(TIME_NAO_FILTRADO);
            btnMeuTime.setBackgroundColor(corDoTema(R.attr.myPrimary));
            rodadasList = getRodadaAtual(rodadaAtual);
            atualizarTela();
        }
    }

    /**
     * Binds rodadasList to the ListView and updates the navigation bar. Grouped mode is chosen
     * only when the first fixture has a group and the list has two or more distinct groups.
     * Otherwise the static flat adapter is used and the section adapter is emptied. Groups A, B, A
     * build sections A and B, while A alone shows the flat list.
     */
    private void atualizarTela() {
        String grupo = "";
        Log.d(TAG, "atualizarTela Rodadas 1");
        String[] grupos = null;
        if (rodadasList.size() > 0)
            grupo = rodadasList.get(0).Grupo;
        if (grupo != null && !grupo.isEmpty())
            grupos = getGrupos(rodadasList);
        // grupos is non-null only when the first item has a group, so its length is at least 1
        // here. Length 1 falls through to the flat branch.
        if (grupos != null && grupos.length != 1) {
            grupos = getGrupos(rodadasList);
            boolean recriar = false;
            if (gruposAdapter == null) {
                gruposAdapter = new ArrayList<RodadasAdapter>();
                recriar = true;
            }
            gruposAdapter.clear();
            secaoAdapter.clear();

            if (secaoAdapter.getCount() == 0) {
                String grupo_nome;
                SimpleDateFormat sdf = new SimpleDateFormat("EEE dd/MM");
                Calendar calendar = Calendar.getInstance();

                // Group names are treated as dates only when the first one looks like dd/MM/yyyy,
                // meaning ten characters that split into three parts at the slashes. Each such
                // name is relabelled as a short weekday plus dd/MM. A name that fails to parse
                // keeps its raw text.
                boolean is_data = false;
                String datas[] = grupos[0].split("/");
                if (datas.length == 3 && grupos[0].length() == 10)
                    is_data = true;
                for (String item : grupos) {
                    grupo_nome = item;
                    try {
                        if (is_data) {
                            datas = item.split("/");
                            // Calendar months are zero-based, hence the minus one: a month part of
                            // 03 sets month index 2.
                            calendar.set(Integer.valueOf(datas[2]), Integer.valueOf(datas[1]) - 1, Integer.valueOf(datas[0]));
                            grupo_nome = sdf.format(calendar.getTime());
                        }
                    }
                    catch (Exception e) {
                        Log.d(TAG, "falha formatando grupo: " + e.getMessage());
                    }
                    // The section adapter receives the fixtures whose Grupo equals the raw name,
                    // not the relabelled caption.
                    RodadasAdapter adapterGrupo = new RodadasAdapter(MainActivity.getInstance(), getGrupoRodadas(item, rodadasList));
                    gruposAdapter.add(adapterGrupo);
                    secaoAdapter.addSection(grupo_nome, adapterGrupo);
                }
                // The section adapter is set on the ListView only when the group list was just
                // created or the ListView shows another adapter.
                recriar = (recriar || (listView.getAdapter() != secaoAdapter));
                if (recriar)
                    listView.setAdapter(secaoAdapter);
            }

            for (RodadasAdapter item : gruposAdapter) {
                item.setRodadasList(item.getRodadasList());
                item.notifyDataSetChanged();
            }

            secaoAdapter.notifyDataSetChanged();
        }
        else {
            secaoAdapter.clear();
            // The adapter is static, so after a view recreation it already exists but belongs to
            // the old ListView. The else-if branch reattaches it.
            if (adapterRodada == null) {
                adapterRodada = new RodadasAdapter(MainActivity.getInstance(), rodadasList);
                listView.setAdapter(adapterRodada);
            }
            else if (listView.getAdapter() != adapterRodada)
                listView.setAdapter(adapterRodada);

            adapterRodada.setRodadasList(rodadasList);
            adapterRodada.notifyDataSetChanged();
        }
        // While the team filter is on, the round arrows are hidden and the centre button becomes a
        // disabled caption.
        if ((int) btnMeuTime.getTag() == TIME_FILTRADO) {
            btnRodadaAtual.setText(MainActivity.getInstance().getString(R.string.rodadas).toUpperCase());
            btnRodadaAnt.setVisibility(View.INVISIBLE);
            btnRodadaProx.setVisibility(View.INVISIBLE);
            btnRodadaAtual.setEnabled(false);
        }
        else {
            // Custom round names are indexed from zero, so round 1 uses getNomeRodada(0).
            if (TabelaPageFragment.getConfigApp().NomesRodada == null)
                btnRodadaAtual.setText(MainActivity.getInstance().getString(R.string.rodada) + " " + rodadaAtual);
            else
                btnRodadaAtual.setText(TabelaPageFragment.getConfigApp().getNomeRodada(rodadaAtual-1));
            btnRodadaAnt.setVisibility(View.VISIBLE);
            btnRodadaProx.setVisibility(View.VISIBLE);
            btnRodadaAtual.setEnabled(true);
        }

        Log.d(TAG, "atualizarTela Rodadas 2");
    }

    /**
     * Returns the distinct non-empty group names in first-seen order. A, null, B, A gives [A, B].
     */
    private String[] getGrupos(List<Rodadas> lista) {
        List<String> nomeGrupos = new ArrayList<String>();
        for (Rodadas item : lista)
            if (item.Grupo != null && !item.Grupo.equals(""))
                if (!(nomeGrupos.indexOf(item.Grupo) != -1))
                    nomeGrupos.add(item.Grupo);
        return nomeGrupos.toArray(new String[nomeGrupos.size()]);
    }

    /**
     * Keeps the fixtures whose Grupo equals nomeGrupo, in list order. It is only called with names
     * produced by getGrupos.
     */
    private List<Rodadas> getGrupoRodadas(String nomeGrupo, List<Rodadas> listaRodadas) {
        List<Rodadas> novaListaRodadas = new ArrayList<Rodadas>();
        for (Rodadas item : listaRodadas)
            if (item.Grupo.equals(nomeGrupo))
                novaListaRodadas.add(item);
        return novaListaRodadas;
    }

    /**
     * Entry point for other screens after the fixtures change. It does nothing before onCreateView
     * has run or without a MainActivity. When the championship changed or no round was found yet,
     * it reinitialises the view state and recomputes the round. It falls back to round 1 when the
     * chosen round has no fixtures, re-applies the polled scores, redraws unless a score pass
     * already posted a redraw, and re-registers the Firestore listener.
     */
    public void atualizarTelaExterna() {
        Log.d(TAG, "atualizarTelaExterna Rodadas inicio");

        if (!criado || MainActivity.getInstance() == null)
            return;

        // Keeps atualizarTelaPlacarMomento silent for the duration of this refresh.
        isTelaExterna = true;

        try {
            rodadasListTodas = TabelaPageFragment.getRodadasList();

            if (cp_atual != AppGlobal.getInstance().cp_atual || !achouRodada) {
                inicializaVariaveis();
                inicializaRodada();
                // Set true even if getProximaRodada just cleared it, so the next call does not
                // recompute the round again.
                achouRodada = true;
                cp_atual = AppGlobal.getInstance().cp_atual;
                Log.d(TAG, "atualizarTelaExterna nao achou rodada");
            }

            Log.d(TAG, "atualizarTelaExterna rodadaAtual1 " + rodadaAtual);
            if (rodadaAtual == 0)
                rodadaAtual = getProximaRodada();
            rodadasList = getRodadaAtual(rodadaAtual);

            if ((rodadasList == null || rodadasList.size() == 0)) {
                rodadaAtual = 1;
                rodadasList = getRodadaAtual(rodadaAtual);
            }

            atualizaTimeFavorito();
            // If inicializaVariaveis ran above, momentoJogosList is an empty list, and both score
            // calls return at once.
            atualizarTelaMomentoJogos(atualizouTelaRodadasPlacar);
            atualizarTelaPlacarMomento(false);
            if (!atualizouTelaRodadasPlacar)
                atualizarTela();
            addEventFirebasePlacar(rodadasListTodas);
        }
        finally {
            // Runs even if a step above throws, so neither flag can stay set after this refresh.
            atualizouTelaRodadasPlacar = false;
            isTelaExterna = false;
        }

        Log.d(TAG, "atualizarTelaExterna Rodadas fim");
    }

    /**
     * Returns the fixtures of one round. With the team filter on, it returns all of the
     * favourite's fixtures and ignores rodada.
     */
    private List<Rodadas> getRodadaAtual(int rodada) {
        List<Rodadas> novaListaRodadas = new ArrayList<Rodadas>();
        if ((int) btnMeuTime.getTag() == TIME_FILTRADO)
            return getRodadasPorTime((String) Arquivo.obterPreference(MainActivity.getInstance(), Constantes.ARQUIVO_NOME_TIME + AppGlobal.getInstance().cp_atual, ""));
        for (Rodadas item : rodadasListTodas)
            if (item.Rodada == rodada)
                novaListaRodadas.add(item);
        return novaListaRodadas;
    }

    /**
     * Picks the round to open from fixture dates. A fixture dated today returns its round at once.
     * Otherwise the TIPO_PROX_RODADA preference decides: "0" takes the first future fixture in
     * list order, and any other value (default "1") takes the future fixture with the fewest whole
     * days ahead. With no future fixture, it uses the round of the last fixture read, if that
     * fixture had a date. Failing that, it returns the configured number of rounds and clears
     * achouRodada.
     */
    private int getProximaRodada() {
        int rodada_encontrada = 0;
        int rodada_mais_proxima = 0;
        int rodada_result = 0;
        boolean sem_data = false;

        // Formatting today and parsing it back with a date-only pattern drops the time of day, so
        // today compares equal to any fixture dated today.
        SimpleDateFormat sdf = new SimpleDateFormat( "dd-MM-yyyy");
        Date dataHoje = new Date();
        String strDataHoje = sdf.format(dataHoje);
        try {
            dataHoje = sdf.parse(strDataHoje);
        } catch (ParseException e) {
            Log.e(TAG, "dataHoje", e);
        }
        String tipoProxRodada = (String) Arquivo.obterPreference(AppGlobal.getInstance(), "TIPO_PROX_RODADA", "1");

        try {
            long menor_diff = 0;
            long dias;
            Iterator<Rodadas> iterator = rodadasListTodas.iterator();
            while (iterator.hasNext()) {
                Rodadas item = iterator.next();
                // Starts from the previous result, so a fixture without a date leaves
                // rodada_result unchanged, while sem_data records that the last fixture read had
                // no date.
                int rodada_item = rodada_result;
                boolean leu_rodada = false;
                try {
                    if (item.DataOriginal == null || item.DataOriginal.isEmpty()) {
                        sem_data = true;
                        continue;
                    }
                    rodada_item = item.Rodada;
                    leu_rodada = true;
                    Date data = sdf.parse(item.DataOriginal);
                    if (data.compareTo(dataHoje) == 0) {
                        achouRodada = true;
                        return item.Rodada;
                    }
                    if (tipoProxRodada.equals("0")) {
                        // Primeira rodada com data futura
                        if (data.after(dataHoje)) {
                            rodada_encontrada = item.Rodada;
                            rodada_result = item.Rodada;
                            sem_data = false;
                            break;
                        }
                    }
                    else {
                        // Rodada com a data futura mais proxima
                        if (data.after(dataHoje)) {
                            // Whole days, truncated toward zero. For example, rounds 6 and 7 dated
                            // two and nine days ahead give 2 and then 9, so round 6 is chosen.
                            dias = Math.abs(data.getTime() - dataHoje.getTime()) / (24 * 60 * 60 * 1000);
                            // menor_diff 0 means there is no candidate yet. A real difference
                            // cannot be 0 here, because a fixture dated today has already
                            // returned.
                            if ((menor_diff == 0) || (dias < menor_diff)) {
                                menor_diff = dias;
                                rodada_mais_proxima = item.Rodada;
                            }
                        }
                    }
                    rodada_result = rodada_item;
                    sem_data = false;
                } catch (Exception erro) {
                    // A date that fails to parse still records that fixture's round. sem_data
                    // stays false because the round was read before the parse.
                    sem_data = !leu_rodada;
                    rodada_result = rodada_item;
                    Log.e(TAG, "DataOriginal", erro);
                }
            }
            achouRodada = true;
            if (rodada_encontrada == 0)
                rodada_encontrada = rodada_mais_proxima;
            // Sem data futura, usa a ultima rodada lida se a ultima tinha data
            if (rodada_encontrada == 0 && rodada_result > 0 && !sem_data)
                rodada_encontrada = rodada_result;
            if (rodada_encontrada == 0) {
                rodada_encontrada = TabelaPageFragment.getConfigApp().getNumRodadas();
                achouRodada = false;
                Log.d(TAG, "NÃ£o achou rodada");
            }
            if (rodada_encontrada > 0)
                return rodada_encontrada;
        } catch (Exception erro) {
            Log.e(TAG, "getProximaRodada1", erro);
        }

        try {
            // Reached only when the search above throws or yields no positive round. It returns
            // the last fixture's round, or 1 for an empty list.
            if (rodadasListTodas.size() > 0)
                return rodadasListTodas.get(rodadasListTodas.size() - 1).Rodada;
            else
                return 1;
        } catch (Exception erro) {
            Log.e(TAG, "getProximaRodada2", erro);
            return 1;
        }
    }

    /**
     * Fixtures where the team plays at home or away, matched by exact name.
     */
    private List<Rodadas> getRodadasPorTime(String nomeTime) {
        List<Rodadas> novaListaTimes = new ArrayList<Rodadas>();

        for (Rodadas item : rodadasListTodas) {
            if ((item.NomeMandante != null && item.NomeMandante.equals(nomeTime))
                    || (item.NomeVisitante != null && item.NomeVisitante.equals(nomeTime)))
                novaListaTimes.add(item);
        }
        return novaListaTimes;
    }

    /**
     * Rewrites the cached championship JSON, stored under ARQUIVO_TUDO plus the championship id,
     * with the in-memory fixtures so live scores persist. It then hands the same list back to
     * TabelaPageFragment. It does nothing when the cache file is empty, and any read, parse or
     * write failure is only logged.
     */
    private void salvarBrasileiraoTudo() {
        final Gson gson = new GsonBuilder().create();
        Type collectionType = new TypeToken<BrasileiraoTudo>() {
        }.getType();
        String strJson = "";
        BrasileiraoTudo brasileiraoTudo;

        try {
            strJson = Arquivo.LerArquivoInterno(MainActivity.getInstance(), Constantes.ARQUIVO_TUDO + AppGlobal.getInstance().cp_atual);
            if (!strJson.isEmpty()) {
                brasileiraoTudo = gson.fromJson(strJson, collectionType);
                brasileiraoTudo.RodadaLista = rodadasListTodas;

                strJson = gson.toJson(brasileiraoTudo, collectionType);
                Arquivo.SalvarArquivoInterno(MainActivity.getInstance(), Constantes.ARQUIVO_TUDO + AppGlobal.getInstance().cp_atual, strJson);
                TabelaPageFragment.setRodadasList(brasileiraoTudo.RodadaLista);
            }
        } catch (Exception erro) {
            Log.d(TAG, "Falha salvarBrasileiraoTudo: " + erro.getMessage());
        }
    }

    /**
     * Runs on each timer tick. After 120 seconds without a push it switches to server polling.
     * While pushes are recent and server mode is off, it skips. Otherwise it polls when the
     * official round, or the round of any fixture, has a game inside the TEMPO_PLACAR window.
     */
    public void timerTempoRodadas() {
        if (emStop || rodadasListTodas == null || MainActivity.getInstance() == null || TabelaPageFragment.tabelaPageFragment == null)
            return;

        long agora = Calendar.getInstance().getTimeInMillis();
        long difference = agora - ultimaExecPlacarGcm.getTime();
        // If the last push was 150 seconds ago, 150 > 120 turns PLACAR_POR_SERVER on. It is a
        // static flag, and within this class only a push turns it off again.
        if (TimeUnit.MILLISECONDS.toSeconds(difference) > 120)
            Constantes.PLACAR_POR_SERVER = true;
        if (!Constantes.PLACAR_POR_SERVER && AppGlobal.getInstance().isAtualizandoPorGcm)
            return;
        boolean temJogoNaRodadaOficial = false;
        try {
            temJogoNaRodadaOficial = TabelaPageFragment.temJogoAgora(rodadaOficial, Constantes.TEMPO_PLACAR_INI, Constantes.TEMPO_PLACAR_FIM);
            // Repeats the entry guards after the first live check, before the loop over every
            // fixture.
            if (emStop || rodadasListTodas == null || MainActivity.getInstance() == null || TabelaPageFragment.tabelaPageFragment == null)
                return;
            // If the official round has no live game, any other round with a game inside the
            // same window still triggers polling.
            if (!temJogoNaRodadaOficial)
                for (Rodadas item : rodadasListTodas)
                    if (TabelaPageFragment.temJogoAgora(item.Rodada, Constantes.TEMPO_PLACAR_INI, Constantes.TEMPO_PLACAR_FIM)) {
                        temJogoNaRodadaOficial = true;
                        break;
                    }
            if (temJogoNaRodadaOficial)
                getTempoRodadas();
        } catch (Exception erro) {
            Log.d(TAG, "Falha TimerTempoRodadas: " + erro.getMessage());
        }
    }

    /**
     * Fetches the live-game list for the current championship, with the championship id filled
     * into the URL template. The response is parsed and applied later, inside the handler.
     */
    private void getTempoRodadas() {
        if (MainActivity.getInstance() == null)
            return;

        String url = String.format(Constantes.url_tempo_rodadas, AppGlobal.getInstance().cp_atual);
        Log.d(TAG, "url: " + url);

        HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG, "onSuccess getTempoRodadas");
                // called when response HTTP status is "200 OK"
                String strJson = new String(responseBody);
                // The redraw happens only when the body parsed and MainActivity still exists.
                if (setTempoRodadasFromJson(strJson))
                    if (MainActivity.getInstance() != null)
                        atualizarTelaMomentoJogos(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e(TAG, "onFailure getTempoRodadas statusCode: " + statusCode + " Response: " + ((responseBody != null && responseBody.length != 0) ? new String(responseBody) : ""), error);
            }
        });
    }

    /**
     * Replaces momentoJogosList with the parsed response and reports success. An empty body or a
     * parse error returns false and keeps the previous list.
     */
    private boolean setTempoRodadasFromJson(String strJson) {
        if (strJson == null || strJson.isEmpty())
            return false;

        final Gson gson = new GsonBuilder().create();
        Type collectionType = new TypeToken<List<MomentoJogos>>() {
        }.getType();

        try {
            momentoJogosList = gson.fromJson(strJson, collectionType);
            return true;
        } catch (Exception erro) {
            if (erro.getMessage() != null)
                Log.d(TAG, "Falha setTempoRodadasFromJson: " + erro.getMessage());
        }

        return false;
    }

    /**
     * Copies the polled minute and period onto the matching fixtures, then applies the polled
     * scores through atualizarTelaPlacarMomento.
     */
    private void atualizarTelaMomentoJogos(boolean atualizarTelaResumo) {
        if (momentoJogosList == null || momentoJogosList.size() == 0)
            return;

        boolean _atualizar = false;
        int numJogos = momentoJogosList.size();
        // A round without UrlConfronto matches no polled entry. numJogos counts the polled entries
        // still unmatched, so the scan stops once each one has been used.
        for (Rodadas jogo : rodadasListTodas) {
            if (numJogos == 0)
                break;
            for (MomentoJogos momento : momentoJogosList)
                if ((jogo.UrlConfronto != null && jogo.UrlConfronto.equals(momento.UrlConfronto))) {
                    // An entry is accepted when Momento is at least 990, or when it is at most 99
                    // and either P is positive or Momento is non-negative. So 45 with P 1 passes,
                    // 150 fails, -1 with P 0 fails, and -1 with P 2 passes.
                    if ((momento.Momento >= 990) || (momento.Momento >= 990 && momento.Momento <= 999) || (momento.Momento <= 99 && (momento.P > 0  || momento.Momento >= 0))) {
                        jogo.Tempo = momento.Momento;
                        jogo.P = momento.P;
                        _atualizar = true;
                    }
                    --numJogos;
                    break;
                }
        }
        // When the score pass matches nothing it returns false, so the updated minutes are saved
        // here instead.
        if (_atualizar) {
            //Salva somente se nao fez atualizacao da tela de placares
            if (!atualizarTelaPlacarMomento(true))
                salvarBrasileiraoTudo();
            // Skips the redraw when the score pass already set the flag.
            if (atualizarTelaResumo && !atualizouTelaRodadasPlacar)
                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        atualizarTela();
                    }
                });
        }
        else
            atualizarTelaPlacarMomento(true);
    }

    /**
     * Writes the polled scores into the matching fixtures and detects goals. A side scored when
     * its new score differs from the stored one and is positive. Stored 1-0 with polled 2-0 marks
     * the home side, while polled 0-0 marks neither side. The first scoring side across all games
     * names the toast. Returns true when any fixture matched, after saving and posting a redraw.
     */
    private boolean atualizarTelaPlacarMomento(boolean atualizarTelaResumo) {
        atualizouTelaRodadasPlacar = false;
        if (momentoJogosList == null || momentoJogosList.size() == 0)
            return false;

        // During atualizarTelaExterna a goal never plays the sound or shows the toast.
        if (isTelaExterna)
            atualizarTelaResumo = false;

        boolean _atualizar = false;
        boolean tevePlacarGol = false;
        boolean tevePlacarMandante = false;
        boolean tevePlacarVisitante = false;
        String timeGol = "";
        int numJogos = momentoJogosList.size();
        for (Rodadas jogo : rodadasListTodas) {
            if (numJogos == 0)
                break;
            for (MomentoJogos momento : momentoJogosList)
                if ((jogo.UrlConfronto != null && jogo.UrlConfronto.equals(momento.UrlConfronto))) {
                    if (!tevePlacarMandante)
                        tevePlacarMandante = (!(jogo.PlacarMandante == momento.PlacarMandante || momento.PlacarMandante <= 0));
                    if (!tevePlacarVisitante)
                        tevePlacarVisitante =  (!(jogo.PlacarVisitante == momento.PlacarVisitante || momento.PlacarVisitante <= 0));
                    if (!tevePlacarGol)
                        tevePlacarGol = tevePlacarMandante || tevePlacarVisitante;
                    if (tevePlacarMandante && timeGol.isEmpty())
                        timeGol = jogo.NomeMandante;
                    if (tevePlacarVisitante && timeGol.isEmpty())
                        timeGol = jogo.NomeVisitante;

                    jogo.PlacarMandante = momento.PlacarMandante;
                    jogo.PlacarVisitante = momento.PlacarVisitante;
                    _atualizar = true;
                    --numJogos;
                    break;
                }
        }

        if (!_atualizar)
            return  false;

        // Re-cuts the visible subset so the redraw shows the new scores.
        rodadasList = getRodadaAtual(rodadaAtual);
        salvarBrasileiraoTudo();

        // No sound or toast on the first pass after view setup or during atualizarTelaExterna. The
        // redraw is posted in every case.
        if (tevePlacarGol && !primeiraVez) {
            if (atualizarTelaResumo)
                Arquivo.tocarSom(MainActivity.getInstance(), Constantes.SOM_GOL);
            final boolean finalTocarSom = atualizarTelaResumo;
            final String finalGolTime = timeGol;
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalTocarSom)
                        Toast.makeText(MainActivity.getInstance(), "Gooooool do " + finalGolTime + " !!!", Toast.LENGTH_SHORT).show();
                    atualizouTelaRodadasPlacar = true;
                    atualizarTela();
                }
            });
        }

        primeiraVez = false;
        // runOnUiThread runs the runnable immediately when it is called on the UI thread. In that
        // case the flag is already true, and no second redraw is posted.
        if (atualizouTelaRodadasPlacar)
            return true;

        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                atualizouTelaRodadasPlacar = true;
                atualizarTela();
            }
        });

        return true;
    }

    /**
     * Entry point for pushed scores. It marks push mode, restarts the 120-second window, turns
     * server polling off and drops the polled list, so later passes rely on pushes. Values arrive
     * as strings and are converted with Integer.valueOf, so a non-numeric field throws out of this
     * method. The minute filter is the same as for polled entries.
     */
    public void atualizarTelaMomentoJogosPush(List<PlacarGcm> placarGcmList) {
        AppGlobal.getInstance().isAtualizandoPorGcm = true;
        // These resets happen before the empty check, so even an empty push counts as recent.
        momentoJogosList = null;
        ultimaExecPlacarGcm = Calendar.getInstance().getTime();
        if (placarGcmList == null || placarGcmList.size() == 0)
            return;
        if (rodadasListTodas == null)
            return;
        Constantes.PLACAR_POR_SERVER = false;
        boolean _atualizar = false;
        int numJogos = placarGcmList.size();
        for (Rodadas jogo : rodadasListTodas) {
            if (numJogos == 0)
                break;
            for (PlacarGcm placarGcm : placarGcmList)
                if ((jogo.UrlConfronto != null && jogo.UrlConfronto.equals(placarGcm.Url))) {
                    if ((Integer.valueOf(placarGcm.Tempo) >= 990) || (Integer.valueOf(placarGcm.Tempo) >= 990 && Integer.valueOf(placarGcm.Tempo) <= 999) || (Integer.valueOf(placarGcm.Tempo) <= 99 && (Integer.valueOf(placarGcm.Periodo) > 0 || Integer.valueOf(placarGcm.Tempo) >= 0))) {
                        jogo.Tempo = Integer.valueOf(placarGcm.Tempo);
                        jogo.P = Integer.valueOf(placarGcm.Periodo);
                        _atualizar = true;
                    }
                    --numJogos;
                    break;
                }
        }
        if (_atualizar) {
            //Salva somente se nao fez atualizacao da tela de placares
            if (!atualizarTelaPlacarMomentoPush(placarGcmList, true))
                salvarBrasileiraoTudo();
            // Unlike the polled path, the redraw is posted here whenever any minute changed.
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    atualizarTela();
                }
            });
        }
        else
            atualizarTelaPlacarMomentoPush(placarGcmList, true);
    }

    /**
     * Push counterpart of atualizarTelaPlacarMomento. A goal also requires the new score to exceed
     * the stored one. Stored 1 with pushed 2 marks a goal, while pushed 1 or 0 marks none,
     * although the pushed value is still written. It has no isTelaExterna check, and onStart calls
     * it with pending pushes.
     */
    private boolean atualizarTelaPlacarMomentoPush(List<PlacarGcm> placarGcmList, boolean atualizarTelaResumo) {
        atualizouTelaRodadasPlacar = false;
        if (placarGcmList == null || placarGcmList.size() == 0)
            return false;

        boolean _atualizar = false;
        boolean tevePlacarGol = false;
        boolean tevePlacarMandante = false;
        boolean tevePlacarVisitante = false;
        String timeGol = "";
        int numJogos = placarGcmList.size();
        for (Rodadas jogo : rodadasListTodas) {
            if (numJogos == 0)
                break;
            for (PlacarGcm placarGcm : placarGcmList)
                if ((jogo.UrlConfronto != null && jogo.UrlConfronto.equals(placarGcm.Url))) {
                    if (!tevePlacarMandante)
                        tevePlacarMandante = (!(jogo.PlacarMandante == Integer.valueOf(placarGcm.Placar1) || Integer.valueOf(placarGcm.Placar1) <= 0 || Integer.valueOf(placarGcm.Placar1) <= jogo.PlacarMandante));
                    if (!tevePlacarVisitante)
                        tevePlacarVisitante =  (!(jogo.PlacarVisitante == Integer.valueOf(placarGcm.Placar2) || Integer.valueOf(placarGcm.Placar2) <= 0 || Integer.valueOf(placarGcm.Placar2) <= jogo.PlacarVisitante));
                    if (!tevePlacarGol)
                        tevePlacarGol = tevePlacarMandante || tevePlacarVisitante;
                    if (tevePlacarMandante && timeGol.isEmpty())
                        timeGol = jogo.NomeMandante;
                    if (tevePlacarVisitante && timeGol.isEmpty())
                        timeGol = jogo.NomeVisitante;
                    jogo.PlacarMandante = Integer.valueOf(placarGcm.Placar1);
                    jogo.PlacarVisitante = Integer.valueOf(placarGcm.Placar2);
                    _atualizar = true;
                    --numJogos;
                    break;
                }
        }

        if (!_atualizar)
            return false;

        rodadasList = getRodadaAtual(rodadaAtual);
        salvarBrasileiraoTudo();

        if (tevePlacarGol && !primeiraVez) {
            if (atualizarTelaResumo)
                Arquivo.tocarSom(MainActivity.getInstance(), Constantes.SOM_GOL);
            final boolean finalTocarSom = atualizarTelaResumo;
            final String finalGolTime = timeGol;
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalTocarSom)
                        Toast.makeText(MainActivity.getInstance(), "Gooooool do " + finalGolTime + " !!!", Toast.LENGTH_SHORT).show();
                    atualizouTelaRodadasPlacar = true;
                    atualizarTela();
                }
            });
        }

        // Same runOnUiThread rule as the polled version: a call on the UI thread has already
        // redrawn by now.
        primeiraVez = false;
        if (atualizouTelaRodadasPlacar)
            return true;

        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                atualizouTelaRodadasPlacar = true;
                atualizarTela();
            }
        });

        return true;
    }

    /**
     * Asks which side the user supports through two radio buttons. Side 1 or 2 is sent. Pressing
     * OK with neither checked only shows a toast.
     */
    private void showTorcida(String nomeTime) {
        @SuppressLint("InflateParams") View view = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.dialog_torcida, null);
        final RadioButton rdbTime1 = (RadioButton) view.findViewById(R.id.rdbTime1);
        final RadioButton rdbTime2 = (RadioButton) view.findViewById(R.id.rdbTime2);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance(), R.style.AppTheme_DialogCampeonato);
        builder.setView(view);
        builder.setTitle(nomeTime);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (rdbTime1.isChecked())
                    enviarTorcida(1, "");
                else if (rdbTime2.isChecked())
                    enviarTorcida(2, "");
                else
                    Toast.makeText(MainActivity.getInstance(), "Nenhum time foi selecionado", Toast.LENGTH_LONG).show();
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends the chosen side, with the championship id and the note in the URL, while a progress
     * dialog is shown. onFinish runs after either outcome, so the dialog is dismissed and the
     * "sent" toast shown even when the request failed.
     */
    private void enviarTorcida(int time_id, String obs) {
        if (MainActivity.getInstance() == null)
            return;

        showProgress();

        String url = String.format(Constantes.url_torcida, AppGlobal.getInstance().cp_atual, time_id, obs);

        HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG, "onSuccess enviarTorcida");

                // called when response HTTP status is "200 OK"
                if (MainActivity.getInstance() == null)
                    return;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e(TAG, "onFailure enviarTorcida statusCode: " + statusCode + " Response: " + ((responseBody != null && responseBody.length != 0) ? new String(responseBody) : ""), error);
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish enviarTorcida");
                final FragmentActivity activity = MainActivity.getInstance();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pDialog != null)
                            pDialog.dismiss();
                        pDialog = null;
                        Toast.makeText(activity, activity.getString(R.string.torcida_enviada), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Keeps the dialog in pDialog so that enviarTorcida's onFinish can dismiss it. A second call
     * replaces the reference.
     */
    private void showProgress() {
        // show_progress
        Log.d(TAG, "showProgress");
        pDialog = new ProgressDialog(MainActivity.getInstance());
        pDialog.setTitle(MainActivity.getInstance().getString(R.string.atualizando));
        pDialog.setMessage(MainActivity.getInstance().getString(R.string.aguarde_sem_ponto));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * One-time check: the verified flag is saved before testing, so the warning shows at most once
     * while that flag stays stored. It warns when the device country is BR and the raw offset is
     * not -3 hours. The raw offset excludes daylight saving. An offset of -10800000 ms converts to
     * -3 and passes, while -9000000 ms truncates to -2 and warns.
     */
    private void validarFusoHorario() {
        if (getActivity() == null)
            return;

        boolean fuso_verificado =  (boolean) Arquivo.obterPreference(MainActivity.getInstance(), Constantes.PREF_FUSO_VERIFICADO, false);
        if (fuso_verificado)
            return;

        Arquivo.gravarPreference(MainActivity.getInstance(), Constantes.PREF_FUSO_VERIFICADO, true);

        // The fragment can detach between the first check and this point, so attachment is checked
        // again before getResources.
        if (getActivity() == null)
            return;

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        String languageCountryCode = configuration.locale.getCountry();
        int rawOffset = TimeZone.getDefault().getRawOffset();
        long horas = TimeUnit.HOURS.convert(rawOffset, TimeUnit.MILLISECONDS);

        if (languageCountryCode != null && languageCountryCode.equals("BR") && (horas != -3))
            AppGlobal.getInstance().dialogMensagem(getString(R.string.aviso_maiusc), getString(R.string.aviso_fusohorario_errado));
    }

    private void openDialogCampeonato(Context context) {
        Intent intent = new Intent(context, DialogCampeonatoActivity.class);
        startActivity(intent);
    }

    /**
     * Registers a Firestore listener on Campeonatos/<championship name>/TempoReal/Placar, but only
     * when some fixture has a game inside the 0 to 120 window of temJogoNaRodada. The name comes
     * from matching cp_atual in the loaded championship list. Any previous registration is removed
     * first, so at most one listener from this fragment is active.
     */
    private void addEventFirebasePlacar(List<Rodadas> listaRodadas) {
        if (listaRodadas == null)
            return;
        boolean temJogo = false;
        for (Rodadas item : listaRodadas)
            if (TabelaPageFragment.temJogoNaRodada(item, 0, 120)) {
                temJogo = true;
                break;
            }

        if (!temJogo)
            return; //Nao executa firestore se nao tiver jogo na rodada

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        final String cps = AppGlobal.getInstance().getCampeonatos();
        List<Campeonato> campeonatoList = null;
        campeonatoList = AppGlobal.getInstance().loadCampeonato(cps);
        String nomeCamp = "";
        for (Campeonato item : campeonatoList)
            if (item.Id == cp_atual) {
                nomeCamp = item.Nome;
                break;
            }

        DocumentReference placar = db.collection("Campeonatos").document(nomeCamp).collection("TempoReal").document("Placar");
        Log.d(TAG, "Path: " + placar.getPath());
        if (mPlacarRegistration != null) {
            mPlacarRegistration.remove();
            mPlacarRegistration = null;
        }

        mPlacarRegistration = placar.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    Log.d(TAG, "FirebaseEvent Falha event snapshot", e);
                    return;
                }

                try {

                    if (snapshot != null && snapshot.exists()) {
                        Map<String,Object> mapData = null;
                        boolean atualizar = false;
                        if ((mapData = snapshot.getData()) != null) {
                            Log.d(TAG, "FirebaseEvent mapData: " + mapData);

                            JSONObject placaresJSON = null;
                            // Each document key is compared with every fixture's UrlConfronto. A
                            // match reads Placar1, Placar2, Periodo and Tempo from that key's
                            // object and stops at the first matching fixture. A JSON error skips
                            // that fixture and keeps scanning.
                            for (Map.Entry<String, Object> entry : mapData.entrySet()) {
                                String key = entry.getKey();
                                for (Rodadas item : rodadasListTodas) {
                                    if (key.equals(item.UrlConfronto)) {
                                        try {
                                            placaresJSON = new JSONObject(mapData);
                                            JSONObject placarJSON = placaresJSON.getJSONObject(item.UrlConfronto);
                                            item.PlacarMandante = placarJSON.getInt("Placar1");
                                            item.PlacarVisitante = placarJSON.getInt("Placar2");
                                            item.P = placarJSON.getInt("Periodo");
                                            item.Tempo = placarJSON.getInt("Tempo");
                                            atualizar = true;

                                            atualizarRodadaListExterna(item);
                                            break;
                                        } catch (JSONException erro) {
                                            Log.d(TAG, "Falha Jsonobject", erro);
                                        }
                                    }
                                }
                            }
                        }

                        // One redraw per snapshot, after all keys have been applied.
                        if (atualizar)
                            atualizarTela();
                    } else
                        Log.d(TAG, "FirebaseEvent Falha firebase data doc null");
                } catch (Exception erro) {
                    Log.d(TAG, "FirebaseEvent falha geral lendo placar", erro);
                }
            }
        });
    }

    /**
     * Copies one fixture's scores, period and minute onto the fixture with the same UrlConfronto
     * in TabelaPageFragment's list and in AppGlobal's list for today. Only the first match in each
     * list is updated, and fixtures without a URL are skipped.
     */
    private void atualizarRodadaListExterna(Rodadas rodadaAtualizar) {
        if (TabelaPageFragment.getRodadasList() == null)
            return;

        for (Rodadas item : TabelaPageFragment.getRodadasList()) {
            if (item.UrlConfronto == null)
                continue;
            if (item.UrlConfronto.equals(rodadaAtualizar.UrlConfronto)) {
                item.PlacarMandante = rodadaAtualizar.PlacarMandante;
                item.PlacarVisitante = rodadaAtualizar.PlacarVisitante;
                item.P = rodadaAtualizar.P;
                item.Tempo = rodadaAtualizar.Tempo;
                break;
            }
        }

        if (AppGlobal.getInstance().getHojeRodada() == null)
            return;

        for (Rodadas item : AppGlobal.getInstance().getHojeRodada()) {
            if (item.UrlConfronto == null)
                continue;
            if (item.UrlConfronto.equals(rodadaAtualizar.UrlConfronto)) {
                item.PlacarMandante = rodadaAtualizar.PlacarMandante;
                item.PlacarVisitante = rodadaAtualizar.PlacarVisitante;
                item.P = rodadaAtualizar.P;
                item.Tempo = rodadaAtualizar.Tempo;
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "Rodadas start");
        emStop = false;

        // Reloads the crest cache on a separate thread instead of on the UI thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AppGlobal.getInstance().limparTimeBrasao();
                AppGlobal.getInstance().getTimeBrasao();
            }
        };

        new Thread(runnable).start();

        // Results that the event screen left under these keys are copied onto the game that was
        // opened. Any one of them being present triggers a redraw.
        if (rodadaPlacar != null) {
            boolean atualizar = false;
            Object object;
            object = TabelaPageFragment.getObject("placar_mandante");
            if (object != null) {
                rodadaPlacar.PlacarMandante = (int)object;
                atualizar = true;
            }

            object = TabelaPageFragment.getObject("placar_visitante");
            if (object != null) {
                rodadaPlacar.PlacarVisitante = (int)object;
                atualizar = true;
            }

            object = TabelaPageFragment.getObject("penalty1");
            if (object != null) {
                rodadaPlacar.Penalty1 = (int)object;
                atualizar = true;
            }

            object = TabelaPageFragment.getObject("penalty2");
            if (object != null) {
                rodadaPlacar.Penalty2 = (int)object;
                atualizar = true;
            }

            if (atualizar)
                atualizarTela();
            rodadaPlacar = null;
        }

        // Pending pushed scores held in AppGlobal are applied once, then cleared.
        if (AppGlobal.getInstance().PlacarGcmList != null) {
            atualizarTelaPlacarMomentoPush(AppGlobal.getInstance().PlacarGcmList, true);
            AppGlobal.getInstance().PlacarGcmList = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "Rodadas stop");
        // Pauses the timer work and forgets the opened game.
        emStop = true;
        rodadaPlacar = null;

        // The listener is removed only when the activity is gone or finishing. A plain stop keeps
        // it receiving updates.
        if (mPlacarRegistration != null && (getActivity() == null || getActivity().isFinishing())) {
            mPlacarRegistration.remove();
            mPlacarRegistration = null;
        }
    }

}
