/*
 * Announces a newly available quest pack by sliding a container in from the left and fading in the
 * pack's name; a tap slides it back out after a 2 s wait. onGameUpdateAccur takes the head of the
 * game data's playerPossibleQuestsToShowAnimation list on each update, shows it and removes it.
 * isShowing controls both getIsVisible and whether a tap starts the hide.
 */
package com.selrania.doron.nirvana.NEW.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.utils.SFXManager;

public class NewPackView extends BaseCustomView implements View.OnClickListener {

    RelativeLayout container;
    TextView packNameHolder, packNameText;
    /**
     * Set when a pack is shown and cleared as soon as hideMe runs, before the delayed slide-out.
     */
    boolean isShowing;

    public NewPackView(@NonNull Context context) {
        super(context);
    }

    public NewPackView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NewPackView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean getIsVisible() {
        return isShowing;
    }

    @Override
    protected void setupView(View view) {
        container = view.findViewById(R.id.rl_container);
        packNameHolder = view.findViewById(R.id.tv_new_pack_name_holder);
        packNameText = view.findViewById(R.id.tv_new_pack_name);
        this.setOnClickListener(NewPackView.this);
        this.setClickable(false);
        this.setVisibility(View.GONE);
        // Parks the container to the left by the view's width at this moment; the view also starts
        // GONE and non-clickable.
        container.setTranslationX(getWidth() * -1);

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.new_pack_layout;
    }

    @Override
    public void hideMe() {
        setClickable(false);
        isShowing = false;

        // Slide-out waits 2000 ms after the hide request; isShowing is already false, so repeated
        // taps during the wait are ignored. The view's handler drops the wait on detach.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The exit distance is read from getWidth() when the runnable runs, after the 2000
                // ms wait.
                container.animate().
                        translationX(getWidth() * -1).
                        setDuration(500L).
                        setListener(new CustomAnimationFinishListener(NewPackView.this)).
                        setInterpolator(new AccelerateDecelerateInterpolator()).
                        start();
            }
        }, 2000);

    }

    @Override
    public void onClick(View view) {
        // Taps while hidden or while already hiding are ignored.
        if (isShowing) {
            hideMe();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach these fields are null, so the show path must not run on this view again.
        container = null;
        packNameHolder = null;
        packNameText = null;
    }

    @Override
    protected void onGameUpdateAccur() {
        if (App.getGameData().playerPossibleQuestsToShowAnimation.size() > 0) {
            SFXManager.getInstance().sound("card_pack", getContext());
            setClickable(true);
            // The flag and clickability are set before the animation so a tap can dismiss the pack
            // while it is still sliding in.
            isShowing = true;
            this.setVisibility(View.VISIBLE);
            this.packNameText.setAlpha(0f);
            this.packNameHolder.setAlpha(0f);
            container.animate().
                    translationX(0).
                    setDuration(500L).
                    setInterpolator(new AccelerateDecelerateInterpolator()).
                    start();
            // The pack label is the entry's text in upper case plus a suffix, e.g. "forest"
            // becomes "FOREST PACK".
            String packName = App.getGameData().playerPossibleQuestsToShowAnimation.get(0).toString().toUpperCase() + " PACK";
            this.packNameText.setText(packName);
            this.packNameText.animate().
                    alpha(1f).
                    setDuration(350L).
                    setStartDelay(500L).
                    start();
            this.packNameHolder.animate().
                    alpha(1f).
                    setDuration(350L).
                    setStartDelay(500L).
                    start();
            // Removed only after the label is built, since it reads the same head entry.
            App.getGameData().playerPossibleQuestsToShowAnimation.remove(0);
        }
    }

}
