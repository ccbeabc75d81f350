/*
 * Holds whether the score task is active and its nullable TempoLeitura setting.
 */
package ralsalin.generico.model;

public class TaskPlacarJogo {

    public boolean Ativo;
    public Integer TempoLeitura;

    public TaskPlacarJogo() {
    }
}
