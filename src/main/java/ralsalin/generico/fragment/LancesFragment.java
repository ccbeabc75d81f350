/*
 * Shows one match's header (teams, crests, score and penalties) and a sectioned list of goals,
 * cards and substitutions, and keeps that list refreshed on a timer. Match data comes from the
 * shared copy in AppGlobal, from the newest stored response file, or from an HTTP request in
 * getTempoReal. atualizarListaMainPage parses a response into lances, and atualizarTela then
 * pushes lances into the adapters on the UI thread. The Timer is created in onCreateView,
 * cancelled in onStop and rebuilt in onStart, and the emStop flag stops queued runs. For some
 * package names it also shows a betting area: a register link, or 1/X/2 odds that open URLs built
 * from remote config.
 */
package ralsalin.generico.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.activity.EventoViewPage;
import ralsalin.generico.adapter.CartaoAdapter;
import ralsalin.generico.adapter.GolAdapter;
import ralsalin.generico.adapter.SecaoAdapter;
import ralsalin.generico.adapter.SubstituicaoAdapter;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.controler.HttpControleClient;
import ralsalin.generico.model.Lances;
import ralsalin.generico.model.OddsCota;
import ralsalin.generico.util.Arquivo;
import ralsalin.generico.util.JsonParse;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LancesFragment extends Fragment {

    private final static String TAG = "Lances";

    private String url_confronto;
    /**
     * Key shared by every stored response of this match; it is joined with url_confronto to find,
     * delete and name files.
     */
    private final static String ARQ_LANCE = "_temporeal";
    private int campeonatoId = -1;

    private Timer timer;
    private boolean emStop;
    /**
     * Taken from the "jogando" argument; it decides whether the timer fetches on every tick or
     * only once.
     */
    private boolean isJogoRolando;
    /**
     * Set after the single fetch allowed for a match that is not live, so later ticks skip the
     * request.
     */
    private boolean jaBuscouJogoAntigo;
    private ListView listView;
    /**
     * Section captions in the order goals, cards, substitutions; atualizarTela adds the adapters
     * in the same order.
     */
    private String[] arrGroupElements;
    private SecaoAdapter secaoAdapter;
    private GolAdapter golAdapter;
    private CartaoAdapter cartaoAdapter;
    private SubstituicaoAdapter substituicaoAdapter;
    private Lances lances;
    private View rootView;
    private TextView tvRegister;
    private Animation animFadein;
    /**
     * True only when the package name contains one of three substrings; the register link, odds
     * area and fade animation are set up only then.
     */
    private boolean exibirRivaloAposta;
    private LinearLayout layRegister;
    private LinearLayout layOdds;
    private int placar_mandante;
    private int placar_visitante;
    /**
     * Pattern shared by the stored file names and the kickoff date check, so both sides must use
     * the same form.
     */
    private DateFormat formatDATA;

    /**
     * Single shared instance: once it is created, newInstance returns this same object on every
     * call.
     */
    public static LancesFragment lancesFragment;

    public static LancesFragment newInstance() {
        if (lancesFragment == null)
            lancesFragment = new LancesFragment();

        return lancesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_lances, container, false);

        SimpleDraweeView imgBrasao1 = (SimpleDraweeView) rootView.findViewById(R.id.imgBrasao1);
        SimpleDraweeView imgBrasao2 = (SimpleDraweeView) rootView.findViewById(R.id.imgBrasao2);

        TextView tvTime1 = (TextView) rootView.findViewById(R.id.tvTime1);
        TextView tvTime2 = (TextView) rootView.findViewById(R.id.tvTime2);
        TextView tvPenalty1 = (TextView) rootView.findViewById(R.id.tvPenalty1);
        TextView tvPenalty2 = (TextView) rootView.findViewById(R.id.tvPenalty2);
        TextView tvPlacar1 = (TextView) rootView.findViewById(R.id.tvPlacar1);
        TextView tvPlacar2 = (TextView) rootView.findViewById(R.id.tvPlacar2);

        listView = (ListView) rootView.findViewById(R.id.listView);

        // The caller must have set arguments on the fragment; without them getArguments is null
        // and this method fails.
        Bundle parametros = getArguments();
        String jogo_TimeMandante = parametros.getString("time_mandante");
        String jogo_TimeVisitante = parametros.getString("time_visitante");
        placar_mandante = parametros.getInt("placar_mandante", 0);
        placar_visitante = parametros.getInt("placar_visitante", 0);
        url_confronto = parametros.getString("url");
        String hora = parametros.getString("hora");
        String dataOriginal = parametros.getString("dataOriginal");

        int penalty1 = parametros.getInt("penalty1", 0);
        int penalty2 = parametros.getInt("penalty2", 0);
        // -1 when "CampeonatoId" is absent, so the current championship is used.
        campeonatoId = parametros.getInt("CampeonatoId", -1);
        isJogoRolando = parametros.getBoolean("jogando");
        String escudo_mandante = parametros.getString("escudo_mandante");
        String escudo_visitante = parametros.getString("escudo_visitante");

        // The scores and penalties are also stored through TabelaPageFragment.setObject, under the
        // same keys used in the arguments.
        TabelaPageFragment.setObject("placar_mandante", placar_mandante);
        TabelaPageFragment.setObject("placar_visitante", placar_visitante);
        TabelaPageFragment.setObject("penalty1", penalty1);
        TabelaPageFragment.setObject("penalty2", penalty2);

        jogo_TimeMandante = JsonParse.setEmptyIfNull(jogo_TimeMandante);
        jogo_TimeVisitante = JsonParse.setEmptyIfNull(jogo_TimeVisitante);
        // Slashes become dashes so the value can be used inside a file name, e.g. "a/b" becomes
        // "a-b".
        url_confronto = JsonParse.setEmptyIfNull(url_confronto).replace("/", "-");
        // Turns an hour such as "16h00" into "16:00" so it can be joined with dataOriginal and
        // parsed by formatDATA.
        hora = JsonParse.setEmptyIfNull(hora).replace("h", ":");

        formatDATA = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        tvTime1.setText(jogo_TimeMandante);
        tvTime2.setText(jogo_TimeVisitante);

        tvPlacar1.setText(String.valueOf(placar_mandante));
        tvPlacar2.setText(String.valueOf(placar_visitante));

        // The penalty views stay INVISIBLE rather than GONE when there are no penalties, so they
        // keep their space in the layout.
        if (penalty1 > 0 || penalty2 > 0) {
            tvPenalty1.setVisibility(View.VISIBLE);
            tvPenalty2.setVisibility(View.VISIBLE);
            tvPenalty1.setText(String.valueOf(penalty1));
            tvPenalty2.setText(String.valueOf(penalty2));
        } else {
            tvPenalty1.setVisibility(View.INVISIBLE);
            tvPenalty2.setVisibility(View.INVISIBLE);
            tvPenalty1.setText("");
            tvPenalty2.setText("");
        }

        imgBrasao1.setImageURI(Uri.parse(escudo_mandante));
        imgBrasao2.setImageURI(Uri.parse(escudo_visitante));

        arrGroupElements = new String[3];
        arrGroupElements[0] = getActivity().getString(R.string.grupo_gols);
        arrGroupElements[1] = getActivity().getString(R.string.grupo_cartao);
        arrGroupElements[2] = getActivity().getString(R.string.grupo_subst);

        // Each section header is inflated from lances_grupo_view, or its recycled view is reused,
        // and shows that section's caption.
        secaoAdapter = new SecaoAdapter() {
            @Override
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.lances_grupo_view, null);
                }
                ((TextView) convertView.findViewById(R.id.tvGrupoView)).setText(caption);
                return convertView;
            }
        };


        layRegister = (LinearLayout) rootView.findViewById(R.id.layRegistre);
        layOdds = (LinearLayout) rootView.findViewById(R.id.layOdds);
        exibirRivaloAposta = AppGlobal.getInstance().getPackageName().toLowerCase().contains("menutodos") ||
                AppGlobal.getInstance().getPackageName().toLowerCase().contains("menudebug") ||
                AppGlobal.getInstance().getPackageName().toLowerCase().contains("copabrasil");

        if (exibirRivaloAposta) {
            animFadein = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
            tvRegister = (TextView) rootView.findViewById(R.id.tvRegister);
            tvRegister.setText(AppGlobal.getInstance().getTextoRegisterBet());
            tvRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ////REGISTRAR RIVALO
                    String parceiro = AppGlobal.getInstance().getAppGrupo();

                    // The register URL is read from remote config under a key made of
                    // URL_REGISTRAR plus the app group, so each group can open a different page.
                    String url_registrar = AppGlobal.getInstance().getRemoteConfig().getString(Constantes.URL_REGISTRAR + parceiro);

                    Log.d(TAG, url_registrar);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_registrar));
                    startActivity(intent);

                    //GA - REGISTRAR RIVALO
                    AppGlobal.getInstance().saveEvent("registrar", "registrar", "rivalo_" + parceiro, "msg registrar");
                }
            });

            layRegister.setVisibility(View.VISIBLE);
            // The odds row stays hidden until atualizarOdds finds quotes in the loaded data.
            layOdds.setVisibility(View.GONE);
        } else {
            layRegister.setVisibility(View.GONE);
            layOdds.setVisibility(View.GONE);
        }

        jaBuscouJogoAntigo = false;

        EventoViewPage.isJogoRolando = isJogoRolando;
        // Starts from the copy shared through AppGlobal; when it holds at least one goal, card or
        // substitution, it is drawn right away without reading storage.
        lances = AppGlobal.getInstance().getLances();

        if (lances == null || ((lances.LanceCartaoDTO == null || lances.LanceCartaoDTO.size() <= 0)
                && (lances.LanceGolDTO == null || lances.LanceGolDTO.size() <= 0)
                && (lances.LanceSubstituicaoDTO == null || lances.LanceSubstituicaoDTO.size() <= 0))) {

            String nomeArquivo = "";
            if (!url_confronto.isEmpty())
                nomeArquivo = Arquivo.getNomeUltimoArquivoInterno(getActivity(), ARQ_LANCE + url_confronto);

            String json = "";
            if (!nomeArquivo.isEmpty())
                json = Arquivo.LerArquivoInterno(getActivity(), nomeArquivo);

            if (!json.isEmpty()) {
                //BUSCANDO DATA
                try {
                    Date dtAgora = new Date();
                    Calendar dtDeadDateTime = Calendar.getInstance();
                    // The deadline is kickoff plus 4 hours, e.g. kickoff 16:00 gives 20:00.
                    dtDeadDateTime.setTime(formatDATA.parse(dataOriginal + " " + hora));
                    dtDeadDateTime.add(Calendar.HOUR, 4);

                    // Recovers the save time from the file name: the part before the first
                    // underscore, with "h" turned back into ":", e.g. "…16h30" becomes "…16:30".
                    String nomeData = nomeArquivo.split("_")[0].replace("h", ":");
                    Date dtUltimoArquivoGravado = formatDATA.parse(nomeData);

                    // The stored file is used only if it was saved after the deadline and the
                    // deadline has passed. With a 20:00 deadline, a file saved at 21:10 is used; a
                    // file saved at 19:00 is skipped and the timer's fetch fills the list.
                    if (dtAgora.after(dtDeadDateTime.getTime()) && dtUltimoArquivoGravado.after(dtDeadDateTime.getTime())) {
                        //OBTEM LISTA ZERADA
                        atualizarListaMainPage(json);
                        atualizarTela();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Falha com data CreateView: " + e.getMessage());
                }
            }
        } else {
            atualizarTela();
        }

        emStop = false;
        timer = new Timer();
        // First run after 100 ms, then every TEMPO_PLACAR_RODADA ms on the Timer's background
        // thread.
        timer.schedule(new TimerLanceTask(), 100, Constantes.TEMPO_PLACAR_RODADA);

        //GA
        AppGlobal.getInstance().saveEvent("view_lances", "view_lances", "rivalo","view lances");

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the host's menu items, so this fragment shows an empty options menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The update item is consumed and does nothing; refreshing is left to the timer.
        if (id == R.id.action_updateLista) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses a JSON response into lances and shares the result through AppGlobal. Parse errors are
     * logged and the current lances is kept.
     */
    private void atualizarListaMainPage(String jsonLance) {
        Gson gson = new GsonBuilder().create();

        // Runs before parsing so lances holds non-null lists even when the JSON is empty or cannot
        // be parsed.
        repararLance();

        if (jsonLance != null && !jsonLance.isEmpty()) {
            Type type = new TypeToken<Lances>() {
            }.getType();
            try {
                lances = gson.fromJson(jsonLance, type);
            } catch (Exception e) {
                Log.d(TAG, "atualizarListaMainPage: " + e.getMessage());
                return;
            }

            // The parsed object may have null lists; atualizarTela repairs them before use.
            if (lances != null)
                AppGlobal.getInstance().setLances(lances);
        }
    }

    /**
     * Redraws the list from lances; it must run on the UI thread and returns early when the
     * fragment is no longer attached.
     */
    private void atualizarTela() {
        Log.d(TAG, "atualizarTela");

        if (getActivity() == null)
            return;

        repararLance();

        Bundle parametros = getArguments();
        // Writes the current scores back into the arguments bundle under the keys onCreateView
        // reads.
        parametros.putInt("placar_mandante", placar_mandante);
        parametros.putInt("placar_visitante", placar_visitante);

        // The three child adapters are created and attached only while the section adapter reports
        // no items; later calls only hand them the new lists.
        if (secaoAdapter.getCount() == 0) {
            golAdapter = new GolAdapter(getActivity(), lances.LanceGolDTO);
            cartaoAdapter = new CartaoAdapter(getActivity(), lances.LanceCartaoDTO);
            substituicaoAdapter = new SubstituicaoAdapter(getActivity(), lances.LanceSubstituicaoDTO);

            secaoAdapter.addSection(arrGroupElements[0], golAdapter);
            secaoAdapter.addSection(arrGroupElements[1], cartaoAdapter);
            secaoAdapter.addSection(arrGroupElements[2], substituicaoAdapter);

            listView.setAdapter(secaoAdapter);
        }

        golAdapter.setLista(lances.LanceGolDTO);
        cartaoAdapter.setLista(lances.LanceCartaoDTO);
        substituicaoAdapter.setLista(lances.LanceSubstituicaoDTO);

        secaoAdapter.notifyDataSetChanged();

        atualizarOdds();
    }

    /**
     * Replaces a null lances or a null list with an empty one, so adapters and size checks never
     * see null.
     */
    private void repararLance() {
        if (lances == null) {
            lances = new Lances();
        }

        if (lances.LanceCartaoDTO == null) {
            lances.LanceCartaoDTO = new ArrayList<>();
        }

        if (lances.LanceGolDTO == null) {
            lances.LanceGolDTO = new ArrayList<>();
        }

        if (lances.LanceSubstituicaoDTO == null) {
            lances.LanceSubstituicaoDTO = new ArrayList<>();
        }
    }

    /**
     * Builds a name such as "dd-MM-yyyy 16h30_temporeal" plus url_confronto; ":" is replaced by
     * "h" so the time is safe in a file name, and onCreateView reverses that.
     */
    private String getNomeArquivoSalvo() {
        String dataAtual = formatDATA.format(new Date()).replace(":", "h");
        return dataAtual + ARQ_LANCE + url_confronto;
    }

    /**
     * Fetches the live data for this match, stores and parses it, and always redraws in onFinish.
     * It is called from the Timer thread, so view changes are posted with runOnUiThread.
     */
    private void getTempoReal() {
        if (rootView == null)
            return;

        final LinearLayout layProgress = (LinearLayout) rootView.findViewById(R.id.layProgress);

        FragmentActivity activity = getActivity();

        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layProgress.setVisibility(View.VISIBLE);
                layProgress.bringToFront();
            }
        });

        // With no championship argument the current one from AppGlobal is used.
        int id_camp = (campeonatoId == -1 ? AppGlobal.getInstance().cp_atual : campeonatoId);

        String url = String.format(Constantes.url_temporeal, id_camp, url_confronto);

        Log.d(TAG, "url: " + url);
        HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d(TAG, "onSuccess getTempoReal");

                String json = new String(response);

                // Old files for this match are removed, with the same key the lookups use, before
                // the response is saved under a new time-stamped name.
                Arquivo.ApagarArquivoInterno(getActivity(), ARQ_LANCE + url_confronto, false);
                Arquivo.SalvarArquivoInterno(getActivity(), getNomeArquivoSalvo(), json);

                //ATUALIZANDO LISTA
                atualizarListaMainPage(json);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                String answer = "";

                if (errorResponse != null && errorResponse.length != 0) {
                    answer = new String(errorResponse);
                }
                Log.e(TAG, "onFailure getTempoReal statusCode: " + statusCode + " Response: " + answer, e);

                String nomeArquivo = "";

                // On failure the newest stored response, if any, is parsed instead, so the list
                // still shows the last known data.
                if (!url_confronto.isEmpty())
                    nomeArquivo = Arquivo.getNomeUltimoArquivoInterno(getActivity(), ARQ_LANCE + url_confronto);

                if (!nomeArquivo.isEmpty()) {
                    String json = Arquivo.LerArquivoInterno(getActivity(), nomeArquivo);
                    if (!json.isEmpty()) {
                        //ATUALIZANDO LISTA
                        atualizarListaMainPage(json);
                    }
                }
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish getTempoReal");

                FragmentActivity actAtual = getActivity();

                if (actAtual != null)
                    actAtual.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layProgress.setVisibility(View.INVISIBLE);
                            atualizarTela();
                        }
                    });
            }
        });
    }

    /**
     * When odds quotes are present, the register link is swapped for the odds row. Otherwise the
     * register link is shown and its fade animation restarts, which happens on every redraw.
     */
    private void atualizarOdds() {
        if (!exibirRivaloAposta)
            return;

        //CONDITION ODDS
        if (lances != null && lances.Odds != null && lances.Odds.Cotas != null && lances.Odds.Cotas.size() != 0) {

            layRegister.setVisibility(View.GONE);
            layOdds.setVisibility(View.VISIBLE);
            tvRegister.setAnimation(null);

            TextView tvAposta1 = (TextView) rootView.findViewById(R.id.tvAposta1);
            TextView tvApostaX = (TextView) rootView.findViewById(R.id.tvApostaX);
            TextView tvAposta2 = (TextView) rootView.findViewById(R.id.tvAposta2);

            // The texts are cleared first, so an outcome missing from the new quotes does not keep
            // an old value.
            tvAposta1.setText("");
            tvApostaX.setText("");
            tvAposta2.setText("");

            tvAposta1.setOnClickListener(clickAposta);
            tvApostaX.setOnClickListener(clickAposta);
            tvAposta2.setOnClickListener(clickAposta);

            // Each quote is matched by Param "1", "X" or "2" to its view, and the OddsCota is
            // stored as the view's tag for clickAposta.
            for (OddsCota odd : lances.Odds.Cotas) {
                if (odd.Param != null && odd.Param.equals("1")) {
                    tvAposta1.setText(odd.Cota);
                    tvAposta1.setTag(odd);
                }

                if (odd.Param != null && odd.Param.equals("X")) {
                    tvApostaX.setText(odd.Cota);
                    tvApostaX.setTag(odd);
                }

                if (odd.Param != null && odd.Param.equals("2")) {
                    tvAposta2.setText(odd.Cota);
                    tvAposta2.setTag(odd);
                }
            }

        } else {
            layRegister.setVisibility(View.VISIBLE);
            layOdds.setVisibility(View.GONE);
            tvRegister.startAnimation(animFadein);
        }
    }

    /**
     * Opens the betting URL for the tapped outcome. The remote config template is filled with the
     * quote's ResultId, Cota and the shared Stake.
     */
    View.OnClickListener clickAposta = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (lances == null || lances.Odds == null || lances.Odds.Cotas == null) {
                if (lances == null)
                    Log.d(TAG, "lances nulo");
                else if (lances.Odds == null)
                    Log.d(TAG, "lances.Odds nulo");
                else if (lances.Odds.Cotas == null)
                    Log.d(TAG, "lances.Odds.Cotas nulo");

                return;
            }

            OddsCota odd = null;

            String parceiro = AppGlobal.getInstance().getAppGrupo();

            String url_apostar = AppGlobal.getInstance().getRemoteConfig().getString(Constantes.URL_APOSTAR + parceiro);
            Log.d(TAG, url_apostar);

            switch (v.getId()) {
                case R.id.tvAposta1:
                    // The OddsCota was stored as a tag by atualizarOdds; a view tapped before any
                    // quote was assigned has a null tag, and nothing opens.
                    odd = (OddsCota) v.getTag();
                    break;
                case R.id.tvApostaX:
                    odd = (OddsCota) v.getTag();
                    break;
                case R.id.tvAposta2:
                    odd = (OddsCota) v.getTag();
                    break;
            }

            if (odd != null) {

                //APOSTAR RIVALO
                String url = String.format(url_apostar, odd.ResultId, odd.Cota, lances.Odds.Stake);

                Log.d(TAG, "url: " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                //GA - APOSTAR RIVALO
                AppGlobal.getInstance().saveEvent("apostar", "apostar", "rivalo_" + parceiro, "msg apostar");
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        emStop = false;
        // A cancelled Timer cannot be rescheduled, so polling stopped in onStop resumes with a new
        // one. The first start uses the Timer built in onCreateView.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerLanceTask(), 100, Constantes.TEMPO_PLACAR_RODADA);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Makes a task already queued on the timer return without fetching.
        emStop = true;
        if (animFadein != null)
            animFadein.cancel();
        // A cancelled Timer cannot be reused; clearing the field lets onStart tell that it must
        // build a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Runs on each timer tick: a live match is fetched every time, any other match at most once.
     */
    class TimerLanceTask extends TimerTask {
        @Override
        public void run() {
            if (emStop)
                return;

            // True when lances holds at least one goal, card or substitution, e.g. from the shared
            // copy or the stored file loaded in onCreateView.
            boolean temLances = lances != null && ((lances.LanceCartaoDTO != null && lances.LanceCartaoDTO.size() > 0)
                    || (lances.LanceGolDTO != null && lances.LanceGolDTO.size() > 0)
                    || (lances.LanceSubstituicaoDTO != null && lances.LanceSubstituicaoDTO.size() > 0));

            //ATUALIZANDO LISTA
            if (isJogoRolando) {
                getTempoReal();
            } else {
                //JOGO ANTIGO. NÃO VAI PRECISAR ENTRAR MAIS!!
                if (!temLances && !jaBuscouJogoAntigo) {
                    // A match that is not live with nothing loaded is fetched once; after that the
                    // flag stops further requests until onCreateView resets it.
                    getTempoReal();
                    jaBuscouJogoAntigo = true;
                }
            }
        }
    }
}
