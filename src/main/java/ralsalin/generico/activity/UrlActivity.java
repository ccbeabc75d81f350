/*
 * Lets the user view and edit two base server URLs and see the device's Firebase token. Edits are
 * applied when the back button is pressed.
 */
package ralsalin.generico.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import ralsalin.generico.R;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.util.Arquivo;

import com.google.firebase.iid.FirebaseInstanceId;

public class UrlActivity extends Activity {

    private EditText edtUrl;
    private EditText edtUrlTudo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url);

        edtUrl = (EditText)findViewById( R.id.edtUrl );
        edtUrlTudo = (EditText)findViewById( R.id.edtUrlTudo );
        EditText edtToken = (EditText)findViewById( R.id.edtToken );

        // Shows the saved base URL, or the current Constantes.URL_BASE when none is saved.
        String url = (String) Arquivo.obterPreference( getApplicationContext(), Constantes.PREF_URL_BASE, "" );
        if( ! url.isEmpty() )
            edtUrl.setText( url );
        else
            edtUrl.setText(Constantes.URL_BASE);

        url = (String) Arquivo.obterPreference( getApplicationContext(), Constantes.PREF_URL_BASETUDO, "" );
        if( ! url.isEmpty() )
            edtUrlTudo.setText( url );
        else
            edtUrlTudo.setText("");

        // The token is shown for reading only and is not saved on back.
        String token = FirebaseInstanceId.getInstance().getToken();
        edtToken.setText( token );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Empty fields leave the saved values unchanged; a non-empty base URL goes to Constantes,
        // is saved to preferences and is passed to atualizarBaseUrl.
        if( edtUrl.getText().length() > 0 ) {
            Constantes.URL_BASE = edtUrl.getText().toString();
            Arquivo.gravarPreference( this, Constantes.PREF_URL_BASE, Constantes.URL_BASE );
            Constantes.atualizarBaseUrl( Constantes.URL_BASE );
        }
        if( edtUrlTudo.getText().length() > 0 ) {
            Arquivo.gravarPreference( this, Constantes.PREF_URL_BASETUDO, edtUrlTudo.getText().toString() );
            Constantes.atualizarBaseUrlTudo( edtUrlTudo.getText().toString() );
        }
    }
}
