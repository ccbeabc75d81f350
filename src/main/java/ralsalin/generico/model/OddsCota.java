/*
 * Holds one odds quote: its parameter, quoted value and result id.
 */
package ralsalin.generico.model;

public class OddsCota {
    public String Param;
    public String Cota;
    public String ResultId;

    public OddsCota() {
    }
}
