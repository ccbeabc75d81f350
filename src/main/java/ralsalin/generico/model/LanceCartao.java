/*
 * Records one card event: card type, moment, team, player and period.
 */
package ralsalin.generico.model;

public class LanceCartao {
    public String CartaoTipo;
    public String Momento;
    public String NomeTime;
    public String Jogador;
    public String Periodo;

    public LanceCartao() {
    }
}
