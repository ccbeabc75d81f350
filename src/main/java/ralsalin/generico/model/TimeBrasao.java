/*
 * Pairs a team name, fixed at construction, with a crest URL that can be changed.
 */
package ralsalin.generico.model;

public class TimeBrasao {
    public final String Time;
    public String UrlEscudo;

    public TimeBrasao(String pTime, String pUrlEscudo) {
        Time = pTime;
        UrlEscudo = pUrlEscudo;
    }
}
