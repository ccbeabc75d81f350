/*
 * Records one substitution: team, player, the Por entry, moment and period.
 */
package ralsalin.generico.model;

public class LanceSubstituicao {
    public String NomeTime;
    public String Por;
    public String Jogador;
    public String Momento;
    public String Periodo;

    public LanceSubstituicao() {
    }
}
