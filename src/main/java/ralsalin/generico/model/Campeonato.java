/*
 * Holds a championship's id, name and group, plus the Ativo and TempoReal integer fields.
 */
package ralsalin.generico.model;

public class Campeonato {
    public int Id;
    public String Nome;
    public String Grupo;
    public int Ativo;
    public int TempoReal;

    public Campeonato() {
    }
}
