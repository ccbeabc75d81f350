/*
 * Holds one team's standings row: wins, draws, losses, points, games, goals for and against, goal
 * difference, percentage, name, group and crest URL.
 */
package ralsalin.generico.model;

public class Classificados {
    public int Variacao;
    public int Vitoria;
    public int Empate;
    public int Derrota;
    public int PontosGanho;
    public int Jogos;
    public int GolsPro;
    public int GolsContra;
    public int SaldoGols;
    public double Aproveitamento;
    public String Nome;
    public String Grupo;
    public String UrlEscudo;

    public Classificados() {
    }
}
