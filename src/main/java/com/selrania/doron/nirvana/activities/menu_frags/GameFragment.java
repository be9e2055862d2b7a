/*
 * Runs the main card-game screen. It loads the saved Game or creates a new one, places three child
 * fragments (action list, age panel, card interface) into their containers in onResume, and then
 * starts play from the last card or a newly drawn one. InterfaceFrag reports each swipe to
 * onGuiActionBeenMade. That method saves the game, shows the action's toast, plays the move and
 * fetches the next card, then updates backgrounds, music, stats and death records. On a death the
 * Game is set to null and null is written to GamePrefs, so the next initializeGameObj starts a new
 * life. A Handler loop checks the stat values every three seconds.
 */
package com.selrania.doron.nirvana.activities.menu_frags;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.CardFeedbackEndPointTask;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.activities.MainActivity;
import com.selrania.doron.nirvana.activities.SuggestCardActivity;
import com.selrania.doron.nirvana.activities.UserFeedbackActivity;
import com.selrania.doron.nirvana.activities.game_fragments.ActionListFrag;
import com.selrania.doron.nirvana.activities.game_fragments.AgeFrag;
import com.selrania.doron.nirvana.activities.game_fragments.BaseFragment;
import com.selrania.doron.nirvana.activities.game_fragments.InterfaceFrag;
import com.selrania.doron.nirvana.enums.eActionDirection;
import com.selrania.doron.nirvana.enums.eCardActionType;
import com.selrania.doron.nirvana.enums.eCardsKeyType;
import com.selrania.doron.nirvana.game_model.Game;
import com.selrania.doron.nirvana.model.ActionObj;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.model.CardFeedbackRequest;
import com.selrania.doron.nirvana.model.DeathObj;
import com.selrania.doron.nirvana.model.RatingComplex;
import com.selrania.doron.nirvana.session.CardsPrefs;
import com.selrania.doron.nirvana.session.GlobalSession;
import com.selrania.doron.nirvana.session.MusicHandler;
import com.selrania.doron.nirvana.session.StoryModeUtil;
import com.selrania.doron.nirvana.session.UserInfoSaver;
import com.selrania.doron.nirvana.session.eSoundLayerType;
import com.selrania.doron.nirvana.utils.AnalyticMgr;
import com.selrania.doron.nirvana.utils.GamePrefs;
import com.selrania.doron.nirvana.utils.ImageViewAnimation;
import com.selrania.doron.nirvana.utils.Logger;
import com.selrania.doron.nirvana.utils.NameUtils;
import com.selrania.doron.nirvana.utils.OutFitMgr;
import com.selrania.doron.nirvana.utils.ShowGameMessageMng;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

/**
 * InterfaceFrag calls back into this class through OnGuiActionBeingMade: onScrollToAnswear while a
 * card is dragged and onGuiActionBeenMade once it is swiped. Most steps sit in their own try
 * block, so one failing view or lookup does not stop the steps after it.
 */
public class GameFragment extends BaseFragment implements InterfaceFrag.OnGuiActionBeingMade {

    /**
     * Passed to startActivityForResult for the share chooser. onActivityResult matches on this
     * code alone to set addBreathOfLifeAfterShare.
     */
    private static final int SHARE_REQUEST_CODE = 3;
    /**
     * Static, so the last chosen theme resource outlives this fragment instance. startGame and
     * onGuiActionBeenMade set it from the card type, and playMusic compares it with
     * prevCurrentPlayTheme.
     */
    public static int currentThemePlaying = R.raw.game_theme;

    /**
     * Set after each swipe to the new card's Id and the swiped card's Id, and read when the report
     * dialog is sent. They stay empty until the first swipe of the process.
     */
    private static String currentCardIDForFeedback = "";
    private static String currentPreviousCardIDForFeedback = "";
    /**
     * Set by the share result and by swiping the watch-ad card right. onResume consumes each flag
     * after startGame, granting "breathOfLife" and clearing it. Being static, the flags survive
     * this fragment being recreated while the other activity is in front.
     */
    private static boolean addBreathOfLifeAfterShare = false;
    private static boolean addBreathOfLifeAfterAds = false;
    ActionListFrag actionsFrag;
    AgeFrag ageFrag;
    InterfaceFrag interfaceFrag;
    /**
     * Created once in startGame while null, and used to drive ActionsRunnable. cleanupResources
     * sets it back to null.
     */
    Handler actionsHandler;
    /**
     * Popup holding the suggest and report choices. It starts GONE, btnFeedbackCard shows it, and
     * each of its buttons hides it again.
     */
    LinearLayout popRoot;
    AppCompatImageView closeButton;
    private WeakReference<MainActivity> actRef;
    private ShowGameMessageMng messageMng;
    private Game game;
    private TextView tvNextCardToolDebug;
    private Dialog feedBackDialogCard;
    private AppCompatImageView flBlackSCreen;
    private AppCompatImageView ivCutsomBg;
    private View btnFeedbackCard;
    private Button btnShowTools;
    private FrameLayout flFeedBackRegular;
    private boolean hasSentHuntedHouseForThisSession = false;
    private boolean hasSentSphinixForThisSession = false;
    /**
     * Resource id of the background now shown. Starting at -1 means the first handleBackgrounds
     * call always animates, even when the chosen id is 0.
     */
    int currentBgId = -1;
    /**
     * Snapshot of the stat values ActionsRunnable saw last. onResume seeds HEALTH, JOY, SOCIAL and
     * MONEY with 50 while the map is empty.
     */
    private HashMap<eCardActionType, Integer> previousActions = new HashMap<>();
    View suggestButton;
    View reportButton;

    /**
     * -1 means this instance has started no theme yet, so the first playMusic call always plays.
     */
    private int prevCurrentPlayTheme = -1;

    public GameFragment() { }

    /**
     * Polls the game's stat values and refreshes the action list when any of them moved. It holds
     * the fragment weakly, so the pending post does not keep the fragment alive.
     */
    private static class ActionsRunnable implements Runnable {

