/*
 * Holds a match's nullable home and away scores with a UrlConfronto link.
 */
package ralsalin.generico.model;

public class LancePlacar {
    public Integer PlacarMandante;
    public Integer PlacarVisitante;
    public String UrlConfronto;

    public LancePlacar() {
    }
}
