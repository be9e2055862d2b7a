/*
 * Shows four vertical stat bars (health, joy, social, money) whose heights follow percentage
 * values, plus per-stat indicator icons and limit warnings. onCreateView inflates the layout and
 * calls findViewsByIds, which binds the view fields and registers a one-shot layout listener that
 * measures barHeight and calls init. updateActions turns percentages into pixel heights against
 * barHeight, clamps them with fixHeight and animates each bar's height and background colour, then
 * updateDeath fades warnings at the limits. setVisibleIndicators posts llRootRunnable, which
 * resets the indicator icons and shows the ones matching the given action's effects.
 * setUserVisibleHint(false) nulls the view fields, so later calls mostly end in caught and printed
 * exceptions.
 */
package com.selrania.doron.nirvana.activities.game_fragments;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.enums.eCardActionType;
import com.selrania.doron.nirvana.game_model.Game;
import com.selrania.doron.nirvana.model.ActionObj;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.model.EffectObj;
import com.selrania.doron.nirvana.utils.ParseUtils;
import com.selrania.doron.nirvana.utils.custom_views.TypeFaceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ActionListFrag extends Fragment
{
    /**
     * Full-scale pixel height shared by all four bars, taken from the health frame after the first
     * layout. It is 0 until then, so percentages scaled against it give 0.
     */
    int barHeight;
    /**
     * Mask images tinted together by setMaskColors.
     */
    AppCompatImageView healthMask;
    AppCompatImageView moodMask;
    AppCompatImageView socialMask;
    AppCompatImageView moneyMask;
    LinearLayout actionRoot;
    LinearLayout helpContainer;

    /**
     * Containers for each stat; init makes them visible and fades them to full alpha.
     */
    FrameLayout healthFrame;
    FrameLayout joyFrame;
    FrameLayout socialFrame;
    FrameLayout moneyFrame;



    /**
     * Per-stat indicator icons that llRootRunnable resets and then scales in for each matching
     * effect.
     */
    AppCompatImageView healthWarning;
    AppCompatImageView joyWarning;
    AppCompatImageView socialWarning;
    AppCompatImageView moneyWarning;

    /**
     * Limit warnings that updateDeath fades in or out through alpha alone.
     */
    View healthDeathWarning;
    View joyDeathWarning;
    View socialDeathWarning;
    View moneyDeathWarning;
    View moneyDeathContainer;

    /**
     * Coloured bar views whose layout height and background colour are animated.
     */
    View healthBar;
    View joyBar;
    View socialBar;
    View moneyBar;
    /**
     * Applied to actionRoot each time llRootRunnable or updateDeath runs; setVisibility only
     * stores it.
     */
    int visibilityState = View.VISIBLE;


    private void findViewsByIds(View view) {
        try {

            // The listener removes itself on its first run so barHeight is measured and init runs
            // once; if getView() is still null it stays registered and tries again on the next
            // layout.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // Before Jelly Bean the removal method had the older name
                        // removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            if (getView() != null) {
                                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        } else {
                            if (getView() != null) {
                                getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }

                        if (getView() != null) {
                            // The health frame's height stands for every bar, so all four frames
                            // are expected to share it.
                            barHeight = getView().findViewById(R.id.fl_health).getHeight();
                            init();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            healthMask = view.findViewById(R.id.iv_health_mask);
            moodMask = view.findViewById(R.id.iv_mood_mask);
            socialMask = view.findViewById(R.id.iv_social_mask);
            moneyMask = view.findViewById(R.id.iv_money_mask);

            actionRoot = view.findViewById(R.id.ll_action_root);
            helpContainer = view.findViewById(R.id.ll_help_container);

            // The tag holds the help-open flag as a Boolean, and showHelp casts it, so it must be
            // set before showHelp is called.
            helpContainer.setTag(false);

            healthFrame = view.findViewById(R.id.fl_health);
            joyFrame = view.findViewById(R.id.fl_joy);
            socialFrame = view.findViewById(R.id.fl_social);
            moneyFrame = view.findViewById(R.id.fl_moeny);
            moneyDeathContainer = view.findViewById(R.id.fl_money_warning_container_death);
            healthWarning = view.findViewById(R.id.fl_health_warning);
            joyWarning = view.findViewById(R.id.fl_joy_warning);
            socialWarning = view.findViewById(R.id.fl_social_warning);
            moneyWarning = view.findViewById(R.id.fl_money_warning);
            // Warnings are made fully transparent and then visible, so later code can show or hide
            // them by animating alpha alone.
            healthWarning.animate().alpha(0).start();
            joyWarning.animate().alpha(0).start();
            socialWarning.animate().alpha(0).start();
            moneyWarning.animate().alpha(0).start();
            healthWarning.setVisibility(View.VISIBLE);
            joyWarning.setVisibility(View.VISIBLE);
            socialWarning.setVisibility(View.VISIBLE);
            moneyWarning.setVisibility(View.VISIBLE);


            healthDeathWarning =  view.findViewById(R.id.fl_health_warning_death);
            joyDeathWarning = view.findViewById(R.id.fl_joy_warning_death);
            socialDeathWarning = view.findViewById(R.id.fl_social_warning_death);
            moneyDeathWarning = view.findViewById(R.id.fl_money_warning_death);

            healthDeathWarning.animate().alpha(0).start();
            joyDeathWarning.animate().alpha(0).start();
            socialDeathWarning.animate().alpha(0).start();
            moneyDeathWarning.animate().alpha(0).start();

            healthDeathWarning.setVisibility(View.VISIBLE);
            joyDeathWarning.setVisibility(View.VISIBLE);
            socialDeathWarning.setVisibility(View.VISIBLE);
            moneyDeathWarning.setVisibility(View.VISIBLE);

            healthBar =  view.findViewById(R.id.v_bar_health_color);
            joyBar = view.findViewById(R.id.v_bar_joy_color);
            socialBar = view.findViewById(R.id.v_bar_social_color);
            moneyBar = view.findViewById(R.id.v_bar_money_color);

            // The four help labels share one bold condensed typeface.
            Typeface tf = TypeFaceUtil.getTypeFace("roboto_condensed_bold.ttf");

            TextView help1 = view.findViewById(R.id.help1);
            help1.setTypeface(tf);
            TextView help2 = view.findViewById(R.id.help2);
            help2.setTypeface(tf);
            TextView help3 = view.findViewById(R.id.help3);
            help3.setTypeface(tf);
            TextView help4 = view.findViewById(R.id.help4);
            help4.setTypeface(tf);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Clamps a pixel height into 0..barHeight; with barHeight 200, 230 becomes 200 and -10 becomes
     * 0.
     */
    private int fixHeight(int height) {
        if (height > barHeight) {
            height = barHeight;
        }
        return height < 0 ? 0 : height;
    }

    /**
     * Chains the second colour step: when the growth or shrink flash ends, it posts
     * viewToAnimateRunnable 150 ms later. Weak references keep a pending animation from holding
     * the fragment or view alive.
     */
    private static class viewToAnimateListener implements Animator.AnimatorListener {
        WeakReference<ActionListFrag> fragRef;


        WeakReference<View> viewRef;
        viewToAnimateListener(ActionListFrag frag, View viewToAnimate) {
            fragRef = new WeakReference<>(frag);
            viewRef = new WeakReference<>(viewToAnimate);
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            try {
                if (fragRef != null && fragRef.get() != null && viewRef != null && viewRef.get() != null) {
                    viewRef.get().postDelayed(new viewToAnimateRunnable(fragRef.get(), viewRef.get()), 150);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * Carries one action and a copy of the user's properties to the UI thread, where run refreshes
     * all four indicators.
     */
    private static class llRootRunnable implements Runnable {
        WeakReference<ActionListFrag> fragRef;
        ActionObj actionObj;
        ArrayList<String> userProperties;
        llRootRunnable(ActionListFrag frag, ActionObj actionObj, ArrayList<String> userProperties) {
            fragRef = new WeakReference<>(frag);
            this.actionObj = actionObj;
            this.userProperties = userProperties;
        }


        /**
         * Timer effects get the timer icon even for smart users, because it is set after the
         * arrow. Non-smart, non-timer effects keep the regular shape that run set. A second
         * animate() call on the same view replaces the first one's targets, so effects above 10
         * grow to 2x/2.5x and the rest to 1.2x/1.5x.
         */
        private void handleEffectView(boolean isSmart, boolean isTimer, double absEffect, String symbol, AppCompatImageView typeToHandle) {
            if (isSmart) {
                if (symbol.equals("-")) {
                    typeToHandle.setImageResource(R.drawable.arr_down);
                }

                if (symbol.equals("+")) {
                    typeToHandle.setImageResource(R.drawable.arr_up);
                }
            }

            if (isTimer) {
                typeToHandle.setImageResource(R.drawable.ic_timer);
            }

            typeToHandle.animate().scaleY(1.2f).scaleX(1.5f).alpha(1f).setDuration(360).start();
            if (absEffect > 10) {
                typeToHandle.animate().scaleY(2f).scaleX(2.5f).alpha(1f).setDuration(360).start();
            }
        }

        @Override
        public void run() {
            try {
                // All four indicators are first hidden instantly at zero scale with the regular
                // shape, so nothing from a previously shown action lingers.
                if (fragRef != null && fragRef.get() != null && fragRef.get().actionRoot != null) {
                    fragRef.get().actionRoot.setVisibility(fragRef.get().visibilityState);
                    fragRef.get().joyWarning.animate().scaleY(0).scaleX(0).alpha(0).setDuration(0).start();
                    fragRef.get().socialWarning.animate().scaleY(0).scaleX(0).alpha(0).setDuration(0).start();
                    fragRef.get().moneyWarning.animate().scaleY(0).scaleX(0).alpha(0).setDuration(0).start();
                    fragRef.get().healthWarning.animate().scaleY(0).scaleX(0).alpha(0).setDuration(0).start();
                    fragRef.get().joyWarning.setImageResource(R.drawable.action_indicator_shape_regular);
                    fragRef.get().healthWarning.setImageResource(R.drawable.action_indicator_shape_regular);
                    fragRef.get().moneyWarning.setImageResource(R.drawable.action_indicator_shape_regular);
                    fragRef.get().socialWarning.setImageResource(R.drawable.action_indicator_shape_regular);
                    if (actionObj != null && actionObj.effects != null && !actionObj.effects.isEmpty()) {

                        for (EffectObj currEffect : actionObj.effects) {
                            boolean isSMART = false;
                            boolean isTimer = false;
                            boolean toSkip = false;

                            // An effect is skipped when its action string is null, or when any
                            // non-null condition with non-empty text is missing from the user's
                            // properties, so every condition must hold. A null propertyCondition
                            // array throws into the outer catch and stops the remaining effects.
                            if (currEffect.action == null) {
                                toSkip = true;
                            }

                            if (!toSkip) {
                                BasePropertyObj[] propertyCondition = currEffect.propertyCondition;
                                for (BasePropertyObj condition : propertyCondition) {
                                    if (condition != null) {
                                        if (!condition.text.isEmpty() && !userProperties.contains(condition.text)) {
                                            toSkip = true;
                                        }
                                    }
                                }
                            }

                            if (!toSkip) {
                                double absEffect = 0;
                                try {
                                    // The magnitude is the first comma-separated part with
                                    // everything but digits and dots removed; "j+12" gives 12.0.
                                    // If nothing parseable is left, the exception is swallowed and
                                    // absEffect stays 0.
                                    absEffect = Double.parseDouble(currEffect.action.split(",")[0].replaceAll("[^\\d.]", ""));
                                } catch (Exception ignored) {
                                }

                                try {
                                    // A zero magnitude marks a timer effect: the value is read
                                    // from the second bracket parameter minus its first two
                                    // characters. isTimer is set before parsing, so it stays true
                                    // even if parsing fails.
                                    if (absEffect == 0) {
                                        isTimer = true;
                                        String[] timerAttributes = ParseUtils.breakTheBracketsParams(currEffect.action);

                                        absEffect = (Double.parseDouble(timerAttributes[1].substring(2, timerAttributes[1].length())));
                                    }
                                } catch (Exception ignored) {
                                }

                                // an effect without a value shows no indicator
                                if (absEffect == 0) {
                                    continue;
                                }

                                // A "smart" user property switches indicators to direction arrows.
                                if (userProperties.contains("smart")) {
                                    isSMART = true;
                                }

                                // The second character of the action is the sign; only "+" or "-"
                                // change the icon in handleEffectView.
                                String symbol = currEffect.action.substring(1, 2);

                                // The stat is the first of j, h, m, s found anywhere in the action
                                // string, so an action containing both "h" and "m" drives only the
                                // health indicator; each effect lights at most one indicator.
                                if (currEffect.action.contains("j")) {
                                    handleEffectView(isSMART, isTimer, absEffect, symbol, fragRef.get().joyWarning);
                                } else if (currEffect.action.contains("h")) {
                                    handleEffectView(isSMART, isTimer, absEffect, symbol, fragRef.get().healthWarning);
                                } else if (currEffect.action.contains("m")) {
                                    handleEffectView(isSMART, isTimer, absEffect, symbol, fragRef.get().moneyWarning);
                                } else if (currEffect.action.contains("s")) {
                                    handleEffectView(isSMART, isTimer, absEffect, symbol, fragRef.get().socialWarning);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares the target with the current height: a taller target animates the background from
     * the base filled colour to one fixed colour, a shorter one to another, and an equal target
     * starts no animation. The chosen colour goes into the view's tag, and viewToAnimateListener
     * then starts the follow-up fade. Nothing runs while the fragment isn't visible.
     */
    private void handleColorChangeEffect(final View viewToAnimate, int newValue) {
        try {
            if (isVisible()) {


                ObjectAnimator anim = null;
                int existingHeight = viewToAnimate.getHeight();
                if (newValue > existingHeight) {
                    anim = ObjectAnimator.ofInt(viewToAnimate, "backgroundColor", getResources().getColor(R.color.action_base_filled_color), Color.parseColor("#03b151"));
                    viewToAnimate.setTag(Color.parseColor("#03b151"));
                }

                if (newValue < existingHeight) {
                    anim = ObjectAnimator.ofInt(viewToAnimate, "backgroundColor", getResources().getColor(R.color.action_base_filled_color), Color.parseColor("#ce0000"));
                    viewToAnimate.setTag(Color.parseColor("#ce0000"));
                }
                if (anim != null) {
                    anim.setDuration(500);
                    anim.setEvaluator(new ArgbEvaluator());
                    anim.addListener(new viewToAnimateListener(this, viewToAnimate));
                    anim.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static class viewToAnimateRunnable implements Runnable {
        WeakReference<View> viewRef;
        WeakReference<ActionListFrag> fragRef;
        viewToAnimateRunnable(ActionListFrag frag, View viewToAnimate) {
            viewRef = new WeakReference<>(viewToAnimate);
            fragRef = new WeakReference<>(frag);

        }
        @Override
        public void run() {
            try {
                if (fragRef != null && fragRef.get() != null && viewRef != null && viewRef.get() != null) {


                    // Starts from the current background colour, which must be a ColorDrawable;
                    // any other background throws a ClassCastException that is caught and printed.
                    // It then fades to a fixed final colour over 700 ms.
                    ObjectAnimator anim = ObjectAnimator.ofInt(viewRef.get(), "backgroundColor", ((ColorDrawable) viewRef.get().getBackground()).getColor(), Color.parseColor("#00ffff"));
                    anim.setDuration(700);
                    anim.setEvaluator(new ArgbEvaluator());
                    anim.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static ActionListFrag newInstance() {
        Bundle args = new Bundle();

        ActionListFrag fragment = new ActionListFrag();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts the colour flash first, then animates the layout height from the measured height to
     * newValue over 500 ms, writing LayoutParams on each frame. The colour choice compares against
     * getHeight while the height animation starts from getMeasuredHeight.
     */
    private synchronized void startViewHeightAnimation(final View viewToAnimate, int newValue) {
        try {
            handleColorChangeEffect(viewToAnimate, newValue);
            ValueAnimator animator = ValueAnimator.ofInt(viewToAnimate.getMeasuredHeight(), newValue);
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    //Update Height
                    int value = (Integer) valueAnimator.getAnimatedValue();

                    ViewGroup.LayoutParams layoutParams = viewToAnimate.getLayoutParams();
                    layoutParams.height = value;
                    viewToAnimate.setLayoutParams(layoutParams);
                }
            });
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs twice: once from onCreateView while barHeight is still 0, so the bars animate to 0, and
     * again from the layout listener with the measured height.
     */
    public void init() {
        try {
            // bars start half filled
            startViewHeightAnimation(healthBar, barHeight * 50 / 100);
            startViewHeightAnimation(joyBar, barHeight * 50 / 100);
            startViewHeightAnimation(socialBar, barHeight * 50 / 100);
            startViewHeightAnimation(moneyBar, barHeight * 50 / 100);
            healthFrame.setVisibility(View.VISIBLE);
            joyFrame.setVisibility(View.VISIBLE);
            socialFrame.setVisibility(View.VISIBLE);
            moneyFrame.setVisibility(View.VISIBLE);
            joyFrame.animate().alpha(1f).setDuration(360).start();
            healthFrame.animate().alpha(1f).setDuration(360).start();
            moneyFrame.animate().alpha(1f).setDuration(360).start();
            socialFrame.animate().alpha(1f).setDuration(360).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param inflater           inflater.
     * @param container          container.
     * @param savedInstanceState savedInstanceState.
     * @return fragment root element.
     */

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; findViewsByIds must run before init so the
        // fields are bound.
        View rootFrag = inflater.inflate(R.layout.actions_bar_layout,
                container, false);
        findViewsByIds(rootFrag);
        init();
        return rootFrag;
    }

    /**
     * Resolves the colour resource and applies it as the tint of all four mask drawables.
     */
    public void setMaskColors(@ColorRes int color) {
        try {
            DrawableCompat.setTint(healthMask.getDrawable(), ContextCompat.getColor(getContext(), color));
            DrawableCompat.setTint(moneyMask.getDrawable(), ContextCompat.getColor(getContext(), color));
            DrawableCompat.setTint(socialMask.getDrawable(), ContextCompat.getColor(getContext(), color));
            DrawableCompat.setTint(moodMask.getDrawable(), ContextCompat.getColor(getContext(), color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the page is hidden, every view reference is dropped and only onCreateView binds them
     * again. Until then, updateActions, setVisibleIndicators and setMaskColors end in caught
     * NullPointerExceptions, llRootRunnable returns early, and showHelp and hideHelp have no
     * catch.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {

            actionRoot = null;
            helpContainer = null;

            healthFrame = null;
            joyFrame = null;
            socialFrame = null;
            moneyFrame = null;

            healthWarning = null;
            joyWarning = null;
            socialWarning = null;
            moneyWarning = null;

            healthDeathWarning = null;
            joyDeathWarning = null;
            socialDeathWarning = null;
            moneyDeathWarning = null;
            moneyDeathContainer = null;
            healthBar = null;
            joyBar = null;
            socialBar = null;
            moneyBar = null;

            healthMask = null;
            moodMask = null;
            socialMask = null;
            moneyMask = null;
        }
    }

    /**
     * @param visibility Boolean - should the user view the actions indicators
     */
    public void setVisibility(boolean visibility) {
        // Takes effect the next time llRootRunnable or updateDeath runs.
        visibilityState = visibility ? View.VISIBLE : View.INVISIBLE;
    }

    /**
     * @param actionObj the action object currently visible
     * @param game      the current game object
     */
    public void setVisibleIndicators(ActionObj actionObj, Game game) {
        try {
            // The user's properties are copied so the posted runnable sees a fixed snapshot;
            // posting runs it on the UI thread after pending work on actionRoot.
            actionRoot.post(new llRootRunnable(this, actionObj, new ArrayList<>(game.getUserProperties())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the tag as the open flag: true hides the container and false shows it, and the flag is
     * flipped on every call. hideHelp changes only the visibility and leaves this flag as it is.
     */
    public void showHelp() {
        int visibility;

        if ((Boolean) helpContainer.getTag()) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }

        helpContainer.setTag(!((Boolean) helpContainer.getTag()));
        helpContainer.setVisibility(visibility);
    }

    public void hideHelp() {
        if (helpContainer.getVisibility() != View.GONE) {
            helpContainer.setVisibility(View.GONE);
        }
    }
    /**
     * The values are percentages scaled by barHeight with integer division: with barHeight 240, 75
     * gives 180 and 110 gives 264, which fixHeight clamps to 240. A missing key fails when its
     * null value is unboxed, which skips the whole update, updateDeath included.
     */
    public void updateActions(HashMap<eCardActionType, Integer> cardActions) {
        try {
            int healthV = cardActions.get(eCardActionType.HEALTH);
            int joyV = cardActions.get(eCardActionType.JOY);
            int socialV = cardActions.get(eCardActionType.SOCIAL);
            int moneyV = cardActions.get(eCardActionType.MONEY);
            int maxActionWidth = (int) getResources().getDimension(R.dimen.action_width);
            healthV = (healthV * barHeight) / 100;
            joyV = (joyV * barHeight) / 100;
            socialV = (socialV * barHeight) / 100;
            moneyV = (moneyV * barHeight) / 100;
            startViewHeightAnimation(healthBar, fixHeight(healthV));
            startViewHeightAnimation(joyBar, fixHeight(joyV));
            startViewHeightAnimation(socialBar, fixHeight(socialV));
            startViewHeightAnimation(moneyBar, fixHeight(moneyV));


            // Receives the raw percentages, not the pixel heights.
            updateDeath(cardActions);



        } catch (Exception e) {
            e.printStackTrace();
        }

    }





    /**
     * A stat's warning fades in at 100 or above or at 0 or below; 100 and 0 both show it, while 99
     * and 1 hide it. Each key has its own catch, so one failing key doesn't stop the others. The
     * actionRoot call sits outside those catches, so a null root throws to the caller.
     */
    public void updateDeath(HashMap<eCardActionType, Integer> cardActions) {
        actionRoot.setVisibility(visibilityState);

        Set<eCardActionType> keySet = cardActions.keySet();

        for (eCardActionType currKey : keySet) {
            boolean showDeathWarning = false;
            try {
                if (cardActions.get(currKey) >= 100 || cardActions.get(currKey) <= 0) {
                    showDeathWarning = true;
                }

                if (currKey == eCardActionType.HEALTH) {
                    healthDeathWarning.animate().alpha(showDeathWarning ? 1 : 0).setDuration(360).start();
                }

                if (currKey == eCardActionType.JOY) {
                    joyDeathWarning.animate().alpha(showDeathWarning ? 1 : 0).setDuration(360).start();
                }

                if (currKey == eCardActionType.SOCIAL) {
                    socialDeathWarning.animate().alpha(showDeathWarning ? 1 : 0).setDuration(360).start();
                }

                if (currKey == eCardActionType.MONEY) {
                    moneyDeathWarning.animate().alpha(showDeathWarning ? 1 : 0).setDuration(360).start();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


}
