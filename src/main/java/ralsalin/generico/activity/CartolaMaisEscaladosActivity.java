/*
 * Fetches a list of most-picked entries from a fixed URL and shows it in a list view. onCreate
 * starts the asynchronous GET. On success the body is parsed with Gson into the list field and a
 * new adapter is built from it. On failure only the progress layout is hidden and the body is
 * logged, so the list view stays without an adapter. The list field is written by the parser and
 * read by atualizarTela, so parsing has to run first.
 */
package ralsalin.generico.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import ralsalin.generico.R;
import ralsalin.generico.adapter.CartolaMaisEscaladosAdapter;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.controler.HttpControleClient;
import ralsalin.generico.model.CartolaMaisEscalados;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CartolaMaisEscaladosActivity extends AppCompatActivity {

    private static final String TAG = "CartolaMaisEscalados";

    private List<CartolaMaisEscalados> maisEscaladosList;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(AppGlobal.getInstance().getThemaAtual());
        setContentView(R.layout.activity_cartola_mais_escalados);

        listView = (ListView)findViewById(R.id.listView);

        getHttpMaisEscalados();

    }

    private void atualizarTela() {

        Log.d(TAG,"atualizarTela");

        CartolaMaisEscaladosAdapter adapter = new CartolaMaisEscaladosAdapter(this, maisEscaladosList);

        listView.setAdapter(adapter);

    }

    private void getHttpMaisEscalados() {

        String url_mais_escalados = Constantes.url_mais_escalados;

        Log.d(TAG,"url: " + url_mais_escalados);

        HttpControleClient.get(url_mais_escalados, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The body is decoded with the platform default charset.
                String json = new String(responseBody);

                JsonToMaisEscalados(json);

                // Runs after parsing, which leaves a non-null list on every path, so the adapter
                // never receives null.
                atualizarTela();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // The failure body can be null, so it is checked before it is decoded.
                String json = responseBody == null ? "" : new String(responseBody);

                showProgress(false);

                Log.d(TAG,"Falha: " + json);

            }

        });
    }

    /**
     * Malformed JSON or an empty body does not propagate: the error is logged and an empty list is
     * used instead.
     */
    private void JsonToMaisEscalados(String json) {
        Gson gson = new GsonBuilder().create();
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs in
        // order to build CartolaMaisEscalados objects instead of generic maps.
        Type listType = new TypeToken<List<CartolaMaisEscalados>>() {}.getType();

        try {
            maisEscaladosList = gson.fromJson(json, listType);
            // An empty body parses to null.
            if (maisEscaladosList == null) maisEscaladosList = new ArrayList<>();
        } catch (Exception e) {
            Log.d(TAG,"Erro fromJson JsonToMaisEscalados: " + e.getMessage());
            maisEscaladosList = new ArrayList<>();
        }

    }

    /**
     * Looks up the progress layout on each call and does nothing if the current layout has none.
     * The change is posted to the UI thread so it can be called from the HTTP callbacks. Hiding
     * uses INVISIBLE, which keeps the layout's space.
     */
    private void showProgress(final boolean show) {

        final LinearLayout layProgress = (LinearLayout) findViewById(R.id.layProgress);

        if (layProgress == null)
            return;

        runOnUiThread(new Runnable() {
            public void run() {

                if (show) {
                    layProgress.setVisibility(View.VISIBLE);
                } else {
                    layProgress.setVisibility(View.INVISIBLE);
                }

                layProgress.bringToFront();
            }
        });

    }

}
