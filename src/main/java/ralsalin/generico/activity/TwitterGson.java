/*
 * Shows a timeline of tweets for one screen name in a list, with a footer that holds either a
 * banner ad or a clickable image. onCreate picks the screen name from the shared config and shows
 * a progress panel. When online it calls getCredentials, which trades the app key and secret for a
 * bearer token and then calls load. load appends up to twenty tweets per page to the adapter, and
 * getView calls load again as the user scrolls near the end. The loading future is the shared
 * state that keeps just one page request running at a time.
 */
package ralsalin.generico.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ralsalin.generico.R;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.fragment.TabelaPageFragment;
import ralsalin.generico.model.ConfigDto;
import ralsalin.generico.util.Rotinas;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;
import ralsalin.generico.constants.Constantes;

public class TwitterGson extends AppCompatActivity {

    private final String TAG = "twitter";
    /**
     * Bearer token set by getCredentials on success and sent by load in every timeline request, so
     * pages can only be fetched after getCredentials has completed.
     */
    String accessToken;

    /**
     * Future of the current page request; load starts a new one only when this is null, done or
     * cancelled, so repeated getView calls near the bottom do not start overlapping requests.
     */
    Future<List<Tweet>> loading;

    private ListView listView;
    private ArrayAdapter<Tweet> tweetAdapter;

    /**
     * Screen name whose timeline is fetched, set once in onCreate and read by load.
     */
    private String nomeTwitter;

    /**
     * Progress panel shown at start and hidden by esconderProgress after a page response, a token
     * failure or the offline check.
     */
    private LinearLayout layProgress;

