/*
 * Application singleton that, at startup, picks the theme, the current competition id and the ad
 * flag from the package name and saved preferences. It also sets up Fresco, Firebase Analytics and
 * Remote Config, and moves push subscriptions to the new topic once. Screens reach it through
 * getInstance() to share in-memory match data (lineup, plays, today's rounds, team crests), read
 * notification and favorite-competition preferences, and convert round times to the local zone.
 * Billing runs as a chain: initIabHelper starts setup, the setup callback queries the inventory,
 * and the inventory listener stores the premium and annual flags in preferences and then disposes
 * the helper. getInstance() returns null until onCreate has run.
 */
package ralsalin.generico.controler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import ralsalin.generico.R;
import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.fragment.TabelaPageFragment;
import ralsalin.generico.model.Campeonato;
import ralsalin.generico.model.EscalacaoJogo;
import ralsalin.generico.model.Lances;
import ralsalin.generico.model.PlacarGcm;
import ralsalin.generico.model.Rodadas;
import ralsalin.generico.model.TimeBrasao;
import ralsalin.generico.util.Arquivo;
import ralsalin.generico.util.JsonParse;
import ralsalin.generico.util.Rotinas;
import ralsalin.generico.utilBilling.IabHelper;
import ralsalin.generico.utilBilling.IabResult;
import ralsalin.generico.utilBilling.Inventory;
import ralsalin.generico.utilBilling.Purchase;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AppGlobal extends MultiDexApplication {


    /**
     * Topic names for push messages; updateSubscribe moves an install from OLD_APP_TOPIC to
     * APP_TOPIC once.
     */
    private static final String APP_TOPIC = "menubrasileirao";
    private static final String OLD_APP_TOPIC = "brasileirao";

    /**
     * Keys for the tracker cache in mTrackers; get() builds a Tracker only for APP and throws
     * IllegalArgumentException for any constant added without a case.
     */
    public enum Target2{
        APP,
    }

    /**
     * Set in onCreate and null before then, so static access from code that runs earlier gets
     * null.
     */
    private static AppGlobal mInstance;
    private EscalacaoJogo escalacaoJogo;
    private Lances lances;

    /**
     * In-memory copies of the purchase flags; the getters reload them from preferences on each
     * call, so the stored values are what count.
     */
    private boolean premium;
    private boolean anual;

    /**
     * Style resource id of the active theme, read at startup from the "thema" preference with the
     * Indigo style as default; themas lists the styles offered.
     */
    private  int  themaAtual;
    public  int[] themas;

    private  List<Rodadas> rodadasListHoje;
    private List<TimeBrasao> timeBrasaoList;

    /**
     * One lazily created Tracker per target, filled by get() under the instance lock.
     */
    private final Map<Target2, Tracker> mTrackers = new HashMap<Target2, Tracker>();
    private final String  TAG = "APPGLOBAL";

    public List<PlacarGcm> PlacarGcmList;
    /**
     * Id of the competition being shown; -1 until onCreate picks one, and per-competition
     * preference keys such as the daily game notice are built from it.
     */
    public  int            cp_atual = -1;
    /**
     * Cached versionName, empty until getVersion succeeds once.
     */
    private String         version  = "";
    public  boolean        UsaAdMob = false;
    public  boolean        isAtualizandoPorGcm = true;

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public IabHelper mHelper;
    /**
     * Product ids for billing; onCreate replaces these defaults with the values saved under
     * "SKU_PREMIUM" and "SKU_ANUAL" when present.
     */
    public static String SKU_PREMIUM = "premium_03";
    public static String SKU_ANUAL = "anual_03";


    public static synchronized AppGlobal getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //Tema
        themas = new int[]{
                R.style.AppTheme_Base_Green, R.style.AppTheme_Base_Red, R.style.AppTheme_Base_Indigo,
                R.style.AppTheme_Base_Brown, R.style.AppTheme_Base_DeepOrange, R.style.AppTheme_Base_Teal,
                R.style.AppTheme_Base_Black, R.style.AppTheme_Base_PadraoOrange};

        // The preference holds a style resource id, so a chosen theme survives restarts.
        themaAtual = (int)Arquivo.obterPreference(getApplicationContext(), "thema", R.style.AppTheme_Base_Indigo);

        Log.d(TAG,"Create AppGlobal");

        // The package name decides the competition. The four Brasileirao packages reuse a saved
        // "cp_atual" with their own series as default, libertadores is fixed, and the checks run
        // in this order, so the first matching substring wins.
        if (getPackageName().contains("futebolbrasileiraoa")) {
            cp_atual = (int)Arquivo.obterPreference(getApplicationContext(), "cp_atual", getResources().getInteger(R.integer.CP_BRASILEIRAO_A));
        }
        else if (getPackageName().contains("futebolbrasileiraob"))
            cp_atual = (int)Arquivo.obterPreference(getApplicationContext(), "cp_atual", getResources().getInteger(R.integer.CP_BRASILEIRAO_B));
        else if (getPackageName().contains("futebolbrasileiraoc"))
            cp_atual = (int)Arquivo.obterPreference(getApplicationContext(), "cp_atual", getResources().getInteger(R.integer.CP_BRASILEIRAO_C));
        else if (getPackageName().contains("futebolbrasileiraod"))
            cp_atual = (int)Arquivo.obterPreference(getApplicationContext(), "cp_atual", getResources().getInteger(R.integer.CP_BRASILEIRAO_D));
        else if (getPackageName().contains("libertadores"))
            cp_atual =  getResources().getInteger(R.integer.CP_LIBERTADORES);
        else if ( cp_atual == -1 )
        {
            // Any other package takes the saved choice; with none saved it falls back to Copa do
            // Brasil for a copabrasil package and to Brasileirao A otherwise, e.g. a fresh
            // menutodos install ends on CP_BRASILEIRAO_A.
            cp_atual = (int)Arquivo.obterPreference(getApplicationContext() , "cp_atual", -1);

            if ( cp_atual == -1 && getPackageName().contains("copabrasil"))
                cp_atual = getResources().getInteger(R.integer.CP_COPABRASIL);
            else if ( cp_atual == -1 )
                cp_atual = getResources().getInteger(R.integer.CP_BRASILEIRAO_A);
        }

        Fresco.initialize(this);
        // mInstance must be assigned before the getInstance() calls below that set UsaAdMob;
        // moving this line after them would throw NullPointerException.
        mInstance = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FirebaseApp.initializeApp(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Values from this XML resource answer getString until fetchRemoteConfig activates fetched
        // values.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        SKU_PREMIUM = (String) Arquivo.obterPreference(this, "SKU_PREMIUM", SKU_PREMIUM);
        SKU_ANUAL = (String) Arquivo.obterPreference(this, "SKU_ANUAL", SKU_ANUAL);

        Log.d(TAG, "SKU_PREMIUM " + SKU_PREMIUM);
        Log.d(TAG, "SKU_ANUAL " + SKU_ANUAL);

        //preferencias com propagandas ativadas
        if (getPackageName().toLowerCase().contains("menutodos") || getPackageName().toLowerCase().contains("menudebug"))
            getInstance().UsaAdMob = Arquivo.obterPreference(getApplicationContext(), "admob_MenuTodos", "false").equals("true");
        else if (getPackageName().toLowerCase().contains("copabrasil"))
            getInstance().UsaAdMob = Arquivo.obterPreference(getApplicationContext(), "admob_CopaBrasil", "false").equals("true");
        else
            getInstance().UsaAdMob = true; //ativar ads em todas versoes

        // A stored value wins; the current static value is also the fallback when nothing is
        // saved.
        Constantes.TEMPO_PLACAR_INI = (int) Arquivo.obterPreference(getApplicationContext(), Constantes.PREF_TEMPO_PLACAR_INI, Constantes.TEMPO_PLACAR_INI);


        //Subscreve ao FCM com o novo nome do App
        updateSubscribe();
    }

    /**
     * Subscrever uma unica vez ao FCM com o novo nome do App
     */
    private void updateSubscribe()
    {
        // "N", the default when nothing is stored, means this install has not moved topics yet.
        String verificado = (String) Arquivo.obterPreference(this, "newsubsribe", "N");

        if ( verificado.equals("N") ) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(OLD_APP_TOPIC);
            FirebaseMessaging.getInstance().subscribeToTopic(APP_TOPIC);
            // Stored right after the two requests are issued, so later launches skip both calls.
            Arquivo.gravarPreference(this, "newsubsribe", "S");
        }
    }


    //getters/setters
    public FirebaseAnalytics getFirebaseAnalytics() { return mFirebaseAnalytics; }


    /**
     * Lances and EscalacaoJogo live only in this object, so after a process restart they read null
     * until set again.
     */
    public Lances getLances() {
        return lances;
    }

    public void setLances(Lances lances) {
        this.lances = lances;
    }


    public EscalacaoJogo getEscalacaoJogo() {
        return escalacaoJogo;
    }

    public void setEscalacaoJogo(EscalacaoJogo escalacaoJogo) {
        this.escalacaoJogo = escalacaoJogo;
    }

    public List<Rodadas> getHojeRodada() {return rodadasListHoje; }
    public void setHojeRodada(List<Rodadas> rodadas) {rodadasListHoje = rodadas;}

    /**
     * Writes both the field and the "premium" preference so the flag survives restarts.
     */
    public void setPremium(boolean value){
        premium = value;
        Arquivo.gravarPreference(this, "premium", premium);
    }

    public void setAnual(boolean value){
        anual = value;
        Arquivo.gravarPreference(this, "anual", anual);
    }

    /**
     * Reads the preference each time instead of the field, so a value stored by the inventory
     * listener is seen at once; false until a query has stored one.
     */
    public boolean getPremium(){
        premium = (boolean) Arquivo.obterPreference(this, "premium", false);
        return premium;
    }

    public boolean getAnual(){
        anual = (boolean) Arquivo.obterPreference(this, "anual", false);
        return anual;
    }

    /**
     * Synchronized so two threads asking for the same target cannot each create a Tracker; the
     * first call builds it from app_tracker.xml and later calls return the cached one.
     */
    public  synchronized Tracker get(Target2 target){
        if (!mTrackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
                    break;

                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
            mTrackers.put(target, tracker);
        }
        return mTrackers.get(target);
    }


    /**
     * Empties the crest cache so the next getTimeBrasao call rebuilds it from the rounds it is
     * given.
     */
    public void limparTimeBrasao(){
        if (timeBrasaoList == null || timeBrasaoList.size() == 0)
            timeBrasaoList = new ArrayList<>();
        else
            timeBrasaoList.clear();
    }

    /**
     * pegar escudo dos times a partir dos jogos do campeonato atual
     */
    public  List<TimeBrasao> getTimeBrasao(){
        // Takes the rounds currently held by TabelaPageFragment as the source.
        return getTimeBrasao(TabelaPageFragment.getRodadasList());
    }

    public  List<TimeBrasao> getTimeBrasao(List<Rodadas> rodadasResult){
        // Builds only when the cache is null or empty. Otherwise the cached list is returned and
        // rodadasResult is ignored, so callers wanting a new set must call limparTimeBrasao first.
        if (timeBrasaoList == null || timeBrasaoList.size() == 0){
            timeBrasaoList = new ArrayList<>();

            // A null input leaves an empty list, so the next call tries to build again.
            if ( rodadasResult == null)
                return timeBrasaoList;

            ArrayList<String> times = new ArrayList<>();
            //Caso Local
            for (Rodadas rodadas : rodadasResult){
                // A team is kept only when its crest URL is non-empty and does not contain
                // "default"; the first URL seen for a name is the one stored.
                if (rodadas.UrlEscudoMandante != null && !rodadas.UrlEscudoMandante.isEmpty() && !rodadas.UrlEscudoMandante.contains("default")) {
                    //evitar duplica
                    if ( times.indexOf(rodadas.NomeMandante) == -1 ){
                        times.add(rodadas.NomeMandante);
                        timeBrasaoList.add(new TimeBrasao(rodadas.NomeMandante, rodadas.UrlEscudoMandante));
                    }
                }
                if (rodadas.UrlEscudoVisitante != null && !rodadas.UrlEscudoVisitante.isEmpty() && !rodadas.UrlEscudoVisitante.contains("default")) {
                    //evitar duplica
                    if ( times.indexOf(rodadas.NomeVisitante) == -1 ){
                        times.add(rodadas.NomeVisitante);
                        timeBrasaoList.add(new TimeBrasao(rodadas.NomeVisitante, rodadas.UrlEscudoVisitante));
                    }
                }
            }

            //ordena ignorando acentos
            try {
                // Names are compared after NFD splits accented letters into base letter plus mark
                // and the marks are dropped, so "Ágata" is compared as "Agata" and sorts among the
                // A names instead of after every plain-ASCII name.
                Collections.sort(timeBrasaoList, new Comparator<TimeBrasao>() {
                    public int compare(TimeBrasao p1, TimeBrasao p2) {
                        String s1 = Normalizer.normalize(p1.Time, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                        String s2 = Normalizer.normalize(p2.Time, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                        return (s1.compareToIgnoreCase(s2));
                    }
                });
            }catch (Exception e)
            {
                // A failed sort leaves the list in the order the teams were found.
                Log.d("APPGLOBAL", "Falha getTimeBrasao: " + e.getMessage());
            }
        }

        return timeBrasaoList;
    }


    /**
     * Acrescenta os escudos dos times dos jogos
     */
    public void addTimeBrasao(List<Rodadas> rodadasResult){
        // Appends to the cache without sorting, so teams added here follow the sorted ones, and a
        // non-empty cache keeps getTimeBrasao from rebuilding.
        if (timeBrasaoList == null || timeBrasaoList.size() == 0)
            timeBrasaoList = new ArrayList<>();

        if ( rodadasResult == null)
            return;

        ArrayList<String> times = new ArrayList<>();
        // Teams already in the list count too, so a team is never added twice.
        for (TimeBrasao timeBrasao : timeBrasaoList)
            times.add(timeBrasao.Time);
        //Caso Local
        for (Rodadas rodadas : rodadasResult){
            if (rodadas.UrlEscudoMandante != null && !rodadas.UrlEscudoMandante.isEmpty() && !rodadas.UrlEscudoMandante.contains("default")) {
                //evitar duplica
                if ( times.indexOf(rodadas.NomeMandante) == -1 ){
                    times.add(rodadas.NomeMandante);
                    timeBrasaoList.add(new TimeBrasao(rodadas.NomeMandante, rodadas.UrlEscudoMandante));
                }
            }
            if (rodadas.UrlEscudoVisitante != null && !rodadas.UrlEscudoVisitante.isEmpty() && !rodadas.UrlEscudoVisitante.contains("default")) {
                //evitar duplica
                if ( times.indexOf(rodadas.NomeVisitante) == -1 ){
                    times.add(rodadas.NomeVisitante);
                    timeBrasaoList.add(new TimeBrasao(rodadas.NomeVisitante, rodadas.UrlEscudoVisitante));
                }
            }
        }
    }


    public  TimeBrasao getTimeBrasao(String nomeTime){
        // Makes sure the cache is filled from the fragment's rounds before searching.
        getTimeBrasao();

        if (timeBrasaoList == null || timeBrasaoList.size() == 0)
            return null;

        // The match is exact, so case and accents must agree; null when no crest was kept for the
        // name.
        for (TimeBrasao timeBrasao : timeBrasaoList)
            if (timeBrasao.Time.equals(nomeTime))
                return timeBrasao;

        return null;
    }


    /**
     * Se o usuário permite recer notificações
     */
    public boolean permiteNotificacao(){
        SharedPreferences sharedPrefs  = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true: notifications stay on until the user turns them off.
        return sharedPrefs.getBoolean("prefRecNotificacao", true);
    }

    /**
     * Se o usuário deseja ver avisos dos jogos do dia
     */
    public boolean permiteAvisoJogoDia(){
        SharedPreferences sharedPrefs  = PreferenceManager.getDefaultSharedPreferences(this);
        // The key carries the current competition id, e.g. cp_atual 7 reads "prefAvisoJogo7"; off
        // by default.
        return sharedPrefs.getBoolean("prefAvisoJogo" + cp_atual, false);
    }

    /**
     * Se o usuário permite a notificação de gol
     */
    public boolean permiteAlertaGol(String nomeTimeTexto, int cp){
        SharedPreferences sharedPrefs  = PreferenceManager.getDefaultSharedPreferences(this);

        // Both checks are per competition: for cp 5 the switch is "prefAlertaGol5" and the team
        // filter "prefTimesGol5".
        if (!sharedPrefs.getBoolean("prefAlertaGol" + cp, false))
            return false;

         return  validarTimeNotificacao(nomeTimeTexto, "prefTimesGol" + cp);
    }

    /**
     * Se o usuário permite a notificação de inicio de partida
     */
    public boolean permiteInicioPartida(String nomeTimeTexto, int cp){
        SharedPreferences sharedPrefs  = PreferenceManager.getDefaultSharedPreferences(this);

        // Same pattern as permiteAlertaGol, with the "prefInicioPartida" and "prefTimesPartida"
        // keys.
        if (!sharedPrefs.getBoolean("prefInicioPartida" + cp, false))
            return false;

        return  validarTimeNotificacao(nomeTimeTexto, "prefTimesPartida" + cp);
    }

    /**
     *  Se o usuario marcou um time, verifica se o usuário permite o ultimo time marcado, Se o usuario marcou que é todos os times entao libera
     * @param nomeTime
     * @param prefTimesNotificacao
     */
    private boolean validarTimeNotificacao(String nomeTime, String prefTimesNotificacao){
        SharedPreferences sharedPrefs  = PreferenceManager.getDefaultSharedPreferences(this);

        // Stored text with no ASCII letter, empty or only separators, counts as no team chosen and
        // allows every team. Otherwise nomeTime needs only to appear as a substring, e.g. stored
        // "Bahia;Santos" with "Santos" gives true.
        String times = sharedPrefs.getString(prefTimesNotificacao, "");
        boolean temTimes = times.matches("(.*)[a-zA-Z](.*)");
        return times.contains(nomeTime) || !temTimes;
    }


    /**
     * getVersion - Versao do Apk
     */
    public String getVersion(){
        // Only a non-empty name is cached; the "1.0" fallbacks are not stored, so a later call
        // asks PackageManager again.
        if (version != null && !version.isEmpty())
            return version;

        if (getApplicationContext() != null)
            try {
                PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                version = pInfo.versionName;
                return version;
            } catch (Exception e) {
                Log.d("APPGLOBAL", "Falha PackageInfo: " + e.getMessage());
                return "1.0";
            }

        return "1.0";
    }


    /**
     *
     * converterDataRodadas - Converter a data/hora para o time zone local
     * @param rodadas
     */
    public  void converterDataRodadas(List<Rodadas> rodadas) {
        TimeZone tz = TimeZone.getDefault();
        // The raw offset excludes daylight saving. That is added below only when the device zone
        // is in DST now, judged by the current moment rather than by each match date.
        int offsetFromUtc = tz.getRawOffset();

        SharedPreferences sharedPrefs  = PreferenceManager.getDefaultSharedPreferences(this);
        boolean usarTimeZone = sharedPrefs.getBoolean("prefUsarTimeZone", false);

        String horas_texto = sharedPrefs.getString("prefTimeZone", "0");
        if (horas_texto.equals(""))
            horas_texto = "0";

        long horas = 0;

        // A manual zone takes the hour count typed in preferences. Text that is not an integer
        // makes Integer.parseInt throw out of this method.
        if ( usarTimeZone )
            horas = Integer.parseInt(horas_texto);
        else
        {
            // TimeUnit.HOURS.convert truncates toward zero: UTC-3 gives -10800000 ms and so -3,
            // while a +5:30 zone gives 5 and loses the half hour.
            if (tz.inDaylightTime(new Date()))
                horas = TimeUnit.HOURS.convert(offsetFromUtc  + tz.getDSTSavings(), TimeUnit.MILLISECONDS);
            else
                horas = TimeUnit.HOURS.convert(offsetFromUtc, TimeUnit.MILLISECONDS);
        }

        Log.d(TAG,"horas " + horas);

        //Hora  0 GMT quando não configura o time Zone
        if ( horas == 0 && !usarTimeZone )
            return;

        String dataNew = "";
        // The pattern uses the default locale, so weekday abbreviations follow the device
        // language.
        SimpleDateFormat sdfDia = new SimpleDateFormat("EEE dd/MM/yyyy");//formata data EEE - dia da semana  dd -dia MM -mes yyyy - ano

        // Rounds with a null or empty date or hour are skipped. The others are rewritten in place,
        // and their DataOriginal and Hora afterwards hold the converted text, which a second call
        // would take as its input.
        for (Rodadas rodada: rodadas)
            if (rodada.DataOriginal != null && rodada.Hora != null && !rodada.DataOriginal.equals("") && !rodada.Hora.equals("")) {

                // converteUTC returns the new date and time joined by a space; the first part
                // becomes DataOriginal and the second, when present, Hora.
                dataNew = Rotinas.converteUTC(rodada.DataOriginal + " " + rodada.Hora, Constantes.FMT_DATA_ORIGINAL, Constantes.FMT_LOCAL, usarTimeZone, horas);
                String[] partes = dataNew.split(" ");
                String data = partes[0];
                rodada.DataOriginal = data;

                if ( partes.length > 1 )
                    rodada.Hora = partes[1];

                //formata data em forma que o usuario vizualiza
                if ( rodada.Data != null ) {
                    try {
                        // DataOriginal is read as day-month-year split on "-": parts[0] day,
                        // parts[1] month, parts[2] year. Month "03" sets Calendar.MONTH to 2
                        // because Calendar months start at 0. A non-numeric part throws, is
                        // logged, and leaves Data as it was.
                        String datas[] = rodada.DataOriginal.split("-");
                        if ( datas.length >= 3 ) {
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.YEAR, Integer.parseInt(datas[2]));
                            c.set(Calendar.MONTH, Integer.parseInt(datas[1]) - 1);
                            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(datas[0]));
                            data = sdfDia.format(c.getTime());

                            // Only the first letter is upper-cased, e.g. a weekday "sáb" becomes
                            // "Sáb" and the rest is kept.
                            rodada.Data = data.toUpperCase().substring(0, 1) + data.substring(1);
                        }
                    } catch (Exception e)
                    {
                        Log.d("APPGLOBAL", "Falha convertendo data: " + e.getMessage());
                    }
                }

            }
    }


    /**
     * Returns the billing key handed to IabHelper, chosen by the first package-name substring that
     * matches; a package matching none of these gets an empty string.
     */
    public String getMyCodigo() {

        if ( getPackageName().contains("menutodos") ) {
            Log.d("APPGLOBAL", "MyCodigo menutodos");
            return "PLACEHOLDER_LICENSE_KEY_MENUTODOS";
        }
        else if (getPackageName().contains("futebolbrasileiraoa"))
        {
                Log.d("APPGLOBAL", "MyCodigo futebolbrasileiraoa");
                return "PLACEHOLDER_LICENSE_KEY_BRASILEIRAO_A";
        }
        else if (getPackageName().contains("futebolbrasileiraob"))
        {
            Log.d("APPGLOBAL", "MyCodigo futebolbrasileiraob");
            return "PLACEHOLDER_LICENSE_KEY_BRASILEIRAO_B";
        }
        else if (getPackageName().contains("futebolbrasileiraod"))
        {
            Log.d("APPGLOBAL", "MyCodigo futebolbrasileiraod");
            return "PLACEHOLDER_LICENSE_KEY_BRASILEIRAO_D";
        }
        else if (getPackageName().contains("libertadores"))
        {
            Log.d("APPGLOBAL", "MyCodigo Libertadores");
            return "PLACEHOLDER_LICENSE_KEY_LIBERTADORES";
        }
        else
        return "";
    }


    public void  initIabHelper()
    {
        // Each call builds a new helper; the inventory listener disposes it and sets mHelper to
        // null when the query ends.
        mHelper = new IabHelper(this, getMyCodigo());

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);// pode colocar true pra ver os logs.

        Log.d("APPGLOBAL", "Starting setup.");
        // Setup is asynchronous; on failure only a log is written and the stored purchase flags
        // stay as they were.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                Log.d("APPGLOBAL", "Setup finished.");

                if (!result.isSuccess()) {
                    Log.d("APPGLOBAL", "Problemas iniciando o programa de compras do Google: " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d("APPGLOBAL", "Setup successful. Querying inventory.");
                try {
                    // Throws IabAsyncInProgressException when the helper is already running
                    // another asynchronous operation; that case is logged and no query runs.
                    mHelper.queryInventoryAsync(mGotInventoryListener);

                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.d("APPGLOBAL","Erro consultando suas compras. Outro processo está em operação."  );
                }
            }
        });
    }


    /**
     * Handles the inventory result, stores the purchase flags and then disposes the helper; a
     * failed query leaves the stored flags untouched.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Log.d(TAG, "Query inventory finished.");
            try {
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    Log.d(TAG, "Falha consultando compras no app: " + result);
                } else {

                    Log.d(TAG, "Query inventory was successful.");

                    // Both flags start false, so an inventory with no matching SKU stores false
                    // for both.
                    boolean premium = false;
                    boolean anual = false;
                    List<String> skus = inventory.getAllOwnedSkus();

                    for (String sku : skus) {
                        Log.d(TAG, "SKU comprado: " + sku);

                        // SKU names are matched by substring, ignoring case; each matching SKU
                        // overwrites the flag, so with several matches the last one checked
                        // decides.
                        if (sku.toUpperCase().contains("PREMIUM")) {
                            premium = inventory.getPurchase(sku) != null; //se possuir o premium
                            Log.d(TAG, "Usuário: " + (premium ? "PREMIUM" : "NÃO PREMIUM"));
                        }

                        if (sku.toUpperCase().contains("ANUAL")) {
                            Purchase purchase = inventory.getPurchase(sku);
                            // The annual flag needs an auto-renewing purchase, so an owned
                            // subscription that will not renew stores false.
                            anual = (purchase != null && purchase.isAutoRenewing()); //Se possuir anual
                            Log.d(TAG, "Contém assinatura: " + (anual ? "SIM" : "NÃO"));
                        }
                    }

                    AppGlobal.getInstance().setPremium(premium);
                    AppGlobal.getInstance().setAnual(anual);

                    Log.d(TAG, "Initial inventory query finished; enabling main UI.");
                }
            }
            finally
            {
                // libera o helper ao terminar a consulta
                if (mHelper != null)
                {
                    // Runs after success, failure or an exception, so mHelper is null after any
                    // query ends and initIabHelper must run again before the helper is used.
                    mHelper.disposeWhenFinished();
                    mHelper = null;
                }
            }
        }
    };



    public String getCampeonatos()
    {
        // Prefers the copy saved in internal storage and falls back to the bundled asset of the
        // same name when that file is missing or empty.
        String data = Arquivo.LerArquivoInterno(getApplicationContext(), Constantes.ARQUIVO_CAMPEONATOS);
        if ( data == null || data.isEmpty() )
            data = JsonParse.loadAssetTextAsString(this, Constantes.ARQUIVO_CAMPEONATOS);

        return data;
    }

    public List<Campeonato> loadCampeonato(String data)
    {
        // Starts as an empty list that is returned for null or empty text and kept when Gson
        // throws, so both failure paths give callers a list.
        List<Campeonato> campeonatoResult = new ArrayList<>();
        if ( data == null || data.isEmpty() )
            return  campeonatoResult;


        Gson gson = new GsonBuilder().create();
        final Type campeonatoType = new TypeToken<List<Campeonato>>() {}.getType();

        try
        {
            campeonatoResult = gson.fromJson(data, campeonatoType);
        }catch (Exception e)
        {
            Log.d("APPGLOBAL", "Erro fromJson loadCampeonato: " + e.getMessage());
        }

        return campeonatoResult;
    }



    /**
     * Se o campeonato está selecionado nas preferencias
     * @param cp_id
     */
    public boolean isCampeonatoFavorito(int cp_id){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        String prefCamps = sharedPrefs.getString("prefCampeonato", "");

        // Every non-digit becomes ";", so a stored "[3, 17]" becomes ";3;;17;" and splits into "",
        // "3", "", "17", with trailing empties dropped.
        String camps = prefCamps.replaceAll("[^\\d]", ";");

        String[] campsSplit = camps.split(";");

        // No stored ids, such as "" or "[]" (";;" splits into zero parts), means no filter, and
        // every competition counts as favorite.
        if ( campsSplit == null || campsSplit.length == 0 || camps.isEmpty() )
            return true;

        List<Integer> campeonatos = new ArrayList<>();

        for (String camp : campsSplit )
        {
            // A digit run beyond int range makes Integer.valueOf throw out of this method, since
            // this loop sits outside the try blocks.
            if ( !camp.equals("") )
                campeonatos.add(Integer.valueOf(camp));
        }

        if ( campeonatos.size() == 0 )
            return true;

        try {
            for (int campeonato : campeonatos) {
                try {
                    if (cp_id == campeonato)
                        return true;
                } catch (Exception e) {
                    Log.d(TAG, "Falha isCampeonatoFavorito for " + e.getMessage());
                }
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "Falha isCampeonatoFavorito " + e.getMessage());
        }

         return  false;
    }


    public List<Campeonato> getCampeonatosFavorito()
    {
        List<Campeonato> campeonatoResult = new ArrayList<>();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String prefCamps = sharedPrefs.getString("prefCampeonato", "");

        Log.d(TAG, "prefCamps " + prefCamps);

        // Parsed the same way as in isCampeonatoFavorito.
        String camps = prefCamps.replaceAll("[^\\d]", ";");

        String[] campsSplit = camps.split(";");

        // Every competition is loaded first because the list is both the lookup source and the
        // fallback.
        List<Campeonato> todosCamp = getInstance().loadCampeonato(getInstance().getCampeonatos());

        // With nothing stored, the full list is returned unfiltered.
        if ( campsSplit == null || campsSplit.length == 0 || camps.isEmpty() )
            return todosCamp;

        try {
            // The result follows the order of the stored ids and copies Nome, Id, Grupo and
            // TempoReal. Ids with no matching competition are skipped, so stored ids that all miss
            // give an empty list.
            for (String camp : campsSplit) {

                if (camp.isEmpty())
                    continue;

                for (Campeonato campeonato : todosCamp) {
                    if (campeonato.Id == Integer.parseInt(camp)) {
                        Campeonato c = new Campeonato();
                        c.Nome = campeonato.Nome;
                        c.Id = campeonato.Id;
                        c.Grupo = campeonato.Grupo;
                        c.TempoReal = campeonato.TempoReal;
                        campeonatoResult.add(c);
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as an id too long for parseInt, replaces the partial result with
            // all competitions.
            Log.d(TAG, "Falha setCampeonatoFavorito " + e.getMessage());
            campeonatoResult.clear();
            campeonatoResult.addAll(todosCamp);
        }

        return  campeonatoResult;
    }


    public void dialogMensagem(String title, String mensagem)
    {
        // Builds on MainActivity's instance because a dialog needs an activity window, so this
        // must be called on the UI thread while that activity is shown.
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(MainActivity.getInstance());

        dlgAlert.setTitle(title);
        dlgAlert.setMessage(mensagem);
        dlgAlert.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }});

        dlgAlert.create().show();
    }

    public void saveEvent(String id, String name, String type, String category)
    {
        // Sends a SELECT_CONTENT event with the category carried in the VALUE parameter;
        // exceptions are logged and not passed to the caller.
        Bundle bundle = new Bundle();

        try {

            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
            bundle.putString(FirebaseAnalytics.Param.VALUE, category);

            getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        catch(Exception e)
        {
            Log.e(TAG, "Falha logEvent Analytics");
        }
    }

    public String getUrlRivaloFooter(String cod){
        // The key is the URL_FOOTER prefix plus cod. Until fetched values are activated the answer
        // comes from remote_config_defaults, and Remote Config gives an empty string for a key it
        // does not know.
        return mFirebaseRemoteConfig.getString(Constantes.URL_FOOTER + cod);
    }


    public String getUrlRivaloGrande(String cod){
        return mFirebaseRemoteConfig.getString(Constantes.URL_GRANDE + cod);
    }

    public int getThemaAtual(){
        return themaAtual;
    }

    public void setThemaAtual(int themaAtual) {

        // Persisted before the field changes so the choice is read back into themaAtual on the
        // next start.
        Arquivo.gravarPreference(getApplicationContext(), "thema", themaAtual);
        this.themaAtual = themaAtual;
    }

    public String getTextoRegisterBet(){
        // Text saved under MSG_REGISTER_BET, or the registre_se string resource when none is
        // stored.
        return (String)Arquivo.obterPreference(this, Constantes.MSG_REGISTER_BET, getString(R.string.registre_se));
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return mFirebaseRemoteConfig;
    }


    public void fetchRemoteConfig(){

        // Cache de uma hora, zero em modo desenvolvedor
        long cacheExpiration = 3600;

        // onCreate builds its settings with developer mode off, so the zero-second cache applies
        // only if those settings are changed.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // activateFetched makes the new values visible to getString; without
                            // it the fetch has no effect on reads.
                            mFirebaseRemoteConfig.activateFetched();
                        } else {
                            Log.d(TAG, "Falha fetch config");
                        }
                    }
                });
    }

    /**
     * Grupo do app conforme o nome do pacote
     */
    public  String getAppGrupo(){
        String grupo = "";
        // The package name is lowercased before matching, and any package that is neither a menu
        // nor a copabrasil build gets an empty group.
        if (getPackageName().toLowerCase().contains("menutodos") || getPackageName().toLowerCase().contains("menudebug"))
            grupo = Constantes.MENUTODOS;
        else if (getPackageName().toLowerCase().contains("copabrasil"))
            grupo = Constantes.COPABRASIL;

        return grupo;
    }
}
