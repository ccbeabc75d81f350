/*
 * Gathers a match's goal, card and substitution events together with its odds.
 */
package ralsalin.generico.model;

import java.util.ArrayList;
import java.util.List;

public class Lances {
    public List<LanceGol> LanceGolDTO;
    public List<LanceCartao> LanceCartaoDTO;
    public List<LanceSubstituicao> LanceSubstituicaoDTO;
    public OddsDto Odds;

    /**
     * Every list and the odds object are created here, so a fresh instance holds empty collections
     * rather than null.
     */
    public Lances() {
        LanceGolDTO = new ArrayList<>();
        LanceCartaoDTO = new ArrayList<>();
        LanceSubstituicaoDTO = new ArrayList<>();
        Odds = new OddsDto();
    }
}
