// Stand-in for the app store's in-app billing service that store_utils.IabHelper talks to.
// It holds the store's catalogue of the game's six products and the user's owned products.
// Nothing is ever paid here: a purchase request ends unpaid unless the product is already owned,
// and only a test's own call to grantForTest makes a product owned.
package billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StoreBillingService {

    public static final class Product {
        public final String sku;
        public final String title;
        public final String price;

        Product(String sku, String title, String price) {
            this.sku = sku;
            this.title = title;
            this.price = price;
        }
    }

    private static final Map<String, Product> catalogue = new LinkedHashMap<>();
    private static final Set<String> owned = new LinkedHashSet<>();

    static {
        add("get_everything", "Get Everything", "$4.99");
        add("get_all_packs", "All Card Packs", "$2.99");
        add("unlimited_smart", "Unlimited Smart", "$1.99");
        add("unlimited_breathoflife", "Unlimited Breath Of Life", "$1.99");
        add("unlimited_nirvana", "Unlimited Nirvana", "$1.99");
        add("nirvana_potion", "Nirvana Potion", "$0.99");
    }

    private StoreBillingService() {
    }

    private static void add(String sku, String title, String price) {
        catalogue.put(sku, new Product(sku, title, price));
    }

    // The catalogue entry for a product id, or null when the store does not sell it.
    public static synchronized Product getProduct(String sku) {
        return catalogue.get(sku);
    }

    public static synchronized List<String> getOwnedSkus() {
        return new ArrayList<>(owned);
    }

    // A purchase request: no payment can be made here, so it is paid only when the product is
    // already owned.
    public static synchronized boolean purchase(String sku) {
        return owned.contains(sku);
    }

    // Uses up an owned product so it can be bought again; false when it was not owned.
    public static synchronized boolean consume(String sku) {
        return owned.remove(sku);
    }

    // For tests only: makes a product of the catalogue owned, as if the user had paid for it.
    public static synchronized void grantForTest(String sku) {
        owned.add(sku);
    }
}
