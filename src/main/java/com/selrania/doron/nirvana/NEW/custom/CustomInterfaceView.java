/*
 * Runs the swipeable card area: a main card, a translate copy used for the exit slide and an ad
 * card, all the same size and stacked in the centre, plus a property icon. Drag gestures move and
 * tilt whichever of the main or ad card is visible, using an eased offset, and the translate copy
 * follows. A select gesture slides the copy off screen and sets the static canSwipe flag again;
 * the next game update uses that flag to flip the main card back into view. Show gestures look up
 * the current card's left or right action and show an icon for a property it depends on. Rest
 * positions are recorded on the first drag and cleared on configuration change, so the card can
 * animate back to them.
 */
package com.selrania.doron.nirvana.NEW.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.model.ActionObj;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.model.EffectObj;
import com.selrania.doron.nirvana.utils.CardSizeUtil;
import com.selrania.doron.nirvana.utils.CardsUtils;
import com.selrania.doron.nirvana.utils.CheckAccessibility;
import com.selrania.doron.nirvana.utils.ParseUtils;
import com.selrania.doron.nirvana.utils.RandomUtils;
import com.selrania.doron.nirvana.utils.SFXManager;
import com.selrania.doron.nirvana.utils.StringUtils;

import java.util.ArrayList;

public class CustomInterfaceView extends BaseCustomView {


    /**
     * Static, so every instance shares it. showAdCard sets it to true, and setupView,
     * onAttachedToWindow and both select gestures clear it. While it is true, drag gestures leave
     * the property icon alone.
     */
    public static boolean isAdCardVisible = false;

    /**
     * Integer.MIN_VALUE means the value has not been recorded yet. The first drag stores the main
     * card's X here, and every later offset is added to it.
     */
    float baseXPos = Integer.MIN_VALUE;
    private float paddingFromScreen = 0;
    /**
     * -1 means not recorded. A position that is exactly 0 is also stored as -1, so it counts as
     * unrecorded and resetCardView does nothing.
     */
    private float original_xPos = -1;
    private float original_yPos = -1;
    private float original_rotationPos = -1;
    CustomCardView mainCardView,translateCardView;
    public CustomCardView adCardView;
    AppCompatImageView propertyIcon, propertyIconBackground;

    /**
     * Allows one flip per select. onGameUpdateAccur flips only while this is true and then clears
     * it; SELECT_LEFT and SELECT_RIGHT set it again.
     */
    private static boolean canSwipe = true;

    private String previousActionId = null;

    public CustomInterfaceView(@NonNull Context context) {
        super(context);
    }

    public CustomInterfaceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomInterfaceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.interface_view_layout;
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
        mainCardView = v.findViewById(R.id.cardView);
        translateCardView = v.findViewById(R.id.cardViewTranslate);
        adCardView = v.findViewById(R.id.cardViewAd);


        translateCardView.setIsTranslate(true);
        isAdCardVisible = false;

        adCardView.setIsAdCard(true);
        adCardView.setAdCard(CardsUtils.getInstance().getAskToWatchAd());
        propertyIcon = v.findViewById(R.id.iv_property);
        propertyIconBackground = v.findViewById(R.id.iv_property_bg);

