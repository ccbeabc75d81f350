/*
 * Shows the standings of the championship in AppGlobal.cp_atual and keeps the data set held in
 * TabelaPageFragment's static lists up to date. On first display it loads the cached JSON from
 * internal storage, or the asset of the same name when no cache exists, and then sends the saved
 * hash to the server to ask for newer data. The update menu and the public entry points fetch the
 * full set instead. Every reply goes through atualizarListasTudo, which parses it with Gson, fills
 * missing crest URLs, publishes the lists and vacancy counts, and when merging rounds, rewrites
 * the cache; atualizarTelaTudo then rebuilds this list and asks the rounds and scorers fragments
 * to refresh. Separately, onCreate schedules a fetch of app tasks, whose notices, timing values
 * and server addresses go into Constantes and preferences, and shows a pending push message.
 */
package ralsalin.generico.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ralsalin.generico.R;
import ralsalin.generico.activity.AvisoActivity;
import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.adapter.ClassificadosAdapter;
import ralsalin.generico.adapter.SecaoAdapter;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.controler.HttpControleClient;
import ralsalin.generico.model.Artilheiros;
import ralsalin.generico.model.BrasileiraoTudo;
import ralsalin.generico.model.Classificados;
import ralsalin.generico.model.ConfigDto;
import ralsalin.generico.model.Rodadas;
import ralsalin.generico.model.TarefaApp;
import ralsalin.generico.util.Arquivo;
import ralsalin.generico.util.JsonParse;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The rows are not owned here: classificadosList is read from TabelaPageFragment each time the
 * screen is rebuilt, so this fragment displays that shared data and starts its reloads.
 */
public class ClassificadosFragment extends Fragment {

    /**
     * Assigned in onCreateView; atualizarTela sets either a flat adapter or the sectioned adapter
     * on it.
     */
    private ListView listView;
    private List<Classificados> classificadosList;
    /**
     * Holds the single instance returned by newInstance, so every caller shares this fragment and
     * its fields until clearFragment drops it.
     */
    private static ClassificadosFragment classificadosFragment = null;
    private static final String TAG = "Classificados";
    /**
     * Holds one adapter per group, appended in atualizarTela when sections are built; it is
     * created empty again only in onCreateView.
     */
    private List<ClassificadosAdapter> gruposAdapter;
    /**
     * Used only when the rows carry two or more distinct group names; the headers come from the
     * anonymous subclass made in onCreateView.
     */
    private SecaoAdapter secaoAdapter;
    /**
     * One progress dialog is shared by every request. Each new showProgress call replaces it, and
     * each place that dismisses it also sets it to null, so every dismissal first checks for null.
     */
    private ProgressDialog pDialog;
    /**
     * The "1.0" default applies only until onCreateView copies AppGlobal's version; the value is
     * sent in the update, full-data and task URLs.
     */
    private String version = "1.0";
    /**
     * Set by verificaAtualizaTudo so that onResume does not send the hash check a second time.
     */
    private boolean jaVerificouTudo = false;
    /**
     * Time of the last full fetch, or of creation. atualizarListaExterna compares against it to
     * skip refreshes that come too close together.
     */
    private Date ultimaExecAtualizar;
    /**
     * Set only after a successful gallery download, so TimerGaleriaApp stops requesting it.
     */
    private boolean jaBaixouGaleria = false;

    /**
     * Builds the instance lazily and returns the same one on every later call; only clearFragment
     * makes the next call build a fresh fragment.
     */
    public static ClassificadosFragment newInstance() {
        if (classificadosFragment == null) {
            classificadosFragment = new ClassificadosFragment();
        }
        return classificadosFragment;
    }

