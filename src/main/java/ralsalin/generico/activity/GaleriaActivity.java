/*
 * Shows a grid of apps from a JSON description cached in internal storage, and tapping a cell
 * opens that app's store page. onCreate fills the grid from the cached file, or from the bundled
 * asset when that file is empty, then calls baixarGaleria to fetch a fresh copy. On success the
 * reply is parsed and saved to the file with its new hash, and the grid is rebuilt when the
 * request finishes. JsonToGaleria is the single parser: it replaces the shared galeria field and
 * decodes each item's Base64 Imagem into ImagemByte.
 */
package ralsalin.generico.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import ralsalin.generico.R;
import ralsalin.generico.adapter.AppGridAdapter;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.controler.HttpControleClient;
import ralsalin.generico.model.Galeria;
import ralsalin.generico.model.GaleriaDetailApp;
import ralsalin.generico.util.Arquivo;
import ralsalin.generico.util.JsonParse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

public class GaleriaActivity extends AppCompatActivity {

    public final static String TAG = "GaleriaActivity";

    private GridView grid;
    /**
     * Replaced on each successful parse. The grid adapter and the click handler both index into
     * its GaleriaDetail list, so grid positions match list positions.
     */
    private Galeria galeria;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(AppGlobal.getInstance().getThemaAtual());
        setContentView(R.layout.galeria_fragment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(getResources().getString(R.string.meus_apps));
        }
        grid = (GridView) findViewById(R.id.grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Shows the tapped app's Descricao, then opens its store entry by Package.
                Toast.makeText(getApplicationContext(),
                        galeria.GaleriaDetail.get(position).Descricao, Toast.LENGTH_SHORT).show();

                showApp(galeria.GaleriaDetail.get(position).Package);
            }
        });

        // An empty Galeria is set first so the grid has a value when there is no cached or bundled
        // JSON.
        galeria = new Galeria();
        String meusapps_json = Arquivo.LerArquivoInterno(this, Constantes.ARQUIVO_MEUS_APPS);
        if(meusapps_json.isEmpty())
            meusapps_json = JsonParse.loadAssetTextAsString(this, Constantes.ARQUIVO_MEUS_APPS);
        if(meusapps_json != null && !meusapps_json.isEmpty()){
            JsonToGaleria(meusapps_json);
            atualizarTela();
        }
        // This runs even when local JSON was found, so the cached copy is refreshed on each
        // launch.
        baixarGaleria();
    }

    private void atualizarTela(){
        Context context = getApplicationContext();
        if(context != null) {
            AppGridAdapter adapter = new AppGridAdapter(context, galeria.GaleriaDetail);
            grid.setAdapter(adapter);
        }
    }

    private void baixarGaleria(){
        String hash = (String)Arquivo.obterPreference(this, Constantes.PREF_HASH_APPS, "");
        // The saved hash goes into the URL along with the app version, and it is "" until a
        // download has stored one.
        String url = String.format(Constantes.url_meusapps, AppGlobal.getInstance().getVersion(), hash);
        Log.d(TAG, "url: " + url);

        HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String meusapps_json = new String(responseBody);
                // Kept so a later check can tell whether JsonToGaleria replaced galeria; it
                // returns without assigning on empty input or a parse exception.
                Galeria anterior = galeria;
                JsonToGaleria(meusapps_json);
                Context context = getApplicationContext();
                // A reply that fails to parse leaves galeria as it was and does not replace the
                // saved copy.
                if (context != null && !meusapps_json.isEmpty() && galeria != anterior) {
                    Arquivo.SalvarArquivoInterno(context, Constantes.ARQUIVO_MEUS_APPS, meusapps_json);
                    if(galeria != null) {
                        String hash = galeria.Hash == null ? "" : galeria.Hash;
                        Arquivo.gravarPreference(context, Constantes.PREF_HASH_APPS, hash);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String msg = responseBody == null ? "" : new String(responseBody);
                Log.d("Galeria", "Falha: " + msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either onSuccess or onFailure, so the grid is rebuilt from
                // whatever galeria holds, which is the previous list when the request failed.
                atualizarTela();
            }
        });
    }


    private void JsonToGaleria(String json){
        if (json != null && !json.isEmpty()) {
            Gson gson = new GsonBuilder().create();
            Type tipoGaleria = new TypeToken<Galeria>() {}.getType();
            try {
                // Text with no "Hash" anywhere gives an empty Galeria without parsing. onSuccess
                // counts that as a change, so such a reply is still saved, along with its Hash or
                // "" when null.
                if (json.contains("Hash")) {
                    galeria = gson.fromJson(json, tipoGaleria);
                } else {
                    galeria = new Galeria();
                }
            }catch (Exception ex) {
                Log.d(TAG, "Erro fromJson JsonToGaleria: " + ex.getMessage());
                return;
            }

            // When fromJson yields null, galeria is left null and no images are decoded.
            if (galeria == null) return;

            if (galeria.GaleriaDetail != null && !galeria.GaleriaDetail.isEmpty()) {
                for(GaleriaDetailApp d : galeria.GaleriaDetail){
                    try {
                        // A failure here leaves that item's ImagemByte unchanged, and the loop
                        // continues with the rest.
                        d.ImagemByte = Base64.decode(d.Imagem, Base64.DEFAULT);
                    } catch (Exception ex) {
                        Log.d(TAG, "Erro JsonToGaleria Base64: " + ex.getMessage());
                    }
                }
            }
        }
    }

    public void showApp(String pack) {
        // Tries the market: scheme first. If no app handles it, this falls back to the Play Store
        // web page, and shows a toast if that fails too.
        Uri uri = Uri.parse("market://details?id="+pack);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pack)));
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Google Play n\u00c3\u00a3o encontrado", Toast.LENGTH_LONG).show();
            }
        }
    }
}
