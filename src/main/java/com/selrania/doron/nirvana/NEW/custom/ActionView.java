/*
 * Draws one action indicator: a mask image, a sign icon, a coloured bar whose height follows an
 * amount from 0 to 100, and a warning overlay, all inflated from one layout. setAmount turns the
 * amount into a bar height using the mask height measured at the first global layout after attach.
 * Amounts that arrive before that measurement are queued in initBarHeight and replayed once the
 * height is known. Each change flashes the bar with one colour for a rise and another for a fall,
 * then fades it to a third colour. setSign and handleEffectView swap the sign icon with a scale-in
 * sized for the orientation, and the shared Handler carries the delayed fades until detach.
 */
package com.selrania.doron.nirvana.NEW.custom;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.utils.StringUtils;

public class ActionView extends RelativeLayout {

    private AppCompatImageView ivMask;
    private AppCompatImageView ivSign;
    private View colorBar;
    private View warning;

    /**
     * Stays -1 until the first global layout after attach, then holds the mask height in pixels,
     * which is the bar height for an amount of 100. It is assigned only while still -1, so it
     * keeps the first measured value across later layouts and re-attaches.
     */
    private int MAX_VIEW_HEIGHT = -1;

    /**
     * Starts at -1 so the first real amount (clamped to 0..100) always counts as a change and is
     * treated as a rise.
     */
    private int previousAmount = -1;
    /**
     * Built without a Looper argument, so it is bound to the thread that created the view. It runs
     * the delayed second colour fades and is emptied in onDetachedFromWindow.
     */
    private final Handler handler = new Handler();

    /**
     * Amount queued by setAmount before measurement; applied through setAmount and reset to -1 on
     * the first layout. After a change it holds the amount shown, so a later attach finds it
     * unchanged.
     */
    public int initBarHeight = -1;
    /**
     * Last sign type that got the fade-in, so setSign replays the fade only when the type actually
     * changes.
     */
    public eActionViewSignType previousIconTypeForAnimation = null;

    public ActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionView(Context context) {
        super(context);
        init();
    }

