/*
 * Hosts a match screen as two swipeable tabs, LancesFragment and EscalacaoFragment, which both
 * receive the intent extras, and manages the ads around it. Unless the user is premium or annual,
 * onCreate builds the pager and tabs and then shows one of two footers. It is either an AdMob
 * banner with a preloaded interstitial or a clickable image, chosen by package name and remote
 * config. Going back calls exibirAnuncioGrande, which limits how often full-screen ads appear by a
 * stored timestamp. onDestroy clears the match data held in AppGlobal and the fragments' static
 * references.
 */
package ralsalin.generico.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import ralsalin.generico.R;
import ralsalin.generico.adapter.PagerAdapterFragment;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.fragment.EscalacaoFragment;
import ralsalin.generico.fragment.LancesFragment;
import ralsalin.generico.util.Arquivo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;

public class EventoViewPage extends AppCompatActivity implements ActionBar.TabListener {

    private static String TAG = "EventoViewPage";
    /**
     * Tab captions are filled in onCreate. Being static, they hold the strings from the latest
     * onCreate, and SectionsPagerAdapter takes its page count from them.
     */
    private static String[] tituloPages;
    /**
     * This static flag is read in onBackPressed, and while it is true no full-screen ad is
     * attempted. Nothing in this class sets it.
     */
    public static boolean isJogoRolando = false;
    private InterstitialAd interstitial;
    private Bundle bundle;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses AppGlobal's current
        // theme.
        setTheme(AppGlobal.getInstance().getThemaAtual());
        setContentView(R.layout.activity_evento_view_page);

        tituloPages = new String[]{getString(R.string.tab_lances), getString(R.string.tab_escalacao)};
        mViewPager = (ViewPager) findViewById(R.id.pager);

        bundle = getIntent().getExtras();
        PagerAdapterFragment adapter = new PagerAdapterFragment(getSupportFragmentManager());

        Fragment fragLances = LancesFragment.newInstance();
        // Both fragments get the same extras bundle. If newInstance already supplied arguments,
        // the extras are merged into them instead of replacing them.
        if (fragLances.getArguments() == null) {
            fragLances.setArguments(bundle);
        } else {
            fragLances.getArguments().putAll(bundle);
        }
        adapter.addFragment(fragLances, tituloPages[0]);

        Fragment fragEscalacao = EscalacaoFragment.newInstance();
        if (fragEscalacao.getArguments() == null) {
            fragEscalacao.setArguments(bundle);
        } else {
            fragEscalacao.getArguments().putAll(bundle);
        }
        adapter.addFragment(fragEscalacao, tituloPages[1]);

        mViewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The tabs take their titles and count from the pager adapter and stay in step with
        // swipes.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // This stays null unless the AdMob branch runs, and exibirAnuncioGrande checks for that
        // before showing.
        interstitial = null;

        String appGrupo = AppGlobal.getInstance().getAppGrupo();
        String chKey = Constantes.DOWNLOAD_IMG + appGrupo;
        String download_img = AppGlobal.getInstance().getRemoteConfig().getString(chKey);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        final ImageView imgRivalo = (ImageView) findViewById(R.id.imgRivalo);


        // Premium or annual users see neither ad view and skip the rest of the setup, so no ad
        // request or click handler is created.
        if (AppGlobal.getInstance().getPremium() || AppGlobal.getInstance().getAnual()) {
            mAdView.setVisibility(View.GONE);
            imgRivalo.setVisibility(View.GONE);
            return;
        }

        chKey = Constantes.USA_ADMOB + appGrupo;
        String usaAdmob = AppGlobal.getInstance().getRemoteConfig().getString(chKey);

        // This is true for package names containing "menutodos" or "menudebug" in any letter case.
        boolean isAppTodos = getApplication().getPackageName().toLowerCase().contains("menutodos") ||
                getApplication().getPackageName().toLowerCase().contains("menudebug");

        // For any package other than menutodos or menudebug, exibeAdmob is always true. Those two
        // use AdMob only when the remote value "usaAdmob_" + appGrupo equals "S". For example,
        // with appGrupo "x" the key is "usaAdmob_x".
        boolean exibeAdmob = !isAppTodos || usaAdmob.equals("S");

