/*
 * Holds one scorer entry: goal count, name, team and crest URL.
 */
package ralsalin.generico.model;

public class Artilheiros {
    public int Gols;
    public String Nome;
    public String Time;
    public String UrlEscudo;

    public Artilheiros() {
    }
}
