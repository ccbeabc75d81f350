/*
 * Sets up the app's main screen: the navigation drawer, the first table fragment, the toolbar
 * title, the footer banner and background startup work. The package name decides which drawer
 * items are visible and which remote-config key suffix (appGrupoRumo) applies. That suffix then
 * decides whether the footer shows an AdMob ad or the imgRivalo image. Two worker threads run
 * during onCreate: one loads championships and sets the title, the other sets up billing. The
 * championship title is kept in mTitle, and the static instance lets other classes read it through
 * getInstance and getTitleCampeonato.
 */
package ralsalin.generico.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import ralsalin.generico.R;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.controler.HttpControleClient;
import ralsalin.generico.fragment.TabelaPageFragment;
import ralsalin.generico.model.Campeonato;
import ralsalin.generico.util.Arquivo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Drawer host activity; it handles its own navigation menu clicks, so each drawer tap goes through
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate to the latest created activity; getInstance returns null until the first
     * onCreate has run.
     */
    private static MainActivity mainActivity;
    private static String TAG = "MainActivity";
    /**
     * Championship title shown in the action bar; an empty string means no title has been resolved
     * yet, which the worker thread's UI step checks before filling it.
     */
    private String mTitle = "";
    public static boolean exibiuCreateRodadas = false;
    public static boolean exibiuCreateClassificados = false;
    /**
     * Assigned in onCreate; public so other classes can reach the drawer menu.
     */
    public NavigationView navigationView;

    public static MainActivity getInstance() {
        return mainActivity;
    }

    /**
     * Builds a left-to-right gradient from the theme's colorPrimaryDark through colorPrimary to
     * the branco color and uses it as the view's background. If any step throws, the error is only
     * logged and the background stays unchanged.
     */
    public void setGradient(View toolbar) {
        try {
            TypedValue typedValue = new TypedValue();
            // The same TypedValue is reused for both lookups, so each data field is read right
            // after its own resolveAttribute call.
            this.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            int corPrimariaEscura = typedValue.data;

            this.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            int corPrimaria = typedValue.data;

            Drawable draw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{
                            corPrimariaEscura, corPrimaria, ContextCompat.getColor(this, R.color.branco)
                    });
            toolbar.setBackgroundDrawable(draw);
        } catch (Exception e) {
            Log.e(TAG, "setGradient");
        }
    }

    /**
     * Written from the championship worker thread and from the HTTP success callback, and read
     * inside the UI-thread runnable that builds the title.
     */
    private List<Campeonato> campeonatoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView, so the inflated layout and setGradient's
        // attribute lookups use the chosen theme.
        setTheme(AppGlobal.getInstance().getThemaAtual());
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mainActivity = this;

        // Obtém o Firebase Analytics
        FirebaseAnalytics.getInstance(this);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Header view 0 is the drawer header that gets the theme gradient.
        setGradient(navigationView.getHeaderView(0));

        Fragment fragment = TabelaPageFragment.newInstance();
        replaceFragment(fragment, TabelaPageFragment.class.getName());

        // nao seleciona qq item do nav_view
        navigationView.getMenu().getItem(0).setChecked(false);

        // mostra a URLActivity somente para o app menuDebug
        if (!getApplication().getPackageName().toLowerCase().contains("menudebug")) {
            MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_url);
            menuItem.setVisible(false);
        }

        // Os apps libertadores e futebolbrasileirao nao tem menu campeonatos
        if (getApplication().getPackageName().toLowerCase().contains("futebolbrasileirao") ||
                getApplication().getPackageName().toLowerCase().contains("libertadores")) {

            MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_campeonatos);
            menuItem.setVisible(false);

            // preenche o titulo com o nome do App
            mTitle = getResources().getString(R.string.app_name);
        } else {
            // Other apps start with the last championship name saved in preferences; it may still
            // be empty here, and the worker thread's UI step fills it in later.
            mTitle = (String) Arquivo.obterPreference(getApplicationContext(), Constantes.ARQUIVO_CAMPEONATO_MENU, "");
        }

        // app que tem outros itens de menu
        boolean appMenuCartola = getApplication().getPackageName().toLowerCase().contains("menutodos") ||
                getApplication().getPackageName().toLowerCase().contains("menudebug");

        // Suffix added to remote-config keys: MENUTODOS for menutodos and menudebug packages,
        // COPABRASIL for copabrasil, and empty for any other package.
        String appGrupoRumo = "";
        boolean appCopaBrasil = getApplication().getPackageName().toLowerCase().contains("copabrasil");

        if (appMenuCartola) {
            appGrupoRumo = Constantes.MENUTODOS;
        } else if (appCopaBrasil) {
            appGrupoRumo = Constantes.COPABRASIL;
        }

        // itens de menu somente para os Apps menutodos e menudebug
        if (!appMenuCartola) {
            navigationView.getMenu().findItem(R.id.nav_venda).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_mais_escalados).setVisible(false);
        }

        // seta o titulo do menu
        if (!mTitle.isEmpty() && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitle);
        }

        if (appMenuCartola) {
            // Only menutodos and menudebug apps let a toolbar tap open the championship picker.
            toolbar.setOnClickListener(v -> openDialogCampeonato(MainActivity.this));
        }

        Log.d(TAG, "ini runnable");

        // Runs on threadCampeonatos, started after the stored base URLs are applied. It requests
        // the championship list, loads the favorites, resolves the title on the UI thread, and
        // shows a one-time hint on first use. Any exception is logged and stops the remaining
        // steps.
        Runnable campeonatosRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "override run");

                try {
                    // Obtem a lista de campeonato
                    getHttpCampeonato();

                    // Obtem a lista de campeonatos favoritos
                    campeonatoList = AppGlobal.getInstance().getCampeonatosFavorito();

                    // preenche o título no app
                    runOnUiThread(new Runnable() {
                        // Only fills mTitle when it is still empty. Fallback order: saved
                        // preference, then the app name when cp_atual equals CP_COPABRASIL, then
                        // the first favorite's Nome, then the app name. For example, an empty
                        // preference with favorites [A, B] yields title A.
                        @Override
                        public void run() {
                            // Obtem o nome do campeonato
                            if (mTitle.equals("")) {
                                mTitle = (String) Arquivo.obterPreference(getApplicationContext(), Constantes.ARQUIVO_CAMPEONATO_MENU, "");

                                if (mTitle.isEmpty() && AppGlobal.getInstance().cp_atual == getResources().getInteger(R.integer.CP_COPABRASIL)) {
                                    mTitle = getString(R.string.app_name);
                                }

                                // se não foi possivel carregar do cache usa-se o primeiro campeonato
                                if (mTitle.isEmpty() && campeonatoList != null && campeonatoList.size() > 0) {
                                    mTitle = campeonatoList.get(0).Nome;
                                }

                                // se tambem nao possuir nomes preenche com nome do app
                                if (mTitle.isEmpty()) {
                                    mTitle = getString(R.string.app_name);
                                }

                                if (getSupportActionBar() != null) {
                                    getSupportActionBar().setTitle(mTitle);
                                }
                            }

                            Log.d(TAG, "fim override");
                        }
                    });

                    // Exibe uma alerta e seta a primeira vez de uso do App
                    int primeiraVez = (Integer) Arquivo.obterPreference(MainActivity.this, "primeira_vez", 0);

                    // The stored value starts at 0; the first run writes 1 and shows the hint, and
                    // later runs skip it. The dialog is posted with runOnUiThread because it must
                    // be built on the UI thread.
                    if (primeiraVez == 0) {
                        Arquivo.gravarPreference(MainActivity.this, "primeira_vez", 1);
                        runOnUiThread(() -> alert(getString(R.string.sel_menu_campeonatos)));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Falha runnable campeonato: " + e.getMessage());
                }
            }
        };


        // Defaults for apps without remote administration: "N" selects the bundled drawable
        // branch, and drawableRivalo 0 sets no image.
        String downloadGif = "N";
        String nomeGif = "";

        int drawableRivalo = 0;

        // The flag is true only when the remote value for USA_ADMOB plus the suffix equals "S";
        // any other value, including empty, gives false.
        boolean usaAdmob = AppGlobal.getInstance().getRemoteConfig().getString(Constantes.USA_ADMOB + appGrupoRumo).equals("S");

        Log.d(TAG, "config usaAdmob_" + appGrupoRumo);
        Log.d(TAG, "usaAdmob " + usaAdmob);

        // app que podem ser administrados atraves do config server (usa admob rivalo)
        if (appMenuCartola || appCopaBrasil) {
            downloadGif = AppGlobal.getInstance().getRemoteConfig().getString(Constantes.DOWNLOAD_IMG + appGrupoRumo);
            nomeGif = AppGlobal.getInstance().getRemoteConfig().getString(Constantes.ARQUIVO_RIVALO_FOOTER);
            drawableRivalo = R.drawable.rivalo_320_50_bra;
        }

        // se for nao app que podem ser administrados atraves do config serve (nao usa admob rivalo)
        boolean podeSerAdm = appMenuCartola || appCopaBrasil;

        // Apps outside menutodos, menudebug and copabrasil always use AdMob, so the remote flag
        // only matters for those three groups.
        if (!podeSerAdm) {
            usaAdmob = true;
        }

        Log.d(TAG, "downloadGif " + downloadGif);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        ImageView imgRivalo = (ImageView) findViewById(R.id.imgRivalo);

        // Premium or annual users get neither the ad nor the image banner.
        if (!AppGlobal.getInstance().getPremium() && !AppGlobal.getInstance().getAnual()) {
            if (usaAdmob) {
                imgRivalo.setVisibility(View.GONE);
                mAdView.setVisibility(View.VISIBLE);

                // Devices listed with addTestDevice receive AdMob test ads instead of live ones.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice(getString(R.string.MY_DEVICE))
                        .build();

                mAdView.loadAd(adRequest);
            } else {
                mAdView.setVisibility(View.GONE);
                imgRivalo.setVisibility(View.VISIBLE);

                // With "S", the banner uses the GIF file named by the remote config from internal
                // storage. If the file is absent, the image view stays empty on this launch, and
                // an unreadable file is only logged.
                if (downloadGif.equals("S")) {

                    // recupera o arquivo da memoria interna
                    File gifImageFile = new File(getFilesDir(), nomeGif);
                    if (gifImageFile.exists()) {
                        try {
                            GifDrawable gifFromFile = new GifDrawable(gifImageFile);
                            imgRivalo.setImageDrawable(gifFromFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    imgRivalo.setImageResource(drawableRivalo);
                }

                // Effectively final copy so the anonymous click listener can capture the suffix.
                String finalAppGrupoRumo = appGrupoRumo;

                imgRivalo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The analytics label is "rivalo_" plus the suffix, e.g. "rivalo_" +
                        // MENUTODOS for menutodos and menudebug apps.
                        String nome = "rivalo_" + finalAppGrupoRumo;
                        String url = AppGlobal.getInstance().getUrlRivaloFooter(finalAppGrupoRumo);

                        AppGlobal.getInstance().saveEvent("main_footer", "main_footer", nome, "click main footer");

                        Log.d(TAG, "url: " + url);
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(myIntent);
                    }
                });
            }
        } else {
            mAdView.setVisibility(View.GONE);
            imgRivalo.setVisibility(View.GONE);
        }

        boolean atualizouConfiguracao = false;

        // Recupera a URL base configurada
        String urlBaseConfigurada = (String) Arquivo.obterPreference(getApplicationContext(), Constantes.PREF_URL_BASE, "");

        // A non-empty stored URL overrides the static default. Empty means nothing is stored and
        // the default stays.
        if (!urlBaseConfigurada.isEmpty()) {
            Constantes.URL_BASE = urlBaseConfigurada;
            atualizouConfiguracao = true;
        }

        // Recupera a URL do controle configurada
        String urlBaseControle = (String) Arquivo.obterPreference(getApplicationContext(), Constantes.PREF_URL_BASECONTROLE, "");

        if (!urlBaseControle.isEmpty()) {
            Constantes.URL_BASE_CONTROLE = urlBaseControle;
            atualizouConfiguracao = true;
        }

        // configura a nova url base
        if (atualizouConfiguracao) {
            // Rebuilds the derived URLs once, from URL_BASE, if either base URL was overridden; a
            // change to only the control URL still triggers this.
            Constantes.atualizarBaseUrl(Constantes.URL_BASE);
        }

        // Recupera a configuração do serverUrlTudo
        String urlBaseTudo = (String) Arquivo.obterPreference(getApplicationContext(), Constantes.PREF_URL_BASETUDO, "");

        if (!urlBaseTudo.isEmpty()) {
            Constantes.atualizarBaseUrlTudo(urlBaseTudo);
        }

        // Network and billing setup run on their own threads so onCreate is not blocked; the
        // championship list is fetched only after the stored URLs above are applied.
        Thread threadCampeonatos = new Thread(campeonatosRunnable);
        threadCampeonatos.start();

        // Recupera o tempo de exibição da placar da Rodada
        int tempoPlacarRodada = (int) Arquivo.obterPreference(getApplicationContext(), "tempo_placar_rodada", 20000);

        // Default 20000 when nothing is stored; a stored 0 or negative value leaves
        // TEMPO_PLACAR_RODADA at its current value.
        if (tempoPlacarRodada > 0) {
            Constantes.TEMPO_PLACAR_RODADA = tempoPlacarRodada;
        }

        // Billing setup runs on its own thread; failures are only logged.
        Runnable iabRunnable = new Runnable() {
            @Override
            public void run() {

                try {
                    AppGlobal.getInstance().initIabHelper();
                } catch (Exception e) {
                    Log.d(TAG, "Falha runnable initIabHelper: " + e.getMessage());
                }
            }
        };

        Thread threadIab = new Thread(iabRunnable);
        threadIab.start();

        // valida se exibe o DrawerLayout na segunda vez que o App é chamado
        int segundaVez = (int) Arquivo.obterPreference(this, "segunda_vez", 1);

        // Counter starting at 1: the first launch writes 2, the second launch sees 2, opens the
        // drawer and writes 3, and later launches (3 or more) change nothing. A stored value of 0
        // or less is also incremented.
        if (segundaVez == 2) {
            drawer.openDrawer(GravityCompat.START);
            Arquivo.gravarPreference(MainActivity.this, "segunda_vez", segundaVez + 1);
        } else if (segundaVez <= 1) {
            Arquivo.gravarPreference(MainActivity.this, "segunda_vez", segundaVez + 1);
        }

        try {
            // Fetches the two GIFs only when the image banner is used with downloads on, and only
            // for files not already present. The footer image was set above from existing files,
            // so a file fetched now first appears on a later launch.
            if (!usaAdmob) {
                if (downloadGif.equals("S")) {
                    File gifImageFile = new File(getFilesDir(), Constantes.ARQUIVO_RIVALO_FOOTER);

                    if (!gifImageFile.exists()) {
                        String url = "http://images.example/" + Constantes.ARQUIVO_RIVALO_FOOTER;
                        httpDownloadImage(url, Constantes.ARQUIVO_RIVALO_FOOTER);
                    }

                    File gifImageFile2 = new File(getFilesDir(), Constantes.ARQUIVO_RIVALO_GRANDE);

                    if (!gifImageFile2.exists()) {
                        String url = "http://images.example/" + Constantes.ARQUIVO_RIVALO_GRANDE;
                        httpDownloadImage(url, Constantes.ARQUIVO_RIVALO_GRANDE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "httpDownloadImage", e);
        }

        AppGlobal.getInstance().saveEvent("view_main", "view_main", "rivalo", "view main");

        // Asks AppGlobal to fetch remote config; the flags above were already read from the
        // current values.
        AppGlobal.getInstance().fetchRemoteConfig();

        // Logs the Firebase instance token once it is available; the listener is tied to this
        // activity's lifecycle.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        Log.d("Token", newToken);
                    }
                });
    }

    /**
     * Back closes an open drawer first and only otherwise gets the default behavior.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int menuId = item.getItemId();

        // Returning true marks the tapped item as selected in the drawer.
        navigationItemMenu(menuId);

        return true;
    }

    /**
     * Maps a drawer item id to its action, usually starting an activity. Ids with no match do
     * nothing, but the drawer is closed for every id.
     */
    private void navigationItemMenu(int menuId) {
        if (menuId == R.id.nav_meus_apps) {
            Intent intent = new Intent(MainActivity.this, GaleriaActivity.class);
            startActivity(intent);
        } else if (menuId == R.id.nav_aviso) {
            Intent intent = new Intent(MainActivity.this, AvisoActivity.class);
            startActivity(intent);
        } else if (menuId == R.id.nav_noticias) {
            Intent intent = new Intent(MainActivity.this, TwitterGson.class);
            startActivity(intent);
        } else if (menuId == R.id.nav_configuracao) {
            Intent intent = new Intent(MainActivity.this, ConfiguracaoActivity.class);
            startActivity(intent);
        } else if (menuId == R.id.nav_campeonatos) {
            openDialogCampeonato(MainActivity.this);
        } else if (menuId == R.id.nav_share) {
            // Shares a plain-text message with the app name as subject and a store link built from
            // the package name, through a system chooser; failures are only logged.
            String texto = "";

            String nomePacote = getApplication().getPackageName();

            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                texto = "\n" + getResources().getString(R.string.confira_app) + "\n";

                intent.putExtra(Intent.EXTRA_TEXT, texto + "https://play.google.com/store/apps/details?id=" + nomePacote);

                startActivity(Intent.createChooser(intent, getResources().getString(R.string.compartilhar_via)));
            } catch (Exception e) {
                Log.d(TAG, "Falha share: " + e.getMessage());
            }
        } else if (menuId == R.id.nav_url) {
            Intent intent = new Intent(MainActivity.this, UrlActivity.class);
            startActivity(intent);
        } else if (menuId == R.id.nav_venda) {
            Intent intent = new Intent(MainActivity.this, VendaActivity.class);
            startActivity(intent);
        } else if (menuId == R.id.nav_contato) {
            Intent intent = new Intent(MainActivity.this, ContatoActivity.class);
            startActivity(intent);
        } else if (menuId == R.id.nav_mais_escalados) {
            Intent intent = new Intent(MainActivity.this, CartolaMaisEscaladosActivity.class);
            startActivity(intent);
        } else if (menuId == R.id.nav_thema) {
            Intent intent = new Intent(MainActivity.this, ColorThemaActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * A null fragment is ignored. Otherwise the fragment replaces the contents of frame_container
     * under the given tag; commit schedules the change instead of running it at once.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        if (fragment == null) {
            return;
        }

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_container, fragment, tag);
        transaction.commit();
    }

    /**
     * Skipped for futebolbrasileirao and libertadores packages. For other apps, the URL is built
     * from url_campeonatos with the CP_BRASILEIRAO id, the app version and the Firebase token, and
     * the callback replaces campeonatoList.
     */
    private void getHttpCampeonato() {

        // Se não é o Futebol Brasileirão ou o Libertadores, obtém-se o campeonato através do Controle
        if (getApplicationContext() != null &&
                !getApplication().getPackageName().contains("futebolbrasileirao") &&
                !getApplication().getPackageName().contains("libertadores")) {

            String iid = FirebaseInstanceId.getInstance().getToken();

            int id = getResources().getInteger(R.integer.CP_BRASILEIRAO);

            String url = String.format(Constantes.url_campeonatos, id, AppGlobal.getInstance().getVersion(), iid);
            Log.d(TAG, "url: " + url);

            HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    String json = "";

                    // A null or empty body becomes an empty string, so the check below skips it.
                    if (responseBody == null || responseBody.length == 0) {
                        json = "";
                    } else {
                        json = new String(responseBody);
                    }

                    try {
                        // An empty body or "[]" keeps both the current list and the cached file.
                        // Parsing comes before saving, so a body that loadCampeonato rejects is
                        // never written to the cache.
                        if (!json.isEmpty() && !json.equals("[]")) {
                            campeonatoList = AppGlobal.getInstance().loadCampeonato(json);

                            if (getApplicationContext() != null) {
                                Arquivo.SalvarArquivoInterno(getApplicationContext(), Constantes.ARQUIVO_CAMPEONATOS, json);
                            }
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Falha getHttpCampeonato: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    Log.d(TAG, "onFailure getHttpCampeonato");
                }
            });
        }
    }

    /**
     * Shows a message with a single OK button; a null listener makes that button just close the
     * dialog. The grey dialog style is applied on HONEYCOMB and later.
     */
    void alert(String message) {
        AlertDialog.Builder bld;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            bld = new AlertDialog.Builder(this, R.style.AppTheme_DialogGrey);
        } else {
            bld = new AlertDialog.Builder(this);
        }
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * The given context only builds the intent; the activity is started from this activity.
     */
    private void openDialogCampeonato(Context context) {
        Intent intent = new Intent(context, DialogCampeonatoActivity.class);
        startActivity(intent);
    }

    /**
     * Returns the current title, which may be empty until the worker thread's UI step resolves it.
     */
    public String getTitleCampeonato() {
        return mTitle;
    }

    /**
     * Downloads binary data and saves it to internal storage under the given name. The content is
     * written only when createNewFile makes a new file, so an existing file is never overwritten.
     * Write errors and download failures are only logged.
     */
    private void httpDownloadImage(String url, final String filename) {

        HttpControleClient.get(url, null, new BinaryHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] imageData) {

                try {

                    File myFile = new File(getFilesDir(), filename);
                    if (!myFile.createNewFile())
                        return;

                    try (OutputStream os = new FileOutputStream(myFile)) {
                        os.write(imageData);
                    } catch (Exception e) {
                        // A failed write leaves no file behind, so a later start downloads it again.
                        myFile.delete();
                        throw e;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
                Log.e(TAG, "Falha ", error);
            }

        });
    }
}
