/*
 * Keeps per-session game state and decides which story card, if any, replaces the whole deck when
 * a session starts. `overrideCardsForStoryMode` picks that card and sets the music theme.
 * `handleCardsForStoryModeThatHasBeenViewed` then clears the matching "need to show" flag in
 * `StoryModeUtil` once that card is viewed. It also saves small values to private app files by
 * Java serialization, one file each: avatar click count, last ad time, side-quest keys and the
 * user ID. `factoryReset` drops the singleton, but the static story flag and click cache belong to
 * the class and outlive it.
 */
package com.selrania.doron.nirvana.session;

import android.content.Context;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.activities.menu_frags.GameFragment;
import com.selrania.doron.nirvana.enums.eCardsKeyType;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.utils.GamePrefs;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class GlobalSession extends BasePrefs {

    /**
     * Years past the zombie start age after which the zombie end card is forced: with start age
     * 30, years alive 130 gives 130 - 30 = 100, which is at least 100, so the end card is shown.
     */
    private static final int AMOUNT_OF_LIFES_BEFORE_ZOMBIE_END = 100;
    private static GlobalSession instance;
    /**
     * Static, so it survives `factoryReset` dropping the instance. It is set after the first story
     * pass and cleared only by `resetHasSeenStory`.
     */
    private static boolean hasSeenStoryCardsPerSession = false;
    /**
     * Last value read from "avatarClicked". A failed read returns it unchanged, so with no file
     * yet the caller gets 0.
     */
    private static int avatarClickedCache = 0;
    /**
     * Memory copy of the saved keys. Only `loadPossibleSideQuestsKeys` (while it is empty) and
     * `savePossibleSideQuestsKeys` change it, apart from `factoryReset` clearing it.
     */
    private ArrayList<String> possibleSideQuestsKeys = new ArrayList<>();

    /**
     * Created on the first call; every later call returns the same object until `factoryReset`
     * sets it back to null.
     */
    public static GlobalSession getInstance() {
        if(instance == null) {
            instance = new GlobalSession();
        }

        return instance;
    }

    @Override
    public void factoryReset() {
        possibleSideQuestsKeys.clear();
        instance = null;
    }

    /**
     * The checks are independent, so one card may clear several flags. Each match also switches
     * the theme back to the game theme. Returns true if any check matched, and false for a null
     * card or a card without a type.
     */
    public boolean handleCardsForStoryModeThatHasBeenViewed(BaseCardObj card) {
        boolean cardWasProcessed = false;

        if(card != null && card.cardType != null) {
            if (card.cardType == eCardsKeyType.tutorial) {
                StoryModeUtil.getInstance().setIsNeedToShowTutorial(false);
                GameFragment.currentThemePlaying = R.raw.game_theme;
                cardWasProcessed = true;
            }

            if (StoryModeUtil.FIRST_NARATOR_TREE_END.equals(card.Id)) {
                StoryModeUtil.getInstance().setIsNeedToShowFirstNarator(false);
                GameFragment.currentThemePlaying = R.raw.game_theme;
                cardWasProcessed = true;
            }

            if (StoryModeUtil.SECOND_NARATOR_TREE_END.equals(card.Id)) {
                StoryModeUtil.getInstance().setIsNeedToShowSecondNarator(false);
                GameFragment.currentThemePlaying = R.raw.game_theme;
                cardWasProcessed = true;
            }

            // The third narrator tree has two possible ending cards, and reaching either counts as
            // finished.
            if (StoryModeUtil.THIRD_NARATOR_TREE_END_1.equals(card.Id) || StoryModeUtil.THIRD_NARATOR_TREE_END_2.equals(card.Id)) {
                StoryModeUtil.getInstance().setIsNeedToShowThirdNarator(false);
                GameFragment.currentThemePlaying = R.raw.game_theme;
                cardWasProcessed = true;
            }
        }

        return cardWasProcessed;
    }

    /**
     * Any failure, such as the file not existing yet, is swallowed and the cached value is
     * returned.
     */
    public int loadAvatarClickedAmount() {
        try {

            FileInputStream telInFile = App.getContext().openFileInput("avatarClicked");
            ObjectInputStream in = new ObjectInputStream(telInFile);

            avatarClickedCache = (Integer) in.readObject();

            in.close();
            telInFile.close();

        } catch (Exception e) {
        }

        return avatarClickedCache;
    }

    /**
     * -1 means no time was ever saved or the file could not be read.
     */
    public long loadLastTimeAdWasShown() {
        long time = -1;
        try {

            FileInputStream telInFile = App.getContext().openFileInput("lastTimeAdWasShowed");
            ObjectInputStream in = new ObjectInputStream(telInFile);

            // `saveLastTimeAdWasShown` writes a boxed `Long`, so this cast unboxes it.
            time = (long)in.readObject();

            in.close();
            telInFile.close();

        } catch (Exception e) {}

        return time;
    }

    /**
     * The file is read only while the memory list is empty. An empty saved list therefore causes a
     * disk read on every call.
     */
    public ArrayList<String> loadPossibleSideQuestsKeys() {
        if(possibleSideQuestsKeys == null || possibleSideQuestsKeys.isEmpty()) {
            try {

                FileInputStream telInFile = App.getContext().openFileInput("possibleSideQuestKeys");
                ObjectInputStream in = new ObjectInputStream(telInFile);

                possibleSideQuestsKeys = (ArrayList<String>) in.readObject();

                in.close();
                telInFile.close();

            } catch (Exception e) {
            }
        }

        return possibleSideQuestsKeys;
    }

    /**
     * Returns null when no ID has been saved or the read fails.
     */
    public String loadUserUUID() {
        String userID = null;
        try {

            FileInputStream telInFile = App.getContext().openFileInput("USER");
            ObjectInputStream in = new ObjectInputStream(telInFile);

            userID = (String) in.readObject();

            in.close();
            telInFile.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return userID;
    }

    /**
     * Runs in two phases. The story phase runs once per session, and later matching checks replace
     * the card an earlier one put in. For example, with tutorial and first narrator both pending,
     * only card "24" is placed, because the first-narrator check needs the tutorial done. The
     * zombie phase below runs on every call.
     */
    public void overrideCardsForStoryMode(ArrayList<BaseCardObj> cards) {
        if(!hasSeenStoryCardsPerSession) {
            /**
             * first few cards to be presented
             */
            boolean isNeedToShowTutorial = StoryModeUtil.getInstance().getIsNeedToShowTutorial();
            boolean isNeedToShowFirstNarator = StoryModeUtil.getInstance().getIsNeedToShowFirstNarator();
            boolean isNeedToShowSecondNarator = StoryModeUtil.getInstance().getIsNeedToShowSecondNarator();
            boolean isNeedToShowThirdNarator = StoryModeUtil.getInstance().getIsNeedToShowThirdNarator();

            int yearsAlive = GamePrefs.getInstance().getYearsAlive();
            boolean showEndOfGameCard = StoryModeUtil.getInstance().getShowEndOfGameCard();



            if(isNeedToShowTutorial) {
                cards.clear();
                cards.add(CardsPrefs.getInstance().getCardByID("24"));
                GameFragment.currentThemePlaying = R.raw.menu_theme;

            }

            if(!isNeedToShowTutorial && isNeedToShowFirstNarator) {
                cards.clear();
                cards.add(CardsPrefs.getInstance().getCardByID(StoryModeUtil.FIRST_NARATOR_TREE_START));
                GameFragment.currentThemePlaying = R.raw.god_theme;
            }

            if(isNeedToShowSecondNarator && !isNeedToShowFirstNarator) {
                cards.clear();
                cards.add(CardsPrefs.getInstance().getCardByID(StoryModeUtil.SECOND_NARATOR_TREE_START));
                GameFragment.currentThemePlaying = R.raw.soul_theme;
            }

            if(isNeedToShowThirdNarator && !isNeedToShowFirstNarator && !isNeedToShowSecondNarator) {
                cards.clear();
                cards.add(CardsPrefs.getInstance().getCardByID(StoryModeUtil.THIRD_NARATOR_TREE_START));
                GameFragment.currentThemePlaying = R.raw.god_theme;
            }

            // This runs last, so when years alive is strictly above `END_OF_GAME_START` and the
            // flag is on, this card replaces any narrator card chosen above.
            if(yearsAlive > StoryModeUtil.END_OF_GAME_START && showEndOfGameCard) {
                cards.clear();
                cards.add(CardsPrefs.getInstance().getCardByID(StoryModeUtil.END_OF_CARDS_CARD_START));
                GameFragment.currentThemePlaying = R.raw.god_theme;
            }

            // Set even when no check matched, so the story checks are skipped until
            // `resetHasSeenStory` is called.
            hasSeenStoryCardsPerSession = true;

        }

        /**
         * Check if need to start zombie pack
         */
        if(StoryModeUtil.getInstance().getShowZombiePack()) {
            // While the zombie pack is on, the theme is forced to the game theme on every call.
            // Once the age gap reaches the limit, the deck becomes the single end card and the
            // pack is switched off, so that card is forced only once.
            int startZombiePackAge = StoryModeUtil.getInstance().getZombiStartAge();
            int yearsAlive = GamePrefs.getInstance().getYearsAlive();

            if(yearsAlive - startZombiePackAge >= AMOUNT_OF_LIFES_BEFORE_ZOMBIE_END) {
                cards.clear();
                cards.add(CardsPrefs.getInstance().getCardByID(StoryModeUtil.ZOMBI_PACK_END_SHOW_ID));
                StoryModeUtil.getInstance().setShowZombiePack(false);
            }

            GameFragment.currentThemePlaying = R.raw.game_theme;
        }
    }

    public void resetHasSeenStory() {
        hasSeenStoryCardsPerSession = false;
    }

    public void saveAvatarClickAmount() {
        try {

            // Read, add one, write back. With no file yet this writes 1. The cache still holds the
            // value read before the increment.
            int currentAmount = loadAvatarClickedAmount() + 1;

            FileOutputStream fos = App.getContext().openFileOutput("avatarClicked", Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);

            out.writeObject(currentAmount);

            out.close();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveLastTimeAdWasShown() {
        try {

            // Wall-clock milliseconds are stored as a boxed `Long` and read back by
            // `loadLastTimeAdWasShown`.
            long currentTime = System.currentTimeMillis();

            FileOutputStream fos = App.getContext().openFileOutput("lastTimeAdWasShowed", Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);

            out.writeObject(currentTime);

            out.close();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void savePossibleSideQuestsKeys(ArrayList<String> values) {
        try {

            FileOutputStream fos = App.getContext().openFileOutput("possibleSideQuestKeys", Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);

            out.writeObject(values);
            // The memory field now holds the caller's list object itself, so later `load` calls
            // return it without reading the file.
            possibleSideQuestsKeys = values;

            out.close();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveUserUUID(String userUUID) {
        try {

            // Each save overwrites the single ID kept in "USER".
            FileOutputStream fos = App.getContext().openFileOutput("USER", Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);

            out.writeObject(userUUID);

            out.close();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
