/*
 * Runs the main card-swiping game screen as a Fragment. Touch gestures from OnTouchEventManager,
 * or D-pad focus and clicks on TV, arrive as onCardEvent calls that preview an action title and,
 * on a confirmed SELECT, start LoopRunnable on a worker thread. LoopRunnable plays the move
 * through App.getGame(), deals the next card, may swap in story or shop cards, records deaths, and
 * posts screen updates back through the fragment's Handlers. State is shared through App statics
 * (current card, game data, canSwipe) and saved with PrefsManager. onStart registers the fragment
 * as an App game-loop listener and starts timers, onGameLoop rearms gestures and the timed-action
 * tick, and onStop cancels every Handler.
 */
package com.selrania.doron.nirvana.NEW.activities.frags;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.CardFeedbackEndPointTask;
import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.EventInput;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.NEW.activities.ToolsActivityNew;
import com.selrania.doron.nirvana.NEW.activities.base.BaseGameActivity;
import com.selrania.doron.nirvana.NEW.custom.BaseCustomView;
import com.selrania.doron.nirvana.NEW.custom.BottomAchivmentsView;
import com.selrania.doron.nirvana.NEW.custom.CustomActionsView;
import com.selrania.doron.nirvana.NEW.custom.CustomAvatarFigureView;
import com.selrania.doron.nirvana.NEW.custom.CustomBackgroundView;
import com.selrania.doron.nirvana.NEW.custom.CustomInterfaceView;
import com.selrania.doron.nirvana.NEW.custom.CustomPropertiesView;
import com.selrania.doron.nirvana.NEW.custom.CustomPropertyToastView;
import com.selrania.doron.nirvana.NEW.custom.NewPackView;
import com.selrania.doron.nirvana.NEW.custom.OnTouchEventManager;
import com.selrania.doron.nirvana.NEW.custom.PropertyExplanation;
import com.selrania.doron.nirvana.NEW.model.TimedAction;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.activities.StoreActivity;
import com.selrania.doron.nirvana.activities.SuggestCardActivity;
import com.selrania.doron.nirvana.activities.UserFeedbackActivity;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.model.ActionObj;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.model.CardFeedbackObj;
import com.selrania.doron.nirvana.model.DeathObj;
import com.selrania.doron.nirvana.store_utils.IabHelper;
import com.selrania.doron.nirvana.store_utils.IabResult;
import com.selrania.doron.nirvana.store_utils.Purchase;
import com.selrania.doron.nirvana.utils.AnalyticMgr;
import com.selrania.doron.nirvana.utils.CardsUtils;
import com.selrania.doron.nirvana.utils.PropertyFactory;
import com.selrania.doron.nirvana.utils.RandomUtils;
import com.selrania.doron.nirvana.utils.SFXManager;
import com.selrania.doron.nirvana.utils.StringUtils;
import com.selrania.doron.nirvana.utils.custom_views.TypefaceTextView;
import com.selnenix.shiftsdk.ShiftSDK;

import java.util.ArrayList;

public class GameFrag extends Fragment implements OnTouchEventManager.onTouchEvent, View.OnClickListener, PropertyExplanation.OnNirvanaActiviated, App.OnGameLoop {

    /**
     * Seconds left on the tutorial end-card countdown. handleTimerTextForTutorial sets it to 10,
     * and the countdown runnable lowers it by one per tick. It is static, so its value is shared
     * by every GameFrag instance.
     */
    public static int tutorialHandlerCounterInteger = 0;
    /**
     * The worker thread started by the most recent playLoop call. It is static, so a new fragment
     * instance still sees the previous move's thread and can interrupt it before starting its own.
     */
    private static Thread thread;
    /**
     * Each Handler is created with the fragment on the main thread, so runnables posted to it from
     * LoopRunnable's worker thread run on the UI thread. Keeping one Handler per kind of work lets
     * onStop cancel each kind with removeCallbacksAndMessages(null).
     */
    private final Handler backgroundSfxHandler = new Handler();
    private final Handler tutorialHandlerCounter = new Handler();
    private final Handler updateByTurns = new Handler();
    private final Handler updateBySeconds = new Handler();
    private final Handler updateGuiHandler = new Handler();
    private final Handler warningSoundsHandler = new Handler();
    private final Handler guiEvent = new Handler();
    /**
     * Request code passed to the activity's startActivityForResult when card 714 opens the share
     * chooser, so the share result can be recognised where results are handled.
     */
    public final static int SHARE_REQUEST_CODE = 869;
    public LinearLayout llPopupRoot;
    public AppCompatImageView ivClosePopup;
    public AppCompatImageView ivUser;
    public AppCompatImageView ivStore;
    public FrameLayout llReport;
    public FrameLayout llSuggest;
    public FrameLayout llFeedback;
    public FrameLayout flTouch;
    public TextView actionTitle;
    public TextView actionTitleLeft;
    public TextView actionTitleRight;
    public FrameLayout flActionLeft;
    public FrameLayout flActionRight;
    public AppCompatImageView ivHountedHouse;
    public OnTouchEventManager gesture;
    public CustomBackgroundView backgroundView;
    public CustomInterfaceView interfaceView;
    public CustomAvatarFigureView figureView;
    public CustomPropertiesView propertiesView;
    public CustomActionsView actionsView;
    /**
     * True while llPopupRoot is shown. The ivUser click flips it, and hideMessages forces it back
     * to false after hiding the popup.
     */
    boolean popupOpen = false;
    /**
     * Set by updateCounterSwwipesForAds to a random target 25 to 35 swipes beyond the stored swipe
     * count.
     */
    public int swipesToSeeInterstital = 0;
    /**
     * Title of the last real action the player saw or picked. Filler titles ("...", "Huh?",
     * "What?") and empty text never overwrite it. LoopRunnable stores it in the DeathObj when a
     * death is recorded.
     */
    private String lastActionText = "";
    CustomPropertyToastView propertyToastView;
    PropertyExplanation propertyExplanation;
    BottomAchivmentsView bottomAchivmentsView;
    NewPackView newPackView;
    View elephantView;
    View bodyView;
    View propView;
    View titleView;
    View descView;
    TypefaceTextView watchAdButton;
    TypefaceTextView buyNirvanaButton;
    LottieAnimationView confettiView;
    private Button tools;
    private LinearLayout llnirvanaPotion;

