package com.selrania.doron.nirvana.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A card with two faces: the first child is the front, the second the back. Flipping turns the
 * view half way round, swaps the visible face and turns it back. A flip to the back is a reveal:
 * the front comes back by itself after the flip's duration.
 */
public class EasyFlipView extends FrameLayout {

    private int flipDuration = 400;
    /**
     * True while child 0, the front, is the face shown.
     */
    private boolean frontSide = true;

    public EasyFlipView(Context context) {
        super(context);
    }

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applies the starting side once both children exist; until then only the layout's own
        // visibilities hold.
        showSide();
    }

    public void setFlipDuration(int flipDuration) {
        this.flipDuration = flipDuration;
    }

    public boolean isFrontSide() {
        return frontSide;
    }

    public void flipTheView() {
        flipTheView(true);
    }

    /**
     * Posted only by a flip to the back, and does nothing if the front is already showing.
     */
    private final Runnable flipBack = new Runnable() {
        @Override
        public void run() {
            if (!frontSide) {
                flipTheView(true);
            }
        }
    };

    public void flipTheView(boolean withAnimation) {
        frontSide = !frontSide;
        // Drops any pending return, so repeated flips never queue a second one.
        removeCallbacks(flipBack);
        if (!frontSide) {
            // The back stays up for one full duration; with the default 400 ms it turns back as
            // the flip ends.
            postDelayed(flipBack, flipDuration);
        }
        if (!withAnimation) {
            showSide();
            return;
        }
        ObjectAnimator half = ObjectAnimator.ofFloat(this, View.ROTATION_Y, 0f, 90f);
        // Each half takes half the duration, 200 ms of the default 400.
        half.setDuration(flipDuration / 2);
        half.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The face is swapped at 90 degrees, edge on, so the change is unseen; the second
                // half turns in from -90.
                showSide();
                ObjectAnimator.ofFloat(EasyFlipView.this, View.ROTATION_Y, -90f, 0f).setDuration(flipDuration / 2).start();
            }
        });
        half.start();
    }

    private void showSide() {
        // With any other number of children, nothing changes.
        if (getChildCount() == 2) {
            getChildAt(0).setVisibility(frontSide ? VISIBLE : GONE);
            getChildAt(1).setVisibility(frontSide ? GONE : VISIBLE);
        }
    }
}
