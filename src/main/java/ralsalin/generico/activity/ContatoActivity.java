/*
 * Contact form that sends a name, an email and a comment to a server. The send button first checks
 * connectivity. httpEnviarComentario then requires all three fields, saves the name and email as
 * preferences so onCreate can prefill them next time, and issues a GET with the fields as request
 * parameters. Every outcome is shown through exibeMsgInformacao, which closes the screen after OK
 * only when the send succeeded.
 */
package ralsalin.generico.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ralsalin.generico.R;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.controler.HttpControleClient;
import ralsalin.generico.util.Arquivo;
import ralsalin.generico.util.Rotinas;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class ContatoActivity extends AppCompatActivity {

    private static final String TAG = "Contato";

    private EditText edtNome;
    private EditText edtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(AppGlobal.getInstance().getThemaAtual());
        setContentView(R.layout.activity_contato);

        Button btnEnviar = (Button) findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When offline, the dialog is shown with fechar false, so the screen stays open
                // with the typed text.
                if (!Rotinas.isOnline(AppGlobal.getInstance()))
                    exibeMsgInformacao(getString(R.string.sem_internet), getString(R.string.informacao), false);
                else
                    httpEnviarComentario();

            }

        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.title_activity_contato));

        edtNome = (EditText) findViewById(R.id.edtNome);
        edtEmail = (EditText) findViewById(R.id.edtEmail);

        // The casts assume both preferences hold Strings; the empty defaults leave the fields
        // blank on first use.
        edtNome.setText((String)Arquivo.obterPreference(this,"contato_nome",""));
        edtEmail.setText((String)Arquivo.obterPreference(this,"contato_email",""));

    }

    private void httpEnviarComentario() {

        // The fields are looked up again here; the comment box is only read at send time.
        edtNome = (EditText) findViewById(R.id.edtNome);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        EditText edtComentario = (EditText) findViewById(R.id.edtComentario);

        // Any empty field stops the send before anything is saved; whitespace-only text counts as
        // filled.
        if (edtNome.getText().toString().isEmpty() || edtComentario.getText().toString().isEmpty() || edtEmail.getText().toString().isEmpty()) {
            exibeMsgInformacao(getString(R.string.informar_campos_contato), getString(R.string.informacao), false);
            return;
        }

        // Saved before the request, so the values are kept even if the send fails.
        Arquivo.gravarPreference(this, "contato_nome", edtNome.getText().toString());
        Arquivo.gravarPreference(this, "contato_email", edtEmail.getText().toString());

        String token = FirebaseInstanceId.getInstance().getToken();

        // Argument order must match the placeholders in Constantes.url_contato: championship,
        // version, token. Name, email and comment go as parameters, which the client URL-encodes.
        String url = String.format(Constantes.url_contato, AppGlobal.getInstance().cp_atual, AppGlobal.getInstance().getVersion(), token);
        RequestParams params = new RequestParams();
        params.put("nome", edtNome.getText().toString());
        params.put("email", edtEmail.getText().toString());
        params.put("comentario", edtComentario.getText().toString());

        Log.d(TAG,"url: " + url);

        HttpControleClient.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.d(TAG,"onSuccess httpEnviarComentario");

                String json = new String(responseBody);

                Log.d(TAG,"json " + json);

                exibeMsgInformacao(getString(R.string.msg_enviada_sucesso), getString(R.string.informacao), true);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Both a null and an empty body are turned into "" before logging.
                String json = (responseBody == null || responseBody.length == 0) ? "" : new String(responseBody);

                Log.e(TAG,"onFailure httpEnviarComentario statusCode: " + statusCode + " Response: " + json, error);

                // The title is a literal "Erro" rather than a string resource, and fechar is
                // false, so the user can retry.
                exibeMsgInformacao(getString(R.string.houve_prob_envio), "Erro", false);

            }

            @Override
            public void onFinish() {

                Log.d(TAG,"onFinish httpEnviarComentario");

            }

        });
    }

    /**
     * The fechar flag decides whether OK also finishes the activity; it is final so the anonymous
     * listener can capture it. Used for the offline, validation, success and failure messages.
     */
    public void exibeMsgInformacao(String msg, String titulo, final boolean fechar) {

        // The dialog uses a fixed dialog style instead of the user-chosen theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_DialogCampeonato);

        builder.setTitle(titulo);

        builder.setMessage(msg);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                if (fechar)
                    finish();

            }
        });

        builder.create().show();

    }

}
