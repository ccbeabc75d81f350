/*
 * Shows the starting lineups of one match, home side and visiting side, each as eleven name and
 * position slots plus a coach name and a formation. onCreateView fills the header from the
 * argument Bundle and shows any lineup AppGlobal already holds; otherwise, once the match time has
 * passed, it shows the copy saved on internal storage. A Timer then calls getEscalacaoJogo
 * periodically. Each download is saved to a file named from the match key, parsed with Gson into
 * escalacaoJogo and AppGlobal, and drawn by atualizarTela on the UI thread. Polling repeats while
 * the match is live, otherwise stops after the first finished request, and pauses between onStop
 * and onStart.
 */
package ralsalin.generico.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.controler.HttpControleClient;
import ralsalin.generico.model.Escalacao;
import ralsalin.generico.model.EscalacaoJogo;
import ralsalin.generico.util.Arquivo;
import ralsalin.generico.util.JsonParse;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EscalacaoFragment extends Fragment {
    private static final String TAG = "Escalacao";
    /**
     * Holds the instance that newInstance hands out, so every call after the first returns the
     * same fragment object.
     */
    public static EscalacaoFragment escalacaoFragment;

    /**
     * The lineup currently shown. atualizarListaMainPage writes it, atualizarTela reads it, and it
     * may start as the copy AppGlobal already holds.
     */
    private EscalacaoJogo escalacaoJogo;
    /**
     * Set by onStop and read by the Timer thread in TimerLanceTask, so ticks that are still queued
     * do nothing while the fragment is stopped.
     */
    private boolean emStop;
    private Timer timer;
    /**
     * Match key taken from the arguments with every "/" turned into "-". It is used both in the
     * download URL and in the saved file name.
     */
    private String url_confronto;
    private View rootView;
    /**
     * -1 means no championship id came in the arguments, and getEscalacaoJogo then falls back to
     * AppGlobal.cp_atual.
     */
    private int campeonatoId = -1;
    /**
     * isJaPegouEscalacao turns true once a lineup was shown or a request finished. isJogoRolando
     * is computed once per view and keeps polling going after that.
     */
    private boolean isJaPegouEscalacao, isJogoRolando;

    /**
     * The caller must set the arguments before the view is created, because onCreateView reads the
     * Bundle without a null check.
     */
    public static EscalacaoFragment newInstance() {
        if (escalacaoFragment == null) {
            escalacaoFragment = new EscalacaoFragment();
        }
        return escalacaoFragment;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so match data travels
     * in the arguments rather than through constructor parameters.
     */
    public EscalacaoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.fragment_escalacao, container, false);
        // Must run after the inflate above, since it looks up its views in rootView.
        limparTela();

        Bundle bundle = getArguments();
        String time_mandante = bundle.getString("time_mandante");
        String time_visitante = bundle.getString("time_visitante");

        url_confronto = bundle.getString("url");
        String hora = bundle.getString("hora");
        String dataOriginal = bundle.getString("dataOriginal");
        String strData = JsonParse.setEmptyIfNull(bundle.getString("data"));
        // Turns a value such as "16h00" into "16:00", the HH:mm form the date parse further down
        // expects. A null hour becomes an empty string first.
        hora = JsonParse.setEmptyIfNull(hora).replace("h", ":");
        String escudo_mandante = bundle.getString("escudo_mandante");
        String escudo_visitante = bundle.getString("escudo_visitante");

        TextView tvLocal = (TextView) rootView.findViewById(R.id.tvLocal);
        TextView tvHorario = (TextView) rootView.findViewById(R.id.tvHorario);

        String local = bundle.getString("local");
        tvLocal.setText(local);

        // Any date string of 9 or more characters is cut to its first 9. Shorter strings,
        // including the empty one produced from null, are shown whole.
        strData = strData.length() >= 9 ? strData.substring(0, 9) : strData;
        tvHorario.setText(strData + " " + hora);

        time_mandante = JsonParse.setEmptyIfNull(time_mandante);
        time_visitante = JsonParse.setEmptyIfNull(time_visitante);
        // With "/" replaced, a key such as "a/b" becomes "a-b". The file name built by
        // getArquivoNomeSalvo then holds no slash.
        url_confronto = JsonParse.setEmptyIfNull(url_confronto).replace("/", "-");

        TextView tvTime1 = (TextView) rootView.findViewById(R.id.tvTime1);
        TextView tvTime2 = (TextView) rootView.findViewById(R.id.tvTime2);
        tvTime1.setText(time_mandante);
        tvTime2.setText(time_visitante);
        SimpleDraweeView imgTime1 = (SimpleDraweeView) rootView.findViewById(R.id.imgTime1);
        imgTime1.setImageURI(Uri.parse(escudo_mandante));
        SimpleDraweeView imgTime2 = (SimpleDraweeView) rootView.findViewById(R.id.imgTime2);
        imgTime2.setImageURI(Uri.parse(escudo_visitante));

        // Reset for every new view so that the first timer tick fetches the lineup unless one is
        // shown below.
        isJaPegouEscalacao = false;
        isJogoRolando = TabelaPageFragment.temJogoAgora(bundle.getInt("rodadaOficial"), Constantes.TEMPO_ATUALIZAR_INI, Constantes.TEMPO_ATUALIZAR_FIM);
        // Missing key yields -1, which selects the AppGlobal championship later.
        campeonatoId = bundle.getInt("CampeonatoId", -1);

        // Cleared here so the timer started below is not silenced by an earlier onStop.
        emStop = false;

        //Global
        escalacaoJogo = AppGlobal.getInstance().getEscalacaoJogo();
        // A lineup AppGlobal already holds is drawn at once and marks the fetch as done. Later
        // ticks then download again only if the match is live.
        if ((escalacaoJogo != null) && (escalacaoJogo.Mandante != null) && (escalacaoJogo.Mandante.size() > 0)) {
            isJaPegouEscalacao = true;
            atualizarTela();
        }else {
            // Fallback to the last saved download for this match key. An empty result skips the
            // block and leaves the slots blank until the timer fetches.
            String arquivoRetorno = Arquivo.LerArquivoInterno(getActivity(), getArquivoNomeSalvo());
            if (!arquivoRetorno.isEmpty()) {
                try {
                    // Parses the original date plus the converted hour, for example "20-05-2018
                    // 16:00" with pattern dd-MM-yyyy HH:mm. A null or mismatching date throws and
                    // is caught below, leaving the screen blank.
                    Date dataJogo = (new SimpleDateFormat("dd-MM-yyyy HH:mm")).parse(dataOriginal + " " + hora);

                    // The saved copy is used only after kick-off time; before that the screen
                    // stays empty until the network answers.
                    if ((new Date()).after(dataJogo)) {
                        atualizarListaMainPage(arquivoRetorno);

                        if (escalacaoJogo != null && escalacaoJogo.Mandante != null && escalacaoJogo.Mandante.size() > 0) {
                            isJaPegouEscalacao = true;
                            atualizarTela();
                        }
                    }
                } catch (Exception ex) {
                    Log.d(TAG, "Falha com data CreateView: "+ex.getMessage());
                }
            }
        }

        timer = new Timer();
        // First tick after 150 ms, then one every Constantes.TEMPO_ESCALACAO ms. Because timer is
        // now non-null, the onStart that follows does not start a second Timer.
        timer.schedule(new TimerLanceTask(), 150, Constantes.TEMPO_ESCALACAO);

        return rootView;
    }

    /**
     * Blanks the location, the time and all 22 player and position pairs. The coach and formation
     * texts are left as they are.
     */
    private void limparTela(){
        TextView tvLocal = (TextView) rootView.findViewById(R.id.tvLocal);
        TextView tvHorario = (TextView) rootView.findViewById(R.id.tvHorario);

        tvLocal.setText("");
        tvHorario.setText("");

        TextView tvJog1 = (TextView) rootView.findViewById(R.id.tvJog1);
        TextView tvPos1 = (TextView) rootView.findViewById(R.id.tvPos1);
        TextView tvJog2 = (TextView) rootView.findViewById(R.id.tvJog2);
        TextView tvPos2 = (TextView) rootView.findViewById(R.id.tvPos2);
        TextView tvJog3 = (TextView) rootView.findViewById(R.id.tvJog3);
        TextView tvPos3 = (TextView) rootView.findViewById(R.id.tvPos3);
        TextView tvJog4 = (TextView) rootView.findViewById(R.id.tvJog4);
        TextView tvPos4 = (TextView) rootView.findViewById(R.id.tvPos4);
        TextView tvJog5 = (TextView) rootView.findViewById(R.id.tvJog5);
        TextView tvPos5 = (TextView) rootView.findViewById(R.id.tvPos5);
        TextView tvJog6 = (TextView) rootView.findViewById(R.id.tvJog6);
        TextView tvPos6 = (TextView) rootView.findViewById(R.id.tvPos6);
        TextView tvJog7 = (TextView) rootView.findViewById(R.id.tvJog7);
        TextView tvPos7 = (TextView) rootView.findViewById(R.id.tvPos7);
        TextView tvJog8 = (TextView) rootView.findViewById(R.id.tvJog8);
        TextView tvPos8 = (TextView) rootView.findViewById(R.id.tvPos8);
        TextView tvJog9 = (TextView) rootView.findViewById(R.id.tvJog9);
        TextView tvPos9 = (TextView) rootView.findViewById(R.id.tvPos9);
        TextView tvJog10 = (TextView) rootView.findViewById(R.id.tvJog10);
        TextView tvPos10 = (TextView) rootView.findViewById(R.id.tvPos10);
        TextView tvJog11 = (TextView) rootView.findViewById(R.id.tvJog11);
        TextView tvPos11 = (TextView) rootView.findViewById(R.id.tvPos11);

        TextView tvJogB1 = (TextView) rootView.findViewById(R.id.tvJogB1);
        TextView tvPosB1 = (TextView) rootView.findViewById(R.id.tvPosB1);
        TextView tvJogB2 = (TextView) rootView.findViewById(R.id.tvJogB2);
        TextView tvPosB2 = (TextView) rootView.findViewById(R.id.tvPosB2);
        TextView tvJogB3 = (TextView) rootView.findViewById(R.id.tvJogB3);
        TextView tvPosB3 = (TextView) rootView.findViewById(R.id.tvPosB3);
        TextView tvJogB4 = (TextView) rootView.findViewById(R.id.tvJogB4);
        TextView tvPosB4 = (TextView) rootView.findViewById(R.id.tvPosB4);
        TextView tvJogB5 = (TextView) rootView.findViewById(R.id.tvJogB5);
        TextView tvPosB5 = (TextView) rootView.findViewById(R.id.tvPosB5);
        TextView tvJogB6 = (TextView) rootView.findViewById(R.id.tvJogB6);
        TextView tvPosB6 = (TextView) rootView.findViewById(R.id.tvPosB6);
        TextView tvJogB7 = (TextView) rootView.findViewById(R.id.tvJogB7);
        TextView tvPosB7 = (TextView) rootView.findViewById(R.id.tvPosB7);
        TextView tvJogB8 = (TextView) rootView.findViewById(R.id.tvJogB8);
        TextView tvPosB8 = (TextView) rootView.findViewById(R.id.tvPosB8);
        TextView tvJogB9 = (TextView) rootView.findViewById(R.id.tvJogB9);
        TextView tvPosB9 = (TextView) rootView.findViewById(R.id.tvPosB9);
        TextView tvJogB10 = (TextView) rootView.findViewById(R.id.tvJogB10);
        TextView tvPosB10 = (TextView) rootView.findViewById(R.id.tvPosB10);
        TextView tvJogB11 = (TextView) rootView.findViewById(R.id.tvJogB11);
        TextView tvPosB11 = (TextView) rootView.findViewById(R.id.tvPosB11);

        setJogadorClear(tvJog1, tvPos1);
        setJogadorClear(tvJog2, tvPos2);
        setJogadorClear(tvJog3, tvPos3);
        setJogadorClear(tvJog4, tvPos4);
        setJogadorClear(tvJog5, tvPos5);
        setJogadorClear(tvJog6, tvPos6);
        setJogadorClear(tvJog7, tvPos7);
        setJogadorClear(tvJog8, tvPos8);
        setJogadorClear(tvJog9, tvPos9);
        setJogadorClear(tvJog10, tvPos10);
        setJogadorClear(tvJog11, tvPos11);

        setJogadorClear(tvJogB1, tvPosB1);
        setJogadorClear(tvJogB2, tvPosB2);
        setJogadorClear(tvJogB3, tvPosB3);
        setJogadorClear(tvJogB4, tvPosB4);
        setJogadorClear(tvJogB5, tvPosB5);
        setJogadorClear(tvJogB6, tvPosB6);
        setJogadorClear(tvJogB7, tvPosB7);
        setJogadorClear(tvJogB8, tvPosB8);
        setJogadorClear(tvJogB9, tvPosB9);
        setJogadorClear(tvJogB10, tvPosB10);
        setJogadorClear(tvJogB11, tvPosB11);
    }

    /**
     * Depends on url_confronto having been normalized in onCreateView. The same name is used for
     * reading at start-up and for writing and reading in the HTTP callbacks.
     */
    private String getArquivoNomeSalvo(){
        String nomeArquivo = "escalacao";
        return nomeArquivo + url_confronto;
    }

    /**
     * Called from the Timer thread, so every view change is posted with runOnUiThread. When the
     * fragment has no activity, nothing is requested.
     */
    private void getEscalacaoJogo() {

        final LinearLayout layProgress = (LinearLayout) rootView.findViewById(R.id.layProgress);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                layProgress.setVisibility(View.VISIBLE);
                layProgress.bringToFront();
            }
        });

        // An id passed in the arguments wins over the app-wide current championship.
        final int cp_id = campeonatoId != -1 ? campeonatoId : AppGlobal.getInstance().cp_atual;

        // Constantes.url_escalacao receives the championship id first and the match key second.
        String url = String.format(Constantes.url_escalacao, cp_id, url_confronto);

        Log.d(TAG, "url: " + url);

        HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG, "onSuccess getEscalacaoJogo");

                // The body is saved before parsing, so even a reply that Gson rejects replaces the
                // stored copy. The String uses the platform default charset.
                String escalacao = new String(responseBody);
                Arquivo.SalvarArquivoInterno(getActivity(), getArquivoNomeSalvo(), escalacao);

                atualizarListaMainPage(escalacao);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String res = (responseBody == null || responseBody.length == 0) ? "" : new String(responseBody);
                Log.e(TAG, "onFailure getEscalacaoJogo statusCode: " + statusCode + " Response: " + res, error);

                // On a failed request the last saved copy, if any, stands in for the download.
                String arquivoRetorno = Arquivo.LerArquivoInterno(getActivity(), getArquivoNomeSalvo());
                if (!arquivoRetorno.isEmpty()) {
                    atualizarListaMainPage(arquivoRetorno);
                }

                // Set even when no saved copy exists, so a match that is not live stops polling
                // after one failed attempt.
                isJaPegouEscalacao = true;
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish getEscalacaoJogo");

                isJaPegouEscalacao = true;
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            layProgress.setVisibility(View.INVISIBLE);
                            atualizarTela();
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the Timer's own thread. A tick asks the network only while the match is live or no
     * lineup has been obtained yet, and otherwise does nothing.
     */
    class TimerLanceTask extends TimerTask {
        @Override
        public void run() {
            if (emStop) return;

            if ((isJogoRolando) || (!isJaPegouEscalacao)) {
                getEscalacaoJogo();
            }
        }
    }

    /**
     * Parses the JSON into escalacaoJogo and stores the result in AppGlobal for later opens. Null
     * or empty input changes nothing. A parse exception is logged and keeps the previous lineup,
     * because the assignment never takes place.
     */
    private void atualizarListaMainPage(String escalacao) {
        Gson gson = (new GsonBuilder()).create();

        if ((escalacao == null) || (escalacao.isEmpty())) {
            return;
        }
        Type type = new TypeToken<EscalacaoJogo>() {}.getType();
        try {
            escalacaoJogo = gson.fromJson(escalacao, type);
        } catch (Exception ex) {
            Log.d(TAG, "atualizarListaMainPage: " + ex.getMessage());
            return;
        }

        // Gson returns null for the JSON literal null; escalacaoJogo then becomes null, AppGlobal
        // keeps its old value and atualizarTela draws nothing.
        if (escalacaoJogo != null) {
            AppGlobal.getInstance().setEscalacaoJogo(escalacaoJogo);
        }
    }

    /**
     * Touches views, so callers run it on the UI thread. The formation text comes from the first
     * entry of each side and the coach from getNomeTecnico.
     */
    private void atualizarTela() {

        if (escalacaoJogo == null) {
            return;
        }

        TextView tvNomeTecnico1 = (TextView) rootView.findViewById(R.id.tvNomeTecnico1);
        TextView tvNomeFormacao1 = (TextView) rootView.findViewById(R.id.tvNomeFormacao1);
        TextView tvJog1 = (TextView) rootView.findViewById(R.id.tvJog1);
        TextView tvPos1 = (TextView) rootView.findViewById(R.id.tvPos1);
        TextView tvJog2 = (TextView) rootView.findViewById(R.id.tvJog2);
        TextView tvPos2 = (TextView) rootView.findViewById(R.id.tvPos2);
        TextView tvJog3 = (TextView) rootView.findViewById(R.id.tvJog3);
        TextView tvPos3 = (TextView) rootView.findViewById(R.id.tvPos3);
        TextView tvJog4 = (TextView) rootView.findViewById(R.id.tvJog4);
        TextView tvPos4 = (TextView) rootView.findViewById(R.id.tvPos4);
        TextView tvJog5 = (TextView) rootView.findViewById(R.id.tvJog5);
        TextView tvPos5 = (TextView) rootView.findViewById(R.id.tvPos5);
        TextView tvJog6 = (TextView) rootView.findViewById(R.id.tvJog6);
        TextView tvPos6 = (TextView) rootView.findViewById(R.id.tvPos6);
        TextView tvJog7 = (TextView) rootView.findViewById(R.id.tvJog7);
        TextView tvPos7 = (TextView) rootView.findViewById(R.id.tvPos7);
        TextView tvJog8 = (TextView) rootView.findViewById(R.id.tvJog8);
        TextView tvPos8 = (TextView) rootView.findViewById(R.id.tvPos8);
        TextView tvJog9 = (TextView) rootView.findViewById(R.id.tvJog9);
        TextView tvPos9 = (TextView) rootView.findViewById(R.id.tvPos9);
        TextView tvJog10 = (TextView) rootView.findViewById(R.id.tvJog10);
        TextView tvPos10 = (TextView) rootView.findViewById(R.id.tvPos10);
        TextView tvJog11 = (TextView) rootView.findViewById(R.id.tvJog11);
        TextView tvPos11 = (TextView) rootView.findViewById(R.id.tvPos11);

        TextView tvNomeTecnico2 = (TextView) rootView.findViewById(R.id.tvNomeTecnico2);
        TextView tvNomeFormacao2 = (TextView) rootView.findViewById(R.id.tvNomeFormacao2);
        TextView tvJogB1 = (TextView) rootView.findViewById(R.id.tvJogB1);
        TextView tvPosB1 = (TextView) rootView.findViewById(R.id.tvPosB1);
        TextView tvJogB2 = (TextView) rootView.findViewById(R.id.tvJogB2);
        TextView tvPosB2 = (TextView) rootView.findViewById(R.id.tvPosB2);
        TextView tvJogB3 = (TextView) rootView.findViewById(R.id.tvJogB3);
        TextView tvPosB3 = (TextView) rootView.findViewById(R.id.tvPosB3);
        TextView tvJogB4 = (TextView) rootView.findViewById(R.id.tvJogB4);
        TextView tvPosB4 = (TextView) rootView.findViewById(R.id.tvPosB4);
        TextView tvJogB5 = (TextView) rootView.findViewById(R.id.tvJogB5);
        TextView tvPosB5 = (TextView) rootView.findViewById(R.id.tvPosB5);
        TextView tvJogB6 = (TextView) rootView.findViewById(R.id.tvJogB6);
        TextView tvPosB6 = (TextView) rootView.findViewById(R.id.tvPosB6);
        TextView tvJogB7 = (TextView) rootView.findViewById(R.id.tvJogB7);
        TextView tvPosB7 = (TextView) rootView.findViewById(R.id.tvPosB7);
        TextView tvJogB8 = (TextView) rootView.findViewById(R.id.tvJogB8);
        TextView tvPosB8 = (TextView) rootView.findViewById(R.id.tvPosB8);
        TextView tvJogB9 = (TextView) rootView.findViewById(R.id.tvJogB9);
        TextView tvPosB9 = (TextView) rootView.findViewById(R.id.tvPosB9);
        TextView tvJogB10 = (TextView) rootView.findViewById(R.id.tvJogB10);
        TextView tvPosB10 = (TextView) rootView.findViewById(R.id.tvPosB10);
        TextView tvJogB11 = (TextView) rootView.findViewById(R.id.tvJogB11);
        TextView tvPosB11 = (TextView) rootView.findViewById(R.id.tvPosB11);

        // If either side is missing or empty, both sides are cleared, so one team's lineup is never
        // shown alone.
        if ((escalacaoJogo.Mandante == null) || (escalacaoJogo.Visitante == null) || (escalacaoJogo.Mandante.size() == 0) || (escalacaoJogo.Visitante.size() == 0)) {
            setJogadorClear(tvJog1, tvPos1);
            setJogadorClear(tvJog2, tvPos2);
            setJogadorClear(tvJog3, tvPos3);
            setJogadorClear(tvJog4, tvPos4);
            setJogadorClear(tvJog5, tvPos5);
            setJogadorClear(tvJog6, tvPos6);
            setJogadorClear(tvJog7, tvPos7);
            setJogadorClear(tvJog8, tvPos8);
            setJogadorClear(tvJog9, tvPos9);
            setJogadorClear(tvJog10, tvPos10);
            setJogadorClear(tvJog11, tvPos11);

            setJogadorClear(tvJogB1, tvPosB1);
            setJogadorClear(tvJogB2, tvPosB2);
            setJogadorClear(tvJogB3, tvPosB3);
            setJogadorClear(tvJogB4, tvPosB4);
            setJogadorClear(tvJogB5, tvPosB5);
            setJogadorClear(tvJogB6, tvPosB6);
            setJogadorClear(tvJogB7, tvPosB7);
            setJogadorClear(tvJogB8, tvPosB8);
            setJogadorClear(tvJogB9, tvPosB9);
            setJogadorClear(tvJogB10, tvPosB10);
            setJogadorClear(tvJogB11, tvPosB11);

            return;
        }

        // Safe to take entry 0 here because the check above returned when either list was empty.
        Escalacao escalacao = escalacaoJogo.Mandante.get(0);

        tvNomeTecnico1.setText(getNomeTecnico(escalacaoJogo.Mandante));

        tvNomeFormacao1.setText(escalacao.Formacao);

        // A list with fewer than 11 entries leaves the remaining slots empty. Entries past the
        // 11th are not shown.
        setJogador(tvJog1, tvPos1, escalacaoJogo.Mandante, 0);
        setJogador(tvJog2, tvPos2, escalacaoJogo.Mandante, 1);
        setJogador(tvJog3, tvPos3, escalacaoJogo.Mandante, 2);
        setJogador(tvJog4, tvPos4, escalacaoJogo.Mandante, 3);
        setJogador(tvJog5, tvPos5, escalacaoJogo.Mandante, 4);
        setJogador(tvJog6, tvPos6, escalacaoJogo.Mandante, 5);
        setJogador(tvJog7, tvPos7, escalacaoJogo.Mandante, 6);
        setJogador(tvJog8, tvPos8, escalacaoJogo.Mandante, 7);
        setJogador(tvJog9, tvPos9, escalacaoJogo.Mandante, 8);
        setJogador(tvJog10, tvPos10, escalacaoJogo.Mandante, 9);
        setJogador(tvJog11, tvPos11, escalacaoJogo.Mandante, 10);

        Escalacao escalacaoB = escalacaoJogo.Visitante.get(0);

        tvNomeTecnico2.setText(getNomeTecnico(escalacaoJogo.Visitante));

        tvNomeFormacao2.setText(escalacaoB.Formacao);

        setJogador(tvJogB1, tvPosB1, escalacaoJogo.Visitante, 0);
        setJogador(tvJogB2, tvPosB2, escalacaoJogo.Visitante, 1);
        setJogador(tvJogB3, tvPosB3, escalacaoJogo.Visitante, 2);
        setJogador(tvJogB4, tvPosB4, escalacaoJogo.Visitante, 3);
        setJogador(tvJogB5, tvPosB5, escalacaoJogo.Visitante, 4);
        setJogador(tvJogB6, tvPosB6, escalacaoJogo.Visitante, 5);
        setJogador(tvJogB7, tvPosB7, escalacaoJogo.Visitante, 6);
        setJogador(tvJogB8, tvPosB8, escalacaoJogo.Visitante, 7);
        setJogador(tvJogB9, tvPosB9, escalacaoJogo.Visitante, 8);
        setJogador(tvJogB10, tvPosB10, escalacaoJogo.Visitante, 9);
        setJogador(tvJogB11, tvPosB11, escalacaoJogo.Visitante, 10);
    }

    /**
     * Returns the NomeAtleta of the first entry whose Posicao is "TEC", or "" when none is found.
     * The coach entry is not removed from the list, so if it lies within the first 11 entries it
     * also fills a player slot.
     */
    private String getNomeTecnico(List<Escalacao> listaEscalacao){
        for(Escalacao escalacao : listaEscalacao){
            if(escalacao.Posicao.equals("TEC")){
                return escalacao.NomeAtleta;
            }
        }
        return "";
    }

    /**
     * Fills one slot from the entry at indice. An index past the end clears the slot; for example,
     * with 9 entries, indices 9 and 10 come out blank.
     */
    private void setJogador(TextView tvJogador, TextView tvPosicao, List<Escalacao> listaEscalacao, int indice) {
        if (indice >= listaEscalacao.size()) {
            setJogadorClear(tvJogador, tvPosicao);
            return;
        }
        Escalacao escalacao = listaEscalacao.get(indice);
        tvJogador.setText(escalacao.NomeAtleta);
        tvPosicao.setText(escalacao.Posicao);
    }

    private void setJogadorClear(TextView tvJogador, TextView tvPosicao) {
        tvJogador.setText("");
        tvPosicao.setText("");
    }

    @Override
    public void onStart() {
        super.onStart();
        // A cancelled Timer cannot run new tasks, so polling stopped in onStop resumes with a new
        // one. The first start uses the Timer built in onCreateView.
        emStop = false;
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerLanceTask(), 150, Constantes.TEMPO_ESCALACAO);
        }
    }

    @Override
    public void onStop() {
        // emStop is set before cancel so that a tick already queued or running skips its request.
        // Dropping the reference lets onStart build a new Timer.
        super.onStop();

        emStop = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Only logs. Polling was already halted by onStop, which Android runs before the view is
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG,"onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy");

    }
}
