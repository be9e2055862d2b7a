/*
 * Bottom panel that slides up to show up to three current achievement titles, optionally with a
 * bouncing start-game prompt, plus sound-effect and music toggles saved in PrefsManager. Both show
 * methods set the shown flag, make the panel clickable, offset it by its own height and animate it
 * up to 0. Hiding, through hideMe or a tap on the panel while shown, slides it back down. It also
 * clicks the linked toast view and hands the end of the animation to
 * CustomAnimationFinishListener. The toggles flip a preference and immediately pause or resume
 * HXSound and HXMusic.
 */
package com.selrania.doron.nirvana.NEW.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.huhx0015.hxaudio.audio.HXMusic;
import com.selrania.doron.nirvana.huhx0015.hxaudio.audio.HXSound;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.utils.CardsUtils;
import com.selrania.doron.nirvana.utils.StringUtils;

public class BottomAchivmentsView extends BaseCustomView implements View.OnClickListener {

    /**
     * True between a show call and a hide; getIsVisible returns it. Its initializer runs after
     * setupView because of the base constructor order.
     */
    boolean shown = false;
    CustomPropertyToastView toastView;
    FrameLayout startGameContainer;
    AppCompatImageView startGameIcon;
    AppCompatImageView sfxIcon;
    AppCompatImageView musicIcon;
    /**
     * Shifts the start icon 50 px along x; showGameStart configures it as an endless
     * back-and-forth.
     */
    final TranslateAnimation repeatingTranslation = new TranslateAnimation(0, 50, 0, 0);

    public BottomAchivmentsView(@NonNull Context context) {
        super(context);
    }

    public BottomAchivmentsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomAchivmentsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The panel does no per-tick work.
     */
    @Override
    protected void onGameUpdateAccur() {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.achivments_bottom_layout;
    }

    /**
     * Applies both saved flags: full alpha and resumed audio when on, 0.2 alpha and paused audio
     * when off. Because setupView calls it, saved settings take effect on audio as soon as the
     * view is built.
     */
    private void updateIcons() {
        PrefsManager pref = PrefsManager.getInstance();
        boolean shouldPlayEffect = pref.loadBoolean("should_play_sfx");
        boolean shouldPlayMusic = pref.loadBoolean("should_play_music");

        if (shouldPlayEffect) {
            sfxIcon.setAlpha(1.f);
            HXSound.resume();
        } else {
            HXSound.pause();
            sfxIcon.setAlpha(.2f);
        }

        if (shouldPlayMusic) {
            musicIcon.setAlpha(1.f);
            HXMusic.resume(getContext());
        } else {
            musicIcon.setAlpha(.2f);
            HXMusic.pause();
        }
    }

    /**
     * Runs inside the base constructor, and the panel starts non-clickable so it ignores taps
     * until shown. TV devices hide both audio toggles.
     */
    @Override
    protected void setupView(final View view) {
        view.setOnClickListener(this);
        this.setOnClickListener(this);
        this.setClickable(false);
        startGameContainer = view.findViewById(R.id.fl_start_game_container);
        startGameIcon = view.findViewById(R.id.iv_Start_game);
        sfxIcon = view.findViewById(R.id.iv_sfx);
        musicIcon = view.findViewById(R.id.iv_music);
        sfxIcon.setOnClickListener(this);
        musicIcon.setOnClickListener(this);
        sfxIcon.setVisibility(VISIBLE);
        musicIcon.setVisibility(VISIBLE);
        if (App.isDeviceTv()) {
            sfxIcon.setVisibility(GONE);
            musicIcon.setVisibility(GONE);
        }

        // The view is not laid out yet, so the height here is 0; both show methods set the offset
        // again once the view is measured.
        setTranslationY(getHeight());
        updateIcons();
    }

    public void showAchivmentConatiner(BaseCardObj card) {
        try {
            // A current special card blocks the panel entirely.
            if (CardsUtils.getInstance().isCurrentSpecialCard(card))
                return;
            this.setClickable(true);

            shown = true;
            PrefsManager pref = PrefsManager.getInstance();
            // Counts openings, capped at 5: 4 becomes 5, and 5 stays 5.
            int num = pref.loadInt("achivment_counter_pressed_key");
            if (num < 5)
                num += 1;
            pref.saveInt("achivment_counter_pressed_key", num);
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);
        }