        private WeakReference<GameFragment> fragRef;

        ActionsRunnable(GameFragment frag) {
            fragRef = new WeakReference<>(frag);
        }

        @Override
        public void run() {
            // The repost at the end sits inside this check. Once the fragment is collected, or the
            // game or its action map is null, the loop stops for good.
            if (fragRef != null && fragRef.get() != null && fragRef.get().game != null && fragRef.get().game.getUserActions() != null) {
                try {
                    boolean hasWorldChanged = false;
                    for (eCardActionType act: fragRef.get().game.getUserActions().keySet()) {
                        // Each key from the game is checked against the snapshot. A key missing
                        // from previousActions gives null and so counts as a change.
                        if (fragRef.get().game.getUserActions().get(act) != fragRef.get().previousActions.get(act)) {
                            hasWorldChanged = true;
                        }
                    }

                    if (hasWorldChanged) {
                        if (fragRef.get().getActionsFrag() != null && fragRef.get().game != null) {
                            fragRef.get().getActionsFrag().updateActions(fragRef.get().game.getUserActions());
                        }
                    }

                    // The snapshot is replaced on every pass, whether or not anything changed, so
                    // the next pass only reacts to new changes.
                    fragRef.get().previousActions.clear();
                    fragRef.get().previousActions.putAll(fragRef.get().game.getUserActions());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is the only place the loop continues: it posts itself again after 3000 ms.
                fragRef.get().actionsHandler.postDelayed(this, 3000);
            }
        }
    }

