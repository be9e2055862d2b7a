/*
 * Shows the player's avatar panel: a name-and-age label, an avatar drawable picked by age and
 * gender and inflated under a stored outfit style, and up to two rows of property icons. The host
 * calls updateAge with the game and the current card pack. It stores the game, refreshes the label
 * and posts an icon refresh to the UI queue. It then either applies a fixed look for a special
 * pack or chooses the outfit theme and age drawable. The icon refresh runs later in
 * updatePropsRunner, which compares the icon views' tags against the game's properties plus the
 * continuous properties. The outfit theme name and style number are kept in the OutFitMgr
 * singleton, so they persist across calls and are reused until the avatar's gender no longer
 * matches the theme.
 */
package com.selrania.doron.nirvana.activities.game_fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.enums.eCardsKeyType;
import com.selrania.doron.nirvana.game_model.Game;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.session.ContinousPropertyHelper;
import com.selrania.doron.nirvana.session.GlobalSession;
import com.selrania.doron.nirvana.utils.ImageViewAnimation;
import com.selrania.doron.nirvana.utils.OutFitMgr;
import com.selrania.doron.nirvana.utils.custom_views.TypeFaceUtil;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Random;

public class AgeFrag extends BaseFragment {
    /**
     * Rebuilt on each outfit pass and used only to supply a theme to changeTheme for drawable
     * inflation.
     */
    private ContextThemeWrapper wrapper=null;

    Game game;
    TextView tvAge;
    AppCompatImageView bulbImage;
    AppCompatImageView hauntedForegroundImage;
    TextView tvPressMe;

    /**
     * The last drawable inflated by changeTheme; it is null when inflation failed.
     */
    public  Drawable drawable;
    /**
     * Name shown before the age; setName stores it and the next updateAge reads it.
     */
    String  name ="";
    /**
     * Age used to pick the avatar drawable. It stays -1 until updateAge sees a real age and is
     * kept when the game reports -1.
     */
    private int currentAge = -1;
    /**
     * The last non-null pack passed to updateAge; onViewCreated replays it.
     */
    eCardsKeyType cardsKeyType=eCardsKeyType.base_cards;
    /**
     * Properties from the last updateAge; the same set object is handed to the posted icon runner.
     */
    HashSet<String> properties = new HashSet<String>();

    LinearLayout propsLayout;
    LinearLayout secondPropsLayout;
    RelativeLayout containerLayout;

    public AppCompatImageView ivAvatar;
    AppCompatImageView  prisonAvatarImage;
    /**
     * Drawable id shown on ivAvatar. changeTheme animates only when the new id differs from it,
     * and several special packs set it to their fixed drawable.
     */
    public int previousAvatarId=0;

    @Override
    protected int getLayoutId() {
        return R.layout.age_layout_frag;
    }


    @Override
    protected void initViews(View view) {
        tvAge=view.findViewById(R.id.tv_age);
        bulbImage=view.findViewById(R.id.ivBulb);
        hauntedForegroundImage=view.findViewById(R.id.hounted_forgroung);
        tvPressMe = view.findViewById(R.id.tv_press_me);
        hauntedForegroundImage.setVisibility(View.GONE);
        ivAvatar=view.findViewById(R.id.ivAge);
        prisonAvatarImage=view.findViewById(R.id.ivAge_prison);
        tvAge.setTypeface(TypeFaceUtil.getTypeFace("roboto_condensed_bold.ttf"));
        bulbImage.setVisibility(View.GONE);
        propsLayout=view.findViewById(R.id.ll_props);
        secondPropsLayout=view.findViewById(R.id.ll_props1);
        containerLayout=view.findViewById(R.id.rl_container);
        // Clears any icons already in the layout, so the runner's first comparison starts from an
        // empty first row.
        propsLayout.removeAllViews();

    }


    /**
     * Posted to the UI queue to bring both icon rows in line with a property set. It holds the
     * fragment weakly, so a pending post does not keep a destroyed fragment reachable, and it
     * drops that reference after one run.
     */
    private static class updatePropsRunner implements Runnable {
        WeakReference<AgeFrag>  frag;
        HashSet<String> props ;

        public updatePropsRunner( AgeFrag frag, HashSet<String> props) {
            this.frag = new WeakReference<AgeFrag>(frag);
            this.props = props;
        }

