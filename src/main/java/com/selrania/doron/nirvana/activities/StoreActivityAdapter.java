/*
 * Renders a fixed five-row in-app store list. Row 0 is a "buy everything" banner and rows 1 to 4
 * each offer one product. Every row looks up its product id in the static
 * BaseGameActivity.storeProducts map and shows either the price or "Purchased". Clicking a row
 * calls performBuy, which starts a purchase through the static BaseGameActivity.mHelper with this
 * adapter as the listener. On success, onIabPurchaseFinished records the Purchase in the same map,
 * sends analytics and a purchase report, and rebinds every row so the bought item shows
 * "Purchased".
 */
package com.selrania.doron.nirvana.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.selrania.doron.nirvana.NEW.activities.base.BaseGameActivity;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.store_utils.IabHelper;
import com.selrania.doron.nirvana.store_utils.IabResult;
import com.selrania.doron.nirvana.store_utils.Purchase;
import com.selrania.doron.nirvana.utils.AnalyticMgr;
import com.selrania.doron.nirvana.utils.custom_views.TypefaceTextView;
import com.selnenix.shiftsdk.ShiftSDK;

/**
 * Implements the purchase-finished listener so that purchase results started by performBuy come
 * back to this adapter.
 */
public class StoreActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements IabHelper.OnIabPurchaseFinishedListener {

    /**
     * Used to inflate row layouts, to read display metrics, and as the activity passed to
     * launchPurchaseFlow.
     */
    private BaseGameActivity activityRef;

    /**
     * The ordinals double as RecyclerView view type ids. EVERYTHING selects the banner layout and
     * every other value selects the regular product layout.
     */
    enum eItemType {
        EVERYTHING, PACKS, SMART, BREATH, NIRVANA
    }

