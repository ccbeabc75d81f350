/*
 * Carries app settings such as spot counts, the Parcial flag, a Twitter name, a hash and the round
 * names. getNomeRodada turns a round index into its name, and getNumRodadas reports how many names
 * there are.
 */
package ralsalin.generico.model;

import android.util.Log;

public class ConfigDto {
    public final String[] NomesRodada = {};
    public int Vagas;
    public int VagasCair;
    public boolean Parcial;
    public String NomeTwitter;
    public String Hash;

    public String getNomeRodada(int rodada) {
        // A negative index is clamped to 0. An empty name list, an index past the end, or any
        // failed lookup is logged where caught and answered with "1".
        rodada = rodada < 0 ? 0 : rodada;
        try {
            if (NomesRodada.length == 0 || rodada > NomesRodada.length) {
                return "1";
            } else {
                return NomesRodada[rodada];
            }
        } catch (Exception ex) {
            Log.d("ConfigDto", "Falha getNomeRodada: " + rodada);
            return "1";
        }
    }

    public int getNumRodadas() {
        return NomesRodada.length;
    }
}
