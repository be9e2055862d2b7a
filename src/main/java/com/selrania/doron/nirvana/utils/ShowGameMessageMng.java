/*
 * Drives the game's overlays: a birth animation with a themed baby image, a property toast, a
 * new-pack banner, a top achievement banner, a bottom achievement panel, and a reset dialog with
 * music and sound-effect toggles. initialize must run first, because it binds every view from the
 * root, builds the dialog, hides all overlays and loads the active achievements into a shared
 * static list. checkAchivmentCompletedAndShowMessage then tests each swiped card against that
 * list, marks matches completed, shows the banner and reloads the list. Delayed hideMessageRunner
 * tasks fade out and hide each overlay. Most steps catch and print exceptions, so a failure skips
 * the rest of that step instead of propagating.
 */
package com.selrania.doron.nirvana.utils;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.airbnb.lottie.LottieAnimationView;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.enums.eActionDirection;
import com.selrania.doron.nirvana.model.AchievementObj;
import com.selrania.doron.nirvana.model.ActionObj;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.session.MusicHandler;
import com.selrania.doron.nirvana.session.StoryModeUtil;
import com.selrania.doron.nirvana.session.eSoundLayerType;
import com.selrania.doron.nirvana.utils.custom_views.TypefaceTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class ShowGameMessageMng {

    /**
     * Static, so it is shared by every instance. updateAchivmentListData fills it from
     * AchivmentsManager; its first three titles fill the bottom panel, and the completion check
     * iterates it.
     */
    private static final ArrayList<AchievementObj> achievementObjArrayList = new ArrayList<>();
    private ViewGroup flBirthRoot;
    private TypefaceTextView tvBirthName;
    private LottieAnimationView ivBirthAnim;
    private AppCompatImageView ivBaby;
    private ViewGroup rlToastRoot;
    private AppCompatImageView ivToastProp;
    private TypefaceTextView tvToastName;
    private LottieAnimationView ivToastAnim;
    private ViewGroup flNewPack;
    private TypefaceTextView tvNewPackName;
    private ViewGroup rootTopAchivment;
    private TypefaceTextView tvSmallAchivment;
    private ViewGroup rootBottomAchivment;
    private AppCompatImageView continiueBtn;
    private TypefaceTextView tvFirstAchivment;
    private TypefaceTextView tvSecondAchivment;
    private TypefaceTextView tvThirdAchivment;
    private TypefaceTextView tvResetGame;
    private Dialog resetDialog;
    private AppCompatImageView ivSfxToggle;
    private AppCompatImageView ivMusicTogglel;

    /**
     * Resolves the drawable under the given outfit theme, so themed attributes take that outfit's
     * values. On API 20 and below it uses VectorDrawableCompat, because platform vector drawables
     * arrive in API 21. If loading fails the drawable stays null and ivBaby keeps its current
     * image; otherwise the new drawable is handed to ImageViewAnimation.ImageViewAnimatedChange.
     */
    private void changeTheme(Resources.Theme theme, int drawableId, Context context) {
        Drawable drawable = null;
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                drawable  = VectorDrawableCompat.create(context.getResources(), drawableId, theme);
            } else {
                drawable = ResourcesCompat.getDrawable(context.getResources(), drawableId, theme);
            }
        } catch (Exception e) {}

        try {
            if (ivBaby != null && drawable != null) {
                ImageViewAnimation.ImageViewAnimatedChange(context, ivBaby, drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects ivMusicTogglel, ivSfxToggle and tvResetGame to be bound already, as initialize does
     * before calling this. A null view throws, and the catch then skips the remaining listener
     * setup.
     */
    private void initializeResetDialog(Context context) {
        try {
            resetDialog = new Dialog(context);
            resetDialog.setContentView(R.layout.reset_dialog_layout);

            Drawable dialogsBck;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                dialogsBck = VectorDrawableCompat.create(context.getResources(), R.drawable.dialog_reset, context.getTheme());
            } else {
                dialogsBck = ResourcesCompat.getDrawable(context.getResources(), R.drawable.dialog_reset, context.getTheme());
            }

            ((AppCompatImageView) resetDialog.findViewById(R.id.reset_cancel)).setImageResource(R.drawable.but_reset);
            ((AppCompatImageView) resetDialog.findViewById(R.id.reset_ok)).setImageResource(R.drawable.but_cancel);

            resetDialog.findViewById(R.id.ll_dialog_reset).setBackground(dialogsBck);
            resetDialog.setCanceledOnTouchOutside(true);

            // toggle music
            ivMusicTogglel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Saves the flipped flag before updateMusicButtonsState and
                        // handleSoundEnableDisAbled run, so both read the new value. The analytics
                        // label also reads it after saving, so it reports the new state.
                        GamePrefs.getInstance().saveShouldPlayMusic(!GamePrefs.getInstance().loadShouldPlayMusic());
                        updateMusicButtonsState();
                        MusicHandler.getInstance().handleSoundEnableDisAbled();

                        AnalyticMgr.trackEvent("BUTTON", "MUSIC TAP", GamePrefs.getInstance().loadShouldPlayMusic()?"MUSIC ON":"MUSIC OFF", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ivSfxToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as the music toggle: save the flipped flag, refresh alpha, apply
                    // to the sound handler, then log the new state.
                    GamePrefs.getInstance().saveShouldPlaySfx(!GamePrefs.getInstance().loadShouldPlaySfx());
                    updateMusicButtonsState();
                    MusicHandler.getInstance().handleSoundEnableDisAbled();
                    AnalyticMgr.trackEvent("BUTTON", "SFX TAP", GamePrefs.getInstance().loadShouldPlaySfx()? "SFX ON":"SFX OFF", -1);
                }
            });

            tvResetGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the dialog only if it is not already open. The save call with null,
                    // the death sound and the event still run on every tap, before the user picks
                    // anything in the dialog.
                    if (!resetDialog.isShowing()) {
                        resetDialog.show();
                    }
                    GamePrefs.getInstance().saveGameToDisc(null);
                    MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.THIRD_DEATH, R.raw.death);
                    AnalyticMgr.trackEvent("BUTTON", "RESET GAME", "SHOW DIALOG", -1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty pack name shows nothing. Otherwise the banner is hidden, given new text,
     * shown again, and faded out 4000 ms later.
     */
    private void showNewPackMessage(String packName) {
        try {
            if (!TextUtils.isEmpty(packName)) {

                if (flNewPack.getVisibility() == View.VISIBLE) {
                    flNewPack.setVisibility(View.GONE);
                }
                tvNewPackName.setText(StringUtils.showNewPackText(packName));

                flNewPack.setVisibility(View.VISIBLE);
                flNewPack.postDelayed(new hideMessageRunner(flNewPack), 4000);

                MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.MESSAGE_TOAST, R.raw.new_pack_sounds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the shared list, then refills it with what getActiveList returns for the now-empty
     * list. Rows without an entry become invisible; for example, with two active achievements only
     * the third row is hidden. This method only hides rows and never makes them visible again.
     */
    private void updateAchivmentListData() {
        try {
            achievementObjArrayList.clear();
            achievementObjArrayList.addAll(AchivmentsManager.getInstance().getActiveList(achievementObjArrayList));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (achievementObjArrayList.size() > 0) {
                tvFirstAchivment.setText(achievementObjArrayList.get(0).title);
            } else{
                tvFirstAchivment.setVisibility(View.INVISIBLE);
            }
            if (achievementObjArrayList.size() > 1) {
                tvSecondAchivment.setText(achievementObjArrayList.get(1).title);
            } else{
                tvSecondAchivment.setVisibility(View.INVISIBLE);
            }
            if (achievementObjArrayList.size() > 2) {
                tvThirdAchivment.setText(achievementObjArrayList.get(2).title);
            } else{
                tvThirdAchivment.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows each toggle at full opacity when it is enabled and at 0.2 when it is off. With music
     * on, every call also starts the game theme on the FIRST_THEME layer, including the call from
     * initialize and each toggle tap.
     */
    private void updateMusicButtonsState() {
        try {
            float alpha = GamePrefs.getInstance().loadShouldPlayMusic() ? 1.0f : 0.2f;
            ivMusicTogglel.setAlpha(alpha);
            if (GamePrefs.getInstance().loadShouldPlayMusic()) {
                MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.FIRST_THEME, R.raw.game_theme);
            }
            alpha = GamePrefs.getInstance().loadShouldPlaySfx() ? 1.0f : 0.2f;
            ivSfxToggle.setAlpha(alpha);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 matches the card Id against conditionID as a string. Type 1 matches the id of the
     * swiped side's action against the bracketed ids. Type 2 uses fixed age thresholds for ids 1,
     * 6 and 17. The banner text is the title of the last match in list order: at age 19 with ids 1
     * and 6 both listed, both are completed, and the later entry's title is shown.
     */
    public void checkAchivmentCompletedAndShowMessage(BaseCardObj cardObj, eActionDirection direction, int age) {
        try {
        String achivmentMessage = "";
        boolean shouldSaveAchivments = false;
        for (final AchievementObj achievementObj : achievementObjArrayList) {
            // check by card id
            if (achievementObj.conditionType == 0) {
                try {
                    String destID = cardObj.Id;
                    String achivmentCardID = String.valueOf(achievementObj.conditionID);
                    if (destID.equals(achivmentCardID)) {
                        AchivmentsManager.getInstance().setCompleted(achievementObj.ID);
                        achivmentMessage = achievementObj.title;
                        shouldSaveAchivments = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // check by action id
            if (achievementObj.conditionType == 1) {
                try {
                    String currentActionId = "";

                    try {
                        // LEFT reads actionLeft and any other direction reads actionRight. A
                        // missing action leaves the id empty, and the isEmpty test below then
                        // stops any match.
                        currentActionId = (direction == eActionDirection.LEFT) ? cardObj.actionLeft.ID : cardObj.actionRight.ID;
                    } catch (Exception e) {}

                    // conditionID is split into candidate action ids. Any one equal to the current
                    // action completes the achievement. The loop does not stop at a match, so a
                    // repeated id calls setCompleted again.
                    String releventParams[] = ParseUtils.breakTheBracketsParams(achievementObj.conditionID);
                    for (String explicitID : releventParams) {
                        try {
                            if (!TextUtils.isEmpty(currentActionId) && currentActionId.equals(explicitID)) {
                                AchivmentsManager.getInstance().setCompleted(achievementObj.ID);
                                achivmentMessage = achievementObj.title;
                                shouldSaveAchivments = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // check by age
            if (achievementObj.conditionType == 2) {
                try {
                    if (achievementObj.ID == 1 && age >= 10) {
                        AchivmentsManager.getInstance().setCompleted(achievementObj.ID);
                        achivmentMessage = achievementObj.title;
                        shouldSaveAchivments = true;
                    }
                    if (achievementObj.ID == 6 && age >= 19) {
                        AchivmentsManager.getInstance().setCompleted(achievementObj.ID);
                        achivmentMessage = achievementObj.title;
                        shouldSaveAchivments = true;
                    }
                    if (achievementObj.ID == 17 && age >= 59) {
                        AchivmentsManager.getInstance().setCompleted(achievementObj.ID);
                        achivmentMessage = achievementObj.title;
                        shouldSaveAchivments = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Plays the effect sound, logs the title with the age as value, and shows the top banner.
        // A pivot of 0 makes the height scale from the top edge, and hideMessageRunner fades the
        // banner out after 4000 ms.
        if (!TextUtils.isEmpty(achivmentMessage)) {
            MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.FURTH_CURRENT_EFFECT, R.raw.low_health_fx);

            AnalyticMgr.trackEvent("ACHIVMENT", "COMPLETED", achivmentMessage, age);

            tvSmallAchivment.setText(achivmentMessage);
            rootTopAchivment.setVisibility(View.VISIBLE);
            rootTopAchivment.setPivotY(0);

            rootTopAchivment.animate().scaleY(1).setDuration(500).start();
            rootTopAchivment.postDelayed(new hideMessageRunner(rootTopAchivment), 4000);
        }

        // The reload runs after the loop has finished with the shared list, so clearing it here
        // does not disturb that iteration. The next check and the bottom panel then use the
        // updated active set.
        if (shouldSaveAchivments) {
            updateAchivmentListData();
        }

        // handle new pack
        try {
            // The value "empty" shows the full-version notice and stores nothing. Any other
            // non-empty key is saved for the next session and shown as the pack name. A null or
            // empty key shows nothing.
            String updatedQuestKey = AchivmentsManager.getInstance().addedPackToUser();
            if (!TextUtils.isEmpty(updatedQuestKey) && updatedQuestKey.equals("empty")) {
                showNewPackMessage("Available in Full Version");
                AnalyticMgr.trackEvent("NEW PACK", "Available in Full Version", "AGE", age);
            } else if (!TextUtils.isEmpty(updatedQuestKey)) {
                StoryModeUtil.getInstance().saveNewQuestKeyForNextGameSession(updatedQuestKey);
                showNewPackMessage(updatedQuestKey);
                AnalyticMgr.trackEvent("NEW PACK", updatedQuestKey, "AGE", age);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until initialize has built the dialog, or if building it threw.
     */
    public Dialog getResetDialog() {
        return resetDialog;
    }

    public void hideAchivment() {
        showBottomAchivmentContainer(false);
    }

    /**
     * The listener collapses the bottom panel and hides the birth overlay 300 ms later. It returns
     * false, so the touch still reaches the view's other handling.
     */
    public void initialize(View rootView) {
        try {
            final View.OnTouchListener touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showBottomAchivmentContainer(false);
                    flBirthRoot.postDelayed(new hideMessageRunner(flBirthRoot), 300);
                    return false;
                }
            };

            flBirthRoot = rootView.findViewById(R.id.fl_birth_animation);
            tvBirthName =  rootView.findViewById(R.id.tv_name_birth);
            ivBirthAnim = rootView.findViewById(R.id.tv_birth_lottie);
            ivBaby = rootView.findViewById(R.id.iv_baby);

            rlToastRoot = rootView.findViewById(R.id.rl_toast);
            ivToastProp = rootView.findViewById(R.id.iv_propertytoast);
            tvToastName = rootView.findViewById(R.id.tvToast);
            ivToastAnim = rootView.findViewById(R.id.iv_exploassion);

            flNewPack = rootView.findViewById(R.id.rl_new_pack);
            tvNewPackName = rootView.findViewById(R.id.tv_new_pack_name);

            rootTopAchivment = rootView.findViewById(R.id.rl_achivment_top);
            tvSmallAchivment = rootView.findViewById(R.id.tv_achivment_finished_small);

            rootBottomAchivment = rootView.findViewById(R.id.rl_achivment_bottom);
            continiueBtn = rootView.findViewById(R.id.ll_btn_achivment_continiue);
            // The continue button starts visible; hiding the bottom panel hides it, and showing a
            // toast makes it visible again.
            continiueBtn.setVisibility(View.VISIBLE);

            tvFirstAchivment = rootView.findViewById(R.id.tv_achivment_first);
            tvSecondAchivment = rootView.findViewById(R.id.tv_achivment_second);
            tvThirdAchivment = rootView.findViewById(R.id.tv_achivment_third);

            tvResetGame = rootView.findViewById(R.id.tv_reset);

            ivSfxToggle = rootView.findViewById(R.id.iv_sfx);
            ivMusicTogglel = rootView.findViewById(R.id.iv_music);

            // Called after the toggles and reset view are bound, because it attaches their
            // listeners.
            initializeResetDialog(rootView.getContext());

            updateMusicButtonsState();

            flBirthRoot.setOnClickListener(null);
            rootBottomAchivment.setOnClickListener(null);

            // Touch dismissal is attached only after 2500 ms, so touches right after setup cannot
            // close the birth overlay or the bottom panel.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flBirthRoot.setOnTouchListener(touchListener);
                    rootBottomAchivment.setOnTouchListener(touchListener);
                }
            }, 2500);

            // Every overlay starts hidden; the show methods make them visible when needed.
            flBirthRoot.setVisibility(View.GONE);
            rlToastRoot.setVisibility(View.GONE);
            flNewPack.setVisibility(View.GONE);
            rootTopAchivment.setVisibility(View.GONE);
            rootBottomAchivment.setVisibility(View.GONE);

            updateAchivmentListData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the newborn sound, opens the bottom panel, shrinks the baby to zero, then shows the
     * overlay, Lottie animation and name. The baby image is the same drawable for each gender,
     * recoloured by an outfit theme. It then grows back to full size after a 150 ms delay over 750
     * ms.
     */
    public void showBirthAnimation(boolean male, String name, final Context context) {
        try {
            MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.FURTH_CURRENT_EFFECT, R.raw.newborn);

            showBottomAchivmentContainer(true);

            try {
                ivBaby.animate().scaleX(0).scaleY(0).start();
                flBirthRoot.setVisibility(View.VISIBLE);
                ivBirthAnim.playAnimation();
                tvBirthName.setText(name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(OutFitMgr.getInstance().getOutFitTheme())) {
                int babyMaleID = context.getResources().getIdentifier( "man_00_02", "drawable", context.getPackageName());
                int babyFemaleId  = context.getResources().getIdentifier( "female_00_02", "drawable", context.getPackageName());

                String theme = (male ? "man" : "female");

                Random rand = new Random();
                // nextInt(26) yields 0 to 25, and 0 is moved to 1, so the index runs from 1 to 25
                // and 1 is twice as likely as the others. For example, a roll of 0 for a male baby
                // gives the theme "man1".
                int styleIndex = rand.nextInt(26);

                if (styleIndex == 0) {
                    styleIndex = 1;
                }

                if (styleIndex >= 25) {
                    styleIndex = 25;
                }


                // Saves both the index and the theme name, so later births take the else branch
                // and reuse this outfit instead of rolling again.
                OutFitMgr.getInstance().saveStyle(styleIndex);

                OutFitMgr.getInstance().setOutfitTheme(theme + styleIndex);

                // Looks up a style resource named like the theme, for example "female7", and wraps
                // the context with it to get a Theme for resolving the drawable.
                int styleId  = context.getResources().getIdentifier(theme + styleIndex, "style", context.getPackageName());
                Context ctxThemeWrapper = new ContextThemeWrapper(context, styleId);
                Resources.Theme thisTheme = ctxThemeWrapper.getTheme();

                changeTheme(thisTheme, male ? babyMaleID : babyFemaleId, context);
            } else {
                int babyMaleID = context.getResources().getIdentifier( "man_00_02", "drawable", context.getPackageName());
                int babyFemaleId  = context.getResources().getIdentifier( "female_00_02", "drawable", context.getPackageName());

                // Reuses the saved theme name as the style resource name, so the baby keeps the
                // outfit chosen before.
                int styleId  = context.getResources().getIdentifier(OutFitMgr.getInstance().getOutFitTheme(), "style", context.getPackageName());
                Context ctxThemeWrapper = new ContextThemeWrapper(context,styleId);
                Resources.Theme thisTheme = ctxThemeWrapper.getTheme();

                changeTheme(thisTheme, male ? babyMaleID : babyFemaleId, context);
            }

            ivBaby.animate().scaleX(1).scaleY(1).setStartDelay(150).setDuration(750).start();

            showBottomAchivmentContainer(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pivot sits at the bottom edge, so the panel grows and collapses toward the bottom.
     * Showing makes the panel visible at once and takes 200 ms. Hiding takes 400 ms and sets GONE
     * only when the animation ends, so the panel stays visible while it shrinks. Each call
     * replaces the animator's listener.
     */
    public void showBottomAchivmentContainer(final boolean show) {
        float scale = show ? 1.0f : 0.0f;

        try {
            rootBottomAchivment.setPivotY(rootBottomAchivment.getHeight());
            int duration = 400;

            if (show) {
                rootBottomAchivment.setVisibility(View.VISIBLE);
                duration = 200;
            }

            rootBottomAchivment.animate().scaleY(scale).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        int visibility = show ? View.VISIBLE : View.GONE;
                        rootBottomAchivment.setVisibility(visibility);
                        if (!show) {
                            // Only a hide also removes the continue button; it returns when a
                            // toast is shown.
                            continiueBtn.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(duration).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null action or an empty toast text. The property image changes only when
     * imageRes is nonzero, so a 0 keeps the previous image.
     */
    public void showToastMessage(ActionObj actionObj, int imageRes) {
        try {
            if (actionObj != null) {
                if (TextUtils.isEmpty(actionObj.actionToast)) {
                    return;
                }

                // Hiding a visible toast first lets the new one replace it; a hide task posted
                // earlier is still pending and may end the new toast early.
                if (rlToastRoot.getVisibility() == View.VISIBLE) {
                    rlToastRoot.setVisibility(View.GONE);
                }

                tvToastName.setText(StringUtils.handleTextToUser(actionObj.actionToast));

                if (!TextUtils.isEmpty(actionObj.actionToast)) {
                    try {
                        MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.MESSAGE_TOAST, R.raw.property_given_sound);
                        if (imageRes != 0) {
                            ivToastProp.setImageResource(imageRes);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ivToastAnim.playAnimation();

                rlToastRoot.setVisibility(View.VISIBLE);
                // Shows the toast and fades it out after 4000 ms; the continue button is made
                // visible with it.
                rlToastRoot.postDelayed(new hideMessageRunner(rlToastRoot), 4000);

                continiueBtn.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades a view to alpha 0 over 350 ms, then sets it GONE and restores full alpha for the next
     * show. It keeps only a weak reference, so a pending delayed run does not hold the view alive,
     * and it does nothing once the view has been collected.
     */
    private static class hideMessageRunner implements Runnable {
        final WeakReference<ViewGroup> viewRef;

        hideMessageRunner(ViewGroup view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            try {
                if (viewRef.get() != null) {
                    try {
                        viewRef.get().animate().alpha(0).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                try {
                                    if (viewRef.get() != null) {
                                        View view = viewRef.get();
                                        view.setVisibility(View.GONE);
                                        // The listener is cleared before restoring alpha.
                                        // Otherwise this same listener would fire when the restore
                                        // ends, hide the view again and restart the restore in a
                                        // loop.
                                        view.animate().alpha(1).setListener(null).start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).setDuration(350).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
