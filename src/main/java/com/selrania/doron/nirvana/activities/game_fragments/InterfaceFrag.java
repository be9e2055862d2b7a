/*
 * Shows the game's card stack and turns horizontal swipes on it into choices. Callers create it
 * through newInstance with a weakly held listener, then supply cards through startGame and
 * showNewCard. Each card is built by createCardView, flipped in by flipCard through posted
 * runnables that hold the fragment weakly, and filled with text by setDataToCardView. While a
 * finger moves over the touch layer, handleSideAnimation tilts the card, reports the previewed
 * answer through onScrollToAnswear and shows a matching property icon; releasing on a side throws
 * the card off screen and reports the choice through onGuiActionBeenMade. Touch is disabled during
 * flips and re-enabled when the container's bounce finishes, and tutorial cards holding a #TIME
 * token run a one-second countdown that ends by moving to the game fragment.
 */
package com.selrania.doron.nirvana.activities.game_fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.activities.MainActivity;
import com.selrania.doron.nirvana.activities.menu_frags.MainFragment;
import com.selrania.doron.nirvana.enums.eActionDirection;
import com.selrania.doron.nirvana.enums.eCardsKeyType;
import com.selrania.doron.nirvana.model.ActionObj;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.model.EffectObj;
import com.selrania.doron.nirvana.session.GlobalSession;
import com.selrania.doron.nirvana.session.MusicHandler;
import com.selrania.doron.nirvana.session.StoryModeUtil;
import com.selrania.doron.nirvana.session.eSoundLayerType;
import com.selrania.doron.nirvana.utils.CardSizeUtil;
import com.selrania.doron.nirvana.utils.ParseUtils;
import com.selrania.doron.nirvana.utils.PropImgUtil;
import com.selrania.doron.nirvana.utils.StringUtils;
import com.selrania.doron.nirvana.utils.custom_views.TypeFaceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

/**
 * This method is used to be a fragment that handles the GUI between the user and the app
 * it handles card flipping and card direction animations (mainly).
 */
public class InterfaceFrag extends Fragment {
    /**
     * Weak reference to the listener passed to newInstance. setUserVisibleHint(false) clears it,
     * after which get() returns null and every callback is skipped.
     */
    private WeakReference<OnGuiActionBeingMade> mOnGuiActiontEvent;
    /**
     * Alternates on each flip to decide which animator set targets which view. showNewCard resets
     * it to true, and setDataToCardView only writes text while it is true.
     */
    boolean flipToggle = true;
    private RelativeLayout rlContainer;
    private RelativeLayout rlFakeContainer;
    private FrameLayout flProperty;
    private ImageView ivProperty;
    /**
     * The card on display. Its actions and property conditions drive the swipe preview, and it is
     * handed back to the listener when a swipe is committed.
     */
    private BaseCardObj currentCard = null;
    /**
     * The fragment's own list of the user's properties, refilled by showNewCard and used to decide
     * which property icon may be shown.
     */
    private ArrayList<String> currentUserProperties = new ArrayList<>();
    private TextView mUserAnswear;
    /**
     * Last direction the card was animated toward. handleSideAnimation uses it to ignore repeated
     * moves within one zone, and ACTION_UP commits only when it is LEFT or RIGHT.
     */
    private eActionDirection currentDirection = eActionDirection.CENTER;
    /**
     * X of the last ACTION_DOWN in view pixels. The dead zone is measured around it, and it is
     * reset to 0 after a committed release.
     */
    private float firstXpoint = 0;
    private View currentCardView;
    /**
     * Flip animator sets, loaded in onViewCreated and reloaded for a random side on every flipCard
     * call.
     */
    private AnimatorSet mSetRightOut;
    private AnimatorSet mSetLeftIn;
    private int screenHeight;
    /**
     * Horizontal offset, as a fraction of the parent width, that the card was last animated to.
     * Used as the start of the next animation so each move continues from where the card sits;
     * showNewCard resets it to 0.
     */
    float swipeOffsetX = 0.0f;
    /**
     * Rotation in degrees the card was last animated to, used the same way as swipeOffsetX.
     */
    float swipeRotation = 0;
    private boolean isMenu;
    /**
     * Number of extra back cards dealt in the entry animation; the dealing loop adds one more than
     * this value.
     */
    private int amountOfCardsToShuffle = 1;
    Drawable frontDrawable;
    Drawable patternDrawable;
    View cardView;
    /**
     * Keeps the last non-null front type passed to createCardView, so later face-down cards use
     * the same pack's back art.
     */
    eCardsKeyType cardType;
    Handler timerHandler;
    TextView timerText;
    String timerTextTemplate;
    /**
     * Lowest value the countdown keeps running at; resetTutorialTimerCounter sets it back to 0.
     */
    private int counter = 0;
    /**
     * Seconds shown in the tutorial countdown text, decremented once per tick and reset to 8 by
     * resetTutorialTimerCounter.
     */
    private int timerTime = 8;

    /**
     * A method to change the camera distance of incoming views that flips into view.
     */
    private void changeCameraDistance(View view) {
        // Scaling by density keeps the 3D perspective similar across screens; for example, density
        // 2.0 gives 8000 × 2 = 16000.
        int distance = 8000;
        float scale = getActivity().getResources().getDisplayMetrics().density * distance;
        view.setCameraDistance(scale);
    }

