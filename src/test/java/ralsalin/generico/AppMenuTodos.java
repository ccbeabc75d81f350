package ralsalin.generico;

import android.content.SharedPreferences;

/**
 * O app como o flavor menutodos o instala (application id ralsalin.menutodos), para os testes das
 * partes só desse flavor no mesmo build; o build do flavor mesmo é -Dapp.id=ralsalin.menutodos.
 * Só o Application diz o outro pacote: as preferências padrão dele são as mesmas das telas, como
 * num app instalado com esse id.
 */
public class AppMenuTodos extends AppHospedeiro {

    @Override
    public String getPackageName() {
        return "ralsalin.menutodos";
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return super.getSharedPreferences(name.replace(getPackageName(), super.getPackageName()), mode);
    }
}
