// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif). The real AAR needs its
// native library libpl_droidsonroids_gif.so, which has no JVM build: its class fails to
// initialise under Robolectric. This one decodes the GIF's first frame with BitmapFactory and
// draws it as a still image.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class GifDrawable extends BitmapDrawable {

    /**
     * Throws IOException when the file cannot be read or decoded.
     */
    public GifDrawable(File file) throws IOException {
        super((Resources) null, primeiroQuadro(file));
    }

    private static Bitmap primeiroQuadro(File file) throws IOException {
        if (file == null || !file.isFile() || !file.canRead())
            throw new IOException("Cannot read GIF file: " + file);
        // read here and decoded from memory: BitmapFactory.decodeFile closes its stream through
        // libcore, which under Robolectric's native graphics on Java 17 fails (java.io not opened)
        byte[] dados = Files.readAllBytes(file.toPath());
        Bitmap quadro = BitmapFactory.decodeByteArray(dados, 0, dados.length);
        if (quadro == null)
            throw new IOException("Cannot decode GIF file: " + file);
        return quadro;
    }
}
