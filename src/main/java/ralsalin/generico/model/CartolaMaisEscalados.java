/*
 * Holds one most-picked player entry: name, position, team, crest, photo and pick count.
 */
package ralsalin.generico.model;

public class CartolaMaisEscalados {
    public String Jogador;
    public String Posicao;
    public String Time;
    public String Escudo;
    public String Foto;
    public int Qtde;

    public CartolaMaisEscalados() {
    }
}
