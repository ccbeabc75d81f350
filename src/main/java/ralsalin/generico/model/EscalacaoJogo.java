/*
 * Pairs the home and away lineups of a match as entry lists.
 */
package ralsalin.generico.model;

import java.util.List;

public class EscalacaoJogo {
    public List<Escalacao> Mandante;
    public List<Escalacao> Visitante;

    public EscalacaoJogo() {
    }
}
