/*
 * Describes one listed app: name, package, image reference, description and raw image bytes.
 */
package ralsalin.generico.model;

public class GaleriaDetailApp {
    public String App;
    public String Package;
    public String Imagem;
    public String Descricao;
    public byte[] ImagemByte;

    public GaleriaDetailApp() {
    }
}
