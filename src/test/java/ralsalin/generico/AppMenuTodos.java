package ralsalin.generico;

/**
 * O app como o flavor menutodos o instala (application id ralsalin.menutodos), para os testes das
 * partes só desse flavor no mesmo build; o build do flavor mesmo é -Dapp.id=ralsalin.menutodos.
 */
public class AppMenuTodos extends AppHospedeiro {

    @Override
    public String getPackageName() {
        return "ralsalin.menutodos";
    }
}