    private int dpToPX(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Grows from 0 to the given scale around the view's centre over 300 ms, and fill-after keeps
     * the final scale. A scale of 0 therefore leaves the sign collapsed.
     */
    private ScaleAnimation getScaleAnim(float scale) {

        final ScaleAnimation scaleAnimation = new ScaleAnimation(0f,
                scale, 0f, scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillBefore(true);
        scaleAnimation.setDuration(300);
        return scaleAnimation;
    }

    public static enum eActionViewSignType {
        SMALL, BIG, UP, TIME, DOWN, DEATH
    }

    private void init() {

        // The layout is attached to this view, so the warning lookup on this view finds it as
        // well.
        View v = inflate(getContext(), R.layout.single_action_view_layout, this);

        ivMask = v.findViewById(R.id.iv_mask);
        ivSign = v.findViewById(R.id.iv_sign);
        colorBar = v.findViewById(R.id.color_bar);
        warning = findViewById(R.id.vWarning);


    }

    /**
     * Tags the bar with its target colour and fades the background from the base filled colour to
     * the rise or fall colour in 450 ms. A runnable posted for the same 450 ms then fades it
     * onward in 500 ms.
     */
    private void setColorBar(boolean isUp) {
        final int color = Color.parseColor(isUp ? "#03b151" : "#ce0000");
        colorBar.setTag(color);
        ObjectAnimator colorFade = ObjectAnimator.ofInt(colorBar, "backgroundColor", getResources().getColor(R.color.action_base_filled_color), color);
        colorFade.setDuration(450);
        colorFade.setEvaluator(new ArgbEvaluator());
        colorFade.start();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starting from the live colour avoids a jump if the first fade ran late. The cast
                // holds because animating "backgroundColor" goes through setBackgroundColor, which
                // leaves a ColorDrawable in place.
                ObjectAnimator colorFade = ObjectAnimator.ofInt(colorBar, "backgroundColor", ((ColorDrawable) colorBar.getBackground()).getColor(), Color.parseColor("#00ffff"));
                colorFade.setDuration(500);
                colorFade.setEvaluator(new ArgbEvaluator());
                colorFade.start();

            }

        }, 450);

    }

    /**
     * Animates from the bar's current measured height to the target over 450 ms, slowing toward
     * the end. Each frame writes the layout params, and that triggers a relayout.
     */
    private void setHeightBar(int desired) {
        ValueAnimator anim = ValueAnimator.ofInt(colorBar.getMeasuredHeight(), desired);
        anim.setDuration(450);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int current = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams cur = colorBar.getLayoutParams();
                cur.height = current;
                colorBar.setLayoutParams(cur);

            }
        });
        anim.start();
    }

    /**
     * A state change of "-" or "+" shows DOWN or UP and stops there; any other string falls
     * through to the reward rules. For example, an amount of 12.5 first sets SMALL and then BIG
     * replaces it, while exactly 10 stays SMALL.
     */
    public void handleEffectView(boolean changeState, boolean isTimeReward, double amount, String stateStr) {

        if (changeState) {
            if (stateStr.equals("-")) {
                setSign(eActionViewSignType.DOWN);
                return;
            } else if (stateStr.equals("+")) {
                setSign(eActionViewSignType.UP);
                return;
            }
        }
        if (isTimeReward) {
            setSign(eActionViewSignType.TIME);
        } else {
            setSign(eActionViewSignType.SMALL);
            if (amount > 10) {
                setSign(eActionViewSignType.BIG);
            }
        }
    }

    public void hideDeath() {
        // Posted to the sign view so it runs after pending UI work. It clears the image and
        // collapses the sign but leaves its tag as it was.
        ivSign.post(new Runnable() {
            @Override
            public void run() {
                ivSign.setImageResource(0);
                final ScaleAnimation signAnim = getScaleAnim(0.f);
                ivSign.startAnimation(signAnim);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Fades the warning overlay out every time the view is attached.
        final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        warning.startAnimation(fadeOut);
        // One-shot layout listener: it waits until the mask has a real height before any amount
        // can be turned into pixels.
        ivMask.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (MAX_VIEW_HEIGHT == -1)
                    MAX_VIEW_HEIGHT = ivMask.getHeight();

                // The listener removes itself, so the height capture and the replay happen once
                // per attach.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                if (initBarHeight != -1) {
                    // initBarHeight holds an amount here; e.g. a mask 200 px tall with a queued 40
                    // gives 80 px.
                    setAmount(initBarHeight);
                    // Clears the queue after the replay. This also overwrites the amount that
                    // setAmount just stored there on a change.
                    initBarHeight = -1;
                }

            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending delayed fades so none of them runs on a detached view.
        handler.removeCallbacksAndMessages(null);
        ivMask.setImageResource(0);
        ivSign.setImageResource(0);
    }

    // ------------------------------------------
    // Public Methods
    // ------------------------------------------

    public void setAmount(int amount) {

        // Before measurement, the call only queues the amount, and a later call overwrites an
        // earlier one.
        if (MAX_VIEW_HEIGHT == -1) {
            initBarHeight = amount;
            return;
        }
        // Out-of-range input is clamped and shows DEATH: 130 becomes 100 and -5 becomes 0. Exactly
        // 100 or exactly 0 also shows DEATH.
        if (amount >= 100) {
            setSign(eActionViewSignType.DEATH);
            amount = 100;
        }
        if (amount <= 0) {
            setSign(eActionViewSignType.DEATH);
            amount = 0;
        }
        // A repeated amount skips both the colour flash and the height animation.
        final boolean shouldChange = amount != previousAmount;

        if (shouldChange)
            setColorBar(amount > previousAmount);

        previousAmount = amount;
        // Integer arithmetic truncates: a 250 px mask with amount 37 gives 250*37/100 = 92, not
        // 92.5.
        final int height = MAX_VIEW_HEIGHT * amount / 100;
        if (shouldChange) {
            setHeightBar(height);
            // Records the amount now shown; see the field's note.
            initBarHeight = amount;
        }
    }

    public void setMask(@DrawableRes int res) {
        ivMask.setImageResource(res);
    }

    /**
     * With null, the sign is cleared and collapsed only when its tag is null, so a DEATH icon,
     * which is tagged, survives a null call. DEATH sets a fixed size of 20 dp in landscape or 10
     * dp in portrait with no scale animation. Every other type scales in to an
     * orientation-dependent size and clears the tag.
     */
    public void setSign(eActionViewSignType type) {
        // Cancels any running scale so the new one starts from 0.
        ivSign.clearAnimation();
        if (type == null) {
            if (ivSign.getTag() == null) {
                ivSign.setImageResource(0);
                final ScaleAnimation signAnim = getScaleAnim(0.f);
                ivSign.startAnimation(signAnim);
            }
            return;
        }

        switch (type) {
            case DEATH:
                ivSign.setLayoutParams(new LinearLayout.LayoutParams(dpToPX(App.isLandscape() ? 20 : 10),
                        dpToPX(App.isLandscape() ? 20 : 10), 17));
                ivSign.setImageResource(R.drawable.dead_ico);
                ivSign.setTag(eActionViewSignType.DEATH);
                break;

            case SMALL: {
                final ScaleAnimation signAnim = getScaleAnim(App.isLandscape() ? .5f : .25f);
                ivSign.startAnimation(signAnim);
                ivSign.setImageResource(R.drawable.action_indicator_shape_regular);
                ivSign.setTag(null);
            }
            break;
            case BIG: {
                final ScaleAnimation signAnim = getScaleAnim(App.isLandscape() ? .6f : .45f);
                ivSign.startAnimation(signAnim);
                ivSign.setImageResource(R.drawable.action_indicator_shape_regular);
                ivSign.setTag(null);
            }
            break;
            case UP: {
                final ScaleAnimation signAnim = getScaleAnim(App.isLandscape() ? .9f : .7f);
                ivSign.startAnimation(signAnim);
                ivSign.setImageResource(R.drawable.arr_up);
                ivSign.setTag(null);
            }
            break;
            case DOWN: {
                final ScaleAnimation signAnim = getScaleAnim(App.isLandscape() ? .9f : .7f);
                ivSign.startAnimation(signAnim);
                ivSign.setImageResource(R.drawable.arr_down);
                ivSign.setTag(null);
            }
            break;
            case TIME: {
                final ScaleAnimation signAnim = getScaleAnim(App.isLandscape() ? .9f : .8f);
                ivSign.startAnimation(signAnim);
                ivSign.setImageResource(R.drawable.ic_timer);
                ivSign.setTag(null);
            }
            break;

        }
        // Plays a 350 ms fade-in only when the type differs from the last one shown, so repeated
        // DEATH or SMALL calls do not flicker.
        if (previousIconTypeForAnimation == null || previousIconTypeForAnimation != type) {
            YoYo.with(Techniques.FadeIn)
                    .repeat(0)
                    .duration(350).playOn(ivSign);
            previousIconTypeForAnimation = type;
        }
    }

    /**
     * Posted to the warning view so it runs on the UI queue. It fades the background from
     * transparent to a highlight colour in 800 ms, then back to transparent in 350 ms starting 950
     * ms later. Failures are reported through StringUtils.sendExceptionToMail.
     */
    public void showWarning() {
        warning.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ObjectAnimator colorFade = ObjectAnimator.ofInt(warning, "backgroundColor", 0, Color.parseColor("#ee4c85"));
                    colorFade.setDuration(800);
                    colorFade.setEvaluator(new ArgbEvaluator());
                    colorFade.start();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator colorFade = ObjectAnimator.ofInt(warning, "backgroundColor", Color.parseColor("#ee4c85"), 0);
                            colorFade.setDuration(350);
                            colorFade.setEvaluator(new ArgbEvaluator());
                            colorFade.start();

                        }

                    }, 950);
                } catch (Exception ex) {
                    StringUtils.sendExceptionToMail(ex);
                }
            }

        });

    }
}
