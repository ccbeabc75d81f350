/*
 * Lets the user pick one of eight themes from radio buttons. A click stores the matching entry of
 * the global themas array as the current theme, records an event with the theme's name, clears the
 * selection and closes the screen. The activities shown here read the theme in onCreate, so only
 * screens created afterwards use the new one.
 */
package ralsalin.generico.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;

import ralsalin.generico.R;
import ralsalin.generico.controler.AppGlobal;

public class ColorThemaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView for the layout to use it.
        setTheme(AppGlobal.getInstance().getThemaAtual());
        setContentView(R.layout.activity_color_thema);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.escolher_novo_tema));

    }

    /**
     * Buttons map one-to-one onto array indexes: rb1 selects themas[0] and rb8 selects themas[7].
     * An unmatched view id leaves the theme unchanged but still records an event with an empty
     * name.
     */
    public void clickRadio(View view) {

        String nomeTema = "";

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rdGrupo);

        switch(view.getId()) {
            case R.id.rb1:
                AppGlobal.getInstance().setThemaAtual(AppGlobal.getInstance().themas[0]); //green
                nomeTema = "Green";
                break;
            case R.id.rb2:
                AppGlobal.getInstance().setThemaAtual(AppGlobal.getInstance().themas[1]); //Red
                nomeTema = "Red";
                break;
            case R.id.rb3:
                AppGlobal.getInstance().setThemaAtual(AppGlobal.getInstance().themas[2]); //Indigo
                nomeTema = "Indigo";
                break;
            case R.id.rb4:
                AppGlobal.getInstance().setThemaAtual(AppGlobal.getInstance().themas[3]); //Brown
                nomeTema = "Brown";
                break;
            case R.id.rb5:
                AppGlobal.getInstance().setThemaAtual(AppGlobal.getInstance().themas[4]); //DeepOrange
                nomeTema = "DeepOrange";
                break;
            case R.id.rb6:
                AppGlobal.getInstance().setThemaAtual(AppGlobal.getInstance().themas[5]); //Teal
                nomeTema = "Teal";
                break;
            case R.id.rb7:
                AppGlobal.getInstance().setThemaAtual(AppGlobal.getInstance().themas[6]); //Black
                nomeTema = "Black";
                break;
            case R.id.rb8:
                AppGlobal.getInstance().setThemaAtual(AppGlobal.getInstance().themas[7]); //Padrao
                nomeTema = "Padrao";
                break;
        }

        // The theme name goes in the first argument while the other two are fixed, so events from
        // this screen differ only by that name.
        AppGlobal.getInstance().saveEvent(nomeTema, "color_thema","color_thema", "");

        radioGroup.clearCheck();

        finish();

    }

}
