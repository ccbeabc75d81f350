/*
 * Holds one lineup entry: formation, position and athlete name.
 */
package ralsalin.generico.model;

public class Escalacao {
    public String Formacao;
    public String Posicao;
    public String NomeAtleta;

    public Escalacao() {
    }
}
