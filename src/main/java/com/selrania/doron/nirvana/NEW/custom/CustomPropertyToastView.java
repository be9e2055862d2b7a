/*
 * Shows a full-screen toast that announces either a newly gained property or the player's birth,
 * and lets a tap or hideMe dismiss it. onGameUpdateAccur takes the first entry of the game data's
 * playerPropsToShowAnimation list and passes it to startToastAnimation, while startBirthAnimation
 * is called directly. Both show paths set isShowing and clickability, reset the children's alpha
 * and scale, pick the avatar's layout size, and then stagger fade-ins. Hiding fades the whole view
 * to alpha 0 over 600 ms and hands the children to CustomAnimationFinishListener. The child fields
 * filled in setupView are used directly, so the show methods need them set and must not run after
 * onDetachedFromWindow clears them.
 */
package com.selrania.doron.nirvana.NEW.custom;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.utils.SFXManager;
import com.selrania.doron.nirvana.utils.StringUtils;

public class CustomPropertyToastView extends BaseCustomView implements View.OnClickListener {

    LottieAnimationView lottieAnimation;
    AppCompatImageView avatarImage;
    TextView nameText, descriptionText;
    /**
     * True from a show call until hideMe or a tap; getIsVisible reports it, and onClick uses it so
     * taps after hiding has started do nothing.
     */
    boolean isShowing = false;

    public CustomPropertyToastView(@NonNull Context context) {
        super(context);
    }

    public CustomPropertyToastView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPropertyToastView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean getIsVisible() {
        return isShowing;
    }

