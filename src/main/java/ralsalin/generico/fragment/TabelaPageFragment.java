/*
 * Shows a championship's standings, rounds and top scorers as swipeable tabs, and acts as a static
 * store for the data those pages share. onCreateView fills the activity's TabLayout, links it both
 * ways to a ViewPager fed by PagerAdapter, and counts the distinct days the app was used in
 * preferences. Static lists, a config object and a string-keyed map hold shared data;
 * getRodadaAtual filters the rounds list by round number, and temJogoAgora, temJogoNaRodada and
 * jaTeveJogo compare the current time with a match's date and time. onDestroy empties the map and
 * clears the static references to the page fragments and to this fragment.
 */
package ralsalin.generico.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import ralsalin.generico.R;
import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.model.Artilheiros;
import ralsalin.generico.model.Classificados;
import ralsalin.generico.model.ConfigDto;
import ralsalin.generico.model.Rodadas;
import ralsalin.generico.util.Arquivo;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TabelaPageFragment extends Fragment {

    public static final String TAG = "TabelaPage";
    /**
     * Single instance handed out by newInstance; onDestroy sets it back to null so the next call
     * builds a new fragment.
     */
    public static TabelaPageFragment tabelaPageFragment;

    //Cuidado o onDestro apaga o hashMap, logo usar Preferences se ficar maior das rodadas ou hoje dentro do getObject
    public static HashMap hashMap = new HashMap();
    /**
     * Shared pattern for temJogoNaRodada, which parses DataOriginal and Hora joined by a space,
     * for example "05-03-2017 16:30".
     */
    private static DateFormat formatDATA = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Created on first use by getConfigApp, so callers of that getter never get null.
     */
    public static ConfigDto configApp;
    /**
     * These stay null until their setters run; the getters then return a new empty list, so items
     * added to that list are not kept.
     */
    private static List<Classificados> classificadosList;
    private static List<Rodadas> rodadasList;
    private static List<Artilheiros> artilheirosList;

    public TabelaPageFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_main_view_page, container, false);
        // Reports this screen to the APP analytics tracker under the app name.
        AppGlobal.getInstance().get(AppGlobal.Target2.APP).setScreenName(getString(R.string.app_name));

        // The fourth tab is shown only when the package name, in lower case, contains either
        // substring.
        boolean VersaoTodos = AppGlobal.getInstance().getPackageName().toLowerCase().contains("menutodos") ||
                AppGlobal.getInstance().getPackageName().toLowerCase().contains("menudebug");

        // The title order must match the positions in PagerAdapter.getItem: 0 standings, 1 rounds,
        // 2 scorers, 3 today.
        String[] tabTitles = !VersaoTodos ? new String[]{
                getString(R.string.tabela),
                getString(R.string.rodadas),
                getString(R.string.artilheiros)
        } : new String[]{
                getString(R.string.tabela),
                getString(R.string.rodadas),
                getString(R.string.artilheiros),
                getString(R.string.jogos)
        };

        MainActivity mainActivity = MainActivity.getInstance();
        // Marks the first drawer menu item as the current screen.
        if (mainActivity != null && mainActivity.navigationView != null)
            mainActivity.navigationView.getMenu().getItem(0).setChecked(true);

        //get the tab_layout from the activity layout and not the fragment layout
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        // The tab layout belongs to the activity, not to this view, so it outlives this fragment's
        // view.
        tabLayout.setVisibility(View.VISIBLE);
        // Clearing first stops the titles from piling up each time the view is created again.
        tabLayout.removeAllTabs();

        for (String title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        //find the viewpager and add pageselect listener
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setCurrentItem(0);

        // Tab and pager listeners are wired both ways so a swipe moves the tab and a tab tap moves
        // the page. The pages are children of this fragment, so they go with its view.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount()));
        // A swipe updates the selected tab; the tab listener below does the reverse.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reselecting or leaving a tab does nothing; only selecting one moves the pager.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        //ratting
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        // Day-level string, so repeated opens on the same day compare equal.
        String data = format.format(new Date());
        String dtUsoGravada = (String) Arquivo.obterPreference(getActivity(), "dtUsoGravada", "");

        // On first use, the date is stored and the counter starts at 1.
        if (dtUsoGravada.isEmpty()) {
            Arquivo.gravarPreference(getActivity(), "dtUsoGravada", data);
            Arquivo.gravarPreference(getActivity(), "num_usou", 1);
        } else {
            //se ja usou hoje, nao grava!
            int num_usou = (int) Arquivo.obterPreference(getActivity(), "num_usou", 0);
            // The counter goes up only when the stored day differs from today, so it counts days
            // of use rather than opens: two opens on one day and one the next day give 1, then 2.
            if(!data.equals(dtUsoGravada)){
                Arquivo.gravarPreference(getActivity(), "num_usou", num_usou + 1);
                Arquivo.gravarPreference(getActivity(), "dtUsoGravada", data);
            }
        }

        return view;
    }

    /**
     * Lazily creates an empty ConfigDto, so the result is never null.
     */
    public static ConfigDto getConfigApp() {
        if (configApp == null) configApp = new ConfigDto();
        return configApp;
    }

    public static void setConfigApp(ConfigDto configApp) {
        TabelaPageFragment.configApp = configApp;
    }

    /**
     * Returns the same instance on every call until onDestroy clears it.
     */
    public static TabelaPageFragment newInstance() {
        if (tabelaPageFragment == null)
            tabelaPageFragment = new TabelaPageFragment();
        return tabelaPageFragment;
    }

    /**
     * A null list is replaced by a new empty list on each call instead of being stored.
     */
    public static List<Classificados> getClassificadosList() {
        if (classificadosList == null) return new ArrayList<>();
        return classificadosList;
    }

    public static void setClassificadosList(List<Classificados> classificadosList) {
        TabelaPageFragment.classificadosList = classificadosList;
    }

    public static List<Rodadas> getRodadasList() {
        if (rodadasList == null) return new ArrayList<>();
        return rodadasList;
    }

    public static void setRodadasList(List<Rodadas> rodadasList) {
        TabelaPageFragment.rodadasList = rodadasList;
    }

    public static List<Artilheiros> getArtilheirosList() {
        if (artilheirosList == null) return new ArrayList<>();
        return artilheirosList;
    }

    public static void setArtilheirosList(List<Artilheiros> artilheirosList) {
        TabelaPageFragment.artilheirosList = artilheirosList;
    }

    /**
     * Values put in the map last only until this fragment's onDestroy clears it.
     */
    public static void setObject(String key, Object value) {
        hashMap.put(key, value);
    }

    public static Object getObject(String key) {
        return hashMap.get(key);
    }

    /**
     * Returns true at the first match in round rodadaAgora whose time window holds the current
     * time; if the round has no matches, it returns false.
     */
    public static boolean temJogoAgora(int rodadaAgora, int minutosAntes, int minutosDepois) {

        List<Rodadas> jogosRodada = getRodadaAtual(rodadaAgora);
        for (Rodadas rodada : jogosRodada) {
            if (temJogoNaRodada(rodada, minutosAntes, minutosDepois)) {
                return true;
            }
        }
        return false;
    }

    public static boolean temJogoNaRodada(Rodadas rodada, int minutosAntes, int minutosDepois) {
        Date data = new Date();
        Calendar dataJogo = Calendar.getInstance();
        Calendar dataJogoFim = Calendar.getInstance();
        try {

            // A time such as "16h30" becomes "16:30"; a null or empty Hora falls back to "16:00".
            String hora = (rodada.Hora != null && !rodada.Hora.equals("") ? rodada.Hora.replace("h", ":") : "16:00");
            dataJogo.setTime(formatDATA.parse(rodada.DataOriginal + " " + hora));
            dataJogoFim.setTime(dataJogo.getTime());
            // Both offsets are added to the kickoff time, so a negative minutosAntes starts the
            // window early: with a kickoff at 16:00, -30 and 120 give a window from 15:30 to
            // 18:00, with both ends excluded.
            dataJogo.add(Calendar.MINUTE, minutosAntes);
            dataJogoFim.add(Calendar.MINUTE, minutosDepois);

            if (data.after(dataJogo.getTime()) && (data.before(dataJogoFim.getTime()))) {
                return true;
            }

        } catch (Exception e) {
            // A date that cannot be parsed or a null DataOriginal ends up here, and the method
            // returns false.
            Log.d(TAG, "Falha com data temJogoNaRodada: " + e.getMessage());
        }

        return false;
    }

    /**
     * Returns true once the current time is later than kickoff plus minutosDepois.
     */
    public static boolean jaTeveJogo(Rodadas rodada, int minutosDepois, int minutosAntes) {

        Date data = new Date();
        Calendar dataJogo = Calendar.getInstance();

        try {

            String hora = (rodada.Hora != null && !rodada.Hora.equals("") ? rodada.Hora.replace("h", ":") : "16:00");
            dataJogo.setTime(new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(rodada.DataOriginal + " " + hora));
            // Compares the first ten characters of the locale-formatted date with DataOriginal
            // written with slashes; if they differ, the date is rebuilt from its parts.
            String dataDia = dataJogo.getTime().toLocaleString().substring(0, 10);
            if (!dataDia.equals(rodada.DataOriginal.replace("-", "/"))) {
                // dia analisado difere de DataOriginal: monta a data campo a campo
                try {
                    String diaRodada, mesRodada, anoRodada, horaRodada, minutoRodada;
                    String[] dados = rodada.DataOriginal.split("-");
                    if (dados.length == 3) {
                        diaRodada = dados[0];
                        mesRodada = dados[1];
                        anoRodada = dados[2];

                        dados = hora.split(":");
                        if (dados.length >= 2) {
                            horaRodada = dados[0];
                            minutoRodada = dados[1];
                            // Calendar months start at zero, hence the minus one: "05-03-2017"
                            // with "16:00" becomes set(2017, 2, 5, 16, 0).
                            dataJogo.set(Integer.valueOf(anoRodada), Integer.valueOf(mesRodada) - 1, Integer.valueOf(diaRodada), Integer.valueOf(horaRodada), Integer.valueOf(minutoRodada));
                        }

                    }
                } catch (Exception e) {
                    if (e != null)
                        Log.d(TAG, "Falha resolvendo DataOriginal: " + e.getMessage());
                }
            }

            // For example, a 16:00 kickoff with minutosDepois 120 makes the result true only after
            // 18:00.
            dataJogo.add(Calendar.MINUTE, minutosDepois);
            if (data.after(dataJogo.getTime())) {
                return true;
            }

        } catch (Exception e) {
            Log.d(TAG, "Falha com data temJogoNaRodada: " + e.getMessage());
        }

        return false;
    }

    /**
     * Returns a new list holding the matching rounds in their original order; it is empty when no
     * round matches or no list was set.
     */
    public static List<Rodadas> getRodadaAtual(int rodadaAtual) {
        List<Rodadas> rodadas = new ArrayList<Rodadas>();
        for (Rodadas rodada : getRodadasList()) {
            if (rodada.Rodada == rodadaAtual) {
                rodadas.add(rodada);
            }
        }
        return rodadas;
    }

    /**
     * Builds a rating dialog; tapping its layout opens the store page and closes the dialog.
     */
    public void showAvaliacao(Context context){
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_avaliacao, null);
        alert.setView(dialogView);
        alert.setTitle(getString(R.string.avaliacao));
        alert.setIcon(R.mipmap.ic_launcher);
        LinearLayout lay_avaliacao = (LinearLayout) dialogView.findViewById(R.id.lay_avaliacao);

        // The dialog is created before the listener is set so that the click handler can dismiss
        // it.
        final AlertDialog alertDialogControl = alert.create();
        lay_avaliacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showApp();
                alertDialogControl.dismiss();
            }
        });

        alertDialogControl.show();
    }

    public void showApp(){
        String appPackageName = getActivity().getApplication().getPackageName();

        // Tries the store app's market scheme first, then the store's web page, and shows a toast
        // if neither can be opened.
        Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            /* Google Play app is not installed */
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (Exception e2) {
                Toast.makeText(getActivity().getApplicationContext(), "Google Play n\u00c3\u00a3o encontrado", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Does nothing until onCreateView has set viewPager.
     */
    public void setPage(int pos) {
        if (viewPager != null) {
            viewPager.setCurrentItem(pos);
        }
    }

    /**
     * Page count comes from the number of tabs, so only positions 0 to 2, or 0 to 3 when the extra
     * tab is shown, are requested.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        private PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            // Each position asks the page class's newInstance for its fragment.
            switch (position) {
                case 0:
                    return ClassificadosFragment.newInstance();
                case 1:
                    return RodadasFragment.newInstance();
                case 2:
                    return ArtilheirosFragment.newInstance();
                case 3:
                    return HojeFragment.newInstance();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears shared state and the page fragments' static references, so their next newInstance
        // calls start fresh.
        hashMap.clear();
        ClassificadosFragment.clearFragment();
        ArtilheirosFragment.artilheirosFragment = null;
        RodadasFragment.rodadasFragment = null;
        HojeFragment.hojeFragment = null;
        tabelaPageFragment = null;
        AppGlobal.getInstance().setHojeRodada(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity != null && mainActivity.navigationView != null)
            mainActivity.navigationView.getMenu().getItem(0).setChecked(true);
        // Shows the activity-owned tab layout again and rechecks the drawer item each time the
        // fragment resumes.
        tabLayout.setVisibility(View.VISIBLE);

        // Get tracker.
        Tracker t = AppGlobal.getInstance().get(AppGlobal.Target2.APP);

        if (t != null) {
            String titulo = "";
            // If the title lookup fails, titulo stays empty and the screen name ends with a bare
            // dot.
            try{ titulo = MainActivity.getInstance().getTitleCampeonato(); }catch(Exception e){Log.d(TAG, "Title n\u00c3\u00a3o encontrado");}
            t.setScreenName(getString(R.string.app_name) + "." +titulo);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

}
