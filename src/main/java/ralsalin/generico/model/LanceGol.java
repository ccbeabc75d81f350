/*
 * Records one goal: team, scorer, moment, nullable Contra flag and period.
 */
package ralsalin.generico.model;

public class LanceGol {
    public String NomeTime;
    public String Autor;
    public String Momento;
    public Boolean Contra;
    public String Periodo;

    public LanceGol() {
    }
}
