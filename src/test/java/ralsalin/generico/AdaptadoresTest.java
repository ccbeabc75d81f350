/*
 * Checks each list adapter's row recycling. Item 0 has an image and item 1 has none. The view
 * built for item 0 is passed as convertView for item 1, and the test asserts that the recycled row
 * no longer holds item 0's image. Drawee images are read through their controller's text. The grid
 * adapter's plain ImageView is read through its drawable.
 */
package ralsalin.generico;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import ralsalin.generico.adapter.AppGridAdapter;
import ralsalin.generico.adapter.ArtilheirosAdapter;
import ralsalin.generico.adapter.CartolaMaisEscaladosAdapter;
import ralsalin.generico.adapter.ClassificadosAdapter;
import ralsalin.generico.model.Artilheiros;
import ralsalin.generico.model.CartolaMaisEscalados;
import ralsalin.generico.model.Classificados;
import ralsalin.generico.model.GaleriaDetailApp;

/** Uma linha reaproveitada para um item sem imagem não mostra a imagem do item anterior. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdaptadoresTest {

    /**
     * These URLs are only markers, searched for inside the controller's text. Nothing is
     * downloaded.
     */
    private static final String ESCUDO = "http://127.0.0.1:9/img/flamengo.png";
    private static final String FOTO = "http://127.0.0.1:9/img/jogador.png";

    private final Context context = RuntimeEnvironment.getApplication();

    /** A linha do item 0 reaproveitada para o item 1. */
    private static View reaproveitada(BaseAdapter adapter) {
        // A real ListView parent lets the rows inflate with list layout params.
        ListView lista = new ListView(RuntimeEnvironment.getApplication());
        return adapter.getView(1, adapter.getView(0, null, lista), lista);
    }

    private static String imagem(View linha, int id) {
        // String.valueOf turns a null controller into "null", so a row with no image set never
        // contains a marker.
        return String.valueOf(((SimpleDraweeView) linha.findViewById(id)).getController());
    }

    @Test
    public void linhaReaproveitadaSemEscudoFotoOuImagemFicaSemElas() {
        Classificados clube = new Classificados(), semEscudo = new Classificados();
        clube.UrlEscudo = ESCUDO;
        View linha = reaproveitada(new ClassificadosAdapter(context, Arrays.asList(clube, semEscudo)));
        assertFalse(imagem(linha, R.id.imgBrasao).contains(ESCUDO));

        Artilheiros artilheiro = new Artilheiros(), artilheiroSemEscudo = new Artilheiros();
        artilheiro.UrlEscudo = ESCUDO;
        linha = reaproveitada(new ArtilheirosAdapter(context, Arrays.asList(artilheiro, artilheiroSemEscudo)));
        assertFalse(imagem(linha, R.id.imgBrasao).contains(ESCUDO));

        CartolaMaisEscalados jogador = new CartolaMaisEscalados(), semFotoNemEscudo = new CartolaMaisEscalados();
        // Both images are set on the same item, and both must be gone from the one recycled row.
        jogador.Escudo = ESCUDO;
        jogador.Foto = FOTO;
        linha = reaproveitada(new CartolaMaisEscaladosAdapter(context, Arrays.asList(jogador, semFotoNemEscudo)));
        assertFalse(imagem(linha, R.id.imgBrasao).contains(ESCUDO));
        assertFalse(imagem(linha, R.id.imgJogador).contains(FOTO));

        GaleriaDetailApp app = new GaleriaDetailApp(), semImagem = new GaleriaDetailApp();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // NATIVE graphics mode makes compress write a real PNG, which the grid adapter can decode
        // into a drawable.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        app.ImagemByte = png.toByteArray();
        AppGridAdapter galeria = new AppGridAdapter(context, Arrays.asList(app, semImagem));
        ListView lista = new ListView(context);
        View celula = galeria.getView(0, null, lista);
        // A non-null drawable for item 0 shows that the bytes were decoded. Without it, the null
        // check on the next line would prove nothing.
        assertNotNull(((ImageView) celula.findViewById(R.id.grid_image)).getDrawable());
        assertNull(((ImageView) galeria.getView(1, celula, lista).findViewById(R.id.grid_image)).getDrawable());
        // A fresh row for an item that has a crest does show the marker, so the assertFalse checks
        // above test a real difference and are not always true.
        assertTrue(imagem(new ArtilheirosAdapter(context, Arrays.asList(artilheiro)).getView(0, null, lista), R.id.imgBrasao)
                .contains(ESCUDO));
    }
}
