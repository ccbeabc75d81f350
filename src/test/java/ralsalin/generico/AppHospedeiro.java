package ralsalin.generico;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import ralsalin.generico.controler.AppGlobal;

/**
 * Parte do hospedeiro (Robolectric): o Android sempre dá ao app uma pasta de bibliotecas nativas
 * (ApplicationInfo.nativeLibraryDir), que o Robolectric deixa nula e sem a qual o SoLoader do
 * Fresco falha. Ela é dada aqui antes do onCreate do AppGlobal, que roda inteiro.
 */
public class AppHospedeiro extends AppGlobal {

    @Override
    public void onCreate() {
        try {
            getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("nativelib").toString();
        } catch (IOException e) {
            getApplicationInfo().nativeLibraryDir = new File(System.getProperty("java.io.tmpdir")).getPath();
        }
        super.onCreate();
    }
}