    public static void clearFragment() {
        classificadosFragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starting the window at creation means a call to atualizarListaExterna within five
        // seconds of creation does nothing.
        ultimaExecAtualizar = Calendar.getInstance().getTime();

        // The flag is static on MainActivity, so only the first creation schedules the task fetch;
        // it is set right after this block, and any later creation skips it.
        if (!MainActivity.exibiuCreateClassificados) {
            final int tempoDelayTime = 3000;  //tempo em milissegundos para o time task ser executado

            final Handler handler = new Handler();
            // The formatter is a shared static in Constantes, so setting its time zone here
            // affects every other user of it.
            Constantes.FMT_DATA_ORIGINAL.setTimeZone(Constantes.TZ);

            Runnable timerAppRunnable = new Runnable() {
                @Override
                public void run() {
                    timerAppTask();
                }
            };
            // A Handler built with no Looper binds to the current thread's looper, so timerAppTask
            // runs on the thread that ran onCreate, three seconds later.
            handler.postDelayed(timerAppRunnable, tempoDelayTime);
        }

        MainActivity.exibiuCreateClassificados = true; //evitar dupla chamada

        Log.d(TAG,"ExibeDialogFcm");
        //notificacao firebase
        Handler handlerFcm = new Handler();
        Runnable runExibeDialog = new Runnable() {
            @Override
            public void run() {
                ExibeDialogFcm();
            }
        };
        // Unlike the task fetch, this is posted on every creation. ExibeDialogFcm empties the
        // stored message after showing it, so a given message appears only once.
        handlerFcm.postDelayed(runExibeDialog, 6000);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true); // abilita exibir o menu

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_classificados, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);

        version = AppGlobal.getInstance().getVersion();

        // Both vacancy counts are read per championship, with 0 when they were never saved.
        // atualizarListasTudo later overwrites them from the server config and saves them under
        // the same keys.
        Constantes.VAGAS_SUBIR = (Integer) Arquivo.obterPreference(MainActivity.getInstance(), "vagas" + AppGlobal.getInstance().cp_atual, 0);
        Constantes.VAGAS_CAIR = (Integer) Arquivo.obterPreference(MainActivity.getInstance(), "vagas_cair" + AppGlobal.getInstance().cp_atual, 0);
        Log.d(TAG, "VAGAS_SUBIR: " + Constantes.VAGAS_SUBIR);
        Log.d(TAG, "VAGAS_CAIR: " + Constantes.VAGAS_CAIR);

        gruposAdapter = new ArrayList<ClassificadosAdapter>();
        // Each section header is inflated from lances_grupo_view unless a recycled view is passed
        // in, and it shows the group name given to addSection.
        secaoAdapter = new SecaoAdapter() {
            @Override
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.lances_grupo_view, null);
                }
                TextView textview = (TextView) convertView.findViewById(R.id.tvGrupoView);
                textview.setText(caption);
                return convertView;
            }
        };

        // An empty shared list means nothing has been loaded yet. In that case the screen is
        // filled from the cache and the server check starts; otherwise the rows the table fragment
        // already holds are reused.
        if (TabelaPageFragment.getClassificadosList().size() == 0) {
            // The hash check is asynchronous and its reply arrives later, so the cached data is
            // loaded and drawn right away below.
            verificaAtualizaTudo();

            Log.d(TAG, "classe " + MainActivity.getInstance().getLocalClassName());

            //ler lista salva em arquivo
            String jsontudo = Arquivo.LerArquivoInterno(MainActivity.getInstance(), Constantes.ARQUIVO_TUDO + AppGlobal.getInstance().cp_atual);
            boolean converterDatas = false;
            // With no internal file yet, it is seeded from the asset of the same name, and dates
            // are converted only for this asset data. It takes the path of server data, which
            // saves it with converted dates, as the later unconverted loads of the file expect.
            if (jsontudo.isEmpty()) {
                converterDatas = true;
                //carregar da pasta asset
                jsontudo = JsonParse.loadAssetTextAsString(MainActivity.getInstance(), Constantes.ARQUIVO_TUDO + AppGlobal.getInstance().cp_atual);
                Arquivo.SalvarArquivoInterno(MainActivity.getInstance(), Constantes.ARQUIVO_TUDO + AppGlobal.getInstance().cp_atual, jsontudo);
            }
            // When a stored file exists, both flags are false, so its rounds are published as read
            // and the file is not rewritten.
            atualizarListasTudo(jsontudo, converterDatas, converterDatas);
            atualizarTelaTudo();
        } else {
            //preenche com a lista da tabela
            classificadosList = TabelaPageFragment.getClassificadosList();

            atualizarTelaTudo();
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items inflated earlier by the activity or another fragment are removed, so the items in
        // this menu are not duplicated.
        menu.clear(); // remove os itens de menu infladas anteriormente
        inflater.inflate(R.menu.menu_classificados, menu); // infla o menu

        // The rating item is hidden until the "num_usou" preference reaches 3. For example, a
        // value of 2 hides it and 3 shows it.
        MenuItem menuItem = menu.findItem(R.id.action_avaliacao);
        int numUsou = (int) Arquivo.obterPreference(MainActivity.getInstance(), "num_usou", 0);
        if (menuItem != null && numUsou < 3)
            menuItem.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {     // Override this callback

        Bundle params = new Bundle();

        // Respond to Menu button presses
        switch (item.getItemId()) {

            // This case is handled only while MainActivity has a live instance; otherwise it falls
            // through to the superclass.
            case R.id.action_avaliacao:

                if (MainActivity.getInstance() != null) {
                    // The table fragment is looked up by its class name used as the tag, and it
                    // shows the rating prompt; when it is not found, only the analytics event is
                    // logged.
                    TabelaPageFragment tabelaPageFragment = (TabelaPageFragment) MainActivity.getInstance().getSupportFragmentManager().findFragmentByTag(TabelaPageFragment.class.getName());
                    if (tabelaPageFragment != null) {
                        tabelaPageFragment.showAvaliacao(MainActivity.getInstance());
                    }

                    // Any exception from analytics logging is caught and only logged, so the
                    // action still reports that it was handled.
                    try {
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "avaliacao");
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Avalia\u00c3\u00a7\u00c3\u00a3o");
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "avaliacao");
                        AppGlobal.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    } catch(Exception ex) {
                        Log.e(TAG, "Falha logEvent Analytics");
                    }

                    return true;
                }
                break;

            // A manual refresh always fetches the full data set; the progress dialog opened here
            // is closed by the request's onFailure or onFinish.
            case R.id.action_updateLista:

                showProgress();
                getBrasileiraoTudo();

                try {
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "updateLista");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Atualizar");
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "updateLista");
                    AppGlobal.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                } catch(Exception ex) {
                    Log.e(TAG, "Falha logEvent Analytics");
                }


                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Public refresh for other screens, with a window of about five seconds against repeated
     * calls. toSeconds truncates, so 5999 ms counts as 5 and is skipped, while 6000 ms fetches.
     */
    public void atualizarListaExterna() {
        Calendar calendar = Calendar.getInstance();
        long milissegundos = calendar.getTimeInMillis() - ultimaExecAtualizar.getTime();
        long segundos = TimeUnit.MILLISECONDS.toSeconds(milissegundos);

        if (segundos <= 5) //evitar que atualize sem que seja necessario
            return;

        showProgress();
        getBrasileiraoTudo();
    }

    /**
     * Returns at once when the activity is gone. Otherwise it picks a flat adapter or a sectioned
     * one, based on the group names found in the rows.
     */
    private void atualizarTela() {
        Log.d(TAG, "atualizarTela Classificados");
        if (MainActivity.getInstance() == null) return; //evitar atualizar a tela se já saiu da tela

        String nomeGrupo = "";
        String[] nomesGrupos = null;
        // Only the first row's group decides whether grouping is checked at all. With an empty
        // list, nomeGrupo stays empty and a flat adapter over the empty list is set.
        if (classificadosList.size() > 0)
            nomeGrupo = classificadosList.get(0).Grupo;

        if (nomeGrupo != null && nomeGrupo.isEmpty() == false) { //verificar se eh para exibir classificados em grupos
            nomesGrupos = getGrupos(classificadosList);
        }

        // Sections are used only for two or more distinct names. For example, rows that all belong
        // to group "A" give one name, so a flat list is shown.
        boolean exibirGrupo = nomesGrupos != null && nomesGrupos.length != 1;

        if (!exibirGrupo) {
            ClassificadosAdapter adapter = new ClassificadosAdapter(MainActivity.getInstance(), classificadosList);
            listView.setAdapter(adapter);
        } else {
            if (nomesGrupos == null)
                nomesGrupos = getGrupos(classificadosList);

            // The sections are emptied and then rebuilt from the current rows, so the group
            // membership follows the latest data.
            secaoAdapter.clear();
            if (secaoAdapter.getCount() == 0) {

                for (String grupo : nomesGrupos) {
                    ClassificadosAdapter classificadosAdapter = new ClassificadosAdapter(MainActivity.getInstance(), getGrupoClassificacao(grupo, classificadosList));
                    gruposAdapter.add(classificadosAdapter);
                    secaoAdapter.addSection(grupo, classificadosAdapter);
                }
                listView.setAdapter(secaoAdapter);
            }
            for (ClassificadosAdapter classificacaoAdp : gruposAdapter) {
                classificacaoAdp.setLista(classificacaoAdp.getClassificados());
                classificacaoAdp.notifyDataSetChanged();
            }

            secaoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects the distinct non-empty group names in order of first appearance. For example, rows
     * in groups A, B, A, C give [A, B, C]; rows with a null or empty group are skipped.
     */
    private String[] getGrupos(List<Classificados> classificacoesList) {
        List<String> grupos = new ArrayList<>();
        for (Classificados classificacao : classificacoesList) {
            if (classificacao.Grupo != null && classificacao.Grupo.equals("") == false) {
                if (grupos.indexOf(classificacao.Grupo) == -1) {
                    grupos.add(classificacao.Grupo);
                }
            }
        }
        return grupos.toArray(new String[grupos.size()]);
    }

    /**
     * Returns a new list holding the rows of one group in their original order; the row objects
     * themselves are the same ones as in the input.
     */
    private List<Classificados> getGrupoClassificacao(String grupo, List<Classificados> classificacoesList) {
        List<Classificados> classificados = new ArrayList<>();
        for (Classificados classificacao : classificacoesList) {
            if (classificacao.Grupo.equals(grupo)) {
                classificados.add(classificacao);
            }
        }
        return classificados;
    }

    /**
     * The dialog uses MainActivity's instance as its context. It is indeterminate and cancelable,
     * so the user can close it before the request ends.
     */
    private void showProgress() {
        Log.d(TAG, "showProgress");
        Context context = MainActivity.getInstance();
        if (context == null) Log.d(TAG, "getActivity = null");
        if (context == null) {
            context = MainActivity.getInstance();
            if (context == null) Log.d(TAG, "AppGlobal = null");
        }

        pDialog = new ProgressDialog(MainActivity.getInstance());
        pDialog.setTitle(context.getString(R.string.atualizando));
        pDialog.setMessage(context.getString(R.string.aguarde_sem_ponto));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * Sends the stored hash of the held data. An empty reply means the data is already current,
     * and a non-empty reply is the full data set, which is applied and shown.
     */
    private void verificaAtualizaTudo() {
        Log.d(TAG, "verificaAtualizaTudo hash");
        if (MainActivity.getInstance() == null) return;

        jaVerificouTudo = true; //evitar que atualize novamente durante onResume

        String hashArquivo = Arquivo.LerArquivoInterno(MainActivity.getInstance(), Constantes.ARQUIVO_CONTROLE + AppGlobal.getInstance().cp_atual);

        //para corrigir hash que eh invalido
        String hashEnviar;
        // The stored hash is sent only when it is non-empty and at most 64 characters long; in any
        // other case the fixed literal below is sent instead.
        if (hashArquivo.isEmpty() == false && hashArquivo.length() <= 64) {
            hashEnviar = hashArquivo;
        } else {
            hashEnviar = "xpto";
        }

        // The update URL format takes the championship, the app version and the hash, in that
        // order.
        String url = String.format(Constantes.url_atualizar, AppGlobal.getInstance().cp_atual, version, hashEnviar);

        Log.d(TAG, "url: " + url + " hash: " + hashArquivo);

        // When no hash is stored yet, the user gets the up-to-date message at once and any open
        // progress dialog is closed; the request below is still sent.
        if (hashArquivo.isEmpty()) {
            Log.d(TAG, "verificaAtualizaTudo hashArq vazio");
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                    pDialog = null;
                    if (MainActivity.getInstance() != null) {
                        Toast.makeText(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.seus_dados_atualizados), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


        HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {

            // Each request has its own flag, set in onSuccess and read in onFinish, which runs
            // after either outcome.
            private boolean atualizado = false;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG, "onSuccess verificaAtualizaTudo2");
                String response = "";
                // A null or empty body becomes the empty string, which counts as "already up to
                // date" below.
                if (responseBody == null || responseBody.length == 0) {
                    response = "";
                } else {
                    response = new String(responseBody);
                }

                if (MainActivity.getInstance() == null) {
                    return;
                } else {
                    if (response.isEmpty()) {
                        final FragmentActivity contextFrag = MainActivity.getInstance();
                        if (contextFrag != null) {
                            contextFrag.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (pDialog != null) {
                                        pDialog.dismiss();
                                    }
                                    pDialog = null;
                                    Toast.makeText(contextFrag, contextFrag.getString(R.string.dados_ja_atualizados), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        //atualizar os dados
                        // Read in onFinish, so the screen refresh and the hash save happen only
                        // after a non-empty reply was parsed and applied.
                        atualizado = atualizarListasTudo(response, true, true);

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = "";
                if (responseBody != null) {
                    if (responseBody.length != 0)
                        response = new String(responseBody);
                }
                Log.e(TAG, "onFailure verificaAtualizaTudo statusCode: " + statusCode + " Response: " + response, error);
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish verificaAtualizaTudo");
                // Both the activity instance and this fragment's attachment are checked, since the
                // screen and the files are touched only while they exist.
                if ((MainActivity.getInstance() == null) || (getActivity() == null)) {
                    return;
                }

                if (atualizado) {
                    atualizarTelaTudo();

                    // The saved hash comes from the ConfigApp that was just published, so the next
                    // check sends the hash of the data now held.
                    ConfigDto configApp = TabelaPageFragment.getConfigApp();
                    if (configApp != null) {
                        Arquivo.SalvarArquivoInterno(MainActivity.getInstance(), Constantes.ARQUIVO_CONTROLE + AppGlobal.getInstance().cp_atual, configApp.Hash);
                    }

                    final FragmentActivity contextFrag = MainActivity.getInstance();
                    if (contextFrag != null) {
                        contextFrag.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(contextFrag, contextFrag.getString(R.string.dados_atualizados), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Full reload for other screens. It first calls AppGlobal.limparTimeBrasao and then runs the
     * same fetch as the update menu.
     */
    public void getTudoExterno() {
        showProgress();

        AppGlobal.getInstance().limparTimeBrasao();

        getBrasileiraoTudo();
    }

    /**
     * Fetches the full data set. The URL carries the championship, the version, the device's raw
     * UTC offset in milliseconds and its language; for example, a zone at UTC-3 sends -10800000.
     */
    private void getBrasileiraoTudo() {
        if (MainActivity.getInstance() == null) return;
        // The timestamp is set here and again in onFinish, so the five-second window in
        // atualizarListaExterna counts from both the start and the end of the request.
        ultimaExecAtualizar = Calendar.getInstance().getTime();

        TimeZone tz = TimeZone.getDefault();
        int rawOffSet = tz.getRawOffset();
        String txtOffSet = String.valueOf(rawOffSet);
        Locale locale = Locale.getDefault();
        String idioma = locale.getLanguage();

        String url = String.format(Constantes.url_tudo, AppGlobal.getInstance().cp_atual, version, txtOffSet, idioma);

        Log.d(TAG, "url: " + url);

        HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {

            private boolean atualizado = false;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG, "onSuccess getBrasileiraoTudo");
                // The body is decoded with the platform default charset, which is UTF-8 on
                // Android.
                String response = new String(responseBody);

                if (MainActivity.getInstance() == null) { return; }

                //atualizar os dados
                atualizado = atualizarListasTudo(response, true, true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Kept false so that onFinish shows no success message after a failure.
                atualizado = false;
                String response = "";
                if (responseBody != null) {
                    if (responseBody.length != 0)
                        response = new String(responseBody);
                }
                Log.e(TAG, "onFailure getBrasileiraoTudo statusCode: " + statusCode + " Response: " + response, error);

                // The last saved file is loaded again with both flags false, so its rounds are
                // published as stored; onFinish then redraws from these lists.
                if (MainActivity.getInstance() != null) {
                    //se der erro ler o arquivo json;
                    String jsonTudo = Arquivo.LerArquivoInterno(MainActivity.getInstance(), Constantes.ARQUIVO_TUDO + AppGlobal.getInstance().cp_atual);
                    if (jsonTudo.isEmpty() == false) {
                        atualizarListasTudo(jsonTudo, false, false);
                    }
                }

                // dismiss can throw when the dialog's window is no longer attached; that case is
                // only logged.
                if (pDialog != null) {
                    try {
                        pDialog.dismiss();
                    } catch (Exception e) {
                        if (e != null) {
                            Log.d(TAG, "onFailure getBrasileiraoTudo Erro: " + e.getMessage());
                        }
                    }
                }
                pDialog = null;

                // URL_TIMEOUT is filled by tratarEnderecoServidor from the task reply. It is
                // passed to Constantes.atualizarBaseUrlTudo only when a socket timeout occurred.
                if(Constantes.URL_TIMEOUT.isEmpty() == false && error.toString().contains("SocketTimeoutException")) {
                    Constantes.atualizarBaseUrlTudo(Constantes.URL_TIMEOUT);
                }

                // The error text picks the message. For example, a SocketTimeoutException contains
                // "timeout" when the case is ignored, so the slow-connection toast is shown; other
                // errors get the connection-problem toast.
                final String msgErro = error.toString();

                final FragmentActivity contextFrag = MainActivity.getInstance();
                if (contextFrag != null) {
                    contextFrag.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(msgErro.toLowerCase().contains("timeout")) {
                                Toast.makeText(contextFrag, contextFrag.getString(R.string.conexao_lenta), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(contextFrag, contextFrag.getString(R.string.problema_conexao), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish getBrasileiraoTudo");
                if (MainActivity.getInstance() == null) {
                    return;
                }

                ultimaExecAtualizar = Calendar.getInstance().getTime();

                atualizarTelaTudo();

                try {
                    if (pDialog != null) {
                        pDialog.dismiss();
                        pDialog = null;
                    }
                } catch (Exception e) {
                    if (e != null) {
                        Log.d(TAG, "onFinish Erro: " + e.getMessage());
                    }
                }

                // Set only in onSuccess when the reply was parsed, so a failed request or a reply
                // that cannot be read shows no success toast.
                if (atualizado) {
                    final FragmentActivity contextFrag = MainActivity.getInstance();
                    if (contextFrag != null) {
                        contextFrag.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(contextFrag, contextFrag.getString(R.string.dados_atualizados), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Parses the full data set and publishes it to TabelaPageFragment. With juntarRodadas true the
     * rounds are merged with those held; with false they replace them. Returns false when there was
     * nothing to apply or the text could not be parsed.
     */
    private boolean atualizarListasTudo(String response, boolean juntarRodadas, boolean converterDatas) {

        // Null or empty text is rejected before parsing, and nothing that is held changes.
        if (response == null || response.isEmpty()) return false;

        BrasileiraoTudo brasileiraoTudo;

        try {
            // On a parse error, the user gets a server-problem toast, false is returned, and every
            // published list stays as it was.
            brasileiraoTudo = getGsonBrasileirao(response);
            Log.d(TAG, "atualizarListasTudo carregado");
        } catch (Exception e) {
            if (MainActivity.getInstance() == null) return false;
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.houve_prob_servidor), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }

        // Crests are filled before publishing, so the rows and scorers that other screens read
        // already carry them.
        atualizarEscudoFromRodada(brasileiraoTudo);

        // The standings are always replaced entirely by the reply; only the rounds have a merge
        // path.
        TabelaPageFragment.setClassificadosList(brasileiraoTudo.ClassificacaoLista);

        if (juntarRodadas) juntarRodadaLista(brasileiraoTudo); //dados vindos do servidor: juntar com as rodadas existentes
        else {
            if (converterDatas) {
                AppGlobal.getInstance().converterDataRodadas(brasileiraoTudo.RodadaLista);
            }
            TabelaPageFragment.setRodadasList(brasileiraoTudo.RodadaLista);
        }

        TabelaPageFragment.setArtilheirosList(brasileiraoTudo.ArtilheiroLista);

        TabelaPageFragment.setConfigApp(brasileiraoTudo.ConfigApp);

        // These values replace the ones read in onCreateView and are saved per championship, so
        // the next start uses them before any data arrives.
        Constantes.VAGAS_SUBIR = TabelaPageFragment.getConfigApp().Vagas;
        Constantes.VAGAS_CAIR = TabelaPageFragment.getConfigApp().VagasCair;
        Arquivo.gravarPreference(MainActivity.getInstance(), "vagas" + AppGlobal.getInstance().cp_atual, Constantes.VAGAS_SUBIR);
        Arquivo.gravarPreference(MainActivity.getInstance(), "vagas_cair" + AppGlobal.getInstance().cp_atual, Constantes.VAGAS_CAIR);
        return true;
    }

    /**
     * For each standings row and each scorer with no crest URL, it takes the crest from the first
     * round where that team plays at home or away. For example, with rounds [Y vs X, X vs Z], row
     * X gets the away crest of the first round. Crests that are already set are kept.
     */
    private void atualizarEscudoFromRodada(BrasileiraoTudo brasileiraoTudo) {
        if (brasileiraoTudo != null && brasileiraoTudo.ClassificacaoLista != null && brasileiraoTudo.RodadaLista != null) { //incluir escudo em classificados
            for (Classificados classificados : brasileiraoTudo.ClassificacaoLista) {
                if (classificados.UrlEscudo == null || classificados.UrlEscudo.isEmpty()) {
                    for (Rodadas rodada : brasileiraoTudo.RodadaLista) {
                        if (classificados.Nome != null && classificados.Nome.equals(rodada.NomeMandante)) {
                            classificados.UrlEscudo = rodada.UrlEscudoMandante;
                            break;
                        } else if (classificados.Nome != null && classificados.Nome.equals(rodada.NomeVisitante)) {
                            classificados.UrlEscudo = rodada.UrlEscudoVisitante;
                            break;
                        }
                    }
                }
            }
        }
        if (brasileiraoTudo != null && brasileiraoTudo.ArtilheiroLista != null && brasileiraoTudo.RodadaLista != null) { //incluir escudo em artilheiros
            for (Artilheiros artilheiro : brasileiraoTudo.ArtilheiroLista) {
                if (artilheiro.UrlEscudo == null || artilheiro.UrlEscudo.isEmpty()) {
                    for (Rodadas rodada : brasileiraoTudo.RodadaLista) {
                        if (artilheiro.Time != null && artilheiro.Time.equals(rodada.NomeMandante)) {
                            artilheiro.UrlEscudo = rodada.UrlEscudoMandante;
                            break;
                        } else if (artilheiro.Time != null && artilheiro.Time.equals(rodada.NomeVisitante)) {
                            artilheiro.UrlEscudo = rodada.UrlEscudoVisitante;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Overwrites every crest URL with Constantes.URL_BRASAO_PADRAO. Rows and scorers are
     * overwritten only when a round list exists, and rounds get both the home and the away crest.
     */
    private void atualizarEscudoParaPublicar(BrasileiraoTudo brasileiraoTudo) {
        if (brasileiraoTudo != null && brasileiraoTudo.ClassificacaoLista != null && brasileiraoTudo.RodadaLista != null) { //brasao padrao em classificados
            for (Classificados classificados : brasileiraoTudo.ClassificacaoLista) {
                classificados.UrlEscudo = Constantes.URL_BRASAO_PADRAO;
            }
        }
        if (brasileiraoTudo != null && brasileiraoTudo.ArtilheiroLista != null && brasileiraoTudo.RodadaLista != null) { //brasao padrao em artilheiros
            for (Artilheiros artilheiro : brasileiraoTudo.ArtilheiroLista) {
                artilheiro.UrlEscudo = Constantes.URL_BRASAO_PADRAO;
            }
        }
        if (brasileiraoTudo != null && brasileiraoTudo.RodadaLista != null) { //brasao padrao em rodadas
            for (Rodadas rodada : brasileiraoTudo.RodadaLista) {
                rodada.UrlEscudoMandante = Constantes.URL_BRASAO_PADRAO;
                rodada.UrlEscudoVisitante = Constantes.URL_BRASAO_PADRAO;
            }
        }
    }

    /**
     * Combines the reply's rounds with the held ones, publishes the result, and saves the whole
     * data set with that result as the cached file.
     */
    private void juntarRodadaLista(BrasileiraoTudo brasileiraoTudo) {
        List<Rodadas> rodadasListCompleta = TabelaPageFragment.getRodadasList();
        List<Rodadas> rodadasListUpdate = brasileiraoTudo.RodadaLista;

        // When nothing is held yet, the reply's own list serves as the full list, so the step
        // below simply replaces.
        if (rodadasListCompleta.size() == 0) {
            Log.d(TAG, "rodadasListCompleta = 0");
            rodadasListCompleta = brasileiraoTudo.RodadaLista;
        }

        Log.d(TAG, "Juntar 1");
        if (rodadasListUpdate != null && rodadasListCompleta != null) {

            //converter a data do formato original para data do Android
            AppGlobal.getInstance().converterDataRodadas(rodadasListUpdate);

            Log.d(TAG, "Juntar 2");
            // Replacement happens for a non-partial reply, one of equal size, an empty held list
            // or a larger reply. Only a partial reply that is smaller is merged. For example, with
            // 380 rounds held, a partial reply of 10 is merged, while one of 380 replaces them.
            if (!brasileiraoTudo.ConfigApp.Parcial || rodadasListUpdate.size() == rodadasListCompleta.size() || rodadasListCompleta.size() == 0 || rodadasListUpdate.size() > rodadasListCompleta.size()) {
                TabelaPageFragment.setRodadasList(rodadasListUpdate);
            } else {
                Log.d(TAG, "Juntar 3");
                for (Rodadas rodada : rodadasListUpdate) {
                    // Rounds are matched by JogoId: a match is replaced in place and an unknown id
                    // is appended at the end. Each lookup is a linear scan, so the cost grows with
                    // held times received.
                    int idxCompleta = getRodadaJogoId(rodadasListCompleta, rodada.JogoId);
                    if (idxCompleta != -1) { //se encontrar o mesmo JogoId substitui o item da lista completa
                        rodadasListCompleta.set(idxCompleta, rodada);
                    } else {
                        rodadasListCompleta.add(rodada);
                    }
                }
                TabelaPageFragment.setRodadasList(rodadasListCompleta);
            }
            Gson gson = new GsonBuilder().create();
            Type brasileiraoType = new TypeToken<BrasileiraoTudo>() {
            }.getType();
            // The cache gets the published full round list rather than the partial reply, together
            // with the reply's standings, scorers and config.
            brasileiraoTudo.RodadaLista = TabelaPageFragment.getRodadasList();
            String jsonTudo = gson.toJson(brasileiraoTudo, brasileiraoType);
            Arquivo.SalvarArquivoInterno(MainActivity.getInstance(), Constantes.ARQUIVO_TUDO + AppGlobal.getInstance().cp_atual, jsonTudo);
        }
    }

    /**
     * Returns the index of the first round with this JogoId, or -1 when none matches.
     */
    private int getRodadaJogoId(List<Rodadas> rodadasListCompleta, int jogoId) {
        for(int i=0; i < rodadasListCompleta.size(); i++) {
            Rodadas rodadaComp = rodadasListCompleta.get(i);
            if(rodadaComp.JogoId == jogoId) return i;
        }
        return -1;
    }

    /**
     * Gson throws on malformed JSON; the only caller catches the exception and reports a server
     * problem.
     */
    private BrasileiraoTudo getGsonBrasileirao(String response) {
        Gson gson = new GsonBuilder().create();
        Type brasileiraoType = new TypeToken<BrasileiraoTudo>() {
        }.getType();
        return gson.fromJson(response, brasileiraoType);
    }

    /**
     * This list is rebuilt on the calling thread, and then the rounds and scorers screens are
     * refreshed on the UI thread.
     */
    private void atualizarTelaTudo() {
        classificadosList = TabelaPageFragment.getClassificadosList();
        atualizarTela();

        if (MainActivity.getInstance() == null) return;
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /*atualizar as telas de rodadas e artilheiros*/
                try {
                    // Fragments are matched by simple class name. The rounds screen is refreshed
                    // through RodadasFragment's static field rather than the instance found, and
                    // cont only counts matches for the log.
                    List<Fragment> fragmentList = getFragmentManager().getFragments();
                    int cont = 0;
                    for (Fragment fragment : fragmentList) {

                        if (fragment == null) continue;

                        if (fragment.getClass().getSimpleName().equals(RodadasFragment.class.getSimpleName())) {
                            cont = cont + 1;
                            Log.d(TAG, "Classificacao atualizarTelaTudo " + cont);

                            RodadasFragment.rodadasFragment.atualizarTelaExterna();
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "atualizarTelaTudo RodadasFragment: " + ex.getMessage());
                }
                // A separate try block means a failure in the rounds refresh does not stop the
                // scorers refresh.
                try {
                    List<Fragment> fragmentList = getFragmentManager().getFragments();
                    for (Fragment fragment : fragmentList) {
                        if (fragment == null) continue;
                        if (fragment.getClass().getSimpleName().equals(ArtilheirosFragment.class.getSimpleName())) {
                            ((ArtilheirosFragment) fragment).atualizarTelaExterna();
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "atualizarTelaTudo ArtilheirosFragment: " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the app task file. The raw reply is saved per championship before it is parsed, and
     * the notices and server addresses it carries are then applied.
     */
    private void getTarefasApp() {
        if (MainActivity.getInstance() == null) return;

        Locale locale = Locale.getDefault();
        String idioma = locale.getLanguage();
        String url = String.format(Constantes.url_tarefas, AppGlobal.getInstance().cp_atual, version, idioma);

        Log.d(TAG, "url: " + url);

        HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG, "onSuccess getTarefasApp");
                String response = new String(responseBody);

                if (MainActivity.getInstance() == null) { return; }

                //Salvar Arquivo para atualizar ate que chegue atualizacao
                Arquivo.SalvarArquivoInterno(MainActivity.getInstance(), Constantes.ARQUIVO_TAREFAS + AppGlobal.getInstance().cp_atual, response);

                // buildTarefaApp does not return null, so the handlers below only need to check
                // Ok.
                TarefaApp tarefaApp = buildTarefaApp(response);

                tratarMsgAviso(tarefaApp);
                tratarEnderecoServidor(tarefaApp);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = "";
                if (responseBody != null) {
                    if (responseBody.length != 0)
                        response = new String(responseBody);
                }
                Log.e(TAG, "onFailure getTarefasApp statusCode: " + statusCode + " Response: " + response, error);
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish getTarefasApp");

            }
        });
    }

    /**
     * Ok is set true only after a successful parse. An empty reply makes fromJson return null, so
     * the Ok assignment throws and lands in the same catch, which yields an empty TarefaApp.
     */
    private TarefaApp buildTarefaApp(String response) {

        Gson gson = new GsonBuilder().create();
        TarefaApp tarefaApp;
        try {
            tarefaApp = gson.fromJson(response, TarefaApp.class);
            tarefaApp.Ok = true;
        } catch(Exception e) {
            tarefaApp = new TarefaApp();
            Log.d(TAG, "Falha buildTarefaApp: " + e.getMessage());
        }

        return tarefaApp;
    }

    /**
     * Msg is read by position: 0 is code plus message, 1 is the central text, 2 is the scoreboard
     * time, 3 and 7 are the minimum ad time, 4 is the continue-reading text, and 6 is the crest
     * round.
     */
    private void tratarMsgAviso(final TarefaApp tarefaApp) {

        if (!tarefaApp.Ok || tarefaApp.Msg == null || tarefaApp.Msg.size() == 0) {
            return;
        }

        final String msgAviso = tarefaApp.Msg.get(0);
        if (msgAviso == null || msgAviso.isEmpty()) return;

        String msgLer = "";
        // A message with no separator gets one appended. For example, a bare code becomes code
        // plus separator, and split drops the trailing empty part, which leaves one element, so
        // only the code is saved and nothing is shown.
        final String msgCod = msgAviso.contains(Constantes.SEP_SRV) ? msgAviso : msgAviso + Constantes.SEP_SRV;
        // The saved code is read now and compared on the UI thread to decide whether this notice
        // is new.
        String codigoAvisoSalvo = (String) Arquivo.obterPreference(MainActivity.getInstance(), "aviso", "");
        final String[] partesAviso = msgCod.split(Constantes.SEP_SRV);

        Log.d(TAG, "MsgAviso: " + msgCod);

        // Index 2 is accepted only above 1000 and is kept in a preference; text that is not a
        // number is only logged.
        if (tarefaApp.Msg.size() >= 3) {
            try {
                msgLer = tarefaApp.Msg.get(2);
                int tempo = Integer.parseInt(msgLer);
                if (tempo > 1000) {
                    Constantes.TEMPO_PLACAR_RODADA = tempo;
                    Log.d(TAG, "TEMPO_PLACAR_RODADA: " + tempo);
                    if (MainActivity.getInstance() != null) {
                        Arquivo.gravarPreference(MainActivity.getInstance(), "tempo_placar_rodada", tempo);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "Falha tratarMsgAviso3: " + e.getMessage());
            }
        }

        // Index 3 takes any non-negative value but is not saved. Index 7, read later, overrides it
        // when above 60. For example, "30" and then "120" gives 120, while "30" and then "45"
        // keeps 30.
        if (tarefaApp.Msg.size() >= 4) {
            try {
                msgLer = tarefaApp.Msg.get(3);
                int tempo = Integer.parseInt(msgLer);
                if (tempo >= 0) {
                    Constantes.TEMPO_MINIMO_ANUNCIO = tempo;
                }
                Log.d(TAG, "TEMPO_MINIMO_ANUNCIO: " + tempo);
            } catch (Exception e) {
                Log.d(TAG, "Falha tratarMsgAviso4: " + e.getMessage());
            }
        }

        // Copied as received, with no check.
        if (tarefaApp.Msg.size() >= 5) {
            msgLer = tarefaApp.Msg.get(4);
            Constantes.CONTINUAR_LENDO_PLACAR = msgLer;
            Log.d(TAG, "CONTINUAR_LENDO_PLACAR: " + Constantes.CONTINUAR_LENDO_PLACAR);
        }

        // A value that is not a number is logged, and the previous crest round is kept.
        if (tarefaApp.Msg.size() >= 7 && tarefaApp.Msg.get(6) != null && tarefaApp.Msg.get(6) != "") {
            try {
                //rodada padrao brasao
                msgLer = tarefaApp.Msg.get(6);
                Constantes.RODADA_LER_BRASAO = Integer.parseInt(msgLer);
                Log.d(TAG, "RODADA_LER_BRASAO: " + Constantes.RODADA_LER_BRASAO);
            } catch (Exception e) {
                Log.d(TAG, "Falha RODADA_LER_BRASAO get6: " + e.getMessage());
            }
        }

        if (tarefaApp.Msg.size() >= 8) {
            //tempo anuncio
            try {
                msgLer = tarefaApp.Msg.get(7);
                int tempo = Integer.parseInt(msgLer);
                if (tempo > 60) {
                    Constantes.TEMPO_MINIMO_ANUNCIO = tempo;
                    Log.d(TAG, "TEMPO_MINIMO_ANUNCIO: " + tempo);
                    if (MainActivity.getInstance() != null) {
                        Arquivo.gravarPreference(MainActivity.getInstance(), "tempo_minimo_anuncio", tempo);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "Falha TEMPO_MINIMO_ANUNCIO get7: " + e.getMessage());
            }
        }

        // Without an activity the notice is skipped, but the settings above have already been
        // applied.
        final FragmentActivity activity = MainActivity.getInstance();
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String txtCenter = "";
                    if (tarefaApp.Msg.size() > 1) {
                        txtCenter = tarefaApp.Msg.get(1);
                    }

                    // A notice is shown only when it has a non-empty message part. AvisoActivity
                    // gets the message followed by the central text in every such case.
                    if (partesAviso.length > 1 && partesAviso[1].isEmpty() == false) {
                        String msgExibir = partesAviso[1] + "\n\n" + txtCenter;
                        AvisoActivity.setMsgAviso(msgExibir);

                        // A notice counts as new when no code is saved or the saved code differs.
                        // Two parts give a toast and three parts a dialog. For example, saved "7"
                        // and incoming "8" with three parts opens the dialog, while incoming "7"
                        // shows nothing.
                        if ((codigoAvisoSalvo.equals("") || (!codigoAvisoSalvo.equals("") && !codigoAvisoSalvo.equals(partesAviso[0]))) && partesAviso.length == 2) {
                            //aviso novo com duas partes: exibe em toast
                            Toast.makeText(activity, partesAviso[1], Toast.LENGTH_LONG).show();
                        } else if ((codigoAvisoSalvo.equals("") || (!codigoAvisoSalvo.equals("") && !codigoAvisoSalvo.equals(partesAviso[0]))) && partesAviso.length == 3) {
                            //aviso novo com tres partes: exibe em dialogo
                            exibeMsgInformacao(partesAviso[1], MainActivity.getInstance().getString(R.string.informacao), true);
                        }
                    }

                    //formato do aviso: codigo#mensagem[#...]
                    if (partesAviso[0].isEmpty() == false)
                        Arquivo.gravarPreference(MainActivity.getInstance(), "aviso", partesAviso[0]);
                    // The central text is saved only when non-empty, so an empty index 1 leaves
                    // the earlier text stored.
                    if (txtCenter.isEmpty() == false)
                        Arquivo.gravarPreference(MainActivity.getInstance(), "aviso_central", txtCenter);

                } catch (Exception e) {
                    if (e != null && e.getMessage() != null) {
                        Log.d(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Srv is read by position: 0 is the base URL, 1 is the control URL and 2 is the timeout URL.
     * An empty entry clears the saved preference but leaves the value in Constantes for this run.
     * The timeout URL is kept in memory only.
     */
    private void tratarEnderecoServidor(TarefaApp tarefaApp) {
        if (!tarefaApp.Ok || tarefaApp.Srv == null || tarefaApp.Srv.size() == 0 || MainActivity.getInstance() == null) {
            return;
        }

        //salva os enderecos dos servidores: base, controle e timeout
        if(tarefaApp.Srv.size() > 0 && !tarefaApp.Srv.get(0).isEmpty()) {
            Constantes.URL_BASE = tarefaApp.Srv.get(0);
            Arquivo.gravarPreference(MainActivity.getInstance(), Constantes.PREF_URL_BASE, Constantes.URL_BASE);
        }
        if(tarefaApp.Srv.size() > 0 && tarefaApp.Srv.get(0).isEmpty()) {
            Arquivo.gravarPreference(MainActivity.getInstance(), Constantes.PREF_URL_BASE, "");
        }

        if(tarefaApp.Srv.size() > 1 && !tarefaApp.Srv.get(1).isEmpty()) {
            Constantes.URL_BASE_CONTROLE = tarefaApp.Srv.get(1);
            Arquivo.gravarPreference(MainActivity.getInstance(), Constantes.PREF_URL_BASECONTROLE, Constantes.URL_BASE_CONTROLE);
        }
        if(tarefaApp.Srv.size() > 1 && tarefaApp.Srv.get(1).isEmpty()) {
            Arquivo.gravarPreference(MainActivity.getInstance(), Constantes.PREF_URL_BASECONTROLE, "");
        }

        if(tarefaApp.Srv.size() > 2 && !tarefaApp.Srv.get(2).isEmpty()) {
            Constantes.URL_TIMEOUT = tarefaApp.Srv.get(2);
        }
    }

    /**
     * Downloads the app gallery using the hash saved in preferences. The reply goes to one file
     * shared by all championships, and the flag is set after any success, even when no activity
     * was there to save it.
     */
    private void baixarGaleria() {

        String hash = (String) Arquivo.obterPreference(getActivity(), Constantes.PREF_HASH_APPS, "");
        String url = String.format(Constantes.url_meusapps, AppGlobal.getInstance().getVersion(), hash);

        Log.d(TAG, "url: " + url);

        HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG, "onSuccess baixarGaleria");
                String response = new String(responseBody);

                MainActivity activity = MainActivity.getInstance();
                if (activity != null) {
                    //Salvar Arquivo para atualizar ate que chegue atualizacao
                    Arquivo.SalvarArquivoInterno(activity, Constantes.ARQUIVO_MEUS_APPS, response);
                }
                jaBaixouGaleria = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = "";
                if (responseBody != null) {
                    if (responseBody.length != 0)
                        response = new String(responseBody);
                }
                Log.d(TAG, "Falha: " + response);
            }
        });
    }

    /**
     * A TimerTask whose run requests the gallery until a download has succeeded; when it is
     * scheduled on a java.util.Timer, it runs on that timer's thread.
     */
    class TimerGaleriaApp extends TimerTask {

        @Override
        public void run() {
            //baixar a galeria no Assyncrono do Android
            if(!jaBaixouGaleria)
                baixarGaleria();
        }
    }

    /**
     * Posts to the main looper, so it can be called from any thread. cancelavel only sets whether
     * back or an outside touch closes the dialog; the OK button is always added.
     */
    private void exibeMsgInformacao(final String msg, final String titulo, final boolean cancelavel) {
        Log.d(TAG, "Exibe msg: " + msg);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                AlertDialog.Builder builder;
                // MainActivity's instance is read when the post runs, not when the method is
                // called.
                builder = new AlertDialog.Builder(MainActivity.getInstance(), R.style.AppTheme_DialogCampeonato);

                builder.setTitle(titulo);
                builder.setMessage(msg);
                builder.setCancelable(cancelavel);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            }
        });
    }

    /**
     * Any exception thrown while the task request is built is only logged, so the delayed runnable
     * from onCreate cannot fail.
     */
    public void timerAppTask() {
        try {
            getTarefasApp();
        } catch(Exception e) {
            if(e != null && e.getMessage() != null) {
                Log.d(TAG, "Erro TimerAppTask: " + e.getMessage());
            }
        }
    }

    /**
     * Shows a message saved for a push notification in a dialog that cannot be dismissed by back
     * or an outside touch. The saved value is emptied right after the show is posted, so it
     * appears once.
     */
    public void ExibeDialogFcm() {
        try {
            Log.d(TAG, "ExibeDialogFcm1 ");
            String msg = (String) Arquivo.obterPreference(AppGlobal.getInstance(), Constantes.FCM_DIALOGWAIT, "");
            if (!msg.isEmpty()) {

                Log.d(TAG, "ExibeDialogFcm " + msg);
                exibeMsgInformacao(msg, MainActivity.getInstance().getString(R.string.informacao), false);

                Arquivo.gravarPreference(AppGlobal.getInstance(), Constantes.FCM_DIALOGWAIT, "");
            }
        } catch(Exception e) {
            Log.d(TAG, "Erro ExibeDialogFcm: " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //verifica por atualizacao na lista na volta
        if (!jaVerificouTudo) {
            // When onCreateView reused the table's rows, no check ran there, so the first resume
            // makes it; the flag then stops later resumes from repeating it.
            verificaAtualizaTudo();
        }
    }
}
