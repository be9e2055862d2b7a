/*
 * Slides an achievement banner in from above, reveals a circle and a check mark in stages, and
 * slides the banner back out after 3.5 s. onGameUpdateAccur takes one completed achievement per
 * update from the game data, plays the sound and runs the animation. The slide-out is posted on
 * slideOutHandler, which is emptied on detach. getIsVisible always reports true and hideMe does
 * nothing, so the banner leaves only through the delayed slide-out.
 */
package com.selrania.doron.nirvana.NEW.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.model.AchievementObj;
import com.selrania.doron.nirvana.utils.SFXManager;

public class CustomTopAchivmentView extends BaseCustomView{

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the slide-out runnable
     * runs on that thread.
     */
    Handler slideOutHandler = new Handler();
    /**
     * Vertical offset in pixels used as both the start and the end of the slide; nothing in this
     * class changes it.
     */
    private float oldRootViewY = -100;


    public CustomTopAchivmentView(@NonNull Context context) {
        super(context);
    }

    public CustomTopAchivmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTopAchivmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean getIsVisible() {
        return true;
    }

    @Override
    protected void setupView(View view) {
    }

    @Override
    protected int getLayoutResource() {
       return R.layout.top_achivment_layout;
    }

    @Override
    public void hideMe() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        slideOutHandler.removeCallbacksAndMessages(null);
    }
    @Override
    protected void onGameUpdateAccur() {
        // One achievement per game update: the head is shown and then removed from the list.
        if(App.getGameData().playerCompleteAchivmentsToShowAnimation.size()>0)
        {
            SFXManager.getInstance().sound("achievement", getContext());
            playAchivmentCompleteAnimation(App.getGameData().playerCompleteAchivmentsToShowAnimation.get(0));
            App.getGameData().playerCompleteAchivmentsToShowAnimation.remove(0);
        }
    }
    private void playAchivmentCompleteAnimation(AchievementObj achivment)
    {
        this.setVisibility(VISIBLE);

        // Children are looked up on every call because setupView caches nothing.
        final ConstraintLayout rl =  findViewById(R.id.rl_achivment_top_root);
        final AppCompatImageView iv_circle = findViewById(R.id.iv_circle);
        final AppCompatImageView iv_achivment_V =  findViewById(R.id.iv_achivment_V);
        final TextView achivmentTitle =  findViewById(R.id.tv_achivment_finished_small);
        achivmentTitle.setText(achivment.title);
        rl.setVisibility(View.INVISIBLE);
        // Jumps to the offscreen offset first, then slides in to translationY(0).
        rl.setTranslationY(oldRootViewY);
        rl.animate().translationY(0f).
                setDuration(400L).
                setInterpolator(new AccelerateInterpolator()).
                start();
        rl.setVisibility(View.VISIBLE);
        // Stages after the slide-in starts: the circle scales 0→1 between 500 and 1000 ms, the
        // check mark fades in between 1250 and 1500 ms, and the slide-out begins at 3500 ms.
        iv_circle.setScaleX(0f);
        iv_circle.setScaleY(0f);
        iv_circle.animate().scaleX(1f).scaleY(1f).
                setDuration(500L).
                setInterpolator(new AccelerateInterpolator()).
                setStartDelay(500L).
                start();
        iv_circle.setVisibility(View.VISIBLE);

        iv_achivment_V.setAlpha(0f);
        iv_achivment_V.animate().alpha(1f)
                .setDuration(250L)
                .setStartDelay(1250)
                .setInterpolator(new DecelerateInterpolator()).
                start();
        iv_achivment_V.setVisibility(View.VISIBLE);
        // After 3500 ms the root slides back to the offset over 500 ms, and
        // CustomAnimationFinishListener receives the whole view.
        slideOutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rl.animate().translationY(oldRootViewY).
                        setDuration(500L).
                        setInterpolator(new AccelerateInterpolator()).
                        setListener(new CustomAnimationFinishListener(CustomTopAchivmentView.this)).
                        start();
            }
        },3500);
    }
}