    /**
     * Picks the background in two passes: the quest sets a background and mask colour first, then
     * the card type may override either one. For example, in the prison quest a death card ends
     * with bg_death and the base mask, while a card type not listed in the second switch keeps
     * bg_prison. With no quest match and no type match, finalresID stays 0.
     */
    private void handleBackgrounds(BaseCardObj card) {
        if (card != null) {
            try {
                eCardsKeyType currentCardKey = card.cardType;
                int finalresID = 0;
                Drawable master_overLayBG = null;
                // The regular_bg overlay is loaded through the themed overload on API 21 and up,
                // and the older call below that. If loading fails, a null overlay is set.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        master_overLayBG = getResources().getDrawable(R.drawable.regular_bg, getActivity().getTheme());
                    } else {
                        master_overLayBG = getResources().getDrawable(R.drawable.regular_bg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The base mask is set before the quest switch, so any quest not listed falls back
                // to it.
                getActionsFrag().setMaskColors(R.color.base_background);
                switch (game.getQuest()) {
                    case prison_pack:
                        finalresID = R.drawable.bg_prison;
                        getActionsFrag().setMaskColors(R.color.base_background_prison);
                        break;
                    case zombi_pack:
                        finalresID = R.drawable.bg_zombie;
                        getActionsFrag().setMaskColors(R.color.base_background_zombi);
                        break;
                        default:
                            getActionsFrag().setMaskColors(R.color.base_background);
                            break;
                }

                // Card types not listed here, zombi_pack among them, keep whatever background the
                // quest switch chose.
                switch (currentCardKey) {
                    case narator_pack:
                    case beta:
                    case new_packs:
                    case creator_talk:
                    case lost_soul_talk:
                    case end_game:
                        finalresID = R.drawable.bg_limbo;
                        break;
                    case death:
                    case death_talk:
                        finalresID = R.drawable.bg_death;
                        getActionsFrag().setMaskColors(R.color.base_background);
                        break;
                    case sphinx_talk:
                        finalresID = R.drawable.bg_sphinx;
                        if (!hasSentSphinixForThisSession) {
                            hasSentSphinixForThisSession = true;
                        }
                        break;
                    case prison_pack:
                        getActionsFrag().setMaskColors(R.color.base_background_prison);
                        finalresID = R.drawable.bg_prison;
                        break;
                    case hunted_house:
                        finalresID = R.drawable.bg_haunted;
                        if (!hasSentHuntedHouseForThisSession) {
                            hasSentHuntedHouseForThisSession = true;
                        }
                        break;
                }

                // setBackground exists from API 16. The overlay is set again on every call, even
                // when the animated image does not change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ivCutsomBg.setBackground(master_overLayBG);
                } else {
                    ivCutsomBg.setBackgroundDrawable(master_overLayBG);
                }

                // The change is animated only when the resource differs. Two limbo cards in a row
                // animate once; the second call finds currentBgId already equal.
                if (currentBgId != finalresID) {
                    ImageViewAnimation.ImageViewAnimatedChange(getContext(), ivCutsomBg, finalresID);
                    currentBgId = finalresID;
                }

                // The age panel and action-list visibility are refreshed here as well. Because of
                // this, every caller of handleBackgrounds also updates them.
                getAgeFragment().updateAge(game, currentCardKey);
                updateActionListVisibilityState(card);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies per-card fixes. A title containing "#TIME" reinitialises progress, and the tutorial
     * card with Id "0001" replaces the game with a new Game. Each step has its own try, so a null
     * card only skips the steps that read it.
     */
    private void handleTutorialPathces(BaseCardObj newCard) {
        try {
            if (newCard != null) {
                if (!TextUtils.isEmpty(newCard.cardTitle)) {
                    if (newCard.cardTitle.contains("#TIME")) {
                        game.getPrpgress().init();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            getAgeFragment().setName(game.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            getAgeFragment().updateAge(game, newCard.cardType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The age panel above was updated from the old game before this replacement, so for
            // this card it still shows the previous game's values.
            if (newCard != null && newCard.cardType == eCardsKeyType.tutorial && "0001".equals(newCard.Id)) {
                game = null;
                game = new Game();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the debug tools first, then loads the saved game. Null on disk means no game is in
     * progress, because deaths and resets save null, so a new Game is built with a random gender
     * and name.
     */
    private void initializeGameObj() {
        try {
            updateFromToolsFragment();

            GamePrefs prefs = GamePrefs.getInstance();
            game = prefs.loadGameFromDisc();
            if (game == null) {
                game = new Game();
                // reset the outfit settings for the new game
                OutFitMgr.getInstance().setOutfitTheme("");
                OutFitMgr.getInstance().saveStyle(-1);
                ArrayList<String> gender = new ArrayList<>();
                // A 50/50 pick. The gender property is set before the name is generated, because
                // the name call reads getIsAvatarMale.
                if (new Random().nextBoolean()) {
                    gender.add("boy");
                } else {
                    gender.add("girl");
                }
                game.setUserProperties(gender);
                game.setUserName(NameUtils.getRandomName(game.getIsAvatarMale()));
            }
            getAgeFragment().setName(game.getUserName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the activity is kept, and only weakly. It is not put in the arguments bundle, so a
     * fragment recreated by the system has a null actRef until onResume sets it.
     */
    public static GameFragment newInstance(MainActivity act) {
        Bundle args = new Bundle();

        GameFragment fragment = new GameFragment();
        fragment.setArguments(args);
        fragment.actRef = new WeakReference<MainActivity>(act);
        return fragment;
    }


    private void playMusic() {
        // Example: game_theme then god_theme plays both; a second god_theme call does nothing. The
        // comparison is with the value this instance last started, not with what MusicHandler is
        // playing.
        if (prevCurrentPlayTheme == -1 || (currentThemePlaying != prevCurrentPlayTheme)) {
            // only restart the main theme when it has changed
            MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.FIRST_THEME, currentThemePlaying);
            prevCurrentPlayTheme = currentThemePlaying;
        }
    }

    /**
     * Posted to flFeedBackRegular, so it runs on the UI thread after the view is attached. It
     * shows the general feedback button once at least five deaths are stored. onGuiActionBeenMade
     * saves the death before posting, so the fifth recorded death is enough to reveal the button.
     */
    private static class feedBackRunn implements Runnable {
        WeakReference<GameFragment> fragRef;

        feedBackRunn(GameFragment frag) {
            fragRef = new WeakReference<GameFragment>(frag);
        }

        @Override
        public void run() {
            if (fragRef != null && fragRef.get() != null) {
                try {
                    if (GamePrefs.getInstance().loadDeathsOfUserFromDevice().size() >= 5) {
                        fragRef.get().flFeedBackRegular.setVisibility(View.VISIBLE);
                        fragRef.get().flFeedBackRegular.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.FURTH_CURRENT_EFFECT, R.raw.button_press_sound);
                                UserFeedbackActivity.startActivity();
                            }
                        });
                        // Dropping the reference after wiring leaves nothing held once the button
                        // is set up. Below five deaths the reference is kept, and the runnable
                        // simply ends.
                        fragRef.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showFeedBackBtn() {
        try {
            flFeedBackRegular.post(new feedBackRunn(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings the screen to a playable state, in this order. It loads or creates the game and
     * resumes the last card or draws a new one. It applies tutorial patches and the story-mode
     * override, then adds timed stat changes and hands the card to InterfaceFrag. Next come
     * backgrounds, the poll loop, a save and the stat display, and last the avatar panel and theme
     * music.
     */
    private void startGame() {
        try {
            initializeGameObj();
            BaseCardObj card = null;
            eActionDirection lastDirection = null;
            try {
                lastDirection = game.lastDirection;
                // Card "28" is never resumed; a fresh card is drawn instead. A null lastCardID
                // throws here and is caught, leaving card null, which also leads to a fresh draw.
                if (!game.lastCardID.equals("28")) {
                    card = CardsPrefs.getInstance().getCardByID(game.lastCardID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (card == null) {
                // Drawing is tried a second time if the first call returns null. Both calls pass a
                // null previous card.
                card = game.getNewCard(card, lastDirection);
                if (card == null) {
                    card = game.getNewCard(card, lastDirection);
                }

                if (card != null) {
                    if (card.cardType != null) {
                        // The birth animation and new-game music play only when a card had to be
                        // drawn, not when one was resumed, and only for card types outside this
                        // list.
                        if (card.cardType != eCardsKeyType.creator_talk
                                && card.cardType != eCardsKeyType.tutorial
                                && card.cardType != eCardsKeyType.new_packs
                                && card.cardType != eCardsKeyType.beta
                                && card.cardType != eCardsKeyType.lost_soul_talk
                                && card.cardType != eCardsKeyType.end_game) {
                            messageMng.showBirthAnimation(game.getIsAvatarMale(), game.getName(), getContext());
                            MusicHandler.getInstance().playNewGame();
                        }
                    }
                }
            }

            handleTutorialPathces(card);

            ArrayList<BaseCardObj> overriden = new ArrayList<>();
            // The story-mode session may put cards into the list; the first one replaces the
            // chosen card. handleTutorialPathces above has already run on the card chosen before
            // this override.
            GlobalSession.getInstance().overrideCardsForStoryMode(overriden);
            if (!overriden.isEmpty()) {
                card = overriden.get(0);
            }
            overriden.clear(); // free some memory

            if (card != null && card.cardType != null && card.cardType != eCardsKeyType.creator_talk
                    && card.cardType != eCardsKeyType.lost_soul_talk) {
                getAgeFragment().updateAge(game, card.cardType);
            }

            if (card != null) {
                updateActionListVisibilityState(card);
            }

            // Timed amounts are added on every startGame, which means on every visible onResume.
            // Example: timedActionList HEALTH = -5 and userActions HEALTH = 40 gives 35. A key
            // missing from userActions makes the unboxing throw, and the outer catch then skips
            // the rest of startGame.
            for (eCardActionType key : game.getPrpgress().timedActionList.keySet()) {
                if (game.getPrpgress().timedActionList.get(key) != 0) {
                    int currentValue = game.getPrpgress().userActions.get(key);

                    int newValue = currentValue + game.getPrpgress().timedActionList.get(key);
                    game.getPrpgress().userActions.put(key, newValue);
                }
            }

            if (card != null) {
                getInterfaceFrag().startGame(card);
            }

            handleBackgrounds(card);

            // The poll loop starts only while no handler exists. After cleanupResources clears it,
            // the next startGame starts a new loop.
            if (actionsHandler == null) {
                actionsHandler = new Handler();
                actionsHandler.postDelayed(new ActionsRunnable(this), 3000);
            }

            // Saved after the timed amounts are applied, so the stored game already includes them.
            saveGameObjectToDevice();

            getActionsFrag().updateActions(game.getUserActions());

            // Second pass after updateActions. currentBgId already matches, so it does not animate
            // again; it re-applies the mask, age panel and action-list visibility.
            handleBackgrounds(card);
            if (card != null && card.cardType != null) {
                try {
                    if (card.cardType != eCardsKeyType.narator_pack && card.cardType != eCardsKeyType.tutorial) {
                        getAgeFragment().handleVisibility(View.VISIBLE);
                        // Each avatar tap opens the achievement container. The "tap on me" hint
                        // shows while the saved count is below 6, and the count is saved after the
                        // check, so the first six taps (counts 0 to 5) show it.
                        getAgeFragment().ivAvatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                messageMng.showBottomAchivmentContainer(true);
                                if (GlobalSession.getInstance().loadAvatarClickedAmount() < 6) {
                                    getAgeFragment().handleTapOnMeTextVisibility();
                                }
                                GlobalSession.getInstance().saveAvatarClickAmount();
                            }
                        });
                    } else {
                        getAgeFragment().handleVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Same mapping as in onGuiActionBeenMade. A death card falls to the default game
            // theme; only death_talk gets the death theme.
            if (card != null && card.cardType != null) {
                switch (card.cardType) {
                    case narator_pack:
                    case beta:
                    case new_packs:
                    case creator_talk:
                        currentThemePlaying = R.raw.god_theme;
                        break;
                    case lost_soul_talk:
                        currentThemePlaying = R.raw.soul_theme;
                        break;
                    case sphinx_talk:
                        currentThemePlaying = R.raw.cave_theme;
                        break;
                    case prison_pack:
                        currentThemePlaying = R.raw.prison_theme;
                        break;
                    case hunted_house:
                        currentThemePlaying = R.raw.hounted_house;
                        break;
                    case zombi_pack:
                        currentThemePlaying = R.raw.zombi_theme;
                        break;
                    case death_talk: // talking with death, not the death card itself
                        currentThemePlaying = R.raw.death_theme;
                        break;
                    default:
                        currentThemePlaying = R.raw.game_theme;
                        break;
                }
            }

            playMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is made visible first, then hidden for the listed types, so every other type ends
     * visible. handleBackgrounds and startGame both call this, so one card can send the
     * haunted-house analytics event more than once.
     */
    private void updateActionListVisibilityState(BaseCardObj card) {
        getActionsFrag().setVisibility(true);
        if (card.cardType == eCardsKeyType.beta ||
                card.cardType == eCardsKeyType.narator_pack ||
                card.cardType == eCardsKeyType.hunted_house ||
                card.cardType == eCardsKeyType.end_game ||
                card.cardType == eCardsKeyType.death_talk ||
                card.cardType == eCardsKeyType.creator_talk ||
                card.cardType == eCardsKeyType.lost_soul_talk ||
                card.cardType == eCardsKeyType.sphinx_talk ||
                card.cardType == eCardsKeyType.new_packs) {
            // these card types hide the action list
            getActionsFrag().setVisibility(false);
        }

        try {
            if (card.cardType == eCardsKeyType.hunted_house) {
                AnalyticMgr.trackEvent("HAUNTED HOUSE", "HAUNTED HOUSE", "HAUNTED HOUSE", -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected int getLayoutId() {
        // API 20 and below get the pre-Lollipop layout. initViews checks the same bound to swap in
        // the matching images and colour.
        if (Build.VERSION.SDK_INT <= 20) {
            return R.layout.activity_game_pre_lolipop;
        } else {
            return R.layout.activity_game;
        }
    }

    /**
     * Wires the feedback popup, the message manager, the debug and background views, the black
     * death screen, the report button and the reset dialog's buttons. The outer try means a
     * missing popup view skips the popup wiring only.
     */
    @Override
    protected void initViews(View view) {
        try {
            popRoot = view.findViewById(R.id.ll_pop_root);
            popRoot.setVisibility(View.GONE);
            closeButton = view.findViewById(R.id.iv_close_close);
            suggestButton = view.findViewById(R.id.llSuggest);
            reportButton = view.findViewById(R.id.llreport);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popRoot.setVisibility(View.GONE);
                }
            });
            suggestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticMgr.trackEvent("FEEDBACK", "SUGGESTCARD", "", 1);
                    popRoot.setVisibility(View.GONE);
                    SuggestCardActivity.startTheActivity();
                }
            });
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popRoot.setVisibility(View.GONE);
                    // The dialog is built in onResume, so a tap before the first resume does
                    // nothing. Each time it opens, the message and both choices are cleared, and
                    // the email field is kept.
                    if (feedBackDialogCard != null && !feedBackDialogCard.isShowing()) {
                        AnalyticMgr.trackEvent("FEEDBACK", "REPORTCARD", "", 1);
                        feedBackDialogCard.show();
                        try {
                            ((EditText) feedBackDialogCard.findViewById(R.id.et_message)).setText("");
                            feedBackDialogCard.findViewById(R.id.tv_like).setSelected(false);
                            feedBackDialogCard.findViewById(R.id.tv_dislike).setSelected(false);
                        } catch (Exception ex) {

                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The manager outlives view recreation; initialize binds it to the new view each time.
            if (messageMng == null) {
                messageMng = new ShowGameMessageMng();
            }
            messageMng.initialize(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            btnShowTools = view.findViewById(R.id.btn_show_json);
            tvNextCardToolDebug = view.findViewById(R.id.tv_next_card_id);
            ivCutsomBg = view.findViewById(R.id.custom_bg);
            flFeedBackRegular = view.findViewById(R.id.btn_send_feedback);
            flBlackSCreen = view.findViewById(R.id.iv_death_black_bg);
            // Posted, so the help and debug views it looks up exist when it runs.
            flBlackSCreen.post(new blackScreenRunnable(this));

            if (Build.VERSION.SDK_INT <= 20) {
                try {
                    view.findViewById(R.id.rl_achivment_bottom).setBackgroundColor(Color.parseColor("#FFF54E"));
                    ((AppCompatImageView) view.findViewById(R.id.iv_music)).setImageResource(R.drawable.ic_music);
                    ((AppCompatImageView) view.findViewById(R.id.iv_sfx)).setImageResource(R.drawable.ic_off);
                    ((AppCompatImageView) view.findViewById(R.id.ll_btn_achivment_continiue)).setImageResource(R.drawable.ic_next);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            btnFeedbackCard = view.findViewById(R.id.ic_feedback);
            // Checked once, when the view is created. With 2 stored deaths the button is GONE;
            // from 3 it is VISIBLE.
            int feedbackButtonVisibility = GamePrefs.getInstance().loadDeathsOfUserFromDevice().size() >= 3 ? View.VISIBLE : View.GONE;
            btnFeedbackCard.setVisibility(feedbackButtonVisibility);
            btnFeedbackCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popRoot.setVisibility(View.VISIBLE);
                }
            });

            try {
                // reset_ok only dismisses the dialog. The game is ended by reset_cancel below.
                messageMng.getResetDialog().findViewById(R.id.reset_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageMng.getResetDialog().isShowing()) {
                            messageMng.getResetDialog().dismiss();
                        }
                    }
                });

                // Ends the current life by hand. It dismisses the dialog, records a death, clears
                // the saved game and moves to the user stats screen.
                messageMng.getResetDialog().findViewById(R.id.reset_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // here we need to save the user avatar
                        try {
                            if (messageMng.getResetDialog().isShowing()) {
                                messageMng.getResetDialog().dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If dismissing fails, nothing is reset.
                            return;
                        }

                        try {
                            // record the current avatar as a death before resetting the game
                            String oldName = "";
                            try {
                                // An empty death list throws here and leaves oldName empty, so any
                                // non-empty current name gets recorded.
                                oldName = GamePrefs.getInstance().loadDeathsOfUserFromDevice().getLast().name;
                            } catch (Exception ignore) {

                            }
                            try {
                                if (!TextUtils.isEmpty(game.getName()) && !game.getName().equals(oldName)) {
                                    // only record it when the name differs from the last recorded death

                                    Bitmap avatarBitmapForDeath = getAgeFragment().getAvatarForDeath();
                                    DeathObj curDeath = new DeathObj(game.getName(), game.getUserAge(), game.getCurrentDeathLog(), avatarBitmapForDeath);
                                    GamePrefs.getInstance().saveDeathsOfUserToDevice(curDeath);
                                    // Years alive add up across lives. For example, a stored 30
                                    // plus a current age of 12 saves 42.
                                    int yearsAlive = GamePrefs.getInstance().getYearsAlive() + game.getUserAge();
                                    GamePrefs.getInstance().saveYearsAlive(yearsAlive);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Saving null marks that no game is in progress. The next
                            // initializeGameObj creates a new one; the field is cleared too, so
                            // onPause does not save the old game again.
                            game = null;
                            GamePrefs.getInstance().saveGameToDisc(null); // reset the saved game
                            AnalyticMgr.trackEvent("BUTTON", "RESET GAME", "KILL AVATAR", 1);
                            // actRef is cleared in onPause and after a death, and set again in
                            // onResume.
                            actRef.get().moveToUserStatFrag();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs once after layout. It wires the help overlay and hides the debug button and text. The
     * reference is cleared after the first successful help tap, so later taps reach nothing.
     */
    private static class blackScreenRunnable implements Runnable {
        WeakReference<GameFragment> fragRef;

        blackScreenRunnable(GameFragment frag) {
            fragRef = new WeakReference<GameFragment>(frag);
        }

        @Override
        public void run() {
            if (fragRef != null && fragRef.get() != null && fragRef.get().getView() != null) {
                fragRef.get().getView().findViewById(R.id.fl_actions_show_help).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragRef != null && fragRef.get() != null) {
                            try {
                                fragRef.get().getActionsFrag().showHelp();
                                fragRef.clear();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                fragRef.get().btnShowTools.setVisibility(View.GONE);
                fragRef.get().tvNextCardToolDebug.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Drops the references this fragment holds and removes every child fragment at once with
     * commitNow. Each child is marked not visible to the user before removal.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void cleanupResources() {
        actionsHandler = null;
        if (actRef != null) {
            actRef.clear();
        }
        game = null;
        tvNextCardToolDebug = null;
        flBlackSCreen = null;
        actionsFrag = null;
        ageFrag = null;
        interfaceFrag = null;

        try {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment != null) {
                    fragment.setUserVisibleHint(false);
                    try {
                        getChildFragmentManager().beginTransaction().remove(fragment).commitNow();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the child up by its container each time rather than using the actionsFrag field. It
     * returns null when the child is absent or the lookup fails, so callers' chained calls throw
     * inside their own try blocks.
     */
    public ActionListFrag getActionsFrag() {
        try {
            if (getChildFragmentManager().findFragmentById(R.id.fl_actionFrag_container) != null) {
                return (ActionListFrag) getChildFragmentManager().findFragmentById(R.id.fl_actionFrag_container);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same lookup as getActionsFrag, for the age panel container.
     */
    public AgeFrag getAgeFragment() {
        try {
            if (getChildFragmentManager().findFragmentById(R.id.fl_user_age_container) != null) {
                return (AgeFrag) getChildFragmentManager().findFragmentById(R.id.fl_user_age_container);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same lookup as getActionsFrag, for the card interface container.
     */
    public InterfaceFrag getInterfaceFrag() {
        try {
            if (getChildFragmentManager().findFragmentById(R.id.fl_interfaceFrag_container) != null) {
                return (InterfaceFrag) getChildFragmentManager().findFragmentById(R.id.fl_interfaceFrag_container);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so any result from the share chooser, a cancel
        // included, sets the flag.
        if (requestCode == SHARE_REQUEST_CODE) {
            try {
                addBreathOfLifeAfterShare = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGuiActionBeenMade(BaseCardObj swipedCard, eActionDirection direction) {

        try {
            // The save runs here, before this method goes on to change the game, so it always
            // stores the state before the move.
            saveGameObjectToDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Achievements are checked with the age from before this move is played.
            messageMng.checkAchivmentCompletedAndShowMessage(swipedCard, direction, game.getUserAge());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // here we will hide the navigation bar in case the user clicks left / right
        try {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //for new api versions.
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                    | 0x00001000
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                } else {
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Start time for the two USER_SESSION log lines that time this method.
        long start = System.currentTimeMillis();
        Logger.d(Logger.eLogType.USER_SESSION, "after: " + (System.currentTimeMillis() - start) + ", " + "action: onGuiActionBeenMade started");

        try {
            // Swiping the death card that is already showing ends the life. The death record was
            // written when this card was first drawn, further down. If it is the zombie start
            // card, the zombie pack is enabled with the current years alive. The return skips
            // everything below.
            if (swipedCard.isDeathCard) {

                if (StoryModeUtil.ZOMBI_PACK_START.equals(swipedCard.Id)) {
                    StoryModeUtil.getInstance().setShowZombiePack(true);
                    StoryModeUtil.getInstance().setZombiStartAge(GamePrefs.getInstance().getYearsAlive());
                }

                game = null;
                GamePrefs.getInstance().saveGameToDisc(null);
                GlobalSession.getInstance().resetHasSeenStory();

                // actRef is cleared right after use; onResume sets it again.
                actRef.get().moveToUserStatFrag();
                actRef.clear();
                Logger.d(Logger.eLogType.GAME_LOGIC, "death recorded, current death size: " + GamePrefs.getInstance().loadDeathsOfUserFromDevice().size());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ActionObj nextAction;
            // Any direction other than LEFT, null included, takes the right action.
            if (direction == eActionDirection.LEFT) {
                nextAction = swipedCard.actionLeft;
            } else {
                nextAction = swipedCard.actionRight;
            }

            int identifier = 0;
            try {
                // here we will look for 'prop_' + action text without spaces.
                String propertyName = nextAction.actionToast.replaceAll(" ", "").toLowerCase();

                identifier = getResources().getIdentifier("prop_" + propertyName, "drawable", getActivity().getPackageName());
            } catch (Exception ignore) {

            }

            // Fallbacks run only when the toast text found no icon. continuesProperty is checked
            // last, so when both arrays are set its result wins, even if that result is 0.
            if (identifier == 0) {
                if (nextAction.propertyGiven != null && nextAction.propertyGiven.length > 0) {
                    identifier = getResources().getIdentifier("prop_" + nextAction.propertyGiven[0].text.replaceAll(" ", "").toLowerCase(), "drawable", getActivity().getPackageName());
                }

                if (nextAction.continuesProperty != null && nextAction.continuesProperty.length > 0) {
                    identifier = getResources().getIdentifier("prop_" + nextAction.continuesProperty[0].text.replaceAll(" ", "").toLowerCase(), "drawable", getActivity().getPackageName());
                }
            }

            messageMng.showToastMessage(nextAction, identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // play the move and asks for the next card
            game.playMove(direction, swipedCard);
            // Drawn after playMove, so the next card is chosen from the updated state.
            BaseCardObj newCard = game.getNewCard(swipedCard, direction);
            try {
                // A null new card throws here and is ignored, so the feedback IDs keep their
                // earlier values. Its Id read further down then throws, and the outer catch skips
                // showing a card.
                currentCardIDForFeedback = newCard.Id;
                currentPreviousCardIDForFeedback = swipedCard.Id;
            } catch (Exception e) {
                // a missing card is ignored here
            }
            handleTutorialPathces(newCard);
            handleBackgrounds(newCard);

            try {
                // here we put the card as viewed.
                if (!game.getUserViewedCards().containsKey(swipedCard.cardType)) {
                    game.getUserViewedCards().put(swipedCard.cardType, new HashSet<String>());
                }
                game.getUserViewedCards().get(swipedCard.cardType).add(swipedCard.Id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.d(Logger.eLogType.GAME_LOGIC, "new Card id :" + newCard.Id);

            // The card just drawn is a death. The screen fades to black, and the death is recorded
            // unless the user age is 1, because (1 - 1) is 0. At age 34 a DeathObj is stored and
            // years alive rise by 34. The name check stops a second record when a reset already
            // stored this name.
            if (newCard.isDeathCard) {
                paintBlackScreenOfDeath();

                try {
                    if ((game.getUserAge() - 1) != 0) {
                        // add a new death record, unless the name matches the last recorded death
                        String oldName = "";
                        try {
                            oldName = GamePrefs.getInstance().loadDeathsOfUserFromDevice().getLast().name;
                        } catch (Exception ignore) {

                        }

                        if (!TextUtils.isEmpty(game.getName()) && !game.getName().equals(oldName)) {
                            Bitmap avatarForDeath = getAgeFragment().getAvatarForDeath();
                            DeathObj curDeath = new DeathObj(game.getName(), game.getUserAge(), game.getCurrentDeathLog(), avatarForDeath);
                            GamePrefs.getInstance().saveDeathsOfUserToDevice(curDeath);
                            int yearsAlive = GamePrefs.getInstance().getYearsAlive() + game.getUserAge();
                            GamePrefs.getInstance().saveYearsAlive(yearsAlive);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Posted after the death is saved, so the five-death check includes this one.
                showFeedBackBtn();
                MusicHandler.getInstance().pause();
                MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.THIRD_DEATH, R.raw.death);
            }

            if (swipedCard != null && swipedCard.cardType != null) {
                try {
                    // Decided from the swiped card, not the new one. A panel that is already
                    // INVISIBLE stays invisible here; only startGame makes it visible again.
                    if (getAgeFragment().getView().getVisibility() != View.INVISIBLE && swipedCard.cardType != eCardsKeyType.narator_pack && swipedCard.cardType != eCardsKeyType.tutorial) {
                        getAgeFragment().handleVisibility(View.VISIBLE);
                    } else {
                        getAgeFragment().handleVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Clears the next-card override after one use.
            game.nextCardFromToolsScreen = null;
            //------------ time to show a new card
            getInterfaceFrag().showNewCard(newCard, new ArrayList<String>(game.getPrpgress().userProperties));

            getActionsFrag().updateActions(game.getUserActions());
            // A null action shows no preview indicators; onScrollToAnswear passes the dragged
            // action instead.
            getActionsFrag().setVisibleIndicators(null, game);

            try {
                Button button = getView().findViewById(R.id.btn_show_json);
                button.setText(newCard.Id);

                tvNextCardToolDebug.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The death card is now on screen and the game is gone. Saving null makes the next
                // start a new life, and onPause skips saving a null game.
                if (newCard.isDeathCard) {
                    game = null;
                    saveGameObjectToDevice();
                    GlobalSession.getInstance().resetHasSeenStory();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Swiping the share card right opens a text share chooser under
                // SHARE_REQUEST_CODE. onActivityResult then sets the flag that onResume grants.
                if (direction == eActionDirection.RIGHT && StoryModeUtil.SHARE_CARD_ID.equals(swipedCard.Id)) {
                    AnalyticMgr.trackEvent("SHARE", "SHARE CARD", "SHARED", -1);

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    // here we make a string with the link for the store
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Nirvana");

                    String shareBody = "";
                    shareBody += "https://play.google.com/store/apps/details?id=com.example.cardgame";
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                    startActivityForResult(Intent.createChooser(shareIntent, "Choose one"), SHARE_REQUEST_CODE);
                }

                // Swiping the watch-ad card right records the time and shows an ad. The flag is
                // consumed on the next visible onResume.
                if (direction == eActionDirection.RIGHT && StoryModeUtil.WATCH_AD_CARD_ID.equals(swipedCard.Id)) {
                    addBreathOfLifeAfterAds = true;
                    GlobalSession.getInstance().saveLastTimeAdWasShown();
                    App.showAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Picks the theme for the new card with the same mapping as startGame; playMusic
            // restarts the music only when the theme changed.
            try {
                if (newCard.cardType != null) {
                    switch (newCard.cardType) {
                        case narator_pack:
                        case beta:
                        case new_packs:
                        case creator_talk:
                            currentThemePlaying = R.raw.god_theme;
                            break;
                        case lost_soul_talk:
                            currentThemePlaying = R.raw.soul_theme;
                            break;
                        case zombi_pack:
                            currentThemePlaying = R.raw.zombi_theme;
                            break;
                        case hunted_house:
                            currentThemePlaying = R.raw.hounted_house;
                            break;
                        case prison_pack:
                            currentThemePlaying = R.raw.prison_theme;
                            break;
                        case sphinx_talk:
                            currentThemePlaying = R.raw.cave_theme;
                            break;
                        case death_talk:
                            currentThemePlaying = R.raw.death_theme;
                            break;
                        default:
                            currentThemePlaying = R.raw.game_theme;
                            break;
                    }
                }

                playMusic();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Logs how long the swipe handling took, measured from start.
        Logger.d(Logger.eLogType.USER_SESSION, "after: " + (System.currentTimeMillis() - start) + ", " + "action: onGuiActionBeenMade ended");
    }

    /**
     * Saves a non-null game, clears the activity reference, pops the child back stack, and pauses
     * the two theme layers. Other layers, such as the death sound, are left alone.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (game != null) { // do not record a null game
                GamePrefs.getInstance().saveGameToDisc(game);
            }
            if (actRef != null) {
                actRef.clear();
            }
            getChildFragmentManager().popBackStackImmediate();

            MusicHandler.getInstance().pause(eSoundLayerType.FIRST_THEME);
            MusicHandler.getInstance().pause(eSoundLayerType.SECOND_RANDOM_PIANO_THEMES);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the card report dialog once, seeds the stat snapshot, and, only while the fragment is
     * visible, attaches the children, starts the game and grants any pending breath of life.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onPause clears actRef, so it is set again from the hosting activity.
        actRef = new WeakReference<MainActivity>((MainActivity) getActivity());
        AnalyticMgr.setCurrentScreenTitle("GAME SCREEN");
        try {
            if (feedBackDialogCard == null) {
                feedBackDialogCard = new Dialog(getContext());
                feedBackDialogCard.setContentView(R.layout.card_feed_back_layout);
                // Fills in the email saved with the last rating.
                if (UserInfoSaver.getInstance().loadRating() != null && !TextUtils.isEmpty(UserInfoSaver.getInstance().loadRating().email)) {
                    String email = UserInfoSaver.getInstance().loadRating().email;
                    ((EditText) feedBackDialogCard.findViewById(R.id.et_email)).setText(email);
                }
                feedBackDialogCard.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (feedBackDialogCard.isShowing()) {
                            feedBackDialogCard.dismiss();
                        }
                    }
                });

                ((FrameLayout) feedBackDialogCard.findViewById(R.id.btn_send_feedback_card)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The typed email is saved back into the stored rating. If no rating is
                        // stored, this throws, and the request goes out without an email.
                        CardFeedbackRequest request = new CardFeedbackRequest();
                        try {
                            String email = ((EditText) feedBackDialogCard.findViewById(R.id.et_email)).getText().toString();
                            RatingComplex ratingComplex = UserInfoSaver.getInstance().loadRating();
                            ratingComplex.email = email;
                            UserInfoSaver.getInstance().saveRating(ratingComplex);
                            request.setEmail(email);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        request.setCard(String.valueOf(currentCardIDForFeedback));
                        request.setPrevCard(String.valueOf(currentPreviousCardIDForFeedback));
                        boolean isLiked = false;
                        boolean isDisliked = false;


                        // Like sets score 1 and dislike sets -1. Dislike is applied last, so it
                        // wins if both are checked; with neither checked, no score is set.
                        isLiked = ((RadioButton) feedBackDialogCard.findViewById(R.id.tv_like)).isChecked();
                        isDisliked = ((RadioButton) feedBackDialogCard.findViewById(R.id.tv_dislike)).isChecked();

                        if (isLiked) {
                            request.setScore(1);
                        }

                        if (isDisliked) {
                            request.setScore(-1);
                        }

                        request.setMessage(((EditText) feedBackDialogCard.findViewById(R.id.et_message)).getText().toString());

                        String version = "";
                        try {
                            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        try {
                            UserFeedbackActivity.getDeviceName();
                        } catch (Exception e) {

                        }

                        // Example result: "ver: " + version + "\ndeviceName: " + model + ", width:
                        // 1080, height: 1920". If the metrics lookup fails, only the model part
                        // remains.
                        String deviceResolution = "";
                        try {
                            deviceResolution += Build.MODEL + ", ";
                            try {
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                deviceResolution += "width: " + displayMetrics.widthPixels + ", height: " + displayMetrics.heightPixels;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {

                        }

                        request.setUuid(GlobalSession.getInstance().loadUserUUID());

                        request.setMetadata("ver: " + version + "\ndeviceName: " + deviceResolution);
                        // The thanks toast and the dismiss happen right away, without waiting for
                        // the request task.
                        new CardFeedbackEndPointTask(request).execute();
                        Toast.makeText(getActivity(), "Thanks for the feedback!", Toast.LENGTH_LONG).show();
                        if (feedBackDialogCard.isShowing()) {
                            feedBackDialogCard.dismiss();
                        }
                    }
                });
            }


            // With 50 seeded, the first poll refreshes the list for any stat not at 50.
            if (previousActions.isEmpty()) {
                previousActions.put(eCardActionType.HEALTH, 50);
                previousActions.put(eCardActionType.JOY, 50);
                previousActions.put(eCardActionType.SOCIAL, 50);
                previousActions.put(eCardActionType.MONEY, 50);
            }

            // When the fragment is not visible, no children are attached and no game starts on
            // this resume.
            if (isVisible()) {
                if (actionsFrag == null) {
                    actionsFrag = ActionListFrag.newInstance();
                }

                if (ageFrag == null) {
                    ageFrag = AgeFrag.newInstance();
                }

                if (interfaceFrag == null) {
                    interfaceFrag = InterfaceFrag.newInstance(this, 8, false);
                }

                // commitNow attaches each child right away, so the container-id lookups in
                // startGame find them.
                getChildFragmentManager().beginTransaction().replace(R.id.fl_actionFrag_container, actionsFrag).commitNow();
                getChildFragmentManager().beginTransaction().replace(R.id.fl_user_age_container, ageFrag).commitNow();
                getChildFragmentManager().beginTransaction().replace(R.id.fl_interfaceFrag_container, interfaceFrag).commitNow();

                startGame();

                // Runs after startGame, so the game exists. The work is posted to the view's
                // queue, and the flag is cleared only if granting succeeds.
                if (addBreathOfLifeAfterShare) {
                    try {
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int identifier = getResources().getIdentifier("prop_breathoflife", "drawable", getView().getContext().getPackageName());
                                    ActionObj action = new ActionObj();
                                    action.actionToast = "Breath Of Life";
                                    game.getUserProperties().add("breathOfLife");
                                    messageMng.showToastMessage(action, identifier);
                                    addBreathOfLifeAfterShare = false;
                                    AnalyticMgr.trackEvent("SHARE", "USER SHARE", "USER SHARE", -1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Same grant for the watched ad, except the toast is shown before the property is
                // added.
                if (addBreathOfLifeAfterAds) {
                    try {
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int identifier = getResources().getIdentifier("prop_breathoflife", "drawable", getView().getContext().getPackageName());
                                    ActionObj action = new ActionObj();
                                    action.actionToast = "Breath Of Life";
                                    messageMng.showToastMessage(action, identifier);
                                    addBreathOfLifeAfterAds = false;
                                    AnalyticMgr.trackEvent("SHARE", "USER SHARE", "USER SHARE", -1);
                                    game.getUserProperties().add("breathOfLife");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preview while a card is dragged. It hides the achievement and help, shows the action's text
     * and next card id, plays a sound for the direction (none for null), and marks the stats the
     * action would change.
     */
    @Override
    public void onScrollToAnswear(ActionObj action, eActionDirection direction) {

        messageMng.hideAchivment();
        try {
            // while the user scrolls left / right, hide the help and show the action text
            getActionsFrag().hideHelp();
            getInterfaceFrag().setActionText(action);

            try {
                tvNextCardToolDebug.setText(action.nextCardId);
            } catch (Exception e) {
                tvNextCardToolDebug.setText("");
            }
            if (direction != null) {
                if (direction == eActionDirection.LEFT) {
                    MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.FURTH_CURRENT_EFFECT, R.raw.action_left);
                } else {
                    MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.FURTH_CURRENT_EFFECT, R.raw.action_right);
                }
            }
            getActionsFrag().setVisibleIndicators(action, game);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void paintBlackScreenOfDeath() {
        try {
            // Fades from fully clear to fully opaque over 1200 ms.
            flBlackSCreen.setAlpha(0);
            flBlackSCreen.setVisibility(View.VISIBLE);
            flBlackSCreen.animate().setDuration(1200).setInterpolator(new AccelerateDecelerateInterpolator()).alpha(1f).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the UI thread. A null game is saved as null, which clears the stored game.
     */
    public void saveGameObjectToDevice() {
        GamePrefs.getInstance().saveGameToDisc(game);
    }

    /**
     * Hides the debug container, button and next-card text. Before the view exists getView is
     * null, and the catch skips the rest.
     */
    public void updateFromToolsFragment() {
        try {
            getView().findViewById(R.id.fl_debug_test_container).setVisibility(View.GONE);
            btnShowTools.setVisibility(View.GONE);
            tvNextCardToolDebug.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