        if (exibeAdmob) {
            imgRivalo.setVisibility(View.GONE);
            mAdView.setVisibility(View.VISIBLE);
            // One request loads both the banner and the interstitial, and the listed test devices
            // receive test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice(this.getString(R.string.MY_DEVICE))
                    .build();

            mAdView.loadAd(adRequest);

            //banner grande
            interstitial = new InterstitialAd(this);
            String anuncioId = this.getString(R.string.ADMOB_GRANDE);
            interstitial.setAdUnitId(anuncioId);
            // Loading starts now so the ad can be ready when exibirAnuncioGrande runs on a later
            // back press.
            interstitial.loadAd(adRequest);

        } else {
            mAdView.setVisibility(View.GONE);
            imgRivalo.setVisibility(View.VISIBLE);

            // When download_img is "S", the footer is the GIF file named by remote config in the
            // app's internal files folder. If that file is missing or fails to read, no image is
            // set here. Any other value uses the bundled drawable.
            String nomeGif = AppGlobal.getInstance().getRemoteConfig().getString(Constantes.ARQUIVO_RIVALO_FOOTER);
            if (download_img.equals("S")) {
                File gif = new File(this.getFilesDir(), nomeGif);
                if (gif.exists()) {
                    try {
                        imgRivalo.setImageDrawable(new GifDrawable(gif));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                imgRivalo.setImageResource(R.drawable.rivalo_320_50_bra);
            }

            imgRivalo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key picks both the footer URL and the event name. Package names with
                    // menutodos or menudebug use MENUTODOS and those with "copabrasil" use
                    // COPABRASIL. Others keep "", which gives the name "rivalo_".
                    String chave = "";

                    boolean isAppTodos = getApplication().getPackageName().toLowerCase().contains("menutodos") ||
                            getApplication().getPackageName().toLowerCase().contains("menudebug");

                    if (isAppTodos)
                        chave = Constantes.MENUTODOS;
                    else if (getApplication().getPackageName().toLowerCase().contains("copabrasil")) {
                        chave = Constantes.COPABRASIL;
                    }
                    String nomeBanner = "rivalo_" + chave;

                    String url = AppGlobal.getInstance().getUrlRivaloFooter(chave);
                    AppGlobal.getInstance().saveEvent("events_footer", "events_footer", nomeBanner, "click events footer");
                    Log.d(TAG, "url: " + url);
                    // Opens the URL in whichever app handles ACTION_VIEW for it.
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(it);
                }
            });

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.evento_view_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Keeps the pager on the page that matches the selected action bar tab.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    /**
     * Each getItem call makes a new fragment for page 0 or 1 and gives it the activity's extras
     * bundle; other positions give null. Page titles are upper-cased in the default locale.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = LancesFragment.newInstance();
                    break;
                case 1:
                    fragment = EscalacaoFragment.newInstance();
                    break;
                default:
                    return null;
            }
            if (fragment != null) {
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tituloPages.length;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            return tituloPages[position].toUpperCase(l);
        }
    }


    /**
     * Full-screen ads are skipped when QTD_MAX_ANUNCIO is 0 and for premium or annual users. They
     * are also skipped while at most TEMPO_MINIMO_ANUNCIO whole minutes have passed. The very
     * first call only stores the current time under "long_ultvez".
     */
    private void exibirAnuncioGrande() {
        if (Constantes.QTD_MAX_ANUNCIO == 0) {
            return;
        }
        Date currDate = new Date();
        long ultimaExibicao = (Long) Arquivo.obterPreference(this, "long_ultvez", 0L);
        //primeira vez
        if (ultimaExibicao == 0) {
            Arquivo.gravarPreference(this, "long_ultvez", currDate.getTime());
            return;
        }
        long diff = currDate.getTime() - ultimaExibicao;
        // The gap is truncated to whole minutes, so 125000 ms gives 2.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        if (minutes <= Constantes.TEMPO_MINIMO_ANUNCIO) {
            return;
        }
        if (AppGlobal.getInstance().getPremium() || AppGlobal.getInstance().getAnual()) {
            return;
        }

        // With AppGlobal.UsaAdMob the interstitial shows only once loaded, and only then is the
        // timestamp renewed, so an unloaded ad leaves the timer as it was. Otherwise
        // BannerGrandeActivity opens and the timer restarts.
        if (AppGlobal.getInstance().UsaAdMob) {
            if (interstitial != null && interstitial.isLoaded()) {
                Arquivo.gravarPreference(this, "long_ultvez", currDate.getTime());
                interstitial.show();
            }
        } else {
            Arquivo.gravarPreference(this, "long_ultvez", currDate.getTime());
            Intent i = new Intent(this, BannerGrandeActivity.class);
            startActivity(i);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "destroy");

        // Clearing these lets a later match screen start without the previous match's data or
        // fragment instances.
        AppGlobal.getInstance().setLances(null);
        AppGlobal.getInstance().setEscalacaoJogo(null);
        LancesFragment.lancesFragment = null;
        EscalacaoFragment.escalacaoFragment = null;
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the activity begins closing before any ad is started.
        super.onBackPressed();
        Log.d(TAG, "onBackPressed");

        if (!isJogoRolando) {
            exibirAnuncioGrande();
        }
    }
}