    /**
     * Posts the work to actionTitle's message queue, so the text change happens on the UI thread.
     * The current card is read when the runnable runs, not when the gesture arrives, so a card
     * dealt in between is the one whose action name is shown.
     */
    private void handleRevealActionTitle(final Constants.eGestureType gestureType) {

        try {
            actionTitle.post(new Runnable() {
                @Override
                public void run() {

                    final BaseCardObj card = App.getCurrCard();
                    if (card == null) {
                        return;
                    }

                    String titleText = "";

                    try {

                        if (Constants.eGestureType.SHOW_LEFT == gestureType) {
                            if (card.actionLeft != null && card.actionLeft.actionName != null) {
                                titleText = card.actionLeft.actionName;
                            }

                            // While the ad card is visible, the left preview ignores the card's
                            // action and shows a fixed refusal line, because a SELECT in that
                            // state only dismisses the ad (see onCardEvent).
                            if (interfaceView.adCardView.getVisibility() == View.VISIBLE) {
                                titleText = "I don't need your stupid rewards";
                            }
                        }

                        // Same pattern for the right side. A gesture that is neither SHOW_LEFT nor
                        // SHOW_RIGHT leaves titleText empty, which clears the title.
                        if (Constants.eGestureType.SHOW_RIGHT == gestureType) {
                            if (card.actionRight != null && card.actionRight.actionName != null) {
                                titleText = card.actionRight.actionName;
                            }

                            if (interfaceView.adCardView.getVisibility() == View.VISIBLE) {
                                titleText = "I'll just ignore the little X button";
                            }
                        }

                        // Repeated SHOW events during one drag would otherwise restart the 300 ms
                        // fade each time. The early return skips both the fade and the text update
                        // when the text is unchanged. On TV this check is skipped, so the title
                        // fades on every call.
                        try {
                            if (!App.isDeviceTv() && titleText.equals(actionTitle.getText().toString())) {
                                return;
                            }
                        } catch (Exception ex) {

                        }
                        YoYo.with(Techniques.FadeIn).duration(300).playOn(actionTitle);
                        actionTitle.setText(titleText);
                    } catch (Exception ex) {
                        StringUtils.sendExceptionToMail(ex);
                        return;
                    }

                    try {
                        // Filler titles are kept out of lastActionText, so a death record names
                        // the last meaningful choice rather than a placeholder.
                        if (!TextUtils.isEmpty(titleText) && !"...".equals(titleText) && !"Huh?".equals(titleText) && !"What?".equals(titleText)) {
                            lastActionText = titleText;
                        }
                    } catch (Exception ex) {
                    }

                }
            });
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }

    /**
     * Applies tutorial rules to the current card. On any tutorial card except id 27, every stat is
     * reset to 50, so the player cannot die mid-tutorial. On card 28 a one-second countdown
     * starts. On any other tutorial card a pending countdown is cancelled. Non-tutorial cards
     * change nothing. It is called from onStart and from LoopRunnable's worker thread; the
     * countdown itself always runs on the main thread through tutorialHandlerCounter.
     */
    private void handleTimerTextForTutorial() {

        try {
            if (App.getCurrCard() != null && App.getCurrCard().type == Constants.enumCardType.TUTORIAL) {
                // Integer.parseInt throws on a non-numeric id. The outer catch reports it, and the
                // rest of the tutorial handling is skipped for that card.
                if (!(Integer.parseInt(App.getCurrCard().id) == 27)) {
                    for (eActionType type : App.getGameData().playerActions.keySet()) {
                        App.getGameData().playerActions.put(type, 50);
                    }
                }

                if (Integer.parseInt(App.getCurrCard().id) == 28) {
                    // Countdown trace: the counter starts at 10, and each tick shows the current
                    // value, then decrements it. The displayed values go 10, 9 … 1. On the tick
                    // that reaches 0, the tutorial is marked as shown and a fresh card is dealt
                    // instead of reposting, about ten seconds in total.
                    tutorialHandlerCounterInteger = 10;
                    tutorialHandlerCounter.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // If the player has left card 28 by the time a tick runs, nothing
                                // is shown or reposted, so the countdown simply stops.
                                if (App.getCurrCard() != null && Integer.parseInt(App.getCurrCard().id) == 28) {
                                    interfaceView.setCardCustomText(getString(R.string.tutorial_end_card_text).replace("#TIME", String.valueOf(tutorialHandlerCounterInteger)));
                                    tutorialHandlerCounterInteger = tutorialHandlerCounterInteger - 1;
                                    if (tutorialHandlerCounterInteger == 0) {
                                        // Saving the flag before dealing the new card means that a
                                        // restart after this point won't replay the tutorial.
                                        PrefsManager.getInstance().saveBoolean("show_tutorial_key", true);
                                        App.setCurrCard(CardsUtils.getInstance().getNewCardObj(null));
                                        // Removes any tick still queued, so the counter cannot go
                                        // below zero from a duplicate chain started by a second
                                        // call.
                                        tutorialHandlerCounter.removeCallbacksAndMessages(null);
                                        App.updateGameListeners();
                                    } else {
                                        tutorialHandlerCounter.postDelayed(this, 1 * 1000);
                                    }
                                }
                            } catch (Exception e) {
                                StringUtils.sendExceptionToMail(e);
                            }

                        }
                    });
                } else
                    try {
                        // A tutorial card other than 28 cancels a countdown left over from an
                        // earlier card 28.
                        tutorialHandlerCounter.removeCallbacksAndMessages(null);
                    } catch (Exception e) {
                        StringUtils.sendExceptionToMail(e);
                    }

            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

    }

    /**
     * Hides the user popup and triggers the click handling of the property toast and new-pack
     * views. The achievements view is clicked only when includingAchivments is true. Every current
     * caller passes true.
     */
    private void hideMessages(boolean includingAchivments) {
        try {
            llPopupRoot.setVisibility(View.GONE);
            popupOpen = false;

            propertyToastView.performClick();
            newPackView.performClick();

            if (includingAchivments) {
                bottomAchivmentsView.performClick();
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process death.
     */
    public GameFrag() {
    }

    /**
     * Creates the fragment with an empty arguments Bundle; no parameters are read back from it.
     */
    public static GameFrag newInstance() {

        Bundle args = new Bundle();
        GameFrag fragment = new GameFrag();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Runs the chosen action on a new background thread. Swiping is blocked first; App turns
     * canSwipe back on when the move's result is shown (App.updateGameListeners).
     */
    private void playLoop(final ActionObj action) {

        try {
            App.canSwipe = false;
            // interrupt() only sets the old thread's interrupt flag; it doesn't wait for that move
            // to finish before the new thread starts.
            if (thread != null) {
                thread.interrupt();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // LoopRunnable is a static nested class holding the fragment explicitly, so it can
            // drop that reference when its last UI runnable completes.
            thread = new Thread(new LoopRunnable(this, action));
            thread.start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Called every 2 seconds by the warning loop started in onStart. Each of the four stats whose
     * value lies in a warning band gets its own showWarning call. Special cards produce no
     * warnings. A stat missing from playerActions fails on unboxing, which is caught and reported.
     */
    private void playWarningSound() {
        try {
            int health = App.getGameData().playerActions.get(eActionType.HEALTH);
            int relations = App.getGameData().playerActions.get(eActionType.SOCIAL);
            int money = App.getGameData().playerActions.get(eActionType.MONEY);
            int pleasure = App.getGameData().playerActions.get(eActionType.JOY);

            if (!CardsUtils.getInstance().isCurrentSpecialCard(App.getCurrCard())) {
                if (shouldPlayWarningSounds(health)) {
                    actionsView.showWarning(eActionType.HEALTH);
                }

                if (shouldPlayWarningSounds(relations)) {
                    actionsView.showWarning(eActionType.SOCIAL);
                }

                if (shouldPlayWarningSounds(money)) {
                    actionsView.showWarning(eActionType.MONEY);
                }

                if (shouldPlayWarningSounds(pleasure)) {
                    actionsView.showWarning(eActionType.JOY);
                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

    }

    /**
     * Dispatches a popup action by name. "suggest_card" and "feedback_card" open activities.
     * "report_card" builds a feedback dialog for the current card. Any other string does nothing,
     * and a null string makes the switch throw, which is caught.
     */
    private void showDialog(String dilogType) {
        try {
            Dialog dialog;
            switch (dilogType) {
                case "suggest_card":
                    SuggestCardActivity.startTheActivity(getActivity());
                    break;
                case "feedback_card":
                    UserFeedbackActivity.startActivity(getActivity());
                    break;
                case "report_card":
                    dialog = new Dialog(getContext());
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setContentView(R.layout.card_feed_back_layout);
                    dialog.findViewById(R.id.btn_send_feedback_card).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // likeScore is +1 for like, -1 for dislike and 0 for neither. If
                                // both buttons were checked, the two steps cancel to 0.
                                boolean like = ((RadioButton) dialog.findViewById(R.id.tv_like)).isChecked();
                                boolean dislike = ((RadioButton) dialog.findViewById(R.id.tv_dislike)).isChecked();
                                int likeScore = 0;

                                if (like) {
                                    likeScore++;
                                }

                                if (dislike) {
                                    likeScore--;
                                }
                                String text = ((EditText) dialog.findViewById(R.id.et_message)).getText().toString();
                                PackageInfo pInfo = null;
                                try {
                                    pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                } catch (PackageManager.NameNotFoundException e) {
                                    StringUtils.sendExceptionToMail(e);
                                }
                                String version = pInfo.versionName;
                                // deviceMode starts as the model name. If the screen metrics are
                                // read successfully, it becomes, for example, "MODEL, width: 1080,
                                // height: 1920". Otherwise the model name is kept alone.
                                String deviceMode = Build.MODEL + ", ";
                                try {
                                    DisplayMetrics displayMetrics = new DisplayMetrics();
                                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                    int height = displayMetrics.heightPixels;
                                    int width = displayMetrics.widthPixels;

                                    deviceMode = deviceMode + "width: " + width + ", height: " + height;

                                } catch (Exception e) {
                                    StringUtils.sendExceptionToMail(e);
                                }

                                // deviceInfo combines the version name and device text. On any
                                // failure an empty string is sent instead, so the report still
                                // goes out.
                                String deviceInfo;
                                try {
                                    deviceInfo = "\nVer: " + version + "\n Device: " + deviceMode;
                                } catch (Exception ex) {
                                    StringUtils.sendExceptionToMail(ex);
                                    deviceInfo = "";
                                }

                                // The feedback is tied to the current card's id. The dialog is
                                // dismissed only after the send task has been started. If anything
                                // earlier throws, the dialog stays open.
                                CardFeedbackObj cardFeedbackObj = new CardFeedbackObj(deviceInfo, "", App.getCurrCard().id, text, likeScore);
                                new CardFeedbackEndPointTask(cardFeedbackObj).execute();
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                StringUtils.sendExceptionToMail(e);
                            }

                        }
                    });
                    dialog.show();
                    break;
            }

        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }

    /**
     * Example: with 40 stored swipes, swipesToSeeInterstital becomes
     * RandomUtils.getRandomNumber(65, 75), a fresh target 25 to 35 swipes ahead, redrawn on every
     * onGameLoop.
     */
    private void updateCounterSwwipesForAds() {
        try {
            int swipes = PrefsManager.getInstance().loadInt("swipe_counter_prefs_key");
            swipesToSeeInterstital = RandomUtils.getRandomNumber(swipes + 25, swipes + 35);
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }

    /**
     * Applies every timed action once. An entry's actionTime is decremented only when byTurns
     * equals its isByTime flag. Its actionAmount is added to its stat on every call, whichever
     * flag is passed. It is called with true from LoopRunnable after each move and with false
     * every 3 seconds from onGameLoop's timer. Example: byTurns true, entry {isByTime true,
     * actionTime 3, amount -2, HEALTH} with HEALTH 40 gives actionTime 2 and HEALTH 38.
     */
    private void updateFutureAction(boolean byTurns) {

        if (App.getGame() != null) {
            try {
                for (TimedAction timedAction : App.getGameData().actionByTimeOrTurn) {
                    if (byTurns == timedAction.isByTime) {
                        timedAction.actionTime--;
                    }

                    Log.d("TimedActionLog", "original: " + timedAction.type + "val: " + App.getGameData().playerActions.get(timedAction.type));
                    App.getGameData().playerActions.put(timedAction.type, App.getGameData().playerActions.get(timedAction.type) + timedAction.actionAmount);
                    Log.d("TimedActionLog", "after: " + timedAction.type + "val: " + App.getGameData().playerActions.get(timedAction.type));

                    // actionsView is refreshed after each entry, so several timed actions trigger
                    // several refreshes in one call.
                    actionsView.onGameUpdateAccur();
                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);

            }
        }

    }

    /**
     * Returns the reason for a death from the current stats. HEALTH, JOY, SOCIAL and MONEY are
     * checked in that order, and each later match overwrites an earlier one. Example: HEALTH 0 and
     * MONEY 100 give "over_money". If no stat is at or below 0 or at or above 100, the result is
     * "none". It is also "none" when no game exists or the lookup throws.
     */
    public String getDeathTypeString() {

        String deathReason = "none";

        try {

            if (App.getGame() != null) {

                int statValue = App.getGameData().playerActions.get(eActionType.HEALTH);

                if (statValue <= 0) {
                    deathReason = "below_health";
                }

                if (statValue >= 100) {
                    deathReason = "over_health";
                }

                statValue = App.getGameData().playerActions.get(eActionType.JOY);

                if (statValue <= 0) {
                    deathReason = "below_joy";
                }

                if (statValue >= 100) {
                    deathReason = "over_joy";
                }

                statValue = App.getGameData().playerActions.get(eActionType.SOCIAL);

                if (statValue <= 0) {
                    deathReason = "below_social";
                }

                if (statValue >= 100) {
                    deathReason = "over_social";
                }

                statValue = App.getGameData().playerActions.get(eActionType.MONEY);

                if (statValue <= 0) {
                    deathReason = "below_money";
                }

                if (statValue >= 100) {
                    deathReason = "over_money";
                }
            }

        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        return deathReason;
    }

    /**
     * Warning bands are 2 to 20 and 81 to 99 inclusive. Examples: 20 warns, 21 doesn't; 80
     * doesn't, 81 does. Values of 1 or less and of 100 or more never warn.
     */
    private boolean shouldPlayWarningSounds(int value) {

        return ((value > 1) && (value <= 20)) || ((value > 80) && (value < 100));

    }

    /**
     * Closes one overlay if it is visible and reports whether it was. Sound effects are turned off
     * first, so the synthetic clicks below make no tap sound. A visible view gets its onGameLoop,
     * a click on the top of its view hierarchy, a click on itself and hideMe, in that order.
     * Callers stop at the first view that returns true, so one key press or focus change closes at
     * most one overlay.
     */
    public boolean handleIsViewVisibleWhenBackPressed(BaseCustomView view) {
        boolean toReturn = false;
        try {
            view.setSoundEffectsEnabled(false);
            toReturn = view.getIsVisible();

            if (toReturn) {
                view.onGameLoop();
            }

            if (toReturn) {
                view.getRootView().performClick();
            }

            if (toReturn) {
                view.performClick();
            }

            if (toReturn) {
                view.hideMe();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Entry point for every gesture, both from OnTouchEventManager and from the TV buttons
     * (distance -1). Gestures are ignored while App.canSwipe is false, which is set while a move
     * is being played and for 500 ms after onStart. If no card exists yet, the gesture only deals
     * a card and refreshes listeners.
     */
    @Override
    public void onCardEvent(final Constants.eGestureType gestureData, float distance) {
        try {
            if (App.canSwipe == false) return;
            if (App.getCurrCard() == null) {
                App.setCurrCard(CardsUtils.getInstance().getNewCardObj(null));
                App.updateGameListeners();
                return;
            }

            interfaceView.notifyGestureEvent(gestureData, distance);
            // Dropping any queued gesture runnable means a burst of events collapses to the latest
            // one before the UI thread handles it.
            guiEvent.removeCallbacksAndMessages(null);

        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);
        }

        try {
            guiEvent.post(new Runnable() {
                @Override
                public void run() {
                    // An event equal to the previous one is skipped, so holding SHOW_LEFT during a
                    // drag is handled once. On TV the check is bypassed, because repeated clicks
                    // on the same button must each select.
                    if (previousEvent == null || previousEvent != gestureData || App.isDeviceTv()) {

                        try {
                            Log.d("GestureEvent", String.valueOf(gestureData));
                            // hide all messages
                            hideMessages(true);

                            handleRevealActionTitle(gestureData);

                            // update different views
                            propertiesView.onGameLoop();
                            actionsView.notifyGestureEvent(gestureData);
                        } catch (Exception ex) {
                            StringUtils.sendExceptionToMail(ex);
                        }

                        try {
                            // check death
                            if (gestureData == Constants.eGestureType.SELECT_LEFT || gestureData == Constants.eGestureType.SELECT_RIGHT) {

                                // Selecting on a death card ends the life. The death record itself
                                // was added by LoopRunnable when this card was dealt. The popup
                                // runnable is queued on the view, so it runs after init(),
                                // saveGameObject and moveToGraveScreen below, and reads the newest
                                // DeathObj at that time.
                                if (App.getCurrCard() != null && App.getCurrCard().isDeathCard) {


                                    // Card 334 also sets zombieAppocTimer to 80 and activates
                                    // zombie mode before the game data is reset and saved.
                                    if (334 == (Integer.parseInt(App.getCurrCard().id))) {
                                        App.getGameData().zombieAppocTimer = 80;
                                        App.getGameData().isZombieModeActive = true;
                                    }

                                    try {

                                        getView().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((GameActivityNew) getActivity()).showDeathLogPopUP(App.getGameData().playerDeadBodiesArr.get(App.getGameData().playerDeadBodiesArr.size() - 1));
                                            }
                                        });

                                    } catch (Exception ex) {
                                        StringUtils.sendExceptionToMail(ex);
                                    }

                                    try {
                                        App.getGame().init(getContext());
                                        PrefsManager.getInstance().saveGameObject(App.getGameData());
                                        // With the current card cleared, the SELECT handlers
                                        // further down find no card and start no move for the
                                        // death card's action.
                                        App.setCurrCard(null);
                                        ((GameActivityNew) getActivity()).moveToGraveScreen();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A right selection on card 714 opens a text share chooser. In
                                // onGameLoop, the breath-of-life gift is granted when
                                // GameActivityNew.addBreathOfLifeAfterShare is set.
                                if (gestureData == Constants.eGestureType.SELECT_RIGHT && App.getCurrCard() != null && 714 == (Integer.parseInt(App.getCurrCard().id))) {
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Nirvana");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Check this game out " + " https://play.google.com/store/apps/details?id=com.example.cardgame");
                                    Intent shareIntent = Intent.createChooser(sendIntent, "Choose one");
                                    getActivity().startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
                                }
                            }
                        } catch (Exception e) {
                            StringUtils.sendExceptionToMail(e);
                        }

                        try {
                            if (gestureData == Constants.eGestureType.SHOW_LEFT) {
                                SFXManager.getInstance().sound("card_swipe_left", getContext());
                            }

                        } catch (Exception e) {
                            StringUtils.sendExceptionToMail(e);
                        }

                        try {
                            if (gestureData == Constants.eGestureType.SHOW_RIGHT) {
                                SFXManager.getInstance().sound("card_swipe_right", getContext());
                            }
                        } catch (Exception e) {
                            StringUtils.sendExceptionToMail(e);
                        }

                        // A SELECT plays the chosen side's action on a worker thread via playLoop.
                        // A card without that side's action plays nothing.
                        try {
                            // user confirm
                            if (Constants.eGestureType.SELECT_LEFT == gestureData) {

                                SFXManager.getInstance().sound("card_release", getContext());

                                try {
                                    // While the ad card is visible, selecting either side only
                                    // hides it and refreshes listeners. The return leaves the
                                    // runnable before previousEvent is updated, so the same
                                    // gesture is not treated as a repeat next time.
                                    if (interfaceView.adCardView.getVisibility() == View.VISIBLE) {
                                        App.updateGameListeners();
                                        interfaceView.adCardView.setVisibility(View.INVISIBLE);
                                        return;
                                    }
                                } catch (Exception ex) {
                                    StringUtils.sendExceptionToMail(ex);
                                }

                                if (App.getCurrCard() != null && App.getCurrCard().actionLeft != null) {
                                    playLoop(App.getCurrCard().actionLeft);
                                }
                            }
                        } catch (Exception e) {
                            StringUtils.sendExceptionToMail(e);
                        }

                        try {
                            // user confirm
                            if (Constants.eGestureType.SELECT_RIGHT == gestureData) {
                                SFXManager.getInstance().sound("card_release", getContext());

                                try {
                                    if (interfaceView.adCardView.getVisibility() == View.VISIBLE) {
                                        App.updateGameListeners();
                                        interfaceView.adCardView.setVisibility(View.INVISIBLE);
                                        return;
                                    }
                                } catch (Exception ex) {
                                    StringUtils.sendExceptionToMail(ex);
                                }

                                if (App.getCurrCard() != null && App.getCurrCard().actionRight != null) {
                                    playLoop(App.getCurrCard().actionRight);
                                }

                            }
                        } catch (Exception e) {
                            StringUtils.sendExceptionToMail(e);
                        }

                    }

                    try {
                        // Recorded after handling, including for skipped repeats, so the
                        // comparison at the top always sees the last gesture that reached this
                        // runnable.
                        previousEvent = gestureData;
                    } catch (Exception ex) {
                        StringUtils.sendExceptionToMail(ex);
                    }
                }
            });
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }

    /**
     * Last gesture seen by the guiEvent runnable. It is only read and written on the main thread.
     */
    private Constants.eGestureType previousEvent = null;

    /**
     * Handles clicks from tools, the popup menu items, the store and user buttons, and the avatar
     * figure. The first block only probes tools and v. If that throws, the error is reported and
     * handling continues, and the return fires only when reporting itself fails. Each id
     * comparison has its own try, so a failure on one view doesn't stop the checks after it.
     */
    @Override
    public void onClick(View v) {

        try {
            tools.getId();
            v.getId();
        } catch (Exception e) {
            try {
                StringUtils.sendExceptionToMail(e);
            } catch (Exception ex) {
                StringUtils.sendExceptionToMail(ex);
                return;
            }
        }

        try {
            try {
                if (tools.getId() == (v.getId())) {
                    ToolsActivityNew.startActivity();
                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }

            try {
                if (ivStore.getId() == (v.getId())) {

                    // The store opens only once storeProducts has been filled. Until then the
                    // button does nothing.
                    if (BaseGameActivity.storeProducts.size() > 0) {
                        StoreActivity.startActivity(getActivity());
                    }

                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }

            try {
                if (ivUser.getId() == (v.getId())) {
                    // When open, the popup fades out and becomes GONE only at the animation's end.
                    // When closed, it is made VISIBLE before sliding in, so the animation is seen.
                    // popupOpen flips immediately, not when the animation ends.
                    if (popupOpen) {
                        YoYo.with(Techniques.FadeOutDown).onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                llPopupRoot.setVisibility(View.GONE);
                            }
                        }).duration(350).playOn(llPopupRoot);
                    } else {
                        llPopupRoot.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.SlideInUp).duration(400).playOn(llPopupRoot);
                    }
                    SFXManager.getInstance().sound("button_tap", getContext());
                    popupOpen = !popupOpen;
                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }

            try {
                if (ivClosePopup.getId() == (v.getId())) {
                    // The close icon reuses the user button's toggle, so both paths share the
                    // animation and the popupOpen update.
                    ivUser.performClick();
                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }

            try {
                if (llReport.getId() == (v.getId())) {
                    showDialog("report_card");
                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
            try {
                if (llSuggest.getId() == (v.getId())) {
                    showDialog("suggest_card");
                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
            try {
                if (llFeedback.getId() == (v.getId())) {
                    showDialog("feedback_card");
                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }

            try {
                if (figureView.getId() == (v.getId())) {
                    SFXManager.getInstance().sound("button_tap", getContext());
                    // Tapping the avatar opens the achievements panel for the current card.
                    bottomAchivmentsView.showAchivmentConatiner(App.getCurrCard());

                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
        } catch (Exception e1) {

            StringUtils.sendExceptionToMail(e1);

        }


    }

    /**
     * Inflates the game layout, binds views and wires the overlays together. The potion shop and
     * the user and store buttons start hidden. onGameLoop and LoopRunnable show the buttons once
     * there are more than 3 recorded deaths and store products are loaded. On TV, two focusable
     * action buttons replace the single swipe title.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.game_activity_new, container, false);

        try {

            new EventInput();
        } catch (Exception ex) {

        }

        elephantView = view.findViewById(R.id.elephnat);
        bodyView = view.findViewById(R.id.body);
        propView = view.findViewById(R.id.prop);
        confettiView = view.findViewById(R.id.confetti);
        titleView = view.findViewById(R.id.title);
        descView = view.findViewById(R.id.desc);
        watchAdButton = view.findViewById(R.id.watchad);
        buyNirvanaButton = view.findViewById(R.id.buynirvna);

        backgroundView = view.findViewById(R.id.ivGameBackground);


        llnirvanaPotion = view.findViewById(R.id.nirvana_potion_layout);

        actionsView = view.findViewById(R.id.actionsView);


        interfaceView = view.findViewById(R.id.interfaceView);
        figureView = view.findViewById(R.id.avatarFigureView);
        flTouch = view.findViewById(R.id.fl_touch);
        actionTitle = view.findViewById(R.id.tv_card_title);
        actionTitleLeft = view.findViewById(R.id.tv_card_title_left);
        actionTitleRight = view.findViewById(R.id.tv_card_title_right);
        flActionLeft = view.findViewById(R.id.fl_left_action);
        flActionRight = view.findViewById(R.id.fl_right_action);
        ivHountedHouse = view.findViewById(R.id.hounted_forgroung);

        propertyToastView = view.findViewById(R.id.property_toast_view);
        propertiesView = view.findViewById(R.id.propertiesView);
        propertyExplanation = view.findViewById(R.id.property_explanation);
        // propertiesView is given the explanation view. The explanation view reports Nirvana
        // activation back through onNirvanaActiviated on this fragment.
        propertiesView.setDialogView(propertyExplanation);
        bottomAchivmentsView = view.findViewById(R.id.achivment_bottom);
        newPackView = view.findViewById(R.id.new_pack);

        // The achievements view shares the property toast, so both views show messages through the
        // same toast.
        bottomAchivmentsView.setToastView(propertyToastView);
        propertyExplanation.setOnNirvanaListener(this);

        tools = view.findViewById(R.id.btn_tools);


        llnirvanaPotion.setVisibility(View.GONE);

        llPopupRoot = view.findViewById(R.id.ll_pop_root);
        ivClosePopup = view.findViewById(R.id.iv_close_close);
        llReport = view.findViewById(R.id.llreport);
        llSuggest = view.findViewById(R.id.llSuggest);
        llFeedback = view.findViewById(R.id.llFeedback);
        ivUser = view.findViewById(R.id.userButton);
        ivStore = view.findViewById(R.id.storeButton);

        ivUser.setVisibility(View.GONE);
        ivStore.setVisibility(View.GONE);

        // onGameLoop is called directly here only while the saved IS_FIRST_RUN_again flag is
        // unset. The flag is saved right after, so this direct call happens once per install's
        // stored preferences.
        if (!PrefsManager.getInstance().loadBoolean(Constants.IS_FIRST_RUN_again)) {
            try {
                onGameLoop();
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
            PrefsManager.getInstance().saveBoolean(Constants.IS_FIRST_RUN_again, true);
        }

        interfaceView.setVisibility(View.VISIBLE);
        figureView.setVisibility(View.VISIBLE);
        actionsView.setVisibility(View.VISIBLE);

        // The three main views are made VISIBLE before their entry animations, so each animation
        // is visible.
        YoYo.with(Techniques.FadeIn).playOn(interfaceView);
        YoYo.with(Techniques.SlideInUp).playOn(figureView);
        YoYo.with(Techniques.SlideInDown).playOn(actionsView);


        // Phone layout default: the side action frames and their titles are hidden, and only the
        // centered actionTitle is used.
        flActionLeft.setVisibility(View.GONE);
        flActionRight.setVisibility(View.GONE);
        actionTitleLeft.setVisibility(View.GONE);
        actionTitleRight.setVisibility(View.GONE);
        actionTitle.setVisibility(View.VISIBLE);

        if (App.isDeviceTv()) {
            actionTitleLeft.setVisibility(View.VISIBLE);
            flActionLeft.setVisibility(View.VISIBLE);

            actionTitleRight.setVisibility(View.VISIBLE);
            flActionRight.setVisibility(View.VISIBLE);

            // TV select: the button's own text goes into lastActionText, using the same filler
            // filter as handleRevealActionTitle, before the SELECT_LEFT event is sent with
            // distance -1.
            flActionLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String titleText = actionTitleLeft.getText().toString();
                    if (!TextUtils.isEmpty(titleText) && !"...".equals(titleText) && !"Huh?".equals(titleText) && !"What?".equals(titleText)) {
                        lastActionText = actionTitleLeft.getText().toString();
                    }
                    onCardEvent(Constants.eGestureType.SELECT_LEFT, -1);
                }
            });
            // Moving focus onto the left button first closes any visible overlay, at most one,
            // checked in the order toast, explanation, achievements, new pack. Only when none was
            // open does it preview the left action in actionsView.
            flActionLeft.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {

                        if (handleIsViewVisibleWhenBackPressed(propertyToastView)) {
                            return;
                        }

                        if (handleIsViewVisibleWhenBackPressed(propertyExplanation)) {
                            return;
                        }

                        if (handleIsViewVisibleWhenBackPressed(bottomAchivmentsView)) {
                            return;
                        }

                        if (handleIsViewVisibleWhenBackPressed(newPackView)) {
                            return;
                        }

                        actionsView.notifyGestureEvent(Constants.eGestureType.SHOW_LEFT);
                    }
                }
            });


            flActionRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String titleText = actionTitleRight.getText().toString();
                    if (!TextUtils.isEmpty(titleText) && !"...".equals(titleText) && !"Huh?".equals(titleText) && !"What?".equals(titleText)) {
                        lastActionText = actionTitleRight.getText().toString();
                    }
                    onCardEvent(Constants.eGestureType.SELECT_RIGHT, -1);
                }
            });
            // Mirror of the left focus handler, previewing SHOW_RIGHT when no overlay had to be
            // closed.
            flActionRight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (handleIsViewVisibleWhenBackPressed(propertyToastView)) {
                            return;
                        }

                        if (handleIsViewVisibleWhenBackPressed(propertyExplanation)) {
                            return;
                        }

                        if (handleIsViewVisibleWhenBackPressed(bottomAchivmentsView)) {
                            return;
                        }

                        if (handleIsViewVisibleWhenBackPressed(newPackView)) {
                            return;
                        }

                        actionsView.notifyGestureEvent(Constants.eGestureType.SHOW_RIGHT);


                    }
                }
            });


            // On TV the single title is hidden, because action names are shown on the two buttons
            // instead.
            actionTitle.setVisibility(View.GONE);


        }

        return view;

    }

    /**
     * Plays one move on a worker thread, then prepares the next card. It keeps the fragment and
     * action until its last UI runnable clears them. run() is synchronized on this instance only,
     * and each playLoop call creates a new LoopRunnable, so two moves are not serialized against
     * each other.
     */
    private static final class LoopRunnable implements Runnable {

        GameFrag gameFrag;
        ActionObj action;

        public LoopRunnable(GameFrag gFrag, ActionObj act) {
            gameFrag = gFrag;
            action = act;
        }

        @Override
        public synchronized void run() {

            try {

                if (action != null) {
                    App.getGame().playMove(action);

                    // Turn-based timed actions are advanced on the main thread through
                    // updateByTurns after playMove returns. actionsView is then notified with a
                    // null gesture.
                    gameFrag.updateByTurns.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                gameFrag.updateFutureAction(true);
                                gameFrag.actionsView.notifyGestureEvent(null);
                            } catch (Exception ex) {
                                StringUtils.sendExceptionToMail(ex);
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                StringUtils.sendExceptionToMail(ex);
            }

            try {
                // The next card is picked from the action just played and set from this worker
                // thread. If this fails, the previous card stays current.
                App.setCurrCard(CardsUtils.getInstance().getNewCardObj(action));
            } catch (Exception ex) {
                StringUtils.sendExceptionToMail(ex);
            }

            // Story injection: once the player is older than 15 and more than 3 deaths are
            // recorded, each move increments a counter saved in preferences. At 105 or more, the
            // next non-special card is replaced with card 263, or 287 when metLostSoul is held,
            // and the counter returns to 0. If the card is special at that point, the counter
            // keeps growing and the swap happens on a later move.
            if (App.getGameData().playerAge > 15 && App.getGameData().playerDeadBodiesArr.size() > 3) {
                int cardswipe = PrefsManager.getInstance().loadInt("cardswipe_for_story");
                cardswipe++;
                PrefsManager.getInstance().saveInt("cardswipe_for_story", cardswipe);

                if (cardswipe >= 105) {

                    if (!CardsUtils.getInstance().isCurrentSpecialCard(App.getCurrCard())) {

                        final boolean spell = App.getGameData().playerContiniuedProps.containsKey("spell");
                        final boolean sphinix = App.getGameData().playerContiniuedProps.containsKey("metLostSoul");
                        App.setCurrCard(App.getGameCardByID(263));

                        Log.d("swipeForStory", "show card hounted house");

                        // The outcome depends only on metLostSoul: 287 when it is held and 263
                        // otherwise. Holding "spell" as well also ends at 287.
                        if (sphinix) {
                            App.setCurrCard(App.getGameCardByID(287));
                            Log.d("swipeForStory", "show card sphinix");
                        }

                        if (sphinix && spell) {
                            App.setCurrCard(App.getGameCardByID(287));
                        }

                        PrefsManager.getInstance().saveInt("cardswipe_for_story", 0);
                    }

                }
            }

            try {
                int cardID = Integer.parseInt(App.getCurrCard().id);
                // A card counts as "oh no" when its title equals "Oh no..." ignoring case, or its
                // id is one of the listed values.
                boolean isOhNoCard = "Oh no...".equalsIgnoreCase(App.getCurrCard().cardTitle) || cardID == 338 || cardID == 344 || cardID == 349 || cardID == 353 || cardID == 347 || cardID == 359 || cardID == 366 || cardID == 371;

                boolean hasUserPurchasedBreathOfLife = App.getGameData().playerProps.containsKey("breathOfLife");

                // The Nirvana potion shop opens only for an "oh no" card after at least 3 deaths,
                // when breathOfLife is not held and store products are loaded. It is posted
                // through bodyView so the views change on the UI thread. The
                // purchase_life_saver_counter preference is reset to 0 at the same time.
                if (App.getGameData().playerDeadBodiesArr.size() >= 3
                        && isOhNoCard
                        && !hasUserPurchasedBreathOfLife
                        && BaseGameActivity.storeProducts.size() > 0) {

                    gameFrag.bodyView.post(new Runnable() {
                        @Override
                        public void run() {
                            gameFrag.showNirvanaPropShop();
                        }
                    });
                    PrefsManager.getInstance().saveInt("purchase_life_saver_counter", 0);
                    Log.d("ohNoCounter", "ohNoCounter: 0");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // death
                if (App.getCurrCard() != null && App.getCurrCard().isDeathCard) {
                    // The reason is read from the stats right now, while the dealt card is the
                    // death card.
                    String deathReason = gameFrag.getDeathTypeString();
                    boolean isCurrGameToAddAlreadyBeenAdded = false;
                    for (DeathObj deathObj : App.getGameData().playerDeadBodiesArr) {
                        try {
                            // A death is recorded only once per life. An existing record with the
                            // same player name at the same age counts as this life. Example: an
                            // earlier record with that name at age 42 blocks a second record at
                            // age 42.
                            if (deathObj.age == App.getGameData().playerAge && App.getGameData().playerName.equals(deathObj.name)) {
                                isCurrGameToAddAlreadyBeenAdded = true;
                            }
                        } catch (Exception e) {
                            StringUtils.sendExceptionToMail(e);
                        }
                    }

                    if (!isCurrGameToAddAlreadyBeenAdded) {
                        Bundle params = new Bundle();
                        // games_played is sent with the count before this death. The saved count
                        // is incremented right after the DeathObj is added.
                        params.putString("games_played", "" + PrefsManager.getInstance().loadInt("number_of_game_played_key"));
                        AnalyticMgr.getInstnace().trackEvent("game_over", params);
                        // Properties are copied into a new ArrayList, so the record keeps the set
                        // held at death. lastActionText supplies the last real action.
                        DeathObj deathObj = new DeathObj(App.getGameData().playerAge, App.getGameData().playerName, App.getGameData().avatarDrawable, App.getGameData().avatartTheme,
                                new ArrayList<BasePropertyObj>(App.getGameData().playerProps.values()), App.getGameData().playerMaleGender, deathReason, gameFrag.lastActionText, App.getGameData().playerQuest);
                        App.getGameData().playerDeadBodiesArr.add(deathObj);
                        int deaths = PrefsManager.getInstance().loadInt("number_of_game_played_key");
                        PrefsManager.getInstance().saveInt("number_of_game_played_key", deaths + 1);
                    }
                }

            } catch (Exception ex) {
                StringUtils.sendExceptionToMail(ex);
            }

            // countdown in case the card is the tutorial's timer card
            try {
                // Applies tutorial stat resets and the card 28 countdown to the newly dealt card.
                // Its countdown is posted to a main-thread Handler even though this call runs on
                // the worker thread.
                gameFrag.handleTimerTextForTutorial();

            } catch (Exception ex) {
                StringUtils.sendExceptionToMail(ex);
            }

            // we've changed card, lets replay sounds
            try {
                SFXManager.getInstance().handleNewCardSounds(gameFrag.getContext());
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }

            // Everything below touches views or fires listeners, so it runs on the main thread
            // through updateGuiHandler. onStop clears that Handler, so this runnable is dropped if
            // the screen stops first.
            gameFrag.updateGuiHandler.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The haunted-house overlay is hidden first and shown again only for a
                        // HOUNTED_HOUSE card, so it never carries over from the previous card.
                        gameFrag.ivHountedHouse.setVisibility(View.INVISIBLE);

                        if (App.getGame() != null && App.getCurrCard() != null && App.getCurrCard().type == Constants.enumCardType.HOUNTED_HOUSE) {
                            gameFrag.ivHountedHouse.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception ex) {
                        StringUtils.sendExceptionToMail(ex);
                    }

                    try {

                        boolean has_buyed = App.getGameData().playerProps.containsKey("breathOfLife");
                        // The rewarded-ad counter counts only ordinary, non-death cards once the
                        // player is older than 4 and breathOfLife is not held.
                        if (App.getGameData().playerAge > 4 && !has_buyed && !CardsUtils.getInstance().isCurrentSpecialCard(App.getCurrCard()) && App.getCurrCard().isDeathCard == false) {
                            int swipeCount = PrefsManager.getInstance().loadInt("ads_swipe_counter");
                            swipeCount++;
                            PrefsManager.getInstance().saveInt("ads_swipe_counter", swipeCount);

                            Log.d("swipeCount", "swipeCount: " + swipeCount);

                            // The threshold is redrawn between 20 and 30 on every move. Example:
                            // at count 22 the ad may or may not be offered. The counter is reset
                            // only when the ad card is actually shown, which needs a non-TV
                            // device, a loaded rewarded ad and no earlier purchase. Otherwise the
                            // count keeps rising.
                            if (swipeCount >= RandomUtils.getRandomNumber(20, 30)) {

                                boolean isUserSpend = BaseGameActivity.hasUserBoughtSomething();
                                if (!App.isDeviceTv() && GameActivityNew.isRewardedAdLoaded() && !isUserSpend) {
                                    gameFrag.interfaceView.showAdCard();
                                    PrefsManager.getInstance().saveInt("ads_swipe_counter", 0);
                                    Log.d("swipeCount", "swipeCount: 0");
                                }
                            }
                        }

                    } catch (Exception ex) {
                        StringUtils.sendExceptionToMail(ex);
                    }


                    try {
                        // update selectable views
                        gameFrag.propertyToastView.onGameLoop();
                        // The user and store buttons appear under the same rule as in onGameLoop:
                        // more than 3 deaths, store loaded, and not a special card. Nothing here
                        // hides them again.
                        if (App.getGameData().playerDeadBodiesArr.size() > 3 && BaseGameActivity.storeProducts.size() > 0 &&
                                !CardsUtils.getInstance().isCurrentSpecialCard(App.getCurrCard())) {
                            gameFrag.ivUser.setVisibility(View.VISIBLE);
                            gameFrag.ivStore.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception ex) {
                        StringUtils.sendExceptionToMail(ex);
                    }
                    try {
                        // save progress
                        PrefsManager.getInstance().saveGameObject(App.getGameData());

                    } catch (Exception e) {
                        StringUtils.sendExceptionToMail(e);
                    }
                    try {
                        // update game listeners
                        App.updateGameListeners();

                    } catch (Exception e) {
                        StringUtils.sendExceptionToMail(e);
                    }

                    // On TV, the button texts follow the new card, with "..." for an unnamed
                    // action. The focused button's preview is re-sent after 250 ms so actionsView
                    // shows the new card's action. Those delayed runnables clear gameFrag and
                    // action when they run.
                    if (App.isDeviceTv()) {
                        final BaseCardObj currentCard = App.getCurrCard();

                        try {
                            gameFrag.actionTitleLeft.setText(currentCard.actionLeft.actionName != null ? currentCard.actionLeft.actionName : "...");
                            gameFrag.actionTitleRight.setText(currentCard.actionRight.actionName != null ? currentCard.actionRight.actionName : "...");

                            if (gameFrag.flActionLeft.hasFocus()) {
                                gameFrag.actionsView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gameFrag.actionsView.notifyGestureEvent(Constants.eGestureType.SHOW_LEFT);
                                        gameFrag = null;
                                        action = null;
                                    }
                                }, 250);
                            }

                            if (gameFrag.flActionRight.hasFocus()) {
                                gameFrag.actionsView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gameFrag.actionsView.notifyGestureEvent(Constants.eGestureType.SHOW_RIGHT);
                                        gameFrag = null;
                                        action = null;
                                    }
                                }, 250);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // On phones the references are dropped here. On TV they are dropped by the
                    // delayed preview runnables above.
                    if (!App.isDeviceTv()) {
                        gameFrag = null;
                        action = null;
                    }


                }
            });

        }


    }

    /**
     * Called with the host's key events. Back, Enter, Escape and numpad Enter close the first
     * visible overlay and return true. If none is open they return false, so the caller can handle
     * the key. D-pad left or right moves focus between the two TV action buttons only when one of
     * them already has focus, and still returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == android.view.KeyEvent.KEYCODE_BACK ||
                keyCode == android.view.KeyEvent.KEYCODE_ENTER ||
                keyCode == android.view.KeyEvent.KEYCODE_ESCAPE ||
                keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (handleIsViewVisibleWhenBackPressed(propertyToastView)) {
                return true;
            }

            if (handleIsViewVisibleWhenBackPressed(propertyExplanation)) {
                return true;
            }

            if (handleIsViewVisibleWhenBackPressed(bottomAchivmentsView)) {
                return true;
            }

            if (handleIsViewVisibleWhenBackPressed(newPackView)) {
                return true;
            }

            return false;
        }

        if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT) {
            if (flActionLeft.hasFocus() || flActionRight.hasFocus()) {
                flActionLeft.requestFocus();
            }
        }

        if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (flActionLeft.hasFocus() || flActionRight.hasFocus()) {
                flActionRight.requestFocus();
            }
        }


        return false;
    }

    /**
     * Called by PropertyExplanation. When spending is true, Nirvana is used: nirvana_off is
     * removed, all four stats are reset to 50, and listeners are refreshed. When spending is
     * false, the smart property is switched on for a 15-unit SmartPropertyCounter: smart_off is
     * replaced by a smart_on entry whose text is set to "smart_on". No listener refresh is made in
     * that branch.
     */
    @Override
    public void onNirvanaActiviated(boolean spending) {
        if (spending) {
            try {
                App.getGameData().playerProps.remove("nirvana_off");
                App.getGameData().playerActions.put(eActionType.HEALTH, 50);
                App.getGameData().playerActions.put(eActionType.JOY, 50);
                App.getGameData().playerActions.put(eActionType.SOCIAL, 50);
                App.getGameData().playerActions.put(eActionType.MONEY, 50);
                App.updateGameListeners();

            } catch (Exception ex) {
                StringUtils.sendExceptionToMail(ex);

            }
        } else {

            try {
                App.getGameData().SmartPropertyCounter = 15;
                App.getGameData().playerProps.remove("smart_off");
                App.getGameData().playerProps.put("smart_on", PropertyFactory.getInstance().getSmartProp());
                App.getGameData().playerProps.get("smart_on").text = ("smart_on");
            } catch (Exception ex) {
                StringUtils.sendExceptionToMail(ex);

            }

        }

    }

    /**
     * Refresh hook, also run directly once from onCreateView on first run. It closes messages,
     * attaches the touch handler if needed, sets a new ad-swipe target and restarts the
     * timed-action tick. It also wires click listeners and replays card sounds. It then handles
     * the birth animation, the store buttons and a pending share reward.
     */
    @Override
    public void onGameLoop() {

        try {
            hideMessages(true);
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);

        }

        try {
            // The manager is built only when none exists. onStop sets gesture to null, so the next
            // onGameLoop after a restart builds and attaches a fresh one.
            if (gesture == null) {
                // The gesture safe range is 50 dp in pixels. Example: on a density 3.0 screen it
                // is 150 px.
                int safeRange = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, getResources().getDisplayMetrics());
                gesture = new OnTouchEventManager(safeRange, this);
                flTouch.setOnTouchListener(gesture);
            }
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);

        }

        try {
            updateCounterSwwipesForAds();
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);

        }

        try {
            // Removing the pending tick before posting a new one keeps a single 3-second chain.
            // Without it, each onGameLoop would add another chain and time-based actions would
            // tick faster.
            updateBySeconds.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);

        }

        try {
            updateBySeconds.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        updateFutureAction(false);
                        actionsView.notifyGestureEvent(null);
                        // The next tick is posted only after the current one succeeds. An
                        // exception ends the chain until the next onGameLoop restarts it.
                        updateBySeconds.postDelayed(this, 3000);
                    } catch (Exception ex) {
                        StringUtils.sendExceptionToMail(ex);
                    }
                }
            }, 3000);
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);

        }

        try {
            figureView.setOnClickListener(this);
            ivUser.setOnClickListener(this);
            ivStore.setOnClickListener(this);
            ivClosePopup.setOnClickListener(this);
            llPopupRoot.setOnClickListener(this);
            llReport.setOnClickListener(this);
            llSuggest.setOnClickListener(this);
            llFeedback.setOnClickListener(this);
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);

        }

        try {

            SFXManager.getInstance().handleNewCardSounds(getContext());

            // if birth card add toast view
            try {
                // The birth animation plays once per fragment instance (hasShownBirth) at age 1 on
                // a non-special card, and only for players with more than 3 recorded deaths.
                if (!hasShownBirth && App.getGameData().playerAge == 1 && !CardsUtils.getInstance().isCurrentSpecialCard(App.getCurrCard())
                        && App.getGameData().playerDeadBodiesArr.size() > 3) {
                    propertyToastView.startBirthAnimation();
                    bottomAchivmentsView.showGameStart();
                    hasShownBirth = true;
                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }

            try {

                if (App.getGameData().playerDeadBodiesArr.size() > 3 && BaseGameActivity.storeProducts.size() > 0 &&
                        !CardsUtils.getInstance().isCurrentSpecialCard(App.getCurrCard())) {

                    ivUser.setVisibility(View.VISIBLE);
                    ivStore.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
                StringUtils.sendExceptionToMail(ex);

            }

            try {
                // The share reward is granted once: the flag is cleared before the property is
                // added. The property is stored under its own text and queued for its gain
                // animation.
                if (GameActivityNew.addBreathOfLifeAfterShare) {
                    GameActivityNew.addBreathOfLifeAfterShare = false;

                    BasePropertyObj breathOfLife = PropertyFactory.getInstance().getBreathProp();
                    App.getGameData().playerProps.put(breathOfLife.text, breathOfLife);
                    App.getGameData().playerPropsToShowAnimation.add(breathOfLife);

                    Bundle params = new Bundle();
                    params.putString("gift", "BreathOfLife");
                    AnalyticMgr.getInstnace().trackEvent("shared_game", params);

                }
            } catch (Exception ex) {
                StringUtils.sendExceptionToMail(ex);

            }
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);

        }

    }

    /**
     * Registers this fragment for App game-loop callbacks and starts the 2-second warning loop.
     * Swiping is blocked for the first 500 ms. It also reapplies tutorial rules and shows the
     * fl_user panel from the death count. On TV it fills and focuses the action buttons.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            App.registerAsListener(this);

            tools.setOnClickListener(this);

            warningSoundsHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        playWarningSound();
                        // playWarningSound catches its own errors, so the 2-second chain normally
                        // keeps reposting until onStop clears the Handler.
                        warningSoundsHandler.postDelayed(this, 2000);
                    } catch (Exception e) {
                    }
                }
            }, 2000);

            // Gestures are ignored until the delayed runnable re-enables swiping 500 ms later.
            App.canSwipe = false;

            interfaceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    App.canSwipe = true;
                }
            }, 500);
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);

        }
        try {
            handleTimerTextForTutorial();
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);

        }

        try {

            // fl_user appears after 2 or more recorded deaths, a lower bar than the more-than-3
            // rule for the user and store buttons.
            boolean hasPasted = App.getGameData().playerDeadBodiesArr.size() >= 2;

            getView().findViewById(R.id.fl_user).setVisibility(hasPasted ? View.VISIBLE : View.GONE);

        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }

        if (App.isDeviceTv()) {
            // A fresh life has no card yet; one is dealt here so the TV buttons show its actions.
            if (App.getCurrCard() == null) {
                App.setCurrCard(CardsUtils.getInstance().getNewCardObj(null));
            }
            final BaseCardObj currentCard = App.getCurrCard();
            // This runs outside any try block, so a null action on TV throws from onStart.
            actionTitleLeft.setText(currentCard.actionLeft.actionName != null ? currentCard.actionLeft.actionName : "...");
            actionTitleRight.setText(currentCard.actionRight.actionName != null ? currentCard.actionRight.actionName : "...");
            // The left button takes focus first, so the D-pad starts on the left action and its
            // focus handler previews it.
            actionTitleLeft.requestFocus();
            flActionLeft.requestFocus();
        }
    }

    /**
     * Undoes onStart: unregisters from App, cancels every Handler's queued work and detaches the
     * touch handler. Setting gesture to null makes the next onGameLoop rebuild and reattach it.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {

            App.unregisterAsListener(this);

            //Handler for updating the UI
            updateGuiHandler.removeCallbacksAndMessages(null);

            //Handler for updating the turns and time based actions
            updateByTurns.removeCallbacksAndMessages(null);

            //Handler for the tutorial countdown
            tutorialHandlerCounter.removeCallbacksAndMessages(null);

            updateBySeconds.removeCallbacksAndMessages(null);

            backgroundSfxHandler.removeCallbacksAndMessages(null);

            warningSoundsHandler.removeCallbacksAndMessages(null);

            guiEvent.removeCallbacksAndMessages(null);

            gesture = null;
            flTouch.setOnTouchListener(null);
            if (getView() != null) {
                getView().findViewById(R.id.fl_touch).setOnTouchListener(null);
            }
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);

        }
    }

    /**
     * Per-instance flag that limits the birth animation to once per fragment object.
     */
    private boolean hasShownBirth = false;

    /**
     * Opens the Nirvana potion overlay. The body slides in, then the potion rolls in, then the
     * elephant slides in and bounces. Only after that chain is the tap-to-close listener attached,
     * so taps during the entry animation do nothing. If the current card is no longer an "oh no"
     * card by then, the overlay closes itself at once.
     */
    public void showNirvanaPropShop() {
        llnirvanaPotion.setVisibility(View.VISIBLE);
        confettiView.setVisibility(View.INVISIBLE);
        bodyView.setVisibility(View.VISIBLE);
        propView.setVisibility(View.INVISIBLE);
        elephantView.setVisibility(View.INVISIBLE);

        YoYo.with(Techniques.FadeIn).playOn(titleView);
        YoYo.with(Techniques.FadeIn).playOn(descView);

        YoYo.with(Techniques.FadeIn).playOn(buyNirvanaButton);

        String buttonLabel = buyNirvanaButton.getText().toString();

        // The label's "#" placeholder is replaced by the nirvana_potion price. After that the
        // label no longer contains "#", so later openings keep the price already shown. If the
        // product is missing, the exception is ignored and the placeholder stays.
        if (buttonLabel.contains("#")) {
            try {
                buttonLabel = buttonLabel.replace("#", BaseGameActivity.storeProducts.get("nirvana_potion").sku.getPrice());
                buyNirvanaButton.setText(buttonLabel);
            } catch (Exception e) {

            }
        }

        // The watch-ad button fades in only when a rewarded ad is loaded; otherwise it fades out.
        if (GameActivityNew.isRewardedAdLoaded()) {
            YoYo.with(Techniques.FadeIn).playOn(watchAdButton);
        } else {
            YoYo.with(Techniques.FadeOut).playOn(watchAdButton);
        }

        YoYo.with(Techniques.SlideInUp).duration(250).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                propView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.RollIn).onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        elephantView.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.SlideInUp).onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                YoYo.with(Techniques.Bounce).playOn(elephantView);

                                llnirvanaPotion.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Closing clears all three click listeners first, so
                                        // repeated taps cannot restart the exit animation. The
                                        // buttons get listeners again on the next
                                        // showNirvanaPropShop call.
                                        llnirvanaPotion.setOnClickListener(null);
                                        buyNirvanaButton.setOnClickListener(null);
                                        watchAdButton.setOnClickListener(null);

                                        YoYo.with(Techniques.SlideOutDown).onStart(
                                                new YoYo.AnimatorCallback() {
                                                    @Override
                                                    public void call(Animator animator) {
                                                        YoYo.with(Techniques.FadeOut).playOn(titleView);
                                                        YoYo.with(Techniques.FadeOut).playOn(descView);
                                                        YoYo.with(Techniques.FadeOut).playOn(propView);
                                                        YoYo.with(Techniques.FadeOut).playOn(watchAdButton);
                                                        YoYo.with(Techniques.FadeOut).playOn(buyNirvanaButton);
                                                        YoYo.with(Techniques.FadeOutLeft).playOn(elephantView);
                                                    }
                                                }
                                        ).onEnd(new YoYo.AnimatorCallback() {
                                            @Override
                                            public void call(Animator animator) {
                                                llnirvanaPotion.setVisibility(View.GONE);
                                            }
                                        }).playOn(bodyView);
                                    }
                                });

                                // The same "oh no" test as in LoopRunnable, evaluated once the
                                // entry animation ends.
                                int cardID = Integer.parseInt(App.getCurrCard().id);
                                boolean isOhNoCard = "Oh no...".equalsIgnoreCase(App.getCurrCard().cardTitle) || cardID == 338 || cardID == 344 || cardID == 349 || cardID == 353 || cardID == 347 || cardID == 359 || cardID == 366 || cardID == 371;
                                if (!isOhNoCard) {
                                    llnirvanaPotion.performClick();
                                }

                            }
                        }).playOn(elephantView);
                    }
                }).playOn(propView);
            }
        }).playOn(bodyView);


        // The watch-ad path sets GameActivityNew.isNirvanaRewared before showing the rewarded ad.
        // The overlay then closes and the death skulls are hidden right away.
        watchAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameActivityNew.isNirvanaRewared = true;
                GameActivityNew.showAdRewarded();
                llnirvanaPotion.performClick();
                actionsView.hideAllDeathSkulls();
            }
        });

        buyNirvanaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An unfinished async flag is cleared first, because launchPurchaseFlow starts
                    // its own async operation. Request code 543 tags the purchase result.
                    if (BaseGameActivity.mHelper.isAsyncInProgress()) BaseGameActivity.mHelper.flagEndAsync();
                    BaseGameActivity.mHelper.launchPurchaseFlow(getActivity(), "nirvana_potion", 543, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, final Purchase info) {
                            // A cancelled or failed purchase, or one without a Purchase, returns
                            // without any reward.
                            if (info == null || !result.isSuccess()) {
                                return;
                            }

                            try {
                                // The potion is consumed so it can be bought again. Stats are
                                // reset to 50 inside the consume callback, and a "Life Been
                                // Balanced!" Nirvana property is queued for its gain animation.
                                BaseGameActivity.mHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                        BaseGameActivity.SkuHolder holder = BaseGameActivity.storeProducts.get("nirvana_potion");
                                        App.getGameData().playerActions.put(eActionType.HEALTH, 50);
                                        App.getGameData().playerActions.put(eActionType.JOY, 50);
                                        App.getGameData().playerActions.put(eActionType.SOCIAL, 50);
                                        App.getGameData().playerActions.put(eActionType.MONEY, 50);
                                        BasePropertyObj temp = PropertyFactory.getInstance().getNirvanaProp();
                                        temp.title = "Life Been Balanced!";
                                        App.getGameData().playerPropsToShowAnimation.add(temp);

                                        actionsView.hideAllDeathSkulls();
                                        App.updateGameListeners();
                                        llnirvanaPotion.performClick();

                                        // adding analytics
                                        Bundle params = new Bundle();
                                        // Analytics and ShiftSDK get the product's title and price
                                        // from the nirvana_potion entry in storeProducts.
                                        params.putString("Purchase Name", "" + holder.sku.getTitle());
                                        params.putString("Purchase Price", "" + holder.sku.getPrice());

                                        AnalyticMgr.getInstnace().trackEvent("purchase", params);
                                        ShiftSDK.Companion.reportPurchase(holder.sku.getTitle(), holder.sku.getPrice());
                                    }
                                });

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
