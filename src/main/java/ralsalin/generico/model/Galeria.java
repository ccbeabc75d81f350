/*
 * Holds a hash and a list of app gallery entries that starts out empty.
 */
package ralsalin.generico.model;

import java.util.ArrayList;

public class Galeria {
    public String Hash;
    public ArrayList<GaleriaDetailApp> GaleriaDetail;

    public Galeria() {
        GaleriaDetail = new ArrayList<>();
    }
}
