/*
 * Shows the player's name and age above a grid of icons for the player's properties. Each game
 * update hides the whole view for tutorial cards, hides the grid for special cards other than
 * DEATH, replaces the label for three card types and reloads the grid from playerProps. The column
 * count is computed after layout from the grid's width divided by 40dp. Tapping an icon opens the
 * explanation view passed to setDialogView, except on death cards.
 */
package com.selrania.doron.nirvana.NEW.custom;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.utils.CardsUtils;
import com.selrania.doron.nirvana.utils.StringUtils;

import java.util.ArrayList;

public class CustomPropertiesView extends BaseCustomView {

    TextView ageText;
    RecyclerView propertiesRecycler;

    private PropertiesRecyclerAdapter adapter;
    private PropertyExplanation propDialog;
    GridLayoutManager gridLayoutManager;
    /**
     * -1 means the column count has not been measured yet.
     */
    private int spanSize = -1;


    public CustomPropertiesView(@NonNull Context context) {
        super(context);
    }

    public CustomPropertiesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPropertiesView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.properties_view_layout;
    }

    @Override
    public boolean getIsVisible() {
        return true;
    }

    @Override
    public void hideMe() {

    }

    @Override
    protected void setupView(View v) {

        ageText = v.findViewById(R.id.tv_age);
        propertiesRecycler = v.findViewById(R.id.recyclerProperties);
        // Starts with 5 columns until handleSpanSize has measured the width.
        gridLayoutManager = new GridLayoutManager(getContext(), 5);
        propertiesRecycler.setLayoutManager(gridLayoutManager);
        adapter = new PropertiesRecyclerAdapter();
        propertiesRecycler.setAdapter(adapter);
    }

    @Override
    protected void onGameUpdateAccur() {
        // The view is made visible first and then hidden again for tutorial cards, so it never
        // stays hidden after one.
        setVisibility(VISIBLE);
        BaseCardObj currCard = App.getCurrCard();
        if (currCard != null) {
            if (currCard.type != null && currCard.type == Constants.enumCardType.TUTORIAL) {
                setVisibility(INVISIBLE);
            }
        }
        handleUserNmae();
        handleUserProperties();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handleSpanSize();
    }

    /**
     * Registers a global layout listener that removes itself first, so each registration runs
     * once. Example: width 1080 px and 40dp = 120 px gives 9 columns. If the width is under one
     * item (span 0), it registers again to retry on the next layout pass.
     */
    private void handleSpanSize() {
        if (spanSize == -1) {
            final ViewTreeObserver.OnGlobalLayoutListener llistener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // Removal goes through the API-level variant of the method, choosing
                        // between removeOnGlobalLayoutListener and removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            propertiesRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            propertiesRecycler.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        int recyclerWidth = propertiesRecycler.getMeasuredWidth();
                        int itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                        spanSize = (int) Math.floor(recyclerWidth / itemWidth);
                        if (spanSize == 0 || spanSize == -1) {
                            handleSpanSize();
                        } else {
                            gridLayoutManager.setSpanCount(spanSize);
                            gridLayoutManager.requestLayout();
                        }
                    } catch (Exception ex) {
                        StringUtils.sendExceptionToMail(ex);

                    }
                }
            };
            propertiesRecycler.getViewTreeObserver().addOnGlobalLayoutListener(llistener);
        }
    }


    private void handleUserNmae() {
        BaseCardObj currCard = App.getCurrCard();
        // The grid is hidden for cards that CardsUtils reports as special, except DEATH cards,
        // which keep it.
        if (CardsUtils.getInstance().isCurrentSpecialCard(currCard) && currCard.type != Constants.enumCardType.DEATH) {
            propertiesRecycler.setVisibility(GONE);
        } else {
            propertiesRecycler.setVisibility(VISIBLE);
        }
        // The default label is "name, age" in white. GRIM_REAPER, CREATOR and LOST_SOUL overwrite
        // it with fixed text, and every other type keeps it.
        ageText.setText(App.getGameData().playerName + ", " + App.getGameData().playerAge);
        ageText.setTextColor(Color.parseColor("#ffffff"));

        if (currCard != null && currCard.type != null) {
            switch (currCard.type) {
                case GRIM_REAPER:
                    ageText.setText(
                            "DEATH\n" +
                                    "\n" +
                                    "");
                    break;
                case   CREATOR:
                    ageText.setText(
                            "THE CREATOR\n" +
                                    "OUTER-SPACE\n" +
                                    "");
                    break;
                case LOST_SOUL:
                    ageText.setText(
                            "LOST SOUL\n" +
                                    "LIMBO\n" +
                                    "");
                    break;
            }
        }

    }

    private void handleUserProperties() {

        if (adapter != null) {
            // Copies the map's values into a new list, so the grid order follows the map's
            // iteration order.
            adapter.setDataList(new ArrayList<BasePropertyObj>(App.getGameData().playerProps.values()));
        }
    }

    public void setDialogView(PropertyExplanation dlg) {
        propDialog = dlg;
    }

    /**
     * The clicked view's tag is the property object that onBindViewHolder stored on it.
     */
    private View.OnClickListener onPropertyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (propDialog != null && !App.getCurrCard().isDeathCard) {
                BasePropertyObj obj = (BasePropertyObj) view.getTag();
                propDialog.showPropertyExplanation(obj);
            }
        }
    };

    private class PropertiesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<BasePropertyObj> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PropertyViewHolder vh = (PropertyViewHolder) holder;
            BasePropertyObj item = items.get(position);
            // The tag gives the shared click listener the property object without keeping a
            // position lookup.
            vh.iv.setTag(item);
            String imageName = "";
            try {
                // Removes spaces and lowercases the text, so "Big Heart" becomes "prop_bigheart".
                // If the text throws, the name stays empty, and getIdentifier returns 0 for an
                // unknown name.
                imageName = "prop_" + item.text.replaceAll(" ", "").toLowerCase();
            } catch (Exception ex) {
                StringUtils.sendExceptionToMail(ex);
            }
            int resId = vh.itemView.getContext().getResources().getIdentifier(imageName, "drawable", vh.itemView.getContext().getPackageName());
            vh.iv.setImageResource(resId);

            vh.iv.setScaleType(ImageView.ScaleType.FIT_XY);
            vh.iv.setOnClickListener(onPropertyClickListener);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PropertyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.property_layout, parent, false));
        }

        /**
         * Replaces the whole list and refreshes every item.
         */
        public void setDataList(ArrayList<BasePropertyObj> dataList) {
            items.clear();
            items.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the single icon view of one grid cell.
     */
    private class PropertyViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView iv;

        public PropertyViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv_property);
        }
    }
}
