/*
 * Runs the menu screen: a child InterfaceFrag placed in R.id.fl_main_activity_interface shows one
 * swipeable card, and this fragment, passing itself in as the OnGuiActionBeingMade listener,
 * reacts to it through onScrollToAnswear (a title preview while dragging) and onGuiActionBeenMade
 * (the finished swipe). onResume fills the two shared static cards, replaces the child
 * synchronously, then starts it on the what's-new card or the main card depending on a saved flag.
 * A finished swipe on the main card is queued as an OnGuiRunnable that moves the activity to the
 * game or the user-stats screen. The activity is reached through activityRef: onResume sets it,
 * onPause clears it and cleanupResources nulls it. The music and SFX rows flip saved preferences
 * and repaint their labels.
 */
package com.selrania.doron.nirvana.activities.menu_frags;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.activities.MainActivity;
import com.selrania.doron.nirvana.activities.PrivacyPolicyActivity;
import com.selrania.doron.nirvana.activities.game_fragments.BaseFragment;
import com.selrania.doron.nirvana.activities.game_fragments.InterfaceFrag;
import com.selrania.doron.nirvana.enums.eActionDirection;
import com.selrania.doron.nirvana.enums.eCardsKeyType;
import com.selrania.doron.nirvana.model.ActionObj;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.session.MusicHandler;
import com.selrania.doron.nirvana.session.eSoundLayerType;
import com.selrania.doron.nirvana.utils.AnalyticMgr;
import com.selrania.doron.nirvana.utils.GamePrefs;
import com.selrania.doron.nirvana.utils.custom_views.TypeFaceUtil;
import com.selrania.doron.nirvana.utils.custom_views.TypefaceTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainFragment extends BaseFragment implements InterfaceFrag.OnGuiActionBeingMade {

    RotateAnimation rotateAnimation;
    /**
     * Static, so it outlives any one fragment; OnGuiRunnable sets it to true just before a left
     * swipe opens the user-stats screen, and this class never sets it back.
     */
    public static boolean isGoingToUserState = false; //flag to indicate that user wants to move to user stat screen
    /**
     * Used as the title of whatsNewCard, which onResume assigns on every resume.
     */
    private static final String WHATS_NEW_STR = "- THIS VERSION -\n\n" + "+ Added Achievements system\n(click the avatar)\n"  + "+ Suggest a card with answers\n\n"
    + "- NEXT VERSIONS -\n\n"+ "+ Zen mode\n" + "+ More cards\n";
    /**
     * Both cards are static and shared by every instance, so onResume rewrites their title, type
     * and id each time rather than relying on earlier values.
     */
    private static final BaseCardObj whatsNewCard = new BaseCardObj();
    private static final BaseCardObj mainActivityCard = new BaseCardObj();

    public static boolean hasSeenMainActivityOnce = false;

    RelativeLayout alphaContainer;
    TextView userStateText;
    TextView musicText;
    TextView sfxText;
    LinearLayout musicLayout;
    LinearLayout sfxLayout;

    WeakReference<MainActivity> activityRef;

    /**
     * True while the main card is showing and false while the what's-new card is;
     * onScrollToAnswear updates the title preview only when it is true.
     */
    boolean isMainActivityState = true;


    /**
     * Any failure here is caught and printed, including a cleared or null activity reference, so
     * the move silently does nothing between onPause and the next onResume.
     */
    private void fadeOutAndMoveToGameFrag(){
        try{
            activityRef.get().moveToGameFrag();

        }catch (Exception e){e.printStackTrace();}

    }



    /**
     * The activity is held only through a WeakReference and not through the arguments Bundle. A
     * fragment recreated by the system therefore gets a null activityRef until onResume sets it.
     */
    public static MainFragment newInstance(MainActivity activity){
        final Bundle args = new Bundle();
        final MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        fragment.activityRef = new WeakReference<>(activity);
        return fragment;
    }

    /**
     * Reads the saved music flag and paints the label cyan "ON" or red "OFF"; initViews calls it,
     * and so does the music click after the new value is saved.
     */
    private void updateMusicState(){
        //Music state
        String musicState = "ON";
        int musicTextColor = Color.parseColor("#00ffff");
        if(!GamePrefs.getInstance().loadShouldPlayMusic()){
            musicState = "OFF";
            musicTextColor = Color.parseColor("#f30000");
        }
        musicText.setTextColor(musicTextColor);
        musicText.setText(musicState);
    }
    private void updateSfxState(){
        //SFX state
        String sfxState = "ON";
        int sfxTextColor = Color.parseColor("#00ffff");

        if(!GamePrefs.getInstance().loadShouldPlaySfx()){
            sfxState = "OFF";
            sfxTextColor = Color.parseColor("#f30000");
        }
    sfxText.setTextColor(sfxTextColor);
    sfxText.setText(sfxState);

}


    @Override
    protected void initViews(View v) {

        alphaContainer = v.findViewById(R.id.alpha_container);
        musicText = (TypefaceTextView) v.findViewById(R.id.tv_music);
        sfxText = (TypefaceTextView) v.findViewById(R.id.tv_sfx);
        musicLayout = v.findViewById(R.id.ll_music);
        sfxLayout = v.findViewById(R.id.ll_sfx);
        // The preference is saved before the label refresh and before the analytics label reloads
        // it, so both reflect the new value: music on, tap, save false, label shows red OFF, event
        // label "MUSIC OFF".
        musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    GamePrefs.getInstance().saveShouldPlayMusic(!GamePrefs.getInstance().loadShouldPlayMusic());
                    updateMusicState();
                    MusicHandler.getInstance().handleSoundEnableDisAbled();
                    AnalyticMgr.trackEvent("MUSIC",
                            "MUSIC TAP",
                            GamePrefs.getInstance().loadShouldPlayMusic() ? "MUSIC ON" : "MUSIC OFF",
                            -1);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Same save, repaint and report order as the music row, applied to the SFX preference.
        sfxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                GamePrefs.getInstance().saveShouldPlaySfx(!GamePrefs.getInstance().loadShouldPlaySfx());
                updateSfxState();
                MusicHandler.getInstance().handleSoundEnableDisAbled();
                AnalyticMgr.trackEvent("SFX",
                "SFX TAP",
                GamePrefs.getInstance().loadShouldPlaySfx() ? "SFX ON" : "SFX OFF",
                -1);
            }
        });

        userStateText = v.findViewById(R.id.tvUserState);
        TextView title = v.findViewById(R.id.tv_main_activity_title);
        title.setTypeface(TypeFaceUtil.getTypeFace("press_start_regular.ttf"));
        userStateText.setTypeface(TypeFaceUtil.getTypeFace("press_start_regular.ttf"));
        // The user-stats container in this layout is hidden; that screen is reached through
        // MainActivity.moveToUserStatFrag instead.
        v.findViewById(R.id.fl_user_stats_frag).setVisibility(View.GONE);
        new ArrayList<>(GamePrefs.getInstance().loadDeathsOfUserFromDevice());
        TextView policy = v.findViewById(R.id.tv_policy);
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyPolicyActivity.startActivity();
            }
        });

        // loadGameFromDisc can return null (onScrollToAnswear tests for it); calling getName on
        // null then throws, and the empty catch keeps this default name.
        String gameNameStr = "Game of life";
        try {
            gameNameStr = GamePrefs.getInstance().loadGameFromDisc().getName();
        }catch (Exception e){
        }
        userStateText.setText(gameNameStr);


        //setup title text
        title.setText("NIRVANA");

        //Set state of music and sfx mode:
        updateMusicState();
        updateSfxState();
    }

    @Override
    public void cleanupResources() {
        // This nulls the reference as well as clearing it. Until the next onResume,
        // activityRef.get() calls in fadeOutAndMoveToGameFrag throw NullPointerException, which
        // that method catches.
        if(activityRef != null){activityRef.clear(); activityRef = null;}
        rotateAnimation = null;
        alphaContainer = null;
        userStateText = null;
    }

    /**
     * Returns null if the lookup throws or the container holds no fragment, for example before
     * onResume has committed the child.
     */
    public InterfaceFrag getInterfaceFrag(){
        InterfaceFrag frag = null;
        try {
            frag = (InterfaceFrag) this.getChildFragmentManager().findFragmentById(R.id.fl_main_activity_interface);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  frag;
    }

    @Override
    public void onGuiActionBeenMade(final BaseCardObj card, final eActionDirection direction) {
        // A null card is ignored. The what's-new card saves the flag as false so later resumes
        // open on the main card, then swaps the child to the main card in place; any other card
        // starts navigation.
        if(card != null) {
            if (card.cardType == eCardsKeyType.WHATS_NEW) {
                GamePrefs.getInstance().saveShowWhatsNew(false);
                TextView title = this.getView().findViewById(R.id.tv_main_activity_title);
                title.setText("NIRVANA");
                this.isMainActivityState = true;
                getInterfaceFrag().showNewCard(mainActivityCard,new ArrayList<>());
            } else if (getInterfaceFrag().getView() != null) {
                // Posted to the child's view so the screen switch runs on a later pass of the UI
                // thread, after the child's own swipe handling returns; if the child has no view,
                // the swipe is dropped.
                getInterfaceFrag().getView().post(new OnGuiRunnable(this, direction));
            }
        }
    }

    /**
     * Static, with only a weak link to the fragment, so a queued runnable does not keep a
     * destroyed fragment alive and does nothing if the fragment has already been collected.
     */
    private static class OnGuiRunnable implements Runnable{

        WeakReference<MainFragment> fragmentRef;
        eActionDirection direction;

        OnGuiRunnable(MainFragment fragment, eActionDirection direction){
            fragmentRef = new WeakReference<>(fragment);
            this.direction = direction;
        }


        @Override
        public void run() {
            if(fragmentRef == null || fragmentRef.get() == null){return;}
            // Only a LEFT swipe with at least one recorded death opens the user-stats screen,
            // followed by the game move; LEFT with no deaths, RIGHT or any other direction goes
            // straight to the game, matching the labels onScrollToAnswear shows.
            if(direction == eActionDirection.LEFT) {
                if(!GamePrefs.getInstance().loadDeathsOfUserFromDevice().isEmpty()) {
                    try {
                        isGoingToUserState = true;
                        ((MainActivity)fragmentRef.get().getActivity()).moveToUserStatFrag();
                        fragmentRef.get().fadeOutAndMoveToGameFrag();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    fragmentRef.get().fadeOutAndMoveToGameFrag();
                }
            }else{
                fragmentRef.get().fadeOutAndMoveToGameFrag();
            }
            // Clearing the reference makes a second run stop at the guard above.
            fragmentRef.clear();
        }

    }

    @Override
    public void onPause(){
        super.onPause();
        // The reference is cleared but not nulled; onResume sets it again.
        if(activityRef != null){activityRef.clear();}
        // Both theme layers are paused while the menu is not in front; onResume restarts only the
        // first one, and only on the main-card path.
        com.selrania.doron.nirvana.session.MusicHandler.getInstance().pause(eSoundLayerType.FIRST_THEME);
        com.selrania.doron.nirvana.session.MusicHandler.getInstance().pause(eSoundLayerType.SECOND_RANDOM_PIANO_THEMES);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the reference that onPause cleared or cleanupResources nulled, taking it from
        // the activity now hosting the fragment.
        activityRef = new WeakReference<>((MainActivity) getActivity());
        //start object handling part:
        com.selrania.doron.nirvana.utils.AnalyticMgr.setCurrentScreenTitle("MENU SCREEN");

        try {
            whatsNewCard.cardTitle =WHATS_NEW_STR;
            mainActivityCard.cardTitle = "SWIPE TO START";
            whatsNewCard.cardType = eCardsKeyType.WHATS_NEW;
            mainActivityCard.cardType = eCardsKeyType.MAIN_ACTIVITY;
            mainActivityCard.Id = "main_activity";

            // commitNow runs the replace synchronously, so getInterfaceFrag in the block below can
            // already find the new child; an asynchronous commit would leave it null at that
            // point.
            this.getChildFragmentManager().beginTransaction().replace(R.id.fl_main_activity_interface, InterfaceFrag.newInstance(this, 1, true)).commitNow();
        }catch (Exception e){e.printStackTrace();}

        ///Loading the right screen after transaction
        try {
            // What's-new path: the title changes and the state flag turns false, so scrolling does
            // not rewrite the title; music is left paused. Main path: the piano layer stays paused
            // and the menu theme plays on the first layer.
            if(GamePrefs.getInstance().loadShowWhatsNew()){
                TextView title = this.getView().findViewById(R.id.tv_main_activity_title);
                title.setText("WHATS NEW");

                this.isMainActivityState = false;
                getInterfaceFrag().startGame(whatsNewCard);
            }else {
                isMainActivityState = true;
                getInterfaceFrag().startGame(mainActivityCard);
                com.selrania.doron.nirvana.session.MusicHandler.getInstance().pause(eSoundLayerType.SECOND_RANDOM_PIANO_THEMES);

                com.selrania.doron.nirvana.session.MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.FIRST_THEME, R.raw.menu_theme);
            }
        }catch (Exception e){e.printStackTrace();}


    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity_v2;
    }

    @Override
    public void onScrollToAnswear(ActionObj obj, eActionDirection direction) {
        // Picks the title shown while a card is dragged. With deaths recorded: LEFT shows "GRAVE
        // YARD", and RIGHT shows "CONTINUE" if a saved game also loads. With no deaths both show
        // "START GAME", even when a saved game exists. Any other direction shows "NIRVANA".
        try {
            if(isMainActivityState) {
                boolean shouldGoToGraveYard = GamePrefs.getInstance().loadDeathsOfUserFromDevice().size() > 0;
                String resultText = "NIRVANA";
                if (direction != null && direction == eActionDirection.LEFT) {
                    resultText = (shouldGoToGraveYard) ? "GRAVE YARD" : "START GAME";
                }
                if (direction != null && direction == eActionDirection.RIGHT) {
                    resultText = ((GamePrefs.getInstance().loadGameFromDisc() != null) &&
                            shouldGoToGraveYard) ? "CONTINUE" :"START GAME";
                }


                //update text:
                try {
                    ///Play the swipe sound matching the direction
                    if (direction == eActionDirection.LEFT) {
                        com.selrania.doron.nirvana.session.MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.FURTH_CURRENT_EFFECT, R.raw.action_left);
                    } else {
                        // Any direction other than LEFT, null included, plays the right-swipe
                        // sound.
                        com.selrania.doron.nirvana.session.MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.FURTH_CURRENT_EFFECT, R.raw.action_right);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The sound block has its own catch, so a playback failure still lets the title
                // update below run.
                TextView title = this.getView().findViewById(R.id.tv_main_activity_title);
                title.setText(resultText);
            }
        }catch (Exception ex){ex.printStackTrace();}
    }
}