    private void startToastAnimation(BasePropertyObj property) {
        // Tutorial cards suppress the toast entirely; if reading the current card or its type
        // throws, the error is mailed and the toast still shows.
        try {
            if (App.getCurrCard().type == Constants.enumCardType.TUTORIAL)
                return;
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
        setClickable(true);
        SFXManager.getInstance().sound("property_new", getContext());
        isShowing = true;
        animate().alpha(1f)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        // The property avatar is fixed at 150×150 dp and centred, while the birth variant uses
        // wrap_content, so each show path sets its own params.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(150), dpToPx(150));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        avatarImage.setLayoutParams(params);
        lottieAnimation.setAnimation("animations/lines.json");
        lottieAnimation.playAnimation();

        avatarImage.setVisibility(VISIBLE);
        lottieAnimation.setVisibility(VISIBLE);
        nameText.setVisibility(VISIBLE);
        // In this variant the description stays GONE, so only the avatar, the lines animation and
        // the name are seen.
        descriptionText.setVisibility(View.GONE);

        // Children start transparent and the description is collapsed horizontally, so the delayed
        // animations below always grow from nothing, even when a previous toast left them at full
        // alpha.
        avatarImage.setAlpha(0f);
        nameText.setAlpha(0f);
        descriptionText.setAlpha(0f);
        descriptionText.setScaleX(0);

        nameText.setTextColor(Color.parseColor("#00ffff"));
        // Builds the drawable name from the property text, e.g. "Fast Learner" becomes
        // "prop_fastlearner"; if building it throws, the error is mailed and the prefix stays as
        // initialised.
        String prefix = "";
        try {
            prefix = "prop_" + property.text.replaceAll(" ", "").toLowerCase();
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
        // getIdentifier returns 0 when no drawable with that name exists in the app package.
        int drawableResID = getResources().getIdentifier(prefix, "drawable", getContext().getPackageName());
        avatarImage.setImageResource(drawableResID);
        nameText.setText(property.title);
        descriptionText.setText(StringUtils.handleTextToUser(property.description));
        // Clearing the listener drops any finish listener left on the avatar's animator by an
        // earlier animation.
        avatarImage.animate()
                .alpha(1f)
                .setStartDelay(300)
                .setDuration(300L)
                .setListener(null)
                .start();
        // These animators are configured without start(); ViewPropertyAnimator starts them on its
        // own on the next frame, so name and description fade in after 500 ms.
        nameText.animate().
                alpha(1f).
                setDuration(300L).
                setStartDelay(500L);
        descriptionText.animate().
                scaleX(1f).alpha(1f).
                setDuration(300L).
                setStartDelay(500L);
        this.setVisibility(VISIBLE);
    }

    @Override
    protected void setupView(View view) {
        // These are the only handles the show and hide methods use; all are nulled again in
        // onDetachedFromWindow.
        lottieAnimation = view.findViewById(R.id.tv_birth_lottie);
        avatarImage = view.findViewById(R.id.iv_baby);
        nameText = view.findViewById(R.id.tv_name_birth);
        descriptionText = view.findViewById(R.id.tv_desc);
        // The whole view acts as the dismiss target; taps go to onClick. It takes taps only while
        // shown.
        this.setOnClickListener(CustomPropertyToastView.this);
        this.setClickable(false);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.property_toast_layout;
    }

    @Override
    public void hideMe() {
        // Clickability and the flag are cleared before the 600 ms fade, so a tap during the fade
        // is ignored.
        setClickable(false);
        isShowing = false;
        this.animate().alpha(0f)
                .setDuration(600L)
                .setListener(new CustomAnimationFinishListener(this, avatarImage, nameText, descriptionText))
                .start();
    }

    @Override
    public void onClick(View view) {
        // Repeats hideMe's steps only while shown, so a second tap is a no-op.
        if (isShowing) {
            setClickable(false);
            isShowing = false;
            this.animate().alpha(0f)
                    .setDuration(600L)
                    .setListener(new CustomAnimationFinishListener(this, avatarImage, nameText, descriptionText))
                    .start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lottieAnimation = null;
        avatarImage = null;
        nameText = null;
        descriptionText = null;
    }

    @Override
    protected void onGameUpdateAccur() {
        // Shows one queued property per game update: the head is displayed and then removed, so a
        // backlog of three properties needs three updates, each replacing the previous toast's
        // content.
        if (App.getGameData().playerPropsToShowAnimation.size() > 0) {
            setClickable(true);
            startToastAnimation(App.getGameData().playerPropsToShowAnimation.get(0));
            App.getGameData().playerPropsToShowAnimation.remove(0);
        }
    }

    /**
     * Birth variant of the toast: same tutorial guard and reset steps, but it plays the newborn
     * drop animation and draws the avatar from the game data's avatar style and drawable names.
     */
    public void startBirthAnimation() {
        try {
            if (App.getCurrCard().type == Constants.enumCardType.TUTORIAL)
                return;
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
        setClickable(true);
        SFXManager.getInstance().sound("property_new", getContext());
        isShowing = true;
        lottieAnimation.setAnimation("animations/newborn_drop.json");
        lottieAnimation.playAnimation();
        animate().alpha(1f).setInterpolator(new DecelerateInterpolator()).start();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        avatarImage.setLayoutParams(params);

        avatarImage.setVisibility(VISIBLE);
        lottieAnimation.setVisibility(VISIBLE);
        nameText.setVisibility(VISIBLE);
        descriptionText.setVisibility(View.INVISIBLE);

        avatarImage.setAlpha(0f);
        nameText.setAlpha(0f);
        descriptionText.setAlpha(0f);
        descriptionText.setScaleX(0);

        //set baby avatar
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(),
                getContext().getResources().getIdentifier(App.getGameData().avatartTheme, "style", getContext().getPackageName()));
        // The wrapper applies the avatar's style, looked up by name, so theme attributes in the
        // drawable resolve against that style.
        int drawable = getResources().getIdentifier(App.getGameData().avatarDrawable, "drawable", getContext().getPackageName());
        // Framework vector drawables cannot be inflated before API 21, so older devices use
        // VectorDrawableCompat.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            avatarImage.setImageDrawable(VectorDrawableCompat.create(getResources(), drawable, wrapper.getTheme()));
        } else {
            avatarImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), drawable, wrapper.getTheme()));
        }
        nameText.setTextColor(Color.parseColor("#fff323"));
        nameText.setText(App.getGameData().playerName);
        descriptionText.setText("");

        // Timing: the name fades in at 500 ms, the description at 800 ms (INVISIBLE with empty
        // text), and the avatar at 1000 ms over 500 ms with acceleration.
        avatarImage.animate().alpha(1f).setStartDelay(1000L).setDuration(500L).setInterpolator(new AccelerateInterpolator()).start();
        SFXManager.getInstance().sound("birth_sound", getContext());
        nameText.animate().
                alpha(1f).
                setDuration(250L).
                setStartDelay(500L);
        descriptionText.animate().
                scaleX(1f).alpha(1f).
                setDuration(250).
                setStartDelay(800);
        this.setVisibility(VISIBLE);
    }
}
