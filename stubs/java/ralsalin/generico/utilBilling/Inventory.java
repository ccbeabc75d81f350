// Stand-in for the app's Play billing helper (Google's in-app billing sample utilBilling package,
// which talks to the Play Store's billing service). What the user owns. The stand-in's inventory
// is always empty: it owns nothing.
package ralsalin.generico.utilBilling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> compras = new HashMap<>();

    Inventory() {
    }

    /** The SKUs owned; always empty here. */
    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(compras.keySet());
    }

    /** The purchase of the SKU, or null when not owned (always, here). */
    public Purchase getPurchase(String sku) {
        return compras.get(sku);
    }
}