        // A 12dp margin that the drag range keeps from the screen edge.
        paddingFromScreen = dpToPx(12);
        int cardWidth = CardSizeUtil.getCardWidth();
        int cardHeight = CardSizeUtil.getCardHeight();
        CustomCardView fakeCardView = findViewById(R.id.fakeCardView);
        fakeCardView.setIsFake(true);
        // All four card views get identical centred layout params so they overlap exactly, and
        // swapping the main card for the translate copy is not visible.
        findViewById(R.id.fakeCardView).setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardHeight, Gravity.CENTER));
        translateCardView.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardHeight, Gravity.CENTER));
        mainCardView.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardHeight, Gravity.CENTER));
        adCardView.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardHeight, Gravity.CENTER));
        // Starts true so that the first game update after setup flips the card in.
        canSwipe = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CustomInterfaceView.isAdCardVisible = false;
    }

    /**
     * Scales currentTime into 0..1 and returns start + distance·(1 − 2^(−3t)). For example, t =
     * 0.5 gives about 0.646·distance and t = 1 gives 0.875·distance, so the curve rises fast and
     * then flattens.
     */
    private double easeInOutExponential(float currentTime, float start, float distance, float finalTime) {
        currentTime /= finalTime;

        return distance * (-Math.pow(2, -3 * currentTime) + 1) + start;
    }

    /**
     * Hides the main card and shows the translate copy, which slides horizontally from fromX to
     * toX and is set to GONE when the animation ends. The fill flags are off so the copy does not
     * stay at the end position.
     */
    private AnimationSet getTranslateAnim (float fromX, float toX) {
        resetCardView();
        translateCardView.setVisibility(VISIBLE);
        mainCardView.setVisibility(INVISIBLE);


        AnimationSet animSet = new AnimationSet(true);
        try {
            TranslateAnimation trnsAnim = new TranslateAnimation(fromX, toX, 0, 0);

            // Slide length in milliseconds: 450 by default, 600 in landscape or on TV.
            int animTime = 450;
            if (App.isLandscape() || App.isDeviceTv()) {
                animTime = 600;
            }


            trnsAnim.setDuration(animTime);
            trnsAnim.setFillEnabled(false);
            trnsAnim.setFillBefore(false);
            trnsAnim.setFillAfter(false);



            animSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    translateCardView.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            animSet.addAnimation(trnsAnim);

        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);
        }

        return animSet;
    }

    @Override
    protected void onGameUpdateAccur() {
        // Runs 250 ms later on the main card's queue. After the flip, canSwipe is cleared, so
        // repeated updates do not flip again until a select gesture.
        mainCardView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (canSwipe) {
                    mainCardView.flipLayout.flipTheView();
                    mainCardView.flipLayout.setFlipDuration(500);
                    Log.d("cardVisible", getVisibility()+"");
                    SFXManager.getInstance().sound("card_flip_"+RandomUtils.getRandomNumber(0, 5), getContext());
                    mainCardView.setVisibility(VISIBLE);
                    canSwipe = false;
                    handlePropForCard();
                }
            }
        }, 250);
    }

    /**
     * SELECT_CENTER resets at once on the caller's thread. Other gestures first remove all pending
     * posts on handler, so only the latest queued gesture gets applied.
     */
    public void notifyGestureEvent (Constants.eGestureType gestureType, float value) {
        Log.d("interfaceDebug", gestureType + " gesture event");
        if (gestureType == Constants.eGestureType.SELECT_CENTER) {
            resetCardView();
            return;
        }


        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Rest values are recorded lazily on the first non-center gesture, so layout has
                // already placed the card by then.
                if (original_xPos == -1)
                    original_xPos = mainCardView.getX() != 0 ? mainCardView.getX() : -1;

                if (original_yPos == -1)
                    original_yPos = mainCardView.getY() != 0 ? mainCardView.getY() : -1;

                if (original_rotationPos == -1)
                    original_rotationPos = mainCardView.getRotation() != 0 ? mainCardView.getRotation() : -1;

                if (baseXPos == Integer.MIN_VALUE) {
                    baseXPos = mainCardView.getX();
                }


                // Example: width 1080 px with 36 px padding gives maxOffset 504. A value of 252
                // gives t = 0.5, eased 504·0.646 ≈ 325.7, halved ≈ 162.8, so X = baseX ± 162.8 and
                // the tilt is ±1.63°. Any |value| ≥ 504 is clamped, which caps the move at 220.5.
                float maxLeftTranslate = getWidth() / 2f;
                float maxOffset = maxLeftTranslate - paddingFromScreen;
                Log.d("slideTesting", "dragRange " + maxOffset);

                float clampedOffset = Math.min(Math.abs(value), maxOffset);
                float easedMovmentDelta = (float)easeInOutExponential(clampedOffset, 0, maxOffset, maxOffset) / 2f;
                Log.d("slideTesting", "easedMovmentDelta" + easedMovmentDelta);
                // The sign comes from value, so positive values move and tilt right. A value of 0
                // gives a delta of 0 either way.
                float easedRotationDelta = easedMovmentDelta * (value > 0 ? 1 : -1);
                float readyXPos = baseXPos + (easedMovmentDelta * (value > 0 ? 1 : -1));
                Log.d("slideTesting", "readyXPos" + readyXPos);

                if (adCardView.getVisibility() == VISIBLE) {
                    adCardView.setX(readyXPos);
                    adCardView.setRotation(easedRotationDelta / 100);
                } else {
                    mainCardView.setX(readyXPos);
                    mainCardView.setRotation(easedRotationDelta / 100);
                }
                // The copy always follows the drag, so a later slide starts from where the visible
                // card is.
                translateCardView.setX(readyXPos);
                translateCardView.setRotation(easedRotationDelta / 100);


                ActionObj currentAction = null;
                handlePropForCard();

                if (gestureType == Constants.eGestureType.SELECT_RIGHT) {
                    // A right select on the ad card shows the rewarded ad and then starts loading
                    // the next one.
                    if (adCardView.getVisibility() == VISIBLE) {
                        GameActivityNew.showAdRewarded();
                        GameActivityNew.loadRewardedAd();
                    }
                    // The end lies two card widths to the right of the start. In landscape or on
                    // TV, the start is moved 0.7 card width to the left.
                    float endPos = translateCardView.getWidth() * 2;
                    float startPos = readyXPos;
                    if (App.isLandscape() || App.isDeviceTv()) {
                        startPos = (float) (readyXPos - (mainCardView.getWidth() * 0.7));
                    }
                    translateCardView.startAnimation(getTranslateAnim(startPos, endPos));
                    // Allows the next game update to flip in a fresh card, and clears the ad
                    // state.
                    canSwipe = true;
                    isAdCardVisible = false;
                } else if (gestureType == Constants.eGestureType.SELECT_LEFT) {
                    float endPos = (translateCardView.getWidth() * 2) * -1;
                    float startPos = readyXPos;
                    if (App.isLandscape() || App.isDeviceTv()) {
                        startPos = (float) (readyXPos - (mainCardView.getWidth() * 0.7));
                    }
                    translateCardView.startAnimation(getTranslateAnim(startPos, endPos));
                    canSwipe = true;
                    isAdCardVisible = false;
                } else if (gestureType == Constants.eGestureType.SHOW_RIGHT) {
                    BaseCardObj cardObj = App.getCurrCard();

                    if (cardObj != null) {
                        ActionObj rightAction = cardObj.actionRight;
                        if (rightAction != null) {
                            currentAction = rightAction;
                        }
                    }
                } else if (gestureType == Constants.eGestureType.SHOW_LEFT) {
                    BaseCardObj cardObj = App.getCurrCard();

                    if (cardObj != null) {
                        ActionObj leftAction = cardObj.actionLeft;
                        if (leftAction != null) {
                            currentAction = leftAction;
                        }
                    }
                }

                // Updates the icon only when no ad card is showing, and either no previous action
                // ID is set or the shown action has a different ID.
                if (!isAdCardVisible && (TextUtils.isEmpty(previousActionId) || (currentAction != null && !currentAction.ID.equals(previousActionId)))) {
                    handleProperty(currentAction);
                }
            }
        });
    }

    private void  handlePropForCard(){
    }

    /**
     * Collects property names from the first condition text of each effect, skipping empty text
     * and the literal "null". Each name the player owns is mapped to drawable "prop_<name>". Later
     * names overwrite propId, so the last owned name decides the icon, and a missing drawable
     * yields 0. A null action or no effects hides the icon.
     */
    private void  handleProperty(ActionObj currentAction) {
        int propId = 0;
        ArrayList<EffectObj> currentEff = new ArrayList<>();
        if (currentAction != null && currentAction.effects != null) {
            currentEff.addAll(currentAction.effects);
        }

        ArrayList<String> currPropList = null;
        if (!currentEff.isEmpty()) {
            currPropList = new ArrayList<>();
            for (EffectObj eff: currentEff) {
                if (eff.propertyCondition != null && eff.propertyCondition.length > 0 && !TextUtils.isEmpty(eff.propertyCondition[0].text) && !eff.propertyCondition[0].text.equals("null")) {
                    currPropList.addAll(ParseUtils.getInstance().getPropsFromText(eff.propertyCondition[0].text));
                }
            }
        }
        if (currPropList != null && !currPropList.isEmpty()) {
            for (String prop: currPropList) {
                try {
                    if (App.getGameData().playerProps.containsKey(prop)) {
                        String propImgName = "prop_" + prop.toLowerCase();
                        propId = getResources().getIdentifier(propImgName, "drawable", App.packageName);
                    }
                } catch (Exception e) {
                    StringUtils.sendExceptionToMail(e);
                }
            }
        }

        if (propId != 0) {
            propertyIconBackground.setVisibility(VISIBLE);
            propertyIcon.setVisibility(VISIBLE);
            propertyIcon.setImageResource(propId);
        } else {
            propertyIconBackground.setVisibility(INVISIBLE);
            propertyIcon.setVisibility(INVISIBLE);
        }
    }

    /**
     * Resizes the cards for the new card dimensions and clears all recorded positions, so the next
     * drag records them again. The SELECT_CENTER call then changes nothing on screen, because
     * resetCardView returns early while original_xPos is -1.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int cardWidth = CardSizeUtil.getCardWidth();
        int cardHeight = CardSizeUtil.getCardHeight();
        findViewById(R.id.fakeCardView).setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardHeight, Gravity.CENTER));
        translateCardView.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardHeight, Gravity.CENTER));
        mainCardView.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardHeight, Gravity.CENTER));
        adCardView.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardHeight, Gravity.CENTER));

        original_xPos = -1;
        original_yPos = -1;
        original_rotationPos = -1;
        baseXPos = Integer.MIN_VALUE;
        notifyGestureEvent(Constants.eGestureType.SELECT_CENTER, baseXPos);
    }

    /**
     * Animates the visible card (ad or main) back to the recorded position with no rotation. It
     * does nothing until a position has been recorded.
     */
    private void resetCardView() {
        if (original_xPos == -1) return;
        if (adCardView.getVisibility() == VISIBLE) {
            adCardView.animate()
                    .x(original_xPos)
                    .y(original_yPos)
                    .translationY(0)
                    .rotation(0)
                    .start();
        } else {
            mainCardView.animate()
                    .x(original_xPos)
                    .y(original_yPos)
                    .translationY(0)
                    .rotation(0)
                    .start();
        }
    }

    public void setCardCustomText(String customText) {
        // The text is set on both the main card and the translate copy, so the exit slide shows
        // the same text.
        mainCardView.setCardCustomText(customText);
        translateCardView.setCardCustomText(customText);

        if (CheckAccessibility.isAccessibilityEnabled(getContext())) {
            // The events are posted so they are sent after the text update, letting an active
            // accessibility service announce and focus the new card.
            mainCardView.post(new Runnable() {
                @Override
                public void run() {
                    mainCardView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                    mainCardView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            });
        }
    }

    public void showAdCard() {
        // Posted to the ad card's queue; the flag is set only when the runnable runs, not when
        // this method returns.
        adCardView.post(new Runnable() {
            @Override
            public void run() {
                isAdCardVisible = true;
                // Fades in upward over 1000 ms and then takes focus, so input goes to the ad card.
                YoYo.with(Techniques.FadeInUp)
                        .duration(1000)
                        .playOn(adCardView);
                adCardView.setVisibility(VISIBLE);
                adCardView.requestFocus();
            }
        });
    }
}