        @Override
        public void run() {
            try {
                if(frag != null && frag.get() != null) {
                    Resources resources = frag.get().getResources();

                    // Every icon view carries its property text as its tag, so the tags of both
                    // rows form the set currently shown.
                    HashSet<String> currentProps =new HashSet<>();

                    for (int i = 0 ; i < frag.get().propsLayout.getChildCount(); i++){
                        currentProps.add((String) frag.get().propsLayout.getChildAt(i).getTag());
                    }
                    for (int i = 0 ; i < frag.get().secondPropsLayout.getChildCount(); i++){
                        currentProps.add((String) frag.get().secondPropsLayout.getChildAt(i).getTag());
                    }

                    // Desired set: the game's properties followed by the text of each continuous
                    // property; the linked set keeps that order and drops duplicates.
                    LinkedHashSet<String> newPropsSet = new LinkedHashSet<String>();
                    newPropsSet.addAll(props);

                    for (BasePropertyObj c: ContinousPropertyHelper.getInstance().loadContinousProperty()) {
                        newPropsSet.add(c.text);
                    }


                    //check for removals first
                    if (!newPropsSet.containsAll(currentProps)) {
                        //find the ones that needs to be removed..
                        for (String oldProp : currentProps) {
                            if (!newPropsSet.contains(oldProp)) {
                                //this new set of props does NOT have this property. so it has to be removed from the UI
                                for (int i = 0; i < frag.get().propsLayout.getChildCount(); i++) {
                                    if (frag.get().propsLayout.getChildAt(i).getTag().equals(oldProp)) {
                                        frag.get().propsLayout.removeViewAt(i);
                                    }
                                }

                                for (int i = 0; i < frag.get().secondPropsLayout.getChildCount(); i++) {
                                    if (frag.get().secondPropsLayout.getChildAt(i).getTag().equals(oldProp)) {
                                        frag.get().secondPropsLayout.removeViewAt(i);
                                    }
                                }
                            }
                        }
                    }

                    // Only properties not already shown get a new view, so existing icons keep
                    // their places.
                    for (String prop : newPropsSet) {
                        if (!currentProps.contains(prop)) {

                            // Icons are 44 dp square, converted to pixels for this screen's
                            // density.
                            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, resources.getDisplayMetrics());
                            //create the image view and set the new resource on it.
                            AppCompatImageView imageView = new AppCompatImageView(frag.get().getContext());
                            imageView.setTag(prop);

                            // The resource name is prop_ plus the text with spaces removed and
                            // lowercased, e.g. "Good Luck" becomes prop_goodluck.
                            String propMapped = prop.replaceAll(" ","");
                            propMapped = propMapped.toLowerCase();
                            String formattedProp = "prop_"+propMapped;

                            // getIdentifier returns 0 when no drawable has that name.
                            int imageRecourceId = frag.get().getResources().getIdentifier(formattedProp, "drawable", frag.get().getActivity().getPackageName());
                            imageView.setImageResource(imageRecourceId);
                            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            // A property with no matching drawable gets no icon. Because its tag
                            // never enters a row, it is tried again on every later refresh.
                            if (imageRecourceId != 0) {
                                // The first row takes icons until it holds five; after that, new
                                // icons go to the second row. Each icon is inserted at index 0, so
                                // the newest appears first.
                                if (frag.get().propsLayout.getChildCount() > 4) {
                                    frag.get().secondPropsLayout.addView(imageView, 0);
                                } else {
                                    frag.get().propsLayout.addView(imageView, 0);
                                }
                            }
                        }
                    }
                    // Clearing the weak reference makes a second run of this runner do nothing.
                    frag.clear();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The arguments bundle is empty; all state arrives later through updateAge and setName.
     */
    public static AgeFrag newInstance() {
        Bundle args = new Bundle();
        AgeFrag fragment = new AgeFrag();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Posting to propsLayout defers the icon comparison until the UI work already queued has run.
     */
    private void updateProps() {
        propsLayout.post(new updatePropsRunner(this,properties));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Deferred to the UI queue. It replays whichever game and pack the fields hold when it
        // runs.
        view.post(new Runnable() {
            @Override
            public void run() {
                updateAge(game,cardsKeyType);
            }
        });
    }

    /**
     * Inflates avatarId under the given theme and swaps it into ivAvatar with an animation. On API
     * 20 and lower the support VectorDrawableCompat inflates it, and newer levels use
     * ResourcesCompat. An inflation error is swallowed; drawable stays null and the avatar is left
     * as it was.
     */
    private void changeTheme(Resources.Theme theme,final int avatarId) {
        drawable=null;
        try {
            if(Build.VERSION.SDK_INT<=20)
                drawable = VectorDrawableCompat.create(getResources(),avatarId,theme);
            else {
                drawable = ResourcesCompat.getDrawable(getResources(), avatarId, theme);
            }

        }catch (Exception ex){
        }


        if (ivAvatar!=null && drawable!=null) {
            // An id equal to the one shown skips the swap, so repeated updates at the same age
            // leave the image alone.
            if(previousAvatarId != avatarId) {
                ImageViewAnimation.ImageViewAnimatedChange(getContext(),ivAvatar,drawable);
                previousAvatarId = avatarId;
            }
        }
    }


    /**
     * Maps currentAge to a gender-prefixed drawable name. The checks run in order and overlap at
     * 11, 20, 35, 60 and 80, so the later range wins: age 11 gives the 11_20 asset and age 35
     * gives the 35_50 asset. Ages below 0, such as the initial -1, or above 1000 keep "0".
     */
    private String getAssetsByAge() {
        String assetName = "0";

        if (currentAge >=0 && currentAge <=2){
            assetName = this.game.getIsAvatarMale() ? "man_00_02":"female_00_02";
        }

        if (currentAge >=3 && currentAge <=5){
            assetName = this.game.getIsAvatarMale() ? "man_03_07":"female_03_07";
        }

        if (currentAge >=6 && currentAge <=11){
            assetName = this.game.getIsAvatarMale() ? "man_07_11":"female_07_11";
        }

        if (currentAge >=11 && currentAge <=20){
            assetName = this.game.getIsAvatarMale() ? "man_11_20":"female_11_20";
        }

        if (currentAge >=20 && currentAge <=35){
            assetName = this.game.getIsAvatarMale() ? "man_20_35":"female_20_35";
        }

        if (currentAge >=35 && currentAge <=60){
            assetName = this.game.getIsAvatarMale() ? "man_35_50":"female_35_50";
        }

        if (currentAge >=60 && currentAge <=80){
            assetName = this.game.getIsAvatarMale() ? "man_50_70":"female_50_70";
        }

        if (currentAge >=80 && currentAge <=1000){
            assetName = this.game.getIsAvatarMale() ? "man_70_90":"female_70_90";
        }

        return assetName;
    }

    /**
     * Runs when the page is hidden (see BaseFragment). It drops view references and empties the
     * property set. A later updateAge then stores the game but skips all view work, because tvAge
     * is null.
     */
    @Override
    public void cleanupResources() {
        tvAge=null;
        ivAvatar=null;
        bulbImage=null;
        hauntedForegroundImage=null;
        prisonAvatarImage = null;
        propsLayout=null;
        containerLayout=null;
        properties.clear();
    }

    /**
     * Renders the avatar view into a new ARGB_4444 bitmap sized by its layout params, which must
     * be fixed positive pixel sizes. A MATCH_PARENT or WRAP_CONTENT value is negative and makes
     * createBitmap throw. That case, or a null ivAvatar after cleanup, logs the error and returns
     * null.
     */
    public Bitmap getAvatarForDeath(){
        Bitmap bitmap = null;
        try {
             bitmap = Bitmap.createBitmap(this.ivAvatar.getLayoutParams().width, this.ivAvatar.getLayoutParams().height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            ivAvatar.layout(ivAvatar.getLeft(), ivAvatar.getTop(), ivAvatar.getRight(), ivAvatar.getBottom());
            ivAvatar.draw(canvas);
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Shows the tap hint while the stored avatar click count is below 4: counts 0 to 3 show it,
     * and 4 or more hide it.
     */
    public void handleTapOnMeTextVisibility(){
        try {
            GlobalSession session = GlobalSession.getInstance();
            int avatarClickCount = session.loadAvatarClickedAmount();
            int visibility = avatarClickCount < 4 ? View.VISIBLE : View.GONE;
            this.tvPressMe.setVisibility(visibility);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void handleVisibility(int  visibility){
        this.containerLayout.setVisibility(visibility);
    }

    /**
     * Takes effect on the next updateAge; the label is not redrawn here.
     */
    public void setName(String name){
        this.name = name;
    }

    /**
     * Stores the game and redraws the panel for the given pack. A reported age of -1 leaves the
     * label text and currentAge as they were.
     */
    public void updateAge(Game game, eCardsKeyType cardsPackIdentifier) {
        try {
                this.game = game;
                int age = game.getUserAge();
                Iterable<String> properties = game.getUserProperties();

                if (tvAge != null) {
                    if (age != -1) {
                        currentAge = age;
                        // With no name set, the label for age 30 reads ", 30".
                        String name = "";
                        if (!TextUtils.isEmpty(this.name)) {
                            name = this.name;
                        }
                        if (tvAge != null) {
                            tvAge.setText(name + ", " + String.valueOf(age));
                        }
                    }
                    // The cast needs the property Iterable to be a Collection. Any other type
                    // throws, and the outer catch skips the rest of the update.
                    this.properties = new HashSet<>((Collection<String>) properties);
                    updateProps();

                    try {
                        // A null pack skips the switch and goes straight to the outfit logic,
                        // keeping the view visibility from the previous call.
                        if (cardsPackIdentifier!=null) {
                            cardsKeyType=cardsPackIdentifier;
                            switch (cardsPackIdentifier) {
                                // death_talk, lost_soul_talk, creator_talk and the creator-look
                                // group each show a fixed avatar and label and return before the
                                // outfit logic. Each sets previousAvatarId to that drawable, so a
                                // later changeTheme sees a different id and animates back to the
                                // age avatar.
                                case death_talk: {
                                    previousAvatarId= R.drawable.av_death;
                                    ivAvatar.setImageResource(R.drawable.av_death);
                                    bulbImage.setImageResource(R.drawable.card_death_bulb);
                                    bulbImage.setVisibility(View.VISIBLE);

                                    tvPressMe.setVisibility(View.GONE);
                                    tvAge.setText("THE CREATOR\n OUTER-SPACE");
                                    tvAge.setTextColor(Color.parseColor("#ffffff"));
                                    this.propsLayout.setVisibility(View.INVISIBLE);
                                    return;
                                }
                                case lost_soul_talk: {
                                    previousAvatarId = R.drawable.av_lost_soul;
                                    ivAvatar.setImageResource(R.drawable.av_lost_soul);
                                    bulbImage.setImageResource(0);
                                    bulbImage.setVisibility(View.VISIBLE);

                                    tvPressMe.setVisibility(View.GONE);
                                    bulbImage.setVisibility(View.INVISIBLE);
                                    tvAge.setText("LOST SOUL\n LIMBO");
                                    tvAge.setTextColor(Color.parseColor("#ffffff"));
                                    this.propsLayout.setVisibility(View.INVISIBLE);

                                    return;
                                }
                                case creator_talk: {
                                    previousAvatarId = R.drawable.av_creator;
                                    ivAvatar.setImageResource(R.drawable.av_creator);
                                    bulbImage.setImageResource(R.drawable.card_limbo_bulb);

                                    tvPressMe.setVisibility(View.GONE);
                                    bulbImage.setVisibility(View.VISIBLE);
                                    tvAge.setText("THE CREATOR\n OUTER-SPACE");
                                    tvAge.setTextColor(Color.parseColor("#ffffff"));
                                    this.propsLayout.setVisibility(View.INVISIBLE);

                                    return;
                                }
                                // Sphinx hides the avatar, haunted foreground, label and icons and
                                // shows the sphinx bulb.
                                case sphinx_talk: {
                                    ivAvatar.setVisibility(View.INVISIBLE);
                                    bulbImage.setVisibility(View.VISIBLE);
                                    bulbImage.setImageResource(R.drawable.card_sphinx_bulb);
                                    hauntedForegroundImage.setVisibility(View.INVISIBLE);
                                    tvAge.setTextColor(Color.parseColor("#ffffff"));
                                    this.propsLayout.setVisibility(View.INVISIBLE);
                                    this.tvAge.setVisibility(View.INVISIBLE);
                                    return;
                                }
                                // Prison shows the prison avatar overlay and keeps the label and
                                // icons. The avatar drawable and outfit are not recalculated for
                                // this pack.
                                case prison_pack: {
                                    bulbImage.setVisibility(View.INVISIBLE);
                                    hauntedForegroundImage.setVisibility(View.INVISIBLE);
                                    tvAge.setTextColor(Color.parseColor("#ffffff"));
                                    this.propsLayout.setVisibility(View.VISIBLE);
                                    this.tvAge.setVisibility(View.VISIBLE);
                                    tvPressMe.setVisibility(View.GONE);
                                    this.prisonAvatarImage.setVisibility(View.VISIBLE);
                                    return;
                                }
                                // Haunted house adds the foreground and a black label background;
                                // the reset below clears both on the next pass that reaches the
                                // outfit logic.
                                case hunted_house: {
                                    bulbImage.setVisibility(View.INVISIBLE);
                                    hauntedForegroundImage.setVisibility(View.VISIBLE);
                                    tvAge.setBackgroundColor(Color.parseColor("#000000"));
                                    this.propsLayout.setVisibility(View.VISIBLE);

                                    return;
                                }
                                // These four packs share the creator look.
                                case narator_pack:
                                case new_packs:
                                case end_game:
                                case beta: {
                                    previousAvatarId = R.drawable.av_creator;
                                    ivAvatar.setImageResource(R.drawable.av_creator);
                                    bulbImage.setImageResource(R.drawable.card_limbo_bulb);

                                    tvPressMe.setVisibility(View.GONE);
                                    bulbImage.setVisibility(View.VISIBLE);
                                    tvAge.setText("THE CREATOR\n OUTER-SPACE");
                                    tvAge.setTextColor(Color.parseColor("#ffffff"));
                                    this.propsLayout.setVisibility(View.INVISIBLE);

                                    return;
                                }
                                // The normal pack restores the views the special cases hide. It
                                // then leaves the switch and continues into the outfit logic.
                                default: {
                                    ivAvatar.setVisibility(View.VISIBLE);
                                    tvAge.setTextColor(Color.WHITE);
                                    bulbImage.setVisibility(View.INVISIBLE);
                                    this.propsLayout.setVisibility(View.VISIBLE);
                                    this.tvAge.setVisibility(View.VISIBLE);

                                    tvPressMe.setVisibility(View.VISIBLE);
                                    ivAvatar.setVisibility(View.VISIBLE);
                                    this.prisonAvatarImage.setVisibility(View.GONE);
                                    break;
                                }
                            }

                        }
                        // Clears the haunted-house foreground and label background on every pass
                        // that reaches this point.
                        hauntedForegroundImage.setVisibility(View.GONE);
                        tvAge.setBackgroundColor(Color.TRANSPARENT);

                        // Outfit theme names are the gender plus a style number, e.g. man7 or
                        // female12. A male avatar with a theme containing "female", or a female
                        // avatar with a theme containing "man", counts as a gender change.
                        boolean didChangeGenderTheme = false;
                        if (OutFitMgr.getInstance().getOutFitTheme() != null) {
                            didChangeGenderTheme = game.getIsAvatarMale() && OutFitMgr.getInstance().getOutFitTheme().contains("female");
                            if (!didChangeGenderTheme) {
                                didChangeGenderTheme = !game.getIsAvatarMale() && OutFitMgr.getInstance().getOutFitTheme().contains("man");
                            }
                        }
                        if (didChangeGenderTheme) {
                            //force the style recalc
                            OutFitMgr.getInstance().setOutfitTheme(null);
                        }

                            if (TextUtils.isEmpty(OutFitMgr.getInstance().getOutFitTheme())) {
                                //no style set yet. recalc the style.
                                tvAge.setTextColor(Color.WHITE);
                                tvAge.setBackgroundColor(Color.TRANSPARENT);
                                bulbImage.setVisibility(View.INVISIBLE);
                                String currentAssetName = getAssetsByAge();
                                int assetId = getContext().getResources().getIdentifier(currentAssetName, "drawable", getContext().getPackageName());
                                String currentGender = game.getIsAvatarMale() ? "man" : "female";
                                // nextInt(26) yields 0 to 25, and a 0 is raised to 1, so new
                                // styles fall in 1 to 25.
                                int rndNum = new Random().nextInt(26);
                                // after a gender change the saved style number is reused with the new gender
                                if (didChangeGenderTheme && OutFitMgr.getInstance().loadStyle() != -1) {
                                    // For example, saved style 7 with theme female7 and a now-male
                                    // avatar gives man7.
                                    rndNum = OutFitMgr.getInstance().loadStyle();
                                } else if (rndNum == 0) {
                                    rndNum = 1;
                                } else if (rndNum >= 25) {
                                    rndNum = 25;
                                }
                                // Saving both the number and the theme name lets later calls reuse
                                // the theme and lets a gender change reuse the number.
                                OutFitMgr.getInstance().saveStyle(rndNum);
                                OutFitMgr.getInstance().setOutfitTheme(currentGender + rndNum);
                                // The style resource is looked up by the same name; getIdentifier
                                // returns 0 when no style has it.
                                int currentThemeResId = getContext().getResources().getIdentifier(currentGender + rndNum, "style", getContext().getPackageName());
                                wrapper = new ContextThemeWrapper(getActivity(), currentThemeResId);
                                changeTheme(wrapper.getTheme(), assetId);
                            } else {
                                String currentAssetName = getAssetsByAge();
                                int assetId = getContext().getResources().getIdentifier(currentAssetName, "drawable", getContext().getPackageName());
                                int currentThemeResId = getContext().getResources().getIdentifier(OutFitMgr.getInstance().getOutFitTheme(), "style", getContext().getPackageName());
                                wrapper = new ContextThemeWrapper(getActivity(), currentThemeResId);
                                changeTheme(wrapper.getTheme(), assetId);
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


}
