/*
 * Holds a score update as strings: URL, time, period and both scores.
 */
package ralsalin.generico.model;

public class PlacarGcm {
    public String Url;
    public String Tempo;
    public String Periodo;
    public String Placar1;
    public String Placar2;

    public PlacarGcm() {
    }
}
