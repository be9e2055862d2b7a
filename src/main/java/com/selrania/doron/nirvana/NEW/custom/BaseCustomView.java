/*
 * Abstract FrameLayout base for game-screen panels that tick with the app's game loop. Each
 * constructor inflates the subclass's layout into this view and passes the root to setupView. This
 * runs inside the superclass constructor, so subclass field initializers run afterwards and reset
 * any field they name. While attached, the view is registered with App. Each loop tick posts a
 * runner that makes sure a current card exists and then calls onGameUpdateAccur.
 */
package com.selrania.doron.nirvana.NEW.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.utils.CardsUtils;
import com.selrania.doron.nirvana.utils.StringUtils;

public abstract class BaseCustomView extends FrameLayout implements App.OnGameLoop {

    /**
     * Game-loop ticks are posted here; it is cleared on detach, together with unregistering from
     * App.
     */
    protected final Handler handler = new Handler();
    private Context context;

    public BaseCustomView(@NonNull Context context) {
        super(context);
        this.context = context;
        setupView(inflateAndStart());
    }

    public BaseCustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupView(inflateAndStart());
    }

    public BaseCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupView(inflateAndStart());
    }

    /**
     * Layout inflated into this view during construction.
     */
    protected abstract int getLayoutResource();

    private View inflateAndStart() {
        return inflate(context, getLayoutResource(), this);
    }

    /**
     * Called from the base constructor before any subclass field initializer runs.
     */
    protected abstract void setupView(final View view);

    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Lets callers ask the panel whether it is currently shown; subclasses decide the meaning.
     */
    public abstract boolean getIsVisible();

    public abstract void hideMe();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ticks arrive only while attached; detach unregisters and drops queued runs.
        App.registerAsListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        App.unregisterAsListener(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onGameLoop() {
        handler.post(myRunner);
    }

    protected abstract void onGameUpdateAccur();

    private final Runnable myRunner = new Runnable() {
        @Override
        public void run() {

            try {
                // Ensures a current card exists before the subclass update reads game state. Any
                // failure is reported rather than thrown.
                if (App.getCurrCard() == null) {
                    App.setCurrCard(CardsUtils.getInstance().getNewCardObj(null));
                }
                onGameUpdateAccur();
            } catch (Exception ex) {
                StringUtils.sendExceptionToMail(ex);
            }

        }
    };
}
