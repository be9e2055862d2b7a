/*
 * Runs the main menu: it shows the player's name, age and the years summed over past deaths, lets
 * the player toggle music and sound effects, and moves to the game or grave screen. onCreateView
 * only looks up views. Click listeners, texts, grave icon visibility and the avatar's first
 * appearance all come from onGameLoop, which runs while the fragment is registered between onStart
 * and onStop. The music and SFX choices are read from and written to PrefsManager. updateIcons
 * redraws their ON/OFF labels from those stored values after each click and on each tick that has
 * a view.
 */
package com.selrania.doron.nirvana.NEW.activities.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.NEW.custom.CustomAvatarFigureView;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.huhx0015.hxaudio.audio.HXMusic;
import com.selrania.doron.nirvana.model.DeathObj;
import com.selrania.doron.nirvana.utils.CheckAccessibility;
import com.selrania.doron.nirvana.utils.SFXManager;
import com.selrania.doron.nirvana.utils.StringUtils;

public class MenuFrag extends Fragment implements View.OnClickListener, App.OnGameLoop {

    public static MenuFrag newInstance() {
        Bundle args = new Bundle();
        MenuFrag fragment = new MenuFrag();
        fragment.setArguments(args);
        return fragment;
    }

    LinearLayout sfxLayout;
    LinearLayout musicLayout;
    LinearLayout accessibilityLayout;

    TextView sfxText;
    TextView musicText;
    TextView yearsAliveText;
    TextView menuNameText;
    TextView menuAgeText;
    TextView restoreAccountText;
    LinearLayout startGameLayout;
    CustomAvatarFigureView avatarFigure;
    AppCompatImageView startGameIcon;

    AppCompatImageView graveIcon;
    AppCompatImageView logoIcon;


    /**
     * Reads the stored flags rather than any local state, so the labels match what was last saved:
     * ON in the high-contrast colour, OFF in red.
     */
    private void updateIcons() {
        int red = getResources().getColor(R.color.red);
        int lawGray = getResources().getColor(R.color.hight_contrast);
        boolean sfx = PrefsManager.getInstance().loadBoolean("should_play_sfx");
        sfxText.setTextColor(sfx ? lawGray : red);
        sfxText.setText(sfx ? "ON" : "OFF");
        boolean mus = PrefsManager.getInstance().loadBoolean("should_play_music");
        musicText.setTextColor(mus ? lawGray : red);
        musicText.setText(mus ? "ON" : "OFF");
    }

    public static int RC_SIGN_IN = 666;