    /**
     * Parses the created_at format of the Twitter API using English day and month names, so
     * parsing does not depend on the device locale; lenient mode lets out-of-range fields roll
     * over, and text that does not match throws ParseException.
     */
    public static Date getTwitterDate(String date) throws ParseException {
        final String TWITTER ="EEE MMM dd HH:mm:ss ZZZZZ yyyy";
        SimpleDateFormat sf = new SimpleDateFormat(TWITTER, Locale.ENGLISH);
        sf.setLenient(true);
        return sf.parse(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated views pick it up.
        setTheme(AppGlobal.getInstance().getThemaAtual());
        setContentView(R.layout.twitter);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // Set a Toolbar to replace the ActionBar.
        setSupportActionBar(mToolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        if( ab != null ) {
            ab.setTitle(getString(R.string.noticias));
        }

        // Falls back to a fixed default screen name when the config held by TabelaPageFragment is
        // missing or its name is null or empty.
        ConfigDto appConfig = TabelaPageFragment.configApp;
        if( appConfig != null && appConfig.NomeTwitter != null && !appConfig.NomeTwitter.isEmpty() ){
            this.nomeTwitter = appConfig.NomeTwitter;
        } else {
            this.nomeTwitter = "FutebolTerra";
        }

        layProgress = (LinearLayout)findViewById( R.id.layProgress );
        // onCreate already runs on the UI thread, so this runs at once; bringToFront keeps the
        // panel above the list.
        runOnUiThread(new Runnable() {
            public void run() {
                layProgress.setVisibility(View.VISIBLE);
                layProgress.bringToFront();
            }
        });

        // The adapter must exist before setAdapter below and before any load, which adds tweets to
        // it.
        createAdapter();

        listView = (ListView)findViewById( R.id.list );
        listView.setAdapter(tweetAdapter);

        // When offline no request is made and no callback will hide the progress panel, so it is
        // hidden here.
        if( ! Rotinas.isOnline(this) ){
            Toast.makeText(this,R.string.conexao_nao_disponivel, Toast.LENGTH_LONG).show();
            esconderProgress();
        } else {
            getCredentials();
        }

        /* Anúncios */

        String grupo = AppGlobal.getInstance().getAppGrupo();

        String download_img = AppGlobal.getInstance().getRemoteConfig().getString( Constantes.DOWNLOAD_IMG + grupo);
        AdView mAdView = (AdView) findViewById(R.id.adView);

        ImageView imgRivalo = (ImageView) findViewById( R.id.imgRivalo );

        // Premium or annual users see neither the ad banner nor the footer image.
        if( AppGlobal.getInstance().getPremium() || AppGlobal.getInstance().getAnual() ) {
            mAdView.setVisibility(View.GONE);
            imgRivalo.setVisibility(View.GONE);
        } else {

            // Admob is used when remote config for this group says "S", and always for packages
            // that are not one of the three generic builds; e.g. a package containing "copabrasil"
            // with the flag "N" shows the footer image instead.
            boolean usaAdmob = AppGlobal.getInstance().getRemoteConfig().getString( Constantes.USA_ADMOB + grupo).equals( "S" );
            boolean isGenerico = getApplication().getPackageName().toLowerCase().contains("menutodos")
                    || getApplication().getPackageName().toLowerCase().contains("menudebug")
                    || getApplication().getPackageName().toLowerCase().contains("copabrasil");
            if( ! isGenerico )
                usaAdmob = true;

            if ( usaAdmob ) {
                imgRivalo.setVisibility(View.GONE);
                mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(getString(R.string.MY_DEVICE)).build();
                mAdView.loadAd(adRequest);
            } else {
                mAdView.setVisibility(View.GONE);
                imgRivalo.setVisibility(View.VISIBLE);
                String nomeGif = AppGlobal.getInstance().getRemoteConfig().getString(Constantes.ARQUIVO_RIVALO_FOOTER);
                // With downloads enabled the GIF is read from the app's files dir and left unset
                // if the file is absent or unreadable; otherwise a bundled drawable is shown.
                if( download_img.equals( "S" ) ) {
                    File file = new File(this.getFilesDir(), nomeGif);
                    if (file.exists()) {
                        try {
                            imgRivalo.setImageDrawable(new GifDrawable(file));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    imgRivalo.setImageResource(R.drawable.rivalo_320_50_bra);
                }
                imgRivalo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The group is worked out again from the package name; for other packages
                        // it stays empty, giving the event name "rivalo_".
                        String grupo = "";
                        if( getApplication().getPackageName().toLowerCase().contains("menutodos") || getApplication().getPackageName().toLowerCase().contains("menudebug") ) {
                            grupo = Constantes.MENUTODOS;
                        } else if( getApplication().getPackageName().toLowerCase().contains("copabrasil") ) {
                            grupo = Constantes.COPABRASIL;
                        }

                        String nome = "rivalo_" + grupo;
                        String url = AppGlobal.getInstance().getUrlRivaloFooter(grupo);

                        AppGlobal.getInstance().saveEvent("news_footer", "news_footer", nome, "click news footer");
                        Log.d(TAG, "url: " + url);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                });
            }
        }
        /* Fim dos Anúncios */

    }

    public void createAdapter(){
        // Resource id 0 is passed because getView inflates R.layout.tweet itself instead of using
        // the adapter's default layout.
        tweetAdapter = new ArrayAdapter<Tweet>(this, 0) {
            @Override

            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view that is an AdView is not reused; a fresh tweet row is inflated
                // instead.
                if (convertView == null || (convertView instanceof AdView)) {
                    convertView = getLayoutInflater().inflate(R.layout.tweet, null);
                }

                // Pup-up new tweets when the user hits close to the bottom
                if (position >= getCount() - 3) {
                    // load skips the call while a page request is running; e.g. with 20 items,
                    // drawing any of positions 17 to 19 asks for the next page.
                    load();
                }

                Tweet tweet = getItem(position);
                // For a retweet the original tweet's text and media are shown instead of the
                // wrapping item.
                if (tweet.retweetedStatus != null)
                    tweet = tweet.retweetedStatus;

                // Load the image into the view
                ImageView image = (ImageView) convertView.findViewById(R.id.image);
                String media_url = "";
                // Only the first media item is shown; with none, an empty URL is passed and the
                // launcher icon is set as placeholder.
                if( tweet.entities.media!=null && tweet.entities.media.size()>0 ) {
                    media_url = tweet.entities.media.get(0).media_url;
                }
                Builders.IV.F<?> ionImage =
                        Ion.with(image)
                                .placeholder(R.mipmap.ic_launcher);
                ionImage.load(media_url);

                // Decode the links from the tweet
                TextView text = (TextView) convertView.findViewById(R.id.tweet);
                // setTags both renders the text with clickable links and returns the first link,
                // which becomes the image's click target.
                String tag = setTags(text, tweet.text);

                // The tag is reset to null when there is no link so a recycled row does not keep
                // the previous tweet's link.
                if ( tag != null && ! tag.isEmpty()){
                    image.setTag(tag);
                } else {
                    image.setTag(null);
                }

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Images without a link do nothing on click.
                        if ( v.getTag() != null ) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse((String)v.getTag()));
                            startActivity(i);
                        }
                    }
                });

                return convertView;
            }
        };
    }

    /**
     * App-only OAuth2 token request with the client_credentials grant, sending the API key and
     * secret as HTTP basic auth.
     */
    private void getCredentials() {
        // Use a basic future to perform the credentials lookup in the background
        Ion.with(this)
                .load("https://api.twitter.com/oauth2/token")
                .basicAuthentication(getString(R.string.twitter_api_key), getString(R.string.twitter_secret_key))
                .setBodyParameter("grant_type", "client_credentials")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On success the token is stored and the first page is fetched; on failure
                        // the progress panel is hidden because no load will follow.
                        if (e == null) {
                            accessToken = result.get("access_token").getAsString();
                            load();
                        } else {
                            esconderProgress();
                            Log.e(TAG, "getCredentials: " + e.getMessage());
                        }
                    }
                });
    }

    private void load() {
        if (loading == null || (loading.isDone() || loading.isCancelled())) {
            // After the first page, max_id is set to the id of the last loaded tweet so the next
            // request returns tweets from that point back.
            String url = "https://api.twitter.com/1.1/statuses/user_timeline.json?screen_name=" + nomeTwitter + "&count=20";
            if( tweetAdapter.getCount() > 0 ) {
                url += "&max_id=" + tweetAdapter.getItem(tweetAdapter.getCount()-1).id;
            }
            loading = Ion.with(this)
                    .load(url)
                    .setHeader("Authorization", "Bearer " + accessToken)
                    .as(new TypeToken<List<Tweet>>() {
                    })
                    .setCallback(new FutureCallback<List<Tweet>>() {
                        @Override
                        public void onCompleted(Exception e, List<Tweet> result) {
                            // Errors are only logged; any result is still appended and the
                            // progress panel is hidden either way.
                            if (e != null)
                                Log.e(TAG, "Load error: " + e.getMessage());
                            if (result != null) {
                                for (int k=0; k < result.size(); k++) {
                                    tweetAdapter.add(result.get(k));
                                }
                            }
                            esconderProgress();
                        }
                    });
        }
    }

    private String setTags(TextView pTextView, String pTagString) {
        String tag = "";
        SpannableString textoComLinks = new SpannableString(pTagString);

        int start = -1;
        for (int i = 0; i < pTagString.length(); i++) {
            // A later http start inside the same run moves start forward.
            if (pTagString.substring(i).startsWith("http://") || pTagString.substring(i).startsWith("https://")) start = i;
            // A link closes at a space or at the last character, and only while start is not -1,
            // that is while a link is open.
            if ( (pTagString.charAt(i) == ' ' || i == (pTagString.length()-1) && start != -1) && start != -1) {
                if (i == (pTagString.length()-1)) i++; // case for if hash is last word and there is no space after word
                // Each span opens its own link; the first link is the one returned.
                final String finalTag = pTagString.substring(start, i);
                if (tag.equals("")) tag = finalTag;
                textoComLinks.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.link_twitter));
                        ds.setUnderlineText(false);
                    }
                    @Override
                    public void onClick(View widget) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(finalTag));
                        startActivity(i);
                    }
                }, start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Reset so that the next space without a new link start adds no span.
                start = -1;
            }
        }
        // LinkMovementMethod is what lets the ClickableSpans receive clicks.
        pTextView.setMovementMethod(LinkMovementMethod.getInstance());
        pTextView.setText(textoComLinks);

        return tag;
    }

    /**
     * Posts to the UI thread so it can be called from any thread, including network callbacks.
     */
    private void esconderProgress(){
        runOnUiThread(new Runnable() {
            public void run() {
                layProgress.setVisibility( View.GONE );
            }
        });
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items before delegating, so no menu items are added here.
        menu.clear();
        super.onCreateOptionsMenu(menu);
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gson model of a tweet author; only name and screen_name are mapped.
     */
    static class User {
        String name;
        @SerializedName("screen_name")
        String screenName;
    }

    /**
     * Gson model of one media entry; of its fields only media_url is read, by the adapter.
     */
    static class TwitterMedia {
        @SerializedName("display_url")
        private String displayUrl;
        @SerializedName("expanded_url")
        private String expandedUrl;
        private String media_url;
        public String media_url_https;
        private String type;
        private String url;
        private Long id;
        @SerializedName("id_str")
        private String idStr;
    }

    /**
     * Gson runs this field initializer through the no-args constructor, so the list stays empty
     * when the JSON entities object has no media key.
     */
    static class Entities {
        @SerializedName("media")
        private List<TwitterMedia> media = new ArrayList<TwitterMedia>();
    }

    /**
     * Gson model of one timeline item; id takes the string form id_str, and retweetedStatus holds
     * the nested original when the item is a retweet.
     */
    static class Tweet {
        User user;
        String text;
        @SerializedName("id_str")
        String id;
        @SerializedName("entities")
        Entities entities;
        @SerializedName("retweeted_status")
        Tweet retweetedStatus;
    }
}
