/*
 * Connects game activities to in-app billing through one static IabHelper and keeps the results in
 * the static storeProducts map, keyed by SKU. onCreate lists the six SKUs and calls
 * initStorePurchases, which creates and sets up the helper on first use and then queries
 * inventory. The inventory callback merges each SKU's purchase and details into the map and then
 * notifies loadedPurchasesListener. The catch blocks call the same listener, so a waiting subclass
 * is released when setup or querying throws. The static hasUserBoughtSomething checks read the map
 * from anywhere.
 */
package com.selrania.doron.nirvana.NEW.activities.base;

import android.content.Intent;
import android.os.Bundle;

import com.selrania.doron.nirvana.EmailEndPointTask;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.store_utils.IabHelper;
import com.selrania.doron.nirvana.store_utils.IabResult;
import com.selrania.doron.nirvana.store_utils.Inventory;
import com.selrania.doron.nirvana.store_utils.Purchase;
import com.selrania.doron.nirvana.store_utils.SkuDetails;
import com.selrania.doron.nirvana.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseGameActivity extends BaseActivityNew implements IabHelper.OnConsumeFinishedListener
{
    // ----------------------------------------------------------------------------------------------------
    // CLASSES
    // ----------------------------------------------------------------------------------------------------
    public static class SkuHolder
    {
        /**
         * Pairs a SKU's store details with the user's purchase of it; either may be null when the
         * store returned nothing for that SKU.
         */
        public SkuDetails sku;
        public Purchase purchase;

        public SkuHolder(Purchase purchase, SkuDetails _sku)
        {
            this.purchase = purchase;
            this.sku = _sku;
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // VARIABLES
    // ----------------------------------------------------------------------------------------------------

    // BILLING FACTORS
    public static final String SKU_STAY_ALIVE = "nirvana_potion";
    public static final String SKU_EVERYTHING = "get_everything";
    public static final String SKU_ALL_PACKS = "get_all_packs";

    public static final String SKU_SMART = "unlimited_smart";
    public static final String SKU_BREATHOFLIFE = "unlimited_breathoflife";
    public static final String SKU_NIRVANA = "unlimited_nirvana";

    // The helper object
    public static IabHelper mHelper;

    /**
     * Static and never cleared here, so entries build up across activities for the life of the
     * process; handleOrdersItems decides how new results merge in.
     */
    public static HashMap<String, SkuHolder> storeProducts = new HashMap<>();
    /**
     * Becomes true after the first inventory query in the process, which changes the first
     * argument getNewInventory passes.
     */
    private static boolean isRefresh = false;

    public interface iHasLoadedPurchases
    {
        void onLoadedPurchases();
    }

    /**
     * Subclasses must assign it before calling super.onCreate, since the store query starts there
     * and its error paths call it synchronously; null means nobody is waiting.
     */
    protected iHasLoadedPurchases loadedPurchasesListener;

    /**
     * Filled with all six SKUs in onCreate and passed as both SKU lists of the query.
     */
    ArrayList<String> skuList = new ArrayList<>();

    // Listener that's called when we finish querying the items and subscriptions we own
    private final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            // Results are merged only when an inventory came back, but the listener below is
            // called either way, so a failed query still lets the caller go on; the IabResult is
            // not examined.
            if (inventory != null)
            {
                // CHECK IF USER HAS A PRODUCT PURCHASED ALREADY
                Purchase everythingPurchase = inventory.getPurchase(BaseGameActivity.SKU_EVERYTHING);
                Purchase allPacksPurchase = inventory.getPurchase(BaseGameActivity.SKU_ALL_PACKS);
                Purchase smartPurchase = inventory.getPurchase(BaseGameActivity.SKU_SMART);
                Purchase lifePurchase = inventory.getPurchase(BaseGameActivity.SKU_BREATHOFLIFE);
                Purchase nirvanaPurchase = inventory.getPurchase(BaseGameActivity.SKU_NIRVANA);
                Purchase potionPurchase = inventory.getPurchase(BaseGameActivity.SKU_STAY_ALIVE);

                // Product details of each item
                SkuDetails everythingPrice = inventory.getSkuDetails(BaseGameActivity.SKU_EVERYTHING);
                SkuDetails allPacksPrice = inventory.getSkuDetails(BaseGameActivity.SKU_ALL_PACKS);
                SkuDetails smartPrice = inventory.getSkuDetails(BaseGameActivity.SKU_SMART);
                SkuDetails lifePrice = inventory.getSkuDetails(BaseGameActivity.SKU_BREATHOFLIFE);
                SkuDetails nirvanaPrice = inventory.getSkuDetails(BaseGameActivity.SKU_NIRVANA);
                SkuDetails potionPrice = inventory.getSkuDetails(BaseGameActivity.SKU_STAY_ALIVE);

                handleOrdersItems(BaseGameActivity.SKU_EVERYTHING, everythingPurchase, everythingPrice);
                handleOrdersItems(BaseGameActivity.SKU_ALL_PACKS, allPacksPurchase, allPacksPrice);
                handleOrdersItems(BaseGameActivity.SKU_SMART, smartPurchase, smartPrice);
                handleOrdersItems(BaseGameActivity.SKU_BREATHOFLIFE, lifePurchase, lifePrice);
                handleOrdersItems(BaseGameActivity.SKU_NIRVANA, nirvanaPurchase, nirvanaPrice);
                handleOrdersItems(BaseGameActivity.SKU_STAY_ALIVE, potionPurchase, potionPrice);
            }

            if (loadedPurchasesListener != null)
            {
                loadedPurchasesListener.onLoadedPurchases();
            }
        }
    };

    // ----------------------------------------------------------------------------------------------------
    // HELPER METHODS
    // ----------------------------------------------------------------------------------------------------

    private void getNewInventory()
    {
        try
        {
            // Only the first query in the process passes isNetworkAvailable() as the first
            // argument; every later one, including those from other activities, passes false. If
            // the call throws, the listener is called directly so a waiting caller is still
            // released.
            if (!isRefresh)
            {
                mHelper.queryInventoryAsync(isNetworkAvailable(), skuList, skuList, mGotInventoryListener);
                isRefresh = true;
            }
            else
            {
                mHelper.queryInventoryAsync(false, skuList, skuList, mGotInventoryListener);
            }
        }
        catch (Exception e)
        {
            if (loadedPurchasesListener != null)
            {
                loadedPurchasesListener.onLoadedPurchases();
            }
        }
    }

    /**
     * The first sight of a SKU stores whatever came back, nulls included; later calls only fill
     * fields that are still null and never replace or clear them. For example, if the first query
     * gave purchase P with null details and a later one gives null with details D, the holder ends
     * with P and D.
     */
    private void handleOrdersItems(String sku, Purchase purchase, SkuDetails details)
    {
        if (!storeProducts.containsKey(sku))
        {
            storeProducts.put(sku, new SkuHolder(purchase, details));
        }
        else
        {
            if (storeProducts.get(sku).purchase == null && purchase != null)
            {
                storeProducts.get(sku).purchase = purchase;
            }

            if (storeProducts.get(sku).sku == null && details != null)
            {
                storeProducts.get(sku).sku = details;
            }
        }
    }

    // bool to check if customer bought any product other than the potion
    public static boolean hasUserBoughtSomething()
    {
        // True when any SKU other than SKU_STAY_ALIVE has a purchase. Any exception is reported,
        // and the result gathered so far is returned.
        boolean res = false;

        try
        {
            for (SkuHolder skuHolder: BaseGameActivity.storeProducts.values())
            {
                if (!SKU_STAY_ALIVE.equals(skuHolder.sku.getSku()))
                {
                    if (skuHolder.purchase != null)
                    {
                        res = true;
                    }
                }
            }
        }
        catch (Exception _e)
        {
            StringUtils.sendExceptionToMail(_e);
        }

        return res;
    }

    // boolean to check if user bought the given product
    public static boolean hasUserBoughtSomething(String productTag)
    {
        // Reads only the map: false for an unknown tag or a missing purchase, and true once a
        // purchase has been merged for that SKU.
        boolean res = false;

        try
        {
            if(storeProducts == null)
            {
                return false;
            }

            if (!storeProducts.containsKey(productTag))
            {
                return false;
            }

            if (storeProducts.get(productTag) == null)
            {
                return false;
            }

            if (storeProducts.get(productTag).purchase != null)
            {
                res = true;
            }
        }
        catch (Exception _e)
        {
            StringUtils.sendExceptionToMail(_e);
        }

        return res;
    }

    // initialize store listener and start getting inventory from getNewInventory method
    public void initStorePurchases()
    {
        try
        {
            // The helper is created and set up once per process, and its inventory query starts in
            // the setup callback without checking the result. Later activities reuse the same
            // helper and query directly.
            if (mHelper == null)
            {
                // public key is read from resources
                mHelper = new IabHelper(getApplicationContext(), getString(R.string.billing_id));

                // disable debug logging
                mHelper.enableDebugLogging(false);

                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
                {
                    @Override
                    public void onIabSetupFinished(IabResult result)
                    {
                        // Get the information about purchases and inventory
                        getNewInventory();
                    }
                });
            }
            else
            {
                // Get the information about purchases and inventory
                getNewInventory();
            }
        }
        catch (Exception _e)
        {
            if (loadedPurchasesListener != null)
            {
                loadedPurchasesListener.onLoadedPurchases();
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // CYCLE METHODS
    // ----------------------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result the helper does not claim goes on to the normal handler; exceptions are
        // swallowed.
        try
        {
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data))
            {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        catch (Exception _e)
        {

        }
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result)
    {
        // Only failures are reported, through EmailEndPointTask with the store's message; a
        // success needs no action here.
        if (result.isFailure())
        {
            new EmailEndPointTask("onConsumeFinished FAILED..." + result.getMessage()).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // CREATE STORE LISTENER
        try
        {
            // Cleared first so the list holds each SKU once for this instance.
            skuList.clear();

            skuList.add(SKU_EVERYTHING);
            skuList.add(SKU_ALL_PACKS);

            skuList.add(SKU_SMART);
            skuList.add(SKU_BREATHOFLIFE);
            skuList.add(SKU_NIRVANA);

            skuList.add(SKU_STAY_ALIVE);

            initStorePurchases();
        }
        catch (Exception _e)
        {
            if (loadedPurchasesListener != null)
            {
                loadedPurchasesListener.onLoadedPurchases();
            }
        }
    }
}
