/*
 * Groups a list of odds quotes with an affiliate and a stake string.
 */
package ralsalin.generico.model;

import java.util.List;

public class OddsDto {
    public String Afiliado;
    public String Stake;
    public List<OddsCota> Cotas;

    public OddsDto() {
    }
}
