/*
 * Animator listener that, when its animation ends, hides the views it was built with and releases
 * their content: Lottie views have their animation cancelled, and AppCompatImageViews lose their
 * image and view animation. Null entries are skipped.
 */
package com.selrania.doron.nirvana.NEW.custom;

import android.animation.Animator;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.Collections;

public class CustomAnimationFinishListener implements Animator.AnimatorListener {

    private ArrayList<View> views = null;

    public CustomAnimationFinishListener(View... views) {
        this.views = new ArrayList<>();
        Collections.addAll(this.views, views);
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
                if (view instanceof LottieAnimationView) {
                    ((LottieAnimationView) view).cancelAnimation();
                }
                if (view instanceof AppCompatImageView) {
                    ((AppCompatImageView) view).setImageResource(0);
                    view.clearAnimation();
                }
            }
        }
        // Clearing the list makes the listener one-shot, so a later end event finds nothing to
        // hide.
        views.clear();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
