/*
 * Holds a match's Momento and P integers, its nullable home and away scores and a UrlConfronto
 * link.
 */
package ralsalin.generico.model;

public class MomentoJogos {
    public int Momento;
    public int P;
    public Integer PlacarMandante;
    public Integer PlacarVisitante;
    public String UrlConfronto;

    public MomentoJogos() {
    }
}
