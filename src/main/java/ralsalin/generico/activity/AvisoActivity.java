/*
 * Shows a notice screen whose text is chosen in priority order: the stored "aviso_central"
 * preference, then a message set earlier through setMsgAviso, then a string resource. The message
 * is a static field shared by every instance, so a non-empty stored preference overwrites it for
 * all later openings as well.
 */
package ralsalin.generico.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.util.Arquivo;

public class AvisoActivity extends AppCompatActivity {

    public static final String TAG = "AvisoActivity";

    private static String msgAviso = "";

    public static void setMsgAviso(String msg) {
        msgAviso = msg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so that the inflated layout picks it up.
        setTheme(AppGlobal.getInstance().getThemaAtual());
        setContentView(R.layout.fragment_aviso);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.aviso));

        TextView tvAviso = (TextView) findViewById(R.id.tvAviso);

        String avisoCentral = (String) Arquivo.obterPreference(this,"aviso_central","");

        if (!avisoCentral.isEmpty())
            msgAviso = avisoCentral;

        if (msgAviso.isEmpty())
            msgAviso = getString(R.string.central_aviso);

        tvAviso.setText(msgAviso);
    }

}
