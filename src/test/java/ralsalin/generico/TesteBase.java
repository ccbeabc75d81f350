package ralsalin.generico;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import ralsalin.generico.activity.AvisoActivity;
import ralsalin.generico.activity.EventoViewPage;
import ralsalin.generico.activity.MainActivity;
import ralsalin.generico.adapter.RodadasAdapter;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.fragment.ArtilheirosFragment;
import ralsalin.generico.fragment.ClassificadosFragment;
import ralsalin.generico.fragment.EscalacaoFragment;
import ralsalin.generico.fragment.HojeFragment;
import ralsalin.generico.fragment.LancesFragment;
import ralsalin.generico.fragment.RodadasFragment;
import ralsalin.generico.fragment.TabelaPageFragment;
import ralsalin.servidor.ServidorDados;

/**
 * Base dos testes: cada teste é um processo novo do app (estáticos do app zerados) e o app
 * inicia como o Android o inicia (AppGlobal, depois MainActivity).
 */
public abstract class TesteBase {

    /** Endereço nesta máquina onde nada escuta: servidor inalcançável. */
    protected static final String SEM_SERVIDOR = "http://127.0.0.1:9";

    protected ServidorDados servidor;

    @Before
    public void processoNovo() {
        TabelaPageFragment.tabelaPageFragment = null;
        TabelaPageFragment.hashMap.clear();
        TabelaPageFragment.configApp = null;
        TabelaPageFragment.setClassificadosList(null);
        TabelaPageFragment.setRodadasList(null);
        TabelaPageFragment.setArtilheirosList(null);
        MainActivity.exibiuCreateRodadas = false;
        MainActivity.exibiuCreateClassificados = false;
        ClassificadosFragment.clearFragment();
        RodadasFragment.rodadasFragment = null;
        ArtilheirosFragment.artilheirosFragment = null;
        HojeFragment.hojeFragment = null;
        LancesFragment.lancesFragment = null;
        EscalacaoFragment.escalacaoFragment = null;
        EventoViewPage.isJogoRolando = false;
        RodadasAdapter.trocarLayout = false;
        Constantes.TEMPO_PLACAR_RODADA = 20000;
        Constantes.TEMPO_MINIMO_ANUNCIO = 960;
        Constantes.CONTINUAR_LENDO_PLACAR = "N";
        Constantes.PLACAR_POR_SERVER = false;
        zerar(RodadasFragment.class, "adapterRodada", null);
        zerar(AvisoActivity.class, "msgAviso", "");
    }

    private static void zerar(Class<?> classe, String campo, Object valor) {
        try {
            Field field = classe.getDeclaredField(campo);
            field.setAccessible(true);
            field.set(null, valor);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void pararServidor() {
        if (servidor != null)
            servidor.parar();
    }

    /**
     * Inicia o servidor de dados (stubs/) numa cópia dos dados de exemplo, que o teste pode
     * mudar, e aponta o app para ele.
     */
    protected ServidorDados iniciarServidor() throws IOException {
        Path origem = new File("stubs/dados").toPath();
        Path destino = Files.createTempDirectory("dados");
        try (Stream<Path> arquivos = Files.walk(origem)) {
            for (Path arquivo : (Iterable<Path>) arquivos::iterator)
                if (!arquivo.equals(origem))
                    Files.copy(arquivo, destino.resolve(origem.relativize(arquivo).toString()));
        }
        servidor = ServidorDados.iniciar(destino.toFile(), 0);
        usarServidor(servidor.getUrlBase());
        return servidor;
    }

    /** Aponta o app para o servidor dado pelas preferências que o próprio app lê. */
    protected void usarServidor(String urlBase) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constantes.PREF_URL_BASE, urlBase)
                .putString(Constantes.PREF_URL_BASECONTROLE, urlBase)
                .commit();
    }

    protected ActivityController<MainActivity> iniciarApp() {
        ActivityController<MainActivity> controle = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controle;
    }

    /**
     * Roda o looper principal até a condição valer (no máximo 15 s); o relógio do Android anda
     * junto com o tempo real, para os postDelayed do app.
     */
    protected static boolean esperar(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condicao.getAsBoolean())
                return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
