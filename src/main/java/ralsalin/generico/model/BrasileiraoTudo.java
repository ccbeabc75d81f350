/*
 * Bundles the app configuration with lists of rounds, standings rows and scorers in one object.
 */
package ralsalin.generico.model;

import java.util.List;

public class BrasileiraoTudo {
    public ConfigDto ConfigApp;
    public List<Rodadas> RodadaLista;
    public List<Classificados> ClassificacaoLista;
    public List<Artilheiros> ArtilheiroLista;

    public BrasileiraoTudo() {
    }
}
