// Stand-in for the app's Play billing helper (Google's in-app billing sample utilBilling package,
// which talks to the Play Store's billing service). The type of an owned purchase. This stand-in
// has no store and no way to buy: no Purchase can be created (its constructor is private and
// never called), so none is ever reported.
package ralsalin.generico.utilBilling;

public class Purchase {

    private final String sku;
    private final boolean autoRenewing;

    private Purchase(String sku, boolean autoRenewing) {
        this.sku = sku;
        this.autoRenewing = autoRenewing;
    }

    public String getSku() {
        return sku;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }
}
