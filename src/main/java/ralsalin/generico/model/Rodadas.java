/*
 * Holds one fixture of a round. It keeps the game, round and championship ids and the group, both
 * teams' names and crests, and the regular and penalty scores. It also keeps the original and
 * formatted date, the time, the venue, the championship name, and the Tempo and P values.
 */
package ralsalin.generico.model;

public class Rodadas {
    public int Rodada;
    public int JogoId;
    public int CampeonatoId;
    public String Grupo;
    public String NomeMandante;
    public String NomeVisitante;
    public String UrlEscudoMandante;
    public String UrlEscudoVisitante;
    public String UrlConfronto;
    public int PlacarMandante;
    public int PlacarVisitante;
    public int Penalty1;
    public int Penalty2;
    public String DataOriginal;
    public String Data;
    public String Hora;
    public String LocalJogo;
    public String NomeCampeonato;
    public int Tempo;
    public int P;

    public Rodadas() {
    }
}