    /**
     * This method is used to create a new card with the same layout
     *
     * @param frontCardType - the card type to show on the front, or null for a card back
     * @return the inflated card view
     */
    private View createCardView(final eCardsKeyType frontCardType) {
        boolean isCardFront = true;
        try {
            // rlContainer is passed only for layout parameters; the view is not attached here, so
            // callers add it to a container themselves.
            cardView = LayoutInflater.from(getContext()).inflate(R.layout.story_cards_layout, rlContainer, false);
            Drawable backDrawable;
            frontDrawable = null;
            backDrawable = null;
            // A null type means a face-down card. cardType is only overwritten by a non-null type,
            // so a back card keeps the theme of the last front card built.
            if (frontCardType != null) {
                cardType = frontCardType;
            } else {
                isCardFront = false;
            }

            // Face-up branch: each group of types selects its front image and a text colour, and
            // the card text is made fully opaque.
            if (isCardFront && cardType != null) {
                switch (cardType) {
                    case death:
                    case death_talk:
                        // Resource id 0 makes getBrawableFromResource return null, so death cards
                        // have no pattern image.
                        patternDrawable = getBrawableFromResource(0);
                        frontDrawable = getBrawableFromResource(R.drawable.card_death);
                        ((TextView) cardView.findViewById(R.id.tv_card_text)).setTextColor(getResources().getColor(R.color.card_text_color_death));
                        cardView.findViewById(R.id.tv_card_text).setAlpha(1f);
                        break;

                    case creator_talk:
                    case narator_pack:
                    case beta:
                    case new_packs:
                    case end_game:
                    case lost_soul_talk:
                        frontDrawable = getBrawableFromResource(R.drawable.card_limbo);
                        ((TextView) cardView.findViewById(R.id.tv_card_text)).setTextColor(getResources().getColor(R.color.card_text_color_narator));
                        cardView.findViewById(R.id.tv_card_text).setAlpha(1f);

                        break;
                    case zombi_pack:
                        frontDrawable = getBrawableFromResource(R.drawable.card_front_zombie);
                        ((TextView) cardView.findViewById(R.id.tv_card_text)).setTextColor(getResources().getColor(R.color.card_text_color_regular));
                        cardView.findViewById(R.id.tv_card_text).setAlpha(1f);
                        break;
                    case sphinx_talk:
                        frontDrawable = getBrawableFromResource(R.drawable.card_front_sphinix);
                        ((TextView) cardView.findViewById(R.id.tv_card_text)).setTextColor(getResources().getColor(R.color.card_text_color_regular));
                        cardView.findViewById(R.id.tv_card_text).setAlpha(1f);
                        break;
                    case hunted_house:
                        patternDrawable = getBrawableFromResource(R.drawable.card_foreground_haunted);
                        frontDrawable = getBrawableFromResource(R.drawable.card_haunted);
                        ((TextView) cardView.findViewById(R.id.tv_card_text)).setTextColor(getResources().getColor(R.color.hunted_house_text));
                        cardView.findViewById(R.id.tv_card_text).setAlpha(1f);

                        break;
                    case DESCRIPTION:
                        frontDrawable = getBrawableFromResource(R.drawable.card_front_description);
                        ((TextView) cardView.findViewById(R.id.tv_card_text)).setTextColor(getResources().getColor(R.color.base_background));
                        cardView.findViewById(R.id.tv_card_text).setAlpha(1f);

                        break;
                    case mad_scientist:
                    case base_cards:
                    case assassin_pack:
                    case tutorial:
                    case super_star_pack:
                    case super_hero_pack:
                    case prison_pack:
                    case gangsta_pack:
                    case MAIN_ACTIVITY:
                    case WHATS_NEW:
                        frontDrawable = getBrawableFromResource(R.drawable.card_front_regular);
                        ((TextView) cardView.findViewById(R.id.tv_card_text)).setTextColor(getResources().getColor(R.color.card_text_color_regular));
                        cardView.findViewById(R.id.tv_card_text).setAlpha(1f);
                        break;
                    // Types not listed leave frontDrawable null, so the front image view ends up
                    // with no image.
                    default:
                        break;
                }
            } else {
                // Face-down branch: the generic background and back are the defaults, and only the
                // packs listed below swap in their own pair.
                frontDrawable = getBrawableFromResource(R.drawable.bg_card);
                backDrawable = getBrawableFromResource(R.drawable.card_back);
                if (cardType != null) {
                    switch (cardType) {
                        case creator_talk:
                        case narator_pack:
                        case beta:
                        case new_packs:
                        case end_game:
                        case lost_soul_talk:
                            frontDrawable = getBrawableFromResource(R.drawable.bg_card_nurator);
                            backDrawable = getBrawableFromResource(R.drawable.card_back_limbo);
                            break;
                        case hunted_house:
                            frontDrawable = getBrawableFromResource(R.drawable.bg_card_haunted);
                            backDrawable = getBrawableFromResource(R.drawable.card_back_haunted);

                            break;
                        case prison_pack:
                            frontDrawable = getBrawableFromResource(R.drawable.bg_card_prison);
                            backDrawable = getBrawableFromResource(R.drawable.card_back_prison);

                            break;
                        case zombi_pack:
                            frontDrawable = getBrawableFromResource(R.drawable.bg_card_zombie);
                            backDrawable = getBrawableFromResource(R.drawable.card_back_zombie);

                            break;
                        case sphinx_talk:
                            frontDrawable = getBrawableFromResource(R.drawable.bg_card_sphinix);
                            backDrawable = getBrawableFromResource(R.drawable.card_back_sphinix);

                            break;
                    }
                }
                ((ImageView) cardView.findViewById(R.id.back_pattern)).setImageDrawable(backDrawable);
            }

            ((ImageView) cardView.findViewById(R.id.v_front_card)).setImageDrawable(frontDrawable);

            // The pattern is set and consumed within the same front-card call, then cleared so it
            // cannot carry over to a later card.
            if (patternDrawable != null) {
                if (isCardFront) {
                    ((ImageView) cardView.findViewById(R.id.back_pattern)).setImageDrawable(patternDrawable);
                    cardView.findViewById(R.id.back_pattern).setVisibility(View.VISIBLE);
                    patternDrawable = null;
                }
            }

            // Width, height and top margin all come from CardSizeUtil, and the card is centred
            // horizontally, so every card built here stacks on the same spot.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CardSizeUtil.getCardWidth(), CardSizeUtil.getCardHeight());
            params.setMargins(0, CardSizeUtil.getCardTOPMargin(), 0, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            cardView.setLayoutParams(params);

        } catch (Exception e) {
            // Failures are only logged. The method still returns the cardView field, which may
            // hold a partly styled view or one from an earlier call.
            e.printStackTrace();
        }

        // The flip sound plays only for face-up cards, so dealing back cards stays silent.
        if (frontCardType != null) {
            try {
                MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.FURTH_CURRENT_EFFECT, R.raw.card_flip_sound);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cardView;
    }

    /**
     * method used to enable or disable touch on the touch layer after the given delay
     */
    private void enableTouch(boolean isEnabled, int time) {
        // The request is dropped when there is no view or the fragment is not visible. Otherwise a
        // weakly held runnable sets fl_touch's enabled state after time milliseconds, so a pending
        // change does not keep the fragment alive.
        if (getView() != null) {
            if (isVisible()) {
                getView().postDelayed(new enableTouchRunnable(this, isEnabled), time);
            }
        }
    }

    /**
     * A method to locate the all the views in the fragment (FindByID).
     *
     * @param view - the view that contain the current fragment views
     */
    private void findViewByID(View view) {
        rlContainer = view.findViewById(R.id.ll_card_container);
        rlFakeContainer = view.findViewById(R.id.ll_card_container_fake_bg);
        flProperty = view.findViewById(R.id.fl_property);
        ivProperty = view.findViewById(R.id.iv_property);
        mUserAnswear = view.findViewById(R.id.tv_card_title);
        // The answer label uses the same typeface as the card text and starts disabled.
        mUserAnswear.setTypeface(TypeFaceUtil.getTypeFace("roboto_condensed_bold.ttf"));
        mUserAnswear.setEnabled(false);


        //touch event
        view.findViewById(R.id.fl_touch).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events are ignored until a card view exists, but the listener still returns true
                // so it keeps receiving the gesture.
                if (currentCardView != null) {
                    // startPoint is local and starts at 0 for every event. On ACTION_UP it is
                    // therefore 0, and the release check compares firstXpoint with 0.
                    float startPoint = 0;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        firstXpoint = event.getX();
                        startPoint = event.getX();
                        // A new press always starts from the centre state, so the first move out
                        // of the dead zone counts as a direction change.
                        currentDirection = eActionDirection.CENTER;
                        AnimationSet scaleAnimSet = new AnimationSet(false);
                        scaleAnimSet.setFillEnabled(true);
                        scaleAnimSet.setFillAfter(true);
                        scaleAnimSet.setFillBefore(true);
                        ScaleAnimation scale = new ScaleAnimation(1.25f, 1, 1.25f, 1, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
                        scale.setDuration(150);
                        scale.setInterpolator(new AccelerateDecelerateInterpolator());
                        currentCardView.startAnimation(scaleAnimSet);

                    }

                    // The dead zone width is converted to pixels on each move. Example at density
                    // 3.0: 72 px, so with firstXpoint 400, x 473 is RIGHT, x 327 is LEFT, anything
                    // strictly between 328 and 472 is CENTER, and exactly 328 or 472 changes
                    // nothing.
                    int deadZoneDp = 24;
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deadZoneDp, getActivity().getResources().getDisplayMetrics());

                        if (event.getX() > firstXpoint + offset) {
                            //right
                            handleSideAnimation(eActionDirection.RIGHT);
                        }

                        if (event.getX() < firstXpoint - offset) {
                            //left
                            handleSideAnimation(eActionDirection.LEFT);
                        }

                        if (event.getX() > firstXpoint - offset && event.getX() < firstXpoint + offset) {
                            //center
                            handleSideAnimation(eActionDirection.CENTER);
                            // Back in the dead zone, the icon for the card's own property
                            // condition replaces any icon shown for an action.
                            handleCardPropertyCondition();
                        }


                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A release commits only when the card was last tilted to a side and
                        // firstXpoint is nonzero.
                        if (currentDirection != eActionDirection.CENTER && startPoint != firstXpoint) {
                            flProperty.setVisibility(View.GONE);
                            // Touch is locked at once, before the throw, so no second swipe can
                            // start; the next flip's bounce re-enables it.
                            enableTouch(false, 0);
                            firstXpoint = 0;
                            float offSetX = 0;
                            float mRotation = 0;

                            // Throw targets: translation ends at ±1, a full parent width, and
                            // rotation at ±20 degrees. The rotation start is forced to ±5, the
                            // tilt handleSideAnimation leaves, while the translation starts from
                            // swipeOffsetX.
                            if (currentDirection == eActionDirection.LEFT) {
                                offSetX = -1;
                                mRotation = -20;
                                swipeRotation = -5f;
                            }
                            if (currentDirection == eActionDirection.RIGHT) {
                                offSetX = 1;
                                mRotation = 20;
                                swipeRotation = 5f;
                            }

                            AnimationSet scaleAnimSet = new AnimationSet(false);
                            scaleAnimSet.setFillEnabled(true);
                            scaleAnimSet.setFillAfter(true);
                            scaleAnimSet.setFillBefore(true);

                            Animation rotation = new RotateAnimation(swipeRotation, mRotation, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                            rotation.setDuration(300);

                            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, swipeOffsetX, Animation.RELATIVE_TO_PARENT, offSetX, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                            animation.setDuration(350);

                            ScaleAnimation scale = new ScaleAnimation(1.25f, 1, 1.25f, 1, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
                            scale.setDuration(150);
                            scaleAnimSet.addAnimation(animation);
                            scaleAnimSet.addAnimation(rotation);
                            try {
                                // Any tilt still running is cancelled so the throw animation alone
                                // controls the card.
                                if (currentCardView.getAnimation() != null) {
                                    currentCardView.getAnimation().cancel();
                                }
                                currentCardView.startAnimation(scaleAnimSet);

                                // The listener learns the choice right after the throw starts.
                                // Once setUserVisibleHint(false) has cleared the reference, the
                                // callback is skipped.
                                if (mOnGuiActiontEvent.get() != null) {
                                    mOnGuiActiontEvent.get().onGuiActionBeenMade(currentCard, currentDirection);
                                }
                                MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.FURTH_CURRENT_EFFECT, R.raw.released_card);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Passing null fades the answer label out.
                            setActionText(null);
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Returns null for id 0 or on any failure. On Lollipop and later it uses the overload that
     * resolves against the activity theme.
     */
    private Drawable getBrawableFromResource(int id) {
        Drawable drawable = null;

        if (id != 0) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = getResources().getDrawable(id, getActivity().getTheme());
                } else {
                    drawable = getResources().getDrawable(id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * A method to handle the reducing and presenting of property only
     */
    private void handleCardPropertyCondition() {
        if (currentCard != null) {
            //reset animation and hide views
            flProperty.setVisibility(View.INVISIBLE);
            flProperty.animate().alpha(0).start();

            //discover what to show
            String propertyType = null;
            if (currentCard.propertyCondition != null) {
                if (currentCard.propertyCondition.length > 0) {
                    // Only the first condition is read, lower-cased, and PropImgUtil gets the
                    // user's properties to choose the image name.
                    propertyType = PropImgUtil.getPropertyImageName(currentCard.propertyCondition[0].text.toLowerCase(), currentUserProperties);
                }
            }

            if (!TextUtils.isEmpty(propertyType)) {
                // The name is resolved at runtime as the drawable "prop_<name>" in the app
                // package; getIdentifier returns 0 when no such drawable exists.
                int imageID = getResources().getIdentifier("prop_" + propertyType, "drawable", getActivity().getPackageName());
                ivProperty.setImageResource(imageID);
                flProperty.setVisibility(View.VISIBLE);
                flProperty.animate().alpha(1).setDuration(350).start();
            }
        }
    }

    /**
     * method used to handle the side animation
     */
    private void handleSideAnimation(eActionDirection direction) {
        // Work happens only when the direction changes, so repeated MOVE events in the same zone
        // start no new animation and send no repeated callbacks.
        if (currentCardView != null) {
            if (currentDirection != direction) {
                try {
                    float offSetX = 0;
                    float mRotation = 0;
                    // Side targets are ±0.3 parent widths and ±5 degrees, and the listener gets
                    // that side's action to preview. The targets are assigned only inside this
                    // check, so with no listener every direction animates toward the centre.
                    if (mOnGuiActiontEvent.get() != null) {
                        if (direction == eActionDirection.RIGHT) {
                            offSetX = 0.3f;
                            mRotation = 5;
                            mOnGuiActiontEvent.get().onScrollToAnswear(currentCard.actionRight, eActionDirection.RIGHT);
                        } else if (direction == eActionDirection.LEFT) {
                            offSetX = -0.3f;
                            mRotation = -5;
                            mOnGuiActiontEvent.get().onScrollToAnswear(currentCard.actionLeft, eActionDirection.LEFT);
                        } else if (direction == eActionDirection.CENTER) {
                            // CENTER sends a null action and a null direction, telling the
                            // listener that no answer is previewed, and stops any running tilt.
                            mOnGuiActiontEvent.get().onScrollToAnswear(null, null);
                            if (currentCardView.getAnimation() != null) {
                                currentCardView.getAnimation().cancel();
                            }
                        }
                    }
                    currentDirection = direction;

                    if (direction != eActionDirection.CENTER) {
                        try {
                            int imageID = 0;
                            ArrayList<EffectObj> rightLeftEffects = new ArrayList<>();
                            // A missing action on that side throws here. The exception is
                            // swallowed and the list stays empty, so no icon is chosen.
                            try {
                                if (direction == eActionDirection.LEFT) {
                                    rightLeftEffects = currentCard.actionLeft.effects;
                                } else {
                                    rightLeftEffects = currentCard.actionRight.effects;
                                }
                            } catch (Exception ignore) {

                            }

                            // Collects property names parsed from the first condition of every
                            // effect; empty text and the literal string "null" are skipped.
                            ArrayList<String> propertyArray = null;
                            if (rightLeftEffects != null) {
                                if (!rightLeftEffects.isEmpty()) {
                                    propertyArray = new ArrayList<>();
                                    for (EffectObj effect : rightLeftEffects) {
                                        if (effect.propertyCondition != null) {
                                            if (effect.propertyCondition.length > 0) {
                                                if (!TextUtils.isEmpty(effect.propertyCondition[0].text)) {
                                                    if (!effect.propertyCondition[0].text.equals("null")) {
                                                        propertyArray.addAll(ParseUtils.getPropsFromText(effect.propertyCondition[0].text));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Each property the user owns overwrites imageID, so the last match
                            // decides the icon. Example: if parsing yields ["key","torch"] and the
                            // user owns both, prop_torch is shown.
                            if (propertyArray != null) {
                                if (!propertyArray.isEmpty()) {
                                    for (String property : propertyArray) {
                                        if (currentUserProperties.contains(property)) {
                                            imageID = getResources().getIdentifier("prop_" + property.toLowerCase(), "drawable", getActivity().getPackageName());
                                        }
                                    }
                                }
                            }

                            // The icon is reset before each side change and shown again only if a
                            // matching drawable id was found.
                            flProperty.setVisibility(View.INVISIBLE);
                            flProperty.animate().alpha(0).start();

                            if (imageID != 0) {
                                flProperty.animate().alpha(1).setDuration(350).start();
                                ivProperty.setImageResource(imageID);
                                flProperty.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Fill-after keeps the card drawn at its end pose, because view animations do
                    // not move the view's real position.
                    AnimationSet scaleAnimSet = new AnimationSet(false);
                    scaleAnimSet.setFillEnabled(true);
                    scaleAnimSet.setFillAfter(true);
                    scaleAnimSet.setFillBefore(true);

                    // Translation runs from the previous offset to the new one over 450 ms.
                    // Example: switching from RIGHT to LEFT goes from 0.3 to -0.3 parent widths
                    // while the rotation goes from 5 to -5 degrees.
                    Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, swipeOffsetX, Animation.RELATIVE_TO_PARENT, offSetX, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                    animation.setDuration(450);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    Animation rotation = new RotateAnimation(swipeRotation, mRotation, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    animation.setInterpolator(new DecelerateInterpolator());

                    rotation.setDuration(450);

                    scaleAnimSet.addAnimation(animation);
                    scaleAnimSet.addAnimation(rotation);

                    // Stored as the starting point for the next tilt or throw.
                    swipeRotation = mRotation;
                    swipeOffsetX = offSetX;
                    try {
                        if (currentCardView.getAnimation() != null) {
                            currentCardView.getAnimation().cancel();
                        }
                        currentCardView.startAnimation(scaleAnimSet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleTimedText(TextView view, String raw) {
        // The text view and template are kept in fields, so the ticking runnable always writes
        // into the latest tutorial card.
        timerText = view;
        timerTextTemplate = raw;
        if (timerHandler == null) {
            timerHandler = new Handler();
        }
        final Runnable r = new Runnable() {
            // Trace with timerTime 8 and counter 0: ticks one second apart show 8, 7 … 0. The tick
            // showing 0 drops timerTime to -1, so instead of reposting it resets the story flags
            // and moves to the game fragment, about nine seconds after the first post.
            public void run() {
                try {
                    if (timerText != null) {
                        if (!TextUtils.isEmpty(timerTextTemplate)) {
                            timerText.setText(timerTextTemplate.replace("#TIME", String.valueOf(timerTime)));
                        }
                    }

                    timerTime--;
                    if (timerTime >= counter && timerTime >= 0) {
                        timerHandler.postDelayed(this, 1000);
                    } else {
                        // Before leaving, the story state is set so the tutorial is not shown
                        // again and the first narrator is shown.
                        StoryModeUtil.getInstance().setIsNeedToShowTutorial(false);
                        StoryModeUtil.getInstance().setIsNeedToShowFirstNarator(true);
                        GlobalSession.getInstance().resetHasSeenStory();
                        ((MainActivity) getActivity()).moveToGameFrag();
                    }
                } catch (Exception e) {
                    // If the activity is gone or is not a MainActivity, the failure is only logged
                    // and the countdown stops.
                    e.printStackTrace();
                }
            }
        };

        // The first tick runs after one second, so the text gets its first number then.
        timerHandler.postDelayed(r, 1000);
    }

    /**
     * Static method that constructs and returns a ne instance of interface frag
     *
     * @param listener               - the event listener that will be notified about gui action in the interfaceFarg
     * @param amountOfCardsToShuffle - the amount of cards to add to the shuffled
     * @param isMenuClass            - whether the fragment is shown in the menu
     * @return a @InterfaceFrag obj is returned
     */
    public static InterfaceFrag newInstance(OnGuiActionBeingMade listener, int amountOfCardsToShuffle, boolean isMenuClass) {
        // The values are stored directly on the instance, not in an arguments Bundle, so they
        // exist only on this object.
        InterfaceFrag fragment = new InterfaceFrag();
        fragment.mOnGuiActiontEvent = new WeakReference<>(listener);
        fragment.amountOfCardsToShuffle = amountOfCardsToShuffle;
        fragment.isMenu = isMenuClass;
        return fragment;
    }

    /**
     * Sets the card text, its typeface and its size on the given card view.
     *
     * @param view    - the card view to fill
     * @param cardObj - the card whose title or description is shown
     */
    private void setDataToCardView(View view, BaseCardObj cardObj) {
        try {
            TextView cardTextView = view.findViewById(R.id.tv_card_text);
            if (cardTextView != null) {
                cardTextView.setTypeface(TypeFaceUtil.getTypeFace("roboto_condensed_bold.ttf"));
                cardTextView.setGravity(Gravity.CENTER);
            }

            // Text is written only while flipToggle is true. showNewCard sets it to true, and
            // flipCardRunnAble changes it only 220 ms after flipCard, so the call made right after
            // flipCard still writes.
            if (flipToggle && cardObj != null) {
                try {
                    String cardText = "";
                    // The title is preferred over the description; if both are empty the card
                    // shows empty text.
                    if (cardObj.cardTitle != null && !cardObj.cardTitle.isEmpty()) {
                        cardText = cardObj.cardTitle;
                    } else if (cardObj.cardDescription != null && !cardObj.cardDescription.isEmpty()) {
                        cardText = cardObj.cardDescription;
                    }

                    //tutorial cards with a countdown
                    if (cardObj.cardType != null && cardObj.cardType == eCardsKeyType.tutorial && cardText.contains("#TIME")) {
                        resetTutorialTimerCounter();
                        handleTimedText(cardTextView, StringUtils.handleTextToUser(cardText));
                    } else {
                        cardTextView.setText(StringUtils.handleTextToUser(cardText));
                    }

                    // Sizes are applied in order, so the last match wins: 26sp by default, 22sp at
                    // 180 characters or more, 16sp for WHATS_NEW, and 20sp on API 20 and below.
                    // Example: a 200-character WHATS_NEW card on API 23 ends at 16sp.
                    cardTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                    if (cardText.length() >= 180) {
                        cardTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                    }
                    if (cardObj.cardType == eCardsKeyType.WHATS_NEW) {
                        cardTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    }
                    if (Build.VERSION.SDK_INT <= 20) {
                        cardTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and wires the views and touch listener before asking for touch to be
        // disabled.
        View rootView = inflater.inflate(R.layout.interface_frag_layout, container, false);
        //find all view by id
        findViewByID(rootView);

        //disable user touch
        enableTouch(false, 0);
        return rootView;

    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //calculate screen height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen height in pixels, taken from the default display's metrics.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;

        //load flip animator object sets
        mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.card_exit_animation_left);
        mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.card_enter_animation_left);

        // Starts the deal, or the menu flip, once the view exists.
        playCardsEnterAnimation();
    }

    /**
     * Restores the countdown to 8 seconds with a floor of 0; setDataToCardView calls it before
     * each tutorial countdown starts.
     */
    public void resetTutorialTimerCounter() {
        counter = 0;
        timerTime = 8;
    }

    /**
     * setters
     */
    public void setActionText(ActionObj actionObj) {
        boolean wouldReduce = false;
        if (mUserAnswear != null) {
            // A non-empty action name fades the label in over 350 ms at 22sp; null or an empty
            // name fades it out over 450 ms.
            if (actionObj != null && !TextUtils.isEmpty(actionObj.actionName)) {
                mUserAnswear.setText(StringUtils.handleAnswer(actionObj.actionName));
                mUserAnswear.animate().alpha(1).setDuration(350).setInterpolator(new AccelerateInterpolator()).start();
                mUserAnswear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                String cardId = "";
                if (currentCard != null) {
                    if (!TextUtils.isEmpty(currentCard.Id)) {
                        cardId = currentCard.Id;
                    }
                }

                if (!TextUtils.isEmpty(cardId)) {
                    try {
                        // For card ids "43" and "518", and for "513" only when the direction is
                        // LEFT (&& binds tighter than ||), the label ends at 10sp. On API 20 and
                        // below, any card with an id gets 16sp, overriding both sizes.
                        wouldReduce = cardId.equals("43");
                        wouldReduce = wouldReduce || cardId.equals("518");
                        wouldReduce = wouldReduce || cardId.equals("513") && currentDirection == eActionDirection.LEFT;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (wouldReduce) {
                        mUserAnswear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        if (wouldReduce) {
                            mUserAnswear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        }
                    }
                    if (Build.VERSION.SDK_INT <= 20) {
                        mUserAnswear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    }
                }

            } else {
                mUserAnswear.animate().alpha(0).setDuration(450).setInterpolator(new AccelerateInterpolator()).start();
            }
        }
    }

    /**
     * Override method used to handle the relevant objects when the fragment is invisible
     *
     * @param isVisibleToUser - set if the interface fragment is visible to the user
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment is hidden, views, animators, the card, the direction and the listener
        // are dropped, and later code such as posted runnables finds these fields null. The
        // listener reference is cleared, not replaced, so later callbacks are skipped.
        if (!isVisibleToUser) {
            mSetRightOut = null;
            mSetLeftIn = null;
            currentCard = null;
            currentUserProperties.clear();
            currentDirection = null;
            if (mOnGuiActiontEvent != null) {
                mOnGuiActiontEvent.clear();
            }
            mUserAnswear = null;
            flProperty = null;
            ivProperty = null;
            rlContainer = null;
            rlFakeContainer = null;
            currentCardView = null;
            timerHandler = null;
        }
    }

    /**
     * Touch is disabled, and the deal is posted to rlContainer's queue so it runs after
     * onViewCreated has returned.
     */
    private void playCardsEnterAnimation() {
        //disable touch
        enableTouch(false, 0);

        /*
        loop through and apply filling animation to each of the cards
         */
        rlContainer.post(new playEnterAnimRunnable(this));
    }

    /**
     * An method to handle the animation of one card into another (by fake rotations of the animation)
     *
     * @param viewToRemove - the view that will be replaced
     * @param viewToAdd    - the view to be flipped into viw
     */
    public void flipCard(View viewToRemove, View viewToAdd) {
        // Touch is locked and the flip runs 220 ms later. The random animator pair below is loaded
        // synchronously, before the runnable runs, so the flip uses this call's pair; for example,
        // nextBoolean true selects the _left pair.
        enableTouch(false, 0);
        rlContainer.postDelayed(new flipCardRunnAble(this, viewToRemove, viewToAdd), 220);
        boolean isRight = new Random().nextBoolean();

        if (isRight) {
            mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.card_exit_animation_left);
            mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.card_enter_animation_left);

        } else {
            mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.card_exit_animation_right);
            mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.card_enter_animation_right);
        }


    }


    /**
     * A method to show a new card upon call
     *
     * @param nextCard - card to show
     */
    public void showNewCard(BaseCardObj nextCard, ArrayList<String> userProperties) {
        currentCard = nextCard;
        currentUserProperties.clear();
        // userProperties must not be null, because ArrayList.addAll throws on null.
        currentUserProperties.addAll(userProperties);
        flipToggle = true;
        // The swipe state is reset so the first tilt of the new card starts from the centre.
        swipeOffsetX = 0.0f;
        swipeRotation = 0;
        if (currentCard != null) {
            // Death cards are forced to the death type so createCardView picks the death art and
            // text colour.
            if (currentCard.isDeathCard) {
                currentCard.cardType = eCardsKeyType.death;
            }
        }


        // The view work is posted, so it runs after this method returns and only if the fragment
        // is still visible then.
        rlContainer.post(new showNewCardRunnAble(this,userProperties));
    }

    /**
     * Method used to only set the first card and not flip it
     */
    public void startGame(BaseCardObj firstCard) {
        // Only records the card. The entry sequence later builds the card's view from it, either
        // in the menu branch or when the deal ends.
        currentCard = firstCard;
    }

    /**
     * Callbacks to the host. onGuiActionBeenMade fires once per committed swipe with the card and
     * LEFT or RIGHT; onScrollToAnswear fires whenever the previewed side changes, with that side's
     * action, or with nulls for the centre.
     */
    public interface OnGuiActionBeingMade {
        void onGuiActionBeenMade(BaseCardObj card, eActionDirection direction);

        void onScrollToAnswear(ActionObj inputObj, eActionDirection direction);
    }

    /**
     * Delayed toggle of the touch layer that holds the fragment weakly.
     */
    private static class enableTouchRunnable implements Runnable {
        WeakReference<InterfaceFrag> frag;
        boolean enabled;

        enableTouchRunnable(InterfaceFrag frag, boolean enabled) {
            this.frag = new WeakReference<>(frag);
            this.enabled = enabled;
        }

        @Override
        public void run() {
            try {
                // The fragment and its view are checked again at run time because this runs after
                // a delay.
                if (frag != null && frag.get() != null && frag.get().getView() != null) {
                    frag.get().getView().findViewById(R.id.fl_touch).setEnabled(enabled);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Entry sequence for a freshly created view: deals a pile of back cards in game mode, or flips
     * straight to the current card in menu mode.
     */
    private static class playEnterAnimRunnable implements Runnable {
        WeakReference<InterfaceFrag> frag;

        playEnterAnimRunnable(InterfaceFrag frag) {
            this.frag = new WeakReference<>(frag);
        }

        @Override
        public void run() {
            if (frag != null && frag.get() != null) {
                if (frag.get().isVisible()) {
                    if (!frag.get().isMenu) {
                        frag.get().rlFakeContainer.removeAllViews();
                        // Touch is enabled 150 ms in, while the pile is still sliding.
                        frag.get().enableTouch(true, 150);

                        int numberOfStackedCards = frag.get().amountOfCardsToShuffle;
                        // The loop is inclusive, so amountOfCardsToShuffle plus one back cards are
                        // dealt, each starting 95 ms after the previous one. Example: 3 gives four
                        // cards starting at 0, 95, 190 and 285 ms.
                        for (int i = 0; i <= numberOfStackedCards; i++) {
                            View cardView = frag.get().createCardView(null);

                            Animation animSlide = AnimationUtils.loadAnimation(frag.get().getContext(), R.anim.slide_in_from_top_left);
                            animSlide.setStartOffset(i * 95);

                            cardView.startAnimation(animSlide);
                            frag.get().rlFakeContainer.addView(cardView);


                            if (i == numberOfStackedCards) {
                                // Only the last card's animation gets the listener, so the real
                                // card is built once, after the whole pile has landed.
                                animSlide.setAnimationListener(new animtionListenerEnterAnimRunnable(frag.get()));
                            }
                        }
                    } else {
                        View fillCardView = frag.get().createCardView(null);

                        frag.get().rlFakeContainer.removeAllViews();
                        frag.get().rlFakeContainer.addView(fillCardView);

                        frag.get().rlContainer.removeAllViews();
                        View bottomCardView = frag.get().createCardView(null);

                        // With no current card, base_cards art is used.
                        eCardsKeyType keyType = eCardsKeyType.base_cards;
                        if (frag.get().currentCard != null) {
                            keyType = frag.get().currentCard.cardType;
                        }

                        frag.get().currentCardView = frag.get().createCardView(keyType);

                        frag.get().changeCameraDistance(frag.get().currentCardView);
                        frag.get().changeCameraDistance(bottomCardView);

                        // flipCard is called before the views are added, but its animators start
                        // 220 ms later, after both views are in rlContainer.
                        frag.get().flipCard(frag.get().currentCardView, bottomCardView);
                        // Inserting at index 0 twice leaves currentCardView first in drawing
                        // order, behind the back card, until the flip animators turn them.
                        frag.get().rlContainer.addView(bottomCardView, 0);
                        frag.get().rlContainer.addView(frag.get().currentCardView, 0);
                        frag.get().setDataToCardView(frag.get().currentCardView, frag.get().currentCard);
                        // Records that the main screen has been shown at least once.
                        MainFragment.hasSeenMainActivityOnce = true;
                        frag.get().enableTouch(true, 150);
                    }
                }
            }
        }
    }

    /**
     * Runs when the last dealt card lands and replaces the pile with the real card flip.
     */
    private static class animtionListenerEnterAnimRunnable implements Animation.AnimationListener {
        WeakReference<InterfaceFrag> frag;

        animtionListenerEnterAnimRunnable(InterfaceFrag frag) {
            this.frag = new WeakReference<>(frag);
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                // The face-down card that the front card is flipped from.
                View viewToRemove = frag.get().createCardView(null);
                boolean isDeath = false;
                if (frag.get().currentCard != null) {
                    if (frag.get().currentCard.isDeathCard) {
                        isDeath = true;
                    }
                }

                eCardsKeyType keyType = eCardsKeyType.base_cards;
                if (frag.get().currentCard != null) {
                    keyType = frag.get().currentCard.cardType;
                }

                // Death cards use the death art no matter what type they carry.
                if (isDeath) {
                    keyType = eCardsKeyType.death;
                }

                View bottomCardView = frag.get().createCardView(null);

                // The fake container now holds one back card under the stack instead of the dealt
                // pile.
                frag.get().rlFakeContainer.removeAllViews();
                frag.get().rlFakeContainer.addView(bottomCardView);
                frag.get().currentCardView = frag.get().createCardView(keyType);

                frag.get().changeCameraDistance(frag.get().currentCardView);
                frag.get().changeCameraDistance(viewToRemove);

                frag.get().flipCard(frag.get().currentCardView, viewToRemove);
                // The previous cards are removed before the new pair is inserted.
                frag.get().rlContainer.removeAllViews();

                frag.get().rlContainer.addView(viewToRemove, 0);
                // The same ordering as the menu branch: the new front sits behind the back card
                // until flipped.
                frag.get().rlContainer.addView(frag.get().currentCardView, 0);

                frag.get().setDataToCardView(frag.get().currentCardView, frag.get().currentCard);
                MainFragment.hasSeenMainActivityOnce = true;
                // Touch returns 150 ms later; the flip's bounce also re-enables it when it ends.
                frag.get().enableTouch(true, 150);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Builds and flips in the card set by showNewCard, then shows its property icon.
     */
    private static class showNewCardRunnAble implements Runnable {
        WeakReference<InterfaceFrag> frag;
        ArrayList<String> properties;

        public showNewCardRunnAble(InterfaceFrag frag, ArrayList<String> properties) {
            this.frag = new WeakReference<>(frag);
            this.properties = properties;
        }

        @Override
        public void run() {
            if (frag != null && frag.get() != null) {
                if (frag.get().isVisible()) {
                    final InterfaceFrag interfaceFrag = frag.get();
                    View viewToRemove = interfaceFrag.createCardView(null);
                    eCardsKeyType keyType = eCardsKeyType.base_cards;

                    if (interfaceFrag.currentCard != null) {
                        keyType = interfaceFrag.currentCard.cardType;
                    }

                    if (interfaceFrag.currentCard != null) {
                        // A card with a description that is not a death card uses the DESCRIPTION
                        // front instead of its own pack front.
                        if (!TextUtils.isEmpty(interfaceFrag.currentCard.cardDescription)) {
                            if (!interfaceFrag.currentCard.isDeathCard) {
                                keyType = eCardsKeyType.DESCRIPTION;
                            }
                        }
                    }

                    View bottomCardView = frag.get().createCardView(null);

                    frag.get().rlFakeContainer.removeAllViews();
                    // One back card stays in the fake container beneath the stack.
                    frag.get().rlFakeContainer.addView(bottomCardView);
                    interfaceFrag.currentCardView = interfaceFrag.createCardView(keyType);

                    interfaceFrag.changeCameraDistance(interfaceFrag.currentCardView);
                    interfaceFrag.changeCameraDistance(viewToRemove);

                    interfaceFrag.flipCard(interfaceFrag.currentCardView, viewToRemove);
                    interfaceFrag.rlContainer.removeAllViews();

                    interfaceFrag.rlContainer.addView(viewToRemove, 0);
                    // The new front is inserted behind the back card, so the flip turns the back
                    // away to reveal it.
                    interfaceFrag.rlContainer.addView(interfaceFrag.currentCardView, 0);

                    interfaceFrag.setDataToCardView(interfaceFrag.currentCardView, interfaceFrag.currentCard);
                    // Touch returns after 350 ms, and the flip's bounce enables it again when it
                    // ends.
                    interfaceFrag.enableTouch(true, 350);
                    // Shows the icon for the card's own first property condition as soon as the
                    // card appears.
                    interfaceFrag.handleCardPropertyCondition();
                    // Gives the card container focus once the new card is in place.
                    interfaceFrag.rlContainer.requestFocus();
                }
            }
        }
    }

    private static class flipCardRunnAble implements Runnable {
        WeakReference<InterfaceFrag> frag;
        /**
         * The views are held weakly too; if one has been collected, setTarget receives null.
         */
        WeakReference<View> firstView;
        WeakReference<View> secondView;

        flipCardRunnAble(InterfaceFrag frag, View firstView, View secondView) {
            this.frag = new WeakReference<>(frag);
            this.firstView = new WeakReference<>(firstView);
            this.secondView = new WeakReference<>(secondView);
        }

        @Override
        public void run() {
            if (frag != null && frag.get() != null) {
                try {
                    // flipToggle decides the roles. When it is true, the first view gets the enter
                    // set and the second the exit set, and the toggle becomes false; when false,
                    // the roles swap. Since showNewCard sets it to true, the new front enters and
                    // the back card leaves.
                    if (!frag.get().flipToggle) {
                        frag.get().mSetRightOut.setTarget(firstView.get());
                        frag.get().mSetLeftIn.setTarget(secondView.get());
                        frag.get().mSetRightOut.start();
                        frag.get().mSetLeftIn.start();
                        frag.get().flipToggle = true;
                    } else {
                        frag.get().mSetLeftIn.setTarget(firstView.get());
                        frag.get().mSetRightOut.setTarget(secondView.get());
                        frag.get().mSetRightOut.start();
                        frag.get().mSetLeftIn.start();
                        frag.get().flipToggle = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The whole container bounces up to 1.2 over 250 ms; the listener scales it
                    // back and re-enables touch.
                    frag.get().rlContainer.animate().scaleX(1.2f).scaleY(1.2f).setDuration(250).setInterpolator(new AccelerateInterpolator()).setListener(new flipANimationListener(frag.get())).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Finishes the bounce started by flipCardRunnAble and unlocks touch.
     */
    private static class flipANimationListener implements Animator.AnimatorListener {
        WeakReference<InterfaceFrag> frag;

        public flipANimationListener(InterfaceFrag frag) {
            this.frag = new WeakReference<>(frag);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            try {
                if (frag != null && frag.get() != null) {
                    // The null check covers the case where setUserVisibleHint(false) has already
                    // cleared rlContainer.
                    if (frag.get().rlContainer != null) {
                        frag.get().rlContainer.animate().scaleX(1).scaleY(1).setInterpolator(new DecelerateInterpolator()).setDuration(250).start();
                        // Touch is re-enabled when the scale-up ends, about 220 + 250 = 470 ms
                        // after flipCard, while the container shrinks back to 1 over the next 250
                        // ms.
                        frag.get().enableTouch(true, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

}