    @Override
    public void onClick(View v) {

        // Both the logo and the start layout open the game. The checks are independent, so every
        // click is also tested against each view below.
        if ((logoIcon.getId() == v.getId()) || (startGameLayout.getId() == v.getId())) {
            ((GameActivityNew) getActivity()).moveToGameScreen();
        }
        if (graveIcon.getId() == v.getId()) {
            ((GameActivityNew) getActivity()).moveToGraveScreen();
        }


        // The new music value is the inverse of the stored one. Playback is resumed or paused only
        // if HXMusic isn't already in that state, and the value is saved afterwards. For example,
        // a stored true gives play false, which pauses music that is playing and stores false.
        if (musicLayout.getId() == v.getId()) {
            SFXManager.getInstance().prevPlaying = 0;
            boolean play = !PrefsManager.getInstance().loadBoolean("should_play_music");
            if (play) {
                if (!HXMusic.isPlaying()) {
                    HXMusic.resume(getContext());
                }
            } else if (!play) {
                if (HXMusic.isPlaying()) {
                    HXMusic.pause();
                }
            }
            PrefsManager.getInstance().saveBoolean("should_play_music", play);
            SFXManager.getInstance().handleNewCardSounds(getActivity());
            try {
                // The content description is set and announced only when the accessibility check
                // reports accessibility enabled, so spoken feedback follows each toggle.
                if (CheckAccessibility.isAccessibilityEnabled(getContext())) {
                    if (play) {
                        musicLayout.setContentDescription("Music is On");
                        musicLayout.announceForAccessibility("Music is On");
                    } else {
                        musicLayout.setContentDescription("Music is Off");
                        musicLayout.announceForAccessibility("Music is Off");
                    }
                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
        }

        // The SFX toggle works like the music one but touches no player: only the stored flag
        // changes before handleNewCardSounds runs.
        if (sfxLayout.getId() == v.getId()) {
            boolean play = !PrefsManager.getInstance().loadBoolean("should_play_sfx");
            PrefsManager.getInstance().saveBoolean("should_play_sfx", play);
            SFXManager.getInstance().handleNewCardSounds(getActivity());
            if (CheckAccessibility.isAccessibilityEnabled(getContext())) {
                if (play) {
                    sfxLayout.setContentDescription("SFX is On");
                    sfxLayout.announceForAccessibility("SFX is On");
                } else {
                    sfxLayout.setContentDescription("SFX is Off");
                    sfxLayout.announceForAccessibility("SFX is Off");
                }
            }
        }

        // Runs after every click, navigation included, so the labels reflect any toggle above.
        updateIcons();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only looks up views and sets their initial state. Listeners are attached later in
        // onGameLoop, so taps before the first tick do nothing.
        View v = inflater.inflate(R.layout.main_activity_v2, container, false);

        accessibilityLayout = v.findViewById(R.id.llacccessibility);
        yearsAliveText = v.findViewById(R.id.tv_yearsAlive);


        graveIcon = v.findViewById(R.id.iv_grave);


        musicText = v.findViewById(R.id.tv_music);
        sfxText = v.findViewById(R.id.tv_sfx);


        musicLayout = v.findViewById(R.id.ll_music);
        menuNameText = v.findViewById(R.id.tv_menu_name);
        menuAgeText = v.findViewById(R.id.tv_menu_age);
        avatarFigure = v.findViewById(R.id.menu_avatar);
        restoreAccountText = v.findViewById(R.id.btn_account_restor);
        // Stays invisible until onGameLoop has updated it and made it visible.
        avatarFigure.setVisibility(View.INVISIBLE);

        sfxLayout = v.findViewById(R.id.ll_sfx);
        startGameIcon = v.findViewById(R.id.iv_Start_game);
        logoIcon = v.findViewById(R.id.iv_main_activity_logo);

        startGameLayout = v.findViewById(R.id.rl_start_game);
        // Gives the start layout initial focus, so key or D-pad navigation begins there.
        startGameLayout.requestFocus();
        avatarFigure.isMainActivity(true);

        return v;
    }


    @Override
    public void onGameLoop() {

        // Ticks that arrive while the fragment has no view are skipped.
        if (getView() != null) {

            try {
                // The same listeners are set again on every tick, which replaces each one with
                // itself.
                restoreAccountText.setOnClickListener(this);
                logoIcon.setOnClickListener(this);
                musicLayout.setOnClickListener(this);
                sfxLayout.setOnClickListener(this);
                graveIcon.setOnClickListener(this);
                startGameLayout.setOnClickListener(this);
                updateIcons();

                // The icon is hidden first, then shown only if at least one death is recorded. If
                // the data can't be read, it stays hidden.
                graveIcon.setVisibility(View.GONE);
                try {
                    if (App.getGameData().playerDeadBodiesArr.size() > 0)
                        graveIcon.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    StringUtils.sendExceptionToMail(e);
                }


                // The icon slides 50px right and back, 800ms each way, without end. Only the
                // first tick starts it; later ticks leave it running.
                TranslateAnimation anim = new TranslateAnimation(0, 50, 0, 0);
                anim.setDuration(800);
                anim.setRepeatCount(TranslateAnimation.INFINITE);
                anim.setRepeatMode(TranslateAnimation.REVERSE);
                anim.setFillAfter(true);
                if (startGameIcon.getAnimation() == null)
                    startGameIcon.startAnimation(anim);


                menuNameText.setText(App.getGameData().playerName);
                // An age of 34, for example, shows "34 Years".
                menuAgeText.setText(String.valueOf(App.getGameData().playerAge + " Years"));


                // The same sum as the grave screen's total: ages 20 and 55 show "75" here, without
                // the suffix.
                int yearsAlive = 0;
                try {
                    for (DeathObj deadBody : App.getGameData().playerDeadBodiesArr) {
                        yearsAlive += deadBody.age;
                    }
                } catch (Exception e) {
                    StringUtils.sendExceptionToMail(e);
                }
                yearsAliveText.setText(String.valueOf(yearsAlive));

                //Blind support
                accessibilityLayout.setContentDescription("You lived "+
                        + yearsAlive +"out of " +"750 years in total");
                startGameLayout.setContentDescription("your name is, " + menuNameText.getText().toString() + ","
                        + "you are, " + App.getGameData().playerAge + "years old,"
                        + "click to start a game.");

                // The avatar is refreshed on each tick and only then made visible, which ends the
                // hidden state set in onCreateView.
                avatarFigure.onGameLoop();
                avatarFigure.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
        }
    }

    /**
     * The entrance animations replay on every resume, not just the first.
     */
    @Override
    public void onResume() {
        super.onResume();
        YoYo.with(Techniques.BounceInUp).duration(400).
                playOn(musicLayout);
        YoYo.with(Techniques.BounceInUp).duration(400).
                playOn(sfxLayout);


        YoYo.with(Techniques.SlideInLeft).duration(400).
                playOn(graveIcon);
        startGameLayout.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(400).
                playOn(startGameLayout);

    }


    @Override
    public void onStart() {
        super.onStart();

        // A failed registration is reported, and the first-run block below still runs.
        try {
            App.registerAsListener(this);
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        try {
            // Toggles both settings once on first run, flipping the stored music and SFX settings
            // through the normal click handler; the listeners are not set until the first loop
            // tick. The flag is saved afterwards, so this happens only once. The views already
            // exist here because onCreateView runs before onStart.
            if (!PrefsManager.getInstance().loadBoolean("first_time_sounds_bug")) {
                onClick(musicLayout);
                onClick(sfxLayout);
                PrefsManager.getInstance().saveBoolean("first_time_sounds_bug", true);
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops ticks while the menu is stopped. onStart registers again.
        App.unregisterAsListener(this);
    }

}
