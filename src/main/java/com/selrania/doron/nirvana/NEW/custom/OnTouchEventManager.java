/*
 * Turns horizontal drags on a card into gesture events for a listener. ACTION_DOWN records the
 * start X. Later moves report SHOW_RIGHT, SHOW_LEFT or CENTER depending on whether the drag passed
 * 30 dp either way, and ACTION_UP reports SELECT_RIGHT, SELECT_LEFT or SELECT_CENTER. Events are
 * posted to a Handler, so the listener runs on a later loop turn and any earlier event not yet
 * delivered is dropped. While App.canSwipe is false, everything after the down is swallowed.
 */
package com.selrania.doron.nirvana.NEW.custom;

import android.content.res.Resources;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.utils.StringUtils;

public class OnTouchEventManager implements View.OnTouchListener{

    private int bufferSize;
    private static Constants.eGestureType currentDirection = Constants.eGestureType.CENTER;
    private onTouchEvent listener;
    private float firstXpoint = 0;
    Handler handler = new Handler();

    public OnTouchEventManager(int bufferSize, onTouchEvent listener){
        super();
        this.bufferSize = bufferSize;
        this.listener = listener ;
    }

    private int dpToPX(int dp, Resources r){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            // Threshold in pixels for counting a drag as a side gesture; at a display density of
            // 2.0 it is 60 px.
            int Sensetivity = dpToPX(30, view.getResources());

            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                firstXpoint = motionEvent.getX();
                // Consuming ACTION_DOWN is what makes Android deliver the later MOVE and UP events
                // of the gesture to this listener.
                return true;
            }
            // With swiping disabled the events are still consumed, so nothing below receives them
            // and no gesture is reported.
            if(!App.canSwipe){
                return true;
            }

            // Signed distance from the down point: down at x=100 and a move to x=170 gives 70,
            // which passes a 60 px threshold and reports SHOW_RIGHT.
            final float deltaX = motionEvent.getX() - firstXpoint;
            boolean sendEvent = false;
            Constants.eGestureType gesture = Constants.eGestureType.CENTER;
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    if (deltaX > Sensetivity) { // shift right
                        gesture = Constants.eGestureType.SELECT_RIGHT;
                    } else if (deltaX < -Sensetivity) {// shift left
                        gesture = Constants.eGestureType.SELECT_LEFT;

                    } else {
                        gesture = Constants.eGestureType.SELECT_CENTER;
                    }
                    sendEvent = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (deltaX > Sensetivity) {
                        gesture = Constants.eGestureType.SHOW_RIGHT;
                    } else if (deltaX < -Sensetivity) {
                        gesture = Constants.eGestureType.SHOW_LEFT;
                    } else {
                        gesture = Constants.eGestureType.CENTER;
                    }
                    sendEvent = true;
                    break;
            }
            if (sendEvent) {
                // Clearing pending posts means only the newest gesture reaches the listener when
                // several arrive before the looper runs, so an UP can replace a MOVE that was not
                // yet delivered.
                handler.removeCallbacksAndMessages(null);
                final Constants.eGestureType finalGesture = gesture;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCardEvent(finalGesture, deltaX);
                    }
                });
            } else {
                // Actions other than MOVE and UP, such as CANCEL, are reported as not handled.
                return false;
            }
            return true;
        }catch (Exception e){
            StringUtils.sendExceptionToMail(e);
        }
        return true;
    }
    public interface onTouchEvent{
        /**
         * distanceInPx is the signed horizontal drag, positive to the right.
         */
        void onCardEvent(Constants.eGestureType gesture, float distanceInPx);
    }

}