    public StoreActivityAdapter(BaseGameActivity activity) {
        try {
            activityRef = activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If an earlier async operation is still flagged, flagEndAsync clears the flag so
     * launchPurchaseFlow can start. The product id is passed with 543 as the request code, and the
     * result arrives in onIabPurchaseFinished. Any exception is only printed, so a failed launch
     * gives the user no feedback.
     */
    private void performBuy(String tag) {
        try {
            if (BaseGameActivity.mHelper.isAsyncInProgress())
                BaseGameActivity.mHelper.flagEndAsync();
            BaseGameActivity.mHelper.launchPurchaseFlow(activityRef, tag, 543, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts dp to pixels using the screen density and truncates to int. For example, 12 dp at
     * density 2.0 gives 24 px, and at density 1.5 gives 18 px.
     */
    public int dpToPX(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activityRef.getResources().getDisplayMetrics());
    }

    /**
     * Positions 0 to 4 map in order to the enum ordinals 0 to 4. Any other position yields -1, but
     * getItemCount limits positions to 0 to 4.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return eItemType.EVERYTHING.ordinal();

            case 1:
                return eItemType.PACKS.ordinal();

            case 2:
                return eItemType.SMART.ordinal();

            case 3:
                return eItemType.BREATH.ordinal();

            case 4:
                return eItemType.NIRVANA.ordinal();
        }

        return -1;
    }

    /**
     * Each position has its own block that sets text, tag and click handling. The casts rely on
     * position 0 being the only banner view type. The whole body sits in a try block with an empty
     * catch, so a missing map or a failed cast leaves the row partly bound without any error.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (position == 0) {
                // When the map entry or its sku is missing, the banner shows "Not Found" but still
                // gets a buy click handler.
                BaseGameActivity.SkuHolder skuAllHolder = BaseGameActivity.storeProducts.get("get_everything");
                ((WatchAdViewHolder) holder).buyAllText.setText((skuAllHolder != null && skuAllHolder.sku != null) ? "BUY ALL FOR " + skuAllHolder.sku.getPrice() : "Not Found");
                ((WatchAdViewHolder) holder).buyAllText.setTag("get_everything");

                // This check runs after the price text is set so that "Purchased" overwrites it.
                // Clearing the listener stops the same item from being bought twice through this
                // row.
                if (skuAllHolder != null && skuAllHolder.purchase != null) {
                    ((WatchAdViewHolder) holder).buyAllText.setText("Purchased");
                    ((WatchAdViewHolder) holder).buyAllText.setOnClickListener(null);
                } else {
                    ((WatchAdViewHolder) holder).buyAllText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performBuy("get_everything");
                        }
                    });
                }

                // Both side decorations in the banner bounce with a two-second cycle and repeat
                // without end.
                YoYo.with(Techniques.Bounce)
                        .repeat(YoYo.INFINITE)
                        .duration(2000)
                        .playOn(holder.itemView.findViewById(R.id.el_left));

                YoYo.with(Techniques.Bounce)
                        .repeat(YoYo.INFINITE)
                        .duration(2000)
                        .playOn(holder.itemView.findViewById(R.id.el_right));
            }
            // Row 1 is the only row that sets a 12 dp left padding and hides the icon. Rows 2 to 4
            // set an icon image instead.
            if (position == 1) {
                // All regular rows follow the same pattern: look up the product id, show "BUY FOR"
                // plus the price or "Not Found", and either mark the row purchased or attach a
                // click that buys that id.
                BaseGameActivity.SkuHolder skuPacksHolder = BaseGameActivity.storeProducts.get("get_all_packs");

                ((RegularViewHolder) holder).itemView.setPadding(dpToPX(12), 0, 0, 0);
                ((RegularViewHolder) holder).title.setText("Get all packs now!");
                ((RegularViewHolder) holder).subtitle.setText("Wizard, Rockemon, Gangsta, Super Star, Super Hero And Assassin. Over 600 new cards!");
                ((RegularViewHolder) holder).buyButton.setText((skuPacksHolder != null && skuPacksHolder.sku != null) ? "BUY FOR " + skuPacksHolder.sku.getPrice() : "Not Found");
                ((RegularViewHolder) holder).buyButton.setTag("get_all_packs");
                ((RegularViewHolder) holder).icon.setVisibility(View.GONE);

                if (skuPacksHolder != null && skuPacksHolder.purchase != null) {
                    ((RegularViewHolder) holder).buyButton.setText("Purchased");
                    ((RegularViewHolder) holder).buyButton.setOnClickListener(null);
                } else {
                    ((RegularViewHolder) holder).buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performBuy("get_all_packs");
                        }
                    });
                }
            }
            // The "unlimited_smart" product row, shown with the smart icon.
            if (position == 2) {
                BaseGameActivity.SkuHolder skuSmartHolder = BaseGameActivity.storeProducts.get("unlimited_smart");


                ((RegularViewHolder) holder).title.setText("Smart");
                ((RegularViewHolder) holder).subtitle.setText("You will see the influences of your choices");
                ((RegularViewHolder) holder).buyButton.setText((skuSmartHolder != null && skuSmartHolder.sku != null) ? "BUY FOR " + skuSmartHolder.sku.getPrice() : "Not Found");
                ((RegularViewHolder) holder).buyButton.setTag("unlimited_smart");
                ((RegularViewHolder) holder).icon.setImageResource(R.drawable.ic_shop_smart);


                if (skuSmartHolder != null && skuSmartHolder.purchase != null) {
                    ((RegularViewHolder) holder).buyButton.setText("Purchased");
                    ((RegularViewHolder) holder).buyButton.setOnClickListener(null);
                } else {
                    ((RegularViewHolder) holder).buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performBuy("unlimited_smart");
                        }
                    });
                }
            }

            // The "unlimited_breathoflife" product row, shown with the breath icon.
            if (position == 3) {
                BaseGameActivity.SkuHolder skuBreathHolder = BaseGameActivity.storeProducts.get("unlimited_breathoflife");

                ((RegularViewHolder) holder).title.setText("Breath of life");
                ((RegularViewHolder) holder).subtitle.setText("You will be saved from any death caused by maximizing or diminishing your stats");
                ((RegularViewHolder) holder).buyButton.setText((skuBreathHolder != null && skuBreathHolder.sku != null) ? "BUY FOR " + skuBreathHolder.sku.getPrice() : "Not Found");
                ((RegularViewHolder) holder).buyButton.setTag("unlimited_breathoflife");
                ((RegularViewHolder) holder).icon.setImageResource(R.drawable.ic_shop_breath);


                if (skuBreathHolder != null && skuBreathHolder.purchase != null) {
                    ((RegularViewHolder) holder).buyButton.setText("Purchased");
                    ((RegularViewHolder) holder).buyButton.setOnClickListener(null);
                } else {
                    ((RegularViewHolder) holder).buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performBuy("unlimited_breathoflife");
                        }
                    });
                }
            }

            // The "unlimited_nirvana" product row, shown with the nirvana icon.
            if (position == 4) {
                BaseGameActivity.SkuHolder skuNirvanaHolder = BaseGameActivity.storeProducts.get("unlimited_nirvana");

                ((RegularViewHolder) holder).title.setText("Nirvana");
                ((RegularViewHolder) holder).subtitle.setText("This special potion will balance all your stats at once. It tastes like strawberry milkshake.");
                ((RegularViewHolder) holder).buyButton.setText((skuNirvanaHolder != null && skuNirvanaHolder.sku != null) ? "BUY FOR " + skuNirvanaHolder.sku.getPrice() : "Not Found");
                ((RegularViewHolder) holder).buyButton.setTag("unlimited_nirvana");
                ((RegularViewHolder) holder).icon.setImageResource(R.drawable.ic_shop_nirvana);


                if (skuNirvanaHolder != null && skuNirvanaHolder.purchase != null) {
                    ((RegularViewHolder) holder).buyButton.setText("Purchased");
                    ((RegularViewHolder) holder).buyButton.setOnClickListener(null);
                } else {
                    ((RegularViewHolder) holder).buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performBuy("unlimited_nirvana");
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the EVERYTHING view type inflates the banner layout. Every other type, including -1,
     * inflates the regular item layout inside a RegularViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == eItemType.EVERYTHING.ordinal()) {
            View view = LayoutInflater.from(activityRef).inflate(R.layout.store_item_layout_ad_button, parent, false);
            return new WatchAdViewHolder(view);
        }

        View view = LayoutInflater.from(activityRef).inflate(R.layout.store_item_layout, parent, false);
        return new RegularViewHolder(view);
    }

    /**
     * A null or failed result is ignored and nothing is refreshed. Only a successful purchase
     * updates the map, analytics and the list.
     */
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        if (result != null && result.isSuccess()) {
            String skuNameStr = info.getSku();
            try {
                // Clears the in-progress flag so the next purchase flow can start.
                BaseGameActivity.mHelper.flagEndAsync();

                // The Purchase is stored only when the product is already in the map and has no
                // recorded purchase, so an earlier purchase is never replaced.
                if (BaseGameActivity.storeProducts.containsKey(skuNameStr) && BaseGameActivity.storeProducts.get(skuNameStr).purchase == null)
                    BaseGameActivity.storeProducts.get(skuNameStr).purchase = info;
                // If the sku is not in the map, skuHolder is null. The next lines then throw, the
                // empty catch skips analytics and reporting, and the list is still refreshed.
                BaseGameActivity.SkuHolder skuHolder = BaseGameActivity.storeProducts.get(skuNameStr);


                Bundle params = new Bundle();
                // Concatenating with an empty string turns a null title or price into the text
                // "null" instead of a null extra.
                params.putString("purchase_name", "" + skuHolder.sku.getTitle());
                params.putString("purchase_price", "" + skuHolder.sku.getPrice());
                AnalyticMgr.getInstnace().trackEvent("purchase", params);

                ShiftSDK.Companion.reportPurchase(skuHolder.sku.getTitle(), skuHolder.sku.getPrice());

            } catch (Exception e) {
            }
            // Rebinds all five rows so the purchased row picks up its new Purchase and shows
            // "Purchased" with no click handler.
            notifyDataSetChanged();
        }
    }

    /**
     * Fixed at five so that the positions match the blocks in onBindViewHolder and the cases in
     * getItemViewType.
     */
    @Override
    public int getItemCount() {
        return 5;
    }

    /**
     * Holds the icon, title, subtitle and buy views for product rows 1 to 4, found once when the
     * row is created.
     */
    private class RegularViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView icon;
        public TypefaceTextView title;
        public TypefaceTextView subtitle;
        public TypefaceTextView buyButton;

        public RegularViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_item_icon);
            title = itemView.findViewById(R.id.tv_item_title);
            subtitle = itemView.findViewById(R.id.tv_item_sub_title);
            buyButton = itemView.findViewById(R.id.tv_first_item);
        }

    }

    /**
     * The banner holder keeps only the buy-all text. The bouncing side views are looked up from
     * itemView at bind time.
     */
    private class WatchAdViewHolder extends RecyclerView.ViewHolder {

        TextView buyAllText;

        public WatchAdViewHolder(View itemView) {
            super(itemView);
            buyAllText = itemView.findViewById(R.id.tv_buyall);
        }
    }


}