        // Achievement mode hides the start-game prompt and stops its bounce.
        try {
            setTranslationY(getHeight());
            setVisibility(VISIBLE);
            startGameIcon.setVisibility(GONE);
            startGameContainer.setVisibility(GONE);
            startGameIcon.clearAnimation();
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);
        }
        try {
            // Fills at most three titles; with fewer entries, the remaining text views keep
            // whatever they showed before.
            TextView first = findViewById(R.id.tv_achivment_first);
            if (App.getGameData().playerCurrAchivments.size() > 0)
                first.setText(App.getGameData().playerCurrAchivments.get(0).title);
            TextView second = findViewById(R.id.tv_achivment_second);
            if (App.getGameData().playerCurrAchivments.size() > 1)
                second.setText(App.getGameData().playerCurrAchivments.get(1).title);
            TextView third = findViewById(R.id.tv_achivment_third);
            if (App.getGameData().playerCurrAchivments.size() > 2)
                third.setText(App.getGameData().playerCurrAchivments.get(2).title);

            animate().translationY(0).setDuration(300).setInterpolator(new
                    DecelerateInterpolator()).start();
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);
        }
        // Outside the try blocks, so focus moves to the panel even if an earlier step failed and
        // was reported.
        this.requestFocus();
    }

    public void showGameStart() {

        try {
            BaseCardObj current = App.getCurrCard();
            // Returns only for a special card whose type is set and is not TUTORIAL, so tutorial
            // or untyped special cards still show. If the check throws, the error is reported and
            // the panel shows anyway.
            if (CardsUtils.getInstance().isCurrentSpecialCard(current) &&
                    current.type != null &&
                    current.type != Constants.enumCardType.TUTORIAL)
                return;
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);
        }
        try {
            // 800 ms per direction, reversing without end, until showAchivmentConatiner clears it.
            repeatingTranslation.setDuration(800);
            repeatingTranslation.setRepeatCount(Animation.INFINITE);
            repeatingTranslation.setRepeatMode(Animation.REVERSE);
            repeatingTranslation.setFillAfter(true);
            startGameIcon.startAnimation(repeatingTranslation);
            this.setClickable(true);

            shown = true;
            setTranslationY(getHeight());
            setVisibility(VISIBLE);
            startGameIcon.setVisibility(VISIBLE);
            startGameContainer.setVisibility(VISIBLE);
            TextView first = findViewById(R.id.tv_achivment_first);
            if (App.getGameData().playerCurrAchivments.size() > 0)
                first.setText(App.getGameData().playerCurrAchivments.get(0).title);
            TextView second = findViewById(R.id.tv_achivment_second);
            if (App.getGameData().playerCurrAchivments.size() > 1)
                second.setText(App.getGameData().playerCurrAchivments.get(1).title);
            TextView third = findViewById(R.id.tv_achivment_third);
            if (App.getGameData().playerCurrAchivments.size() > 2)
                third.setText(App.getGameData().playerCurrAchivments.get(2).title);

            animate().translationY(0).setDuration(300).setInterpolator(new
                    DecelerateInterpolator()).start();
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);
        }
        this.requestFocus();
    }

    public boolean getIsVisible() {
        return shown;
    }

    public void setToastView(CustomPropertyToastView toastV) {
        toastView = toastV;
    }

    /**
     * Same slide-down as a tap on the shown panel. setToastView must have been called first,
     * because toastView is clicked directly.
     */
    public void hideMe() {
        shown = false;
        toastView.performClick();
        this.setClickable(false);
        animate().translationY(getHeight()).setDuration(500)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new CustomAnimationFinishListener(startGameContainer, BottomAchivmentsView.this))
                .start();
    }

    @Override
    public void onClick(View v) {

        try {
            // The toggles are matched by id, flip their preference and reapply at once.
            if (sfxIcon.getId() == v.getId()) {
                PrefsManager pref = PrefsManager.getInstance();
                boolean shouldPlayEffect = pref.loadBoolean("should_play_sfx");
                pref.saveBoolean("should_play_sfx", !shouldPlayEffect);
                updateIcons();
                return;
            }
            if (musicIcon.getId() == v.getId()) {
                PrefsManager pref = PrefsManager.getInstance();
                boolean shouldPlayMusic = pref.loadBoolean("should_play_music");
                pref.saveBoolean("should_play_music", !shouldPlayMusic);
                updateIcons();
                return;
            }
            // Any other tap hides the panel only while it is shown; when hidden, taps do nothing.
            if (shown) {
                shown = false;
                toastView.performClick();
                this.setClickable(false);
                animate().translationY(getHeight()).setDuration(500)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(new CustomAnimationFinishListener(startGameContainer, this))
                        .start();
            }
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs after the base class has unregistered from the game loop and cleared the handler,
        // then releases the child view references.
        super.onDetachedFromWindow();
        try {
            startGameContainer = null;
            startGameIcon = null;
            sfxIcon = null;
            musicIcon = null;
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);
        }
    }
}
