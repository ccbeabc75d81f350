package ralsalin.generico;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.fragment.TabelaPageFragment;
import ralsalin.servidor.ServidorDados;

/**
 * Comando de início (README): `mvn test -Dtest=IniciarApp` (aceita -Dapp.id=...). Inicia o
 * servidor de dados de stubs/ nos dados de exemplo, aponta o app para ele pelas preferências
 * url_base e url_base_controle, inicia o app como o Android (AppGlobal, depois MainActivity) e,
 * quando a tabela chega, imprime os textos visíveis da tela e salva target/tela.png.
 * -Dtela.segundos=N deixa o app rodando mais N segundos antes da foto.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IniciarApp extends TesteBase {

    @Test
    public void iniciar() throws Exception {
        servidor = ServidorDados.iniciar(new File("stubs/dados"), 0);
        usarServidor(servidor.getUrlBase());
        System.out.println("Servidor de dados: " + servidor.getUrlBase());

        MainActivity main = iniciarApp().get();
        esperar(() -> !TabelaPageFragment.getClassificadosList().isEmpty());
        long fim = System.currentTimeMillis() + 1000L * Integer.getInteger("tela.segundos", 1);
        esperar(() -> System.currentTimeMillis() > fim);

        View tela = main.getWindow().getDecorView();
        StringBuilder textos = new StringBuilder();
        textosVisiveis(tela, textos);
        System.out.println("Tela:\n" + textos);

        Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(bitmap));
        File png = new File("target/tela.png");
        try (FileOutputStream saida = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Imagem: " + png.getAbsolutePath());
    }

    /** Uma linha por grupo de views com texto, na ordem da tela. */
    static void textosVisiveis(View view, StringBuilder textos) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            textos.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++)
                textosVisiveis(grupo.getChildAt(i), textos);
            if (textos.length() > 0 && textos.charAt(textos.length() - 1) != '\n')
                textos.append('\n');
        }
    }
}
