/*
 * Shows a large banner image and opens a browser at a group-specific URL when the image is tapped.
 * Remote config decides the image source: when the per-group download flag is "S", an animated GIF
 * from the app's files directory is shown if that file exists; otherwise a bundled drawable is
 * used, but only for package names containing "copabrasil". The tap handler records an analytics
 * event before it launches the view intent.
 */
package ralsalin.generico.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import ralsalin.generico.R;
import ralsalin.generico.controler.AppGlobal;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import ralsalin.generico.constants.Constantes;

public class BannerGrandeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(AppGlobal.getInstance().getThemaAtual());
        setContentView(R.layout.activity_banner_grande);

        // The config key is the download-image constant with the app group appended, so each group
        // has its own flag; any value other than exactly "S" takes the else branch.
        String downloadGif = AppGlobal.getInstance().getRemoteConfig().getString(Constantes.DOWNLOAD_IMG + AppGlobal.getInstance().getAppGrupo());

        ImageView imgRivalo = (ImageView) findViewById(R.id.imgRivalo);

        if (downloadGif.equals("S")) {
            File arq = new File(getFilesDir(),Constantes.ARQUIVO_RIVALO_GRANDE);
            if (arq.exists()){
                try {
                    // If the GIF fails to decode, the stack trace is only printed and the image
                    // view stays empty.
                    imgRivalo.setImageDrawable(new GifDrawable(arq));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String packageNameApp = AppGlobal.getInstance().getPackageName();
            if (packageNameApp.contains("copabrasil")) {
                imgRivalo.setImageResource(R.drawable.xbet_300_280);
            }
        }
        imgRivalo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String grupo = "";
                // Package names are lowercased before matching. Any other package leaves grupo
                // empty, and that empty key is still passed to the URL lookup and used in the event
                // name.
                if (getApplication().getPackageName().toLowerCase().contains("menutodos")
                        || getApplication().getPackageName().toLowerCase().contains("menudebug"))
                    grupo = Constantes.MENUTODOS;
                else if (getApplication().getPackageName().toLowerCase().contains("copabrasil"))
                    grupo = Constantes.COPABRASIL;

                String nome_banner = "rivalo_" + grupo;

                String url = AppGlobal.getInstance().getUrlRivaloGrande(grupo);

                AppGlobal.getInstance().saveEvent("banner_grande","banner_grande", nome_banner, "click banner footer");

                Log.d("BannerGrande","url: " + url);

                // Cria um browser
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(viewIntent);
            }
        });

    }

    /**
     * Takes a View so the layout can bind it as a click handler, and only finishes the activity.
     */
    public void close_banner(View view) {
        finish();
    }

}
